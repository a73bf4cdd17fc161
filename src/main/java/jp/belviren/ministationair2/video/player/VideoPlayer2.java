/*
 * Plays one video at a time from the shared list in VideoPlayerDataCenter, using a single
 * MediaPlayer drawn on a SurfaceView, with control bars that hide on a timer, a seek bar, and
 * previous, next and repeat buttons. onStart picks the source URI, onResume restores the saved
 * position, playback begins when the surface is created, and onPause saves the file path, position
 * and repeat mode to SharedPreferences. In cache-play mode, once the stream is prepared, a
 * background thread copies the file into a cache folder. When the copy succeeds, a main-thread
 * handler switches playback to the local copy at the same position and turns on power saving. From
 * then on, leaving the screen or changing track first waits for PowerSavingControl to exit, and
 * its callback then runs the action recorded in mi_CompletedMode.
 */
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
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager.LayoutParams;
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

@SuppressLint("NewApi")
public class VideoPlayer2 extends Activity implements View.OnClickListener {
	private final String TAG = VideoPlayer2.class.getSimpleName();
	private final boolean DEBUG = true;

	// ---------------------------------------------------------------------------
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * Source used by play(). onStart sets it to the cached copy or to the item path, and
	 * downloadCompleted points it at the cache file.
	 */
	private Uri mUri = null;
	private SurfaceView mSurfaceView;

	/**
	 * Created in findView and shown by onStart, including the direct onStart call in playStart on
	 * every track change. onPrepared or onError dismisses it.
	 */
	private ProgressDialog mpd_ProgressDialog;

	private RelativeLayout rlayout_top_bar;
	private RelativeLayout rlayout_bottom_bar;

	private LinearLayout llayout_leftback;

	/**
	 * Custom bottom bar whose image buttons are wired to btn_clickHandler in setListener.
	 */
	private VideoPlayerBottomBar com_AVPlayerBottomBar;
	private SeekBar video_seekbar;

	private TextView video_title;
	private TextView txt_nowtime;
	private TextView txt_totaltime;

	/**
	 * Every reschedule removes the pending hide first, so at most one hide is queued and each user
	 * action restarts the full 5000 ms.
	 */
	private Handler handler_CloseControlBar = new Handler();
	private Handler handler_UpdateVideoSeekBar = new Handler();

	/**
	 * Tells onPrepared whether to start playback. It starts as true so the first load plays at
	 * once. onPause then sets it to whether the video was playing, so a later re-prepare resumes
	 * only if playback was running.
	 */
	private boolean startToRunVideo = true;

	private Context mContext;
	private AudioManager mAudioManager;

	/**
	 * The saved* fields mirror the preferences: restorePreferences fills them and onPause updates
	 * and writes them back. savedProgress is in milliseconds.
	 */
	private String savedFileName = "";
	private String savedFilePath = "";
	private String filePath = "";
	private int savedProgress = 0;

	// ---------------------------------------------------------------------------
	private final static String SAVE_PREF_VIDEO_PLAYER = "save_pref_video_player";
	/**
	 * Keys inside the SAVE_PREF_VIDEO_PLAYER preferences file.
	 */
	private final static String SAVE_VIDEO_PLAYER_FILE_NAME = "save_video_player_file_name";
	private final static String SAVE_VIDEO_PLAYER_FILE_PATH = "save_video_player_file_path";
	private final static String PREF_VIDEO_PLAYER_PROGRESS  = "save_video_player_progress";
	private final static String PREF_VIDEO_PLAYER_REPEAT    = "save_video_player_repeat";

	// ---------------------------------------------------------------------------
	private VideoPlayerData videoPlayerData;
	
	// ---------------------------------------------------------------------------
	private PowerSavingControl mPWSCtrl;
	
	// ---------------------------------------------------------------------------
	private View mvMain;
	/**
	 * Worker that copies the stream into the cache folder. It is only started in cache-play mode.
	 */
	private Thread mtr_DownloadFile = null;
	/**
	 * Written on the UI thread and polled by the copy loop on the worker thread, which is why it
	 * is volatile.
	 */
	private volatile boolean mb_IsCancelDownload = false;
	/**
	 * Created on the UI thread, so downloadCompleted and downloadFailed run on the main thread
	 * even though the worker posts them.
	 */
	private Handler mhd_downloadFileCompleted = new Handler();
	/**
	 * Assigned in onStart when a cached copy already exists, and by the worker thread when a copy
	 * starts.
	 */
	private File videoCacheFile = null;
		

	/**
	 * Cache files are named by the item name alone, so two items with the same name map to the
	 * same cache file.
	 */
	private File fCacheFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/WiFiDAS/.Cache");
	private String sNowDownloadPath = "";
	/**
	 * If this is still false at onDestroy, the partial cache file is deleted. onStart sets it to
	 * true when a cached copy is already present.
	 */
	private boolean bDownloadSuccessful = false;	
	/**
	 * One-shot flag read by onPrepared as a second reason to start playback, then cleared there.
	 */
	private boolean bDownloadIsPlaying = false;	
	/**
	 * Action to run once power saving has exited: 0 closes the screen, 1 plays the next item, 2
	 * plays the previous item.
	 */
	private int mi_CompletedMode = 0;
	/**
	 * Set by downloadFiles when free space is below the reported Content-Length. downloadFailed
	 * reads it to choose the storage dialog.
	 */
	private boolean mb_IsStorageFull = false;
	// ---------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DEBUG) Log.i(TAG, ":: onCreate()");
		// ---------------------------------------------------------------------------	
		// layout
		getLayoutInflater();
		// Root view. It is also a click target, so tapping anywhere outside the controls shows the
		// bars again.
		mvMain = LayoutInflater.from(this).inflate(R.layout.video_player2, null);		
		mvMain.setOnClickListener(this);
				
        // The system UI visibility API only exists from API 14, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    		mvMain.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int status) {
					// Only a status exactly equal to HIDE_NAVIGATION, as set by closeControlBar,
					// is ignored. Any other status, such as the navigation bar reappearing after a
					// touch, reopens the control bars.
					if(status == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION){
						Log.w(TAG, ":: --> SYSTEM_UI_FLAG_VISIBLE");
					}else{
						openControlBar();
						Log.w(TAG, ":: --> SYSTEM_UI_FLAG_HIDE_NAVIGATION");
					}
				}
			});
        	mvMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        
		setContentView(mvMain);
		// Keeps the display awake during playback. closeVideoPlayScreen clears the flag.
		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);

		// findView must run before setListener because setListener uses the views it looks up. It
		// also sets mContext, which the item lookup below needs.
		findView();
		setListener();
		// ---------------------------------------------------------------------------
		if (VideoPlayerDataCenter.isNewPlayer) {
			// The item is loaded only when isNewPlayer is set. Otherwise videoPlayerData stays
			// null and the else branch below closes the activity.
			videoPlayerData = (VideoPlayerData) VideoPlayerDataCenter.getVideoItemFromList(mContext, VideoPlayerDataCenter.playerIndex);
		}

		// ---------------------------------------------------------------------------
		if (videoPlayerData != null) {
			video_title.setText(videoPlayerData.getName());

			// Shows the bars at first, then schedules the first auto-hide for 5 seconds later.
			handler_CloseControlBar.removeCallbacks(closeControlBar);
			handler_CloseControlBar.postDelayed(closeControlBar, 5000);
		} else {
			finish();
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (DEBUG) Log.i(TAG, ":: onStart()");

		// Shows the loading spinner again, covering both a return to the screen and a track change
		// made through playStart.
		if (mpd_ProgressDialog != null && !mpd_ProgressDialog.isShowing()){			
			mpd_ProgressDialog.show();
		}

		// Pauses the separate audio player while a video plays. closeVideoPlayScreen resumes it
		// with audioPlayPause(true).
		if(VideoPlayerDataCenter.isResumeAudio){
			VideoPlayerDataCenter.audioPlayPause(false);
		}
		
		// ---------------------------------------------------------------------------
		if (videoPlayerData != null) {
			filePath = videoPlayerData.getPath();
			// In cache-play mode, a cached copy under the item name is played locally and marked
			// as a successful download. onDestroy then keeps it, and onPrepared does not start a
			// new copy.
			if (VideoPlayerDataCenter.isCachePlay) {
				File dFile = new File(fCacheFolder, videoPlayerData.getName());
				if(dFile.exists()){
					bDownloadSuccessful = true;
					videoCacheFile = dFile;
					mUri = Uri.parse(dFile.getAbsolutePath());
				}else{
					mUri = Uri.parse(filePath);
				}
			} else {
				mUri = Uri.parse(filePath);
			}
		}
	}

	/**
	 * The same MediaPlayer is reused for every item, so reset() returns it to the idle state
	 * before a new data source is set. Every exception is routed to mediaPlayerError_handler as
	 * MEDIA_ERROR_UNKNOWN with extra 0, so setup failures get the same error dialog as playback
	 * errors.
	 */
	private void play() {
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setDataSource(mContext, mUri);
			// Needs a live surface, which is why play() is first called from surfaceCreated.
			mMediaPlayer.setDisplay(mSurfaceView.getHolder());
			// prepare() is synchronous and blocks the UI thread until the source is ready, whether
			// it is a stream or a local file.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			mediaPlayerError_handler.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (SecurityException e) {
			e.printStackTrace();
			mediaPlayerError_handler.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mediaPlayerError_handler.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IOException e) {
			e.printStackTrace();
			mediaPlayerError_handler.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	@Override
	public void onResume() {
		// First call the super
		super.onResume();
		if (DEBUG) Log.i(TAG, ":: onResume()");

		// ---------------------------------------------------------------------------
		restorePreferences();

		if (videoPlayerData != null) {
			// The saved position is restored only when the last paused file is the current one.
			// Otherwise, in cache-play mode, the cache file named by the last saved item is
			// deleted.
			if (savedFilePath.equals (filePath)) {
				mMediaPlayer.seekTo(savedProgress);								
			} else {
				if (VideoPlayerDataCenter.isCachePlay) {
					File dFile = new File(fCacheFolder, savedFileName);
					if (dFile.exists() == true) dFile.delete();
				}
			}
		}

		// ---------------------------------------------------------------------------
		showRepeatMode();
	}

	@Override
	public void onPause() {
		// First call the super
		super.onPause();
		if (DEBUG) Log.i(TAG, ":: onPause()");
				
		// Records which file the position belongs to, so onResume can check it against the current
		// item.
		savedFilePath = filePath;
		savedProgress = mMediaPlayer.getCurrentPosition();
		int iDuration = mMediaPlayer.getDuration();

		// A position within the last second counts as finished and is saved as 0. Example:
		// duration 60000 and position 59500 leave 500, which is under 1000, so playback restarts
		// from the beginning.
		if (iDuration > savedProgress) {
			if((iDuration - savedProgress) < 1000){
				savedProgress = 0;
			}
		}
		// The playing state is captured before pausing, so onPrepared knows whether to resume
		// later.
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			com_AVPlayerBottomBar.img_ActionPlayPause.setImageResource(R.drawable.media_control_play);
			
			startToRunVideo = true;
		}else{
			startToRunVideo = false;
		}

		// ---------------------------------------------------------------------------
		storePreferences();

		// ---------------------------------------------------------------------------
		VideoPlayerDataCenter.mb_IsExitFromPlayer = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (DEBUG) Log.i(TAG, ":: onDestroy()");

		VideoPlayerDataCenter.mb_IsExitFromPlayer = false;
		VideoPlayerDataCenter.mb_IsEnterToPlayer = false;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			mvMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
				
		if (VideoPlayerDataCenter.playerCursor != null) {
			VideoPlayerDataCenter.playerCursor.close();
		}

		// Playback is stopped and the seek-bar ticker removed before release(), because that
		// runnable reads the player's position every second.
		if (mMediaPlayer.isPlaying() == true) {
			mMediaPlayer.stop();
		}
		handler_UpdateVideoSeekBar.removeCallbacks(updateVideoSeekBar);
		mhd_downloadFileCompleted.removeCallbacks(downloadCompleted);
		mMediaPlayer.release();
		
		// ---------------------------------------------------------------------------
		if (VideoPlayerDataCenter.isCachePlay) {						
			// Cancelling sets the flag and interrupts the thread, and the copy loop checks both.
			// The thread is not joined.
			if (mtr_DownloadFile != null) {
				if (mtr_DownloadFile.isAlive() == true) {
					mb_IsCancelDownload = true;
					mtr_DownloadFile.interrupt();
					
				}
			}
			// ---------------------------------------------------------------------------
			if (!bDownloadSuccessful) {
				if(videoCacheFile != null){
					videoCacheFile.delete();					
				}
			}			
		}
	}

	// ---------------------------------------------------------------------------
	@Override
	public void onBackPressed() {
		// In cache-play mode, closing waits for power saving to exit, and the callback with mode 0
		// then calls closeVideoPlayScreen.
		if (VideoPlayerDataCenter.isCachePlay) {
			exitPWSavingMode(0);
		} else {
			closeVideoPlayScreen();
		}
	}

	@Override
	public void onClick(View v) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			mvMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

		openControlBar();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();

		boolean iResult = true;

		// Both volume keys change the music stream with the system volume UI shown and are
		// consumed. Up acts when the key is released, down when it is pressed. All other keys use
		// default dispatch.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (action == KeyEvent.ACTION_UP) {
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			}
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (action == KeyEvent.ACTION_DOWN) {
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			}
			break;

		default:
			return super.dispatchKeyEvent(event);
		}
		return iResult;
	}

	// ---------------------------------------------------------------------------
	private void findView() {
		mContext = this;

		// The power-saving controller exists only in cache-play mode. Every caller of
		// exitPWSavingMode and setPowerSavingMode checks isCachePlay first.
		if (VideoPlayerDataCenter.isCachePlay) {
			mPWSCtrl = new PowerSavingControl(mContext, PWSCtrlInterface);
		}

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mSurfaceView = (SurfaceView) findViewById(R.id.surface_view);

		rlayout_top_bar = (RelativeLayout) findViewById(R.id.rlayout_top_bar);
		rlayout_bottom_bar = (RelativeLayout) findViewById(R.id.rlayout_bottom_bar);

		llayout_leftback = (LinearLayout) findViewById(R.id.llayout_leftback);
		video_title = (TextView) findViewById(R.id.video_title);

		txt_nowtime = (TextView) findViewById(R.id.txt_nowtime);
		txt_totaltime = (TextView) findViewById(R.id.txt_totaltime);
		video_seekbar = (SeekBar) findViewById(R.id.video_seekbar);
		com_AVPlayerBottomBar = (VideoPlayerBottomBar) findViewById(R.id.com_AVPlayerBottomBar);

		// Cancelable, so Back dismisses the spinner without stopping the load.
		mpd_ProgressDialog = getAlertProgress(mContext, mContext.getString(R.string.dialog_progress_loading_wait));
		mpd_ProgressDialog.setCancelable(true);
	}

	private void setListener() {
		video_seekbar.setOnSeekBarChangeListener(seekbar_changeHandler);

		llayout_leftback.setOnClickListener(btn_clickHandler);
		// Push-buffers type is needed for video surfaces on older API levels and is ignored on
		// newer ones.
		mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {				
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Playback is rebuilt each time the surface is created, then moved to the position
				// restored in onResume when that position is non-zero.
				play();				
				if(savedProgress > 0){
					try{
						mMediaPlayer.seekTo(savedProgress);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {				
			}

		});

		// Listeners are registered once. play() only resets the player, so the same handlers serve
		// every item.
		mMediaPlayer.setOnPreparedListener(mediaPlayerPrepared_handler);
		mMediaPlayer.setOnErrorListener(mediaPlayerError_handler);
		mMediaPlayer.setOnCompletionListener(mediaPlayerCompletion_handler);
		mMediaPlayer.setOnBufferingUpdateListener(mediaPlayerBufferingUpdate_handler);

		com_AVPlayerBottomBar.img_ActionOption.setOnClickListener(btn_clickHandler);
		com_AVPlayerBottomBar.img_ActionPrev.setOnClickListener(btn_clickHandler);
		com_AVPlayerBottomBar.img_ActionPlayPause.setOnClickListener(btn_clickHandler);
		com_AVPlayerBottomBar.img_ActionNext.setOnClickListener(btn_clickHandler);
		com_AVPlayerBottomBar.img_ActionRepeat.setOnClickListener(btn_clickHandler);
	}

	// ---------------------------------------------------------------------------
	private void restorePreferences() {
		// Mode 0 is MODE_PRIVATE. Missing keys fall back to an empty name and path, position 0 and
		// REPEAT_OFF.
		SharedPreferences settings = getSharedPreferences(SAVE_PREF_VIDEO_PLAYER, 0);
		savedFileName = settings.getString(SAVE_VIDEO_PLAYER_FILE_NAME, "");
		savedFilePath = settings.getString(SAVE_VIDEO_PLAYER_FILE_PATH, "");
		savedProgress = settings.getInt(PREF_VIDEO_PLAYER_PROGRESS, 0);
		
		VideoPlayerDataCenter.repeatMode  = settings.getInt(PREF_VIDEO_PLAYER_REPEAT, VideoPlayerDataCenter.REPEAT_MODE.REPEAT_OFF);
	}

	private void storePreferences() {
		SharedPreferences settings = getSharedPreferences(SAVE_PREF_VIDEO_PLAYER, 0);
		// Uses commit(), so the values are written synchronously before onPause returns. It reads
		// the current item's name, so videoPlayerData must be non-null here.
		settings.edit().putString(SAVE_VIDEO_PLAYER_FILE_NAME, videoPlayerData.getName())
						.putString(SAVE_VIDEO_PLAYER_FILE_PATH, savedFilePath)
						.putInt(PREF_VIDEO_PLAYER_PROGRESS, savedProgress).putInt(PREF_VIDEO_PLAYER_REPEAT, VideoPlayerDataCenter.repeatMode)
						.commit();

		// ---------------------------------------------------------------------------
		SharedPreferences settings1 = mContext.getSharedPreferences("save_pref_video", 0);
		// The list index is kept in a separate preferences file so the list screen can return to
		// this item.
		settings1.edit().putInt("save_now_video_position", VideoPlayerDataCenter.playerIndex).commit();
	}

	// ---------------------------------------------------------------------------
	private final Runnable closeControlBar = new Runnable() {
		@Override
		public void run() {
			closeControlBar();
		}
	};

	/**
	 * Reposts itself every 1000 ms. The seek bar max is the duration in milliseconds, so the raw
	 * position is used as progress, while the text shows whole seconds. onPrepared starts it, and
	 * onDestroy, closeVideoPlayScreen and onError stop it.
	 */
	private final Runnable updateVideoSeekBar = new Runnable() {
		public void run() {
			txt_nowtime.setText(fileDurationFormat(mMediaPlayer.getCurrentPosition() / 1000));
			
			video_seekbar.setProgress(mMediaPlayer.getCurrentPosition());

			handler_UpdateVideoSeekBar.postDelayed(this, 1000);
		}
	};

	// ---------------------------------------------------------------------------
	private void openControlBar() {
		// Shows both bars and restarts the 5-second auto-hide.
		rlayout_top_bar.setVisibility(View.VISIBLE);
		rlayout_bottom_bar.setVisibility(View.VISIBLE);

		handler_CloseControlBar.removeCallbacks(closeControlBar);
		handler_CloseControlBar.postDelayed(closeControlBar, 5000);
	}

	private void closeControlBar() {
		// Hides the navigation bar together with the control bars. The visibility listener in
		// onCreate reopens them once navigation comes back.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			mvMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);			
		}

		rlayout_top_bar.setVisibility(View.INVISIBLE);
		rlayout_bottom_bar.setVisibility(View.INVISIBLE);

		handler_CloseControlBar.removeCallbacks(closeControlBar);
	}

	private void closeVideoPlayScreen() {
		// The screen no longer needs to stay on. Background audio is resumed and the ticker
		// stopped before the activity finishes.
		getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		if(VideoPlayerDataCenter.isResumeAudio){
			VideoPlayerDataCenter.audioPlayPause(true);
		}
		
		handler_UpdateVideoSeekBar.removeCallbacks(updateVideoSeekBar);
		finish();
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	// ---------------------------------------------------------------------------
	private void changePlayPause() {
		// Each toggle also restarts the 5-second hide timer, so the bars stay up after a tap.
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			com_AVPlayerBottomBar.img_ActionPlayPause.setImageResource(R.drawable.media_control_play);
		} else {
			mMediaPlayer.start();
			com_AVPlayerBottomBar.img_ActionPlayPause.setImageResource(R.drawable.media_control_pause);
		}
		handler_CloseControlBar.removeCallbacks(closeControlBar);
		handler_CloseControlBar.postDelayed(closeControlBar, 5000);
	}

	private void playStop() {
		// stop() rather than pause(), so the player must be prepared again. playStart does this
		// through play().
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			com_AVPlayerBottomBar.img_ActionPlayPause.setImageResource(R.drawable.media_control_play);
		}
	}

	private void playStart() {
		// Playback is stopped first, so no old frames or completion events overlap the item
		// change.
		playStop();

		// ---------------------------------------------------------------------------
		// repeat mode 1 replays the current item, so the item is only reloaded otherwise
		if (VideoPlayerDataCenter.repeatMode != VideoPlayerDataCenter.REPEAT_MODE.REPEAT_ONE) {
			// Reloads the item at the new playerIndex. Under REPEAT_ONE the current item is kept
			// and replayed.
			videoPlayerData = (VideoPlayerData) VideoPlayerDataCenter.getVideoItemFromList(mContext, VideoPlayerDataCenter.playerIndex);
			if (videoPlayerData != null) {
				video_title.setText(videoPlayerData.getName());
			} else {
				finish();
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		}

		// ---------------------------------------------------------------------------
		onStart();
		// The onStart call just above recomputes mUri for the current item and shows the spinner.
		// play() then loads that URI on the existing surface.
		play();
	}

	private void playPrev() {
		// Wraps around at the start of the list. Example: with 5 items, index 0 becomes -1 and
		// then 4.
		VideoPlayerDataCenter.playerIndex--;
		if (VideoPlayerDataCenter.playerIndex < 0) {
			VideoPlayerDataCenter.playerIndex = VideoPlayerDataCenter.getVideoItemSize() - 1;
		}

		playStart();
	}

	private void playNext() {
		// Wraps around at the end of the list. Example: with 5 items, index 4 becomes 5, which is
		// above 4, so it becomes 0.
		VideoPlayerDataCenter.playerIndex++;
		if (VideoPlayerDataCenter.playerIndex > VideoPlayerDataCenter.getVideoItemSize() - 1) {
			VideoPlayerDataCenter.playerIndex = 0;
		}

		playStart();
	}

	private void toggleRepeatMode() {
		// Cycles OFF, then ONE, then ALL, then back to OFF. Any other stored value is left as is,
		// and showRepeatMode shows no matching icon for it.
		if (VideoPlayerDataCenter.repeatMode == VideoPlayerDataCenter.REPEAT_MODE.REPEAT_OFF) {
			VideoPlayerDataCenter.repeatMode = VideoPlayerDataCenter.REPEAT_MODE.REPEAT_ONE;
		} else if (VideoPlayerDataCenter.repeatMode == VideoPlayerDataCenter.REPEAT_MODE.REPEAT_ONE) {
			VideoPlayerDataCenter.repeatMode = VideoPlayerDataCenter.REPEAT_MODE.REPEAT_ALL;
		} 
		else if (VideoPlayerDataCenter.repeatMode == VideoPlayerDataCenter.REPEAT_MODE.REPEAT_ALL) {
			VideoPlayerDataCenter.repeatMode = VideoPlayerDataCenter.REPEAT_MODE.REPEAT_OFF;

		}

		showRepeatMode();
	}

	private void showRepeatMode() {
		if (VideoPlayerDataCenter.repeatMode == VideoPlayerDataCenter.REPEAT_MODE.REPEAT_OFF) {
			com_AVPlayerBottomBar.img_ActionRepeat.setImageResource(R.drawable.btn_repeat_off);			
		} else if (VideoPlayerDataCenter.repeatMode == VideoPlayerDataCenter.REPEAT_MODE.REPEAT_ONE) {
			com_AVPlayerBottomBar.img_ActionRepeat.setImageResource(R.drawable.btn_repeat_one);
		} else if (VideoPlayerDataCenter.repeatMode == VideoPlayerDataCenter.REPEAT_MODE.REPEAT_ALL) {
			com_AVPlayerBottomBar.img_ActionRepeat.setImageResource(R.drawable.btn_repeat_all);
		}

	}

	// ---------------------------------------------------------------------------
	private void showErrorDialog(boolean isNext) {
		// The dialog cannot be cancelled, so the user must choose a button. The positive button,
		// labelled cancel, leaves the player, and the next button is only added when isNext is
		// true.
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.dialog_title_cannot_play_video);
		dialog.setMessage(R.string.dialog_msg_unsupported_file_format);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.default_btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				if (VideoPlayerDataCenter.isCachePlay) {
					exitPWSavingMode(0);
				} else {
					closeVideoPlayScreen();
				}
			}
		});

		if (isNext) {
			dialog.setNegativeButton(R.string.default_btn_next, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// In cache-play mode, moving to the next item first waits for power saving to
					// exit, and the callback with mode 1 then calls playNext.
					if (VideoPlayerDataCenter.isCachePlay) {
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

	// ---------------------------------------------------------------------------
	private void closeDownloadFiles() {
		// Stops any running copy and deletes the current cache file even if it is complete. Errors
		// and the start of a new copy both rely on this to drop stale files.
		if (mtr_DownloadFile != null) {
			if (mtr_DownloadFile.isAlive() == true) {
				mb_IsCancelDownload = true;
				mtr_DownloadFile.interrupt();
			}
		}

		// ---------------------------------------------------------------------------
		if(videoCacheFile != null){
			videoCacheFile.delete();
		}
	}

	private void getDownloadFile() {
		// Any earlier copy is cancelled first. The cancel flag must then be cleared, or the new
		// loop would stop on its first chunk.
		closeDownloadFiles();		
		mb_IsCancelDownload = false;		
		bDownloadSuccessful = false;
		mb_IsStorageFull = false;
		mtr_DownloadFile = new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs on the worker thread. It creates the cache folder if needed and targets a
				// file named after the current item.
				createFolder(fCacheFolder);
				videoCacheFile = new File(fCacheFolder, videoPlayerData.getName());
				boolean bResult = downloadFiles(videoPlayerData.getPath(), videoCacheFile.getAbsolutePath());
				// An interrupted worker posts nothing, so a cancelled copy triggers neither the
				// success nor the failure handler.
				if (Thread.currentThread().isInterrupted()) return;
				bDownloadSuccessful = bResult;
				if (bDownloadSuccessful) {
					mhd_downloadFileCompleted.removeCallbacks(downloadCompleted);
					// The result is posted to the UI-thread handler with no delay, removing any
					// duplicate still pending.
					mhd_downloadFileCompleted.postDelayed(downloadCompleted, 0L);
				} else {					
					mhd_downloadFileCompleted.removeCallbacks(downloadFailed);
					mhd_downloadFileCompleted.postDelayed(downloadFailed, 0L);					
				}
			}
		});
		mtr_DownloadFile.start();
	}
	
	/**
	 * Copies the URL to the target file. It returns true only when the whole stream was written
	 * without a cancel or interrupt. Lack of space, an IOException or a cancel all return false.
	 */
	private boolean downloadFiles(String source, String target) {
		boolean successFlag = false;
		
		if (DEBUG) Log.i(TAG, ":: download Files to --> " + target);
		try {
			URL sURL = new URL(source);
			URLConnection urlConnection = sURL.openConnection();
			urlConnection.setUseCaches(true);

			// ---------------------------------------------------------------------------
			InputStream in;
			OutputStream out; 
			int counter = 0;
			
			// ---------------------------------------------------------------------------
			long totalSize = 0;
			
			try {
				// A missing or non-numeric Content-Length makes parseLong throw, which leaves
				// totalSize at 0, so the free-space check always passes.
				totalSize = Long.parseLong(urlConnection.getHeaderField("Content-Length"));
			} catch (NumberFormatException e) {}
						
			// Free space is measured on the target's parent directory, from getFilePath.
			long freeSpace = getStorageFreeSpace(getFilePath(target));
			if (freeSpace >= totalSize) {
				in = urlConnection.getInputStream();
				out = new FileOutputStream(new File(target));
				byte[] buf = new byte[4096];
				int len;
				
				// Copies in 4096-byte chunks until read() returns -1 at the end of the stream.
				// Cancel and interrupt are checked before each write.
				while ((len = in.read(buf)) > 0) {
					if (mb_IsCancelDownload == true || Thread.currentThread().isInterrupted()) {
						break;
					}
	
					out.write(buf, 0, len);
	
					// Logs progress on every 101st chunk, which is about 413,696 bytes with full
					// chunks.
					counter++;
					if (counter > 100) {
						counter = 0;					
						if (DEBUG) Log.w(TAG, ":: downloading Files --> " + len);
					}
				}
				
				in.close();
				out.close();
				// A loop that stopped because of a cancel or interrupt is not reported as a
				// success.
				if (mb_IsCancelDownload == false && !Thread.currentThread().isInterrupted()) {
					successFlag = true;
				}
			} else {
				// Not enough room: nothing is opened or written, and downloadFailed later shows
				// the storage dialog.
				mb_IsStorageFull = true;				
			}		
		} catch (IOException e) {
			if (DEBUG) Log.w(TAG, ":: download Files Failed --> \n" + e);
		}
		
		return successFlag;
	}

	private final Runnable downloadCompleted = new Runnable() {
		@Override
		public void run() {
			Log.w(TAG, ":: download Files Completed--> " + videoCacheFile.getAbsolutePath());
			
			// The current stream position is saved, then the player is rebuilt on the local cache
			// file and moved back to that position, so playback continues where it was.
			savedProgress = mMediaPlayer.getCurrentPosition();
			mMediaPlayer.stop();
			bDownloadIsPlaying = mMediaPlayer.isPlaying();
			mUri = Uri.parse(videoCacheFile.getAbsolutePath());
			play();
			mMediaPlayer.seekTo(savedProgress);
			video_seekbar.setSecondaryProgress(100);

			if (VideoPlayerDataCenter.isCachePlay) {
				// Power saving is entered only once playback comes from the local copy.
				mPWSCtrl.setPowerSavingMode();
			}    	
		}
	};
	
	private final Runnable downloadFailed = new Runnable() {
		@Override
		public void run() {
			Log.w(TAG, ":: download Files Failed-->Deleted --> " + videoCacheFile.getAbsolutePath());
			// The partial file is always removed. The dialog appears only for lack of space, and
			// streaming resumes when the user presses OK.
			videoCacheFile.delete();
			if(mb_IsStorageFull){
				mMediaPlayer.pause();
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setTitle(getString(R.string.dialog_title_cache_play_insufficient));
				dialog.setMessage(getString(R.string.dialog_msg_cache_play_insufficient));
				dialog.setCancelable(false);
				dialog.setNeutralButton(R.string.default_btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						dialog.dismiss();						
						mMediaPlayer.start();
					}
				});
				dialog.show();
			}
		}	
	};
		
	// ---------------------------------------------------------------------------
	private void exitPWSavingMode(int completedMode) {
		// The action is stored before the controller is asked to exit, because
		// exitPWSModeCompletedCallback reads it when the exit completes.
		mi_CompletedMode = completedMode;
		
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			com_AVPlayerBottomBar.img_ActionPlayPause.setImageResource(R.drawable.media_control_play);			
		}

		mPWSCtrl.exitPWSavingMode();
	}

	/**
	 * Called by PowerSavingControl once power saving has exited. It runs the action stored in
	 * mi_CompletedMode, and values other than 0, 1 and 2 do nothing.
	 */
	private PowerSavingControlInterface PWSCtrlInterface = new PowerSavingControlInterface() {
		@Override
		public void exitPWSModeCompletedCallback() {
			if (mi_CompletedMode == 0) {
				closeVideoPlayScreen();
			} else if (mi_CompletedMode == 1) {
				playNext();
			} else if (mi_CompletedMode == 2) {
				playPrev();
			}
		}
	};

	// ---------------------------------------------------------------------------
	public String fileDurationFormat(int duration) {
		// Takes whole seconds. Zero or negative gives "00:00". Example: 3725 gives 5 seconds and
		// 62 minutes, which becomes 1 hour and 2 minutes, so the result is "01:02:05". 125 gives
		// "02:05".
		String fduration = "0";

		if (duration <= 0) {
			fduration = "00:00";
		} else {
			int seconds = duration % 60;
			int minutes = duration / 60;
			int hours = 0;
			if (minutes >= 60) {
				hours = minutes / 60;
				minutes = minutes % 60;
			}

			if (hours > 0) {
				fduration = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
			} else {
				fduration = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
			}
		}

		return fduration;
	}
	
	public boolean createFolder(File file) {
		boolean success = true;

		// An existing directory returns true untouched. If the path exists as a plain file, mkdirs
		// fails and false is logged and returned.
		if (!file.exists() || !file.isDirectory()) {
			success = file.mkdirs();
			if (!success) {
				Log.w(TAG, ":: createFolder Fail --> Path = " + file.getAbsolutePath().toString());
			}
		}

		return success;
	}

    public long getStorageFreeSpace(String sPath) {
        StatFs statFs = new StatFs(sPath);
        statFs.restat(sPath);

        // The cast to long comes before the multiply to avoid int overflow. Example: 1,000,000
        // blocks of 4096 bytes is 4,096,000,000, which is above the int range.
        return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
    }

    public String getFilePath(String sFullPath) {
	    // Returns everything before the last slash, so "/sdcard/a.mp4" becomes "/sdcard". Null, a
	    // path with no slash, or one whose only slash is the first character all give "/".
	    String sPath = "/";
    	if (sFullPath != null) {
			if (sFullPath.lastIndexOf("/") > 0) {
				sPath = sFullPath.substring(0, sFullPath.lastIndexOf("/"));
			}
    	}
   	
    	return sPath;
    }

    // ---------------------------------------------------------------------------
	public static ProgressDialog getAlertProgress(Context context, String sMSG) {
		// Spinner-style dialog that is not shown here. Callers decide when to show and dismiss it.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(sMSG);

		return dialog;
	}

	// ---------------------------------------------------------------------------
	private SeekBar.OnSeekBarChangeListener seekbar_changeHandler = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			// Only drags by the user seek, which avoids a loop with the ticker's own setProgress
			// calls. Because max equals the duration, the ratio maps back to the same millisecond:
			// with max 120000 and progress 30000, the result is 0.25 × 120000 = 30000.
			if (fromUser) {				
				mMediaPlayer.seekTo((int) ((progress * 1.0 / seekBar.getMax()) * mMediaPlayer.getDuration()));
				seekBar.setProgress(progress);
				if (DEBUG)
					Log.i(TAG, ":: onProgressChanged : " + progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// The bars stay up while the thumb is held. Release schedules the hide again, and the
			// pending hide was already removed here.
			handler_CloseControlBar.removeCallbacks(closeControlBar);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			handler_CloseControlBar.postDelayed(closeControlBar, 5000);
		}
	};
	
	private MediaPlayer.OnPreparedListener mediaPlayerPrepared_handler = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			if (DEBUG) Log.i(TAG, ":: onPrepared");          
			txt_nowtime.setText(fileDurationFormat(0));
			// The total time label is in whole seconds, while the seek bar max is the duration in
			// milliseconds, matching what the ticker writes.
			txt_totaltime.setText(fileDurationFormat(mp.getDuration() / 1000));

			video_seekbar.setProgress(0);
			video_seekbar.setMax(mp.getDuration());
			
			// Playback starts either because the video was running before, or because a copy
			// finished while it was playing.
			if(startToRunVideo || bDownloadIsPlaying) {
				mp.start();
				com_AVPlayerBottomBar.img_ActionPlayPause.setImageResource(R.drawable.media_control_pause);
			}
			bDownloadIsPlaying = false;
						
			handler_UpdateVideoSeekBar.removeCallbacks(updateVideoSeekBar);
			// Starts the per-second ticker at once and drops any copy still queued.
			handler_UpdateVideoSeekBar.postDelayed(updateVideoSeekBar, 0);
			
			if(VideoPlayerDataCenter.isCachePlay) {
				Log.w(TAG, ":: check download path --> \n" 
						+ "     sNowDownloadPath : " + sNowDownloadPath+"\n"
						+ "             filePath : " + filePath);
				// A copy starts only when no cached file exists yet, so re-preparing on the local
				// file after downloadCompleted does not copy it again.
				File dFile = new File(fCacheFolder, videoPlayerData.getName());
				if(!dFile.exists()) getDownloadFile();
			}
			
			if (mpd_ProgressDialog != null && mpd_ProgressDialog.isShowing()){				
				mpd_ProgressDialog.dismiss();				
			}
		}
	};

	private MediaPlayer.OnErrorListener mediaPlayerError_handler = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if (DEBUG) Log.i(TAG, ":: onError");
        
	        // Returning true marks the error as handled, so MediaPlayer does not also call the
	        // completion listener.
	        boolean result = true;
	        Log.i(TAG, "OnError - Error code: " + what + " Extra code: " + extra);
	        // Both switches below only log the error code and the extra code.
	        switch (what) {
	        case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
	            Log.e("Streaming Media", "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
	            break;
	        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
	            Log.e("Streaming Media", "MEDIA_ERROR_SERVER_DIED");
	            break;
	        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
	            Log.e("Streaming Media", "MEDIA_ERROR_UNKNOWN");
	            break;
	        case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
	            Log.e("Streaming Media", "MEDIA_ERROR_UNSUPPORTED");
	            break;
	        case MediaPlayer.MEDIA_ERROR_IO:
	        	Log.e("Streaming Media", "MEDIA_ERROR_IO");
	            break;
	        case MediaPlayer.MEDIA_ERROR_MALFORMED:
	        	Log.e("Streaming Media", "MEDIA_ERROR_MALFORMED");
	            break;
	        case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
	        	Log.e("Streaming Media", "MEDIA_ERROR_TIMED_OUT");
	            break;
	        }
	        
    		switch(extra){   
    		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:    
    			Log.e("Streaming Media", "MEDIA_INFO_BAD_INTERLEAVING");  
    			break;   
    		case MediaPlayer.MEDIA_INFO_BUFFERING_END:    
    			Log.e("Streaming Media", "MEDIA_INFO_BUFFERING_END");  
    			break;   
    		case MediaPlayer.MEDIA_INFO_BUFFERING_START:    
    			Log.e("Streaming Media", "MEDIA_INFO_METADATA_UPDATE");  
    			break;   
    		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:    
    			Log.e("Streaming Media", "MEDIA_INFO_METADATA_UPDATE");  
    			break;   
    		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:    
    			Log.e("Streaming Media", "MEDIA_INFO_NOT_SEEKABLE");  
    			break;   
    		case MediaPlayer.MEDIA_INFO_UNKNOWN:    
    			Log.e("Streaming Media", "MEDIA_INFO_UNKNOWN");  
    			break;
    		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:    
    			Log.e("Streaming Media", "MEDIA_INFO_VIDEO_RENDERING_START");  
    			break;
    		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:    
    			Log.e("Streaming Media", "MEDIA_INFO_VIDEO_TRACK_LAGGING");  
    			break;
    		}
					
			if (VideoPlayerDataCenter.isCachePlay) {
				// In cache-play mode, any copy in progress is cancelled and its cache file
				// removed.
				closeDownloadFiles();		    		
			}	    		
			// Returns the player to the idle state, so a later play() can set a new source on it.
			mp.reset();	
				
			if (mpd_ProgressDialog != null && mpd_ProgressDialog.isShowing()){
				mpd_ProgressDialog.dismiss();
			}
			
			// The ticker is stopped because the reset player has no valid position to report.
			handler_UpdateVideoSeekBar.removeCallbacks(updateVideoSeekBar);

			// no "next" button when repeat is off and this is the last item
			if (VideoPlayerDataCenter.repeatMode == VideoPlayerDataCenter.REPEAT_MODE.REPEAT_OFF && VideoPlayerDataCenter.playerIndex == (VideoPlayerDataCenter.getVideoItemSize() - 1)) { 
				// Example: with 3 items, playerIndex 2 and REPEAT_OFF, only the exit button is
				// offered.
				showErrorDialog(false);
			} else {
				showErrorDialog(true);
			}
	        return result;
		}
	};

	private MediaPlayer.OnCompletionListener mediaPlayerCompletion_handler = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			if (DEBUG) Log.i(TAG, ":: onCompletion");
		
			// REPEAT_ONE replays the same item without reloading it. REPEAT_ALL moves to the next
			// item, wrapping to the first. Any other mode closes the player after whichever item
			// finishes.
			if (VideoPlayerDataCenter.repeatMode == VideoPlayerDataCenter.REPEAT_MODE.REPEAT_ONE) {
				playStart();				
			} else if (VideoPlayerDataCenter.repeatMode == VideoPlayerDataCenter.REPEAT_MODE.REPEAT_ALL) {
				if (VideoPlayerDataCenter.isCachePlay) {
					exitPWSavingMode(1);
				} else {
					playNext();
				}
			} else {
				if (VideoPlayerDataCenter.isCachePlay) {
					exitPWSavingMode(0);
				} else {
					closeVideoPlayScreen();
				}
			}			
		}
	};

	private MediaPlayer.OnBufferingUpdateListener mediaPlayerBufferingUpdate_handler = new MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// The buffered percentage is scaled to the seek bar's millisecond range. Example: max
			// 200000 and 25 percent give 50000.
			int progressValue = video_seekbar.getMax() * percent / 100;						
			video_seekbar.setSecondaryProgress(progressValue);
		}
	};
	private MediaPlayer.OnVideoSizeChangedListener mediaPlayerVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int w, int h) {
			mSurfaceView.setLayoutParams(new LinearLayout.LayoutParams(w, h));			
		}
	};

	private View.OnClickListener btn_clickHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// In cache-play mode, previous, next and back all wait for power saving to exit, using
			// modes 2, 1 and 0. Otherwise they act at once.
			switch (v.getId()) {
			// ---------------------------------------------------------------------------
			case R.id.img_ActionPrev:
				if (VideoPlayerDataCenter.isCachePlay) {
					exitPWSavingMode(2);
				} else {
					playPrev();
				}				
				
				break;

			case R.id.img_ActionPlayPause:
				changePlayPause();
				break;

			case R.id.img_ActionNext:
				if (VideoPlayerDataCenter.isCachePlay) {
					exitPWSavingMode(1);
				} else {
					playNext();
				}
				
				break;

			case R.id.img_ActionRepeat:
				toggleRepeatMode();
				break;

			case R.id.llayout_leftback:
				if (VideoPlayerDataCenter.isCachePlay) {
					exitPWSavingMode(0);
				} else {
					closeVideoPlayScreen();
				}
				
				break;
			}
		}
	};
	// ---------------------------------------------------------------------------	
}
