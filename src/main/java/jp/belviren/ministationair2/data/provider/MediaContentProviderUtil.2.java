package jp.belviren.ministationair2.data.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseIntArray;
import java.io.File;
import java.util.ArrayList;
import jp.belviren.ministationair2.data.model.ScanAudioData;
import jp.belviren.ministationair2.data.model.ScanFileData;
import jp.belviren.ministationair2.data.model.ScanPhotoData;
import jp.belviren.ministationair2.data.model.ScanVideoData;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.LocalAPI;

/**
 * Scans local media databases and storage folders, and writes the scan results
 * into the media content provider.
 */
public class MediaContentProviderUtil {

    private final String TAG = MediaContentProviderUtil.class.getSimpleName();

    // Local API
    private LocalAPI localAPI;

    private int count = 0;

    /*
     ********************************************************************************************
     * Public Method
     ********************************************************************************************
     */

    // Scan local photo DB, return photo data array
    public ArrayList<Object> scanLocalPhotoDB(Context context) {
        ArrayList<Object> alPhoto = new ArrayList<>();

        // Get local photo DB
        ContentResolver cr = context.getContentResolver();
        // Rows are sorted by display name, so the result list follows that order. A null cursor,
        // from an unavailable provider, yields an empty list.
        Cursor cursorPhoto = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.ORIENTATION},
                null, null, MediaStore.Images.Media.DISPLAY_NAME);

        if (cursorPhoto != null) {
            if (cursorPhoto.moveToFirst()) {
                do {
                    int imageID = cursorPhoto.getInt(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    String name = cursorPhoto.getString(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                    String path = cursorPhoto.getString(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    long size = cursorPhoto.getLong(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                    long date = cursorPhoto.getLong(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                    int orientation = cursorPhoto.getInt(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION));

                    DebugMessage.w(TAG, ":: Scan Photo DB --> name : " + name);

                    // The MediaStore _ID is passed where the constructor's ID argument is
                    // expected, and the thumbnail path starts as "". insert2PhotoDB reads an empty
                    // thumbnail path as fw_thumbnail = 0.
                    alPhoto.add(new ScanPhotoData(name, path, size, date, imageID, "", orientation));

                } while (cursorPhoto.moveToNext());
            }

            cursorPhoto.close();
        }

        return alPhoto;
    }

    // Scan local auido(song) DB, return audio data array
    public ArrayList<Object> scanLocalAuidoDB(Context context) {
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
                    // ALBUM_ID is what gets passed on as the ID for each audio entry. The audio
                    // _ID is queried but never read.
                    final int albumID = cursorAudio.getInt(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                    final String name = cursorAudio.getString(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    final String path = cursorAudio.getString(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    final long size = cursorAudio.getLong(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    // DATE_MODIFIED is used for audio, while photos and video use DATE_TAKEN, so
                    // these date values may not share a unit.
                    final long date = cursorAudio.getLong(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));
                    final String title = cursorAudio.getString(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    final int duration = cursorAudio.getInt(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    final String album = cursorAudio.getString(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                    final String artist = cursorAudio.getString(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    final int year = cursorAudio.getInt(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.YEAR));

                    DebugMessage.w(TAG, ":: Scan Audio DB --> name : " + name);

                    // Duration is converted from milliseconds to whole seconds, truncating the
                    // remainder. For example, 215_900 ms becomes 215. Thumbnail path and genre
                    // start empty.
                    alAudio.add(new ScanAudioData(name, path, size, date, albumID, "", title, (int) (duration / 1000),
                            album, artist, "", year));

                } while (cursorAudio.moveToNext());
            }

            cursorAudio.close();
        }

        return alAudio;
    }

    // Scan local video DB, return video data array
    public ArrayList<Object> scanLocalVideoDB(Context context) {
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

                    // Duration is stored in whole seconds. For example, 61_500 ms becomes 61.
                    alVideo.add(new ScanVideoData(name, path, size, date, videoID, "", (int) (duration / 1000), title));

                } while (cursorVideo.moveToNext());
            }

            cursorVideo.close();
        }

        return alVideo;
    }

    // Scan files under the internal and external storage roots
    public ArrayList<Object> scanLocalFile(Context context) {
        ArrayList<Object> alFile = new ArrayList<>();

        // msAndroidInternalPath
        if (!GlobalVariables.msAndroidInternalPath.equals("/")) {
            File rootIF = new File(GlobalVariables.msAndroidInternalPath);
            // A root folder gets parent ID 0 and its own ID is the hash of its path string. Its
            // children take the same hash, from root_dir.getAbsolutePath(), as their parent ID,
            // and they link up only when the stored path is already absolute.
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

        File root_dir = new File(dir);
        File[] folderList = root_dir.listFiles();
        // listFiles returns null when the path is not a readable directory, and then nothing is
        // added.
        if (folderList != null) {
            for (int i = 0; i < folderList.length; i++) {
                File f = folderList[i];
                // Hidden and unreadable entries are skipped along with everything beneath them,
                // because recursion only follows entries that pass this test.
                if (!f.isHidden() && f.canRead()) {
                    // count is an instance field that is never reset, so the logged numbers keep
                    // rising across scans made with the same object.
                    ++count;
                    Log.d("ScanFile " + count + " : ", f.getAbsolutePath());

                    if (f.isDirectory()) {
                        // For a folder, the parent link is the hash of the enclosing directory's
                        // absolute path and its own ID is the hash of its own path. Folder rows
                        // can therefore be joined to their parent only while paths are unchanged.
                        alFile.add(new ScanFileData(GlobalVariables.FileType.FOLDER,
                                root_dir.getAbsolutePath().hashCode(), f.getAbsolutePath().hashCode(),
                                -1, f.getName(), f.getAbsolutePath(), 0L, f.lastModified()));
                        // Recursion is depth-first, so a folder's entry is always added before the
                        // entries of anything inside it. Deep trees grow the call stack one frame
                        // per level.
                        scanFile(f.getAbsolutePath(), alFile);
                    } else {
                        // Files pass -1 as the second argument, where folders pass their parent's
                        // path hash. The parent folder's path hash goes third and the file's own
                        // path hash fourth, which is the reverse of the order folders use.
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
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        SparseIntArray sparseArray = new SparseIntArray();

        for (int i = 0; i < alScanData.size(); i++) {
            ScanPhotoData scanPhotoData = (ScanPhotoData) alScanData.get(i);

            String thumbnail = scanPhotoData.getThumbPath();
            // The thumbnail path must be non-null, because equals is called on it. "" marks a
            // missing thumbnail.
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
                // The key is the list index and is unique per entry, so only the stored value
                // matters for the duplicate check.
                sparseArray.put(i, scanPhotoData.getFileID());
                operations.add(contentProviderOperation);
            }
        }

        try {
            // All queued operations run as one batch. On RemoteException or
            // OperationApplicationException the error is only logged and the caller gets no signal
            // of the failure. The batch runs even when the list is empty.
            context.getContentResolver().applyBatch("jp.belviren.ministationair2", operations);
        } catch (RemoteException e) {
            DebugMessage.w(TAG, ":: insertAllScanPhoto2DB --> Failed \n" + e);
        } catch (OperationApplicationException e) {
            DebugMessage.w(TAG, ":: insertAllScanPhoto2DB --> Failed \n" + e);
        }
    }

    // Insert all scan data to Audio DB
    public void insert2AudioDB(Context context, ArrayList<Object> alScanData) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        ArrayList<String> alAlbum = new ArrayList<>();
        ArrayList<String> alArtist = new ArrayList<>();
        ArrayList<String> alGenre = new ArrayList<>();

        for (int i = 0; i < alScanData.size(); i++) {
            ScanAudioData scanAudioData = (ScanAudioData) alScanData.get(i);

            // Add Song data to operation ArrayList
            String thumbnail = scanAudioData.getThumbPath();
            int hasThumb = (thumbnail.equals("")) ? 0 : 1;
            // Every song row is queued without a duplicate check, unlike photos.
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
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        for (int i = 0; i < alScanData.size(); i++) {
            ScanFileData scanFileData = (ScanFileData) alScanData.get(i);

            // Add Folder or other (non-media) file data to operation ArrayList
            if (scanFileData.getType() == GlobalVariables.FileType.FOLDER) {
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
                // Other-file rows store no path, so they can be located only through folder_id and
                // file_id.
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
            // applyBatch is skipped when nothing was queued, for example when every scanned entry
            // is a media file.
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
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Only PHOTO, AUDIO and VIDEO types are updated. For any other type no operation is queued
        // and the call does nothing.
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
            // When the type matched none of the branches, the list is empty, so the batch is
            // skipped.
            if (operations.size() > 0) {
                context.getContentResolver().applyBatch("jp.belviren.ministationair2", operations);
            }
        } catch (RemoteException e) {
            DebugMessage.w(TAG, ":: updateFile2DB --> Failed \n" + e);
        } catch (OperationApplicationException e) {
            DebugMessage.w(TAG, ":: updateFile2DB --> Failed \n" + e);
        }
    }

}
