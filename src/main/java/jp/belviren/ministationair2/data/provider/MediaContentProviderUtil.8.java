package jp.belviren.ministationair2.data.provider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import java.io.File;
import java.util.ArrayList;
import jp.belviren.ministationair2.data.model.FinderData;
import jp.belviren.ministationair2.data.model.TransferItem;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.LocalAPI;

public class MediaContentProviderUtil {

    private final String TAG = MediaContentProviderUtil.class.getSimpleName();
    private LocalAPI localAPI;

    public static SQLiteDatabase mLocalDB = null;
    public static SQLiteDatabase mDrivePhotoDB = null;
    public static SQLiteDatabase mDriveAudioDB = null;
    public static SQLiteDatabase mDriveVideoDB = null;
    public static SQLiteDatabase mDriveFileDB = null;

    private String fileAllSQL2;

    private String folderNameSQL;

    private String transferSQL;


    /**
     * 获取服务器指定文件夹下所有文件和子文件夹的信息
     *
     * @return FinderData 列表
     */
    public ArrayList<Object> getFolderList(int folderId) {
        Cursor fileCursor;
        ArrayList<Object> stFinderDataList = new ArrayList<Object>();
        try {
            // The drive handle is static and shared by every instance and method. Closing it here
            // makes any cursor still open on the previous handle unusable.
            if (mDriveFileDB != null) {
                mDriveFileDB.close();
                mDriveFileDB = null;
            }

            mDriveFileDB = SQLiteDatabase.openDatabase(GlobalVariables.msAndroidInternalPath + "/WiFiDAS/qwifi_other.sqlite", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // The photo, music and video files are attached under the aliases photo_db, song_db
            // and video_db. This lets a single statement on this connection reach tables in all
            // four files.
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
                    // An empty result skips the loop, and the method returns an empty list.
                    if (itemCount > 0) {
                        fileCursor.moveToFirst();
                        FinderData mFinderData;
                        do {
                            // The stored file_type number is used as an index into
                            // FileType.values(), so it must equal the enum's ordinal. For example,
                            // a stored 2 maps to values()[2]. A number outside the enum's range
                            // throws ArrayIndexOutOfBoundsException, which the SQLiteException
                            // handler below does not catch.
                            GlobalVariables.FileType mFileType = GlobalVariables.FileType.values()[fileCursor.getInt(fileCursor.getColumnIndexOrThrow("file_type"))];
                            String fileName = fileCursor.getString(fileCursor.getColumnIndexOrThrow("file_name"));
                            int folderID = fileCursor.getInt(fileCursor.getColumnIndexOrThrow("folder_id"));
                            int fileID = fileCursor.getInt(fileCursor.getColumnIndexOrThrow("file_id"));
                            long fileSize = fileCursor.getLong(fileCursor.getColumnIndexOrThrow("file_size"));
                            long fileModifyTime = fileCursor.getLong(fileCursor.getColumnIndexOrThrow("file_modify_time"));
                            // This starting value is always overwritten by the switch below. Any
                            // type other than FOLDER, AUDIO, VIDEO or PHOTO is treated as
                            // DOCUMENT.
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

        // Callers get an empty or partly filled list when the query fails, never null.
        return stFinderDataList;
    }


    /**
     * Returns the name of folderId, or "" when the lookup fails or does not find exactly one row.
     * It uses the attached drive databases when GlobalVariables.mbIsDrive is set, and the local
     * helper database otherwise.
     */
    public String getFolderName(int folderId) {
        Cursor folderCursor;
        String folderName = "";
        SQLiteDatabase db = null;
        try {
            // The drive path opens the files directly and replaces the static handle. The local
            // path reuses the database handed out by mdb_Helper.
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
                    // Zero rows or more than one row both leave the name as "".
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
     * Returns a cursor from the local database, or null when the query fails. The caller owns the
     * returned cursor and must close it.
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
     * This overload goes through the content resolver instead of opening the database directly. It
     * returns null if the provider does.
     */
    public Cursor getTransferCursor(Context context, Uri uri, String sortOrder) {
        Cursor mCursor = context.getContentResolver().query(uri, null, null, null, sortOrder);
        if (mCursor == null) {
            DebugMessage.i(TAG, ":: getTransferCursor --> cursor = null");
        }
        return mCursor;
    }


    /**
     * Builds a TransferItem from the row at position, or returns null when the cursor is null or
     * has no row at that position.
     */
    public TransferItem getTransferItemFormCursor(Cursor cursor, int position) {
        TransferItem mTransferItem = null;

        // getCount() > position is required here. For example, with 3 rows, position 3 returns
        // null instead of moving past the end.
        if (cursor != null && cursor.getCount() > position) {
            cursor.moveToPosition(position);
            mTransferItem = new TransferItem(
                    cursor.getString(cursor.getColumnIndexOrThrow("_id")),
                    (cursor.getString(cursor.getColumnIndexOrThrow("transfer_iscut")).equals("1") ? true : false),
                    GlobalVariables.FileType.values()[cursor.getInt(cursor.getColumnIndexOrThrow("transfer_type"))],
                    cursor.getString(cursor.getColumnIndexOrThrow("transfer_source")),
                    (cursor.getString(cursor.getColumnIndexOrThrow("transfer_sourcefrom")).equals("1") ? true : false),
                    cursor.getString(cursor.getColumnIndexOrThrow("transfer_target")),
                    (cursor.getString(cursor.getColumnIndexOrThrow("transfer_targetto")).equals("1") ? true : false),
                    cursor.getString(cursor.getColumnIndexOrThrow("transfer_name")),
                    cursor.getString(cursor.getColumnIndexOrThrow("transfer_status")),
                    cursor.getString(cursor.getColumnIndexOrThrow("transfer_successful")),
                    cursor.getString(cursor.getColumnIndexOrThrow("transfer_failed")));
        }
        return mTransferItem;
    }


    /**
     * Writes one transfer row through the provider. The id is not put, so the provider assigns
     * _id.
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

        // Any exception is logged and swallowed, including a null returned Uri, so callers get no
        // signal that the insert failed.
        try {
            Uri returnUri = context.getContentResolver().insert(uri, values);
            DebugMessage.i(TAG, ":: insertTransferItem2DB --> Uri = " + returnUri.getPath());
        } catch (Exception e) {
            DebugMessage.i(TAG, ":: insertTransferItem2DB --> Failed \n" + e);
        }
    }


    /**
     * Deletes the transfer row with this _id. The id is passed as a bound argument, so it is never
     * spliced into the SQL.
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
     * Looks up a single transfer by _id and returns null when nothing matches. If more than one
     * row matches, only the first is used.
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
                    (transferCursor.getString(transferCursor.getColumnIndexOrThrow("transfer_iscut")).equals("1") ? true : false),
                    GlobalVariables.FileType.values()[transferCursor.getInt(transferCursor.getColumnIndexOrThrow("transfer_type"))],
                    transferCursor.getString(transferCursor.getColumnIndexOrThrow("transfer_source")),
                    (transferCursor.getString(transferCursor.getColumnIndexOrThrow("transfer_sourcefrom")).equals("1") ? true : false),
                    transferCursor.getString(transferCursor.getColumnIndexOrThrow("transfer_target")),
                    (transferCursor.getString(transferCursor.getColumnIndexOrThrow("transfer_targetto")).equals("1") ? true : false),
                    transferCursor.getString(transferCursor.getColumnIndexOrThrow("transfer_name")),
                    transferCursor.getString(transferCursor.getColumnIndexOrThrow("transfer_status")),
                    transferCursor.getString(transferCursor.getColumnIndexOrThrow("transfer_successful")),
                    transferCursor.getString(transferCursor.getColumnIndexOrThrow("transfer_failed")));
        }

        // The cursor is closed here on every non-null path, so the item must be fully built before
        // this point.
        if (transferCursor != null) {
            transferCursor.close();
        } else {
            DebugMessage.i(TAG, ":: getTransferItemFormQueryDB --> cursor = null");
        }

        return mTransferItem;
    }


    /**
     * Returns the local file_id for the file's path, or -1. The result is always -1 for drive
     * files, for types other than photo, audio and video, and for paths with no row.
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


                    // The table is chosen by the type inferred from the file, so a file with the
                    // wrong extension is searched in the wrong table and yields -1.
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
     * Deletes the photo row with fileId, either from the drive photo file or from the local
     * database. Deleting an id that is not there changes nothing.
     */
    public void removeFromPhotoDB(boolean isDrive, int fileId) {
        SQLiteDatabase db = null;
        try {
            if (isDrive) {
                if (mDrivePhotoDB != null) {
                    mDrivePhotoDB.close();
                    mDrivePhotoDB = null;
                }

                // Only the photo file is opened here. The other drive databases are not attached.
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
     * Deletes the song with fileId and then removes any album, artist or genre row that no
     * remaining song or album refers to. The order matters: song first, then album, then artist,
     * then genre.
     */
    public void removeFromAudioDB(boolean isDrive, int fileId) {
        SQLiteDatabase db = null;

        try {
            if (isDrive) {

                if (mDriveAudioDB != null) {
                    mDriveAudioDB.close();
                    mDriveAudioDB = null;
                }

                // The static drive audio handle is closed and replaced, so any cursor on the old
                // handle is lost.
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

                // A count of 0 means no other song still uses this album, so the album row can go.
                // For example, if 2 songs share album 5 and one is removed, the count is 1 and the
                // album stays.
                cursor0 = db.rawQuery("SELECT COUNT(*) as tal_count FROM song_table WHERE album_id = ? ", new String[]{Integer.toString(album_id)});
                if (cursor0 != null & (cursor0.getCount() > 0)) {
                    cursor0.moveToFirst();
                    tb_retured = cursor0.getInt(0) == 0 ? true : false;
                    cursor0.close();
                }

                if (tb_retured) {
                    // The album's artist_id is read before the album row is deleted, because it is
                    // needed afterwards to decide whether the artist row goes as well.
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

                    // The flag is reset to true before each count. If a count query returns no
                    // row, the dependent row is still deleted.
                    tb_retured = true;

                    // The artist goes only when no remaining album points at it. Songs are not
                    // checked directly for the artist.
                    cursor0 = db.rawQuery("SELECT COUNT(*) as tal_count FROM album_table WHERE artist_id = ? ", new String[]{Integer.toString(artist_id)});
                    if (cursor0 != null && (cursor0.getCount() > 0)) {
                        cursor0.moveToFirst();
                        tb_retured = cursor0.getInt(0) == 0 ? true : false;
                        cursor0.close();
                    }

                    if (tb_retured) {
                        db.delete(
                                "artist_table",
                                "artist_id = ? ",
                                new String[]{Integer.toString(artist_id)});
                    }
                }

                // The genre check runs whether or not the album was removed, because genres hang
                // off songs, not albums.
                tb_retured = true;

                cursor0 = db.rawQuery("SELECT COUNT(*) as tal_count FROM song_table WHERE genre_id = ? ", new String[]{Integer.toString(genre_id)});
                if (cursor0 != null && (cursor0.getCount() > 0)) {
                    cursor0.moveToFirst();
                    tb_retured = cursor0.getInt(0) == 0 ? true : false;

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
     * Deletes the video row with fileId, either from the drive video file or from the local
     * database. No related rows are cleaned up, unlike the audio case.
     */
    public void removeFromVideoDB(boolean isDrive, int fileId) {

        SQLiteDatabase db = null;
        try {
            if (isDrive) {
                if (mDriveVideoDB != null) {
                    mDriveVideoDB.close();
                    mDriveVideoDB = null;
                }
                // The static drive video handle is reopened on each call, so any earlier cursor on
                // it becomes unusable.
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
}
