/*
 * Implements the video tab on top of BaseFragment, filling its hooks for sort orders, edit mode
 * and item clicks, with folder navigation turned off, and drives VideoAdapter. Loading goes
 * through getVideoList, which posts getLocalList or getDriveList to mThreadHandler; both finish by
 * posting UpdateAdapter to mUIHandler, which rebuilds the adapter's cursor from mSearchKey and
 * msSortOrder and clears isLoading. In drive mode a video database file is downloaded and swapped
 * in first. The scroll position and whether edit mode was open are kept in the "save_pref_video"
 * preferences, and the selection is carried across pause and resume through
 * DataList.selectedIndex.
 */
package jp.belviren.ministationair2.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.base.BaseFragment;
import jp.belviren.ministationair2.data.DataList;
import jp.belviren.ministationair2.data.model.CopyItem;
import jp.belviren.ministationair2.data.model.FileData;
import jp.belviren.ministationair2.data.model.SelectedList;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.video.player.VideoPlayerDataCenter;

public class VideoFragment extends BaseFragment {
	private final String TAG					= VideoFragment.class.getSimpleName();
	private final boolean DEBUG					= true;

	private VideoAdapter mAdapter;
	/**
	 * SQL ORDER BY text handed to VideoAdapter.refresh each time UpdateAdapter runs.
	 */
	private String msSortOrder					= "file_name COLLATE NOCASE ASC"; /*  Sort by  File Name ASC */

	@Override
	protected String[] getNowFolderPath() {
		// Video Tab don't support path navigation 
		return new String[]{"", ""};
	}

	@Override
	protected boolean isLoadingList() {
		// Set in getVideoList and cleared by UpdateAdapter.
		return isLoading;
	}

	@Override
	protected void setEditMode() {
		mAdapter.setEditMode(true);
	}

	@Override
	protected void clearSearchList() {
		// Clearing, refreshing a search and refreshing the list all just rebuild the cursor;
		// UpdateAdapter reads mSearchKey when it runs.
		mUIHandler.post(UpdateAdapter);
	}

	@Override
	protected void refreshSearchList() {
		mUIHandler.post(UpdateAdapter);
	}

	@Override
	protected void refreshList() {
		mUIHandler.post(UpdateAdapter);
	}

	@Override
	protected void setScrollFlag(boolean IsScroll) {
		mAdapter.setScrollFlag(IsScroll);
	}

	@Override
	protected void setFlingFlag(boolean IsFling) {
		mAdapter.setFlingFlag(IsFling);
	}

	@Override
	protected void setCheckedChanged(int position) {
		mAdapter.setCheckedChanged(position);
	}

	@Override
	protected int getSelectedCount() {
		return mAdapter.getSelectedCount();
	}

	@Override
	protected int getSelectedAudioCount() {
		// The video tab has no audio selection.
		return 0;
	}

	@Override
	protected void changeDisplayStyle() {
	}

	@Override
	protected int getSortDialogItemsArray() {
		return R.array.dialog_video_sort_menu_strings;
	}

	@Override
	protected void refreshSortList(int nSelectedId) {
		// Maps the sort dialog index, e.g. 3 gives duration descending; any index outside 0 to 3
		// falls back to name ascending. Posting UpdateAdapter applies the new order.
		switch (nSelectedId) {
			case 0:
				msSortOrder = "file_name COLLATE NOCASE ASC";
				break;
			case 1:
				msSortOrder = "file_name COLLATE NOCASE DESC";
				break;

			case 2:
				msSortOrder = "video_duration COLLATE NOCASE ASC";
				break;
			case 3:
				msSortOrder = "video_duration COLLATE NOCASE DESC";
				break;

			default:
				msSortOrder = "file_name COLLATE NOCASE ASC";
				break;
		}
		mUIHandler.post(UpdateAdapter);
	}

	@Override
	protected boolean isRootPath() {
		// Video don't need via this option to control by not support path navigation
		return false;
	}

	@Override
	protected void grid_OnItemClick(int posiotion) {
		// In edit mode a tap toggles selection; otherwise the player opens at that position over
		// the adapter's current cursor.
		if (mAdapter.getEditMode()) {
			mAdapter.setCheckedChanged(posiotion);
		} else {
			gotoVideoPlayer(mContext, true, VideoPlayerDataCenter.PLAYER_DB_SOURCE.VIDEO, posiotion, mAdapter.getCursor());
		}
	}

	@Override
	protected boolean grid_OnItemLongClick(int posiotion) {
		// Long press opens the edit menu only outside edit mode, and always reports the event as
		// unhandled.
		if (!mAdapter.getEditMode()) {
			showEditMenu();
		}
		return false;
	}

	@Override
	protected void runCreateNewFolder(String szInput) {
		// Video don't need via this option to control
	}

	@Override
	protected ArrayList<CopyItem> getSelectedItems() {
		return mAdapter.getSelectedCopyItems();
	}

	public void runChangeView() {
		txt_Empty.setText("");
		// For example, a resource value of 4 gives 3 columns on a large layout.
		int iGirdColumns = getResources().getInteger(R.integer.video_grid_column);
		if (GlobalVariables.mbIsLargeLayout) {
			--iGirdColumns;
		}
		grid_List.setNumColumns(iGirdColumns);
	}

	public void closeEditMenu() {
		com_TitleBar.setVisibility(View.VISIBLE);
		com_ActionBar.setVisibility(View.GONE);
		com_EditTopBar.setVisibility(View.GONE);
		com_EditBottomBar.setVisibility(View.GONE);

		if (quickAction != null) {
			quickAction.dismiss();
		}
		// Leaving edit mode in the adapter also empties its selection.
		mAdapter.setEditMode(false);

		mCallback.onLockSideMenu(false);
	}
 
	protected void getSelectedItems(int iType) {
		// Type OPEN_ACTION_ID opens only the first selected item, which is why the open button is enabled
		// only for exactly one selection.
		if (iType == OPEN_ACTION_ID) {
			openSelectedItem((FileData) mAdapter.getSelectedItems().get(0));
		} else {
			if (mProgressDialog != null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			// The worker thread does not dismiss this dialog; UpdateAdapter dismisses it when it
			// next runs.
			getSelectedList(mContext, mAdapter.getSelectedItems(), iType);
		}
	}

	private void getSelectedList(Context c, ArrayList<Object> selectList, int iType) {
		// A new thread is started per action; nothing joins or tracks it.
		Thread t = new Thread(new OneShotTask(c, selectList, iType));
		t.start();
	}


	/**
	 * Runs off the UI thread; only types DELETE_ACTION_ID and SEND_ACTION_ID fill the shared SelectedList, and only DELETE_ACTION_ID
	 * then posts the delete confirmation back to the UI thread.
	 */
	class OneShotTask implements Runnable {
		Context mContext;
		ArrayList<Object> mList;
		int mType;

		OneShotTask(Context c, ArrayList<Object> selectList, int iType) {
			mContext = c;
			mList = selectList;
			mType = iType;
		}

		public void run() {
			// Prepare the shared selected list for the action
			if ((mType == DELETE_ACTION_ID) || (mType == SEND_ACTION_ID)) {
				// SelectedList.selectedList is shared static state; other action types leave its
				// previous contents untouched.
				SelectedList.selectedList.clear();
				SelectedList.selectedList.addAll(mList);
			}

			if (mType == DELETE_ACTION_ID) {
				// The confirmation is posted to mUIHandler rather than run on this worker thread.
				mUIHandler.post(confirmDeleteFileDialog);
			}
		}

	}

	public void reload(boolean IsRootPath) {
		txt_Empty.setText("");
		// clearCursor always nulls the cursor, so the list is always refetched.
		mAdapter.clearCursor();
		if (mAdapter.getCursor() == null) {
			getVideoList();
		}
	}

	public void setTopBarTitle(String szPath) {
		if (GlobalVariables.mbIsLargeLayout) {
			com_TitleBar.img_HomeMenu.setVisibility(View.GONE);
		} else {
			com_TitleBar.img_HomeMenu.setVisibility(View.VISIBLE);
		}
		com_TitleBar.img_Back.setVisibility(View.GONE);
		com_TitleBar.txt_TitleName.setText(R.string.title_video);
		com_TitleBar.img_Search.setVisibility(View.VISIBLE);
		com_TitleBar.img_Edit.setVisibility(View.GONE);
		com_TitleBar.img_Option.setVisibility(View.VISIBLE);
		com_TitleBar.img_Option.setImageResource(R.drawable.ic_action_overflow);

		com_ActionBar.setVisibility(View.GONE);

		// The bar is hidden now; its buttons are preset so only delete, send and open show once
		// edit mode reveals it.
		com_EditBottomBar.setVisibility(View.GONE);
			com_EditBottomBar.img_ActionDelete.setVisibility(View.VISIBLE);
			com_EditBottomBar.img_ActionCopy.setVisibility(View.GONE);
			com_EditBottomBar.img_ActionAddToPlaylist.setVisibility(View.GONE);
			com_EditBottomBar.img_ActionSend.setVisibility(View.VISIBLE);
			com_EditBottomBar.img_ActionOpen.setVisibility(View.VISIBLE);				
			com_EditBottomBar.img_ActionOption.setVisibility(View.GONE);
			com_EditBottomBar.img_ActionRename.setVisibility(View.GONE);
			com_EditBottomBar.img_ActionRaiseOrder.setVisibility(View.GONE);
			com_EditBottomBar.img_ActionLowerOrder.setVisibility(View.GONE);
	}

	public void onResume() {
		super.onResume();
		DebugMessage.i(TAG, ":: onResume()");
		isDestroyView = false;
		// Edit menu and selection are restored before the list loads, then the saved scroll
		// position is applied.
		checkEditMenu();
		// The cursor is null before the first load or after clearCursor; a closed but kept cursor
		// from onDestroyView is non-null, so it is rebuilt through UpdateAdapter.
		if (mAdapter.getCursor() == null) {
			getVideoList();
		} else {
			mUIHandler.post(UpdateAdapter);
		}
		getPreviousPos();
	}

	public boolean onBackPressed() {
		boolean isPressedBack = false;

		if (com_EditTopBar.getVisibility() == View.VISIBLE) {
			closeEditMenu();
		} else if (com_TitleBar.edt_SearchKey.getVisibility() == View.VISIBLE) {
			closeSearchEdit();
		} else {
			// Returns true only when neither the edit bar nor the search box consumed the back
			// press.
			isPressedBack = true;
		}

		return isPressedBack;
	}

	public void onDestroyView() {
		super.onDestroyView();
		DebugMessage.i(TAG, ":: onDestroyView()");
		// Closes but keeps the reference, which steers the next onResume to UpdateAdapter instead
		// of getVideoList.
		mAdapter.closeCursor();
	}

	public void initialize() {
		/**
		 * Set title bar view
		 */
		setTopBarTitle("");

		// VideoAdapter's constructor looks this fragment up by the tag "videoFragment", so it must
		// already be added under that tag here.
		mAdapter = new VideoAdapter(mContext);
		grid_List.setAdapter(mAdapter);

		/**
		 * Change grid layout columns
		 */
		runChangeView();
	}

	public void getBundleData() {
	}

	public void restorePreferences() {
	}

	public void storePreferences() {
		// Saves the first visible grid position and whether the edit bar is showing; commit writes
		// synchronously.
		SharedPreferences settings = mContext.getSharedPreferences("save_pref_video", Context.MODE_PRIVATE);
		settings.edit().putInt("save_now_video_position", grid_List.getFirstVisiblePosition())
			.putBoolean("save_video_is_edit_mode", (com_EditTopBar.getVisibility() == View.VISIBLE))
			.commit();

		// Hands the adapter's own array to DataList; the previous shared array is cleared only
		// when it is a different object.
		if (com_EditTopBar.getVisibility() == View.VISIBLE) {
			if (DataList.selectedIndex != mAdapter.getSelectedArray()) {
				DataList.selectedIndex.clear();
			}
			DataList.selectedIndex = mAdapter.getSelectedArray();
		}
	}

	private void checkEditMenu() {
		SharedPreferences settings = mContext.getSharedPreferences("save_pref_video", Context.MODE_PRIVATE);
		boolean mbIsEditMode = settings.getBoolean("save_video_is_edit_mode", false);
		// When edit mode was saved, the menu is reopened and the adapter adopts
		// DataList.selectedIndex by reference, which also refreshes the count display.
		if (mbIsEditMode) {
			showEditMenu();
			mAdapter.setSelectedArray(DataList.selectedIndex);
		}
	}

	private void getPreviousPos() {
		SharedPreferences settings = mContext.getSharedPreferences("save_pref_video", Context.MODE_PRIVATE);
		// Defaults to 0, the top of the grid, when nothing was saved.
		grid_List.setSelection(settings.getInt("save_now_video_position", 0));
	}

	public void updateSelectCount(int size) {
		// Zero selected disables all three actions with their dimmed icons, one enables all three,
		// and more than one disables open, which acts on a single item; the send icon is download
		// in drive mode and upload otherwise.
		if (size <= 0) {
			com_EditTopBar.txt_SelectedNum.setText(R.string.popup_menu_select_items);
			com_EditBottomBar.img_ActionDelete.setEnabled(false);
			com_EditBottomBar.img_ActionSend.setEnabled(false);
			com_EditBottomBar.img_ActionOpen.setEnabled(false);
			com_EditBottomBar.img_ActionDelete.setImageResource(R.drawable.ic_action_delete_b);
			if (GlobalVariables.mbIsDrive) {
				com_EditBottomBar.img_ActionSend.setImageResource(R.drawable.ic_action_download_b);
			} else {
				com_EditBottomBar.img_ActionSend.setImageResource(R.drawable.ic_action_upload_b);
			}
			com_EditBottomBar.img_ActionOpen.setImageResource(R.drawable.ic_action_open_b);
		} else if ( size == 1 ) {
			String strTotal = getString(R.string.popup_menu_selected_number_items);
			com_EditTopBar.txt_SelectedNum.setText(String.format(strTotal, size));
			com_EditBottomBar.img_ActionDelete.setEnabled(true);
			com_EditBottomBar.img_ActionSend.setEnabled(true);
			com_EditBottomBar.img_ActionOpen.setEnabled(true);
			com_EditBottomBar.img_ActionDelete.setImageResource(R.drawable.ic_action_delete);
			if (GlobalVariables.mbIsDrive) {
				com_EditBottomBar.img_ActionSend.setImageResource(R.drawable.ic_action_download);
			} else {
				com_EditBottomBar.img_ActionSend.setImageResource(R.drawable.ic_action_upload);
			}
			com_EditBottomBar.img_ActionOpen.setImageResource(R.drawable.ic_action_open);
		} else {
			String strTotal = getString(R.string.popup_menu_selected_number_items);
			com_EditTopBar.txt_SelectedNum.setText(String.format(strTotal, size));
			com_EditBottomBar.img_ActionDelete.setEnabled(true);
			com_EditBottomBar.img_ActionSend.setEnabled(true);
			com_EditBottomBar.img_ActionOpen.setEnabled(false);
			com_EditBottomBar.img_ActionDelete.setImageResource(R.drawable.ic_action_delete);
			if (GlobalVariables.mbIsDrive) {
				com_EditBottomBar.img_ActionSend.setImageResource(R.drawable.ic_action_download);
			} else {
				com_EditBottomBar.img_ActionSend.setImageResource(R.drawable.ic_action_upload);
			}
			com_EditBottomBar.img_ActionOpen.setImageResource(R.drawable.ic_action_open_b);
		}
	}

	private Runnable getLocalList = new Runnable() {
		public void run() {
			// Does no loading on the worker thread; it drops any further queued copies of itself
			// and hands off to the UI thread.
			mThreadHandler.removeCallbacks(getLocalList);
			mUIHandler.post(UpdateAdapter);
		}
	};

	private Runnable getDriveList = new Runnable() {
		public void run() {
			// Get video list from the drive
			SharedPreferences settings = mContext.getSharedPreferences("save_pref_video", Context.MODE_PRIVATE);
			int iVersion = settings.getInt("save_now_video_db_version", 0);
			// Only the low 16 bits of the stored version are used, e.g. 0x12345 becomes 0x2345.
			iVersion = iVersion & 0xFFFF;
			long iSize = settings.getLong("save_now_video_db_size", 0);

			String sDBPath = driveAPI.getDownloadDBURL(GlobalVariables.DBType.VIDEO, iVersion, iSize);
			String tmpPath = GlobalVariables.msAndroidInternalPath+"/WiFiDAS/.Cache"+"/tempDB";
			String tDBPath = GlobalVariables.msAndroidInternalPath+"/WiFiDAS/qwifi_video.sqlite";

			// Download Video list from drive
			if (mediaContentProviderUtil.downloadDriveDB(mContext, sDBPath, tmpPath)) {
				File f;
				f = new File(tDBPath);
				if (f.exists()) {
					f.delete();
				}
				File tmp = new File(tmpPath);
				tmp.renameTo(f);
			} else {
				File tmp = new File(tmpPath);
				tmp.delete();
			}

			mThreadHandler.removeCallbacks(getDriveList);
			mUIHandler.post(UpdateAdapter);
		};
	};

	/**
	 * Runs on the UI thread; the empty-list text blanked by reload and runChangeView is set back
	 * only here, after the load, so it does not show while loading.
	 */
	private Runnable UpdateAdapter = new Runnable() {
		public void run() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mAdapter.refresh(mSearchKey, msSortOrder);
			txt_Empty.setText(R.string.default_list_empty);
			isLoading = false;
		}
	};

	private void getVideoList() {
		// isLoading is set before the work is posted; in drive mode the progress dialog stays up
		// until UpdateAdapter dismisses it.
		isLoading = true;
		if (GlobalVariables.mbIsDrive) {
			if (mProgressDialog != null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			mThreadHandler.post(getDriveList);
		} else {
			mThreadHandler.post(getLocalList);
		}
	}
}
