/*
 * Connects the app's media tables to two sources. The device side scans MediaStore rows and the
 * file tree and writes them through the content provider. The drive side uses photo, music, video
 * and other-file SQLite files kept in a directory under the internal path and opens them on
 * demand. Each query method checks GlobalVariables.mbIsDrive and then either reopens the matching
 * drive file into a static handle or takes the writable local database from the helper; for folder
 * views it also attaches the three media files as photo_db, song_db and video_db. It then fills
 * one of the format templates below, and the companion ...FormCursor methods move a returned
 * cursor to a position and build a model object. Background threads later fill thumbnail paths and
 * genres while raising and clearing scanning flags in GlobalVariables, and removeDB closes the
 * static drive handles and deletes the drive files.
 */
package jp.belviren.ministationair2.data.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseIntArray;
import android.widget.Toast;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.data.model.ArtistData;
import jp.belviren.ministationair2.data.model.AudioData;
import jp.belviren.ministationair2.data.model.DiscoveryData;
import jp.belviren.ministationair2.data.model.FinderData;
import jp.belviren.ministationair2.data.model.GenreData;
import jp.belviren.ministationair2.data.model.MAlbumData;
import jp.belviren.ministationair2.data.model.PAlbumData;
import jp.belviren.ministationair2.data.model.PhotoData;
import jp.belviren.ministationair2.data.model.ScanAudioData;
import jp.belviren.ministationair2.data.model.ScanFileData;
import jp.belviren.ministationair2.data.model.ScanPhotoData;
import jp.belviren.ministationair2.data.model.ScanVideoData;
import jp.belviren.ministationair2.data.model.TransferItem;
import jp.belviren.ministationair2.data.model.VideoData;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.LocalAPI;
import jp.belviren.ministationair2.global.ShowToast;
import jp.belviren.ministationair2.protocol.DriveAPI;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Manages the media content databases: holds the SQL query templates, the
 * shared database handles, database cleanup, and exporting the local
 * database to storage.
 */
public class MediaContentProviderUtil {
    /**
     * Writable handle to the app's own media database. Most local-mode methods reassign it from
     * the helper on every call. insertPhotoData2DB, insertAudioData2DB and insertVideoData2DB
     * write through this field directly, so they depend on some earlier call having already set
     * it.
     */
    public static SQLiteDatabase mLocalDB = null;
    /**
     * Handle to the drive photo file. Every drive-mode photo method closes the previous handle and
     * opens a new one, so this field always holds the handle from the most recent call.
     */
    public static SQLiteDatabase mDrivePhotoDB = null;
    /**
     * Handle to the drive music file. The artist, album, song and genre getters, getAudioDataById
     * and removeFromAudioDB reopen it on each drive-mode call.
     */
    public static SQLiteDatabase mDriveAudioDB = null;
    /**
     * Handle to the drive video file. getVideoCursor and removeFromVideoDB reopen it in drive
     * mode.
     */
    public static SQLiteDatabase mDriveVideoDB = null;
    /**
     * Handle to the drive other-file database. The folder-view methods reopen it and attach the
     * photo, music and video files as photo_db, song_db and video_db, so a single query can union
     * rows from all four files.
     */
    public static SQLiteDatabase mDriveFileDB = null;

    private final String TAG = MediaContentProviderUtil.class.getSimpleName();
    private final boolean DEBUG = true;

    /**
     * Provides the file-type and query-path helpers that the scan, insert and thumbnail lookup
     * methods call.
     */
    private LocalAPI localAPI = new LocalAPI();

    /**
     * Running total of entries that scanFile has visited. It is only used to number log lines and
     * is never reset, so a second scan on the same instance keeps counting from where the first
     * one stopped.
     */
    private int count = 0;

    /**
     * Groups photos by EXIF day string and counts them. Filled as (file_id, photo_exif_day,
     * file_id, photo_table, photo_exif_day, photo_exif_day), it returns one row per day with
     * columns file_id, photo_exif_day and count. Days are sorted in descending order of the day
     * string, so a day text that sorts later comes first.
     */
    private String pAlbumSQL = "SELECT %s, %s, COUNT(%s) AS count FROM %s GROUP BY %s ORDER BY %s DESC";
    /**
     * Selects up to %d photos of one day that already have a thumbnail (fw_thumbnail = '1'),
     * newest modify time first. The day value is placed inside single quotes, so photo_exif_day is
     * compared with it as text.
     */
    private String pAlbumThumbIDSQL = "SELECT * FROM %s WHERE %s = '%s' AND %s = '1' ORDER BY %s DESC LIMIT %d";
    /**
     * The same query as the line above but without the thumbnail condition. getPAlbumThumbPath
     * uses it on API level 10 and below, then resolves each photo's path itself.
     */
    private String pAlbumThumbIDSQL_test = "SELECT * FROM %s WHERE %s = '%s' ORDER BY %s DESC LIMIT %d";
    /**
     * Returns file_id and the stored thumbnail path for one photo, matched by numeric file_id.
     */
    private String pAlbumThumbSQL = "SELECT %s, %s FROM %s WHERE %s = %d";
    /**
     * Looks up one folder row by numeric folder_id. getFolderPathByFolderId fills it with
     * folder_path as the second column.
     */
    private String folderSQL = "SELECT %s, %s FROM %s WHERE %s = %d";

    /**
     * Drive-mode folder view of one media table. The first five %s name the columns and the %d
     * adds a constant file_type. FROM takes schema.table so an attached photo_db, song_db or
     * video_db can be named. The %%%s%% part becomes %key%, so a key of abc gives file_name LIKE
     * "%abc%", and an empty key matches every non-null name. The last %s is used as the ORDER BY
     * text without change.
     */
    private String filePhotoFilterSQL = "SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type FROM %s.%s WHERE %s = \"%d\" AND %s LIKE \"%%%s%%\" ORDER BY %s";
    /**
     * Local counterpart of the line above. The local database holds all the tables itself, so FROM
     * takes a bare table name and the caller passes one argument fewer.
     */
    private String filePhotoLocalFilterSQL = "SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type FROM %s    WHERE %s = \"%d\" AND %s LIKE \"%%%s%%\" ORDER BY %s";
    /**
     * Video version of filePhotoFilterSQL. The text is identical; getVideoCursorFormFile passes
     * video_db and video_table in the FROM slots.
     */
    private String fileVideoFilterSQL = "SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type FROM %s.%s WHERE %s = \"%d\" AND %s LIKE \"%%%s%%\" ORDER BY %s";
    private String fileVideoLocalFilterSQL = "SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type FROM %s    WHERE %s = \"%d\" AND %s LIKE \"%%%s%%\" ORDER BY %s";
    /**
     * Audio version, which getAudioCursorFormFile fills with song_db and song_table.
     */
    private String fileAudioFilterSQL = "SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type FROM %s.%s WHERE %s = \"%d\" AND %s LIKE \"%%%s%%\" ORDER BY %s";
    private String fileAudioLocalFilterSQL = "SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type FROM %s WHERE %s = \"%d\" AND %s LIKE \"%%%s%%\" ORDER BY %s";

    /**
     * Every photo of one EXIF day, oldest modify time first. The day is compared as quoted text,
     * so it must match the stored photo_exif_day string exactly.
     */
    private String photoSQL = "SELECT * FROM %s WHERE %s = '%s' ORDER BY %s ASC";
    /**
     * Returns file_id, the stored thumbnail path and the file path of one photo. The file path is
     * what getPhotoThumbPathById falls back on when no thumbnail path is stored.
     */
    private String photoThumbSQL = "SELECT %s, %s, %s FROM %s WHERE %s = %d";
    /**
     * Finds a photo's thumbnail path by its exact file path, which is placed inside single quotes.
     */
    private String photoThumbByPathSQL = "SELECT %s, %s FROM %s WHERE %s = '%s'";
    private String photoPathSQL = "SELECT %s, %s FROM %s WHERE %s = %d";
    /**
     * Stored EXIF orientation of one photo, matched by numeric file_id.
     */
    private String photoOrientationSQL = "SELECT %s, %s FROM %s WHERE %s = %d";

    /**
     * Filled by getArtistCursor, this becomes artist_view (artist_id, artist_name) joined to
     * album_view on artist_id, then to song_view (file_id, album_id) on album_id. The result is
     * filtered by artist_name LIKE "%key%", grouped by artist_name and sorted by it. The count
     * column is the number of songs across all albums of that artist name. An artist with no album
     * or no song is dropped by the inner joins.
     */
    private String artistSQL = "SELECT *, COUNT(%s) AS count FROM (SELECT %s, %s FROM %s) AS artist_view INNER JOIN (SELECT %s, %s FROM %s) AS album_view ON artist_view.%s = album_view.%s INNER JOIN (SELECT %s, %s FROM %s) AS song_view ON album_view.%s = song_view.%s WHERE %s LIKE \"%%%s%%\" GROUP BY %s ORDER BY %s ASC";
    /**
     * Selects songs that have a thumbnail and whose album_id belongs to an album of artist %d.
     * getArtistThumbPathById uses the first row: its stored path locally, or its file_id in drive
     * mode.
     */
    private String artistThumbSQL = "SELECT * FROM %s WHERE %s = '1' AND %s IN (SELECT %s FROM %s WHERE %s = '%d')";
    /**
     * Joins song, album and artist tables through album_id and artist_id, written as table.column
     * pairs, and keeps the songs of one artist whose title contains the key. The final %s is used
     * as the ORDER BY text without change.
     */
    private String artistSongSQL = "SELECT %s, %s, %s, %s, %s, %s, %s FROM %s INNER JOIN %s INNER JOIN %s WHERE %s.%s = %s.%s AND %s.%s = %s.%s AND %s.%s = \"%d\" AND %s LIKE \"%%%s%%\" ORDER BY %s";

    /**
     * Selects albums whose name contains the key, ordered by name inside the subquery, and pairs
     * each with its artist's name by artist_id. An album whose artist_id has no artist row is
     * dropped by the inner join.
     */
    private String mAlbumSQL = "SELECT * FROM (SELECT %s, %s, %s FROM %s WHERE %s LIKE \"%%%s%%\" ORDER BY %s ASC) AS album_view INNER JOIN (SELECT %s, %s FROM %s) AS artist_view ON album_view.%s = artist_view.%s";
    /**
     * Songs of album %d that have a thumbnail. The first row supplies the album art.
     */
    private String MAlbumThumbSQL = "SELECT * FROM %s WHERE %s = '1' AND %s = '%d'";
    /**
     * Songs of one album whose title contains the key, each joined to the single album_name row of
     * that album. A LEFT JOIN then adds the artist_name of the given artist. A missing album row
     * therefore returns no songs, while a missing artist row keeps the songs with a null
     * artist_name.
     */
    private String albumSongSQL = "SELECT * FROM (SELECT %s, %s, %s, %s, %s FROM %s WHERE %s = \"%d\" AND %s LIKE \"%%%s%%\") INNER JOIN (SELECT %s FROM %s WHERE %s = \"%d\") LEFT JOIN (SELECT %s FROM %s WHERE %s = \"%d\") ORDER BY %s";

    /**
     * Songs whose title contains the key, ordered by title inside song_view, joined to album_view
     * on album_id and to artist_view on artist_id. A song whose album or artist row is missing
     * does not appear.
     */
    private String songSQL = "SELECT * FROM (SELECT %s, %s, %s, %s, %s, %s FROM %s WHERE %s LIKE \"%%%s%%\" ORDER BY %s ASC) AS song_view INNER JOIN (SELECT %s, %s, %s FROM %s) AS album_view ON song_view.%s = album_view.%s INNER JOIN (SELECT %s, %s FROM %s) AS artist_view ON album_view.%s = artist_view.%s";
    private String songPathSQL = "SELECT %s, %s FROM %s WHERE %s = %d";
    /**
     * The same three-way join as songSQL, but it selects the one song whose file_id equals %d
     * instead of filtering by title.
     */
    private String audioDataSQL = "SELECT * FROM (SELECT %s, %s, %s, %s, %s, %s FROM %s WHERE %s = %d ORDER BY %s ASC) AS song_view INNER JOIN (SELECT %s, %s, %s FROM %s) AS album_view ON song_view.%s = album_view.%s INNER JOIN (SELECT %s, %s FROM %s) AS artist_view ON album_view.%s = artist_view.%s";
    private String songThumbSQL = "SELECT %s, %s FROM %s WHERE %s = %d";
    private String songThumbByPathSQL = "SELECT %s, %s FROM %s WHERE %s = '%s'";

    /**
     * Counts songs per genre_id in song_table, then joins the genre names on genre_id and sorts by
     * genre_name. A genre_id with no name row, or a genre with no songs, does not appear. The
     * count column is the value getGenreDataFormCursor reads.
     */
    private String genreSQL = "SELECT * FROM (SELECT %s, %s, COUNT(%s) AS count FROM %s GROUP BY %s) AS song_view INNER JOIN (SELECT %s, %s FROM %s) AS genre_view ON song_view.%s = genre_view.%s ORDER BY %s ASC";
    /**
     * Songs of genre %d that have a thumbnail. The first row supplies the genre's art.
     */
    private String genreThumbSQL = "SELECT * FROM %s WHERE %s = '1' AND %s = '%d'";
    /**
     * Songs of one genre whose title contains the key, joined to album_view on album_id and to
     * artist_view on artist_id so that each row carries album and artist names.
     */
    private String genreSongSQL = "SELECT * FROM (SELECT %s, %s, %s, %s, %s, %s FROM %s WHERE %s = \"%d\" AND %s LIKE \"%%%s%%\") AS song_view INNER JOIN (SELECT %s, %s, %s FROM %s) AS album_view ON song_view.%s = album_view.%s INNER JOIN (SELECT %s, %s FROM %s) AS artist_view ON album_view.%s = artist_view.%s";

    /**
     * All video rows whose file_name contains the filter. The last %s is used as the ORDER BY text
     * without change, so a caller passes something like file_name ASC.
     */
    private String videoSQL = "SELECT * FROM %s WHERE %s LIKE \"%%%s%%\" ORDER BY %s";
    /**
     * Returns file_id, stored thumbnail path and file path of one video. The file path feeds the
     * MediaStore lookup when no thumbnail path is stored.
     */
    private String videoThumbSQL = "SELECT %s, %s, %s FROM %s WHERE %s = %d";
    /**
     * Here the path goes inside double quotes, while the photo and song by-path templates use
     * single quotes.
     */
    private String videoThumbByPathSQL = "SELECT %s, %s FROM %s WHERE %s = \"%s\"";
    private String videoPathSQL = "SELECT %s, %s FROM %s WHERE %s = %d";

    /**
     * Parent id of the folder whose folder_id equals the quoted value.
     */
    private String parentFolderSQL = "SELECT %s FROM %s WHERE %s = \"%s\"";
    /**
     * Finds folders whose parent_folder_id is the text "0". getRootFolderID accepts the result
     * only when exactly one row matches.
     */
    private String rootFolderSQL = "SELECT %s FROM %s WHERE %s = \"0\"";
    /**
     * Drive-mode listing of one folder. Five selects are joined with UNION: other-file rows from
     * the main file, photo, song and video rows from the attached databases, and the subfolders
     * whose parent_folder_id is the folder. File rows carry is_folder "1" and folder rows "0", so
     * ORDER BY is_folder lists subfolders before files. Folder rows return "0" as file_size and
     * their own folder_id in the file_id column. The outer WHERE filters every row by name.
     */
    private String fileAllSQL = "SELECT * FROM (SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM %s    WHERE %s = \"%d\" UNION SELECT %s, %s, %s,          %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM photo_db.%s WHERE %s = \"%d\" UNION SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM song_db.%s WHERE %s = \"%d\" UNION SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM video_db.%s WHERE %s = \"%d\" UNION SELECT %s, %s, %s, \"0\" AS %s, %s, \"%d\" AS file_type, \"0\" AS is_folder FROM %s WHERE %s = \"%d\") WHERE %s LIKE \"%%%s%%\" ORDER BY is_folder, %s";
    /**
     * Drive-mode listing limited to one media table, named as schema.table, plus the subfolders.
     * Ordering and the folder columns work as in fileAllSQL.
     */
    private String fileFilterSQL = "SELECT * FROM (SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM %s.%s WHERE %s = \"%d\" UNION SELECT %s, %s, %s, \"0\" AS %s, %s, \"%d\" AS file_type, \"0\" AS is_folder FROM          %s WHERE %s = \"%d\") WHERE %s LIKE \"%%%s%%\" ORDER BY is_folder, %s";
    /**
     * Listing of other-file rows and subfolders. Both tables live in the database that holds
     * folder_table in either mode, so no schema prefix is needed.
     */
    private String fileFilterDocumentSQL = "SELECT * FROM (SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM %s    WHERE %s = \"%d\" UNION SELECT %s, %s, %s, \"0\" AS %s, %s, \"%d\" AS file_type, \"0\" AS is_folder FROM          %s WHERE %s = \"%d\") WHERE %s LIKE \"%%%s%%\" ORDER BY is_folder, %s";
    /**
     * Local form of fileAllSQL. All five tables live in the local database, so every FROM takes a
     * bare table name.
     */
    private String fileLocalAllSQL = "SELECT * FROM (SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM %s    WHERE %s = \"%d\" UNION SELECT %s, %s, %s,          %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM          %s WHERE %s = \"%d\" UNION SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM         %s WHERE %s = \"%d\" UNION SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM          %s WHERE %s = \"%d\" UNION SELECT %s, %s, %s, \"0\" AS %s, %s, \"%d\" AS file_type, \"0\" AS is_folder FROM %s WHERE %s = \"%d\") WHERE %s LIKE \"%%%s%%\" ORDER BY is_folder, %s";
    /**
     * Local form of fileFilterSQL, with a bare media table name.
     */
    private String fileLocalFilterSQL = "SELECT * FROM (SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM %s    WHERE %s = \"%d\" UNION SELECT %s, %s, %s, \"0\" AS %s, %s, \"%d\" AS file_type, \"0\" AS is_folder FROM          %s WHERE %s = \"%d\") WHERE %s LIKE \"%%%s%%\" ORDER BY is_folder, %s";

    /**
     * The same five-way union as fileAllSQL, without the outer name filter and without ORDER BY.
     * getFolderList reads every row it returns.
     */
    private String fileAllSQL2 = "SELECT * FROM (SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM %s    WHERE %s = \"%d\" UNION SELECT %s, %s, %s,          %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM photo_db.%s WHERE %s = \"%d\" UNION SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM song_db.%s WHERE %s = \"%d\" UNION SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM video_db.%s WHERE %s = \"%d\" UNION SELECT %s, %s, %s, \"0\" AS %s, %s, \"%d\" AS file_type, \"0\" AS is_folder FROM %s WHERE %s = \"%d\")";
    /**
     * Name of one folder, with the folder id placed inside double quotes.
     */
    private String folderNameSQL = "SELECT %s FROM %s WHERE %s = \"%s\"";

    /**
     * Every row of the named transfer table in ascending _id order.
     */
    private String transferSQL = "SELECT * FROM %s ORDER BY %s ASC";

    /**
     * Closes the four drive handles and deletes the drive tar and the four SQLite files. The local
     * handle is left open. Setting each field to null after closing stops later methods from
     * closing the same handle again. After this, a drive-mode getter that tries to open a deleted
     * file gets an SQLiteException from openDatabase; the getter catches it and returns null or an
     * empty result.
     */
    public static void removeDB() {
        if (mDrivePhotoDB != null) {
            mDrivePhotoDB.close();
            mDrivePhotoDB = null;
        }
        if (mDriveAudioDB != null) {
            mDriveAudioDB.close();
            mDriveAudioDB = null;
        }
        if (mDriveVideoDB != null) {
            mDriveVideoDB.close();
            mDriveVideoDB = null;
        }
        if (mDriveFileDB != null) {
            mDriveFileDB.close();
            mDriveFileDB = null;
        }

        // File.delete returns false instead of throwing when the file does not exist, so running
        // this after the files are gone has no further effect.
        File tarFile = new File(GlobalVariables.msAndroidInternalPath + "/WiFiDAS/qwifi_all.tar");
        tarFile.delete();

        File photoDB = new File(GlobalVariables.msAndroidInternalPath + "/WiFiDAS/qwifi_photo.sqlite");
        photoDB.delete();
        File audioDB = new File(GlobalVariables.msAndroidInternalPath + "/WiFiDAS/qwifi_music.sqlite");
        audioDB.delete();
        File videoDB = new File(GlobalVariables.msAndroidInternalPath + "/WiFiDAS/qwifi_video.sqlite");
        videoDB.delete();
        File fileDB = new File(GlobalVariables.msAndroidInternalPath + "/WiFiDAS/qwifi_other.sqlite");
        fileDB.delete();
    }

    /**
     * Copies the local media database to external storage.
     *
     * @param context Application context
     */
    @SuppressWarnings("resource")
    public void exportDB(Context context) {
        // The source is data/<package>/databases/LMedia.db under the system data directory and the
        // target is LMedia.db in the external storage root. The copy is one transferFrom of
        // source.size() bytes starting at offset 0. FileOutputStream truncates any earlier copy at
        // the target. The toast is shown only after both channels have closed; an IOException at
        // any step is only logged.
        File sd = Environment.getExternalStorageDirectory();
        File data = Environment.getDataDirectory();

        FileChannel source = null;
        FileChannel destination = null;
        String currentDBPath = "/data/jp.belviren.ministationair2/databases/LMedia.db";
        String backupDBPath = "LMedia.db";
        File currentDB = new File(data, currentDBPath);
        File backupDB = new File(sd, backupDBPath);
        try {
            source = new FileInputStream(currentDB).getChannel();
            destination = new FileOutputStream(backupDB).getChannel();
            destination.transferFrom(source, 0, source.size());
            source.close();
            destination.close();
            Toast.makeText(context, "DB Exported!", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            DebugMessage.w(TAG , ":: Export DB --> Failed \n" + e);
        }
    }

    /*
     ********************************************************************************************
     * Public Method
     ********************************************************************************************
     */

    // Scan local photo DB, return photo data array
    public ArrayList<Object> scanLocalPhotoDB(Context context) {
        // Reads every image row of the external MediaStore, sorted by display name, and turns each
        // into a ScanPhotoData with an empty thumbnail path and the MediaStore _ID. If the query
        // returns null or the table has no rows, the result is an empty list.
        ArrayList<Object> alPhoto = new ArrayList<>();

        // Get local photo DB
        ContentResolver cr = context.getContentResolver();
        Cursor cursorPhoto = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.ORIENTATION},
                null, null, MediaStore.Images.Media.DISPLAY_NAME);

        if (cursorPhoto != null) {
            if (cursorPhoto.moveToFirst()) {
                do {
                    // getColumnIndexOrThrow throws IllegalArgumentException when a column is not
                    // in the cursor, which would end the scan. Every column read in this loop is
                    // in the projection above.
                    int imageID = cursorPhoto.getInt(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    String name = cursorPhoto.getString(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                    String path = cursorPhoto.getString(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    long size = cursorPhoto.getLong(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                    long date = cursorPhoto.getLong(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                    int orientation = cursorPhoto.getInt(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION));

                    DebugMessage.w(TAG, ":: Scan Photo DB --> name : " + name);

                    // The thumbnail path starts empty, so insert2PhotoDB stores fw_thumbnail 0 for
                    // this item. The background passes updateLocalPhotoDB and
                    // updateLocalPhotoAlbumDB can fill the path later.
                    alPhoto.add(new ScanPhotoData(name, path, size, date, imageID, "", orientation));

                } while (cursorPhoto.moveToNext());
            }

            cursorPhoto.close();
        }

        return alPhoto;
    }

    // Scan local auido(song) DB, return audio data array
    public ArrayList<Object> scanLocalAuidoDB(Context context) {
        // Reads every audio row of the external MediaStore, sorted by display name. Each row
        // becomes a ScanAudioData that carries its album id, title, album, artist and year.
        // Thumbnail path and genre are left empty.
        ArrayList<Object> alAudio = new ArrayList<>();

        // Get local audio DB
        ContentResolver cr1 = context.getContentResolver();
        Cursor cursorAudio = cr1.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.YEAR,
                        MediaStore.Audio.Media.ALBUM_ID},
                null, null, MediaStore.Audio.Media.DISPLAY_NAME);

        if (cursorAudio != null) {
            if (cursorAudio.moveToFirst()) {
                do {
                    final int albumID = cursorAudio.getInt(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                    final String name = cursorAudio.getString(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    final String path = cursorAudio.getString(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    final long size = cursorAudio.getLong(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    // DATE_MODIFIED is used for audio, while photos and video use DATE_TAKEN; it is
                    // in seconds, so it is turned into milliseconds like theirs.
                    final long date = cursorAudio.getLong(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED)) * 1000;
                    final String title = cursorAudio.getString(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    final int duration = cursorAudio.getInt(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    final String album = cursorAudio.getString(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                    final String artist = cursorAudio.getString(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    final int year = cursorAudio.getInt(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.YEAR));

                    DebugMessage.w(TAG, ":: Scan Audio DB --> name : " + name);

                    // MediaStore DURATION is in milliseconds and is divided by 1000 with integer
                    // division, so 215999 ms becomes 215 seconds. The second empty string is the
                    // genre, which updateLocalAudioDB fills later from the file's metadata.
                    alAudio.add(new ScanAudioData(name, path, size, date, albumID, "", title, duration / 1000,
                            album, artist, "", year));

                } while (cursorAudio.moveToNext());
            }

            cursorAudio.close();
        }

        return alAudio;
    }

    // Scan local video DB, return video data array
    public ArrayList<Object> scanLocalVideoDB(Context context) {
        // Reads every video row of the external MediaStore, sorted by display name, into
        // ScanVideoData items with an empty thumbnail path.
        ArrayList<Object> alVideo = new ArrayList<>();

        // Get local video DB
        ContentResolver cr2 = context.getContentResolver();
        Cursor cursorVideo = cr2.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_TAKEN,
                        MediaStore.Video.Media.DURATION},
                null, null, MediaStore.Video.Media.DISPLAY_NAME);

        if (cursorVideo != null) {
            if (cursorVideo.moveToFirst()) {
                do {
                    final int videoID = cursorVideo.getInt(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    final String name = cursorVideo.getString(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                    final String title = cursorVideo.getString(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    final String path = cursorVideo.getString(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    final long size = cursorVideo.getLong(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    final long date = cursorVideo.getLong(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                    final int duration = cursorVideo.getInt(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

                    DebugMessage.w(TAG, ":: Scan Video DB --> name : " + name);

                    // Duration is converted from milliseconds to whole seconds by integer
                    // division. The title is the last argument.
                    alVideo.add(new ScanVideoData(name, path, size, date, videoID, "", duration / 1000, title));

                } while (cursorVideo.moveToNext());
            }

            cursorVideo.close();
        }

        return alVideo;
    }

    // Scan files under the internal and external storage roots
    public ArrayList<Object> scanLocalFile(Context context) {
        // Scans up to three storage roots from GlobalVariables; a root equal to "/" is skipped.
        // Each root is added as a folder entry before scanFile appends everything beneath it, so
        // every parent entry comes before its children in the list. A root passes 0 in the slot
        // where subfolders pass their parent's path hash, and uses its own path's hashCode as its
        // id.
        ArrayList<Object> alFile = new ArrayList<>();

        // msAndroidInternalPath
        if (!GlobalVariables.msAndroidInternalPath.equals("/")) {
            File rootIF = new File(GlobalVariables.msAndroidInternalPath);
            alFile.add(new ScanFileData(GlobalVariables.FileType.FOLDER, 0,
                    GlobalVariables.msAndroidInternalPath.hashCode(), -1, rootIF.getName(),
                    GlobalVariables.msAndroidInternalPath, 0L, rootIF.lastModified()));
            scanFile(GlobalVariables.msAndroidInternalPath, alFile);
        }

        // msAndroidExternalPath
        if (!GlobalVariables.msAndroidExternalPath.equals("/")) {
            File rootEF = new File(GlobalVariables.msAndroidExternalPath);
            alFile.add(new ScanFileData(GlobalVariables.FileType.FOLDER, 0,
                    GlobalVariables.msAndroidExternalPath.hashCode(), -1, rootEF.getName(),
                    GlobalVariables.msAndroidExternalPath, 0L, rootEF.lastModified()));
            scanFile(GlobalVariables.msAndroidExternalPath, alFile);
        }

        // msAndroidExternalPath2
        if (!GlobalVariables.msAndroidExternalPath2.equals("/")) {
            File rootEF2 = new File(GlobalVariables.msAndroidExternalPath2);
            alFile.add(new ScanFileData(GlobalVariables.FileType.FOLDER, 0,
                    GlobalVariables.msAndroidExternalPath2.hashCode(), -1, rootEF2.getName(),
                    GlobalVariables.msAndroidExternalPath2, 0L, rootEF2.lastModified()));
            scanFile(GlobalVariables.msAndroidExternalPath2, alFile);
        }

        return alFile;
    }

    // Recursively collect readable, non-hidden folders and files below dir
    private void scanFile(String dir, ArrayList<Object> alFile) {

        // Depth-first walk: each readable, non-hidden directory is added and then scanned before
        // its later siblings. Folder entries are (FOLDER, parent path hash, own path hash, -1,
        // ...). File entries are (type, -1, parent path hash, own path hash, ..., length,
        // lastModified). The parent path hash therefore links a file to its folder's entry.
        // listFiles returns null for a path it cannot list, which ends that branch without an
        // error.
        File root_dir = new File(dir);
        File[] folderList = root_dir.listFiles();
        if (folderList != null) {
            for (int i = 0; i < folderList.length; i++) {
                File f = folderList[i];
                if (!f.isHidden() && f.canRead()) {
                    ++count;
                    Log.d("ScanFile " + count + " : ", f.getAbsolutePath());

                    if (f.isDirectory()) {
                        alFile.add(new ScanFileData(GlobalVariables.FileType.FOLDER,
                                root_dir.getAbsolutePath().hashCode(), f.getAbsolutePath().hashCode(),
                                -1, f.getName(), f.getAbsolutePath(), 0L, f.lastModified()));
                        scanFile(f.getAbsolutePath(), alFile);
                    } else {
                        // File entries get their type from localAPI.getFileType, called with the
                        // name. insert2FileDB later keeps only entries whose type is not folder,
                        // photo, audio or video.
                        alFile.add(new ScanFileData(localAPI.getFileType(f.getName(), false), -1,
                                root_dir.getAbsolutePath().hashCode(), f.getAbsolutePath().hashCode(),
                                f.getName(), f.getAbsolutePath(), f.length(), f.lastModified()));
                    }
                }
            }
        }
    }

    // Insert all scan data to Photo DB
    public void insert2PhotoDB(Context context, ArrayList<Object> alScanData) {
        // Builds one insert per ScanPhotoData against the photo URI and sends all of them in a
        // single applyBatch. A failure is logged once by one of the two catch blocks and is not
        // retried. Every element must be a ScanPhotoData; any other type makes the cast throw
        // ClassCastException, which is not caught here.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Records the file ids already queued, keyed by list index. indexOfValue searches all
        // values one by one, so n photos cost on the order of n squared comparisons.
        SparseIntArray sparseArray = new SparseIntArray();

        for (int i = 0; i < alScanData.size(); i++) {
            ScanPhotoData scanPhotoData = (ScanPhotoData) alScanData.get(i);

            String thumbnail = scanPhotoData.getThumbPath();
            // fw_thumbnail is 1 when a thumbnail path is known and 0 when the path is empty. The
            // thumbnail passes look for rows with an empty path.
            int hasThumb = (thumbnail.equals("")) ? 0 : 1;
            ContentProviderOperation contentProviderOperation =
                    ContentProviderOperation.newInsert(MediaContentProviderConstants.CONTENT_URI_PHOTO)
                            .withValue("folder_id", scanPhotoData.getFolderID())
                            .withValue("file_id", scanPhotoData.getFileID())
                            .withValue("file_name", scanPhotoData.getName())
                            .withValue("file_path", scanPhotoData.getPath())
                            .withValue("file_size", scanPhotoData.getSize())
                            .withValue("file_modify_time", scanPhotoData.getDate())
                            .withValue("photo_thumbnail_id", scanPhotoData.getThumbID())
                            .withValue("photo_thumbnail_path", thumbnail)
                            .withValue("photo_exif_orientation", scanPhotoData.getOrientation())
                            .withValue("photo_exif_year", scanPhotoData.getPhotoEXITYear())
                            .withValue("photo_exif_month", scanPhotoData.getPhotoEXIFMonth())
                            .withValue("photo_exif_day", scanPhotoData.getPhotoEXIFDay())
                            .withValue("fw_thumbnail", hasThumb)
                            .build();

            // Skip entries whose file ID was already queued
            if (sparseArray.indexOfValue(scanPhotoData.getFileID()) < 0) {
                // Example: file ids 5, 7, 5 at indices 0, 1 and 2 queue two inserts. At index 2,
                // indexOfValue finds 5 already stored under key 0, so the third item is dropped.
                sparseArray.put(i, scanPhotoData.getFileID());
                operations.add(contentProviderOperation);
            }
        }

        try {
            // applyBatch sends every operation to the provider registered under this authority
            // string, so it must be the authority that serves CONTENT_URI_PHOTO.
            context.getContentResolver().applyBatch("jp.belviren.ministationair2", operations);
        } catch (RemoteException e) {
            DebugMessage.w(TAG, ":: insertAllScanPhoto2DB --> Failed \n" + e);
        } catch (OperationApplicationException e) {
            DebugMessage.w(TAG, ":: insertAllScanPhoto2DB --> Failed \n" + e);
        }
    }

    // Insert all scan data to Audio DB
    public void insert2AudioDB(Context context, ArrayList<Object> alScanData) {
        // Sends one batch holding a song insert for every item, plus album, artist and genre
        // inserts the first time each value appears in this list. Duplicates are tracked only
        // within the list given to one call. Each item must be a ScanAudioData or the cast throws
        // ClassCastException.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        ArrayList<String> alAlbum = new ArrayList<>();
        ArrayList<String> alArtist = new ArrayList<>();
        ArrayList<String> alGenre = new ArrayList<>();

        for (int i = 0; i < alScanData.size(); i++) {
            ScanAudioData scanAudioData = (ScanAudioData) alScanData.get(i);

            // Add Song data to operation ArrayList
            String thumbnail = scanAudioData.getThumbPath();
            int hasThumb = (thumbnail.equals("")) ? 0 : 1;
            operations.add(ContentProviderOperation
                    .newInsert(MediaContentProviderConstants.CONTENT_URI_SONG)
                    .withValue("folder_id", scanAudioData.getFolderID())
                    .withValue("file_id", scanAudioData.getFileID())
                    .withValue("file_name", scanAudioData.getName())
                    .withValue("file_path", scanAudioData.getPath())
                    .withValue("file_size", scanAudioData.getSize())
                    .withValue("file_modify_time", scanAudioData.getDate())
                    .withValue("song_thumbnail_id", scanAudioData.getThumbID())
                    .withValue("song_thumbnail_path", thumbnail)
                    .withValue("song_title", scanAudioData.getTitle())
                    .withValue("song_duration", scanAudioData.getDuration())
                    .withValue("album_id", scanAudioData.getAlbumID())
                    .withValue("genre_id", scanAudioData.getGenreID())
                    .withValue("fw_thumbnail", hasThumb)
                    .build());

            // Add Album data to operation ArrayList
            if (!scanAudioData.getAlbumName().equals("") &&
                    !alAlbum.contains(scanAudioData.getAlbumName() + scanAudioData.getArtistName())) {
                // Reached only for a non-empty album name not yet seen with the same artist name.
                // The key is album name followed by artist name, so one album title by two artists
                // gives two album rows.
                operations.add(ContentProviderOperation
                        .newInsert(MediaContentProviderConstants.CONTENT_URI_ALBUM)
                        .withValue("album_id", scanAudioData.getAlbumID())
                        .withValue("album_name", scanAudioData.getAlbumName())
                        .withValue("album_year", scanAudioData.getYear())
                        .withValue("artist_id", scanAudioData.getArtistID())
                        .build());
                alAlbum.add(scanAudioData.getAlbumName() + scanAudioData.getArtistName());
            }

            // Add Artist data to operation ArrayList
            if (!scanAudioData.getArtistName().equals("") &&
                    !alArtist.contains(scanAudioData.getArtistName())) {
                // Artists are keyed by name alone, so two ScanAudioData items with the same artist
                // name add one artist row.
                operations.add(ContentProviderOperation
                        .newInsert(MediaContentProviderConstants.CONTENT_URI_ARTIST)
                        .withValue("artist_id", scanAudioData.getArtistID())
                        .withValue("artist_name", scanAudioData.getArtistName())
                        .build());
                alArtist.add(scanAudioData.getArtistName());
            }

            // Add Genre data to operation ArrayList
            if (!scanAudioData.getGenreName().equals("") &&
                    !alGenre.contains(scanAudioData.getGenreName())) {
                // Items from scanLocalAuidoDB carry an empty genre, so they never reach this
                // insert. Items built by getScanAudioDataByPath can, because that method reads the
                // genre from the file.
                operations.add(ContentProviderOperation
                        .newInsert(MediaContentProviderConstants.CONTENT_URI_GENRE)
                        .withValue("genre_id", scanAudioData.getGenreID())
                        .withValue("genre_name", scanAudioData.getGenreName())
                        .build());
                alGenre.add(scanAudioData.getGenreName());
            }
        }

        try {
            context.getContentResolver().applyBatch("jp.belviren.ministationair2", operations);
        } catch (RemoteException e) {
            DebugMessage.w(TAG, ":: insertAllScanAudio2DB --> Failed \n" + e);
        } catch (OperationApplicationException e) {
            DebugMessage.w(TAG, ":: insertAllScanAudio2DB --> Failed \n" + e);
        }
    }

    // Insert all scan data to Video DB
    public void insert2VideoDB(Context context, ArrayList<Object> alScanData) {
        // Every item becomes a video insert in one batch, with no duplicate check. Each element
        // must be a ScanVideoData.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        for (int i = 0; i < alScanData.size(); i++) {
            ScanVideoData scanVideoData = (ScanVideoData) alScanData.get(i);

            // Add Video data to operation ArrayList
            String thumbnail = scanVideoData.getThumbPath();
            int hasThumb = (thumbnail.equals("")) ? 0 : 1;
            operations.add(ContentProviderOperation
                    .newInsert(MediaContentProviderConstants.CONTENT_URI_VIDEO)
                    .withValue("folder_id", scanVideoData.getFolderID())
                    .withValue("file_id", scanVideoData.getFileID())
                    .withValue("file_name", scanVideoData.getName())
                    .withValue("file_path", scanVideoData.getPath())
                    .withValue("file_size", scanVideoData.getSize())
                    .withValue("file_modify_time", scanVideoData.getDate())
                    .withValue("video_thumbnail_id", scanVideoData.getThumbID())
                    .withValue("video_thumbnail_path", thumbnail)
                    .withValue("video_duration", Long.valueOf(scanVideoData.getDuration()))
                    .withValue("fw_thumbnail", hasThumb)
                    .build());
        }

        try {
            context.getContentResolver().applyBatch("jp.belviren.ministationair2", operations);
        } catch (RemoteException e) {
            DebugMessage.w(TAG, ":: insertAllScanVideo2DB --> Failed \n" + e);
        } catch (OperationApplicationException e) {
            DebugMessage.w(TAG, ":: insertAllScanVideo2DB --> Failed \n" + e);
        }
    }

    // Insert all scan data to File DB
    public void insert2FileDB(Context context, ArrayList<Object> alScanData) {
        // Folder entries go to the folder table with their parent link. Other entries go to the
        // other-file table only when their type is not photo, audio or video, because those files
        // are stored by the media scans. An empty batch is not sent.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        for (int i = 0; i < alScanData.size(); i++) {
            ScanFileData scanFileData = (ScanFileData) alScanData.get(i);

            // Add Folder or other (non-media) file data to operation ArrayList
            if (scanFileData.getType() == GlobalVariables.FileType.FOLDER) {
                // The folder row keeps parent_folder_id. getParentFolderID, getRootFolderID and
                // the listing templates all navigate by this value.
                operations.add(ContentProviderOperation
                        .newInsert(MediaContentProviderConstants.CONTENT_URI_FOLDER)
                        .withValue("folder_id", scanFileData.getFolderID())
                        .withValue("folder_name", scanFileData.getName())
                        .withValue("folder_path", scanFileData.getPath())
                        .withValue("folder_modify_time", scanFileData.getDate())
                        .withValue("parent_folder_id", scanFileData.getParentID())
                        .build());

            } else if (!(scanFileData.getType() == GlobalVariables.FileType.FOLDER ||
                    scanFileData.getType() == GlobalVariables.FileType.PHOTO ||
                    scanFileData.getType() == GlobalVariables.FileType.AUDIO ||
                    scanFileData.getType() == GlobalVariables.FileType.VIDEO)) {
                // Other-file rows store folder id, file id, name, size and time but no path.
                operations.add(ContentProviderOperation
                        .newInsert(MediaContentProviderConstants.CONTENT_URI_OTHER)
                        .withValue("folder_id", scanFileData.getFolderID())
                        .withValue("file_id", scanFileData.getFileID())
                        .withValue("file_name", scanFileData.getName())
                        .withValue("file_size", scanFileData.getSize())
                        .withValue("file_modify_time", scanFileData.getDate())
                        .build());
            }
        }

        try {
            if (operations.size() > 0) {
                context.getContentResolver().applyBatch("jp.belviren.ministationair2", operations);
            }
        } catch (RemoteException e) {
            DebugMessage.w(TAG, ":: insertAllScanFile2DB --> Failed \n" + e);
        } catch (OperationApplicationException e) {
            DebugMessage.w(TAG, ":: insertAllScanFile2DB --> Failed \n" + e);
        }
    }

    // Rename/update local filename info and path in media content provider
    public void update2DB(Context context, GlobalVariables.FileType type, int fileID, String newName,
                          int newID, String newPath) {
        // Sends at most one update, to the table chosen by type and matched on the old file_id,
        // and replaces id, name and path together. Example: renaming file_id 10 to b.jpg with id
        // 42 updates every photo row whose file_id is 10. Any other type leaves the batch empty
        // and nothing is sent.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        if (type == GlobalVariables.FileType.PHOTO) {
            operations.add(ContentProviderOperation
                    .newUpdate(MediaContentProviderConstants.CONTENT_URI_PHOTO)
                    .withSelection("file_id = ?",
                            new String[]{String.valueOf(fileID)})
                    .withValue("file_id", newID)
                    .withValue("file_name", newName)
                    .withValue("file_path", newPath)
                    .build());
        } else if (type == GlobalVariables.FileType.AUDIO) {
            operations.add(ContentProviderOperation
                    .newUpdate(MediaContentProviderConstants.CONTENT_URI_SONG)
                    .withSelection("file_id = ?",
                            new String[]{String.valueOf(fileID)})
                    .withValue("file_id", newID)
                    .withValue("file_name", newName)
                    .withValue("file_path", newPath)
                    .build());
        } else if (type == GlobalVariables.FileType.VIDEO) {
            operations.add(ContentProviderOperation
                    .newUpdate(MediaContentProviderConstants.CONTENT_URI_VIDEO)
                    .withSelection("file_id = ?",
                            new String[]{String.valueOf(fileID)})
                    .withValue("file_id", newID)
                    .withValue("file_name", newName)
                    .withValue("file_path", newPath)
                    .build());
        }

        try {
            if (operations.size() > 0) {
                context.getContentResolver().applyBatch("jp.belviren.ministationair2", operations);
            }
        } catch (RemoteException e) {
            DebugMessage.w(TAG, ":: updateFile2DB --> Failed \n" + e);
        } catch (OperationApplicationException e) {
            DebugMessage.w(TAG, ":: updateFile2DB --> Failed \n" + e);
        }
    }

	/**
	 * Moves every photo, song and video row of one folder to a new folder id and path. Rows are
	 * read directly from the helper's database, and all updates are collected into one batch sent
	 * through the content resolver. Document rows are not touched because only the three media
	 * tables are read.
	 */
	public void update2FolderDB(Context context, int folderID, int newfolderID, String newFolderName) {
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		SQLiteDatabase mDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
		// The folder id is written as quoted text into the SELECT.
		Cursor tempPhotoCursor = mDB.rawQuery(String.format("SELECT * FROM %s WHERE %s = '%s'", 
				"photo_table", "folder_id", String.valueOf(folderID)), null);
		if (tempPhotoCursor != null && tempPhotoCursor.moveToFirst()) {
			do {
				String sPhotoName = tempPhotoCursor.getString(tempPhotoCursor.getColumnIndexOrThrow("file_name"));
				String sPhotoOldPath = tempPhotoCursor.getString(tempPhotoCursor.getColumnIndexOrThrow("file_path"));
				// newFolderName is used as the whole directory prefix, so it must be the folder's
				// new absolute path. Example: "/sdcard/Trips" and "a.jpg" give
				// "/sdcard/Trips/a.jpg", and that string's hashCode becomes the new file_id, the
				// same path-hash scheme scanFile uses for ids.
				String sPhotoNewPath = newFolderName + "/" + sPhotoName;
				int newPhotoID = sPhotoNewPath.hashCode();
				// The update is matched on the old file_path rather than the id, so every row with
				// that path moves together.
				operationList.add(ContentProviderOperation.newUpdate(MediaContentProviderConstants.CONTENT_URI_PHOTO)
						.withSelection("file_path = ?" , new String[] {  sPhotoOldPath })
						.withValue("folder_id", newfolderID)
						.withValue("file_id", newPhotoID)
						.withValue("file_path", sPhotoNewPath)
						.build());
			} while (tempPhotoCursor.moveToNext());
			tempPhotoCursor.close();
		}
		
		// Songs, and then videos, of the same folder go through the same steps, and their updates
		// join the same batch.
		tempPhotoCursor = mDB.rawQuery(String.format("SELECT * FROM %s WHERE %s = '%s'", 
				"song_table", "folder_id", String.valueOf(folderID)), null);
		if (tempPhotoCursor != null && tempPhotoCursor.moveToFirst()) {
			do {
				String sPhotoName = tempPhotoCursor.getString(tempPhotoCursor.getColumnIndexOrThrow("file_name"));
				String sPhotoOldPath = tempPhotoCursor.getString(tempPhotoCursor.getColumnIndexOrThrow("file_path"));
				String sPhotoNewPath = newFolderName + "/" + sPhotoName;
				int newPhotoID = sPhotoNewPath.hashCode();
				operationList.add(ContentProviderOperation.newUpdate(MediaContentProviderConstants.CONTENT_URI_SONG)
						.withSelection("file_path = ?" , new String[] {  sPhotoOldPath })
						.withValue("folder_id", newfolderID)
						.withValue("file_id", newPhotoID)
						.withValue("file_path", sPhotoNewPath)
						.build());
			} while (tempPhotoCursor.moveToNext());
			tempPhotoCursor.close();
		}
		
		tempPhotoCursor = mDB.rawQuery(String.format("SELECT * FROM %s WHERE %s = '%s'", 
				"video_table", "folder_id", String.valueOf(folderID)), null);
		if (tempPhotoCursor != null && tempPhotoCursor.moveToFirst()) {
			do {
				String sPhotoName = tempPhotoCursor.getString(tempPhotoCursor.getColumnIndexOrThrow("file_name"));
				String sPhotoOldPath = tempPhotoCursor.getString(tempPhotoCursor.getColumnIndexOrThrow("file_path"));
				String sPhotoNewPath = newFolderName + "/" + sPhotoName;
				int newPhotoID = sPhotoNewPath.hashCode();
				operationList.add(ContentProviderOperation.newUpdate(MediaContentProviderConstants.CONTENT_URI_VIDEO)
						.withSelection("file_path = ?" , new String[] {  sPhotoOldPath })
						.withValue("folder_id", newfolderID)
						.withValue("file_id", newPhotoID)
						.withValue("file_path", sPhotoNewPath)
						.build());
			} while (tempPhotoCursor.moveToNext());
			tempPhotoCursor.close();
		}

		try {
			// Returns without sending when the folder held no media rows.
			if (!(operationList.size() > 0) ) return;
			context.getContentResolver().applyBatch("jp.belviren.ministationair2", operationList);
		} catch (RemoteException e) {
			DebugMessage.w(TAG, ":: updateFolder2DB --> Failed \n" + e);
		} catch (OperationApplicationException e) {
			DebugMessage.w(TAG, ":: updateFolder2DB --> Failed \n" + e);
		}
	}
	
	/**
	 * Runs on a new thread. For each EXIF day group it checks up to four of the newest photos and
	 * fills a missing thumbnail path from the MediaStore thumbnails table.
	 * GlobalVariables.mbPhotoAlbumScanning is set at the start and cleared at the end. The thread
	 * reads the day list through getPAlbumCursor and the photo rows through the shared local
	 * handle, and writes updates through the content resolver.
	 */
	public void updateLocalPhotoAlbumDB(final Context context) {
	    new Thread(new Runnable() {
			public void run() {
				GlobalVariables.mbPhotoAlbumScanning = true;
				Cursor tempAlbumCursor = null;
				mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
					// Returns one row per EXIF day, with the day string and its photo count.
					tempAlbumCursor = getPAlbumCursor(context);
					if (tempAlbumCursor != null && tempAlbumCursor.moveToFirst()) {
						do {
							String sPhotoDay = tempAlbumCursor.getString(tempAlbumCursor.getColumnIndexOrThrow("photo_exif_day"));
							int nCount = tempAlbumCursor.getInt(tempAlbumCursor.getColumnIndexOrThrow("count"));
							// Limits the check to four photos per day, matching the four
							// path/orientation pairs that getPAlbumThumbPath returns. A day with 9
							// photos still checks only its 4 newest.
							if (nCount > 4) { nCount = 4; }
							
							Cursor tempPhotoCursor = null;
							try {
								// the day is bound as an argument so that quotes in it cannot alter the query
								tempPhotoCursor = mLocalDB.rawQuery(String.format("SELECT * FROM %s WHERE %s = ? ORDER BY %s DESC LIMIT %d", 
										"photo_table", "photo_exif_day", "file_modify_time", nCount), new String[] { String.valueOf(sPhotoDay) });
							} catch (SQLiteException e) {
								DebugMessage.e(TAG, "updateLocalPhotoAlbumDB Failed---> " + e);
							}

							if (tempPhotoCursor != null && tempPhotoCursor.moveToFirst()) {
								do {
									String sThumbNail = tempPhotoCursor.getString(tempPhotoCursor.getColumnIndexOrThrow("photo_thumbnail_path"));
									// Only rows without a stored path are looked up; a path stored
									// earlier is not checked again here.
									if (sThumbNail.equals("")) {
										int nPhotoID = tempPhotoCursor.getInt(tempPhotoCursor.getColumnIndexOrThrow("_id"));
										int nThumbID = tempPhotoCursor.getInt(tempPhotoCursor.getColumnIndexOrThrow("photo_thumbnail_id"));
										// photo_thumbnail_id is matched against IMAGE_ID in the
										// thumbnails table, so it holds the MediaStore id of the
										// image.
										Cursor tempCursor = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, 
												new String[]{ MediaStore.Images.Thumbnails._ID,  MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA}, 
												MediaStore.Images.Thumbnails.IMAGE_ID + " = ?", 
												new String[] { nThumbID + ""}, 
												null);

										if (tempCursor != null && tempCursor.moveToFirst()) {
											sThumbNail = tempCursor.getString(tempCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
				        					// A thumbnail row whose DATA is null, or whose file is
				        					// missing, ends as an empty path, and the photo row is
				        					// not updated.
				        					if (sThumbNail != null) {
				        						File file = new File(sThumbNail);
				        						if(new File(sThumbNail).exists()) {
				        							sThumbNail = Uri.fromFile(file).toString();
				        						} else {
				        							sThumbNail = "";
				        						}
				        					} else {
				        						sThumbNail = "";
				        					}
				        					tempCursor.close();
				        				}

										// With no usable thumbnail file, getThumbnail asks
										// MediaStore to build a micro thumbnail for that image id,
										// and the returned bitmap is ignored. The row keeps its
										// empty path, so a later pass can find the new file. An id
										// of -1 means no MediaStore image is known, so nothing is
										// requested.
										if (sThumbNail.equals("")) {
											if (nThumbID != -1) {
												MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), nThumbID, MediaStore.Images.Thumbnails.MICRO_KIND, null);
											}
										} else {
											ContentValues values = new ContentValues();
			   			   					values.put("photo_thumbnail_path", sThumbNail);
			   			   					values.put("fw_thumbnail", 1);
			   			   					context.getContentResolver().update(MediaContentProviderConstants.CONTENT_URI_PHOTO, 
		   			   							 values, 
		   			   							 "_id = ?" , 
		   			   							 new String[] {  ""+nPhotoID });
										}
									}
								} while (tempPhotoCursor.moveToNext());
								tempPhotoCursor.close();
							}
						} while (tempAlbumCursor.moveToNext());
						tempAlbumCursor.close();
					}
					// The flag stays true for the whole pass and is reset only after the last day
					// has been processed.
					GlobalVariables.mbPhotoAlbumScanning = false;
			}
	    }).start();
	}
	
	/**
	 * Runs on a new thread and fills thumbnail paths the same way as updateLocalPhotoAlbumDB, but
	 * over every photo row with no per-day limit. Rows are read through the provider in descending
	 * day order, compared without case, so photos of later days are handled first. mbPhotoScanning
	 * is true while it runs.
	 */
	public void updateLocalPhotoDB(final Context context) {
	    new Thread(new Runnable() {
			public void run() {
				GlobalVariables.mbPhotoScanning = true;
				Cursor tempPhotoCursor = null;
				tempPhotoCursor = context.getContentResolver().query(MediaContentProviderConstants.CONTENT_URI_PHOTO, 
						new String[] { "_id", "photo_exif_day", "photo_thumbnail_id",  "photo_thumbnail_path" }, 
						null, 
						null, 
						"photo_exif_day COLLATE NOCASE DESC");
				if (tempPhotoCursor != null && tempPhotoCursor.moveToFirst()) {
					do {
						String sThumbNail = tempPhotoCursor.getString(tempPhotoCursor.getColumnIndexOrThrow("photo_thumbnail_path"));
						// Rows that already have a path are skipped, so running the pass again
						// only revisits photos that still lack a thumbnail.
						if (sThumbNail.equals("")) {
							int nPhotoID = tempPhotoCursor.getInt(tempPhotoCursor.getColumnIndexOrThrow("_id"));
							int nThumbID = tempPhotoCursor.getInt(tempPhotoCursor.getColumnIndexOrThrow("photo_thumbnail_id"));
							Cursor tempCursor = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, 
									new String[]{ MediaStore.Images.Thumbnails._ID,  MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA},
									MediaStore.Images.Thumbnails.IMAGE_ID + " = ?",
									new String[] {  "" + nThumbID },
									null);

							if (tempCursor != null && tempCursor.moveToFirst()) {
								sThumbNail = tempCursor.getString(tempCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
	        					if (sThumbNail != null) {
	        						File file = new File(sThumbNail);
	        						if(new File(sThumbNail).exists()) {
	        							sThumbNail = Uri.fromFile(file).toString();
	        						} else {
	        							sThumbNail = "";
	        						}
	        					} else {
	        						sThumbNail = "";
	        					}
	        					tempCursor.close();
	        				}

							if (sThumbNail.equals("")) {
								if (nThumbID != -1) {
									// Asks MediaStore to create the micro thumbnail; the new file
									// is found on a later pass, because this row keeps its empty
									// path for now.
									MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), nThumbID, MediaStore.Images.Thumbnails.MICRO_KIND, null);
			        			}
							} else {
								ContentValues values = new ContentValues();
		   			   			values.put("photo_thumbnail_path", sThumbNail);
		   			   			values.put("fw_thumbnail", 1);
		   			   			context.getContentResolver().update(MediaContentProviderConstants.CONTENT_URI_PHOTO,
		   			   					values,
		   			   					"_id = ?" ,
		   			   					new String[] {  "" + nPhotoID });
							}
						}
					} while (tempPhotoCursor.moveToNext());
					tempPhotoCursor.close();
				}
				GlobalVariables.mbPhotoScanning = false;
			}
	    }).start();
	}
	
	/**
	 * Runs on a new thread over every song row, newest modify time first. For each song it reads
	 * the genre tag with MediaMetadataRetriever, inserts each new genre name once per run, and
	 * writes the genre id into the song. It also stores the album-art path when MediaStore has
	 * one. mbAudioScanning is true while it runs.
	 */
	public void updateLocalAudioDB(final Context context) {
	    new Thread(new Runnable() {
			public void run() {
				ArrayList<String> tempGenreList = new ArrayList<String>();
				
				GlobalVariables.mbAudioScanning = true;
				Cursor tempMusicCursor = null;
				tempMusicCursor = context.getContentResolver().query(MediaContentProviderConstants.CONTENT_URI_SONG, 
						new String[] { "_id", "file_path", "file_modify_time", "song_thumbnail_id" }, 
						null, 
						null, 
						"file_modify_time COLLATE NOCASE DESC");
				if (tempMusicCursor != null && tempMusicCursor.moveToFirst()) {
    				String sGenre = "";
    				// One retriever is reused for every song. setDataSource throws for a path it
    				// cannot open, and the catch turns that into a log entry.
    				MediaMetadataRetriever mmRetriever = new MediaMetadataRetriever();
					do {
						String sPhotoPath = tempMusicCursor.getString(tempMusicCursor.getColumnIndexOrThrow("file_path"));
						try {
	        				mmRetriever.setDataSource(sPhotoPath);
			        		sGenre = mmRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
			        		if (sGenre == null) { sGenre = "";}
			        		if (!sGenre.equals("")) {
			        			// tempGenreList limits each genre name to one insert per run. The
			        			// genre_id is the name's hashCode, the same value written into
			        			// each song of that genre below, which is how genreSQL joins them.
			        			// Example: two songs tagged Jazz add one genre row, and both songs
			        			// get the same id.
			        			if (!tempGenreList.contains(sGenre)) {
			        				tempGenreList.add(sGenre);
			        				
			        				ContentValues values = new ContentValues();
					   				values.put("genre_id", sGenre.hashCode());
					   				values.put("genre_name", sGenre);
					   				context.getContentResolver().insert(MediaContentProviderConstants.CONTENT_URI_GENRE, values);
			        			}
			        		}
						} catch (Exception e) {
							DebugMessage.w(TAG, ":: MediaMetadataRetriever --> Failed \n" + e);
						}
						
						int nPhotoID = tempMusicCursor.getInt(tempMusicCursor.getColumnIndexOrThrow("_id"));
						int nThumbID = tempMusicCursor.getInt(tempMusicCursor.getColumnIndexOrThrow("song_thumbnail_id"));
						// song_thumbnail_id is matched against the MediaStore album _ID, and that
						// album's ALBUM_ART path becomes the thumbnail.
						Cursor tempCursor =context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, 
								new String[]{ MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART }, 
								MediaStore.Audio.Albums._ID + " = ?", 
								new String[] { nThumbID +""}, 
								null);
						String sThumbNail = "";
						if(tempCursor != null && tempCursor.moveToFirst())
	    				{
        					sThumbNail = tempCursor.getString(tempCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
        					// A null ALBUM_ART, or a path whose file does not exist, leaves the
        					// thumbnail empty.
        					if (sThumbNail != null) {
        						File file = new File(sThumbNail);
        						if(file.exists()) {
        							sThumbNail = Uri.fromFile(file).toString();
        						} else {
        							sThumbNail = "";
        						}
        					} else {
        						sThumbNail = "";
        					}
        					tempCursor.close();
	    				}
						
						// Every song row gets its genre id. The thumbnail columns are added only
						// when art was found, so an existing stored path is never cleared by this
						// update.
						ContentValues values = new ContentValues();
						values.put("genre_id", sGenre.hashCode());
						if(!sThumbNail.equals("")) {
			   			   	values.put("song_thumbnail_path", sThumbNail);
			   			   	values.put("fw_thumbnail", 1);
						}
						context.getContentResolver().update(MediaContentProviderConstants.CONTENT_URI_SONG, 
								values, 
								"_id = ?" , 
								new String[] {  ""+nPhotoID });
							
					} while (tempMusicCursor.moveToNext());
					tempMusicCursor.close();
				}
				GlobalVariables.mbAudioScanning = false;
			}
	    }).start();
	}
	
	/**
	 * Queues one genre insert per list entry, duplicates included, using the name's hashCode as
	 * genre_id (the same id scheme updateLocalAudioDB uses), and sends them in one batch.
	 */
	public void insertGenreDB(Context context, ArrayList<String> genreList) {
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		for (int i = 0; i < genreList.size(); i++) {
			String sGenre = genreList.get(i);
			operationList.add(ContentProviderOperation.newInsert(MediaContentProviderConstants.CONTENT_URI_GENRE)
					.withValue("genre_id", sGenre.hashCode())
					.withValue("genre_name", sGenre)
					.build());
		}

		try {
			context.getContentResolver().applyBatch("jp.belviren.ministationair2", operationList);
		} catch (RemoteException e) {
			DebugMessage.w(TAG, ":: insertAllScanAudio2DB --> Failed \n" + e);
		} catch (OperationApplicationException e) {
			DebugMessage.w(TAG, ":: insertAllScanAudio2DB --> Failed \n" + e);
		}
	}
	
	/**
	 * Runs on a new thread over every video row, sorted by file name without case, and sets
	 * mbVideoScanning while it works. Unlike the photo passes it looks up every row, including
	 * rows that already have a path, and rewrites the path whenever MediaStore has an existing
	 * thumbnail file.
	 */
	public void updateLocalVideoDB(final Context context) {
	    new Thread(new Runnable() {
			public void run() {
				GlobalVariables.mbVideoScanning = true;
				Cursor tempPhotoCursor = null;
				tempPhotoCursor = context.getContentResolver().query(MediaContentProviderConstants.CONTENT_URI_VIDEO, 
						new String[] { "_id", "file_name", "video_thumbnail_id" }, 
						null, 
						null, 
						"file_name COLLATE NOCASE ASC"); 
				
				if(tempPhotoCursor != null && tempPhotoCursor.moveToFirst())
		    	{			    		
			    	do 
			    	{
			    		int nPhotoID = tempPhotoCursor.getInt(tempPhotoCursor.getColumnIndexOrThrow("_id"));
			        	int nThumbID = tempPhotoCursor.getInt(tempPhotoCursor.getColumnIndexOrThrow("video_thumbnail_id"));
			        	// video_thumbnail_id is matched against VIDEO_ID. The projection uses
			        	// Images.Thumbnails.DATA, which names the same _data column as
			        	// Video.Thumbnails.DATA.
			        	Cursor tempCursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, 
			        			new String[]{ MediaStore.Video.Thumbnails._ID,  MediaStore.Video.Thumbnails.VIDEO_ID, MediaStore.Images.Thumbnails.DATA}, 
			        			MediaStore.Video.Thumbnails.VIDEO_ID + " = ?", 
			        			new String[] { String.valueOf(nThumbID)}, 
								null);
			        	String sThumbNail = "";
			        	
        				if(tempCursor != null && tempCursor.moveToFirst())
        				{
                			sThumbNail = tempCursor.getString(tempCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
                			if (sThumbNail != null) {
                				File file = new File(sThumbNail);
                				if(new File(sThumbNail).exists()) {
                					sThumbNail = Uri.fromFile(file).toString();
                				} else {
                					sThumbNail = "";
                				}
                			} else {
                				sThumbNail = "";
                			}
                			
                			tempCursor.close();
        				}
        				
        				// With no file found and a known id, MediaStore is asked to build a micro
        				// thumbnail, so a later run can store its path.
        				if(sThumbNail.equals("")) {
        					if (nThumbID != -1) {
        						MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), nThumbID, MediaStore.Video.Thumbnails.MICRO_KIND, null);
        					}
	    	        	} else {
	    	        		ContentValues values = new ContentValues();
		   			   		values.put("video_thumbnail_path", sThumbNail);
		   			   		values.put("fw_thumbnail", 1);
		   			   		context.getContentResolver().update(MediaContentProviderConstants.CONTENT_URI_VIDEO, 
		   			   							values, 
		   			   							"_id = ?" , 
		   			   							new String[] { "" + nPhotoID });
        				}
			        	
			    	} while (tempPhotoCursor.moveToNext()); 
			    	tempPhotoCursor.close();
		    	}
				GlobalVariables.mbVideoScanning = false;
			}
	    }).start();
	}
			
	/**
	 * Stores one discovered device through the provider. register_id comes from getMACID();
	 * getMACIDFormCursor reads it back and deleteDiscoveryDataFromDB deletes by it. If insert
	 * returns null, calling getPath throws inside the try, and that is logged like any other
	 * failure.
	 */
	public void insertDiscoveryData2DB(Context context, DiscoveryData item) {
		ContentValues values = new ContentValues();
		values.put("register_id", item.getMACID());
		values.put("register_ip", item.getDeviceIP());
		values.put("register_mac_address", item.getMACAddress());
		values.put("register_ssid", item.getSSID());
		
		Uri returnUri;
		try {
			returnUri = context.getContentResolver().insert(MediaContentProviderConstants.CONTENT_URI_REGISTER, values);
			DebugMessage.i(TAG, ":: insertDiscoveryItem2DB --> Uri = " + returnUri.getPath());
		} catch (Exception e) {
			DebugMessage.i(TAG, ":: insertDiscoveryItem2DB --> Failed \n" + e);
		}
	}
	
	/**
	 * Builds a list of every registered device from the provider. The loop reads the current row
	 * and moves forward until the position equals the count. Example with 2 rows: row 0 is read
	 * and the cursor moves to 1, row 1 is read and it moves to 2, and 2 equals the count, so the
	 * loop stops. An empty or null cursor gives an empty list.
	 */
	public ArrayList<DiscoveryData> getRegisterDataFormQueryDB(Context context) {
		ArrayList<DiscoveryData> dlist = new ArrayList<DiscoveryData>();
		Cursor cursor = context.getContentResolver().query(MediaContentProviderConstants.CONTENT_URI_REGISTER, new String[]{ "register_ip", "register_mac_address", "register_ssid" }, null, null, null);
		if(cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				dlist.add(new DiscoveryData(cursor.getString(cursor.getColumnIndexOrThrow("register_ip")),
        				cursor.getString(cursor.getColumnIndexOrThrow("register_mac_address")),
        				cursor.getString(cursor.getColumnIndexOrThrow("register_ssid")), ""));
	    		cursor.moveToNext();						
	    	} while(cursor.getPosition() != cursor.getCount());
	    	cursor.close();
		} else {
			DebugMessage.i(TAG, ":: getDiscoveryDataListFormQueryDB --> cursor = null");
		}
		return dlist;
	}
	
	/**
	 * Unlike the list query above, this projection includes register_id, so getMACIDFormCursor can
	 * read it from the returned cursor. The caller owns the cursor and must close it.
	 */
	public Cursor getRegisterCursor(Context context) {
		Cursor cursor = context.getContentResolver().query(MediaContentProviderConstants.CONTENT_URI_REGISTER, new String[]{ "register_id", "register_ip", "register_mac_address", "register_ssid" }, null, null, null);
		if(cursor == null) {
			DebugMessage.w(TAG, ":: getRegisterCursor --> cursor = null");
		}
		return cursor;
	}
	
	/**
	 * Moves the caller's cursor, so other readers of the same cursor see the new position. An
	 * out-of-range position makes moveToPosition return false, and the read that follows throws.
	 */
	public int getMACIDFormCursor(Cursor cursor, int position) {
		cursor.moveToPosition(position);
		return cursor.getInt(cursor.getColumnIndexOrThrow("register_id"));
	}
	
	/**
	 * Moves to position and returns the address, MAC and SSID of that row. The register_id column
	 * is not part of the result.
	 */
	public DiscoveryData getRegisterDataFormCursor(Cursor cursor, int position) { 
		cursor.moveToPosition(position);
		String sIP = cursor.getString(cursor.getColumnIndexOrThrow("register_ip"));
		String sMAC = cursor.getString(cursor.getColumnIndexOrThrow("register_mac_address"));
		String sSSID = cursor.getString(cursor.getColumnIndexOrThrow("register_ssid"));
		return new DiscoveryData(sIP, sMAC, sSSID, "");
	}

	/**
	 * Deletes by the values of the sparse array, not its keys, so callers must store register ids
	 * as values. All deletes go in one batch.
	 */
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
	
	/**
	 * Downloads sourceDBPath with an Apache HTTP GET and writes the response body to targetDBPath.
	 * It returns true only when the status is 200. A malformed URI or an I/O failure shows the
	 * download-failed toast and returns false.
	 */
	public boolean downloadDriveDB(Context context, String sourceDBPath, String targetDBPath) {
		boolean bisSuccess = false;
		HttpClient mClient = new DefaultHttpClient();
		HttpGet mGet = new HttpGet();
		try {
			// The output file is opened before the request is sent, so the target is created or
			// truncated even when the request later fails.
			BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(targetDBPath));
			mGet.setURI(new URI(sourceDBPath));
			HttpResponse resp = mClient.execute(mGet);
			StatusLine statuLine = resp.getStatusLine();
			int respCode = statuLine.getStatusCode();
			Log.d("Test", "Statusline: " + statuLine);
			Log.d("Test", "Statuscode: " + respCode);
			HttpEntity entity = resp.getEntity();
			// The body is written for any status code; only the status code decides the return
			// value.
			entity.writeTo(bout);
			bout.flush();
			bout.close();

			// 405 and every code other than 200 leave the result false.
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

	/**
	 * Returns the day-group cursor built from pAlbumSQL. In drive mode it reads the drive photo
	 * file and otherwise the local photo table. An SQLiteException, such as a missing drive file,
	 * is logged and null is returned. The caller must close the cursor.
	 */
	public Cursor getPAlbumCursor(Context context) {
		SQLiteDatabase mDB = null;
		Cursor cursor = null;
		try {
			if (GlobalVariables.mbIsDrive) {
				if (mDrivePhotoDB != null) { mDrivePhotoDB.close(); mDrivePhotoDB = null; }
				// The drive file is reopened on every call, and any earlier handle is closed
				// first.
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

	/**
	 * Returns null for a closed cursor. Otherwise the day string becomes the album name and the
	 * count comes from pAlbumSQL; the id is fixed at -1 because day groups have no id of their
	 * own.
	 */
	public PAlbumData getPAlbumDataFormCursor(Cursor cursor, int pos) {
		PAlbumData data = null;
		if (cursor.isClosed()) return null;
		cursor.moveToPosition(pos);

		boolean isDrive = GlobalVariables.mbIsDrive; 
		int id = -1;
		String name = cursor.getString(cursor.getColumnIndexOrThrow("photo_exif_day")); 
		int count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
		data = new PAlbumData(isDrive, id, name, count);
		return data;
	}

	/**
	 * Returns four (path, orientation) pairs for a day's album cover. Paths sit at even indexes
	 * and orientations at odd ones, and unused pairs stay ("", 0). In drive mode each path is a
	 * thumbnail URL built from file_id with orientation 0. Locally, the stored path and EXIF
	 * orientation are used, or, on API level 10 and below, a path resolved from MediaStore.
	 */
	public Object[] getPAlbumThumbPath(Context context, String name, int count) {
		SQLiteDatabase mDB = null;
		Cursor cursorThumbPath = null;
		// Eight slots, so count must be 4 or less, or the loop writes past the end of the array.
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
				// On API level 10 and below the fw_thumbnail condition is left out, and each
				// photo's path is resolved from MediaStore below.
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

			// An empty result returns the default array, made of empty paths and orientation 0.
			if (cursorThumbPath == null || cursorThumbPath.getCount() < 1) 
				return thumbPath;
			cursorThumbPath.moveToFirst();
			// Example with count 3 and two matching rows: pairs 0 and 1 are filled, then
			// moveToNext fails, the loop breaks, and pair 2 stays ("", 0).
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
						// Looks up the MediaStore thumbnail of the photo's file path. If none is
						// found or its file is missing, the original photo's file URI is used
						// instead.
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

	/**
	 * Returns the stored thumbnail path for one photo id from the drive or local photo table. The
	 * result is "" when no row matches or when an SQLiteException is logged.
	 */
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
		// Moves the cursor to pos and reads its file_id. The cursor must contain a file_id column,
		// which every listing template provides.
		cursor.moveToPosition(pos);
		return cursor.getInt(cursor.getColumnIndexOrThrow("file_id"));
	}

	/**
	 * Builds a FinderData for a listing row, with an empty path. file_type holds
	 * FileType.getValue() as text; it is read as an int and used as an index into
	 * FileType.values(), so each type's value must equal its position in the enum. Folder, photo,
	 * video and audio are kept, and every other type becomes DOCUMENT.
	 */
	public Object getFileDataFromCursor(Cursor cursor, int pos) {
		FinderData data = null;
		if (cursor.isClosed()) return null;
		cursor.moveToPosition(pos);

		boolean isDrive = GlobalVariables.mbIsDrive; 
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

	/**
	 * Reads the row's file_id and resolves it through getAudioDataById, which reopens the drive
	 * music file in drive mode. If no song matches, the returned object holds the default fields.
	 */
	public AudioData getAudioDataFromFileCursor(Cursor cursor, int pos) {
		AudioData data = null;

		if (cursor.isClosed()) return null;
		cursor.moveToPosition(pos);

		int id = cursor.getInt(cursor.getColumnIndexOrThrow("file_id")); 
		data = getAudioDataById(id);
		return data;
	}

	/**
	 * Reads only the local folder table, whatever the drive flag says. Returns "" when the id has
	 * no row or the query fails.
	 */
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

	/**
	 * Returns the photos of one folder whose name contains searchKey, in the shape of the listing
	 * templates: five file columns plus file_type. In drive mode it opens the other-file database
	 * and attaches all three media files, even though only photo_db is queried. The caller must
	 * close the cursor.
	 */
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
					// Thirteen arguments; photo_db fills the schema part of the FROM clause.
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

	/**
	 * Returns the position of the row whose file_id equals id. If no row matches, the index has
	 * been increased once per row, so the result equals the row count. Example: 3 rows with no
	 * match return 3. A closed cursor returns 0. The method leaves the cursor at the matching row
	 * or past the last row.
	 */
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

	/**
	 * Builds a PhotoData from a listing row. The listing has no orientation column, so in local
	 * mode the orientation is fetched with a separate query by file_id; in drive mode it is 0. The
	 * image id is fixed at -1.
	 */
	public PhotoData getPhotoDataFromFileCursor(Cursor cursor, int pos) {
		PhotoData data = null;
		if (cursor.isClosed()) return null;
		cursor.moveToPosition(pos);

		boolean isDrive = GlobalVariables.mbIsDrive; 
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

		// Drive mode opens the other-file database, attaches all three media files, and queries
		// video_db.video_table. Local mode queries the local video_table. A failed open is logged
		// and null is returned.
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
					// keyword fills the ORDER BY clause and key fills the LIKE pattern, so both
					// strings become part of the SQL text.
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

		// Same search as getPhotoPlayerIndex: the index of the matching file_id, or the row count
		// when nothing matches. Example: 4 rows with the match at row 2 return 2. The loop reads a
		// row before testing moveToNext, so the cursor must contain at least one row.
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

		// The listing cursor has no thumbnail id or duration columns, so -1 and 0 fill the last
		// two VideoData arguments, in the slots where getVideoDataFormCursor passes thumbnail id
		// and duration.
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

		// Same pattern as getVideoCursorFormFile but for songs: song_db.song_table in drive mode
		// and song_table locally, filtered by name and ordered by keyword.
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
					// Thirteen arguments in drive mode; song_db is the schema prefix of the FROM
					// clause.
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

		// Returns the index of fw_file_id in the cursor, or the row count when no row matches,
		// like getVideoPlayerIndex.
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

		// Returns all photos of one EXIF day from the drive photo file or the local photo_table,
		// oldest first. The day must match the stored text exactly. Returns null after a logged
		// SQLiteException.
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

		// Returns null for a closed cursor or an index at or beyond the row count. Example: with 5
		// rows, index 5 returns null and index 4 reads the last row. Thumbnail id and orientation
		// are read only in local mode; drive rows get -1 and 0.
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

						// getImageQueryPath never returns null, so the equals call here cannot
						// fail on null.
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
		// Drive mode derives the thumbnail URL from the download URL by replacing every
		// DownloadByID with GetThumbnailByID; a URL without that token is returned unchanged.
		// Local mode looks up the stored path by exact file_path and returns "" when no row
		// matches.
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

		// Drive mode returns a download URL built from the id. Local mode returns the stored
		// file_path, or "" when no row matches. No SQLiteException is caught here, so a failed
		// local query reaches the caller.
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

		// Always 0 in drive mode, because the drive rows are not read. Locally it returns the
		// stored EXIF orientation, or 0 when the id has no row.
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

		// Runs artistSQL against the drive music file or the local tables. Each row is one artist
		// name that contains the search string, with its song count. Returns null after a logged
		// SQLiteException.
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
				// The argument order follows the three subqueries of artistSQL in turn, then the
				// join columns, the LIKE key, and the GROUP BY and ORDER BY column.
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

		// Returns null for a closed cursor. Otherwise it reads artist_id, artist_name and the song
		// count from the row at index.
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

		// Finds the first song with a thumbnail in any album of the artist. Drive mode turns its
		// file_id into a thumbnail URL; local mode returns its stored path. Returns "" when no
		// such song exists or the query fails.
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

		// Returns the songs of one artist whose title contains query, ordered by sortBy, with
		// album and artist names joined in. Drive mode reads the drive music file.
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
				// The table.column pairs in the arguments spell out song_table.album_id =
				// album_table.album_id, album_table.artist_id = artist_table.artist_id and
				// artist_table.artist_id = artistID.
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

	/**
	 * Get MAlbum life cycle
	 */
	public Cursor getMAlbumCursor(String searchKey) {
		// Returns albums whose name contains searchKey, each with its artist name, from the drive
		// music file or the local tables. Returns null after a logged SQLiteException.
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
		// Returns null for a closed cursor. Otherwise it reads album and artist ids and names from
		// the row at pos. The fifth MAlbumData argument is always 0.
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
		// Uses the first song of the album that has a thumbnail. Drive mode converts that song's
		// file_id into a thumbnail URL; local mode returns its stored path. Returns "" when there
		// is none.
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
		// Returns the songs of one album whose title contains searchKey, each carrying the album's
		// name and the given artist's name, ordered by sortOrder. Because of the LEFT JOIN, an
		// artistID with no row leaves artist_name null rather than dropping the songs.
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
		// Returns every song whose title contains searchKey, with its album and artist names, from
		// the drive music file or the local tables. Songs missing an album or artist row are left
		// out by the joins.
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
		// Returns null for a closed cursor or a position at or beyond the count. The cursor must
		// come from a query that provides the songSQL columns. Size and modify time are not in
		// those columns, so both are passed as 0.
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
		// Drive mode returns a download URL for the id. Local mode returns the stored file_path,
		// or "" when no row matches or the query fails.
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
		// Looks up one song by file_id with the full song, album and artist join and always
		// returns an AudioData. When no row matches or the query fails, ids are -1, texts are
		// empty and the duration is 0.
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
		// Drive mode builds a thumbnail URL from the song id. Local mode returns the stored
		// thumbnail path, or "" when the id has no row.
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
		// Drive mode turns the download URL into a thumbnail URL by token replacement, as
		// getPhotoThumbPathByPath does. Local mode reads the stored path by exact file_path.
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
					// An SQL error is caught here, so it is only logged, and the cursor stays null
					// and the result "".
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
		// Returns one row per genre with its song count, sorted by name, from the drive music file
		// or the local tables. The template has no search filter, so every genre with songs is
		// returned whatever searchKey holds.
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
		// Returns null for a closed cursor. Otherwise it reads genre id, name and song count from
		// the row at pos.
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
		// Uses the first song of the genre that has a thumbnail. Drive mode converts its file_id
		// into a thumbnail URL; local mode returns its stored path. Returns "" when there is none.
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
		// Returns the songs of one genre whose title contains searchKey, with album and artist
		// names joined in. The genre id is matched as quoted text against song_table.genre_id.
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

	/**
	 * Get video Cursor from database
	 * 
	 * @param filter
	 * @param order
	 * @return Cursor
	 */
	public Cursor getVideoCursor(String filter, String order) {
		// Returns all videos whose name contains filter, in the order given by order, from the
		// drive video file or the local video_table. Returns null after a logged SQLiteException.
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
		// Returns null for a closed cursor. Otherwise it reads the file columns and
		// video_duration. The thumbnail id is read only in local mode; drive rows get -1.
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
						// getVideoQueryPath returns "" rather than null, so the check below always
						// builds a File, and for "" that File does not exist.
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
		// Drive mode derives the thumbnail URL by replacing DownloadByID with GetThumbnailByID.
		// Local mode reads the stored path by exact file_path, and an SQL error there is only
		// logged.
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
		// Drive mode returns a download URL for the id. Local mode returns the stored file_path,
		// or "" when no row matches.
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
		// Reads the parent_folder_id of folderID from the drive other-file database. Local mode
		// opens nothing here, so mDB stays null and the result is 0.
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
					// Requires exactly one matching row; zero rows or duplicate folder ids leave
					// the result at 0.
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
		// Returns the folder_id of the single folder whose parent is "0" in the drive other-file
		// database. More than one such folder, or none, gives 0, and so does local mode, where no
		// database is opened.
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

		// Builds one listing query from the filter type and the drive flag. AUDIO, PHOTO and VIDEO
		// pair one media table with the subfolders; DOCUMENT pairs the other-file table with the
		// subfolders; every other type unions all five tables. filter and order are placed in the
		// SQL text.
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
			// photo, audio, video or document; others = all
			switch (type) {
			case AUDIO:
				if (loadFromDrive == true) {
					// Drive form: the media table in its attached database plus the subfolders of
					// folderID from the folder table of the main file. Subfolders report size 0
					// and their own id as file_id.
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
					// Local form: the same arguments minus the schema name, because the local
					// database holds every table.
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
			case PHOTO:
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
			case VIDEO:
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
			// other_table and folder_table sit in the database that is opened in either mode, so
			// one template and one argument list serve both.
			case DOCUMENT:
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
					// Five argument blocks in UNION order: other, photo, song, video, then
					// folders. The photo, song and video tables are given bare names because
					// fileAllSQL already prefixes photo_db, song_db and video_db.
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
				// If the open above failed, mDB is still null, this block is skipped, and null is
				// returned.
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

    /**
     * 获取服务器指定文件夹下所有文件和子文件夹的信息
     *
     * @return FinderData 列表
     */
    public ArrayList<Object> getFolderList(int folderId) {
        // Always reads the drive files, whatever the drive flag says, and turns every row of the
        // unfiltered five-way union into a FinderData marked as coming from the drive. Types other
        // than folder, photo, audio and video become DOCUMENT, and the result is empty when the
        // files cannot be opened.
        Cursor fileCursor;
        ArrayList<Object> stFinderDataList = new ArrayList<Object>();
        try {
            if (mDriveFileDB != null) {
                mDriveFileDB.close();
                mDriveFileDB = null;
            }

            mDriveFileDB = SQLiteDatabase.openDatabase(GlobalVariables.msAndroidInternalPath + "/WiFiDAS/qwifi_other.sqlite", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            mDriveFileDB.execSQL("ATTACH DATABASE \"" + GlobalVariables.msAndroidInternalPath + "/WiFiDAS/qwifi_photo.sqlite\" AS photo_db");
            mDriveFileDB.execSQL("ATTACH DATABASE \"" + GlobalVariables.msAndroidInternalPath + "/WiFiDAS/qwifi_music.sqlite\" AS song_db");
            mDriveFileDB.execSQL("ATTACH DATABASE \"" + GlobalVariables.msAndroidInternalPath + "/WiFiDAS/qwifi_video.sqlite\" AS video_db");

            SQLiteDatabase db = mDriveFileDB;
            if ( db != null ) {
                // one block of arguments each for the other, photo, song, video and folder tables
                fileCursor = db.rawQuery(String.format(fileAllSQL2,
                                "folder_id",
                                "file_id",
                                "file_name",
                                "file_size",
                                "file_modify_time",
                                GlobalVariables.FileType.DOCUMENT.getValue(),
                                "other_table",
                                "folder_id",
                                folderId,

                                "folder_id",
                                "file_id",
                                "file_name",
                                "file_size",
                                "file_modify_time",
                                GlobalVariables.FileType.PHOTO.getValue(),
                                "photo_table",
                                "folder_id",
                                folderId,

                                "folder_id",
                                "file_id",
                                "file_name",
                                "file_size",
                                "file_modify_time",
                                GlobalVariables.FileType.AUDIO.getValue(),
                                "song_table",
                                "folder_id",
                                folderId,

                                "folder_id",
                                "file_id",
                                "file_name",
                                "file_size",
                                "file_modify_time",
                                GlobalVariables.FileType.VIDEO.getValue(),
                                "video_table",
                                "folder_id",
                                folderId,

                                "folder_id",
                                "folder_id",
                                "folder_name",
                                "file_size",
                                "folder_modify_time",
                                GlobalVariables.FileType.FOLDER.getValue(),
                                "folder_table",
                                "parent_folder_id",
                                folderId),
                        null);

                if (fileCursor == null) {
                    DebugMessage.w(TAG, ":: getFileCursor --> cursor = null");
                } else {
                    int itemCount = fileCursor.getCount();
                    if (itemCount > 0) {
                        fileCursor.moveToFirst();
                        FinderData mFinderData;
                        do {
                            // file_type is used as an index into FileType.values(), so each type's
                            // value must equal its position in the enum.
                            GlobalVariables.FileType mFileType = GlobalVariables.FileType.values()[fileCursor.getInt(fileCursor.getColumnIndexOrThrow("file_type"))];
                            String fileName = fileCursor.getString(fileCursor.getColumnIndexOrThrow("file_name"));
                            int folderID = fileCursor.getInt(fileCursor.getColumnIndexOrThrow("folder_id"));
                            int fileID = fileCursor.getInt(fileCursor.getColumnIndexOrThrow("file_id"));
                            long fileSize = fileCursor.getLong(fileCursor.getColumnIndexOrThrow("file_size"));
                            long fileModifyTime = fileCursor.getLong(fileCursor.getColumnIndexOrThrow("file_modify_time"));
                            GlobalVariables.FileType fileType = GlobalVariables.FileType.FOLDER;
                            switch (mFileType) {
                                case FOLDER:
                                    fileType = GlobalVariables.FileType.FOLDER;
                                    break;
                                case AUDIO:
                                    fileType = GlobalVariables.FileType.AUDIO;
                                    break;
                                case VIDEO:
                                    fileType = GlobalVariables.FileType.VIDEO;
                                    break;
                                case PHOTO:
                                    fileType = GlobalVariables.FileType.PHOTO;
                                    break;
                                default:
                                    fileType = GlobalVariables.FileType.DOCUMENT;
                                    break;
                            }
                            // Drive entries carry an empty path; callers identify them by folder
                            // and file id.
                            mFinderData = new FinderData(true, fileType, folderID, fileID, "", fileName, fileSize, fileModifyTime);
                            stFinderDataList.add(mFinderData);
                        } while (fileCursor.moveToNext());
                    }

                    fileCursor.close();
                }
            }

        } catch (SQLiteException e) {
            DebugMessage.w(TAG, ":: getFileCursor Failed--> " + e);

        }

        return stFinderDataList;
    }

    /**
     * Reads a folder name from the drive other-file database or the local folder table. It returns
     * the name only when exactly one row matches, and "" otherwise.
     */
    public String getFolderName(int folderId) {
        Cursor folderCursor;
        String folderName = "";
        SQLiteDatabase db = null;
        try {
            if ( GlobalVariables.mbIsDrive ) {
                if (mDriveFileDB != null) {
                    mDriveFileDB.close();
                    mDriveFileDB = null;
                }
                mDriveFileDB = SQLiteDatabase.openDatabase(GlobalVariables.msAndroidInternalPath + "/WiFiDAS/qwifi_other.sqlite", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                mDriveFileDB.execSQL("ATTACH DATABASE \"" + GlobalVariables.msAndroidInternalPath + "/WiFiDAS/qwifi_photo.sqlite\" AS photo_db");
                mDriveFileDB.execSQL("ATTACH DATABASE \"" + GlobalVariables.msAndroidInternalPath + "/WiFiDAS/qwifi_music.sqlite\" AS song_db");
                mDriveFileDB.execSQL("ATTACH DATABASE \"" + GlobalVariables.msAndroidInternalPath + "/WiFiDAS/qwifi_video.sqlite\" AS video_db");

                db = mDriveFileDB;
            } else {
                mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();

                db = mLocalDB;
            }

            if (db != null) {
                folderCursor = db.rawQuery(
                        String.format(folderNameSQL,
                                "folder_name",
                                "folder_table",
                                "folder_id",
                                folderId),
                        null);

                if (folderCursor != null && folderCursor.moveToFirst()) {
                    if (folderCursor.getCount() == 1) {
                        folderName = folderCursor.getString(folderCursor.getColumnIndexOrThrow("folder_name"));
                    }

                    folderCursor.close();
                }

                if (folderCursor == null) {
                    DebugMessage.w(TAG, ":: getFolderName --> cursor = null");
                }
            }
        } catch (SQLiteException e) {
            DebugMessage.w(TAG, ":: getFolderName Failed--> " + e);
        }
        return folderName;
    }

    /**
     * Reads the local transferring table directly, in _id order. It returns null and logs if the
     * query fails; the caller owns the cursor.
     */
    public Cursor getTransferCursor() {
        Cursor transferCursor = null;
        SQLiteDatabase db = null;
        mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();

        if (mLocalDB != null) {
            db = mLocalDB;
            try {
                transferCursor = db.rawQuery(
                        String.format(transferSQL,
                                "transferring",
                                "_id"),
                        null);
            } catch (SQLiteException e) {
                DebugMessage.e(TAG, "getTransferCursor Failed---> " + e);
            }
        }

        if (transferCursor == null) {
            DebugMessage.w(TAG, ":: getTransferCursor --> cursor = null");
        }

        return transferCursor;
    }

    /**
     * Queries any transfer URI through the provider with all columns and the given sort order.
     * Returns null when the provider does.
     */
    public Cursor getTransferCursor(Context context, Uri uri, String sortOrder) {
        Cursor mCursor = context.getContentResolver().query(uri, null, null, null, sortOrder);
        if (mCursor == null) {
            DebugMessage.i(TAG, ":: getTransferCursor --> cursor = null");
        }
        return mCursor;
    }

    /**
     * Returns null for a null cursor or a position at or beyond the count. Only the stored text
     * "1" counts as true for the cut, source and target flags. transfer_type is used as an index
     * into FileType.values().
     */
    public TransferItem getTransferItemFormCursor(Cursor cursor, int position) {
        TransferItem mTransferItem = null;

        if (cursor != null && cursor.getCount() > position) {
            cursor.moveToPosition(position);
            mTransferItem = new TransferItem(
                    cursor.getString(cursor.getColumnIndexOrThrow("_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("transfer_iscut")).equals("1"),
                    GlobalVariables.FileType.values()[cursor.getInt(cursor.getColumnIndexOrThrow("transfer_type"))],
                    cursor.getString(cursor.getColumnIndexOrThrow("transfer_source")),
                    cursor.getString(cursor.getColumnIndexOrThrow("transfer_sourcefrom")).equals("1"),
                    cursor.getString(cursor.getColumnIndexOrThrow("transfer_target")),
                    cursor.getString(cursor.getColumnIndexOrThrow("transfer_targetto")).equals("1"),
                    cursor.getString(cursor.getColumnIndexOrThrow("transfer_name")),
                    cursor.getString(cursor.getColumnIndexOrThrow("transfer_status")),
                    cursor.getString(cursor.getColumnIndexOrThrow("transfer_successful")),
                    cursor.getString(cursor.getColumnIndexOrThrow("transfer_failed")));
        }
        return mTransferItem;
    }

    /**
     * The three flags are put as Boolean values. The readers above treat only the stored text "1"
     * as true, so the table must keep them as 1 and 0. A null Uri from insert makes getPath throw,
     * and that is logged inside the catch.
     */
    public void insertTransferItem2DB(Context context, Uri uri, TransferItem mTransferItem) {
        ContentValues values = new ContentValues();

        values.put("transfer_iscut", mTransferItem.isCut());
        values.put("transfer_type", mTransferItem.getType().getValue());
        values.put("transfer_source", mTransferItem.getSource());
        values.put("transfer_sourcefrom", mTransferItem.sourceIsDrive());
        values.put("transfer_target", mTransferItem.getTarget());
        values.put("transfer_targetto", mTransferItem.targetIsDrive());
        values.put("transfer_name", mTransferItem.getName());
        values.put("transfer_status", mTransferItem.getStatus());
        values.put("transfer_successful", mTransferItem.getSuccessful());
        values.put("transfer_failed", mTransferItem.getFailed());

        try {
            Uri returnUri = context.getContentResolver().insert(uri, values);
            DebugMessage.i(TAG, ":: insertTransferItem2DB --> Uri = " + returnUri.getPath());
        } catch (Exception e) {
            DebugMessage.i(TAG, ":: insertTransferItem2DB --> Failed \n" + e);
        }
    }

    /**
     * Deletes the transfer row with the given _id through the provider. The logged number is the
     * count of rows deleted, which is 0 when the id is unknown.
     */
    public void deleteTransferItemFromDB(Context context, Uri uri, String id) {
        try {
            String where = "_id = ?";
            String[] selectionArgs = {id};
            int iReturn = context.getContentResolver().delete(uri, where, selectionArgs);
            DebugMessage.i(TAG, ":: deleteTransferItemFromDB --> Uri = " + iReturn);
        } catch (Exception e) {
            DebugMessage.i(TAG, ":: deleteTransferItemFromDB --> Failed \n" + e);
        }
    }

    /**
     * Reads one transfer row by _id, closes the cursor in every case, and returns null when no row
     * matches.
     */
    public TransferItem getTransferItemFormTransferCursorID(Context context, Uri uri, String transferID, String sortOrder) {
        TransferItem mTransferItem = null;
        String selection = "_id = ?";
        String[] selectionArgs = {transferID};
        Cursor transferCursor = context.getContentResolver().query(uri, null, selection, selectionArgs, sortOrder);

        if (transferCursor != null && transferCursor.getCount() > 0) {
            transferCursor.moveToFirst();
            mTransferItem = new TransferItem(
                    transferCursor.getString(transferCursor.getColumnIndexOrThrow("_id")),
                    transferCursor.getString(transferCursor.getColumnIndexOrThrow("transfer_iscut")).equals("1"),
                    GlobalVariables.FileType.values()[transferCursor.getInt(transferCursor.getColumnIndexOrThrow("transfer_type"))],
                    transferCursor.getString(transferCursor.getColumnIndexOrThrow("transfer_source")),
                    transferCursor.getString(transferCursor.getColumnIndexOrThrow("transfer_sourcefrom")).equals("1"),
                    transferCursor.getString(transferCursor.getColumnIndexOrThrow("transfer_target")),
                    transferCursor.getString(transferCursor.getColumnIndexOrThrow("transfer_targetto")).equals("1"),
                    transferCursor.getString(transferCursor.getColumnIndexOrThrow("transfer_name")),
                    transferCursor.getString(transferCursor.getColumnIndexOrThrow("transfer_status")),
                    transferCursor.getString(transferCursor.getColumnIndexOrThrow("transfer_successful")),
                    transferCursor.getString(transferCursor.getColumnIndexOrThrow("transfer_failed")));
        }

        if (transferCursor != null) {
            transferCursor.close();
        } else {
            DebugMessage.i(TAG, ":: getTransferItemFormQueryDB --> cursor = null");
        }

        return mTransferItem;
    }

    /**
     * Returns -1 in drive mode, for a file whose type is not photo, audio or video, and for a path
     * with no row. Otherwise it returns the file_id of the row whose file_path equals the absolute
     * path.
     */
    public int getFileIdFromLocalDB(boolean isDrive, File filePath) {
        Cursor cursor;
        SQLiteDatabase db;
        int fileID = -1;

        try {

            if (isDrive) {
                return fileID;

            } else {

                mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
                db = mLocalDB;

                if (db != null) {
                    GlobalVariables.FileType type = localAPI.getTypeFromFile(filePath);
                    String path = filePath.getAbsolutePath();

                    cursor = null;

                    if (type.equals(GlobalVariables.FileType.PHOTO)) {
                        cursor = db.rawQuery("SELECT * FROM photo_table WHERE file_path = ? ", new String[]{path});

                    } else if (type.equals(GlobalVariables.FileType.AUDIO)) {
                        cursor = db.rawQuery("SELECT * FROM song_table WHERE file_path = ? ", new String[]{path});

                    } else if (type.equals(GlobalVariables.FileType.VIDEO)) {
                        cursor = db.rawQuery("SELECT * FROM video_table WHERE file_path = ? ", new String[]{path});
                    }

                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        fileID = cursor.getInt(cursor.getColumnIndexOrThrow("file_id"));
                        cursor.close();
                    }
                }
            }
        } catch (SQLiteException e) {
            DebugMessage.w(TAG, ":: getFileIdFromLocalDB Failed--> " + e);
        }
        return fileID;
    }

    /**
     * Deletes the photo rows with this file_id from the drive photo file or the local photo_table.
     * Nothing else is removed, and a failure is only logged.
     */
    public void removeFromPhotoDB(boolean isDrive, int fileId) {
        SQLiteDatabase db = null;
        try {
            if (isDrive) {
                if (mDrivePhotoDB != null) {
                    mDrivePhotoDB.close();
                    mDrivePhotoDB = null;
                }

                mDrivePhotoDB = SQLiteDatabase.openDatabase(GlobalVariables.msAndroidInternalPath + "/WiFiDAS/qwifi_photo.sqlite", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                db = mDrivePhotoDB;
            } else {
                mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
                db = mLocalDB;
            }

            if (db != null) {
                db.delete(
                        "photo_table",
                        "file_id = ?",
                        new String[]{Integer.toString(fileId)});
            }
        } catch (SQLiteException e) {
            DebugMessage.w(TAG, ":: removeFromPhotoDB Failed--> " + e);

        }
    }

    /**
     * Deletes one song and then removes album, artist and genre rows that no longer have any song.
     * In drive mode it works on the drive music file, otherwise on the local tables, and all steps
     * run on the same handle.
     */
    public void removeFromAudioDB(boolean isDrive, int fileId) {
        SQLiteDatabase db = null;

        try {
            if (isDrive) {

                if (mDriveAudioDB != null) {
                    mDriveAudioDB.close();
                    mDriveAudioDB = null;
                }

                mDriveAudioDB = SQLiteDatabase.openDatabase(GlobalVariables.msAndroidInternalPath + "/WiFiDAS/qwifi_music.sqlite", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                db = mDriveAudioDB;
            } else {
                mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
                db = mLocalDB;
            }

            Cursor cursor;
            Cursor cursor0;

            int album_id = -1;
            int artist_id = -1;
            int genre_id = -1;

            if (db != null) {
                // album_id and genre_id are read before the song row is deleted, because the steps
                // below need them. If no song matches, both stay -1 and the checks run against id
                // -1.
                cursor = db.rawQuery("SELECT * FROM song_table WHERE file_id = ? ", new String[]{Integer.toString(fileId)});

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    album_id = cursor.getInt(cursor.getColumnIndexOrThrow("album_id"));
                    genre_id = cursor.getInt(cursor.getColumnIndexOrThrow("genre_id"));
                    cursor.close();
                }

                db.delete(
                        "song_table",
                        "file_id = ?",
                        new String[]{Integer.toString(fileId)});

                // the album, artist and genre rows go once no song refers to them any more
                boolean tb_retured = true;

                // Example: deleting the last song of album 12 gives a count of 0, so album 12 is
                // removed, followed by its artist if no other album uses that artist. If another
                // song remains in album 12, the count is 1 and the album stays.
                cursor0 = db.rawQuery("SELECT COUNT(*) as tal_count FROM song_table WHERE album_id = ? ", new String[]{Integer.toString(album_id)});
                if (cursor0 != null & (cursor0.getCount() > 0)) {
                    cursor0.moveToFirst();
                    tb_retured = cursor0.getInt(0) == 0;
                    cursor0.close();
                }

                if (tb_retured) {
                    // The artist id must be taken from the album row before that row is deleted.
                    cursor = db.rawQuery("SELECT * FROM album_table WHERE album_id = ? ", new String[]{Integer.toString(album_id)});
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        artist_id = cursor.getInt(cursor.getColumnIndexOrThrow("artist_id"));
                        cursor.close();
                    }

                    db.delete(
                            "album_table",
                            "album_id = ? ",
                            new String[]{Integer.toString(album_id)});

                    tb_retured = true;

                    cursor0 = db.rawQuery("SELECT COUNT(*) as tal_count FROM album_table WHERE artist_id = ? ", new String[]{Integer.toString(artist_id)});
                    if (cursor0 != null && (cursor0.getCount() > 0)) {
                        cursor0.moveToFirst();
                        tb_retured = cursor0.getInt(0) == 0;
                        cursor0.close();
                    }

                    if (tb_retured) {
                        db.delete(
                                "artist_table",
                                "artist_id = ? ",
                                new String[]{Integer.toString(artist_id)});
                    }
                }

                // The genre check runs whether or not the album was removed.
                tb_retured = true;

                cursor0 = db.rawQuery("SELECT COUNT(*) as tal_count FROM song_table WHERE genre_id = ? ", new String[]{Integer.toString(genre_id)});
                if (cursor0 != null && (cursor0.getCount() > 0)) {
                    cursor0.moveToFirst();
                    tb_retured = cursor0.getInt(0) == 0;

                    cursor0.close();
                }

                if (tb_retured) {
                    db.delete(
                            "genre_table",
                            "genre_id = ? ",
                            new String[]{Integer.toString(genre_id)});
                }
            }
        } catch (SQLiteException e) {
            DebugMessage.w(TAG, ":: removeFromAudioDB Failed--> " + e);

        }
    }

    /**
     * Deletes the video rows with this file_id from the drive video file or the local video_table.
     * A failure is only logged.
     */
    public void removeFromVideoDB(boolean isDrive, int fileId) {

        SQLiteDatabase db = null;
        try {
            if (isDrive) {
                if (mDriveVideoDB != null) {
                    mDriveVideoDB.close();
                    mDriveVideoDB = null;
                }
                mDriveVideoDB = SQLiteDatabase.openDatabase(GlobalVariables.msAndroidInternalPath + "/WiFiDAS/qwifi_video.sqlite", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                db = mDriveVideoDB;
            } else {
                mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
                db = mLocalDB;
            }

            if (db != null) {
                db.delete(
                        "video_table",
                        "file_id = ?",
                        new String[]{Integer.toString(fileId)});
            }
        } catch (SQLiteException e) {
            DebugMessage.w(TAG, ":: removeFromVideoDB Failed--> " + e);

        }
    }

	/**
	 * Adds one newly scanned file to the local tables. The file type decides which MediaStore
	 * lookup and which direct insert are used; other types are ignored. The inserts write through
	 * mLocalDB, so it must already hold a handle.
	 */
	public void scanCompletedInsert2LocalDB(Context context, String mediaPath) {
		GlobalVariables.FileType fileType = localAPI.getTypeFromFile(new File(mediaPath));
		switch (fileType) {
		case AUDIO:
			ScanAudioData audioData = getScanAudioDataByPath(context, mediaPath);
			insertAudioData2DB(context, audioData);
			break;
		case VIDEO:
			ScanVideoData videoData = getScanVideoDataByPath(context, mediaPath);
			insertVideoData2DB(context, videoData);
			break;
		case PHOTO:
			ScanPhotoData photoData = getScanPhotoDataByPath(context, mediaPath);
			insertPhotoData2DB(context, photoData);
			break;
		default:
			break;
		}
	}

	public ScanPhotoData getScanPhotoDataByPath(Context context, String filePath) {
		int imageID = -1;
		String name = "";
		String path = "";
		long size = 0;
		long date = 0;
		String thumbPath = "";
		int orientation = 0;

		Cursor cursorPhoto = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "_display_name", "_data", "_size", "datetaken", "orientation" }, "_data = ?", new String[] { filePath }, MediaStore.Images.Media.DISPLAY_NAME);
		if (cursorPhoto != null && cursorPhoto.moveToFirst()) {
			do {
				imageID = cursorPhoto.getInt(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				name = cursorPhoto.getString(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
				path = cursorPhoto.getString(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				size = cursorPhoto.getLong(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
				date = cursorPhoto.getLong(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
				orientation = cursorPhoto.getInt(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION));

				// thumbPath is still empty on the first row, so the lookup runs at least once.
				// Once a row yields an existing thumbnail file, later rows skip this block.
				if (thumbPath.equals("")) {
					if (thumbPath.equals("")) {
						// Makes the media store create the thumbnail so the query below can find it
						MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageID, MediaStore.Images.Thumbnails.MICRO_KIND, null);
					}
					Cursor cursorThumbnail = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[] { "_id", "image_id", "_data" }, "image_id = ?", new String[] { "" + imageID }, null);
					if (cursorThumbnail != null && cursorThumbnail.moveToFirst()) {
						thumbPath = cursorThumbnail.getString(cursorThumbnail.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
						if (thumbPath != null) {
							File fThumb = new File(thumbPath);
							if (new File(thumbPath).exists()) {
								thumbPath = Uri.fromFile(fThumb).toString();
							} else {
								thumbPath = "";
							}
						} else {
							thumbPath = "";
						}
						cursorThumbnail.close();
					}
				}
			} while (cursorPhoto.moveToNext());
			cursorPhoto.close();
		}
		return new ScanPhotoData(name, path, size, date, imageID, thumbPath, orientation);
	}

	/**
	 * Writes one row straight into photo_table through mLocalDB, bypassing the provider. insert
	 * returns the new row id, or -1 when SQLite rejects the row. A null mLocalDB throws inside the
	 * try, so the failure is only logged.
	 */
	private void insertPhotoData2DB(Context context, ScanPhotoData item) {
		boolean bFwThumb = true;
		long returnValue = 0;
		ContentValues values = new ContentValues();
		String thumbnail = item.getThumbPath();
		if (thumbnail.equals("")) {
			bFwThumb = false;
		}
		values.put("folder_id", item.getFolderID());
		values.put("file_id", item.getFileID());
		values.put("file_name", item.getName());
		values.put("file_path", item.getPath());
		values.put("file_size", item.getSize());
		values.put("file_modify_time", item.getDate());
		values.put("photo_thumbnail_id", item.getThumbID());
		values.put("photo_thumbnail_path", thumbnail);
		values.put("photo_exif_orientation", item.getOrientation());
		values.put("photo_exif_year", item.getPhotoEXITYear());
		values.put("photo_exif_month", item.getPhotoEXIFMonth());
		values.put("photo_exif_day", item.getPhotoEXIFDay());
		values.put("fw_thumbnail", bFwThumb ? 1 : 0);
		try {
			returnValue = mLocalDB.insert("photo_table", null, values);
			DebugMessage.i(TAG, ":: insertPhotoData2DB --> Uri = " + returnValue);
		} catch (Exception e) {
			DebugMessage.w(TAG, ":: insertPhotoData2DB --> Failed \n" + e);
		}
	}

	/**
	 * Reads the MediaStore audio row for filePath, takes the genre from the file with
	 * MediaMetadataRetriever, and takes the album art from the MediaStore album matching ALBUM_ID.
	 * The duration is returned in whole seconds. If MediaStore has no row, the result holds empty
	 * strings, zeros and album id -1.
	 */
	public ScanAudioData getScanAudioDataByPath(Context context, String filePath) {
		String name = "";
		String path = "";
		long size = 0;
		long date = 0;
		String thumbPath = "";
		String title = "";
		int duration = 0;
		String albumName = "";
		String artistName = "";
		String genreName = "";
		int year = 0;
		int albumID = -1;
		MediaMetadataRetriever mmRetriever = null;

		Cursor cursorAudio = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "_display_name", "_data", "_size", "date_modified", "title", "duration", "album", "artist", "year", "album_id" }, "_data = ?", new String[] { filePath }, MediaStore.Audio.Media.DISPLAY_NAME);
		if (cursorAudio != null && cursorAudio.moveToFirst()) {
			mmRetriever = new MediaMetadataRetriever();
			do {
				albumID = cursorAudio.getInt(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID));
				name = cursorAudio.getString(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
				path = cursorAudio.getString(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
				size = cursorAudio.getLong(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE));
				date = cursorAudio.getLong(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATE_MODIFIED)) * 1000;
				title = cursorAudio.getString(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE));
				duration = cursorAudio.getInt(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION));
				albumName = cursorAudio.getString(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM));
				artistName = cursorAudio.getString(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST));
				year = cursorAudio.getInt(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.YEAR));
				try {
					mmRetriever.setDataSource(path);
					genreName = mmRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
					if (genreName == null)
						genreName = "";
				} catch (Exception e) {
					DebugMessage.w(TAG, ":: MediaMetadataRetriever --> Failed \n" + e);
				}

				// Album art is looked up only while no path has been found, so with several
				// matching rows the first existing art file is kept.
				if (thumbPath.equals("")) {
					Cursor cursorThumbnail = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Albums._ID, MediaStore.Audio.AlbumColumns.ALBUM_ART }, "_id = ?", new String[] { "" + albumID }, null);
					if (cursorThumbnail != null && cursorThumbnail.moveToFirst()) {
						thumbPath = cursorThumbnail.getString(cursorThumbnail.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART));
						if (thumbPath != null) {
							File fThumb = new File(thumbPath);
							if (fThumb.exists()) {
								thumbPath = Uri.fromFile(fThumb).toString();
							} else {
								thumbPath = "";
							}
						} else {
							thumbPath = "";
						}
						cursorThumbnail.close();
					}
				}
			} while (cursorAudio.moveToNext());
			cursorAudio.close();
		}
		return new ScanAudioData(name, path, size, date, albumID, thumbPath, title, duration / 1000, albumName, artistName, genreName, year);
	}

	/**
	 * Inserts the song, then album, artist and genre rows for a single item, each directly into
	 * mLocalDB. Empty album, artist or genre names add no row.
	 */
	private void insertAudioData2DB(Context context, ScanAudioData item) {
		boolean bFwThumb = true;
		long returnValue = 0;
		ContentValues values = new ContentValues();
		ArrayList<String> alAlbum = new ArrayList<String>();
		ArrayList<String> alArtist = new ArrayList<String>();
		ArrayList<String> alGenre = new ArrayList<String>();

		String thumbnail = item.getThumbPath();
		if (thumbnail.equals("")) {
			bFwThumb = false;
		}
		values.put("folder_id", item.getFolderID());
		values.put("file_id", item.getFileID());
		values.put("file_name", item.getName());
		values.put("file_path", item.getPath());
		values.put("file_size", item.getSize());
		values.put("file_modify_time", item.getDate());
		values.put("song_thumbnail_id", item.getThumbID());
		values.put("song_thumbnail_path", thumbnail);
		values.put("song_title", item.getTitle());
		values.put("song_duration", item.getDuration());
		values.put("album_id", item.getAlbumID());
		values.put("genre_id", item.getGenreID());
		values.put("fw_thumbnail", bFwThumb ? 1 : 0);
		try {
			returnValue = mLocalDB.insert("song_table", null, values);
			DebugMessage.i(TAG, ":: insertAudioData2DB: Song --> Uri = " + returnValue);
		} catch (Exception e) {
			DebugMessage.w(TAG, ":: insertAudioData2DB: Song --> Failed \n" + e);
		}

		// An album is stored only when its name is non-empty. Its key combines album name and
		// artist name, as in insert2AudioDB.
		if (!item.getAlbumName().equals("")) {
			// An album is identified by its name together with its artist
			String album = item.getAlbumName() + item.getArtistName();
			if (!alAlbum.contains(album)) {
				values = new ContentValues();
				values.put("album_id", item.getAlbumID());
				values.put("album_name", item.getAlbumName());
				values.put("album_year", item.getYear());
				values.put("artist_id", item.getArtistID());
				alAlbum.add(album);
				try {
					returnValue = mLocalDB.insert("album_table", null, values);
					DebugMessage.i(TAG, ":: insertAudioData2DB: Album --> Uri = " + returnValue);
				} catch (Exception e) {
					DebugMessage.w(TAG, ":: insertAudioData2DB: Album --> Failed \n" + e);
				}
			}
		}

		if (!item.getArtistName().equals("") && !alArtist.contains(item.getArtistName())) {
			values = new ContentValues();
			values.put("artist_id", item.getArtistID());
			values.put("artist_name", item.getArtistName());
			alArtist.add(item.getArtistName());
			try {
				returnValue = mLocalDB.insert("artist_table", null, values);
				DebugMessage.i(TAG, ":: insertAudioData2DB: Artist --> Uri = " + returnValue);
			} catch (Exception e) {
				DebugMessage.w(TAG, ":: insertAudioData2DB: Artist --> Failed \n" + e);
			}
		}

		if (!item.getGenreName().equals("") && !alGenre.contains(item.getGenreName())) {
			values = new ContentValues();
			values.put("genre_id", item.getGenreID());
			values.put("genre_name", item.getGenreName());
			alGenre.add(item.getGenreName());
			try {
				returnValue = mLocalDB.insert("genre_table", null, values);
				DebugMessage.i(TAG, ":: insertAudioData2DB: Genre --> Uri = " + returnValue);
			} catch (Exception e) {
				DebugMessage.w(TAG, ":: insertAudioData2DB: Genre --> Failed \n" + e);
			}
		}
	}

	/**
	 * Reads the MediaStore video row for filePath and asks MediaStore for its micro thumbnail. If
	 * MediaStore has no row, it falls back to the file itself for name, size and date and leaves
	 * id -1 and duration 0.
	 */
	public ScanVideoData getScanVideoDataByPath(Context context, String filePath) {
		String name = "";
		String path = "";
		long size = 0;
		long date = 0;
		String thumbPath = "";
		String title = "";
		int duration = 0;
		int videoID = -1;

		Cursor cursorVideo = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "_display_name", "title", "_data", "_size", "datetaken", "duration" }, "_data = ?", new String[] { filePath }, MediaStore.Video.Media.DISPLAY_NAME);
		if (cursorVideo != null && cursorVideo.moveToFirst()) {
			videoID = cursorVideo.getInt(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
			name = cursorVideo.getString(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
			title = cursorVideo.getString(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
			path = cursorVideo.getString(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
			size = cursorVideo.getLong(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
			date = cursorVideo.getLong(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
			duration = cursorVideo.getInt(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

			if (thumbPath.equals("")) {
				if (thumbPath.equals("")) {
					// Makes the media store create the thumbnail so the query below can find it
					MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), videoID, MediaStore.Video.Thumbnails.MICRO_KIND, null);
				}
				Cursor cursorThumbnail = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[] { "_id", "video_id", "_data" }, "video_id = ?", new String[] { "" + videoID }, null);
				if (cursorThumbnail != null && cursorThumbnail.moveToFirst()) {
					thumbPath = cursorThumbnail.getString(cursorThumbnail.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
					if (thumbPath != null) {
						File fThumb = new File(thumbPath);
						if (new File(thumbPath).exists()) {
							thumbPath = Uri.fromFile(fThumb).toString();
						} else {
							thumbPath = "";
						}
					} else {
						thumbPath = "";
					}
					cursorThumbnail.close();
				}
			}
			cursorVideo.close();
		} else {
			// Not in the media store: take what the file itself tells
			File f = new File(filePath);
			name = f.getName();
			path = f.getAbsolutePath();
			size = f.length();
			date = f.lastModified();
			// The title is the name without its last extension: "clip.mp4" gives "clip", while
			// ".hidden" has its dot at index 0 and stays whole.
			title = name.lastIndexOf(".") > 0 ? name.substring(0, name.lastIndexOf(".")) : name;
		}
		// DURATION is in milliseconds and is converted to whole seconds here.
		return new ScanVideoData(name, path, size, date, videoID, thumbPath, duration / 1000, title);
	}

	/**
	 * Writes one row straight into video_table through mLocalDB, with fw_thumbnail 1 only when a
	 * thumbnail path is known. A failure is only logged.
	 */
	private void insertVideoData2DB(Context context, ScanVideoData item) {
		boolean bFwThumb = true;
		long returnValue = 0;
		ContentValues values = new ContentValues();
		String thumbnail = item.getThumbPath();
		if (thumbnail.equals("")) {
			bFwThumb = false;
		}
		values.put("folder_id", item.getFolderID());
		values.put("file_id", item.getFileID());
		values.put("file_name", item.getName());
		values.put("file_path", item.getPath());
		values.put("file_size", item.getSize());
		values.put("file_modify_time", item.getDate());
		values.put("video_thumbnail_id", item.getThumbID());
		values.put("video_thumbnail_path", thumbnail);
		values.put("video_duration", item.getDuration());
		values.put("fw_thumbnail", bFwThumb ? 1 : 0);
		try {
			returnValue = mLocalDB.insert("video_table", null, values);
			DebugMessage.i(TAG, ":: insertVideoData2DB --> Uri = " + returnValue);
		} catch (Exception e) {
			DebugMessage.w(TAG, ":: insertVideoData2DB --> Failed \n" + e);
		}
	}

	/**
	 * Two-step MediaStore lookup: find the image whose DATA equals the path after
	 * localAPI.checkQueryPath, then find the thumbnail row for that image id and return its DATA.
	 * Empty input, a missing image, a missing thumbnail or a null DATA all return "", never null.
	 */
	public String getImageQueryPath(Context context, String sPath) {
		String sPhoto = "";
		if (!sPath.equals("")) {
			sPath = localAPI.checkQueryPath(sPath);
			Cursor cursorImageMedia = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, MediaStore.MediaColumns.DATA + " = ?", new String[] { sPath }, null);
			if (cursorImageMedia != null && cursorImageMedia.getCount() > 0) {
				cursorImageMedia.moveToFirst();
				String imageID = cursorImageMedia.getString(cursorImageMedia.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				Cursor cursorImageThumbnail = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA }, MediaStore.Images.Thumbnails.IMAGE_ID + " = ?", new String[] { imageID }, null);
				if (cursorImageThumbnail != null && cursorImageThumbnail.getCount() > 0) {
					cursorImageThumbnail.moveToFirst();
					sPhoto = cursorImageThumbnail.getString(cursorImageThumbnail.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
				} else {
					DebugMessage.i(TAG, " :: Get Image Query --> cursorImageThumbnail.moveToFirst()::FAIL \n\n" + "            Path = " + sPath);
				}
				if (cursorImageThumbnail != null)
					cursorImageThumbnail.close();
			} else {
				DebugMessage.i(TAG, " :: Get Image Query --> cursorImageMedia().moveToFirst()::FAIL \n\n" + "            Path = " + sPath);
			}
			if (cursorImageMedia != null)
				cursorImageMedia.close();
			if (sPhoto == null)
				sPhoto = "";
		}
		return sPhoto;
	}

	/**
	 * Video form of getImageQueryPath: the path goes through checkQueryPath, then to a MediaStore
	 * video id, then to the thumbnail file path. Every miss returns "".
	 */
	public String getVideoQueryPath(Context context, String sPath) {
		String sVideo = "";
		if (!sPath.equals("")) {
			sPath = localAPI.checkQueryPath(sPath);
			Cursor cursorVideoMedia = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA }, MediaStore.MediaColumns.DATA + " = ?", new String[] { sPath }, null);
			if (cursorVideoMedia != null && cursorVideoMedia.getCount() > 0) {
				cursorVideoMedia.moveToFirst();
				String videoID = cursorVideoMedia.getString(cursorVideoMedia.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
				Cursor cursorVideoThumbnail = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Video.Thumbnails.VIDEO_ID, MediaStore.Video.Thumbnails.DATA }, MediaStore.Video.Thumbnails.VIDEO_ID + " = ?", new String[] { videoID }, null);
				if (cursorVideoThumbnail != null && cursorVideoThumbnail.getCount() > 0) {
					cursorVideoThumbnail.moveToFirst();
					sVideo = cursorVideoThumbnail.getString(cursorVideoThumbnail.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
				} else {
					DebugMessage.i(TAG, " :: Get Video Query --> cursorVideoThumbnail.moveToFirst()::FAIL \n\n" + "            Path = " + sPath);
				}
				if (cursorVideoThumbnail != null)
					cursorVideoThumbnail.close();
			} else {
				DebugMessage.i(TAG, " :: Get Video Query --> cursorVideoMedia().moveToFirst()::FAIL \n\n" + "            Path = " + sPath);
			}
			if (cursorVideoMedia != null)
				cursorVideoMedia.close();
			if (sVideo == null)
				sVideo = "";
		}
		return sVideo;
	}
}
