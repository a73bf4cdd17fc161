package jp.belviren.ministationair2.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * PopupWindow holder for the popup menus. A touch outside the window closes it.
 */
public class PopupMenuWindows {

    /** Direction in which the menu rows are laid out. */
    public enum ViewDIR {
        VERTICAL,
        HORIZONTAL
    }

    // The Context the window is running in, through which it can interact with
    // the rest of the Android system.
    protected Context mContext;
    protected PopupWindow mWindow;
    protected View mRootView;

    public PopupMenuWindows(Context context) {
        mContext = context;
        // One window is made per menu and reused on every show.
        mWindow = new PopupWindow(context);
    }

    /**
     * Must run before the window is shown: the window only reacts to outside touches when it is
     * focusable and has a background.
     */
    protected void preShow() {
        // A transparent background is needed for outside touches to dismiss the window.
        mWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setTouchable(true);
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
        // setContentView must have been called before this, or the window gets a null content
        // view.
        mWindow.setContentView(mRootView);
    }

    public void setContentView(View root) {
        mRootView = root;
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
