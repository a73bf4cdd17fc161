/*
 * Shows one photo album as a grid through a PhotoAdapter, filling the hooks that BaseFragment
 * calls. initialize builds the adapter and sizes the grid. On each resume, checkEditMenu restores
 * the scroll position and edit state saved by storePreferences in the "save_pref_photo"
 * preferences, then the list is loaded. Loading goes from getPhotoList to a runnable on
 * mThreadHandler, which posts UpdateAdapter to mUIHandler; UpdateAdapter refreshes the adapter
 * with ms_AlbumName and clears isLoading. The edit selection is shared through the static
 * DataList.selectedIndex, and a delete or send selection through SelectedList.selectedList.
 */
package jp.belviren.ministationair2.photo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.base.BaseFragment;
import jp.belviren.ministationair2.data.DataList;
import jp.belviren.ministationair2.data.model.CopyItem;
import jp.belviren.ministationair2.data.model.FileData;
import jp.belviren.ministationair2.data.model.SelectedList;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.photo.player.PhotoPlayerDataCenter;

public class PhotoFragment extends BaseFragment {
	private final String TAG = PhotoFragment.class.getSimpleName();
	private final boolean DEBUG = true;

	/**
	 * Created in initialize; nearly every hook below delegates to it, so they expect initialize to
	 * have run first.
	 */
	private PhotoAdapter mAdapter;

	/**
	 * Album key passed to mAdapter.refresh; it comes from the "bundle_palbum_name" argument or the
	 * saved "save_now_palbum" value, and storePreferences writes it back.
	 */
	private String ms_AlbumName = "";

	@Override
	protected String[] getNowFolderPath() {
		// The album view has no folder path, so both entries are empty strings.
		String[] strFolder = {"", ""};
		return strFolder;
	}

	@Override
	protected boolean isLoadingList() {
		// isLoading is set true by getPhotoList and false by UpdateAdapter.
		return isLoading;
	}

	@Override
	protected void setEditMode() {
		mAdapter.setEditMode(true);
	}

	@Override
	protected void clearSearchList() {

	}

	@Override
	protected void refreshSearchList() {

	}

	@Override
	protected void refreshList() {
		// Posting keeps the adapter refresh on the UI handler's thread.
		mUIHandler.post(UpdateAdapter);
	}

	@Override
	protected void setScrollFlag(boolean isScroll) {
		mAdapter.setScrollFlag(isScroll);
	}

	@Override
	protected void setFlingFlag(boolean isFling) {
		mAdapter.setFlingFlag(isFling);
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
	protected void changeDisplayStyle() {
	}

	@Override
	protected int getSelectedAudioCount() {
		return 0;
	}

	@Override
	protected void grid_OnItemClick(int position) {
		// In edit mode a tap only toggles that item's check; otherwise the photo player opens at
		// the tapped position over the adapter's cursor.
		if (mAdapter.getEditMode()) {
			mAdapter.setCheckedChanged(position);
		} else {
			gotoPhotoPlayer(mContext,
					PhotoPlayerDataCenter.PLAYER_DB_SOURCE.PHOTO,
					position,
					mAdapter.getCursor());
		}
	}

	@Override
	protected int getSortDialogItemsArray() {
		return 0;
	}

	@Override
	protected void refreshSortList(int position) {
	}

	@Override
	protected boolean isRootPath() {
		return false;
	}

	@Override
	protected boolean grid_OnItemLongClick(int posiotion) {
		// A long press opens the edit menu only outside edit mode; returning false leaves the
		// event unconsumed.
		if (!mAdapter.getEditMode()) {
			showEditMenu();
		}

		return false;
	}

	@Override
	protected void runCreateNewFolder(String text) {

	}

	@Override
	protected ArrayList<CopyItem> getSelectedItems() {
		return mAdapter.getSelectedCopyItems();
	}

	@Override
	public void runChangeView() {
		txt_Empty.setText("");

		int iGirdColumns = getResources().getInteger(R.integer.photo_grid_column);
		int iHeadlinesWidth = 0;
		final boolean mbIsLargeLayout = GlobalVariables.mbIsLargeLayout;

		int iScreenWidth = GlobalVariables.miScreenWidth;

		if (mbIsLargeLayout) {
			// The large layout gives one column to the headlines pane, e.g. a resource value of 4
			// becomes 3 columns.
			iGirdColumns = iGirdColumns - 1;
			iHeadlinesWidth = getResources().getDimensionPixelSize(R.dimen.fragment_headlines_width);
		}
		grid_List.setNumColumns(iGirdColumns);
		// Each cell is as tall as a column is wide, e.g. (1280 - 320) / 3 = 320 px; integer
		// division drops any remainder.
		final int iGridHeight = (iScreenWidth - iHeadlinesWidth) / iGirdColumns;
		mAdapter.setContentHeight(iGridHeight);
	}

	@Override
	public void closeEditMenu() {
		// Undoes the edit menu: the title bar comes back, the edit bars hide, any quick action
		// closes, edit mode ends and the side menu unlocks.
		com_TitleBar.setVisibility(View.VISIBLE);
		com_ActionBar.setVisibility(View.GONE);
		com_EditTopBar.setVisibility(View.GONE);
		com_EditBottomBar.setVisibility(View.GONE);
		if (quickAction != null) {
			quickAction.dismiss();
		}
		mAdapter.setEditMode(false);
		mCallback.onLockSideMenu(false);
	}

	@Override
	protected void getSelectedItems(int menuID) {
		// OPEN_ACTION_ID: open the selected item
		if (menuID == OPEN_ACTION_ID) {
			// Menu OPEN_ACTION_ID opens just the first selected item, and the cast assumes the adapter's
			// selected entries are FileData.
			openSelectedItem((FileData) mAdapter.getSelectedItems().get(0));
		} else {
			// The progress dialog shows before the selection goes to the worker thread in
			// getSelectedList.
			if (mProgressDialog != null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			getSelectedList(mContext, mAdapter.getSelectedItems(), menuID);
		}

	}

	/**
	 * Each call starts a new Thread running one OneShotTask, which holds its own copies of the
	 * context, list and menu id.
	 */
	private void getSelectedList(final Context context, final ArrayList<Object> list, final int menuID) {
		final class OneShotTask implements Runnable {
			Context mContext;
			ArrayList<Object> mList;
			int mActionId;

			OneShotTask(Context context, ArrayList<Object> list, int menuID) {
				mContext = context;
				mList = list;
				mActionId = menuID;
			}

			@Override
			public void run() {
				// Only delete (DELETE_ACTION_ID) and SEND_ACTION_ID copy the selection into the shared SelectedList;
				// other ids reach this task and do nothing.
				if ((mActionId == DELETE_ACTION_ID)
						|| (mActionId == SEND_ACTION_ID)) {
					// Clearing before addAll leaves the shared SelectedList holding only this
					// selection.
					SelectedList.selectedList.clear();
					SelectedList.selectedList.addAll(mList);
				}

				// DELETE_ACTION_ID: delete, ask for confirmation on the UI thread
				if (mActionId == DELETE_ACTION_ID) {
					// The confirmation dialog has to be shown from the UI thread, so it is posted
					// to mUIHandler.
					mUIHandler.post(confirmDeleteFileDialog);
				}

			}
		}

		Thread t = new Thread(new OneShotTask(context, list, menuID));
		t.start();
	}

	@Override
	public void reload(boolean isRoot) {
		txt_Empty.setText("");
		// The list is fetched again only when the cursor is null after clearCursor.
		mAdapter.clearCursor();
		// The send icon is reset because GlobalVariables.mbIsDrive decides which drawable it uses.
		setActionSendIcon();
		if (mAdapter.getCursor() == null) {
			getPhotoList();
		}
	}

	@Override
	public void setTopBarTitle(final String sTitle) {
		com_TitleBar.img_HomeMenu.setVisibility(View.GONE);
		com_TitleBar.img_Back.setVisibility(View.VISIBLE);
		// An empty title falls back to the title_album string.
		if (sTitle.equals("")) {
			com_TitleBar.txt_TitleName.setText(R.string.title_album);
		} else {
			com_TitleBar.txt_TitleName.setText(sTitle);
		}
		com_TitleBar.img_Search.setVisibility(View.GONE);
		com_TitleBar.img_Edit.setVisibility(View.VISIBLE);
		com_TitleBar.img_Option.setVisibility(View.GONE);

		com_ActionBar.setVisibility(View.GONE);
		com_EditBottomBar.setVisibility(View.GONE);

		// In photo edit mode the bottom bar offers only delete, send and open.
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

	@Override
	public void onResume() {
		super.onResume();

		if (DEBUG) DebugMessage.i(TAG, ":: onResume()");

		// Restores the saved scroll position and, if edit mode was saved, the edit menu and its
		// selection before the list is refreshed.
		checkEditMenu();
		// With no cursor the list is fetched; otherwise the existing cursor is only refreshed on
		// the UI thread.
		if (mAdapter.getCursor() == null) {
			getPhotoList();
		} else {
			mUIHandler.post(UpdateAdapter);
		}
	}

	public boolean onBackPressed() {
		// Returns false after closing a visible edit menu, and true when no edit bar is showing.
		if (com_EditTopBar.getVisibility() == View.VISIBLE) {
			closeEditMenu();
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (DEBUG) DebugMessage.i(TAG, ":: onDestroyView()");

		// The adapter's cursor is closed together with the view.
		mAdapter.closeCursor();
	}

	@Override
	public void initialize() {
		// Order matters: runChangeView and setActionSendIcon use mAdapter and the bars, so the
		// adapter is created and attached before them.
		setTopBarTitle("");
		mAdapter = new PhotoAdapter(mContext);
		grid_List.setAdapter(mAdapter);
		runChangeView();
		setActionSendIcon();
	}

	private void setActionSendIcon() {
		if (GlobalVariables.mbIsDrive) {
			com_EditBottomBar.img_ActionSend.setImageResource(R.drawable.ic_action_download_b);
		} else {
			com_EditBottomBar.img_ActionSend.setImageResource(R.drawable.ic_action_upload_b);
		}
	}

	@Override
	public void getBundleData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			ms_AlbumName = bundle.getString("bundle_palbum_name");
		} else {
			getPreviousAlbum();
		}
		// An album name of "0" shows the default_unknown string as the title.
		if (ms_AlbumName.equals("0")) {
			com_TitleBar.txt_TitleName.setText(R.string.default_unknown);
		} else if (ms_AlbumName.length() >= 8) {
			// The album name is read as at least eight digits split 4/2/2 into a slash-separated
			// title; a shorter name, such as the empty string from getPreviousAlbum, leaves the
			// title as it is.
			String sTitle = ms_AlbumName.substring(0, 4) + "/"
					+ ms_AlbumName.substring(4, 6) + "/"
					+ ms_AlbumName.substring(6, 8);

			// For example "20140315" becomes "2014/03/15"; any characters after the eighth are
			// dropped.
			com_TitleBar.txt_TitleName.setText(sTitle);
		}
	}

	@Override
	public void restorePreferences() {

	}

	@Override
	public void storePreferences() {
		// Saves the album, the first visible grid position and whether the edit bar is showing;
		// checkEditMenu and getPreviousAlbum read these keys back.
		SharedPreferences settings = mContext.getSharedPreferences("save_pref_photo", Activity.MODE_PRIVATE);
		settings.edit()
		.putString("save_now_palbum", ms_AlbumName)
		.putInt("save_now_photo_position", grid_List.getFirstVisiblePosition())
		.putBoolean("save_photo_is_edit_mode", com_EditTopBar.getVisibility() == View.VISIBLE)
		.commit();

		if (com_EditTopBar.getVisibility() == View.VISIBLE) {
			// The previous list is cleared only when it is not the adapter's own array, which
			// setSelectedArray adopts on resume; the adapter's array is then kept.
			if (DataList.selectedIndex != mAdapter.getSelectedArray()) {
				DataList.selectedIndex.clear();
			}
			// From here DataList.selectedIndex is the adapter's own array, which checkEditMenu
			// hands back to the adapter on resume.
			DataList.selectedIndex = mAdapter.getSelectedArray();
		}
	}

	/************************
	 * 【独自メソッド】
	 *************************/
	private void checkEditMenu() {
		SharedPreferences settings = mContext.getSharedPreferences("save_pref_photo", Activity.MODE_PRIVATE);
		// A missing position defaults to 0, the top of the grid.
		grid_List.setSelection(settings.getInt("save_now_photo_position", 0));

		boolean isEdit = settings.getBoolean("save_photo_is_edit_mode", false);
		if (isEdit) {
			showEditMenu();
			// The edit menu is shown first, then the adapter takes the saved selection from
			// DataList.selectedIndex.
			mAdapter.setSelectedArray(DataList.selectedIndex);
		}
	}

	private void getPreviousAlbum() {
		SharedPreferences settings = mContext.getSharedPreferences("save_pref_photo", Activity.MODE_PRIVATE);
		// An empty default leaves the title unchanged in getBundleData, since it is neither "0"
		// nor eight characters long.
		ms_AlbumName = settings.getString("save_now_palbum", "");
	}

	/*
	 * 選択されたアイテムの数を編集バーに表示する
	 */
	public void updateSelectCount(int count) {
		// Three cases: zero or fewer disables delete, send and open; exactly one enables all
		// three; more than one enables delete and send but keeps open disabled, e.g. count 3
		// leaves open off. The "_b" drawables are set on buttons that this method disables.
		if (count <= 0) {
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
		} else if (count == 1) {
			String strTotal = getString(R.string.popup_menu_selected_number_items);
			// The count is formatted into the popup_menu_selected_number_items string.
			com_EditTopBar.txt_SelectedNum.setText(String.format(strTotal, count));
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
			com_EditTopBar.txt_SelectedNum.setText(String.format(strTotal, count));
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

	/**
	 * getLocalList and getDriveList do the same thing: drop any queued copy of themselves, then
	 * post UpdateAdapter. The rows are loaded later by mAdapter.refresh.
	 */
	private Runnable getLocalList = new Runnable() {
		@Override
		public void run() {
			mThreadHandler.removeCallbacks(getLocalList);
			mUIHandler.post(UpdateAdapter);
		}
	};

	private Runnable getDriveList = new Runnable() {
		@Override
		public void run() {
			mThreadHandler.removeCallbacks(getDriveList);
			mUIHandler.post(UpdateAdapter);
		}
	};

	private Runnable UpdateAdapter = new Runnable() {

		@Override
		public void run() {
			// Closes the progress dialog from getPhotoList, refreshes the adapter for
			// ms_AlbumName, sets the empty-list text and ends the loading state.
			if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mAdapter.refresh(ms_AlbumName);
			txt_Empty.setText(R.string.default_list_empty);
			isLoading = false;
		}

	};

	private void getPhotoList() {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}

		// isLoading stays true until UpdateAdapter runs on the UI handler.
		isLoading = true;
		// GlobalVariables.mbIsDrive picks which runnable is posted; both end by posting
		// UpdateAdapter.
		if (GlobalVariables.mbIsDrive) {
			mThreadHandler.post(getDriveList);
		} else {
			mThreadHandler.post(getLocalList);
		}
	}

}
