/*
 * Top bar for the photo player that inflates a back icon, a title and an option icon into itself,
 * gives both icons one shared click listener, then sets the title text and the option icon's
 * visibility from XML attributes. Every constructor leads to the three-argument one, which runs
 * these steps in that order.
 */
package jp.belviren.ministationair2.photo.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.belviren.ministationair2.R;

public class PhotoPlayerTopBar extends RelativeLayout {

	// Debug =====================================
	private final static String TAG = PhotoPlayerTopBar.class.getSimpleName();
	private final static boolean mb_IsShowDebugMSG = false;

	// initial Context =====================================
	private Context mContext = null;

	// initial View =====================================
	public ImageView img_PhotoBackICON; // 返回前頁
	public TextView txt_PlayerTitle; // 大頭BAR
	public ImageView img_Option; // 設定

	// listener =====================================
	private OnClickListener img_OnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// no click actions are handled here
			switch (v.getId()) {
			default:
				return;
			}
		}
	};

	// 重構2 =====================================
	public PhotoPlayerTopBar(Context context) {		
		// Chains with null attributes and default style 0, so views built in code still get
		// inflation and setup.
		this(context, null);
	}

	// 重構3 =====================================	
	public PhotoPlayerTopBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	// 重構4 =====================================
	public PhotoPlayerTopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// Must run first because setListener and initialize use the child views it looks up.
		findView();
		setListener();
		initialize(attrs);
	}

	// 綁定介面 =====================================
	private void findView() {

		// Attaching to this layout makes the inflated views its children, so the findViewById
		// calls below find them.
		LayoutInflater
				.from(mContext)
				.inflate(R.layout.photo_player_top_bar, PhotoPlayerTopBar.this,	true);

		// 照片畫面控制 =====================
		img_PhotoBackICON = (ImageView) findViewById(R.id.img_PhotoBackICON);

		// 標頭 =====================
		txt_PlayerTitle = (TextView) findViewById(R.id.txt_PlayerTitle);		
		
		// 設定 =====================
		img_Option = (ImageView) findViewById(R.id.img_Option);

	}

	// 設定Listener =====================================
	private void setListener() {

		// 返回前頁 =====================
		img_PhotoBackICON.setOnClickListener(img_OnClickListener);
		
		// 設定 =====================
		img_Option.setOnClickListener(img_OnClickListener);

	}

	// initialize =====================================
	private void initialize(AttributeSet attrs) {

		// 屬性定義 =====================
		TypedArray typedArray = mContext.getTheme().obtainStyledAttributes(
				attrs, 
				R.styleable.PhotoPlayerTopBar, 
				0, 
				0);

		try {
			
			// 擷取屬性 =====================
			String strTitleName = typedArray.getString(0);// 標頭
			// Indexes 0 and 1 are positions in the PhotoPlayerTopBar styleable array. A missing
			// option attribute defaults to GONE, and the integer goes unchanged to setVisibility.
			int iShowOptionICON = typedArray.getInteger(1, View.GONE);// 是否要顯示設定
			
			// 設定 =====================
			txt_PlayerTitle.setText(strTitleName);
			img_Option.setVisibility(iShowOptionICON);
			
		} finally {
			// Placed in finally so the array is recycled even if reading an attribute throws.
			typedArray.recycle();
		}
	}
	
}
