package jp.belviren.ministationair2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

import jp.belviren.ministationair2.data.provider.MediaContentProviderConstants;
import jp.belviren.ministationair2.data.provider.MediaContentProviderUtil;
import jp.belviren.ministationair2.global.GlobalVariables;

/**
 * Reacts to storage broadcasts: mount and unmount announce a scan start, and a finished media scan
 * rebuilds the local media tables and then announces completion.
 */
public class SDMountReceiver extends BroadcastReceiver {

	private Context mContext = null;
	private Handler mHandler = new Handler();

	private SQLiteDatabase mDB = null;
	private PendingResult mPendingResult = null;
	private MediaContentProviderUtil mediaContentProviderUtil = new MediaContentProviderUtil();

	@Override
	public void onReceive(Context context, Intent intent) {

		this.mContext = context;

		// A storage device has been removed from the Android system for an internal card 
		String str_ACTION_MEDIA_EJECT = "android.intent.action.MEDIA_EJECT";
		// An SD card or internal card has been unmounted 
		String str_ACTION_MEDIA_UNMOUNTED = "android.intent.action.MEDIA_UNMOUNTED";
		// A storage device has been mounted for an SD card or internal card 
		String str_ACTION_MEDIA_MOUNTED = "android.intent.action.MEDIA_MOUNTED";
		// The android system has started a scan of external storage for media files 
		String str_ACTION_MEDIA_SCANNER_STARTED = "android.intent.action.MEDIA_SCANNER_STARTED";
		// The android system has scanned external storage for media files
		String str_ACTION_MEDIA_SCANNER_FINISHED = "android.intent.action.MEDIA_SCANNER_FINISHED";

		String action = intent.getAction();

		//EJECT action =====================================
		if(action.equals(str_ACTION_MEDIA_EJECT)){
			// ignored
		}
		//UNMOUNT action =====================================
		else if(action.equals(str_ACTION_MEDIA_UNMOUNTED)){
			sendScanStartBroadcast();
		}
		//MOUNTED action =====================================
		else if(action.equals(str_ACTION_MEDIA_MOUNTED)){
			sendScanStartBroadcast();
		}
		//MEDIA_SCANNER_STARTED action =====================================
		else if(action.equals(str_ACTION_MEDIA_SCANNER_STARTED)){
			// ignored
		}
		//MEDIA_SCANNER_FINISHED action =====================================
		else if(action.equals(str_ACTION_MEDIA_SCANNER_FINISHED)){
			// Runs only after the system media scanner finishes, so the rebuild reads the updated
			// system media index. The broadcast is kept open until the rebuild has been announced,
			// so the process is not ended while the tables are being filled.
			mPendingResult = goAsync();
			runScanStart();
		}

	}


	// 掃瞄SD媒體資料 =======
	private void runScanStart(){
		// Tables are cleared before rescanning so rows for removed media do not remain; until the
		// worker inserts again, the tables are empty.
		clearAllTable();
		scanLocalAllDB();
	}

	// 清除資料表 =====================================
	private void clearAllTable(){

		mDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();

		// Photo
		MediaContentProviderConstants.mdb_Helper.clearTable(mDB,"photo_table");
		// Song
		MediaContentProviderConstants.mdb_Helper.clearTable(mDB,"song_table");
		// Album
		MediaContentProviderConstants.mdb_Helper.clearTable(mDB,"album_table");
		// Artist
		MediaContentProviderConstants.mdb_Helper.clearTable(mDB,"artist_table");
		// Genre
		MediaContentProviderConstants.mdb_Helper.clearTable(mDB,"genre_table");
		// Video
		MediaContentProviderConstants.mdb_Helper.clearTable(mDB,"video_table");
		// Folder
		MediaContentProviderConstants.mdb_Helper.clearTable(mDB,"folder_table");
		// Other
		MediaContentProviderConstants.mdb_Helper.clearTable(mDB,"other_table");

	}


	// Process task =====================================
	private void scanLocalAllDB(){

		// Scanning and inserting run on a worker thread so onReceive can return without waiting
		// for them; goAsync in onReceive keeps the broadcast going until they are done.
		new Thread(new Runnable(){

			@Override
			public void run() {

				ArrayList<Object> arrList_LocalDB = new ArrayList<Object>();

				// 照片 =================
				arrList_LocalDB = mediaContentProviderUtil.scanLocalPhotoDB(mContext);
				mediaContentProviderUtil.insert2PhotoDB(mContext, arrList_LocalDB);

				// 音樂 =================
				arrList_LocalDB = mediaContentProviderUtil.scanLocalAuidoDB(mContext);
				mediaContentProviderUtil.insert2AudioDB(mContext, arrList_LocalDB);

				// 影片 =================
				arrList_LocalDB = mediaContentProviderUtil.scanLocalVideoDB(mContext);
				mediaContentProviderUtil.insert2VideoDB(mContext, arrList_LocalDB);

				// finish =================
				mHandler.post(runUpdateLocalAllDB);

			}}).start();

	}


	// Process task =====================================
	private void runScanCompleted(){

		sendScanCompletedBroadcast();

	}


	// 透過廣播通知檔案搜瞄開始 =====================================
	private void sendScanStartBroadcast(){

		Bundle bundle = new Bundle();
		bundle.putInt("CMD", GlobalVariables.Broadcast.CMD_ScanDB.SCAN_DB_RECEIVER_START);

		Intent intent = new Intent();
		// The action string is this class's full name; listeners must register for exactly this
		// string.
		intent.setAction("jp.belviren.ministationair2.receiver.SDMountReceiver");
		intent.putExtras(bundle);
		mContext.sendBroadcast(intent);

	}

	// 透過廣播通知檔案搜瞄完成 =====================================
	private void sendScanCompletedBroadcast(){

		Bundle bundle = new Bundle();
		bundle.putInt("CMD", GlobalVariables.Broadcast.CMD_ScanDB.SCAN_DB_RECEIVER_COMPLETED);

		Intent intent = new Intent();
		intent.setAction("jp.belviren.ministationair2.receiver.SDMountReceiver");
		intent.putExtras(bundle);
		mContext.sendBroadcast(intent);

	}

	// exec =====================================
	private Runnable runUpdateLocalAllDB = new Runnable() { 
		public void run() { 

			// 建立或更新媒體資料庫
			mediaContentProviderUtil.updateLocalPhotoAlbumDB(mContext);
			mediaContentProviderUtil.updateLocalPhotoDB(mContext);
			mediaContentProviderUtil.updateLocalAudioDB(mContext);
			mediaContentProviderUtil.updateLocalVideoDB(mContext);

			// 廣播通知檔案搜瞄完成
			runScanCompleted();
			mPendingResult.finish();

		} 
	};

}
