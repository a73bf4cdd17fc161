package jp.belviren.ministationair2.data.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Toast;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.LocalAPI;

/**
 * Manages the media content databases: holds the SQL query templates, the
 * shared database handles, database cleanup, and exporting the local
 * database to storage.
 */
public class MediaContentProviderUtil {
    public static SQLiteDatabase mLocalDB = null;
    public static SQLiteDatabase mDrivePhotoDB = null;
    public static SQLiteDatabase mDriveAudioDB = null;
    public static SQLiteDatabase mDriveVideoDB = null;
    public static SQLiteDatabase mDriveFileDB = null;

    private final String TAG = MediaContentProviderUtil.class.getSimpleName();
    private final boolean DEBUG = true;

    private LocalAPI localAPI = new LocalAPI();

    private int count = 0;

    private String pAlbumSQL = "SELECT %s, %s, COUNT(%s) AS count FROM %s GROUP BY %s ORDER BY %s DESC";
    private String pAlbumThumbIDSQL = "SELECT * FROM %s WHERE %s = '%s' AND %s = '1' ORDER BY %s DESC LIMIT %d";
    private String pAlbumThumbIDSQL_test = "SELECT * FROM %s WHERE %s = '%s' ORDER BY %s DESC LIMIT %d";
    private String pAlbumThumbSQL = "SELECT %s, %s FROM %s WHERE %s = %d";
    private String folderSQL = "SELECT %s, %s FROM %s WHERE %s = %d";

    private String filePhotoFilterSQL = "SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type FROM %s.%s WHERE %s = \"%d\" AND %s LIKE \"%%%s%%\" ORDER BY %s";
    private String filePhotoLocalFilterSQL = "SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type FROM %s    WHERE %s = \"%d\" AND %s LIKE \"%%%s%%\" ORDER BY %s";
    private String fileVideoFilterSQL = "SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type FROM %s.%s WHERE %s = \"%d\" AND %s LIKE \"%%%s%%\" ORDER BY %s";
    private String fileVideoLocalFilterSQL = "SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type FROM %s    WHERE %s = \"%d\" AND %s LIKE \"%%%s%%\" ORDER BY %s";
    private String fileAudioFilterSQL = "SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type FROM %s.%s WHERE %s = \"%d\" AND %s LIKE \"%%%s%%\" ORDER BY %s";
    private String fileAudioLocalFilterSQL = "SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type FROM %s WHERE %s = \"%d\" AND %s LIKE \"%%%s%%\" ORDER BY %s";

    private String photoSQL = "SELECT * FROM %s WHERE %s = '%s' ORDER BY %s ASC";
    private String photoThumbSQL = "SELECT %s, %s, %s FROM %s WHERE %s = %d";
    private String photoThumbByPathSQL = "SELECT %s, %s FROM %s WHERE %s = '%s'";
    private String photoPathSQL = "SELECT %s, %s FROM %s WHERE %s = %d";
    private String photoOrientationSQL = "SELECT %s, %s FROM %s WHERE %s = %d";

    private String artistSQL = "SELECT *, COUNT(%s) AS count FROM (SELECT %s, %s FROM %s) AS artist_view INNER JOIN (SELECT %s, %s FROM %s) AS album_view ON artist_view.%s = album_view.%s INNER JOIN (SELECT %s, %s FROM %s) AS song_view ON album_view.%s = song_view.%s WHERE %s LIKE \"%%%s%%\" GROUP BY %s ORDER BY %s ASC";
    private String artistThumbSQL = "SELECT * FROM %s WHERE %s = '1' AND %s IN (SELECT %s FROM %s WHERE %s = '%d')";
    private String artistSongSQL = "SELECT %s, %s, %s, %s, %s, %s, %s FROM %s INNER JOIN %s INNER JOIN %s WHERE %s.%s = %s.%s AND %s.%s = %s.%s AND %s.%s = \"%d\" AND %s LIKE \"%%%s%%\" ORDER BY %s";

    private String mAlbumSQL = "SELECT * FROM (SELECT %s, %s, %s FROM %s WHERE %s LIKE \"%%%s%%\" ORDER BY %s ASC) AS album_view INNER JOIN (SELECT %s, %s FROM %s) AS artist_view ON album_view.%s = artist_view.%s";
    private String MAlbumThumbSQL = "SELECT * FROM %s WHERE %s = '1' AND %s = '%d'";
    private String albumSongSQL = "SELECT * FROM (SELECT %s, %s, %s, %s, %s FROM %s WHERE %s = \"%d\" AND %s LIKE \"%%%s%%\") INNER JOIN (SELECT %s FROM %s WHERE %s = \"%d\") LEFT JOIN (SELECT %s FROM %s WHERE %s = \"%d\") ORDER BY %s";

    private String songSQL = "SELECT * FROM (SELECT %s, %s, %s, %s, %s, %s FROM %s WHERE %s LIKE \"%%%s%%\" ORDER BY %s ASC) AS song_view INNER JOIN (SELECT %s, %s, %s FROM %s) AS album_view ON song_view.%s = album_view.%s INNER JOIN (SELECT %s, %s FROM %s) AS artist_view ON album_view.%s = artist_view.%s";
    private String songPathSQL = "SELECT %s, %s FROM %s WHERE %s = %d";
    private String audioDataSQL = "SELECT * FROM (SELECT %s, %s, %s, %s, %s, %s FROM %s WHERE %s = %d ORDER BY %s ASC) AS song_view INNER JOIN (SELECT %s, %s, %s FROM %s) AS album_view ON song_view.%s = album_view.%s INNER JOIN (SELECT %s, %s FROM %s) AS artist_view ON album_view.%s = artist_view.%s";
    private String songThumbSQL = "SELECT %s, %s FROM %s WHERE %s = %d";
    private String songThumbByPathSQL = "SELECT %s, %s FROM %s WHERE %s = '%s'";

    private String genreSQL = "SELECT * FROM (SELECT %s, %s, COUNT(%s) AS count FROM %s GROUP BY %s) AS song_view INNER JOIN (SELECT %s, %s FROM %s) AS genre_view ON song_view.%s = genre_view.%s ORDER BY %s ASC";
    private String genreThumbSQL = "SELECT * FROM %s WHERE %s = '1' AND %s = '%d'";
    private String genreSongSQL = "SELECT * FROM (SELECT %s, %s, %s, %s, %s, %s FROM %s WHERE %s = \"%d\" AND %s LIKE \"%%%s%%\") AS song_view INNER JOIN (SELECT %s, %s, %s FROM %s) AS album_view ON song_view.%s = album_view.%s INNER JOIN (SELECT %s, %s FROM %s) AS artist_view ON album_view.%s = artist_view.%s";

    private String videoSQL = "SELECT * FROM %s WHERE %s LIKE \"%%%s%%\" ORDER BY %s";
    private String videoThumbSQL = "SELECT %s, %s, %s FROM %s WHERE %s = %d";
    private String videoThumbByPathSQL = "SELECT %s, %s FROM %s WHERE %s = \"%s\"";
    private String videoPathSQL = "SELECT %s, %s FROM %s WHERE %s = %d";

    private String parentFolderSQL = "SELECT %s FROM %s WHERE %s = \"%s\"";
    private String rootFolderSQL = "SELECT %s FROM %s WHERE %s = \"0\"";
    private String fileAllSQL = "SELECT * FROM (SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM %s    WHERE %s = \"%d\" UNION SELECT %s, %s, %s,          %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM photo_db.%s WHERE %s = \"%d\" UNION SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM song_db.%s WHERE %s = \"%d\" UNION SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM video_db.%s WHERE %s = \"%d\" UNION SELECT %s, %s, %s, \"0\" AS %s, %s, \"%d\" AS file_type, \"0\" AS is_folder FROM %s WHERE %s = \"%d\") WHERE %s LIKE \"%%%s%%\" ORDER BY is_folder, %s";
    private String fileFilterSQL = "SELECT * FROM (SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM %s.%s WHERE %s = \"%d\" UNION SELECT %s, %s, %s, \"0\" AS %s, %s, \"%d\" AS file_type, \"0\" AS is_folder FROM          %s WHERE %s = \"%d\") WHERE %s LIKE \"%%%s%%\" ORDER BY is_folder, %s";
    private String fileFilterDocumentSQL = "SELECT * FROM (SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM %s    WHERE %s = \"%d\" UNION SELECT %s, %s, %s, \"0\" AS %s, %s, \"%d\" AS file_type, \"0\" AS is_folder FROM          %s WHERE %s = \"%d\") WHERE %s LIKE \"%%%s%%\" ORDER BY is_folder, %s";
    private String fileLocalAllSQL = "SELECT * FROM (SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM %s    WHERE %s = \"%d\" UNION SELECT %s, %s, %s,          %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM          %s WHERE %s = \"%d\" UNION SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM         %s WHERE %s = \"%d\" UNION SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM          %s WHERE %s = \"%d\" UNION SELECT %s, %s, %s, \"0\" AS %s, %s, \"%d\" AS file_type, \"0\" AS is_folder FROM %s WHERE %s = \"%d\") WHERE %s LIKE \"%%%s%%\" ORDER BY is_folder, %s";
    private String fileLocalFilterSQL = "SELECT * FROM (SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM %s    WHERE %s = \"%d\" UNION SELECT %s, %s, %s, \"0\" AS %s, %s, \"%d\" AS file_type, \"0\" AS is_folder FROM          %s WHERE %s = \"%d\") WHERE %s LIKE \"%%%s%%\" ORDER BY is_folder, %s";

    private String fileAllSQL2 = "SELECT * FROM (SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM %s    WHERE %s = \"%d\" UNION SELECT %s, %s, %s,          %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM photo_db.%s WHERE %s = \"%d\" UNION SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM song_db.%s WHERE %s = \"%d\" UNION SELECT %s, %s, %s, %s, %s, \"%d\" AS file_type, \"1\" AS is_folder FROM video_db.%s WHERE %s = \"%d\" UNION SELECT %s, %s, %s, \"0\" AS %s, %s, \"%d\" AS file_type, \"0\" AS is_folder FROM %s WHERE %s = \"%d\")";
    private String folderNameSQL = "SELECT %s FROM %s WHERE %s = \"%s\"";

    private String transferSQL = "SELECT * FROM %s ORDER BY %s ASC";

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
}
