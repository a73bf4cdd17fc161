/*
 * Deletes the given items on a background thread while a non-cancelable dialog shows per-file and
 * overall progress. The constructor starts a plain thread that counts the files to delete into
 * mTotalDeleteCount, so that count can still be growing while deletion runs, and the progress
 * label shows the calculating text until it is above zero. doInBackground skips playlist entries,
 * only reports progress for drive items, and deletes local files and folders recursively. After a
 * normal finish or a cancel, deleteComplete releases the wake lock, shows how many items were
 * deleted and reloads HomeActivity.
 */
package jp.belviren.ministationair2.file.manager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jp.belviren.ministationair2.HomeActivity;
import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.data.model.CopyData;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.MediaScannerAPI;
import jp.belviren.ministationair2.global.ShowDialog;

public class DeleteAsyncTask extends AsyncTask<Void, Integer, Void> {
    private final String TAG = DeleteAsyncTask.class.getSimpleName();
    private final boolean DEBUG = false;

    private Context mContext = null;

    private ProgressBar pgs_File = null, pgs_TotalFile = null;
    private TextView txt_Name = null, txt_TotalCount = null;

    private MediaScannerAPI mediaScannerAPI = new MediaScannerAPI();
    private Dialog mdg_DeleteDialog = null;

    private ArrayList<CopyData> mDeleteList = new ArrayList<CopyData>();
    /**
     * Written by the counting thread and read by onProgressUpdate; it counts files only, and
     * deleted folders are added separately through deleteFolderCount.
     */
    private int mTotalDeleteCount = 0;

    private int nowDeleteIndex = 0;
    private String nowDeleteName = "";
    private int deleteCount = 0;
    private int deleteFolderCount = 0;

    public DeleteAsyncTask(Context context, ArrayList<CopyData> deleteList) {
        mContext = context;
        mDeleteList = deleteList;
        // Counting runs off the UI thread; the isCancelled checks inside let a cancel cut the
        // count short.
        new Thread(new Runnable() {
            @Override
            public void run() {
                calculate_DeleteCounts();
            }
        }).start();
        createUIInterface();
    }

    private void calculate_DeleteCounts() {
        mTotalDeleteCount = 0;

        for (int i = 0; i < mDeleteList.size(); i++) {
            if (isCancelled()) {
                break;
            }

            CopyData data = mDeleteList.get(i);
            // Files and drive items count as one each; every other item is treated as a local
            // folder and counted recursively.
            if (data.isFile()) {
                mTotalDeleteCount++;

            } else if (data.isDrive()) {
                mTotalDeleteCount++;

            } else {
                mTotalDeleteCount += calculate_LocalFolderCount(data.getPath());
            }
        }
    }

    /**
     * Counts readable files under dir whose names do not start with "."; directories themselves
     * are not counted. For a folder holding a.txt, .hidden and sub/b.txt the result is 2. At the
     * root "/" subdirectories are not descended, so only files directly under it count.
     */
    private int calculate_LocalFolderCount(String dir) {
        int iCount = 0;

        File root_dir = new File(dir);
        if (root_dir.canRead()) {
            String[] list = root_dir.list();

            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    if (isCancelled()) {
                        break;
                    }

                    File check;
                    String path;

                    // Avoids building a double slash when listing the root.
                    if (dir.equals("/")) {
                        path = "/" + list[i];
                    } else {
                        path = dir + "/" + list[i];
                    }

                    check = new File(path);
                    String name = check.getName();
                    if (check.canRead() && name.indexOf(".") != 0) {
                        if (check.isDirectory() && !dir.equals("/")) {
                            iCount += calculate_LocalFolderCount(check.getAbsolutePath());
                        } else if (check.isFile()) {
                            iCount++;
                        }
                    }
                }
            }
        }

        return iCount;
    }

    private void createUIInterface() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_transfer_progress, null);

        pgs_File = (ProgressBar) view.findViewById(R.id.pgs_File);
        txt_Name = (TextView) view.findViewById(R.id.txt_Name);
        pgs_TotalFile = (ProgressBar) view.findViewById(R.id.pgs_TotalFile);
        txt_TotalCount = (TextView) view.findViewById(R.id.txt_TotalCount);

        dialog.setTitle(R.string.dialog_title_transfer_deleting);
        dialog.setIcon(android.R.drawable.ic_menu_delete);
        dialog.setView(view);
        dialog.setCancelable(false);

        dialog.setNeutralButton(R.string.default_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel();
            }
        });

        mdg_DeleteDialog = dialog.show();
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

        pgs_TotalFile.setMax(mDeleteList.size());
        pgs_TotalFile.setProgress(0);
        txt_TotalCount.setText(R.string.dialog_msg_transfer_total_count_calculating);
    }

    @Override
    protected Void doInBackground(Void... items) {
        nowDeleteIndex = 0;

        for (int i = 0; i < mDeleteList.size(); i++) {
            if (isCancelled()) {
                break;
            }

            CopyData deleteItem = mDeleteList.get(i);
            // Playlist entries are skipped entirely: no progress update and no count.
            if (deleteItem.getItemType() == GlobalVariables.CopyFrom.PLAYLIST ||
                    deleteItem.getItemType() == GlobalVariables.CopyFrom.PLAYLIST_SONG) {
                continue;
            }

            publishProgress(0);

            if (deleteItem.isDrive()) {
                deleteDriveFile(deleteItem);
            } else {
                deleteLocalFile(deleteItem, true);
            }
        }
        return null;
    }

    /**
     * Drive items only update the display: the name is shown, the file bar jumps to 99 and the
     * index advances, clamped like local files.
     */
    private void deleteDriveFile(CopyData item) {
        nowDeleteName = item.getName();
        publishProgress(99);
        if (nowDeleteIndex < mTotalDeleteCount - 1) {
            nowDeleteIndex++;
        }
    }

    /**
     * addCount is true only for top-level items, so files removed inside a folder do not raise
     * deleteCount, while every folder removed, top-level or nested, does. A top-level folder
     * holding two files and one subfolder ends with deleteCount 2.
     */
    private void deleteLocalFile(CopyData item, boolean addCount) {
        nowDeleteName = item.getName();
        File sFile = new File(item.getPath());

        if (sFile.isDirectory()) {
            String sChildren[] = sFile.list();
            if (sChildren != null) {
                for (int i = 0; i < sChildren.length; i++) {
                    if (isCancelled()) {
                        break;
                    }

                    // Each child is wrapped as a FILE item whose file flag comes from the disk,
                    // then deleted with addCount false.
                    File cFile = new File(sFile.getAbsolutePath() + File.separator + sChildren[i]);

                    CopyData deleteItem = new CopyData(
                            cFile.isFile(),
                            false,
                            cFile.getName(),
                            cFile.getAbsolutePath(),
                            "",
                            GlobalVariables.CopyFrom.FILE);
                    deleteLocalFile(deleteItem, false);
                }
            }

            // File.delete removes only an empty directory, so the folder goes only if all its
            // children went first; a cancel mid-loop leaves it. Folders return before the progress
            // update, so they never advance nowDeleteIndex.
            if (sFile.delete()) {
                deleteCount++;
                deleteFolderCount++;
            }
            return;
        } else {
            // The media scanner is told about a file only when its delete succeeded.
            if (sFile.delete()) {
                mediaScannerAPI.RemoveFile(mContext, sFile);

                if (item.getItemType() == GlobalVariables.CopyFrom.PHOTO) {
                    // Nothing
                } else if (item.getItemType() == GlobalVariables.CopyFrom.VIDEO) {
                    // Nothing
                } else if (item.getItemType() == GlobalVariables.CopyFrom.AUDIO) {
                    // Nothing
                }
                if (addCount) {
                    deleteCount++;
                }
            }
        }

        // Every file reached advances the index, whether or not its delete succeeded, clamped at
        // mTotalDeleteCount - 1.
        publishProgress(99);
        if (nowDeleteIndex < mTotalDeleteCount - 1) {
            nowDeleteIndex++;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Folders are not in the precount, so they are added to both the maximum and the position:
        // 5 files counted, 1 folder deleted and index 2 give a bar at 3 of 6 and the label 4 of 6.
        int iTotalCount = mTotalDeleteCount + deleteFolderCount;

        pgs_File.setProgress(values[0]);
        txt_Name.setText(nowDeleteName);

        pgs_TotalFile.setMax(iTotalCount);
        pgs_TotalFile.setProgress(nowDeleteIndex + deleteFolderCount);
        // Until the counting thread has found at least one file, the label shows the calculating
        // text.
        if (mTotalDeleteCount > 0) {
            String strTotal = mContext.getString(R.string.dialog_msg_transfer_total_count);
            txt_TotalCount.setText(String.format(strTotal,
                    mContext.getString(R.string.dialog_title_transfer_deleting),
                    (nowDeleteIndex + 1 + deleteFolderCount),
                    iTotalCount));
        } else {
            txt_TotalCount.setText(R.string.dialog_msg_transfer_total_count_calculating);
        }

        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void result) {
        if (mdg_DeleteDialog != null && mdg_DeleteDialog.isShowing()) {
            mdg_DeleteDialog.dismiss();
        }

        deleteComplete();

        super.onPostExecute(result);
    }

    protected void cancel() {
        cancel(true);
    }

    @Override
    protected void onCancelled() {
        if (mdg_DeleteDialog != null && mdg_DeleteDialog.isShowing()) {
            mdg_DeleteDialog.dismiss();
        }

        // A cancel also shows the summary, so it reports what was deleted before the cancel.
        deleteComplete();
        super.onCancelled();
    }

    private void deleteComplete() {
        GlobalVariables.releaseAPPWakeLock(mContext);

        String sTitleFormat = mContext.getString(R.string.dialog_title_action_complete);
        String sTitleDelete = mContext.getString(R.string.dialog_title_action_complete_delete);
        String sTitle = String.format(sTitleFormat, sTitleDelete);
        String sMsgFormat = mContext.getString(R.string.dialog_msg_action_complete_msg);
        String sMsgDeleted = mContext.getString(R.string.dialog_title_action_complete_delete);
        // deleteCount includes top-level files and every deleted folder, but not files inside
        // folders.
        String sMSG = String.format(sMsgFormat, deleteCount, sMsgDeleted);
        ShowDialog.AlertOK(mContext, android.R.drawable.ic_dialog_info, sTitle, sMSG);

        // Exact class comparison, so a subclass of HomeActivity is not reloaded.
        if (mContext.getClass().equals(HomeActivity.class)) {
            ((HomeActivity) mContext).reload(false);
        }
    }
}
