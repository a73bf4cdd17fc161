/*
 * Holds the app's process-wide shared state in static fields: the connected drive's settings and
 * status, screen size, storage paths and media-scan flags. Any code in the process reads and
 * writes these fields directly, and this class itself never changes most of them. It also holds
 * the constants and enums that other parts of the app exchange through broadcasts, bundles and
 * preferences. Its static helpers do two jobs: they pair a single wake lock with an orientation
 * lock, and they send command broadcasts to the transfer and auto-upload services. Callers must
 * pair acquireAPPWakeLock with releaseAPPWakeLock so that the one stored lock is released and the
 * orientation is freed again.
 */
package jp.belviren.ministationair2.global;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PowerManager;

import java.util.ArrayList;

import jp.belviren.ministationair2.data.PlaylistProvider;
import jp.belviren.ministationair2.data.model.BatteryLevelData;
import jp.belviren.ministationair2.data.model.StorageData;

/**
 * Because it extends Application, one instance exists per process, but almost everything here is
 * static and so reachable without that instance.
 */
public class GlobalVariables extends Application {

    /**
     * These static flags start false. Because they are static, a write from any component is seen
     * by every other component in the process.
     */
    public static boolean mbIsDrive = false;
    public static boolean mbIsLargeLayout = false;
    public static boolean mbIsPortrait = false;

    /**
     * These are default screen dimensions until other code stores the real ones.
     * acquireAPPWakeLock compares miScreenHeight with miScreenWidth, so with these defaults (800 >
     * 1024 is false) it picks landscape.
     */
    public static int miScreenSize = 1280;
    public static int miScreenWidth = 1024;
    public static int miScreenHeight = 800;

    /**
     * Storage availability flags default to false, so code that checks them treats storage as
     * missing until they are set.
     */
    public static boolean mbExternalStorageAvailable = false;
    public static boolean mbExternalStorageWriteable = false;
    public static boolean mbExternalSDCardAvailable = false;

    /**
     * The path defaults point at the filesystem root until real mount paths are stored.
     */
    public static String msDeviceName = "ANDROID";
    public static String msAndroidInternalPath = "/";
    public static String msAndroidExternalPath = "/";
    public static String msAndroidExternalPath2 = "/";

    /**
     * These are per-media scanning flags, plus drive connection and login flags. All start false.
     */
    public static boolean mbPhotoAlbumScanning = false;
    public static boolean mbPhotoScanning = false;
    public static boolean mbAudioScanning = false;
    public static boolean mbVideoScanning = false;
    public static boolean mbDriveIsConnected = false;
    public static boolean mbDriveIsLogin = false;

    /**
     * The empty default means no admin password is held until one is stored.
     */
    public static String msDriveAdminPassword = "";

    public static String msDriveIP = "192.168.14.1";

    /**
     * This value is not final, but msDriveMACAddress copies it only once, at class load.
     * Reassigning it later does not change msDriveMACAddress; comparing the two tells whether a
     * real address has been stored.
     */
    public static String DISCONNECT_MAC_ADDRESS = "00:00:00:00:00:00";
    public static String msDriveMACAddress = DISCONNECT_MAC_ADDRESS;

    public static String msDriveSSID = "Unknown";
    /**
     * The session ID starts empty and the permission string starts as "guest" before any login
     * sets them.
     */
    public static String msDriveSessionID = "";
    public static String msDrivePermission = "guest";
    public static boolean mbDriveConnectMode = true;

    /**
     * Auto-upload starts disabled, and its start time is zero until assigned.
     */
    public static boolean mbAutoUploadEnable = false;
    public static long mlAutoUploadStartTime = 0;

    public static int miDriveNewFWVersion = 1_020_003;
    public static String msDriveFWVersion = "";
    public static String msDriveHostName = "";
    public static String msDriveWorkGroup = "";
    public static String msDriveDate = "";
    public static String msDriveRegion = "";
    public static String msDrivePWSMode = "none";
    public static boolean mbDriveIsPWSMode = false;
    /**
     * The list and battery object are created once at class load, so they are non-null unless
     * reassigned. The plain ArrayList has no locking of its own.
     */
    public static ArrayList<StorageData> malDriveDiskInfo = new ArrayList<>();
    public static BatteryLevelData mbiDriveBattery = new BatteryLevelData();
    /**
     * Drive Wi-Fi settings are kept as strings. There are four WEP key slots, each with its own
     * encoding that defaults to "ascii". The key renewal interval and channel are also strings
     * ("3600", "auto"), not numbers.
     */
    public static String msDriveWiFiSecutity = "";
    public static String msDriveWiFiPassword = "";
    public static String msDriveWiFiWEPPassword1 = "";
    public static String msDriveWiFiWEPPassword1Encode = "ascii";
    public static String msDriveWiFiWEPPassword2 = "";
    public static String msDriveWiFiWEPPassword2Encode = "ascii";
    public static String msDriveWiFiWEPPassword3 = "";
    public static String msDriveWiFiWEPPassword3Encode = "ascii";
    public static String msDriveWiFiWEPPassword4 = "";
    public static String msDriveWiFiWEPPassword4Encode = "ascii";
    public static String msDriveWiFiKeyRenewal = "3600";
    public static String msDriveWiFiChannel = "auto";

    /**
     * This is an instance field, unlike the rest, so it is reached only through the Application
     * object, never statically.
     */
    public PlaylistProvider mPlaylistProvider = null;
    /**
     * Only one wake lock is stored. Null means none is held, and the acquire and release methods
     * keep that rule.
     */
    private static PowerManager.WakeLock appWakeLock = null;

    /**
     * These are paging bounds for lists. LIST_PAGE_SIZE (100) lies between the minimum of 0 and
     * the maximum of 250.
     */
    public static final int LIST_PAGE_SIZE = 100;
    public static final int LIST_PAGE_MAXIMUM_SIZE = 250;
    public static final int LIST_PAGE_MINIMUM_SIZE = 0;

    /**
     * The local paths are built by joining onto LOCAL_ROOT_PATH, so changing the root moves the
     * cache, open-in and download folders with it. SEND_TO_DRIVE_DIR is separate and does not
     * follow the root.
     */
    public static final String LOCAL_ROOT_PATH = "/WiFiDAS";
    public static final String LOCAL_OPEN_IN_CACHE_PATH = LOCAL_ROOT_PATH + "/.OpenIn";
    public static final String LOCAL_CACHE_PATH = LOCAL_ROOT_PATH + "/.Cache";
    public static final String SEND_TO_DRIVE_DIR = "/storage/Upload";
    public static final String SEND_TO_LOCAL_DIR = LOCAL_ROOT_PATH + "/Download";

    /**
     * Each Application instance builds its own PlaylistProvider and passes itself as the argument.
     */
    public GlobalVariables() {
        mPlaylistProvider = new PlaylistProvider(this);
    }

    /**
     * The nested constant holders are inner (non-static) classes. Their static final fields are
     * compile-time constants, so they are used as GlobalVariables.SOURCE_TYPE.LOCAL without any
     * instance.
     */
    public class SOURCE_TYPE {
        public static final int LOCAL = 0;
        public static final int DRIVE = 1;
        public static final int BLEND = 2;
    }

    /**
     * Copy modes are string codes "0" to "3", not ints. Compare them with equals, not ==.
     */
    public class CopyMode {
        public static final String RENAME = "0";
        public static final String OVERWRITE = "1";
        public static final String SKIP = "2";
        public static final String RETURN_ERROR_CODE = "3";
    }

    /**
     * The four transfer directions cover every source-to-destination pair of local and drive: 0 to
     * 3.
     */
    public class TransferMode {
        public static final int LOCAL_TO_LOCAL = 0;
        public static final int LOCAL_TO_DRIVE = 1;
        public static final int DRIVE_TO_LOCAL = 2;
        public static final int DRIVE_TO_DRIVE = 3;
    }

    /**
     * Transfer statuses are string codes "0" to "6", with the same string comparison rule as
     * CopyMode.
     */
    public class TransferStatus {
        public static final String TRANSFERRING = "0";
        public static final String FINISHED = "1";
        public static final String CANCELED = "2";
        public static final String FAILED = "3";
        public static final String MEMORY_FULL = "4";
        public static final String CANNOT_READ = "5";
        public static final String FOLDER_INFO = "6";
    }

    /**
     * A wake lock is created and acquired only when none is held, so repeated calls never stack
     * acquisitions. The orientation step below runs on every call. The context must be an Activity
     * because of the cast.
     */
    public static void acquireAPPWakeLock(Context context) {
        if (appWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The partial lock keeps the CPU running, and ON_AFTER_RELEASE is a flag for when the
            // lock is released. acquire() has no timeout, so the lock stays held until
            // releaseAPPWakeLock.
            appWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PostLocationService");
            if (appWakeLock != null) {
                appWakeLock.acquire();
            }

        }

        // This locks the screen to the sensor variant of the current shape. For example, height
        // 1280 and width 800 give portrait. Equal values fail the strict test and give landscape.
        if (GlobalVariables.miScreenHeight > GlobalVariables.miScreenWidth) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * The lock is released only if one is held, then cleared to null so the next acquire creates a
     * fresh one. Orientation is always returned to full sensor, even when no lock was held.
     */
    public static void releaseAPPWakeLock(Context context) {
        if (appWakeLock != null) {
            appWakeLock.release();
            appWakeLock = null;
        }
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    /**
     * Each send helper puts an int command under the "CMD" extra and sets an action string. The
     * action picks the receiving service and "CMD" picks what it does.
     */
    public static void sendAutoUploadStart(Context context) {
        Bundle bundle = new Bundle();
        bundle.putInt("CMD", Broadcast.CMD_AutoUpload.AUTO_UPLOAD_SERVICE_START);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setAction(Broadcast.Action.AUTOUPLOAD);
        context.sendBroadcast(intent);
    }

    /**
     * This is the same broadcast as the start helper, but with the stop command for the
     * auto-upload action.
     */
    public static void sendAutoUploadStop(Context context) {
        Bundle bundle = new Bundle();
        bundle.putInt("CMD", Broadcast.CMD_AutoUpload.AUTO_UPLOAD_SERVICE_STOP);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setAction(Broadcast.Action.AUTOUPLOAD);
        context.sendBroadcast(intent);
    }

    /**
     * This sends the transfer-start command under the TRANSFER action.
     */
    public static void sendTransferStart(Context context) {
        Bundle bundle = new Bundle();
        bundle.putInt("CMD", Broadcast.CMD_Transfer.TRANSFER_SERVICE_START);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setAction(Broadcast.Action.TRANSFER);
        context.sendBroadcast(intent);
    }

    /**
     * This sends the transfer-close command under the TRANSFER action.
     */
    public static void sendTransferClose(Context context) {
        Bundle bundle = new Bundle();
        bundle.putInt("CMD", Broadcast.CMD_Transfer.TRANSFER_SERVICE_CLOSE);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setAction(Broadcast.Action.TRANSFER);
        context.sendBroadcast(intent);
    }

    // broadcast actions and cmd types
    public class Broadcast {
        /**
         * Intent filters match action strings exactly, so each value here must stay the same as
         * the one receivers register for.
         */
        public class Action {
            public static final String SCAN_DB_RECEIVER = "jp.belviren.ministationair2.receiver.SDMountReceiver";
            public static final String TRANSFER = "jp.belviren.ministationair2.service.TransferService.Transfer";
            public static final String PROGRESS_UPDATE = "jp.belviren.ministationair2.service.TransferService.ProgressUpdate";
            public static final String FILELIST_UPDATE = "jp.belviren.ministationair2.service.TransferService.FileListUpdate";
            public static final String AUTOUPLOAD = "jp.belviren.ministationair2.service.AutoUploadService.AutoUpload";
        }

        /**
         * Command numbers restart at 0 in each group. A "CMD" value therefore has meaning only
         * together with the action that carries it: 0 is a scan start, a transfer start or an
         * auto-upload start depending on the action.
         */
        public class CMD_ScanDB {
            public static final int SCAN_DB_RECEIVER_START = 0;
            public static final int SCAN_DB_RECEIVER_COMPLETED = 1;
        }

        /**
         * Transfer commands run from 0 to 11 without gaps.
         */
        public class CMD_Transfer {
            public static final int TRANSFER_SERVICE_START = 0;
            public static final int TRANSFER_SERVICE_CLOSE = 1;
            public static final int TRANSFER_VIEW_OPEN = 2;
            public static final int TRANSFER_VIEW_CLOSE = 3;
            public static final int TRANSFER_LIST_UPDATE = 4;
            public static final int NOW_TRANSFER_CANCEL = 5;
            public static final int FILE_VIEW_OPEN = 6;
            public static final int FILE_VIEW_CLOSE = 7;
            public static final int UI_PROGRESS_UPDATE = 8;
            public static final int UI_LIST_UPDATE = 9;
            public static final int UI_FOLDER_UPDATE = 10;
            public static final int UI_FILE_LIST_UPDATE = 11;
        }

        /**
         * Auto-upload has three commands. Only START and STOP have helpers in this class.
         */
        public class CMD_AutoUpload {
            public static final int AUTO_UPLOAD_SERVICE_START = 0;
            public static final int AUTO_UPLOAD_SERVICE_STOP = 1;
            public static final int AUTO_UPLOAD_SERVICE_CLOSE = 2;
        }
    }

    /**
     * These are bundle extra keys grouped by screen. Album.BUNDLE_ARTIST_ID and
     * Artist.BUNDLE_ARTIST_ID have the same value, so both read and write the same extra.
     */
    public class BundleData {

        /**
         * Unlike the other groups, the photo player keys are short uppercase words.
         */
        public class PhotoPlayer {
            public static final String BUNDLE_PHOTO_PLAYER_SELECTED_INDEX = "SELECTED_INDEX";
            public static final String BUNDLE_PHOTO_PLAYER_SOURCE = "SOURCE";
            public static final String BUNDLE_PHOTO_PLAYER_SORT_BY = "SORT_BY";
            public static final String BUNDLE_PHOTO_PLAYER_SORT_DIR = "SORT_DIR";
            public static final String BUNDLE_PHOTO_PLAYER_LOCALE = "LOCALE";
            public static final String BUNDLE_PHOTO_PLAYER_ALBUM_NAME = "ALBUM_NAME";
            public static final String BUNDLE_PHOTO_PLAYER_SEARCH_KEY = "SEARCH_KEY";
        }

        public class CSong {
            public static final String BUNDLE_CSONG_NAME = "bundle_csong_name";
            public static final String BUNDLE_CSONG_GENRE_ID = "bundle_csong_genre_id";
            public static final String BUNDLE_CSONG_SOURCE = "bundle_csong_source";
        }

        public class MPlaylist {
            public static final String BUNDLE_PLAYLIST_NAME = "bundle_playlist_name";
        }

        public class Album {
            public static final String BUNDLE_ALBUM_ID = "bundle_album_id";
            public static final String BUNDLE_ARTIST_ID = "bundle_artist_id";
            public static final String BUNDLE_ALBUM_NAME = "bundle_album_name";
        }

        public class Artist {
            public static final String BUNDLE_ARTIST_ID = "bundle_artist_id";
            public static final String BUNDLE_ARTIST_NAME = "bundle_artist_name";
        }

        public class Genre {
            public static final String BUNDLE_GENRE_ID = "bundle_genre_id";
            public static final String BUNDLE_GENRE_NAME = "bundle_genre_name";
        }

        public class PAlbum {
            public static final String BUNDLE_PALBUM_ID = "bundle_palbum_id";
            public static final String BUNDLE_PALBUM_NAME = "bundle_palbum_name";
        }
    }

    /**
     * The top-level SAVE_PREF_* constants and the keys in the nested classes are string names.
     * Setting's slideshow keys use a "SAVE_PREF_" prefix, unlike the other keys there.
     */
    public class Preference {
        public static final String SAVE_PREF_SETTING = "SAVE_PREF_SETTING";
        public static final String SAVE_PREF_HOME = "save_pref_home";
        public static final String SAVE_PREF_FILE = "save_pref_file";
        public static final String SAVE_PREF_PHOTO = "save_pref_photo";
        public static final String SAVE_PREF_VIDEO = "save_pref_video";
        public static final String SAVE_PREF_AUDIO = "save_pref_audio";

        public class Home {
            public static final String SAVE_NOW_CATEGORY = "save_now_category";
            public static final String SAVE_NOW_IS_LOGIN = "save_now_islogin";
            public static final String SAVE_NOW_IS_DRIVE = "save_now_isdrive";
            public static final String SAVE_NOW_PERMISSION = "save_now_permission";
        }

        public class File {
            public static final String SAVE_NOW_FILE_DRIVE_PATH = "save_now_file_drive_path";
            public static final String SAVE_NOW_FILE_LOCAL_PATH = "save_now_file_local_path";
            public static final String SAVE_NOW_FILE_DRIVE_HOME_PATH = "save_now_file_drive_home_path";
            public static final String SAVE_NOW_FILE_LOCAL_HOME_PATH = "save_now_file_local_home_path";
            public static final String SAVE_NOW_FILE_STYLE = "save_now_file_style";
            public static final String SAVE_FILE_IS_EDIT_MODE = "save_file_is_edit_mode";
            public static final String SAVE_NOW_FILE_DRIVE_ID = "save_now_file_drive_id";
            public static final String SAVE_NOW_FILE_DRIVE_HOME_ID = "save_now_file_drive_home_id";
            public static final String SAVE_NOW_FILE_DRIVE_PATH_ID = "save_now_file_drive_path_id";
            public static final String SAVE_NOW_FILE_POSITION = "save_now_file_position";
            public static final String SAVE_NOW_FILE_DB_VERSION = "save_now_file_db_version";
            public static final String SAVE_NOW_FILE_DB_SIZE = "save_now_file_db_size";

        }

        public class Photo {
            public static final String SAVE_NOW_PALBUM = "save_now_palbum";
            public static final String SAVE_NOW_PALBUM_POSITION = "save_now_palbum_position";
            public static final String SAVE_PHOTO_IS_EDIT_MODE = "save_photo_is_edit_mode";
            public static final String SAVE_NOW_PHOTO_POSITION = "save_now_photo_position";
            public static final String SAVE_NOW_PHOTO_DB_VERSION = "save_now_photo_db_version";
            public static final String SAVE_NOW_PHOTO_DB_SIZE = "save_now_photo_db_size";

        }

        public class Audio {
            public static final String SAVE_NOW_ALBUM = "save_now_album";
            public static final String SAVE_NOW_ALBUM_ID = "save_now_album_id";
            public static final String SAVE_NOW_ALBUM_POSITION = "save_now_album_position";
            public static final String SAVE_NOW_ARTIST = "save_now_artist";
            public static final String SAVE_NOW_ARTIST_ID = "save_now_artist_id";
            public static final String SAVE_NOW_ARTIST_POSITION = "save_now_artist_position";
            public static final String SAVE_AUDIO_IS_EDIT_MODE = "save_audio_is_edit_mode";
            public static final String SAVE_NOW_SONG_POSITION = "save_now_song_position";
            public static final String SAVE_NOW_PLAYLIST = "save_now_playlist";
            public static final String SAVE_NOW_PLAYLIST_POSITION = "save_now_playlist_position";
            public static final String SAVE_NOW_GENRE = "save_now_genre";
            public static final String SAVE_NOW_GENRE_ID = "save_now_genre_id";
            public static final String SAVE_NOW_GENRE_POSITION = "save_now_genre_position";
            public static final String SAVE_NOW_AUDIO_DB_VERSION = "save_now_audio_db_version";
            public static final String SAVE_NOW_AUDIO_DB_SIZE = "save_now_audio_db_size";
        }

        public class Video {
            public static final String SAVE_NOW_VIDEO_POSITION = "save_now_video_position";
            public static final String SAVE_VIDEO_IS_EDIT_MODE = "save_video_is_edit_mode";
            public static final String SAVE_NOW_VIDEO_DB_VERSION = "save_now_video_db_version";
            public static final String SAVE_NOW_VIDEO_DB_SIZE = "save_now_video_db_size";
        }

        public class Setting {
            public static final String SAVE_NOW_AUTO_UPLOAD_ENABLE = "save_now_auto_upload_enable";
            public static final String SAVE_NOW_AUTO_UPLOAD_TIME = "save_now_auto_upload_time";
            public static final String SAVE_NOW_WIFI_TOGGLE_FLAG = "save_now_wifi_toggle_flag";
            public static final String SAVE_REGISTER_IS_EDIT_MODE = "save_register_is_edit_mode";
            public static final String SAVE_NOW_ADMIN_PASSWORD = "save_now_admin_password";
            public static final String SAVE_NOW_WIFI_ENCRYPTION = "save_now_wifi_encryption";
            public static final String SAVE_NOW_WIFI_CHANNEL = "save_now_wifi_channel";
            public static final String SAVE_NOW_SLIDESHOW_MODE = "SAVE_PREF_SLIDESHOW_MODE";
            public static final String SAVE_NOW_SLIDESHOW_TIME = "SAVE_PREF_SLIDESHOW_INTERVAL_TIME";
        }
    }

    /**
     * These name which popup list is shown.
     */
    public enum PopupList {
        OPTION,
        SORT,
        FILTER,
        ACTION_OPTION
    }

    /**
     * The entries that popup lists can hold. Several names (SORT, PHOTO, ASC) also appear in other
     * enums, but they are separate types and cannot be used interchangeably.
     */
    public enum PopupItem {
        ASC, DESC,
        EDIT, SORT, CHANGE_VIEW,
        NAME, SIZE, TYPE, DATE,
        ALL, PHOTO, AUDIO, VIDEO, DOCUMENT,
        ADD_TO_PLAYLIST, CUT, RENAME
    }

    public enum SelectFlag {
        UNSELECT, SELECTED
    }

    /**
     * Each constant carries an explicit int that now equals its position (0 to 26). Code that
     * stores getValue() therefore keeps working if constants are reordered, as long as the numbers
     * stay the same.
     */
    public enum Category {
        NULL(0),
        PALBUM(1),
        PHOTO(2),
        ARTIST(3),
        ARTIST_SONG(4),
        MALBUM(5),
        MALBUM_SONG(6),
        SONG(7),
        PLAYLIST(8),
        PLAYLIST_SONG(9),
        GENRE(10),
        GENRE_SONG(11),
        VIDEO(12),
        FILE(13),
        TRANSFER(14),
        INTERNET(15),
        AUTO_UPLOAD(16),
        SETTING(17),
        SETTING_CONNECTION(18),
        SETTING_CONNECTION_REGISTER(19),
        SETTING_STATUS(20),
        SETTING_WIFI(21),
        SETTING_POWER_SAVING(22),
        SETTING_SERVICE(23),
        SETTING_ABOUT(24),
        SETTING_ABOUT_LICENCE(25),
        SETTING_HELP(26);

        /**
         * This is the number passed to the constructor, returned unchanged by getValue().
         */
        private final int value;

        Category(int i) {
            this.value = i;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The tab numbers 0 to 4 follow declaration order.
     */
    public enum MusicTab {
        ARTIST(0),
        ALBUM(1),
        SONG(2),
        PLAYLIST(3),
        GENRE(4);

        private final int value;

        MusicTab(int i) {
            this.value = i;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Unlike the other numbered enums, numbering starts at 1, so each value is its position plus
     * one: AUDIO is position 0 with value 1, and PLAYLIST_SONG is position 6 with value 7.
     */
    public enum CopyFrom {
        AUDIO(1),
        VIDEO(2),
        PHOTO(3),
        FILE(4),
        RECENT(5),
        PLAYLIST(6),
        PLAYLIST_SONG(7);

        private final int value;

        CopyFrom(int i) {
            this.value = i;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * These are fragment tag strings for the audio views, one per list and per song sub-list.
     */
    public class AudioFragmentTag {
        public static final String AUDIO_ARTIST = "audioArtistFragment";
        public static final String AUDIO_ALBUM = "audioAlbumFragment";
        public static final String AUDIO_PLAYLIST = "audioPlaylistFragment";
        public static final String AUDIO_GENRE = "audioGenreFragment";
        public static final String AUDIO_SONG = "audioSongFragment";
        public static final String AUDIO_ALBUM_SONG = "audioAlbumSongFragment";
        public static final String AUDIO_ARTIST_SONG = "audioArtistSongFragment";
        public static final String AUDIO_PLAYLIST_SONG = "audioPlaylistSongFragment";
        public static final String AUDIO_GENRE_SONG = "audioGenreSongFragment";
    }

    public enum SortType {
        PHOTO, AUDIO, VIDEO, FILE
    }

    /**
     * The values 0 to 6 equal declaration order. UNKNOW is the constant's exact spelling and must
     * be written that way.
     */
    public enum FileType {
        FOLDER(0),
        AUDIO(1),
        VIDEO(2),
        PHOTO(3),
        DOCUMENT(4),
        UNKNOW(5),
        APK(6);
        private final int value;

        FileType(int i) {
            this.value = i;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The filter choices match the filter items in PopupItem (ALL to DOCUMENT), but as a separate
     * type.
     */
    public enum FilterBy {
        ALL, PHOTO, AUDIO, VIDEO, DOCUMENT
    }

    /**
     * SortBy includes ARTIST, ALBUM and DURATION, which PopupItem has no entries for.
     */
    public enum SortBy {
        NAME, SIZE, TYPE, DATE, ARTIST, ALBUM, DURATION
    }

    public enum SortDir {
        ASC, DESC
    }

    public enum DBType {
        PHOTO, AUDIO, VIDEO, FILE
    }

}
