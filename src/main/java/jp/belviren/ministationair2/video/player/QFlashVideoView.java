/*
 * A VideoView subclass with no added behavior; its three constructors pass straight through, so it
 * can be created from code or inflated from XML layouts.
 */
package jp.belviren.ministationair2.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class QFlashVideoView extends VideoView {

	public QFlashVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public QFlashVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QFlashVideoView(Context context) {
		super(context);
	}
}
