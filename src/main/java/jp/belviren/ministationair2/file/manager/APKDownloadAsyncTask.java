/*
 * Downloads each item of the list from FileManagerUtil into its download target folder on a
 * background thread, while a non-cancelable dialog shows per-file and overall progress. The
 * constructor empties the target folder, shows the progress dialog and prepares a wait dialog that
 * is shown only after a cancel. doInBackground walks the list, copyDrive2Local skips folders and
 * hands files to downloadFiles, which streams the URL to disk and writes the shared fields
 * nowDownloadIndex, nowDownloadName and nowTargetPath that onProgressUpdate reads on the UI
 * thread. The wake lock taken in onPreExecute is released by downloadComplete after a normal
 * finish, or by the delayed cleanup runnable after a cancel.
 */
package jp.belviren.ministationair2.file.manager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import jp.belviren.ministationair2.HomeActivity;
import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.data.model.CopyItem;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.LocalAPI;
import jp.belviren.ministationair2.global.MediaScannerAPI;
import jp.belviren.ministationair2.global.ShowDialog;

public class APKDownloadAsyncTask extends AsyncTask<Void, Integer, Void> {
    private final String TAG = APKDownloadAsyncTask.class.getSimpleName();
    private final boolean DEBUG = false;

    private Context mContext = null;

    private ProgressBar pgs_File = null, pgs_TotalFile = null;
    private TextView txt_Name = null, txt_TotalCount = null;

    private Dialog mdg_DownloadDialog = null;
    private Dialog mpd_ProgressDialog = null;

    private ArrayList<CopyItem> mal_DownloadList = new ArrayList<CopyItem>();
    private int nowDownloadIndex = 0;
    private String nowDownloadName = "";
    /**
     * Static, so it is shared by every instance; it holds the path of the file most recently
     * started, which the cancel cleanup deletes and a successful run reports to HomeActivity.
     */
    private static String nowTargetPath = "";
    private int downloadCount = 0;
    /**
     * Set when the reported size exceeds the free space, so downloadComplete shows the memory-full
     * alert instead of reporting a path.
     */
    private boolean isFreeSpaceFull = false;

    private LocalAPI localAPI = new LocalAPI();
    private MediaScannerAPI mediaScannerAPI = new MediaScannerAPI();

    private Handler handler_DeleteTargetFile = new Handler();

    /**
     * Posted by onCancelled and run one second later on the thread that constructed the task; it
     * deletes the partial file, hides the wait dialog and releases the wake lock, since
     * onPostExecute does not run after a cancel.
     */
    private Runnable deleteTargetFile = new Runnable() {
        @Override
        public void run() {
            deleteLocalFile();
            if (mpd_ProgressDialog != null && mpd_ProgressDialog.isShowing()) {
                mpd_ProgressDialog.dismiss();
            }
            GlobalVariables.releaseAPPWakeLock(mContext);
        }
    };

    /**
     * The target folder is deleted before any download, and the progress dialog is already visible
     * before execute is called.
     */
    public APKDownloadAsyncTask(Context context) {
        mContext = context;
        mal_DownloadList = FileManagerUtil.getDownloadList();
        localAPI.deleteFolder(FileManagerUtil.getDownloadTargetDIR());
        createUIInterface();
        mpd_ProgressDialog = ShowDialog.getAlertProgress(mContext, mContext.getString(R.string.dialog_progress_loading_wait));
        mpd_ProgressDialog.setCancelable(false);
    }

    private void createUIInterface() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_transfer_progress, null);

        pgs_File = (ProgressBar) view.findViewById(R.id.pgs_File);
        txt_Name = (TextView) view.findViewById(R.id.txt_Name);
        pgs_TotalFile = (ProgressBar) view.findViewById(R.id.pgs_TotalFile);
        txt_TotalCount = (TextView) view.findViewById(R.id.txt_TotalCount);

        dialog.setTitle(R.string.dialog_title_transfer_downloading);
        dialog.setIcon(android.R.drawable.stat_sys_download);
        dialog.setView(view);
        dialog.setCancelable(false);

        dialog.setNeutralButton(R.string.default_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel();
            }
        });

        mdg_DownloadDialog = dialog.show();
    }

    @Override
    protected void onPreExecute() {
        GlobalVariables.acquireAPPWakeLock(mContext);
        initailize();
        super.onPreExecute();
    }

    private void initailize() {
        pgs_File.setProgress(0);
        txt_Name.setText(R.string.dialog_msg_transfer_total_count_calculating);

        // This maximum is provisional; every progress update replaces it with
        // FileManagerUtil.getTotalDownloadCount().
        pgs_TotalFile.setMax(mal_DownloadList.size());
        pgs_TotalFile.setProgress(0);
        txt_TotalCount.setText(R.string.dialog_msg_transfer_total_count_calculating);
    }

    @Override
    protected Void doInBackground(Void... items) {
        nowDownloadIndex = 0;

        for (int i = 0; i < mal_DownloadList.size(); i++) {
            if (isCancelled()) {
                break;
            }
            // Resets the per-file bar to 0 before each item.
            publishProgress(0);
            copyDrive2Local(mal_DownloadList.get(i), FileManagerUtil.getDownloadTargetDIR());
        }
        return null;
    }

    private void copyDrive2Local(CopyItem item, File tFile) {
        nowDownloadName = item.getName();

        if (!tFile.exists()) {
            localAPI.createFolder(tFile);
        }

        // A folder item only makes sure the target directory exists; nothing is downloaded for it
        // and nowDownloadIndex does not move.
        if (!item.isFolder()) {
            File file = localAPI.getNewFile(tFile.getAbsolutePath(), nowDownloadName, 0);

            if (!isCancelled()) {
                if (downloadFiles(item.getPath(), file.getAbsolutePath())) {
                    downloadCount++;
                }
            }
        }
    }

    private boolean downloadFiles(String source, String target) {
        long totalSize, copySize;
        boolean successFlag = false;

        nowTargetPath = target;

        try {
            URL sURL = new URL(source);
            URLConnection urlConnection = sURL.openConnection();
            urlConnection.setUseCaches(true);

            InputStream in = urlConnection.getInputStream();
            OutputStream out = new FileOutputStream(new File(target));

            String contentLength = urlConnection.getHeaderField("Content-Length");
            // A missing Content-Length header gives -1, which is then used both in the free-space
            // check and as the divisor of the percentage.
            totalSize = (contentLength != null) ? Long.parseLong(contentLength) : -1;
            copySize = 0;

            // When free space is below the reported size no bytes are copied and isFreeSpaceFull
            // is set; the output file has already been created by FileOutputStream at this point.
            if (localAPI.getStorageFreeSpace(target) >= totalSize) {
                byte[] buf = new byte[4096];
                int len;
                int i = 0;

                // read returns -1 at end of stream, which ends the loop.
                while ((len = in.read(buf)) > 0) {
                    if (isCancelled()) {
                        break;
                    }

                    out.write(buf, 0, len);
                    copySize += len;

                    // Report progress only about every hundred chunks
                    while (i++ > 100) {
                        // Uses long arithmetic before narrowing, so copySize * 100 does not
                        // overflow; for example 2048000 of 4096000 bytes gives 50.
                        publishProgress((int) (copySize * 100 / totalSize));
                        i = 0;
                    }
                }

                in.close();
                out.close();
                // A copy stopped by cancel leaves successFlag false, so downloadCount is not
                // raised for it.
                if (!isCancelled()) {
                    successFlag = true;
                }
            } else {
                isFreeSpaceFull = true;
            }
        } catch (IOException e) {
            successFlag = false;
        } finally {
            // Runs for success, failure and space shortage alike; the index is clamped at total -
            // 1, so with 3 downloads it stops at 2 and the label reads 3 of 3.
            publishProgress(99);
            if (nowDownloadIndex < FileManagerUtil.getTotalDownloadCount() - 1) {
                nowDownloadIndex++;
            }
        }

        return successFlag;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread and reads the fields the background thread last wrote; values[0]
        // is the percentage passed to publishProgress.
        pgs_File.setProgress(values[0]);
        txt_Name.setText(nowDownloadName);

        pgs_TotalFile.setMax(FileManagerUtil.getTotalDownloadCount());
        pgs_TotalFile.setProgress(nowDownloadIndex);
        // A total of zero shows the calculating text instead of a label like 1 of 0.
        if (FileManagerUtil.getTotalDownloadCount() > 0) {
            String strTotal = mContext.getString(R.string.dialog_msg_transfer_total_count);
            txt_TotalCount.setText(String.format(strTotal,
                    mContext.getString(R.string.dialog_title_transfer_downloading),
                    (nowDownloadIndex + 1),
                    FileManagerUtil.getTotalDownloadCount()));
        } else {
            txt_TotalCount.setText(R.string.dialog_msg_transfer_total_count_calculating);
        }

        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void result) {
        if (mdg_DownloadDialog != null && mdg_DownloadDialog.isShowing()) {
            mdg_DownloadDialog.dismiss();
        }

        downloadComplete();

        super.onPostExecute(result);
    }

    /**
     * Wired to the dialog's Cancel button; cancel(true) may interrupt the background thread, and
     * onCancelled then runs instead of onPostExecute.
     */
    protected void cancel() {
        cancel(true);
    }

    @Override
    protected void onCancelled() {
        // Removing any pending post first keeps a single cleanup queued.
        handler_DeleteTargetFile.removeCallbacks(deleteTargetFile);
        handler_DeleteTargetFile.postDelayed(deleteTargetFile, 1000);

        // The wait dialog stays up until the delayed runnable dismisses it.
        if (mpd_ProgressDialog != null && !mpd_ProgressDialog.isShowing()) {
            mpd_ProgressDialog.show();
        }

        if (mdg_DownloadDialog != null && mdg_DownloadDialog.isShowing()) {
            mdg_DownloadDialog.dismiss();
        }

        // Records the cancel in FileManagerUtil for other code to check.
        FileManagerUtil.setCancelAction(true);
        super.onCancelled();
    }

    private void deleteLocalFile() {
        File f = new File(nowTargetPath);

        if (f.exists()) {
            if (!f.delete()) ;
            mediaScannerAPI.RemoveFile(mContext, f);
        }
    }

    /**
     * Three outcomes: the memory-full alert; at least one success reports nowTargetPath, the last
     * file started; otherwise an empty path is reported. The exact class comparison means a
     * subclass of HomeActivity gets no callback.
     */
    private void downloadComplete() {
        GlobalVariables.releaseAPPWakeLock(mContext);

        if (isFreeSpaceFull) {
            // The memory is full.
            String sTitle = mContext.getString(R.string.dialog_title_memory_full);
            String sMSG = String.format(mContext.getString(R.string.dialog_msg_insufficient_memory),
                    mContext.getString(R.string.dialog_msg_insufficient_memory_downloaded));
            ShowDialog.AlertOK(mContext, android.R.drawable.ic_dialog_alert, sTitle, sMSG);

        } else if (downloadCount > 0) {
            // When the download is complete
            if (mContext.getClass().equals(HomeActivity.class)) {
                ((HomeActivity) mContext).downloadAPKComplete(nowTargetPath);
            }

        } else {
            // There are no files to be downloaded.
            if (mContext.getClass().equals(HomeActivity.class)) {
                ((HomeActivity) mContext).downloadAPKComplete("");
            }
        }
    }
}
