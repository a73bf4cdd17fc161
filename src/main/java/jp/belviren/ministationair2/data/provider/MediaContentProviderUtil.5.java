package jp.belviren.ministationair2.data.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import java.io.File;
import jp.belviren.ministationair2.data.model.ArtistData;
import jp.belviren.ministationair2.data.model.PhotoData;
import jp.belviren.ministationair2.data.model.VideoData;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.protocol.DriveAPI;

public class MediaContentProviderUtil {

	private final String TAG = MediaContentProviderUtil.class.getSimpleName();

	/* Video */
	private String fileVideoFilterSQL;
	private String fileVideoLocalFilterSQL;
	/* Audio */
	private String fileAudioFilterSQL;
	private String fileAudioLocalFilterSQL;
	/* Photo */
	private String photoSQL;
	private String photoThumbSQL;
	private String photoThumbByPathSQL;
	private String photoPathSQL;
	private String photoOrientationSQL;
	/* Artist */
	private String artistSQL;
	private String artistThumbSQL;
	private String artistSongSQL;

	private int count;

	public static SQLiteDatabase mLocalDB = null;
	public static SQLiteDatabase mDrivePhotoDB = null;
	public static SQLiteDatabase mDriveAudioDB = null;
	public static SQLiteDatabase mDriveFileDB = null;

	/**
	 * 取得資料夾中影片資料的cursor。
	 * Drive mode下開啟qwifi_other.sqlite並附加photo/song/video資料庫。
	 *
	 * @param folderID
	 * @param key 搜尋字串
	 * @param keyword 排序方式
	 * @return cursor
	 */
	public Cursor getVideoCursorFormFile(int folderID, String key, String keyword) {

		Cursor cursor = null;

		try {

			SQLiteDatabase mDB = null;
			boolean isDrive = GlobalVariables.mbIsDrive;

			if (isDrive) {
				if (mDriveFileDB!= null) {
					mDriveFileDB.close();
					mDriveFileDB = null;
				}
				mDriveFileDB = SQLiteDatabase.openDatabase(GlobalVariables.msAndroidInternalPath
						+ "/WiFiDAS/qwifi_other.sqlite", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				mDriveFileDB.execSQL("ATTACH DATABASE \""+ GlobalVariables.msAndroidInternalPath
						+ "/WiFiDAS/qwifi_photo.sqlite\" AS photo_db");
				mDriveFileDB.execSQL("ATTACH DATABASE \""+ GlobalVariables.msAndroidInternalPath
						+ "/WiFiDAS/qwifi_music.sqlite\" AS song_db");
				mDriveFileDB.execSQL("ATTACH DATABASE \""+ GlobalVariables.msAndroidInternalPath
						+ "/WiFiDAS/qwifi_video.sqlite\" AS video_db");

				mDB = mDriveFileDB;

			} else {
				mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
				mDB = mLocalDB;
			}

			if (null != mDB) {
				String queryStr = null;
				if(isDrive){
					queryStr = String.format(fileVideoFilterSQL, "folder_id", "file_id", "file_name", "file_size", "file_modify_time", GlobalVariables.FileType.VIDEO.getValue(),"video_db", "video_table",
							"folder_id", folderID, "file_name", key, keyword);
				}else{
					queryStr = String.format(fileVideoLocalFilterSQL, "folder_id", "file_id", "file_name", "file_size", "file_modify_time", GlobalVariables.FileType.VIDEO.getValue(), "video_table",
							"folder_id", folderID, "file_name", key, keyword);
				}

				cursor = mDB.rawQuery(queryStr, null);

				if (cursor == null) {
					DebugMessage.w(TAG, ":: getVideoCursorFromFile --> cursor = null");
				}

			}

		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getVideoCursorFormFile Failed--> " + e);
		}

		return cursor;
	}

	/**
	 * 將影片資料的cursor對應到Video Player需要的index。
	 *
	 * @param cursor
	 * @param fw_file_id
	 * @return 影片在Video Player的index。
	 */
	public int getVideoPlayerIndex(Cursor cursor, int fw_file_id) {

		int index = 0;

		if ( ! cursor.isClosed()) {

			cursor.moveToFirst();

			while (true) {

				int file_id = cursor.getInt(
						cursor.getColumnIndexOrThrow("file_id"));

				if (fw_file_id == file_id) break;

				index++;

				if ( ! cursor.moveToNext()) break;
			}

		}

		return index;

	}

	/**
	 * 取得影片資料
	 *
	 * @param cursor
	 * @param index
	 * @return 影片資料，cursor已關閉時為null。
	 */
	public VideoData getVideoDataFromFileCursor(Cursor cursor, int index) {

		VideoData videoData = null;

		if ( ! cursor.isClosed()) {

			cursor.moveToPosition(index);

			boolean isDrive = GlobalVariables.mbIsDrive;

			String name = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));
			int fid = cursor.getInt(cursor.getColumnIndexOrThrow("folder_id"));
			int id = cursor.getInt(cursor.getColumnIndexOrThrow("file_id"));
			long size = cursor.getLong(cursor.getColumnIndexOrThrow("file_size"));
			long date = cursor.getLong(cursor.getColumnIndexOrThrow("file_modify_time"));

			int offset = -1;
			int thumbID = 0;

			videoData = new VideoData(isDrive, fid, id, name, size, date, offset, thumbID);

		}

		return videoData;

	}

	/********************************************************************
	 * 					Information Of AUDIO PLAYER 					*
	 * *****************************************************************/

	/**
	 * 取得資料夾中音樂資料的cursor。
	 *
	 * @param folderID
	 * @param key 搜尋字串
	 * @param keyword 排序方式
	 * @return cursor
	 */
	public Cursor getAudioCursorFormFile(int folderID, String key, String keyword) {

		Cursor cursor = null;

		try {

			SQLiteDatabase mDB = null;
			boolean isDrive = GlobalVariables.mbIsDrive;

			if (isDrive) {
				if (mDriveFileDB!= null) {
					mDriveFileDB.close();
					mDriveFileDB = null;
				}
				mDriveFileDB = SQLiteDatabase.openDatabase(GlobalVariables.msAndroidInternalPath
						+ "/WiFiDAS/qwifi_other.sqlite", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				mDriveFileDB.execSQL("ATTACH DATABASE \""+ GlobalVariables.msAndroidInternalPath
						+ "/WiFiDAS/qwifi_photo.sqlite\" AS photo_db");
				mDriveFileDB.execSQL("ATTACH DATABASE \""+ GlobalVariables.msAndroidInternalPath
						+ "/WiFiDAS/qwifi_music.sqlite\" AS song_db");
				mDriveFileDB.execSQL("ATTACH DATABASE \""+ GlobalVariables.msAndroidInternalPath
						+ "/WiFiDAS/qwifi_video.sqlite\" AS video_db");

				mDB = mDriveFileDB;

			} else {
				mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
				mDB = mLocalDB;
			}

			if (null != mDB) {
				String queryStr = null;
				if(isDrive){
					queryStr = String.format(fileAudioFilterSQL, "folder_id",
											"file_id",
											"file_name",
											"file_size",
											"file_modify_time", 
											GlobalVariables.FileType.AUDIO.getValue(),"song_db", "song_table",
											"folder_id", folderID, "file_name", key, keyword);
				}else{
					queryStr = String.format(fileAudioLocalFilterSQL, "folder_id",
											 "file_id",
											 "file_name",
											 "file_size",
											 "file_modify_time",
											 GlobalVariables.FileType.AUDIO.getValue(), "song_table",
											 "folder_id", folderID, "file_name", key, keyword);
				}

				cursor = mDB.rawQuery(queryStr, null);

			}

		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getAudioCursorFormFile Failed--->  " + e);
		}

		return cursor;
	}

	/**
	 * 將音樂資料的cursor對應到Audio Player需要的index。
	 *
	 * @param cursor
	 * @param fw_file_id
	 * @return 音樂在Audio Player的index。
	 */
	public int getAudioPlayerIndex(Cursor cursor, int fw_file_id) {

		int index = 0;

		if ( ! cursor.isClosed()) {

			cursor.moveToFirst();

			while (true) {

				int file_id = cursor.getInt(
						cursor.getColumnIndexOrThrow("file_id"));

				if (fw_file_id == file_id) break;

				index++;

				if ( ! cursor.moveToNext()) break;
			}

		}

		return index;

	}

	/********************************************************
	 * 								PHOTO 					*
	 * *****************************************************/

	/**
	 * 取得相片資料的cursor。
	 *
	 * @param timeType 對應photo_exif_day的查詢值
	 * @return cursor
	 */

	public Cursor getPhotoCursor(String timeType) {

		Cursor cursor = null;

		try {

			SQLiteDatabase mDB = null;
			boolean isDrive = GlobalVariables.mbIsDrive;

			if (isDrive) {
				if (mDrivePhotoDB!= null) {
					mDrivePhotoDB.close();
					mDrivePhotoDB = null;
				}
				mDrivePhotoDB = SQLiteDatabase.openDatabase(GlobalVariables.msAndroidInternalPath
							+ "/WiFiDAS/qwifi_photo.sqlite", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

				mDB = mDrivePhotoDB;

			} else {
				mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
				mDB = mLocalDB;
			}

			if ((null != mDB)) {

				cursor = mDB.rawQuery(String.format(photoSQL, "photo_table", "photo_exif_day", timeType, "file_modify_time"), null);

				if (cursor == null) {
					DebugMessage.w(TAG, ":: getPhotoCursor --> cursor = null");
				}

			}

		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getPhotoCursor Failed--> " + e);
		}

		return cursor;

	}

	/**
	 * 取得相片單張的資料
	 *
	 * @param cursor
	 * @param index --> 指定特定的cursor資料
	 * @return PhotoData，cursor已關閉或index超出範圍時為null。
	 */

	public PhotoData getPhotoDataFormCursor(Cursor cursor, int index) {

		PhotoData photoData = null;

		if (cursor.isClosed() || cursor.getCount() <= index) {
			return photoData;
		}

		cursor.moveToPosition(index);

		boolean isDrive = GlobalVariables.mbIsDrive;
		int fid = cursor.getInt(cursor.getColumnIndexOrThrow("folder_id"));
		int id = cursor.getInt(cursor.getColumnIndexOrThrow("file_id"));
		String name = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));
		long size = cursor.getLong(cursor.getColumnIndexOrThrow("file_size"));
		long date = cursor.getLong(cursor.getColumnIndexOrThrow("file_modify_time"));

		int thumbID = -1;
		int orientation = 0;
		if ( ! isDrive) {
			thumbID = cursor.getInt(cursor.getColumnIndexOrThrow("photo_thumbnail_id"));
			orientation = cursor.getInt(cursor.getColumnIndexOrThrow("photo_exif_orientation"));
		}

		photoData = new PhotoData(isDrive, fid, id, name, size, date, thumbID, orientation);

		return photoData;

	}

	/**
	 * 取得相片縮圖路徑。
	 *
	 * @param context
	 * @param id
	 * @return 相片縮圖路徑。
	 */
	public String getPhotoThumbPathById(Context context, int id) {

		String thumbPath = "";

		try {
			boolean isDrive = GlobalVariables.mbIsDrive;

			if (isDrive) {
				thumbPath = DriveAPI.getThumbnailByIdURL(id, GlobalVariables.FileType.PHOTO.getValue());

			} else {
				mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();

				Cursor cursorThumbPath = mLocalDB.rawQuery(String.format(photoThumbSQL, "file_id", "photo_thumbnail_path", "file_path", "photo_table", "file_id", id), null);

				if ((cursorThumbPath != null) && (1 <= cursorThumbPath.getCount())) {

					cursorThumbPath.moveToFirst();
					thumbPath = cursorThumbPath.getString(cursorThumbPath.getColumnIndexOrThrow("photo_thumbnail_path"));

					if ((thumbPath == null) || thumbPath.equals("")) {
						// 沒有縮圖路徑時，改用查詢到的縮圖檔或原始檔案
						String filePath = cursorThumbPath.getString(cursorThumbPath.getColumnIndexOrThrow("file_path"));
						String tPath = getImageQueryPath(context, filePath);

						if ( ! tPath.equals("")) {

							File fThumb = new File(tPath);

							if (fThumb.exists()) {
								Uri uriThumb = Uri.fromFile(fThumb);
								thumbPath = uriThumb.toString();
							} else {
								File fPath = new File(filePath);
								Uri uri = Uri.fromFile(fPath);
								thumbPath = uri.toString();
							}

						} else {
							File fPath = new File(filePath);
							Uri uri = Uri.fromFile(fPath);
							thumbPath = uri.toString();
						}

						DebugMessage.i(TAG, " :: Get Photo Thumbnail --> \n\n            Path = " + thumbPath);

					}

					cursorThumbPath.close();
				}
			}

		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getPhotoThumbPathById Failed--> " + e);
		}

		return thumbPath;

	}

	/**
	 * 取得相片縮圖路徑。
	 *
	 * @param isDrive
	 * @param path 在Drive mode下為DownloadUrl
	 * @return 相片縮圖路徑。
	 */
	public String getPhotoThumbPathByPath(boolean isDrive, String path) {
		String thumbPath = "";

		try {
			if (isDrive) {
				thumbPath = path.replace("DownloadByID", "GetThumbnailByID");

			} else {
				mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();

				Cursor cursorThumbPath = mLocalDB.rawQuery(String.format(photoThumbByPathSQL, "file_path", "photo_thumbnail_path", "photo_table", "file_path", path), null);

				if ((cursorThumbPath != null) && (1 <= cursorThumbPath.getCount())) {
					cursorThumbPath.moveToFirst();
					thumbPath = cursorThumbPath.getString(cursorThumbPath.getColumnIndexOrThrow("photo_thumbnail_path"));
					cursorThumbPath.close();
				}
			}

		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getPhotoThumbPathByPath --> " + e);
		}

		return thumbPath;
	}

	/**
	 * 取得相片路徑。
	 *
	 * @param id
	 * @return 相片路徑。
	 */
	public String getPhotoPathById(int id) {

		String path = "";

		boolean isDrive = GlobalVariables.mbIsDrive;

		if (isDrive) {
			path = DriveAPI.getDownloadURLById(id, GlobalVariables.FileType.PHOTO.getValue());

		} else {
			mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();

			Cursor cursorPath = mLocalDB.rawQuery(String.format(photoPathSQL, "file_id", "file_path", "photo_table", "file_id", id), null);

			if ((cursorPath != null) && (1 <= cursorPath.getCount())) {
				cursorPath.moveToFirst();
				path = cursorPath.getString(cursorPath.getColumnIndexOrThrow("file_path"));
				cursorPath.close();
			}
		}

		return path;

	}

	/**
	 * 取得相片方向。
	 *
	 * @param id
	 * @return 相片方向。
	 */
	public int getPhotoOrientationById(int id) {

		int orientation = 0;

		boolean isDrive = GlobalVariables.mbIsDrive;

		if (isDrive) {
			orientation = 0;

		} else {
			mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();

			Cursor cursorOrientation = mLocalDB.rawQuery(String.format(photoOrientationSQL, "file_id", "photo_exif_orientation", "photo_table", "file_id", id), null);

			if ((cursorOrientation != null) && (1 <= cursorOrientation.getCount())) {
				cursorOrientation.moveToFirst();
				orientation = cursorOrientation.getInt(cursorOrientation.getColumnIndexOrThrow("photo_exif_orientation"));
				cursorOrientation.close();
			}
		}

		return orientation;

	}

	/********************************************************
	 * 				ARTIST PLAYER (Same as MUSIC)			*
	 * *****************************************************/

	/**
	 * 取得歌手資料的cursor。
	 *
	 * @param timeType 搜尋字串
	 * @return cursor
	 */
	public Cursor getArtistCursor(String timeType) {

		Cursor cursor = null;

		try {

			SQLiteDatabase mDB = null;
			boolean isDrive = GlobalVariables.mbIsDrive;

			if (isDrive) {
				if (mDriveAudioDB!= null) {
					mDriveAudioDB.close();
					mDriveAudioDB = null;
				}
				mDriveAudioDB = SQLiteDatabase.openDatabase(GlobalVariables.msAndroidInternalPath
						+ "/WiFiDAS/qwifi_music.sqlite", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

				mDB = mDriveAudioDB;

			} else {
				mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
				mDB = mLocalDB;
			}

			if (null != mDB) {
				cursor = mDB.rawQuery(String.format(artistSQL, "file_id",
										"artist_id", 
										"artist_name",
										"artist_table", 
										"album_id",
										"artist_id", 
										"album_table",
										"artist_id", 
										"artist_id", 
										"file_id",
										"album_id", 
										"song_table", 
										"album_id",
										"album_id", 
										"artist_name", timeType,
										"artist_name", "artist_name"), null);

				if (cursor == null) {
					DebugMessage.w(TAG, ":: getArtistCursor --> cursor = null");
				}
			}

		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getArtistCursor Failed--> " + e);
		}

		return cursor;

	}

	/**
	 * 取得歌手的text資料
	 *
	 * @param cursor
	 * @param index
	 * @return 歌手資料，cursor已關閉時為null。
	 */

	public ArtistData getArtistDataFormCursor(Cursor cursor, int index) {

		ArtistData artistData = null;

		if ( ! cursor.isClosed()) {

			cursor.moveToPosition(index);

			boolean isDrive = GlobalVariables.mbIsDrive;
			int artistID = cursor.getInt(cursor.getColumnIndexOrThrow("artist_id"));
			String name = cursor.getString(cursor.getColumnIndexOrThrow("artist_name"));
			int count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
			artistData = new ArtistData(isDrive, artistID, name, count);

		}

		return artistData;
	}

	/**
	 * 取得歌手圖片路徑
	 *
	 * @param id 歌手ID
	 * @return 圖片路徑
	 */


	public String getArtistThumbPathById(int id) {

		String thumbPath = "";
		boolean isDrive = GlobalVariables.mbIsDrive;

		try {

			SQLiteDatabase mDB = null;

			if (isDrive) {
				if (mDriveAudioDB!= null) {
					mDriveAudioDB.close();
					mDriveAudioDB = null;
				}
				mDriveAudioDB = SQLiteDatabase.openDatabase(GlobalVariables.msAndroidInternalPath
						+ "/WiFiDAS/qwifi_music.sqlite", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

				mDB = mDriveAudioDB;

			} else {
				mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
				mDB = mLocalDB;
			}

			if (null != mDB) {
				Cursor cursorThumbPath = mDB.rawQuery(String.format(artistThumbSQL, "song_table", 
											"fw_thumbnail",
											"album_id",
											"album_id", 
											"album_table", 
											"artist_id", id), null);

				if ((cursorThumbPath != null) && (1 <= cursorThumbPath.getCount())) {

					cursorThumbPath.moveToFirst();

					if (isDrive) {
						int file_id = cursorThumbPath.getInt(cursorThumbPath.getColumnIndexOrThrow("file_id"));
						thumbPath = DriveAPI.getThumbnailByIdURL(file_id, GlobalVariables.FileType.AUDIO.getValue());
					} else {
						thumbPath = cursorThumbPath.getString(cursorThumbPath.getColumnIndexOrThrow("song_thumbnail_path"));
					}

					cursorThumbPath.close();

				}
			}

		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getArtistThumbPathById Failed--> " + e);
		}

		return thumbPath;

	}


	/**
	 * 取得歌手歌曲資料cursor
	 *
	 * @param artistID
	 * @param query 搜尋字串
	 * @param sortBy 排序方式
	 * @return artist song detail cursor
	 */

	public Cursor getArtistSongCursor(int artistID, String query, String sortBy) {

		Cursor cursor = null;

		try {

			SQLiteDatabase mDB = null;
			boolean isDrive = GlobalVariables.mbIsDrive;

			if (isDrive) {
				if (mDriveAudioDB!= null) {
					mDriveAudioDB.close();
					mDriveAudioDB = null;
				}
				mDriveAudioDB = SQLiteDatabase.openDatabase(GlobalVariables.msAndroidInternalPath
						+ "/WiFiDAS/qwifi_music.sqlite", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

				mDB = mDriveAudioDB;

			} else {
				mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
				mDB = mLocalDB;
			}

			if (null != mDB) {
				cursor = mDB.rawQuery(String.format(artistSongSQL, "folder_id", 
										"file_id",
										"song_title", 
										"album_name",
										"artist_name", 
										"file_name",
										"song_duration", 
										"song_table",
										"album_table", 
										"artist_table", 
										"song_table", 
										"album_id", 
										"album_table", 
										"album_id",
										"album_table", 
										"artist_id", 
										"artist_table", 
										"artist_id", 
										"artist_table", 
										"artist_id", 
										artistID, "song_title", query, sortBy), null);

				if (cursor == null) {
					DebugMessage.w(TAG, ":: getArtistSongCursor --> cursor = null");
				}
			}

		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getArtistSongCursor Failed--> " + e);
		}

		return cursor;

	}

}
