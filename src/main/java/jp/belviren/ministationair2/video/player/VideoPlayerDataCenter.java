/*
 * Static state shared across the video player: where the playlist comes from, the current index,
 * the repeat mode and entry/exit flags. Items are looked up by position either from playerCursor
 * or from playerList, depending on mDBSource. Audio playback can also be paused or resumed around
 * video playback.
 */
package jp.belviren.ministationair2.video.player;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import jp.belviren.ministationair2.audio.player.AudioPlayerDataCenter;
import jp.belviren.ministationair2.data.model.VideoData;
import jp.belviren.ministationair2.data.provider.MediaContentProviderUtil;

public class VideoPlayerDataCenter {
	public static boolean isNewPlayer			= true;
	public static boolean isCachePlay			= false;
	public static boolean isResumeAudio			= false;
	
	public static final String LOCAL_CACHE_PATH = "/WiFiDAS/.Cache";
	
	/**
	 * VIDEO and FILE read items from playerCursor, each through its own converter; NONE or any
	 * other value falls back to playerList.
	 */
	public static int mDBSource 				= PLAYER_DB_SOURCE.NONE;
	/**
	 * Inner classes used only as namespaces for int constants.
	 */
	public class PLAYER_DB_SOURCE{
		public static final int NONE	= 0;
		public static final int VIDEO	= 1;
		public static final int FILE 	= 2;
	}
	
	public static int playerIndex =0;
	public class REPEAT_MODE{
		public static final int REPEAT_OFF 		= 0;
		public static final int REPEAT_ONE 		= 1;
		public static final int REPEAT_ALL 		= 2;
	}
	public static int repeatMode = REPEAT_MODE.REPEAT_OFF;
	
	//DB
	public static ArrayList<Object> playerList = new ArrayList<Object>();
	public static Cursor playerCursor = null;
	private static MediaContentProviderUtil mediaContentProviderUtil = new MediaContentProviderUtil();

	public static boolean mb_IsExitFromPlayer 	= false;
	public static boolean mb_IsEnterToPlayer 	= false;
	
	/**
	 * Maps true to a resume command and false to a pause command for the audio service.
	 */
	public static void audioPlayPause(boolean isPlayAudio){
		if(isPlayAudio){
			// Resuming sends PREPARE, not PLAY: PREPARE restarts the paused player where it stopped.
			AudioPlayerDataCenter.setAudioServiceCMD(AudioPlayerDataCenter.AUDIO_SERVICE_CMD.CMD_PREPARE_AUDIO, null);
		}else{
			AudioPlayerDataCenter.setAudioServiceCMD(AudioPlayerDataCenter.AUDIO_SERVICE_CMD.CMD_PAUSE_AUDIO, null);
		}
	}
		
	/**
	 * In the list case, returns null when the list is empty or Position is past its end. The
	 * cursor cases do no check here, so callers pass a Position below getVideoItemSize().
	 */
	public static Object getVideoItemFromList(Context context, int Position){
		VideoPlayerData videoItem = null;
		if(mDBSource == PLAYER_DB_SOURCE.VIDEO){
			VideoData item = mediaContentProviderUtil.getVideoDataFormCursor(playerCursor, Position);
			videoItem = new VideoPlayerData(item.getName(), item.getPath());
		}else if(mDBSource == PLAYER_DB_SOURCE.FILE){
			VideoData item = mediaContentProviderUtil.getVideoDataFromFileCursor(playerCursor, Position);
			videoItem = new VideoPlayerData(item.getName(), item.getPath());
		}else if(playerList!=null && playerList.size()>0 && Position < playerList.size()){
			VideoData item = (VideoData) playerList.get(Position);
			videoItem = new VideoPlayerData(item.getName(), item.getPath());
		}
		return videoItem;
	}
	
	public static int getVideoItemSize(){
		// Counts the same source that getVideoItemFromList reads. In the VIDEO and FILE modes,
		// playerCursor must be non-null.
		return (mDBSource == PLAYER_DB_SOURCE.VIDEO || mDBSource == PLAYER_DB_SOURCE.FILE)?playerCursor.getCount():playerList.size();
	}
}
