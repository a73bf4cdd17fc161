/*
 * Runs the launch screen: it rebuilds the local media database, finds and connects to a drive over
 * Wi-Fi, checks the drive's firmware, and then opens HomeActivity. Three flags, mIsScanComplete,
 * mIsGetSystemInfoComplete and mIsDiscoveryComplete, are set by separate paths: the media scan,
 * the drive session and firmware checks, and the dialogs that end discovery. Many of these paths
 * post closeLogoActivity, and it leaves the screen only once all three flags are true. Background
 * threads do the network and database work and hand results back through mHandler, so dialogs and
 * flag checks run on the main thread. Drive details travel between steps through GlobalVariables.
 */
package jp.belviren.ministationair2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.provider.Settings;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.ArrayList;

import jp.belviren.ministationair2.data.DataList;
import jp.belviren.ministationair2.data.model.DiscoveryData;
import jp.belviren.ministationair2.data.model.FWImgData;
import jp.belviren.ministationair2.data.provider.MediaContentProviderConstants;
import jp.belviren.ministationair2.data.provider.MediaContentProviderUtil;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.fwupgrade.FwDownloadActivity;
import jp.belviren.ministationair2.fwupgrade.FwUpgrade;
import jp.belviren.ministationair2.global.DiscoveryAPI;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.LocalAPI;
import jp.belviren.ministationair2.global.MediaScannerAPI;
import jp.belviren.ministationair2.global.ShowToast;
import jp.belviren.ministationair2.protocol.DriveAPI;
import jp.belviren.ministationair2.protocol.ProtocolHandlerInterface;

public class LogoActivity extends Activity{
	private final String TAG = LogoActivity.class.getSimpleName();
	private final boolean DEBUG = true;
	
	private Context mContext;
	private Handler	mHandler = new Handler();
	private Dialog mdg_AirplaneMode,mdg_OpenWiFi;

	private LocalAPI localAPI = new LocalAPI();
	private DriveAPI driveAPI;
	private DiscoveryAPI discoveryAPI = new DiscoveryAPI();
	private MediaContentProviderUtil mediaContentProviderUtil = new MediaContentProviderUtil();
	private MediaScannerAPI mediaScannerAPI = new MediaScannerAPI();
	//外部儲存體掃描
	private SQLiteDatabase mDB = null;
	private scanDBReceiver sdr_Receiver;
	private ArrayList<DiscoveryData> mDiscoveryList = new ArrayList<DiscoveryData>();
	private ArrayList<DiscoveryData> mFoundList = new ArrayList<DiscoveryData>();
	/**
	 * Completion and in-progress flags shared by the main thread, worker threads and the scan
	 * receiver. The three *Complete flags gate closeLogoActivity. mb_IsColseAPP stops a running
	 * discovery thread from posting its result after back is pressed.
	 */
	private boolean mIsScanComplete = false,mIsDiscoveryComplete = false,mIsGetSystemInfoComplete = false,mb_IsColseAPP=false,mb_IsRunDiscovery=false,mIsRunScanning=false;
	/**
	 * Firmware image info reported by the drive. It is written by the session thread and read
	 * later by checkNewFW and showNewFwDialog.
	 */
	private FWImgData fwData = new FWImgData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DEBUG) DebugMessage.i(TAG,":: onCreate()");	
		setContentView(R.layout.activity_logo);
		findView();
		
		// The old media database is removed before any scan starts, so the tables filled below
		// begin empty.
		MediaContentProviderUtil.removeDB();
		mediaScannerAPI.systemScan(mContext);
		
		localAPI.updateExternalStorageState();
		//內外部儲存體掃描
		if (GlobalVariables.mbExternalStorageWriteable && !mIsRunScanning) {
			mIsRunScanning=true;
			registerReceiver();
			// On KitKat and later, the scan is marked complete at once and the tables are refilled
			// here by scanLocalAllDB. On older versions, completion comes only from the
			// SCAN_DB_RECEIVER_COMPLETED broadcast that scanDBReceiver handles.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				mIsScanComplete=true;
				mDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
				MediaContentProviderConstants.mdb_Helper.clearTable(mDB, "photo_table");
				MediaContentProviderConstants.mdb_Helper.clearTable(mDB, "song_table");
				MediaContentProviderConstants.mdb_Helper.clearTable(mDB, "album_table");
				MediaContentProviderConstants.mdb_Helper.clearTable(mDB, "artist_table");
				MediaContentProviderConstants.mdb_Helper.clearTable(mDB, "genre_table");
				MediaContentProviderConstants.mdb_Helper.clearTable(mDB, "video_table");
				MediaContentProviderConstants.mdb_Helper.clearTable(mDB, "folder_table");
				MediaContentProviderConstants.mdb_Helper.clearTable(mDB, "other_table");
				scanLocalAllDB();
			}
		}
		FwUpgrade.setInitial(mContext, null);
		FwUpgrade.autoCheckFWVersion(true);
	}
	
	
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (DEBUG) DebugMessage.i(TAG,":: onConfigurationChanged()");	
		setContentView(R.layout.activity_logo);
	}

	/**
	 * Sets mContext and driveAPI. It must run before anything else in onCreate, because later
	 * steps pass mContext and the session uses driveAPI.
	 */
	private void findView() {
		mContext = this;
		driveAPI = new DriveAPI(protocol);
	}

	@Override
	protected void onResume() {
		super.onResume();		
		if (DEBUG) DebugMessage.i(TAG,":: onResume()");
		initialize();
	}

	/**
	 * Decides the first step of discovery. Airplane mode on shows that dialog, Wi-Fi off shows the
	 * Wi-Fi dialog, and otherwise runDiscovery starts. Without writable storage, only the storage
	 * alert is shown.
	 */
	private void initialize() {
		localAPI.updateExternalStorageState();								        //更新外部儲存體狀態
		localAPI.getScreenSize(mContext);                                           //取得螢幕解析度
		createQFlashFolder();
		DataList.clearAll();
		
		if (GlobalVariables.mbExternalStorageWriteable) {
			if (discoveryAPI.checkAirplaneModeOn(mContext)) 
				showAirplaneModeDialog();
			else if(!discoveryAPI.checkWiFiOn(mContext))
				showOpenWiFiDialog();
			else
				runDiscovery();
		} else {
			showAlertDialog();
		}
	}


	/**
	 * Creates a WiFiDAS folder under each of the three storage roots. A root set to "/" is
	 * skipped.
	 */
	private void createQFlashFolder(){
		//建立內部Q-Flash目錄
		if (!GlobalVariables.msAndroidInternalPath.equals("/")) {
			File fInternalQFlash = new File(GlobalVariables.msAndroidInternalPath,"/WiFiDAS");
			localAPI.createFolder(fInternalQFlash); 
		}
		//建立外部Q-Flash目錄
		if (!GlobalVariables.msAndroidExternalPath.equals("/")) {
			File fExternalQFlash = new File(GlobalVariables.msAndroidExternalPath,"/WiFiDAS");
			localAPI.createFolder(fExternalQFlash); 
		}
		//建立外部Q-Flash目錄
		if (!GlobalVariables.msAndroidExternalPath2.equals("/")) {
			File fExternalQFlash = new File(GlobalVariables.msAndroidExternalPath2,"/WiFiDAS");
			localAPI.createFolder(fExternalQFlash); 
		}
	}
	
	//掃描所有Local端DB
	private void scanLocalAllDB(){
		mIsRunScanning=true;
		new Thread(new Runnable() {
			public void run() {
				ArrayList<Object> items = new ArrayList<Object>();
				//取得Local圖片資料
				items = mediaContentProviderUtil.scanLocalPhotoDB(mContext);
				//Local圖片資料insert to SQLDB
				mediaContentProviderUtil.insert2PhotoDB(mContext,items);
		
				//取得Local音樂資料
				items = mediaContentProviderUtil.scanLocalAuidoDB(mContext);
				//Local音樂資料insert to SQLDB
				mediaContentProviderUtil.insert2AudioDB(mContext,items);
				
				//取得Local影片資料
				items = mediaContentProviderUtil.scanLocalVideoDB(mContext);
				//Local影片資料insert to SQLDB
				mediaContentProviderUtil.insert2VideoDB(mContext,items);

				mHandler.post(runUpdateLocalAllDB);
			}
		}).start();

	}
	
	//更新所有Local端DB
	private Runnable runUpdateLocalAllDB = new Runnable() {
		public void run() {
			mediaContentProviderUtil.updateLocalPhotoAlbumDB(mContext);
			mediaContentProviderUtil.updateLocalPhotoDB(mContext);
			mediaContentProviderUtil.updateLocalAudioDB(mContext);
			mediaContentProviderUtil.updateLocalVideoDB(mContext);
			mIsRunScanning=false;
			mIsScanComplete=true;
			mHandler.post(closeLogoActivity);

		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		if (DEBUG) DebugMessage.i(TAG,":: onPause()");
		if(mdg_AirplaneMode != null && mdg_AirplaneMode.isShowing())
			mdg_AirplaneMode.dismiss();
		if(mdg_OpenWiFi != null && mdg_OpenWiFi.isShowing())
			mdg_OpenWiFi.dismiss();
	}
	
	@Override
	public void onBackPressed() {
		mHandler.removeCallbacks(checkDiscoveryList);
		mHandler.removeCallbacks(closeLogoActivity);
		mb_IsColseAPP = true;	
		System.exit(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (DEBUG) DebugMessage.i(TAG,":: onDestroy()");
		// unRegisterReceiver checks for null, so calling it when no receiver was registered does
		// nothing.
		unRegisterReceiver();
		Debug.stopMethodTracing();
	}

	/**
	 * Cancel gives up on the drive: it marks system info and discovery complete and tries to close
	 * after 1500 ms, which still waits on the scan flag.
	 */
	private void showAirplaneModeDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.dialog_title_airplane_mode_enable);
		dialog.setMessage(R.string.dialog_msg_turn_off_airplane_mode);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.default_btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mIsGetSystemInfoComplete = true;
				mIsDiscoveryComplete = true;
				mHandler.postDelayed(closeLogoActivity, 1500);
			}
		});
		// The settings button is left out when GlobalVariables.msDeviceName matches the excluded
		// device name. Otherwise the button toggles airplane mode and opens Wi-Fi settings, and
		// onResume then checks again.
		if (!GlobalVariables.msDeviceName.equals("Amazon Kindle Fire"))
		{
			dialog.setNegativeButton(R.string.dialog_msg_btn_ok_wifi_setting,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					closeAirplaneMode();
					openSystemWiFiSetting();
				}
			});
		}
		mdg_AirplaneMode = dialog.show();
	}

	private void showOpenWiFiDialog() { 
		// Several paths call this: initialize, a discovery with no registered match, and a failed
		// session. The check stops a second copy from stacking while one is showing.
		if(mdg_OpenWiFi == null || !mdg_OpenWiFi.isShowing()){
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle(R.string.dialog_title_wifi_enable);
			dialog.setMessage(R.string.dialog_msg_connect_to_wifi);
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setCancelable(false);
			dialog.setPositiveButton(R.string.default_btn_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mIsGetSystemInfoComplete = true;
					mIsDiscoveryComplete = true;
					mHandler.postDelayed(closeLogoActivity, 1500);
				}
			});
			if (!GlobalVariables.msDeviceName.equals("Amazon Kindle Fire"))
			{
				dialog.setNegativeButton(R.string.dialog_msg_btn_ok_wifi_setting,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						openSystemWiFiSetting();
					}
				});
			}
			mdg_OpenWiFi = dialog.show();
		}
	}

	private void showAlertDialog() { 
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.dialog_title_not_found_external_storage);
		dialog.setMessage(R.string.dialog_msg_insert_an_sdcard);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setCancelable(false);
		// No scan can run without writable storage, so OK marks the scan complete. If a drive is
		// already connected, its registration is checked; otherwise the other flags are set and
		// the screen closes after 1.5 s.
		dialog.setNeutralButton(R.string.default_btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mIsScanComplete = true;
				if (GlobalVariables.mbDriveIsConnected)
					mHandler.post(checkRegisterList);
				else{
					mIsGetSystemInfoComplete = true;
					mIsDiscoveryComplete = true;
					mHandler.postDelayed(closeLogoActivity, 1500);
				}
			}
		});
		dialog.show();
	}

	private void runDiscovery(){
		// mb_IsRunDiscovery is set inside the worker thread and cleared after the result is
		// posted.
		if (!mb_IsRunDiscovery) {
			new Thread(new Runnable() {
				public void run() {
					mb_IsRunDiscovery = true;
					// The list is replaced, not merged, and mFoundList is cleared, so
					// checkDiscoveryList sees only this round's results.
					mDiscoveryList = discoveryAPI.getUDPList(mContext);
					mFoundList.clear();
					if (!mb_IsColseAPP) 
						mHandler.post(checkDiscoveryList);
					mb_IsRunDiscovery = false;
				}
			}).start();
		}
	}
	
	
	/**
	 * Precondition: mFoundList is not empty. It is called only when exactly one registered drive
	 * was found. The first entry becomes the current drive before the session starts.
	 */
	private void runRegisterDevice(){
		DiscoveryData dItem = mFoundList.get(0);
		GlobalVariables.msDriveMACAddress = dItem.getMACAddress();
		GlobalVariables.msDriveIP = dItem.getDeviceIP();
		GlobalVariables.msDriveSSID = dItem.getSSID();
		GlobalVariables.msDriveFWVersion = dItem.getFWVersion();
		
		runStartSession(false);
	}
	
	/**
	 * Picks the drive from the UDP discovery result. With no reply, the phone's own Wi-Fi MAC,
	 * gateway IP and SSID are used with an empty firmware version. With one reply, that drive is
	 * used. With several, only drives already registered in the database are kept.
	 */
	private Runnable checkDiscoveryList = new Runnable() {
		public void run() {
			if (mDiscoveryList.size() < 1) {
				GlobalVariables.msDriveMACAddress=discoveryAPI.getMACAddress(mContext);
				GlobalVariables.msDriveIP=discoveryAPI.getGateWayIP(mContext);
				GlobalVariables.msDriveSSID=discoveryAPI.getSSID(mContext);
				GlobalVariables.msDriveFWVersion="";
				runStartSession(true);
			} else if (mDiscoveryList.size() == 1) {
				DiscoveryData selectItem = mDiscoveryList.get(0);
				GlobalVariables.msDriveMACAddress = selectItem.getMACAddress();
				GlobalVariables.msDriveIP = selectItem.getDeviceIP();
				GlobalVariables.msDriveSSID = selectItem.getSSID();
				GlobalVariables.msDriveFWVersion = selectItem.getFWVersion();
				
				runStartSession(true);
			} else {
				// The inner loop matches on SSID and MAC. For example, discovered A, B, C against
				// registered B, C, D gives found B, C, and then the picker is shown.
				ArrayList<DiscoveryData> fList = mediaContentProviderUtil.getRegisterDataFormQueryDB(mContext);
				mFoundList.clear();
				for (int x = 0; x < mDiscoveryList.size(); x++){
					DiscoveryData sItem = mDiscoveryList.get(x);
					for (int y = 0; y < fList.size(); y++) {
						DiscoveryData rItem = fList.get(y);
						if (sItem.getSSID().equals(rItem.getSSID())
								&& sItem.getMACAddress().equals(
										rItem.getMACAddress())) {
							// A drive reported twice in the discovery list is added only once.
							boolean isNew = true;
							for (int i = 0; i < mFoundList.size(); i++){
								DiscoveryData fItem = mFoundList.get(i);
								if (sItem.getSSID().equals(fItem.getSSID()) && sItem.getMACAddress().equals(fItem.getMACAddress())){
									isNew = false;
									break;
								}
							}
							if (isNew)
								mFoundList.add(sItem);
							break;
						}
					}
				}
				if (mFoundList.size() > 1) {
					showFoundRegisterList();
				} else if (mFoundList.size() == 1) {
					runRegisterDevice();
				} else {
					// Several drives answered, but none is registered, so the user is sent to the
					// Wi-Fi dialog.
					showOpenWiFiDialog();
				}
			}
		}
	};

	private void closeAirplaneMode() {
		// Each call flips the current airplane mode value rather than forcing it off. Note that
		// the value is read through Settings.System using a Settings.Global key. On
		// JELLY_BEAN_MR1 and later the app cannot change this setting, so nothing is done there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			return;
		boolean isEnabled = Settings.System.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
		Settings.System.putInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, isEnabled ? 0 : 1);
		// The broadcast carries the new state, which is the opposite of the value read before.
		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		intent.putExtra("state", !isEnabled);
		sendBroadcast(intent);
	}

	private void openSystemWiFiSetting() {
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		startActivity(intent);
	}

	/**
	 * Asks whether to register the current drive. The button labelled yes stores the drive from
	 * GlobalVariables into the database. Both buttons mark discovery complete and try to close.
	 */
	private void showRegisterListDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		String sMsgFormat = getString(R.string.dialog_msg_register_the_connection);
		dialog.setTitle(R.string.dialog_title_register_the_connection);
		dialog.setMessage(String.format(sMsgFormat, GlobalVariables.msDriveSSID));
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.default_btn_no,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mIsDiscoveryComplete = true;
				mHandler.post(closeLogoActivity);
			}
		});
		dialog.setNegativeButton(R.string.default_btn_yes,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				DiscoveryData data = new DiscoveryData( GlobalVariables.msDriveIP,
														GlobalVariables.msDriveMACAddress,
														GlobalVariables.msDriveSSID,
														GlobalVariables.msDriveFWVersion);
				mediaContentProviderUtil.insertDiscoveryData2DB(mContext, data);
				mIsDiscoveryComplete = true;
				mHandler.post(closeLogoActivity);
			}
		});
		dialog.show();
	}

	/**
	 * Lists the found drives' SSIDs in mFoundList order, so the tapped position indexes straight
	 * back into mFoundList.
	 */
	private void showFoundRegisterList() {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(mContext);
		builderSingle.setIcon(android.R.drawable.ic_dialog_alert);
		builderSingle.setTitle(R.string.dialog_title_found_register_list);
		builderSingle.setCancelable(false);
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext,android.R.layout.select_dialog_singlechoice);
		for(int i = 0; i < mFoundList.size(); i++){
			arrayAdapter.add(mFoundList.get(i).getSSID());
		}
		builderSingle.setNegativeButton(R.string.default_btn_cancel,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mIsGetSystemInfoComplete = true;
				mIsDiscoveryComplete = true;
				mHandler.post(closeLogoActivity);
			}
		});
		builderSingle.setAdapter(arrayAdapter,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {
				DiscoveryData dItem = mFoundList.get(position);
				GlobalVariables.msDriveMACAddress = dItem.getMACAddress();
				GlobalVariables.msDriveIP = dItem.getDeviceIP();
				GlobalVariables.msDriveSSID = dItem.getSSID();
				GlobalVariables.msDriveFWVersion = dItem.getFWVersion();
				
				runStartSession(false);
			}
		});
		builderSingle.show();
	}

	/**
	 * Checks whether the current drive, matched by SSID and MAC, is already registered. A match
	 * marks discovery complete and closes. No match, or an empty list, asks the user to register.
	 */
	private Runnable checkRegisterList = new Runnable() {
		public void run() {
			ArrayList<DiscoveryData> registerList = mediaContentProviderUtil.getRegisterDataFormQueryDB(mContext);
			if (registerList.size() > 0) {
				int x = 0;
				for (; x < registerList.size(); x++) {
					DiscoveryData item = registerList.get(x);
					if (item.getSSID().equals(GlobalVariables.msDriveSSID)
							&& item.getMACAddress().equals(GlobalVariables.msDriveMACAddress)) {
						mIsDiscoveryComplete = true;
						mHandler.post(closeLogoActivity);
						break;
					}
				}
				// The break leaves x below the size, so x reaches the size only when the loop
				// found no match.
				if (x >= registerList.size()) {
					showRegisterListDialog();
				}

			} else {
				showRegisterListDialog();
			}
		}
	};
	
	//進行註冊相關作業
	private void runStartSession(boolean isCheckRegister){
		new Thread(new Runnable() {
			public void run() {
				
				GlobalVariables.mbDriveIsConnected = driveAPI.startSession(false);
				mIsDiscoveryComplete = true;
				if(GlobalVariables.mbDriveIsConnected){
					driveAPI.getClientLocation();
					driveAPI.getSystemInfo();
					driveAPI.getPWSaving();
					fwData = driveAPI.checkFWImg();
					FwUpgrade.setDriveInfo(GlobalVariables.msDriveMACAddress, GlobalVariables.msDriveSSID);
					// Status "0" means the drive reported an image. It goes straight to the
					// upgrade prompt only when its version, as converted by getIntVersion, is
					// above both the current and the workable version. For example, image 130,
					// current 110 and workable 120 prompts; image 115 goes to checkNewFW.
					if (fwData!=null && fwData.getStatus().equals("0")) {
						int iFW = FwUpgrade.getIntVersion(fwData.getVersion());
						int iWFW = FwUpgrade.getIntVersion(FwUpgrade.getWorkableFwVersion());
						int iNow = FwUpgrade.getIntVersion(GlobalVariables.msDriveFWVersion);
						if (DEBUG) DebugMessage.i(TAG,":: have new FW : "+ fwData.getVersion() 
	            									+"\n   workable FW : "+FwUpgrade.getWorkableFwVersion() 
	            									+"\n   Now FW : "+GlobalVariables.msDriveFWVersion);
						
						if (iFW > iNow && iFW > iWFW) {
							// have new Fw
	    					mHandler.post(showUpgradeFW);							
						}else mHandler.post(checkNewFW);
					} else mHandler.post(checkNewFW);
				}else{
					FwUpgrade.setForceRenew(false);
					if (mContext!=null) {
						((Activity)mContext).runOnUiThread(new Runnable() {
				    				public void run() {					    					
				    					ShowToast.Short(mContext, getString(R.string.toast_connect_to_server));
				    					showOpenWiFiDialog();
				    				}});
					}					
				}
			}
		}).start();
	}
	
	
	private Runnable showUpgradeFW = new Runnable() {
		public void run() {
			showNewFwDialog();
		}
	};

	/**
	 * Decides the firmware step after the session. If the workable version is above the current
	 * one, an update is forced and the download choice is shown. Otherwise a newer server version
	 * prompts the user, and with none, system info is marked complete and registration is checked.
	 */
	private Runnable checkNewFW = new Runnable() {
		public void run() {
			int iHaveNewFW = 0;
			if (fwData != null) if (fwData.getStatus().equals("0")) iHaveNewFW = FwUpgrade.getIntVersion(fwData.getVersion());				
										
					int iNewFW = FwUpgrade.getIntVersion(FwUpgrade.getNewFwVersion());
					int iWorkableFW = FwUpgrade.getIntVersion(FwUpgrade.getWorkableFwVersion());
					int iNowFW = FwUpgrade.getIntVersion(GlobalVariables.msDriveFWVersion);
					
					if (iWorkableFW > iNowFW) {
						FwUpgrade.setForceRenew(true);	
						// The argument is true when the drive's own image is newer than the
						// workable version. For example, image 130 and workable 120 lets the app
						// upgrade straight from the drive instead of downloading.
						showDownloadDialog(iHaveNewFW>iWorkableFW);						
					}else {
						FwUpgrade.setForceRenew(false);
						if (iNewFW > iNowFW) showHaveNewFwDialog();						
						else {
							mIsGetSystemInfoComplete = true;
							mHandler.post(checkRegisterList);
						}
					}
				}
	};
	
	public void showNewFwDialog(){ 
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		String sMsgFormat = getString(R.string.dialog_msg_new_fw_found);
		dialog.setTitle(R.string.dialog_title_new_fw_found);
		dialog.setMessage(String.format(sMsgFormat,GlobalVariables.msDriveFWVersion, fwData.getVersion()));
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.default_btn_later, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
				// Choosing later still runs checkNewFW, so a forced update from the workable
				// version can still apply.
				mHandler.post(checkNewFW);
			}
		});
		dialog.setNegativeButton(R.string.default_btn_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				UpgradeNowFw();				
			}
		});
		dialog.show();
	}

	/**
	 * The upgrade blocks, so it runs off the main thread. Success or failure is posted back as a
	 * dialog, and both dialogs end the process through onBackPressed.
	 */
	private void UpgradeNowFw() {
		new Thread(new Runnable() {
			public void run() {
				boolean bSeccussful = driveAPI.upgradeFW();
				if (bSeccussful) 
					mHandler.post(updateFWSuccessful);
				else mHandler.post(updateFWFail);
			}
		}).start();
	}
	
	private Runnable updateFWSuccessful = new Runnable() {
		public void run() {
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle(R.string.dialog_title_fw_upgrade_successful);
			dialog.setMessage(R.string.dialog_msg_fw_upgrade_successful);
			dialog.setCancelable(false);
			dialog.setNegativeButton(R.string.default_btn_ok,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					onBackPressed();
				}
			});
			dialog.show();
		}
	};

	private Runnable updateFWFail = new Runnable() {
		public void run() {
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle(R.string.dialog_title_fw_upgrade_failed);
			dialog.setMessage(R.string.dialog_msg_fw_upgrade_failed);
			dialog.setCancelable(false);
			dialog.setNegativeButton(R.string.default_btn_ok,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					onBackPressed();
				}
			});
			dialog.show();
		}
	};
	
	
	/**
	 * Choosing the PC leads to a dialog that ends the app. Choosing the app upgrades from the
	 * drive's image when isHaveFw is true, and otherwise hands off to FwDownloadActivity.
	 */
	private void showDownloadDialog(final boolean isHaveFw) { 
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.dialog_title_download_fw_check);
		dialog.setMessage(R.string.dialog_msg_download_fw_check);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.dialog_btn_from_pc, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            	showForceCloseDialog();
            }
        });	
		dialog.setNegativeButton(R.string.dialog_btn_from_app, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();            	
            	if (isHaveFw) UpgradeNowFw();
            	else gotoDownloadFlow();
            }
        });
		dialog.show();
	}
	
	private void showHaveNewFwDialog() { 
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.dialog_title_have_new_fw_on_server);
		dialog.setMessage(R.string.dialog_msg_have_new_fw_on_server);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.default_btn_later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            	// Only mIsGetSystemInfoComplete is set here. mIsDiscoveryComplete was already set
            	// by runStartSession, so the close can go ahead once the scan is done.
            	mIsGetSystemInfoComplete = true;
            	mHandler.post(closeLogoActivity);
            }
        });	
		dialog.setNegativeButton(R.string.default_btn_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();            	
            	gotoDownloadFlow();            	
            }
        });
		dialog.show();
	}

	/**
	 * Finishes this screen, so the download screen replaces it and no close step runs here
	 * afterwards.
	 */
	private void gotoDownloadFlow() {
		Intent intent = new Intent(this, FwDownloadActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.fast_appear, R.anim.fast_disappear);
	}

	
	private void showForceCloseDialog(){ 
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.dialog_title_force_close_app);
		dialog.setMessage(R.string.dialog_msg_force_close_app);
		dialog.setCancelable(false);
		dialog.setNegativeButton(R.string.default_btn_ok,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				onBackPressed();
			}
		});
		dialog.show();
	}

	private void closeActivity(){
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.appear, R.anim.disappear);
	}
	
	/**
	 * Every completion path posts this. It acts only once all three flags are true, so an early
	 * post does nothing and a later one finishes the job. A connected drive whose firmware is
	 * below miDriveNewFWVersion gets the exit dialog instead of HomeActivity.
	 */
	private Runnable closeLogoActivity = new Runnable() {
		public void run() {
			if (DEBUG) DebugMessage.w(TAG, ":: mIsScanComplete--"
										+ mIsScanComplete
										+ "\n   mIsGetSystemInfoComplete--"
										+ mIsGetSystemInfoComplete 
										+ "\n   mIsDiscoveryComplete--"
										+ mIsDiscoveryComplete);
			
			if (mIsScanComplete ) {				
				if ( mIsGetSystemInfoComplete && mIsDiscoveryComplete ) {
            		if (GlobalVariables.mbDriveIsConnected && FwUpgrade.getIntVersion(GlobalVariables.msDriveFWVersion)<GlobalVariables.miDriveNewFWVersion){
            				showFWUpgradeDialog();
            		}else closeActivity();
				}
			}
		}
	};
	
	/**
	 * Drive protocol callbacks. Success is ignored, and error codes go to
	 * driveAPI.errorCodeProcess with this activity's context.
	 */
	private ProtocolHandlerInterface protocol = new ProtocolHandlerInterface() {
		@Override
		public void successCallback(int	RequestID) { }
		@Override
		public void errorCallback(int ErrorCode) { 
			driveAPI.errorCodeProcess(mContext, ErrorCode);
		}
		};
	
	/**
	 * The only button ends the process, so the app cannot go past this screen until the firmware
	 * changes.
	 */
	private void showFWUpgradeDialog() { 
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.dialog_title_fwinfo);
		dialog.setMessage(R.string.dialog_msg_fwinfo);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.default_btn_ok,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				System.exit(0);			
			}
		});		
		dialog.show();
	}
	
	//掃描DB
	private void registerReceiver() {
		sdr_Receiver = new scanDBReceiver();
		IntentFilter sdr_Filter = new IntentFilter();
		sdr_Filter.addAction("jp.belviren.ministationair2.receiver.SDMountReceiver");
		mContext.registerReceiver(sdr_Receiver, sdr_Filter);
	}
	
	//掃描DB
	public void unRegisterReceiver() {
		if (sdr_Receiver != null) {
			mContext.unregisterReceiver(sdr_Receiver);
			sdr_Receiver = null;
		}
	}

	//掃描DB
	public class scanDBReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(final Context context, Intent intent) {
	    	// Only SCAN_DB_RECEIVER_COMPLETED is handled, and other CMD values are ignored.
	    	// Completion clears the running flag, marks the scan done and retries the close.
	    	int CMD = intent.getExtras().getInt("CMD");
	    	switch (CMD){
	    		case GlobalVariables.Broadcast.CMD_ScanDB.SCAN_DB_RECEIVER_COMPLETED:

	    		    	mIsRunScanning=false;
	    		    		mIsScanComplete = true;
	   	    				mHandler.post(closeLogoActivity);
	    			break;
	    	}
	    }
	}
}
