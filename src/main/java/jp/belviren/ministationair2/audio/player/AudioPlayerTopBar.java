/*
 * Builds the audio player's title bar by inflating into itself a back area with an icon, a title,
 * a subtitle and a mode-switch image, then filling them from XML attributes. The three-argument
 * constructor runs findView first, because setListener and initialize use the fields it assigns.
 * Only the back area and the switch image get the click listener.
 */
package jp.belviren.ministationair2.audio.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.belviren.ministationair2.R;

public class AudioPlayerTopBar extends RelativeLayout{
	
	private static final boolean mb_IsShowDebugMSG = false;
	private static final String TAG = AudioPlayerTopBar.class.getSimpleName();
	private Context mContext = null;
	
	//title bar
	public LinearLayout lly_TitleBack;
	public ImageView img_TitleICON;
	public TextView txt_TitleName;
	public TextView txt_SubtitleName;
	public ImageView img_SwitchMode;
	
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
	
	
	public AudioPlayerTopBar(Context context)
	{
		this(context, null);
	}

	public AudioPlayerTopBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public AudioPlayerTopBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		this.mContext = context;
		
		//get UI instance
		findView();
		//set view onclick listener
		setListener();
		//initialize title bar attributes from XML
		initialize(attrs);
	}
	
	private void findView() {
		// With attachToRoot true, the inflated children are placed inside this view, so
		// findViewById on this view finds them.
		LayoutInflater.from(mContext).inflate(R.layout.audio_player_top_bar, this, true);
		//title bar
		lly_TitleBack = (LinearLayout) findViewById(R.id.lly_TitleBack);
		img_TitleICON = (ImageView) findViewById(R.id.img_TitleICON);
		txt_TitleName = (TextView) findViewById(R.id.txt_TitleName);
		txt_SubtitleName = (TextView) findViewById(R.id.txt_SubtitleName);
		img_SwitchMode = (ImageView) findViewById(R.id.img_SwitchMode);
	}
	
	private void setListener() {
		//title bar
		lly_TitleBack.setOnClickListener(img_OnClickListener);
		img_SwitchMode.setOnClickListener(img_OnClickListener);
	}

	private void initialize(AttributeSet attrs) {
		// Reads the AudioPlayerTopBar styleable; recycle in the finally block releases the
		// TypedArray even when applying a value throws.
		TypedArray ta = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.AudioPlayerTopBar, 0, 0);
		try{
			// attribute indices follow the AudioPlayerTopBar styleable order
			int iShowTitleBackICON = ta.getInteger(0, View.GONE);
			// The icon is read as a plain integer rather than a resource reference and defaults to
			// R.drawable.ic_action_back; title and subtitle are null when their attribute is
			// absent.
			int iTitleBackICON = ta.getInteger(1, R.drawable.ic_action_back);
			String strTitleName = ta.getString(2);
			String strSubtitleName = ta.getString(3);
			int iShowSwitchModeICON = ta.getInteger(4, View.GONE);
			
			//title bar
			img_TitleICON.setVisibility(iShowTitleBackICON);
			img_TitleICON.setImageResource(iTitleBackICON);
			txt_TitleName.setText(strTitleName);
			txt_SubtitleName.setText(strSubtitleName);
			img_SwitchMode.setVisibility(iShowSwitchModeICON);
		}finally{
			ta.recycle();
		}
	}

}
