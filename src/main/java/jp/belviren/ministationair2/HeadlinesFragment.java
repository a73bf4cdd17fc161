/*
 * Builds the home menu: a row of category groups, a local/drive switch and a now-playing strip.
 * Clicks on groups go to the hosting activity through OnCallbackListener; the photo, audio, video
 * and file groups also zero saved list positions in SharedPreferences. The view references and
 * mNowCategory are static, so the static setGroupFocus and displayLocale can restyle the menu from
 * outside the instance, but only after onAttach has set mCallback and onCreateView has filled the
 * views. The now-playing strip is refreshed by an AudioPlayerListener that is registered in
 * onResume and removed in onDestroy.
 */
package jp.belviren.ministationair2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import jp.belviren.ministationair2.audio.player.AudioPlayer;
import jp.belviren.ministationair2.audio.player.AudioPlayerData;
import jp.belviren.ministationair2.audio.player.AudioPlayerDataCenter;
import jp.belviren.ministationair2.audio.player.AudioPlayerListener;
import jp.belviren.ministationair2.data.provider.MediaContentProviderUtil;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.GlobalVariables.Category;
import jp.belviren.ministationair2.global.ShowToast;

public class HeadlinesFragment extends Fragment {
	
	/***** 常數宣告  *****/
	private static final String TAG = HeadlinesFragment.class.getSimpleName();	
	
	/***** UI 控制相關的宣告  *****/
	private Context mContext;
	/**
	 * Static so the static displayLocale can call reload on it; it holds whichever activity
	 * attached last.
	 */
	private static OnCallbackListener mCallback;
	/**
	 * Category currently highlighted, written only by setGroupFocus; the click handler and
	 * displayLocale read it to decide whether the local/drive switch is active.
	 */
	private static Category mNowCategory = Category.PALBUM; // 該欄目是第一個畫面進入的地方
	// 切換鍵宣告
	private static LinearLayout lly_SwitchLocale;
	/**
	 * The two halves of the switch; their text colours show which source is selected, and they,
	 * not lly_SwitchLocale, receive the clicks.
	 */
	private static TextView txt_Local;
	private static TextView txt_Drive;
	// 主選單圖片和字宣告
	private static LinearLayout lly_GroupPhoto;
	private static LinearLayout lly_GroupAudio;
	private static LinearLayout lly_GroupVideo;
	private static LinearLayout lly_GroupFile;
	private static LinearLayout lly_GroupTransfer;
	private static LinearLayout lly_GroupInternet;
	private static LinearLayout lly_GroupAutoUpload;
	private static LinearLayout lly_GroupSetting;
	/**
	 * Each menu group is a layout, icon and label trio; clearGroupFocus resets all trios and
	 * setGroupFocus then restyles one.
	 */
	private static ImageView img_Photo;
	private static ImageView img_Audio;
	private static ImageView img_Video;
	private static ImageView img_File;
	private static ImageView img_Transfer;
	private static ImageView img_Internet;
	private static ImageView img_AutoUpload;
	private static ImageView img_Setting;
	private static TextView txt_Photo;	
	private static TextView txt_Audio;
	private static TextView txt_Video;
	private static TextView txt_File;
	private static TextView txt_Transfer;
	private static TextView txt_Internet;
	private static TextView txt_AutoUpload;
	private static TextView txt_Setting;
	/**
	 * Unlike the menu views these are instance fields, touched only by this instance's
	 * audioPlayerListener.
	 */
	private LinearLayout lly_GroupNowPlaying;
	private ImageView img_NowPlaying;
	private TextView txt_NowPlayingName;
	
	/**********************************************************************
	 **  Activity Override 方法(s)
	 **********************************************************************/
	/**
	 * Activity 成功連結到 fragment 時會叫此方法
	 * @param activity : 啟動 fragment 的 activity
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		DebugMessage.i(TAG, ":: onAttach()");
		
		// 如果有實現 OnCallbackListener 介面，將之實例化，若沒有就會拋回例外
		try {
			// A host that does not implement the interface fails here with a message naming the
			// activity, rather than later on the first click.
			mCallback = (OnCallbackListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + 
					" must implement OnCallbackListener");
		}
	}
	
	/**
	 * 當被要求產生 fragment 的 layout 時會叫此方法
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		DebugMessage.i(TAG, ":: onCreateView()");
		
		// findView must come first, because setListener dereferences the fields it fills.
		View convertView = findView(inflater, container); // 將物件連結起來
		this.setListener(); // 設定監聽事件
		
		return convertView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		DebugMessage.i(TAG, ":: onResume()");
		// The listener's callbacks write to the now-playing views, which exist only after
		// onCreateView, so registration waits until resume.
		AudioPlayerDataCenter.mAudioPlayerListeners.add(audioPlayerListener);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		DebugMessage.i(TAG, ":: onPause()");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removal happens on destroy, not on pause, so the strip keeps being updated while the
		// fragment is paused.
		AudioPlayerDataCenter.mAudioPlayerListeners.remove(audioPlayerListener);
	}
	
	/**
	 * 連結 View 內的物件
	 * @return 此 View
	 */
	private View findView(LayoutInflater inflater, ViewGroup container) {
		// Kept for SharedPreferences, toasts, string lookups and Picasso calls in the listeners
		// below.
		mContext = getActivity();
		// attachToRoot is false: the container supplies layout parameters only, and the fragment
		// framework adds the returned view itself.
		View convertView = inflater.inflate(R.layout.fragment_headlines, container, 
				false);
		lly_SwitchLocale = (LinearLayout)convertView.findViewById(R.id.lly_SwitchLocale);
		txt_Local = (TextView)convertView.findViewById(R.id.txt_Local);
		txt_Drive = (TextView)convertView.findViewById(R.id.txt_Drive);
		lly_GroupPhoto = (LinearLayout)convertView.findViewById(R.id.lly_GroupPhoto);
		lly_GroupAudio = (LinearLayout)convertView.findViewById(R.id.lly_GroupAudio);
		lly_GroupVideo = (LinearLayout)convertView.findViewById(R.id.lly_GroupVideo);
		lly_GroupFile = (LinearLayout)convertView.findViewById(R.id.lly_GroupFile);
		lly_GroupTransfer = (LinearLayout)convertView.findViewById(R.id.lly_GroupTransfer);
		lly_GroupInternet = (LinearLayout)convertView.findViewById(R.id.lly_GroupInternet);
		lly_GroupAutoUpload = (LinearLayout)convertView.findViewById(R.id.lly_GroupAutoUpload);
		lly_GroupSetting = (LinearLayout)convertView.findViewById(R.id.lly_GroupSetting);
		img_Photo = (ImageView)convertView.findViewById(R.id.img_Photo);
		img_Audio = (ImageView)convertView.findViewById(R.id.img_Audio);
		img_Video = (ImageView)convertView.findViewById(R.id.img_Video);
		img_File = (ImageView)convertView.findViewById(R.id.img_File);
		img_Transfer = (ImageView)convertView.findViewById(R.id.img_Transfer);
		img_Internet = (ImageView)convertView.findViewById(R.id.img_Internet);
		img_AutoUpload = (ImageView)convertView.findViewById(R.id.img_AutoUpload);
		img_Setting = (ImageView)convertView.findViewById(R.id.img_Setting);
		txt_Photo = (TextView)convertView.findViewById(R.id.txt_Photo);
		txt_Audio = (TextView)convertView.findViewById(R.id.txt_Audio);
		txt_Video = (TextView)convertView.findViewById(R.id.txt_Video);
		txt_File = (TextView)convertView.findViewById(R.id.txt_File);
		txt_Transfer = (TextView)convertView.findViewById(R.id.txt_Transfer);
		txt_Internet = (TextView)convertView.findViewById(R.id.txt_Internet);
		txt_AutoUpload = (TextView)convertView.findViewById(R.id.txt_AutoUpload);
		txt_Setting = (TextView)convertView.findViewById(R.id.txt_Setting);
		lly_GroupNowPlaying = (LinearLayout)convertView.findViewById(R.id.lly_GroupNowPlaying);
		img_NowPlaying = (ImageView)convertView.findViewById(R.id.img_NowPlaying);
		txt_NowPlayingName = (TextView)convertView.findViewById(R.id.txt_NowPlayingName);
		// Selecting the text view is what lets a marquee ellipsis scroll, if the layout gives it
		// one.
		txt_NowPlayingName.setSelected(true);
		return convertView;
	}
	
	/**
	 * 為 view 設置監聽事件
	 */
	private void setListener() {
		// One shared listener serves every clickable view; it tells them apart by view id.
		txt_Local.setOnClickListener(lly_OnClickListener);
		txt_Drive.setOnClickListener(lly_OnClickListener);
		lly_GroupPhoto.setOnClickListener(lly_OnClickListener);
		lly_GroupAudio.setOnClickListener(lly_OnClickListener);
		lly_GroupVideo.setOnClickListener(lly_OnClickListener);
		lly_GroupFile.setOnClickListener(lly_OnClickListener);
		lly_GroupTransfer.setOnClickListener(lly_OnClickListener);			
		lly_GroupInternet.setOnClickListener(lly_OnClickListener);
		lly_GroupAutoUpload.setOnClickListener(lly_OnClickListener);
		lly_GroupSetting.setOnClickListener(lly_OnClickListener);
		lly_GroupNowPlaying.setOnClickListener(lly_OnClickListener);
	}
	
	/**
	 * 設定主要欄目點擊時的監聽接口
	 */
	private OnClickListener lly_OnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {				
			case R.id.txt_Local:
				// Switching to local happens only when the drive is selected and the current
				// category is one of the seven media categories; on TRANSFER or SETTING, for
				// example, the tap does nothing.
				if (GlobalVariables.mbIsDrive && (mNowCategory == Category.PALBUM 
						|| mNowCategory == Category.ARTIST
						|| mNowCategory == Category.MALBUM 
						|| mNowCategory == Category.SONG
						|| mNowCategory == Category.GENRE 
						|| mNowCategory == Category.VIDEO
						|| mNowCategory == Category.FILE)) {
					// The flag is flipped before displayLocale, which first calls reload(false)
					// and then colours the switch from this flag.
					GlobalVariables.mbIsDrive = false;
					displayLocale(true);
				}
				break;
				
			case R.id.txt_Drive:
				if (!GlobalVariables.mbIsDrive && (mNowCategory == Category.PALBUM 
						|| mNowCategory == Category.ARTIST
						|| mNowCategory == Category.MALBUM 
						|| mNowCategory == Category.SONG
						|| mNowCategory == Category.GENRE 
						|| mNowCategory == Category.VIDEO
						|| mNowCategory == Category.FILE)) {
					// Going to the drive requires a connection; the database is cleared before the
					// flag changes, and with no connection only a toast is shown and the flag
					// stays false.
					if (GlobalVariables.mbDriveIsConnected) {
						MediaContentProviderUtil.removeDB();
						GlobalVariables.mbIsDrive = true;
						displayLocale(true);
					} else {
						ShowToast.Short(mContext, getString(R.string.toast_connect_to_server));						
					}	
				}
				break;
				
			case R.id.lly_GroupPhoto:
				// The activity is told first, then the saved album and photo positions are zeroed
				// so the photo lists restart at their first item.
				mCallback.onCategorySelected(Category.PALBUM, null);
				SharedPreferences settingsPhoto = mContext.getSharedPreferences("save_pref_photo", 0);
				int palbumPosNone = 0;
				int photoPosNone = 0;
				// commit writes synchronously, so the zeroed values are stored before the handler
				// returns.
				settingsPhoto.edit().putInt("save_now_palbum_position", palbumPosNone)
						.putInt("save_now_photo_position", photoPosNone).commit();
				break;
				
			case R.id.lly_GroupAudio:
				// The audio group opens the ARTIST category and zeroes all five saved audio list
				// positions.
				mCallback.onCategorySelected(Category.ARTIST, null);
				SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", 0);
				int artistPos = 0;
				int albumPos = 0;
				int songPos = 0;
				int playlistPos = 0;
				int genrePos = 0;
				settings.edit()
						.putInt("save_now_artist_position", artistPos)
						.putInt("save_now_album_position", albumPos) 
						.putInt("save_now_song_position", songPos)
						.putInt("save_now_playlist_position", playlistPos)
						.putInt("save_now_genre_position", genrePos)
						.commit();
				break;
				
			case R.id.lly_GroupVideo:
				mCallback.onCategorySelected(Category.VIDEO, null);
				// Video keeps a single saved position, reset to zero after the callback.
				SharedPreferences settingsVideo = mContext.getSharedPreferences("save_pref_video", 0);
				int videoPos = 0;
				settingsVideo.edit().putInt("save_now_video_position", videoPos).commit();
				break;
			
			case R.id.lly_GroupFile:
				// Here the preferences are reset before the callbacks: position and drive ids
				// become 0, both local paths "/", and the drive path "/media".
				SharedPreferences settingsFile = mContext.getSharedPreferences("save_pref_file", 0);
				settingsFile.edit().putInt("save_now_file_position", 0)
						.putString("save_now_file_local_home_path", 
								"/")
						.putInt("save_now_file_drive_home_id", 0)
						.putString("save_now_file_local_path", 
								"/")
						.putString("save_now_file_drive_path", 
								"/media")
						.putInt("save_now_file_drive_id", 0)
						.commit();
				mCallback.onCategorySelected(Category.FILE, null);
				// After FILE is selected the activity is also told a switch click happened,
				// through onSwitchClick.
				mCallback.onSwitchClick();
				break;
				
			case R.id.lly_GroupTransfer:
				// Transfer, internet, auto upload and setting only notify the activity; nothing is
				// saved for them.
				mCallback.onCategorySelected(Category.TRANSFER, null);
				break;
				
			case R.id.lly_GroupInternet:
				mCallback.onCategorySelected(Category.INTERNET, null);
				break;
				
			case R.id.lly_GroupAutoUpload:
				mCallback.onCategorySelected(Category.AUTO_UPLOAD, null);
				break;
				
			case R.id.lly_GroupSetting:
				mCallback.onCategorySelected(Category.SETTING, null);
				break;
				
			case R.id.lly_GroupNowPlaying:
				// Opens the AudioPlayer activity; the zoom animation must be set right after
				// startActivity to apply to that transition.
				Intent intent = new Intent(mContext, AudioPlayer.class);
				mContext.startActivity(intent);
				getActivity().overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				break;
			}
		}
	};
		
	/**
	 * 當 Activity 讓 Fragment 提供介面的時候
	 * Activity 會需要實現此介面
	 */
	public interface OnCallbackListener {
		/**
		 * 當點選任何一個 Category 時所呼叫的方法
		 */
		void onCategorySelected(Category category, Object data);
		/**
		 * 當點選切換地點時所呼叫的方法
		 */
		void onSwitchClick();
		/**
		 * 是否呼叫 reload 方法
		 */
		void reload(boolean isRoot);
	}
	
	/**
	 * 顯示目前所在的位置
	 */
	public static void displayLocale(boolean isSwitchClick) {
		// Only a real switch tap reloads content; setGroupFocus passes false so a category change
		// only redraws the switch. Either way mCallback must already be set by onAttach.
		if (isSwitchClick) {
			mCallback.reload(false);
		}
		
		// The switch is enabled for the same seven categories the click handler accepts; every
		// other category greys out both halves.
		if (mNowCategory == Category.PALBUM 
				|| mNowCategory == Category.ARTIST 
				|| mNowCategory == Category.MALBUM 
				|| mNowCategory == Category.SONG 
				|| mNowCategory == Category.GENRE 
				|| mNowCategory == Category.VIDEO 
				|| mNowCategory == Category.FILE) {
			// The selected half gets 0xffff323c, the same colour setGroupFocus gives a focused
			// label, and the other half gets 0xff646464.
			if (GlobalVariables.mbIsDrive) {
				lly_SwitchLocale.setBackgroundResource(R.drawable.switch_right);
				txt_Local.setTextColor(0xff646464);
				txt_Drive.setTextColor(0xffff323c);
			} else {
				lly_SwitchLocale.setBackgroundResource(R.drawable.switch_left);
				txt_Local.setTextColor(0xffff323c);
				txt_Drive.setTextColor(0xff646464);
			}
		} else {
			// Both halves share one colour here, so neither source looks selected while the switch
			// is disabled.
			lly_SwitchLocale.setBackgroundResource(R.drawable.switch_disable);
			txt_Local.setTextColor(0xff646464);
			txt_Drive.setTextColor(0xff646464);
		}
	}
	
	/**
	 * Reset主要欄目的UI(關閉熱點區域、圖變成原色、字變成原色)	
	 */
	private static void clearGroupFocus() {
		// Restores every group to its unfocused background, icon and label colour, so that after
		// setGroupFocus exactly one group at most is highlighted.
		lly_GroupPhoto.setBackgroundResource(R.drawable.headline_btn);
		lly_GroupAudio.setBackgroundResource(R.drawable.headline_btn);
		lly_GroupVideo.setBackgroundResource(R.drawable.headline_btn);
		lly_GroupFile.setBackgroundResource(R.drawable.headline_btn);
		lly_GroupTransfer.setBackgroundResource(R.drawable.headline_btn);
		lly_GroupInternet.setBackgroundResource(R.drawable.headline_btn);
		lly_GroupAutoUpload.setBackgroundResource(R.drawable.headline_btn);
		lly_GroupSetting.setBackgroundResource(R.drawable.headline_btn);
		img_Photo.setImageResource(R.drawable.home_photo);
		img_Audio.setImageResource(R.drawable.home_audio);
		img_Video.setImageResource(R.drawable.home_video);
		img_File.setImageResource(R.drawable.home_file);
		img_Transfer.setImageResource(R.drawable.home_transfer);
		img_Internet.setImageResource(R.drawable.home_internet);
		img_AutoUpload.setImageResource(R.drawable.home_autoupload);
		img_Setting.setImageResource(R.drawable.home_setting);
		txt_Photo.setTextColor(0xff323232);
		txt_Audio.setTextColor(0xff323232);
		txt_Video.setTextColor(0xff323232);	
		txt_File.setTextColor(0xff323232);
		txt_Transfer.setTextColor(0xff323232);
		txt_Internet.setTextColor(0xff323232);
		txt_AutoUpload.setTextColor(0xff323232);
		txt_Setting.setTextColor(0xff323232);
	}
	
	/**
	 * 當切換到主要欄目時，會將該主要欄目的圖變成Focus圖(反白)，文字變成Focus文字
	 * @param cotegory : 欲設定的Category欄目
	 */
	public static void setGroupFocus(Category cotegory) {
		// Clear first, then store the category so displayLocale sees the new value. With
		// MALBUM_SONG, for example, the audio group is highlighted, but since MALBUM_SONG is not
		// among the seven switch categories the switch is shown disabled.
		clearGroupFocus();
		mNowCategory = cotegory;
		displayLocale(false);
		switch (mNowCategory) {
		// PHOTO also highlights the photo group, though only PALBUM enables the switch, so a photo
		// view shows the switch greyed out.
		case PALBUM: 
		case PHOTO: 
			lly_GroupPhoto.setBackgroundResource(R.drawable.headline_btn_focus);
			img_Photo.setImageResource(R.drawable.home_photo_selected);
			txt_Photo.setTextColor(0xffff323c);
			break;
		case SONG:
		case ARTIST: 
		case ARTIST_SONG:
		case MALBUM:
		case MALBUM_SONG:
		case PLAYLIST: 
		case PLAYLIST_SONG: 
		case GENRE: 
		case GENRE_SONG:
			lly_GroupAudio.setBackgroundResource(R.drawable.headline_btn_focus);
			img_Audio.setImageResource(R.drawable.home_audio_selected);
			txt_Audio.setTextColor(0xffff323c);
			break;
		case VIDEO: 
			lly_GroupVideo.setBackgroundResource(R.drawable.headline_btn_focus);
			img_Video.setImageResource(R.drawable.home_video_selected);
			txt_Video.setTextColor(0xffff323c);
			break;
		case FILE:
			lly_GroupFile.setBackgroundResource(R.drawable.headline_btn_focus);
			img_File.setImageResource(R.drawable.home_file_selected);
			txt_File.setTextColor(0xffff323c);
			break;
		case TRANSFER:
			lly_GroupTransfer.setBackgroundResource(R.drawable.headline_btn_focus);
			img_Transfer.setImageResource(R.drawable.home_transfer_selected);
			txt_Transfer.setTextColor(0xffff323c);
			break;
		case INTERNET:
			lly_GroupInternet.setBackgroundResource(R.drawable.headline_btn_focus);
			img_Internet.setImageResource(R.drawable.home_internet_selected);
			txt_Internet.setTextColor(0xffff323c);
			break;
		case AUTO_UPLOAD:
			lly_GroupAutoUpload.setBackgroundResource(R.drawable.headline_btn_focus);
			img_AutoUpload.setImageResource(R.drawable.home_autoupload_selected);
			txt_AutoUpload.setTextColor(0xffff323c);
			break;
		case SETTING:
		case SETTING_CONNECTION:
		case SETTING_CONNECTION_REGISTER:
		case SETTING_STATUS:
		case SETTING_WIFI:
		case SETTING_POWER_SAVING:
		case SETTING_SERVICE:
		case SETTING_ABOUT:
		case SETTING_ABOUT_LICENCE:
		case SETTING_HELP:
			// Categories not listed in any case leave every group in its cleared state.
			lly_GroupSetting.setBackgroundResource(R.drawable.headline_btn_focus);
			img_Setting.setImageResource(R.drawable.home_setting_selected);
			txt_Setting.setTextColor(0xffff323c);
			break;
		}
	}
	
	/**
	 * 當 AutoPlayer 的 Service 播放不同歌曲時，就會動態切換下方播放鍵的圖片資訊
	 */
	private AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
		
		// Only the playing-status and index callbacks act; error and time updates are ignored by
		// this menu.
		@Override
		public void onErrorMsg(String errorMSG) {
		}
		
		@Override
		public void onTotalTimeChanged(int totalTime) {
		}
		
		@Override
		public void onCurTimeChanged(int curTime) {	
		}
		
		@Override
		public void onPlayingStatusChanged() {
			// Defaults cover a missing item: an empty title turns into the default_unknown string
			// and an empty thumbnail path into the default_audio image.
			String sTitle = "";
    		String sThumbPath = "";
			// While nothing plays the strip is hidden; when playback starts it is filled and
			// shown.
			if (AudioPlayerDataCenter.isAudioPlaying()) {
				AudioPlayerData item = (AudioPlayerData) AudioPlayerDataCenter.getMusicItemFromList(mContext, 
						AudioPlayerDataCenter.getPlayerIndex());
				if (item != null) {
					sTitle = item.getTitle();		        			
		    		sThumbPath = item.getThumbPath();
				}
	    		if (sTitle.equals("")) {
	    			sTitle = mContext.getString(R.string.default_unknown);
	    		}
				txt_NowPlayingName.setText(sTitle);  		
        		if (!sThumbPath.equals("")) {
        			// Picasso loads the thumbnail asynchronously, showing default_audio while
        			// loading and keeping it if loading fails.
        			Picasso.with(mContext)
		    				.load(sThumbPath)
		    				.placeholder(R.drawable.default_audio)
		    				.error(R.drawable.default_audio)
		    				.into(img_NowPlaying);
        		} else {
        			img_NowPlaying.setImageResource(R.drawable.default_audio);
        		}
				lly_GroupNowPlaying.setVisibility(View.VISIBLE);
			} else {
				lly_GroupNowPlaying.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onPlayerIndexChanged() {
			// This handler only acts while audio plays and never hides the strip; when the new
			// item has no thumbnail the previous image stays in place, since there is no else
			// branch here.
			if (AudioPlayerDataCenter.isAudioPlaying()) {
				AudioPlayerData item = (AudioPlayerData) AudioPlayerDataCenter.getMusicItemFromList(mContext, 
						AudioPlayerDataCenter.getPlayerIndex());
				String sTitle = "";
	    		String sThumbPath = "";
				if (item != null) {
					sTitle = item.getTitle();		        			
		    		sThumbPath = item.getThumbPath();
				}
	    		if (sTitle.equals("")) {
	    			sTitle = mContext.getString(R.string.default_unknown);
	    		}
				txt_NowPlayingName.setText(sTitle);	
	    		
        		if (!sThumbPath.equals("")) {
        			Picasso.with(mContext)
		    				.load(sThumbPath)
		    				.placeholder(R.drawable.default_audio)
		    				.error(R.drawable.default_audio)
		    				.into(img_NowPlaying);
        		}  
				lly_GroupNowPlaying.setVisibility(View.VISIBLE);
			}
		}
	};
}
