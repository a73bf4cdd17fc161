/*
 * An abstract Android support Fragment that shows a file grid with a side index grid, a title bar,
 * a bottom action bar and an edit mode, while subclasses supply listing, selection, paths and
 * stored preferences. One click listener handles every bar icon and starts copy or cut, paste,
 * delete, send, rename, create folder, sort, filter, playlist and open flows. Slow steps run on a
 * plain Thread or an AsyncTask and post named Runnables to mUIHandler, which dismiss
 * mProgressDialog and update the UI. Shared fields such as mOpenDocumentUri, mOpenDocumentAPP and
 * mal_SendToMenu pass state from one step of a flow to the next. The host activity must implement
 * OnCallbackListener, and onCreateView calls findView, setListener, restorePreferences,
 * setInitialize and getBundleData in that order.
 */
package jp.belviren.ministationair2.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.audio.AudioDefs;
import jp.belviren.ministationair2.audio.player.AudioPlayer;
import jp.belviren.ministationair2.audio.player.AudioPlayerDataCenter;
import jp.belviren.ministationair2.component.FileBottomBar;
import jp.belviren.ministationair2.component.FileEditBottomBar;
import jp.belviren.ministationair2.component.FileEditTopBar;
import jp.belviren.ministationair2.component.FileTopBar;
import jp.belviren.ministationair2.component.PopupMenu;
import jp.belviren.ministationair2.component.PopupMenuWindows;
import jp.belviren.ministationair2.data.PlaylistProvider;
import jp.belviren.ministationair2.data.model.AudioData;
import jp.belviren.ministationair2.data.model.CopyItem;
import jp.belviren.ministationair2.data.model.FileData;
import jp.belviren.ministationair2.data.model.IndexData;
import jp.belviren.ministationair2.data.model.IntentAPPItem;
import jp.belviren.ministationair2.data.model.Playlist;
import jp.belviren.ministationair2.data.model.PopupData;
import jp.belviren.ministationair2.data.model.SelectedList;
import jp.belviren.ministationair2.data.provider.MediaContentProviderUtil;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.dialog.ListDialogFragment;
import jp.belviren.ministationair2.dialog.ProgressDialogFragment;
import jp.belviren.ministationair2.dialog.QSDialogFragment;
import jp.belviren.ministationair2.file.IndexAdapter;
import jp.belviren.ministationair2.file.manager.APKDownloadAsyncTask;
import jp.belviren.ministationair2.file.manager.DocumentDownloadAsyncTask;
import jp.belviren.ministationair2.file.manager.FileManagerUtil;
import jp.belviren.ministationair2.file.manager.IntentAPPAdapter;
import jp.belviren.ministationair2.file.manager.OpenDocumentUtil;
import jp.belviren.ministationair2.file.manager.SendTargetAdapter;
import jp.belviren.ministationair2.file.manager.SendToUtil;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.GlobalVariables.Category;
import jp.belviren.ministationair2.global.GlobalVariables.FileType;
import jp.belviren.ministationair2.global.GlobalVariables.FilterBy;
import jp.belviren.ministationair2.global.GlobalVariables.PopupItem;
import jp.belviren.ministationair2.global.GlobalVariables.PopupList;
import jp.belviren.ministationair2.global.GlobalVariables.SortBy;
import jp.belviren.ministationair2.global.GlobalVariables.SortDir;
import jp.belviren.ministationair2.global.LocalAPI;
import jp.belviren.ministationair2.global.MediaScannerAPI;
import jp.belviren.ministationair2.global.ShowDialog;
import jp.belviren.ministationair2.global.ShowToast;
import jp.belviren.ministationair2.photo.player.PhotoPlayer;
import jp.belviren.ministationair2.photo.player.PhotoPlayerDataCenter;
import jp.belviren.ministationair2.protocol.DriveAPI;
import jp.belviren.ministationair2.protocol.ProtocolHandlerInterface;
import jp.belviren.ministationair2.transfer.TransferUtil;
import jp.belviren.ministationair2.video.player.VideoPlayer;
import jp.belviren.ministationair2.video.player.VideoPlayerDataCenter;

@SuppressWarnings({"deprecation", "unchecked", "rawtypes"})
public abstract class BaseFragment extends Fragment implements AudioDefs {

	private final String TAG = BaseFragment.class.getSimpleName();
	// Always true, so every lifecycle method logs through DebugMessage.
	private final boolean DEBUG = true;

	// Assigned from getActivity() in findView, so it stays null until onCreateView runs; the
	// dialogs, toasts and background tasks all read it.
	protected Context mContext;
	protected FragmentManager mFragmentManager;

	// Built in onCreate on mHandlerThread's looper, so work posted here runs off the UI thread
	// until stopHandlerThread quits that looper.
	protected Handler mThreadHandler;
	protected HandlerThread mHandlerThread;

	// Created in findView as a non-cancelable "loading" dialog; each flow shows it before slow
	// work, and the Runnable posted when the work ends dismisses it.
	protected ProgressDialog mProgressDialog;
	// Holds the shown create-folder dialog so the keyboard Done handler, which has no
	// DialogInterface, can dismiss it.
	protected Dialog mdg_CreateFolder;
	// Holds the shown rename dialog for the same reason: the keyboard Done handler dismisses it
	// through this field.
	protected Dialog mdg_Rename;

	protected GridView grid_List;
	protected GridView grid_Index;
	protected TextView txt_Empty;
	// May be swapped for the activity's title bar in findView, so listeners and visibility changes
	// act on whichever bar is really shown.
	protected FileTopBar com_TitleBar;
	protected FileEditTopBar com_EditTopBar;
	protected FileBottomBar com_ActionBar;
	protected FileEditBottomBar com_EditBottomBar;

	// Request codes passed to the dialog fragments and matched again in onPositiveButtonClicked,
	// onNegativeButtonClicked and onListItemSelected.
	protected final int DELETE_DIALOG_REQUEST_TAG = 100;
	protected final int DELETEING_DIALOG_CANCEL_TAG = 1001;
	protected final int TRANSFER_DIALOG_REQUEST_TAG = 101;
	protected final int ADD_TO_PLAYLIST_DIALOG_REQUEST_TAG = 102;
	protected final int RENAME_PLAYLIST_DIALOG_REQUEST_TAG = 103;
	protected final int DELETE_PLAYLIST_DIALOG_REQUEST_TAG = 104;

	// Action ids passed to the subclass's getSelectedItems(int), which decides what to do with the
	// current selection for each id.
	protected final int DELETE_ACTION_ID = 1000;
	protected final int COPY_ACTION_ID = 2000;
	protected final int OPEN_ACTION_ID = 3000;
	protected final int OPTION_ACTION_ID = 4000;
	protected final int ADD_TO_PLAYLIST_ACTION_ID = 5000;
	protected final int ADD_TO_NEW_PLAYLIST_ACTION_ID = 6000;
	protected final int SEND_ACTION_ID = 7000;
	protected final int RENAME_ACTION_ID = 8000;

	// A no-argument Handler binds to the looper of the thread that constructs the fragment; worker
	// threads post their result Runnables here so views are only touched from that thread.
	protected Handler mUIHandler = new Handler();
	protected LocalAPI localAPI = new LocalAPI();
	private MediaScannerAPI mediaScannerAPI = new MediaScannerAPI();
	protected MediaContentProviderUtil mediaContentProviderUtil = new MediaContentProviderUtil();
	protected PlaylistProvider mPlaylistProvider;
	protected IndexAdapter mIndexAdapter;
	protected PopupMenu quickAction = null;
	// Passed to each DeleteFileTask; when deletion finishes it reloads the current listing with
	// reload(false) instead of returning to the root.
	protected OnDeleteTaskCompleted deleteCompleteListener = new OnDeleteTaskCompleted() {
		@Override
		public void onDeleteTaskCompleted() {
			reload(false);
		}
	};

	protected boolean isLoading = false;
	// Set in onDestroy so later code can tell the fragment is being torn down.
	protected boolean isDestroyView = false;

	// Search and listing state; the search box and the popup menu handlers change these fields and
	// then call refreshList or refreshSearchList.
	protected String mSearchKey = "";
	protected FilterBy mFilterBy = FilterBy.ALL;
	protected SortDir mSortDir = SortDir.ASC;
	protected SortBy mSortBy = SortBy.NAME;

	// Created in onCreate with the protocol callback defined at the end of the class, so drive
	// errors are routed to errorCallback.
	protected DriveAPI driveAPI;

	// ==========================
	// Open Document Utils
	// ==========================
	private OpenDocumentUtil openDocumentAPI = new OpenDocumentUtil();
	// Apps that can open the chosen item; filled by gotoOpenStreaming or gotoOpenDocument and
	// indexed by the chooser dialog's position.
	private ArrayList<IntentAPPItem> mOpenDocumentAPPMenu = new ArrayList<IntentAPPItem>();
	// The chosen app; its stored intent gets the Uri and MIME type in openDocumentAPP just before
	// it is started.
	private IntentAPPItem mOpenDocumentAPP = null;
	// Uri handed to the chosen app or the installer; for drive items it is set only after a
	// download finishes, except in the streaming path, which uses the download URL directly.
	private Uri mOpenDocumentUri = null;
	// Real file name of a streamed drive item, used in openDocumentAPP when the Uri's last path
	// segment is not the file name.
	private String msOpenDocumentName = "";

	// ==========================
	// Send to
	// ==========================
	private ArrayList<CopyItem> mal_SendToMenu = new ArrayList<CopyItem>();
	// Target picked from mal_SendToMenu, either the only entry or the one tapped in showSendMenu.
	private CopyItem miai_SelectedSendTarget = null;
	private SendToUtil sendToUtil = new SendToUtil();

	// ==========================
	// Paste
	// ==========================
	protected boolean mbCanPasteHere = false;
	// Queues paste jobs from showCopyConfirmDialog and send jobs from runSendTask.
	private TransferUtil transferUtil = new TransferUtil();

	/**
	 * TitleBar & ActionBar & Grid Listener
	 */

	protected OnClickListener img_OnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.img_HomeMenu:
				mCallback.onHomeMenuClick();
				break;
			case R.id.img_Back:
				mCallback.onBackPressed();
				break;
			case R.id.img_Edit:
				showEditMenu();
				break;
			case R.id.img_BackICON:
				closeEditMenu();
				break;
			case R.id.img_Search:
				// The search icon toggles: the first press opens the search box, a press while the
				// box is visible runs the search with its current text.
				if (com_TitleBar.edt_SearchKey.getVisibility() == View.VISIBLE)
					runSearchResult();
				else
					showSearchEdit();
				break;
			case R.id.img_Option:
				showPopupMenu(v, PopupList.OPTION);
				break;
			case R.id.img_ActionPaste:
				// Paste needs both the flag set by checkCopyPaste and a non-empty copy list;
				// otherwise the tap does nothing.
				if (mbCanPasteHere && FileManagerUtil.getCopyList().size() > 0)
					showCopyConfirmDialog();
				break;
			case R.id.img_ActionCreate:
				showCreateFolderDialog();
				break;
			case R.id.img_ActionSort:
				// Sort and filter menus are refused with a "loading" toast while the subclass
				// reports the list is still loading.
				if (!checkLoadingList())
					showPopupMenu(v, PopupList.SORT);
				break;
			case R.id.img_ActionFilter:
				if (!checkLoadingList())
					showPopupMenu(v, PopupList.FILTER);
				break;
			case R.id.img_ActionDelete:
				getSelectedItems(DELETE_ACTION_ID);
				break;
			case R.id.img_ActionCopy:
				showCopyMagDialog();
				break;
			case R.id.img_ActionAddToPlaylist:
				// Builds the playlist chooser: the "new playlist" label first, then every name in
				// the provider's playlist column; onListItemSelected compares the picked value
				// with that label. With playlists A and B the items are [new playlist, A, B].
				ArrayList<String> OptionMenuPlaylist = new ArrayList<String>();
				OptionMenuPlaylist.add(getString(R.string.option_menu_item_new_playlist));
				Cursor cursor = mPlaylistProvider.getPlaylistList(mContext);
				// On an empty cursor isAfterLast is already true after moveToFirst, so the loop
				// adds nothing and only the "new playlist" entry is offered.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String not = cursor.getString(cursor
							.getColumnIndexOrThrow("playlist"));
					OptionMenuPlaylist.add(not);
					cursor.moveToNext();
				}
				cursor.close();
				String[] str = new String[OptionMenuPlaylist.size()];
				str = OptionMenuPlaylist.toArray(str);
				ListDialogFragment
						.createBuilder(mContext, mFragmentManager)
						.setTitle(R.string.dialog_title_add_to_playlist)
						.setItems(str)
						.setRequestCode(
								ADD_TO_PLAYLIST_DIALOG_REQUEST_TAG).show();
				break;
			case R.id.img_ActionSend:
				// Sending is allowed only while the drive connection flag is set; otherwise a
				// toast asks the user to connect.
				if (GlobalVariables.mbDriveIsConnected)
					showSendTargetDialog();
				else
					ShowToast.Short(mContext, getString(R.string.toast_connect_to_server));
				break;
			case R.id.img_ActionOpen:
				getSelectedItems(OPEN_ACTION_ID);
				break;
			case R.id.img_ActionOption:
				showPopupMenu(v, PopupList.ACTION_OPTION);
				break;
			default:
				break;
			}
		}
	};

	// =========================================================================
	// =========================================================================
	//
	// Copy Paste
	//
	// =========================================================================
	// =========================================================================
	private Runnable runCopyFail = new Runnable() {
		@Override
		public void run() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			closeEditMenu();
			ShowToast.Short(mContext, getString(R.string.toast_copy_fail));
		}
	};

	// Posted by the copy worker on success; checkCopyPaste runs again because the copy list just
	// changed and the paste icon must follow it.
	private Runnable showCopyMSG = new Runnable() {
		@Override
		public void run() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			closeEditMenu();
			checkCopyPaste();
			// The toast text takes the size of the stored copy list, so selecting three items
			// shows a count of 3.
			String strTotal = String.format(getString(R.string.toast_copy_item_counts),
					FileManagerUtil.getCopyList().size());
			ShowToast.Short(mContext, strTotal);
		}
	};

	// Posted by the cut worker when the selection was empty; same clean-up as runCopyFail with the
	// cut message.
	private Runnable runCutFail = new Runnable() {
		@Override
		public void run() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			closeEditMenu();
			ShowToast.Short(mContext, getString(R.string.toast_cut_fail));
		}
	};

	// Posted by the cut worker on success; it refreshes the paste icon and shows the cut count.
	private Runnable showCutMSG = new Runnable() {
		@Override
		public void run() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			closeEditMenu();
			checkCopyPaste();
			String strTotal = String.format(getString(R.string.toast_cut_item_counts),
					FileManagerUtil.getCopyList().size());
			ShowToast.Short(mContext, strTotal);
		}
	};

	// =========================================================================
	// =========================================================================
	//
	// Delete
	//
	// =========================================================================
	// =========================================================================

	protected Runnable confirmDeleteFileDialog = new Runnable() {
		@Override
		public void run() {
			if (GlobalVariables.mbIsDrive && mProgressDialog != null
					&& mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			// The positive button carries the Cancel label and the negative button the OK label,
			// so onNegativeButtonClicked is the one that starts deletion; setCancelable(false)
			// forces the user to choose one.
			QSDialogFragment
					.createBuilder(mContext, mFragmentManager)
					.setTitle(R.string.dialog_title_delete_files)
					.setMessage(R.string.dialog_msg_confirm_delete_files)
					.setPositiveButtonText(R.string.default_btn_cancel)
					.setNegativeButtonText(R.string.default_btn_ok)
					.setRequestCode(DELETE_DIALOG_REQUEST_TAG).setCancelable(false)
					.setTag("delete-dialog").show();
		}
	};

	// =========================================================================
	// =========================================================================
	//
	// Send To
	//
	// =========================================================================
	// =========================================================================

	private Runnable runSendTaskFail = new Runnable() {
		@Override
		public void run() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			closeEditMenu();
			ShowToast.Short(mContext, getString(R.string.toast_send_fail));
		}
	};

	// Used when exactly one send target exists: it takes entry 0 without asking, records it as the
	// target folder and queues the send.
	private Runnable runSendMenu = new Runnable() {
		@Override
		public void run() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			closeEditMenu();
			miai_SelectedSendTarget = mal_SendToMenu.get(0);
			FileManagerUtil.setSendTargetDIR(miai_SelectedSendTarget.isDrive(), new File(
					miai_SelectedSendTarget.getPath()), miai_SelectedSendTarget.getEncodePath());
			// Removing a pending runSendTask before posting keeps at most one queued send for
			// repeated triggers.
			mUIHandler.removeCallbacks(runSendTask);
			mUIHandler.postDelayed(runSendTask, 0);
		}
	};

	// Used when several targets exist: lists them in a dialog, and a tap records the chosen folder
	// in FileManagerUtil before queueing runSendTask.
	private Runnable showSendMenu = new Runnable() {
		@Override
		public void run() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			closeEditMenu();

			SendTargetAdapter sTargetAdapter = new SendTargetAdapter(mContext.getApplicationContext(), mal_SendToMenu);

			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle(R.string.dialog_title_send_choose_send_target);
			dialog.setCancelable(true);
			dialog.setAdapter(sTargetAdapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int pos) {
					miai_SelectedSendTarget = mal_SendToMenu.get(pos);
					FileManagerUtil.setSendTargetDIR(miai_SelectedSendTarget.isDrive(), new File(
							miai_SelectedSendTarget.getPath()), miai_SelectedSendTarget
							.getEncodePath());
					mUIHandler.removeCallbacks(runSendTask);
					mUIHandler.postDelayed(runSendTask, 0);
				}

			});
			dialog.show();
		}
	};

	// Queues the transfer; insertSendToItem works from the send list stored in
	// showSendTargetDialog and the target set just before this Runnable was posted.
	private Runnable runSendTask = new Runnable() {
		@Override
		public void run() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			closeEditMenu();
			transferUtil.insertSendToItem(mContext);
		}
	};

	// =========================================================================
	// =========================================================================
	//
	// Rename
	//
	// =========================================================================
	// =========================================================================

	private Runnable runRenameContentExistName = new Runnable() {
		@Override
		public void run() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			ShowToast.Short(mContext, getString(R.string.toast_rename_exist_name));
			showRenameDialog();
		}
	};

	private Runnable runRenameContentFail = new Runnable() {
		@Override
		public void run() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			closeEditMenu();
			ShowToast.Short(mContext, getString(R.string.toast_rename_fail));
		}
	};

	// On success the listing is reloaded in place so the new name appears.
	private Runnable runRenameContentSuccessful = new Runnable() {
		@Override
		public void run() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			closeEditMenu();
			ShowToast.Short(mContext, getString(R.string.toast_rename_success));
			reload(false);
		}
	};

	/**
	 * Grid List Listener
	 */
	protected OnItemClickListener grid_OnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			grid_OnItemClick(position);
		}
	};

	protected OnItemLongClickListener grid_OnItemLongClickListener = new OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			return grid_OnItemLongClick(position);
		}
	};

	protected abstract void grid_OnItemClick(int position);

	protected abstract boolean grid_OnItemLongClick(int position);

	// Tracks scroll state for the subclass: TOUCH_SCROLL sets the scroll flag, FLING sets the
	// fling flag, and only IDLE clears both, so a fling after a drag leaves both set until the
	// grid stops.
	protected OnScrollListener grid_OnScrollListener = new OnScrollListener() {
		private final boolean DEBUG_SCOLL = false;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				setScrollFlag(false);
				setFlingFlag(false);
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				setScrollFlag(true);
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				setFlingFlag(true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Index Grid List Listener
	 */
	protected OnItemClickListener gridIndex_OnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position < mIndexAdapter.getCount()) {
				IndexData indexData = (IndexData) mIndexAdapter.getList().get(position);
				grid_List.setSelection(indexData.getIndex());
			}
		}
	};

	// Must be implemented by the host activity; onAttach fails otherwise. A non-null
	// getActionTitleBar makes the fragment use the activity's bar instead of its own.
	public interface OnCallbackListener {

		public FileTopBar getActionTitleBar();

		public void onCategorySelected(Category category, Object extraData);

		public void onHomeMenuClick();

		public void onBackPressed();

		public void onLockSideMenu(boolean isLock);

	}

	// Called by DeleteFileTask after a deletion run ends without being cancelled.
	public interface OnDeleteTaskCompleted {
		void onDeleteTaskCompleted();
	}

	protected OnCallbackListener mCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (DEBUG) {
			DebugMessage.i(TAG, ":: onAttach()");
		}

		// A host that does not implement the interface fails at attach time with a message naming
		// the activity, not later at the first callback.
		try {
			mCallback = (OnCallbackListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnCallbackListener");
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DEBUG) {
			DebugMessage.i(TAG, ":: onCreate()");
		}

		/**
		 * Set Thread Handler
		 */
		mHandlerThread = new HandlerThread("BackgroundThread");
		mHandlerThread.start();
		mThreadHandler = new Handler(mHandlerThread.getLooper());

		/**
		 * Get PlaylistProvider
		 */
		GlobalVariables var = (GlobalVariables) getActivity().getApplicationContext();
		mPlaylistProvider = var.mPlaylistProvider;

		mFragmentManager = getActivity().getSupportFragmentManager();

		// protocol is a field initialised before onCreate runs, so the DriveAPI always gets a
		// non-null callback.
		driveAPI = new DriveAPI(protocol);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (DEBUG) {
			DebugMessage.i(TAG, ":: onCreateView()");
		}
		// Order matters: findView sets mContext and the views that setListener wires;
		// restorePreferences runs before setInitialize, so restored state is in place when the
		// subclass's initialize runs.
		View convertView = findView(inflater, container);
		setListener();
		restorePreferences();
		setInitialize();
		getBundleData();

		return convertView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (DEBUG) {
			DebugMessage.i(TAG, ":: onActivityCreated()");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (DEBUG) {
			DebugMessage.i(TAG, ":: onStart()");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (DEBUG) {
			DebugMessage.i(TAG, ":: onResume()");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (DEBUG) {
			DebugMessage.i(TAG, ":: onPause()");
		}

		// Preferences are saved on every pause, so state survives the fragment being destroyed
		// while in the background.
		storePreferences();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (DEBUG) {
			DebugMessage.i(TAG, ":: onStop()");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (DEBUG) {
			DebugMessage.i(TAG, ":: onDestroyView()");
		}
		// Removes the last search watcher so typing into a title bar that may belong to the
		// activity no longer drives this fragment's list.
		com_TitleBar.edt_SearchKey.removeTextChangedListener(searchWatcher);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (DEBUG) {
			DebugMessage.i(TAG, ":: onDestroy()");
		}
		isDestroyView = true;

		// Dismissing a still-visible progress dialog here keeps it from outliving the fragment's
		// window.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (DEBUG) {
			DebugMessage.i(TAG, ":: onDetach()");
		}
	}

	protected void stopHandlerThread() {
		// Quitting the looper drops messages still queued on mThreadHandler and lets the
		// background thread end; subclasses must call this themselves.
		mHandlerThread.getLooper().quit();
	}

	/**
	 * Private Method
	 */
	private View findView(LayoutInflater inflater, ViewGroup container) {
		// Sets mContext here, so nothing that uses it may run before onCreateView.
		mContext = getActivity();

		View convertView = inflater.inflate(R.layout.fragment_base, container, false);
		com_TitleBar = (FileTopBar) convertView.findViewById(R.id.com_TitleBar);
		// When the activity supplies a title bar, the layout's own bar is hidden and the field is
		// pointed at the activity's bar, so all later listeners attach to that one.
		if (null != mCallback.getActionTitleBar()) {
			com_TitleBar.setVisibility(View.GONE);
			com_TitleBar = mCallback.getActionTitleBar();
		}
		com_EditTopBar = (FileEditTopBar) convertView.findViewById(R.id.com_EditTopBar);
		grid_List = (GridView) convertView.findViewById(R.id.grid_List);
		grid_Index = (GridView) convertView.findViewById(R.id.grid_Index);
		txt_Empty = (TextView) convertView.findViewById(R.id.txt_Empty);
		com_ActionBar = (FileBottomBar) convertView.findViewById(R.id.com_ActionBar);
		com_EditBottomBar = (FileEditBottomBar) convertView.findViewById(R.id.com_EditBottomBar);

		// One non-cancelable progress dialog is reused by every flow in the class.
		mProgressDialog = ShowDialog.getAlertProgress(mContext,
				mContext.getString(R.string.dialog_progress_loading_wait));
		mProgressDialog.setCancelable(false);

		return convertView;
	}

	private void setListener() {

		com_TitleBar.img_HomeMenu.setOnClickListener(img_OnClickListener);
		com_TitleBar.img_Back.setOnClickListener(img_OnClickListener);
		com_TitleBar.img_Edit.setOnClickListener(img_OnClickListener);
		com_TitleBar.img_Search.setOnClickListener(img_OnClickListener);
		com_TitleBar.img_Option.setOnClickListener(img_OnClickListener);
		com_EditTopBar.img_BackICON.setOnClickListener(img_OnClickListener);
		com_ActionBar.img_ActionPaste.setOnClickListener(img_OnClickListener);
		com_ActionBar.img_ActionCreate.setOnClickListener(img_OnClickListener);
		com_ActionBar.img_ActionSort.setOnClickListener(img_OnClickListener);
		com_ActionBar.img_ActionFilter.setOnClickListener(img_OnClickListener);
		com_EditBottomBar.img_ActionDelete.setOnClickListener(img_OnClickListener);
		com_EditBottomBar.img_ActionCopy.setOnClickListener(img_OnClickListener);
		com_EditBottomBar.img_ActionAddToPlaylist.setOnClickListener(img_OnClickListener);
		com_EditBottomBar.img_ActionSend.setOnClickListener(img_OnClickListener);
		com_EditBottomBar.img_ActionOpen.setOnClickListener(img_OnClickListener);
		com_EditBottomBar.img_ActionOption.setOnClickListener(img_OnClickListener);

		grid_List.setOnItemClickListener(grid_OnItemClickListener);
		grid_List.setOnItemLongClickListener(grid_OnItemLongClickListener);
		grid_List.setOnScrollListener(grid_OnScrollListener);

		grid_Index.setOnItemClickListener(gridIndex_OnItemClickListener);
	}

	protected abstract void restorePreferences();

	protected abstract void storePreferences();

	protected abstract void getBundleData();

	protected abstract void initialize();

	// The index adapter exists before the subclass's initialize runs so initialize can fill it;
	// the search box is then reset to show the title and the keyboard is hidden.
	private void setInitialize() {
		mIndexAdapter = new IndexAdapter(mContext);
		grid_Index.setAdapter(mIndexAdapter);
		initialize();

		/**
		 * Set Empty View
		 */
		grid_List.setEmptyView(txt_Empty);

		/**
		 * Set Search View
		 */
		com_TitleBar.edt_SearchKey.setText("");
		com_TitleBar.txt_TitleName.setVisibility(View.VISIBLE);
		com_TitleBar.edt_SearchKey.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(com_TitleBar.edt_SearchKey.getWindowToken(), 0);
	}

	/**
	 * Confirm Dialog
	 */
	private void showCopyConfirmDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		if (FileManagerUtil.isCut()) {
			dialog.setTitle(R.string.dialog_title_cut_files);
			dialog.setMessage(R.string.dialog_msg_confirm_cut_files);
		} else {
			dialog.setTitle(R.string.dialog_title_copy_files);
			dialog.setMessage(R.string.dialog_msg_confirm_copy_files);
		}

		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.default_btn_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.setNegativeButton(R.string.default_btn_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				transferUtil.insertCopyPasteItem(mContext);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Show Copy and Cut Background Task
	 */
	private void showCopyMagDialog() {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<CopyItem> copyList = new ArrayList<CopyItem>();
				copyList = getSelectedItems();
				FileManagerUtil.setCopyList(mContext, copyList, false, getNowFolderPath()[0]);

				// An empty selection still overwrote the stored copy list above before failure is
				// reported.
				if (copyList.size() < 1) {
					mUIHandler.removeCallbacks(runCopyFail);
					mUIHandler.postDelayed(runCopyFail, 0);
				} else {
					mUIHandler.removeCallbacks(showCopyMSG);
					mUIHandler.postDelayed(showCopyMSG, 0);
				}
			}
		}).start();

	}

	// Same flow as showCopyMagDialog but stores the list with the cut flag true, so a later paste
	// moves the files.
	private void showCutMagDialog() {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<CopyItem> copyList = new ArrayList<CopyItem>();
				copyList = getSelectedItems();
				FileManagerUtil.setCopyList(mContext, copyList, true, getNowFolderPath()[0]);

				if (copyList.size() < 1) {
					mUIHandler.removeCallbacks(runCutFail);
					mUIHandler.postDelayed(runCutFail, 0);
				} else {
					mUIHandler.removeCallbacks(showCutMSG);
					mUIHandler.postDelayed(showCutMSG, 0);
				}
			}
		}).start();

	}

	/**
	 * Paste
	 */
	protected void checkCopyPaste() {
		String[] pastePath = getNowFolderPath();

		mbCanPasteHere = FileManagerUtil.checkCopyPaste(GlobalVariables.mbIsDrive, pastePath[0],
				pastePath[1]);

		// The flag drives both the enabled state and the icon, so the paste button always looks
		// the way it behaves.
		if (mbCanPasteHere) {
			com_ActionBar.img_ActionPaste.setEnabled(true);
			com_ActionBar.img_ActionPaste.setImageResource(R.drawable.ic_action_paste);
		} else {
			com_ActionBar.img_ActionPaste.setEnabled(false);
			com_ActionBar.img_ActionPaste.setImageResource(R.drawable.ic_action_paste_b);
		}
	}

	/**
	 * get Now DIR Path & Paste Path
	 */
	protected abstract String[] getNowFolderPath();

	/*
	 * EditMenu
	 */
	public abstract void closeEditMenu();

	// Swaps the normal bars for the edit bars and locks the side menu before the subclass turns on
	// selection in setEditMode.
	protected void showEditMenu() {
		com_TitleBar.setVisibility(View.GONE);
		com_ActionBar.setVisibility(View.GONE);
		com_EditTopBar.setVisibility(View.VISIBLE);
		com_EditBottomBar.setVisibility(View.VISIBLE);

		// =============================================
		// Slide Menu Lock
		// =============================================
		mCallback.onLockSideMenu(true);
		setEditMode();
	}

	protected abstract void setEditMode();

	protected abstract void setCheckedChanged(int position);

	/*
	 * Search
	 */
	private TextWatcher searchWatcher;

	// Opens the search box over the title, focuses it and asks for the soft keyboard.
	private void showSearchEdit() {
		com_TitleBar.edt_SearchKey.setText("");
		com_TitleBar.txt_TitleName.setVisibility(View.GONE);
		com_TitleBar.edt_SearchKey.setVisibility(View.VISIBLE);
		com_TitleBar.edt_SearchKey.requestFocus();
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(com_TitleBar.edt_SearchKey, InputMethodManager.SHOW_IMPLICIT);
		// Done, Search or a hardware Enter (IME_NULL) hides the keyboard and runs the search;
		// returning true consumes every editor action.
		com_TitleBar.edt_SearchKey.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(com_TitleBar.edt_SearchKey.getWindowToken(), 0);
					runSearchResult();
				}
				return true;
			}
		});
		com_TitleBar.edt_SearchKey.removeTextChangedListener(searchWatcher);
		searchWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Searches live on every edit: an empty box restores the unfiltered list through
			// clearSearchList, any other text calls refreshSearchList.
			@Override
			public void afterTextChanged(Editable s) {
				mSearchKey = com_TitleBar.edt_SearchKey.getText().toString();
				if (mSearchKey.equals("")) {
					clearSearchList();
				} else {
					refreshSearchList();
				}
			}
		};
		com_TitleBar.edt_SearchKey.addTextChangedListener(searchWatcher);
	}

	// An empty key closes search mode; otherwise the keyboard is hidden and the filtered list
	// refreshed, leaving the box open.
	private void runSearchResult() {
		mSearchKey = com_TitleBar.edt_SearchKey.getText().toString();
		if (mSearchKey.equals("")) {
			closeSearchEdit();
		} else {
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(com_TitleBar.edt_SearchKey.getWindowToken(), 0);
			refreshSearchList();
		}
	}

	// Clears the key before refreshList, so the full list is built without a search filter.
	protected void closeSearchEdit() {
		mSearchKey = "";
		com_TitleBar.txt_TitleName.setVisibility(View.VISIBLE);
		com_TitleBar.edt_SearchKey.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(com_TitleBar.edt_SearchKey.getWindowToken(), 0);
		refreshList();
	}

	public abstract void setTopBarTitle(String title);

	protected abstract boolean isLoadingList();

	// Returns true and shows a toast while the subclass is loading, so callers simply skip their
	// action.
	private boolean checkLoadingList() {
		if (isLoadingList()) {
			ShowToast.Short(mContext, getString(R.string.default_loading));
			return true;
		} else {
			return false;
		}
	}

	protected abstract void setFlingFlag(boolean isFling);

	protected abstract void setScrollFlag(boolean scroll);

	protected abstract void refreshList();

	protected abstract void clearSearchList();

	protected abstract void refreshSearchList();

	protected abstract void refreshSortList(int which);

	protected abstract void changeDisplayStyle();

	public abstract void runChangeView();

	public abstract void reload(boolean isRoot);

	/**
	 * Create Folder
	 * 
	 * Need to check if is root path, if true, disable this operation
	 */
	protected abstract boolean isRootPath();

	// Creating a folder at the root path is refused with a toast; elsewhere a dialog with a name
	// field is shown.
	private void showCreateFolderDialog() {
		if (isRootPath()) {
			ShowToast.Short(mContext, getString(R.string.toast_cannot_create_folder_in_here));
		} else {

			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);

			LayoutInflater li = LayoutInflater.from(mContext);
			View view = li.inflate(R.layout.dialog_create_folder, null);
			final EditText edt_CreateFolder = (EditText) view.findViewById(R.id.edt_CreateFolder);
			edt_CreateFolder.requestFocus();
			// Keyboard Done creates the folder and dismisses the dialog through mdg_CreateFolder;
			// returning false lets the editor handle the action too.
			edt_CreateFolder.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE
							|| actionId == EditorInfo.IME_NULL) {
						InputMethodManager imm = (InputMethodManager) mContext
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edt_CreateFolder.getWindowToken(), 0);
						// =====================================
						// Check Name
						// =====================================
						createNewFolder(edt_CreateFolder.getText().toString());
						mdg_CreateFolder.dismiss();
					}
					return false;
				}
			});

			dialog.setTitle(R.string.dialog_title_create_folder);
			dialog.setMessage(R.string.dialog_msg_input_folder_name);

			dialog.setIcon(android.R.drawable.ic_menu_add);
			dialog.setView(view);
			dialog.setCancelable(false);
			dialog.setPositiveButton(R.string.default_btn_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			// The negative button carries the OK label and does the create; the positive one
			// carries Cancel.
			dialog.setNegativeButton(R.string.default_btn_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// =====================================
							// Check Name
							// =====================================
							createNewFolder(edt_CreateFolder.getText().toString());
							dialog.dismiss();
						}
					});
			mdg_CreateFolder = dialog.show();
		}
	}

	// An empty name becomes the default new-folder string; a rejected name reopens the dialog
	// after checkName's toast.
	private void createNewFolder(String sFolderName) {
		if (sFolderName.equals("")) {
			sFolderName = getString(R.string.dialog_msg_new_folder);
		}
		if (checkName(sFolderName)) {
			runCreateNewFolder(sFolderName);
		} else {
			showCreateFolderDialog();
		}
	}

	protected abstract void runCreateNewFolder(String sFolderName);

	/**
	 * Checks a user-entered name for a leading dot or characters not allowed in file names.
	 */
	private boolean checkName(String sName) {
		int iNameLength = sName.length();

		for (int i = 0; i < iNameLength; i++) {
			String s = sName.substring(i, i + 1).toUpperCase(Locale.US);
			if (i == 0 && s.equals(".")) {
				ShowToast.Long(mContext, getString(R.string.toast_name_character_failed));
				return false;
			} else if (s.equals("\\") || s.equals("/") || s.equals(":") || s.equals("*")
					|| s.equals("?") || s.equals("\"") || s.equals("<") || s.equals(">")
					|| s.equals("|")) {
				ShowToast.Long(mContext, getString(R.string.toast_name_character_failed));
				return false;
			}
		}
		return true;
	}

	/**
	 * Send
	 */
	private void showSendTargetDialog() {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<CopyItem> sendList = new ArrayList<CopyItem>();
				sendList = getSelectedItems();
				FileManagerUtil.setSendList(mContext, sendList);
				if (sendList.size() < 1) {
					mUIHandler.removeCallbacks(runSendTaskFail);
					mUIHandler.postDelayed(runSendTaskFail, 0);
				} else {
					// The menu is asked for with 1 in drive mode and 0 otherwise; the result
					// replaces mal_SendToMenu, which the posted Runnables then read.
					mal_SendToMenu = sendToUtil.getSendToMenu(mContext, GlobalVariables.mbIsDrive ? 1 : 0);
					if (mal_SendToMenu.size() < 1) {
						mUIHandler.removeCallbacks(runSendTaskFail);
						mUIHandler.postDelayed(runSendTaskFail, 0);
					} else if (mal_SendToMenu.size() == 1) {
						mUIHandler.removeCallbacks(runSendMenu);
						mUIHandler.postDelayed(runSendMenu, 0);
					} else {
						mUIHandler.removeCallbacks(showSendMenu);
						mUIHandler.postDelayed(showSendMenu, 0);
					}
				}
			}
		}).start();

	}

	/**
	 * Popup Menu
	 */
	private void showPopupMenu(View v, PopupList menu) {
		// A fresh vertical popup is built for each press and kept in quickAction; one item
		// listener below serves all four menu kinds.
		quickAction = new PopupMenu(mContext, PopupMenuWindows.ViewDIR.VERTICAL);

		switch (menu) {
		case OPTION:
			quickAction = setOptionPopupMenuItem(quickAction);
			break;

		case SORT:
			// The sort menu also carries a direction entry built from mSortDir ahead of the
			// sort-key rows.
			quickAction.addSortDIRItem(mSortDir, true);
			quickAction = setSortPopupMenuItem(quickAction);
			break;

		case FILTER:
			quickAction = setFilterPopupMenuItem(quickAction);
			break;

		case ACTION_OPTION:
			quickAction = setActionOptionPopupMenuItem(quickAction);
			break;
		}

		quickAction.setOnActionItemClickListener(new PopupMenu.OnActionItemClickListener() {
			@Override
			public void onItemClick(PopupMenu source, int pos, PopupItem actionId) {

				// Each sort and filter item refreshes only when it changes the current value, so
				// tapping the checked entry does nothing.
				switch (actionId) {
				case NAME:
					if (mSortBy != SortBy.NAME) {
						mSortBy = SortBy.NAME;
						refreshList();
					}
					break;
				case SIZE:
					if (mSortBy != SortBy.SIZE) {
						mSortBy = SortBy.SIZE;
						refreshList();
					}
					break;
				case TYPE:
					if (mSortBy != SortBy.TYPE) {
						mSortBy = SortBy.TYPE;
						refreshList();
					}
					break;
				case DATE:
					if (mSortBy != SortBy.DATE) {
						mSortBy = SortBy.DATE;
						refreshList();
					}
					break;
				case ASC:
					if (mSortDir != SortDir.ASC) {
						mSortDir = SortDir.ASC;
						refreshList();
					}
					break;
				case DESC:
					if (mSortDir != SortDir.DESC) {
						mSortDir = SortDir.DESC;
						refreshList();
					}
					break;
				// SORT comes from the option menu and opens a dialog whose items the subclass
				// supplies, separate from the in-popup sort rows.
				case SORT:
					if (!checkLoadingList()) {
						showSortDialog();
					}
					break;
				case ALL:
					if (mFilterBy != FilterBy.ALL) {
						mFilterBy = FilterBy.ALL;
						refreshList();
					}
					break;
				case PHOTO:
					if (mFilterBy != FilterBy.PHOTO) {
						mFilterBy = FilterBy.PHOTO;
						refreshList();
					}
					break;
				case AUDIO:
					if (mFilterBy != FilterBy.AUDIO) {
						mFilterBy = FilterBy.AUDIO;
						refreshList();
					}
					break;
				case VIDEO:
					if (mFilterBy != FilterBy.VIDEO) {
						mFilterBy = FilterBy.VIDEO;
						refreshList();
					}
					break;
				case DOCUMENT:
					if (mFilterBy != FilterBy.DOCUMENT) {
						mFilterBy = FilterBy.DOCUMENT;
						refreshList();
					}
					break;
				case CHANGE_VIEW:
					changeDisplayStyle();
					break;
				case EDIT:
					showEditMenu();
					break;
				case ADD_TO_PLAYLIST:
					// The playlist chooser opens only when every selected item is audio; with 3
					// selected and 2 audio the tap does nothing. With nothing selected both counts
					// are 0, so it opens.
					if (getSelectedAudioCount() == getSelectedCount()) {
						ArrayList<String> OptionMenuPlaylist = new ArrayList<String>();
						OptionMenuPlaylist.add(getString(R.string.option_menu_item_new_playlist));
						Cursor cursor = mPlaylistProvider.getPlaylistList(mContext);
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							String not = cursor
									.getString(cursor
											.getColumnIndexOrThrow("playlist"));
							OptionMenuPlaylist.add(not);
							cursor.moveToNext();
						}
						cursor.close();
						String[] str = new String[OptionMenuPlaylist.size()];
						str = OptionMenuPlaylist.toArray(str);
						ListDialogFragment
								.createBuilder(mContext, mFragmentManager)
								.setTitle(R.string.dialog_title_add_to_playlist)
								.setItems(str)
								.setRequestCode(ADD_TO_PLAYLIST_DIALOG_REQUEST_TAG).show();
					}
					break;
				case CUT:
					showCutMagDialog();
					break;
				case RENAME:
					// Rename works on exactly one selected item; any other count gets a toast.
					if (getSelectedCount() == 1)
						showRenameDialog();
					else
						ShowToast.Short(mContext, getString(R.string.toast_rename_only_one_item));
					break;
				default:
					break;
				}
			}
		});
		quickAction.show(v, false);
	}

	// EDIT is added with its flag set to true at the root path. The second entry depends on
	// whether a fragment tagged "fileFragment" exists: SORT when it does not, CHANGE_VIEW when it
	// does.
	private PopupMenu setOptionPopupMenuItem(PopupMenu quickAction) {

		boolean bSticky = false;
		if (isRootPath()) {
			bSticky = true;
		}

		quickAction.addPopupMenuItem(new PopupData(PopupItem.EDIT, bSticky, null,
				getString(R.string.popup_menu_option_edit)));

		// ==================================================
		// CHECK FRAGMENT
		// ==================================================
		if (getActivity().getSupportFragmentManager().findFragmentByTag(
				"fileFragment") == null) {
			quickAction
					.addPopupMenuItem(new PopupData(PopupItem.SORT, false, null,
							getString(R.string.popup_menu_option_sort)));
		} else {
			quickAction.addPopupMenuItem(new PopupData(PopupItem.CHANGE_VIEW, false, null,
					getString(R.string.popup_menu_option_change_view)));
		}
		return quickAction;
	}

	// For each sort key the current one gets the selected icon and a true flag, the rest a blank
	// icon and false. With mSortBy SIZE only the SIZE row is marked.
	private PopupMenu setSortPopupMenuItem(PopupMenu quickAction) {

		Drawable dbIcon = getResources().getDrawable(R.drawable.null_t);
		boolean bSticky = false;

		if (mSortBy == SortBy.NAME) {
			bSticky = true;
			dbIcon = getResources().getDrawable(R.drawable.ic_action_selected);
		} else {
			bSticky = false;
			dbIcon = getResources().getDrawable(R.drawable.null_t);
		}
		quickAction.addPopupMenuItem(new PopupData(PopupItem.NAME, bSticky, dbIcon,
				getString(R.string.popup_menu_sort_by_name)));
		if (mSortBy == SortBy.SIZE) {
			bSticky = true;
			dbIcon = getResources().getDrawable(R.drawable.ic_action_selected);
		} else {
			bSticky = false;
			dbIcon = getResources().getDrawable(R.drawable.null_t);
		}
		quickAction.addPopupMenuItem(new PopupData(PopupItem.SIZE, bSticky, dbIcon,
				getString(R.string.popup_menu_sort_by_size)));
		if (mSortBy == SortBy.TYPE) {
			bSticky = true;
			dbIcon = getResources().getDrawable(R.drawable.ic_action_selected);
		} else {
			bSticky = false;
			dbIcon = getResources().getDrawable(R.drawable.null_t);
		}
		quickAction.addPopupMenuItem(new PopupData(PopupItem.TYPE, bSticky, dbIcon,
				getString(R.string.popup_menu_sort_by_type)));
		if (mSortBy == SortBy.DATE) {
			bSticky = true;
			dbIcon = getResources().getDrawable(R.drawable.ic_action_selected);
		} else {
			bSticky = false;
			dbIcon = getResources().getDrawable(R.drawable.null_t);
		}
		quickAction.addPopupMenuItem(new PopupData(PopupItem.DATE, bSticky, dbIcon,
				getString(R.string.popup_menu_sort_by_time)));
		return quickAction;
	}

	// Same marking rule as the sort menu, applied to the five filter values against mFilterBy.
	private PopupMenu setFilterPopupMenuItem(PopupMenu quickAction) {

		Drawable dbIcon = getResources().getDrawable(R.drawable.null_t);
		boolean bSticky = false;

		if (mFilterBy == FilterBy.ALL) {
			bSticky = true;
			dbIcon = getResources().getDrawable(R.drawable.ic_action_selected);
		} else {
			bSticky = false;
			dbIcon = getResources().getDrawable(R.drawable.null_t);
		}
		quickAction.addPopupMenuItem(new PopupData(PopupItem.ALL, bSticky, dbIcon,
				getString(R.string.popup_menu_filter_by_all)));
		if (mFilterBy == FilterBy.PHOTO) {
			bSticky = true;
			dbIcon = getResources().getDrawable(R.drawable.ic_action_selected);
		} else {
			bSticky = false;
			dbIcon = getResources().getDrawable(R.drawable.null_t);
		}
		quickAction.addPopupMenuItem(new PopupData(PopupItem.PHOTO, bSticky, dbIcon,
				getString(R.string.popup_menu_filter_by_photo)));
		if (mFilterBy == FilterBy.AUDIO) {
			bSticky = true;
			dbIcon = getResources().getDrawable(R.drawable.ic_action_selected);
		} else {
			bSticky = false;
			dbIcon = getResources().getDrawable(R.drawable.null_t);
		}
		quickAction.addPopupMenuItem(new PopupData(PopupItem.AUDIO, bSticky, dbIcon,
				getString(R.string.popup_menu_filter_by_audio)));
		if (mFilterBy == FilterBy.VIDEO) {
			bSticky = true;
			dbIcon = getResources().getDrawable(R.drawable.ic_action_selected);
		} else {
			bSticky = false;
			dbIcon = getResources().getDrawable(R.drawable.null_t);
		}
		quickAction.addPopupMenuItem(new PopupData(PopupItem.VIDEO, bSticky, dbIcon,
				getString(R.string.popup_menu_filter_by_video)));
		if (mFilterBy == FilterBy.DOCUMENT) {
			bSticky = true;
			dbIcon = getResources().getDrawable(R.drawable.ic_action_selected);
		} else {
			bSticky = false;
			dbIcon = getResources().getDrawable(R.drawable.null_t);
		}
		quickAction.addPopupMenuItem(new PopupData(PopupItem.DOCUMENT, bSticky, dbIcon,
				getString(R.string.popup_menu_filter_by_document)));
		return quickAction;
	}

	// ADD_TO_PLAYLIST gets a false flag only when every selected item is audio, CUT always gets
	// false, and RENAME always gets true.
	private PopupMenu setActionOptionPopupMenuItem(PopupMenu quickAction) {

		boolean bSticky = false;

		if (getSelectedAudioCount() == getSelectedCount()) {
			bSticky = false;
		} else {
			bSticky = true;
		}

		quickAction.addPopupMenuItem(new PopupData(PopupItem.ADD_TO_PLAYLIST, bSticky, null,
				getString(R.string.popup_menu_option_add_to_playlist)));
		quickAction.addPopupMenuItem(new PopupData(PopupItem.CUT, false, null,
				getString(R.string.popup_menu_option_cut)));

		bSticky = true;
		quickAction
				.addPopupMenuItem(new PopupData(PopupItem.RENAME, bSticky, null,
						getString(R.string.popup_menu_option_rename)));
		return quickAction;
	}

	/*
	 * Selected item counts
	 */
	protected abstract int getSelectedAudioCount();

	protected abstract int getSelectedCount();

	/*
	 * Sort Dialog
	 */

	private void showSortDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.popup_menu_option_sort);
		dialog.setItems(getSortDialogItemsArray(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int which) {
				dialog.dismiss();
				refreshSortList(which);
			}
		});
		dialog.setCancelable(true);
		dialog.setNegativeButton(R.string.default_btn_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		dialog.show();
	}

	protected abstract int getSortDialogItemsArray();

	/**
	 * Rename Dialog
	 */

	private void showRenameDialog() {
		ArrayList<CopyItem> cloneList = new ArrayList<CopyItem>();
		cloneList = getSelectedItems();
		final CopyItem item = cloneList.get(0);

		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);

		LayoutInflater li = LayoutInflater.from(mContext);
		View view = li.inflate(R.layout.dialog_rename, null);
		final EditText edt_Rename = (EditText) view.findViewById(R.id.edt_Rename);
		edt_Rename.setText(item.getName());
		edt_Rename.requestFocus();
		edt_Rename.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Keyboard Done or Enter renames with the typed text and dismisses the dialog
				// through mdg_Rename.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edt_Rename.getWindowToken(), 0);
					runRename(edt_Rename.getText().toString());
					mdg_Rename.dismiss();
				}
				return false;
			}
		});

		dialog.setTitle(R.string.dialog_title_rename);
		dialog.setMessage(R.string.dialog_msg_input_new_name);

		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setView(view);
		dialog.setCancelable(false);

		dialog.setPositiveButton(R.string.default_btn_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		dialog.setNegativeButton(R.string.default_btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String sNewName = edt_Rename.getText().toString();
				runRename(sNewName);
				dialog.dismiss();
			}
		});
		mdg_Rename = dialog.show();
	}

	// Runs on the UI thread from the dialog and re-reads the selection. An empty name gets a toast
	// and the dialog again; drive items go to renameContent, local files are renamed in place.
	private void runRename(String sNewName) {
		ArrayList<CopyItem> cloneList = new ArrayList<CopyItem>();
		cloneList = getSelectedItems();
		CopyItem item = cloneList.get(0);
		if (null != item) {
			if (sNewName.equals("")) {
				ShowToast.Short(mContext, getString(R.string.toast_rename_input_the_name));
				showRenameDialog();
			} else if (checkName(sNewName)) {
				if (item.isDrive())
					renameContent(item.getID(), item.getFileType().getValue(), sNewName);
				else {
					File oldFile = new File(item.getPath());
					// The new file stays in the old parent folder, so renaming /sdcard/a.jpg to
					// b.jpg targets /sdcard/b.jpg, and an existing file there reopens the dialog
					// instead of being overwritten.
					File newFile = new File(oldFile.getParentFile().getPath(), sNewName);
					if (newFile.exists())
						mUIHandler.post(runRenameContentExistName);
					else {
						if (oldFile.renameTo(newFile)) {
							FileType type = localAPI.getTypeFromFile(newFile);
							// Media DB ids are the hash codes of absolute paths, so both ids are
							// needed: the old one finds the row and the new one replaces it, for
							// example "/sdcard/a.jpg".hashCode() becomes
							// "/sdcard/b.jpg".hashCode().
							int fileID = oldFile.getAbsolutePath().hashCode();
							int newID = newFile.getAbsolutePath().hashCode();
							String newPath = newFile.getAbsolutePath();
							// Folders use their own DB update with no name argument, while files
							// also pass the new name and their detected type.
							if (type == FileType.FOLDER) {
								mediaContentProviderUtil.update2FolderDB(mContext, fileID, newID,
										newPath);
							} else {
								mediaContentProviderUtil.update2DB(mContext, type, fileID,
										sNewName, newID, newPath);
							}
							mUIHandler.post(runRenameContentSuccessful);
						} else
							mUIHandler.post(runRenameContentFail);
					}
				}
			} else {
				mUIHandler.post(runRenameContentExistName);
			}
		} else {
			mUIHandler.post(runRenameContentFail);
		}
	}

	// Shows progress and renames on the server from a worker thread; the result code picks which
	// rename Runnable is posted.
	private void renameContent(final int id, final int type, final String sNewName) {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				int iErrorCode = 99;
				iErrorCode = driveAPI.renameContentById(id, type, sNewName);

				// 0: success, 12: name already exists
				if (iErrorCode == 0)
					mUIHandler.post(runRenameContentSuccessful);
				else if (iErrorCode == 12)
					mUIHandler.post(runRenameContentExistName);
				else
					mUIHandler.post(runRenameContentFail);
			}
		}).start();
	}

	/**
	 * Player
	 */
	public void gotoAudioPlayer(Context context, boolean isNewPlayer, int source, int position,
			Cursor cursor) {
		// Static hand-off to the player activity: any previous cursor is closed and the new one is
		// kept, so the caller must not close it. The start index is set only for a new player.
		AudioPlayerDataCenter.isNewPlayer = isNewPlayer;
		AudioPlayerDataCenter.mDBSource = source;
		if (AudioPlayerDataCenter.playerCursor != null)
			AudioPlayerDataCenter.playerCursor.close();
		AudioPlayerDataCenter.playerCursor = cursor;
		if (isNewPlayer) {
			AudioPlayerDataCenter.setPlayerIndex(position);
		}
		// Any running audio is told to stop before the player activity starts.
		AudioPlayerDataCenter.setAudioServiceCMD(AudioPlayerDataCenter.AUDIO_SERVICE_CMD.CMD_STOP_AUDIO, null);
		Intent intent = new Intent(context, AudioPlayer.class);
		context.startActivity(intent);
	}

	public void gotoVideoPlayer(Context context, boolean isNewPlayer, int source, int position,
			Cursor cursor) {
		VideoPlayerDataCenter.isNewPlayer = isNewPlayer;
		VideoPlayerDataCenter.mDBSource = source;
		if (isNewPlayer) {
			VideoPlayerDataCenter.playerIndex = position;
		}
		if (VideoPlayerDataCenter.playerCursor != null)
			VideoPlayerDataCenter.playerCursor.close();
		VideoPlayerDataCenter.playerCursor = cursor;
		// Cache play is chosen unless the drive mode string equals "none", and whether audio was
		// playing is recorded for the video player before launch.
		VideoPlayerDataCenter.isCachePlay = !GlobalVariables.msDrivePWSMode.equals("none");
		VideoPlayerDataCenter.isResumeAudio = AudioPlayerDataCenter.isAudioPlaying();

		Intent intent = new Intent(context, VideoPlayer.class);
		// The zoom transition requires context to be an Activity, or the cast throws.
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	// Unlike the audio and video paths, the photo player's index is always set; the old cursor is
	// closed before the new one takes its place.
	public void gotoPhotoPlayer(Context context, int source, int position, Cursor cursor) {

		PhotoPlayerDataCenter.mDBSource = source;
		PhotoPlayerDataCenter.playerIndex = position;
		if (PhotoPlayerDataCenter.playerCursor != null)
			PhotoPlayerDataCenter.playerCursor.close();
		PhotoPlayerDataCenter.playerCursor = cursor;
		Intent intent = new Intent(context, PhotoPlayer.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	/**
	 * Callback Methods
	 * 
	 * DialogClickHandler
	 */

	public void onPositiveButtonClicked(int requestCode) {
		switch (requestCode) {
		case DELETE_DIALOG_REQUEST_TAG:
			closeEditMenu();
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			break;
		case DELETEING_DIALOG_CANCEL_TAG:
			// cancel(true) also interrupts the worker; doInBackground checks isCancelled before
			// each item, so the file in progress still completes.
			deleteTask.cancel(true);
			reload(false);
			break;
		default:
			break;
		}
	}

	// The negative button is the OK-labelled one, so this starts a new DeleteFileTask that reloads
	// the list through deleteCompleteListener when done.
	public void onNegativeButtonClicked(int requestCode) {
		switch (requestCode) {
		case DELETE_DIALOG_REQUEST_TAG:
			closeEditMenu();
			deleteTask = new DeleteFileTask(deleteCompleteListener);
			deleteTask.execute();
			break;
		default:
			break;
		}
	}

	public void onCancelled(int requestCode) {
		switch (requestCode) {
		default:
			break;
		}
	}

	// =========================================================================
	// =========================================================================
	//
	// Delete
	//
	// =========================================================================
	// =========================================================================
	private DeleteFileTask deleteTask;
	// Deletes every entry of the shared SelectedList with a cancellable progress fragment; its
	// request code makes onPositiveButtonClicked the handler that cancels this task.
	protected class DeleteFileTask extends AsyncTask<Void, Void, Void> {

		private OnDeleteTaskCompleted listener;
		private DialogFragment progressDialog;
		
		public DeleteFileTask(OnDeleteTaskCompleted listener) {
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialogFragment
					.createBuilder(mContext, mFragmentManager)
					.setMessage(R.string.dialog_title_delete_files)
					.setTitle(R.string.app_name).showCancelButton(true)
					.setRequestCode(DELETEING_DIALOG_CANCEL_TAG).show();

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// getDialog() can be null once the fragment's dialog is gone, so both checks guard the
			// dismiss.
			if (progressDialog != null && progressDialog.getDialog() != null)
				progressDialog.getDialog().dismiss();

			SelectedList.selectedList.clear();
			listener.onDeleteTaskCompleted();
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... items) {
			// Each entry is deleted on the drive or locally by its drive flag; the loop checks
			// isCancelled before each item and returns early, leaving the list uncleared.
			for (int i = 0; i < SelectedList.selectedList.size(); i++) {
				if (isCancelled()) {
					return null;
				}

				boolean isDeleteSuccess = false;
				FileData deleteItem = (FileData) SelectedList.selectedList.get(i);
				if (deleteItem.isDrive()) {
					isDeleteSuccess = deleteDriveFile(deleteItem.getID(),
							deleteItem.getType());
				} else {
					isDeleteSuccess = deleteLocalFile(deleteItem.getPath());
				}

				// Only audio that was really deleted is removed from every playlist, so a failed
				// delete keeps its playlist entries.
				if (isDeleteSuccess
						&& deleteItem.getType().equals(FileType.AUDIO)) {
					mPlaylistProvider.deleteFromAllPlaylist(mContext,
							deleteItem);
				}
			}
			SelectedList.selectedList.clear();
			return null;
		}
	}
	
	// Deletes on the server, then drops the item from the matching photo, audio or video DB with
	// the drive flag true; other types need no DB change and still return true.
	public boolean deleteDriveFile(int id, FileType type) {
		if (!driveAPI.removeContentById(id, type.getValue())) {
			DebugMessage.w(TAG, ":: Delete Drive File --> Failed : id = " + id);
			return false; 
		} else if (type.equals(FileType.PHOTO)) {
			mediaContentProviderUtil.removeFromPhotoDB(true, id);
		} else if (type.equals(FileType.AUDIO)) {
			mediaContentProviderUtil.removeFromAudioDB(true, id);
		} else if (type.equals(FileType.VIDEO)) {
			mediaContentProviderUtil.removeFromVideoDB(true, id);
		}
		return true;
	}

	// Deletes children recursively but ignores their results; the folder's own delete then fails
	// if anything is left inside, so that call alone decides the return value.
	public boolean deleteLocalFile(String source) {
		File sFile = new File(source);
		if (sFile.isDirectory()) {

			String[] sChildren = sFile.list();
			if (sChildren != null) {
				for (int i = 0; i < sChildren.length; i++) {
					deleteLocalFile(sFile.getAbsolutePath() + File.separator + sChildren[i]);
				}
			}

			if (!sFile.delete()) {
				Log.i(TAG, "Delete Folder Fail : " + sFile.getAbsolutePath());
				return false;
			}
			return true;
		}

		// Not a directory, go ahead an delete it
		if (!sFile.delete()) {
			Log.i(TAG, "Delete File Fail : " + sFile.getAbsolutePath());
		} else {
			// After the file is gone it is removed from the media scanner, and its id is looked up
			// in the local DB to drop its photo, audio or video row.
			mediaScannerAPI.RemoveFile(mContext, sFile);
			FileType type = localAPI.getTypeFromFile(sFile);
			int id = mediaContentProviderUtil.getFileIdFromLocalDB(false, sFile);
			if (type.equals(FileType.PHOTO)) {
				mediaContentProviderUtil.removeFromPhotoDB(false, id);
			} else if (type.equals(FileType.AUDIO)) {
				mediaContentProviderUtil.removeFromAudioDB(false, id);
			} else if (type.equals(FileType.VIDEO)) {
				mediaContentProviderUtil.removeFromVideoDB(false, id);
			}
			return true;
		}

		return false;
	}

	/**
	 * Call when item select in CommonList Dialog CallBack
	 */
	public void onListItemSelected(int requestCode, long positionId, String value, int number) {
		if (DEBUG) {
			DebugMessage.w(TAG, ":: onListItemSelected");
		}
		if (requestCode == ADD_TO_PLAYLIST_DIALOG_REQUEST_TAG) {
			if (getString(R.string.option_menu_item_new_playlist).equals(value)) {
				getSelectedItems(ADD_TO_NEW_PLAYLIST_ACTION_ID);
			} else {
				Playlist.playlistName = value;
				getSelectedItems(ADD_TO_PLAYLIST_ACTION_ID);
			}
		}
	}

	/**
	 * Do some data manipulate from NewPlayList activity
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// With RESULT_OK and request code 0 the name comes from the returned extras, which must be
		// present, and the add is posted; any other result code closes progress and edit mode.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 0:
				Playlist.playlistName = intent.getExtras().getString("bundle_playlist_name");

				mUIHandler.post(UpdateAddToPlaylist);
				break;
			default:
				break;
			}
			break;

		default:
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			closeEditMenu();
			break;
		}
	}

	protected abstract ArrayList<CopyItem> getSelectedItems();

	protected abstract void getSelectedItems(int action);

	// Adds the selection to the playlist named in Playlist.playlistName, then ends progress and
	// edit mode.
	protected Runnable UpdateAddToPlaylist = new Runnable() {
		@Override
		public void run() {
			addToplaylist(Playlist.playlistName);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			closeEditMenu();
		}
	};

	/**
	 * add selected item to playlist
	 */
	public void addToplaylist(String playlist) {
		for (int i = 0; i < Playlist.selectedList.size(); i++) {
			AudioData musicItem = (AudioData) Playlist.selectedList.get(i);
			if (musicItem != null) {
				mPlaylistProvider.addToPlaylist(mContext, playlist, musicItem);
			}
		}
	}

	// =========================================================================
	// =========================================================================
	//
	// Open
	//
	// =========================================================================
	// =========================================================================
	/*
	 * Open Document
	 */
	protected void openSelectedItem(Object item) {
		closeEditMenu();
		if (item != null) {
			FileData fData = (FileData) item;

			if (fData.getType() == FileType.AUDIO || fData.getType() == FileType.VIDEO) {
				gotoOpenStreaming(fData);
			} else {
				String name = fData.getName();
				if (name.lastIndexOf(".") > 0) {
					if (name.substring(name.lastIndexOf(".") + 1, name.length())
							.equalsIgnoreCase("apk"))
						gotoInstallAPK(fData);
					else
						gotoOpenDocument(fData);
				} else {
					gotoOpenDocument(fData);
				}
			}
		} else {
			ShowDialog.AlertOK(mContext, android.R.drawable.ic_dialog_alert,
					getString(R.string.dialog_title_open_document_no_app_found),
					getString(R.string.dialog_msg_open_document_no_app_found));
		}
	}

	private void gotoOpenStreaming(Object item) {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}

		FileData fItem = (FileData) item;
		ArrayList<CopyItem> documentDownload = new ArrayList<CopyItem>();
		// An empty download list is stored first so a later app choice opens directly instead of
		// downloading.
		FileManagerUtil.setDownloadList(mContext, documentDownload);
		if (fItem.isDrive()) {
			// ===========================================
			// Is Drive Item
			// ===========================================
			String path = "";
			if (fItem.isDrive()) {
				path = DriveAPI.getDownloadURLById(fItem.getID(), fItem.getType().getValue());
			}

			// For drive items the Uri is the download URL itself and the real name is kept for
			// MIME lookup in openDocumentAPP.
			msOpenDocumentName = fItem.getName();
			mOpenDocumentUri = Uri.parse(path);
		} else {
			mOpenDocumentUri = Uri.fromFile(new File(fItem.getPath()));
		}

		mOpenDocumentAPPMenu = openDocumentAPI.getOpenStreamingMenu(mContext, fItem);

		// Several apps show the chooser, one opens directly, and none falls back to
		// gotoOpenDocument for a broader menu.
		if (mOpenDocumentAPPMenu.size() > 1) {
			mUIHandler.removeCallbacks(showOpenDocumentMenu);
			mUIHandler.postDelayed(showOpenDocumentMenu, 0);
		} else if (mOpenDocumentAPPMenu.size() == 1) {
			mOpenDocumentAPP = mOpenDocumentAPPMenu.get(0);
			mUIHandler.removeCallbacks(openDocumentAPP);
			mUIHandler.postDelayed(openDocumentAPP, 0);
		} else {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			gotoOpenDocument(fItem);
		}

	}

	private void gotoOpenDocument(FileData item) {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}

		ArrayList<CopyItem> documentDownload = new ArrayList<CopyItem>();
		FileManagerUtil.setDownloadList(mContext, documentDownload);

		// Drive documents are queued for download instead of opened by URL; mOpenDocumentUri is
		// set later by downloadDocumentComplete. Local files get a file Uri now.
		if (item.isDrive()) {
			// ===========================================
			// Is Drive Item
			// ===========================================
			String path = "";
			if (item.isDrive()) {
				path = DriveAPI.getDownloadURLById(item.getID(), item.getType().getValue());
			}
			documentDownload.add(new CopyItem(false, true, item.getID(), item.getName(), path,
					path, null, item.getType()));
			FileManagerUtil.setDownloadList(mContext, documentDownload);
		} else {
			mOpenDocumentUri = Uri.fromFile(new File(item.getPath()));
		}

		// ===========================================
		// Show Open Document App Dialog
		// ===========================================

		mOpenDocumentAPPMenu = openDocumentAPI.getOpenDocumentMenu(mContext, item);

		if (mOpenDocumentAPPMenu.size() > 1) {
			mUIHandler.removeCallbacks(showOpenDocumentMenu);
			mUIHandler.postDelayed(showOpenDocumentMenu, 0);
		} else if (mOpenDocumentAPPMenu.size() == 1) {
			mOpenDocumentAPP = mOpenDocumentAPPMenu.get(0);
			// With one app, a non-empty download list means the file must be fetched before the
			// app can be started.
			if (FileManagerUtil.getDownloadList().size() > 0) {
				mUIHandler.removeCallbacks(downloadDocument);
				mUIHandler.postDelayed(downloadDocument, 0);
			} else {
				mUIHandler.removeCallbacks(openDocumentAPP);
				mUIHandler.postDelayed(openDocumentAPP, 0);
			}
		} else {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			ShowDialog.AlertOK(mContext, android.R.drawable.ic_dialog_alert,
					getString(R.string.dialog_title_open_document_no_app_found),
					getString(R.string.dialog_msg_open_document_no_app_found));
		}
	}

	/*
	 * Open Document
	 */
	private Runnable showOpenDocumentMenu = new Runnable() {
		@Override
		public void run() {

			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			IntentAPPAdapter iAPPAdapter = new IntentAPPAdapter(mContext.getApplicationContext(),
					mOpenDocumentAPPMenu);

			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle(R.string.dialog_title_choose_cpp);
			dialog.setCancelable(true);
			dialog.setAdapter(iAPPAdapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int pos) {
					mOpenDocumentAPP = mOpenDocumentAPPMenu.get(pos);
					if (FileManagerUtil.getDownloadList().size() > 0) {
						mUIHandler.removeCallbacks(downloadDocument);
						mUIHandler.postDelayed(downloadDocument, 0);
					} else {
						mUIHandler.removeCallbacks(openDocumentAPP);
						mUIHandler.postDelayed(openDocumentAPP, 0);
					}
				}
			});
			dialog.show();
		}
	};

	/*
	 * Install APK
	 */
	protected void gotoInstallAPK(FileData item) {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}

		ArrayList<CopyItem> apkDownload = new ArrayList<CopyItem>();
		FileManagerUtil.setDownloadList(mContext, apkDownload);

		if (item.isDrive()) {
			String path = "";
			if (item.isDrive()) {
				path = DriveAPI.getDownloadURLById(item.getID(), item.getType().getValue());
			}
			apkDownload.add(new CopyItem(false, true, item.getID(), item.getName(), path,
					path, null, item.getType()));
			FileManagerUtil.setDownloadList(mContext, apkDownload);
		} else {
			mOpenDocumentUri = Uri.fromFile(new File(item.getPath()));
		}

		if (FileManagerUtil.getDownloadList().size() > 0) {
			mUIHandler.removeCallbacks(downloadAPK);
			mUIHandler.postDelayed(downloadAPK, 0);
		} else {
			mUIHandler.removeCallbacks(InstallAPK);
			mUIHandler.postDelayed(InstallAPK, 0);
		}
	}

	private Runnable downloadDocument = new Runnable() {
		@SuppressLint("NewApi")
		@Override
		public void run() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// Needs writable external storage; each document goes into its own subfolder named
			// after the current time in milliseconds, so two files with the same name do not
			// overwrite each other.
			if (GlobalVariables.mbExternalStorageWriteable) {
				File downloadOpenInDIR = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath(), "/WiFiDAS/.OpenIn");
				if (!downloadOpenInDIR.exists())
					localAPI.createFolder(downloadOpenInDIR);

				File downloadDIR = new File(downloadOpenInDIR, "/" + new Date().getTime());
				localAPI.createFolder(downloadDIR);
				FileManagerUtil.setDownloadTargetDIR(downloadDIR);

				DocumentDownloadAsyncTask downloadTask = new DocumentDownloadAsyncTask(mContext);
				// From Honeycomb on, executeOnExecutor with the thread pool lets the download run
				// alongside other AsyncTasks instead of waiting in the serial queue.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					downloadTask.execute();
				else
					downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else
				ShowToast.Short(mContext, getString(R.string.dialog_msg_insert_an_sdcard));
		}
	};

	private Runnable OpenDocumentFail = new Runnable() {
		@Override
		public void run() {

			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			ShowToast.Short(mContext, getString(R.string.dialog_msg_download_document_fail));
		}
	};

	// Takes the downloaded file's path; an empty string means the download failed and only a toast
	// is shown.
	public void downloadDocumentComplete(String downloadTarget) {
		if (downloadTarget.equals("")) {
			mUIHandler.removeCallbacks(OpenDocumentFail);
			mUIHandler.postDelayed(OpenDocumentFail, 0);
		} else {
			mOpenDocumentUri = Uri.fromFile(new File(downloadTarget));
			mUIHandler.removeCallbacks(openDocumentAPP);
			mUIHandler.postDelayed(openDocumentAPP, 0);
		}
	}

	private Runnable openDocumentAPP = new Runnable() {
		@Override
		public void run() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// The name for MIME lookup is the Uri's last path segment; when that equals the
			// endpoint name, the stored item name is used instead. For .../1234/report.pdf the
			// lookup uses "report.pdf".
			String fName = new File(mOpenDocumentUri.getPath()).getName();
			if (fName.equals("qwapi.fcgi")) {
				fName = msOpenDocumentName;
			}
			FileNameMap fileNameMap = URLConnection.getFileNameMap();
			String type = "";
			try {
				type = fileNameMap.getContentTypeFor(fName);
			} catch (Exception e) {
				DebugMessage.e(TAG, " :: getContentType :: FileName --> " + fName);
			}
			// When the JDK's FileNameMap has no type for the name, the extension lookup in
			// LocalAPI is used instead.
			if (type == null || type.equals(""))
				type = localAPI.getContentTypeFromFileName(fName);
			// Sets data and type on the intent stored in the chosen menu item itself before
			// starting it.
			mOpenDocumentAPP.mAppIntent.setDataAndType(mOpenDocumentUri, type);

			startActivity(mOpenDocumentAPP.mAppIntent);
		}
	};

	private Runnable downloadAPK = new Runnable() {
		@SuppressLint("NewApi")
		@Override
		public void run() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// APKs download into one fixed cache folder, unlike documents, which get a new
			// timestamped folder each time.
			if (GlobalVariables.mbExternalStorageWriteable) {
				File downloadDIR = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath(), "/WiFiDAS/.Cache");
				if (!downloadDIR.exists())
					localAPI.createFolder(downloadDIR);
				FileManagerUtil.setDownloadTargetDIR(downloadDIR);

				APKDownloadAsyncTask downloadTask = new APKDownloadAsyncTask(mContext);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					downloadTask.execute();
				else
					downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else
				ShowToast.Short(mContext, getString(R.string.dialog_msg_insert_an_sdcard));
		}
	};

	private Runnable InstallAPKFail = new Runnable() {
		@Override
		public void run() {

			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			ShowToast.Short(mContext, getString(R.string.dialog_msg_download_apk_fail));
		}
	};

	// Same contract as downloadDocumentComplete: an empty path reports failure, anything else
	// becomes the install Uri.
	public void downloadAPKComplete(String downloadTarget) {
		if (downloadTarget.equals("")) {
			mUIHandler.removeCallbacks(InstallAPKFail);
			mUIHandler.postDelayed(InstallAPKFail, 0);
		} else {
			mOpenDocumentUri = Uri.fromFile(new File(downloadTarget));
			mUIHandler.removeCallbacks(InstallAPK);
			mUIHandler.postDelayed(InstallAPK, 0);
		}
	}

	private Runnable InstallAPK = new Runnable() {
		@Override
		public void run() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			Intent intent = new Intent(Intent.ACTION_VIEW);
			// ACTION_VIEW with the package-archive MIME type hands the file to the system
			// installer.
			intent.setDataAndType(mOpenDocumentUri, "application/vnd.android.package-archive");
			startActivity(intent);
		}
	};

	protected ProtocolHandlerInterface protocol = new ProtocolHandlerInterface() {

		@Override
		public void successCallback(int RequestID) {}

		// Posts error handling to mUIHandler; the init call passes the code and context into the
		// anonymous Runnable, whose own mContext shadows the fragment field and keeps the value
		// current at post time.
		@Override
		public void errorCallback(int ErrorCode) {
			mUIHandler.post(new Runnable() {
				int mErrorCode;
				Context mContext;
				public Runnable init(Context context, int errorCode) {
					mContext = context;
					mErrorCode = errorCode;
					return this;
				}

				@Override
				public void run() {
					driveAPI.errorCodeProcess(mContext, mErrorCode);
				}
			}.init(mContext, ErrorCode));
		}

	};

}
