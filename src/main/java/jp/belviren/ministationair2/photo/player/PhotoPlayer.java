/*
 * Hosts the photo player screen as one fragment added under the tag photoPlayerFragment. Back
 * presses, send completion and qualifying single taps are forwarded to that fragment, which is
 * looked up by tag each time. Every touch first passes through a GestureDetector that this
 * activity listens to itself, and only single taps outside the top and bottom bars are acted on.
 * The fragment calls back into gotoSlideShow to open the slide show activity. On resume, a shared
 * flag in PhotoPlayerDataCenter decides whether the player closes itself at once.
 */
package jp.belviren.ministationair2.photo.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.fwupgrade.FwUpgrade;

public class PhotoPlayer extends FragmentActivity implements GestureDetector.OnGestureListener, PhotoPlayerFragment.OnCallbackListener
{
    private final String TAG = PhotoPlayer.class.getSimpleName();
    private final boolean DEBUG = false;

    private Context mContext;

    private GestureDetector gestureDetector;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Initial Gesture
        gestureDetector = new GestureDetector( this );

        // Set context
        mContext = this;

        // Cleared on each creation so an exit request left over from an earlier session does not
        // close the new player on its first onResume.
        PhotoPlayerDataCenter.mb_IsExitFromPlayer = false;

        // Only add the player fragment if it was not restored already
        if ( getSupportFragmentManager().findFragmentByTag( "photoPlayerFragment" ) == null )
        {
            // Without this check a recreated activity would hold two player fragments, and the tag
            // lookups below would reach only one of them.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            ft.add( android.R.id.content, new PhotoPlayerFragment(), "photoPlayerFragment" );

            ft.commit();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if( PhotoPlayerDataCenter.mb_IsExitFromPlayer )
        {
            // When the exit flag was raised while this activity was in the background, it closes
            // on return and tells FwUpgrade that the exit came from the player.
            FwUpgrade.setIsFromPlayer( true );

            finish();

            // Called after finish() so these animations replace the default closing transition.
            overridePendingTransition( R.anim.player_appear, R.anim.player_disappear );
        }
    }

    @Override
    public void onBackPressed()
    {
        PhotoPlayerFragment photoPlayerFragment = (PhotoPlayerFragment) getSupportFragmentManager().findFragmentByTag("photoPlayerFragment");

        // The activity's default back handling is not called here; what back does is left entirely
        // to the fragment.
        photoPlayerFragment.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    public void sendComplete()
    {
        PhotoPlayerFragment photoPlayerFragment = (PhotoPlayerFragment)getSupportFragmentManager().findFragmentByTag("photoPlayerFragment");
        photoPlayerFragment.sendComplete();
    }

    @Override
    public void gotoSlideShow()
    {
        Intent intent = new Intent();
        intent.setClass( mContext, PhotoSlideShow.class );
        startActivity(intent);

        overridePendingTransition(R.anim.player_appear, R.anim.player_disappear);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if( gestureDetector != null )
        {
            // The detector sees each touch before any child view does; an event it reports as
            // handled is not dispatched further.
            if( gestureDetector.onTouchEvent( ev ) )
            {
                return true;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent( MotionEvent me )
    {
        return gestureDetector.onTouchEvent(me);
    }

    @Override
    public boolean onDown( MotionEvent e )
    {
        return false;
    }

    @Override
    public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY )
    {
        return false;
    }

    @Override
    public void onLongPress( MotionEvent e )
    {
    }

    @Override
    public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY )
    {
        return false;
    }

    @Override
    public void onShowPress( MotionEvent e )
    {
    }

    @Override
    public boolean onSingleTapUp( MotionEvent e )
    {
        // If in the top or bottom area do not show triggered actions
        if( !( e.getY() <= getResources().getDimensionPixelSize( R.dimen.activity_topbar_height ) ) &&
                !( e.getY() >= PhotoPlayerDataCenter.miScreenHeight - getResources().getDimensionPixelSize( R.dimen.activity_bottombar_height ) ) )
        {
            // For example, with a 100 px top bar, a 150 px bottom bar and miScreenHeight of 1920,
            // only taps with y strictly between 100 and 1770 reach the fragment.
            PhotoPlayerFragment photoPlayerFragment = (PhotoPlayerFragment) getSupportFragmentManager().findFragmentByTag( "photoPlayerFragment" );
            photoPlayerFragment.onSingleTapUp( e );
        }

        // Returning false leaves the tap to normal dispatch even when the fragment acted on it.
        return false;
    }
}
