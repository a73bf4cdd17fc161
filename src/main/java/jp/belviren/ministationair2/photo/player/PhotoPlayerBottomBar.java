/*
 * A RelativeLayout that inflates the player's bottom bar of four icons (send, previous,
 * play/pause, next) into itself. It exposes those icons as public fields so the owning screen can
 * wire or change them. The three constructors chain to the last one, which inflates the layout,
 * attaches listeners and then reads the XML attribute for the send icon's visibility. The shared
 * click listener matches no id, so a click is consumed and does nothing more.
 */
package jp.belviren.ministationair2.photo.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.belviren.ministationair2.R;

public class PhotoPlayerBottomBar extends RelativeLayout
{
    // Debug
    private static final String TAG = PhotoPlayerBottomBar.class.getSimpleName();
    private static final boolean mb_IsShowDebugMSG = false;

    private Context mContext = null;

    public ImageView img_PhotoSend;
    public ImageView img_PhotoPrevious;
    public ImageView img_PhotoPlayPause;
    public ImageView img_PhotoNext;

    private OnClickListener img_OnClickListener = new OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            switch ( v.getId() )
            {
                default :
                {
                    break;
                }
            }
        }
    };

    public PhotoPlayerBottomBar( Context context )
    {
        this( context, null );
    }

    public PhotoPlayerBottomBar( Context context, AttributeSet attrs )
    {
        this( context, attrs, 0 );
    }

    public PhotoPlayerBottomBar( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
        mContext = context;
        // findView must run first, because setListener and initialize dereference the ImageView
        // fields it fills.
        findView();
        setListener();
        initialize( attrs );
    }

    private void findView()
    {
        LayoutInflater.from( mContext ).inflate( R.layout.photo_player_bottom_bar, this, true );

        img_PhotoSend        = (ImageView) findViewById( R.id.img_PhotoSend );
        img_PhotoPrevious    = (ImageView) findViewById( R.id.img_PhotoPrevious );
        img_PhotoPlayPause   = (ImageView) findViewById( R.id.img_PhotoPlayPause );
        img_PhotoNext        = (ImageView) findViewById( R.id.img_PhotoNext );
    }

    private void setListener()
    {
        img_PhotoSend.setOnClickListener( img_OnClickListener );
        img_PhotoPrevious.setOnClickListener( img_OnClickListener );
        img_PhotoPlayPause.setOnClickListener( img_OnClickListener );
        img_PhotoNext.setOnClickListener( img_OnClickListener );
    }

    private void initialize( AttributeSet attrs )
    {
        TypedArray typedArray;

        // With the one-argument constructor attrs is null, so no value is found and the default
        // below applies.
        typedArray = mContext.getTheme().obtainStyledAttributes( attrs, R.styleable.PhotoPlayerBottomBar, 0, 0 );

        try
        {
            int iShowSendICON;

            // Visibility of the send icon, hidden (View.GONE) by default
            iShowSendICON = typedArray.getInteger( 0, 8 );
            // The raw integer goes straight to setVisibility, so the attribute must hold 0
            // (VISIBLE), 4 (INVISIBLE) or 8 (GONE).
            img_PhotoSend.setVisibility( iShowSendICON );
        }
        finally
        {
            // Done in finally so the TypedArray is released even if reading it throws.
            typedArray.recycle();
        }
    }
}
