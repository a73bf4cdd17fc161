/*
 * Shows a swipeable full-screen photo viewer whose current position is the static
 * PhotoPlayerDataCenter.playerIndex, which other screens also read and write. onCreateView
 * inflates the views and wires the listeners, onActivityCreated reads the current item to set the
 * send icon and the title, and onStart jumps the pager to the stored index. The previous and next
 * buttons wrap the index and post a runnable that scrolls the pager, and onPageSelected writes the
 * shown page back to the index and refreshes the title. Single taps toggle the animated top and
 * bottom bars, and play/pause hands off to the host activity through OnCallbackListener. On
 * destroy it stops the adapter's loading task, closes its cursor and recursively deletes the app's
 * external pictures directory.
 */
package jp.belviren.ministationair2.photo.player;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.io.File;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.fwupgrade.FwUpgrade;

public class PhotoPlayerFragment extends Fragment {

	private Context mContext;

	private final String TAG = PhotoPlayerFragment.class.getSimpleName();
	private final boolean DEBUG = false;

	private PhotoPlayerTopBar com_TitleBar;
	private PhotoPlayerBottomBar com_ControlBar;
	private ImageViewTouchViewPager vp_ViewPager;
	private PhotoPlayerViewPagerAdapter mad_ViewPagerAdapter;
	private PhotoPlayerData photoPlayerData;
	private Handler mhd_SetViewPager = new Handler();
	private Handler mhd_SingleTapUp = new Handler();
	/**
	 * True while the top and bottom bars are shown; runDone flips it on every tap and
	 * showControlBar forces it back to true.
	 */
	private boolean mb_IsShowControlBar = true;
	/**
	 * Set when previous or next is pressed and cleared by setViewPager, so further presses are
	 * ignored until the pager has moved. Without it, quick repeated taps would step the shared
	 * index several times for one scroll.
	 */
	private boolean mb_IsRunNext = false;
	/**
	 * Format pattern loaded in getPlayerData and reused by onPageSelected; it stays empty until
	 * onActivityCreated has run.
	 */
	private String ms_PlayerTitle = "";
	/**
	 * Created on the first send tap and then reused for later sends.
	 */
	private PhotoPlayerSendControl mPhotoPlayerSendControl;

	private OnCallbackListener mcb_Callback;

	public interface OnCallbackListener {
		public void gotoSlideShow();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnCallbackListener; otherwise the cast fails and is
			// rethrown with a message naming the activity.
			mcb_Callback = (OnCallbackListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnCallbackListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View convertView = findView(inflater, container);
		setListener();
		return convertView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, because getPlayerData needs the bars and the adapter created
		// there.
		getPlayerData();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Jumps without a scroll animation, then tells the adapter the data source and the page in
		// view.
		vp_ViewPager.setCurrentItem(PhotoPlayerDataCenter.playerIndex, false);
		mad_ViewPagerAdapter.setNowCategory(PhotoPlayerDataCenter.mDBSource);
		mad_ViewPagerAdapter.setNowPageIndex(PhotoPlayerDataCenter.playerIndex);
	}

	@Override
	public void onResume() {
		super.onResume();
		// closePhotoPlayer sets this flag, so the bars are not re-shown while the player is
		// closing.
		if(!PhotoPlayerDataCenter.mb_IsExitFromPlayer) showControlBar();
	}

	public void onBackPressed() {
		closePhotoPlayer();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Order matters: the adapter's loading task is stopped before its cursor is closed and
		// before the cached picture files are deleted.
		closeALLThread();
		mad_ViewPagerAdapter.closeCursor();
		deleteFolder(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private View findView(LayoutInflater inflater, ViewGroup container) {
		mContext = getActivity();
		View convertView = inflater.inflate(R.layout.photo_player, container, false);
		com_TitleBar = (PhotoPlayerTopBar) convertView.findViewById(R.id.com_TitleBar);
		vp_ViewPager = (ImageViewTouchViewPager) convertView.findViewById(R.id.vp_ViewPager);
		com_ControlBar = (PhotoPlayerBottomBar) convertView.findViewById(R.id.com_ControlBar);
		mad_ViewPagerAdapter = new PhotoPlayerViewPagerAdapter(mContext);
		vp_ViewPager.setAdapter(mad_ViewPagerAdapter);
		mad_ViewPagerAdapter.setViewPager(vp_ViewPager);
		return convertView;
	}

	private void setListener() {
		com_TitleBar.img_PhotoBackICON.setOnClickListener(img_OnClickListener);
		vp_ViewPager.setOnPageChangeListener(viewPager_OnPageChangeListener);
		com_ControlBar.img_PhotoSend.setOnClickListener(img_OnClickListener);
		com_ControlBar.img_PhotoPrevious.setOnClickListener(img_OnClickListener);
		com_ControlBar.img_PhotoPlayPause.setOnClickListener(img_OnClickListener);
		com_ControlBar.img_PhotoNext.setOnClickListener(img_OnClickListener);
	}

	private void getPlayerData() {
		photoPlayerData = (PhotoPlayerData) PhotoPlayerDataCenter.getPhotoItemFromList(mContext, PhotoPlayerDataCenter.playerIndex);
		if(photoPlayerData.isDrive()) com_ControlBar.img_PhotoSend.setImageResource(R.drawable.ic_action_download);
		else com_ControlBar.img_PhotoSend.setImageResource(R.drawable.ic_action_upload);
		// The slideshow index is one-based: player index 0 is stored as 1, and setNowViewPager
		// subtracts 1 again.
		PhotoPlayerDataCenter.miSlideShowIndex = PhotoPlayerDataCenter.playerIndex+1;
		ms_PlayerTitle = getString(R.string.title_photo_player_index);
		// For index 2 in a 10-item adapter, the format receives 3 and 10.
		com_TitleBar.txt_PlayerTitle.setText(String.format(ms_PlayerTitle, PhotoPlayerDataCenter.playerIndex+1, mad_ViewPagerAdapter.getCount()));
	}

	private void closeALLThread() {
		mad_ViewPagerAdapter.closeGetPhotoTask();
	}

	private void closePhotoPlayer() {
		SharedPreferences settings = mContext.getSharedPreferences("save_pref_photo", Context.MODE_PRIVATE);
		// commit writes synchronously, so the position is saved before the activity finishes.
		settings.edit().putInt("save_now_photo_position", PhotoPlayerDataCenter.playerIndex).commit();
		PhotoPlayerDataCenter.mb_IsExitFromPlayer = true;
		FwUpgrade.setIsFromPlayer(true);
		getActivity().finish();
		// Replaces the default exit transition of the finishing activity with the appear/disappear
		// animations.
		getActivity().overridePendingTransition(R.anim.appear, R.anim.disappear);
	}

	private void gotoSlideShow() {
		mcb_Callback.gotoSlideShow();
	}

	public void sendComplete() {

	}

	/**
	 * Any pending toggle is removed before posting, so two taps that arrive before the handler
	 * runs produce a single toggle.
	 */
	public void onSingleTapUp(MotionEvent e) {
		mhd_SingleTapUp.removeCallbacks(runDone);
		mhd_SingleTapUp.postDelayed(runDone, 0);
	}

	/**
	 * Forces the bars to show, then posts setNowViewPager so that the pager lines up with the
	 * slideshow's last position.
	 */
	private void showControlBar() {
		mb_IsShowControlBar = true;
		openControlBar();
		mhd_SetViewPager.removeCallbacks(setNowViewPager);
		mhd_SetViewPager.postDelayed(setNowViewPager, 0);
	}

	/**
	 * Slides both bars out; they are set to GONE only in onAnimationEnd, so they stay visible
	 * while they animate.
	 */
	private void closeControlBar(boolean isReset) {
		Animation aniTopOut = AnimationUtils.loadAnimation(mContext, R.anim.player_top_out);
		Animation aniBottomOut = AnimationUtils.loadAnimation(mContext, R.anim.player_bottom_out);
		com_TitleBar.startAnimation(aniTopOut);
		com_ControlBar.startAnimation(aniBottomOut);
		aniTopOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				com_TitleBar.setVisibility(View.GONE);
			}
		});

		aniBottomOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				com_ControlBar.setVisibility(View.GONE);
			}
		});
	}

	private void openControlBar() {
		// The bars are made visible first, because a GONE view does not draw its slide-in
		// animation.
		com_TitleBar.setVisibility(View.VISIBLE);
		com_ControlBar.setVisibility(View.VISIBLE);
		Animation aniTopIn = AnimationUtils.loadAnimation(mContext, R.anim.player_top_in);
		Animation aniBottomIn = AnimationUtils.loadAnimation(mContext, R.anim.player_bottom_in);
		com_TitleBar.startAnimation(aniTopIn);
		com_ControlBar.startAnimation(aniBottomIn);
		aniTopIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		aniBottomIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}

	/**
	 * Deletes depth first: children go first, because a directory that still has entries cannot be
	 * deleted. It returns false when the file does not exist or when this file's own delete fails.
	 * A failed child delete is only logged, and it then makes the parent's delete fail.
	 */
	public boolean deleteFolder(File file) {
		if(file.exists()) { //檢查是否存在
			if(file.isDirectory()){ //判斷是否是資料夾
				File[] arrays = file.listFiles();    //取得資料夾裡面所有的檔案
				// listFiles returns null when the directory cannot be read; the directory delete
				// is still attempted.
				if(arrays != null)
					for(int i=0; i < arrays.length; i++) {    //列出所有檔案並做處理
						deleteFolder(arrays[i]);   //遞迴呼叫自己這個函數
					}

				if(!file.delete()) { //資料夾可以直接砍掉
					Log.w(TAG, ":: deleteFolder" + " Fail --> " + "Path = " + file.getAbsolutePath().toString());
					return false;
				}
			} else {
				if(!file.delete()) {
					Log.w(TAG, ":: deleteFile" + " Fail --> " + "Path = "+file.getAbsolutePath().toString());
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/*******************************************
	 * Runnable
	 */

	private Runnable runDone = new Runnable() {
		@Override
		public void run() {
			// Flips the bar state: shown bars slide out, hidden bars slide in.
			if(mb_IsShowControlBar) {
				mb_IsShowControlBar = false;
				closeControlBar(false);
			} else {
				mb_IsShowControlBar = true;
				openControlBar();
			}
		}
	};

	private Runnable setViewPager = new Runnable() {
		@Override
		public void run() {
			// Scrolls smoothly to the index changed by the button; onPageSelected then writes the
			// same index back and updates the title.
			vp_ViewPager.setCurrentItem(PhotoPlayerDataCenter.playerIndex, true);
			mb_IsRunNext = false;
		}
	};

	private Runnable setNowViewPager = new Runnable() {
		@Override
		public void run() {
			// Converts the one-based slideshow index back to a page: a value of 1 gives page 0,
			// and 0 gives -1, which wraps to the last page.
			int nowIndex = PhotoPlayerDataCenter.miSlideShowIndex - 1;
			if(nowIndex < 0) nowIndex = mad_ViewPagerAdapter.getCount() - 1;
			vp_ViewPager.setCurrentItem(nowIndex, false);
		}
	};

	/*******************************************
	 * Listener
	 */

	private View.OnClickListener img_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.img_PhotoBackICON:
				closePhotoPlayer();
				break;

			case R.id.img_PhotoPrevious:
				if(!mb_IsRunNext) {
					mb_IsRunNext = true;
					PhotoPlayerDataCenter.playerIndex--;
					// Wraps from the first photo to the last: in a 10-item adapter, index 0
					// becomes -1 and then 9.
					if(PhotoPlayerDataCenter.playerIndex < 0) PhotoPlayerDataCenter.playerIndex = mad_ViewPagerAdapter.getCount() - 1;
					mhd_SetViewPager.removeCallbacks(setViewPager);
					mhd_SetViewPager.postDelayed(setViewPager, 0);
				}
				break;

			case R.id.img_PhotoPlayPause:
				closeControlBar(true);
				gotoSlideShow();
				break;

			case R.id.img_PhotoNext:
				if(!mb_IsRunNext) {
					mb_IsRunNext = true;
					PhotoPlayerDataCenter.playerIndex++;
					// Wraps from the last photo to the first: in a 10-item adapter, index 9
					// becomes 10 and then 0.
					if(PhotoPlayerDataCenter.playerIndex > mad_ViewPagerAdapter.getCount() - 1) PhotoPlayerDataCenter.playerIndex = 0;
					mhd_SetViewPager.removeCallbacks(setViewPager);
					mhd_SetViewPager.postDelayed(setViewPager, 0);
				}
				break;

			case R.id.img_PhotoSend:
				// The send control gets sendInterface, so it reads whichever photo is current when
				// the send runs, not when the control was created.
				if(mPhotoPlayerSendControl == null) mPhotoPlayerSendControl = new PhotoPlayerSendControl(mContext, sendInterface);
				mPhotoPlayerSendControl.showSendTargetDialog();
				break;
			}
		}
	};

	private PhotoPlayerSendInterface sendInterface = new PhotoPlayerSendInterface() {
		@Override
		public PhotoPlayerData getItem() {
			// Called from the send control's worker thread, and it uses the shared index at that
			// moment.
			return mad_ViewPagerAdapter.getItems(PhotoPlayerDataCenter.playerIndex);
		}
	};

	private ViewPager.OnPageChangeListener viewPager_OnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int pos) {
			// Keeps the shared index in step with swipes, so the buttons, the title and the send
			// action all use the page the user sees.
			PhotoPlayerDataCenter.playerIndex = pos;
			com_TitleBar.txt_PlayerTitle.setText(String.format(ms_PlayerTitle, PhotoPlayerDataCenter.playerIndex+1, mad_ViewPagerAdapter.getCount()));
			mad_ViewPagerAdapter.setNowPageIndex(PhotoPlayerDataCenter.playerIndex);
		}
	};
}
