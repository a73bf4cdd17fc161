/*
 * Runs a background Android service that copies new camera photos and videos to the connected
 * drive. A START broadcast first asks the drive for system info on a worker thread, then posts a
 * runnable to the main handler, and that runnable starts one upload thread. The upload thread
 * lists images and videos under the internal and external DCIM paths taken at or after
 * GlobalVariables.mlAutoUploadStartTime and sorts them oldest first. It then uploads, by multipart
 * POST to the first disk's "/upload" folder, each one the drive reports as not yet backed up. The
 * receiver and the worker share plain boolean flags: one lets a STOP skip the remaining items, one
 * blocks a second run, and one lets a CLOSE make the service stop itself once the current run
 * finishes.
 */
package jp.belviren.ministationair2.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import jp.belviren.ministationair2.HomeActivity;
import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.data.model.AutoUploadItem;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.file.manager.UploadMultiPartEntity;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.LocalAPI;
import jp.belviren.ministationair2.global.SortArrayList;
import jp.belviren.ministationair2.protocol.DriveAPI;
import jp.belviren.ministationair2.protocol.ProtocolHandlerInterface;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class AutoUploadService extends Service{
	
	private final String TAG = AutoUploadService.class.getSimpleName();
	private final boolean DEBUG = true;

	//[for DCIM]
	private static final String DCIM_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
	/**
	 * Path to DCIM under the external storage path held in GlobalVariables; the EX list queries
	 * use it as a LIKE pattern.
	 */
	private static final String EX_DCIM_PATH = GlobalVariables.msAndroidExternalPath + "/DCIM";
	
	//[for Message]
	private AutoUploadCMDReceiver acr_Receiver;
	
	/**
	 * Set to the service itself in initialize(); the receiver registration and every MediaStore
	 * query go through it, so it must be set before registerReceiver().
	 */
	private Context mContext = null;
	
	/**
	 * Built in initialize() with the protocol callbacks at the end of the class, which do nothing,
	 * so results are read only from the return values of its calls.
	 */
	private DriveAPI driveAPI;
	private LocalAPI localAPI = new LocalAPI();
	
	//[for Upadate]
	private Handler handler_RunAutoUpload = new Handler();

	/**
	 * Recreated for every upload in uploadFiles() and shut down at the end of each upload.
	 */
	private HttpClient http_Client = null;
	
	//[for Notification]
	private NotificationManager notificationManager;
	private Notification notification;
	/**
	 * The same id is used by notify and cancel, so each new notification replaces the previous one
	 * and closeNotification() removes it.
	 */
	private static final int NOTIFICATION_ID = 4129889;
	
	//[for Thread, start]
	private Thread mtr_RunAutoUpload = null;
	//[for Thread, stop]
	private boolean mb_RunAutoUploadFlag = false;
	/**
	 * Set by the upload thread when it starts and cleared when it ends; the runAutoUpload runnable
	 * checks it so a START during a run does not start a second thread.
	 */
	private boolean mb_IsRunAutoUpload = false;
	//[for Caapacity Full]
	private boolean mb_IsMemoryFull = false;
	/**
	 * Counts items the drive already holds; if it equals the list size, nothing new was sent and
	 * no notification is posted.
	 */
	private int mi_ExistCount = 0;
	/**
	 * Set on the first failed upload, so the start time stays pinned at that item and is not moved
	 * to the newest item at the end of the run.
	 */
	private boolean mb_IsUploadFailed = false;
	//[for Close Service
	private boolean mb_IsCloseAutoUpload = false;

	/**
	 * Returns null, so the service cannot be bound; it is only started and then driven by
	 * broadcasts.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		// initialize() must run first: registerReceiver() needs mContext and closeNotification()
		// needs notificationManager.
		super.onCreate();
		if(DEBUG) DebugMessage.i(TAG, ":: onCreate()");
		initialize();
		registerReceiver();
		closeNotification();		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(DEBUG) DebugMessage.i(TAG, ":: onStart()");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(DEBUG) DebugMessage.i(TAG, ":: onDestroy()");		
        // Stops the upload loop before the receiver goes away, so no further items are sent after
        // destruction.
        closeThread();		
		unRegisterReceiver();
		closeNotification();
	}
	
	private void initialize(){
		mContext = this;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		driveAPI = new DriveAPI(protocol);
	}
	
	/**
	 * Clearing the run flag makes the loop skip the remaining items. The interrupt wakes the
	 * ten-second sleep between uploads, and that ends the worker's run() at once.
	 */
	private void closeThread(){
		mb_RunAutoUploadFlag = false;
		if(mtr_RunAutoUpload != null){
			if(mtr_RunAutoUpload.isAlive()){
				mtr_RunAutoUpload.interrupt();
			}
		}
	}
		// ===================================================================================
	//--- for Receiver, start
	// ===================================================================================
	private class AutoUploadCMDReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The command comes from the int extra "CMD"; a value matching none of the three cases
			// is ignored.
			int CMD = intent.getExtras().getInt("CMD");
			switch(CMD){
			case GlobalVariables.Broadcast.CMD_AutoUpload.AUTO_UPLOAD_SERVICE_START:
				mb_IsCloseAutoUpload = false;
				// START also clears any pending CLOSE, so a run begun now does not stop the
				// service at its end.
				mb_RunAutoUploadFlag = true;
				getSystemInfo();
				break;
			case GlobalVariables.Broadcast.CMD_AutoUpload.AUTO_UPLOAD_SERVICE_STOP:
				// The worker is not interrupted here; it finishes its current item and then skips
				// the rest.
				mb_RunAutoUploadFlag = false;
				closeNotification();
				break;
			case GlobalVariables.Broadcast.CMD_AutoUpload.AUTO_UPLOAD_SERVICE_CLOSE: // close the service after the current run
				mb_IsCloseAutoUpload = true;
				break;
			}
		}
	}
	
	private void registerReceiver(){
		acr_Receiver = new AutoUploadCMDReceiver();

		IntentFilter acr_Filter = new IntentFilter();
		// Only broadcasts carrying this exact action string reach the receiver.
		acr_Filter.addAction("jp.belviren.ministationair2.service.AutoUploadService.AutoUpload");
		
		mContext.registerReceiver(acr_Receiver, acr_Filter);
	}
	private void unRegisterReceiver(){
		mContext.unregisterReceiver(acr_Receiver);
	}
	//---for Receiver, stop
	
	private void getSystemInfo(){
		// The drive query runs off the main thread. Only when it succeeds is runAutoUpload posted
		// to the handler, which was created with the service and so runs on the main thread.
		new Thread(new Runnable() {			
			@Override
			public void run() {
				boolean bSuccessful = driveAPI.getSystemInfo();
				if(bSuccessful){
					// Removing a queued copy first means repeated STARTs leave at most one pending
					// post.
					handler_RunAutoUpload.removeCallbacks(runAutoUpload);
					handler_RunAutoUpload.post(runAutoUpload);
				}
			}
		}).start();
	}
	
	private Runnable runAutoUpload = new Runnable() {
		@Override
		public void run() {
			// Skips the start while an earlier run is still marked active; the exist counter is
			// reset only for a run that actually starts.
			if (!mb_IsRunAutoUpload) {
				mi_ExistCount = 0;
				runAutoUpload();
			}
		}
	};
	
	//[to execution function]
	private void runAutoUpload() {
		mtr_RunAutoUpload = new Thread(new Runnable() { 
			@Override
			public void run() {
				// Clears the memory-full and failure flags of the previous run before any item is
				// tried.
				mb_IsRunAutoUpload = true;
				mb_IsMemoryFull = false;
				mb_IsUploadFailed = false;
				ArrayList<AutoUploadItem> aList = new ArrayList<AutoUploadItem>();
				// With no disk info nothing is listed or uploaded, but the running flag is still
				// cleared and a pending CLOSE still stops the service.
				if (GlobalVariables.malDriveDiskInfo != null && GlobalVariables.malDriveDiskInfo.size() > 0) {
					String sTargetPath = GlobalVariables.malDriveDiskInfo.get(0).getMountPoint() + "/upload";
					aList.addAll(getAutoUploadPhotoList(sTargetPath));
					aList.addAll(getAutoUploadVideoList(sTargetPath));
					aList.addAll(getAutoUploadEXPhotoList(sTargetPath));
					aList.addAll(getAutoUploadEXVideoList(sTargetPath));
					
					// Oldest first, so uploads follow capture order and the last element is the
					// newest item, which is used after the loop.
					aList = SortArrayList.autoUploadItemSortBy(aList, GlobalVariables.SortBy.DATE, GlobalVariables.SortDir.ASC);
					
					for(int i = 0; i < aList.size(); i++){
						// The flag is read before each item, so a STOP or onDestroy skips the
						// remaining items without leaving the loop early.
						if(mb_RunAutoUploadFlag){
							AutoUploadItem aItem = aList.get(i);							
							// While the drive is disconnected an item is neither uploaded nor
							// counted as existing.
							if(GlobalVariables.mbDriveIsConnected) {
								//check exist, false ==> no backup  || true ==> backuped
								if (!driveAPI.getBackInfo(aItem.getTarget(), aItem.getName(), aItem.getSize(), String.valueOf(aItem.getTimeLong()/1000))){
									copyLocal2Drive(aItem);
									// Waits ten seconds after each uploaded item except the last,
									// whether or not the upload succeeded; an interrupt returns
									// from run() at once.
									if(i < aList.size()-1){
										try{
											Thread.sleep(10000L);										
										}catch(Exception e){
											return;
										}
									}
								}else{
									mi_ExistCount++;
								}
							}
						}
					}
					// Notifies only if the drive is still connected, the run was not stopped,
					// space did not run out, and at least one item was not already backed up. An
					// empty list gives 0 == 0, so no notification is posted and the get(size-1)
					// below is never reached.
					if(GlobalVariables.mbDriveIsConnected && mb_RunAutoUploadFlag && !mb_IsMemoryFull && mi_ExistCount != aList.size()){
						// On a clean run the start time moves to the newest item's date. Because
						// the query uses >=, that item is listed again next time and counted as
						// existing.
						if(!mb_IsUploadFailed)
							GlobalVariables.mlAutoUploadStartTime = aList.get(aList.size()-1).getTimeLong();
						sendNotification();
					}
				}
				mb_IsRunAutoUpload =false;
				if(mb_IsCloseAutoUpload) 
					stopSelf();
			}
		});
		mtr_RunAutoUpload.start();
	}
	
	// ===================================================================================
	//--- for DCIM, start
	// ===================================================================================
	private ArrayList<AutoUploadItem> getAutoUploadPhotoList(String sTargetPath){
		ArrayList<AutoUploadItem> aList = new ArrayList<AutoUploadItem>();

		Uri uriPhoto = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_TAKEN, };
		String selection = MediaStore.Images.Media.DATA + " LIKE ? " + "AND " +MediaStore.Images.Media.DATE_TAKEN + " >= ?";
		// "%" on both sides lets the path match anywhere in DATA; the start time is compared in
		// milliseconds, the unit of DATE_TAKEN.
		String selectionArgs[] = new String[]{ "%" + DCIM_PATH + "%", "" + GlobalVariables.mlAutoUploadStartTime};
		String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " COLLATE NOCASE ASC";
		Cursor cursorPhoto = mContext.getContentResolver().query(uriPhoto, projection, selection, selectionArgs, sortOrder);
		if(cursorPhoto != null && cursorPhoto.getCount() > 0 ){
			cursorPhoto.moveToFirst();
			do{
				String sPath = cursorPhoto.getString(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				String sName = cursorPhoto.getString(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
				String sSize = cursorPhoto.getString(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
				String sTime = cursorPhoto.getString(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
				aList.add(new AutoUploadItem(sTargetPath, sPath, sName, sSize, sTime));
				cursorPhoto.moveToNext();

			}while(cursorPhoto.getPosition() < cursorPhoto.getCount());
			cursorPhoto.close();
		}
		return aList;
	}
	/**
	 * Same query and row mapping as getAutoUploadPhotoList(), but against the video store.
	 */
	private ArrayList<AutoUploadItem> getAutoUploadVideoList(String sTargetPath){
		ArrayList<AutoUploadItem> aList = new ArrayList<AutoUploadItem>();

		Uri uriVideo = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_TAKEN, };
		String selection = MediaStore.Video.Media.DATA + " LIKE ? " + "AND " +MediaStore.Video.Media.DATE_TAKEN + " >= ?";
		String selectionArgs[] = new String[]{ "%" + DCIM_PATH + "%", "" + GlobalVariables.mlAutoUploadStartTime};
		String sortOrder = MediaStore.Video.Media.DATE_TAKEN + " COLLATE NOCASE ASC";
		Cursor cursorVideo = mContext.getContentResolver().query(uriVideo, projection, selection, selectionArgs, sortOrder);
		if(cursorVideo != null && cursorVideo.getCount() > 0 ){
			cursorVideo.moveToFirst();
			do{
				String sPath = cursorVideo.getString(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				String sName = cursorVideo.getString(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
				String sSize = cursorVideo.getString(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
				String sTime = cursorVideo.getString(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
				aList.add(new AutoUploadItem(sTargetPath, sPath, sName, sSize, sTime));				
				cursorVideo.moveToNext();
				
			}while(cursorVideo.getPosition() < cursorVideo.getCount());
			cursorVideo.close();
		}
		return aList;
			
	}
	
	/**
	 * Same as getAutoUploadPhotoList(), but it matches the external DCIM path instead.
	 */
	private ArrayList<AutoUploadItem> getAutoUploadEXPhotoList(String sTargetPath){
		ArrayList<AutoUploadItem> aList = new ArrayList<AutoUploadItem>();

		Uri uriPhoto = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_TAKEN, };
		String selection = MediaStore.Images.Media.DATA + " LIKE ? " + "AND " +MediaStore.Images.Media.DATE_TAKEN + " >= ?";
		String selectionArgs[] = new String[]{ "%" + EX_DCIM_PATH + "%", "" + GlobalVariables.mlAutoUploadStartTime};
		String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " COLLATE NOCASE ASC";
		Cursor cursorPhoto = mContext.getContentResolver().query(uriPhoto, projection, selection, selectionArgs, sortOrder);
		if(cursorPhoto != null && cursorPhoto.getCount() > 0 ){
			cursorPhoto.moveToFirst();
			do{
				String sPath = cursorPhoto.getString(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				String sName = cursorPhoto.getString(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
				String sSize = cursorPhoto.getString(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
				String sTime = cursorPhoto.getString(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
				aList.add(new AutoUploadItem(sTargetPath, sPath, sName, sSize, sTime));
				cursorPhoto.moveToNext();

			}while(cursorPhoto.getPosition() < cursorPhoto.getCount());
			cursorPhoto.close();
		}
		return aList;		
	}
	/**
	 * Same as getAutoUploadVideoList(), but it matches the external DCIM path instead.
	 */
	private ArrayList<AutoUploadItem> getAutoUploadEXVideoList(String sTargetPath){
		ArrayList<AutoUploadItem> aList = new ArrayList<AutoUploadItem>();

		Uri uriVideo = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_TAKEN, };
		String selection = MediaStore.Video.Media.DATA + " LIKE ? " + "AND " +MediaStore.Video.Media.DATE_TAKEN + " >= ?";
		String selectionArgs[] = new String[]{ "%" + EX_DCIM_PATH + "%", "" + GlobalVariables.mlAutoUploadStartTime};
		String sortOrder = MediaStore.Video.Media.DATE_TAKEN + " COLLATE NOCASE ASC";
		Cursor cursorVideo = mContext.getContentResolver().query(uriVideo, projection, selection, selectionArgs, sortOrder);
		if(cursorVideo != null && cursorVideo.getCount() > 0 ){
			cursorVideo.moveToFirst();
			do{
				String sPath = cursorVideo.getString(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				String sName = cursorVideo.getString(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
				String sSize = cursorVideo.getString(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
				String sTime = cursorVideo.getString(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
				aList.add(new AutoUploadItem(sTargetPath, sPath, sName, sSize, sTime));
				cursorVideo.moveToNext();
				
			}while(cursorVideo.getPosition() < cursorVideo.getCount());
			cursorVideo.close();
		}
		return aList;		
	}
	private void copyLocal2Drive(AutoUploadItem aItem){
		File sourceFile = new File(aItem.getSource());
		File TargetFile = new File(aItem.getTarget(), aItem.getName());
		// An unreadable source is skipped silently and is not treated as a failure, so the start
		// time and failure flag stay as they are.
		if(!sourceFile.canRead()) return;
		//[upload start]
		if(!uploadFiles(aItem)){
			// Only the first failure records its item's time, so the next run begins again from
			// the earliest item that failed.
			if(!mb_IsUploadFailed)
				GlobalVariables.mlAutoUploadStartTime = aItem.getTimeLong();
			mb_IsUploadFailed = true;
			// Removes whatever reached the drive under target/name, so a partial copy is not later
			// reported as backed up.
			deleteDriveFile(TargetFile);
		}
	}
	
	/**
	 * Returns true only on HTTP 200. An out-of-space check, any other status code or any exception
	 * gives false, and copyLocal2Drive() treats all of these as a failed upload.
	 */
	private boolean uploadFiles(AutoUploadItem aItem){		
		boolean successFlag = false;

		long sFileSize = aItem.getSizeLong();
		long freeSpace = driveAPI.getFreeSpace(aItem.getTarget());
		// For example, 1000 bytes free and a 2048-byte file sets the memory-full flag, which also
		// blocks the end-of-run notification.
		if(freeSpace < sFileSize){
			mb_IsMemoryFull = true;
			return successFlag;
		}
		try{
			final HttpParams http_Params = new BasicHttpParams();
			HttpProtocolParams.setVersion(http_Params, HttpVersion.HTTP_1_1);
			
			http_Client = new DefaultHttpClient(http_Params);
			
			// The URL gets the URL-encoded target folder, the capture time in seconds and "0".
			HttpPost http_Post = new HttpPost(driveAPI.getUploadURL(localAPI.urlEncode(aItem.getTarget()), String.valueOf(aItem.getTimeLong()/1000), "0"));
			// Progress reports are ignored.
			UploadMultiPartEntity entity = new UploadMultiPartEntity(new UploadMultiPartEntity.ProgressListener() {
				@Override
				public void getTransferred (long number){}
			});

			// The file is sent as octet-stream under the item's display name, in the multipart
			// field "file".
			FileBody fb = new FileBody(new File(aItem.getSource()), aItem.getName(), "application/octet-stream", "UTF-8");
			entity.addPart("file", fb);
			
			http_Post.setEntity(entity);
			http_Post.addHeader("Accept-Charset", HTTP.UTF_8);
			HttpResponse  http_Response= http_Client.execute(http_Post);
			switch(http_Response.getStatusLine().getStatusCode()) {
				case HttpURLConnection.HTTP_OK:
					successFlag = true;
					break;
				case HttpURLConnection.HTTP_UNAUTHORIZED:
					if(DEBUG) DebugMessage.w(TAG, ":: return code --> " + HttpURLConnection.HTTP_UNAUTHORIZED);
					break;
				default:
					if(DEBUG) DebugMessage.w(TAG, ":: return code --> " + http_Response.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			if(DEBUG) DebugMessage.w(TAG, ":: upload Files --> \n" + e );
		}
		// Runs after both the success and the exception paths, freeing the client's connections
		// before the next item is tried.
		if(http_Client != null){
			http_Client.getConnectionManager().shutdown();
		}
		return successFlag;
	}
	private void deleteDriveFile(File file){
		// A failed removal is only logged; the upload still counts as failed.
		if(!driveAPI.removeContent(file.getAbsolutePath())){
			if(DEBUG) DebugMessage.w(TAG, ":: Delete Drive File --> Failed : path = " + file.getAbsolutePath());
		}
	}
	private void sendNotification(){
		// The when value is 0.
		notification = new Notification(R.drawable.ic_action_upload_small, getString(R.string.auto_backup_notification_title), 0);
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// to change category (run item)
		SharedPreferences settingsHome = getSharedPreferences("save_pref_home", 0);
		// The category is saved before the intent is built, so it is already stored when
		// HomeActivity opens from the notification.
		settingsHome.edit().putInt("save_now_category", GlobalVariables.Category.AUTO_UPLOAD.getValue()).commit();

		Intent notificationIntent = new Intent(this, HomeActivity.class);
		// Tapping the notification opens HomeActivity; FLAG_AUTO_CANCEL removes the notification
		// when it is tapped.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		notification.setLatestEventInfo(this, getString(R.string.auto_backup_notification_title), getString(R.string.auto_backup_notification_text), contentIntent);
		notificationManager.notify(NOTIFICATION_ID, notification);
	}
	private void closeNotification(){
		notificationManager.cancel(NOTIFICATION_ID);
	}
	/**
	 * Both callbacks are empty, so this object only lets DriveAPI be built; outcomes come from
	 * return values.
	 */
	private ProtocolHandlerInterface protocol = new ProtocolHandlerInterface(){

		@Override
		public void successCallback(int RequestID) {
		}

		@Override
		public void errorCallback(int ErrorCode) {
		}
				
	};
}
