/*
 * Runs a full-screen photo slideshow over the list shared through PhotoPlayerDataCenter, one
 * picture at a time, until the activity is paused or closed. onStart calls getImageFromCursor,
 * which takes the item at playerIndex and advances the index. If a cached copy is missing, a
 * worker thread builds it with setCache (downloading drive items first). The result is posted back
 * to the UI thread as setCacheSuccessful or setCacheFail, which decode the slide into the static
 * drawable and schedule RunSlideShow. RunSlideShow shows that drawable and calls
 * getImageFromCursor again, closing the loop. Taps reveal the title and control bars for five
 * seconds, and every exit path saves the shown position to SharedPreferences before finishing.
 */
package jp.belviren.ministationair2.photo.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.LocalAPI;
import jp.belviren.ministationair2.global.MediaScannerAPI;

/**
 * NewApi lint is suppressed because each setSystemUiVisibility call is guarded by an SDK_INT >= 14
 * check. The activity is its own ImageSwitcher factory and the click listener for the root view.
 */
@SuppressLint("NewApi")
public class PhotoSlideShow extends Activity implements ViewSwitcher.ViewFactory, View.OnClickListener
{
	private final String TAG = PhotoSlideShow.class.getSimpleName();

	/**
	 * Gates only the lifecycle logs; the other Log calls run regardless of it.
	 */
	private final boolean DEBUG = true;

	private View		mvMain;

	private Context		mContext;

	// 滑動輪播
	private Handler		mhd_RunSlideShow		= new Handler();

	/**
	 * Static, so these outlive one instance, and onCreate recycles a bitmap left by an earlier
	 * one. drawable carries the decoded next slide from setCacheSuccessful or setCacheFail to
	 * RunSlideShow; bitmap is setCache's scratch image.
	 */
	private static Drawable	drawable			= null;
	private static Bitmap	bitmap				= null;
	/**
	 * Set in onPause and cleared in onResume. RunSlideShow and the worker thread in setCache read
	 * it, so a paused show neither switches images nor starts a new load.
	 */
	private static boolean	mb_IsOnPause		= false;
	/**
	 * Suffix for the temporary download file in getDownloadDriveBitmap; it cycles from 0 to 99.
	 */
	private static int		mi_CacheNo			= 0;

	// 照片資料與控制介面
	private PhotoPlayerData nextPhotoData = null;
	/**
	 * Created on the UI thread, so Runnables the worker thread posts here run on the UI thread,
	 * where views and the drawable may be touched.
	 */
	private Handler mhd_SetCacheSuccessful = new Handler();
	private ImageSwitcher		img_Switcher;

	// 照片控制列
	private PhotoPlayerTopBar	com_TitleBar;
	private PhotoPlayerBottomBar		com_ControlBar;
	/**
	 * Carries both openControlBar and closeControlBar; each post is preceded by removeCallbacks,
	 * so at most one of each is pending.
	 */
	private Handler				mhd_CloseControlBar	= new Handler();
	/**
	 * Tracks whether the bars are on screen, so a repeated open or close does not replay the
	 * animation.
	 */
	private boolean				mb_IsShowControlBar	= false;
	private String				ms_PlayerTitle		= "";

	// 工具
	private LocalAPI			localAPI			= new LocalAPI();
	private MediaScannerAPI		mediaScannerAPI		= new MediaScannerAPI();

	/**
	 * The latest cache worker; onPause checks it to decide who recycles the scratch bitmap.
	 */
	private Thread				mtr_GetCacheBitmap	= null;
	/**
	 * True until the first slide is scheduled. That slide is shown with no delay, and
	 * closePhotoSlideShow uses the flag to pick which index to save.
	 */
	private boolean				isFirst             = true;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Close Cache Image
		if (bitmap != null)
		{
			bitmap.recycle();
		}
		bitmap = null;
		System.gc();

		// View
		getLayoutInflater();
		// findView, setListener and getBoudleData below all use views from this layout, so
		// setContentView must come first.
		mvMain = LayoutInflater.from(this).inflate(R.layout.photo_slideshow,
				null);
		mvMain.setOnClickListener(this);

		if (Build.VERSION.SDK_INT >= 14)
		{
			// When the system shows the navigation bar again, as after a touch, the control bars
			// are opened as well, which also restarts their five-second close timer.
			mvMain.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
			{
				@Override
				public void onSystemUiVisibilityChange(int status)
				{
					if (status == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
						Log.i(TAG, ":: --> SYSTEM_UI_FLAG_VISIBLE");
					else
					{
						mhd_CloseControlBar
								.removeCallbacks(openControlBar);
						mhd_CloseControlBar
								.postDelayed(openControlBar, 0);
						Log.i(TAG,
								":: --> SYSTEM_UI_FLAG_HIDE_NAVIGATION");
					}
				}
			});
			mvMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}

		setContentView(mvMain);
		// Kept on for the whole show and cleared in closePhotoSlideShow.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (DEBUG) Log.i(TAG, ":: onCreate()");

		findView();
		setListener();
		// Dereferences PhotoPlayerDataCenter.playerCursor, so it has to be set before this
		// activity starts.
		getBoudleData();

		// 隱藏控制列
		isFirst = true;
		// Posting closeControlBar at once re-applies hide-navigation. Since mb_IsShowControlBar is
		// still false, no bar animation plays.
		mhd_CloseControlBar
				.removeCallbacks(closeControlBar);
		mhd_CloseControlBar
				.postDelayed(closeControlBar, 0);
	}

	/**
	 * Starting the load here begins the getImageFromCursor → setCacheSuccessful/setCacheFail →
	 * RunSlideShow chain.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		if (DEBUG) Log.i(TAG, ":: onStart()");

		// 開始播放
		getImageFromCursor();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (DEBUG) Log.i(TAG, ":: onResume()");

		// 開始輪播
		mb_IsOnPause = false;
	}

	@Override
	public void onBackPressed()
	{
		if (DEBUG) Log.i(TAG, ":: onBackPressed()");

		// true marks leaving the player entirely, unlike the play/pause button, which closes with
		// false.
		PhotoPlayerDataCenter.mb_IsExitFromPlayer = true;
		closePhotoSlideShow();
	}

	@Override
	protected void onPause()
	{
		// Pausing ends the show: the flag stops RunSlideShow and setCache, and closePhotoSlideShow
		// finishes the activity.
		super.onPause();

		if (DEBUG) Log.i(TAG, ":: onPause()");

		// 暫停輪播
		mb_IsOnPause = true;
		closePhotoSlideShow();
		if (mtr_GetCacheBitmap != null && mtr_GetCacheBitmap.isAlive())
		{
			// interrupt only sets the thread's flag; setCache watches mb_IsOnPause rather than the
			// interrupt.
			mtr_GetCacheBitmap.interrupt();
		}

		// Close Cache Image (a running worker recycles its own bitmap when it finishes)
		if (mtr_GetCacheBitmap == null || !mtr_GetCacheBitmap.isAlive())
		{
			if (bitmap != null)
			{
				bitmap.recycle();
			}
			bitmap = null;
		}
		System.gc();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		if (DEBUG) Log.i(TAG, ":: onStop()");
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (DEBUG) Log.i(TAG, ":: onRestart()");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (DEBUG) Log.i(TAG, ":: onDestroy()");

		if (Build.VERSION.SDK_INT >= 14)
			mvMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

		// 結束輪播
		mhd_RunSlideShow.removeCallbacks(RunSlideShow);

		// Close Cache Image
		if (bitmap != null)
		{
			bitmap.recycle();
		}
		bitmap = null;
		System.gc();
	}

	/**
	 * Frees only the scratch bitmap; the drawable on screen is kept.
	 */
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();

		if (DEBUG) Log.i(TAG, ":: onLowMemory()");

		// Close Cache Image
		if (bitmap != null)
		{
			bitmap.recycle();
		}
		bitmap = null;
		System.gc();
	}

	/**
	 * ImageSwitcher calls this for its child views. A transparent background and FIT_CENTER show
	 * each whole photo, letterboxed inside the screen.
	 */
	@Override
	public View makeView()
	{
		ImageView imgPhoto = new ImageView(this);

		imgPhoto.setBackgroundColor(0x00000000);
		imgPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgPhoto.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

		return imgPhoto;
	}

	private void findView()
	{
		mContext = this;

		// Control Bar
		com_TitleBar = (PhotoPlayerTopBar) findViewById(R.id.com_TitleBar);
		img_Switcher = (ImageSwitcher) findViewById(R.id.img_Switcher);
		com_ControlBar = (PhotoPlayerBottomBar) findViewById(R.id.com_ControlBar);

		// Disable Send, Previous, Next
		com_ControlBar.img_PhotoSend.setEnabled(false);
		com_ControlBar.img_PhotoPrevious.setEnabled(false);
		com_ControlBar.img_PhotoNext.setEnabled(false);
		com_ControlBar.img_PhotoPlayPause.setImageResource(R.drawable.media_control_pause);

		// Control Bar Gone
		com_TitleBar.setVisibility(View.GONE);
		com_ControlBar.setVisibility(View.GONE);
	}

	private void setListener()
	{
		// Control Bar
		com_TitleBar.img_PhotoBackICON.setOnClickListener(img_OnClickListener);
		// The factory must be set before RunSlideShow's first setImageDrawable, which needs the
		// switcher's child views.
		img_Switcher.setFactory(this);
		com_ControlBar.img_PhotoPlayPause.setOnClickListener(img_OnClickListener);
	}

	private void getBoudleData()
	{
		// Sets the inactive previous/next icons and the title, whose arguments are a 1-based
		// position and the count; for example, playerIndex 0 of 10 gives 1 and 10. It then loads
		// the in/out animation pair chosen by miSlideshowMode.
		com_ControlBar.img_PhotoPrevious.setImageResource(R.drawable.media_control_previous_b);
		com_ControlBar.img_PhotoNext.setImageResource(R.drawable.media_control_next_b);

		// Set Title
		ms_PlayerTitle = getString(R.string.title_photo_player_index);
		com_TitleBar.txt_PlayerTitle.setText(String.format(ms_PlayerTitle, 
				PhotoPlayerDataCenter.playerIndex + 1, 
				PhotoPlayerDataCenter.playerCursor.getCount()));
		
		switch (PhotoPlayerDataCenter.miSlideshowMode)
		{
		case PhotoPlayerDataCenter.SlideShow.Mode.FADE_IN_FADE_OUT:
			img_Switcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.fade_in));

			img_Switcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.fade_out));
			break;

		case PhotoPlayerDataCenter.SlideShow.Mode.RIGHT_IN_LEFT_OUT:
			img_Switcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_in));

			img_Switcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_out));
			break;

		case PhotoPlayerDataCenter.SlideShow.Mode.LEFT_IN_RIGHT_OUT:
			img_Switcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_in));

			img_Switcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_out));
			break;

		case PhotoPlayerDataCenter.SlideShow.Mode.TOP_IN_BOTTOM_OUT:
			img_Switcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_top_in));

			img_Switcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_bottom_out));
			break;

		case PhotoPlayerDataCenter.SlideShow.Mode.BOTTOM_IN_TOP_OUT:
			img_Switcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_bottom_in));

			img_Switcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_top_out));
			break;

		// Mode value 5 reuses the right-in/left-out pair; any unknown mode falls to the fade pair
		// in default.
		case 5:
			img_Switcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_in));

			img_Switcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_out));
			break;

		case PhotoPlayerDataCenter.SlideShow.Mode.GROW_IN_SHRINK_OUT:
			img_Switcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.grow_from_middle));

			img_Switcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.shrink_to_middle));

			break;

		case PhotoPlayerDataCenter.SlideShow.Mode.ROTATE_IN_ROTATE_OUT:
			img_Switcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.rotate_in));

			img_Switcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.rotate_out));

			break;

		case PhotoPlayerDataCenter.SlideShow.Mode.ZOOM_IN_ZOOM_OUT:
			img_Switcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.zoom_in));

			img_Switcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.zoom_out));

			break;

		default:
			img_Switcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.fade_in));

			img_Switcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.fade_out));
			break;
		}
	}

	private void closePhotoSlideShow()
	{
		// Before the first slide playerIndex is one ahead (see getImageFromCursor); once a slide
		// is shown, miSlideShowIndex is one ahead of it, so subtracting 1 stores the shown position.
		int nowIndex = isFirst ? PhotoPlayerDataCenter.playerIndex - 1 : PhotoPlayerDataCenter.miSlideShowIndex - 1;
		SharedPreferences settings = mContext.getSharedPreferences("save_pref_photo", 0);
		// Trace: if slide p was just shown, RunSlideShow set miSlideShowIndex to p+1, so p is
		// saved. getSharedPreferences mode 0 is private, and commit writes synchronously before
		// finish.
		settings.edit().putInt("save_now_photo_position", nowIndex).commit();
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		finish();
		overridePendingTransition(R.anim.player_appear,
				R.anim.player_disappear);
	}

	// 顯示下一張照片
	private Runnable RunSlideShow = new Runnable()
	{
		@Override
		public void run()
		{
			// Returning without reposting ends the chain, because only setCacheSuccessful and
			// setCacheFail schedule this Runnable.
			if (mb_IsOnPause)
				return;

			// 播放照片
			img_Switcher.setImageDrawable(drawable);
	
			// playerIndex is already one past the shown item, so it serves as a 1-based position.
			// Showing item 0 prints 1; the last of 10 prints 10.
			com_TitleBar.txt_PlayerTitle.setText(String.format(ms_PlayerTitle, 
					PhotoPlayerDataCenter.playerIndex, 
					PhotoPlayerDataCenter.playerCursor.getCount()));
			PhotoPlayerDataCenter.miSlideShowIndex = PhotoPlayerDataCenter.playerIndex;
	
			// 控制列圖式
			getImageFromCursor();
		}
	};

	private void getImageFromCursor()
	{
		// An index past the end wraps to 0, which makes the show loop. After the last item,
		// playerIndex equals getCount and is reset here.
		if (PhotoPlayerDataCenter.playerIndex < 0 ||
				PhotoPlayerDataCenter.playerIndex >= PhotoPlayerDataCenter.playerCursor.getCount())
		{
			PhotoPlayerDataCenter.playerIndex = 0;
		}

		// nextPhotoData is a field that setCacheSuccessful and the worker thread read later. A new
		// call replaces it, so it always names the item last chosen here.
		nextPhotoData = (PhotoPlayerData) PhotoPlayerDataCenter.getPhotoItemFromList(mContext, PhotoPlayerDataCenter.playerIndex);

		// 下載或上傳
		if(nextPhotoData.isDrive())
		{
			com_ControlBar.img_PhotoSend.setImageResource(R.drawable.ic_action_download_b);
		}
		else
		{
			com_ControlBar.img_PhotoSend.setImageResource(R.drawable.ic_action_upload_b);
		}

		// The cache key joins "00", the drive flag and the item ID; setCache and
		// setCacheSuccessful build the same key.
		if (localAPI.hasExternalStoragePrivatePicture(mContext, "00" + nextPhotoData.isDrive() + nextPhotoData.getID()))
		{
			mhd_SetCacheSuccessful.removeCallbacks(setCacheSuccessful);
			mhd_SetCacheSuccessful.postDelayed(setCacheSuccessful, 0);
		}
		else
		{
			// Downloading and decoding run off the UI thread. The outcome comes back through
			// mhd_SetCacheSuccessful, so the UI thread does the decode and scheduling.
			mtr_GetCacheBitmap = new Thread(new Runnable(){
				@Override
				public void run()
				{
					// false also arises when the cache already exists by the time setCache checks,
					// when paused, or when nothing was written. All of these go to setCacheFail.
					if(setCache(nextPhotoData))
					{
						mhd_SetCacheSuccessful.removeCallbacks(setCacheSuccessful);
						mhd_SetCacheSuccessful.postDelayed(setCacheSuccessful, 0);
					}
					else
					{
						mhd_SetCacheSuccessful.removeCallbacks(setCacheFail);
						mhd_SetCacheSuccessful.postDelayed(setCacheFail, 0);
					}
				}
			});
	
			mtr_GetCacheBitmap.start();
		}

		// 下一張
		PhotoPlayerDataCenter.playerIndex++;
	}

	/**
	 * Decodes the cached file for nextPhotoData at screen size; EXIF rotation is still applied
	 * inside getLocalBitmap. A missing or empty file, or OutOfMemoryError, falls back to
	 * default_photo.
	 */
	private Runnable setCacheSuccessful = new Runnable() 
	{
		@Override
		public void run()
		{
			File fPhoto = localAPI.getExternalStoragePrivatePicture(mContext, "00" + nextPhotoData.isDrive() + nextPhotoData.getID());
			// The old drawable is released before decoding, so its memory can be reclaimed for the
			// new one.
			drawable = null;
			System.gc();

			if (fPhoto != null && fPhoto.length() > 0)
			{	
				try
				{
					drawable = new BitmapDrawable(
							getResources(), 
							getLocalBitmap(
									mContext, 
									fPhoto.getPath(), 
									PhotoPlayerDataCenter.miScreenWidth, 
									PhotoPlayerDataCenter.miScreenHeight, 
									0));
				}
				catch(java.lang.OutOfMemoryError e)
				{
					Log.e(TAG, ":: --> OutOfMemoryError 1");
					drawable = null;
					System.gc();
					drawable = getResources().getDrawable(R.drawable.default_photo);
				}
			}
			else
			{
				drawable = getResources().getDrawable(R.drawable.default_photo);
			}
	
			// The first slide is shown at once. Later ones wait miSlideshowTime milliseconds,
			// which sets the interval between slides.
			mhd_RunSlideShow.removeCallbacks(RunSlideShow);
			if(isFirst)
			{
				isFirst = false;
				mhd_RunSlideShow.postDelayed(RunSlideShow, 0);
			}
			else
			{
				mhd_RunSlideShow.postDelayed(RunSlideShow, PhotoPlayerDataCenter.miSlideshowTime);
			}
		}
	};

	private Runnable setCacheFail = new Runnable() 
	{
		@Override
		public void run()
		{
			// If a scratch bitmap is still held, only it is recycled and drawable keeps its
			// earlier value. Otherwise the default photo is shown for this step.
			if(bitmap != null)
			{
				bitmap.recycle();
			}
			else
			{
				drawable = getResources().getDrawable(R.drawable.default_photo);
			}

			bitmap = null;
			System.gc();
	
			mhd_RunSlideShow.removeCallbacks(RunSlideShow);
			if(isFirst)
			{
				isFirst = false;
				mhd_RunSlideShow.postDelayed(RunSlideShow, 0);
			}
			else
			{
				mhd_RunSlideShow.postDelayed(RunSlideShow, PhotoPlayerDataCenter.miSlideshowTime);
			}
		}
	};

	/**
	 * Runs on the worker thread. It decodes the item (drive items are downloaded first), writes it
	 * to the cache and recycles it, and returns true only when the cache write gave a non-empty
	 * result. The picture is decoded again from the cache in setCacheSuccessful, so the cache file
	 * is the only hand-off.
	 */
	private boolean setCache(PhotoPlayerData data)
	{
		boolean b_IsSetCache = false;
		if (!localAPI.hasExternalStoragePrivatePicture(mContext, "00" + data.isDrive() + data.getID()))
		{
			Log.i(TAG, ":: set Cache --> path = " + data.getPath());

			// Close Cache Image
			if (bitmap != null)
			{
				bitmap.recycle();
			}
			bitmap = null;
			System.gc();

			if(data.isDrive())
			{
				// Checked just before the costly load, so a pause that lands while the thread is
				// starting skips it.
				if (mb_IsOnPause)
					return b_IsSetCache;

				if(GlobalVariables.mbDriveIsConnected)
				{
					bitmap = getDriveBitmap(
							mContext, 
							data.getPath(), 
							PhotoPlayerDataCenter.miScreenSize);
				}
				else
				{
					// With no drive connection, runConnectionFail closes the player on the UI
					// thread. bitmap stays null, so false is returned and setCacheFail is posted
					// too.
					mhd_SetCacheSuccessful.postDelayed(runConnectionFail, 0);
				}
			}
			else
			{
				if (mb_IsOnPause)
					return b_IsSetCache;

				bitmap = getLocalBitmap(
					mContext, 
					data.getPath(), 
					PhotoPlayerDataCenter.miScreenWidth, 
					PhotoPlayerDataCenter.miScreenHeight, 
					data.getOrientation());
			}

			// Nothing is cached when external storage is not writable; the method then returns
			// false even though a bitmap was decoded.
			if ( bitmap != null && GlobalVariables.mbExternalStorageWriteable)
			{
				if (!localAPI.createExternalStoragePrivatePicture(mContext, "00" + data.isDrive() + data.getID(), bitmap).equals(""))
				{
					b_IsSetCache = true;
				}
			}

			// Close Cache Image
			if (bitmap != null)
			{
				bitmap.recycle();
			}
			bitmap = null;
			System.gc();
		}
		else
		{
			Log.i(TAG, ":: has Cache --> path = " + data.getPath());
		}

		return b_IsSetCache;
	}

	private View.OnClickListener img_OnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			// Closing with false separates this button from the back icon and the system back key,
			// which pass true.
			case R.id.img_PhotoPlayPause:
				PhotoPlayerDataCenter.mb_IsExitFromPlayer = false;
				closePhotoSlideShow();
				break;

			case R.id.img_PhotoBackICON:
				PhotoPlayerDataCenter.mb_IsExitFromPlayer = true;
				closePhotoSlideShow();
				break;

			case R.id.img_Switcher:
				mhd_CloseControlBar
						.removeCallbacks(openControlBar);
				mhd_CloseControlBar
						.postDelayed(openControlBar,
								0);
				break;

			default:
				break;
			}
		}
	};

	private Runnable runConnectionFail = new Runnable()
	{
		@Override
		public void run()
		{
			Toast.makeText(
					mContext,
					getString(R.string.toast_connect_to_server),
					Toast.LENGTH_SHORT).show();
			
			PhotoPlayerDataCenter.mb_IsExitFromPlayer = false;
			closePhotoSlideShow();
		}
	};

	/**
	 * Shows the bars only if hidden, then restarts the 5000 ms close timer, so each tap keeps them
	 * up for another five seconds.
	 */
	private Runnable openControlBar = new Runnable()
	{
		@Override
		public void run()
		{
			if (mb_IsShowControlBar == false)
			{
				mb_IsShowControlBar = true;
				openControlBar();
			}

			// Close
			mhd_CloseControlBar
					.removeCallbacks(closeControlBar);
			mhd_CloseControlBar.postDelayed(closeControlBar,
					5000);
		}
	};

	/**
	 * Re-applies hide-navigation on every run, even when the bars are already hidden.
	 */
	private Runnable closeControlBar = new Runnable()
	{
		@Override
		public void run()
		{
			if (Build.VERSION.SDK_INT >= 14)
				mvMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			
			if (mb_IsShowControlBar)
			{
				mb_IsShowControlBar = false;
				closeControlBar();
			}
		}
	};

	/**
	 * Views stay visible while the exit animations play and become GONE only in onAnimationEnd.
	 * The listeners are attached right after startAnimation, which only schedules the animation
	 * for the next frame.
	 */
	private void closeControlBar()
	{
		Animation aniTopOut = AnimationUtils.loadAnimation(mContext,
				R.anim.player_top_out);
		Animation aniBottomOut = AnimationUtils.loadAnimation(mContext,
				R.anim.player_bottom_out);
		
		com_TitleBar.startAnimation(aniTopOut);
		com_ControlBar.startAnimation(aniBottomOut);

		aniTopOut.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation arg0)
			{
				com_TitleBar.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0)
			{

			}

			@Override
			public void onAnimationStart(Animation arg0)
			{

			}
		});

		aniBottomOut.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation arg0)
			{
				com_ControlBar.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0)
			{

			}

			@Override
			public void onAnimationStart(Animation arg0)
			{

			}
		});
	}

	private void openControlBar()
	{
		// Views are made VISIBLE before the entry animations start; a GONE view would not be
		// drawn.
		com_TitleBar.setVisibility(View.VISIBLE);
		com_ControlBar.setVisibility(View.VISIBLE);

		Animation aniTopIn = AnimationUtils.loadAnimation(mContext,
				R.anim.player_top_in);
		Animation aniBottomIn = AnimationUtils.loadAnimation(mContext,
				R.anim.player_bottom_in);

		com_TitleBar.startAnimation(aniTopIn);
		com_ControlBar.startAnimation(aniBottomIn);

		aniTopIn.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation arg0)
			{

			}

			@Override
			public void onAnimationRepeat(Animation arg0)
			{

			}

			@Override
			public void onAnimationStart(Animation arg0)
			{

			}
		});

		aniBottomIn.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation arg0)
			{

			}

			@Override
			public void onAnimationRepeat(Animation arg0)
			{

			}

			@Override
			public void onAnimationStart(Animation arg0)
			{

			}
		});
	}

	@Override
	public void onClick(View v)
	{
		// Any tap on the root view shows the navigation bar and the control bars. closeControlBar
		// later hides both again.
		if (Build.VERSION.SDK_INT >= 14)
			mvMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		
		mhd_CloseControlBar.removeCallbacks(openControlBar);
		mhd_CloseControlBar.postDelayed(openControlBar, 0);
	}

	private BitmapFactory.Options getBitmapSizeOption()
	{
		BitmapFactory.Options options = new BitmapFactory.Options();

		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;

		return options;
	}

	/**
	 * Picks a sample size from the pixel budget width*height, then adds one if either side would
	 * still overflow. Example: a 4000×3000 photo in a 1280×720 box gives 4, and 3000/4 = 750 >
	 * 720, so 5 is used.
	 */
	private BitmapFactory.Options getBitmapOption(BitmapFactory.Options options,	int width, int height)
	{
		options.inJustDecodeBounds = false;

		options.inPurgeable = true; 			// 同時設置才會有效
		options.inInputShareable = true; 		// 當系統記憶體不足時，圖片自動被回收
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// 设置缩放比例
		options.inSampleSize = computeSampleSize(options, -1, width * height);

		// 判斷圖片比例
		if ((options.outHeight / options.inSampleSize) > height
				|| (options.outWidth / options.inSampleSize) > width)
		{
			options.inSampleSize = options.inSampleSize + 1;
		}

		Log.i(TAG, " :: W = " + options.outWidth + "\n" + "    H = "
				+ options.outHeight + "\n" + "    SW = " + width + "\n"
				+ "    SH = " + height + "\n    Sample Size = "
				+ options.inSampleSize);

		return options;
	}

	/**
	 * Rounds the initial size up to a power of two when it is 8 or less, otherwise up to a
	 * multiple of 8. For example, 3 becomes 4, 9 becomes 16 and 17 becomes 24.
	 */
	private int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels)
	{
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8)
		{
			roundedSize = 1;
			while (roundedSize < initialSize)
			{
				roundedSize <<= 1;
			}
		}
		else
		{
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		Log.i(TAG, " :: Sample Size = " + roundedSize);

		return roundedSize;
	}

	/**
	 * lowerBound is the smallest factor that brings w*h within maxNumOfPixels, and upperBound is
	 * the largest that keeps the shorter side at least minSideLength. -1 disables a limit. With
	 * minSideLength -1, as in this class, upperBound is 128 and lowerBound is returned.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options, 
			int minSideLength, int maxNumOfPixels)
	{
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1
				: (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
				Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound)
		{
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1))
		{
			return 1;
		}
		else if (minSideLength == -1)
		{
			return lowerBound;
		}
		else
		{
			return upperBound;
		}
	}
	
	/**
	 * Downloads sPath to a temporary file, decodes it at screen size, then deletes the file and
	 * reports the removal to MediaScannerAPI. An empty path, no connection or a failed download
	 * yields null.
	 */
	public Bitmap getDriveBitmap(final Context context, String sPath, int size)
	{
		Bitmap b = null;

		System.gc();

		if (sPath.equals(""))
			return b;

		File bitmapFile = null;
		if (GlobalVariables.mbDriveIsConnected)
		{
			bitmapFile = getDownloadDriveBitmap(context, sPath, null);
		}
		else
		{
			((Activity)context).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(
							context,
							context.getString(R.string.toast_connect_to_server),
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		if (bitmapFile != null && bitmapFile.exists())
		{
			// Load Bitmap
			b = getLocalBitmap(context, bitmapFile.getPath(), PhotoPlayerDataCenter.miScreenWidth, PhotoPlayerDataCenter.miScreenHeight, 0);
			
			// Delete File
			if(bitmapFile.delete())
			{
				mediaScannerAPI.RemoveFile(context, bitmapFile);
			}
		}

		return b;
	}
	
	private File getDownloadDriveBitmap(Context context, String url, File fTarget)
	{
		// Temporary files live under WiFiDAS/.Cache on external storage. Each call deletes the
		// current numbered file, advances the counter and writes the next one; for example, 99
		// wraps to Image_Cache_0.
		File bitmapFile, fCacheFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/WiFiDAS/.Cache");

		localAPI.createFolder(fCacheFolder);

		if (fTarget == null)
		{
			bitmapFile = new File(fCacheFolder, "Image_Cache_" + mi_CacheNo);
			while (bitmapFile.exists())
			{
				bitmapFile.delete();
			}
			mi_CacheNo++;
			if (mi_CacheNo >= 100)
			{
				mi_CacheNo = 0;
			}

			bitmapFile = new File(fCacheFolder, "Image_Cache_" + mi_CacheNo);
		}
		else
		{
			bitmapFile = fTarget;
		}

		if (bitmapFile.exists())
			bitmapFile.delete();

		try
		{
			URL imgUrl = new URL(url);
			URLConnection imgUrlConnection = imgUrl.openConnection(); // 获取URL对应的连接
			imgUrlConnection.setUseCaches(true);

			InputStream in = imgUrlConnection.getInputStream();
			OutputStream out = new FileOutputStream(bitmapFile);
			long copySize = 0;
			byte[] buf = new byte[4096];
			int len = 0;

			// Copies in 4096-byte chunks until read returns no more data. Any exception makes the
			// method return null.
			while ((len = in.read(buf)) > 0)
			{
				out.write(buf, 0, len);
				copySize += len;
			}
			
			in.close();
			out.close();
		}
		catch (Exception e)
		{
			bitmapFile = null;
			Log.e(TAG, " :: Get Download Drive Bitmap --> \n" + e);
		}
		
		return bitmapFile;
	}

	/**
	 * Two decode passes: bounds first, then pixels with the computed sample size. An empty or
	 * missing path, or OutOfMemoryError, returns null; a positive EXIF angle routes through
	 * getRotateBitmap.
	 */
	public Bitmap getLocalBitmap(Context context, String sPath, int width, int height, int orientation)
	{
		Bitmap b = null;
		int readPictureDegree = 0;

		System.gc();

		if (sPath.equals("") || !(new File(sPath).exists()))
			return b;

		BitmapFactory.Options options = getBitmapSizeOption();
		BitmapFactory.decodeFile(sPath, options);
		options = getBitmapOption(options, width, height);

		readPictureDegree = readPictureDegree(sPath);

		try
		{
			if (readPictureDegree > 0)
			{
				b = getRotateBitmap(context, sPath, options, readPictureDegree);
			}
			else
			{
				b = BitmapFactory.decodeFile(sPath, options);
			}
		}
		catch (OutOfMemoryError e)
		{
			b = null;
			System.gc();
			Log.e(TAG, " :: Get Local Bitmap --> " + e);
		}

		return b;
	}

	/**
	 * Only the three plain rotation tags map to 90, 180 or 270 degrees; any other tag, or an
	 * unreadable file, gives 0.
	 */
	private int readPictureDegree(String path)
	{
		int iRotate = 0;
		try
		{
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation)
			{
			case ExifInterface.ORIENTATION_ROTATE_90:
				iRotate = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				iRotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				iRotate = 270;
				break;
			default:
				iRotate = 0;
			}
		}
		catch (IOException e)
		{
			iRotate = 0;
		}

		return iRotate;
	}

	/**
	 * Decodes with the given options, then builds a rotated copy with filtering. A 90 or 270
	 * degree turn swaps the bitmap's width and height.
	 */
	public Bitmap getRotateBitmap(Context context, String sPath,
			BitmapFactory.Options options, int orientation)
	{
		Bitmap bitmap = BitmapFactory.decodeFile(sPath, options);
		if (bitmap == null)
			return null;
		Matrix matrix = new Matrix();
		matrix.postRotate(orientation);

		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}
}
