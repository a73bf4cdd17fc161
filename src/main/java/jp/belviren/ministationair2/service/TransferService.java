/*
 * Runs a background queue that copies or moves files between local storage and a network drive,
 * one queued item per pass. Each pass reads the first row of the transferring table on a new
 * thread and picks one of four paths by whether the source and the target are on the drive. It
 * stores the outcome as a row in the transferred table, deletes the queue row, and posts itself
 * again until the queue is empty. Progress and list changes go out as broadcasts only while the
 * matching view has reported itself open through TransferCMDReceiver. StateReceiver reacts to
 * Wi-Fi and phone-state changes by restarting the drive session or running discovery, and by
 * pausing or resuming audio.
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
import android.database.sqlite.SQLiteDatabase;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import jp.belviren.ministationair2.HomeActivity;
import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.audio.player.AudioPlayerDataCenter;
import jp.belviren.ministationair2.data.model.DiscoveryData;
import jp.belviren.ministationair2.data.model.FileData;
import jp.belviren.ministationair2.data.model.TransferItem;
import jp.belviren.ministationair2.data.provider.MediaContentProviderConstants;
import jp.belviren.ministationair2.data.provider.MediaContentProviderUtil;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.file.manager.UploadMultiPartEntity;
import jp.belviren.ministationair2.global.DiscoveryAPI;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.LocalAPI;
import jp.belviren.ministationair2.global.MediaScannerAPI;
import jp.belviren.ministationair2.global.ShowToast;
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

/**
 * A started, unbound service whose state lives in instance fields. Those fields are shared between
 * the main thread, where the receivers and handler Runnables run, and the worker threads that do
 * the copying.
 */
public class TransferService extends Service {
	private final String TAG = TransferService.class.getSimpleName();
	private final boolean DEBUG = true;
	// Notification formation
	protected static final int NOTIFICATION_ID = 3939889;
	private Context mContext = null;
	// Notification
	private Notification notification;
	private NotificationManager notificationManager;
	// API manager
	private LocalAPI localAPI = new LocalAPI();
	/**
	 * Built in initialize rather than here because it needs protocol, which is declared further
	 * down and would still be null while this field initializer runs.
	 */
	private DriveAPI driveAPI;
	private DiscoveryAPI discoveryAPI = new DiscoveryAPI();
	/**
	 * Its nowScanCount is polled by runUIReload, so the file-list reload waits until pending media
	 * scans are done.
	 */
	private MediaScannerAPI mediaScannerAPI = new MediaScannerAPI();
	// Media Content Provider
	private static MediaContentProviderUtil mediaContentProviderUtil = new MediaContentProviderUtil();
	/**
	 * Queue table: each pass reads row 0 from here, and the row is deleted once the item is
	 * handled.
	 */
	private static final Uri mu_URI_Transferring = MediaContentProviderConstants.CONTENT_URI_TRANSFERRING;
	/**
	 * History table: each handled item is inserted here with a status string chosen from its
	 * outcome before its queue row is removed.
	 */
	private static final Uri mu_URI_Transferred = MediaContentProviderConstants.CONTENT_URI_TRANSFERRED;
	// network state listener
	private StateReceiver receiverState = null;
    /**
     * Previous drive MAC and SSID, copied from GlobalVariables before a Wi-Fi CONNECTED event
     * overwrites them, so StateReceiver can tell whether the same network came back.
     */
    private static String ms_MACAddress = "";
    private static String ms_SSID = "";
	// cmd receiver
	private TransferCMDReceiver tcr_Receiver;
	// Database object
	private SQLiteDatabase mDB = null;
	// Transfer object
	private TransferItem mtf_Item = null;
	// handler    
    private Handler handler_RunTransferComplete = new Handler();
    /**
     * These handlers are created while the service object is constructed, so they post to the main
     * thread's looper; worker threads use them to hand timers and follow-up passes back to that
     * thread.
     */
    private Handler handler_RunTime = new Handler();
    // Timer
    private int mi_TimeCount = 0;
	// http client
	private HttpClient http_Client = null;
	// File size
	private long uploadFileSize = 0;
	
	// flag
	private boolean mb_IsOpenTransfer = false;
	/**
	 * Guards against a second worker. A worker sets it when it starts and clears it when it ends,
	 * and the runTransfer Runnable checks it before starting a new one.
	 */
	private boolean mb_IsRunTransfer = false;
	/**
	 * Set by a cancel broadcast and polled inside every copy loop and upload callback. Each worker
	 * pass resets it, so a cancel only affects the item running at the time.
	 */
	private boolean mb_IsCancelled = false;
	/**
	 * When set, the service is stopped the next time a pass finds the queue empty, not at once.
	 */
	private boolean mb_CloseService = false;
	/**
	 * Set by the copy helpers when the free-space check fails. Callers read it after a false
	 * return to choose the storage-full status.
	 */
	private boolean mb_IsMemoryFull = false;
	// recursive transfer count
	private int mi_Successful = 0;
	/**
	 * Running counts for a folder item, zeroed before each folder starts, bumped by the recursive
	 * helpers, reported by sendUIFolderUpdate and written into the item by runFolderComplete.
	 */
	private int mi_Failed = 0;
	
	// discovery
	private Handler mhd_RunDiscovery = new Handler();
    /**
     * Replaced by each discovery scan on a worker thread and read afterwards by checkDiscoveryList
     * on the main thread.
     */
    private ArrayList<DiscoveryData> mDiscoveryList = new ArrayList<DiscoveryData>();
    /**
     * Scanned drives whose MAC address also appears in the registered list; rebuilt each time more
     * than one drive answers a scan.
     */
    private ArrayList<DiscoveryData> mFoundList = new ArrayList<DiscoveryData>();
    
    // GetClientLocation Handler
    private Handler mhd_GetClientLocation = new Handler();
    
    // ShowConnectTo Handler
    private Handler mhd_ShowConnectTo = new Handler();
    
    // flag
    private boolean mb_IsOpenFile = false;
    /**
     * Lets the first empty-queue pass after creation skip the UI reload; later empty passes, such
     * as the one following a finished item, send it.
     */
    private boolean mb_IsFirstRun = true;
	
	/**
	 * Constructor of the class ::
	 */
    public TransferService() {
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		// No binder is returned: screens control this service only through broadcasts handled by
		// TransferCMDReceiver.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		DebugMessage.w(TAG, ":: onCreate()");

		// Must run before registerReceiver, which registers on mContext, and initialize is what
		// sets that field.
		initialize();
		registerReceiver();
		
		// close All Notification
		closeNotification();
		
		// Run Transfer on Startup
	    handler_RunTransferComplete.removeCallbacks(runTransfer);
		// Posting rather than calling keeps the mb_IsRunTransfer check on the main thread, and
		// removing first leaves at most one pending pass; this first pass picks up any rows
		// already in the transferring table.
		handler_RunTransferComplete.postDelayed(runTransfer, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DebugMessage.w(TAG, ":: onStart()");
		
		// Startup work is done once in onCreate, so each start request only returns Service's
		// default result.
		return super.onStartCommand(intent, flags, startId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		DebugMessage.w(TAG, ":: onDestroy()");
		
		// Removes both receivers registered in onCreate; unregisterReceiver throws for a receiver
		// that was never registered, so this relies on onCreate having completed.
		unRegisterReceiver();
		
		// close All Notification
		closeNotification();
	}

	private void initialize() {
		mContext = this;
		// protocol is already set here, because all field initializers have run by the time
		// onCreate calls this method.
		driveAPI = new DriveAPI(protocol);	
		mDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
        // Called for both the queue and the history table before any worker pass queries them.
        MediaContentProviderConstants.mdb_Helper.createTable(mDB, "transferring");
        MediaContentProviderConstants.mdb_Helper.createTable(mDB, "transferred");
		notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reset so that the first empty pass after a fresh start skips the UI reload.
		mb_IsFirstRun = true;
	}
	
	private void registerReceiver() {
		  // Wi-Fi network changes drive the drive-session and discovery logic; phone-state changes
		  // drive the audio pause and resume.
		  receiverState = new StateReceiver();
		  IntentFilter if_State = new IntentFilter();
		  if_State.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		  if_State.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		  mContext.registerReceiver(receiverState, if_State);
		  
		  tcr_Receiver = new TransferCMDReceiver();
		  IntentFilter tcr_Filter = new IntentFilter();
		  // Every command from the app's screens arrives on this one action, with an int CMD extra
		  // telling which command it is.
		  tcr_Filter.addAction("jp.belviren.ministationair2.service.TransferService.Transfer");
		  // NOT_EXPORTED limits the commands to broadcasts from this app.
		  if (Build.VERSION.SDK_INT >= 33) {
			  mContext.registerReceiver(tcr_Receiver, tcr_Filter, Context.RECEIVER_NOT_EXPORTED);
		  } else {
			  mContext.registerReceiver(tcr_Receiver, tcr_Filter);
		  }
	}
	
	private void unRegisterReceiver() {
		  mContext.unregisterReceiver(receiverState);
		  mContext.unregisterReceiver(tcr_Receiver);
	}

	// Runnable
	private Runnable runTransfer = new Runnable() {

		@Override
		public void run() {
			// Runs on the main thread. If a worker is already active the request is dropped; that
			// worker posts runTransfer again after its item, so rows queued meanwhile are still
			// picked up.
			if (!mb_IsRunTransfer) {
				runTransfer();
			}
		}
		
	};
	
	// Runnable
	private Runnable runUIReload = new Runnable() {

		@Override
		public void run() {
			// Polls every 100 ms until no media scan is pending, so the reload broadcast goes out
			// only after the scans started by finished copies are done.
			if (mediaScannerAPI.nowScanCount <= 0) {
				sendUIReload();
			}else{
				handler_RunTransferComplete.postDelayed(this, 100);
			}
		}
		
	};

	/**
	 * Starts one worker thread that handles a single queued item; that thread ends by posting
	 * runTransfer again, so items run one after another until the cursor comes back empty.
	 */
	private void runTransfer() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Per-item flags are reset at the start of each pass, so a cancel or full-storage
				// result from the previous item does not leak into this one.
				mb_IsRunTransfer = true;
				mb_IsMemoryFull = false;
				mb_IsCancelled = false;
				
				// Only row 0 is used; the copy helpers delete the row they handle, so the next
				// pass normally reads the following one.
				Cursor cursorTransferring = mediaContentProviderUtil.getTransferCursor();
				if (cursorTransferring != null && cursorTransferring.getCount() > 0) {
					mtf_Item = mediaContentProviderUtil.getTransferItemFormCursor(cursorTransferring, 0);
					if (mtf_Item != null) {
						// The notification names the item being handled; it is cancelled after the
						// item, so it only shows while a transfer runs.
						sendNotification(mtf_Item);
						// The case number comes from getTransferCase.
						switch (getTransferCase(mtf_Item)) {
						case GlobalVariables.TransferMode.LOCAL_TO_LOCAL:
							// Folders zero the shared counters, recurse through their content and
							// are closed out once by runFolderComplete; a single file records its
							// own status inside its copy method.
							if (mtf_Item.getType() == GlobalVariables.FileType.FOLDER) {
								mi_Successful = 0;
								mi_Failed = 0;
								copyLocalFolder2Local(mtf_Item);
								runFolderComplete(mtf_Item, GlobalVariables.TransferMode.LOCAL_TO_LOCAL);
							} else {
								copyLocal2Local(mtf_Item);
							}
							break;
						case GlobalVariables.TransferMode.LOCAL_TO_DRIVE:
							// Drive paths need an open session; without one the item goes straight
							// to history through runConnectionFail, without any copy being tried.
							if (GlobalVariables.mbDriveIsConnected) {
								if (mtf_Item.getType() == GlobalVariables.FileType.FOLDER) {
									mi_Successful = 0;
									mi_Failed = 0;
									copyLocalFolder2Drive(mtf_Item);
									runFolderComplete(mtf_Item, GlobalVariables.TransferMode.LOCAL_TO_DRIVE);
								} else {
									copyLocal2Drive(mtf_Item);
								}
							} else {
								runConnectionFail(mtf_Item);
							}
							break;
						case GlobalVariables.TransferMode.DRIVE_TO_LOCAL:
							if (GlobalVariables.mbDriveIsConnected) {
								if (mtf_Item.getType() == GlobalVariables.FileType.FOLDER) {
									mi_Successful = 0;
									mi_Failed = 0;
									copyDriveFolder2Local(mtf_Item);
									runFolderComplete(mtf_Item, GlobalVariables.TransferMode.DRIVE_TO_LOCAL);
								} else {
									copyDrive2Local(mtf_Item);
								}
							} else {
								runConnectionFail(mtf_Item);
							}
							break;
						case GlobalVariables.TransferMode.DRIVE_TO_DRIVE:
							if (GlobalVariables.mbDriveIsConnected) {
								if (mtf_Item.getType() == GlobalVariables.FileType.FOLDER) {
									mi_Successful = 0;
									mi_Failed = 0;
									copyDriveFolder2Drive(mtf_Item);
									runFolderComplete(mtf_Item, GlobalVariables.TransferMode.DRIVE_TO_DRIVE);
								} else {
									copyDrive2Drive(mtf_Item);
								}
							} else {
								runConnectionFail(mtf_Item);
							}
							break;
						}
					}			
					// Cleared before posting the next pass, so that pass's check lets a new worker
					// start.
					mb_IsRunTransfer = false;
					
					// close All Notification
					closeNotification();
					
					// Run Transfer on Complete
					handler_RunTransferComplete.removeCallbacks(runTransfer);
					handler_RunTransferComplete.postDelayed(runTransfer, 0);
				}else{
					// With an empty queue, a pending close request stops the service; otherwise
					// the service stays running until TRANSFER_LIST_UPDATE asks for another pass.
					if (mb_CloseService) {
						stopSelf();
					}
					mb_IsRunTransfer = false;
					if(mb_IsFirstRun){
						// Only the very first empty pass lands here; every later one schedules
						// runUIReload below.
						mb_IsFirstRun = false;
					}else{
						// Run UI Reload on Complete
						handler_RunTransferComplete.removeCallbacks(runUIReload);
						handler_RunTransferComplete.postDelayed(runUIReload, 0);
					}
				}
			}
		}).start();
	}
	
	/**
	 * @return case : [source isDrive - target isDrive]
	 */
	private int getTransferCase(TransferItem tItem) {
		// The four flag combinations are covered, so the default of LOCAL_TO_LOCAL is only a placeholder.
		int iCase = GlobalVariables.TransferMode.LOCAL_TO_LOCAL;
		// Example: a local file being uploaded has sourceIsDrive false and targetIsDrive true, so
		// the second branch sets LOCAL_TO_DRIVE.
		if (!tItem.sourceIsDrive() && !tItem.targetIsDrive()) {
			iCase = GlobalVariables.TransferMode.LOCAL_TO_LOCAL;
		}else if (!tItem.sourceIsDrive() && tItem.targetIsDrive()) {
			iCase = GlobalVariables.TransferMode.LOCAL_TO_DRIVE;
		}else if (tItem.sourceIsDrive() && !tItem.targetIsDrive()) {
			iCase = GlobalVariables.TransferMode.DRIVE_TO_LOCAL;
		}else if (tItem.sourceIsDrive() && tItem.targetIsDrive()) {
			iCase = GlobalVariables.TransferMode.DRIVE_TO_DRIVE;
		}
		return iCase;
	}
	
	/**
	 * Stores the item with the same status string that a failed single-file copy uses, then
	 * removes it from the queue, so an unreachable drive does not block later items.
	 */
	private void runConnectionFail(TransferItem tItem) {
		tItem.setStatus("3");
		mediaContentProviderUtil.insertTransferItem2DB(mContext, mu_URI_Transferred, tItem);
		mediaContentProviderUtil.deleteTransferItemFromDB(mContext, mu_URI_Transferring, tItem.getID());
		sendUIListUpdate();
	}
	
	private void runFolderComplete(TransferItem tItem, int iMode) {
		// The folder's counts are written into the item before it is inserted, so the history row
		// carries them.
		tItem.setSuccessful(String.valueOf(mi_Successful));
		tItem.setFailed(String.valueOf(mi_Failed));
		// Outcome priority: full storage, then cancel, then any counted failure; only a clean run
		// counts as success. Example: 10 files copied and 1 failed stores the failure-count status
		// even though most files arrived.
		if (mb_IsMemoryFull) {
			tItem.setStatus("4");
			mediaContentProviderUtil.insertTransferItem2DB(mContext, mu_URI_Transferred, tItem);
		}else if (mb_IsCancelled) {
			tItem.setStatus("2");
			mediaContentProviderUtil.insertTransferItem2DB(mContext, mu_URI_Transferred, tItem);
		}else if (mi_Failed > 0) {
			tItem.setStatus("6");
			mediaContentProviderUtil.insertTransferItem2DB(mContext, mu_URI_Transferred, tItem);
		}else{
			tItem.setStatus("1");
			mediaContentProviderUtil.insertTransferItem2DB(mContext, mu_URI_Transferred, tItem);
			// Only a fully successful cut removes the source folder itself; its files were already
			// deleted one by one during the copy, so this step clears emptied local folders or
			// removes the drive folder by id.
			if (tItem.isCut()) {
				int sourceID = -1;
				// A local path has no file_id marker, so sourceID stays -1; only the drive cases
				// use it. Example: a source ending in file_id=42&content_type=5 gives 42.
				if (tItem.getSource().indexOf("file_id=") >= 0){
					sourceID = Integer.valueOf(tItem.getSource().substring(tItem.getSource().indexOf("file_id=")+"file_id=".length(), tItem.getSource().indexOf("&content_type=")));
				}
				switch (iMode) {
				case GlobalVariables.TransferMode.LOCAL_TO_LOCAL: // when Transfer Complete of "Folder Local to Local"
					deleteEmptyFolders(new File(tItem.getSource()));
					break;
				case GlobalVariables.TransferMode.LOCAL_TO_DRIVE: // when Transfer Complete of "Folder Local to Drive"
					deleteEmptyFolders(new File(tItem.getSource()));
					break;
				case GlobalVariables.TransferMode.DRIVE_TO_LOCAL: // when Transfer Complete of "Folder Drive to Local"
					deleteDriveFile(sourceID, tItem.getType().getValue());
					break;
				case GlobalVariables.TransferMode.DRIVE_TO_DRIVE: // when Transfer Complete of "Folder Drive to Drive"
					deleteDriveFile(sourceID, tItem.getType().getValue());
					break;
				}
			}
		}		
		// The queue row is removed only after the history row exists, on every outcome of a folder
		// item.
		mediaContentProviderUtil.deleteTransferItemFromDB(mContext, mu_URI_Transferring, tItem.getID());
		sendUIListUpdate();
		sendUIFileListUpdate(tItem);
	}

	/**
	 * Removes a cut source folder bottom-up. Folders that still hold items which were not moved,
	 * such as skipped hidden or unreadable files, are kept.
	 */
	private void deleteEmptyFolders(File folder) {
		// A null listing, from an unreadable path or a plain file, skips the recursion and goes
		// straight to the delete.
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				// Dot-prefixed subfolders are not entered, matching the copy, which skipped them;
				// they remain in place and so keep their parent folder too.
				if (child.isDirectory() && child.getName().indexOf(".") != 0) {
					deleteEmptyFolders(child);
				}
			}
		}
		// File.delete fails on a non-empty directory, which is what keeps folders that still hold
		// unmoved items; the return value is not checked.
		folder.delete();
	}
	
	/**
	 * Recursive: each call handles one path, either creating a matching folder and recursing into
	 * each child with that new folder as target, or copying one file. Results only change
	 * mi_Successful and mi_Failed.
	 */
	private void copyLocalFolder2Local(TransferItem tItem) {

		File sourceFile = new File(tItem.getSource());
		File TargetFile = new File(tItem.getTarget());
		String nowCopyName = sourceFile.getName();
		
		sendUIFolderUpdate();
		
		if (sourceFile.canRead()) { // Source Readable

			// Checked on entry to every level, so a cancel stops the walk before the next child
			// starts.
			if (mb_IsCancelled) {
				return;
			}

			if (sourceFile.isDirectory()) {

				// The target must already exist as a directory; otherwise this whole subtree
				// counts as a single failure and is not walked.
				if (TargetFile.exists() && TargetFile.isDirectory()) {
					File tcFile = new File(TargetFile, nowCopyName);
					// A folder that cannot be created counts as one failure, and its children are
					// neither attempted nor counted.
					if (localAPI.createFolder(tcFile)) {

						String[] sChildren = sourceFile.list();

						for (int i = 0; i < sChildren.length; i++) {
							nowCopyName = sChildren[i];
							File subsFile = new File(sourceFile.getAbsolutePath(), nowCopyName);
							// Dot-prefixed and unreadable children are skipped without being
							// counted either way. The sub item's id is only the child's index in
							// the listing.
							if (subsFile.getName().indexOf(".") != 0 && subsFile.canRead()) {
								TransferItem subItem = new TransferItem(String.valueOf(i), 
										tItem.isCut(), localAPI.getTypeFromFile(subsFile), 
										subsFile.getAbsolutePath(), false,
										tcFile.getAbsolutePath(), false,
										nowCopyName, "0", "0" ,"0");
								copyLocalFolder2Local(subItem);
							}
						}
					}else{
						mi_Failed++;
						DebugMessage.w(TAG, ":: Create Folder Failed --> "+tcFile.getAbsolutePath());
					}
				}else{
					mi_Failed++;
				}
			}else if (sourceFile.isFile()) {
				
				// The destination comes from localAPI.getNewFile with the source name; that same
				// File is scanned on success and deleted on failure.
				File file = localAPI.getNewFile(TargetFile.getAbsolutePath(), nowCopyName, 0);
				if (copyFolderFiles(sourceFile, file)) {
					mediaScannerAPI.fileScan(mContext, file);
					mi_Successful++;
					// In a cut, each source file is deleted right after its own copy succeeds, not
					// after the whole folder finishes.
					if (tItem.isCut()) {
						deleteLocalFile(sourceFile);
					}
					sendUIFileListUpdate(tItem);
				}else{
					// The partial target is removed whenever the copy returns false.
					deleteLocalFile(file);
					mi_Failed++;
				}
			}
			
		}else{
			mi_Failed++;
		}
		
		sendUIFolderUpdate();
		
	}

	/**
	 * Same copy as copyFiles, but during the copy it reports folder counters instead of
	 * percentages. Returns false on cancel, on a failed space check or on an IOException.
	 */
	private boolean copyFolderFiles(File sFile, File tFile){
		boolean successFlag = false;
		try {
			sendUIFolderUpdate();
			InputStream in = new FileInputStream(sFile);
			OutputStream out = new FileOutputStream(tFile);

			long totalSize = sFile.length();
			long freeSpace = localAPI.getStorageFreeSpace(tFile.getPath());
			
			// Compares the whole source size with the free space on the target's storage before
			// any byte is written; the caller deletes the already-created target file on a false
			// return.
			if (freeSpace < totalSize) {
				mb_IsMemoryFull = true;
				return successFlag;
			}
			
			byte[] buf = new byte[4*1024];
			int len;
			int z = 0;
	         // Cancel is checked before each write, so once the flag is set at most one more 4 KiB
	         // chunk is read, and that chunk is not written.
	         while ((len = in.read(buf)) > 0) {
				if (mb_IsCancelled) {
					break;
				}
				out.write(buf, 0, len);
				
		        // Time Update
		        z++;
		        // z first passes 101 on the 102nd chunk, then every 101 chunks after the reset to
		        // 1, giving about one update per 404 KiB with this buffer.
		        if (z > 101) {
		        	z = 1;
		        	sendUIFolderUpdate();
		        }
	         }
         
			in.close();
			out.close();
			// A cancelled loop still closes both streams but returns false, so the caller treats
			// the partial file as failed.
			if (!mb_IsCancelled) {
				successFlag = true;
			}
		} catch (IOException e) {
			successFlag = false;
			DebugMessage.w(TAG, ":: copy Files --> \n"+e);
		}
		return successFlag;
	}
	
	/**
	 * Single-file local copy: stores exactly one history row with a status chosen from the
	 * outcome, then removes the queue row.
	 */
	private void copyLocal2Local(TransferItem tItem) {

		File sourceFile = new File(tItem.getSource());
		File TargetFile = new File(tItem.getTarget());
		String nowCopyName = sourceFile.getName();
		
		if (sourceFile.canRead()) { // Source Readable
			File file = localAPI.getNewFile(TargetFile.getAbsolutePath(), nowCopyName, 0);
			if (copyFiles(sourceFile, file)) {
				mediaScannerAPI.fileScan(mContext, file);
				tItem.setStatus("1");
				mediaContentProviderUtil.insertTransferItem2DB(mContext, mu_URI_Transferred, tItem);
				if (tItem.isCut()) {
					deleteLocalFile(sourceFile);
				}
				sendUIFileListUpdate(tItem);
			}else{			
				// The partial or empty target is deleted first; the status order then matches
				// runFolderComplete: storage full, then cancel, then plain failure.
				deleteLocalFile(file);
				if (mb_IsMemoryFull) {
					tItem.setStatus("4");
					mediaContentProviderUtil.insertTransferItem2DB(mContext, mu_URI_Transferred, tItem);
				}else if (mb_IsCancelled) {
					tItem.setStatus("2");
					mediaContentProviderUtil.insertTransferItem2DB(mContext, mu_URI_Transferred, tItem);
				}else{
					tItem.setStatus("3");
					mediaContentProviderUtil.insertTransferItem2DB(mContext, mu_URI_Transferred, tItem);
				}
			}
		}else{
			// An unreadable source gets its own status string and no copy is tried.
			tItem.setStatus("5");
			mediaContentProviderUtil.insertTransferItem2DB(mContext, mu_URI_Transferred, tItem);
		}
		mediaContentProviderUtil.deleteTransferItemFromDB(mContext, mu_URI_Transferring, tItem.getID());
		sendUIListUpdate();
	}

	/**
	 * Returns true only when the whole file was copied without a cancel; progress goes out as a
	 * percentage of the source size.
	 */
	private boolean copyFiles(File sFile, File tFile){
		boolean successFlag = false;
		try {
			sendUIProgressUpdate(0);
			InputStream in = new FileInputStream(sFile);
			OutputStream out = new FileOutputStream(tFile);

			long totalSize = sFile.length();
			long copySize = 0;
			long freeSpace = localAPI.getStorageFreeSpace(tFile.getPath());
			
			if (freeSpace < totalSize) {
				mb_IsMemoryFull = true;
				return successFlag;
			}
			
			byte[] buf = new byte[4*1024];
			int len;
			int z = 0;
	         while ((len = in.read(buf)) > 0) {
				if (mb_IsCancelled) {
					break;
				}
				out.write(buf, 0, len);
				copySize = copySize+len;

		        // Time Update
		        z++;
		        if (z > 101) {
		        	z = 1;
					// The guard avoids dividing by zero. Example: a 1,000,000-byte file sends its
					// first update after 102 chunks, 417,792 bytes, as 41.
					if (totalSize > 0) {
						sendUIProgressUpdate((int) (100 * copySize / totalSize));
					}
		        }
	         }
	         
			in.close();
			out.close();
			if (!mb_IsCancelled) {
				successFlag = true;
			}
		} catch (IOException e) {
			successFlag = false;
			DebugMessage.w(TAG, ":: copy Files --> \n"+e);
		}
		return successFlag;
	}

	/**
	 * Uploads a local tree: each folder is created on the drive under the target path, and each
	 * file is posted to the drive path of the folder that holds it.
	 */
	private void copyLocalFolder2Drive(TransferItem tItem) {

		File sourceFile = new File(tItem.getSource());
		File TargetFile = new File(tItem.getTarget());
		String nowCopyName = sourceFile.getName();
		
		sendUIFolderUpdate();

		if (sourceFile.canRead()) { // Source Readable

			if (mb_IsCancelled) {
				return;
			}
			
			if (sourceFile.isDirectory()) {

				// createFolder gets the parent drive path and the folder name; if it fails, the
				// folder counts as one failure and nothing under it is tried.
				if (driveAPI.createFolder(TargetFile.getAbsolutePath(), nowCopyName)) { // drive

					String[] sChildren = sourceFile.list();

					for (int i = 0; i < sChildren.length; i++) {	
						nowCopyName = sChildren[i];
						File subsFile = new File(sourceFile.getAbsolutePath(), nowCopyName);
						// Children target the drive path of the folder just created. Example:
						// source /sdcard/Pics with target /Drive gives children the target
						// /Drive/Pics.
						File subtFile = new File(TargetFile.getAbsolutePath(), sourceFile.getName());
						if (subsFile.getName().indexOf(".") != 0 && subsFile.canRead()) {
							TransferItem subItem = new TransferItem(String.valueOf(i), 
									tItem.isCut(), localAPI.getTypeFromFile(subsFile), 
									subsFile.getAbsolutePath(), false,
									subtFile.getAbsolutePath(), true,
									nowCopyName, "0", "0" ,"0");
							copyLocalFolder2Drive(subItem);
						}							
					}
				}else{
					mi_Failed++;
					DebugMessage.w(TAG, ":: Create Folder Failed --> "+TargetFile.getAbsolutePath()+File.separator+nowCopyName);
				}
			}else if (sourceFile.isFile()) {
				
				if (mb_IsCancelled) {
					return;
				}
				
				// The file is posted into the parent folder path; its name travels in the
				// multipart part, not in the target.
				if (uploadFolderFiles(sourceFile.getAbsolutePath(), TargetFile.getAbsolutePath())) {
					mi_Successful++;
					if (tItem.isCut()) {
						deleteLocalFile(sourceFile);
					}
					sendUIFileListUpdate(tItem);
				}else{
					// The target of a drive upload is a folder path, not a drive id, so nothing
					// is removed from the drive here.
					mi_Failed++;
				}
			}
			
		}else{
			mi_Failed++;
		}
		
		sendUIFolderUpdate();
	}
	
	/**
	 * Posts one file as multipart to the drive upload URL for the target folder. Returns true only
	 * for HTTP 200 without a cancel, and reports folder counters during the upload.
	 */
	private boolean uploadFolderFiles(String source, String target) {
		boolean successFlag = false;
		// File path url
        File sFile = new File(source);
        
        // Get File Size
        long sFileSize = sFile.length();
        // Free space is asked of the drive for the target path; a shortfall sets mb_IsMemoryFull
        // and returns false without sending any request.
        long freeSpace = driveAPI.getFreeSpace(target);
        
    	if (freeSpace < sFileSize) {
			mb_IsMemoryFull = true;
		}else{
			try{
				HttpParams http_Params = new BasicHttpParams();
				http_Params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		        // Kept in a field so the progress callback can close the connections when a cancel
		        // arrives in the middle of the upload.
		        http_Client = new DefaultHttpClient(http_Params);
				// The modification time goes in whole seconds: 1,500,000,000,999 ms becomes
				// "1500000000".
				HttpPost http_Post = new HttpPost(driveAPI.getUploadURL(localAPI.urlEncode(target), String.valueOf((sFile.lastModified()/1000)), "0"));
		       
		        // Send Progress Update Message to client Activity
		        UploadMultiPartEntity entity = new UploadMultiPartEntity(new UploadMultiPartEntity.ProgressListener() {
		        	 
		            @Override
		            public void getTransferred(long number) {
		                // send uploaded transfer size to view controller
		                if (mb_IsCancelled) {
		                	// Closes the client's connections once a cancel is seen, so the upload
		                	// does not run to the end.
		                	http_Client.getConnectionManager().shutdown();
						}
		                sendUIFolderUpdate();
		            }
		        });	       
		        
		        // send File chunk
		        entity.addPart("file", new FileBody(sFile, sFile.getName(), "application/octet-stream", "UTF-8"));
		        uploadFileSize = entity.getContentLength();
		        http_Post.setEntity(entity);
		        http_Post.addHeader("Accept-Charset", "UTF-8");
		        HttpResponse http_Response = http_Client.execute(http_Post);
		        
		        // Receive Response
		        switch (http_Response.getStatusLine().getStatusCode()) {
				// Even a 200 answer counts as failure if a cancel arrived while the request was in
				// flight.
				case 200:
					if (!mb_IsCancelled) {
						successFlag = true;
					}
					break;
				case 401:
					DebugMessage.w(TAG, ":: return code --> 401");
					break;
				default:
					DebugMessage.w(TAG, ":: return code --> "+http_Response.getStatusLine().getStatusCode());
					break;
				}
				
			}catch (Exception e){
				DebugMessage.w(TAG, ":: upload Files --> \n"+e);
				successFlag = false;
			}
			// The client is shut down after every attempt; the next upload replaces the field with
			// a new client.
			if (http_Client != null) {
				http_Client.getConnectionManager().shutdown();
			}
		}
		return successFlag;
	}
	
	/**
	 * Single-file upload: on a finished attempt it stores one history row with a status chosen
	 * like copyLocal2Local, deletes the local source on a successful cut, and removes the queue
	 * row.
	 */
	private void copyLocal2Drive(TransferItem tItem) {

		File sourceFile = new File(tItem.getSource());
		File TargetFile = new File(tItem.getTarget());
		
		if (sourceFile.canRead()) { // Source Readable

			if (mb_IsCancelled) {
				return;
			}
			
			if (uploadFiles(sourceFile.getAbsolutePath(), TargetFile.getAbsolutePath())) {
				tItem.setStatus("1");
				mediaContentProviderUtil.insertTransferItem2DB(mContext, mu_URI_Transferred, tItem);
				if (tItem.isCut()) {
					deleteLocalFile(sourceFile);
				}
				sendUIFileListUpdate(tItem);
			}else{
				if (mb_IsMemoryFull) {
					tItem.setStatus("4");
					mediaContentProviderUtil.insertTransferItem2DB(mContext, mu_URI_Transferred, tItem);
				}else if (mb_IsCancelled) {
					tItem.setStatus("2");
					mediaContentProviderUtil.insertTransferItem2DB(mContext, mu_URI_Transferred, tItem);
				}else{
					tItem.setStatus("3");
					mediaContentProviderUtil.insertTransferItem2DB(mContext, mu_URI_Transferred, tItem);
				}
			}
		}else{
			tItem.setStatus("5");
			mediaContentProviderUtil.insertTransferItem2DB(mContext, mu_URI_Transferred, tItem);
		}
		mediaContentProviderUtil.deleteTransferItemFromDB(mContext, mu_URI_Transferring, tItem.getID());
		sendUIListUpdate();
	}
	
	/**
	 * Same upload as uploadFolderFiles, but progress goes out as a percentage of the request body
	 * size.
	 */
	private boolean uploadFiles(String source, String target) {
		boolean successFlag = false;
		sendUIProgressUpdate(0);
		// File path url
        File sFile = new File(source);
        
        // Get File Size
        long sFileSize = sFile.length();
        long freeSpace = driveAPI.getFreeSpace(target);
        
    	if (freeSpace < sFileSize) {
			mb_IsMemoryFull = true;
		}else{
			try{
				HttpParams http_Params = new BasicHttpParams();
				http_Params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		        http_Client = new DefaultHttpClient(http_Params);
				HttpPost http_Post = new HttpPost(driveAPI.getUploadURL(localAPI.urlEncode(target), String.valueOf((sFile.lastModified()/1000)), "0"));
		       
		        // Send Progress Update Message to client Activity
		        UploadMultiPartEntity entity = new UploadMultiPartEntity(new UploadMultiPartEntity.ProgressListener() {
		        	 
		            @Override
		            public void getTransferred(long number) {
		                // send uploaded transfer to view controller
		                if (mb_IsCancelled) {
		                	http_Client.getConnectionManager().shutdown();
						}
						// Example: number 52,000 against an uploadFileSize of 104,000 sends 50.
						// The guard skips the division while the size is still 0.
						if (uploadFileSize > 0) {
							sendUIProgressUpdate((int) (100 * number / uploadFileSize));
						}
		            }
		        });	       
		        
		        // send File chunk
		        entity.addPart("file", new FileBody(sFile, sFile.getName(), "application/octet-stream", "UTF-8"));
		        // Measured after addPart, so it covers the full multipart body, and set before
		        // execute, so the callback does not divide by a size left over from an earlier
		        // upload.
		        uploadFileSize = entity.getContentLength();
		        http_Post.setEntity(entity);
		        http_Post.addHeader("Accept-Charset", "UTF-8");
		        HttpResponse http_Response = http_Client.execute(http_Post);
		        
		        // Receive Response
		        switch (http_Response.getStatusLine().getStatusCode()) {
				case 200:
					if (!mb_IsCancelled) {
						successFlag = true;
					}
					break;
				case 401:
					DebugMessage.w(TAG, ":: return code --> 401");
					break;
				default:
					DebugMessage.w(TAG, ":: return code --> "+http_Response.getStatusLine().getStatusCode());
					break;
				}
				
			}catch (Exception e){
				DebugMessage.w(TAG, ":: upload Files --> \n"+e);
				successFlag = false;
			}
			if (http_Client != null) {
				http_Client.getConnectionManager().shutdown();
			}
		}
		return successFlag;
	}
	
	/**
	 * Downloads a drive tree. A folder item is rebuilt locally from the child list obtained for
	 * its file_id, recursing with one download URL per child; any other item is downloaded into
	 * the current local folder.
	 */
	private void copyDriveFolder2Local(TransferItem tItem) {

		File TargetFile = new File(tItem.getTarget());

		sendUIFolderUpdate();
		
		if (tItem.getType() == GlobalVariables.FileType.FOLDER) {

			if (TargetFile.exists() && TargetFile.isDirectory()) {
				File tcFile = new File(TargetFile, tItem.getName());
				if (localAPI.createFolder(tcFile)) {
					
					// The folder id is cut out of the source between file_id= and &content_type=,
					// so the source must contain both markers for this parse.
					int folderID = Integer.valueOf(tItem.getSource().substring(tItem.getSource().indexOf("file_id=")+"file_id=".length(), tItem.getSource().indexOf("&content_type=")));
					// Children are listed through mediaContentProviderUtil by the folder id, not
					// by reading anything from the download URL.
					ArrayList<Object> sChildren = mediaContentProviderUtil.getFolderList(folderID);

					for (int i = 0; i < sChildren.size(); i++) {
						FileData data = (FileData) sChildren.get(i);
						boolean isFolder = false;
						if (data.getType() == GlobalVariables.FileType.FOLDER) {
							isFolder = true;
						}
						// Each child's source is a download URL built from its id and type; a
						// child folder is then parsed by the same file_id cut above.
						String path = DriveAPI.getDownloadURLById(data.getID(), data.getType().getValue());
						TransferItem subItem = new TransferItem(String.valueOf(i), 
								tItem.isCut(), localAPI.getFileType(data.getName(), isFolder), 
								path, true, 
								tcFile.getAbsolutePath(), false, 
								data.getName(), "0", "0" ,"0");
						copyDriveFolder2Local(subItem);
					}
				}else{
					mi_Failed++;
					DebugMessage.w(TAG, ":: Create Folder Failed --> "+tcFile.getAbsolutePath());
				}
			}else{
				mi_Failed++;
			}
		}else{
			
			File file = localAPI.getNewFile(TargetFile.getAbsolutePath(), tItem.getName(), 0);
			// downloadFolderFiles writes into the File from getNewFile; on failure that file,
			// which may be partial or never created, is deleted.
			if (downloadFolderFiles(tItem.getSource(), file.getAbsolutePath())) {
				mediaScannerAPI.fileScan(mContext, file);
				mi_Successful++;
				if (tItem.isCut()) {
					// In a cut, each drive file is removed right after its own download succeeds,
					// using the id cut from its URL.
					int sourceID = Integer.valueOf(tItem.getSource().substring(tItem.getSource().indexOf("file_id=")+"file_id=".length(), tItem.getSource().indexOf("&content_type=")));
					deleteDriveFile(sourceID, tItem.getType().getValue());
				}
				sendUIFileListUpdate(tItem);
			}else{
				deleteLocalFile(file);
				mi_Failed++;
			}
		}
		
		sendUIFolderUpdate();
		
	}
	
	/**
	 * Downloads one URL into a local file; returns false on cancel, on a failed space check or on
	 * an IOException, and reports folder counters while reading.
	 */
	private boolean downloadFolderFiles(String source, String target){
		boolean successFlag = false;
		try {
			
			URL sURL = new URL(source);
			URLConnection urlConnection = sURL.openConnection();
			urlConnection.setUseCaches(true);
			long totalSize = 0;
			try {
				// A missing or non-numeric Content-Length makes parseLong throw; the error is
				// logged and totalSize stays 0, so the space check passes for any free space of
				// zero or more.
				totalSize = Long.parseLong(urlConnection.getHeaderField("Content-Length"));
			} catch (Exception e) {
				DebugMessage.w(TAG, ":: download Files --> \n"+e);
			}
			
			long freeSpace = localAPI.getStorageFreeSpace(localAPI.getFilePath(target));
			
			if (freeSpace < totalSize) {
				mb_IsMemoryFull = true;
				return successFlag;
			}
			
			InputStream in = urlConnection.getInputStream();
			// The local file is only created after the space check passes; when the check fails
			// the caller's delete finds no file and returns.
			OutputStream out = new FileOutputStream(new File(target));
			
			byte[] buf = new byte[4*1024];
			int len;
			int z = 0;
			while ((len = in.read(buf)) > 0) {
				if (mb_IsCancelled) {
					break;
				}
				out.write(buf, 0, len);

				// Time Update
		        z++;
		        if (z > 101) {
		        	z = 1;
		        	sendUIFolderUpdate();
		        }
			}
         
			in.close();
			out.close();
			if (!mb_IsCancelled) {
				successFlag = true;
			}
		} catch (IOException e) {
			successFlag = false;
			DebugMessage.w(TAG, ":: download Files --> \n"+e);
		}
		return successFlag;
	}

	/**
	 * Single-file download into a local file from getNewFile; stores one history row, deletes the
	 * drive source on a successful cut, and removes the queue row.
	 */
	private void copyDrive2Local(TransferItem tItem) {

		File file = localAPI.getNewFile(tItem.getTarget(), tItem.getName(), 0);

		if (downloadFiles(tItem.getSource(), file.getAbsolutePath())) {
			mediaScannerAPI.fileScan(mContext, file);
			tItem.setStatus("1");
			mediaContentProviderUtil.insertTransferItem2DB(mContext, mu_URI_Transferred, tItem);
			if (tItem.isCut()) {
				// Example: a source ending in file_id=42&content_type=5 gives sID "42", which is
				// then removed from the drive.
				String sID = tItem.getSource().substring(tItem.getSource().indexOf("file_id=")+"file_id=".length(), tItem.getSource().indexOf("&content_type="));
				int sourceID = Integer.valueOf(sID);
				deleteDriveFile(sourceID, tItem.getType().getValue());
			}
			sendUIFileListUpdate(tItem);
		}else{
			// The local file is deleted before the status is chosen, in the same order as the
			// other single-file paths.
			deleteLocalFile(file);

			if (mb_IsMemoryFull) {
				tItem.setStatus("4");
				mediaContentProviderUtil.insertTransferItem2DB(mContext, mu_URI_Transferred, tItem);
			}else if (mb_IsCancelled) {
				tItem.setStatus("2");
				mediaContentProviderUtil.insertTransferItem2DB(mContext, mu_URI_Transferred, tItem);
			}else{
				tItem.setStatus("3");
				mediaContentProviderUtil.insertTransferItem2DB(mContext, mu_URI_Transferred, tItem);
			}
		}
		mediaContentProviderUtil.deleteTransferItemFromDB(mContext, mu_URI_Transferring, tItem.getID());
		sendUIListUpdate();
	}
	
	/**
	 * Same download as downloadFolderFiles, but progress goes out as a percentage of
	 * Content-Length.
	 */
	private boolean downloadFiles(String source, String target){
		boolean successFlag = false;
		try {
			sendUIProgressUpdate(0);
			URL sURL = new URL(source);
			URLConnection urlConnection = sURL.openConnection();
			urlConnection.setUseCaches(true);
			long totalSize = 0;
			try {
				totalSize = Long.parseLong(urlConnection.getHeaderField("Content-Length"));
			} catch (Exception e) {
				DebugMessage.w(TAG, ":: download Files --> \n"+e);
			}
			long copySize = 0;  
			long freeSpace = localAPI.getStorageFreeSpace(localAPI.getFilePath(target));
			
			if (freeSpace < totalSize) {
				mb_IsMemoryFull = true;
				return successFlag;
			}
			
			InputStream in = urlConnection.getInputStream();
			OutputStream out = new FileOutputStream(new File(target));
			
			byte[] buf = new byte[4*1024];
			int len;
			int z = 0;
	        while ((len = in.read(buf)) > 0) {
				if (mb_IsCancelled) {
					break;
				}
				out.write(buf, 0, len);
				copySize = copySize+len;
				
		        // Time Update
		        z++;
		        if (z > 101) {
		        	z = 1;
					// Without a Content-Length, totalSize is 0, so only the initial 0 is ever sent
					// for this file.
					if (totalSize > 0) {
						sendUIProgressUpdate((int) (100 * copySize / totalSize));
					}
		        }
			}
         
			in.close();
			out.close();
			if (!mb_IsCancelled) {
				successFlag = true;
			}
		} catch (IOException e) {
			successFlag = false;
			DebugMessage.w(TAG, ":: download Files --> \n"+e);
		}
		return successFlag;
	}
	
	/**
	 * The drive copies the whole folder in one copyContent call, so the folder counts as exactly
	 * one success or one failure; a one-second timer keeps the counter broadcast going meanwhile.
	 */
	private void copyDriveFolder2Drive(TransferItem tItem) {
		sendUIFolderUpdate();
		handler_RunTime.removeCallbacks(runFolderTime);
		// runFolderTime runs on the main thread while this worker blocks in copyContent, and it is
		// removed once that call returns.
		handler_RunTime.postDelayed(runFolderTime, 1000);

		String sID = tItem.getSource().substring(tItem.getSource().indexOf("file_id=")+"file_id=".length(), tItem.getSource().indexOf("&content_type="));
		int sourceID = Integer.valueOf(sID);
		// A drive-to-drive target is a numeric drive id, not a path; a non-numeric target throws
		// NumberFormatException here.
		String tID = tItem.getTarget();
		int targetID = Integer.valueOf(tID);
		if (driveAPI.copyContent(sourceID, tItem.getType().getValue(), targetID, "0")) {
			mi_Successful++;
			sendUIFileListUpdate(tItem);
		}else{
			mi_Failed++;
		}
		handler_RunTime.removeCallbacks(runFolderTime);
		sendUIFolderUpdate();
		
	}

	// Runnable
	private Runnable runFolderTime = new Runnable() {

		@Override
		public void run() {
			// Rebroadcasts the current counters every second and reposts itself until the copy
			// method removes it.
			sendUIFolderUpdate();		

			handler_RunTime.postDelayed(this, 1000);
		}
		
	};

	/**
	 * Single-item drive-to-drive copy in one server call; elapsed seconds are sent as the progress
	 * value, since no byte counts are available.
	 */
	private void copyDrive2Drive(TransferItem tItem) {

		sendUIProgressUpdate(0);
		// Reset so the first tick sends 1: after 3 seconds the view has received 3.
		mi_TimeCount = 0;
		handler_RunTime.removeCallbacks(runFileTime);
		handler_RunTime.postDelayed(runFileTime, 1000);
		
		String sID = tItem.getSource().substring(tItem.getSource().indexOf("file_id=")+"file_id=".length(), tItem.getSource().indexOf("&content_type="));
		int sourceID = Integer.valueOf(sID);
		String tID = tItem.getTarget();
		int targetID = Integer.valueOf(tID);
		
		if (driveAPI.copyContent(sourceID, tItem.getType().getValue(), targetID, "0")) {
			tItem.setStatus("1");
			mediaContentProviderUtil.insertTransferItem2DB(mContext, mu_URI_Transferred, tItem);
			if (tItem.isCut()) {
				// In a cut, the source is removed from the drive only after the copy call reports
				// success.
				deleteDriveFile(sourceID, tItem.getType().getValue());
			}
			sendUIFileListUpdate(tItem);
		}else{
			// On failure the item is stored with status "3". The target folder is left as it is.
			tItem.setStatus("3");
			mediaContentProviderUtil.insertTransferItem2DB(mContext, mu_URI_Transferred, tItem);
		}
		mediaContentProviderUtil.deleteTransferItemFromDB(mContext, mu_URI_Transferring, tItem.getID());
		handler_RunTime.removeCallbacks(runFileTime);
		sendUIListUpdate();
	}

	// Runnable
	private Runnable runFileTime = new Runnable() {

		@Override
		public void run() {
	        
			// Sends elapsed whole seconds, not a percentage, so a copy taking longer than 100
			// seconds sends values above 100.
			mi_TimeCount++;
			sendUIProgressUpdate(mi_TimeCount);
			
			handler_RunTime.postDelayed(this, 1000);
		}
		
	};
	
	/**
	 * Removes an item on the drive by id, then drops it from the local photo, audio or video table
	 * for its type; true selects drive rows. Other types only get the drive removal.
	 */
	private void deleteDriveFile(int id, int type){
		if(driveAPI.removeContentById(id, type)){
			if (type == GlobalVariables.FileType.PHOTO.getValue()) {
                // Remove Drive file from Photo Databases
                mediaContentProviderUtil.removeFromPhotoDB(true, id);
            } else if (type == GlobalVariables.FileType.AUDIO.getValue()) {
                // Remove Drive file from Audio Databases
                mediaContentProviderUtil.removeFromAudioDB(true, id);
            } else if (type == GlobalVariables.FileType.VIDEO.getValue()) {
                // Remove Drive file from Video Databases
                mediaContentProviderUtil.removeFromVideoDB(true, id);
            }
		}else{
			DebugMessage.w(TAG, ":: Delete Drive File --> Failed : id = "+id);
		}

	}
	
	/**
	 * Returns quietly for a missing file, which lets callers delete a target that may never have
	 * been created.
	 */
	private void deleteLocalFile(File file){
        boolean delResult = false;
        
        if (!file.exists()) {
        	return;
		}

        delResult = file.delete();
        if (!delResult) {
			DebugMessage.w(TAG, ":: Delete Local File --> Failed : path = "+file.getAbsolutePath());
		}else{
			// After a successful delete the file is removed from the media scanner, and its id is
			// looked up to drop its row from the table for its type; false selects local rows.
			mediaScannerAPI.RemoveFile(mContext, file);
			GlobalVariables.FileType type = localAPI.getTypeFromFile(file);
			int id = mediaContentProviderUtil.getFileIdFromLocalDB(false, file);
            if (type.equals(GlobalVariables.FileType.PHOTO)) {
                mediaContentProviderUtil.removeFromPhotoDB(false, id);
            } else if (type.equals(GlobalVariables.FileType.AUDIO)) {
                mediaContentProviderUtil.removeFromAudioDB(false, id);
            } else if (type.equals(GlobalVariables.FileType.VIDEO)) {
                mediaContentProviderUtil.removeFromVideoDB(false, id);
            }
		}
        
	}
	
	/**
	 * Sent only while the transfer view is open, tagged with the current item's id; mtf_Item is
	 * set by the worker before any copy method can call this.
	 */
	private void sendUIProgressUpdate(int iProgress){
	    // UI Update
		if (mb_IsOpenTransfer) {
			Bundle bundle = new Bundle();
			bundle.putInt("CMD",GlobalVariables.Broadcast.CMD_Transfer.UI_PROGRESS_UPDATE);
			bundle.putString("ProgressID",mtf_Item.getID());
			bundle.putInt("ProgressUpdate",iProgress);
			Intent intent = new Intent();
					intent.setAction("jp.belviren.ministationair2.service.TransferService.ProgressUpdate");
					intent.putExtras(bundle);
					// Restricting the intent to this package keeps the broadcast inside the app.
					intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
	}
	
	/**
	 * Sent only while a file view is open; carries the target path and whether the source was on
	 * the drive.
	 */
	private void sendUIFileListUpdate(TransferItem tfItem){
	    // UI Update
		if (mb_IsOpenFile) {
			Bundle bundle = new Bundle();
			bundle.putInt("CMD",GlobalVariables.Broadcast.CMD_Transfer.UI_FILE_LIST_UPDATE);
			bundle.putBoolean("SourceIsDrive",tfItem.sourceIsDrive());
			bundle.putString("TargetPath",tfItem.getTarget());
			Intent intent = new Intent();
					intent.setAction("jp.belviren.ministationair2.service.TransferService.FileListUpdate");
					intent.putExtras(bundle);
					intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
	}
	
	/**
	 * Unlike the other senders this one ignores the view flags and carries no path, only the
	 * file-list command.
	 */
	private void sendUIReload(){
	    // UI Update
		Bundle bundle = new Bundle();
		bundle.putInt("CMD",GlobalVariables.Broadcast.CMD_Transfer.UI_FILE_LIST_UPDATE);
		Intent intent = new Intent();
				intent.setAction("jp.belviren.ministationair2.service.TransferService.FileListUpdate");
				intent.putExtras(bundle);
				intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
	
	/**
	 * Carries only the command; it is sent after a row moves from the queue to the history.
	 */
	private void sendUIListUpdate(){
	    // UI Update
		if (mb_IsOpenTransfer) {
			Bundle bundle = new Bundle();
			bundle.putInt("CMD",GlobalVariables.Broadcast.CMD_Transfer.UI_LIST_UPDATE);
			Intent intent = new Intent();
					intent.setAction("jp.belviren.ministationair2.service.TransferService.ProgressUpdate");
					intent.putExtras(bundle);
					intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
	}
	
	/**
	 * Reports the shared folder counters together with the current item's id.
	 */
	private void sendUIFolderUpdate(){
		// UI Update
		if (mb_IsOpenTransfer) {
			Bundle bundle = new Bundle();
			bundle.putInt("CMD",GlobalVariables.Broadcast.CMD_Transfer.UI_FOLDER_UPDATE);
			bundle.putString("ProgressID",mtf_Item.getID());
			bundle.putInt("Successful",mi_Successful);
			bundle.putInt("Failed",mi_Failed);
			Intent intent = new Intent();
					intent.setAction("jp.belviren.ministationair2.service.TransferService.ProgressUpdate");
					intent.putExtras(bundle);
					intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
	}

	/**
	 * Shows one ongoing notification titled with the item's name that opens HomeActivity when
	 * tapped, after saving the transfer category in the home preferences.
	 */
	private void sendNotification(TransferItem tItem){
		String sMsgTransferInfo = mContext.getString(R.string.transfer_notification_title);
		String sNotify = String.format(sMsgTransferInfo, tItem.getName());
        notification = new Notification(R.drawable.ic_notify_transfer_small, sNotify, 0L); 
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |=Notification.FLAG_AUTO_CANCEL;
        // save option HomeActivity
        SharedPreferences settingsHome = this.getSharedPreferences("save_pref_home", Context.MODE_PRIVATE);
        // commit writes synchronously, on the worker thread that calls this method.
        settingsHome.edit().putInt("save_now_category", GlobalVariables.Category.TRANSFER.getValue()).commit();
        
        Intent notificationIntent = new Intent(this, HomeActivity.class);
        // Request code 0 with the same intent each time means every item's notification reuses one
        // PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notification.setLatestEventInfo(this, sNotify,  
        		getString(R.string.transfer_notification_text), contentIntent);
        // Send the notification.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
	
	private void closeNotification(){
		// The single fixed id means this cancels whichever item notification is showing.
		notificationManager.cancel(NOTIFICATION_ID);
	}
	
	private class StateReceiver extends BroadcastReceiver {
		  
		/**
		 * Remembers that this receiver paused audio for a call, so that returning to idle resumes
		 * it.
		 */
		private boolean isPlayingFlag = false;
		  
		@Override
		public void onReceive(Context context, Intent intent) {
		  String action = intent.getAction();
		  if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			  DebugMessage.i(TAG, ":: NETWORK_STATE_CHANGED_ACTION -->");
			  // The old values are saved before the CONNECTED branch overwrites the globals, so
			  // the comparison below is old network against new.
			  ms_MACAddress = GlobalVariables.msDriveMACAddress;
			  ms_SSID = GlobalVariables.msDriveSSID;
			  
			  NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			  NetworkInfo.State wifiState = info.getState();
			  if (wifiState.equals(NetworkInfo.State.CONNECTED)) {
			      DebugMessage.i(TAG, ":: WIFI --> CONNECTED");			   
			      GlobalVariables.msDriveMACAddress = discoveryAPI.getMACAddress(context);
			      GlobalVariables.msDriveIP = discoveryAPI.getGateWayIP(context);
			      GlobalVariables.msDriveSSID = discoveryAPI.getSSID(context);
			      // Same MAC (ignoring case) and same SSID as before means the known drive is
			      // back, so only the session is restarted, on a new thread; any other network
			      // runs full discovery.
			      if (ms_MACAddress.toLowerCase().equals(GlobalVariables.msDriveMACAddress.toLowerCase())
			    		  		&& ms_SSID.equals(GlobalVariables.msDriveSSID)) {
			    	  	  new Thread(new Runnable() {
			    	  		  
			    	  		  @Override
			    	  		  public void run() {
				    	  		GlobalVariables.mbDriveIsConnected = driveAPI.startSession(false);	
			    	  		  }
			    	  	  }).start();
					  }else{
						  mhd_RunDiscovery.removeCallbacks(discovery);
						  mhd_RunDiscovery.postDelayed(discovery, 0);
					  }
			  }else if (wifiState.equals(NetworkInfo.State.CONNECTING)) {
			      DebugMessage.i(TAG, ":: WIFI --> CONNECTING");
			  }else if (wifiState.equals(NetworkInfo.State.DISCONNECTED)) {
			      DebugMessage.i(TAG, ":: WIFI --> DISCONNECTED");
			      // Disconnecting marks the drive as not connected and resets its stored MAC and
			      // SSID, so the next CONNECTED event goes through discovery.
			      GlobalVariables.mbDriveIsConnected = false;	
			      GlobalVariables.msDriveMACAddress = "00:00:00:00:00:00";
			      GlobalVariables.msDriveSSID = "";
			      ShowToast.Short(context, getString(R.string.toast_wifi_connection_is_changed));
			      // Clears the provider data with the connection gone; drive items queued later
			      // fail through runConnectionFail until a new session is open.
			      MediaContentProviderUtil.removeDB();
			  }else if (wifiState.equals(NetworkInfo.State.DISCONNECTING)) {
			      DebugMessage.i(TAG, ":: WIFI --> DISCONNECTING");
			  }else if (wifiState.equals(NetworkInfo.State.SUSPENDED)) {
			      DebugMessage.i(TAG, ":: WIFI --> SUSPENDED");
			  }else if (wifiState.equals(NetworkInfo.State.UNKNOWN)) {
			      DebugMessage.i(TAG, ":: WIFI --> UNKNOWN");
			  }
		      
		  }else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			  DebugMessage.i(TAG, ":: ACTION_PHONE_STATE_CHANGED -->");
			  String sPhoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			  // Unknown or missing state strings fall through to idle.
			  int phoneState = TelephonyManager.CALL_STATE_IDLE;
			  if (TelephonyManager.EXTRA_STATE_RINGING.equals(sPhoneState)) {
				  phoneState = TelephonyManager.CALL_STATE_RINGING;
			  } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(sPhoneState)) {
				  phoneState = TelephonyManager.CALL_STATE_OFFHOOK;
			  }
			  switch (phoneState) {
			  
				  case TelephonyManager.CALL_STATE_IDLE:
					  DebugMessage.i(TAG, ":: CALL PHONE --> IDLE");	
					  // Example: ringing while audio plays pauses it and sets the flag; at
					  // off-hook nothing plays and the flag stays set; at idle the audio is
					  // prepared again.
					  if (isPlayingFlag) {
						  AudioPlayerDataCenter.setAudioServiceCMD(AudioPlayerDataCenter.AUDIO_SERVICE_CMD.CMD_PREPARE_AUDIO,null);
					  }
					  break;
					  
				  case TelephonyManager.CALL_STATE_OFFHOOK:
					  DebugMessage.i(TAG, ":: CALL PHONE --> OFFHOOK");
					  	if (AudioPlayerDataCenter.isAudioPlaying()) {
					  		AudioPlayerDataCenter.setAudioServiceCMD(AudioPlayerDataCenter.AUDIO_SERVICE_CMD.CMD_PAUSE_AUDIO,null);
					  		isPlayingFlag = true;
						}
					  break;
					  
				  case TelephonyManager.CALL_STATE_RINGING:
					  DebugMessage.i(TAG, ":: CALL PHONE --> RINGING");
					  	if (AudioPlayerDataCenter.isAudioPlaying()) {
					  		AudioPlayerDataCenter.setAudioServiceCMD(AudioPlayerDataCenter.AUDIO_SERVICE_CMD.CMD_PAUSE_AUDIO,null);
					  		isPlayingFlag = true;
						}else{
							// Ringing with nothing playing clears the flag, so a call that started
							// silent does not start audio when it ends.
							isPlayingFlag = false;
						}
					  break;
			  }
		  }
		  
		}
	}
	
	// Runnable
    private Runnable discovery = new Runnable() {
		
		@Override
		public void run() {
			// The UDP scan runs on its own thread; the result is handed back to the main thread by
			// posting checkDiscoveryList.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					mDiscoveryList = discoveryAPI.getUDPList(mContext);
					mhd_RunDiscovery.removeCallbacks(checkDiscoveryList);
			    	mhd_RunDiscovery.postDelayed(checkDiscoveryList, 0);
			    }
			}).start();		
		}
	};
	
	// Runnable
	private Runnable checkDiscoveryList = new Runnable() {

		@Override
		public void run() {
			
			// No drive answered: the current network's values are stored as the drive address, and
			// a session is tried against them.
			if (mDiscoveryList.size()<1) {
				// On Scan no drive was found
				GlobalVariables.msDriveMACAddress = discoveryAPI.getMACAddress(mContext);
	 			GlobalVariables.msDriveIP = discoveryAPI.getGateWayIP(mContext);
	 			GlobalVariables.msDriveSSID = discoveryAPI.getSSID(mContext);			
		

				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// A successful session also posts the client-location request and the
						// connected toast back to the main thread.
						GlobalVariables.mbDriveIsConnected = driveAPI.startSession(false);
						if (GlobalVariables.mbDriveIsConnected) {
							mhd_GetClientLocation.removeCallbacks(runGetClientLocation);
							mhd_GetClientLocation.postDelayed(runGetClientLocation, 0);
							mhd_ShowConnectTo.removeCallbacks(showConnectTo);
							mhd_ShowConnectTo.postDelayed(showConnectTo, 0);
						}
					}
				}).start();		
				
			}else{
				// Exactly one drive answered, so its MAC, IP and SSID are used directly.
				if (mDiscoveryList.size() == 1) {
					DiscoveryData selectItem = mDiscoveryList.get(0);
					// On Scan one drive was found
					GlobalVariables.msDriveMACAddress = selectItem.getMACAddress();
					GlobalVariables.msDriveIP = selectItem.getDeviceIP();
					GlobalVariables.msDriveSSID = selectItem.getSSID();			
					
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							GlobalVariables.mbDriveIsConnected = driveAPI.startSession(false);
							if (GlobalVariables.mbDriveIsConnected) {
								mhd_GetClientLocation.removeCallbacks(runGetClientLocation);
								mhd_GetClientLocation.postDelayed(runGetClientLocation, 0);
								mhd_ShowConnectTo.removeCallbacks(showConnectTo);
								mhd_ShowConnectTo.postDelayed(showConnectTo, 0);
							}
						}
					}).start();		
					
				}else{
					// Several drives answered: only those whose MAC matches a registered entry are
					// kept in mFoundList.
					ArrayList<DiscoveryData> registerList = mediaContentProviderUtil.getRegisterDataFormQueryDB(mContext);
					mFoundList.clear();
					// On Scan more than one drive was found
					for (int i = 0; i < mDiscoveryList.size(); i++) {
						DiscoveryData sItem = mDiscoveryList.get(i);
						for (int j = 0; j < registerList.size(); j++) {
							DiscoveryData rItem = registerList.get(j);
							if (sItem.getMACAddress().equals(rItem.getMACAddress())) {
								mFoundList.add(sItem);
								break;
							}
						}
					}
					if (mFoundList.size() >= 1) {
						// Searches the matches for the MAC that is already stored.
						int j = 0;
						for (int i = 0; i < mFoundList.size(); i++) {
							DiscoveryData fItem = mFoundList.get(i);
							if (fItem.getMACAddress().equals(GlobalVariables.msDriveMACAddress)) {
								j = i;
								break;
							}
						}					
						// set last Connection
						if (j > mFoundList.size()-1) {
							DiscoveryData fItem = mFoundList.get(0);
							GlobalVariables.msDriveMACAddress = fItem.getMACAddress();
							GlobalVariables.msDriveIP = fItem.getDeviceIP();
							GlobalVariables.msDriveSSID = fItem.getSSID();
						}
					}
					
					
					// The session is started with whatever drive values the globals hold at this
					// point.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							GlobalVariables.mbDriveIsConnected = driveAPI.startSession(false);
							if (GlobalVariables.mbDriveIsConnected) {
								mhd_GetClientLocation.removeCallbacks(runGetClientLocation);
								mhd_GetClientLocation.postDelayed(runGetClientLocation, 0);
								mhd_ShowConnectTo.removeCallbacks(showConnectTo);
								mhd_ShowConnectTo.postDelayed(showConnectTo, 0);
							}
						}
					}).start();		
					
				}
			}
		}
	};
	
	// Runnable
    private Runnable showConnectTo = new Runnable() {
		
		@Override
		public void run() {
			// Runs through a handler on the main thread, since a toast needs a looper thread; it
			// names the SSID that was stored.
			String strTotal = mContext.getString(R.string.toast_wifi_connected_to);
			String strConnected = String.format(strTotal, GlobalVariables.msDriveSSID);
			ShowToast.Short(mContext, strConnected);		
		}
	};
	
	// Runnable
	private Runnable runGetClientLocation = new Runnable() {
	
	@Override
	public void run() {
		// getClientLocation starts its own thread, so this Runnable returns at once.
		getClientLocation();
	}
	};
	
	private void getClientLocation(){
		new Thread(new Runnable() {
		
			@Override
			public void run() {
				driveAPI.getClientLocation();
		    }
		}).start();
	}
	
	
	/**
	 * Define Drive API Protocol Interface ::
	 */
	private ProtocolHandlerInterface protocol = new ProtocolHandlerInterface() {
		
		// Both callbacks given to DriveAPI are left empty; this class acts on the return values of
		// the DriveAPI calls instead.
		@Override
		public void successCallback(int RequestID) {
		}
		
		@Override
		public void errorCallback(int ErrorCode) {
		}
	};
	
	private class TransferCMDReceiver extends BroadcastReceiver {
		  
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  // A missing CMD extra reads as -1, which matches no case and is ignored.
			  int CMD = intent.getIntExtra("CMD", -1);
			  
			  switch(CMD){
			  
				  case GlobalVariables.Broadcast.CMD_Transfer.TRANSFER_SERVICE_START:
					  mb_CloseService = false;
					  break;
					  
				  // Besides setting the flag, posts a pass so an already empty queue stops the
				  // service right away; a busy worker stops it once the queue drains.
				  case GlobalVariables.Broadcast.CMD_Transfer.TRANSFER_SERVICE_CLOSE:
					  mb_CloseService = true;
						// Run Transfer on Complete
						handler_RunTransferComplete.removeCallbacks(runTransfer);
						handler_RunTransferComplete.postDelayed(runTransfer, 0);
					  break;
					  
				  // Gates the progress, counter and list broadcasts to the transfer view.
				  case GlobalVariables.Broadcast.CMD_Transfer.TRANSFER_VIEW_OPEN:
					  mb_IsOpenTransfer = true;
					  break;
					  
				  case GlobalVariables.Broadcast.CMD_Transfer.TRANSFER_VIEW_CLOSE:
					  mb_IsOpenTransfer = false;
					  break;
					  
				  // Sent after rows are queued; posts a pass, which is dropped if a worker is
				  // already running.
				  case GlobalVariables.Broadcast.CMD_Transfer.TRANSFER_LIST_UPDATE:
						// Run Transfer on Complete
					    handler_RunTransferComplete.removeCallbacks(runTransfer);
						handler_RunTransferComplete.postDelayed(runTransfer, 0);
					  break;
					  
				  // Only sets the flag: the running copy sees it at its next chunk or upload
				  // callback, and the next worker pass clears it.
				  case GlobalVariables.Broadcast.CMD_Transfer.NOW_TRANSFER_CANCEL:
					  mb_IsCancelled = true;
					  break;
					  
				  // Gates the per-file list updates; the reload broadcast is sent regardless of
				  // this flag.
				  case GlobalVariables.Broadcast.CMD_Transfer.FILE_VIEW_OPEN:
					  mb_IsOpenFile = true;
					  break;
					  
				  case GlobalVariables.Broadcast.CMD_Transfer.FILE_VIEW_CLOSE:
					  mb_IsOpenFile = false;
					  break;
					  

			  }
		  }
		  
	}
	
}
