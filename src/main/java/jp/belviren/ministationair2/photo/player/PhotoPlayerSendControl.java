/*
 * Sends the photo currently shown by the player to a destination. showSendTargetDialog checks the
 * global connection flag, shows a cancellable spinner, then on a background thread builds a
 * one-item send list from the interface's item, registers it with FileManagerUtil, and fetches the
 * possible destinations. Results return to the handler's thread: an empty list or menu shows a
 * failure toast, one destination is used directly, and several open a chooser. The chosen target
 * directory is set on FileManagerUtil before runSendTask queues the transfer through TransferUtil.
 */
package jp.belviren.ministationair2.photo.player;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.data.model.CopyItem;
import jp.belviren.ministationair2.file.manager.FileManagerUtil;
import jp.belviren.ministationair2.file.manager.SendTargetAdapter;
import jp.belviren.ministationair2.file.manager.SendToUtil;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.transfer.TransferUtil;

public class PhotoPlayerSendControl {

	/**
	 * Filled on the worker thread and read by runnables that the handler runs afterwards.
	 */
	private ArrayList<CopyItem> mal_SendToMenu = new ArrayList<CopyItem>();
	/**
	 * Bound to the looper of the thread that builds this object; the fragment builds it in a click
	 * listener, so posted runnables can touch dialogs and toasts.
	 */
	private Handler mhd_ShowSendMenu = new Handler();

	private final PhotoPlayerSendInterface mResponseHandler;
	private ProgressDialog mpd_ProgressDialog;
	private Context mContext;
	private CopyItem miai_SelectedSendTarget = null;

	private SendToUtil sendToUtil = new SendToUtil();
	private TransferUtil transferUtil = new TransferUtil();

	public PhotoPlayerSendControl(Context context, PhotoPlayerSendInterface responseHandler) {
		mContext = context;
		mResponseHandler = responseHandler;

		mpd_ProgressDialog = new ProgressDialog(mContext);
		mpd_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpd_ProgressDialog.setMessage(mContext.getString(R.string.dialog_progress_loading_wait));
		// Cancelling the spinner runs dialog_OnCancelListener, which raises FileManagerUtil's
		// cancel flag.
		mpd_ProgressDialog.setCancelable(true);
		mpd_ProgressDialog.setOnCancelListener(dialog_OnCancelListener);
	}

	public void showSendTargetDialog() {
		if(GlobalVariables.mbDriveIsConnected) {
			if(mpd_ProgressDialog != null && !mpd_ProgressDialog.isShowing()) mpd_ProgressDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<CopyItem> sendList = new ArrayList<CopyItem>();
					PhotoPlayerData photoPlayerData = mResponseHandler.getItem();
					String path = photoPlayerData.getPath();
					// Wraps the current photo as a single photo-type copy item, keeping its drive
					// flag, ID, name and path.
					sendList.add(new CopyItem(false, photoPlayerData.isDrive(), photoPlayerData.getID(), photoPlayerData.getName(), path, path, null, GlobalVariables.FileType.PHOTO));
					FileManagerUtil.setSendList(mContext, sendList);
					if(sendList.size() < 1) {
						mhd_ShowSendMenu.removeCallbacks(runSendTaskFail);
						mhd_ShowSendMenu.postDelayed(runSendTaskFail, 0);
					} else {
						int loacal = 0;
						// Passes 1 to getSendToMenu when the global drive flag is set, and 0
						// otherwise.
						if(GlobalVariables.mbIsDrive) loacal = 1;
						mal_SendToMenu = sendToUtil.getSendToMenu(mContext, loacal);
						if(mal_SendToMenu.size() < 1) {
							mhd_ShowSendMenu.removeCallbacks(runSendTaskFail);
							mhd_ShowSendMenu.postDelayed(runSendTaskFail, 0);
						} else {
							// A single destination skips the chooser and goes straight to
							// runSendMenu.
							if(mal_SendToMenu.size() == 1) {
								mhd_ShowSendMenu.removeCallbacks(runSendMenu);
								mhd_ShowSendMenu.postDelayed(runSendMenu, 0);
							} else {
								mhd_ShowSendMenu.removeCallbacks(showSendMenu);
								mhd_ShowSendMenu.postDelayed(showSendMenu, 0);
							}
						}
					}
				}
			}).start();
		} else {
			Toast.makeText(mContext, mContext.getString(R.string.toast_connect_to_server), Toast.LENGTH_SHORT).show();
		}
	}

	private Runnable runSendTaskFail = new Runnable() {
		@Override
		public void run() {
			if(mpd_ProgressDialog != null && mpd_ProgressDialog.isShowing()) mpd_ProgressDialog.dismiss();
			Toast.makeText(mContext, mContext.getString(R.string.toast_send_fail), Toast.LENGTH_SHORT).show();
		}
	};

	private Runnable runSendMenu = new Runnable() {
		public void run() {
			if(mpd_ProgressDialog != null && mpd_ProgressDialog.isShowing()) mpd_ProgressDialog.dismiss();
			// The menu has exactly one entry on this path, so index 0 is the target.
			miai_SelectedSendTarget = mal_SendToMenu.get(0);
			FileManagerUtil.setSendTargetDIR(miai_SelectedSendTarget.isDrive(), new File(miai_SelectedSendTarget.getPath()), miai_SelectedSendTarget.getEncodePath());
			mhd_ShowSendMenu.removeCallbacks(runSendTask);
			mhd_ShowSendMenu.postDelayed(runSendTask, 0);
        }
    };

	private DialogInterface.OnCancelListener dialog_OnCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			FileManagerUtil.setCancelAction(true);
			mpd_ProgressDialog.dismiss();
		}
	};

	private Runnable showSendMenu = new Runnable() {
		public void run() {
			if(mpd_ProgressDialog != null && mpd_ProgressDialog.isShowing()) mpd_ProgressDialog.dismiss();
			// The adapter gets the application context, while the dialog builder uses mContext.
			SendTargetAdapter sTargetAdapter = new SendTargetAdapter(mContext.getApplicationContext(), mal_SendToMenu);
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle(R.string.dialog_title_send_choose_send_target);
			dialog.setCancelable(true);
			dialog.setAdapter(sTargetAdapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int pos) {
					// pos indexes the same list that the adapter displays.
					miai_SelectedSendTarget = mal_SendToMenu.get(pos);
					FileManagerUtil.setSendTargetDIR(miai_SelectedSendTarget.isDrive(), new File(miai_SelectedSendTarget.getPath()), miai_SelectedSendTarget.getEncodePath());
					mhd_ShowSendMenu.removeCallbacks(runSendTask);
					mhd_ShowSendMenu.postDelayed(runSendTask, 0);
				}
			});
			dialog.show();
		}
	};

	private Runnable runSendTask = new Runnable() {
		@Override
		public void run() {
			if(mpd_ProgressDialog != null && mpd_ProgressDialog.isShowing()) mpd_ProgressDialog.dismiss();
			// Runs only after setSendList and setSendTargetDIR have both been called, so the
			// transfer entry has both a source list and a destination.
			transferUtil.insertSendToItem(mContext);
		}
	};
}
