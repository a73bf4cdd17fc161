package jp.belviren.ministationair2.data.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import jp.belviren.ministationair2.data.model.AudioData;
import jp.belviren.ministationair2.data.model.GenreData;
import jp.belviren.ministationair2.data.model.MAlbumData;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.protocol.DriveAPI;

/**
 * Queries the local and drive music databases for albums, songs, genres and their
 * thumbnail and path data, and converts the resulting cursor rows into model objects.
 */
public class MediaContentProviderUtil {

	private int count;
		// Databases
	public static SQLiteDatabase mLocalDB = null;
	public static SQLiteDatabase mDriveAudioDB = null;
	//Debug
	private final String TAG = MediaContentProviderUtil.class.getSimpleName();

	// Main SQL for getting Album
	private String mAlbumSQL;
	// SQL for FW_Thumbnail
	private String MAlbumThumbSQL;

	// Main SQL for getting Song by Album id
	private String albumSongSQL;
	// GetSongCursor SQL
	private String songSQL;
	// getSongPathById
	private String songPathSQL;
	// Get Song data by file ID
	private String audioDataSQL;
	// getSongThumbPathById
	private String songThumbSQL;

	// getSongThumbPathByPath
	private String songThumbByPathSQL;

	// Genre List Query
	private String genreSQL;

	// Genre Thumb Query
	private String genreThumbSQL;

	// Genre Song Query
	private String genreSongSQL;
	/**
	 * Get MAlbum life cycle
	 */
	public Cursor getMAlbumCursor(String searchKey) {
		Cursor mCursor = null;
		SQLiteDatabase mSqlDB = null;

		try {
			if (GlobalVariables.mbIsDrive) {
				
				if (mDriveAudioDB != null){
					mDriveAudioDB.close();
					mDriveAudioDB = null;
				}
				mDriveAudioDB = SQLiteDatabase.openDatabase(GlobalVariables.msAndroidInternalPath 
													+ "/WiFiDAS/qwifi_music.sqlite",
													null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				mSqlDB = mDriveAudioDB;
			} else {
				mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
				mSqlDB = mLocalDB;
			}

			if (mSqlDB != null) {
				mCursor = mSqlDB.rawQuery(
						String.format(mAlbumSQL,
								"album_id",
								"album_name",
								"artist_id",
								"album_table",
								"album_name",
								searchKey,
								"album_name",
								"artist_name",
								"artist_id",
								"artist_table",
								"artist_id",
								"artist_id"
						),
				null);
				if (mCursor == null) {
					DebugMessage.w(TAG,":: getAlbumCursor --> cursor = null");
				}
			}
		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getMAlbumCursor Failed--> " + e);
		}
		return mCursor;
	}

	/**
	 * Get the Album Data from cursor
	 */
	public MAlbumData getMAlbumDataFormCursor(Cursor cursor, int pos) {
		MAlbumData mMAlbumData;
		if (cursor.isClosed()) {
			mMAlbumData = null;
		} else {
			cursor.moveToPosition(pos);
			boolean isDrive = false;
			if (GlobalVariables.mbIsDrive)
				isDrive = true;
			int album_id = cursor.getInt(cursor.getColumnIndexOrThrow("album_id"));
			String album_name = cursor.getString(cursor.getColumnIndexOrThrow("album_name"));
			int artist_id = cursor.getInt(cursor.getColumnIndexOrThrow("artist_id"));
			String artist_name = cursor.getString(cursor.getColumnIndexOrThrow("artist_name"));
			mMAlbumData = new MAlbumData(isDrive, album_id, artist_id, album_name, 0, artist_name);
		}
		return mMAlbumData;
	}

	/**
	 * Get Album Thumbnail life cycle
	 */
	public String getMAlbumThumbPathById(int id) {
		String thumbPath = "";
		Cursor thumbCursor = null;
		boolean isDrive = GlobalVariables.mbIsDrive;

		try {
			SQLiteDatabase mSqlDB = null;
			if (isDrive) {
				if (mDriveAudioDB != null){
					mDriveAudioDB.close();
					mDriveAudioDB = null;
				}
				mDriveAudioDB = SQLiteDatabase.openDatabase(GlobalVariables.msAndroidInternalPath 
													+ "/WiFiDAS/qwifi_music.sqlite",
													null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				mSqlDB = mDriveAudioDB;
			} else {
				mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
				mSqlDB = mLocalDB;
			}

			if (mSqlDB != null) {
				thumbCursor = mSqlDB.rawQuery(
						String.format(MAlbumThumbSQL,
								"song_table",
								"fw_thumbnail",
								"album_id",
								Integer.valueOf(id)
						), null);
	
				if (thumbCursor != null
						&& 1 <= thumbCursor.getCount()) {
					thumbCursor.moveToFirst();
					if (isDrive) {
						thumbPath = DriveAPI.getThumbnailByIdURL(thumbCursor.getInt(thumbCursor
																.getColumnIndexOrThrow("file_id")),
																GlobalVariables.FileType.AUDIO.getValue());
					} else {
						thumbPath = thumbCursor.getString(thumbCursor.getColumnIndexOrThrow("song_thumbnail_path")) ;
					}
					thumbCursor.close();
				}
			}
		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getMAlbumThumbPathById Failed--> " + e);
		}
		return thumbPath;
	}

	/**
	 * Get song by Album ID & Artist ID life cycle
	 */
	public Cursor getAlbumSongCursor(int albumID, int artistID, String searchKey, String sortOrder) {
		Cursor mCursor = null;
		SQLiteDatabase mSqlDB = null;

		try {
			if (GlobalVariables.mbIsDrive) {
				
				if (mDriveAudioDB != null){
					mDriveAudioDB.close();
					mDriveAudioDB = null;
				}
				mDriveAudioDB = SQLiteDatabase.openDatabase(GlobalVariables.msAndroidInternalPath 
													+ "/WiFiDAS/qwifi_music.sqlite",
													null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				mSqlDB = mDriveAudioDB;
			} else {
				mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
				mSqlDB = mLocalDB;
			}

			if (mSqlDB != null) {
				mCursor = mSqlDB.rawQuery(
						String.format(albumSongSQL,
								"folder_id",
								"file_id",
								"file_name",
								"song_title",
								"song_duration",
								"song_table",
								"album_id",
								Integer.valueOf(albumID),
								"song_title",
								searchKey,
								"album_name",
								"album_table",
								"album_id",
								Integer.valueOf(albumID),
								"artist_name",
								"artist_table",
								"artist_id",
								Integer.valueOf(artistID),
								sortOrder
						), // for 'ORDER_BY'
						null);
				if (mCursor == null) {
					DebugMessage.w(TAG, ":: getAlbumSongCursor --> cursor = null");
				}
			}
		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getAlbumSongCursor --> " + e);
		}
		return mCursor;
	}

	/**
	 * Get Song life cycle
	 */
	public Cursor getSongCursor(String searchKey) {
		Cursor mCursor = null;
		SQLiteDatabase mSqlDB = null;
		try {
			if (GlobalVariables.mbIsDrive) {
				
				if (mDriveAudioDB != null){
					mDriveAudioDB.close();
					mDriveAudioDB = null;
				}
				mDriveAudioDB = SQLiteDatabase.openDatabase(GlobalVariables.msAndroidInternalPath 
													+ "/WiFiDAS/qwifi_music.sqlite", 
													null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				mSqlDB = mDriveAudioDB;
			} else {
				mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
				mSqlDB = mLocalDB;
			}

			if (mSqlDB != null) {
				mCursor = mSqlDB
						.rawQuery(String.format(songSQL,
								"folder_id",
								"file_id",
								"file_name",
								"song_title",
								"song_duration",
								"album_id",
								"song_table",
								"song_title",
								searchKey,
								"song_title",
								"album_id",
								"artist_id",
								
								"album_name",
								"album_table",
								"album_id",
								"album_id",
								"artist_id",
								
								"artist_name",
								"artist_table",
								"artist_id",
								"artist_id"
						), null);
				if (mCursor == null) {
					DebugMessage.w(TAG, ":: getSongCursor --> cursor = null");
				}
			}
		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getSongCursor Failed--> " + e);
		}
		return mCursor;
	}

	/**
	 * Get Song Detail Data from cursor
	 */
	public AudioData getSongDataFormCursor(Cursor cursor, int pos) {
		AudioData mAudioData;
		if (cursor.isClosed()) {
			mAudioData = null;
		} else if (cursor.getCount() <= pos) {
			mAudioData = null;
		} else {
			cursor.moveToPosition(pos);
			boolean isDrive = false;
			if (GlobalVariables.mbIsDrive)
				isDrive = true;
			/*
			 * Index is based on AudioData format Size, Modified Time ignore
			 */
			int folder_id = cursor.getInt(cursor.getColumnIndexOrThrow("folder_id"));
			int file_id = cursor.getInt(cursor.getColumnIndexOrThrow("file_id"));
			String file_name = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));
			String title_name = cursor.getString(cursor.getColumnIndexOrThrow("song_title"));
			String artist_name = cursor.getString(cursor.getColumnIndexOrThrow("artist_name"));
			String album_name = cursor.getString(cursor.getColumnIndexOrThrow("album_name"));
			int duration = cursor.getInt(cursor.getColumnIndexOrThrow("song_duration"));
			mAudioData = new AudioData(isDrive, 
					folder_id, 
					file_id, 
					file_name, 
					0L, 0L, 
					title_name, 
					artist_name, 
					album_name, 
					duration);
		}
		return mAudioData;
	}

	/**
	 * get Song path
	 */
	public String getSongPathById(int id) {
		String path = "";
		Cursor mCursor = null;

		try {
			if (GlobalVariables.mbIsDrive) {
				path = DriveAPI.getDownloadURLById(id, GlobalVariables.FileType.AUDIO.getValue());
			} else {
				mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();

				mCursor = mLocalDB
						.rawQuery(String.format(songPathSQL,
								"file_id",
								"file_path",
								"song_table",
								"file_id",
								Integer.valueOf(id)
						),	null);

				if (mCursor != null && 1
						<= mCursor.getCount()) {
					mCursor.moveToFirst();
					path = mCursor.getString(mCursor.getColumnIndexOrThrow("file_path"));
					mCursor.close();
				}
			}
		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getSongPathById Failed--> " + e);
		}
		return path;
	}

	/**
	 * Get the Audio Data from Table
	 */
	public AudioData getAudioDataById(int id) {
		Cursor cursor;
		SQLiteDatabase mSqlDB = null;
		boolean isDrive = false;
		if (GlobalVariables.mbIsDrive)
			isDrive = true;
		
		int folder_id = -1;
		int file_id = -1;
		String file_name = "";
		String title_name = "";
		String artist_name = "";
		String album_name = "";
		int duration = 0;

		try {
			if (GlobalVariables.mbIsDrive) {
				
				if (mDriveAudioDB != null){
					mDriveAudioDB.close();
					mDriveAudioDB = null;
				}
				mDriveAudioDB = SQLiteDatabase.openDatabase(GlobalVariables.msAndroidInternalPath 
													+ "/WiFiDAS/qwifi_music.sqlite",
													null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				mSqlDB = mDriveAudioDB;
			} else {
				mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
				mSqlDB = mLocalDB;
			}

			if (mSqlDB != null) {
				cursor = mSqlDB
						.rawQuery(
								String.format(
										audioDataSQL,
										"folder_id",
										"file_id",
										"file_name",
										"song_title",
										"song_duration",
										"album_id",
										"song_table",
										"file_id",
										Integer.valueOf(id),
										"song_title",
										"album_id",
										"artist_id",
										"album_name",
										"album_table",
										"album_id",
										"album_id",
										"artist_id",
										"artist_name",
										"artist_table",
										"artist_id",
										"artist_id"
										),null);
				
				if (cursor != null && 1
						<= cursor.getCount()) {
					cursor.moveToFirst();
					folder_id = cursor.getInt(cursor.getColumnIndexOrThrow("folder_id"));
					file_id = cursor.getInt(cursor.getColumnIndexOrThrow("file_id"));
					file_name = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));
					title_name = cursor.getString(cursor.getColumnIndexOrThrow("song_title"));
					artist_name = cursor.getString(cursor.getColumnIndexOrThrow("artist_name"));
					album_name = cursor.getString(cursor.getColumnIndexOrThrow("album_name"));
					duration = cursor.getInt(cursor.getColumnIndexOrThrow("song_duration"));
					cursor.close();
				}
			}
		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getAudioDataById Failed--> " + e);
		}
		
		return new AudioData(isDrive,
					   		folder_id,
					   		file_id,
					   		file_name,
					   		0L,
					   		0L,
					   		title_name,
					   		artist_name,
					   		album_name,
					   		duration);
	}

	/**
	 * Now Playing Song Thumb Path
	 */
	public String getSongThumbPathById(int id) {
		String thumbPath = "";
		Cursor thumbCursor;
		try {
			if (GlobalVariables.mbIsDrive) {
				thumbPath = DriveAPI.getThumbnailByIdURL(id, 
														GlobalVariables.FileType.AUDIO.getValue());
			} else {
				mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
				thumbCursor = mLocalDB
						.rawQuery(String.format(
								songThumbSQL,
								"file_id",
								"song_thumbnail_path",
								"song_table",
								"file_id",
								Integer.valueOf(id)
								), null);

				if (thumbCursor != null && 1
						<= thumbCursor.getCount()) {
					thumbCursor.moveToFirst();
					thumbPath = thumbCursor.getString(thumbCursor.getColumnIndexOrThrow("song_thumbnail_path"));
					thumbCursor.close();
				}
			}
		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getSongThumbPathById Failed--> " + e);
		}
		return thumbPath;
	}

	/**
	 * Now Playing Thumb Path by song path
	 */
	public String getSongThumbPathByPath(boolean isDrive, final String path) {
		String thumbPath = "";
		Cursor thumbCursor = null;
			try {
				if (isDrive) {
					// The drive thumbnail URL is derived from the download URL
					thumbPath = path.replace(
									"DownloadByID",
									"GetThumbnailByID");
				} else {
					mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
					try {
						thumbCursor = mLocalDB
													.rawQuery(
														String.format(
														songThumbByPathSQL,
														"file_path",
														"song_thumbnail_path",
														"song_table",
														"file_path",
														path
													), 
													null);
					} catch (SQLiteException e) {
						DebugMessage.e(TAG, "getSongThumbPathByPath Failed---> " + e);
					}
	
					if (thumbCursor != null
							&& 1 <= thumbCursor.getCount()) {
						thumbCursor.moveToFirst();
						thumbPath = thumbCursor.getString(thumbCursor.getColumnIndexOrThrow("song_thumbnail_path"));
						thumbCursor.close();
					}
				}
			} catch (SQLiteException e) {
				DebugMessage.w(TAG, ":: getSongThumbPathByPath --> " + e);
			}
		return thumbPath;
	}

	/**
	 * Genre List
	 */
	public Cursor getGenreCursor(String searchKey) {
		Cursor mCursor = null;
		SQLiteDatabase mSqlDB = null;
		try {
			if (GlobalVariables.mbIsDrive) {
				
				if (mDriveAudioDB != null){
					mDriveAudioDB.close();
					mDriveAudioDB = null;
				}
				mDriveAudioDB = SQLiteDatabase.openDatabase(GlobalVariables.msAndroidInternalPath 
													+ "/WiFiDAS/qwifi_music.sqlite",
													null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				mSqlDB = mDriveAudioDB;
			} else {
				mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
				mSqlDB = mLocalDB;
			}

			if (mSqlDB != null) {
				mCursor = mSqlDB.rawQuery(
											String.format(	genreSQL,
															"file_id",
															"genre_id",
															"file_id",
															"song_table",
															"genre_id",
															"genre_name",
															"genre_id",
															"genre_table",
															"genre_id",
															"genre_id",
															"genre_name"
														),
											null
											);
				if (mCursor == null) {
					DebugMessage.w(TAG,":: getGenreCursor --> cursor = null");
				}
			}
		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getGenreCursor Failed--> " + e);
		}

		return mCursor;
	}

	/**
	 * Get the Genre Data from cursor
	 */
	public GenreData getGenreDataFormCursor(Cursor cursor, int pos) {
		GenreData genreData;
		if (cursor.isClosed()) {
			genreData = null;
		} else {
			cursor.moveToPosition(pos);
			boolean isDrive = false;
			if (GlobalVariables.mbIsDrive)
				isDrive = true;
			int genre_id = cursor.getInt(cursor.getColumnIndexOrThrow("genre_id"));
			String genre_name = cursor.getString(cursor.getColumnIndexOrThrow("genre_name"));
			int count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
			genreData = new GenreData(isDrive, genre_id, genre_name, count);
		}
		return genreData;
	}

	/**
	 * Get Genre Thumbnail life cycle
	 */
	public String getGenreThumbPathById(int id) {
		String thumbPath = "";
		Cursor thumbCursor;
		SQLiteDatabase mSqlDB = null;
		boolean isDrive = GlobalVariables.mbIsDrive;
		
		try {
			if (isDrive) {
				if (mDriveAudioDB != null) {
					mDriveAudioDB.close();
					mDriveAudioDB = null;
				}
				mDriveAudioDB = SQLiteDatabase.openDatabase(GlobalVariables.msAndroidInternalPath 
														  + "/WiFiDAS/qwifi_music.sqlite",
															null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				mSqlDB = mDriveAudioDB;
			} else {
				mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
				mSqlDB = mLocalDB;
			}
			
			if (mSqlDB != null) {
				thumbCursor = mSqlDB
						.rawQuery(String.format(genreThumbSQL,
												"song_table",
												"fw_thumbnail",
												"genre_id",
												Integer.valueOf(id)
						),null);

				if (thumbCursor != null && 1
						<= thumbCursor.getCount()) {
					thumbCursor.moveToFirst();
					if (isDrive) {
						thumbPath = DriveAPI.getThumbnailByIdURL(thumbCursor.getInt(thumbCursor
																.getColumnIndexOrThrow("file_id")),
																GlobalVariables.FileType.AUDIO.getValue());
					} else {
						thumbPath = thumbCursor.getString(thumbCursor.getColumnIndexOrThrow("song_thumbnail_path")) ;
					}
					thumbCursor.close();
				}
			}
		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getGenreThumbPathById Failed--> " + e);
		}
		return thumbPath;
	}

	/**
	 * 
	 * Get Genre Song life cycle
	 * 
	 */
	public Cursor getGenreSongCursor(final int genreID, final String searchKey) {
		Cursor mCursor = null;
		SQLiteDatabase mSqlDB = null;
		try {

			if (GlobalVariables.mbIsDrive) {
				
				if (mDriveAudioDB != null){
					mDriveAudioDB.close();
					mDriveAudioDB = null;
				}
				mDriveAudioDB = SQLiteDatabase.openDatabase(GlobalVariables.msAndroidInternalPath 
													+ "/WiFiDAS/qwifi_music.sqlite", 
													null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				mSqlDB = mDriveAudioDB;
			} else {
				mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
				mSqlDB = mLocalDB;
			}

			if (mSqlDB != null) {
				
				mCursor = mSqlDB
						.rawQuery(String.format(genreSongSQL,
									"folder_id",
									"file_id",
									"file_name",
									"song_title",
									"song_duration",
									"album_id",
									"song_table",
									"genre_id",
									Integer.valueOf(genreID),
									"song_title",
									searchKey,
								
									"album_id",
									"album_name",
									"artist_id",
									"album_table",
									"album_id",
									"album_id",
									
									"artist_name",
									"artist_id",
									"artist_table",
									"artist_id",
									"artist_id"
								), null);
				if (mCursor == null) {
					DebugMessage.w(TAG, ":: getGenreSongCursor --> cursor = null");
				}
			}
		} catch (SQLiteException e) {
			DebugMessage.w(TAG, ":: getGenreSongCursor Failed--> " + e);
		}
		return mCursor;
	}

}
