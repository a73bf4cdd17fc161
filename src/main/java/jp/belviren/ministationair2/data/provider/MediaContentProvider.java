/*
 * Exposes the app's media and transfer tables through a content provider backed by one SQLite
 * helper, which onCreate creates and also publishes in a static field of
 * MediaContentProviderConstants so other code can share it. Every entry point first maps the URI
 * through sURIMatcher to a table code and then acts on the table of that name. For an unknown URI,
 * query, update, delete and getType throw IllegalArgumentException, while insert returns null.
 * Inserts first fill absent columns with defaults from the set...Values helpers. Successful
 * inserts and every update or delete notify observers, so cursors returned by query can reload,
 * and applyBatch runs a list of operations inside one transaction.
 */
package jp.belviren.ministationair2.data.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;

public class MediaContentProvider extends ContentProvider{
	private static final String TAG = MediaContentProvider.class.getSimpleName();
    private final boolean DEBUG = false;
    
    /**
     * Null until onCreate runs, which the platform calls before the other methods; every query and
     * write method dereferences it.
     */
    private MediaContentDBHelper mdb_Helper = null;

    @Override
    public 	boolean onCreate() {
    	mdb_Helper = new MediaContentDBHelper(getContext());
    	// The same helper instance is stored in the constants class, so code outside the provider
    	// that reads that static field works through this helper too.
    	MediaContentProviderConstants.mdb_Helper = mdb_Helper;
    	return (mdb_Helper != null);
    }

    @Override
    public String getType(final Uri uri) {
    	// Every table code maps to a vnd.android.cursor.dir type, which marks the URI as naming a
    	// set of rows; no single-item type is returned for any code.
    	switch (MediaContentProviderConstants.sURIMatcher.match(uri)) {
    	case MediaContentProviderConstants.URI_TABLE_PHOTO:
	        return "vnd.android.cursor.dir/vnd.jp.buffalo.ministationair2.photo_table";
    	case MediaContentProviderConstants.URI_TABLE_ALBUM:
	        return "vnd.android.cursor.dir/vnd.jp.buffalo.ministationair2.album_table";
    	case MediaContentProviderConstants.URI_TABLE_ARTIST:
	        return "vnd.android.cursor.dir/vnd.jp.buffalo.ministationair2.artist_table";
    	case MediaContentProviderConstants.URI_TABLE_GENRE:
	        return "vnd.android.cursor.dir/vnd.jp.buffalo.ministationair2.genre_table";
    	case MediaContentProviderConstants.URI_TABLE_SONG:
	        return "vnd.android.cursor.dir/vnd.jp.buffalo.ministationair2.song_table";
    	case MediaContentProviderConstants.URI_TABLE_VIDEO:
	        return "vnd.android.cursor.dir/vnd.jp.buffalo.ministationair2.video_table";
    	case MediaContentProviderConstants.URI_TABLE_FOLDER:
	        return "vnd.android.cursor.dir/vnd.jp.buffalo.ministationair2.folder_table";
    	case MediaContentProviderConstants.URI_TABLE_OTHER:
	        return "vnd.android.cursor.dir/vnd.jp.buffalo.ministationair2.other_table";
    	case MediaContentProviderConstants.URI_TABLE_REGISTER:
    		return "vnd.android.cursor.dir/vnd.jp.buffalo.ministationair2.register_table";
    	case MediaContentProviderConstants.URI_TABLE_TRANSFERRING:
    		return "vnd.android.cursor.dir/vnd.jp.buffalo.ministationair2.transferring";
    	case MediaContentProviderConstants.URI_TABLE_TRANSFERRED:
    		return "vnd.android.cursor.dir/vnd.jp.buffalo.ministationair2.transferred";
		// Here, as in query, an unrecognised URI is rejected with an exception.
		default:
			throw new IllegalArgumentException("QMediaContentProvider GetType Unknown URI " + uri);
    	}
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    	// The builder only needs a table name; the caller's projection, selection, arguments and
    	// sort order pass through unchanged, with no grouping or having clause.
    	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    	// Each matcher code selects exactly one table; nothing else in the URI is used, so callers
    	// narrow the rows through selection.
    	switch (MediaContentProviderConstants.sURIMatcher.match(uri)) {
    	case MediaContentProviderConstants.URI_TABLE_PHOTO:
    		qb.setTables("photo_table");
            break;
    	case MediaContentProviderConstants.URI_TABLE_ALBUM:
    		qb.setTables("album_table");
            break;
    	case MediaContentProviderConstants.URI_TABLE_ARTIST:
    		qb.setTables("artist_table");
            break;
    	case MediaContentProviderConstants.URI_TABLE_GENRE:
    		qb.setTables("genre_table");
            break;
    	case MediaContentProviderConstants.URI_TABLE_SONG:
    		qb.setTables("song_table");
            break;
    	case MediaContentProviderConstants.URI_TABLE_VIDEO:
    		qb.setTables("video_table");
            break;
    	case MediaContentProviderConstants.URI_TABLE_FOLDER:
    		qb.setTables("folder_table");
            break;
    	case MediaContentProviderConstants.URI_TABLE_OTHER:
    		qb.setTables("other_table");
    		break;
    	case MediaContentProviderConstants.URI_TABLE_REGISTER:
    		qb.setTables("register_table");
            break;
    	case MediaContentProviderConstants.URI_TABLE_TRANSFERRING:
    		qb.setTables("transferring");
    		break;
    	case MediaContentProviderConstants.URI_TABLE_TRANSFERRED:
    		qb.setTables("transferred");
    		break;
		// Rejected before any database is opened.
		default:
			throw new IllegalArgumentException("QMediaContentProvider Query Unknown URI " + uri);
    	}

    	// A readable database is enough for a query; it comes from the helper created in onCreate.
    	final SQLiteDatabase db = mdb_Helper.getReadableDatabase();
    	final Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    	if (c != null){
    		// Registering the request URI lets the notifyChange calls in insert, update and delete
    		// reach observers of this cursor, so that holders of the cursor learn that the table
    		// changed.
    		c.setNotificationUri(getContext().getContentResolver(), uri);
    	}

    	return c;
    }

    @Override
    public ContentProviderResult[] applyBatch(final ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // The helper hands back the same writable database that insert, update and delete obtain
        // for each operation, which the base applyBatch calls one by one, so all of them run
        // inside this transaction.
        final SQLiteDatabase db = mdb_Helper.getWritableDatabase();
        ContentProviderResult[] result;
        db.beginTransaction();
        try {
            result = super.applyBatch(operations);
            // Reached only if every operation returned without throwing; any exception, including
            // OperationApplicationException, skips this line, so endTransaction rolls back all of
            // the batch's writes.
            db.setTransactionSuccessful();
        } finally {
            // Runs in every case so the transaction is always closed; an exception, if any, still
            // propagates to the caller after the rollback.
            db.endTransaction();
        }
        return result;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
    	// Opened before the URI is matched, so even an unmatched URI opens the writable database.
    	final SQLiteDatabase db = mdb_Helper.getWritableDatabase();
    	// Unlike query, insert does not throw for an unknown URI: no case matches, insertUri stays
    	// null and the method falls through to the final return.
    	Uri insertUri = null;
    	long rowId = -1;
    	// Each case follows the same steps: fill defaults for missing columns, insert, and on
    	// success build a row URI from the table's content URI and the new row ID, then notify
    	// observers of that row URI and return it.
    	switch (MediaContentProviderConstants.sURIMatcher.match(uri)) {
    	case MediaContentProviderConstants.URI_TABLE_PHOTO:
    		// Defaults are written into the caller's ContentValues object itself, so after the
    		// call that object also holds the added columns.
    		setPhotoValues(values);
        	rowId = db.insert("photo_table", null, values);
        	// SQLiteDatabase.insert returns -1 when the row cannot be inserted; that case and any
        	// other non-positive ID skip the notification and end in the null return. Example: a
        	// photo row given ID 1 yields CONTENT_URI_PHOTO with /1 appended.
        	if (rowId > 0) {
            	insertUri = ContentUris.withAppendedId(MediaContentProviderConstants.CONTENT_URI_PHOTO, rowId);
    			getContext().getContentResolver().notifyChange(insertUri, null);
            	return insertUri;
        	}
            // This break is reached only after a failed insert and leads to the null return.
            break;
    	case MediaContentProviderConstants.URI_TABLE_ALBUM:
    		setAlbumValues(values);
    		rowId = db.insert("album_table", null, values);
        	if (rowId > 0) {
            	insertUri = ContentUris.withAppendedId(MediaContentProviderConstants.CONTENT_URI_ALBUM, rowId);
    			getContext().getContentResolver().notifyChange(insertUri, null);
            	return insertUri;
        	}
            break;
    	case MediaContentProviderConstants.URI_TABLE_ARTIST:
    		setArtistValues(values);
    		rowId = db.insert("artist_table", null, values);
        	if (rowId > 0) {
            	insertUri = ContentUris.withAppendedId(MediaContentProviderConstants.CONTENT_URI_ARTIST, rowId);
    			getContext().getContentResolver().notifyChange(insertUri, null);
            	return insertUri;
        	}
            break;
    	case MediaContentProviderConstants.URI_TABLE_GENRE:
    		setGenreValues(values);
    		rowId = db.insert("genre_table", null, values);
        	if (rowId > 0) {
            	insertUri = ContentUris.withAppendedId(MediaContentProviderConstants.CONTENT_URI_GENRE, rowId);
    			getContext().getContentResolver().notifyChange(insertUri, null);
            	return insertUri;
        	}
            break;
    	case MediaContentProviderConstants.URI_TABLE_SONG:
    		// Example: a song inserted with only file_name and song_title gets folder_id, file_id,
    		// song_thumbnail_id, album_id and genre_id of -1, empty path and thumbnail path, and 0
    		// for size, time, duration and fw_thumbnail.
    		setSongValues(values);
        	rowId = db.insert("song_table", null, values);
        	if (rowId > 0) {
            	insertUri = ContentUris.withAppendedId(MediaContentProviderConstants.CONTENT_URI_SONG, rowId);
    			getContext().getContentResolver().notifyChange(insertUri, null);
            	return insertUri;
        	}
            break;
    	case MediaContentProviderConstants.URI_TABLE_VIDEO:
    		setVideoValues(values);
        	rowId = db.insert("video_table", null, values);
        	if (rowId > 0) {
            	insertUri = ContentUris.withAppendedId(MediaContentProviderConstants.CONTENT_URI_VIDEO, rowId);
    			getContext().getContentResolver().notifyChange(insertUri, null);
            	return insertUri;
        	}
            break;
    	case MediaContentProviderConstants.URI_TABLE_FOLDER:
    		setFolderValues(values);
        	rowId = db.insert("folder_table", null, values);
        	if (rowId > 0) {
            	insertUri = ContentUris.withAppendedId(MediaContentProviderConstants.CONTENT_URI_FOLDER, rowId);
    			getContext().getContentResolver().notifyChange(insertUri, null);
            	return insertUri;
        	}
            break;
    	case MediaContentProviderConstants.URI_TABLE_OTHER:
    		setOtherValues(values);
        	rowId = db.insert("other_table", null, values);
        	if (rowId > 0) {
            	insertUri = ContentUris.withAppendedId(MediaContentProviderConstants.CONTENT_URI_OTHER, rowId);
    			getContext().getContentResolver().notifyChange(insertUri, null);
            	return insertUri;
        	}
            break;
    	case MediaContentProviderConstants.URI_TABLE_REGISTER:
    		setRegisterValues(values);
        	rowId = db.insert("register_table", null, values);
        	if (rowId > 0) {
            	insertUri = ContentUris.withAppendedId(MediaContentProviderConstants.CONTENT_URI_REGISTER, rowId);
    			getContext().getContentResolver().notifyChange(insertUri, null);
            	return insertUri;
        	}
            break;
    	case MediaContentProviderConstants.URI_TABLE_TRANSFERRING:
    		// Both transfer tables take the same defaults, so a row has the same columns whether
    		// it goes into transferring or transferred.
    		setTransferValues(values);
        	rowId = db.insert("transferring", null, values);
        	if (rowId > 0) {
        		insertUri = ContentUris.withAppendedId(MediaContentProviderConstants.CONTENT_URI_TRANSFERRING, rowId);
    			getContext().getContentResolver().notifyChange(insertUri, null);
            	return insertUri;
        	}
            break;
    	// The same defaults as transferring; only the table name and the content URI used for the
    	// returned row URI differ.
    	case MediaContentProviderConstants.URI_TABLE_TRANSFERRED:
    		setTransferValues(values);
        	rowId = db.insert("transferred", null, values);
        	if (rowId > 0) {
            	insertUri = ContentUris.withAppendedId(MediaContentProviderConstants.CONTENT_URI_TRANSFERRED, rowId);
    			getContext().getContentResolver().notifyChange(insertUri, null);
            	return insertUri;
        	}
            break;
    	}
    	// Reached for unmatched URIs and for failed inserts; neither case notifies observers or
    	// throws.
    	return null;
    }

    @Override
    public int delete(final Uri uri, final String where, final String[] whereArgs) {
    	int count = 0;
        final SQLiteDatabase db = mdb_Helper.getWritableDatabase();
    	// Where and whereArgs go straight to SQLite; a null where deletes every row of the chosen
    	// table, and the returned count is the number of rows removed.
    	switch (MediaContentProviderConstants.sURIMatcher.match(uri)) {
    	case MediaContentProviderConstants.URI_TABLE_PHOTO:
    		count = db.delete("photo_table", where, whereArgs);
            break;
    	case MediaContentProviderConstants.URI_TABLE_ALBUM:
    		count = db.delete("album_table", where, whereArgs);
            break;
    	case MediaContentProviderConstants.URI_TABLE_ARTIST:
    		count = db.delete("artist_table", where, whereArgs);
            break;
    	case MediaContentProviderConstants.URI_TABLE_GENRE:
    		count = db.delete("genre_table", where, whereArgs);
            break;
    	case MediaContentProviderConstants.URI_TABLE_SONG:
    		count = db.delete("song_table", where, whereArgs);
            break;
    	case MediaContentProviderConstants.URI_TABLE_VIDEO:
    		count = db.delete("video_table", where, whereArgs);
            break;
    	case MediaContentProviderConstants.URI_TABLE_FOLDER:
    		count = db.delete("folder_table", where, whereArgs);
            break;
    	case MediaContentProviderConstants.URI_TABLE_OTHER:
    		count = db.delete("other_table", where, whereArgs);
            break;
    	case MediaContentProviderConstants.URI_TABLE_REGISTER:
    		count = db.delete("register_table", where, whereArgs);
    		break;
    	case MediaContentProviderConstants.URI_TABLE_TRANSFERRING:
    		count = db.delete("transferring", where, whereArgs);
    		break;
    	case MediaContentProviderConstants.URI_TABLE_TRANSFERRED:
    		count = db.delete("transferred", where, whereArgs);
    		break;
		// An unknown URI throws before any row is removed and before any notification.
		default:
			throw new IllegalArgumentException("MediaContentProvider Delete Unknown URI " + uri);
    	}
    	// The notification is sent even when count is zero, and it uses the URI as given rather
    	// than one URI per row, so observers reload after every delete call that matched a table.
    	getContext().getContentResolver().notifyChange(uri, null);
    	return count;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String where, final String[] whereArgs) {
    	int count = 0;
        final SQLiteDatabase db = mdb_Helper.getWritableDatabase();
    	// The values are not passed through the default helpers, so only the columns present in
    	// values change; a null where updates every row of the table.
    	switch (MediaContentProviderConstants.sURIMatcher.match(uri)) {
    	case MediaContentProviderConstants.URI_TABLE_PHOTO:
    		count = db.update("photo_table", values, where, whereArgs);
            break;
    	case MediaContentProviderConstants.URI_TABLE_ALBUM:
    		count = db.update("album_table", values, where, whereArgs);
            break;
    	case MediaContentProviderConstants.URI_TABLE_ARTIST:
    		count = db.update("artist_table", values, where, whereArgs);
            break;
    	case MediaContentProviderConstants.URI_TABLE_GENRE:
    		count = db.update("genre_table", values, where, whereArgs);
            break;
    	case MediaContentProviderConstants.URI_TABLE_SONG:
    		count = db.update("song_table", values, where, whereArgs);
            break;
    	case MediaContentProviderConstants.URI_TABLE_VIDEO:
    		count = db.update("video_table", values, where, whereArgs);
            break;
    	case MediaContentProviderConstants.URI_TABLE_FOLDER:
    		count = db.update("folder_table", values, where, whereArgs);
            break;
    	case MediaContentProviderConstants.URI_TABLE_OTHER:
    		count = db.update("other_table", values, where, whereArgs);
            break;
    	case MediaContentProviderConstants.URI_TABLE_REGISTER:
    		count = db.update("register_table", values, where, whereArgs);
    		break;
    	case MediaContentProviderConstants.URI_TABLE_TRANSFERRING:
    		count = db.update("transferring", values, where, whereArgs);
    		break;
    	case MediaContentProviderConstants.URI_TABLE_TRANSFERRED:
    		count = db.update("transferred", values, where, whereArgs);
    		break;
		// As with delete, an unknown URI throws before anything is written.
		default:
			throw new IllegalArgumentException("MediaContentProvider Update Unknown URI " + uri);
    	}
    	// The notification is sent even when no row matched, and it uses the request URI.
    	getContext().getContentResolver().notifyChange(uri, null);
    	return count;
    }

    /**
     * Fills each photo column the caller left out: the IDs with -1, the name, path and thumbnail
     * path with an empty string, and the size, time, EXIF fields and fw_thumbnail with 0.
     * ContentValues.containsKey is true for a key explicitly put with null, so such a null is kept
     * rather than replaced.
     */
    private void setPhotoValues(ContentValues values) {
    	// The defaults are given as strings; SQLite stores each one according to its column's type
    	// affinity.
    	if (!values.containsKey("folder_id")) {
    		values.put("folder_id", "-1");
		}
    	if (!values.containsKey("file_id")) {
    		values.put("file_id", "-1");
		}
    	if (!values.containsKey("file_name")) {
    		values.put("file_name", "");
		}
    	if (!values.containsKey("file_path")) {
    		values.put("file_path", "");
		}
    	if (!values.containsKey("file_size")) {
    		values.put("file_size", "0");
		}
    	if (!values.containsKey("file_modify_time")) {
    		values.put("file_modify_time", "0");
		}
    	if (!values.containsKey("photo_thumbnail_id")) {
    		values.put("photo_thumbnail_id", "-1");
		}
    	if (!values.containsKey("photo_thumbnail_path")) {
    		values.put("photo_thumbnail_path", "");
		}
    	if (!values.containsKey("photo_exif_orientation")) {
    		values.put("photo_exif_orientation", "0");
		}
    	if (!values.containsKey("photo_exif_year")) {
    		values.put("photo_exif_year", "0");
		}
    	if (!values.containsKey("photo_exif_month")) {
    		values.put("photo_exif_month", "0");
		}
    	if (!values.containsKey("photo_exif_day")) {
    		values.put("photo_exif_day", "0");
		}
    	if (!values.containsKey("fw_thumbnail")) {
    		values.put("fw_thumbnail", "0");
		}
    }
    /**
     * Same pattern as photo, adding the song title and duration, with album_id and genre_id
     * defaulting to -1.
     */
    private void setSongValues(ContentValues values) {
    	if (!values.containsKey("folder_id")) {
    		values.put("folder_id", "-1");
		}
    	if (!values.containsKey("file_id")) {
    		values.put("file_id", "-1");
		}
    	if (!values.containsKey("file_name")) {
    		values.put("file_name", "");
		}
    	if (!values.containsKey("file_path")) {
    		values.put("file_path", "");
		}
    	if (!values.containsKey("file_size")) {
    		values.put("file_size", "0");
		}
    	if (!values.containsKey("file_modify_time")) {
    		values.put("file_modify_time", "0");
		}
    	if (!values.containsKey("song_thumbnail_id")) {
    		values.put("song_thumbnail_id", "-1");
		}
    	if (!values.containsKey("song_thumbnail_path")) {
    		values.put("song_thumbnail_path", "");
		}
    	if (!values.containsKey("song_title")) {
    		values.put("song_title", "");
		}
    	if (!values.containsKey("song_duration")) {
    		values.put("song_duration", "0");
		}
    	if (!values.containsKey("album_id")) {
    		values.put("album_id", "-1");
		}
    	if (!values.containsKey("genre_id")) {
    		values.put("genre_id", "-1");
		}
    	if (!values.containsKey("fw_thumbnail")) {
    		values.put("fw_thumbnail", "0");
		}
    }
    /**
     * An album row defaults to ID -1, an empty name, year 0 and artist_id -1, so an album inserted
     * without an artist link gets -1 there.
     */
    private void setAlbumValues(ContentValues values) {
    	if (!values.containsKey("album_id")) {
    		values.put("album_id", "-1");
		}
    	if (!values.containsKey("album_name")) {
    		values.put("album_name", "");
		}
    	if (!values.containsKey("album_year")) {
    		values.put("album_year", "0");
		}
    	if (!values.containsKey("artist_id")) {
    		values.put("artist_id", "-1");
		}
    }
    /**
     * There are only two columns; an absent ID gets -1 and an absent name an empty string.
     */
    private void setArtistValues(ContentValues values) {
    	if (!values.containsKey("artist_id")) {
    		values.put("artist_id", "-1");
		}
    	if (!values.containsKey("artist_name")) {
    		values.put("artist_name", "");
		}
    }
    /**
     * Same two-column pattern as artist: an ID of -1 and an empty name.
     */
    private void setGenreValues(ContentValues values) {
    	if (!values.containsKey("genre_id")) {
    		values.put("genre_id", "-1");
		}
    	if (!values.containsKey("genre_name")) {
    		values.put("genre_name", "");
		}
    }
    /**
     * Video rows get the shared file defaults plus thumbnail ID -1, an empty thumbnail path and
     * duration 0; no title column is defaulted here.
     */
    private void setVideoValues(ContentValues values) {
    	if (!values.containsKey("folder_id")) {
    		values.put("folder_id", "-1");
		}
    	if (!values.containsKey("file_id")) {
    		values.put("file_id", "-1");
		}
    	if (!values.containsKey("file_name")) {
    		values.put("file_name", "");
		}
    	if (!values.containsKey("file_path")) {
    		values.put("file_path", "");
		}
    	if (!values.containsKey("file_size")) {
    		values.put("file_size", "0");
		}
    	if (!values.containsKey("file_modify_time")) {
    		values.put("file_modify_time", "0");
		}
    	if (!values.containsKey("video_thumbnail_id")) {
    		values.put("video_thumbnail_id", "-1");
		}
    	if (!values.containsKey("video_thumbnail_path")) {
    		values.put("video_thumbnail_path", "");
		}
    	if (!values.containsKey("video_duration")) {
    		values.put("video_duration", "0");
		}
    	if (!values.containsKey("fw_thumbnail")) {
    		values.put("fw_thumbnail", "0");
		}
    }
    /**
     * parent_folder_id defaults to -1 like the other IDs, so a folder inserted without a parent
     * gets -1 there.
     */
    private void setFolderValues(ContentValues values) {
    	if (!values.containsKey("folder_id")) {
    		values.put("folder_id", "-1");
		}
    	if (!values.containsKey("folder_name")) {
    		values.put("folder_name", "");
		}
    	if (!values.containsKey("folder_path")) {
    		values.put("folder_path", "");
		}
    	if (!values.containsKey("folder_modify_time")) {
    		values.put("folder_modify_time", "0");
		}
    	if (!values.containsKey("parent_folder_id")) {
    		values.put("parent_folder_id", "-1");
		}
    }
    /**
     * Unlike photo, song and video, no file_path default is added for this table.
     */
    private void setOtherValues(ContentValues values) {
    	if (!values.containsKey("file_id")) {
    		values.put("file_id", "-1");
		}
    	if (!values.containsKey("folder_id")) {
    		values.put("folder_id", "-1");
		}
    	if (!values.containsKey("file_name")) {
    		values.put("file_name", "");
		}
    	if (!values.containsKey("file_size")) {
    		values.put("file_size", "0");
		}
    	if (!values.containsKey("file_modify_time")) {
    		values.put("file_modify_time", "0");
		}
    }
    /**
     * Register rows default to ID -1 and to empty IP, MAC address and SSID strings.
     */
    private void setRegisterValues(ContentValues values) {
    	if (!values.containsKey("register_id")) {
    		values.put("register_id", "-1");
		}
    	if (!values.containsKey("register_ip")) {
    		values.put("register_ip", "");
		}
    	if (!values.containsKey("register_mac_address")) {
    		values.put("register_mac_address", "");
		}
    	if (!values.containsKey("register_ssid")) {
    		values.put("register_ssid", "");
		}
    }
    /**
     * Used for both transfer tables. transfer_iscut defaults to the string false; type, the source
     * and target flags, status and both result columns default to 0; and paths and name default to
     * empty strings.
     */
    private void setTransferValues(ContentValues values) {
    	if (!values.containsKey("transfer_iscut")) {
    		values.put("transfer_iscut", "false");
		}
    	if (!values.containsKey("transfer_type")) {
    		values.put("transfer_type", "0");
		}
    	if (!values.containsKey("transfer_source")) {
    		values.put("transfer_source", "");
		}
    	if (!values.containsKey("transfer_sourcefrom")) {
    		values.put("transfer_sourcefrom", "0");
		}
    	if (!values.containsKey("transfer_target")) {
    		values.put("transfer_target", "");
		}
    	if (!values.containsKey("transfer_targetto")) {
    		values.put("transfer_targetto", "0");
		}
    	if (!values.containsKey("transfer_name")) {
    		values.put("transfer_name", "");
		}
    	if (!values.containsKey("transfer_status")) {
    		values.put("transfer_status", "0");
		}
    	if (!values.containsKey("transfer_successful")) {
    		values.put("transfer_successful", "0");
		}
    	if (!values.containsKey("transfer_failed")) {
    		values.put("transfer_failed", "0");
		}
    }
}
