/*
 * Defines the names shared by the local media content provider. These are the SQLite file name and
 * version, one table name per media kind plus register and transfer tables, the content URIs and
 * list MIME types built from those names, and a UriMatcher mapping each table URI to an integer
 * code. URIs, types and matcher entries are all derived from AUTHORITY and the DB_TABLE_ strings,
 * so changing a table name changes its URI, type and match together. DBColumns lists column names,
 * and SORT_DIR holds ORDER BY suffixes such as file_name COLLATE NOCASE ASC for case-insensitive
 * order. mdb_Helper is the only mutable member.
 */
package jp.belviren.ministationair2.data.provider;

import android.content.ContentResolver;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

public class MediaContentProviderConstants {

    /**
     * Static and not final, so a single helper slot is shared process-wide by whatever assigns it;
     * it starts as null, and any reader that runs before an assignment gets null.
     */
    public static MediaContentDBHelper mdb_Helper = null;

	/** Local sqlite db const **/
    public static final String LOCAL_DB_NAME = "LMedia.db";
    public static final int LOCAL_DB_VERSION = 1;

	/** content provider const **/
    public static final String AUTHORITY = "jp.belviren.ministationair2";
    /**
     * Each table name is reused as a URI path segment and as the suffix of a MIME type below.
     */
    public static final String DB_TABLE_PHOTO = "photo_table";
    public static final String DB_TABLE_ALBUM = "album_table";
    public static final String DB_TABLE_ARTIST = "artist_table";
    public static final String DB_TABLE_GENRE = "genre_table";
    public static final String DB_TABLE_SONG = "song_table";
    public static final String DB_TABLE_VIDEO = "video_table";
    public static final String DB_TABLE_FOLDER = "folder_table";
    public static final String DB_TABLE_OTHER = "other_table";
    //Mac address register table
    public static final String DB_TABLE_REGISTER = "register_table";
    public static final String DB_TABLE_TRANSFERRING = "transferring";
    public static final String DB_TABLE_TRANSFERRED = "transferred";

    public static final Uri CONTENT_URI_PHOTO = Uri.parse("content://" + AUTHORITY + "/" + DB_TABLE_PHOTO);
    public static final Uri CONTENT_URI_ALBUM = Uri.parse("content://" + AUTHORITY + "/" + DB_TABLE_ALBUM);
    public static final Uri CONTENT_URI_ARTIST = Uri.parse("content://" + AUTHORITY + "/" + DB_TABLE_ARTIST);
    public static final Uri CONTENT_URI_GENRE = Uri.parse("content://" + AUTHORITY + "/" + DB_TABLE_GENRE);
    public static final Uri CONTENT_URI_SONG = Uri.parse("content://" + AUTHORITY + "/" + DB_TABLE_SONG);
    public static final Uri CONTENT_URI_VIDEO = Uri.parse("content://" + AUTHORITY + "/" + DB_TABLE_VIDEO);
    public static final Uri CONTENT_URI_FOLDER = Uri.parse("content://" + AUTHORITY + "/" + DB_TABLE_FOLDER);
    public static final Uri CONTENT_URI_OTHER = Uri.parse("content://" + AUTHORITY + "/" + DB_TABLE_OTHER);

    public static final Uri CONTENT_URI_REGISTER = Uri.parse("content://" + AUTHORITY + "/" + DB_TABLE_REGISTER);
    public static final Uri CONTENT_URI_TRANSFERRING = Uri.parse("content://" + AUTHORITY + "/" + DB_TABLE_TRANSFERRING);
    public static final Uri CONTENT_URI_TRANSFERRED = Uri.parse("content://" + AUTHORITY + "/" + DB_TABLE_TRANSFERRED);

    /**
     * ContentResolver.CURSOR_DIR_BASE_TYPE is vnd.android.cursor.dir, so the list types below
     * read, for example, vnd.android.cursor.dir/vnd.jp.belviren.ministationair2.photo_table,
     * marking a result as a set of rows rather than a single item.
     */
    public static final String TYPE_LIST_DRFAULT = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.";
    public static final String TYPE_LIST_PHOTO = TYPE_LIST_DRFAULT + AUTHORITY + "." + DB_TABLE_PHOTO;
    public static final String TYPE_LIST_ALBUM = TYPE_LIST_DRFAULT + AUTHORITY + "." + DB_TABLE_ALBUM;
    public static final String TYPE_LIST_ARTIST = TYPE_LIST_DRFAULT + AUTHORITY + "." + DB_TABLE_ARTIST;
    public static final String TYPE_LIST_GENRE = TYPE_LIST_DRFAULT + AUTHORITY + "." + DB_TABLE_GENRE;
    public static final String TYPE_LIST_SONG = TYPE_LIST_DRFAULT + AUTHORITY + "." + DB_TABLE_SONG;
    public static final String TYPE_LIST_VIDEO = TYPE_LIST_DRFAULT + AUTHORITY + "." + DB_TABLE_VIDEO;
    public static final String TYPE_LIST_FOLDER = TYPE_LIST_DRFAULT + AUTHORITY + "." + DB_TABLE_FOLDER;
    public static final String TYPE_LIST_OTHER = TYPE_LIST_DRFAULT + AUTHORITY + "." + DB_TABLE_OTHER;
    public static final String TYPE_LIST_REGISTER = TYPE_LIST_DRFAULT + AUTHORITY + "." + DB_TABLE_REGISTER;
    public static final String TYPE_LIST_TRANSFERRING = TYPE_LIST_DRFAULT + AUTHORITY + "." + DB_TABLE_TRANSFERRING;
    public static final String TYPE_LIST_TRANSFERRED = TYPE_LIST_DRFAULT + AUTHORITY + "." + DB_TABLE_TRANSFERRED;

	/** Default Content_uri **/
    public static final String URI_DEFAULT_BASE = (ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY);

    /** URI for Data Provider, match use **/
    public static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Codes returned by sURIMatcher.match; the matcher returns UriMatcher.NO_MATCH (-1) for
     * unregistered paths, so these codes stay distinct from one another and from -1.
     */
    public static final int URI_TABLE_PHOTO = 1;
    public static final int URI_TABLE_ALBUM = 2;
    public static final int URI_TABLE_ARTIST = 3;
    public static final int URI_TABLE_GENRE = 4;
    public static final int URI_TABLE_SONG = 5;
    public static final int URI_TABLE_VIDEO = 6;
    public static final int URI_TABLE_FOLDER = 7;
    public static final int URI_TABLE_OTHER = 8;
    public static final int URI_TABLE_REGISTER = 9;
    public static final int URI_TABLE_TRANSFERRING = 10;
    public static final int URI_TABLE_TRANSFERRED = 11;
    static {
        sURIMatcher.addURI(AUTHORITY, DB_TABLE_PHOTO, URI_TABLE_PHOTO);
        sURIMatcher.addURI(AUTHORITY, DB_TABLE_ALBUM, URI_TABLE_ALBUM);
        sURIMatcher.addURI(AUTHORITY, DB_TABLE_ARTIST, URI_TABLE_ARTIST);
        sURIMatcher.addURI(AUTHORITY, DB_TABLE_GENRE, URI_TABLE_GENRE);
        sURIMatcher.addURI(AUTHORITY, DB_TABLE_SONG, URI_TABLE_SONG);
        sURIMatcher.addURI(AUTHORITY, DB_TABLE_VIDEO, URI_TABLE_VIDEO);
        sURIMatcher.addURI(AUTHORITY, DB_TABLE_FOLDER, URI_TABLE_FOLDER);
        sURIMatcher.addURI(AUTHORITY, DB_TABLE_OTHER, URI_TABLE_OTHER);
        sURIMatcher.addURI(AUTHORITY, DB_TABLE_REGISTER, URI_TABLE_REGISTER);
        sURIMatcher.addURI(AUTHORITY, DB_TABLE_TRANSFERRING, URI_TABLE_TRANSFERRING);
        sURIMatcher.addURI(AUTHORITY, DB_TABLE_TRANSFERRED, URI_TABLE_TRANSFERRED);
    }

	/** File_db_path **/
    public static final String DRIVE_AUDIO_DB_PATH = "/WiFiDAS/qwifi_music.sqlite";
    /**
     * Paths of the per-category SQLite files (music, photo, video, other) and of one tar archive,
     * all inside the /WiFiDAS folder.
     */
    public static final String DRIVE_PHOTO_DB_PATH = "/WiFiDAS/qwifi_photo.sqlite";
    public static final String DRIVE_VIDEO_DB_PATH = "/WiFiDAS/qwifi_video.sqlite";
    public static final String DRIVE_FILE_DB_PATH = "/WiFiDAS/qwifi_other.sqlite";
    public static final String DRIVE_FILE_TAR_PATH = "/WiFiDAS/qwifi_all.tar";

	/** Columns **/
    public static final class DBColumns implements BaseColumns {
        /**
         * BaseColumns contributes the standard _ID (_id) and _COUNT (_count) names; the constants
         * here are the rest, grouped by prefix into shared file and folder fields, then photo,
         * album, artist, genre, song, video, register and transfer fields.
         */
        public static final String _FILE_ID = "file_id";
        public static final String _FILE_NAME = "file_name";
        public static final String _FILE_PATH = "file_path";
        public static final String _FILE_SIZE = "file_size";
        public static final String _PARENT_ID = "parent_folder_id";
        public static final String _FOLDER_NAME = "folder_name";
        public static final String _FOLDER_PATH = "folder_path";
        public static final String _FOLDER_ID = "folder_id";
        public static final String _FOLDER_MODIFY_TIME = "folder_modify_time";
        public static final String _FILE_MODIFY_TIME = "file_modify_time";

        public static final String _FW_THUMBNAIL = "fw_thumbnail";

        public static final String _PHOTO_THUMB_ID = "photo_thumbnail_id";
        public static final String _PHOTO_THUMB_PATH = "photo_thumbnail_path";
        /**
         * The capture date is split into separate day, month and year columns rather than held as
         * one value.
         */
        public static final String _PHOTO_EXIF_DAY = "photo_exif_day";
        public static final String _PHOTO_EXIF_MONTH = "photo_exif_month";
        public static final String _PHOTO_EXIF_YEAR = "photo_exif_year";
        public static final String _PHOTO_EXIF_ORIENTATION = "photo_exif_orientation";

        public static final String _ALBUM_ID = "album_id";
        public static final String _ALBUM_NAME = "album_name";
        public static final String _ALBUM_YEAR = "album_year";

        public static final String _ARTIST_ID = "artist_id";
        public static final String _ARTIST_NAME = "artist_name";

        public static final String _GENRE_ID = "genre_id";
        public static final String _GENRE_NAME = "genre_name";

        public static final String _SONG_THUMB_ID = "song_thumbnail_id";
        public static final String _SONG_THUMB_PATH = "song_thumbnail_path";
        public static final String _SONG_DURATION = "song_duration";
        public static final String _SONG_TITLE = "song_title";

        public static final String _VIDEO_THUMB_ID = "video_thumbnail_id";
        public static final String _VIDEO_THUMB_PATH = "video_thumbnail_path";
        public static final String _VIDEO_DURATION = "video_duration";

        /**
         * Column names for register rows: an id, a MAC address, an SSID and an IP.
         */
        public static final String _REGISTER_MAC_ID = "register_id";

        public static final String _REGISTER_MAC_ADDRESS = "register_mac_address";

        public static final String _REGISTER_SSID = "register_ssid";

        public static final String _REGISTER_IP = "register_ip";
        /**
         * Transfer rows name a source and target, a type and name, origin and destination fields,
         * a status, and separate cut, failed and successful fields.
         */
        public static final String _TRANSFER_ID = "transfer_id";
        public static final String _TRANSFER_SOURCE = "transfer_source";
        public static final String _TRANSFER_TARGET = "transfer_target";
        public static final String _TRANSFER_TYPE = "transfer_type";
        public static final String _TRANSFER_NAME = "transfer_name";
        public static final String _TRANSFER_SOURCE_FROM = "transfer_sourcefrom";
        public static final String _TRANSFER_TARGET_TO = "transfer_targetto";
        public static final String _TRANSFER_STATUS = "transfer_status";
        public static final String _TRANSFER_ISCUT = "transfer_iscut";
        public static final String _TRANSFER_FAILED = "transfer_failed";
        public static final String _TRANSFER_SUCCESSFUL = "transfer_successful";

    }

    // sort orientation
    public static final class SORT_DIR {
		/** Sort by ASC method. */
        public static final String _SORT_BY_ASC = " COLLATE NOCASE ASC";

		/** Sort by DESC method. */
        public static final String _SORT_BY_DESC = " COLLATE NOCASE DESC";
    }

}
