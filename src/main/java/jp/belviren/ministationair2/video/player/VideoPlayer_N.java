/*
 * Video playback activity that plays the item at VideoPlayerDataCenter.playerIndex. It plays
 * either straight from the item's path or, in cache-play mode, from a local copy in an
 * external-storage cache folder that a background thread downloads while playback gets under way.
 * onCreate builds the views and listeners, onStart calls gotoPlayVideo to pick the source, and
 * MediaPlayer callbacks drive the seek bar, completion and error handling through the main-thread
 * Handler. Path, position and repeat mode are saved to SharedPreferences in onPause and read back
 * in onResume. In cache-play mode, leaving or switching items first goes through the power-saving
 * controller, whose callback then closes the screen or moves to the next or previous item.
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
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.fwupgrade.FwUpgrade;
import jp.belviren.ministationair2.nanohttpd.VideoStreamServer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("NewApi")
public class VideoPlayer_N extends Activity implements OnClickListener {
	private final String TAG = VideoPlayer_N.class.getSimpleName();
	private final boolean DEBUG = true;
	private Context mContext;
	private View mvMain;
	private TextView video_title;
	private TextView txt_nowtime;
	private TextView txt_totaltime;
	private SeekBar video_seekbar;
	private RelativeLayout rlayout_top_bar;
	private RelativeLayout rlayout_bottom_bar;
	private VideoPlayerBottomBar com_AVPlayerBottomBar;
	private ProgressDialog mpd_ProgressDialog;

	private QFlashVideoView mVideoView;
	private LinearLayout llayout_leftback;
	/**
	 * Created with the activity on the main thread. Every Runnable in this class is posted here,
	 * including the ones the download thread posts, so their UI work runs on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Preference file and keys shared by storePreferences and restorePreferences. The playlist
	 * index goes to a separate file named save_pref_video.
	 */
	private static final String SAVE_PREF_VIDEO_PLAYER = "save_pref_video_player";
	private static final String SAVE_VIDEO_PLAYER_FILE_NAME = "save_video_player_file_name";
	private static final String SAVE_VIDEO_PLAYER_FILE_PATH = "save_video_player_file_path";
	private static final String PREF_VIDEO_PLAYER_PROGRESS = "save_video_player_progress";
	private static final String PREF_VIDEO_PLAYER_REPEAT = "save_video_player_repeat";

	private VideoPlayerData videoPlayerData;
	/**
	 * Tells onPrepared whether to start playback by itself. onPause sets it true only if the video
	 * was playing at that moment, so a paused video stays paused after the activity comes back.
	 */
	private boolean startToRunVideo = true;
	private String savedFileName = "";
	private String savedFilePath = "";
	/**
	 * Position in milliseconds. Besides the saved value, downloadCompleted also uses it to carry
	 * the position across the switch to the finished cache file.
	 */
	private int savedProgress = 0;
	/**
	 * Source path of the current item, set by gotoPlayVideo. onResume compares it with
	 * savedFilePath to decide whether the saved position belongs to this item.
	 */
	private String filePath = "";

	/**
	 * Background download thread. Other methods stop it by setting mb_IsCancelDownload and
	 * interrupting it, and downloadFiles checks both on every buffer.
	 */
	private Thread mtr_DownloadFile = null;
	private HttpGet http_Get;
	private boolean mb_IsCancelDownload = false;
	/**
	 * Local copy of the current item. gotoPlayVideo sets it when a cached copy already exists, and
	 * the download thread sets it otherwise. It is deleted on download failure, on a playback
	 * error in cache-play mode, or in onDestroy when the download did not succeed.
	 */
	private File videoCacheFile = null;
	/**
	 * Cache directory under the external storage root. getCacheFile hands out only files whose
	 * canonical path stays inside it.
	 */
	private File fCacheFolder = new File(
			Environment.getExternalStorageDirectory().getAbsolutePath(),
			"/WiFiDAS/.Cache");
	private String sNowDownloadPath = "";
	/**
	 * Set from the download result, or set true when a finished copy is already present. onDestroy
	 * keeps the cache file only while this is true.
	 */
	private boolean bDownloadSuccessful = false;
	/**
	 * Records whether playback was running when the source switched to the finished download. This
	 * lets onPrepared resume it even if startToRunVideo is false, and onPrepared clears it once
	 * used.
	 */
	private boolean bDownloadIsPlaying = false;

	/**
	 * Created in findView only in cache-play mode. Every call to exitPWSavingMode sits behind an
	 * isCachePlay check for that reason.
	 */
	private PowerSavingControl mPWSCtrl;
	/**
	 * Action to run once power saving has been left: 0 closes the screen, 1 plays the next item, 2
	 * plays the previous one. exitPWSavingMode sets it and PWSCtrlInterface reads it.
	 */
	private int mi_CompletedMode = 0;
	/**
	 * Set by downloadFiles when free space is smaller than the reported content length.
	 * downloadFailed then pauses playback and shows the insufficient-space dialog.
	 */
	private boolean mb_IsStorageFull = false;
	private AudioManager mAudioManager;

	/**
	 * Hides the control bars. Each interaction removes and re-posts it with a 5000 ms delay, so
	 * the bars disappear five seconds after the last touch.
	 */
	private Runnable closeControlBar = new Runnable() {

		@Override
		public void run() {
			closeControlBar();
		}

	};

	/**
	 * Refreshes the clock and seek bar once a second by re-posting itself. onError and
	 * closeVideoPlayScreen stop the loop, and onPrepared restarts it. Positions are in ms, so the
	 * clock divides by 1000. Because the bar's max is the duration, the buffer percentage is
	 * scaled to it: 40 percent of a 600000 max gives secondary progress 240000.
	 */
	private Runnable updateVideoSeekBar = new Runnable() {
		public void run() {
			txt_nowtime.setText(fileDurationFormat(mVideoView
					.getCurrentPosition() / 1000));
			video_seekbar.setProgress(mVideoView.getCurrentPosition());
			video_seekbar.setSecondaryProgress(mVideoView.getBufferPercentage()
					* video_seekbar.getMax() / 100);

			mHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * Runs each time a source is ready. It resets the clock, sets the seek bar max to the duration
	 * in ms, and starts playback only when startToRunVideo or bDownloadIsPlaying asks for it. It
	 * then restarts the refresh loop and hides the loading dialog.
	 */
	private OnPreparedListener mediaPlayerPrepared_handler = new OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			if (DEBUG)
				Log.i(TAG, ":: onPrepared");

			txt_nowtime.setText(fileDurationFormat(0));
			txt_totaltime.setText(fileDurationFormat(mp.getDuration() / 1000));
			video_seekbar.setProgress(0);
			video_seekbar.setMax(mp.getDuration());
			if (startToRunVideo || bDownloadIsPlaying) {
				mp.start();
				com_AVPlayerBottomBar.img_ActionPlayPause
						.setImageResource(R.drawable.media_control_pause);
			}
			bDownloadIsPlaying = false;
			// Removing before posting keeps a single refresh loop alive when the player prepares
			// again after a source switch.
			mHandler.removeCallbacks(updateVideoSeekBar);
			mHandler.postDelayed(updateVideoSeekBar, 0);
			if (null != mpd_ProgressDialog && mpd_ProgressDialog.isShowing()) {
				mpd_ProgressDialog.dismiss();
			}
		}

	};

	/**
	 * Logs the what and extra codes by name, then cleans up and shows the cannot-play dialog.
	 * Returning true reports the error as handled by this listener.
	 */
	private OnErrorListener mediaPlayerError_handler = new OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if (DEBUG)
				Log.i(TAG, ":: onError");

			if (DEBUG)
				Log.i(TAG, "OnError - Error code: " + what + " Extra code: "
						+ extra);
			switch (what) {
			case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
				Log.e("Streaming Media", "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
				break;

				case MediaPlayer.MEDIA_ERROR_IO:
					Log.e("Streaming Media", "MEDIA_ERROR_IO");
				break;

				case MediaPlayer.MEDIA_ERROR_MALFORMED:
					Log.e("Streaming Media", "MEDIA_ERROR_MALFORMED");
				break;

				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					Log.e("Streaming Media", "MEDIA_ERROR_SERVER_DIED");;
				break;

				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
					Log.e("Streaming Media", "MEDIA_ERROR_UNKNOWN");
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

			case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
				Log.e("Streaming Media", "MEDIA_INFO_METADATA_UPDATE");
				break;

			case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
				Log.e("Streaming Media", "MEDIA_INFO_NOT_SEEKABLE");
				break;

			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				Log.e("Streaming Media", "MEDIA_INFO_BUFFERING_END");
				
				break;

			case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
				Log.e("Streaming Media", "MEDIA_INFO_VIDEO_TRACK_LAGGING");
				break;

			case MediaPlayer.MEDIA_INFO_UNKNOWN:
				Log.e("Streaming Media", "MEDIA_INFO_UNKNOWN");
				break;

			case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
				Log.e("Streaming Media", "MEDIA_INFO_VIDEO_RENDERING_START");
				break;

			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				Log.e("Streaming Media", "MEDIA_INFO_METADATA_UPDATE");
				break;
			}
			// In cache-play mode, a failed source also stops any download and deletes the cache
			// file, so gotoPlayVideo will not pick up that copy on a later attempt.
			if (VideoPlayerDataCenter.isCachePlay) {
				closeDownloadFiles();
			}
			if (null != mpd_ProgressDialog && mpd_ProgressDialog.isShowing()) {
				mpd_ProgressDialog.dismiss();
			}
			mHandler.removeCallbacks(updateVideoSeekBar);
			// The dialog offers Next unless repeat is off and this is the last item in the list.
			if (VideoPlayerDataCenter.repeatMode == VideoPlayerDataCenter.REPEAT_MODE.REPEAT_OFF
					&& VideoPlayerDataCenter.playerIndex == (VideoPlayerDataCenter
							.getVideoItemSize() - 1)) {
				showErrorDialog(false);
			} else {
				showErrorDialog(true);
			}
			return true;
		}

	};

	/**
	 * Clears the saved position so the next start begins at 0. The follow-up is deferred to
	 * handlerMediaCompleted through the handler.
	 */
	private OnCompletionListener mediaPlayerCompletion_handler = new OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			if (DEBUG)
				Log.i(TAG, ":: onCompletion");
			savedProgress = 0;
			mHandler.postDelayed(handlerMediaCompleted, 0);
		}

	};

	/**
	 * Picks what follows the end of playback from the repeat mode. Repeat-one replays the same
	 * item, repeat-all moves on to the next item (wrapping to the first), and any other mode
	 * leaves the player. In cache-play mode the move goes through exitPWSavingMode with codes 1 or
	 * 0.
	 */
	private Runnable handlerMediaCompleted = new Runnable() {

		@Override
		public void run() {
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

	/**
	 * A user drag maps the bar position to a time by proportion. For example, progress 30000 of
	 * max 120000 on a 120000 ms video seeks to 30000 ms. Touch start cancels the auto-hide and
	 * touch end re-arms it for five seconds, so the bars stay up while dragging.
	 */
	private OnSeekBarChangeListener seekbar_changeHandler = new OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// updateVideoSeekBar's own setProgress calls also land here; the fromUser check keeps
			// them from seeking.
			if (fromUser) {
				mVideoView
						.seekTo((int) (((1.0 * progress) / seekBar.getMax()) * mVideoView
								.getDuration()));
				seekBar.setProgress(progress);
				if (DEBUG)
					Log.i(TAG, ":: onProgressChanged : " + progress);
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mHandler.removeCallbacks(closeControlBar);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mHandler.postDelayed(closeControlBar, 5000);
		}

	};

	/**
	 * Dispatches the control-bar buttons. In cache-play mode, prev, next and back pass codes 2, 1
	 * and 0 to exitPWSavingMode, and the power-saving callback later turns these into playPrev,
	 * playNext or closeVideoPlayScreen.
	 */
	private OnClickListener btn_clickHandler = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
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

	/**
	 * Switches playback from the partly written source to the finished cache file. It records the
	 * position and playing state, stops, reloads from the file, seeks back and re-enables seeking;
	 * onPrepared then resumes if it had been playing. In cache-play mode, power saving starts only
	 * when more than 180000 ms remain: 200000 ms left qualifies, 150000 ms does not.
	 */
	private Runnable downloadCompleted = new Runnable() {

		@Override
		public void run() {
			if (null != mpd_ProgressDialog && mpd_ProgressDialog.isShowing()) {
				mpd_ProgressDialog.dismiss();
			}
			// Drops the pending delayed switch to the cache file, since the complete file is
			// loaded here directly.
			mHandler.removeCallbacks(startProxyServer);
			if (DEBUG)
				Log.w(TAG, ":: download Files Completed--> "
						+ videoCacheFile.getAbsolutePath());
			int videoDuration = mVideoView.getDuration();
			savedProgress = mVideoView.getCurrentPosition();
			bDownloadIsPlaying = mVideoView.isPlaying();
			mVideoView.stopPlayback();
			mVideoView.setVideoURI(Uri.parse(videoCacheFile.getAbsolutePath()));
			mVideoView.seekTo(savedProgress);
			video_seekbar.setEnabled(true);
			if (VideoPlayerDataCenter.isCachePlay) {
				if (DEBUG)
					Log.w(TAG, ":: videoDuration-savedProgress--> "
							+ (videoDuration - savedProgress));
				if ((videoDuration - savedProgress) > 3 * 60 * 1000) {
					mHandler.postDelayed(setPowerSaving, 0);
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

	/**
	 * Deletes the partial cache file after a failed download. When the failure came from lack of
	 * space, it pauses the video view and shows a dialog whose OK button starts the view again.
	 */
	private Runnable downloadFailed = new Runnable() {

		@Override
		public void run() {
			if (null != mpd_ProgressDialog && mpd_ProgressDialog.isShowing()) {
				mpd_ProgressDialog.dismiss();
			}
			mHandler.removeCallbacks(startProxyServer);
			if (DEBUG)
				Log.w(TAG,
						":: download Files Failed-->Deleted --> "
								+ videoCacheFile.getAbsolutePath());
			videoCacheFile.delete();
			if (mb_IsStorageFull) {
				mVideoView.pause();
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setTitle(getString(R.string.dialog_title_cache_play_insufficient));
				dialog.setMessage(getString(R.string.dialog_msg_cache_play_insufficient));
				dialog.setCancelable(false);
				dialog.setNeutralButton(R.string.default_btn_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								mVideoView.start();
							}
						});
				dialog.show();
			}
		}
	};

	/**
	 * Posted 10 seconds after a download begins. It points the video view at the cache file while
	 * the file is still being written, so playback can begin before the download ends. It is
	 * removed if the download finishes or fails first.
	 */
	private Runnable startProxyServer = new Runnable() {

		@Override
		public void run() {
			mVideoView.setVideoURI(Uri.parse(videoCacheFile.getAbsolutePath()));
			if (DEBUG)
				Log.i(TAG,
						":: setVideo URI --> Path = "
								+ videoCacheFile.getAbsolutePath().toString());
			mVideoView.requestFocus();
		}
	};

	/**
	 * Called by the power-saving controller once it has left power-saving mode. It runs the action
	 * stored in mi_CompletedMode; any value other than 0, 1 or 2 does nothing.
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

	/**
	 * Inflates the layout, keeps the screen on, and wires views and listeners. findView must run
	 * before setListener, and before the item lookup, because it assigns the views and mContext.
	 * Without isNewPlayer, or with no item at playerIndex, videoPlayerData stays null and the
	 * activity finishes at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DEBUG)
			Log.i(this.TAG, ":: onCreate()");

		getLayoutInflater();
		mvMain = LayoutInflater.from(this).inflate(R.layout.video_player, null);
		mvMain.setOnClickListener(this);
		// On API 14 and later, any system UI change other than hidden navigation, such as the
		// navigation bar reappearing, brings the control bars back.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mvMain.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int status) {
					if (status == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
						if (DEBUG)
							Log.w(TAG,
									":: --> SYSTEM_UI_FLAG_VISIBLE");
					} else {
						openControlBar();
						if (DEBUG)
							Log.w(TAG,
									":: --> SYSTEM_UI_FLAG_HIDE_NAVIGATION");
					}
				}
			});
			mvMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
		setContentView(mvMain);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		findView();
		setListener();
		if (VideoPlayerDataCenter.isNewPlayer) {
			videoPlayerData = (VideoPlayerData) VideoPlayerDataCenter
					.getVideoItemFromList(mContext,
							VideoPlayerDataCenter.playerIndex);
		}
		if (videoPlayerData != null) {
			video_title.setText(videoPlayerData.getName());
			// Schedules the first auto-hide of the control bars five seconds after opening.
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
		if (DEBUG)
			Log.i(this.TAG, ":: onStart()");
		// The source is chosen again on every start, so coming back from the background reloads
		// it, and onResume then seeks to the saved position.
		gotoPlayVideo();
	}

	private void gotoPlayVideo() {
		if (null != mpd_ProgressDialog && !mpd_ProgressDialog.isShowing()) {
			mpd_ProgressDialog.show();
		}
		if (VideoPlayerDataCenter.isResumeAudio) {
			VideoPlayerDataCenter.audioPlayPause(false);
		}
		if (videoPlayerData != null) {
			filePath = videoPlayerData.getPath();
			if (VideoPlayerDataCenter.isCachePlay) {
				File dFile = getCacheFile(videoPlayerData.getName());
				// getCacheFile returns null for a name that resolves outside the cache folder, and
				// the original path is then played without caching.
				if (dFile == null) {
					mVideoView.setVideoURI(Uri.parse(filePath));
					video_seekbar.setEnabled(true);
				} else if (dFile.exists()) {
					bDownloadSuccessful = true;
					videoCacheFile = dFile;
					mVideoView.setVideoURI(Uri.parse(dFile.getAbsolutePath()));
					video_seekbar.setEnabled(true);
				} else {
					if (filePath.contains("http://")) {
						if (DEBUG)
							Log.w(TAG, ":: check download path --> \n"
									+ "     sNowDownloadPath : "
									+ sNowDownloadPath + "\n"
									+ "             filePath : " + filePath);
						// Seeking stays off during the download; downloadCompleted turns it on
						// once the full file is loaded.
						video_seekbar.setEnabled(false);
						getDownloadFile();
					} else {
						mVideoView.setVideoURI(Uri.parse(filePath));
						video_seekbar.setEnabled(true);
					}
				}
			} else {
				mVideoView.setVideoURI(Uri.parse(filePath));
				video_seekbar.setEnabled(true);
			}
		}
	}

	/**
	 * Restores saved state, which also overwrites the shared repeat mode. If the saved path is the
	 * current one, it seeks to the saved position. Otherwise, in cache-play mode, the cached copy
	 * of the previously saved item is deleted, so only the current item's copy is kept.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (DEBUG)
			Log.i(this.TAG, ":: onResume()");

		restorePreferences();
		if (videoPlayerData != null) {
			if (savedFilePath.equals(filePath)) {
				mVideoView.seekTo(savedProgress);
			} else {
				if (VideoPlayerDataCenter.isCachePlay) {
					File dFile = getCacheFile(savedFileName);
					if (dFile != null && dFile.exists()) {
						dFile.delete();
					}
				}
			}
		}
		showRepeatMode();
	}

	/**
	 * Saves the current path and position. A position within 2000 ms of the end is stored as 0: at
	 * 119000 of 120000 ms, resuming restarts the video instead of ending at once. Requiring the
	 * duration to be at least the position skips this reset when the duration is smaller, such as
	 * before preparation.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (DEBUG)
			Log.i(this.TAG, ":: onPause()");

		savedFilePath = filePath;
		savedProgress = mVideoView.getCurrentPosition();
		int iDuration = mVideoView.getDuration();
		if (iDuration >= savedProgress && (iDuration - savedProgress) <= 2000) {
			savedProgress = 0;
		}
		// Records whether playback was running, so onPrepared knows whether to start it
		// automatically after the next prepare.
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
			com_AVPlayerBottomBar.img_ActionPlayPause
					.setImageResource(R.drawable.media_control_play);
			startToRunVideo = true;
		} else {
			startToRunVideo = false;
		}
		if (videoPlayerData != null) {
			// storePreferences reads videoPlayerData.getName, which is why this null check is
			// needed.
			storePreferences();
		}
		VideoPlayerDataCenter.mb_IsExitFromPlayer = true;
	}

	/**
	 * Restores the system UI, closes the shared playlist cursor and stops playback. In cache-play
	 * mode it also stops the download thread and deletes a cache file that did not finish.
	 * gotoPlayVideo treats any existing cache file as complete, so an incomplete copy must not
	 * survive.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (DEBUG)
			Log.i(this.TAG, ":: onDestroy()");
		VideoPlayerDataCenter.mb_IsExitFromPlayer = false;
		VideoPlayerDataCenter.mb_IsEnterToPlayer = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mvMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}

		if (VideoPlayerDataCenter.playerCursor != null) {
			VideoPlayerDataCenter.playerCursor.close();
		}
		if (mVideoView.isPlaying()) {
			mVideoView.stopPlayback();
		}
		if (VideoPlayerDataCenter.isCachePlay) {
			if (null != mtr_DownloadFile && mtr_DownloadFile.isAlive()) {
				mb_IsCancelDownload = true;
				mtr_DownloadFile.interrupt();
			}
			if (!bDownloadSuccessful && videoCacheFile != null) {
				videoCacheFile.delete();
			}
		}
	}

	/**
	 * Back follows the same route as the on-screen back button.
	 */
	@Override
	public void onBackPressed() {
		if (VideoPlayerDataCenter.isCachePlay) {
			exitPWSavingMode(0);
		} else {
			closeVideoPlayScreen();
		}
	}

	/**
	 * A tap on the root view reveals the navigation bar and the control bars and restarts the
	 * five-second auto-hide.
	 */
	@Override
	public void onClick(View v) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mvMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
		openControlBar();
	}

	/**
	 * Volume keys adjust the music stream with the system volume panel and are consumed. Volume up
	 * acts on release and volume down on press, so each press-and-release changes the volume by
	 * one step. All other keys go through normal dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (action == KeyEvent.ACTION_UP) {
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (action == KeyEvent.ACTION_DOWN) {
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			}
			return true;
		default:
			return super.dispatchKeyEvent(event);
		}
	};

	/**
	 * Besides finding views, it sets mContext, which later dialogs, preference writes and the item
	 * lookup depend on. It creates the power-saving controller only in cache-play mode.
	 */
	private void findView() {
		mContext = this;
		if (VideoPlayerDataCenter.isCachePlay) {
			mPWSCtrl = new PowerSavingControl(mContext, PWSCtrlInterface);
		}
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
		// The loading dialog is built once and reused. gotoPlayVideo shows it; onPrepared,
		// onError, downloadCompleted and downloadFailed dismiss it.
		mpd_ProgressDialog = VideoPlayer_N
				.getAlertProgress(
						mContext,
						mContext.getString(R.string.dialog_progress_loading_wait));
		mpd_ProgressDialog.setCancelable(true);
	}

	/**
	 * Seeking starts disabled. gotoPlayVideo enables it when it sets a playable source, and
	 * downloadCompleted enables it after a download.
	 */
	private void setListener() {
		video_seekbar.setOnSeekBarChangeListener(seekbar_changeHandler);
		video_seekbar.setEnabled(false);
		llayout_leftback.setOnClickListener(btn_clickHandler);
		mVideoView.setOnPreparedListener(mediaPlayerPrepared_handler);
		mVideoView.setOnErrorListener(mediaPlayerError_handler);
		mVideoView.setOnCompletionListener(mediaPlayerCompletion_handler);
		com_AVPlayerBottomBar.img_ActionOption
				.setOnClickListener(btn_clickHandler);
		com_AVPlayerBottomBar.img_ActionPrev
				.setOnClickListener(btn_clickHandler);
		com_AVPlayerBottomBar.img_ActionPlayPause
				.setOnClickListener(btn_clickHandler);
		com_AVPlayerBottomBar.img_ActionNext
				.setOnClickListener(btn_clickHandler);
		com_AVPlayerBottomBar.img_ActionRepeat
				.setOnClickListener(btn_clickHandler);
	}

	/**
	 * Loads saved state. Missing keys give empty strings, position 0 and repeat off.
	 */
	private void restorePreferences() {
		SharedPreferences settings = getSharedPreferences(
				SAVE_PREF_VIDEO_PLAYER, 0);
		savedFileName = settings.getString(SAVE_VIDEO_PLAYER_FILE_NAME, "");
		savedFilePath = settings.getString(SAVE_VIDEO_PLAYER_FILE_PATH, "");
		savedProgress = settings.getInt(PREF_VIDEO_PLAYER_PROGRESS, 0);
		VideoPlayerDataCenter.repeatMode = settings.getInt(
				PREF_VIDEO_PLAYER_REPEAT, VideoPlayerDataCenter.REPEAT_MODE.REPEAT_OFF);
	}

	/**
	 * commit writes synchronously, so the values are stored before onPause returns. The playlist
	 * index is written to its own file, save_pref_video.
	 */
	private void storePreferences() {
		SharedPreferences settings = getSharedPreferences(
				SAVE_PREF_VIDEO_PLAYER, 0);
		settings.edit()
				.putString(SAVE_VIDEO_PLAYER_FILE_NAME, videoPlayerData.getName())
				.putString(SAVE_VIDEO_PLAYER_FILE_PATH, savedFilePath)
				.putInt(PREF_VIDEO_PLAYER_PROGRESS, savedProgress)
				.putInt(PREF_VIDEO_PLAYER_REPEAT, VideoPlayerDataCenter.repeatMode)
				.commit();

		SharedPreferences settings_video = mContext.getSharedPreferences(
				"save_pref_video", 0);
		settings_video.edit()
				.putInt("save_now_video_position",
						VideoPlayerDataCenter.playerIndex).commit();
	}

	/**
	 * Shows both bars and restarts the five-second auto-hide timer.
	 */
	private void openControlBar() {
		rlayout_top_bar.setVisibility(View.VISIBLE);
		rlayout_bottom_bar.setVisibility(View.VISIBLE);
		mHandler.removeCallbacks(closeControlBar);
		mHandler.postDelayed(closeControlBar, 5000);
	}

	/**
	 * On API 14 and later this also hides the navigation bar. The visibility listener in onCreate
	 * reopens the bars when navigation comes back.
	 */
	private void closeControlBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mvMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		rlayout_top_bar.setVisibility(View.INVISIBLE);
		rlayout_bottom_bar.setVisibility(View.INVISIBLE);
		mHandler.removeCallbacks(closeControlBar);
	}

	/**
	 * Clears keep-screen-on and resumes other audio that gotoPlayVideo paused. It stops the
	 * refresh loop and any pending switch to the cache file, calls
	 * FwUpgrade.setIsFromPlayer(true), then finishes with the zoom transition.
	 */
	private void closeVideoPlayScreen() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (VideoPlayerDataCenter.isResumeAudio) {
			VideoPlayerDataCenter.audioPlayPause(true);
		}
		mHandler.removeCallbacks(updateVideoSeekBar);
		mHandler.removeCallbacks(startProxyServer);
		FwUpgrade.setIsFromPlayer(true);
		finish();
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	/**
	 * Toggles playback and the button icon, then restarts the auto-hide so the bars stay visible
	 * after the tap.
	 */
	private void changePlayPause() {
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
			com_AVPlayerBottomBar.img_ActionPlayPause
					.setImageResource(R.drawable.media_control_play);
		} else {
			mVideoView.start();
			com_AVPlayerBottomBar.img_ActionPlayPause
					.setImageResource(R.drawable.media_control_pause);
		}
		mHandler.removeCallbacks(closeControlBar);
		mHandler.postDelayed(closeControlBar, 5000);
	}

	/**
	 * Stops only while playing, so the icon is left unchanged when playback had already ended or
	 * paused.
	 */
	private void playStop() {
		if (mVideoView.isPlaying()) {
			mVideoView.stopPlayback();
			com_AVPlayerBottomBar.img_ActionPlayPause
					.setImageResource(R.drawable.media_control_play);
		}
	}

	/**
	 * Stops current playback, then reloads the item at playerIndex unless repeat-one is active, in
	 * which case the same item plays again. If no item is found, the activity finishes.
	 * gotoPlayVideo then loads whatever source videoPlayerData now holds.
	 */
	private void playStart() {
		playStop();
		if (VideoPlayerDataCenter.repeatMode != VideoPlayerDataCenter.REPEAT_MODE.REPEAT_ONE) {
			videoPlayerData = (VideoPlayerData) VideoPlayerDataCenter
					.getVideoItemFromList(mContext,
							VideoPlayerDataCenter.playerIndex);
			if (videoPlayerData != null) {
				video_title.setText(videoPlayerData.getName());
			} else {
				finish();
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		}
		gotoPlayVideo();
	}

	/**
	 * Steps back with wrap-around: from index 0 in a 5-item list it goes to 4.
	 */
	private void playPrev() {
		VideoPlayerDataCenter.playerIndex--;
		if (VideoPlayerDataCenter.playerIndex < 0) {
			VideoPlayerDataCenter.playerIndex = VideoPlayerDataCenter
					.getVideoItemSize() - 1;
		}
		playStart();
	}

	/**
	 * Steps forward with wrap-around: from index 4 in a 5-item list it goes back to 0.
	 */
	private void playNext() {
		VideoPlayerDataCenter.playerIndex++;
		if (VideoPlayerDataCenter.playerIndex > VideoPlayerDataCenter
				.getVideoItemSize() - 1) {
			VideoPlayerDataCenter.playerIndex = 0;
		}
		playStart();
	}

	/**
	 * Cycles repeat off, one, all, then off again; any other value is left unchanged. The icon is
	 * refreshed afterwards.
	 */
	private void toggleRepeatMode() {
		if (VideoPlayerDataCenter.repeatMode == VideoPlayerDataCenter.REPEAT_MODE.REPEAT_OFF) {
			VideoPlayerDataCenter.repeatMode = VideoPlayerDataCenter.REPEAT_MODE.REPEAT_ONE;
		} else if (VideoPlayerDataCenter.repeatMode == VideoPlayerDataCenter.REPEAT_MODE.REPEAT_ONE) {
			VideoPlayerDataCenter.repeatMode = VideoPlayerDataCenter.REPEAT_MODE.REPEAT_ALL;
		} else if (VideoPlayerDataCenter.repeatMode == VideoPlayerDataCenter.REPEAT_MODE.REPEAT_ALL) {
			VideoPlayerDataCenter.repeatMode = VideoPlayerDataCenter.REPEAT_MODE.REPEAT_OFF;
		}
		showRepeatMode();
	}

	private void showRepeatMode() {
		if (VideoPlayerDataCenter.repeatMode == VideoPlayerDataCenter.REPEAT_MODE.REPEAT_OFF) {
			com_AVPlayerBottomBar.img_ActionRepeat
					.setImageResource(R.drawable.btn_repeat_off);
		} else if (VideoPlayerDataCenter.repeatMode == VideoPlayerDataCenter.REPEAT_MODE.REPEAT_ONE) {
			com_AVPlayerBottomBar.img_ActionRepeat
					.setImageResource(R.drawable.btn_repeat_one);
		} else if (VideoPlayerDataCenter.repeatMode == VideoPlayerDataCenter.REPEAT_MODE.REPEAT_ALL) {
			com_AVPlayerBottomBar.img_ActionRepeat
					.setImageResource(R.drawable.btn_repeat_all);
		}
	}

	/**
	 * Non-cancelable dialog. The positive button, labelled cancel, leaves the player. When isNext
	 * is true, a Next button moves on instead. In cache-play mode both go through
	 * exitPWSavingMode.
	 */
	private void showErrorDialog(boolean isNext) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.dialog_title_cannot_play_video);
		dialog.setMessage(R.string.dialog_msg_unsupported_file_format);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.default_btn_cancel,
				new DialogInterface.OnClickListener() {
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
			dialog.setNegativeButton(R.string.default_btn_next,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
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

	/**
	 * Stops any running download by aborting the HTTP request, setting the cancel flag and
	 * interrupting the thread. It then deletes whatever videoCacheFile refers to, which may be a
	 * complete earlier copy.
	 */
	private void closeDownloadFiles() {
		cancelHttpGet();
		if (null != mtr_DownloadFile && mtr_DownloadFile.isAlive()) {
			mb_IsCancelDownload = true;
			mtr_DownloadFile.interrupt();
		}
		if (videoCacheFile != null) {
			videoCacheFile.delete();
		}
	}

	/**
	 * Stops any previous download and resets the flags before starting a new thread. The thread
	 * resolves the cache file and schedules startProxyServer for ten seconds later. It then
	 * downloads and posts downloadCompleted or downloadFailed to the main thread, removing any
	 * earlier copy of that runnable first.
	 */
	private void getDownloadFile() {
		closeDownloadFiles();
		mb_IsCancelDownload = false;
		bDownloadSuccessful = false;
		mb_IsStorageFull = false;

		mtr_DownloadFile = new Thread(new Runnable() {
			@Override
			public void run() {
				createFolder(fCacheFolder);
				videoCacheFile = getCacheFile(videoPlayerData.getName());
				// A name that resolves outside the cache folder ends the thread with no download
				// and no result posted.
				if (videoCacheFile == null) {
					return;
				}
				mHandler.removeCallbacks(startProxyServer);
				mHandler.postDelayed(startProxyServer, 10000);
				boolean bResult = downloadFiles(
						videoPlayerData.getPath(),
						videoCacheFile.getAbsolutePath());
				// A thread stopped by interrupt leaves the shared state to the next download.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				bDownloadSuccessful = bResult;
				if (bDownloadSuccessful) {
					mHandler.removeCallbacks(downloadCompleted);
					mHandler.postDelayed(downloadCompleted, 0);
				} else {
					mHandler.removeCallbacks(downloadFailed);
					mHandler.postDelayed(downloadFailed, 0);
				}
			}
		});
		mtr_DownloadFile.start();
	}

	/**
	 * Resolves the name inside the cache folder and compares canonical paths, so a name that
	 * climbs out through .. or a link returns null. The trailing separator also rejects a sibling
	 * folder sharing the prefix, such as .CacheX. An error while resolving paths also returns
	 * null.
	 */
	private File getCacheFile(String name) {
		File file = new File(fCacheFolder, name);
		try {
			String base = fCacheFolder.getCanonicalPath() + File.separator;
			if (file.getCanonicalPath().startsWith(base)) {
				return file;
			}
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Copies the URL to target in 4096-byte chunks, but only after checking that the target's
	 * filesystem has at least Content-Length bytes free. A missing or non-numeric length leaves
	 * totalSize at 0, which always passes the check. Returns true only when the copy ends without
	 * the cancel flag set; the caller checks the interrupt state itself.
	 */
	private boolean downloadFiles(String source, String target) {
		boolean successFlag = false;
		if (DEBUG)
			Log.i(TAG, ":: download Files to --> " + target);
		try {
			URL sURL = new URL(source);
			URLConnection urlConnection = sURL.openConnection();
			urlConnection.setUseCaches(true);
			long totalSize = 0;
			try {
				totalSize = Long.parseLong(urlConnection
						.getHeaderField("Content-Length"));
			} catch (NumberFormatException e) {
			}
			// getFilePath reduces the target to its parent directory, since StatFs needs a path on
			// the filesystem being measured.
			long freeSpace = getStorageFreeSpace(getFilePath(target));
			if (freeSpace >= totalSize) {
				InputStream in = urlConnection.getInputStream();
				OutputStream out = new FileOutputStream(new File(target));
				byte[] buf = new byte[4096];
				int len, tmpLen = 0, iCount = 0;
				// The cancel flag and the thread's interrupt state are checked once per 4096-byte
				// read, so a cancel stops the copy within one buffer.
				while ((len = in.read(buf)) > 0) {
					if (!mb_IsCancelDownload && !Thread.currentThread().isInterrupted()) {
						out.write(buf, 0, len);
						tmpLen += len;
						iCount += 1;
						// After 101 chunks it logs the average bytes per read, then resets both
						// counters for the next window.
						if (iCount > 100) {
							if (DEBUG)
								Log.w(TAG, ":: downloading Files --> "
										+ (tmpLen / iCount));
							iCount = 0;
							tmpLen = 0;
						}
					} else {
						break;
					}
				}
				in.close();
				out.close();
				if (!mb_IsCancelDownload) {
					successFlag = true;
				}
			} else {
				// Nothing is written here. The false result makes the thread post downloadFailed,
				// which shows the storage dialog.
				mb_IsStorageFull = true;
			}
		} catch (IOException e) {
			if (DEBUG)
				Log.w(TAG, ":: download Files Failed --> \n" + e);
			successFlag = false;
		}
		return successFlag;
	}

	private boolean downloadFiles2(String source, String target) {
		boolean successFlag = false;
		if (DEBUG)
			Log.i(TAG, ":: download Files to --> " + target);
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse response;
		HttpEntity entity;
		http_Get = new HttpGet();
		try {
			BufferedOutputStream bout = new BufferedOutputStream(
					new FileOutputStream(target));
			http_Get.setURI(new URI(source));
			response = httpClient.execute(http_Get);
			StatusLine status = response.getStatusLine();
			Log.d("Test", "Statusline: " + status);
			Log.d("Test", "Statuscode: " + status.getStatusCode());
			entity = response.getEntity();
			Log.d("Test", "Length: " + entity.getContentLength());
			Log.d("Test", "type: " + entity.getContentType());
			entity.writeTo(bout);
			bout.flush();
			bout.close();
			if (mb_IsCancelDownload || status.getStatusCode() != 200) {
				successFlag = false;
			} else {
				successFlag = true;
			}
		} catch (URISyntaxException e) {
			if (DEBUG)
				Log.w(TAG, ":: download Files Failed --> \n" + e);
			successFlag = false;
		} catch (ClientProtocolException e1) {
			if (DEBUG)
				Log.w(TAG, ":: download Files Failed --> \n" + e1);
			successFlag = false;
		} catch (IOException e) {
			if (DEBUG)
				Log.w(TAG, ":: download Files Failed --> \n" + e);
			successFlag = false;
		} finally {
			if (null != httpClient) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return successFlag;
	}

	private void cancelHttpGet() {
		if (null != http_Get && !http_Get.isAborted()) {
			http_Get.abort();
		}
	}

	/**
	 * Records the follow-up action, pauses playback, then asks the controller to leave power
	 * saving. The action runs later from PWSCtrlInterface, not here.
	 */
	private void exitPWSavingMode(int completedMode){
		mi_CompletedMode = completedMode;
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
			com_AVPlayerBottomBar.img_ActionPlayPause
					.setImageResource(R.drawable.media_control_play);
		}
		mPWSCtrl.exitPWSavingMode();
	}

	/**
	 * Formats whole seconds as mm:ss, or as hh:mm:ss from one hour up. For example, 75 gives 01:15
	 * and 3725 gives 01:02:05. Zero or a negative value gives 00:00.
	 */
	public String fileDurationFormat(int sec) {
		String s = "";
		if (sec <= 0) {
			s = "00:00";
		} else {
			int seconds = sec % 60;
			sec /= 60;
			int minutes = sec;
			int hours = 0;
			if (minutes >= 60) {
				hours = minutes / 60;
				minutes %= 60;
			}
			if (hours > 0) {
				s = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours,
						minutes, seconds);
			} else {
				s = String.format(Locale.getDefault(), "%02d:%02d", minutes,
						seconds);
			}
		}
		return s;
	}

	/**
	 * Creates the folder and any missing parents unless a directory is already there. Returns
	 * false only when mkdirs fails.
	 */
	public boolean createFolder(File file) {
		// Create Folder
		boolean bool = true;
		if (!(file.exists() && file.isDirectory())) {
			if (!file.mkdirs()) {
				bool = false;
				if (DEBUG)
					Log.w(TAG, ":: createFolder Fail --> Path = "
							+ file.getAbsolutePath().toString());
			}
		}
		return bool;
	}

	/**
	 * Free bytes available to the app on the filesystem holding sPath, computed as block size
	 * times available blocks. Casting to long before multiplying keeps large volumes from
	 * overflowing int.
	 */
	public long getStorageFreeSpace(String sPath) {
		StatFs statFs = new StatFs(sPath);
		statFs.restat(sPath);
		long sdAvailSize = (long) statFs.getBlockSize()
				* statFs.getAvailableBlocks();
		return sdAvailSize;
	}

	/**
	 * Returns everything before the last slash: /a/b/c.mp4 gives /a/b. A path with no slash, or
	 * with only a leading one such as /c.mp4, gives /.
	 */
	public String getFilePath(String sFullPath) {
		String sPath = "/";
		if (null != sFullPath && sFullPath.lastIndexOf("/") > 0) {
			sPath = sFullPath.substring(0, sFullPath.lastIndexOf("/"));
		}
		return sPath;
	}

	/**
	 * Builds a spinner progress dialog with the given message without showing it; the caller
	 * decides when to show it.
	 */
	public static ProgressDialog getAlertProgress(Context context, String sMSG) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(sMSG);
		return dialog;
	}

	private void startServer(int port, File file) {
		VideoStreamServer server = new VideoStreamServer(port, file);
		try {
			server.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mVideoView.setVideoURI(Uri.parse("http://127.0.0.1:" + port + "/" + file.getName()));
		mVideoView.requestFocus();
	}
}
