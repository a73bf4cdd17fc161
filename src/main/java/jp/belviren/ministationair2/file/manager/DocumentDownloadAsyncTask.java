/*
 * Downloads the items queued in FileManagerUtil into its download target directory while a dialog
 * shows one bar for the current file and one for the whole batch. The constructor runs before
 * execution: it reads the shared list, removes the target folder and shows the dialog.
 * doInBackground walks the list, and for each non-folder item it streams the item's path, read as
 * a URL, into a new local file. The worker writes nowDownloadName and nowDownloadIndex, and
 * onProgressUpdate reads them on the UI thread. A normal finish reports either insufficient space
 * or the last saved path to HomeActivity; a cancel shows a wait dialog and deletes the partial
 * file one second later.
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

@SuppressWarnings("deprecation")
public class DocumentDownloadAsyncTask extends AsyncTask<Void, Integer, Void>
{
	private static final boolean DEBUG = false;
	/*Debug Tag*/
	private static final String TAG = DocumentDownloadAsyncTask.class.getSimpleName();

	private Context mContext;
	/**
	 * Static path of the file currently being written. It is used to delete a partial file on
	 * cancel, so after a run it holds the last file attempted.
	 */
	private static String nowTargetPath = "";
	/**
	 * Absolute path of the newest file saved in full; it stays "" when nothing succeeds and is
	 * what HomeActivity receives.
	 */
	private String lastCompletedPath = "";

	/*Screen UI - Progress*/
	private Dialog mdg_DownloadDialog = null;
	private Dialog mpd_ProgressDialog = null;
	private ProgressBar pgs_File;
	private TextView txt_Name;
	private ProgressBar pgs_TotalFile;
	private TextView txt_TotalCount;
	/**
	 * Set when free space at the target is below the reported Content-Length; downloadComplete
	 * then shows only the memory-full alert.
	 */
	private boolean isFreeSpaceFull = false;

	private ArrayList<CopyItem> mal_DownloadList = new ArrayList<CopyItem>();
	/**
	 * Position shown on the batch bar; it advances in the finally block of downloadFiles, so
	 * failed and refused files move it too.
	 */
	private int nowDownloadIndex = 0;
	private String nowDownloadName = "";
	/**
	 * Counts successful files; downloadComplete passes lastCompletedPath only when this is above
	 * zero.
	 */
	private int downloadCount = 0;

	/*Control Object*/
	private Handler handler_DeleteTargetFile = new Handler();

	/*Control Object*/
	private LocalAPI localAPI = new LocalAPI();
	private MediaScannerAPI mediaScannerAPI = new MediaScannerAPI();

	public DocumentDownloadAsyncTask(Context context)
	{
		mContext = context;

		// getDownloadList returns FileManagerUtil's own list object, so clearing that list there
		// also empties this one.
		mal_DownloadList = FileManagerUtil.getDownloadList();
		// Removes the target folder before anything is downloaded; copyDrive2Local recreates it
		// when it is missing.
		localAPI.deleteFolder(FileManagerUtil.getDownloadTargetDIR());

		createUIInterface();

		// Built now but shown only in onCancelled, and dismissed by deleteTargetFile once the
		// partial file is gone.
		mpd_ProgressDialog = ShowDialog.getAlertProgress(mContext, mContext.getString(R.string.dialog_progress_loading_wait));
		mpd_ProgressDialog.setCancelable(false);
	}

	private void createUIInterface()
	{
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
		// The dialog cannot be dismissed by Back, so this button is the only way to stop the
		// batch.
		dialog.setNeutralButton(R.string.default_btn_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				cancel();
			}
		});

		// show() returns the dialog, which is kept so onPostExecute or onCancelled can dismiss it.
		mdg_DownloadDialog = dialog.show();
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute()
	{
		// Released in downloadComplete on a normal finish, or in deleteTargetFile after a cancel.
		GlobalVariables.acquireAPPWakeLock(mContext);
		initailize();

		super.onPreExecute();
	}

	private void initailize()
	{
		pgs_File.setProgress(0);
		txt_Name.setText(R.string.dialog_msg_transfer_total_count_calculating);
		// Provisional maximum from the top-level item count; onProgressUpdate swaps in the counted
		// total once one is available.
		pgs_TotalFile.setMax(mal_DownloadList.size());
		pgs_TotalFile.setProgress(0);
		txt_TotalCount.setText(R.string.dialog_msg_transfer_total_count_calculating);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Void doInBackground(Void... items)
	{
		nowDownloadIndex = 0;
		// isCancelled is checked before each item, so a cancel lets the current file end and then
		// stops the loop.
		for(int i=0; (i<mal_DownloadList.size()) && !isCancelled(); i++)
		{
			// Resets the file bar and refreshes the name and count text for the new item.
			publishProgress(0);
			copyDrive2Local(mal_DownloadList.get(i), FileManagerUtil.getDownloadTargetDIR());
		}

		return null;
	}

	private void copyDrive2Local(CopyItem item, File tFile)
	{
		CopyItem sItem = item;
		File copyToDIR = tFile;

		nowDownloadName = sItem.getName();
		if(!copyToDIR.exists())
			localAPI.createFolder(copyToDIR);

		// Folder items are skipped; only plain files reach downloadFiles, all into the same flat
		// target directory.
		if(!sItem.isFolder())
		{
			File usingFile = localAPI.getNewFile(copyToDIR.getAbsolutePath(), nowDownloadName, 0);

			// The cancel check comes first, so no connection is opened once the task is cancelled.
			if(!isCancelled() && downloadFiles(sItem.getPath(), usingFile.getAbsolutePath()))
			{
				downloadCount++;
				lastCompletedPath = usingFile.getAbsolutePath();
			}
		}
	}

	private boolean downloadFiles(String source, String target)
	{
		boolean successFlag = false;
		// Recorded before connecting, so deleteLocalFile can find this file if the user cancels
		// mid-transfer.
		nowTargetPath = target;
		try
		{
			URL sURL = new URL(source);
			URLConnection urlConnection = sURL.openConnection();
			urlConnection.setUseCaches(true);
			InputStream in = urlConnection.getInputStream();

			OutputStream out = new FileOutputStream(new File(target));

			String lengthHeader = urlConnection.getHeaderField("Content-Length");
			// Without a Content-Length header totalSize is -1, and the per-file percentage is
			// never published for that file.
			long totalSize = (lengthHeader != null) ? Long.parseLong(lengthHeader) : -1;
			long copySize = 0;

			if(localAPI.getStorageFreeSpace(target) >= totalSize)
			{
				int len = 0;
				byte[] buf = new byte[4096];
				/// ダウンロード/ファイルコピー
				int updates = 0;
				while ((len = in.read(buf)) > 0 && !isCancelled())
				{
					out.write(buf, 0, len);
					copySize += len;
					// The counter is tested once per chunk and the body runs when it was 101
					// before the increment. With 4096-byte reads of a 1,000,000-byte file, the
					// first update comes after 102 reads: 417,792 * 100 / 1,000,000 = 41.
					// Multiplying before dividing keeps the integer percentage from truncating to
					// 0.
					while(updates++ > 100)
					{
						updates = 0;
						if(totalSize > 0)
							publishProgress((int)((copySize * 100) / totalSize));
					}
				}

				in.close();
				out.close();

				// A cancel during the loop leaves a partial file and returns false, so it is not
				// counted as done.
				if(!isCancelled())
					successFlag = true;
			}
			else
			{
				isFreeSpaceFull = true;
			}
		}
		catch (IOException e)
		{
			successFlag = false;
			new File(target).delete();
		}
		finally
		{
			// Runs on every outcome, filling the file bar before the next item resets it to 0.
			publishProgress(99);

			// Capped at total minus one, so the "index + 1 of total" text never exceeds the total.
			if(nowDownloadIndex<(FileManagerUtil.getTotalDownloadCount() - 1))
				nowDownloadIndex++;
		}

		return successFlag;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	@Override
	protected void onProgressUpdate(Integer... values)
	{
		pgs_File.setProgress(values[0]);

		txt_Name.setText(nowDownloadName);
		// The total is read again on each update because FileManagerUtil may still be counting on
		// its own thread; while it reads 0, the "calculating" text stays.
		pgs_TotalFile.setMax(FileManagerUtil.getTotalDownloadCount());
		pgs_TotalFile.setProgress(nowDownloadIndex);
		if(FileManagerUtil.getTotalDownloadCount() > 0)
		{
			String strTotal = mContext.getString(R.string.dialog_msg_transfer_total_count);
			txt_TotalCount.setText(String.format(strTotal,
			                                     mContext.getString(R.string.dialog_title_transfer_downloading),
			                                     (nowDownloadIndex + 1),
			                                     FileManagerUtil.getTotalDownloadCount()));
		}
		else
		{
			txt_TotalCount.setText(R.string.dialog_msg_transfer_total_count_calculating);
		}

		super.onProgressUpdate(values);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Void result)
	{
		// AsyncTask skips onPostExecute after a cancel, so this runs only when the loop ends
		// normally.
		if(mdg_DownloadDialog != null && mdg_DownloadDialog.isShowing())
			mdg_DownloadDialog.dismiss();

		downloadComplete();

		super.onPostExecute(result);
	}

	protected void cancel()
	{
		// Passing true also interrupts the worker thread, which can end a blocked read with an
		// IOException.
		this.cancel(true);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled()
	{
		// removeCallbacks stops a second cancel from queueing the deletion twice; the one-second
		// delay gives the worker that long to leave the copy loop.
		handler_DeleteTargetFile.removeCallbacks(deleteTargetFile);
		handler_DeleteTargetFile.postDelayed(deleteTargetFile, 1000);

		if(mpd_ProgressDialog != null && !mpd_ProgressDialog.isShowing())
			mpd_ProgressDialog.show();

		if(mdg_DownloadDialog != null && mdg_DownloadDialog.isShowing())
			mdg_DownloadDialog.dismiss();

		// Raises the shared flag that stops any counting loop still running in FileManagerUtil.
		FileManagerUtil.setCancelAction(true);

		super.onCancelled();
	}

	private Runnable deleteTargetFile = new Runnable() {
		public void run() {
			deleteLocalFile();

			if(mpd_ProgressDialog != null && mpd_ProgressDialog.isShowing())
				mpd_ProgressDialog.dismiss();

			GlobalVariables.releaseAPPWakeLock(mContext);
		}
	};

	/**
	 * Deletes the file at nowTargetPath, the one being written when the cancel came, and tells the
	 * media scanner it is gone.
	 */
	private void deleteLocalFile()
	{
		File f = new File(nowTargetPath);
		if(f.exists())
		{
			if(f.delete());

			mediaScannerAPI.RemoveFile(mContext, f);
		}
	}

	/**
	 * The memory-full alert takes precedence over reporting results. The callback fires only when
	 * the context's class is exactly HomeActivity, so a subclass gets nothing.
	 */
	private void downloadComplete()
	{
		GlobalVariables.releaseAPPWakeLock(mContext);

		if(isFreeSpaceFull)
		{
			String sTitle = mContext.getString(R.string.dialog_title_memory_full);
			String sMSG = String.format(mContext.getString(R.string.dialog_msg_insufficient_memory), mContext.getString(R.string.dialog_msg_insufficient_memory_downloaded));
			ShowDialog.AlertOK(mContext, android.R.drawable.ic_dialog_alert, sTitle, sMSG);
		}
		else
		{
			if(downloadCount > 0)
			{
				if(mContext.getClass().equals(HomeActivity.class))
				{
					((HomeActivity) mContext).downloadDocumentComplete(lastCompletedPath);
				}
			}
			else
			{
				if(mContext.getClass().equals(HomeActivity.class))
				{
					((HomeActivity) mContext).downloadDocumentComplete("");
				}
			}
		}
	}
}
