package jp.belviren.ministationair2.data.provider;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseIntArray;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.data.model.AudioData;
import jp.belviren.ministationair2.data.model.FinderData;
import jp.belviren.ministationair2.data.model.PAlbumData;
import jp.belviren.ministationair2.data.model.PhotoData;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.ShowToast;
import jp.belviren.ministationair2.protocol.DriveAPI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MediaContentProviderUtil {

	private final String TAG = MediaContentProviderUtil.class.getSimpleName();

	public static SQLiteDatabase mLocalDB = null;
	public static SQLiteDatabase mDrivePhotoDB = null;
	public static SQLiteDatabase mDriveFileDB = null;

	private int count;
	private String pAlbumSQL;
	private String pAlbumThumbIDSQL;
	private String pAlbumThumbIDSQL_test;
	private String pAlbumThumbSQL;
	private String folderSQL;
	private String filePhotoFilterSQL;
	private String filePhotoLocalFilterSQL;

	public void deleteDiscoveryDataFromDB(Context context, SparseIntArray selectedList) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (int i = 0; i < selectedList.size(); i++) {
			int registerMACID = selectedList.valueAt(i);
			ops.add(ContentProviderOperation.newDelete(MediaContentProviderConstants.CONTENT_URI_REGISTER)
					.withSelection("register_id = ?", new String[] { "" + registerMACID }).build());
		}

		try {
			context.getContentResolver().applyBatch("jp.belviren.ministationair2", ops);
		} catch (RemoteException e) {
			DebugMessage.w(TAG, ":: deleteDiscoveryDataFromDB --> Failed \n" + e);
		} catch (OperationApplicationException e) {
			DebugMessage.w(TAG, ":: deleteDiscoveryDataFromDB --> Failed \n" + e);
		}
	}
	
	public boolean downloadDriveDB(Context context, String sourceDBPath, String targetDBPath) {
		boolean bisSuccess = false;
		HttpClient mClient = new DefaultHttpClient();
		HttpGet mGet = new HttpGet();
		try {
			BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(targetDBPath));
			mGet.setURI(new URI(sourceDBPath));
			HttpResponse resp = mClient.execute(mGet);
			StatusLine statuLine = resp.getStatusLine();
			int respCode = statuLine.getStatusCode();
			Log.d("Test", "Statusline: " + statuLine);
			Log.d("Test", "Statuscode: " + respCode);
			HttpEntity entity = resp.getEntity();
			entity.writeTo(bout);
			bout.flush();
			bout.close();

			if (respCode == 405) {
				bisSuccess = false;
			}
			else if (respCode == 200) {
				bisSuccess = true;
			}
			
		} catch (URISyntaxException e) {
			DebugMessage.w(TAG, ":: Download Drive DB Fail --> "+e);
			ShowToast.Short(context, context.getString(R.string.default_db_download_fail));		
			bisSuccess = false;
		} catch (IOException e) {
			DebugMessage.w(TAG, ":: Download Drive DB Fail --> "+e);
			ShowToast.Short(context, context.getString(R.string.default_db_download_fail));		
			bisSuccess = false;
		}
		return bisSuccess;
	}


	public Cursor getPAlbumCursor(Context context) {
		SQLiteDatabase mDB = null;
		Cursor cursor = null;
		try {
			if (GlobalVariables.mbIsDrive) {
				if (mDrivePhotoDB != null) { mDrivePhotoDB.close(); mDrivePhotoDB = null; }
				mDrivePhotoDB = SQLiteDatabase.openDatabase(GlobalVariables.msAndroidInternalPath+"/WiFiDAS/qwifi_photo.sqlite", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				mDB = mDrivePhotoDB;
			} else {
				mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
				mDB = mLocalDB;
			}
			if (mDB != null) { 
				cursor = mDB.rawQuery(String.format(pAlbumSQL, 
						/*[0]*/"file_id",
						/*[1]*/"photo_exif_day",
						/*[2]*/"file_id",
						/*[3]*/"photo_table",
						/*[4]*/"photo_exif_day",
						/*[5]*/"photo_exif_day"
				), null);
			}
		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getPAlbumCursor Failed--> " + e);
		}
		return cursor;
	}

	public PAlbumData getPAlbumDataFormCursor(Cursor cursor, int pos) {
		PAlbumData data = null;
		if (cursor.isClosed()) return null;
		cursor.moveToPosition(pos);

		boolean isDrive = GlobalVariables.mbIsDrive == true ? true : false; 
		int id = -1;
		String name = cursor.getString(cursor.getColumnIndexOrThrow("photo_exif_day")); 
		int count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
		data = new PAlbumData(isDrive, id, name, count);
		return data;
	}

	public Object[] getPAlbumThumbPath(Context context, String name, int count) {
		SQLiteDatabase mDB = null;
		Cursor cursorThumbPath = null;
		Object[] thumbPath = {"", 0, "", 0, "", 0, "", 0};
		boolean isDrive = GlobalVariables.mbIsDrive;
		try {			
			if (isDrive) {
				if (mDrivePhotoDB != null) { mDrivePhotoDB.close(); mDrivePhotoDB = null; }
				mDrivePhotoDB = SQLiteDatabase.openDatabase(GlobalVariables.msAndroidInternalPath+"/WiFiDAS/qwifi_photo.sqlite", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				mDB = mDrivePhotoDB;
				cursorThumbPath = mDB.rawQuery(String.format(pAlbumThumbIDSQL, 
						"photo_table",
						"photo_exif_day",
						name,
						"fw_thumbnail",
						"file_modify_time",
						count), null);
			}
			else {
				mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
				mDB = mLocalDB;
				if (Build.VERSION.SDK_INT <= 10) {
					cursorThumbPath = mDB.rawQuery(String.format(pAlbumThumbIDSQL_test, 
							/*[0]*/"photo_table",
							/*[1]*/"photo_exif_day",
							/*[2]*/name,
							/*[3]*/"file_modify_time",
							/*[4]*/count), null);
				}
				else {
					cursorThumbPath = mDB.rawQuery(String.format(pAlbumThumbIDSQL, 
							/*[0]*/"photo_table",
							/*[1]*/"photo_exif_day",
							/*[2]*/name,
							/*[3]*/"fw_thumbnail",
							/*[4]*/"file_modify_time",
							/*[5]*/count), null);
				}
			}

			if (cursorThumbPath == null || cursorThumbPath.getCount() < 1) 
				return thumbPath;
			cursorThumbPath.moveToFirst();
			for (int i = 0; i < count; i++) {
				if (isDrive) {
					int ID = cursorThumbPath.getInt(cursorThumbPath.getColumnIndexOrThrow("file_id"));
					thumbPath[i * 2] = DriveAPI.getThumbnailByIdURL(ID, GlobalVariables.FileType.PHOTO.getValue());
					thumbPath[i*2+1] = 0;
				}
				else {
					thumbPath[i * 2] = cursorThumbPath.getString(cursorThumbPath.getColumnIndexOrThrow("photo_thumbnail_path"));
					thumbPath[i*2+1] = cursorThumbPath.getInt(cursorThumbPath.getColumnIndexOrThrow("photo_exif_orientation"));
					
					if (Build.VERSION.SDK_INT <= 10) {
						String fPath = cursorThumbPath.getString(cursorThumbPath.getColumnIndexOrThrow("file_path"));
						String tPath = getImageQueryPath(context, fPath);
						if (tPath != null) {
							File fThumb = new File(tPath);
							if (fThumb.exists()) {
								thumbPath[i*2] = Uri.fromFile(fThumb).toString();
							}
							else {
								thumbPath[i*2] = Uri.fromFile(new File(fPath)).toString();
							}
						}
						else {
							thumbPath[i*2] = Uri.fromFile(new File(fPath)).toString();
						}

						DebugMessage.i(TAG, " :: Get Album Thumbnail --> \n" +
								"\n            Path = " + thumbPath[i*2]);
					}
				}

				if (!cursorThumbPath.moveToNext()) 
					break;
			}
			cursorThumbPath.close();
		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getPAlbumThumbPath Failed--> " + e);
		}
		return thumbPath;
	}

	public String getPAlbumThumbPathById(int id) {
		SQLiteDatabase mDB = null;
		Cursor cursorThumbPath = null;
		String thumbPath = "";
		try {
			if (GlobalVariables.mbIsDrive) {
				if (mDrivePhotoDB != null) { mDrivePhotoDB.close(); mDrivePhotoDB = null; }
				mDrivePhotoDB = SQLiteDatabase.openDatabase(GlobalVariables.msAndroidInternalPath+"/WiFiDAS/qwifi_photo.sqlite", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				mDB = mDrivePhotoDB;
			} else {
				mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
				mDB = mLocalDB;
			}
			cursorThumbPath = mDB.rawQuery(String.format(pAlbumThumbSQL, 
					/* [0]  */
					"file_id",
					/* [1]  */
					"photo_thumbnail_path",
					/* [2]  */
					"photo_table",
					/* [3]  */
					"file_id",
					/* [4]  */
					id), null);

			if (cursorThumbPath == null || cursorThumbPath.getCount() < 1) 
				return thumbPath;	

			cursorThumbPath.moveToFirst();
			thumbPath = cursorThumbPath.getString(cursorThumbPath.getColumnIndexOrThrow("photo_thumbnail_path"));					
			cursorThumbPath.close();
		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getPAlbumThumbPathById Failed--> " + e);
		}
		return thumbPath;
	}

	/********************* Data *********************/

	public int getFileIDFormCursor(Cursor cursor, int pos) {
		cursor.moveToPosition(pos);
		return cursor.getInt(cursor.getColumnIndexOrThrow("file_id"));
	}

	public Object getFileDataFromCursor(Cursor cursor, int pos) {
		FinderData data = null;
		if (cursor.isClosed()) return null;
		cursor.moveToPosition(pos);

		boolean isDrive = GlobalVariables.mbIsDrive == true ? true : false; 
		GlobalVariables.FileType type = GlobalVariables.FileType.values()[cursor.getInt(cursor.getColumnIndexOrThrow("file_type"))];
		String name = cursor.getString(cursor.getColumnIndexOrThrow("file_name")); 
		int fid =   cursor.getInt(cursor.getColumnIndexOrThrow("folder_id"));
		int id = cursor.getInt(cursor.getColumnIndexOrThrow("file_id"));
		long size = cursor.getLong(cursor.getColumnIndexOrThrow("file_size"));
		long date = cursor.getLong(cursor.getColumnIndexOrThrow("file_modify_time"));
		GlobalVariables.FileType fType = GlobalVariables.FileType.FOLDER;

		switch (type) {
		case FOLDER:
			fType = GlobalVariables.FileType.FOLDER;
			break;
		case PHOTO:
			fType = GlobalVariables.FileType.PHOTO;
			break;
		case VIDEO:
			fType = GlobalVariables.FileType.VIDEO;
			break;
		case AUDIO:
			fType = GlobalVariables.FileType.AUDIO;
			break;
		default:
			fType = GlobalVariables.FileType.DOCUMENT;
			break;
		}
		data = new FinderData(isDrive, fType, fid, id, "", name, size, date);
		return data;
	}

	public AudioData getAudioDataFromFileCursor(Cursor cursor, int pos) {
		AudioData data = null;

		if (cursor.isClosed()) return null;
		cursor.moveToPosition(pos);

		int id = cursor.getInt(cursor.getColumnIndexOrThrow("file_id")); 
		data = getAudioDataById(id);
		return data;
	}

	public String getFolderPathByFolderId(int id) {
		Cursor cursorPath = null;
		String path = "";
		try {
			mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
			cursorPath = mLocalDB.rawQuery(String.format(folderSQL, 
					/* [0]  */
					"folder_id",
					/* [1]  */
					"folder_path",
					/* [2]  */
					"folder_table",
					/* [3]  */
					"folder_id",
					/* [4]  */
					id), null);

			if (cursorPath == null || cursorPath.getCount() < 1) 
				return path;
			cursorPath.moveToFirst();
			path = cursorPath.getString(cursorPath.getColumnIndexOrThrow("folder_path"));		
			cursorPath.close();
		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getFolderPathByFolderId Failed--> " + e);
		}
		return path;
	}

	public Cursor getPhotoCursorFormFile(int folderID, String searchKey, String sortOrder) {
		SQLiteDatabase mDB = null;
		Cursor cursor = null;
		boolean isDrive = GlobalVariables.mbIsDrive;
		try {
			if (isDrive) {
				if (mDriveFileDB != null) { mDriveFileDB.close(); mDriveFileDB = null; }
				mDriveFileDB = SQLiteDatabase.openDatabase(GlobalVariables.msAndroidInternalPath+"/WiFiDAS/qwifi_other.sqlite", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				mDriveFileDB.execSQL("ATTACH DATABASE \"" + GlobalVariables.msAndroidInternalPath +"/WiFiDAS/qwifi_photo.sqlite\" AS photo_db");
				mDriveFileDB.execSQL("ATTACH DATABASE \"" + GlobalVariables.msAndroidInternalPath +"/WiFiDAS/qwifi_music.sqlite\" AS song_db");
				mDriveFileDB.execSQL("ATTACH DATABASE \"" + GlobalVariables.msAndroidInternalPath +"/WiFiDAS/qwifi_video.sqlite\" AS video_db");
				mDB = mDriveFileDB;
			}
			else {
				mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
				mDB = mLocalDB;
			}


			if (mDB != null) { 
				String sql = null;
				if (isDrive) {
					sql = String.format(filePhotoFilterSQL,           /*[0]*/"folder_id",         
							/*[1]*/"file_id", 
							/*[2]*/"file_name", 
							/*[3]*/"file_size", 
							/*[4]*/"file_modify_time",
							/*[5]*/GlobalVariables.FileType.PHOTO.getValue(),
							/*[6]*/"photo_db",
							/*[7]*/"photo_table",
							/*[8]*/"folder_id", 
							/*[9]*/folderID, 
							/*[10]*/"file_name", 
							/*[11]*/searchKey, 
							/*[12]*/sortOrder);
				}
				else {
					sql = String.format(filePhotoLocalFilterSQL, 
							/*[0]*/"folder_id",         
							/*[1]*/"file_id", 
							/*[2]*/"file_name", 
							/*[3]*/"file_size", 
							/*[4]*/"file_modify_time", 
							/*[5]*/GlobalVariables.FileType.PHOTO.getValue(),
							/*[6]*/"photo_table",
							/*[7]*/"folder_id", 
							/*[8]*/folderID, 
							/*[9]*/"file_name", 
							/*[10]*/searchKey, 
							/*[11]*/sortOrder);
				}
				cursor = mDB.rawQuery(sql, null); 

			}
		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getPhotoCursorFormFile Failed--->  " + e);
		}
		return cursor;
	}

	public int getPhotoPlayerIndex(Cursor cursor, int id) {
		if (cursor.isClosed()) { return 0; }
		int index = 0;

		cursor.moveToFirst();
		do {
			if (id == cursor.getInt(cursor.getColumnIndexOrThrow("file_id")))
				return index;
			index++;
		} while(cursor.moveToNext());
		return index;
	}

	public PhotoData getPhotoDataFromFileCursor(Cursor cursor, int pos) {
		PhotoData data = null;
		if (cursor.isClosed()) return null;
		cursor.moveToPosition(pos);

		boolean isDrive = GlobalVariables.mbIsDrive == true ? true : false; 
		String name = cursor.getString(cursor.getColumnIndexOrThrow("file_name")); 
		int fid = cursor.getInt(cursor.getColumnIndexOrThrow("folder_id"));
		int id = cursor.getInt(cursor.getColumnIndexOrThrow("file_id"));
		long size = cursor.getLong(cursor.getColumnIndexOrThrow("file_size"));
		long date = cursor.getLong(cursor.getColumnIndexOrThrow("file_modify_time"));

		int imageID = -1;

		int orientation = 0;
		if (!GlobalVariables.mbIsDrive) {
			orientation = getPhotoOrientationById(id);				
		}		

		data = new PhotoData(isDrive, fid, id, name, size, date, imageID, orientation);
		return data;
	}

}
