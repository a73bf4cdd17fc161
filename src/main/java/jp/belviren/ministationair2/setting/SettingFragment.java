/*
 * Builds the settings screen. It inflates the rows and wires them to one click listener. It reads
 * the saved slideshow interval and effect from private shared preferences into static fields of
 * PhotoPlayerDataCenter and shows them. The picker dialogs change those static fields directly,
 * and onPause writes them back, so this screen and the slideshow player share the same values.
 * Each resume starts a drive session on a worker thread and posts the result to the fragment's
 * Handler, which then updates the Wi-Fi status text and shows or hides the Wi-Fi settings row.
 * Shutdown uses the same pattern: work on a worker thread, then post the result.
 */
package jp.belviren.ministationair2.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.base.OtherFragment;
import jp.belviren.ministationair2.component.FileTopBar;
import jp.belviren.ministationair2.component.wheelview.ArrayWheelAdapter;
import jp.belviren.ministationair2.component.wheelview.WheelView;
import jp.belviren.ministationair2.fwupgrade.FwUpgrade;
import jp.belviren.ministationair2.fwupgrade.FwUpgradeHandlerInterface;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.ShowDialog;
import jp.belviren.ministationair2.global.ShowToast;
import jp.belviren.ministationair2.photo.player.PhotoPlayerDataCenter;

public class SettingFragment extends OtherFragment {
	public SettingFragment() {
	}

	private final String TAG = SettingFragment.class.getSimpleName();
	private final boolean DEBUG = false;

	private FileTopBar com_TitleBar;
	private LinearLayout lly_WifiStatus;
	private TextView txt_WiFiStatus;
	private LinearLayout lly_SlideshowInterval;
	private TextView txt_SlideshowIntervel;
	private LinearLayout lly_SlideshowEffect;
	private TextView txt_SlideshowEffect;
	private LinearLayout lly_WiFiDASStatus;
	private LinearLayout lly_WiFiDASSetting;
	private LinearLayout lly_PowerSaving;
	private LinearLayout lly_WiFiDASShutdown;
	private LinearLayout lly_InfoAbout;
	private LinearLayout lly_InfoHelp;
	private LinearLayout lly_FwCheck;
    private TextView txt_FwCheckDate;

	private TextView txt_WiFiSettings;
	private LinearLayout lly_WiFiSettings;
	
	/**
	 * Built once in findView and made non-cancelable, so the user cannot dismiss it while a
	 * shutdown request runs. runShutdown shows it and completedShutdown hides it.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Written by the shutdown worker thread and read by completedShutdown. The post to mHandler
	 * happens after the write, which is what hands the value over.
	 */
	private boolean mb_ShutdownSuccessful = false;
	/**
	 * Created when the fragment is constructed, so it posts to that thread's looper. Both
	 * background tasks post their completion runnables here, so those runnables touch the views on
	 * that looper rather than on the worker threads.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	public void setTopBarTitle() {
		// On large layouts the home menu button is hidden; otherwise it is shown. Back, search,
		// edit and option are hidden in both cases.
		if (GlobalVariables.mbIsLargeLayout) {
			com_TitleBar.img_HomeMenu.setVisibility(View.GONE);
		}
		else{
			com_TitleBar.img_HomeMenu.setVisibility(View.VISIBLE);
		}
		
		com_TitleBar.img_Back.setVisibility(View.GONE);
		com_TitleBar.txt_TitleName.setText(R.string.title_setting);
		com_TitleBar.img_Search.setVisibility(View.GONE);
		com_TitleBar.img_Edit.setVisibility(View.GONE);
		com_TitleBar.img_Option.setVisibility(View.GONE);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters. findView sets mContext and binds the views that setListener and
		// initialize use. restorePreferences runs before initialize so the labels show the saved
		// interval and effect rather than whatever the static fields held before.
		View convertView = findView(inflater, container);
		setListener();
		restorePreferences();
		initialize();
		// Registers the callback that refreshes the check date. The line below also shows the last
		// stored check date immediately, without waiting for a new check.
		FwUpgrade.setInitial(mContext, fwUpgradeHandlerInterface);
        txt_FwCheckDate.setText(localAPI.driveDateFormat(FwUpgrade.getCheckDate()));
		return convertView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the connection flag and the Wi-Fi label are refreshed each time
		// the screen comes back.
		sessionStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves the slideshow values on every pause, so changes made in the picker dialogs persist
		// even if the view is later destroyed.
		storePreferences();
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
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private View findView(LayoutInflater inflater, ViewGroup container) {
		// mContext is set here, before anything that reads it, including the progress dialog built
		// at the end of this method.
		mContext = getActivity();
		View convertView = inflater.inflate(R.layout.fragment_setting, container, false);
		
		com_TitleBar = (FileTopBar) convertView.findViewById(R.id.com_TitleBar);
		// When the host supplies its own title bar, the inflated one is hidden and the host's bar
		// replaces the field. setTopBarTitle and setListener then act on the host's bar.
		if (mCallback.getActionTitleBar() != null) {
			com_TitleBar.setVisibility(View.GONE);
			com_TitleBar = mCallback.getActionTitleBar();
		}
		
		lly_WifiStatus = (LinearLayout) convertView.findViewById(R.id.lly_WifiStatus);
		txt_WiFiStatus = (TextView) convertView.findViewById(R.id.txt_WiFiStatus);
		lly_SlideshowInterval = (LinearLayout) convertView.findViewById(R.id.lly_SlideshowInterval);
		txt_SlideshowIntervel = (TextView) convertView.findViewById(R.id.txt_SlideshowIntervel);
		lly_SlideshowEffect = (LinearLayout) convertView.findViewById(R.id.lly_SlideshowEffect);
		txt_SlideshowEffect = (TextView) convertView.findViewById(R.id.txt_SlideshowEffect);
		
		txt_WiFiSettings = (TextView) convertView.findViewById(R.id.txt_WiFiSettings);
		lly_WiFiSettings = (LinearLayout) convertView.findViewById(R.id.lly_WiFiSettings);
		
		lly_WiFiDASStatus = (LinearLayout) convertView.findViewById(R.id.lly_WiFiDASStatus);
		lly_WiFiDASSetting = (LinearLayout) convertView.findViewById(R.id.lly_WiFiDASSetting);
		lly_PowerSaving = (LinearLayout) convertView.findViewById(R.id.lly_PowerSaving);
		lly_WiFiDASShutdown = (LinearLayout) convertView.findViewById(R.id.lly_WiFiDASShutdown);
		lly_InfoAbout = (LinearLayout) convertView.findViewById(R.id.lly_InfoAbout);
		lly_InfoHelp = (LinearLayout) convertView.findViewById(R.id.lly_InfoHelp);
		lly_FwCheck = (LinearLayout) convertView.findViewById(R.id.lly_FwCheck);
        txt_FwCheckDate = (TextView) convertView.findViewById(R.id.txt_FwCheckDate);
		
		mProgressDialog = ShowDialog.getAlertProgress(mContext,
				mContext.getString(R.string.dialog_progress_loading_wait));
		mProgressDialog.setCancelable(false);

		return convertView;
	}

	private void setListener() {
		com_TitleBar.img_HomeMenu.setOnClickListener(img_OnClickListener);
		lly_WifiStatus.setOnClickListener(img_OnClickListener);
		lly_SlideshowInterval.setOnClickListener(img_OnClickListener);
		lly_SlideshowEffect.setOnClickListener(img_OnClickListener);
		lly_WiFiDASStatus.setOnClickListener(img_OnClickListener);
		lly_WiFiDASSetting.setOnClickListener(img_OnClickListener);
		lly_PowerSaving.setOnClickListener(img_OnClickListener);
		lly_WiFiDASShutdown.setOnClickListener(img_OnClickListener);
		lly_InfoAbout.setOnClickListener(img_OnClickListener);
		lly_InfoHelp.setOnClickListener(img_OnClickListener);
		lly_FwCheck.setOnClickListener(img_OnClickListener);
	}

	private void initialize(){
		setTopBarTitle();
		initialIntervalTime();
		initialEffectMode();
	}

	private void initialIntervalTime() {
		// The interval is kept in milliseconds and shown in seconds, so 3000 shows as 3. Integer
		// division drops any remainder, so 2500 would show as 2.
		int iIntervalTime = PhotoPlayerDataCenter.miSlideshowTime / 1000;
		String sIntervalTime = mContext.getString(R.string.setting_main_slideshow_interval_time);
		txt_SlideshowIntervel.setText(String.format(sIntervalTime, String.valueOf(iIntervalTime)));
	}

	private void initialEffectMode(){
		// Stays empty for a mode value outside the five listed constants, so the label is blanked
		// rather than left stale.
		String sEffectMode = "";
		switch (PhotoPlayerDataCenter.miSlideshowMode) {
		case PhotoPlayerDataCenter.SlideShow.Mode.FADE_IN_FADE_OUT:
			// fade in 
			sEffectMode = mContext.getString(R.string.dialog_msg_slideshow_mode_fade_in);
			break;

		case PhotoPlayerDataCenter.SlideShow.Mode.RIGHT_IN_LEFT_OUT:
			// slide in right 
			sEffectMode = mContext.getString(R.string.dialog_msg_slideshow_mode_slide_in_right);
			break;

		case PhotoPlayerDataCenter.SlideShow.Mode.LEFT_IN_RIGHT_OUT:
			// slide in left 
			sEffectMode = mContext.getString(R.string.dialog_msg_slideshow_mode_slide_in_left);
			break;

		case PhotoPlayerDataCenter.SlideShow.Mode.TOP_IN_BOTTOM_OUT:
			// slide in top 
			sEffectMode = mContext.getString(R.string.dialog_msg_slideshow_mode_slide_in_top);
			break;

		case PhotoPlayerDataCenter.SlideShow.Mode.BOTTOM_IN_TOP_OUT:
			// slide in bottom 
			sEffectMode = mContext.getString(R.string.dialog_msg_slideshow_mode_slide_in_bottom);
			break;

		default:
			break;
		}
		txt_SlideshowEffect.setText(sEffectMode);
	}

	private void restorePreferences() {
		// Uses the same preference file and keys as storePreferences. The effect falls back to
		// fade in/fade out when nothing was saved.
		SharedPreferences settings = mContext.getSharedPreferences("SAVE_PREF_SETTING", Activity.MODE_PRIVATE);
		PhotoPlayerDataCenter.miSlideshowMode = settings.getInt("SAVE_PREF_SLIDESHOW_MODE", PhotoPlayerDataCenter.SlideShow.Mode.FADE_IN_FADE_OUT);
		// The default of 2000 ms equals the first wheel entry, "2" seconds.
		PhotoPlayerDataCenter.miSlideshowTime  = settings.getInt("SAVE_PREF_SLIDESHOW_INTERVAL_TIME", 2000);
	}
	
	private void storePreferences(){
		SharedPreferences settings = mContext.getSharedPreferences("SAVE_PREF_SETTING", Activity.MODE_PRIVATE);
		// commit writes synchronously on the calling thread before returning.
		settings.edit().putInt("SAVE_PREF_SLIDESHOW_MODE", PhotoPlayerDataCenter.miSlideshowMode)
			.putInt("SAVE_PREF_SLIDESHOW_INTERVAL_TIME", PhotoPlayerDataCenter.miSlideshowTime).commit();
	}

	/**
	 * One listener serves the home button and the rows registered in setListener, dispatching on
	 * the view id. Rows that need the drive check GlobalVariables.mbDriveIsConnected, which
	 * sessionStart sets, and show a toast instead when it is false.
	 */
	private View.OnClickListener img_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.img_HomeMenu:
				mCallback.onHomeMenuClick();
				break;
				
			case R.id.lly_WifiStatus:
				mCallback.onCategorySelected(GlobalVariables.Category.SETTING_CONNECTION, null);
				break;

			case R.id.lly_SlideshowInterval:
				showIntervelTimeDialog();
				break;

			case R.id.lly_SlideshowEffect:
				showEffectModeDialog();
				break;
				
			case R.id.lly_WiFiDASStatus:
				if (GlobalVariables.mbDriveIsConnected) {					
					mCallback.onCategorySelected(GlobalVariables.Category.SETTING_STATUS, null);	
				}
				else{
					ShowToast.Short(mContext, getString(R.string.toast_connect_to_server));
				}
				break;
				
			case R.id.lly_WiFiDASSetting:
				if (GlobalVariables.mbDriveIsConnected) {
					mCallback.onCategorySelected(GlobalVariables.Category.SETTING_WIFI, null);	
				}
				else{
					ShowToast.Short(mContext, getString(R.string.toast_connect_to_server));
				}
				break;

			case R.id.lly_PowerSaving:
				if (GlobalVariables.mbDriveIsConnected) {					
					mCallback.onCategorySelected(GlobalVariables.Category.SETTING_POWER_SAVING, null);	
				}
				else{
					ShowToast.Short(mContext, getString(R.string.toast_connect_to_server));
				}
				break;

			case R.id.lly_WiFiService:
				if (GlobalVariables.mbDriveIsConnected) {					
					mCallback.onCategorySelected(GlobalVariables.Category.SETTING_SERVICE, null);	
				}
				else{
					ShowToast.Short(mContext, getString(R.string.toast_connect_to_server));
				}
				break;

			case R.id.lly_WiFiDASShutdown:
				if (GlobalVariables.mbDriveIsConnected) {
					showShutdownConfirmDialog();
				}
				else{
					ShowToast.Short(mContext, getString(R.string.toast_connect_to_server));
				}
				break;
				
			case R.id.lly_InfoAbout:
				mCallback.onCategorySelected(GlobalVariables.Category.SETTING_ABOUT, null);	
				break;

			case R.id.lly_InfoHelp:
				mCallback.onCategorySelected(GlobalVariables.Category.SETTING_HELP, null);	
				break;

			case R.id.lly_FwCheck:
				// The date label is refreshed only when FwUpgrade calls successCallback on the
				// handler registered in onCreateView.
				FwUpgrade.checkFWVersion();
				break;

			default:
				break;
			}
		}
	};
	
	private void showIntervelTimeDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);	
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_number_picker, null);
		final WheelView wlv_Interval = (WheelView) view.findViewById(R.id.wlv_Interval);
		
		// Wheel values are seconds; the chosen value is multiplied by 1000 before it is stored.
		final String[] numbers  = new String[] {"2", "3", "5", "10"};
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, numbers);
		wlv_Interval.setViewAdapter(adapter);
		// The stored milliseconds are converted to seconds and snapped to a wheel index, so a
		// value not in the list still opens on a nearby entry.
		wlv_Interval.setCurrentItem(getCurrentItemIndex(PhotoPlayerDataCenter.miSlideshowTime / 1000));
		wlv_Interval.setVisibleItems(3);
		wlv_Interval.setCyclic(true);
		wlv_Interval.setEnabled(true);
		
		dialog.setTitle(R.string.dialog_title_interval_time);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setView(view);
		dialog.setCancelable(true);
		dialog.setNegativeButton(R.string.dialog_btn_select, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Reads the wheel's index at the moment the select button is pressed and looks up
				// its text to get the seconds, for example index 2 gives 5.
				int iIntervalTime = Integer.valueOf(numbers[wlv_Interval.getCurrentItem()]);
				String sIntervalTime = mContext.getString(R.string.setting_main_slideshow_interval_time);
				txt_SlideshowIntervel.setText(String.format(sIntervalTime, iIntervalTime));
				// Only the static field changes here; it reaches shared preferences when onPause
				// runs.
				PhotoPlayerDataCenter.miSlideshowTime = iIntervalTime * 1000;
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Maps seconds to an index in {2, 3, 5, 10}. Anything at or below 2 gives 0, exactly 3 gives
	 * 1, 4 or 5 gives 2, and anything above 5 gives 3. For example, 4 seconds opens on "5" and 7
	 * opens on "10".
	 */
	private int getCurrentItemIndex(int number) {
		int index;
		if (number <= 2) {
			index = 0;
		} 
		else if (number == 3) {
			index = 1;
		}
		else if (number <= 5) {
			index = 2;
		}
		else{
			index = 3;
		}
		
		return index;
	}
	
	private void showEffectModeDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);	
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_number_picker, null);
		final WheelView wlv_Interval = (WheelView) view.findViewById(R.id.wlv_Interval);
		
		// This order ties wheel index to mode value. The stored mode is used directly as the
		// starting index, and the chosen index is stored back as the mode.
		final String[] numbers  = new String[] {
				mContext.getString(R.string.dialog_msg_slideshow_mode_fade_in), 
				mContext.getString(R.string.dialog_msg_slideshow_mode_slide_in_right),
				mContext.getString(R.string.dialog_msg_slideshow_mode_slide_in_left),
				mContext.getString(R.string.dialog_msg_slideshow_mode_slide_in_top),
				mContext.getString(R.string.dialog_msg_slideshow_mode_slide_in_bottom)
		};
		
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, numbers);
		wlv_Interval.setViewAdapter(adapter);
		wlv_Interval.setCurrentItem(PhotoPlayerDataCenter.miSlideshowMode);
		wlv_Interval.setVisibleItems(3);
		wlv_Interval.setCyclic(true);
		wlv_Interval.setEnabled(true);
		
		dialog.setTitle(R.string.dialog_msg_slideshow_mode_effect);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setView(view);
		dialog.setCancelable(true);
		dialog.setNegativeButton(R.string.dialog_btn_select, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PhotoPlayerDataCenter.miSlideshowMode = wlv_Interval.getCurrentItem();
				// Reuses initialEffectMode to rebuild the label from the new static mode value.
				initialEffectMode();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showShutdownConfirmDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);	
		dialog.setTitle(R.string.dialog_title_shutdown_server);
		dialog.setMessage(R.string.dialog_msg_confirm_shutdown_server);
		dialog.setIcon(android.R.drawable.ic_lock_power_off);
		// Not cancelable, so the dialog closes only through one of its two buttons.
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.default_btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// The negative button carries the OK label and is the one that starts the shutdown; the
		// positive button only closes the dialog.
		dialog.setNegativeButton(R.string.default_btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				runShutdown();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void runShutdown() {
		// The progress dialog is shown only if it is not already showing, then the shutdown
		// request runs on a new worker thread.
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// driveAPI.shutdown runs on this worker thread, off the looper that owns the
				// views. Its result is stored before the post, so completedShutdown sees it.
				mb_ShutdownSuccessful = driveAPI.shutdown();
				mHandler.post(completedShutdown);
			}
		}).start();
	}
	
	private Runnable completedShutdown = new Runnable() {
		@Override
		public void run() {
			// Hides the progress dialog first, then reports the result stored by the worker as a
			// short toast.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			if (mb_ShutdownSuccessful) {
				ShowToast.Short(mContext, mContext.getString(R.string.toast_shutdown_successful));
			}
			else{
				ShowToast.Short(mContext, mContext.getString(R.string.toast_shutdown_failed));
			}
		}
	};
	
	private void sessionStart() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The connection flag is global, so the connection-gated rows in the click
				// listener see this result. Until this thread finishes, they use the previous
				// value.
				GlobalVariables.mbDriveIsConnected = driveAPI.startSession(false);
				
				if (GlobalVariables.mbDriveIsConnected) {
					// The client location is fetched only after a successful session start.
					driveAPI.getClientLocation();
				}
				
				mHandler.post(sessionStartCompleted);
			}
		}).start();
	}

	private Runnable sessionStartCompleted = new Runnable() {
		@Override
		public void run() {
			String sWiFiConnection = mContext.getString(R.string.setting_main_general_wifi_connection_status);
			String sStatus = mContext.getString(R.string.setting_main_general_wifi_connection_connected);

			// The label depends only on whether Wi-Fi is on, not on mbDriveIsConnected. When it is
			// on, the label shows the connected text with the SSID from GlobalVariables in
			// parentheses.
			if (discoveryAPI.checkWiFiOn(mContext)) {
				String sSSID = "( " + GlobalVariables.msDriveSSID + " )";
				txt_WiFiStatus.setText(String.format(sWiFiConnection, sStatus, sSSID));
			}
			else{
				txt_WiFiStatus.setText(mContext.getString(R.string.setting_connection_status_not_connected));
			}
			
			// Wi-Fi settings are shown only while connected in connect mode
			if (GlobalVariables.mbDriveIsConnected && GlobalVariables.mbDriveConnectMode) {
				txt_WiFiSettings.setVisibility(TextView.VISIBLE);
				lly_WiFiSettings.setVisibility(LinearLayout.VISIBLE);
			}
			else{
				txt_WiFiSettings.setVisibility(TextView.GONE);
				lly_WiFiSettings.setVisibility(LinearLayout.GONE);
			}
		}
	};

    /**
     * Called by FwUpgrade after a successful check. It reads the check date again so the label
     * shows the newest value.
     */
    private FwUpgradeHandlerInterface fwUpgradeHandlerInterface = new FwUpgradeHandlerInterface() {
        @Override
        public void successCallback() {
            txt_FwCheckDate.setText(localAPI.driveDateFormat(FwUpgrade.getCheckDate()));
        }
    };
}
