/*
 * A compound view for the edit-mode top bar, holding a back icon and a text field for the selected
 * count. The three-argument constructor, which the others chain to, inflates the layout and then
 * gives the back icon a listener that only logs. The count text gets no listener and no value
 * here, so owners set its text through the public field.
 */
package jp.belviren.ministationair2.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.debug.DebugMessage;

public class FileEditTopBar extends RelativeLayout {
    private static final String TAG = FileEditTopBar.class.getSimpleName();

    // The Context the layout is running in, through which it can interact with
    // the rest of the Android system.
    private Context mContext = null;

    public ImageView img_BackICON;
    public TextView txt_SelectedNum;

    /**
     * Only the back icon id is handled, and clicking it only writes a log line.
     */
    private OnClickListener img_OnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.img_BackICON:
                DebugMessage.i(TAG, ":: OnClickListener --> Back");
                break;
            default:
                break;
            }
        }
    };

    public interface OnHomeMenuClickListener {
        public void onHomeMenuClick();
    }

    public FileEditTopBar(Context context) {
        this(context, null);
    }

    public FileEditTopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FileEditTopBar(Context context, AttributeSet attrs, int defStyle) {
        // findView must come first so that img_BackICON is non-null when setListener attaches the
        // listener.
        super(context, attrs, defStyle);
        mContext = context;
        findView();
        setListener();
    }

    private void findView() {
        LayoutInflater.from(mContext).inflate(R.layout.file_edit_top_bar, this, true);
        img_BackICON = (ImageView) findViewById(R.id.img_BackICON);
        txt_SelectedNum = (TextView) findViewById(R.id.txt_SelectedNum);
    }

    private void setListener() {
        img_BackICON.setOnClickListener(img_OnClickListener);
    }
}
