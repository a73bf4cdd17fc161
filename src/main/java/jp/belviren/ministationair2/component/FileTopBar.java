/*
 * A compound view for the main file title bar, with home, back, search, option and edit icons, a
 * title and a search field, all exposed as public fields. The three-argument constructor inflates
 * the layout, attaches one logging click listener to the five icons, and then applies the icon
 * visibilities and the title from the FileTopBar XML attributes. The home icon appears only when
 * the back icon is not visible and the layout is not large. Screens can later override all of
 * this, as AutoUploadFragment does.
 */
package jp.belviren.ministationair2.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.GlobalVariables;

public class FileTopBar extends RelativeLayout {
    private static final String TAG = FileTopBar.class.getSimpleName();

    // The Context the layout is running in, through which it can interact with
    // the rest of the Android system.
    private Context mContext = null;

    public ImageView img_HomeMenu;
    public ImageView img_Back;
    public TextView txt_TitleName;
    public SearchEditText edt_SearchKey;
    public ImageView img_Search;
    public ImageView img_Option;
    public ImageView img_Edit;

    /**
     * Each case only logs which icon was pressed. Owners replace the listener per icon through the
     * public fields to add real behaviour.
     */
    private OnClickListener img_OnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.img_HomeMenu:
                DebugMessage.d(TAG, ":: OnClickListener --> HomeMenu");
                break;
            case R.id.img_Back:
                DebugMessage.d(TAG, ":: OnClickListener --> Back");
                break;
            case R.id.img_Search:
                DebugMessage.d(TAG, ":: OnClickListener --> Search");
                break;
            case R.id.img_Option:
                DebugMessage.d(TAG, ":: OnClickListener --> Option");
                break;
            case R.id.img_Edit:
                DebugMessage.d(TAG, ":: OnClickListener --> Edit");
                break;
            default:
                break;
            }
        }
    };

    public interface OnHomeMenuClickListener {
        public void onHomeMenuClick();
    }

    public FileTopBar(Context context) {
        this(context, null);
    }

    public FileTopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FileTopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        findView();
        setListener();
        // initialize runs last because it sets visibility and text on the fields that findView has
        // just assigned.
        initialize(attrs);
    }

    private void findView() {
        LayoutInflater.from(mContext).inflate(R.layout.file_top_bar, this, true);
        img_HomeMenu = (ImageView) findViewById(R.id.img_HomeMenu);
        img_Back = (ImageView) findViewById(R.id.img_Back);
        txt_TitleName = (TextView) findViewById(R.id.txt_TitleName);
        // The search field is looked up here but gets no listener in this class.
        edt_SearchKey = (SearchEditText) findViewById(R.id.edt_SearchKey);
        img_Search = (ImageView) findViewById(R.id.img_Search);
        img_Option = (ImageView) findViewById(R.id.img_Option);
        img_Edit = (ImageView) findViewById(R.id.img_Edit);
    }

    private void setListener() {
        img_HomeMenu.setOnClickListener(img_OnClickListener);
        img_Back.setOnClickListener(img_OnClickListener);
        img_Search.setOnClickListener(img_OnClickListener);
        img_Option.setOnClickListener(img_OnClickListener);
        img_Edit.setOnClickListener(img_OnClickListener);
    }

    private void initialize(AttributeSet attrs) {
        // With a null AttributeSet, as happens when the bar is built in code, no attributes are
        // found, so every icon falls back to GONE and the title to null.
        TypedArray ta = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.FileTopBar, 0, 0);
        try {
            // Indices 0 to 4 are positions in R.styleable.FileTopBar, and they must stay in the
            // declaration order of that styleable. The integers go straight to setVisibility, so
            // the XML values must be View visibility constants.
            int iShowBackICON = ta.getInteger(0, View.GONE);
            String sTitleName = ta.getString(1);
            int iShowSearchICON = ta.getInteger(2, View.GONE);
            int iShowOptionICON = ta.getInteger(3, View.GONE);
            int iShowEditICON = ta.getInteger(4, View.GONE);
            // For example, with back left unset it defaults to GONE, so on a phone layout, where
            // mbIsLargeLayout is false, the home icon is shown; if back is set to VISIBLE, home is
            // hidden. mbIsLargeLayout is read at construction time, so it must already be set
            // before the bar is inflated.
            if (iShowBackICON != View.VISIBLE && !GlobalVariables.mbIsLargeLayout) {
                /* phone layout */
                img_HomeMenu.setVisibility(View.VISIBLE);
            } else {
                img_HomeMenu.setVisibility(View.GONE);
            }
            img_Back.setVisibility(iShowBackICON);
            // If the title attribute is absent, getString returns null, and TextView shows an
            // empty title.
            txt_TitleName.setText(sTitleName);
            img_Search.setVisibility(iShowSearchICON);
            img_Option.setVisibility(iShowOptionICON);
            img_Edit.setVisibility(iShowEditICON);
        } finally {
            // Recycling in finally returns the TypedArray even if one of the reads throws.
            ta.recycle();
        }
    }
}
