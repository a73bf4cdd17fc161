/*
 * Builds the player's bottom action strip by inflating six action images into itself, giving each
 * the same click listener, and showing or hiding each from XML attributes. Every constructor ends
 * in the three-argument one. It must run findView before setListener and initialize, because both
 * use the image fields that findView fills. The image fields are public, so a host can reach the
 * views directly.
 */
package jp.belviren.ministationair2.audio.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.belviren.ministationair2.R;

public class AudioPlayerBottomBar extends RelativeLayout{
	
	private static final boolean mb_IsShowDebugMSG = false;
	private static final String TAG = AudioPlayerBottomBar.class.getSimpleName();
	private Context mContext = null;
	
	//bottom bar
	public ImageView img_ActionShuffle;
	public ImageView img_ActionOption;
	public ImageView img_ActionPrev;
	public ImageView img_ActionPlayPause;
	public ImageView img_ActionNext;
	public ImageView img_ActionRepeat;
	
	//Image onClick event
	private View.OnClickListener img_OnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			default:
				break;
			}
			
		}
	};
	
	
	/**
	 * Code-side constructor that passes null attributes, so no XML values reach initialize and
	 * each visibility comes from the theme or falls back to View.GONE.
	 */
	public AudioPlayerBottomBar(Context context)
	{
		this(context, null);
	}

	public AudioPlayerBottomBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public AudioPlayerBottomBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		this.mContext = context;
		
		//get UI instance
		findView();
		//set view onclick listener
		setListener();
		//initialize bottom bar attributes from XML
		initialize(attrs);
	}
	
	private void findView() {
		// Passing this as root with attachToRoot true adds the layout's children directly into
		// this RelativeLayout, which is why the findViewById calls below can find them.
		LayoutInflater.from(mContext).inflate(R.layout.av_player_bottom_bar, this, true);
		//bottom bar
		img_ActionShuffle = (ImageView) findViewById(R.id.img_ActionShuffle);
		img_ActionOption = (ImageView) findViewById(R.id.img_ActionOption);
		img_ActionPrev = (ImageView) findViewById(R.id.img_ActionPrev);
		img_ActionPlayPause = (ImageView) findViewById(R.id.img_ActionPlayPause);
		img_ActionNext = (ImageView) findViewById(R.id.img_ActionNext);
		img_ActionRepeat = (ImageView) findViewById(R.id.img_ActionRepeat);
	}
	
	private void setListener() {
		//bottom bar
		img_ActionShuffle.setOnClickListener(img_OnClickListener);
		img_ActionOption.setOnClickListener(img_OnClickListener);
		img_ActionPrev.setOnClickListener(img_OnClickListener);
		img_ActionPlayPause.setOnClickListener(img_OnClickListener);
		img_ActionNext.setOnClickListener(img_OnClickListener);
		img_ActionRepeat.setOnClickListener(img_OnClickListener);
	}

	private void initialize(AttributeSet attrs) {
		// Reads the attributes of the AVPlayerBottomBar styleable; the finally block releases the
		// TypedArray even if a read or a setVisibility call throws.
		TypedArray ta = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.AVPlayerBottomBar, 0, 0);
		try{
			// attribute indices follow the AVPlayerBottomBar styleable order
			int iShowActionShuffle = ta.getInteger(0, View.GONE);
			int iShowActionOption = ta.getInteger(1, View.GONE);
			int iShowActionPrev = ta.getInteger(2, View.GONE);
			int iShowActionPlayPause = ta.getInteger(3, View.GONE);
			int iShowActionNext = ta.getInteger(4, View.GONE);
			int iShowActionRepeat = ta.getInteger(5, View.GONE);
			
			//bottom bar
			img_ActionShuffle.setVisibility(iShowActionShuffle);
			img_ActionOption.setVisibility(iShowActionOption);
			img_ActionPrev.setVisibility(iShowActionPrev);
			img_ActionPlayPause.setVisibility(iShowActionPlayPause);
			img_ActionNext.setVisibility(iShowActionNext);
			img_ActionRepeat.setVisibility(iShowActionRepeat);
		}finally{
			ta.recycle();
		}
	}

}
