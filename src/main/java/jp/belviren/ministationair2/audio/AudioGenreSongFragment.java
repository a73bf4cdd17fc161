/*
 * Shows the songs of one genre as a list and adds an edit mode for checking rows and running
 * delete, add-to-playlist, send and open on them. The genre name and id come from the fragment
 * arguments, or from the "save_pref_audio" preferences when there are none. storePreferences
 * writes the genre, the last tapped row and the edit-mode flag back to those preferences, and
 * onResume reads them again. Loading posts a runnable to mThreadHandler, which posts UpdateAdapter
 * to mUIHandler. UpdateAdapter dismisses the progress dialog, refreshes the adapter with the genre
 * id and search key, and clears isLoading.
 */
package jp.belviren.ministationair2.audio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.audio.player.AudioPlayerDataCenter;
import jp.belviren.ministationair2.data.DataList;
import jp.belviren.ministationair2.data.model.CopyItem;
import jp.belviren.ministationair2.data.model.FileData;
import jp.belviren.ministationair2.data.model.Playlist;
import jp.belviren.ministationair2.data.model.SelectedList;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.GlobalVariables;

public class AudioGenreSongFragment extends AudioBaseFragment {
	private final String TAG = AudioGenreSongFragment.class.getSimpleName();
	private final boolean DEBUG = true;
	private AudioGenreSongAdapter mAdapter;
	private String ms_GenreName = "";
	/**
	 * Stays -1 until getBundleData sets it from the arguments or from preferences, where -1 is
	 * also the default.
	 */
	private int mi_GenreID = -1;
	/**
	 * Row position of the last tapped song. It changes only in grid_OnItemClick and is saved as
	 * "save_now_song_position" for getPreviousPos.
	 */
	private int scrollIndex = 0;
	
	public AudioGenreSongFragment() {
		// Do nothing.
	}

	@Override
	protected String[] getNowFolderPath() {
		// A genre list has no folder path, so both entries are empty.
		return new String[] {"", ""};
	}
	
	@Override
	protected void restorePreferences() {
		// Do nothing.
	}

	@Override
	protected void storePreferences() {
		// Mode 0 is Context.MODE_PRIVATE, and commit writes the values synchronously before the
		// player or another screen starts.
		SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", 0);
		settings.edit()
		.putString("save_now_genre", ms_GenreName)
		.putInt("save_now_genre_id", mi_GenreID)
		.putInt("save_now_song_position", scrollIndex)
		.putBoolean("save_audio_is_edit_mode", com_EditTopBar.getVisibility() == View.VISIBLE)
		
		.commit();
		
		if (com_EditTopBar.getVisibility() == View.VISIBLE) {
			// If the static list is another object, its contents are emptied before the reference
			// is switched. If it is already the adapter's array, clearing it would wipe the live
			// selection, so the identity check guards against that.
			if (DataList.selectedIndex != mAdapter.getSelectedArray()) {
				DataList.selectedIndex.clear();
			}
			// This stores the adapter's own array, not a copy. setSelectedArray adopts it again
			// when it is read back.
			DataList.selectedIndex = mAdapter.getSelectedArray();
		}
	}
	
	private void getPreviousPos() {
		SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", 0);
		// Scrolls the list to the saved row, or to row 0 when nothing has been saved yet.
		grid_List.setSelection(settings.getInt("save_now_song_position", 0));
	}
	
	@Override
	protected void getBundleData() {
		// Arguments take precedence. Preferences are read only when the fragment has no arguments.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			this.ms_GenreName = bundle.getString("bundle_genre_name");
			this.mi_GenreID = bundle.getInt("bundle_genre_id");
		} else {
			getPreviousGenre();
		}
		
		// An empty genre name shows the default "unknown" title instead of a blank one.
		if (ms_GenreName.equals("")) {
			com_TitleBar.txt_TitleName.setText(R.string.default_unknown);
		} else {
			com_TitleBar.txt_TitleName.setText(ms_GenreName);
		}
	}
	
	@Override
	protected boolean isLoadingList() {
		return this.isLoading;
	}
	
	@Override
	protected void setEditMode() {
		mAdapter.setEditMode(true);
	}
	
	@Override
	protected void clearSearchList() {
		// Clearing, refreshing the search and refreshing the list all post UpdateAdapter, which
		// queries again with the current mSearchKey.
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
	protected int getSelectedAudioCount() {
		return mAdapter.getSelectedAudioCount();
	}
	
	@Override
	protected void changeDisplayStyle() {
		// Do nothing.
	}
	
	@Override
	protected int getSortDialogItemsArray() {
		return R.array.dialog_audio_sort_menu_strings;
	}
	
	@Override
	protected void refreshSortList(int which) {
		// Do nothing.
	}
	
	@Override
	protected boolean isRootPath() {
		return false;
	}

	@Override
	protected void initialize() {
		setTopBarTitle("");
		// Most methods here use mAdapter directly, so none of them may run before initialize has
		// created it.
		mAdapter = new AudioGenreSongAdapter(mContext);
		grid_List.setAdapter(mAdapter);
		
		runChangeView();
		
		setActionSendIcon();
	}

	@Override
	protected void grid_OnItemClick(int position) {
		if (mAdapter.getEditMode()) {
			mAdapter.setCheckedChanged(position);
			
		} else {
			// The position is recorded and saved before the player opens, so returning to this
			// screen scrolls back to the tapped song.
			scrollIndex = position;
			storePreferences();
			// The player gets the adapter's cursor and the tapped row position.
			gotoAudioPlayer(mContext, true, AudioPlayerDataCenter.PLAYER_DB_SOURCE.AUDIO, position, mAdapter.getCursor());
		}
	}
	
	@Override
	protected boolean grid_OnItemLongClick(int position) {
		if (!mAdapter.getEditMode()) {
			showEditMenu();
		}
		
		return false;
	}

	@Override
	protected void runCreateNewFolder(String sName) {
		// do nothing
		
	}
	
	@Override
	protected ArrayList<CopyItem> getSelectedItems() {
		return mAdapter.getSelectedCopyItems();
	}

	@Override
	public void runChangeView() {
		// Do nothing.
	}
	
	@Override
	public void closeEditMenu() {
		com_TitleBar.setVisibility(View.VISIBLE);
		com_ActionBar.setVisibility(View.GONE);
		com_EditTopBar.setVisibility(View.GONE);
		com_EditBottomBar.setVisibility(View.GONE);
		
		// quickAction may never have been created, hence the null check.
		if (quickAction != null) {
			quickAction.dismiss();
		}
		
		mAdapter.setEditMode(false);
		// Unlocks the side menu.
		mCallback.onLockSideMenu(false);
	}

	@Override
	protected void getSelectedItems(int actionId) {
		// Action OPEN_ACTION_ID (open) works only on the first selected item. It is enabled only when
		// exactly one row is checked; see updateSelectCount.
		if (actionId == OPEN_ACTION_ID) {
			openSelectedItem((FileData) mAdapter.getSelectedItems().get(0));
		} else {
			// Only the non-open actions show the progress dialog, because they do their work on a
			// worker thread.
			if (mProgressDialog != null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			getSelectedList(mContext, mAdapter.getSelectedItems(), actionId);
		}
	}
	
	/**
	 * Copies the selection into a static list on a worker thread and then starts the action. ADD_TO_PLAYLIST_ACTION_ID
	 * and ADD_TO_NEW_PLAYLIST_ACTION_ID fill Playlist.selectedList, and every other action fills SelectedList.selectedList.
	 * Dialogs are posted to mUIHandler because this runs off the UI thread.
	 */
	private void getSelectedList(final Context context, final ArrayList<Object> list, final int actionId) {
		// A local class holds the arguments as fields, so the worker thread has its own references
		// to the context, list and action id.
		class OneShotTask implements Runnable {
			Context mContext;
			ArrayList<Object> mList;
			int mActionId;

			OneShotTask(Context context, ArrayList<Object> list, int actionId) {
				this.mContext = context;
				this.mList = list;
				this.mActionId = actionId;
			}

			public void run() {
				if (mActionId == ADD_TO_PLAYLIST_ACTION_ID ||
						mActionId == ADD_TO_NEW_PLAYLIST_ACTION_ID) {
					Playlist.selectedList.clear();
					Playlist.selectedList.addAll(mList);
				} else {
					SelectedList.selectedList.clear();
					SelectedList.selectedList.addAll(mList);
				}
				
				// Action ids other than delete, new playlist and add to playlist only fill
				// SelectedList.selectedList and post nothing from here.
				if (mActionId == DELETE_ACTION_ID) {
					mUIHandler.post(confirmDeleteFileDialog);
				} else if (mActionId == ADD_TO_NEW_PLAYLIST_ACTION_ID) {
					// launch add playlist activity
					Intent intent = new Intent(mContext, CreatePlaylist.class);
					startActivityForResult(intent,0);
				} else if (mActionId == ADD_TO_PLAYLIST_ACTION_ID) {
					mUIHandler.post(UpdateAddToPlaylist);
				}
			}
			
		}
		
		// Each call starts a new thread.
		Thread t = new Thread(new OneShotTask(context, list, actionId));
		
		t.start();
	}
	
	@Override
	public void reload(boolean isRoot) {
		// Clears the empty-list message so it does not show while loading. UpdateAdapter sets it
		// again afterwards.
		txt_Empty.setText("");
		mAdapter.clearCursor();

		// A load starts only if the adapter still reports no cursor after clearing.
		if (mAdapter.getCursor() == null) {
			getAlbumSongList();		
		}
	}

	@Override
	public void setTopBarTitle(String title) {
		com_TitleBar.img_HomeMenu.setVisibility(View.GONE);
		com_TitleBar.img_Back.setVisibility(View.VISIBLE);
		
		if (title.equals("")) {
			// An empty title falls back to the label of the genre tab.
			com_TitleBar.txt_TitleName.setText(tabStrings[tabIndex.GENRE.ordinal()]);
		} else {
			com_TitleBar.txt_TitleName.setText(title);
		}
		com_TitleBar.img_Search.setVisibility(View.VISIBLE);
		
		com_TitleBar.img_Edit.setVisibility(View.VISIBLE);
		com_TitleBar.img_Option.setVisibility(View.GONE);
		
		com_ActionBar.setVisibility(View.GONE);
		
		// The edit bottom bar stays hidden until edit mode opens. Its buttons are set up now:
		// delete, add to playlist, send and open are shown, and the others are hidden.
		com_EditBottomBar.setVisibility(View.GONE);
		com_EditBottomBar.img_ActionDelete.setVisibility(View.VISIBLE);
		com_EditBottomBar.img_ActionCopy.setVisibility(View.GONE);
		com_EditBottomBar.img_ActionAddToPlaylist.setVisibility(View.VISIBLE);
		com_EditBottomBar.img_ActionSend.setVisibility(View.VISIBLE);
		com_EditBottomBar.img_ActionOpen.setVisibility(View.VISIBLE);
		com_EditBottomBar.img_ActionOption.setVisibility(View.GONE);
		com_EditBottomBar.img_ActionRename.setVisibility(View.GONE);
		com_EditBottomBar.img_ActionRaiseOrder.setVisibility(View.GONE);
		com_EditBottomBar.img_ActionLowerOrder.setVisibility(View.GONE);
		
		tabBar.setVisibility(View.GONE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (DEBUG) DebugMessage.i(TAG, ":: onResume()");
		
		// Edit mode and the saved selection are restored before the list loads or refreshes.
		checkEditMenu();
		
		// The first resume, with no cursor, loads the list. Later resumes only post a refresh.
		if (mAdapter.getCursor() == null) {
			getAlbumSongList();			
		} else {
			mUIHandler.post(UpdateAdapter);
		}
		
		// Both branches only queue work, so this setSelection runs before the adapter is
		// refreshed.
		getPreviousPos();
	}
	
	/**
	 * Returns true only when neither the edit bar nor the search field is open. Otherwise it
	 * closes one of them and returns false.
	 */
	public boolean onBackPressed() {
		if (com_EditTopBar.getVisibility() == View.VISIBLE) {
			closeEditMenu();
		} else if (com_TitleBar.edt_SearchKey.getVisibility() == View.VISIBLE) {
			closeSearchEdit();
		} else {
			return true;
		}
		return false;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (DEBUG) DebugMessage.i(TAG, ":: onDestroyView()");
		
		mAdapter.closeCursor();
	}
	
	private void setActionSendIcon() {
		// When mbIsDrive is set, the send button shows a download icon, otherwise an upload icon.
		if (GlobalVariables.mbIsDrive) {
			com_EditBottomBar.img_ActionSend.setImageResource(R.drawable.ic_action_download_b);
		} else {
			com_EditBottomBar.img_ActionSend.setImageResource(R.drawable.ic_action_upload_b);
		}
	}
	
	private void checkEditMenu() {
		SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", 0);
		// Reads the flag that storePreferences writes. When it is set, the menu reopens and the
		// adapter adopts DataList.selectedIndex.
		boolean isEditMode = settings.getBoolean("save_audio_is_edit_mode", false);

		if (isEditMode) {
			showEditMenu();
			mAdapter.setSelectedArray(DataList.selectedIndex);
		}
	}
	
	private void getPreviousGenre() {
		SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", 0);
		ms_GenreName = settings.getString("save_now_genre", "");
		mi_GenreID = settings.getInt("save_now_genre_id", -1);
	}
	
	/**
	 * Update the number of selected item
	 * @param selectedCount
	 */
	public void updateSelectCount(int selectedCount) {
		// Three cases: with 0 or fewer rows checked, every action is disabled and shows its "_b"
		// icon. With exactly 1, all four are enabled. With more, for example 3, open is disabled
		// while delete, add to playlist and send stay enabled.
		if (selectedCount <= 0) {
			com_EditTopBar.txt_SelectedNum.setText(R.string.popup_menu_select_items);

			com_EditBottomBar.img_ActionDelete.setEnabled(false);
			com_EditBottomBar.img_ActionAddToPlaylist.setEnabled(false);
			com_EditBottomBar.img_ActionSend.setEnabled(false);
			com_EditBottomBar.img_ActionOpen.setEnabled(false);

			com_EditBottomBar.img_ActionDelete.setImageResource(R.drawable.ic_action_delete_b);
			com_EditBottomBar.img_ActionAddToPlaylist.setImageResource(R.drawable.ic_action_addto_playlist_b);
			if (GlobalVariables.mbIsDrive) {
				com_EditBottomBar.img_ActionSend.setImageResource(R.drawable.ic_action_download_b);
			} else {
				com_EditBottomBar.img_ActionSend.setImageResource(R.drawable.ic_action_upload_b);
			}
			com_EditBottomBar.img_ActionOpen.setImageResource(R.drawable.ic_action_open_b);
		} else if (selectedCount == 1) {
			// The count is placed into the localized format string, for example 2 gives the
			// "selected number" text with 2 in it.
			String strTotal = getString(R.string.popup_menu_selected_number_items);
			com_EditTopBar.txt_SelectedNum.setText(String.format(strTotal, selectedCount));

			com_EditBottomBar.img_ActionDelete.setEnabled(true);
			com_EditBottomBar.img_ActionAddToPlaylist.setEnabled(true);
			com_EditBottomBar.img_ActionSend.setEnabled(true);
			com_EditBottomBar.img_ActionOpen.setEnabled(true);

			com_EditBottomBar.img_ActionDelete.setImageResource(R.drawable.ic_action_delete);
			com_EditBottomBar.img_ActionAddToPlaylist.setImageResource(R.drawable.ic_action_addto_playlist);
			if (GlobalVariables.mbIsDrive) {
				com_EditBottomBar.img_ActionSend.setImageResource(R.drawable.ic_action_download);
			} else {
				com_EditBottomBar.img_ActionSend.setImageResource(R.drawable.ic_action_upload);
			}
			com_EditBottomBar.img_ActionOpen.setImageResource(R.drawable.ic_action_open);
		} else {
			String strTotal = getString(R.string.popup_menu_selected_number_items);
			com_EditTopBar.txt_SelectedNum.setText(String.format(strTotal, selectedCount));

			com_EditBottomBar.img_ActionDelete.setEnabled(true);
			com_EditBottomBar.img_ActionAddToPlaylist.setEnabled(true);
			com_EditBottomBar.img_ActionSend.setEnabled(true);
			com_EditBottomBar.img_ActionOpen.setEnabled(false);

			com_EditBottomBar.img_ActionDelete.setImageResource(R.drawable.ic_action_delete);
			com_EditBottomBar.img_ActionAddToPlaylist.setImageResource(R.drawable.ic_action_addto_playlist);
			if (GlobalVariables.mbIsDrive) {
				com_EditBottomBar.img_ActionSend.setImageResource(R.drawable.ic_action_download);
			} else {
				com_EditBottomBar.img_ActionSend.setImageResource(R.drawable.ic_action_upload);
			}
			com_EditBottomBar.img_ActionOpen.setImageResource(R.drawable.ic_action_open_b);
		}
	}
	
	private void getAlbumSongList() {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		
		// isLoading stays true until UpdateAdapter clears it, and isLoadingList reports it.
		isLoading = true;
		if (GlobalVariables.mbIsDrive) {
			mThreadHandler.post(getDriveList);
		} else {
			mThreadHandler.post(getLocalList);
		}
	}
	
	private Runnable getLocalList = new Runnable() {

		@Override
		public void run() {
			// removeCallbacks drops any further queued copies of this runnable, so several load
			// requests that pile up lead to one refresh.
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
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
			    mProgressDialog.dismiss();
			}
			
			mAdapter.refresh(mi_GenreID, mSearchKey);
			// The empty message is set after the refresh, so it shows only once the load has
			// finished.
			txt_Empty.setText(R.string.default_list_empty);
			
			isLoading = false;
		}
	};
}
