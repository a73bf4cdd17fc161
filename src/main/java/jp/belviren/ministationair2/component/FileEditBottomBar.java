/*
 * A compound view that inflates the edit-mode bottom bar into itself and exposes nine action
 * icons, such as delete, copy and rename, as public fields. Each constructor ends in the
 * three-argument form, which inflates the layout and then gives every icon the same click
 * listener. Within this class a click only logs the chosen action, so the screens that use the bar
 * must attach their own listeners or change visibility through the public fields to do anything
 * more.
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

public class FileEditBottomBar extends RelativeLayout {
    private static final String TAG = FileEditBottomBar.class.getSimpleName();

    // The Context the layout is running in, through which it can interact with
    // the rest of the Android system.
    private Context mContext = null;

    public ImageView img_ActionDelete;
    public ImageView img_ActionCopy;
    public ImageView img_ActionAddToPlaylist;
    public ImageView img_ActionSend;
    public ImageView img_ActionOpen;
    public ImageView img_ActionOption;
    public ImageView img_ActionRename;
    public ImageView img_ActionRaiseOrder;
    public ImageView img_ActionLowerOrder;

    /**
     * The handler branches on the view id, and each of the nine cases only logs a debug message
     * naming the action. An id that matches no case does nothing.
     */
    private OnClickListener img_OnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.img_ActionDelete:
                DebugMessage.d(TAG, ":: OnClickListener --> Delete");
                break;
            case R.id.img_ActionCopy:
                DebugMessage.d(TAG, ":: OnClickListener --> Copy");
                break;
            case R.id.img_ActionAddToPlaylist:
                DebugMessage.d(TAG, ":: OnClickListener --> AddToPlaylist");
                break;
            case R.id.img_ActionSend:
                DebugMessage.d(TAG, ":: OnClickListener --> Send");
                break;
            case R.id.img_ActionOpen:
                DebugMessage.d(TAG, ":: OnClickListener --> Open");
                break;
            case R.id.img_ActionOption:
                DebugMessage.d(TAG, ":: OnClickListener --> Option");
                break;
            case R.id.img_ActionRename:
                DebugMessage.d(TAG, ":: OnClickListener --> Rename");
                break;
            case R.id.img_ActionRaiseOrder:
                DebugMessage.d(TAG, ":: OnClickListener --> RaiseOrder");
                break;
            case R.id.img_ActionLowerOrder:
                DebugMessage.d(TAG, ":: OnClickListener --> LowerOrder");
                break;
            default:
                break;
            }
        }
    };

    public interface OnHomeMenuClickListener {
        public void onHomeMenuClick();
    }

    public FileEditBottomBar(Context context) {
        // A null AttributeSet and a defStyle of 0 are passed on, so a bar created in code takes
        // default styling.
        this(context, null);
    }

    public FileEditBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FileEditBottomBar(Context context, AttributeSet attrs, int defStyle) {
        // The layout must be inflated before setListener, because the icon fields are null until
        // findView assigns them.
        super(context, attrs, defStyle);
        mContext = context;
        findView();
        setListener();
    }

    private void findView() {
        // Each id looked up below must exist in file_edit_bottom_bar. If one is missing,
        // findViewById returns null and the matching setOnClickListener call in setListener throws
        // a NullPointerException while the bar is being constructed.
        LayoutInflater.from(mContext).inflate(R.layout.file_edit_bottom_bar, this, true);
        img_ActionDelete = (ImageView) findViewById(R.id.img_ActionDelete);
        img_ActionCopy = (ImageView) findViewById(R.id.img_ActionCopy);
        img_ActionAddToPlaylist = (ImageView) findViewById(R.id.img_ActionAddToPlaylist);
        img_ActionSend = (ImageView) findViewById(R.id.img_ActionSend);
        img_ActionOpen = (ImageView) findViewById(R.id.img_ActionOpen);
        img_ActionOption = (ImageView) findViewById(R.id.img_ActionOption);
        img_ActionRename = (ImageView) findViewById(R.id.img_ActionRename);
        img_ActionRaiseOrder = (ImageView) findViewById(R.id.img_ActionRaiseOrder);
        img_ActionLowerOrder = (ImageView) findViewById(R.id.img_ActionLowerOrder);
    }

    private void setListener() {
        // All nine icons share one listener instance, so replacing it on one icon leaves the other
        // eight unchanged.
        img_ActionDelete.setOnClickListener(img_OnClickListener);
        img_ActionCopy.setOnClickListener(img_OnClickListener);
        img_ActionAddToPlaylist.setOnClickListener(img_OnClickListener);
        img_ActionSend.setOnClickListener(img_OnClickListener);
        img_ActionOpen.setOnClickListener(img_OnClickListener);
        img_ActionOption.setOnClickListener(img_OnClickListener);
        img_ActionRename.setOnClickListener(img_OnClickListener);
        img_ActionRaiseOrder.setOnClickListener(img_OnClickListener);
        img_ActionLowerOrder.setOnClickListener(img_OnClickListener);
    }
}
