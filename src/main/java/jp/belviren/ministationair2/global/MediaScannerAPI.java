package jp.belviren.ministationair2.global;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.belviren.ministationair2.data.provider.MediaContentProviderUtil;
import jp.belviren.ministationair2.debug.DebugMessage;

/**
 * Keeps the system media store in step with the files the app writes and deletes.
 */
public class MediaScannerAPI {

    private final String TAG = MediaScannerAPI.class.getSimpleName();

    /**
     * Scans started by fileScan that have not completed yet. TransferService waits for it to reach
     * zero before it tells the UI to reload.
     */
    public volatile int nowScanCount = 0;

    private MediaContentProviderUtil mediaContentProviderUtil = new MediaContentProviderUtil();

    /**
     * Asks the system to rescan the external storage. Before KITKAT the media-mounted broadcast
     * starts a full scan, whose MEDIA_SCANNER_FINISHED reaches SDMountReceiver; later versions
     * refuse that broadcast, so the files under the storage root are handed to the scanner instead.
     */
    public void systemScan(Context context) {
        final File root = Environment.getExternalStorageDirectory();
        DebugMessage.i(TAG, ":: systemScan --> " + root.getAbsolutePath());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(root)));
        } else {
            // The walk over the whole storage runs off the main thread, which is starting the app;
            // the application context outlives the activity that asked.
            final Context appContext = context.getApplicationContext();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<String> paths = new ArrayList<String>();
                    collectFiles(root, paths);
                    // All found paths go to the scanner in one call with no completion listener.
                    // Nothing waits on this scan, and it leaves nowScanCount unchanged.
                    MediaScannerConnection.scanFile(appContext, paths.toArray(new String[paths.size()]), null, null);
                }
            }).start();
        }
    }

    private void collectFiles(File dir, List<String> paths) {
        File[] children = dir.listFiles();
        // listFiles gives null for a directory that cannot be read. That directory is skipped and
        // the walk goes on.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collectFiles(child, paths);
            } else {
                paths.add(child.getAbsolutePath());
            }
        }
    }

    /**
     * Scans one new local file into the media store. When the scan completes the file is added to
     * the app's local tables and nowScanCount drops again.
     */
    public void fileScan(final Context context, File file) {
        // Raised before the scan starts, so a fast completion cannot take the count below zero,
        // and a waiter never sees zero while this scan is pending. The lock is needed because
        // volatile alone does not make ++ atomic.
        synchronized (this) {
            nowScanCount++;
        }
        MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        DebugMessage.i(TAG, ":: fileScan --> Completed : path = " + path + ", uri = " + uri);
                        // A null uri means the scanner did not add the file, so there is no
                        // media store row to copy.
                        if (uri != null) {
                            mediaContentProviderUtil.scanCompletedInsert2LocalDB(context, path);
                        }
                        // Lowered after the insert, so zero means the local tables already hold
                        // every scanned file. It is lowered for a null uri too; otherwise the
                        // count would never get back to zero.
                        synchronized (MediaScannerAPI.this) {
                            nowScanCount--;
                        }
                    }
                });
    }

    /**
     * Drops a deleted file's row from the media store. The media store may refuse the delete with
     * a SecurityException (no matching row, or a row another app owns); the file is gone anyway,
     * so that is only logged.
     */
    public void RemoveFile(Context context, File file) {
        try {
            // Matches the row whose DATA column equals the absolute path exactly. The count is 0
            // when there is no such row.
            int count = context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + " = ?", new String[] { file.getAbsolutePath() });
            DebugMessage.i(TAG, ":: RemoveFile --> " + file.getAbsolutePath() + " : " + count);
        } catch (SecurityException e) {
            DebugMessage.w(TAG, ":: RemoveFile --> Failed : path = " + file.getAbsolutePath() + "\n" + e);
        }
    }
}
