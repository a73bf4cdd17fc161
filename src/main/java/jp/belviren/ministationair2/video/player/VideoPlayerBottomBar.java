/*
 * Compound control that inflates its layout into itself and looks up six action image views. It
 * gives each view one shared click listener and sets each view's visibility from the
 * AVPlayerBottomBar styleable attributes. The buttons are public fields so the owning screen can
 * reach them directly.
 */
package jp.belviren.ministationair2.video.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.belviren.ministationair2.R;

public class VideoPlayerBottomBar extends RelativeLayout {
	private static final String TAG 				= VideoPlayerBottomBar.class.getSimpleName();
	private static final boolean mb_IsShowDebugMSG 	= false;
	
	public  ImageView img_ActionShuffle;
	public  ImageView img_ActionOption;
	public  ImageView img_ActionPrev;
	public  ImageView img_ActionPlayPause;
	public  ImageView img_ActionNext;
	public  ImageView img_ActionRepeat;
	
	private Context mContext 	= null;
	private View.OnClickListener img_OnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			int iReponseID = v.getId();
			switch(iReponseID) 
			{
			default:
				
				break;
			}
		}
	};
	
	public VideoPlayerBottomBar(Context context ) {
		// Chains to the three-argument constructor with null attrs and defStyle 0.
		this(context, null			);
	}
	
	public VideoPlayerBottomBar(Context context, AttributeSet attrs			) {
		this(context, attrs, 0		);
	}
	
	public VideoPlayerBottomBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mContext = context;
		// findView must run before setListener and initialize, because both dereference the image
		// fields it fills.
		findView();
		setListener();
		initialize(attrs);
	}
	
	private void findView() 
	{
		// attachToRoot is true, so the inflated children become children of this RelativeLayout
		// and findViewById on this view finds them.
		LayoutInflater.from(mContext).inflate(R.layout.av_player_bottom_bar, this, true);
		
		img_ActionShuffle 	= (ImageView)findViewById(R.id.img_ActionShuffle);
		img_ActionOption 	= (ImageView)findViewById(R.id.img_ActionOption);
		img_ActionPrev 		= (ImageView)findViewById(R.id.img_ActionPrev);
		img_ActionPlayPause = (ImageView)findViewById(R.id.img_ActionPlayPause);
		img_ActionNext 		= (ImageView)findViewById(R.id.img_ActionNext);
		img_ActionRepeat 	= (ImageView)findViewById(R.id.img_ActionRepeat);
	}
	
	
	private void setListener() 
	{
		img_ActionShuffle.setOnClickListener(img_OnClickListener);
		img_ActionOption.setOnClickListener(img_OnClickListener);
		img_ActionPrev.setOnClickListener(img_OnClickListener);
		img_ActionPlayPause.setOnClickListener(img_OnClickListener);
		img_ActionNext.setOnClickListener(img_OnClickListener);
		img_ActionRepeat.setOnClickListener(img_OnClickListener);
	}
	
	private void initialize(AttributeSet attrs) 
	{
		TypedArray ta = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.AVPlayerBottomBar, 0, 0);
		
		try {
			// Indices 0 to 5 are positions in the styleable array, read in the order shuffle,
			// option, prev, play/pause, next, repeat. Each value is used as a raw View visibility
			// constant. With no attribute set, the default GONE hides that button; an XML value of
			// 0 (View.VISIBLE) shows it.
			int iShowActionShuffle 		= ta.getInteger(0, View.GONE);
			int iShowActionOption		= ta.getInteger(1, View.GONE);
			int iShowActionPrev			= ta.getInteger(2, View.GONE);
			int iShowActionPlayPause	= ta.getInteger(3, View.GONE);
			int iShowActionNext			= ta.getInteger(4, View.GONE);
			int iShowActionRepeat		= ta.getInteger(5, View.GONE);
			
			img_ActionShuffle.setVisibility(iShowActionShuffle);
			img_ActionOption.setVisibility(iShowActionOption);
			img_ActionPrev.setVisibility(iShowActionPrev);
			img_ActionPlayPause.setVisibility(iShowActionPlayPause);
			img_ActionNext.setVisibility(iShowActionNext);
			img_ActionRepeat.setVisibility(iShowActionRepeat);
		} finally {
			// Recycling in finally returns the TypedArray even if reading an attribute throws.
			ta.recycle();
		}
	}
}
