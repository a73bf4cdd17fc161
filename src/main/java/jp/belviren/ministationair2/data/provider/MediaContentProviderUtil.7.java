package jp.belviren.ministationair2.data.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import java.io.File;
import jp.belviren.ministationair2.data.model.VideoData;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.protocol.DriveAPI;

public class MediaContentProviderUtil {
	// Ordinal-to-case lookup for GlobalVariables.FilterBy, filled by its accessor
	private static int[] $SWITCH_TABLE$jp$buffalo$ministationair2$global$GlobalVariables$FilterBy;

	// Media DB
	public static SQLiteDatabase mLocalDB = null;
	public static SQLiteDatabase mDriveVideoDB = null;
	public static SQLiteDatabase mDriveFileDB = null;

	private final String TAG = MediaContentProviderUtil.class.getSimpleName();

	// Video SQL query statements
	private String videoSQL;
	private String videoThumbSQL;
	private String videoThumbByPathSQL;
	private String videoPathSQL;

	// File SQL query statements
	private String parentFolderSQL;
	private String rootFolderSQL;
	private String fileAllSQL;
	private String fileFilterSQL;
	private String fileFilterDocumentSQL;
	private String fileLocalAllSQL;
	private String fileLocalFilterSQL;

	/**
	 * Get video Cursor from database
	 * 
	 * @param filter
	 * @param order
	 * @return Cursor
	 */
	public Cursor getVideoCursor(String filter, String order) {
		Cursor cursor = null;

		try {
			SQLiteDatabase mDB = null;

			if (GlobalVariables.mbIsDrive) {

				if (mDriveVideoDB != null) {
					mDriveVideoDB.close();
					mDriveVideoDB = null;
				}
				String sDataPath = GlobalVariables.msAndroidInternalPath
						+ "/WiFiDAS/qwifi_video.sqlite";
				mDriveVideoDB = SQLiteDatabase.openDatabase(sDataPath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				mDB = mDriveVideoDB;

			} else {
				mLocalDB = MediaContentProviderConstants.mdb_Helper
						.getWritableDatabase();
				mDB = mLocalDB;
			}

			if (mDB != null) {
				cursor = mDB.rawQuery(String.format(videoSQL, "video_table",
						"file_name", filter, order), null);

				if (cursor == null) {
					DebugMessage.w(TAG, ":: getVideoCursor --> cursor = null");
				}
			}

		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getVideoCursor Failed--> " + e);
		}

		return cursor;
	}

	/**
	 * Get video data from a Cursor form database
	 * 
	 * @param cursor
	 * @param position
	 * 
	 * @return VideoData, or null if the cursor is closed
	 */
	public VideoData getVideoDataFormCursor(Cursor cursor, int position) {
		VideoData data = null;

		if (!cursor.isClosed()) {
			cursor.moveToPosition(position);

			boolean wLoadFromDrive = false;
			int wParentFolderID = 0;
			int wFileID = 0;
			String wFileName = null;
			long wFileSize = 0;
			long wFileModifyTime = 0;
			int wVideoThumbnailID = -1;
			int wVideoDuration = 0;

			if (GlobalVariables.mbIsDrive == true) {
				wLoadFromDrive = true;
			}

			wParentFolderID = cursor.getInt(cursor
					.getColumnIndexOrThrow("folder_id"));
			wFileID = cursor.getInt(cursor
					.getColumnIndexOrThrow("file_id"));
			wFileName = cursor.getString(cursor
					.getColumnIndexOrThrow("file_name"));
			wFileSize = cursor.getLong(cursor
					.getColumnIndexOrThrow("file_size"));
			wFileModifyTime = cursor
					.getLong(cursor
							.getColumnIndexOrThrow("file_modify_time"));
			wVideoDuration = cursor
					.getInt(cursor
							.getColumnIndexOrThrow("video_duration"));
			if (GlobalVariables.mbIsDrive == false) {
				wVideoThumbnailID = cursor
						.getInt(cursor
								.getColumnIndexOrThrow("video_thumbnail_id"));
			}

			data = new VideoData(wLoadFromDrive, wParentFolderID, wFileID,
					wFileName, wFileSize, wFileModifyTime, wVideoThumbnailID,
					wVideoDuration);
		}

		return data;
	}

	/**
	 * Get video thumbnail path from database by video ID
	 * 
	 * @param context
	 * @param thumbnailID
	 * 
	 * @return String
	 */
	public String getVideoThumbPathById(Context context, int thumbnailID) {
		String str = "";

		try {
			if (GlobalVariables.mbIsDrive == true) {
				str = DriveAPI.getThumbnailByIdURL(thumbnailID,
						GlobalVariables.FileType.VIDEO.getValue());
			} else {
				mLocalDB = MediaContentProviderConstants.mdb_Helper
						.getWritableDatabase();

				Cursor video_thumb_palth = mLocalDB.rawQuery(String.format(
						videoThumbSQL,
						"file_id",
						"video_thumbnail_path",
						"file_path",
						"video_table",
						"file_id",
						thumbnailID), null);

				if ((video_thumb_palth != null)
						&& (1 <= video_thumb_palth.getCount())) {
					video_thumb_palth.moveToFirst();

					str = video_thumb_palth
							.getString(video_thumb_palth
									.getColumnIndexOrThrow("video_thumbnail_path"));

					if ((str == null) || str.equals("")) {
						String fullFileName = video_thumb_palth
								.getString(video_thumb_palth
										.getColumnIndexOrThrow("file_path"));
						String str_1 = getVideoQueryPath(context, fullFileName);

						File file = null;
						if (str_1 != null) {
							file = new File(str_1);
						}
						if (file != null) {
							if (file.exists()) {
								str = Uri.fromFile(file).toString();
							} else {
								str = "";
							}
						} else {
							str = "";
						}

						DebugMessage.i(TAG,
								" :: Get Video Thumbnail --> \n\n            Path = "
										+ str);
					}

					video_thumb_palth.close();
				}
			}
		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getVideoThumbPathById Failed--> " + e);
		}

		return str;
	}

	/**
	 * Get video thumbnail path from database by video path
	 * 
	 * @param isDrive
	 * @param videoName
	 * 
	 * @return String
	 */
	public String getVideoThumbPathByPath(boolean isDrive, String videoName) {
		String str = "";

		try {
			if (isDrive == true) {
				str = videoName.replace("DownloadByID", "GetThumbnailByID");
			} else {
				mLocalDB = MediaContentProviderConstants.mdb_Helper
						.getWritableDatabase();

				Cursor video_thumb_palth = null;

				try {
					video_thumb_palth = mLocalDB
							.rawQuery(
									String.format(
											videoThumbByPathSQL,
											"file_path",
											"video_thumbnail_path",
											"video_table",
											"file_path",
											videoName), null);
				} catch (SQLiteException e) {
					DebugMessage.e(TAG, "getVideoThumbPathByPath Failed---> "
							+ e);
				}

				if ((video_thumb_palth != null)
						&& (1 <= video_thumb_palth.getCount())) {
					video_thumb_palth.moveToFirst();

					str = video_thumb_palth
							.getString(video_thumb_palth
									.getColumnIndexOrThrow("video_thumbnail_path"));

					video_thumb_palth.close();
				}
			}
		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getVideoThumbPathByPath --> " + e);
		}

		return str;
	}

	/**
	 * Get video path from database by video ID.
	 * 
	 * @param videoID
	 * 
	 * @return String
	 */
	public String getVideoPathById(int videoID) {
		String videoPath = "";

		try {
			if (GlobalVariables.mbIsDrive == true) {
				videoPath = DriveAPI.getDownloadURLById(videoID,
						GlobalVariables.FileType.VIDEO.getValue());
			} else {
				mLocalDB = MediaContentProviderConstants.mdb_Helper
						.getWritableDatabase();

				Cursor video_path = mLocalDB.rawQuery(String.format(
						videoPathSQL,
						"file_id",
						"file_path",
						"video_table",
						"file_id",
						videoID), null);

				if ((video_path != null) && (1 <= video_path.getCount())) {
					video_path.moveToFirst();

					videoPath = video_path
							.getString(video_path
									.getColumnIndexOrThrow("file_path"));

					video_path.close();
				}
			}

		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getVideoPathById Failed--> " + e);
		}

		return videoPath;
	}

	/**
	 * Get parent folder ID from database by current folder ID
	 * 
	 * @param folderID
	 * 
	 * @return int
	 */
	public int getParentFolderID(int folderID) {
		Cursor cursor = null;
		int parentFolderID = 0;
		try {
			SQLiteDatabase mDB = null;

			if (GlobalVariables.mbIsDrive == true) {

				if (mDriveFileDB != null) {
					mDriveFileDB.close();
					mDriveFileDB = null;
				}

				String sDataPath = GlobalVariables.msAndroidInternalPath
						+ "/WiFiDAS/qwifi_other.sqlite";
				mDriveFileDB = SQLiteDatabase.openDatabase(sDataPath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);

				sDataPath = "ATTACH DATABASE \""
						+ GlobalVariables.msAndroidInternalPath
						+ "/WiFiDAS/qwifi_photo.sqlite\" AS photo_db";
				mDriveFileDB.execSQL(sDataPath);
				sDataPath = "ATTACH DATABASE \""
						+ GlobalVariables.msAndroidInternalPath
						+ "/WiFiDAS/qwifi_music.sqlite\" AS song_db";
				mDriveFileDB.execSQL(sDataPath);
				sDataPath = "ATTACH DATABASE \""
						+ GlobalVariables.msAndroidInternalPath
						+ "/WiFiDAS/qwifi_video.sqlite\" AS video_db";
				mDriveFileDB.execSQL(sDataPath);

				mDB = mDriveFileDB;
			}

			if (mDB != null) {
				cursor = mDB.rawQuery(String.format(parentFolderSQL,
						"parent_folder_id",
						"folder_table",
						"folder_id", folderID),
						null);
				if ((cursor != null) && (cursor.moveToFirst())) {
					if (cursor.getCount() == 1) {
						parentFolderID = cursor
								.getInt(cursor
										.getColumnIndexOrThrow("parent_folder_id"));
					}
					cursor.close();
				}

				if (cursor == null) {
					DebugMessage
							.w(TAG, ":: getParentFolderID --> cursor = null");
				}
			}

		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getParentFolderID Failed--> " + e);
		}

		return parentFolderID;
	}

	/**
	 * Get root folder ID from database
	 * 
	 * @return int
	 */
	public int getRootFolderID() {
		Cursor cursor = null;
		int rootFolderID = 0;
		try {
			SQLiteDatabase mDB = null;

			if (GlobalVariables.mbIsDrive == true) {

				if (mDriveFileDB != null) {
					mDriveFileDB.close();
					mDriveFileDB = null;
				}

				String sDataPath = GlobalVariables.msAndroidInternalPath
						+ "/WiFiDAS/qwifi_other.sqlite";
				mDriveFileDB = SQLiteDatabase.openDatabase(sDataPath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);

				sDataPath = "ATTACH DATABASE \""
						+ GlobalVariables.msAndroidInternalPath
						+ "/WiFiDAS/qwifi_photo.sqlite\" AS photo_db";
				mDriveFileDB.execSQL(sDataPath);
				sDataPath = "ATTACH DATABASE \""
						+ GlobalVariables.msAndroidInternalPath
						+ "/WiFiDAS/qwifi_music.sqlite\" AS song_db";
				mDriveFileDB.execSQL(sDataPath);
				sDataPath = "ATTACH DATABASE \""
						+ GlobalVariables.msAndroidInternalPath
						+ "/WiFiDAS/qwifi_video.sqlite\" AS video_db";
				mDriveFileDB.execSQL(sDataPath);

				mDB = mDriveFileDB;
			}

			if (mDB != null) {
				cursor = mDB.rawQuery(String.format(rootFolderSQL,
						"folder_id",
						"folder_table",
						"parent_folder_id"),
						null);

				if ((cursor != null) && (cursor.moveToFirst())) {
					if (cursor.getCount() == 1) {
						rootFolderID = cursor
								.getInt(cursor
										.getColumnIndexOrThrow("folder_id"));
					}
					cursor.close();
				}

				if (cursor == null) {
					DebugMessage
							.w(TAG, ":: getRootFolderID --> cursor = null");
				}
			}

		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getRootFolderID Failed--> " + e);
		}

		return rootFolderID;
	}

	/**
	 * Get file Cursor from database by current folder ID and file type
	 * 
	 * @param folderID
	 * @param filter
	 * @param order
	 * @param type
	 * 
	 * @return Cursor
	 */
	public Cursor getFileCursor(int folderID, String filter, String order,
			GlobalVariables.FilterBy type) {

		Cursor cursor = null;
		SQLiteDatabase mDB = null;
		String queryString = null;
		String sDataPath = null;
		boolean loadFromDrive = GlobalVariables.mbIsDrive;

		try {
			if (loadFromDrive == true) {

				if (mDriveFileDB != null) {
					mDriveFileDB.close();
					mDriveFileDB = null;
				}

				sDataPath = GlobalVariables.msAndroidInternalPath
						+ "/WiFiDAS/qwifi_other.sqlite";
				mDriveFileDB = SQLiteDatabase.openDatabase(sDataPath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);

				sDataPath = "ATTACH DATABASE \""
						+ GlobalVariables.msAndroidInternalPath
						+ "/WiFiDAS/qwifi_photo.sqlite\" AS photo_db";
				mDriveFileDB.execSQL(sDataPath);
				sDataPath = "ATTACH DATABASE \""
						+ GlobalVariables.msAndroidInternalPath
						+ "/WiFiDAS/qwifi_music.sqlite\" AS song_db";
				mDriveFileDB.execSQL(sDataPath);
				sDataPath = "ATTACH DATABASE \""
						+ GlobalVariables.msAndroidInternalPath
						+ "/WiFiDAS/qwifi_video.sqlite\" AS video_db";
				mDriveFileDB.execSQL(sDataPath);

				mDB = mDriveFileDB;

			} else {
				mLocalDB = MediaContentProviderConstants.mdb_Helper
						.getWritableDatabase();
				mDB = mLocalDB;
			}
		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getFileCursor Failed--> " + e);
		}

		if (mDB != null) {
			// 2 = photo, 3 = audio, 4 = video, 5 = document, others = all
			switch ($SWITCH_TABLE$jp$buffalo$ministationair2$global$GlobalVariables$FilterBy()[type.ordinal()]) {
			case 3:
				if (loadFromDrive == true) {
					queryString = String.format(fileFilterSQL,
							"folder_id",
							"file_id",
							"file_name",
							"file_size",
							"file_modify_time",
							GlobalVariables.FileType.AUDIO.getValue(),
							"song_db",
							"song_table",
							"folder_id",
							folderID,
							"folder_id",
							"folder_id",
							"folder_name",
							"file_size",
							"folder_modify_time",
							GlobalVariables.FileType.FOLDER.getValue(),
							"folder_table",
							"parent_folder_id",
							folderID,
							"file_name", filter,
							order);
				} else {
					queryString = String.format(fileLocalFilterSQL,
							"folder_id",
							"file_id",
							"file_name",
							"file_size",
							"file_modify_time",
							GlobalVariables.FileType.AUDIO.getValue(),
							"song_table",
							"folder_id",
							folderID,
							"folder_id",
							"folder_id",
							"folder_name",
							"file_size",
							"folder_modify_time",
							GlobalVariables.FileType.FOLDER.getValue(),
							"folder_table",
							"parent_folder_id",
							folderID,
							"file_name", filter,
							order);
				}
				break;
			case 2:
				if (loadFromDrive == true) {
					queryString = String.format(fileFilterSQL,
							"folder_id",
							"file_id",
							"file_name",
							"file_size",
							"file_modify_time",
							GlobalVariables.FileType.PHOTO.getValue(),
							"photo_db",
							"photo_table",
							"folder_id",
							folderID,
							"folder_id",
							"folder_id",
							"folder_name",
							"file_size",
							"folder_modify_time",
							GlobalVariables.FileType.FOLDER.getValue(),
							"folder_table",
							"parent_folder_id",
							folderID,
							"file_name", filter,
							order);
				} else {
					queryString = String.format(fileLocalFilterSQL,
							"folder_id",
							"file_id",
							"file_name",
							"file_size",
							"file_modify_time",
							GlobalVariables.FileType.PHOTO.getValue(),
							"photo_table",
							"folder_id",
							folderID,
							"folder_id",
							"folder_id",
							"folder_name",
							"file_size",
							"folder_modify_time",
							GlobalVariables.FileType.FOLDER.getValue(),
							"folder_table",
							"parent_folder_id",
							folderID,
							"file_name", filter,
							order);
				}
				break;
			case 4:
				if (loadFromDrive == true) {
					queryString = String.format(fileFilterSQL,
							"folder_id",
							"file_id",
							"file_name",
							"file_size",
							"file_modify_time",
							GlobalVariables.FileType.VIDEO.getValue(),
							"video_db",
							"video_table",
							"folder_id",
							folderID,
							"folder_id",
							"folder_id",
							"folder_name",
							"file_size",
							"folder_modify_time",
							GlobalVariables.FileType.FOLDER.getValue(),
							"folder_table",
							"parent_folder_id",
							folderID,
							"file_name", filter,
							order);
				} else {
					queryString = String.format(fileLocalFilterSQL,
							"folder_id",
							"file_id",
							"file_name",
							"file_size",
							"file_modify_time",
							GlobalVariables.FileType.VIDEO.getValue(),
							"video_table",
							"folder_id",
							folderID,
							"folder_id",
							"folder_id",
							"folder_name",
							"file_size",
							"folder_modify_time",
							GlobalVariables.FileType.FOLDER.getValue(),
							"folder_table",
							"parent_folder_id",
							folderID,
							"file_name", filter,
							order);
				}
				break;
			case 5:
				queryString = String.format(fileFilterDocumentSQL,
						"folder_id",
						"file_id",
						"file_name",
						"file_size",
						"file_modify_time",
						GlobalVariables.FileType.DOCUMENT.getValue(),
						"other_table",
						"folder_id",
						folderID,
						"folder_id",
						"folder_id",
						"folder_name",
						"file_size",
						"folder_modify_time",
						GlobalVariables.FileType.FOLDER.getValue(),
						"folder_table",
						"parent_folder_id",
						folderID,
						"file_name", filter,
						order);
				break;
			default:
				if (loadFromDrive == true) {
					queryString = String.format(fileAllSQL,
							"folder_id",
							"file_id",
							"file_name",
							"file_size",
							"file_modify_time",
							GlobalVariables.FileType.DOCUMENT.getValue(),
							"other_table",
							"folder_id",
							folderID,
							"folder_id",
							"file_id",
							"file_name",
							"file_size",
							"file_modify_time",
							GlobalVariables.FileType.PHOTO.getValue(),
							"photo_table",
							"folder_id",
							folderID,
							"folder_id",
							"file_id",
							"file_name",
							"file_size",
							"file_modify_time",
							GlobalVariables.FileType.AUDIO.getValue(),
							"song_table",
							"folder_id",
							folderID,
							"folder_id",
							"file_id",
							"file_name",
							"file_size",
							"file_modify_time",
							GlobalVariables.FileType.VIDEO.getValue(),
							"video_table",
							"folder_id",
							folderID,
							"folder_id",
							"folder_id",
							"folder_name",
							"file_size",
							"folder_modify_time",
							GlobalVariables.FileType.FOLDER.getValue(),
							"folder_table",
							"parent_folder_id",
							folderID,
							"file_name", filter,
							order);
				} else {
					queryString = String.format(fileLocalAllSQL,
							"folder_id",
							"file_id",
							"file_name",
							"file_size",
							"file_modify_time",
							GlobalVariables.FileType.DOCUMENT.getValue(),
							"other_table",
							"folder_id",
							folderID,
							"folder_id",
							"file_id",
							"file_name",
							"file_size",
							"file_modify_time",
							GlobalVariables.FileType.PHOTO.getValue(),
							"photo_table",
							"folder_id",
							folderID,
							"folder_id",
							"file_id",
							"file_name",
							"file_size",
							"file_modify_time",
							GlobalVariables.FileType.AUDIO.getValue(),
							"song_table",
							"folder_id",
							folderID,
							"folder_id",
							"file_id",
							"file_name",
							"file_size",
							"file_modify_time",
							GlobalVariables.FileType.VIDEO.getValue(),
							"video_table",
							"folder_id",
							folderID,
							"folder_id",
							"folder_id",
							"folder_name",
							"file_size",
							"folder_modify_time",
							GlobalVariables.FileType.FOLDER.getValue(),
							"folder_table",
							"parent_folder_id",
							folderID,
							"file_name", filter,
							order);
				}
				break;
			}

			try {
				cursor = mDB.rawQuery(queryString, null);
			} catch (SQLiteException e) {
				DebugMessage.e(TAG, "getFileCursor Failed---> " + e);
			}
		}

		if (cursor == null) {
			DebugMessage.w(TAG, ":: getFileCursor --> cursor = null");
		}

		return cursor;
	}
}
