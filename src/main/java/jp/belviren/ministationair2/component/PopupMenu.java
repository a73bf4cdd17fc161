/*
 * Builds a popup menu row by row from inflated layouts and places it next to an anchor view. The
 * layouts are vertical or horizontal, following the ViewDIR given to the constructor. Each add
 * method inflates a row, inserts it into the track at mChildPos and captures that position for the
 * row's click handler. A tap goes through onItemClick, which passes the position and PopupItem to
 * the listener and dismisses the menu unless the row is sticky. Call show after adding the rows,
 * since it measures the filled root view to place the window.
 */
package jp.belviren.ministationair2.component;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.data.model.PopupData;
import jp.belviren.ministationair2.global.GlobalVariables.PopupItem;
import jp.belviren.ministationair2.global.GlobalVariables.SortDir;

/**
 * Popup menu of rows added one by one. A tap on a row reports its PopupItem; the menu then
 * closes unless the row is sticky.
 */
public class PopupMenu extends PopupMenuWindows {

    private LayoutInflater mInflater;
    /**
     * Row container found in the root view. Rows are inserted here in the order they are added.
     */
    private ViewGroup mTrack;
    private ViewDIR mViewDIR;
    private OnActionItemClickListener mItemClickListener;
    /**
     * Insert index of the next row, starting at 0. Each row's click reports the value this had
     * when the row was added.
     */
    private int mChildPos = 0;

    public interface OnActionItemClickListener {
        public void onItemClick(PopupMenu source, int pos, PopupItem actionId);
    }

    public PopupMenu(Context context, ViewDIR viewDIR) {
        super(context);
        mViewDIR = viewDIR;
        mInflater = LayoutInflater.from(context);

        if (mViewDIR == ViewDIR.VERTICAL) {
            setContentView(mInflater.inflate(R.layout.popupmenu_vertical, null));
        } else {
            setContentView(mInflater.inflate(R.layout.popupmenu_horizontal, null));
        }
        // setContentView above assigned mRootView, so the track can only be looked up after it.
        mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Adds the row of the two sort directions, with sortDir checked. A tap checks the tapped
     * direction and reports PopupItem.ASC or PopupItem.DESC.
     */
    public void addSortDIRItem(SortDir sortDir, final boolean bSticky) {
        View container;
        if (mViewDIR == ViewDIR.VERTICAL) {
            // Inflating against mTrack without attaching gives the row the track's layout params.
            // The row itself is added at mChildPos further down.
            container = mInflater.inflate(R.layout.popupmenu_vertical_sortdir_item, mTrack, false);
        } else {
            container = mInflater.inflate(R.layout.popupmenu_horizontal_sortdir_item, mTrack, false);
        }
        final ImageView img_AscCheck = (ImageView) container.findViewById(R.id.img_AscCheck);
        final ImageView img_DescCheck = (ImageView) container.findViewById(R.id.img_DescCheck);
        showSortDIR(img_AscCheck, img_DescCheck, sortDir);

        // Both halves of the sort row report this same position.
        final int pos = mChildPos;
        container.findViewById(R.id.lly_Ascend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check mark moves before the listener runs, so a sticky menu shows the new
                // direction at once.
                showSortDIR(img_AscCheck, img_DescCheck, SortDir.ASC);
                onItemClick(pos, PopupItem.ASC, bSticky);
            }
        });
        container.findViewById(R.id.lly_Descend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDIR(img_AscCheck, img_DescCheck, SortDir.DESC);
                onItemClick(pos, PopupItem.DESC, bSticky);
            }
        });

        mTrack.addView(container, mChildPos);
        mChildPos++;
    }

    /**
     * Adds a row with the item's icon (none when it is null) and name.
     */
    public void addPopupMenuItem(final PopupData popupData) {
        View container;
        if (mViewDIR == ViewDIR.VERTICAL) {
            container = mInflater.inflate(R.layout.popupmenu_vertical_item, mTrack, false);
        } else {
            container = mInflater.inflate(R.layout.popupmenu_horizontal_item, mTrack, false);
        }
        ImageView img_Icon = (ImageView) container.findViewById(R.id.img_Icon);
        TextView txt_Title = (TextView) container.findViewById(R.id.txt_Title);

        if (popupData.getIcon() != null) {
            img_Icon.setImageDrawable(popupData.getIcon());
        } else {
            // GONE rather than INVISIBLE lets the title take the icon's space.
            img_Icon.setVisibility(View.GONE);
        }
        txt_Title.setText(popupData.getName());

        final int pos = mChildPos;
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(pos, popupData.getID(), popupData.isSticky());
            }
        });

        mTrack.addView(container, mChildPos);
        mChildPos++;
    }

    /**
     * Shows the menu below the anchor, or above it when bAbove is set or there is more room
     * above. The menu's right edge lines up with the anchor's; a menu taller than the room on its
     * side gets that room and scrolls.
     */
    public void show(View anchor, boolean bAbove) {
        // preShow resets the height to WRAP_CONTENT, so a height cut down by an earlier show does
        // not carry over.
        preShow();

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
                location[1] + anchor.getHeight());

        // Measured without limits to get the menu's full natural size before choosing a side.
        mRootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int rootWidth = mRootView.getMeasuredWidth();
        int rootHeight = mRootView.getMeasuredHeight();
        int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;

        // Lines up the right edges. For example, an anchor right edge at 300 and a menu width of
        // 400 give -100, which is clamped to 0 at the screen's left edge.
        int xPos = Math.max(anchorRect.right - rootWidth, 0);
        int yPos;
        int spaceAbove = anchorRect.top;
        int spaceBelow = screenHeight - anchorRect.bottom;
        // For example, a screen 1000 high and an anchor from 700 to 760 leave 700 above and 240
        // below, so the menu goes above.
        if (bAbove || spaceAbove > spaceBelow) {
            if (rootHeight > spaceAbove) {
                // When the menu is too tall for the room above, the window gets exactly that room
                // and starts at the top, so it ends at the anchor's top.
                mWindow.setHeight(spaceAbove);
                yPos = 0;
            } else {
                yPos = anchorRect.top - rootHeight;
            }
        } else {
            if (rootHeight > spaceBelow) {
                // When the menu is too tall for the room below, it is cut to that room and still
                // starts at the anchor's bottom.
                mWindow.setHeight(spaceBelow);
            }
            yPos = anchorRect.bottom;
        }

        // With NO_GRAVITY, xPos and yPos are taken as the window's top-left corner.
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }

    private void onItemClick(int pos, PopupItem actionId, boolean bSticky) {
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(PopupMenu.this, pos, actionId);
        }
        if (!bSticky) {
            // Sticky rows, such as a sort row added with bSticky set, keep the menu open after the
            // listener runs.
            dismiss();
        }
    }

    private void showSortDIR(ImageView img_AscCheck, ImageView img_DescCheck, SortDir sortDir) {
        // INVISIBLE rather than GONE keeps each check's space, so the row does not shift when the
        // check moves.
        img_AscCheck.setVisibility(sortDir == SortDir.ASC ? View.VISIBLE : View.INVISIBLE);
        img_DescCheck.setVisibility(sortDir == SortDir.DESC ? View.VISIBLE : View.INVISIBLE);
    }
}
