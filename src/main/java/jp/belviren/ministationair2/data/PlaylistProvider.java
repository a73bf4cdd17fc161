/*
 * Keeps song playlists in a local SQLite database with a base table of every added entry and, for
 * each value of GlobalVariables.msDriveMACAddress, an order table holding copies of those rows
 * whose ordering column drives display order. addToPlaylist inserts base rows with ordering -1 and
 * sets isUpdateOrderTable; createPlaylistOrderedTable and then makePlaylistOrderedTable must run
 * for the current drive before order-table reads, since those queries throw on a missing table.
 * getSongListByPlaylist then numbers the -1 rows after the placed ones, and raiseItemOrder and
 * lowerItemOrder swap neighbouring ordering values. Delete, clear and rename change both tables.
 * Most queries match location against msDriveMACAddress or DISCONNECT_MAC_ADDRESS, ignoring case.
 */
package jp.belviren.ministationair2.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.data.model.AudioData;
import jp.belviren.ministationair2.data.model.FileData;
import jp.belviren.ministationair2.data.model.PlaylistData;
import jp.belviren.ministationair2.data.provider.MediaContentProviderConstants;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.protocol.DriveAPI;

public class PlaylistProvider {

	/**
	 * Tag passed to Log for every message the helper and provider write.
	 */
	private final String TAG = PlaylistProvider.class.getSimpleName();
	private final boolean mb_IsShowDebugMSG = false;
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which drops every
	 * playlist table and recreates empty ones, so all stored playlists are lost.
	 */
	private final int DATABASE_VERSION = 2;
	private final String DATABASE_NAME = "PlaylistProvider.db";

	public static final String PLAYLIST_TABLE_NAME = "PlaylistTB";
	public static final String PLAYLIST_ORDER_TABLE_NAME = "PlaylistOrderTB";
	public static final String PLAYLIST_SONG_PLAYER_TABLE_NAME = "PlaylistSongPlayerTB";

	/**
	 * Column list shared by the base table, every order table and the song player table, so
	 * CloneToPlaylistOrderTable can copy columns by name. Only selected and ordering allow NULL,
	 * so every other column must get a value on insert; addToPlaylist fills the ones it has no
	 * data for with "".
	 */
	private final String sDefaultTableSql = " ("
			+ PlaylistTableColumns.COLUMN_ID +                      " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL,"
			+ PlaylistTableColumns.COLUMN_TYPE +					" INT NOT NULL,"
			+ PlaylistTableColumns.COLUMN_SELECTED +				" VARCHAR,"
			+ PlaylistTableColumns.COLUMN_LOCATION +				" VARCHAR NOT NULL,"
			+ PlaylistTableColumns.COLUMN_PATH +                    " NVARCHAR NOT NULL,"
			+ PlaylistTableColumns.COLUMN_NAME +                    " NVARCHAR NOT NULL,"
			+ PlaylistTableColumns.COLUMN_ENCODE_PATH +				" VARCHAR NOT NULL,"
			+ PlaylistTableColumns.COLUMN_RECORD_TYPE +				" VARCHAR NOT NULL,"
			+ PlaylistTableColumns.COLUMN_EXTERN_NAME +				" NVARCHAR NOT NULL,"
			+ PlaylistTableColumns.COLUMN_SIZE +                    " NVARCHAR NOT NULL,"
			+ PlaylistTableColumns.COLUMN_MODIFY_TIME +             " NVARCHAR NOT NULL,"
			+ PlaylistTableColumns.COLUMN_DIMENSION +				" VARCHAR NOT NULL,"
			+ PlaylistTableColumns.COLUMN_CODEC +					" VARCHAR NOT NULL," 
			+ PlaylistTableColumns.COLUMN_BITRATE +					" VARCHAR NOT NULL,"
			+ PlaylistTableColumns.COLUMN_DURATION +                " BIGINT NOT NULL,"
			+ PlaylistTableColumns.COLUMN_TITLE +                   " NVARCHAR NOT NULL,"
			+ PlaylistTableColumns.COLUMN_ARTIST +					" NVARCHAR NOT NULL,"
			+ PlaylistTableColumns.COLUMN_ALBUM +					" NVARCHAR NOT NULL,"
			+ PlaylistTableColumns.COLUMN_GENRE +					" NVARCHAR NOT NULL,"
			+ PlaylistTableColumns.COLUMN_YEAR +					" VARCHAR NOT NULL,"
			+ PlaylistTableColumns.COLUMN_ALBUM_ENCODE +			" VARCHAR NOT NULL,"
			+ PlaylistTableColumns.COLUMN_ARTIST_ENCODE +			" VARCHAR NOT NULL,"
			+ PlaylistTableColumns.COLUMN_GENRE_ENCODE +			" VARCHAR NOT NULL,"
			+ PlaylistTableColumns.COLUMN_THUMBNAIL +				" VARCHAR NOT NULL,"
			+ PlaylistTableColumns.COLUMN_PLAYLIST +				" VARCHAR NOT NULL,"
			+ PlaylistTableColumns.COLUMN_ORDERING +				" BIGINT )";

	/**
	 * Column names used in every query; COLUMN_ID is the autoincrement key "id", separate from the
	 * inherited BaseColumns._id.
	 */
	public static final class PlaylistTableColumns implements BaseColumns {
	    public static final String COLUMN_ID = "id";
	    public static final String COLUMN_TYPE = "stype";
	    public static final String COLUMN_SELECTED = "selected";
	    public static final String COLUMN_LOCATION = "location";
	    public static final String COLUMN_PATH = "path";
	    public static final String COLUMN_NAME = "name";
	    public static final String COLUMN_ENCODE_PATH = "encodepath";
	    public static final String COLUMN_RECORD_TYPE = "recordtype";
	    public static final String COLUMN_EXTERN_NAME = "externname";
	    public static final String COLUMN_SIZE = "size";
	    public static final String COLUMN_MODIFY_TIME = "modifytime";
	    public static final String COLUMN_DIMENSION = "dimension";
	    public static final String COLUMN_CODEC = "codec";
	    public static final String COLUMN_BITRATE = "bitrate";
	    public static final String COLUMN_DURATION = "duration";
	    public static final String COLUMN_TITLE = "title";
	    public static final String COLUMN_ARTIST = "artist";
	    public static final String COLUMN_ALBUM = "album";
	    public static final String COLUMN_GENRE = "genre";
	    public static final String COLUMN_YEAR = "year";
	    public static final String COLUMN_ALBUM_ENCODE = "albumencode";
	    public static final String COLUMN_ARTIST_ENCODE = "artistencode";
	    public static final String COLUMN_GENRE_ENCODE = "genreencode";
	    public static final String COLUMN_THUMBNAIL = "thumbnail";
	    public static final String COLUMN_PLAYLIST = "playlist";
	    public static final String COLUMN_ORDERING = "ordering";
	}

	/**
	 * Every column of the shared schema; getSongDataFormCursor looks columns up by name, so their
	 * order here does not matter to it.
	 */
	private final String[] projectionAll = {
			PlaylistTableColumns.COLUMN_ID,
			PlaylistTableColumns.COLUMN_TYPE,
			PlaylistTableColumns.COLUMN_SELECTED,
			PlaylistTableColumns.COLUMN_LOCATION,
			PlaylistTableColumns.COLUMN_PATH,
			PlaylistTableColumns.COLUMN_NAME,
			PlaylistTableColumns.COLUMN_ENCODE_PATH,
			PlaylistTableColumns.COLUMN_RECORD_TYPE,
			PlaylistTableColumns.COLUMN_EXTERN_NAME,
			PlaylistTableColumns.COLUMN_SIZE,
			PlaylistTableColumns.COLUMN_MODIFY_TIME,
			PlaylistTableColumns.COLUMN_DIMENSION,
			PlaylistTableColumns.COLUMN_CODEC,
			PlaylistTableColumns.COLUMN_BITRATE,
			PlaylistTableColumns.COLUMN_DURATION,
			PlaylistTableColumns.COLUMN_TITLE,
			PlaylistTableColumns.COLUMN_ARTIST,
			PlaylistTableColumns.COLUMN_ALBUM,
			PlaylistTableColumns.COLUMN_GENRE,
			PlaylistTableColumns.COLUMN_YEAR,
			PlaylistTableColumns.COLUMN_ALBUM_ENCODE,
			PlaylistTableColumns.COLUMN_ARTIST_ENCODE,
			PlaylistTableColumns.COLUMN_GENRE_ENCODE,
			PlaylistTableColumns.COLUMN_THUMBNAIL,
			PlaylistTableColumns.COLUMN_PLAYLIST,
			PlaylistTableColumns.COLUMN_ORDERING
	};

	/**
	 * Kept for the content resolver queries in getLocalThumbnailPath.
	 */
	private Context mParentContext = null;
	private DataListDB mDataListDB = null;
	/**
	 * Opens PlaylistProvider.db at DATABASE_VERSION and builds or rebuilds the schema through the
	 * SQLiteOpenHelper callbacks.
	 */
	private class DataListDB extends SQLiteOpenHelper {

		public DataListDB(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String createPlaylistTableSql = "CREATE TABLE IF NOT EXISTS "
										  + PLAYLIST_TABLE_NAME + sDefaultTableSql;
			String createPlaylistIndexSql = "CREATE UNIQUE INDEX IF NOT EXISTS pl_id_index ON "
										  + PLAYLIST_TABLE_NAME + " ("
										  + PlaylistTableColumns.COLUMN_ID + ")";
			String createPlaylistTypeIndexSql = "CREATE INDEX IF NOT EXISTS pl_type_index ON "
											  + PLAYLIST_TABLE_NAME + " ("
											  + PlaylistTableColumns.COLUMN_TYPE + ")";
			// Per-drive order table name is the base order name plus the current msDriveMACAddress
			// with every ":" removed, e.g. a value "x:y" gives "PlaylistOrderTBxy"; every method
			// below builds the name the same way.
			String tableName = (PLAYLIST_ORDER_TABLE_NAME + GlobalVariables.msDriveMACAddress).replace(":", "");
			String createPlaylistOrderTableSql = createPlaylistTableSql;
			// Reuses the base CREATE statement by swapping in the new table name; the two indexes
			// are made only for the base table.
			createPlaylistOrderTableSql = createPlaylistOrderTableSql.replace(PLAYLIST_TABLE_NAME, tableName);
			String createPlaylistSongPlayerTableSql = createPlaylistTableSql;
			createPlaylistSongPlayerTableSql = createPlaylistSongPlayerTableSql.replace(PLAYLIST_TABLE_NAME, 
																					    PLAYLIST_SONG_PLAYER_TABLE_NAME);
			// An encoding failure is only logged, and table creation still runs.
			try {
				db.execSQL("PRAGMA encoding=\"UTF-8\"");
			} catch (Exception e) {
				Log.e(TAG, "Set encoding exception," + e.getMessage());
			}
			// One try covers all five statements, so if one fails the ones after it are skipped
			// and only a log line shows it.
			try {
				db.execSQL(createPlaylistTableSql);
				db.execSQL(createPlaylistIndexSql);
				db.execSQL(createPlaylistTypeIndexSql);
				db.execSQL(createPlaylistOrderTableSql);
				db.execSQL(createPlaylistSongPlayerTableSql);
				
			} catch (Exception e) {
				Log.e(TAG, "Can't create table and index exception," + e.getMessage());
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Runs the same drops for any old and new version pair, then rebuilds through
			// onCreate.
			try {
				db.execSQL("DROP INDEX IF EXISTS pl_type_index");
				db.execSQL("DROP INDEX IF EXISTS pl_id_index");
				db.execSQL("DROP TABLE IF EXISTS " + PLAYLIST_TABLE_NAME);
				// The base order table and every per-drive order table named with a MAC address
				// are dropped here.
				ArrayList<String> orderTables = new ArrayList<String>();
				// LIKE with "PlaylistOrderTB%" matches the plain order table and every per-drive
				// one; all names are read and the cursor closed before any DROP runs.
				Cursor orderCursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name LIKE ?",
						new String[] {PLAYLIST_ORDER_TABLE_NAME + "%"});
				while (orderCursor.moveToNext()) {
					orderTables.add(orderCursor.getString(0));
				}
				orderCursor.close();
				for (String orderTable : orderTables) {
					db.execSQL("DROP TABLE IF EXISTS " + orderTable);
				}
				db.execSQL("DROP TABLE IF EXISTS " + PLAYLIST_ORDER_TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + PLAYLIST_SONG_PLAYER_TABLE_NAME);
				
			} catch (Exception e) {
				Log.e(TAG, "Can't create table and index exception," + e.getMessage());
			}
			// Runs even when a drop failed; CREATE TABLE IF NOT EXISTS leaves any surviving table
			// as it is.
			onCreate(db);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			try {
				// Runs on every open; with synchronous OFF SQLite does not wait for data to reach
				// storage, so writes are faster but a power loss or OS crash can lose recent
				// writes or damage the file.
				db.execSQL("PRAGMA synchronous=OFF");
			} catch (Exception e) {
				Log.w(TAG, "Set synchronous exception," + e.getMessage());
			}
		}
		
		/**
		 * Drops the base table with its indexes, the plain order table and the song player table;
		 * per-drive order tables whose names carry a suffix are left in place.
		 */
		public void RemoveAll(SQLiteDatabase db) {
			try {
				db.execSQL("DROP INDEX IF EXISTS pl_type_index");
				db.execSQL("DROP INDEX IF EXISTS pl_id_index");
				db.execSQL("DROP TABLE IF EXISTS " + PLAYLIST_TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + PLAYLIST_ORDER_TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + PLAYLIST_SONG_PLAYER_TABLE_NAME);
				
			} catch (Exception e) {
				Log.w(TAG, "RemoveAll exception," + e.getMessage());
			}
		}

	}

	/**
	 * Only builds the helper; the file is opened and onCreate or onUpgrade run on the first
	 * getWritableDatabase call in any method below.
	 */
	public PlaylistProvider(Context context) {
		mParentContext = context;
		mDataListDB = new DataListDB(mParentContext);
	}

	/**
	 * Inserts one base-table row for the song under the given playlist name; a playlist exists
	 * only as rows that carry its name. A null info inserts nothing but still marks the order
	 * table for refresh.
	 */
	public void addToPlaylist(Context context,
							  String playlist,
							  AudioData info) {

		SQLiteDatabase db = mDataListDB.getWritableDatabase();
		
		if (info != null) {
			// getSongDataFormCursor and deleteFromAllPlaylist read the type with the same values.
			int sourceType = GlobalVariables.SOURCE_TYPE.LOCAL;
			if (info.isDrive()) {
				sourceType = GlobalVariables.SOURCE_TYPE.DRIVE;
			}
			// Stores the drive value current at insert time, so the row is listed only while that
			// value or DISCONNECT_MAC_ADDRESS matches in later queries.
			String sLocation = GlobalVariables.msDriveMACAddress;

			ContentValues values = new ContentValues();
			values.put(PlaylistTableColumns.COLUMN_TYPE, sourceType);
			values.put(PlaylistTableColumns.COLUMN_SELECTED,
					   GlobalVariables.SelectFlag.UNSELECT.toString());
			values.put(PlaylistTableColumns.COLUMN_LOCATION, sLocation);
			values.put(PlaylistTableColumns.COLUMN_PATH, info.getPath());
			values.put(PlaylistTableColumns.COLUMN_NAME, info.getName());
			// Columns the AudioData does not supply are stored as "" to meet their NOT NULL rule;
			// a null from any getter placed in a NOT NULL column makes the insert fail, which
			// SQLiteDatabase.insert reports by returning -1.
			values.put(PlaylistTableColumns.COLUMN_ENCODE_PATH, "");
			values.put(PlaylistTableColumns.COLUMN_RECORD_TYPE, info.getType().toString());
			values.put(PlaylistTableColumns.COLUMN_EXTERN_NAME, "");
			values.put(PlaylistTableColumns.COLUMN_SIZE, Long.toString(info.getSize()));
			values.put(PlaylistTableColumns.COLUMN_MODIFY_TIME, Long.toString(info.getDate()));
			values.put(PlaylistTableColumns.COLUMN_DIMENSION, "");
			values.put(PlaylistTableColumns.COLUMN_CODEC, "");
			values.put(PlaylistTableColumns.COLUMN_BITRATE, "");
			values.put(PlaylistTableColumns.COLUMN_DURATION, info.getDuration());
			values.put(PlaylistTableColumns.COLUMN_TITLE, info.getTitle());
			values.put(PlaylistTableColumns.COLUMN_ARTIST, info.getArtist());
			values.put(PlaylistTableColumns.COLUMN_ALBUM, info.getAlbum());
			values.put(PlaylistTableColumns.COLUMN_GENRE, "");
			values.put(PlaylistTableColumns.COLUMN_YEAR, "");
			values.put(PlaylistTableColumns.COLUMN_ALBUM_ENCODE, "");
			values.put(PlaylistTableColumns.COLUMN_ARTIST_ENCODE, "");
			values.put(PlaylistTableColumns.COLUMN_GENRE_ENCODE, "");
			values.put(PlaylistTableColumns.COLUMN_THUMBNAIL, info.getThumbPath());
			values.put(PlaylistTableColumns.COLUMN_PLAYLIST, playlist);
			// -1 marks an entry not yet placed; getSongListByPlaylist gives such rows their
			// positions and reorderPlaylist skips them.
			values.put(PlaylistTableColumns.COLUMN_ORDERING, -1);

			db.insert(PLAYLIST_TABLE_NAME, null, values);
		}
		
		// Makes the next makePlaylistOrderedTable copy the new row into the order table.
		isUpdateOrderTable = true;
	}

	/**
	 * Removes every entry of the playlist for the current locations from the order table, then the
	 * base table. Both deletes share one try, so if the order table is missing the base delete is
	 * skipped too and nothing is reported.
	 */
	public void deletePlaylist(Context context, String playlist) {

		try {
			SQLiteDatabase db = mDataListDB.getWritableDatabase();
			
			String tableName = (PLAYLIST_ORDER_TABLE_NAME 
					+ GlobalVariables.msDriveMACAddress).replace(":", ""); 
			String Selection = "(" + PlaylistTableColumns.COLUMN_LOCATION + " = ? COLLATE NOCASE OR "
					   + PlaylistTableColumns.COLUMN_LOCATION + " = ? COLLATE NOCASE) AND "
					   + PlaylistTableColumns.COLUMN_PLAYLIST + " = ? ";
			String[] selectionArgs = new String[] {GlobalVariables.msDriveMACAddress,
												   GlobalVariables.DISCONNECT_MAC_ADDRESS,
												   playlist,
												   };		
			db.delete(tableName, Selection, selectionArgs);
			db.delete(PLAYLIST_TABLE_NAME, Selection, selectionArgs);
		} catch (Exception e) {}
	}

	/**
	 * Removes one entry by id from both tables, then renumbers what remains of its playlist. The
	 * order table keeps the base id on copy, so one id names the same entry in both.
	 */
	public void deleteFromPlaylist(Context context, PlaylistData deleteItem) {

		SQLiteDatabase db = mDataListDB.getWritableDatabase();
		
		if (deleteItem != null) {
			Cursor cursor = null;
			try {
				String tableName = (PLAYLIST_ORDER_TABLE_NAME 
						+ GlobalVariables.msDriveMACAddress).replace(":", ""); 
				String Selection = PlaylistTableColumns.COLUMN_ID +  " = ? ";
				String[] selectionArgs = new String[] {
						String.valueOf(deleteItem.getID()),
				};		
				db.delete(tableName, Selection, selectionArgs);
				db.delete(PLAYLIST_TABLE_NAME, Selection, selectionArgs);
				// Closes the gap left by the removed entry so orderings in the playlist run 0..n-1
				// again.
				reorderPlaylist(context, deleteItem.getPlaylist());
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * Removes the file from every playlist by matching source type and path across both tables for
	 * the current locations; remaining orderings are not renumbered here.
	 */
	public void deleteFromAllPlaylist(Context context, FileData deleteItem) {

		SQLiteDatabase db = mDataListDB.getWritableDatabase();
		
		try {
			if (deleteItem != null) {
				// Passed as text; SQLite applies the INT column's affinity to it, so "1" compares
				// equal to a stored 1.
				String sourceType = deleteItem.isDrive() ? Integer.toString(GlobalVariables.SOURCE_TYPE.DRIVE) : Integer.toString(GlobalVariables.SOURCE_TYPE.LOCAL);
				String whereClause = "(" + PlaylistTableColumns.COLUMN_LOCATION + " = ? COLLATE NOCASE OR "
									 	 + PlaylistTableColumns.COLUMN_LOCATION + " = ? COLLATE NOCASE ) AND "
							+ PlaylistTableColumns.COLUMN_TYPE + " = ? AND "
							+ PlaylistTableColumns.COLUMN_PATH + " = ? ";
				String[] whereArgs = new String[] {GlobalVariables.msDriveMACAddress,
												   GlobalVariables.DISCONNECT_MAC_ADDRESS,
												   sourceType,
												   deleteItem.getPath()
												   };
				String tableName = (PLAYLIST_ORDER_TABLE_NAME 
						+ GlobalVariables.msDriveMACAddress).replace(":", ""); 
				db.delete(tableName, whereClause, whereArgs);
				db.delete(PLAYLIST_TABLE_NAME, whereClause, whereArgs);
			}
		} catch (Exception e) {}
	}

	/**
	 * Returns one row per distinct playlist name for the current locations, sorted by name; id and
	 * location come from one row of each group. The caller owns and must close the cursor.
	 */
	public Cursor getPlaylistList(Context context) {

		SQLiteDatabase db = mDataListDB.getWritableDatabase();
		
		Cursor cursor = null;
		String columns[] = new String[] {
						PlaylistTableColumns.COLUMN_ID,
						PlaylistTableColumns.COLUMN_LOCATION,
						PlaylistTableColumns.COLUMN_PLAYLIST
		};
		String Selection = PlaylistTableColumns.COLUMN_LOCATION + " = ? COLLATE NOCASE OR " 
						+ PlaylistTableColumns.COLUMN_LOCATION + " = ? COLLATE NOCASE " ;
		
		String[] selectionArgs = new String[] {
						GlobalVariables.msDriveMACAddress,
						GlobalVariables.DISCONNECT_MAC_ADDRESS
		};
		String groupBy = PlaylistTableColumns.COLUMN_PLAYLIST;

		try {
			// Only UnsupportedOperationException is caught, leaving the cursor null; any other
			// exception reaches the caller.
			cursor = db.query(PLAYLIST_TABLE_NAME, columns, Selection, selectionArgs, groupBy, null, PlaylistTableColumns.COLUMN_PLAYLIST);
		} catch (UnsupportedOperationException e) {
		}
		
		return cursor;
	}

	/**
	 * Counts distinct playlist names through getPlaylistList and closes its cursor.
	 */
	public int getPlaylistCount(Context context) {

		Cursor cursor = getPlaylistList(context);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Deletes all rows of the playlist for the current locations from the order table and then the
	 * base table; any exception is swallowed.
	 */
	public void clearPlaylist(Context context, String playlist) {
		
		SQLiteDatabase db = mDataListDB.getWritableDatabase();
		
		try {
			String whereClause = "(" + PlaylistTableColumns.COLUMN_LOCATION + " = ? COLLATE NOCASE OR "
										 + PlaylistTableColumns.COLUMN_LOCATION + " = ? COLLATE NOCASE ) AND "
					+ PlaylistTableColumns.COLUMN_PLAYLIST + " = ? ";
			String[] whereArgs = new String[] {GlobalVariables.msDriveMACAddress,
											   GlobalVariables.DISCONNECT_MAC_ADDRESS,
											   playlist
											   };
			String tableName = (PLAYLIST_ORDER_TABLE_NAME 
					+ GlobalVariables.msDriveMACAddress).replace(":", "");
			db.delete(tableName, whereClause, whereArgs);
			db.delete(PLAYLIST_TABLE_NAME, whereClause, whereArgs);
			
		} catch (Exception e) {}
	}

	public void renamePlaylist(Context context,
							   String oldName,
							   String newName) {

		// Without this return, clearPlaylist below would delete the very rows about to be renamed;
		// the comparison is case-sensitive, like the SQL "= ?" on playlist.
		if (oldName.equals(newName)) {
			return;
		}

		// Any existing playlist with the new name is cleared before renaming.
		clearPlaylist(context, newName);
		
		SQLiteDatabase db = mDataListDB.getWritableDatabase();
		
		String whereClause = "(" + PlaylistTableColumns.COLUMN_LOCATION + " = ? COLLATE NOCASE OR "
								 + PlaylistTableColumns.COLUMN_LOCATION + " = ? COLLATE NOCASE ) AND "
				+ PlaylistTableColumns.COLUMN_PLAYLIST + " = ? ";
		String[] whereArgs = new String[] {GlobalVariables.msDriveMACAddress,
										   GlobalVariables.DISCONNECT_MAC_ADDRESS,
										   oldName
										   };
		
		try {
			ContentValues values = new ContentValues(1);
			values.put(PlaylistTableColumns.COLUMN_PLAYLIST, newName);
			String tableName = (PLAYLIST_ORDER_TABLE_NAME
					+ GlobalVariables.msDriveMACAddress).replace(":", "");
			// Renames in both tables so the copy key used by CloneToPlaylistOrderTable, which
			// includes playlist, still matches and renamed rows are not copied again.
			db.update(tableName, values, whereClause, whereArgs);
			db.update(PLAYLIST_TABLE_NAME, values, whereClause, whereArgs);
			
		} catch (Exception e) {}
	}
	

	/*****************************************************************
	 * function: Check whether a table exists in the playlist database 
	 * @param tableName, the table to check as string type
	 * @return true if the table already exist, false otherwise
	 ******************************************************************/
	public boolean isTableExists(String tableName) {
		// Checks existence by preparing a SELECT on the table; a missing table throws
		// SQLiteException, a subclass of the caught SQLException, leaving the result false.
		boolean tableExist = false;
		try {
			SQLiteDatabase db = mDataListDB.getWritableDatabase();			
			String table = "SELECT * FROM " + tableName;
			db.execSQL(table);
			tableExist = true;
		} catch (SQLException e) {}
		
		return tableExist;
	}
	
	/**
	 * Copies base rows of the current locations into tableName unless a row with the same key,
	 * id||stype||location||encodepath||playlist, is already there. Copied rows keep their id and
	 * ordering, so new entries arrive with -1. Exceptions, such as a missing table, reach the
	 * caller.
	 */
	public void CloneToPlaylistOrderTable(String tableName) {
		SQLiteDatabase db = mDataListDB.getWritableDatabase();
		// Example key: id 12, stype 1, location "x", encodepath "" and playlist "P" concatenate to
		// "121xP"; a base row whose key already appears in tableName is skipped.
		String sqlStr = "INSERT INTO " + tableName	
				+ "(" + PlaylistTableColumns.COLUMN_ID + " ," 		
				+ PlaylistTableColumns.COLUMN_TYPE + " ," 			
				+ PlaylistTableColumns.COLUMN_SELECTED + " ," 		
				+ PlaylistTableColumns.COLUMN_LOCATION + " ," 		
				+ PlaylistTableColumns.COLUMN_PATH + " ," 			
				+ PlaylistTableColumns.COLUMN_NAME + " ," 			
				+ PlaylistTableColumns.COLUMN_ENCODE_PATH + " ," 	
				+ PlaylistTableColumns.COLUMN_RECORD_TYPE + " ," 	
				+ PlaylistTableColumns.COLUMN_EXTERN_NAME + " ," 	
				+ PlaylistTableColumns.COLUMN_SIZE + " ," 			
				+ PlaylistTableColumns.COLUMN_MODIFY_TIME + " ," 	
				+ PlaylistTableColumns.COLUMN_DIMENSION + " ," 		
				+ PlaylistTableColumns.COLUMN_CODEC + " ," 			
				+ PlaylistTableColumns.COLUMN_BITRATE + " ," 		
				+ PlaylistTableColumns.COLUMN_DURATION + " ," 		
				+ PlaylistTableColumns.COLUMN_TITLE + " ," 			
				+ PlaylistTableColumns.COLUMN_ARTIST + " ," 		
				+ PlaylistTableColumns.COLUMN_ALBUM + " ," 			
				+ PlaylistTableColumns.COLUMN_GENRE + " ," 			
				+ PlaylistTableColumns.COLUMN_YEAR + " ," 			
				+ PlaylistTableColumns.COLUMN_ALBUM_ENCODE + " ," 	
				+ PlaylistTableColumns.COLUMN_ARTIST_ENCODE + " ," 	
				+ PlaylistTableColumns.COLUMN_GENRE_ENCODE + " ," 	
				+ PlaylistTableColumns.COLUMN_THUMBNAIL + " ," 		
				+ PlaylistTableColumns.COLUMN_PLAYLIST + " ," 		
				+ PlaylistTableColumns.COLUMN_ORDERING + ") " 
				+ "SELECT " + PlaylistTableColumns.COLUMN_ID + " ," 		
				+ PlaylistTableColumns.COLUMN_TYPE + " ," 			
				+ PlaylistTableColumns.COLUMN_SELECTED + " ," 		
				+ PlaylistTableColumns.COLUMN_LOCATION + " ," 		
				+ PlaylistTableColumns.COLUMN_PATH + " ," 			
				+ PlaylistTableColumns.COLUMN_NAME + " ," 			
				+ PlaylistTableColumns.COLUMN_ENCODE_PATH + " ," 	
				+ PlaylistTableColumns.COLUMN_RECORD_TYPE + " ," 	
				+ PlaylistTableColumns.COLUMN_EXTERN_NAME + " ," 	
				+ PlaylistTableColumns.COLUMN_SIZE + " ," 			
				+ PlaylistTableColumns.COLUMN_MODIFY_TIME + " ," 	
				+ PlaylistTableColumns.COLUMN_DIMENSION + " ," 		
				+ PlaylistTableColumns.COLUMN_CODEC + " ," 			
				+ PlaylistTableColumns.COLUMN_BITRATE + " ," 		
				+ PlaylistTableColumns.COLUMN_DURATION + " ," 		
				+ PlaylistTableColumns.COLUMN_TITLE + " ," 			
				+ PlaylistTableColumns.COLUMN_ARTIST + " ," 		
				+ PlaylistTableColumns.COLUMN_ALBUM + " ," 			
				+ PlaylistTableColumns.COLUMN_GENRE + " ," 			
				+ PlaylistTableColumns.COLUMN_YEAR + " ," 			
				+ PlaylistTableColumns.COLUMN_ALBUM_ENCODE + " ," 	
				+ PlaylistTableColumns.COLUMN_ARTIST_ENCODE + " ," 	
				+ PlaylistTableColumns.COLUMN_GENRE_ENCODE + " ," 	
				+ PlaylistTableColumns.COLUMN_THUMBNAIL + " ," 		
				+ PlaylistTableColumns.COLUMN_PLAYLIST + " ," 		
				+ PlaylistTableColumns.COLUMN_ORDERING 
				+ " FROM " + PLAYLIST_TABLE_NAME
				+ " WHERE (" + PlaylistTableColumns.COLUMN_LOCATION + "=? COLLATE NOCASE "
				+ " OR " + PlaylistTableColumns.COLUMN_LOCATION + "=? COLLATE NOCASE ) AND "
				+ "(" + PlaylistTableColumns.COLUMN_ID 
				+ "||" + PlaylistTableColumns.COLUMN_TYPE 
				+ "||" + PlaylistTableColumns.COLUMN_LOCATION
				+ "||" + PlaylistTableColumns.COLUMN_ENCODE_PATH
				+ "||" + PlaylistTableColumns.COLUMN_PLAYLIST
				+ ")NOT IN ("
				+ " SELECT " + PlaylistTableColumns.COLUMN_ID 
				+ "||" + PlaylistTableColumns.COLUMN_TYPE 
				+ "||" + PlaylistTableColumns.COLUMN_LOCATION
				+ "||" + PlaylistTableColumns.COLUMN_ENCODE_PATH
				+ "||" + PlaylistTableColumns.COLUMN_PLAYLIST
				+ " FROM " + tableName + ")"
				+ " ORDER BY " + PlaylistTableColumns.COLUMN_ID; 
		// The two arguments fill the two location placeholders; ORDER BY id copies rows in insert
		// order.
		db.execSQL(sqlStr, 
				new String[] { GlobalVariables.msDriveMACAddress,
							 GlobalVariables.DISCONNECT_MAC_ADDRESS });
	}
	
	/**
	 * Creates the current drive's order table with the shared schema if it is missing; no indexes
	 * are made for it, and errors are only logged.
	 */
	public void createPlaylistOrderedTable() {
		SQLiteDatabase db = mDataListDB.getWritableDatabase();
		String tableName = (PLAYLIST_ORDER_TABLE_NAME + GlobalVariables.msDriveMACAddress).replace(":", "");
		Boolean isTableExists = isTableExists(tableName);
		if(!isTableExists) {
			String createPlaylistOrderTableSql = "CREATE TABLE IF NOT EXISTS "
					  + tableName + sDefaultTableSql;
			try {
				db.execSQL("PRAGMA encoding=\"UTF-8\"");
			} catch (Exception e) {
				Log.e("PlaylistProvider", "Set encoding exception,"
						+ e.getMessage());
			}			
			try {
				db.execSQL(createPlaylistOrderTableSql);	
			} catch (Exception e) {
				Log.e("PlaylistProvider", "Can't create playlist order table exception,"
						+ e.getMessage());
			}
		}		
	}

	/**
	 * Starts true so the first makePlaylistOrderedTable after construction copies; set again by
	 * addToPlaylist and setUpdateOrderTable.
	 */
	private boolean isUpdateOrderTable = true;
	public void makePlaylistOrderedTable() {
		// The flag is cleared before copying, so if the copy throws no retry happens until
		// something sets it true again.
		if(isUpdateOrderTable) {
			isUpdateOrderTable = false;
			String tableName = (PLAYLIST_ORDER_TABLE_NAME + GlobalVariables.msDriveMACAddress).replace(":", "");
			CloneToPlaylistOrderTable(tableName);
		
		}
	}
	
	public void setUpdateOrderTable(boolean isUpdate) {
		isUpdateOrderTable = isUpdate;
	}
	
	/**
	 * Returns the playlist's entries from the current order table, sorted by ordering then name.
	 * Rows still at -1 sort first; if any exist they get positions after the placed rows in id
	 * order, and the query is run again. The caller owns the returned cursor.
	 */
	public Cursor getSongListByPlaylist(Context context, String playlist) {
		SQLiteDatabase db = mDataListDB.getWritableDatabase();
		
		final String Selection = "(" + PlaylistTableColumns.COLUMN_LOCATION + " = ? COLLATE NOCASE OR "
										 + PlaylistTableColumns.COLUMN_LOCATION + " = ? COLLATE NOCASE ) AND "
								 + PlaylistTableColumns.COLUMN_PLAYLIST + " = ? ";
		final String[] selectionArgs = new String[] {
									GlobalVariables.msDriveMACAddress,
									GlobalVariables.DISCONNECT_MAC_ADDRESS,
									playlist
									};
		final String ReturnedSelection = "(" + PlaylistTableColumns.COLUMN_LOCATION + " = ? COLLATE NOCASE OR "
				 								 + PlaylistTableColumns.COLUMN_LOCATION + " = ? COLLATE NOCASE ) AND "
				 						+ PlaylistTableColumns.COLUMN_PLAYLIST + " = ? AND "
				 						+ PlaylistTableColumns.COLUMN_ORDERING + " = ? ";
		
		final String ReturnedSelectionArgs[] = new String[] {
									GlobalVariables.msDriveMACAddress,
									GlobalVariables.DISCONNECT_MAC_ADDRESS,
									playlist,
									Long.toString(-1)
									};
		
		final String SortOrder = PlaylistTableColumns.COLUMN_ORDERING + " ASC"
								 + " , " + PlaylistTableColumns.COLUMN_NAME + " ASC"
								 ;

		String tableName = (PLAYLIST_ORDER_TABLE_NAME + GlobalVariables.msDriveMACAddress).replace(":", "");
		// Throws if the order table for the current drive does not exist yet.
		Cursor cursor = db.query(tableName,
								 projectionAll,
								 Selection,
								 selectionArgs,
								 null, null,
								 SortOrder);
		
		if (cursor != null ) {
			if (cursor.getCount() > 0 ) {
				Cursor ordReturnerCursor = db.query(tableName,
												    projectionAll,
												    ReturnedSelection,
												    ReturnedSelectionArgs,
												    null, null,
												    PlaylistTableColumns.COLUMN_ID);
				if(ordReturnerCursor != null && ordReturnerCursor.getCount() > 0) {
					if(ordReturnerCursor.moveToFirst()) {
						// Unordered entries are appended after the already ordered ones
						long TemCount = cursor.getCount() - ordReturnerCursor.getCount();
						do{
							ContentValues values = new ContentValues(1);
							TemCount = TemCount + 1;
							values.put(PlaylistTableColumns.COLUMN_ORDERING, TemCount-1);
							// Matches the one row by id, type, location, path and playlist, since
							// ordering is the value being changed.
							final String UpdateSelection = PlaylistTableColumns.COLUMN_ID + " = ? AND "
													+ PlaylistTableColumns.COLUMN_TYPE + " = ? AND "
													+ PlaylistTableColumns.COLUMN_LOCATION + " = ? COLLATE NOCASE AND "
													+ PlaylistTableColumns.COLUMN_PATH + " = ? AND "
													+ PlaylistTableColumns.COLUMN_PLAYLIST + " = ? ";
							final String[] updateSelectionArgs = new String[] {
									 Integer.toString(ordReturnerCursor.getInt(ordReturnerCursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_ID))),
									 Integer.toString(ordReturnerCursor.getInt(ordReturnerCursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_TYPE))),
									 ordReturnerCursor.getString(ordReturnerCursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_LOCATION)),
									 ordReturnerCursor.getString(ordReturnerCursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_PATH)),
									 ordReturnerCursor.getString(ordReturnerCursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_PLAYLIST))
							};		
							db.update(tableName, values, UpdateSelection, updateSelectionArgs);
							ordReturnerCursor.moveToNext();
						} while (ordReturnerCursor.getPosition() != ordReturnerCursor.getCount());
						cursor.close();
						cursor = db.query(tableName,
										  projectionAll,
										  Selection,
										  selectionArgs,
										  null, null,
										  SortOrder);
					}
				}
				// Closed whether or not rows were renumbered; the first cursor is closed only when
				// it was replaced.
				ordReturnerCursor.close();
			}
		}
		
		// When entries were renumbered, the cursor is queried again so it shows the new order.
		return cursor;
	}

	/**
	 * Renumbers the playlist's placed rows, those not at -1, to 0..n-1 while keeping their
	 * relative order. Only the highest ordering is compared with count-1 to decide whether work is
	 * needed.
	 */
	public void reorderPlaylist(Context context, String playlist) {

		SQLiteDatabase db = mDataListDB.getWritableDatabase();

		String selection = "(" + PlaylistTableColumns.COLUMN_LOCATION + " = ? COLLATE NOCASE OR "
							   + PlaylistTableColumns.COLUMN_LOCATION + " = ? COLLATE NOCASE ) AND "
				+ PlaylistTableColumns.COLUMN_PLAYLIST + " = ? AND "
				+ PlaylistTableColumns.COLUMN_ORDERING + " != ? ";
		
		String [] selectionArgs = new String[] {
				GlobalVariables.msDriveMACAddress,
				GlobalVariables.DISCONNECT_MAC_ADDRESS,
				playlist,
				Long.toString(-1)
				};

		String orderby = PlaylistTableColumns.COLUMN_ORDERING;

		String tableName = (PLAYLIST_ORDER_TABLE_NAME + GlobalVariables.msDriveMACAddress).replace(":", "");
		Cursor cursor = db.query(tableName, projectionAll, selection, selectionArgs, null, null, orderby);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// Walks from the highest ordering down, giving each row its index. Example:
				// orderings 0,1,3 with count 3; last is 3, not 2, so the rows get 2, 1 and 0 in
				// that order.
				if (cursor.moveToLast()) {
					long lOrdering = 0;
					lOrdering = cursor.getLong(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_ORDERING));
					if (lOrdering != cursor.getCount()-1) {
						long CurrentOrdering = cursor.getCount()-1;
						do {
							ContentValues values = new ContentValues(1);
							CurrentOrdering--;
							values.put(PlaylistTableColumns.COLUMN_ORDERING, CurrentOrdering+1);
							// Old ordering is part of the match; the cursor is a snapshot, so it
							// still holds the value before this update.
							final String Selection = PlaylistTableColumns.COLUMN_ID + " = ? AND "
													+ PlaylistTableColumns.COLUMN_TYPE + " = ? AND "
													+ PlaylistTableColumns.COLUMN_LOCATION + " = ? COLLATE NOCASE AND "
													+ PlaylistTableColumns.COLUMN_ENCODE_PATH + " = ? AND "
													+ PlaylistTableColumns.COLUMN_PLAYLIST + " = ? AND "
													+ PlaylistTableColumns.COLUMN_ORDERING + " = ? ";
							final String[] SelectionArgs = new String[] {Integer.toString(cursor.getInt(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_ID))),
																		 Integer.toString(cursor.getInt(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_TYPE))),
																		 cursor.getString(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_LOCATION)),
																		 cursor.getString(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_ENCODE_PATH)),
																		 cursor.getString(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_PLAYLIST)),
																		 Long.toString(cursor.getLong(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_ORDERING))),
																		 };		
							db.update(tableName, values, Selection, SelectionArgs);
							
							cursor.moveToPrevious();
						} while ((cursor.getPosition() != -1));
					}
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Returns the id of the first row carrying the name in the base table, in any location, or -1
	 * when none does; the match is case-sensitive.
	 */
	public int idForplaylist(Context context, String name) {

		SQLiteDatabase db = mDataListDB.getWritableDatabase();

		String [] projection = new String [] {
				PlaylistTableColumns.COLUMN_ID,
				PlaylistTableColumns.COLUMN_PLAYLIST,
				};

		String selection = PlaylistTableColumns.COLUMN_PLAYLIST + " = ? ";
		String [] selectionArgs = new String[] {
				name,
				};

		Cursor cursor = db.query(PLAYLIST_TABLE_NAME, projection, selection, selectionArgs, null, null, PlaylistTableColumns.COLUMN_PLAYLIST);
		int id = -1;
		if (cursor != null) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				id = cursor.getInt(0);
			}
			cursor.close();
		}
		return id;
	}

	/**
	 * Suggests an unused name by formatting the new_playlist_name_template resource with 1, 2, 3
	 * and so on, comparing without case against playlist names of the current locations; empty
	 * names are left out. Returns null only when the query gives no cursor.
	 */
	public String makePlaylistName(Context context) {

		SQLiteDatabase db = mDataListDB.getWritableDatabase();

		String template = context.getString(R.string.new_playlist_name_template);
		int num = 1;

		String[] PlaylistProjection = new String[] {
				PlaylistTableColumns.COLUMN_LOCATION,
				PlaylistTableColumns.COLUMN_PLAYLIST,
				};
		String PlaylistSelection = "(" + PlaylistTableColumns.COLUMN_LOCATION + " = ? COLLATE NOCASE OR "
								 	   + PlaylistTableColumns.COLUMN_LOCATION + " = ? COLLATE NOCASE ) AND " 
				 + PlaylistTableColumns.COLUMN_PLAYLIST + " != ''";
		
		String[] PlaylistSelectionArgs = new String[] {
					GlobalVariables.msDriveMACAddress,
					GlobalVariables.DISCONNECT_MAC_ADDRESS
					};
		
		String PlaylistSortOrder = PlaylistTableColumns.COLUMN_PLAYLIST;
		Cursor cursor = db.query(PLAYLIST_TABLE_NAME, 
								PlaylistProjection, 
								PlaylistSelection, 
								PlaylistSelectionArgs, 
								null, null, 
								PlaylistSortOrder);

		// Get all playlist names and do the
		// number increment logic here
		if (cursor != null) {
			boolean done = false;
			String suggestedname;
			// Post-increment: the first suggestion uses 1 and num becomes 2 for the next attempt.
			suggestedname = String.format(template, num++);
			// Need to loop until we've made 1 full pass through
			// without finding a
			// match. Looping more than once shouldn't happen very
			// often, but will
			// happen if you have playlists named "New Playlist 1"/
			// "New Playlist 3"
			// and you try to create a new one. It will try
			// "New Playlist 2", find a match, then try
			// "New Playlist 3", find a match, then try
			// "New Playlist 4", with no match.
			while (!done) {
				done = true;
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Index 1 is the playlist column because the projection lists location first.
					String playlistname = cursor.getString(1);
					if (playlistname.compareToIgnoreCase(suggestedname) == 0) {
						suggestedname = String.format(template, num++);
						done = false;
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
			return suggestedname;
		}
		return null;
	}

	/**
	 * Moves the item at Position one step toward the front by swapping orderings with its
	 * neighbour. The neighbour is moved first: moving the item first would give both rows
	 * Position-1, and the neighbour update, matched by ordering, would then hit both. Example
	 * Position 3: row at 2 becomes 3, then the item becomes 2.
	 */
	public void raiseItemOrder(String Playlist, long Position) {

		SQLiteDatabase db = mDataListDB.getWritableDatabase();
		
		String tableName = (PLAYLIST_ORDER_TABLE_NAME + 
				GlobalVariables.msDriveMACAddress).replace(":", "");
		// Filters by playlist and ordering only, not by location; if several rows hold Position,
		// the first one returned is moved.
		String selection = PlaylistTableColumns.COLUMN_PLAYLIST + " = ? AND "
				+ PlaylistTableColumns.COLUMN_ORDERING + " = ? ";
		
		String [] selectionArgs = new String[] {
				Playlist,
				Long.toString(Position)
				};
		String orderby = PlaylistTableColumns.COLUMN_ORDERING
					   + " ASC ";
		Cursor cursor = db.query(tableName, 
							 projectionAll, 
							 selection, 
							 selectionArgs, 
							 null, null, orderby);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					ContentValues values = new ContentValues(1);
					values.put(PlaylistTableColumns.COLUMN_ORDERING, Position);
					String SelectState = PlaylistTableColumns.COLUMN_PLAYLIST + " = ? AND "
							+ PlaylistTableColumns.COLUMN_ORDERING + " = ? ";
					
					String[] ReturnedSelectArgs = new String[] {
							Playlist,
							Long.toString(Position - 1)
							};
					
					db.update(tableName, values, SelectState, ReturnedSelectArgs);
					
					ContentValues NewValues = new ContentValues(1);
					NewValues.put(PlaylistTableColumns.COLUMN_ORDERING, Position-1);
					// Matches the item by fields read before either update, so the neighbour
					// update above cannot change which row this hits.
					String MyselfSelect = PlaylistTableColumns.COLUMN_ID + " = ? AND "
							+ PlaylistTableColumns.COLUMN_TYPE + " = ? AND "
							+ PlaylistTableColumns.COLUMN_LOCATION + " = ? COLLATE NOCASE AND "
							+ PlaylistTableColumns.COLUMN_ENCODE_PATH + " = ? AND "
							+ PlaylistTableColumns.COLUMN_PLAYLIST + " = ? ";
					String [] MySelectArgs = new String[] {
							Integer.toString(cursor.getInt(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_ID))),
							Integer.toString(cursor.getInt(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_TYPE))),
							cursor.getString(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_LOCATION)),
							cursor.getString(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_ENCODE_PATH)),
							cursor.getString(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_PLAYLIST)),
							};
					
					db.update(tableName, NewValues, MyselfSelect, MySelectArgs);
				}
			}
		}
		cursor.close();

	}

	/**
	 * Moves the item at Position one step toward the end, with the same neighbour-first order as
	 * raiseItemOrder. Example Position 3: row at 4 becomes 3, then the item becomes 4.
	 */
	public void lowerItemOrder(String Playlist, long Position) {

		SQLiteDatabase db = mDataListDB.getWritableDatabase();

		String tableName = (PLAYLIST_ORDER_TABLE_NAME + GlobalVariables.msDriveMACAddress).replace(":", "");
		String selection = PlaylistTableColumns.COLUMN_PLAYLIST + " = ? AND "
				+ PlaylistTableColumns.COLUMN_ORDERING + " = ? ";
		
		String [] selectionArgs = new String[] {
				Playlist,
				Long.toString(Position)
				};

		String orderby = PlaylistTableColumns.COLUMN_ORDERING + " ASC ";
		Cursor cursor = db.query(tableName, projectionAll, selection, selectionArgs, null, null, orderby);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					ContentValues values = new ContentValues(1);
					values.put(PlaylistTableColumns.COLUMN_ORDERING, Position);
					String SelectState = PlaylistTableColumns.COLUMN_PLAYLIST + " = ? AND "
							+ PlaylistTableColumns.COLUMN_ORDERING + " = ? ";
					String[] ReturnedSelectArgs = new String[] {
							Playlist,
							Long.toString(Position + 1)
							};

					db.update(tableName, values, SelectState, ReturnedSelectArgs);

					ContentValues NewValues = new ContentValues(1);
					NewValues.put(PlaylistTableColumns.COLUMN_ORDERING, Position+1);
					String MyselfSelect = PlaylistTableColumns.COLUMN_ID + " = ? AND "
							+ PlaylistTableColumns.COLUMN_TYPE + " = ? AND "
							+ PlaylistTableColumns.COLUMN_LOCATION + " = ? COLLATE NOCASE AND "
							+ PlaylistTableColumns.COLUMN_ENCODE_PATH + " = ? AND "
							+ PlaylistTableColumns.COLUMN_PLAYLIST + " = ? ";
					String [] MySelectArgs = new String[] {
							Integer.toString(cursor.getInt(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_ID))),
							Integer.toString(cursor.getInt(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_TYPE))),
							cursor.getString(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_LOCATION)),
							cursor.getString(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_ENCODE_PATH)),
							cursor.getString(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_PLAYLIST)),
							};

					db.update(tableName, NewValues, MyselfSelect, MySelectArgs);
				}
			}
		}
		cursor.close();
	}
	
	/**
	 * Counts the playlist's rows for the current locations in the named table; COUNT(*) always
	 * yields one row, so the result is 0 for an empty playlist. A missing table throws.
	 */
	private int getSongTotalCount(String TableName, String playlist) {
		
		SQLiteDatabase db = mDataListDB.getWritableDatabase();
		final String Selection = "(" + PlaylistTableColumns.COLUMN_LOCATION + " = ? COLLATE NOCASE OR "
										 + PlaylistTableColumns.COLUMN_LOCATION + " = ? COLLATE NOCASE ) AND "
							 + PlaylistTableColumns.COLUMN_PLAYLIST + " = ? ";
		final String[] selectionArgs = new String[] {GlobalVariables.msDriveMACAddress,
													 GlobalVariables.DISCONNECT_MAC_ADDRESS,
													 playlist
													 };
		final String updateSql = "SELECT COUNT(*) as tal_count FROM " 
								+ TableName 
								+ " WHERE " + Selection;
		Cursor tolSizeCursor = db.rawQuery(updateSql, selectionArgs);
		int TolSize = 0;
		if (tolSizeCursor.moveToFirst()) {
			TolSize = tolSizeCursor.getInt(0);
		}
		tolSizeCursor.close();
		return TolSize;
		
	}
	
	/**
	 * Counts in the current drive's order table.
	 */
	public int GetSongTotalCount(String playlist) {
		String tableName = (PLAYLIST_ORDER_TABLE_NAME + GlobalVariables.msDriveMACAddress).replace(":", "");
		
		return getSongTotalCount(tableName, playlist);
	}
	
	/**
	 * Builds a PlaylistData from the row at position, moving the shared cursor there as a side
	 * effect; returns null for a null cursor or an out-of-range position.
	 */
	public PlaylistData getSongDataFormCursor(Cursor cursor, int position) {
		PlaylistData ReturnItem = null;
		if (cursor != null) {
			if (cursor.moveToPosition(position)) {
				
				String sEncodePath = "";
				// encodepath is optional in the cursor; without it the stored path and thumbnail
				// are used as they are.
				if (cursor.getColumnIndex(PlaylistTableColumns.COLUMN_ENCODE_PATH) != -1) {
					sEncodePath = cursor.getString(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_ENCODE_PATH));
				}
				
				int iId = cursor.getInt(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_ID));
				int iSourceType = cursor.getInt(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_TYPE));
				String sPath = cursor.getString(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_PATH));
				String sName = cursor.getString(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_NAME));
				String sSize = cursor.getString(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_SIZE));
				String sModifyTime = cursor.getString(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_MODIFY_TIME));
				int iDuration = cursor.getInt(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_DURATION));
				String sTitle = cursor.getString(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_TITLE));
				String sArtist = cursor.getString(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_ARTIST));
				String sAlbum = cursor.getString(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_ALBUM));
				String sThumbPath = cursor.getString(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_THUMBNAIL));
				String sPlaylist = cursor.getString(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_PLAYLIST));
				long lOrdering = cursor.getLong(cursor.getColumnIndexOrThrow(PlaylistTableColumns.COLUMN_ORDERING));

				boolean isDrive = false;
				if (iSourceType == GlobalVariables.SOURCE_TYPE.DRIVE) {
					isDrive = true;
				}
				
				// A non-empty encodepath replaces path and thumbnail: drive rows get DriveAPI URLs
				// built from it, local rows use it as the path and look up a thumbnail.
				// addToPlaylist always stores "", so its rows keep their stored values.
				if (sEncodePath.equals("") == false) {
					if (isDrive == true) {
						sPath = DriveAPI.getDownloadURL(sEncodePath);
						sThumbPath = DriveAPI.getThumbnailURL(sEncodePath);
					} else {
						sPath = sEncodePath;
						sThumbPath = getLocalThumbnailPath(sEncodePath);
					}
				}
				
				long lsize = 0;
				// Size and modify time are stored as text; "" becomes 0, and non-numeric text
				// would throw NumberFormatException.
				if (sSize.equals("") == false) {
					lsize = Long.valueOf(sSize);
				}
				
				long lMTime = 0;
				if (sModifyTime.equals("") == false) {
					lMTime = Long.valueOf(sModifyTime);
				}
				
				ReturnItem = new PlaylistData(isDrive,
						   iId,
						   sName,   
					 	   lsize,
						   lMTime,
						   sTitle,
						   sArtist,
						   sAlbum,
						   iDuration,
						   sPlaylist,
						   sPath,
						   sThumbPath,
						   lOrdering);
			}
		}
		return ReturnItem;
	}
	
	/**
	 * Takes song_thumbnail_id from the first row of the song provider sorted by file_modify_time
	 * descending, looks that value up as an album _id in MediaStore, and returns a file URI string
	 * for its album_art when the file exists, or "" otherwise.
	 */
	private String getLocalThumbnailPath(String sPath) {
		Cursor cursorAudio = mParentContext.getContentResolver().query(MediaContentProviderConstants.CONTENT_URI_SONG,
																	   new String[] {
																				  "_id",
																				  "file_path",
																				  "file_modify_time",
																				  "song_thumbnail_id",
																			},
																	   null,
																	   null,
																	   "file_modify_time COLLATE NOCASE DESC");
		
		String sThumbnailURI = "";
		if(cursorAudio != null && cursorAudio.moveToFirst()) {
			
			int iAlbumID = cursorAudio.getInt(cursorAudio.getColumnIndexOrThrow("song_thumbnail_id"));
			
			Cursor cursorThumbnail = mParentContext.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
																			   new String[] {
																							"_id",
																							"album_art",
																					 }, 
																					 "_id = ?",
																					 new String[] {"" + iAlbumID},
																					 null);
			
			if (cursorThumbnail != null && cursorThumbnail.moveToFirst()) {
				// album_art may be null or name a file that is gone; both cases yield "".
				sThumbnailURI = cursorThumbnail.getString(cursorThumbnail.getColumnIndex("album_art"));
				if (sThumbnailURI != null) {
					File fThumb = new File(sThumbnailURI);
					if (fThumb.exists()) {
						sThumbnailURI = Uri.fromFile(fThumb).toString();
					} else {
						sThumbnailURI = "";
					}
				} else {
					sThumbnailURI = "";
				}
				
				cursorThumbnail.close(); 
			}
			
			cursorAudio.close();
		}
		
		return sThumbnailURI;
	}
	
	/**
	 * Static, so one list is shared by every PlaylistProvider and any caller in the process.
	 */
	public static ArrayList<AudioData> fileAddToPlayList = new ArrayList<AudioData>();


	private void printDBsize(String FunctionName, long UseTime, long Count) {
	}
}
