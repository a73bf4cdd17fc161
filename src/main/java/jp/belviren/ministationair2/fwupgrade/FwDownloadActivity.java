/*
 * Runs a drive firmware upgrade from start to finish. If a downloaded image's path is saved in
 * preferences and the file still exists, it goes straight to uploading. Otherwise it checks for
 * internet access, shows the release note for the drive's region, downloads the image to internal
 * storage with a progress dialog and saves the path. It then checks that the same drive is
 * connected, uploads the image as a multipart POST and asks the drive to check and apply it.
 * Network work runs on worker threads that post Runnables to mHandler, so each dialog is built on
 * the UI thread. Those threads share sTarget, copySize, totalSize, nThread and mDialog with the UI
 * callbacks.
 */
package jp.belviren.ministationair2.fwupgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

import jp.belviren.ministationair2.HomeActivity;
import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.data.model.FWImgData;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.file.manager.UploadMultiPartEntity;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.LocalAPI;
import jp.belviren.ministationair2.protocol.DriveAPI;
import jp.belviren.ministationair2.protocol.ProtocolHandlerInterface;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class FwDownloadActivity extends Activity {

	private final String TAG = FwDownloadActivity.class.getSimpleName();
	private final boolean DEBUG = true;
	
	private Context mContext;
	
	private DriveAPI driveAPI;
	/**
	 * Created during construction on the UI thread, so every Runnable posted from a worker thread
	 * runs on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private Dialog mDialog;
	/**
	 * Holds the current download or upload worker; the download dialog's cancel button interrupts
	 * it.
	 */
	private Thread nThread;
	/**
	 * Set only by the download dialog's cancel button and read by the download loop after each
	 * chunk.
	 */
	private boolean isCancel = false;
	
	/**
	 * Local path of the firmware image. It is read from preferences in checkFWExists or built in
	 * downloadNewFW, and later used for upload and deletion.
	 */
	private String sTarget = "";
	private ProgressBar pgs_Download;
	private TextView txt_Percentage;

	private TextView txt_Message;
	
	private LocalAPI localAPI = new LocalAPI();
	
	/**
	 * Bytes written so far and the expected total. Worker threads write them and the progress
	 * Runnables read them; the upload reuses totalSize for the multipart body length.
	 */
	private long copySize = 0;
	private long totalSize = 0;
	
	private FWImgData fwData = new FWImgData();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DebugMessage.i(TAG, ":: onCreate()");
		
		setContentView(R.layout.activity_logo);
		
		// Must run before setPowerSavingMode, because driveAPI is created there.
		findView();
		setPowerSavingMode();
		// A stored image that still exists skips the internet check and download and goes straight
		// to the upload dialog.
		if(checkFWExists()){
			showUploadDialog();
		}else{
			checkInternetConnection();
		}
		
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DebugMessage.i(TAG, ":: onConfigurationChanged()");
		
		setContentView(R.layout.activity_logo);
	}
	
	//-----------------------------------------------------------
	// Setup
	//-----------------------------------------------------------
	
	private void findView(){
		// The protocol field is declared at the bottom of the class but is initialised during
		// construction, so it is non-null by the time onCreate reaches here.
		mContext = this;
		driveAPI = new DriveAPI(protocol);
		FwUpgrade.setInitial(mContext, null);
	}
	
	private boolean checkFWExists(){
		SharedPreferences fwPref = getSharedPreferences("save_pref_fwupgrade", MODE_PRIVATE);
		sTarget = fwPref.getString("save_new_fw_path", "");
		
		// The empty default means no path has been saved. A saved path whose file has since been
		// deleted also returns false and leads to a fresh download.
		if(!sTarget.equals("")){
			return new File(sTarget).exists();
		}else{
			return false;
		}
	}
	
	private void checkInternetConnection(){
		// The connectivity check runs off the UI thread; only the resulting dialog is posted back.
		new Thread(new Runnable() {
			public void run() {
				boolean isConnect = FwUpgrade.isInternetAvailable();
				if(isConnect){
					// region: WW show WW release note & download info
					if(GlobalVariables.msDriveRegion.equals("WW")){
						mHandler.post(runShowWWFwInfo);
					}
					// region: JP show JP release note & download info
					else if(GlobalVariables.msDriveRegion.equals("JP")){
						mHandler.post(runShowJPFwInfo);
					}
					// other region: let the user choose WW or JP firmware
					else{
						mHandler.post(runShowFwSelected);
					}
				}else{
					mHandler.post(runShowNeedConnectInternet);
				}
			}
		}).start();
	}
	
	//===========================================================
	// WEB API
	//===========================================================
	
	// Change Drive Power Management Configuration 
	private void setPowerSavingMode(){
		new Thread(new Runnable() {
			public void run() {
				// Runs on its own thread alongside the rest of onCreate, and its result is not
				// checked.
				driveAPI.setPWSaving("none", 0, 0);
			}
		}).start();
	}
	
	//===========================================================
	// UI
	//===========================================================
	
	// Dialog
	
	private void showFwSelected(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
    	dialog.setTitle(R.string.dialog_title_fw_selected);
    	dialog.setMessage(R.string.dialog_msg_fw_selected);
    	dialog.setCancelable(false);
    	
    	// WW Firmware
    	dialog.setPositiveButton(R.string.dialog_btn_other, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showFwInfo(false);
			}
		});
    	
    	// JP Firmware
    	dialog.setNegativeButton(R.string.dialog_btn_japan, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showFwInfo(true);
			}
		});
    	
    	dialog.show();
	}
	
	private void showFwInfo(final boolean isForJapan){
		String sTitle = "";
		String sMSG = "";
		if(isForJapan){
			sTitle = FwUpgrade.getJPReleaseNoteTitle();
			sMSG = FwUpgrade.getJPReleaseNote();
		}else{
			sTitle = FwUpgrade.getWWReleaseNoteTitle();
			sMSG = FwUpgrade.getWWReleaseNote();
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
    	dialog.setTitle(sTitle);
    	dialog.setMessage(sMSG);
    	dialog.setCancelable(false);
    	
    	// The positive button is Cancel and the negative button is OK. When FwUpgrade reports a
    	// forced renewal, cancelling leads to the force-close dialog instead of home.
    	dialog.setPositiveButton(R.string.default_btn_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				if(FwUpgrade.isForceRenew()){
					showForceCloseDialog();
				}else{
					gotoHomeActivity();
				}
			}
		});
    	
    	dialog.setNegativeButton(R.string.default_btn_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				downloadNewFW(isForJapan);
			}
		});
    	
    	dialog.show();
	}
	
	private void showDownloadDialog(){
		
		// Assigns pgs_Download and txt_Percentage for the download. The download thread posts this
		// dialog before its first setProgress, and both run in that order on the UI thread, so the
		// views exist when progress arrives.
		View v = getLayoutInflater().inflate(R.layout.dialog_download_progress, null);
		pgs_Download = (ProgressBar) v.findViewById(R.id.pgs_Download);
		txt_Percentage = (TextView) v.findViewById(R.id.txt_Percentage);
		setProgress(0, 0);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.dialog_title_downloading);
    	dialog.setView(v);
    	dialog.setCancelable(false);
    	dialog.setPositiveButton(R.string.default_btn_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The loop stops after its current read returns, then the canceled Runnable
				// removes the partial file.
				nThread.interrupt();
				isCancel = true;
			}
		});
    	mDialog = dialog.show();
	}
	
	private void setProgress(long copy, long total){
		int percent = 0;
    	// An unknown total (0) leaves the bar at 0 percent instead of dividing by zero. Example:
    	// copy 5242880 and total 20971520 give 524288000 / 20971520 = 25 percent.
    	if(total > 0){
			percent = (int)((copy * 100) / total);
		}
		String sCopySize = fileSizeFormat(copy);
		String sTotalSize = fileSizeFormat(total);
		
		pgs_Download.setProgress(percent);
		String sMsgFormat = getString(R.string.dialog_msg_download_percentage);
		txt_Percentage.setText(String.format(sMsgFormat, percent, sCopySize, sTotalSize));
	}
	
	final private DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
	public String fileSizeFormat(long size){
		// Converts bytes to MiB with at most one decimal and thousands separators, e.g. 1572864
		// gives "1.5" and 0 gives "0".
		return decimalFormat.format(size / Math.pow(1024, 2));
	}
	
	private void showUploadDialog(){
		View v = getLayoutInflater().inflate(R.layout.dialog_upload_progress, null);
		txt_Message = (TextView) v.findViewById(R.id.txt_Message);
		pgs_Download = (ProgressBar) v.findViewById(R.id.pgs_Upload);
		txt_Percentage = (TextView) v.findViewById(R.id.txt_Percentage);
		txt_Message.setText(R.string.dialog_msg_upload_progress);
		setProgress(0, 0);
		// The upload thread starts before the dialog is shown. Its result is posted to mHandler,
		// so it runs only after this method has stored mDialog.
		uploadNewFw();
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.dialog_title_upload_progress);
    	dialog.setView(v);
    	dialog.setCancelable(false);
    	mDialog = dialog.show();
	}
	
	// runnable
	
	private Runnable runShowFwSelected = new Runnable() {
		
		@Override
		public void run() {
			showFwSelected();
		}
	};
	
	private Runnable runShowWWFwInfo = new Runnable() {	
		@Override
		public void run() {
			showFwInfo(false);
		}
	};
	
	private Runnable runShowJPFwInfo = new Runnable() {	
		@Override
		public void run() {
			showFwInfo(true);
		}
	};
	
	private Runnable runDownloadNewFw = new Runnable() {
		
		@Override
		public void run() {
			showDownloadDialog();
		}
	};
	
	//===========================================================
	// Download/Upload New FW
	//===========================================================
	
	private void downloadNewFW(final boolean isForJapan){
		nThread = new Thread(new Runnable() {
			public void run() {
				
				String sSource = FwUpgrade.getWWImagePath();
				if(isForJapan){
					sSource = FwUpgrade.getJPImagePath();
				}
				// Keeps the last URL segment with its leading slash, e.g. a source ending in
				// "/image.bin" gives internal path + "/WiFiDAS/image.bin".
				sTarget = GlobalVariables.msAndroidInternalPath + "/WiFiDAS" + sSource.substring(sSource.lastIndexOf("/"), sSource.length());
				
				try{
					URL sURL = new URL(sSource);
					URLConnection urlConnection = sURL.openConnection();
					urlConnection.setUseCaches(true);
					// Connect timeout in milliseconds; caching is allowed on the connection.
					urlConnection.setConnectTimeout(2000);
					
					// Posted before any progress update so the progress views exist first.
					mHandler.post(runDownloadNewFw);
					
					totalSize = 0;
					try{
						// A missing or non-numeric Content-Length is caught here and leaves
						// totalSize at 0, so the bar stays at 0 percent while the file still
						// downloads.
						totalSize = Long.parseLong(urlConnection.getHeaderField("Content-Length"));
			    	}catch(Exception e){
			    		DebugMessage.w(TAG, ":: download Files --> \n" + e);
			    	}
					
					copySize = 0;
					if(mContext != null){
						((Activity)mContext).runOnUiThread(new Runnable() {		
							@Override
							public void run() {
								setProgress(copySize, totalSize);
							}
						});
					}
					
					InputStream in = urlConnection.getInputStream();
					OutputStream out = new FileOutputStream(new File(sTarget));
					
					int len;
		            byte[] buf = new byte[4096];
		            int z = 0;
		            // Ends when read returns -1 at end of stream or when cancel has been pressed.
		            while ((len = in.read(buf)) > 0 && isCancel == false) {
		                out.write(buf, 0, len);
		                copySize += len;
		                
		                // refresh the progress only every ~100 chunks
		                if(z++ > 100){
		                	if(mContext != null){
		    					((Activity)mContext).runOnUiThread(new Runnable() {		
		    						@Override
		    						public void run() {
		    							setProgress(copySize, totalSize);
		    						}
		    					});
		    				}
		                	z = 0;
		                }
		            }
		            
		            in.close();
		            out.close();
		            
		            // The streams are already closed here, so the canceled path can delete the
		            // partial file.
		            if(isCancel){
		            	mHandler.post(downloadNewFw_Canceled);
		            }else{
		            	mHandler.post(downloadNewFw_Successful);
		            }
				}catch(IOException e){
					DebugMessage.w(TAG, ":: download Files --> \n" + e);
					mHandler.post(downloadNewFw_Failed);
				}
			}
		});
		nThread.start();
	}
	
	private Runnable downloadNewFw_Canceled = new Runnable() {
		public void run() {
			mDialog.dismiss();
			
			// delete fw
			new File(sTarget).delete();
			
			if(FwUpgrade.isForceRenew()){
				showForceCloseDialog();
			}else{
				gotoHomeActivity();
			}
		}
	};
	
	private Runnable downloadNewFw_Successful = new Runnable() {
		public void run() {
			mDialog.dismiss();
			
			SharedPreferences fwPref = getSharedPreferences("save_pref_fwupgrade", MODE_PRIVATE);
			// Saving the path lets checkFWExists skip the download next time if the upload does
			// not finish now; commit writes synchronously.
			fwPref.edit().putString("save_new_fw_path", sTarget).commit();
			
			// Already on the UI thread, so the drive check and upload dialog follow directly.
			checkConnectDrive();
		}
	};
	
	private Runnable downloadNewFw_Failed = new Runnable() {
		public void run() {
			mDialog.dismiss();

			// delete fw
			new File(sTarget).delete();
			
			// The internet dialog leads to the 3G notice, whose OK button retries from the
			// connectivity check.
			showNeedConnectInternet();
		}
	};
	
	/**
	 * A field instead of a local so the anonymous progress listener can change it; it counts
	 * upload callbacks the same way the download loop does.
	 */
	private int z = 0;
	private void uploadNewFw(){
		nThread = new Thread(new Runnable() {
			public void run() {
				boolean isSuccess = false;
				
				File sFile = new File(sTarget);
				try{
					HttpParams http_Params = new BasicHttpParams();
					http_Params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
					HttpClient http_Client = new DefaultHttpClient(http_Params);
					
					// Uploads to the mount point of the first disk in the drive's list; an empty
					// list throws and is handled as a failed upload.
					String uploadPath = GlobalVariables.malDriveDiskInfo.get(0).getMountPoint();
					// The file's modification time is passed in seconds, hence the division by
					// 1000.
					HttpPost http_Post = new HttpPost(driveAPI.getUploadURL(localAPI.urlEncode(uploadPath), String.valueOf(sFile.lastModified()/1000), "0"));
					z = 0;
					UploadMultiPartEntity entity = new UploadMultiPartEntity(new UploadMultiPartEntity.ProgressListener() {
						public void getTransferred(final long copySize) {
							// totalSize is set from the entity before execute starts sending, so
							// the listener sees it. A non-positive length suppresses updates.
							if(totalSize > 0){
								if(z++ > 100){
									if(mContext != null){
				    					((Activity)mContext).runOnUiThread(new Runnable() {		
				    						@Override
				    						public void run() {
				    							setProgress(copySize, totalSize);
				    						}
				    					});
				    				}
									z = 0;
								}
							}
						}
					});
					entity.addPart("file", new FileBody(sFile, sFile.getName(), "application/octet-stream", "UTF-8"));
					// This is the length of the whole multipart body, including part headers, so
					// the percentage is measured against slightly more than the file size.
					totalSize = entity.getContentLength();
					http_Post.setEntity(entity);
					http_Post.addHeader("Accept-Charset", "UTF-8");
					
					HttpResponse http_Response = http_Client.execute(http_Post);
					// Only status 200 counts as success; 401 and every other code are logged and
					// treated as failure.
					switch (http_Response.getStatusLine().getStatusCode()) {
					case 200:
						isSuccess = true;
						break;
					case 401:
						DebugMessage.w(TAG, ":: return code --> " + 401);
						break;
					default:
						DebugMessage.w(TAG, ":: return code --> " + http_Response.getStatusLine().getStatusCode());
						break;
					}

					if (http_Client != null) {
						http_Client.getConnectionManager().shutdown();
					}
				} catch (Exception e) {
					DebugMessage.w(TAG, ":: upload Files --> \n" + e);
				}

				if(isSuccess){
					mHandler.post(uploadNewFw_Successful);
				}else{
					mHandler.post(uploadNewFw_Failed);
				}
			}
		});
		nThread.start();		
	}
	
	private Runnable uploadNewFw_Successful = new Runnable() {
		
		@Override
		public void run() {
			mDialog.dismiss();
			// Deleting the local copy makes checkFWExists return false later, even though the
			// saved path stays in preferences.
			new File(sTarget).delete();
			checkFirmwareImage();
		}
	};
	
	private Runnable uploadNewFw_Failed = new Runnable() {
		
		@Override
		public void run() {
			mDialog.dismiss();
			// The file and its saved path are kept, so after reconnecting, the drive check can
			// start the upload again.
			showNeedConnectDrive();
		}
	};
	
	//===========================================================
	// Check Firmware image
	//===========================================================
	
	private void checkFirmwareImage(){
		new Thread(new Runnable() {		
			@Override
			public void run() {
				fwData = driveAPI.checkFWImg();
				// Only a status string of "0" continues to the upgrade; any other value shows the
				// failure dialog.
				if(fwData.getStatus().equals("0")){
					mHandler.post(runFWUpdate);
				}else{
					mHandler.post(updateFWFail);
				}
			}
		}).start();
	}
	
	//===========================================================
	// Check connect Drive
	//===========================================================
	
	private void checkConnectDrive(){
		// The upload needs a connected drive whose MAC address and SSID match the values FwUpgrade
		// recorded, so the image goes to the same drive.
		if(GlobalVariables.mbDriveIsConnected && FwUpgrade.getDriveMAC().equals(GlobalVariables.msDriveMACAddress) && FwUpgrade.getDriveSSID().equals(GlobalVariables.msDriveSSID)){
			showUploadDialog();
		}else{
			showNeedConnectDrive();
		}
	}
	
	private void showNeedConnectDrive(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
    	dialog.setTitle(R.string.dialog_title_need_connect_drive);
    	dialog.setMessage(R.string.dialog_msg_need_connect_drive);
    	dialog.setCancelable(false);
    	dialog.setPositiveButton(R.string.default_btn_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Pressing OK checks again, so this dialog repeats until the matching drive is
				// connected.
				checkConnectDrive();
			}
		});
    	dialog.show();
	}
	
	//===========================================================
	// Internet Connect Dialog / Runnable
	//===========================================================
	
	private void showNeedConnectInternet(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
    	dialog.setTitle(R.string.dialog_title_need_connect_internet);
    	dialog.setMessage(R.string.dialog_msg_need_connect_internet);
    	dialog.setCancelable(false);
    	dialog.setPositiveButton(R.string.default_btn_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				show3GNotifyMSG();
			}
		});
    	dialog.show();
	}
	
	private void show3GNotifyMSG(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
    	dialog.setTitle(R.string.dialog_title_3g_notify);
    	dialog.setMessage(R.string.dialog_msg_3g_notify);
    	dialog.setCancelable(false);
    	
    	dialog.setPositiveButton(R.string.default_btn_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				if(FwUpgrade.isForceRenew()){
					showForceCloseDialog();
				}else{
					gotoHomeActivity();
				}
			}
		});
    	
    	dialog.setNegativeButton(R.string.default_btn_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// OK retries the connectivity check from the start; cancel leaves the flow as on
				// the release-note dialog.
				checkInternetConnection();
			}
		});
    	
    	dialog.show();
	}
	
	private void showForceCloseDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
    	dialog.setTitle(R.string.dialog_title_force_close_app);
    	dialog.setMessage(R.string.dialog_msg_force_close_app);
    	dialog.setCancelable(false);
    	
    	dialog.setNegativeButton(R.string.default_btn_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// Closes this activity without opening HomeActivity, ending the app's flow because
				// the renewal was required.
				finish();
				overridePendingTransition(R.anim.appear, R.anim.disappear);
			}
		});
    	
    	dialog.show();
	}
	
	private Runnable runShowNeedConnectInternet = new Runnable() {
		public void run() {
			showNeedConnectInternet();
		}
	};
	
	//===========================================================
	//  Update FW Successful / Fail
	//===========================================================
	
	private Runnable runFWUpdate = new Runnable() {
		
		@Override
		public void run() {
			// runFWUpdate is posted to the UI thread, so the upgrade request is moved onto its own
			// worker thread.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					boolean bSeccussful = driveAPI.upgradeFW();
					if(bSeccussful){
						mHandler.post(updateFWSuccessful);
					}else{
						mHandler.post(updateFWFail);
					}
				}
			}).start();
		}
	};
	
	private Runnable updateFWSuccessful = new Runnable() {
		
		@Override
		public void run() {
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
	    	dialog.setTitle(R.string.dialog_title_fw_upgrade_successful);
	    	dialog.setMessage(R.string.dialog_msg_fw_upgrade_successful);
	    	dialog.setCancelable(false);
	    	dialog.setNegativeButton(R.string.default_btn_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();	
					// Ends the whole process once the user has read the successful result.
					System.exit(0);
				}
			});
	    	dialog.show();
		}
	};
	
	private Runnable updateFWFail = new Runnable() {
		
		@Override
		public void run() {
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
	    	dialog.setTitle(R.string.dialog_title_fw_upgrade_failed);
	    	dialog.setMessage(R.string.dialog_msg_fw_upgrade_failed);
	    	dialog.setCancelable(false);
	    	dialog.setNegativeButton(R.string.default_btn_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Failure also ends the whole process instead of returning to the home screen.
					System.exit(0);
				}
			});
	    	dialog.show();
		}
	};
	
	//-----------------------------------------------------------
	// Go to Home Activity
	//-----------------------------------------------------------
	
	private void gotoHomeActivity(){
		// Opens HomeActivity and finishes this one, so back navigation does not return to the
		// upgrade flow.
		Intent it = new Intent(this, HomeActivity.class);
		startActivity(it);
		finish();
		overridePendingTransition(R.anim.appear, R.anim.disappear);
	}
	
	//===========================================================
	// Protocol
	//===========================================================
	
	private ProtocolHandlerInterface protocol = new ProtocolHandlerInterface() {
		
		@Override
		public void successCallback(int RequestID) {
			
		}
		
		@Override
		public void errorCallback(int ErrorCode) {
			// Error codes reported by DriveAPI are passed back to it for handling with this
			// activity's context.
			driveAPI.errorCodeProcess(mContext, ErrorCode);
		}
	};
}
