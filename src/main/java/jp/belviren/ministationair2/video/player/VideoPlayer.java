package jp.belviren.ministationair2.video.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.fwupgrade.FwUpgrade;

@SuppressLint("NewApi")
public class VideoPlayer extends Activity implements android.view.View.OnClickListener {
	
	private final String TAG = VideoPlayer.class.getSimpleName();
	private final boolean DEBUG = true;
	
	private View mvMain;
	private Handler mHandler = new Handler();
	/**
	 * Tells onPrepared whether to start playback by itself; onPause sets it to whether the video
	 * was playing, so a paused video stays paused after the activity returns.
	 */
	private boolean startToRunVideo = true;
	/**
	 * savedFileName, savedFilePath and savedProgress mirror the preference values; filePath is the
	 * URI string of the item now loaded and is compared against savedFilePath in onResume.
	 */
	private String savedFileName = "";
	private String savedFilePath = "";
	private String filePath = "";
	private int savedProgress = 0;
	private static final String SAVE_PREF_VIDEO_PLAYER = "PREF_VIDEO";
	private static final String SAVE_VIDEO_PLAYER_FILE_NAME = "PREF_VIDEO_FILENAME";
	private static final String SAVE_VIDEO_PLAYER_FILE_PATH = "PREF_VIDEO_ENCODE_PATH";
	private static final String PREF_VIDEO_PLAYER_PROGRESS = "PREF_VIDEO_PROGRESS";
	private static final String PREF_VIDEO_PLAYER_REPEAT = "PREF_VIDEO_REPEAT";
	
	private QFlashVideoView mVideoView = null;
	private AudioManager mAudioManager;
	private RelativeLayout rlayout_top_bar;
	private RelativeLayout rlayout_bottom_bar;
	private LinearLayout llayout_leftback;
	private TextView video_title;
	private TextView txt_nowtime;
	private SeekBar video_seekbar;
	private TextView txt_totaltime;
	private VideoPlayerData videoPlayerData;
	private VideoPlayerBottomBar com_AVPlayerBottomBar;
	private ProgressDialog mpd_ProgressDialog;
	private Context mContext;
	
	/**
	 * The download worker compares itself with this field to learn whether it has been replaced;
	 * volatile so the worker sees reassignments made on the main thread.
	 */
	private volatile Thread mtr_DownloadFile = null;
	/**
	 * Checked on every pass of the copy loop in downloadFiles; set together with interrupt() to
	 * stop a running download.
	 */
	private volatile boolean mb_IsCancelDownload = false;
	/**
	 * Target of the current download; it is deleted on failure, on a player error, and in
	 * onDestroy unless bDownloadSuccessful is set.
	 */
	private File videoCacheFile = null;
	private final File fCacheFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/WiFiDAS/.Cache");
	private String sNowDownloadPath = "";
	private boolean bDownloadSuccessful = false;
	/**
	 * Read once by onPrepared after downloadCompleted swaps the URI to the cache file, to decide
	 * whether to auto-start, and then cleared.
	 */
	private boolean bDownloadIsPlaying = false;
	private PowerSavingControl mPWSCtrl;
	/* 0: close player, 1: play next, 2: play previous */
	private int mi_CompletedMode = 0;
    
    /**
     * Posted 5000 ms after each user interaction; every interaction removes the pending copy first
     * so the bars hide 5 s after the last touch.
     */
    private Runnable closeControlBar = new Runnable() {
    	@Override
    	public void run() {
    		closeControlBar();
    	}
    };
	
	/**
	 * Reposts itself every 1000 ms until removed. Seek bar units are milliseconds because
	 * onPrepared sets its max to the duration; the buffer percentage is scaled to that max, e.g.
	 * 50% of a 120000 max gives a secondary progress of 60000.
	 */
	private Runnable updateVideoSeekBar = new Runnable() {
		@Override
		public void run(){
			txt_nowtime.setText(fileDurationFormat(mVideoView.getCurrentPosition() / 1000));
			video_seekbar.setProgress(mVideoView.getCurrentPosition());
			video_seekbar.setSecondaryProgress( (mVideoView.getBufferPercentage() * video_seekbar.getMax() / 100) );
			mHandler.postDelayed(this, 1000);
		}
	};
	
	private MediaPlayer.OnPreparedListener mediaPlayerPrepared_handler = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			if(DEBUG) Log.i(TAG , ":: onPrepared");
		
			// Durations come in milliseconds and are divided by 1000 because fileDurationFormat
			// takes seconds.
			txt_nowtime.setText(fileDurationFormat(0));
			txt_totaltime.setText(fileDurationFormat(mp.getDuration() / 1000));
			
			video_seekbar.setProgress(0);
			// With max equal to the duration in ms, progress values are positions in ms, matching
			// what updateVideoSeekBar writes.
			video_seekbar.setMax(mp.getDuration());
			
			if( (startToRunVideo || bDownloadIsPlaying) ) {
				mp.start();
				com_AVPlayerBottomBar.img_ActionPlayPause.setImageResource(R.drawable.media_control_pause);
			}
			bDownloadIsPlaying = false;
				
			// Removing before posting keeps a single update chain alive even though onPrepared
			// runs again after every URI change.
			mHandler.removeCallbacks(updateVideoSeekBar);
			mHandler.postDelayed(updateVideoSeekBar, 0);
			
			if(VideoPlayerDataCenter.isCachePlay){
				if(DEBUG) Log.w(TAG , ":: check download path --> "+"\n     sNowDownloadPath : "+sNowDownloadPath+"\n             filePath : "+filePath);
				
				// The cache file is keyed by item name only. After downloadCompleted switches to
				// the cached file, this check finds it present, so the second onPrepared does not
				// start another download.
				final File dFile = new File(fCacheFolder, videoPlayerData.getName());
				if(!dFile.exists()){ /* not cached yet: download it */
					getDownloadFile();
				}
			}
			
			// The loading spinner shown by gotoPlayVideo stays up until prepare succeeds here or
			// fails in onError.
			if(mpd_ProgressDialog != null && mpd_ProgressDialog.isShowing()){
				mpd_ProgressDialog.dismiss();
			}
			
		}
	};
    
    /**
     * Logs the error codes, cancels any download and deletes its partial file, stops seek-bar
     * updates and shows the error dialog. Returning true marks the error as handled, so the
     * completion listener is not called for it.
     */
    private MediaPlayer.OnErrorListener mediaPlayerError_handler = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if(DEBUG) Log.i(TAG , ":: onError");
			 
		    if(DEBUG) Log.i(TAG, "OnError - Error code: " + what + " Extra code: " + extra);
		    switch (what) {
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				    Log.e("Streaming Media", "MEDIA_ERROR_UNKNOWN");
				    break;
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				    Log.e("Streaming Media", "MEDIA_ERROR_SERVER_DIED");
				    break;
				case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
				    Log.e("Streaming Media", "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
				    break;
				case MediaPlayer.MEDIA_ERROR_IO:
				    Log.e("Streaming Media", "MEDIA_ERROR_IO");
				    break;
				case MediaPlayer.MEDIA_ERROR_MALFORMED:
				    Log.e("Streaming Media", "MEDIA_ERROR_MALFORMED");
				    break;
				case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				    Log.e("Streaming Media", "MEDIA_ERROR_UNSUPPORTED");
				    break;
				case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				    Log.e("Streaming Media", "MEDIA_ERROR_TIMED_OUT");
				    break;
		    }
		
		    switch (extra) {
				case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
				    Log.e("Streaming Media", "MEDIA_INFO_BAD_INTERLEAVING");
				    break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				    Log.e("Streaming Media", "MEDIA_INFO_BUFFERING_END");
				    break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				    Log.e("Streaming Media", "MEDIA_INFO_METADATA_UPDATE");
				    break;
				case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
				    Log.e("Streaming Media", "MEDIA_INFO_NOT_SEEKABLE");
				    break;
				case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
				    Log.e("Streaming Media", "MEDIA_INFO_VIDEO_RENDERING_START");
				    break;
				case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
				    Log.e("Streaming Media", "MEDIA_INFO_VIDEO_TRACK_LAGGING");
				    break;
				case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
				    Log.e("Streaming Media", "MEDIA_INFO_METADATA_UPDATE");
				    break;
				case MediaPlayer.MEDIA_INFO_UNKNOWN:
				    Log.e("Streaming Media", "MEDIA_INFO_UNKNOWN");
				    break;
		    }
		     
		    if(VideoPlayerDataCenter.isCachePlay){
		    	closeDownloadFiles();
		    }
		     
			if (mpd_ProgressDialog != null && mpd_ProgressDialog.isShowing()) {
		        mpd_ProgressDialog.dismiss();
		    }
			
			mHandler.removeCallbacks(updateVideoSeekBar);
			
			// A Next button is offered unless repeat is off and the failed item is the last in the
			// list, where there is nothing further to move to.
			if(VideoPlayerDataCenter.repeatMode == VideoPlayerDataCenter.REPEAT_MODE.REPEAT_OFF && VideoPlayerDataCenter.playerIndex == VideoPlayerDataCenter.getVideoItemSize()-1){
				showErrorDialog(false);
			} else {
				showErrorDialog(true);
			}
		    
		    return true;
		}
    };
    
    private MediaPlayer.OnCompletionListener mediaPlayerCompletion_handler = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if(DEBUG) Log.i(TAG , ":: onCompletion");
			// Resets the position so that a later resume of this file starts from the beginning.
			savedProgress = 0;
			mHandler.postDelayed(handlerMediaCompleted , 0);
		}
    };

    /**
     * REPEAT_ONE replays the same item, because playStart skips reloading the item in that mode.
     * REPEAT_ALL moves to the next item, and any other mode closes the player. In cache-play mode
     * both routes go through exitPWSavingMode, which runs the move or close only after power
     * saving has been left.
     */
    private Runnable handlerMediaCompleted = new Runnable() {
    	@Override
    	public void run() {
    		if( VideoPlayerDataCenter.repeatMode == VideoPlayerDataCenter.REPEAT_MODE.REPEAT_ONE ) {
    			playStart();
    		} else if( VideoPlayerDataCenter.repeatMode == VideoPlayerDataCenter.REPEAT_MODE.REPEAT_ALL ) {
     			if(VideoPlayerDataCenter.isCachePlay){
     				exitPWSavingMode( 1 );
     			} else {
     				playNext();
     			}
    		} else {
    			if(VideoPlayerDataCenter.isCachePlay){
    				exitPWSavingMode(0); 
    			} else {
    				closeVideoPlayScreen();
    			}
    		}
    	}
    };
    
	private SeekBar.OnSeekBarChangeListener seekbar_changeHandler = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
			if (fromUser) {
				// Maps progress to a position as progress / max × duration in double arithmetic.
				// Since max equals the duration, a drag to 30000 on a 120000 ms video seeks to
				// 30000 ms.
				mVideoView.seekTo((int) (1. * progress / seekBar.getMax() * mVideoView.getDuration()));
				seekBar.setProgress(progress);
				if(DEBUG) Log.i(TAG , ":: onProgressChanged : "+progress);
			}
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Holds the bars open while the thumb is dragged; onStopTrackingTouch starts the 5 s
			// hide timer again.
			mHandler.removeCallbacks(closeControlBar);
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mHandler.postDelayed(closeControlBar, 5000);
		}
    };
    
    private View.OnClickListener btn_clickHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    // In cache-play mode, prev, next and back pass codes 2, 1 and 0 to exitPWSavingMode in
		    // place of acting directly. Clicks with no case fall to default and do nothing, which
		    // covers img_ActionOption.
		    switch(v.getId()) {
				case R.id.img_ActionPrev: {
					if(VideoPlayerDataCenter.isCachePlay){
						exitPWSavingMode(2); 
	    			} else {
						playPrev();
	    			}
					break;
				}
				case R.id.img_ActionPlayPause: {
					changePlayPause();
					break;
				}
				case R.id.img_ActionNext: {
					if(VideoPlayerDataCenter.isCachePlay){
						exitPWSavingMode(1); 
	    			} else {
						playNext();
	    			}
					break;
				}
				case R.id.img_ActionRepeat: {
					toggleRepeatMode();
					break;
				}
				case R.id.llayout_leftback: {
					if(VideoPlayerDataCenter.isCachePlay){
						exitPWSavingMode(0); 
	    			} else {
	    				closeVideoPlayScreen();
	    			}
					break;
				}
				default:
				    break;
		    }
		}
    };


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DEBUG) Log.i(TAG, ":: onCreate()");

		LayoutInflater inflater = getLayoutInflater();
		mvMain = inflater.from(this).inflate(R.layout.video_player, null);
		// A tap anywhere on the root view reaches onClick, which shows the control bars again.
		mvMain.setOnClickListener(this);

		// Any visibility change other than HIDE_NAVIGATION, for example the system showing the
		// navigation bar after a touch, reopens the control bars. The HIDE_NAVIGATION set by
		// closeControlBar does not reopen them.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
			mvMain.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int status) {
					if (status == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
                        if (DEBUG) Log.w(TAG, ":: --> SYSTEM_UI_FLAG_VISIBLE");
					} else {
						openControlBar();
                        if (DEBUG) Log.w(TAG, ":: --> SYSTEM_UI_FLAG_HIDE_NAVIGATION");
					}
				}
			});
			mvMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
		
		setContentView(mvMain);
		
		// Screen always on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // findView must run first: it assigns mContext and the views that setListener and the item
        // lookup below use.
        findView();
        setListener();
        
        // The item is loaded only for a new player; otherwise videoPlayerData stays null and the
        // activity finishes at once.
        if(VideoPlayerDataCenter.isNewPlayer){
			videoPlayerData = (VideoPlayerData) VideoPlayerDataCenter.getVideoItemFromList(mContext, VideoPlayerDataCenter.playerIndex);
		}
        
        if(videoPlayerData != null){
        	video_title.setText(videoPlayerData.getName());
        	mHandler.removeCallbacks(closeControlBar);
        	mHandler.postDelayed(closeControlBar, 5000);
        } else {
        	finish();
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        }
	}

	@Override
	public void onStart() {
	    super.onStart();
	    if (DEBUG) Log.i(TAG, ":: onStart()");
	    // onStart runs on every return to the foreground, so the URI is set again each time, and
	    // onResume then seeks to the saved position.
	    gotoPlayVideo();
	}


    private void gotoPlayVideo() {
        if (mpd_ProgressDialog != null && !mpd_ProgressDialog.isShowing()) {
            mpd_ProgressDialog.show();
        }
        
        // Pauses audio playback in the shared data center while the video plays;
        // closeVideoPlayScreen resumes it.
        if(VideoPlayerDataCenter.isResumeAudio == true) {
    		VideoPlayerDataCenter.audioPlayPause(false);
    	}
		
		if(videoPlayerData != null){
			filePath = videoPlayerData.getPath();
			
			if(VideoPlayerDataCenter.isCachePlay){
				final File dFile = new File(fCacheFolder, videoPlayerData.getName());
	    		// A cached file is used only if no download thread is alive, since a file being
	    		// written by a live thread is still partial.
	    		if(dFile.exists() && (mtr_DownloadFile == null || !mtr_DownloadFile.isAlive())){ /* use cache file */
	    			bDownloadSuccessful = true;
	        		videoCacheFile = dFile;
					mVideoView.setVideoURI(Uri.parse(dFile.getAbsolutePath()));
	    		} else { /* 走Web讀取 */
					mVideoView.setVideoURI(Uri.parse(filePath));
	    		}
			} else {
				mVideoView.setVideoURI(Uri.parse(filePath));
			}
		}
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (DEBUG) Log.i(TAG, ":: onResume()");
        
        // Relies on onStart having already set filePath through gotoPlayVideo, because onResume
        // runs after onStart.
        restorePreferences();
        
        if(videoPlayerData != null){
        	// For the same file, playback seeks to the saved position. For a different file in
        	// cache-play mode, the previous item's cache file, found by its saved name, is
        	// deleted.
        	if(savedFilePath.equals(filePath)){
        		mVideoView.seekTo(savedProgress);
        	} else if(VideoPlayerDataCenter.isCachePlay) {
        		final File dFile = new File(fCacheFolder, savedFileName);
        		if(dFile.exists()){
        			dFile.delete();
        		}
        	}
        }
        
        showRepeatMode();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if (DEBUG) Log.i(TAG, ":: onPause()");
        
        savedFilePath = filePath;
        savedProgress = mVideoView.getCurrentPosition();
        final int iDuration = mVideoView.getDuration();
        // A position within 2000 ms of the end counts as finished, e.g. 58500 of 60000 ms is saved
        // as 0 so the next resume starts over.
        if(savedProgress <= iDuration && (iDuration - savedProgress) <= 2000){
        	savedProgress = 0;
        }
        
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
			com_AVPlayerBottomBar.img_ActionPlayPause.setImageResource(R.drawable.media_control_play);
			startToRunVideo = true;
		} else {
			startToRunVideo = false;
		}
		
		storePreferences();
		// Marks in the shared data center that the player was left through pause; onDestroy clears
		// it together with mb_IsEnterToPlayer.
		VideoPlayerDataCenter.mb_IsExitFromPlayer = true;
    }
    
	@Override
    protected void onDestroy() {
        super.onDestroy();
        if (DEBUG) Log.i(TAG, ":: onDestroy()");
        mHandler.removeCallbacks(updateVideoSeekBar);
        VideoPlayerDataCenter.mb_IsExitFromPlayer = false;
        VideoPlayerDataCenter.mb_IsEnterToPlayer = false;
        
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
        	mvMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
        
		// Closes the shared playlist cursor; after this the data center cannot read items through
		// it.
		if(VideoPlayerDataCenter.playerCursor != null){
			VideoPlayerDataCenter.playerCursor.close();
		}
        
		if (mVideoView.isPlaying()) {
			mVideoView.stopPlayback();
		}

		// Stops a running download through the cancel flag and an interrupt, and removes the cache
		// file unless the download finished.
		if(VideoPlayerDataCenter.isCachePlay){
			if(mtr_DownloadFile != null && mtr_DownloadFile.isAlive()){
    			mb_IsCancelDownload = true;
    			mtr_DownloadFile.interrupt();
    		}
			
    		if(!bDownloadSuccessful && videoCacheFile != null){
    			videoCacheFile.delete();
    		}
		}
    }
    
    @Override
    public void onBackPressed() {
    	// Back follows the same route as the back button in the top bar.
    	if(VideoPlayerDataCenter.isCachePlay){
    		exitPWSavingMode(0); 
		} else {
			closeVideoPlayScreen();
		}
    }
    
    @Override
	public void onClick(View v) {
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
			mvMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
		openControlBar();
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int action = event.getAction();
        final int keyCode = event.getKeyCode();
        
        // Volume keys are consumed for both actions so the default handling never runs. Raise acts
        // on key release, lower acts on key press, and both show the system volume UI.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                if (action == KeyEvent.ACTION_UP) {
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                }
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if (action == KeyEvent.ACTION_DOWN) {
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                }
                return true;
            }
            default: {
                return super.dispatchKeyEvent(event);
            }
        }
    }
    
    private void findView(){
    	mContext = (Context)this;
    	// PowerSavingControl exists only in cache-play mode; every caller of mPWSCtrl is reached
    	// only when isCachePlay is set.
    	if(VideoPlayerDataCenter.isCachePlay) mPWSCtrl = new PowerSavingControl(mContext, PWSCtrlInterface);
    	mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    	mVideoView = (QFlashVideoView) findViewById(R.id.surface_view);
    	rlayout_top_bar = (RelativeLayout) findViewById(R.id.rlayout_top_bar);
    	rlayout_bottom_bar = (RelativeLayout) findViewById(R.id.rlayout_bottom_bar);
    	llayout_leftback = (LinearLayout) findViewById(R.id.llayout_leftback);
    	video_title = (TextView) findViewById(R.id.video_title);
    	txt_nowtime = (TextView) findViewById(R.id.txt_nowtime);
    	txt_totaltime = (TextView) findViewById(R.id.txt_totaltime);
    	video_seekbar = (SeekBar) findViewById(R.id.video_seekbar);
    	com_AVPlayerBottomBar = (VideoPlayerBottomBar) findViewById(R.id.com_AVPlayerBottomBar);
    	// Cancelable so that the user can dismiss the loading spinner before prepare finishes.
    	mpd_ProgressDialog = getAlertProgress(mContext, mContext.getString(R.string.dialog_progress_loading_wait));
    	mpd_ProgressDialog.setCancelable(true);
    }
    
    private void setListener(){
    	video_seekbar.setOnSeekBarChangeListener(seekbar_changeHandler);
    	llayout_leftback.setOnClickListener(btn_clickHandler);
		mVideoView.setOnPreparedListener(mediaPlayerPrepared_handler);
		mVideoView.setOnErrorListener(mediaPlayerError_handler);
		mVideoView.setOnCompletionListener(mediaPlayerCompletion_handler);
		com_AVPlayerBottomBar.img_ActionOption.setOnClickListener(btn_clickHandler);
		com_AVPlayerBottomBar.img_ActionPrev.setOnClickListener(btn_clickHandler);
		com_AVPlayerBottomBar.img_ActionPlayPause.setOnClickListener(btn_clickHandler);
		com_AVPlayerBottomBar.img_ActionNext.setOnClickListener(btn_clickHandler);
		com_AVPlayerBottomBar.img_ActionRepeat.setOnClickListener(btn_clickHandler);
    }
	
	private void restorePreferences() {
	    // When nothing is stored, the values are an empty name and path, position 0 and
	    // REPEAT_OFF.
	    final SharedPreferences settings = getSharedPreferences(SAVE_PREF_VIDEO_PLAYER, 0);
	    savedFileName = settings.getString(SAVE_VIDEO_PLAYER_FILE_NAME, "");
	    savedFilePath = settings.getString(SAVE_VIDEO_PLAYER_FILE_PATH, "");
	    savedProgress = settings.getInt(PREF_VIDEO_PLAYER_PROGRESS, 0);
	    VideoPlayerDataCenter.repeatMode = settings.getInt(PREF_VIDEO_PLAYER_REPEAT, VideoPlayerDataCenter.REPEAT_MODE.REPEAT_OFF);
	}
    
    private void storePreferences() {
	    final SharedPreferences prefs_info = getSharedPreferences(SAVE_PREF_VIDEO_PLAYER, 0);
	    // The name falls back to the stored one when no item is loaded; commit() writes
	    // synchronously before onPause returns.
	    prefs_info.edit()
	        .putString(SAVE_VIDEO_PLAYER_FILE_NAME, videoPlayerData != null ? videoPlayerData.getName() : savedFileName)
	        .putString(SAVE_VIDEO_PLAYER_FILE_PATH, savedFilePath)
	        .putInt(PREF_VIDEO_PLAYER_PROGRESS, savedProgress)
	        .putInt(PREF_VIDEO_PLAYER_REPEAT, VideoPlayerDataCenter.repeatMode)
	        .commit();
    	
    	/*其他Media use*/
    	final SharedPreferences prefs = mContext.getSharedPreferences("save_pref_video", 0);
		// Writes the playlist index to a separate preference file under its own keys, apart from
		// the player's own settings.
		prefs.edit()
			.putInt("save_now_video_position", VideoPlayerDataCenter.playerIndex)
			.commit();
    }
    
    /**
     * Shows both bars and restarts the 5 s hide timer, so repeated taps keep them visible.
     */
    private void openControlBar() {
    	rlayout_top_bar.setVisibility(View.VISIBLE);
    	rlayout_bottom_bar.setVisibility(View.VISIBLE);
    	mHandler.removeCallbacks(closeControlBar);
    	mHandler.postDelayed(closeControlBar, 5000);
    }
    
    /**
     * Hides the navigation bar as well as the control bars; the visibility listener in onCreate
     * ignores this HIDE_NAVIGATION state, so hiding does not reopen the bars.
     */
    private void closeControlBar() {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
			mvMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        
        rlayout_top_bar.setVisibility(View.INVISIBLE);
    	rlayout_bottom_bar.setVisibility(View.INVISIBLE);
    	mHandler.removeCallbacks(closeControlBar);
    }
    
    /**
     * Releases the keep-screen-on flag, resumes audio paused at start, stops the seek-bar updates
     * and sets a flag in FwUpgrade before the activity finishes.
     */
    private void closeVideoPlayScreen() {
    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	if(VideoPlayerDataCenter.isResumeAudio == true) {
    		VideoPlayerDataCenter.audioPlayPause(true);
    	}
    	
    	mHandler.removeCallbacks(updateVideoSeekBar);
        FwUpgrade.setIsFromPlayer(true);
    	finish();
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }
    
    /**
     * Toggles playback and the icon to match, and restarts the bar hide timer.
     */
    private void changePlayPause() {
        
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
			com_AVPlayerBottomBar.img_ActionPlayPause.setImageResource(R.drawable.media_control_play);
		} else {
			mVideoView.start();
			com_AVPlayerBottomBar.img_ActionPlayPause.setImageResource(R.drawable.media_control_pause);
		}
		mHandler.removeCallbacks(closeControlBar);
		mHandler.postDelayed(closeControlBar, 5000);
    }
    
    private void playStop(){
    	if (mVideoView.isPlaying()) {
    	    mVideoView.stopPlayback();
    	    com_AVPlayerBottomBar.img_ActionPlayPause.setImageResource(R.drawable.media_control_play);
    	}
    }
    
    /**
     * REPEAT_ONE keeps the current item. Other modes reload the item at playerIndex and finish the
     * activity when none is found; gotoPlayVideo then sets no URI for a null item.
     */
    private void playStart(){
    	playStop();
    	if(VideoPlayerDataCenter.repeatMode != VideoPlayerDataCenter.REPEAT_MODE.REPEAT_ONE){
    		videoPlayerData = (VideoPlayerData) VideoPlayerDataCenter.getVideoItemFromList(mContext , VideoPlayerDataCenter.playerIndex);
    		if(videoPlayerData != null){
    			video_title.setText(videoPlayerData.getName());
    		} else {
    			finish();
    			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    		}
    	}
    	
    	gotoPlayVideo();
    }
    
    /**
     * Wraps to the last index, e.g. with 5 items, prev from index 0 goes to 4.
     */
    private void playPrev(){
		VideoPlayerDataCenter.playerIndex--;
		if(VideoPlayerDataCenter.playerIndex < 0){
			VideoPlayerDataCenter.playerIndex = VideoPlayerDataCenter.getVideoItemSize()-1;
		}
		playStart();
    }
    
    /**
     * Wraps to the first index, e.g. with 5 items, next from index 4 goes to 0.
     */
    private void playNext(){
		VideoPlayerDataCenter.playerIndex++;
		if(VideoPlayerDataCenter.playerIndex > VideoPlayerDataCenter.getVideoItemSize()-1){
			VideoPlayerDataCenter.playerIndex = 0;
		}
		playStart();
    }
    
    /**
     * Cycles OFF to ONE to ALL and back to OFF; any other stored value is left unchanged, and
     * showRepeatMode then sets no icon.
     */
    private void toggleRepeatMode(){
    	if(VideoPlayerDataCenter.repeatMode == VideoPlayerDataCenter.REPEAT_MODE.REPEAT_OFF) VideoPlayerDataCenter.repeatMode = VideoPlayerDataCenter.REPEAT_MODE.REPEAT_ONE;
		else if(VideoPlayerDataCenter.repeatMode == VideoPlayerDataCenter.REPEAT_MODE.REPEAT_ONE) VideoPlayerDataCenter.repeatMode = VideoPlayerDataCenter.REPEAT_MODE.REPEAT_ALL;
		else if(VideoPlayerDataCenter.repeatMode == VideoPlayerDataCenter.REPEAT_MODE.REPEAT_ALL) VideoPlayerDataCenter.repeatMode = VideoPlayerDataCenter.REPEAT_MODE.REPEAT_OFF;
		showRepeatMode();
    }
    
    private void showRepeatMode(){
		if(VideoPlayerDataCenter.repeatMode == VideoPlayerDataCenter.REPEAT_MODE.REPEAT_OFF) com_AVPlayerBottomBar.img_ActionRepeat.setImageResource(R.drawable.btn_repeat_off);
		else if(VideoPlayerDataCenter.repeatMode == VideoPlayerDataCenter.REPEAT_MODE.REPEAT_ONE) com_AVPlayerBottomBar.img_ActionRepeat.setImageResource(R.drawable.btn_repeat_one);
		else if(VideoPlayerDataCenter.repeatMode == VideoPlayerDataCenter.REPEAT_MODE.REPEAT_ALL) com_AVPlayerBottomBar.img_ActionRepeat.setImageResource(R.drawable.btn_repeat_all);
    }
    
    /**
     * The dialog cannot be cancelled, so the user must choose: the positive button, labeled
     * cancel, closes the player, and the optional negative button plays the next item.
     */
    private void showErrorDialog(boolean isNext){
    	AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle(getString(R.string.dialog_title_cannot_play_video));
			dialog.setMessage(getString(R.string.dialog_msg_unsupported_file_format));
		    dialog.setIcon(android.R.drawable.ic_dialog_alert);
		    dialog.setCancelable(false);
		    dialog.setPositiveButton(getString(R.string.default_btn_cancel), new DialogInterface.OnClickListener() {
			    public void onClick( DialogInterface dialog, int which ) {
			    	dialog.dismiss();
			    	if(VideoPlayerDataCenter.isCachePlay){
			    		exitPWSavingMode(0); 
		    		} else {
			    		closeVideoPlayScreen();
		    		}
			    }
		    });
		    if(isNext){
			    dialog.setNegativeButton(getString(R.string.default_btn_next), new DialogInterface.OnClickListener() {
				    public void onClick( DialogInterface dialog, int which ) {
				    	if(VideoPlayerDataCenter.isCachePlay){
				    		exitPWSavingMode(1);
			    		} else {
				    		playNext();
			    		}
				    	dialog.dismiss();
				    }
			    });
		    }
		dialog.show();
    }
    
    /**
     * Signals cancellation and deletes the current cache file at once, without waiting for the
     * worker to stop.
     */
    private void closeDownloadFiles(){
    	if(mtr_DownloadFile != null && mtr_DownloadFile.isAlive()){
			mb_IsCancelDownload = true;
			mtr_DownloadFile.interrupt();
		}
		
		if(videoCacheFile != null){
			videoCacheFile.delete();	
		}
    }
    
    /**
     * Cancels any earlier download first, then resets the flags before the new thread starts so
     * that the new thread's checks begin clean. The worker reports only if mtr_DownloadFile still
     * refers to it, so a replaced download posts neither a completed nor a failed result.
     */
    private void getDownloadFile(){
    	closeDownloadFiles();
    	
    	mb_IsCancelDownload = false;
    	bDownloadSuccessful = false;
    	mb_IsStorageFull = false;
    	mtr_DownloadFile = new Thread(new Runnable() {
			@Override
			public void run() {
				createFolder(fCacheFolder);
				videoCacheFile = new File(fCacheFolder, videoPlayerData.getName());
				final boolean bResult = downloadFiles( videoPlayerData.getPath(), videoCacheFile.getAbsolutePath() );
				if(Thread.currentThread() != mtr_DownloadFile) return;
				bDownloadSuccessful = bResult;
				if(bDownloadSuccessful) {
					mHandler.removeCallbacks(downloadCompleted);
					mHandler.postDelayed(downloadCompleted,0);
				} else {
					mHandler.removeCallbacks(downloadFailed);
					mHandler.postDelayed(downloadFailed,0);
				}
			}
		});
		mtr_DownloadFile.start();
    }
    
    /**
     * Returns true only if the copy ends without the cancel flag set. Without a Content-Length
     * header, getHeaderField gives null, parseLong throws, and the size stays 0, so the space
     * check always passes. With a size known, a 500 MB file against 300 MB free sets
     * mb_IsStorageFull and returns before any data is read.
     */
    private boolean downloadFiles( String sUrl, String sTo ) {
    	boolean bRet = false;
    	if(DEBUG) Log.i(TAG , ":: download Files to --> "+sTo);

		try {
    	    final URL url = new URL(sUrl);
            final URLConnection urlConnection = url.openConnection();
            urlConnection.setUseCaches(true);
            long totalSize = 0;
            try {
                totalSize = Long.parseLong(urlConnection.getHeaderField("Content-Length"));
            } catch (NumberFormatException e) {
                // size unknown: keep 0
            }

            final long freeSpace = getStorageFreeSpace( getFilePath(sTo) );
            if(freeSpace < totalSize){
            	mb_IsStorageFull = true;
            	return bRet;
            }
            
            final InputStream in = urlConnection.getInputStream();
			final OutputStream out = new FileOutputStream(new File( sTo ));
			
			int counter = 0;
			int len = -1;
			final byte[] buf = new byte[1024 * 4];
			// The loop ends at end of stream, on cancellation, or when this thread is no longer
			// the current download thread. It copies in 4 KB chunks and logs about once per 101
			// chunks.
			while((len = in.read(buf)) > 0 && !mb_IsCancelDownload && Thread.currentThread() == mtr_DownloadFile ) {
				out.write(buf, 0, len);
				if(counter++ >= 100){
					counter = 0;
					if(DEBUG) Log.w(TAG , ":: downloading Files --> " + len);
				}
			}
			in.close();
			out.close();
			
			if( !mb_IsCancelDownload ){
				bRet = true;
			}
			
		} catch(IOException e) {
			if(DEBUG) Log.w(TAG , ":: download Files Failed --> \n"+e);
		}
        return bRet;
    }
    
    /**
     * Runs on the main thread: it records the position, stops the stream, points the view at the
     * cache file and seeks there. If more than 180000 ms remain, e.g. 480000 of a 600000 ms video,
     * it turns on power saving.
     */
    private Runnable downloadCompleted = new Runnable() {
		@Override
		public void run() {
			if(DEBUG) Log.w(TAG , ":: download Files Completed--> "+videoCacheFile.getAbsolutePath());
			
			final int videoDuration = mVideoView.getDuration();
			savedProgress = mVideoView.getCurrentPosition();
			mVideoView.stopPlayback();
			bDownloadIsPlaying = mVideoView.isPlaying();
			mVideoView.setVideoURI(Uri.parse(videoCacheFile.getAbsolutePath()));
			mVideoView.seekTo(savedProgress);
			
			if(VideoPlayerDataCenter.isCachePlay){
				if(DEBUG) Log.w(TAG , ":: videoDuration-savedProgress--> "+(videoDuration-savedProgress));
				if( (videoDuration-savedProgress)>(180*1000) ){
					mHandler.postDelayed(setPowerSaving , 0);
				}
			}
		}
    };
    
    private Runnable setPowerSaving = new Runnable() {
		@Override
		public void run() {
			mPWSCtrl.setPowerSavingMode();
		}
    };
    
    private boolean mb_IsStorageFull = false;
    /**
     * Runs on the main thread after a failed download. It deletes the partial file; when the
     * failure was lack of space, it pauses playback and shows a dialog whose OK button resumes the
     * stream.
     */
    private Runnable downloadFailed = new Runnable() {
		@Override
		public void run() {
			if(DEBUG) Log.w(TAG , ":: download Files Failed-->Deleted --> "+videoCacheFile.getAbsolutePath());
			videoCacheFile.delete();
			
			if(mb_IsStorageFull) {
				mVideoView.pause();
				
				final AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setTitle(getString(R.string.dialog_title_cache_play_insufficient));
				dialog.setMessage(getString(R.string.dialog_msg_cache_play_insufficient));
				dialog.setCancelable(false);
				dialog.setNeutralButton(R.string.default_btn_ok, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mVideoView.start();
					}
				});
				dialog.show();
			}
		}
    };
    
    /**
     * Formats whole seconds: 3725 gives 01:02:05, 125 gives 02:05, and 0 or a negative value gives
     * 00:00.
     */
    public String fileDurationFormat(int sec) {
		String result = "00:00";
		if (sec > 0) {
			int second = sec % 60;
			int totalMin = sec / 60;
			int totalHour = 0;
	
			if (totalMin >= 60) {
			    totalHour = totalMin / 60;
			    totalMin = totalMin % 60;
			}
	
			if (totalHour > 0){
			    result = String.format(Locale.getDefault(), "%02d:%02d:%02d", totalHour, totalMin, second);
			} else{
			    result = String.format(Locale.getDefault(), "%02d:%02d", totalMin, second);
			}
		}
		return result;
    }
    
    /**
     * Returns true if the path is already a directory or mkdirs succeeds. A plain file at that
     * path makes mkdirs fail, and the result is false.
     */
    public boolean createFolder(final File sFolder) {
		boolean result = false;
	    if (!sFolder.exists() || !sFolder.isDirectory()) {
			if ( !sFolder.mkdirs() ) {
			    if(DEBUG) Log.w(TAG, ":: createFolder Fail --> Path = " + sFolder.getAbsolutePath().toString());
			} else {
			    result = true;
			}
        } else {
    		result = true;
    	}
		return result;
    }
    
    /**
     * Free bytes are available blocks times block size, both long, so 100000 blocks of 4096 bytes
     * give 409600000.
     */
    public long getStorageFreeSpace(final String sPath){
    	long availableSize = 0;
		final StatFs statFs = new StatFs(sPath);
        statFs.restat(sPath);
        final long blockSize = statFs.getBlockSize();
        final long availableBlocks = statFs.getAvailableBlocks();
        availableSize = (blockSize * availableBlocks);
       return availableSize;
    }
    
    /**
     * Returns the part before the last slash, e.g. "/a/b/c.mp4" gives "/a/b". A null path, or one
     * whose only slash is at index 0, gives "/".
     */
    public String getFilePath(final String sFullPath) {
		String sPath = "/";
		if ( sFullPath != null && sFullPath.lastIndexOf("/") > 0 ) {
		    sPath = sFullPath.substring(0, sFullPath.lastIndexOf("/"));
		}
		return sPath;
    }
    
    /**
     * Builds, but does not show, a spinner dialog with the given message.
     */
    public static ProgressDialog getAlertProgress(final Context context, final String sMSG) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(sMSG);
		return dialog;
    }
    
    /**
     * Called by PowerSavingControl after power saving has been left; it runs the action stored by
     * exitPWSavingMode: 0 closes, 1 plays next, 2 plays previous.
     */
    private PowerSavingControlInterface PWSCtrlInterface = new PowerSavingControlInterface() {
		@Override
		public void exitPWSModeCompletedCallback() {
			if(mi_CompletedMode == 0) {
				closeVideoPlayScreen();
			} else if(mi_CompletedMode == 1) {
				playNext();
			} else if(mi_CompletedMode == 2) {
				playPrev();
			}
		}
    };
    
    /**
     * Stores the action before the exit request, because the action runs later in the callback,
     * not here; playback is paused in the meantime.
     */
    private void exitPWSavingMode(int completedMode){
    	mi_CompletedMode = completedMode;
    	
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
			com_AVPlayerBottomBar.img_ActionPlayPause.setImageResource(R.drawable.media_control_play);
		}
		
		mPWSCtrl.exitPWSavingMode();
    }
}
