/*
 * Holds the audio player's state in static fields shared by every caller in the process, and
 * passes changes on. The setters for index, times and playing status store a value and call each
 * registered AudioPlayerListener only when the value differs, while setErrorMSG always notifies
 * and counts the error. setAudioServiceCMD records a command and hands it, with its Bundle, to the
 * single AudioServiceCmdListener. Track lookup reads from playerCursor when mDBSource is AUDIO,
 * FILE or PLAYLIST, reads from playerList otherwise, and wraps the result as AudioPlayerData.
 */
package jp.belviren.ministationair2.audio.player;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import java.util.ArrayList;

import jp.belviren.ministationair2.data.model.AudioData;
import jp.belviren.ministationair2.data.model.PlaylistData;
import jp.belviren.ministationair2.data.provider.MediaContentProviderUtil;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.protocol.DriveAPI;

public class AudioPlayerDataCenter {
	//Repeat mode
	public class REPEAT_MODE
	{
		public static final int REPEAT_OFF = 0;
		public static final int REPEAT_ONE = 1;
		public static final int REPEAT_ALL = 2;
	}
	
	//DB Source type
	public class PLAYER_DB_SOURCE
	{
		public static final int NONE = 0;
		public static final int AUDIO = 1;
		public static final int FILE = 2;
		public static final int PLAYLIST = 3;
	}
	
	//DB source type
	public static int mDBSource = PLAYER_DB_SOURCE.NONE;
	
	// Player list index
	public static int playerIndex = 0;
	// Audio current time
	public static int curTime = 0;
	// audio total time
	public static int totalTime = 0;
	// repeat mode
	public static int repeatMode = REPEAT_MODE.REPEAT_OFF;
	// shuffle mode
	public static boolean shuffle = false;
	// is new player
	public static boolean isNewPlayer = false;
	// is audio playing
	public static boolean audioPlaying = false;
	// set seek bar flag
	public static boolean setSeekBarFlag = false;
	// is exit from player
	public static boolean mb_IsExitFromPlayer = false;
	// is enter to player
	public static boolean mb_IsEnterToPlayer = false;
	// player list
	public static ArrayList<Object> playerList = new ArrayList<Object>();
	// player cursor
	public static Cursor playerCursor = null;
	// error Msg
	public static String errorMSG = null;
	// total error audio
	public static int totalErrorAudio = 0;
	//MediaContentProviderUtil
	private static MediaContentProviderUtil mediaContentProviderUtil = new MediaContentProviderUtil();
	
	//set audio player listener
	public static ArrayList<AudioPlayerListener> mAudioPlayerListeners = new ArrayList<AudioPlayerListener>();
	
	//audio service command
	public static int audioServiceCMD = AUDIO_SERVICE_CMD.CMD_STOP_SERVICE;
	
	/**
	 * Command codes stored in audioServiceCMD and passed by setAudioServiceCMD to
	 * AudioServiceCmdListener.onAudioServiceCMDChanged.
	 */
	public class AUDIO_SERVICE_CMD
	{
		public static final int CMD_STOP_SERVICE = 0;
		public static final int CMD_OPEN_DIALOG = 1;
		public static final int CMD_PREPARE_AUDIO = 2;
		public static final int CMD_PLAY_AUDIO = 3;
		public static final int CMD_PAUSE_AUDIO = 4;
		public static final int CMD_STOP_AUDIO = 5;
		public static final int CMD_PREV_AUDIO = 6;
		public static final int CMD_NEXT_AUDIO = 7;
		public static final int CMD_SET_AUDIO_LIST = 8;
		public static final int CMD_SET_SEEKBAR_PROGRESS = 9;
		public static final int CMD_SET_REPEAT_MODE = 10;
		public static final int CMD_SET_SHUFFLE_MODE = 11;
		public static final int CMD_GET_AUDIO_LIST = 12;
		public static final int CMD_SET_AUDIO_DB_LIST = 13;
		public static final int CMD_SET_FILE_DB_LIST = 14;
		public static final int CMD_SET_PLAYLIST_DB_LIST = 15;
	}
	
	/**
	 * Stores the command before notifying, so a listener that reads audioServiceCMD sees the new
	 * value; mAudioServiceCmdListener must be assigned first, because it is called without a null
	 * check.
	 */
	public static void setAudioServiceCMD(int audioServiceCMD, Bundle bundle)
	{
		AudioPlayerDataCenter.audioServiceCMD = audioServiceCMD;
		mAudioServiceCmdListener.onAudioServiceCMDChanged(audioServiceCMD, bundle);
	}
	
	public static int getPlayerIndex()
	{
		return playerIndex;
	}
	
	public static void setPlayerIndex(int playerIndex)
	{
		// Listeners fire only on a real change: calling setPlayerIndex(3) while the index is
		// already 3 stores nothing and notifies no one. Listeners are called in list order on the
		// caller's thread.
		if(playerIndex != AudioPlayerDataCenter.playerIndex)
		{
			AudioPlayerDataCenter.playerIndex = playerIndex;
			for(int i=0; i<mAudioPlayerListeners.size(); i++)
			{
				mAudioPlayerListeners.get(i).onPlayerIndexChanged();
			}
		}
	}
	
	public static int getCurTime()
	{
		return curTime;
	}
	
	public static void setCurTime(int curTime)
	{
		// Follows the same change-only rule as setPlayerIndex, so repeated updates carrying the
		// same value, for example 12000 twice, notify listeners once.
		if(curTime != AudioPlayerDataCenter.curTime)
		{
			AudioPlayerDataCenter.curTime = curTime;
			for(int i=0; i<mAudioPlayerListeners.size(); i++)
			{
				mAudioPlayerListeners.get(i).onCurTimeChanged(curTime);
			}
		}
	}
	
	public static int getTotalTime()
	{
		return totalTime;
	}
	
	public static void setTotalTime(int totalTime)
	{
		if(totalTime != AudioPlayerDataCenter.totalTime)
		{
			AudioPlayerDataCenter.totalTime = totalTime;
			for(int i=0; i<mAudioPlayerListeners.size(); i++)
			{
				mAudioPlayerListeners.get(i).onTotalTimeChanged(totalTime);
			}
		}
	}
	
	public static boolean isAudioPlaying()
	{
		return audioPlaying;
	}
	
	public static void setAudioPlaying(boolean audioPlaying)
	{
		// onPlayingStatusChanged takes no argument, so listeners read the new state back through
		// isAudioPlaying.
		if(audioPlaying != AudioPlayerDataCenter.audioPlaying)
		{
			AudioPlayerDataCenter.audioPlaying = audioPlaying;
			for(int i=0; i<mAudioPlayerListeners.size(); i++)
			{
				mAudioPlayerListeners.get(i).onPlayingStatusChanged();
			}
		}
	}
	
	public static String getErrorMSG()
	{
		return errorMSG;
	}
	
	public static void setErrorMSG(String errorMSG)
	{
		//add to total count
		totalErrorAudio++;
		//reset error msg
		if(AudioPlayerDataCenter.errorMSG != null)
		{
			AudioPlayerDataCenter.errorMSG = null;
		}
		//set error msg
		AudioPlayerDataCenter.errorMSG = errorMSG;
		// This setter has no change check. Every call, even with the same text or with null,
		// increments totalErrorAudio and notifies all listeners.
		for(int i=0; i<mAudioPlayerListeners.size(); i++)
		{
			//set error message while play processing error
			mAudioPlayerListeners.get(i).onErrorMsg(errorMSG);
		}
	}
	
	/**
	 * Returns the track at Position as AudioPlayerData, or null when the source is missing or too
	 * short. For example, a cursor with 5 rows gives null for Position 5, since 5 > 5 fails.
	 */
	public static Object getMusicItemFromList(Context context, int Position)
	{
		AudioPlayerData musicItem = null;
		
		// AUDIO, FILE and PLAYLIST read rows from playerCursor; NONE and any other value fall
		// through to playerList.
		if(mDBSource == PLAYER_DB_SOURCE.AUDIO || mDBSource == PLAYER_DB_SOURCE.PLAYLIST || mDBSource == PLAYER_DB_SOURCE.FILE)
		{
			if(playerCursor != null && playerCursor.getCount() > Position)
			{
				//Playlist
				if(mDBSource == PLAYER_DB_SOURCE.PLAYLIST)
				{
					// Playlist rows are decoded by the application's playlist provider, so the
					// context's application object must be GlobalVariables. Their path is used
					// unchanged, without the drive URL step that the other branches apply.
					PlaylistData playlistItem = ((GlobalVariables)context.getApplicationContext()).mPlaylistProvider.getSongDataFormCursor(playerCursor, Position);
					
					musicItem = new AudioPlayerData(playlistItem.getTitle(), playlistItem.getArtist(), playlistItem.getAlbum(), playlistItem.getPath(), playlistItem.getThumbPath());
				}
				//File
				else if(mDBSource == PLAYER_DB_SOURCE.FILE)
				{
					AudioData audioItem = mediaContentProviderUtil.getAudioDataFromFileCursor(playerCursor, Position);
					
					String path = audioItem.getPath();
					// A drive item whose path does not already contain "http" is turned into a
					// download URL by DriveAPI; paths that already contain "http", and items that
					// are not drive items, pass through as they are.
					if(audioItem.isDrive() && !audioItem.getPath().contains("http"))
					{
						//DriveItem
						path = DriveAPI.getDownloadURL(path);
					}
					musicItem = new AudioPlayerData(audioItem.getTitle(), audioItem.getArtist(), audioItem.getAlbum(), path, audioItem.getThumbPath());
				}
				//Audio
				else
				{
					AudioData audioItem = mediaContentProviderUtil.getSongDataFormCursor(playerCursor, Position);
					
					String path = audioItem.getPath();
					if(audioItem.isDrive() && !audioItem.getPath().contains("http"))
					{
						//DriveItem
						path = DriveAPI.getDownloadURL(path);
					}
					musicItem = new AudioPlayerData(audioItem.getTitle(), audioItem.getArtist(), audioItem.getAlbum(), path, audioItem.getThumbPath());
				}
			}
		}
		else
		{
			if(playerList != null && playerList.size() > Position && Position < playerList.size())
			{
				// Elements of playerList must be AudioData, otherwise this cast throws
				// ClassCastException.
				AudioData audioItem = (AudioData)playerList.get(Position);
				
				String path = audioItem.getPath();
				if(audioItem.isDrive() && !audioItem.getPath().contains("http"))
				{
					//DriveItem
					path = DriveAPI.getDownloadURL(path);
				}
				musicItem = new AudioPlayerData(audioItem.getTitle(), audioItem.getArtist(), audioItem.getAlbum(), path, audioItem.getThumbPath());
			}
		}
		
		return musicItem;
	}
	
	public static int getMusicItemSize()
	{
		int size = 0;
		if(mDBSource == PLAYER_DB_SOURCE.AUDIO || mDBSource == PLAYER_DB_SOURCE.PLAYLIST  || mDBSource == PLAYER_DB_SOURCE.FILE)
		{
			// Requires playerCursor to be non-null whenever mDBSource is AUDIO, PLAYLIST or FILE.
			size = playerCursor.getCount();
		}
		else
		{
			size = playerList.size();
		}
		
		return size;
	}
	
	//***********************//
	//***********************//
	//* Set Listener		*//
	//***********************//
	//***********************//
	
	//set audio service cmd listener
	public static AudioServiceCmdListener mAudioServiceCmdListener = null;
}
