/*
 * A compound view that inflates the bottom action bar into itself and exposes four action icons as
 * public fields. Every constructor passes through the three-argument one, which inflates the
 * layout and then attaches a single shared click listener. In this class a click only logs which
 * icon was pressed, so owners that want real actions attach their own listeners through the public
 * fields.
 */
package jp.belviren.ministationair2.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.debug.DebugMessage;

public class FileBottomBar extends RelativeLayout {
    private static final String TAG = FileBottomBar.class.getSimpleName();

    // The Context the layout is running in, through which it can interact with
    // the rest of the Android system.
    private Context mContext = null;

    public ImageView img_ActionPaste;
    public ImageView img_ActionCreate;
    public ImageView img_ActionSort;
    public ImageView img_ActionFilter;

    /**
     * The listener branches on the view id, and every case only writes a debug line. Calling
     * setOnClickListener on an icon from outside replaces this listener for that icon.
     */
    private View.OnClickListener img_OnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.img_ActionPaste:
                DebugMessage.d(TAG, ":: OnClickListener --> ActionPaste");
                break;
            case R.id.img_ActionCreate:
                DebugMessage.d(TAG, ":: OnClickListener --> ActionCreate");
                break;
            case R.id.img_ActionSort:
                DebugMessage.d(TAG, ":: OnClickListener --> ActionSort");
                break;
            case R.id.img_ActionFilter:
                DebugMessage.d(TAG, ":: OnClickListener --> ActionFilter");
                break;
            default:
                break;
            }
        }
    };

    public FileBottomBar(Context context) {
        // A null AttributeSet and a defStyle of 0 flow down to the three-argument constructor, so
        // a bar built in code gets default styling.
        this(context, null);
    }

    public FileBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FileBottomBar(Context context, AttributeSet attrs, int defStyle) {
        // findView has to run before setListener, because the icon fields stay null until
        // inflation fills them.
        super(context, attrs, defStyle);
        mContext = context;
        findView();
        setListener();
    }

    private void findView() {
        // attachToRoot is true, so the inflated children become children of this RelativeLayout,
        // and the findViewById calls below search within this view.
        LayoutInflater.from(mContext).inflate(R.layout.file_bottom_bar, this, true);
        img_ActionPaste = (ImageView) findViewById(R.id.img_ActionPaste);
        img_ActionCreate = (ImageView) findViewById(R.id.img_ActionCreate);
        img_ActionSort = (ImageView) findViewById(R.id.img_ActionSort);
        img_ActionFilter = (ImageView) findViewById(R.id.img_ActionFilter);
    }

    private void setListener() {
        img_ActionPaste.setOnClickListener(img_OnClickListener);
        img_ActionCreate.setOnClickListener(img_OnClickListener);
        img_ActionSort.setOnClickListener(img_OnClickListener);
        img_ActionFilter.setOnClickListener(img_OnClickListener);
    }
}
