/*
 * Shows the audio playlists as a grid, with an edit mode for deleting or renaming selected
 * playlists. Selection lives in AudioPlaylistAdapter, and updateSelectCount enables the bottom-bar
 * actions from the selected count. Delete copies the selection into the shared
 * Playlist.selectedList, asks for confirmation, and then runs DeletePlaylistsTask. That task
 * deletes each entry by title on a worker thread and then reports through deleteCompleteListener.
 * Rename starts RenamePlaylist for a result, and onActivityResult reloads the list. The tapped
 * position is saved to preferences and restored in onResume.
 */
package jp.belviren.ministationair2.audio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.base.BaseFragment;
import jp.belviren.ministationair2.data.model.CopyItem;
import jp.belviren.ministationair2.data.model.MAlbumData;
import jp.belviren.ministationair2.data.model.Playlist;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.dialog.ProgressDialogFragment;
import jp.belviren.ministationair2.dialog.QSDialogFragment;
import jp.belviren.ministationair2.global.GlobalVariables;

/**
 * Each edit path (delete confirmed or cancelled, rename finished or cancelled) ends in
 * closeEditMenu, which turns off the adapter's edit mode and unlocks the side menu.
 */
public class AudioPlaylistFragment extends AudioBaseFragment {

	private final String TAG = AudioPlaylistFragment.class.getSimpleName();
	private final boolean DEBUG = true;

	private AudioPlaylistAdapter mAdapter;

	/**
	 * Position of the last playlist opened. storePreferences persists it and getPreviousPos reads
	 * it back.
	 */
	private int scrollIndex = 0;

	/**
	 * Kept in a field so the running delete can be reached after it starts.
	 */
	private DeletePlaylistsTask deletePlaylistsTask;

	@Override
	protected String[] getNowFolderPath() {

		return new String[] { "", "" };
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View convertView = super.onCreateView(inflater, container, savedInstanceState);

		setListener();

		return convertView;
	}

	private void setListener() {

		// Only these two actions get a listener here, matching the two that setTopBarTitle leaves
		// visible.
		com_EditBottomBar.img_ActionDelete.setOnClickListener(img_OnClickListener);
		com_EditBottomBar.img_ActionRename.setOnClickListener(img_OnClickListener);

	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {

		switch (requestCode) {
			// This dialog's positive button is labelled with the cancel text, so this path only
			// closes the edit menu and deletes nothing.
			case DELETE_PLAYLIST_DIALOG_REQUEST_TAG:
				// ドロワーを元に戻す
				closeEditMenu();

				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			default:
				break;

		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

		switch (requestCode) {
			// The negative button carries the OK text, so deletion happens here, using the list
			// filled into Playlist.selectedList before the dialog was shown.
			case DELETE_PLAYLIST_DIALOG_REQUEST_TAG:
				// ドロワーを元に戻す
				closeEditMenu();

				// 削除実行
				deletePlaylistsTask = new DeletePlaylistsTask(deleteCompleteListener);
				deletePlaylistsTask.execute();
				break;
			default:
				break;
		}
	}

	private View.OnClickListener img_OnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.img_ActionDelete:

					// The shared static list is cleared before filling so that entries from an
					// earlier delete are not deleted again; the background task reads this list.
					Playlist.selectedList.clear();
					Playlist.selectedList.addAll(mAdapter.getSelectedItems());

					// Request code DELETE_PLAYLIST_DIALOG_REQUEST_TAG links this dialog to the DELETE_PLAYLIST_DIALOG_REQUEST_TAG cases in the button callbacks.
					QSDialogFragment.createBuilder(mContext, mFragmentManager).setTitle(R.string.dialog_title_delete_files)
							.setMessage(R.string.dialog_msg_confirm_delete_files).setPositiveButtonText(R.string.default_btn_cancel)
							.setNegativeButtonText(R.string.default_btn_ok).setRequestCode(DELETE_PLAYLIST_DIALOG_REQUEST_TAG)
							.setCancelable(false)
							.setTag("delete-playlist-dialog")
							.show();
					break;
				case R.id.img_ActionRename:

					Intent intent = new Intent(mContext, RenamePlaylist.class);

					// keyAt(0) is the lowest selected position. Rename is enabled only when
					// exactly one item is selected (see updateSelectCount), so this is the single
					// selected playlist.
					int position = mAdapter.getSelectedArray().keyAt(0);
					MAlbumData data = (MAlbumData) mAdapter.getItem(position);
					String oldName = data.getTitle();
					// The current title goes to RenamePlaylist under the "rename" extra. Request
					// code 1 is matched in onActivityResult.
					intent.putExtra("rename", oldName);
					startActivityForResult(intent, 1);

					break;
				default:
					break;
			}
		}

	};

	/**
	 * Posted through mUIHandler after a rename succeeds, so the reload and UI changes run on the
	 * handler's thread.
	 */
	protected Runnable UpdateRenamePlaylist = new Runnable() {

		@Override
		public void run() {

			// リネームされたプレイリストにメニュー切替.
			reload(false);
			// プログレスダイアログをストップ
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// ドロワーを元に戻す
			closeEditMenu();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		getActivity();
		// Only RESULT_OK together with request code 1 triggers a reload. Any other result closes
		// the progress dialog and the edit menu, whatever the request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1:
					mUIHandler.post(UpdateRenamePlaylist);
					break;
			}
		}
		else {
			// プレイリスト名の変更をキャンセルした場合

			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			closeEditMenu();

		}
	}

	@Override
	protected boolean isLoadingList() {

		return isLoading;
	}

	@Override
	protected void clearSearchList() {

	}

	@Override
	protected void refreshSearchList() {
	}

	@Override
	protected void refreshList() {

		mAdapter.refresh();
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
	protected void setEditMode() {
		mAdapter.setEditMode(true);
	}

	@Override
	protected int getSelectedAudioCount() {
		return 0;
	}

	@Override
	protected void changeDisplayStyle() {

	}

	@Override
	protected int getSortDialogItemsArray() {

		return 0;
	}

	@Override
	protected void refreshSortList(int which) {

	}

	@Override
	protected boolean isRootPath() {

		return false;
	}

	@Override
	protected void grid_OnItemClick(int position) {

		if (mAdapter.getEditMode()) {

			mAdapter.setCheckedChanged(position);

		}
		else {
			// 記録しておく
			scrollIndex = position;
			// Saves the tapped position before switching to the playlist's songs, so that onResume
			// can scroll back to it.
			storePreferences();
			// The tapped row's item is passed to the callback, which opens the PLAYLIST_SONG
			// category.
			mCallback.onCategorySelected(GlobalVariables.Category.PLAYLIST_SONG, mAdapter.getItem(position));
		}
	}

	@Override
	protected boolean grid_OnItemLongClick(int position) {

		// A long press only opens the edit menu. It does not select the pressed item.
		if (!mAdapter.getEditMode()) {
			showEditMenu();
		}

		return false;
	}

	@Override
	protected void runCreateNewFolder(String sName) {

	}

	@Override
	protected ArrayList<CopyItem> getSelectedItems() {

		return null;
	}

	@Override
	public void runChangeView() {

		setTabLayout();
	}

	@Override
	public void closeEditMenu() {

		com_TitleBar.setVisibility(View.VISIBLE);
		com_ActionBar.setVisibility(View.GONE);
		com_EditTopBar.setVisibility(View.GONE);
		com_EditBottomBar.setVisibility(View.GONE);

		if (quickAction != null)
			quickAction.dismiss();

		mAdapter.setEditMode(false);
		mCallback.onLockSideMenu(false);

	}

	@Override
	protected void getSelectedItems(int actionId) {

	}

	@Override
	public void reload(boolean isRoot) {

		mAdapter.refresh();
	}

	@Override
	public void setTopBarTitle(String str) {

		if (GlobalVariables.mbIsLargeLayout) {
			com_TitleBar.img_HomeMenu.setVisibility(View.GONE);
		}
		else {
			com_TitleBar.img_HomeMenu.setVisibility(View.VISIBLE);
		}

		com_TitleBar.img_Back.setVisibility(View.GONE);
		// The title text comes from the playlist tab's entry in tabStrings, not from the str
		// argument.
		com_TitleBar.txt_TitleName.setText(tabStrings[tabIndex.PLAYLIST.ordinal()]);

		com_TitleBar.img_Search.setVisibility(View.GONE);
		com_TitleBar.img_Edit.setVisibility(View.VISIBLE);
		com_TitleBar.img_Option.setVisibility(View.GONE);

		com_ActionBar.setVisibility(View.GONE);

		// The edit bar stays hidden until edit mode opens. Of its actions, only delete and rename
		// are set visible for playlists.
		com_EditBottomBar.setVisibility(View.GONE);
		com_EditBottomBar.img_ActionDelete.setVisibility(View.VISIBLE);
		com_EditBottomBar.img_ActionCopy.setVisibility(View.GONE);
		com_EditBottomBar.img_ActionAddToPlaylist.setVisibility(View.GONE);
		com_EditBottomBar.img_ActionSend.setVisibility(View.GONE);
		com_EditBottomBar.img_ActionOpen.setVisibility(View.GONE);
		com_EditBottomBar.img_ActionOption.setVisibility(View.GONE);
		com_EditBottomBar.img_ActionRename.setVisibility(View.VISIBLE);
		com_EditBottomBar.img_ActionRaiseOrder.setVisibility(View.GONE);
		com_EditBottomBar.img_ActionLowerOrder.setVisibility(View.GONE);

		tabBar.setCurrentTab(tabIndex.PLAYLIST.ordinal());
	}

	@Override
	public void onResume() {

		super.onResume();
		DebugMessage.i(TAG, ":: onResume()");

		// プレーヤー上でonResumeされた場合は、Cursorが破棄されている場合がある
		if (mAdapter.getCursor() != null) {
			getPreviousPos();
		}
	}

	public boolean onBackPressed() {

		// Returns false when back only closed the edit menu or the search field. Returns true when
		// there was nothing to close, leaving the back press to the caller.
		if (com_EditTopBar.getVisibility() == View.VISIBLE) {
			closeEditMenu();
		}
		else if (com_TitleBar.edt_SearchKey.getVisibility() == View.VISIBLE) {
			closeSearchEdit();
		}
		else {
			return true;
		}

		return false;
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		DebugMessage.i(TAG, ":: onDestroyView()");
		// The adapter's cursor is closed along with the view. initialize builds a new adapter when
		// the view is created again.
		mAdapter.closeCursor();
	}

	@Override
	protected void initialize() {

		setTopBarTitle("");
		txt_Empty.setText("");
		grid_List.setEmptyView(txt_Empty);
		// The adapter must exist before runChangeView and before any listener that reads mAdapter.
		mAdapter = new AudioPlaylistAdapter(mContext);
		grid_List.setAdapter(mAdapter);
		runChangeView();
	}

	@Override
	protected void getBundleData() {

	}

	@Override
	protected void restorePreferences() {

	}

	@Override
	protected void storePreferences() {

		SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", Context.MODE_PRIVATE);
		// commit() writes synchronously, so the position is stored before the category switch that
		// follows in grid_OnItemClick.
		settings.edit().putInt("save_now_playlist_position", scrollIndex).commit();
	}

	private void getPreviousPos() {

		SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", Context.MODE_PRIVATE);
		// If nothing has been stored yet, the list scrolls to position 0.
		grid_List.setSelection(settings.getInt("save_now_playlist_position", 0));
	}

	public void updateSelectCount(int selectedCount) {

		// With zero selected, a prompt is shown. Otherwise the count is put into the format
		// string, for example 3 gives the "selected number" text filled with 3.
		if (selectedCount <= 0) {
			com_EditTopBar.txt_SelectedNum.setText(R.string.popup_menu_select_items);
		}
		else {
			String strTotal = getString(R.string.popup_menu_selected_number_items);
			com_EditTopBar.txt_SelectedNum.setText(String.format(strTotal, selectedCount));
		}

		// 名前変更は1件選択時のみ有効
		if (selectedCount <= 0) {
			com_EditBottomBar.img_ActionDelete.setEnabled(false);
			com_EditBottomBar.img_ActionDelete.setImageResource(R.drawable.ic_action_delete_b);
			com_EditBottomBar.img_ActionRename.setEnabled(false);
			com_EditBottomBar.img_ActionRename.setImageResource(R.drawable.ic_action_rename_b);
		}
		else if (selectedCount == 1) {
			com_EditBottomBar.img_ActionDelete.setEnabled(true);
			com_EditBottomBar.img_ActionDelete.setImageResource(R.drawable.ic_action_delete);
			com_EditBottomBar.img_ActionRename.setEnabled(true);
			com_EditBottomBar.img_ActionRename.setImageResource(R.drawable.ic_action_rename);
		}
		else {
			com_EditBottomBar.img_ActionDelete.setEnabled(true);
			com_EditBottomBar.img_ActionDelete.setImageResource(R.drawable.ic_action_delete);
			com_EditBottomBar.img_ActionRename.setEnabled(false);
			com_EditBottomBar.img_ActionRename.setImageResource(R.drawable.ic_action_rename_b);
		}
	}

	/**
	 * Runs onPreExecute and onPostExecute on the UI thread and doInBackground on a worker thread,
	 * using the standard AsyncTask order.
	 */
	protected class DeletePlaylistsTask extends AsyncTask<Void, Void, Void> {

		private DialogFragment progressDialog;
		private BaseFragment.OnDeleteTaskCompleted listener;

		public DeletePlaylistsTask(BaseFragment.OnDeleteTaskCompleted listener) {

			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {

			// The progress dialog uses request code DELETEING_DIALOG_CANCEL_TAG and shows a cancel
			// button.
			progressDialog = ProgressDialogFragment.createBuilder(mContext, mFragmentManager).setMessage(R.string.dialog_title_delete_files)
					.setTitle(R.string.app_name).showCancelButton(true).setRequestCode(DELETEING_DIALOG_CANCEL_TAG).show();

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {

			// getDialog() can be null if the dialog fragment has no dialog at this point, so it is
			// checked before dismiss.
			if (progressDialog != null && progressDialog.getDialog() != null) {
				progressDialog.getDialog().dismiss();
			}
			Playlist.selectedList.clear();
			// The listener is called after the shared selection is cleared, so completion handling
			// sees an empty Playlist.selectedList.
			listener.onDeleteTaskCompleted();
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... items) {

			for (int i = 0; i < Playlist.selectedList.size(); i++) {
				// Cancellation is checked before each deletion, so a cancel stops between
				// playlists, not in the middle of one.
				if (isCancelled())
					return null;
				MAlbumData deleteItem = ((MAlbumData) Playlist.selectedList.get(i));
				// Each playlist is deleted by its title, so the deletion depends on the title that
				// getTitle returns.
				mPlaylistProvider.deletePlaylist(mContext, deleteItem.getTitle());
			}
			Playlist.selectedList.clear();
			return null;
		}
	}

}
