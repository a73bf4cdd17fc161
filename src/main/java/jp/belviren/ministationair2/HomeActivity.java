/*
 * Hosts the main screen: a container that holds one fragment per Category, an optional side drawer
 * for the headline menu, and the background work that keeps the app in touch with the connected
 * drive. mNowCategory is the state shared by every dispatcher here. It picks the fragment tag used
 * to forward reloads, title updates, edit-menu closes, dialog results and back presses. onCreate
 * resets and starts the services, restores saved preferences and shows the saved category.
 * onResume starts the connection check, the event poller and a delayed auto-upload start, and
 * onPause saves preferences and stops the worker threads. Receivers registered in onCreate and
 * removed in onDestroy reload the screen when transfers or database scans finish.
 */
package jp.belviren.ministationair2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;

import jp.belviren.ministationair2.audio.AudioAlbumFragment;
import jp.belviren.ministationair2.audio.AudioAlbumSongFragment;
import jp.belviren.ministationair2.audio.AudioArtistFragment;
import jp.belviren.ministationair2.audio.AudioArtistSongFragment;
import jp.belviren.ministationair2.audio.AudioGenreFragment;
import jp.belviren.ministationair2.audio.AudioGenreSongFragment;
import jp.belviren.ministationair2.audio.AudioPlaylistFragment;
import jp.belviren.ministationair2.audio.AudioPlaylistSongFragment;
import jp.belviren.ministationair2.audio.AudioSongFragment;
import jp.belviren.ministationair2.audio.player.AudioPlayerDataCenter;
import jp.belviren.ministationair2.audio.player.AudioService;
import jp.belviren.ministationair2.autoupload.AutoUploadFragment;
import jp.belviren.ministationair2.base.BaseFragment;
import jp.belviren.ministationair2.base.OtherFragment;
import jp.belviren.ministationair2.component.FileTopBar;
import jp.belviren.ministationair2.data.DataList;
import jp.belviren.ministationair2.data.model.ArtistData;
import jp.belviren.ministationair2.data.model.EventData;
import jp.belviren.ministationair2.data.model.GenreData;
import jp.belviren.ministationair2.data.model.MAlbumData;
import jp.belviren.ministationair2.data.model.PAlbumData;
import jp.belviren.ministationair2.data.provider.MediaContentProviderUtil;
import jp.belviren.ministationair2.dialog.QSDialogCancelListener;
import jp.belviren.ministationair2.dialog.QSDialogListListener;
import jp.belviren.ministationair2.dialog.QSDialogListener;
import jp.belviren.ministationair2.file.FileFragment;
import jp.belviren.ministationair2.fwupgrade.FwUpgrade;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.GlobalVariables.Category;
import jp.belviren.ministationair2.global.LocalAPI;
import jp.belviren.ministationair2.global.ShowDialog;
import jp.belviren.ministationair2.global.ShowToast;
import jp.belviren.ministationair2.internet.InternetConnectionFragment;
import jp.belviren.ministationair2.photo.PAlbumFragment;
import jp.belviren.ministationair2.photo.PhotoFragment;
import jp.belviren.ministationair2.photo.player.PhotoPlayerDataCenter;
import jp.belviren.ministationair2.protocol.DriveAPI;
import jp.belviren.ministationair2.protocol.ProtocolHandlerInterface;
import jp.belviren.ministationair2.service.AutoUploadService;
import jp.belviren.ministationair2.service.TransferService;
import jp.belviren.ministationair2.setting.SettingAboutFragment;
import jp.belviren.ministationair2.setting.SettingAboutLicenceFragment;
import jp.belviren.ministationair2.setting.SettingConnectionFragment;
import jp.belviren.ministationair2.setting.SettingConnectionRegisterFragment;
import jp.belviren.ministationair2.setting.SettingFragment;
import jp.belviren.ministationair2.setting.SettingHelpFragment;
import jp.belviren.ministationair2.setting.SettingPowerSavingFragment;
import jp.belviren.ministationair2.setting.SettingStatusFragment;
import jp.belviren.ministationair2.setting.SettingWifiFragment;
import jp.belviren.ministationair2.transfer.TransferFragment;
import jp.belviren.ministationair2.video.VideoFragment;

/**
 * Implements the fragment callback interfaces and the QS dialog listeners so that fragments and
 * dialogs report to this activity, which routes each call to the fragment for mNowCategory.
 */
public class HomeActivity extends FragmentActivity implements HeadlinesFragment.OnCallbackListener, BaseFragment.OnCallbackListener, 
																OtherFragment.OnCallbackListener,
																QSDialogListListener, 
																QSDialogListener,
																QSDialogCancelListener {
	// TAG
	private final String TAG = HomeActivity.class.getSimpleName();
	private final boolean DEBUG = false;
	
	// UI物件
	private FileTopBar com_TitleBar;
	private FrameLayout fly_Headlines;
	private DrawerLayout mDrawerLayout;
	
	private ProgressDialog mProgressDialog;
	
	// Call Object
	private Context mContext;
	/**
	 * Created while the activity is constructed on the main thread, so runnables that worker
	 * threads post to it (connectedCheck, checkFwUpgrade, showEventToast) run on the main thread
	 * and may touch views.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Built in findView with the protocol callback below, so request errors are handed to
	 * errorCodeProcess.
	 */
	private DriveAPI driveAPI;
	private LocalAPI localAPI = new LocalAPI();
	
	// 變數設定
	private boolean mb_IsShowHomeMenu = false;
	/**
	 * Category currently shown; it stays NULL until restorePreferences loads the saved one. Every
	 * switch in this class keys off it, and storePreferences persists it.
	 */
	private Category mNowCategory = Category.NULL;
	/**
	 * Latest event from the drive; written by the event thread and read by showEventToast on the
	 * main thread.
	 */
	private EventData me_Item = new EventData();
	private Thread mtr_GetEvent = null;
	/**
	 * Set true by the event thread once it runs, and false by stopGetEvent or by an interrupted
	 * sleep. getEvent starts a new thread only while it is false, and the loop returns as soon as
	 * it reads false.
	 */
	private boolean mb_IsRunGetEvent = false;
	private Thread mtr_CheckFw = null;
	/**
	 * Same role for the daily firmware check thread: set by that thread, cleared by stopCheckFw or
	 * an interrupted sleep.
	 */
	private boolean mb_IsRunCheckFw = false;
	
	/**
	 * Title saved when the drawer opens, handed back to a BaseFragment when the drawer closes.
	 */
	private String ms_Title = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: findView sets mContext, which the service intents and later steps use,
		// and initialize needs the category that restorePreferences loads just before it.
		setContentView(R.layout.activity_home);
		
		// find View
		findView();
		
		// set Listener
		setListener();
		
		// Close All Services
		closeAllService();
		
		// Start All Services
		startAllService();
		
		// Restore Preferences
		restorePreferences();
		
		// Initialize
		initialize();
		
		// register Receiver
		registerReceiver();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// get New Screen Size
		localAPI.getScreenSize(mContext);
		
		// Lets the current fragment re-lay itself out for the screen size just measured.
		runChangeView();
	}

	private void findView() {
		// Must be set first: DriveAPI, the progress dialog and every later service intent use
		// mContext.
		mContext = this;
		
		// protocol is a field initializer, so it already exists when DriveAPI receives it here.
		driveAPI = new DriveAPI(protocol);
		
		// 將UI物件實體化
		com_TitleBar = (FileTopBar) findViewById(R.id.com_TitleBar);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		fly_Headlines = (FrameLayout) findViewById(R.id.fly_Headlines);
		
		// Shown while a database scan runs; it is not cancelable, so the user waits until
		// scanDBReceiver dismisses it on completion.
		mProgressDialog = ShowDialog.getAlertProgress(mContext, mContext.getString(R.string.dialog_progress_loading_wait));
		mProgressDialog.setCancelable(false);
	}
	
	private void setListener() {
		// The drawer exists only in layouts that define drawer_layout; when it is absent,
		// initialize marks the layout as large and the drawer calls are skipped.
		if(mDrawerLayout != null) {
			mDrawerLayout.setDrawerListener(new ActionBarDrawerToggle(
					this,
					mDrawerLayout,
					R.drawable.null_t,
					R.string.default_description,
					R.string.default_description
			) {
				@Override
				public void onDrawerClosed(View view) {
					// mb_IsShowHomeMenu tracks the drawer state for onHomeMenuClick; on close,
					// setTopBarTitle hands the saved title back to the fragment.
					mb_IsShowHomeMenu = false;
					setTopBarTitle();
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					// Saves the fragment's title before the app name replaces it, so
					// onDrawerClosed can restore it.
					ms_Title = com_TitleBar.txt_TitleName.getText().toString();
					
					mb_IsShowHomeMenu = true;
					
					com_TitleBar.txt_TitleName.setText(R.string.app_name);
					// While the drawer is open only the home menu button stays visible; the
					// fragment's own buttons stay hidden until setTopBarTitle rebuilds the bar.
					com_TitleBar.img_HomeMenu.setVisibility(View.VISIBLE);
					com_TitleBar.img_Back.setVisibility(View.GONE);
					com_TitleBar.img_Search.setVisibility(View.GONE);
					com_TitleBar.img_Edit.setVisibility(View.GONE);
					com_TitleBar.img_Option.setVisibility(View.GONE);
				}
			});
		}	
	}
	
	/**
	 * Rebuilds the top bar after the drawer closes by asking the fragment for mNowCategory to set
	 * its title.
	 */
	private void setTopBarTitle() {
		BaseFragment baseFragment = null;
		OtherFragment otherFragment = null;
		
		switch(mNowCategory) {
		case PALBUM:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("palbumFragment");
			break;
		case PHOTO:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("photoFragment");
			break;
		case ARTIST:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioArtistFragment");
			break;
		case ARTIST_SONG:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioArtistSongFragment");
			break;
		case MALBUM:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioAlbumFragment");
			break;
		case MALBUM_SONG:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioAlbumSongFragment");
			break;
		case SONG:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioSongFragment");
			break;
		case PLAYLIST:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioPlaylistFragment");
			break;
		case PLAYLIST_SONG:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioPlaylistSongFragment");
			break;
		case GENRE:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioGenreFragment");
			break;
		case GENRE_SONG:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioGenreSongFragment");
			break;
		case VIDEO:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("videoFragment");
			break;
		case FILE:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("fileFragment");
			break;
		case TRANSFER:
			otherFragment = (OtherFragment) getSupportFragmentManager().findFragmentByTag("transferFragment");
			break;
		case INTERNET:
			otherFragment = (OtherFragment) getSupportFragmentManager().findFragmentByTag("internetConnectionFragment");
			break;
		case AUTO_UPLOAD:
			otherFragment = (OtherFragment) getSupportFragmentManager().findFragmentByTag("autoUploadFragment");
			break;
		case SETTING:
			otherFragment = (OtherFragment) getSupportFragmentManager().findFragmentByTag("settingFragment");
			break;
		case SETTING_CONNECTION:
			otherFragment = (OtherFragment) getSupportFragmentManager().findFragmentByTag("settingConnectionFragment");
			break;
		case SETTING_CONNECTION_REGISTER:
			otherFragment = (OtherFragment) getSupportFragmentManager().findFragmentByTag("settingConnectionRegisterFragment");
			break;
		case SETTING_STATUS:
			otherFragment = (OtherFragment) getSupportFragmentManager().findFragmentByTag("settingStatusFragment");
			break;
		case SETTING_WIFI:
			otherFragment = (OtherFragment) getSupportFragmentManager().findFragmentByTag("settingWifiFragment");
			break;
		case SETTING_POWER_SAVING:
			otherFragment = (OtherFragment) getSupportFragmentManager().findFragmentByTag("settingPowerSavingFragment");
			break;
		case SETTING_ABOUT:
			otherFragment = (OtherFragment) getSupportFragmentManager().findFragmentByTag("settingAboutFragment");
			break;
		case SETTING_ABOUT_LICENCE:
			otherFragment = (OtherFragment) getSupportFragmentManager().findFragmentByTag("settingAboutLicenceFragment");
			break;
		case SETTING_HELP:
			otherFragment = (OtherFragment) getSupportFragmentManager().findFragmentByTag("settingHelpFragment");
			break;
		default:
			break;
		}
		// Media and file fragments (BaseFragment) get the title saved in ms_Title, while transfer,
		// internet, auto-upload and settings fragments (OtherFragment) set their own. A lookup is
		// null when the tagged fragment is not attached, and then the bar is left as the drawer
		// set it.
		if(baseFragment != null) {
			baseFragment.setTopBarTitle(ms_Title);
		}
		
		if(otherFragment != null) {
			otherFragment.setTopBarTitle();
		}
	}
	
	/**
	 * Stops auto upload and tells the transfer side to close. The audio service is stopped only
	 * when nothing is playing, so playback survives this activity. onCreate calls this before
	 * startAllService, so each launch begins with freshly started services.
	 */
	private void closeAllService() {
		this.stopService(new Intent(mContext, AutoUploadService.class));
		if(!AudioPlayerDataCenter.isAudioPlaying()) {
			this.stopService(new Intent(mContext, AudioService.class));
		}
		GlobalVariables.sendTransferClose(mContext);
	}
	
	private void startAllService() {
		this.startService(new Intent(mContext, AutoUploadService.class));
		this.startService(new Intent(mContext, TransferService.class));
		this.startService(new Intent(mContext, AudioService.class));
		// Broadcast counterpart to starting TransferService, matching sendTransferClose in
		// closeAllService.
		GlobalVariables.sendTransferStart(mContext);
	}
	
	private void restorePreferences() {
		// pref_home
		SharedPreferences settings = getSharedPreferences("save_pref_home", MODE_PRIVATE);
		// The saved int is used as an index into Category.values(), so it must equal the
		// constant's position. With no saved value, PALBUM's value is used, and an index out of
		// range throws ArrayIndexOutOfBoundsException.
		mNowCategory = Category.values()[settings.getInt("save_now_category", Category.PALBUM.getValue())];
		
		// Drive mode and login flags live in static GlobalVariables fields, so other screens and
		// services read the same values.
		GlobalVariables.mbIsDrive = settings.getBoolean("save_now_isdrive", false);
		GlobalVariables.mbDriveIsLogin = settings.getBoolean("save_now_islogin", false);
		
		// pref_setting
		settings = getSharedPreferences("SAVE_PREF_SETTING", MODE_PRIVATE);
		
		GlobalVariables.mbAutoUploadEnable = settings.getBoolean("save_now_auto_upload_enable", false);
		// The auto-upload start time and the slideshow keys below are read here but are not
		// written by storePreferences.
		GlobalVariables.mlAutoUploadStartTime = settings.getLong("save_now_auto_upload_time", 0);
		GlobalVariables.msDriveAdminPassword = settings.getString("save_now_admin_password", "");
		
		PhotoPlayerDataCenter.miSlideshowMode = settings.getInt("SAVE_PREF_SLIDESHOW_MODE", PhotoPlayerDataCenter.SlideShow.Mode.FADE_IN_FADE_OUT);
		// The interval defaults to 2000 ms, that is two seconds per photo.
		PhotoPlayerDataCenter.miSlideshowTime = settings.getInt("SAVE_PREF_SLIDESHOW_INTERVAL_TIME", 2000);
	}
	
	/**
	 * Runs once after the preferences are loaded. It sets up firmware upgrade state, the layout
	 * size flag, storage and screen info, and the two working folders, then shows the saved
	 * category's fragment.
	 */
	private void initialize() {
		// FW Upgrade Init
		FwUpgrade.setInitial(mContext, null);
		
		// No drawer in the inflated layout means the headline list is always shown, and that is
		// recorded as the large layout for other code.
		if(mDrawerLayout == null) {
			GlobalVariables.mbIsLargeLayout = true;
		} else {
			GlobalVariables.mbIsLargeLayout = false;
		}
		
		// Update External Storage State
		localAPI.updateExternalStorageState();
		
		// get Screen Size
		localAPI.getScreenSize(mContext);
		
		// Create Cache Folder
		File fCacheFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/WiFiDAS/.Cache");
		localAPI.createFolder(fCacheFolder);
		
		// Create OpenIn Folder
		File fOpenInFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/WiFiDAS/.OpenIn");
		localAPI.createFolder(fOpenInFolder);
		
		// mNowCategory already equals the argument, so runChangeView is skipped. data is null, so
		// a restored detail category such as PHOTO opens without its bundle arguments.
		onCategorySelected(mNowCategory, null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, including the first one after onCreate: the connection check after
		// one second, event polling, and reload(false) of the current fragment.
		runStartSession();
		getEvent();
		
		if(GlobalVariables.mbAutoUploadEnable) {
			// 1000 * 10 ms gives 10 seconds before sendAutoUploadStart broadcasts the start.
			mHandler.postDelayed(sendAutoUploadStart, 1000 * 10);
		}
		reload(false);
	}
	
	@Override
	public void onBackPressed() {
		// Top-level categories ask whether to close the app, and detail categories return to their
		// parent. Where a fragment is consulted, its onBackPressed must return true for the
		// activity to act; otherwise nothing more happens here.
		switch(mNowCategory) {
		case PALBUM: {
			showCloseDialog();
				break;
			}
		// Example: in PHOTO, a true result from PhotoFragment switches back to the PALBUM list.
		case PHOTO: {
			PhotoFragment photoFragment = (PhotoFragment) getSupportFragmentManager().findFragmentByTag("photoFragment");
			if(photoFragment != null) {
				if(photoFragment.onBackPressed()) {
					onCategorySelected(Category.PALBUM, null);
				}
			}
			break;
		}
		case ARTIST: {
			AudioArtistFragment audioArtistFragment = (AudioArtistFragment) getSupportFragmentManager().findFragmentByTag("audioArtistFragment");
			if(audioArtistFragment != null) {
				if(audioArtistFragment.onBackPressed()) {
					showCloseDialog();
				}
			}
			break;
		}
		case ARTIST_SONG: {
			AudioArtistSongFragment audioArtistSongFragment = (AudioArtistSongFragment) getSupportFragmentManager().findFragmentByTag("audioArtistSongFragment");
			if(audioArtistSongFragment != null) {
				if(audioArtistSongFragment.onBackPressed()) {
					onCategorySelected(Category.ARTIST, null);
				}
			}
			break;
		}
		case MALBUM: {
			AudioAlbumFragment audioAlbumFragment = (AudioAlbumFragment) getSupportFragmentManager().findFragmentByTag("audioAlbumFragment");
			if(audioAlbumFragment != null) {
				if(audioAlbumFragment.onBackPressed()) {
					showCloseDialog();
				}
			}
			break;
		}
		case MALBUM_SONG: {
			AudioAlbumSongFragment audioAlbumSongFragment = (AudioAlbumSongFragment) getSupportFragmentManager().findFragmentByTag("audioAlbumSongFragment");
			if(audioAlbumSongFragment != null) {
				if(audioAlbumSongFragment.onBackPressed()) {
					onCategorySelected(Category.MALBUM, null);
				}
			}
			break;
		}
		case SONG: {
			AudioSongFragment audioSongFragment = (AudioSongFragment) getSupportFragmentManager().findFragmentByTag("audioSongFragment");
			if(audioSongFragment != null) {
				if(audioSongFragment.onBackPressed()) {
					showCloseDialog();
				}
			}
			break;
		}
		case PLAYLIST: {
			AudioPlaylistFragment audioPlaylistFragment = (AudioPlaylistFragment) getSupportFragmentManager().findFragmentByTag("audioPlaylistFragment");
			if(audioPlaylistFragment != null) {
				if(audioPlaylistFragment.onBackPressed()) {
					showCloseDialog();
				}
			}
			break;
		}
		case PLAYLIST_SONG: {
			AudioPlaylistSongFragment audioPlaylistSongFragment = (AudioPlaylistSongFragment) getSupportFragmentManager().findFragmentByTag("audioPlaylistSongFragment");
			if(audioPlaylistSongFragment != null) {
				if(audioPlaylistSongFragment.onBackPressed()) {
					onCategorySelected(Category.PLAYLIST, null);
				}
			}
			break;
		}
		// GENRE shows the close dialog without consulting its fragment, unlike ARTIST or MALBUM.
		case GENRE: {
			showCloseDialog();
			break;
		}
		case GENRE_SONG: {
			AudioGenreSongFragment audioGenreSongFragment = (AudioGenreSongFragment) getSupportFragmentManager().findFragmentByTag("audioGenreSongFragment");
			if(audioGenreSongFragment != null) {
				if(audioGenreSongFragment.onBackPressed()) {
					onCategorySelected(Category.GENRE, null);
				}
			}
			break;
		}
		case VIDEO: {
			VideoFragment videoFragment = (VideoFragment) getSupportFragmentManager().findFragmentByTag("videoFragment");
			if(videoFragment != null) {
				if(videoFragment.onBackPressed()) {
					showCloseDialog();
				}
			}
			break;
		}
		case FILE:
			FileFragment fileFragment = (FileFragment) getSupportFragmentManager().findFragmentByTag("fileFragment");
			if(fileFragment != null) {
				if(fileFragment.onBackPressed()) {
					showCloseDialog();
				}
			}
			break;
		case TRANSFER:
			showCloseDialog();
			break;
		case INTERNET:
			showCloseDialog();
			break;
		case AUTO_UPLOAD:
			showCloseDialog();
			break;
		case SETTING:
			showCloseDialog();
			break;
		// Settings sub-pages return to SETTING. The licence page is the exception and returns to
		// SETTING_ABOUT, and the register page asks its fragment before returning to
		// SETTING_CONNECTION.
		case SETTING_CONNECTION:
			onCategorySelected(Category.SETTING, null);
			break;
		case SETTING_CONNECTION_REGISTER:
			SettingConnectionRegisterFragment settingConnectionRegisterFragment = (SettingConnectionRegisterFragment) getSupportFragmentManager().findFragmentByTag("settingConnectionRegisterFragment");
			if(settingConnectionRegisterFragment != null) {
				if(settingConnectionRegisterFragment.onBackPressed()) {
					onCategorySelected(Category.SETTING_CONNECTION, null);
				}
			}
			break;
		case SETTING_STATUS:
			onCategorySelected(Category.SETTING, null);
			break;
		case SETTING_WIFI:
			onCategorySelected(Category.SETTING, null);
			break;
		case SETTING_POWER_SAVING:
			onCategorySelected(Category.SETTING, null);
			break;
		case SETTING_ABOUT:
			onCategorySelected(Category.SETTING, null);
			break;
		case SETTING_ABOUT_LICENCE:
			onCategorySelected(Category.SETTING_ABOUT, null);
			break;
		case SETTING_HELP:
			onCategorySelected(Category.SETTING, null);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Preferences are saved on every pause so the category and flags are there on the next
		// onCreate. The worker threads are stopped so they do not poll while the screen is hidden.
		storePreferences();
		
		stopGetEvent();
		stopCheckFw();
	}
	
	private void storePreferences() {
		// out_pref_home
		SharedPreferences settings = getSharedPreferences("save_pref_home", MODE_PRIVATE);
		// commit writes synchronously before onPause continues.
		settings.edit()
				.putInt("save_now_category", mNowCategory.getValue())
				.putBoolean("save_now_isdrive", GlobalVariables.mbIsDrive)
				.putBoolean("save_now_islogin", GlobalVariables.mbDriveIsLogin)
				.commit();
		
		// out_pref_setting
		settings = getSharedPreferences("SAVE_PREF_SETTING", MODE_PRIVATE);
		// Only the auto-upload enable flag and the admin password are written to the settings file
		// here.
		settings.edit()
				.putBoolean("save_now_auto_upload_enable", GlobalVariables.mbAutoUploadEnable)
				.putString("save_now_admin_password", GlobalVariables.msDriveAdminPassword)
				.commit();
	}
	
	/**
	 * Interrupts the polling thread and clears its flag. The flag is needed because an interrupt
	 * caught in Thread.sleep clears the thread's interrupted status, so the loop relies on the
	 * flag to exit. Clearing it also lets getEvent start a fresh thread on the next resume.
	 * Nothing happens if the thread never started or has already ended.
	 */
	private void stopGetEvent() {
		if(mtr_GetEvent != null) {
			if(mtr_GetEvent.isAlive()) {
				mtr_GetEvent.interrupt();
				
				mb_IsRunGetEvent = false;
			}
		}
	}
	
	/**
	 * Same stop pattern for the daily firmware check thread.
	 */
	private void stopCheckFw() {
		if(mtr_CheckFw != null) {
			if(mtr_CheckFw.isAlive()) {
				mtr_CheckFw.interrupt();
				
				mb_IsRunCheckFw = false;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops the services as on app close; audio keeps running if it is playing.
		this.closeAllService();
		
		// Remove Cache Folder
		File fCacheFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/WiFiDAS/.Cache");
		// Removes the cache folder created in initialize; the OpenIn folder is removed through its
		// own LocalAPI routine.
		localAPI.deleteFolder(fCacheFolder);
		
		// Remove OpenIn Folder
		File fOpenInFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/WiFiDAS/.OpenIn");
		localAPI.deleteOpenInFolder(fOpenInFolder);
		
		// The receivers were registered in onCreate; unregistering one that is not registered
		// throws IllegalArgumentException.
		unRegisterReceiver();
	}
	
	@Override
	public void onSwitchClick() {
		if(mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(fly_Headlines);
		}
		
		BaseFragment baseFragment = null;
		
		switch(mNowCategory) {
		case PALBUM:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("palbumFragment");
			break;
		case PHOTO:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("photoFragment");
			break;
		case ARTIST:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioArtistFragment");
			break;
		case MALBUM:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioAlbumFragment");
			break;
		case SONG:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioSongFragment");
			break;
		case PLAYLIST:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioPlaylistFragment");
			break;
		case PLAYLIST_SONG:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioPlaylistSongFragment");
			break;
		case GENRE:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioGenreFragment");
			break;
		case VIDEO:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("videoFragment");
			break;
		case FILE:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("fileFragment");
			break;
		default:
			break;
		}
		if(baseFragment != null) {
			baseFragment.reload(true);
		}
	}
	
	@Override
	public void onCategorySelected(Category category, Object data) {
		// runChangeView and closeEditMenu run before mNowCategory changes, so they act on the
		// fragment being left. runChangeView is skipped when the same category is selected again.
		if(mNowCategory != category) {
			runChangeView();
		}
		closeEditMenu();
		// Clears the shared lists so the next fragment starts without entries from the previous
		// one.
		DataList.clearAll();
		mNowCategory = category;
		
		// Keeps the highlighted group in the headline list in step with the category.
		HeadlinesFragment.setGroupFocus(mNowCategory);
		
		if(mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(fly_Headlines);
		}
		
		switch(mNowCategory) {
		case PALBUM:
			// Top-level media and file categories clear the media database first; detail
			// categories such as PHOTO or ARTIST_SONG do not.
			MediaContentProviderUtil.removeDB();
			
			// A fragment is created only when none with this tag is attached. Selecting the
			// category again keeps the existing fragment and ignores data, and replace removes
			// whatever fragment held fly_Container.
			if(getSupportFragmentManager().findFragmentByTag("palbumFragment") == null) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(
						R.anim.appear,
						R.anim.disappear
				);
				transaction.replace(R.id.fly_Container, new PAlbumFragment(), "palbumFragment");
				transaction.commit();
			}
			break;
		case PHOTO:
			if(getSupportFragmentManager().findFragmentByTag("photoFragment") == null) {
				PhotoFragment photoFragment = new PhotoFragment();
				// data must be a PAlbumData here, and its title reaches PhotoFragment as
				// bundle_palbum_name. Without data the fragment gets no arguments.
				if(data != null) {
					Bundle palbumBundle = new Bundle();
					palbumBundle.putString("bundle_palbum_name", ((PAlbumData) data).getTitle());
					photoFragment.setArguments(palbumBundle);
				}
				
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(
						R.anim.appear,
						R.anim.disappear
				);
				transaction.replace(R.id.fly_Container, photoFragment, "photoFragment");
				transaction.commit();
			}
			break;
		case ARTIST:
			MediaContentProviderUtil.removeDB();
			
			if(getSupportFragmentManager().findFragmentByTag("audioArtistFragment") == null) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(
						R.anim.appear,
						R.anim.disappear
				);
				transaction.replace(R.id.fly_Container, new AudioArtistFragment(), "audioArtistFragment");
				transaction.commit();
			}
			break;
		case ARTIST_SONG:
			if(getSupportFragmentManager().findFragmentByTag("audioArtistSongFragment") == null) {
				AudioArtistSongFragment audioArtistSongFragment = new AudioArtistSongFragment();
				// Example: choosing an artist passes its ArtistData, whose title and ID become
				// bundle_artist_name and bundle_artist_id for the song list.
				if(data != null) {
					Bundle artistBundle = new Bundle();
					artistBundle.putString("bundle_artist_name", ((ArtistData) data).getTitle());
					artistBundle.putInt("bundle_artist_id", ((ArtistData) data).getID());
					audioArtistSongFragment.setArguments(artistBundle);
				}
				
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(
						R.anim.appear,
						R.anim.disappear
				);
				transaction.replace(R.id.fly_Container, audioArtistSongFragment, "audioArtistSongFragment");
				transaction.commit();
			}
			break;
		case MALBUM:
			MediaContentProviderUtil.removeDB();
			
			if(getSupportFragmentManager().findFragmentByTag("audioAlbumFragment") == null) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(
						R.anim.appear,
						R.anim.disappear
				);
				transaction.replace(R.id.fly_Container, new AudioAlbumFragment(), "audioAlbumFragment");
				transaction.commit();
			}
			break;
		case MALBUM_SONG:
			if(getSupportFragmentManager().findFragmentByTag("audioAlbumSongFragment") == null) {
				AudioAlbumSongFragment audioAlbumSongFragment = new AudioAlbumSongFragment();
				// Album songs carry the album's name and ID plus the ID of its artist.
				if(data != null) {
					Bundle albumBundle = new Bundle();
					albumBundle.putString("bundle_album_name", ((MAlbumData) data).getTitle());
					albumBundle.putInt("bundle_album_id", ((MAlbumData) data).getID());
					albumBundle.putInt("bundle_artist_id", ((MAlbumData) data).getArtistID());
					audioAlbumSongFragment.setArguments(albumBundle);
				}
				
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(
						R.anim.appear,
						R.anim.disappear
				);
				transaction.replace(R.id.fly_Container, audioAlbumSongFragment, "audioAlbumSongFragment");
				transaction.commit();
			}
			break;
		case SONG:
			MediaContentProviderUtil.removeDB();
			
			if(getSupportFragmentManager().findFragmentByTag("audioSongFragment") == null) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(
						R.anim.appear,
						R.anim.disappear
				);
				transaction.replace(R.id.fly_Container, new AudioSongFragment(), "audioSongFragment");
				transaction.commit();
			}
			break;
		case PLAYLIST:
			if(getSupportFragmentManager().findFragmentByTag("audioPlaylistFragment") == null) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(
						R.anim.appear,
						R.anim.disappear
				);
				transaction.replace(R.id.fly_Container, new AudioPlaylistFragment(), "audioPlaylistFragment");
				transaction.commit();
			}
			break;
		case PLAYLIST_SONG:
			if(getSupportFragmentManager().findFragmentByTag("audioPlaylistSongFragment") == null) {
				AudioPlaylistSongFragment audioPlaylistSongFragment = new AudioPlaylistSongFragment();
				// The playlist entry is cast to MAlbumData, and only its title is passed, as
				// bundle_playlist_name.
				if(data != null) {
					Bundle albumBundle = new Bundle();
					albumBundle.putString("bundle_playlist_name", ((MAlbumData) data).getTitle());
					audioPlaylistSongFragment.setArguments(albumBundle);
				}
				
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(
						R.anim.appear,
						R.anim.disappear
				);
				transaction.replace(R.id.fly_Container, audioPlaylistSongFragment, "audioPlaylistSongFragment");
				transaction.commit();
			}
			break;
		case GENRE:
			MediaContentProviderUtil.removeDB();
			
			if(getSupportFragmentManager().findFragmentByTag("audioGenreFragment") == null) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(
						R.anim.appear,
						R.anim.disappear
				);
				transaction.replace(R.id.fly_Container, new AudioGenreFragment(), "audioGenreFragment");
				transaction.commit();
			}
			break;
		case GENRE_SONG:
			if(getSupportFragmentManager().findFragmentByTag("audioGenreSongFragment") == null) {
				AudioGenreSongFragment audioGenreSongFragment = new AudioGenreSongFragment();
				if(data != null) {
					Bundle genreBundle = new Bundle();
					genreBundle.putString("bundle_genre_name", ((GenreData) data).getTitle());
					genreBundle.putInt("bundle_genre_id", ((GenreData) data).getID());
					audioGenreSongFragment.setArguments(genreBundle);
				}
				
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(
						R.anim.appear,
						R.anim.disappear
				);
				transaction.replace(R.id.fly_Container, audioGenreSongFragment, "audioGenreSongFragment");
				transaction.commit();
			}
			break;
		case VIDEO:
			MediaContentProviderUtil.removeDB();
			
			if(getSupportFragmentManager().findFragmentByTag("videoFragment") == null) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(
						R.anim.appear,
						R.anim.disappear
				);
				transaction.replace(R.id.fly_Container, new VideoFragment(), "videoFragment");
				transaction.commit();
			}
			break;
		case FILE:
			MediaContentProviderUtil.removeDB();
			
			if(getSupportFragmentManager().findFragmentByTag("fileFragment") == null) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(
						R.anim.appear,
						R.anim.disappear
				);
				transaction.replace(R.id.fly_Container, new FileFragment(), "fileFragment");
				transaction.commit();
			}
			break;
		case TRANSFER:
			if(getSupportFragmentManager().findFragmentByTag("transferFragment") == null) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(
						R.anim.appear,
						R.anim.disappear
				);
				transaction.replace(R.id.fly_Container, new TransferFragment(), "transferFragment");
				transaction.commit();
			}
			break;
		case INTERNET:
			if(getSupportFragmentManager().findFragmentByTag("internetConnectionFragment") == null) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(
						R.anim.appear,
						R.anim.disappear
				);
				transaction.replace(R.id.fly_Container, new InternetConnectionFragment(), "internetConnectionFragment");
				transaction.commit();
			}
			break;
		case AUTO_UPLOAD:
			if(getSupportFragmentManager().findFragmentByTag("autoUploadFragment") == null) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(
						R.anim.appear,
						R.anim.disappear
				);
				transaction.replace(R.id.fly_Container, new AutoUploadFragment(), "autoUploadFragment");
				transaction.commit();
			}
			break;
		case SETTING:
			if(getSupportFragmentManager().findFragmentByTag("settingFragment") == null) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(
						R.anim.appear,
						R.anim.disappear
				);
				transaction.replace(R.id.fly_Container, new SettingFragment(), "settingFragment");
				transaction.commit();
			}
			break;
		case SETTING_CONNECTION:
			if(getSupportFragmentManager().findFragmentByTag("settingConnectionFragment") == null) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(
						R.anim.appear,
						R.anim.disappear
				);
				transaction.replace(R.id.fly_Container, new SettingConnectionFragment(), "settingConnectionFragment");
				transaction.commit();
			}
			break;
		case SETTING_CONNECTION_REGISTER:
			if(getSupportFragmentManager().findFragmentByTag("settingConnectionRegisterFragment") == null) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(
						R.anim.appear,
						R.anim.disappear
				);
				transaction.replace(R.id.fly_Container, new SettingConnectionRegisterFragment(), "settingConnectionRegisterFragment");
				transaction.commit();
			}
			break;
		case SETTING_STATUS:
			if(getSupportFragmentManager().findFragmentByTag("settingStatusFragment") == null) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(
						R.anim.appear,
						R.anim.disappear
				);
				transaction.replace(R.id.fly_Container, new SettingStatusFragment(), "settingStatusFragment");
				transaction.commit();
			}
			break;
		case SETTING_WIFI:
			if(getSupportFragmentManager().findFragmentByTag("settingWifiFragment") == null) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(
						R.anim.appear,
						R.anim.disappear
				);
				transaction.replace(R.id.fly_Container, new SettingWifiFragment(), "settingWifiFragment");
				transaction.commit();
			}
			break;
		case SETTING_POWER_SAVING:
			if(getSupportFragmentManager().findFragmentByTag("settingPowerSavingFragment") == null) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(
						R.anim.appear,
						R.anim.disappear
				);
				transaction.replace(R.id.fly_Container, new SettingPowerSavingFragment(), "settingPowerSavingFragment");
				transaction.commit();
			}
			break;
		case SETTING_ABOUT:
			if(getSupportFragmentManager().findFragmentByTag("settingAboutFragment") == null) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(
						R.anim.appear,
						R.anim.disappear
				);
				transaction.replace(R.id.fly_Container, new SettingAboutFragment(), "settingAboutFragment");
				transaction.commit();
			}
			break;
		case SETTING_ABOUT_LICENCE:
			if(getSupportFragmentManager().findFragmentByTag("settingAboutLicenceFragment") == null) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(
						R.anim.appear,
						R.anim.disappear
				);
				transaction.replace(R.id.fly_Container, new SettingAboutLicenceFragment(), "settingAboutLicenceFragment");
				transaction.commit();
			}
			break;
		case SETTING_HELP:
			if(getSupportFragmentManager().findFragmentByTag("settingHelpFragment") == null) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(
						R.anim.appear,
						R.anim.disappear
				);
				transaction.replace(R.id.fly_Container, new SettingHelpFragment(), "settingHelpFragment");
				transaction.commit();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Tells the current media or file fragment to refresh its layout; the transfer, internet,
	 * auto-upload and settings categories are skipped.
	 */
	private void runChangeView() {
		BaseFragment baseFragment = null;
		
		switch(mNowCategory) {
		case PALBUM:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("palbumFragment");
			break;
		case PHOTO:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("photoFragment");
			break;
		case ARTIST:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioArtistFragment");
			break;
		case ARTIST_SONG:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioArtistSongFragment");
			break;
		case MALBUM:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioAlbumFragment");
			break;
		case MALBUM_SONG:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioAlbumSongFragment");
			break;
		case SONG:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioSongFragment");
			break;
		case PLAYLIST:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioPlaylistFragment");
			break;
		case PLAYLIST_SONG:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioPlaylistSongFragment");
			break;
		case GENRE:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioGenreFragment");
			break;
		case GENRE_SONG:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioGenreSongFragment");
			break;
		case VIDEO:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("videoFragment");
			break;
		case FILE:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("fileFragment");
			break;
		default:
			break;
		}
		if(baseFragment != null) {
			baseFragment.runChangeView();
		}
	}
	
	/**
	 * Closes the edit menu on the current BaseFragment if one is attached; onCategorySelected
	 * calls it before the category changes, and reload calls it before reloading.
	 */
	private void closeEditMenu() {
		BaseFragment baseFragment = null;
		
		switch(mNowCategory) {
		case PALBUM:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("palbumFragment");
			break;
		case PHOTO:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("photoFragment");
			break;
		case ARTIST:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioArtistFragment");
			break;
		case ARTIST_SONG:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioArtistSongFragment");
			break;
		case MALBUM:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioAlbumFragment");
			break;
		case MALBUM_SONG:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioAlbumSongFragment");
			break;
		case SONG:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioSongFragment");
			break;
		case PLAYLIST:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioPlaylistFragment");
			break;
		case PLAYLIST_SONG:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioPlaylistSongFragment");
			break;
		case GENRE:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioGenreFragment");
			break;
		case GENRE_SONG:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioGenreSongFragment");
			break;
		case VIDEO:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("videoFragment");
			break;
		case FILE:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("fileFragment");
			break;
		default:
			break;
		}
		if(baseFragment != null) {
			baseFragment.closeEditMenu();
		}
	}
	
	@Override
	public void onHomeMenuClick() {
		// The drawer listener keeps mb_IsShowHomeMenu current, so the button toggles the drawer's
		// actual state.
		if(mb_IsShowHomeMenu) {
			mDrawerLayout.closeDrawer(fly_Headlines);
		} else {
			mDrawerLayout.openDrawer(fly_Headlines);
		}
	}
	
	@Override
	public FileTopBar getActionTitleBar() {
		return com_TitleBar != null ? com_TitleBar : null;
	}
	
	@Override
	public void onLockSideMenu(boolean isLock) {
		if(mDrawerLayout != null) {
			if(isLock) {
				// LOCK_MODE_LOCKED_CLOSED keeps the drawer closed, so the user cannot open it
				// until it is unlocked.
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			} else {
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}
		}
	}

	@Override
	public void onUpdateTransferList() {
		// Only an attached TransferFragment is updated; on other screens the call has no effect.
		TransferFragment transferFragment = (TransferFragment) getSupportFragmentManager().findFragmentByTag("transferFragment");
		if(transferFragment != null) {
			transferFragment.onUpdateTransferList();
		}
	}
	
	@Override
	public void reload(boolean isRoot) {
		if(mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(fly_Headlines);
		}
		
		BaseFragment baseFragment = null;
		
		switch(mNowCategory) {
		case PALBUM:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("palbumFragment");
			break;
		case PHOTO:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("photoFragment");
			break;
		case ARTIST:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioArtistFragment");
			break;
		case ARTIST_SONG:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioArtistSongFragment");
			break;
		case MALBUM:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioAlbumFragment");
			break;
		case MALBUM_SONG:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioAlbumSongFragment");
			break;
		case SONG:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioSongFragment");
			break;
		case PLAYLIST:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioPlaylistFragment");
			break;
		case PLAYLIST_SONG:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioPlaylistSongFragment");
			break;
		case GENRE:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioGenreFragment");
			break;
		case GENRE_SONG:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioGenreSongFragment");
			break;
		case VIDEO:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("videoFragment");
			break;
		case FILE:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("fileFragment");
			break;
		default:
			break;
		}
		if(baseFragment != null) {
			baseFragment.closeEditMenu();
			baseFragment.reload(isRoot);
		}
	}
	
	/**
	 * Returns null for the transfer, internet, auto-upload and settings categories, which use
	 * OtherFragment; the dialog callbacks below then have no effect.
	 */
	public BaseFragment getCurrentFragment() {
		BaseFragment baseFragment = null;
		
		switch(mNowCategory) {
		case PALBUM:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("palbumFragment");
			break;
		case PHOTO:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("photoFragment");
			break;
		case ARTIST:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioArtistFragment");
			break;
		case ARTIST_SONG:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioArtistSongFragment");
			break;
		case MALBUM:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioAlbumFragment");
			break;
		case MALBUM_SONG:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioAlbumSongFragment");
			break;
		case SONG:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioSongFragment");
			break;
		case PLAYLIST:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioPlaylistFragment");
			break;
		case PLAYLIST_SONG:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioPlaylistSongFragment");
			break;
		case GENRE:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioGenreFragment");
			break;
		case GENRE_SONG:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("audioGenreSongFragment");
			break;
		case VIDEO:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("videoFragment");
			break;
		case FILE:
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("fileFragment");
			break;
		default:
			break;
		}
		return baseFragment;
	}
	
	/**
	 * The APK download result reaches only the file screen; if the current category is not FILE,
	 * it goes nowhere.
	 */
	public void downloadAPKComplete(String downloadTarget) {
		BaseFragment baseFragment = null;
		
		if(mNowCategory == Category.FILE) {
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("fileFragment");
		}
		if(baseFragment != null) {
			baseFragment.downloadAPKComplete(downloadTarget);
		}
	}
	
	/**
	 * Document results go to the file or photo screen, whichever is current.
	 */
	public void downloadDocumentComplete(String downloadTarget) {
		BaseFragment baseFragment = null;
		
		if(mNowCategory == Category.FILE) {
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("fileFragment");
		} else if(mNowCategory == Category.PHOTO) {
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("photoFragment");
		}
		if(baseFragment != null) {
			baseFragment.downloadDocumentComplete(downloadTarget);
		}
	}
	
	/*
	 * 顯示關閉確認框
	 */
	private void showCloseDialog() {
		// The dialog is not cancelable, so the user must pick a button. The positive button
		// carries the cancel label and only dismisses. The negative button carries the OK label,
		// closes the services and finishes the activity.
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.dialog_title_close_app);
		dialog.setMessage(R.string.dialog_msg_confirm_close_app);
		dialog.setIcon(android.R.drawable.ic_lock_power_off);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.default_btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.default_btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				closeAllService();
				dialog.dismiss();
				finish();
				overridePendingTransition(R.anim.appear, R.anim.disappear);
			}
		});
		dialog.show();
	}
	
	/*
	 * 取得連線資訊
	 */
	private void runStartSession() {
		// The thread only posts connectedCheck to mHandler with a one-second delay, so the check
		// itself runs on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 執行connect
				mHandler.postDelayed(connectedCheck, 1 * 1000);
			}
		}).start();
	}
	/**
	 * Posted from onResume only when auto upload is enabled.
	 */
	private Runnable sendAutoUploadStart = new Runnable() {
		@Override
		public void run() {
			GlobalVariables.sendAutoUploadStart(mContext);
		}
	};
	private Runnable connectedCheck = new Runnable() {
		@Override
		public void run() {
			// When connected, it logs in as admin if auto upload is on, then fetches system info,
			// client location and power-saving state off the main thread.
			if(GlobalVariables.mbDriveIsConnected) {
				if(GlobalVariables.mbAutoUploadEnable) {
					runAdminLogin();
				}
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						driveAPI.getSystemInfo();
						// Posted between the requests so the firmware check on the main thread
						// runs after getSystemInfo has returned.
						mHandler.post(checkFwUpgrade);
						driveAPI.getClientLocation();
						driveAPI.getPWSaving();
					}
				}).start();
			} else {
				// Not connected while drive mode was saved: the user is told, drive mode is turned
				// off, and the current fragment reloads.
				if(GlobalVariables.mbIsDrive) {
					ShowToast.Short(mContext, getString(R.string.toast_connect_to_server));
					GlobalVariables.mbIsDrive = false;
					reload(false);
				}
			}
			
			// Runs whether or not the drive is connected.
			HeadlinesFragment.displayLocale(false);
		}
	};
	
	// Runs the firmware check on the UI thread
	private Runnable checkFwUpgrade = new Runnable() {
		@Override
		public void run() {
			HomeActivity.this.checkFwUpgrade();
		}
	};
	
	/*
	 * 執行連線登入
	 */
	private void runAdminLogin() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Login runs on its own thread with the password held in GlobalVariables.
				driveAPI.adminLogin(GlobalVariables.msDriveAdminPassword);
			}
		}).start();
	}
	
	/*
	 * 取得目前連線的位置
	 */
	private void getClientLocation() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each of these request helpers starts a new thread so the drive call does not
				// block the main thread.
				driveAPI.getClientLocation();
			}
		}).start();
	}
	
	/*
	 * 取得目前韌體版本
	 */
	private void getSystemInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				driveAPI.getSystemInfo();
				// After the system info arrives, the firmware check is posted back to the main
				// thread.
				mHandler.post(checkFwUpgrade);
			}
		}).start();
	}
	
	/*
	 * 取得目前省電狀態
	 */
	private void getPWSaving() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				driveAPI.getPWSaving();
			}
		}).start();
	}
	
	/*
	 * 取得系統訊息事件
	 */
	private Runnable showEventToast = new Runnable() {
		@Override
		public void run() {
			// Ignores empty and "none" IDs, and any event read after polling was stopped. Only
			// battery, mount and umount show a toast; all other IDs pass silently.
			if(!me_Item.getEventID().equals("none") && !me_Item.getEventID().equals("")) {
				if(mb_IsRunGetEvent) {
					if(me_Item.getEventID().equals("battery")) {
						ShowToast.Long(mContext, getString(R.string.toast_event_low_battery));
					} else if(me_Item.getEventID().equals("mount")) {
						ShowToast.Long(mContext, getString(R.string.toast_event_mount));
					} else if(me_Item.getEventID().equals("umount")) {
						ShowToast.Long(mContext, getString(R.string.toast_event_unmount));
					}
				}
			}
		}
	};
	private void getEvent() {
		// Guards against a second poller; the flag is set by the thread itself once it runs.
		if(!mb_IsRunGetEvent) {
			mtr_GetEvent = new Thread(new Runnable() {
				@Override
				public void run() {
					mb_IsRunGetEvent = true;
					
					while(true) {
						// 執行取得事件
						if(GlobalVariables.mbDriveIsConnected) {
							// Assigned to the shared field that showEventToast reads.
							me_Item = driveAPI.getEvent();
							
							// An empty ID together with an empty value counts as a failed request
							// and waits 10 seconds before the toast post and the next request. A
							// non-empty result goes straight to the next request with no pause in
							// this loop.
							if(me_Item.getEventID().equals("") && me_Item.getEventValue().equals("")) {
								// 事件取得失敗
								runSleep();
							}
							mHandler.post(showEventToast);
						} else {
							runSleep();
						}
						
						// Checked after each round. An interrupt that lands during sleep clears
						// the interrupted status, so in that case runSleep clears the flag
						// instead.
						if(Thread.currentThread().isInterrupted() || !mb_IsRunGetEvent) {
							return;
						}
					}
				}
				
				private void runSleep() {
					try {
						// 1000 * 10 ms is 10 seconds.
						Thread.sleep(1000 * 10);
					} catch (Exception e) {
						// An interrupt during sleep ends up here; clearing the flag makes the loop
						// return at its next check.
						mb_IsRunGetEvent = false;
					}
				}
			});
			mtr_GetEvent.start();
		}
	}
	
	/*
	 * 檢查是否有韌體更新
	 */
	private void checkFwUpgrade() {
		// Runs on the main thread after getSystemInfo. If the drive is connected and reports a
		// version below the workable one, the app must restart; otherwise a daily check thread
		// starts, unless one is already running.
		if(!mb_IsRunCheckFw) {
			int workableFW = FwUpgrade.getIntVersion(FwUpgrade.getWorkableFwVersion());
			int nowFW = FwUpgrade.getIntVersion(GlobalVariables.msDriveFWVersion);
			// Example: a workable version of 5 and a drive version of 3 give 5 > 3, so the
			// force-close dialog shows. A drive version of 0 skips the comparison and goes to the
			// check loop.
			if(GlobalVariables.mbDriveIsConnected && nowFW != 0 && workableFW > nowFW) {
				showForceCloseDialog();
			} else {
				mtr_CheckFw = new Thread(new Runnable() {
					@Override
					public void run() {
						mb_IsRunCheckFw = true;
						
						while(true) {
							// 執行韌體版本檢查
							FwUpgrade.autoCheckFWVersion(true);
							
							runSleep();
							
							if(Thread.currentThread().isInterrupted() || !mb_IsRunCheckFw) {
								return;
							}
						}
					}
					
					private void runSleep() {
						try {
							// 1000 * 60 * 60 * 24 ms is 86,400,000 ms, one day between checks.
							Thread.sleep(1000 * 60 * 60 * 24);
						} catch (Exception e) {
							// Clearing the flag ends the loop after an interrupt, as in the event
							// poller.
							mb_IsRunCheckFw = false;
						}
					}
				});
				mtr_CheckFw.start();
			}
		}
	}
	
	/*
	 * 顯示強制關閉確認框
	 */
	private void showForceCloseDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.dialog_title_force_close_app);
		dialog.setMessage(R.string.dialog_msg_restart_app);
		// Not cancelable and with only an OK button, so the only way out is closing the services
		// and finishing.
		dialog.setCancelable(false);
		dialog.setNegativeButton(R.string.default_btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				closeAllService();
				dialog.dismiss();
				finish();
				overridePendingTransition(R.anim.appear, R.anim.disappear);
			}
		});
		dialog.show();
	}
	
	/*
	 * 通訊錯誤處裡
	 */
	private ProtocolHandlerInterface protocol = new ProtocolHandlerInterface() {
		@Override
		public void successCallback(int RequestID) {
			
		}
		
		@Override
		public void errorCallback(int ErrorCode) {
			// Every protocol error from driveAPI is handed to errorCodeProcess with this
			// activity's context; success callbacks do nothing.
			driveAPI.errorCodeProcess(mContext, ErrorCode);
		}
	};
	
	/**
	 * Dialog cancels are ignored; positive, negative and list results are forwarded to the current
	 * BaseFragment.
	 */
	@Override
	public void onCancelled(int requestCode) {
		
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		BaseFragment baseFragment = getCurrentFragment();
		if(baseFragment != null) {
			baseFragment.onPositiveButtonClicked(requestCode);
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		BaseFragment baseFragment = getCurrentFragment();
		if(baseFragment != null) {
			baseFragment.onNegativeButtonClicked(requestCode);
		}
	}

	@Override
	public void onListItemSelected(int requestCode, long positionId, String value, int number) {
		BaseFragment baseFragment = getCurrentFragment();
		if(baseFragment != null) {
			baseFragment.onListItemSelected(requestCode, positionId, value, number);
		}
	}
	
	/*
	 * 接收器
	 */
	private scanDBReceiver sdr_Receiver;
	/**
	 * Kept as fields so unRegisterReceiver can remove the same instances that were registered.
	 */
	private TransferServiceReceiver tsr_Receiver;
	
	/*
	 * 註冊接收器
	 */
	private void registerReceiver() {
		// Both receivers are registered on the activity's own context with custom action strings
		// and stay registered from onCreate to onDestroy.
		tsr_Receiver = new TransferServiceReceiver();
		IntentFilter tsr_Filter = new IntentFilter();
		tsr_Filter.addAction("jp.belviren.ministationair2.service.TransferService.FileListUpdate");
		this.mContext.registerReceiver(tsr_Receiver, tsr_Filter);
		
		sdr_Receiver = new scanDBReceiver();
		IntentFilter sdr_Filter = new IntentFilter();
		sdr_Filter.addAction("jp.belviren.ministationair2.receiver.SDMountReceiver");
		this.mContext.registerReceiver(sdr_Receiver, sdr_Filter);
	}
	
	/*
	 * 取消註冊接收器
	 */
	public void unRegisterReceiver() {
		mContext.unregisterReceiver(tsr_Receiver);
		mContext.unregisterReceiver(sdr_Receiver);
	}
	
	/*
	 * 傳輸服務接收器
	 */
	public class TransferServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The command comes from the int extra CMD. Only UI_FILE_LIST_UPDATE is handled, and
			// it reloads the current fragment without returning to its root.
			int CMD = intent.getExtras().getInt("CMD");
			
			switch(CMD) {
			case GlobalVariables.Broadcast.CMD_Transfer.UI_FILE_LIST_UPDATE:
				reload(false);
				break;
			}
		}
	}
	
	/*
	 * 資料庫掃描接收器
	 */
	public class scanDBReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int CMD = intent.getExtras().getInt("CMD");
			
			switch(CMD) {
			// Scan start shows the shared progress dialog if it is not already showing. Completion
			// dismisses it and reloads the current fragment from its root, so the list reflects
			// the rescanned database.
			case GlobalVariables.Broadcast.CMD_ScanDB.SCAN_DB_RECEIVER_START:
				if(mProgressDialog != null) {
					if(!mProgressDialog.isShowing()) {
						mProgressDialog.show();
					}
				}
				break;
			case GlobalVariables.Broadcast.CMD_ScanDB.SCAN_DB_RECEIVER_COMPLETED:
				if(mProgressDialog != null) {
					if(mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
				reload(true);
				break;
			}
		}
	}
	
}
