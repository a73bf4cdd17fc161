package jp.belviren.ministationair2.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.belviren.ministationair2.R;

/**
 * Row of text tabs. The titles come from the TabBar "titles" attribute (R.array.audio_tabstrings
 * when the layout gives none). The current tab is drawn highlighted; a tap on another tab makes
 * it current and reports it.
 */
public class TabBar extends LinearLayout {

    private static final int TAB_SELECTED_BACKGROUND = 0xFF1565C0;
    private static final int TAB_SELECTED_TEXT = 0xFFFFFFFF;
    private static final int TAB_UNSELECTED_BACKGROUND = 0xFFE0E0E0;
    private static final int TAB_UNSELECTED_TEXT = 0xFF424242;

    // The Context the layout is running in, through which it can interact with
    // the rest of the Android system.
    private Context mContext = null;

    /**
     * -1 means no tab is current, and every tab is drawn unselected.
     */
    private int mCurrentTab = -1;
    private OnCurrentTabChangedListener mOnCurrentTabChangedListener;

    public interface OnCurrentTabChangedListener {
        public void onCurrentTabChanged(int index);
    }

    private OnClickListener tab_OnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The child index is the tab index, because only tabs are added as children.
            int index = indexOfChild(v);
            // A tap on the current tab changes nothing.
            if (index != mCurrentTab) {
                // The highlight changes before the listener runs, so the listener sees the new
                // state.
                setCurrentTab(index);
                if (mOnCurrentTabChangedListener != null) {
                    mOnCurrentTabChangedListener.onCurrentTabChanged(index);
                }
            }
        }
    };

    public TabBar(Context context) {
        this(context, null);
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(HORIZONTAL);
        initialize(attrs);
    }

    private void initialize(AttributeSet attrs) {
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.TabBar);
        // R.array.audio_tabstrings is used when the attribute is not set.
        int iTitles = ta.getResourceId(R.styleable.TabBar_titles, R.array.audio_tabstrings);
        ta.recycle();

        String[] titles = getResources().getStringArray(iTitles);
        for (int i = 0; i < titles.length; i++) {
            TextView tab = (TextView) LayoutInflater.from(mContext).inflate(
                    R.layout.tab_indicator, this, false);
            tab.setText(titles[i]);
            tab.setOnClickListener(tab_OnClickListener);
            addView(tab);
        }
        // No tab starts highlighted. The owner picks one with setCurrentTab.
        setCurrentTab(-1);
    }

    public void setOnCurrentTabChangedListener(OnCurrentTabChangedListener listener) {
        mOnCurrentTabChangedListener = listener;
    }

    /**
     * Shares the given width in pixels equally between the tabs.
     */
    public void setTabBarWidth(int iWidth) {
        // This needs at least one tab. The division drops the remainder: 1000 px over 3 tabs gives
        // 333 each, with 1 px unused.
        int iTabWidth = iWidth / getChildCount();
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
            params.width = iTabWidth;
            // A zero weight keeps the fixed width from being stretched by layout weights.
            params.weight = 0;
        }
        requestLayout();
    }

    /**
     * Highlights the tab at index. The listener is not called.
     */
    public void setCurrentTab(int index) {
        // An index outside the tabs leaves every tab unhighlighted.
        mCurrentTab = index;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            if (i == index) {
                tab.setBackgroundColor(TAB_SELECTED_BACKGROUND);
                tab.setTextColor(TAB_SELECTED_TEXT);
            } else {
                tab.setBackgroundColor(TAB_UNSELECTED_BACKGROUND);
                tab.setTextColor(TAB_UNSELECTED_TEXT);
            }
        }
    }
}
