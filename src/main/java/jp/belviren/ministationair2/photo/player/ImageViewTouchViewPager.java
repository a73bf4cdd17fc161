package jp.belviren.ministationair2.photo.player;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * ViewPager for zoomable photos: while a zoomed photo can still pan in the drag direction, the
 * drag pans the photo; only at its edge does the pager turn the page.
 */
public class ImageViewTouchViewPager extends ViewPager {

	public ImageViewTouchViewPager(Context context) {
		super(context);
	}

	public ImageViewTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// For a photo, only its own pan limit counts. True keeps the drag in the photo; false lets
		// the pager turn the page.
		if (v instanceof ImageViewTouch) {
			return ((ImageViewTouch) v).canScroll(dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
