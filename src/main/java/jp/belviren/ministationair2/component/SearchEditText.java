package jp.belviren.ministationair2.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Search key input of the title bar (FileTopBar edt_SearchKey).
 */
public class SearchEditText extends EditText {

    public SearchEditText(Context context) {
        super(context);
    }

    /**
     * This constructor lets the view be inflated from a layout.
     */
    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
