/*
 * Plays audio in the background with a single MediaPlayer, driven by integer commands that other
 * code sends through the listener this service publishes in the static AudioPlayerDataCenter. The
 * current track index, playing flag, times, repeat and shuffle settings, error count and error
 * messages all live in that shared data center, so this service both reads them and writes them
 * back. A handler poll copies the player's position and playing state into the data center every
 * 200 ms. Track completion and IOException failures during prepare advance automatically,
 * following the repeat and shuffle modes. While a track plays, an ongoing notification shows its
 * title.
 */
package jp.belviren.ministationair2.audio.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.global.GlobalVariables;

public class AudioService extends Service{

    /**
     * Defines
     */
    private String TAG = AudioService.class.getSimpleName();
	/**
     * Variables
     */
    private Context mContext = null;
    private MediaPlayer player;
    
    /**
     * Schedules the polling runnable on the looper of the thread that creates the service.
     */
    private final Handler handler_UpdateAudioIsPlaying = new Handler();
    /**
     * Cached from the data center only when CMD_SET_AUDIO_LIST arrives, so it stays 0 until then;
     * wrap-around and end-of-list checks all compare against it.
     */
    private int totalFiles = 0;
    private int secondaryProgressPercent = 0;
    private boolean openDialog = false;
    /**
     * A permutation of 0..totalFiles-1; shuffleIndex is the position in it, and the value at that
     * position becomes the player index.
     */
    private ArrayList<Integer> shuffleList = new ArrayList<Integer>();
    private int shuffleIndex;
    
    /**
     * Set by an explicit stop and cleared by play; while it is true, runNextPlayAudio does nothing
     * and error messages are not shown, so a failing or ending track cannot restart playback.
     */
    private boolean audioStopFlag=false;
    
    @Override
    public IBinder onBind( Intent intent )
    {
        return null;
    }
    
	@Override
    public void onCreate() {
		// Commands reach this instance only through this static reference; stopService clears it
		// again.
		AudioPlayerDataCenter.mAudioServiceCmdListener = audioServiceCmdListener;
		mContext = this;
		player = new MediaPlayer();  
		player.setOnBufferingUpdateListener(playerUpdate_handler);
		player.setOnCompletionListener(playerCompletion_handler);
		player.setOnErrorListener(playerError_handler);
	    player.setOnPreparedListener(playerPrepared_handler); 
	    
	    notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	    // Removes any notification with the same id that is still showing from earlier playback.
	    closeNotification();
	    
	    // start polling the playback state
	    handler_UpdateAudioIsPlaying.removeCallbacks(updateAudioIsPlaying);
	    // Removing first keeps a single copy of the poll queued; onStart repeats this pair so
	    // repeated start requests do not stack copies.
	    handler_UpdateAudioIsPlaying.postDelayed(updateAudioIsPlaying, 0);	
	    Log.d( TAG, "Service_AudioService --> onCreate" );
    }

    @Override
    public void onDestroy() {
    	closeNotification();
    	stopService();
    	Log.d( TAG, "Service_AudioService --> onDestroy" );
    }
    
    @Override
    public void onStart(Intent intent, int startID) {
        handler_UpdateAudioIsPlaying.removeCallbacks(updateAudioIsPlaying);
        handler_UpdateAudioIsPlaying.postDelayed(updateAudioIsPlaying, 0);
        Log.d( TAG, "Service_AudioService --> onStart" );
    }
    //play handler -------------------------------------------------------------------------------------
    private AudioServiceCmdListener audioServiceCmdListener = new AudioServiceCmdListener() {  
		@Override
		public void onAudioServiceCMDChanged(int CMD, Bundle bundle) {
			// Commands CMD_OPEN_DIALOG, CMD_SET_SEEKBAR_PROGRESS and CMD_SET_REPEAT_MODE read
			// their bundle, so it must not be null for them.
			switch( CMD )
			{
				case AudioPlayerDataCenter.AUDIO_SERVICE_CMD.CMD_STOP_SERVICE:{
					stopService();
					break;
				}
				case AudioPlayerDataCenter.AUDIO_SERVICE_CMD.CMD_OPEN_DIALOG: {
					openDialog = bundle.getBoolean("openDialog");
					break;
				}
				case AudioPlayerDataCenter.AUDIO_SERVICE_CMD.CMD_PREPARE_AUDIO: {
					runPrepareAudio();
					break;
				}
				case AudioPlayerDataCenter.AUDIO_SERVICE_CMD.CMD_PLAY_AUDIO: {
					// Clears the stop flag so auto-advance works again; mode 1 plays the current
					// index without moving it.
					audioStopFlag = false;
					runPlayAudio(1);
					break;
				}
				case AudioPlayerDataCenter.AUDIO_SERVICE_CMD.CMD_PAUSE_AUDIO: {
					runPauseAudio();
					break;
				}
				case AudioPlayerDataCenter.AUDIO_SERVICE_CMD.CMD_STOP_AUDIO: {
					audioStopFlag=true;
					AudioPlayerDataCenter.totalErrorAudio=0;
					runStopAudio();
					break;
				}
				case AudioPlayerDataCenter.AUDIO_SERVICE_CMD.CMD_PREV_AUDIO:{
					// Mode 0 steps backward and mode 1 steps forward.
					runNextPlayAudio(0);
					break;
				}
				case AudioPlayerDataCenter.AUDIO_SERVICE_CMD.CMD_NEXT_AUDIO:{
					runNextPlayAudio(1);
					break;
				}
				case AudioPlayerDataCenter.AUDIO_SERVICE_CMD.CMD_SET_AUDIO_LIST: { // playlist loaded
					totalFiles = AudioPlayerDataCenter.getMusicItemSize();
					// Rebuilding the permutation also resets shuffleIndex to 0.
					makeAutoShuffleList();
					break;
				}
				case AudioPlayerDataCenter.AUDIO_SERVICE_CMD.CMD_SET_SEEKBAR_PROGRESS:{
					int seekBarProgress = bundle.getInt("seekBarProgress");
					player.seekTo(seekBarProgress);
					// Clearing the flag lets the poll write the current position again after a
					// seek.
					AudioPlayerDataCenter.setSeekBarFlag = false;
					break;
				}
				case AudioPlayerDataCenter.AUDIO_SERVICE_CMD.CMD_SET_REPEAT_MODE:{
					AudioPlayerDataCenter.repeatMode = bundle.getInt("repeatMode");
					// REPEAT_ONE is carried out by the player's own looping.
					if(AudioPlayerDataCenter.repeatMode==AudioPlayerDataCenter.REPEAT_MODE.REPEAT_ONE)
						player.setLooping(true);
					else
						player.setLooping(false);
					break;
				}
				case AudioPlayerDataCenter.AUDIO_SERVICE_CMD.CMD_SET_SHUFFLE_MODE:{
					// Turning shuffle on builds a fresh permutation; turning it off leaves the
					// list as it is.
					if(AudioPlayerDataCenter.shuffle==true)
						makeAutoShuffleList();
					break;
				}
			}
		}
    };
    
	private MediaPlayer.OnBufferingUpdateListener playerUpdate_handler = new MediaPlayer.OnBufferingUpdateListener() {
	    @Override
	    public void onBufferingUpdate(MediaPlayer mp, int percent) {
	        secondaryProgressPercent = percent;
	    }
	};
	
	private MediaPlayer.OnCompletionListener playerCompletion_handler = new MediaPlayer.OnCompletionListener() {
	    @Override
	    public void onCompletion(MediaPlayer mp) {
	    	runStopAudio();
	    	    	
	        // REPEAT_ONE replays the current index. Otherwise playback advances unless repeat is
	        // off and the end is reached. For example, without shuffle, with 5 files, at index 4
	        // and REPEAT_OFF, playback stops; other repeat modes wrap to 0. With shuffle, the end
	        // is judged by shuffleIndex, not by the track index.
	        if(AudioPlayerDataCenter.repeatMode==AudioPlayerDataCenter.REPEAT_MODE.REPEAT_ONE)
	        	runPlayAudio(1);
	        else if(AudioPlayerDataCenter.shuffle==true){
	        	if(!(AudioPlayerDataCenter.repeatMode==AudioPlayerDataCenter.REPEAT_MODE.REPEAT_OFF&&shuffleIndex==totalFiles-1))
	        		runNextPlayAudio(1);
	    	}else if(!(AudioPlayerDataCenter.repeatMode==AudioPlayerDataCenter.REPEAT_MODE.REPEAT_OFF&&AudioPlayerDataCenter.getPlayerIndex()==totalFiles-1)){
	        	runNextPlayAudio(1);
	        }
	    }
	};
	  	
	private MediaPlayer.OnErrorListener playerError_handler = new MediaPlayer.OnErrorListener() {  
		public boolean onError(MediaPlayer mp, int what, int extra) { 
			if(!audioStopFlag)
			AudioPlayerDataCenter.setErrorMSG(getString(R.string.media_cannot_play));

			AudioPlayerDataCenter.setAudioPlaying(player.isPlaying());
			// Returning false makes MediaPlayer call the completion listener too, so a failed
			// track goes through the same advance rules.
			return false; 
		} 
	}; 
	
	private MediaPlayer.OnPreparedListener playerPrepared_handler = new MediaPlayer.OnPreparedListener() {  
		public void onPrepared(MediaPlayer mp) { 
			// Records the duration before starting, so the total time is known when playback
			// begins.
			AudioPlayerDataCenter.setTotalTime(mp.getDuration());
			runPrepareAudio();
		}  
	}; 
	
	private Runnable updateAudioIsPlaying = new Runnable() { 
		public void run() { 
			// The position is copied only while playing and while no seek is pending, so a seekbar
			// value being set is not overwritten.
			if (AudioPlayerDataCenter.isAudioPlaying()&&!AudioPlayerDataCenter.setSeekBarFlag) {
				AudioPlayerDataCenter.setCurTime(player.getCurrentPosition());
			}
			AudioPlayerDataCenter.setAudioPlaying(player.isPlaying());
			// Reschedules itself; only stopService removes it.
			handler_UpdateAudioIsPlaying.postDelayed(this, 200);			
		} 
	};
    
	//common function-------------------------------------------------------------------------
	private NotificationManager notificationManager;
	private Notification notification;
	/**
	 * A fixed id lets closeNotification cancel the same notification that sendNotification posted.
	 */
	protected static final int NOTIFICATION_ID = 8825252;
	
	private void sendNotification() { 
		// Looks up the item at the current index; if it is null, nothing is posted.
		AudioPlayerData AudioData = (AudioPlayerData)AudioPlayerDataCenter.getMusicItemFromList(mContext, AudioPlayerDataCenter.getPlayerIndex());		
		if(AudioData!=null){
				String ticker = getString(R.string.public_now_playing)+": "+AudioData.getTitle();
			notification = new Notification(R.drawable.stat_notify_musicplayer, ticker, 
					0);
		    // An ongoing notification cannot be swiped away by the user.
		    notification.flags = Notification.FLAG_ONGOING_EVENT;
			Intent notificationIntent;
			notificationIntent = new Intent(this, AudioPlayer.class);
			AudioPlayerDataCenter.isNewPlayer = false;
			// Tapping the notification opens the AudioPlayer activity.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, 
					notificationIntent, 0);
			
			notification.setLatestEventInfo(this, AudioData.getTitle(), 
					getString( R.string.audio_notification_text ),
					contentIntent);

			notificationManager.notify(NOTIFICATION_ID,notification);
		}
	}
	
	private void closeNotification() {
		notificationManager.cancel(NOTIFICATION_ID);
	}
	
	private void stopService(){
		// Because player is set to null below, a second call, for example from the stop command
		// and then from onDestroy, does nothing.
		if(player == null)
			return;
		// The poll and the listener are detached before release, because both would otherwise call
		// into a released or null player.
		handler_UpdateAudioIsPlaying.removeCallbacks(updateAudioIsPlaying);
		AudioPlayerDataCenter.mAudioServiceCmdListener = null;
		runStopAudio();
		player.release();
		player = null;
		this.stopSelf();	
	}
	//play function-------------------------------------------------------------------------	
	private void runPrepareAudio(){
		// Also resumes after a pause, since CMD_PREPARE_AUDIO comes here without resetting the
		// player.
		if(!player.isPlaying())
			player.start();
		AudioPlayerDataCenter.setAudioPlaying(player.isPlaying());	

		sendNotification();	
	}
	
	private void runPauseAudio(){
		if(player.isPlaying())
			player.pause();	
		AudioPlayerDataCenter.setAudioPlaying(player.isPlaying());
		closeNotification();
	}
	
	private void runStopAudio(){
		if(player.isPlaying())
			player.stop();
		AudioPlayerDataCenter.setAudioPlaying(player.isPlaying());
		closeNotification();
	}
	
	/**
	 * Mode 0 steps back and mode 1 steps forward; any other value leaves the index as it is and
	 * replays it. Nothing happens once the error count reaches the item count. In shuffle with 3
	 * files, forward from shuffleIndex 2 gives 3, which wraps to 0 with a new permutation.
	 */
	private void runNextPlayAudio(int playMode){
		if(!audioStopFlag){
			if(AudioPlayerDataCenter.totalErrorAudio<AudioPlayerDataCenter.getMusicItemSize()){		
				if(playMode==0){
					if(AudioPlayerDataCenter.shuffle==true){
						shuffleIndex--;
						if(shuffleIndex<0)
						{
							shuffleIndex=totalFiles-1;
							// makeAutoShuffleList resets shuffleIndex to 0, so a backward wrap
							// continues from the first slot of the new permutation.
							makeAutoShuffleList();
						}
						AudioPlayerDataCenter.setPlayerIndex(shuffleList.get(shuffleIndex));
						Log.i("shuffleIndex", "shuffleIndex="+shuffleIndex);
						Log.i("playerIndex", "playerIndex="+AudioPlayerDataCenter.getPlayerIndex());
				    }
					else{
						// Without shuffle, index 0 wraps to the last file, totalFiles-1.
						if(AudioPlayerDataCenter.getPlayerIndex()==0){
							AudioPlayerDataCenter.setPlayerIndex(totalFiles - 1);
							Log.i("playerIndex", "totalFiles = "+totalFiles+"playerIndex="+AudioPlayerDataCenter.getPlayerIndex());
						}
						else{
							AudioPlayerDataCenter.setPlayerIndex(AudioPlayerDataCenter.getPlayerIndex() - 1);
							Log.i("playerIndex", "totalFiles = "+totalFiles+"playerIndex="+AudioPlayerDataCenter.getPlayerIndex());
						}
					}
				}else if(playMode==1){
					
					if(AudioPlayerDataCenter.shuffle==true){
						shuffleIndex++;
						if(shuffleIndex>totalFiles-1)
						{
							shuffleIndex=0;
							makeAutoShuffleList();
						}
						AudioPlayerDataCenter.setPlayerIndex(shuffleList.get(shuffleIndex));
						Log.i("shuffleIndex", "shuffleIndex="+shuffleIndex);
						Log.i("playerIndex", "playerIndex="+AudioPlayerDataCenter.getPlayerIndex());
					}
					else{
						if(AudioPlayerDataCenter.getPlayerIndex()==totalFiles - 1){
							AudioPlayerDataCenter.setPlayerIndex(0);
							// A full pass wraps to 0 and clears the error count.
							AudioPlayerDataCenter.totalErrorAudio=0;
							Log.i("playerIndex", "totalFiles = "+totalFiles+"playerIndex="+AudioPlayerDataCenter.getPlayerIndex());
						}
						else{
							AudioPlayerDataCenter.setPlayerIndex(AudioPlayerDataCenter.getPlayerIndex() + 1);
							Log.i("playerIndex", "totalFiles = "+totalFiles+"playerIndex="+AudioPlayerDataCenter.getPlayerIndex());
						}
					}
				}		
				// Passing the direction on means a failing track is skipped in the same direction.
				runPlayAudio(playMode);
			}
		}
	}
	
	private void runPlayAudio(int playerMode){
		runStopAudio();
		
		// reset returns the player to the idle state, which setDataSource requires.
		player.reset();
		AudioPlayerData playData = (AudioPlayerData) AudioPlayerDataCenter
				.getMusicItemFromList(mContext, AudioPlayerDataCenter.getPlayerIndex());
		try {
			String filePath = "";
			if (playData != null)
				filePath = playData.getPath();
			String S_ID = "";
			// Replaces the first text from "&session_id=" up to "&render_flag=" with the current
			// session id. For example, "...&session_id=old&render_flag=1" becomes
			// "...&session_id=<current>&render_flag=1".
			if ( filePath.contains( "&session_id=" ) && filePath.contains( "&render_flag=" )) {
				S_ID = filePath.substring( filePath.indexOf( "&session_id=" ), filePath.indexOf( "&render_flag=" ) );
				filePath = filePath.replace( S_ID, "&session_id=" + GlobalVariables.msDriveSessionID );
			}
			player.setDataSource(filePath);

			// the session id is cut off before logging
			String logPath = S_ID.isEmpty() ? filePath : filePath.substring( 0, filePath.indexOf( "&session_id=" ) );
			Log.w( "=== Now Play Music ===>", "filePath::" + logPath );
			Log.w( "=== Now Play Music ===>", "filePath::" + logPath );
			Log.w( "=== Now Play Music ===>", "filePath::" + logPath );

			// A synchronous prepare blocks the calling thread until the source is ready or fails.
			player.prepare();
		}catch(IllegalArgumentException e){
			Log.i("===MediaPlayerSetErrorArgument===", "\nMSG:"+e.getMessage());				
		}catch(IllegalStateException e){
			Log.i("===MediaPlayerSetErrorState===", "\nMSG:"+e.getMessage());	
		}catch(SecurityException e){
			Log.i("===MediaPlayerSetErrorSecurity===", "\nMSG:"+e.getMessage());	
		}catch(IOException e){
			Log.i("===MediaPlayerSetIOException===", "\nMSG:"+e.getMessage());	
			// Only an IOException shows a message and skips onward; the other exceptions are just
			// logged.
			if(!audioStopFlag){
			String msg = getString(R.string.public_cannot_be_played);
			if (playData != null)
				AudioPlayerDataCenter.setErrorMSG(String.format(msg, playData.getTitle()));
			}
				
			// The same end-of-list rule as in the completion listener, applied in the direction
			// that was requested.
			if(AudioPlayerDataCenter.shuffle==true){
				if(!(AudioPlayerDataCenter.repeatMode==AudioPlayerDataCenter.REPEAT_MODE.REPEAT_OFF&&shuffleIndex==totalFiles-1))
	        		runNextPlayAudio(playerMode);
			}else if(!(AudioPlayerDataCenter.repeatMode==AudioPlayerDataCenter.REPEAT_MODE.REPEAT_OFF&&AudioPlayerDataCenter.getPlayerIndex()==totalFiles-1))
				runNextPlayAudio(playerMode);
		
		}
	}  
	
	/**
	 * Builds 0..totalFiles-1, shuffles it with a Random seeded from nanoTime and restarts at
	 * position 0; with 0 files the list stays empty.
	 */
	private void makeAutoShuffleList(){
		if(!shuffleList.isEmpty())
			shuffleList.clear();
		for(int i=0;i<totalFiles;i++){
			shuffleList.add(i);
		}
		long seed = System.nanoTime();
		Log.i("seed", "seed="+seed);
		Collections.shuffle(shuffleList, new Random(seed));
		
		shuffleIndex=0;
	}

}
