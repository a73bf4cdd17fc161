package jp.belviren.ministationair2.component.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical wheel that shows a few items of a WheelViewAdapter around the current one, which sits
 * in the highlighted middle row. Dragging up or down turns it item by item; a cyclic wheel wraps
 * from the last item to the first.
 */
public class WheelView extends View {

	private static final int CENTER_BACKGROUND = 0x331565C0;

	private WheelViewAdapter mViewAdapter;
	private int mCurrentItem = 0;
	private int mVisibleItems = 5;
	private boolean mIsCyclic = false;

	// The item views are laid out in this column and drawn from it; it is never attached.
	private LinearLayout mItemsLayout;
	/**
	 * This is the drag offset in pixels, positive downward. After each scroll it lies within half
	 * an item either way.
	 */
	private int mScrollingOffset = 0;
	private float mLastTouchY;
	private Paint mCenterPaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItemsLayout = new LinearLayout(context);
		mItemsLayout.setOrientation(LinearLayout.VERTICAL);
		mCenterPaint.setColor(CENTER_BACKGROUND);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		mViewAdapter = viewAdapter;
		mItemsLayout.removeAllViews();
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		mIsCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * An index out of range wraps round on a cyclic wheel and is clamped to the first or last
	 * item otherwise.
	 */
	public void setCurrentItem(int index) {
		// This needs an adapter with at least one item. Wrapping over 5 items turns -1 into 4 and
		// 7 into 2.
		int count = mViewAdapter.getItemsCount();
		if (mIsCyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		mCurrentItem = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The items are built first, because the height depends on the item height.
		buildItems(widthMeasureSpec);
		setMeasuredDimension(resolveSize(mItemsLayout.getMeasuredWidth(), widthMeasureSpec),
				resolveSize(getItemHeight() * mVisibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		buildItems(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY));
		int itemHeight = getItemHeight();
		// For a 200 px view with 40 px items the middle row starts at 80.
		int centerTop = (getHeight() - itemHeight) / 2;
		canvas.drawRect(0, centerTop, getWidth(), centerTop + itemHeight, mCenterPaint);

		// The current item is the middle child of the column.
		canvas.save();
		// With 5 visible items there are 3 extra rows above the current one. At 40 px the column
		// starts at -40, and the current row lands at 80.
		canvas.translate(0, centerTop - getHalfItems() * itemHeight + mScrollingOffset);
		mItemsLayout.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastTouchY = event.getY();
			// Keeps a scrolling parent from taking the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// The cast drops the fraction. Only the whole pixels used are added to mLastTouchY, so
			// the rest counts toward the next move.
			int delta = (int) (event.getY() - mLastTouchY);
			mLastTouchY += delta;
			scroll(delta);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps back so that the current item sits in the middle row.
			mScrollingOffset = 0;
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * Dragging down by more than half an item brings the previous item to the middle, dragging up
	 * the next one. A wheel that is not cyclic stops at its first and last item.
	 */
	private void scroll(int delta) {
		int itemHeight = getItemHeight();
		int count = mViewAdapter.getItemsCount();
		mScrollingOffset += delta;

		// For 40 px items an offset of 25 exceeds 20, so the previous item becomes current and the
		// offset becomes -15.
		while (mScrollingOffset > itemHeight / 2) {
			if (!mIsCyclic && mCurrentItem == 0) {
				// At the first item the offset is held at half an item.
				mScrollingOffset = itemHeight / 2;
				break;
			}
			// Adding count keeps the index non-negative before the modulo.
			mCurrentItem = (mCurrentItem - 1 + count) % count;
			mScrollingOffset -= itemHeight;
		}
		while (mScrollingOffset < -itemHeight / 2) {
			if (!mIsCyclic && mCurrentItem == count - 1) {
				mScrollingOffset = -itemHeight / 2;
				break;
			}
			mCurrentItem = (mCurrentItem + 1) % count;
			mScrollingOffset += itemHeight;
		}
		invalidate();
	}

	/**
	 * Fills the column with the current item and getHalfItems() items on each side, reusing the
	 * views already there, and lays it out for the given width.
	 */
	private void buildItems(int widthMeasureSpec) {
		int half = getHalfItems();
		// There are 2 * half + 1 rows: 7 for 5 visible items.
		for (int i = 0; i <= 2 * half; i++) {
			View convertView = i < mItemsLayout.getChildCount() ? mItemsLayout.getChildAt(i) : null;
			View item = getItemView(mCurrentItem - half + i, convertView);
			// When the adapter returns a different view, it replaces the old one at the same
			// position.
			if (item != convertView) {
				if (convertView != null) {
					mItemsLayout.removeViewAt(i);
				}
				mItemsLayout.addView(item, i);
			}
		}
		// The height is unspecified, so the column takes the full height of all its rows.
		mItemsLayout.measure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mItemsLayout.layout(0, 0, mItemsLayout.getMeasuredWidth(),
				mItemsLayout.getMeasuredHeight());
	}

	private View getItemView(int index, View convertView) {
		int count = mViewAdapter.getItemsCount();
		if (mIsCyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return mViewAdapter.getEmptyItem(convertView, mItemsLayout);
		}
		return mViewAdapter.getItem(index, convertView, mItemsLayout);
	}

	/**
	 * One more than half the visible items, so that a row is ready at each edge while dragging.
	 */
	private int getHalfItems() {
		// 5 visible items give 3 rows per side.
		return mVisibleItems / 2 + 1;
	}

	private int getItemHeight() {
		// This needs buildItems to have run. Every row is taken to be as high as the first.
		return mItemsLayout.getChildAt(0).getMeasuredHeight();
	}
}
