/*
 * Holds the photo player's shared state in static fields. This covers which source the playlist
 * comes from, the list or cursor itself, the current and slide show indexes, the slide show mode
 * and interval, the screen size, and the enter/exit flags. getPhotoItemFromList turns one position
 * of the chosen source into a new PhotoPlayerData, and getPhotoItemSize counts that same source.
 * Callers must therefore set mDBSource together with the matching playerCursor or playerList
 * before reading.
 */
package jp.belviren.ministationair2.photo.player;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import jp.belviren.ministationair2.data.model.PhotoData;
import jp.belviren.ministationair2.data.provider.MediaContentProviderUtil;
import jp.belviren.ministationair2.global.GlobalVariables;

public class PhotoPlayerDataCenter
{
    // DataBase Source
    public class PLAYER_DB_SOURCE
    {
        public static final int NONE  = 0;
        public static final int PHOTO = 1;
        public static final int FILE  = 2;
    };
    /**
     * Chooses the data path: PHOTO and FILE read playerCursor, and any other value, NONE included,
     * reads playerList.
     */
    public static int mDBSource = PLAYER_DB_SOURCE.NONE;

    // Player Data
    public static int playerIndex = 0;
    public static ArrayList<Object> playerList = new ArrayList<Object>();
    public static Cursor playerCursor = null;

    // Slide show
    public static int miSlideshowMode = SlideShow.Mode.FADE_IN_FADE_OUT;
    public static int miSlideshowTime = 2000;

    public static int miSlideShowIndex = 0;

    public class SlideShow
    {
        public class Mode
        {
            public static final int FADE_IN_FADE_OUT     = 0;
            public static final int RIGHT_IN_LEFT_OUT    = 1;
            public static final int LEFT_IN_RIGHT_OUT    = 2;
            public static final int TOP_IN_BOTTOM_OUT    = 3;
            public static final int BOTTOM_IN_TOP_OUT    = 4;
            public static final int PUSH_IN_PUSH_OUT     = 5;
            public static final int GROW_IN_SHRINK_OUT   = 6;
            public static final int ROTATE_IN_ROTATE_OUT = 7;
            public static final int ZOOM_IN_ZOOM_OUT     = 8;
        }
    }

    // Screen
    public static int  miScreenSize   = GlobalVariables.miScreenSize;
    public static int  miScreenWidth  = GlobalVariables.miScreenWidth;
    public static int  miScreenHeight = GlobalVariables.miScreenHeight;

    // Player
    public static boolean mb_IsExitFromPlayer = false;
    public static boolean mb_IsEnterToPlayer  = false;

    private static MediaContentProviderUtil mediaContentProviderUtil = new MediaContentProviderUtil();

    public static Object getPhotoItemFromList( Context context, int Position )
    {
        Object photoPlayerData = null;

        if( mDBSource == PLAYER_DB_SOURCE.PHOTO )
        {
            // Query From MediaDB
            PhotoData photoData = mediaContentProviderUtil.getPhotoDataFormCursor( playerCursor, Position );

            // When the cursor yields no PhotoData for this position, the method returns null.
            if( photoData != null )
            {
                photoPlayerData = new PhotoPlayerData( photoData.isDrive(), photoData.getID(), photoData.getName(), photoData.getPath(), photoData.getOrientation() );
            }
        }
        else if( mDBSource == PLAYER_DB_SOURCE.FILE )
        {
            // Query From FileDB
            PhotoData photoData = mediaContentProviderUtil.getPhotoDataFromFileCursor( playerCursor, Position );

            if( photoData != null )
            {
                photoPlayerData = new PhotoPlayerData( photoData.isDrive(), photoData.getID(), photoData.getName(), photoData.getPath(), photoData.getOrientation() );
            }
        }
        else
        {
            // Query From output List
            if ( playerList != null && playerList.size() > 0 && Position < playerList.size() )
            {
                PhotoData photoData = (PhotoData) playerList.get(Position);

                if( photoData != null )
                {
                    photoPlayerData = new PhotoPlayerData( photoData.isDrive(), photoData.getID(), photoData.getName(), photoData.getPath(), photoData.getOrientation() );
                }
            }
        }

        return photoPlayerData;
    }

    public static int getPhotoItemSize()
    {
        int iSize = 0;

        // Both cursor sources read playerCursor, so it must be set whenever mDBSource is PHOTO or
        // FILE.
        if( mDBSource == PLAYER_DB_SOURCE.PHOTO || mDBSource == PLAYER_DB_SOURCE.FILE )
        {
            iSize = playerCursor.getCount();
        }
        else
        {
            iSize = playerList.size();
        }

        return iSize;
    }
}
