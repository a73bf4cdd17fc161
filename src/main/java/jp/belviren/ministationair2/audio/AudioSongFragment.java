/*
 * Shows the song list in a grid and handles taps, edit-mode selection and the actions run on
 * selected songs. Loading starts in getSongList, which posts getLocalList or getDriveList to
 * mThreadHandler. Each of these ends by posting UpdateAdapter to mUIHandler, which refreshes the
 * adapter with the current search key and clears isLoading. Tapping a song outside edit mode saves
 * its position in the "save_pref_audio" preferences and opens the player with the adapter's
 * cursor; onResume reads that position back to restore the scroll. For an action on selected
 * items, a new thread copies them into Playlist.selectedList or SelectedList.selectedList, then
 * the delete confirmation or CreatePlaylist is started.
 */
package jp.belviren.ministationair2.audio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.audio.player.AudioPlayerDataCenter;
import jp.belviren.ministationair2.data.model.CopyItem;
import jp.belviren.ministationair2.data.model.FileData;
import jp.belviren.ministationair2.data.model.Playlist;
import jp.belviren.ministationair2.data.model.SelectedList;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.GlobalVariables;

public class AudioSongFragment extends AudioBaseFragment {
	private final String TAG = AudioSongFragment.class.getSimpleName();
	@SuppressWarnings("unused")
	private final boolean DEBUG = true;
	
	/**
	 * Position of the last song tapped for playback; storePreferences writes it and getPreviousPos
	 * restores it.
	 */
	private int scrollIndex = 0;
	
	private AudioSongAdapter mAdapter;
	
	@Override
	protected String[] getNowFolderPath() {
		// The song list has no folder hierarchy, so an empty two-element path is returned.
		String[] tmp = {"", ""};
		return tmp;
	}
	@Override
	protected boolean isLoadingList() {
		return isLoading;
	}
	@Override
	protected void setEditMode() {
		mAdapter.setEditMode(true);
	}
	@Override
	protected void clearSearchList() {
		// Clearing, refreshing and reloading all re-run UpdateAdapter on the UI thread, where the
		// adapter is refreshed with the current mSearchKey.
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
	protected void refreshSortList(int which) { }
	@Override
	protected boolean isRootPath() {
		return false;
	}
	@Override
	protected void grid_OnItemClick(int position) {
		// In edit mode a tap toggles the item's selection instead of starting playback.
		if (mAdapter.getEditMode()) {
			mAdapter.setCheckedChanged(position);
		} else {
			// The position is saved before the player opens, so coming back to this list scrolls
			// to the same song.
			scrollIndex = position;
			storePreferences();
			gotoAudioPlayer(mContext, true, 
					AudioPlayerDataCenter.PLAYER_DB_SOURCE.AUDIO, position, mAdapter.getCursor());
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
	protected void runCreateNewFolder(String sName) { }
	@Override
	protected ArrayList<CopyItem> getSelectedItems() {
		return mAdapter.getSelectedCopyItems();
	}
	
	private Runnable getLocalList = new Runnable() {
		public void run() {
			// Removes any further queued copies of this runnable, so several posts made before it
			// runs lead to only one refresh.
			mThreadHandler.removeCallbacks(getLocalList);
			mUIHandler.post(UpdateAdapter);
		}
	};
	
	// Downloads the drive's audio DB into a temp file, then replaces the local DB with it
	private Runnable getDriveList = new Runnable() {
		public void run() {
			SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", Context.MODE_PRIVATE);
			// Only the low 16 bits of the stored version are sent; for example, a stored 70000
			// becomes 70000 & 0xFFFF = 4464. The value is 0 when nothing was saved.
			int dbVersion = settings.getInt("save_now_audio_db_version", 0) & 0x000000000000ffff;
			long dbSize = settings.getLong("save_now_audio_db_size", 0);
			String sDBPath = driveAPI.getDownloadDBURL(GlobalVariables.DBType.AUDIO, dbVersion, dbSize);
			String tmpPath = GlobalVariables.msAndroidInternalPath + "/WiFiDAS/.Cache" + "/tempDB";
			String tDBPath = GlobalVariables.msAndroidInternalPath + "/WiFiDAS/qwifi_music.sqlite";
			// The download goes to tempDB first, so the existing database is replaced only after a
			// successful download. On failure the temp file is deleted and the old database is
			// kept.
			if(mediaContentProviderUtil.downloadDriveDB(mContext, sDBPath, tmpPath)) {
				File dbFile = new File(tDBPath);
				// The old database is removed before renameTo moves the temp file into its place.
				if (dbFile.exists()) dbFile.delete();
				File tmpFile = new File(tmpPath);
				tmpFile.renameTo(dbFile);
			}else{
				File tmpFile = new File(tmpPath);
				tmpFile.delete();
			}
			mThreadHandler.removeCallbacks(getDriveList);
			// UpdateAdapter is posted in both branches, so the list refreshes and the progress
			// dialog closes even when the download failed.
			mUIHandler.post(UpdateAdapter);
		}
	};
	
	/**
	 * Runs on the UI thread. It dismisses the progress dialog shown by getSongList, refreshes the
	 * adapter filtered by mSearchKey, restores the empty-list text that reload blanks, and clears
	 * the isLoading flag that getSongList sets.
	 */
	private Runnable UpdateAdapter = new Runnable() {
		public void run() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mAdapter.refresh(mSearchKey);
			txt_Empty.setText(R.string.default_list_empty);
			isLoading = false;
		}
	};
	
	public void runChangeView() {
		setTabLayout();
	}
	
	/**
	 * Leaves edit mode by bringing back the title bar, hiding the action and edit bars and any
	 * quick-action popup, and unlocking the side menu through the callback.
	 */
	public void closeEditMenu() {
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
	
	protected void getSelectedItems(int actionId) {
		// Action OPEN_ACTION_ID opens only the first selected item, since Open is enabled only when exactly
		// one item is selected.
		if (actionId == OPEN_ACTION_ID) {
			openSelectedItem((FileData) mAdapter.getSelectedItems().get(0));
		} else {
			// The progress dialog is shown while the selection is copied on a background thread.
			if ((mProgressDialog != null) && (!mProgressDialog.isShowing())) {
				mProgressDialog.show();
			}
			getSelectedList(mContext, mAdapter.getSelectedItems(), actionId);
		}
	}
	
	/**
	 * Copies the selection on a new thread. Playlist actions fill Playlist.selectedList and every
	 * other action fills SelectedList.selectedList. Each list is cleared first, so it holds only
	 * the current selection.
	 */
	private void getSelectedList(final Context context, final ArrayList<Object> list, final int actionId) {
		// A local class that carries the context, list and action id into the thread.
		class OneShotTask implements Runnable {
			Context mContext;
			ArrayList<Object> mList;
			int mActionId;
			OneShotTask(Context context, ArrayList<Object> list, int actionId) {
				mContext = context;
				mList = list;
				mActionId = actionId;
			}
			public void run() {
				// ADD_TO_NEW_PLAYLIST_ACTION_ID: create playlist, ADD_TO_PLAYLIST_ACTION_ID: add to playlist
				if ((mActionId == ADD_TO_NEW_PLAYLIST_ACTION_ID) ||
						(mActionId == ADD_TO_PLAYLIST_ACTION_ID)) {
					Playlist.selectedList.clear();
					Playlist.selectedList.addAll(mList);
				} else {
					SelectedList.selectedList.clear();
					SelectedList.selectedList.addAll(mList);
				}
				if (mActionId == DELETE_ACTION_ID) {
					// Posted to mUIHandler so the delete confirmation runs on the UI thread.
					mUIHandler.post(confirmDeleteFileDialog);
				} else if (mActionId == ADD_TO_NEW_PLAYLIST_ACTION_ID) {
					Intent intent = new Intent(mContext, CreatePlaylist.class);
					// CreatePlaylist finishes with RESULT_OK and the chosen name in the
					// "bundle_playlist_name" extra; request code 0 is used.
					startActivityForResult(intent, 0);
				} else if (mActionId == ADD_TO_PLAYLIST_ACTION_ID) {
					mUIHandler.post(UpdateAddToPlaylist);
				}
			}
		}
		Thread t = new Thread(new OneShotTask(context, list, actionId));
		t.start();
	}
	
	public void reload(boolean isRoot) {
		// Blanks the empty-list text and drops the adapter's cursor. A new load starts only when
		// the adapter then reports no cursor.
		txt_Empty.setText("");
		mAdapter.clearCursor();
		if (mAdapter.getCursor() == null) {
			getSongList();
		}
	}
	
	public void setTopBarTitle(String title) {
		// Large layouts hide the home-menu button.
		if (GlobalVariables.mbIsLargeLayout) {
			com_TitleBar.img_HomeMenu.setVisibility(View.GONE);
		} else {
			com_TitleBar.img_HomeMenu.setVisibility(View.VISIBLE);
		}
		com_TitleBar.img_Back.setVisibility(View.GONE);
		// The title comes from tabStrings at the SONG tab index.
		com_TitleBar.txt_TitleName.setText(tabStrings[tabIndex.SONG.ordinal()]);
		com_TitleBar.img_Search.setVisibility(View.VISIBLE);
		com_TitleBar.img_Edit.setVisibility(View.VISIBLE);
		com_TitleBar.img_Option.setVisibility(View.GONE);
		
		com_ActionBar.setVisibility(View.GONE);

		com_EditBottomBar.setVisibility(View.GONE);
		// For songs, the edit actions are delete, add to playlist, send and open; copy, option,
		// rename and reordering stay hidden.
		com_EditBottomBar.img_ActionDelete.setVisibility(View.VISIBLE);
		com_EditBottomBar.img_ActionCopy.setVisibility(View.GONE);
		com_EditBottomBar.img_ActionAddToPlaylist.setVisibility(View.VISIBLE);
		com_EditBottomBar.img_ActionSend.setVisibility(View.VISIBLE);
		com_EditBottomBar.img_ActionOpen.setVisibility(View.VISIBLE);
		com_EditBottomBar.img_ActionOption.setVisibility(View.GONE);
		com_EditBottomBar.img_ActionRename.setVisibility(View.GONE);
		com_EditBottomBar.img_ActionRaiseOrder.setVisibility(View.GONE);
		com_EditBottomBar.img_ActionLowerOrder.setVisibility(View.GONE);
		tabBar.setCurrentTab(tabIndex.SONG.ordinal());
	}
	
	public void onResume() {
		super.onResume();
		DebugMessage.i(TAG, ":: onResume()");
		// With no cursor (first resume or after reload) the list is loaded; otherwise it is only
		// refreshed.
		if (mAdapter.getCursor() == null) {
			getSongList();
		} else {
			mUIHandler.post(UpdateAdapter);
		}
		// Scrolls to the position saved on the last song tap, or 0 if none was saved.
		getPreviousPos();
	}

	public boolean onBackPressed() {
		boolean handled = false;
		// Edit mode is closed first, then the search field. Only when neither is open does this
		// return true.
		if (com_EditTopBar.getVisibility() == View.VISIBLE) {
			closeEditMenu();
		} else if (com_TitleBar.edt_SearchKey.getVisibility() == View.VISIBLE){
			closeSearchEdit();
		} else {
			handled = true;
		}
		return handled;
	}

	public void onDestroyView() {
		super.onDestroyView();
		DebugMessage.i(TAG, ":: onDestroyView()");
		// The adapter's cursor is closed together with the view.
		mAdapter.closeCursor();
	}

	protected void initialize() {
		setTopBarTitle("");
		// The adapter must exist before the overrides above that call mAdapter are used.
		mAdapter = new AudioSongAdapter(mContext);
		grid_List.setAdapter(mAdapter);
		runChangeView();
	}

	protected void getBundleData() {
	}

	protected void restorePreferences() { }

	protected void storePreferences() {
		SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", Context.MODE_PRIVATE);
		// commit writes the position synchronously, before the player activity is started.
		settings.edit().putInt("save_now_song_position", scrollIndex).commit();
	}
	
	private void getPreviousPos() {
		SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", Context.MODE_PRIVATE);
		grid_List.setSelection(settings.getInt("save_now_song_position", 0));
	}
	
	/**
	 * A size of 0 or less disables all four actions and uses the "_b" icons. Exactly 1 enables all
	 * four. More than 1 enables all but Open. The send icon is download when mbIsDrive is set and
	 * upload otherwise.
	 */
	public void updateSelectCount(int size) {
		
		if(size <= 0){
			com_EditTopBar.txt_SelectedNum.setText(R.string.popup_menu_select_items);
			com_EditBottomBar.img_ActionDelete.setEnabled(false);
			com_EditBottomBar.img_ActionAddToPlaylist.setEnabled(false);
			com_EditBottomBar.img_ActionSend.setEnabled(false);
			com_EditBottomBar.img_ActionOpen.setEnabled(false);
			com_EditBottomBar.img_ActionDelete.setImageResource(R.drawable.ic_action_delete_b);
			com_EditBottomBar.img_ActionAddToPlaylist.setImageResource(R.drawable.ic_action_addto_playlist_b);
			if(GlobalVariables.mbIsDrive){
				com_EditBottomBar.img_ActionSend.setImageResource(R.drawable.ic_action_download_b);
			}else{
				com_EditBottomBar.img_ActionSend.setImageResource(R.drawable.ic_action_upload_b);
			}
			com_EditBottomBar.img_ActionOpen.setImageResource(R.drawable.ic_action_open_b);
		}else if(size == 1){
			String strTotal = getString(R.string.popup_menu_selected_number_items);
			com_EditTopBar.txt_SelectedNum.setText(String.format(strTotal, size));
			com_EditBottomBar.img_ActionDelete.setEnabled(true);
			com_EditBottomBar.img_ActionAddToPlaylist.setEnabled(true);
			com_EditBottomBar.img_ActionSend.setEnabled(true);
			com_EditBottomBar.img_ActionOpen.setEnabled(true);
			com_EditBottomBar.img_ActionDelete.setImageResource(R.drawable.ic_action_delete);
			com_EditBottomBar.img_ActionAddToPlaylist.setImageResource(R.drawable.ic_action_addto_playlist);
			if(GlobalVariables.mbIsDrive){
				com_EditBottomBar.img_ActionSend.setImageResource(R.drawable.ic_action_download);
			}else{
				com_EditBottomBar.img_ActionSend.setImageResource(R.drawable.ic_action_upload);
			}
			com_EditBottomBar.img_ActionOpen.setImageResource(R.drawable.ic_action_open);
		}else{
			String strTotal = getString(R.string.popup_menu_selected_number_items);
			com_EditTopBar.txt_SelectedNum.setText(String.format(strTotal, size));
			com_EditBottomBar.img_ActionDelete.setEnabled(true);
			com_EditBottomBar.img_ActionAddToPlaylist.setEnabled(true);
			com_EditBottomBar.img_ActionSend.setEnabled(true);
			com_EditBottomBar.img_ActionOpen.setEnabled(false);
			com_EditBottomBar.img_ActionDelete.setImageResource(R.drawable.ic_action_delete);
			com_EditBottomBar.img_ActionAddToPlaylist.setImageResource(R.drawable.ic_action_addto_playlist);
			if(GlobalVariables.mbIsDrive){
				com_EditBottomBar.img_ActionSend.setImageResource(R.drawable.ic_action_download);
			}else{
				com_EditBottomBar.img_ActionSend.setImageResource(R.drawable.ic_action_upload);
			}
			com_EditBottomBar.img_ActionOpen.setImageResource(R.drawable.ic_action_open_b);
		}
	}
	
	private void getSongList() {
		// isLoading stays true until UpdateAdapter clears it. Only the drive path shows the
		// progress dialog, because it downloads a database first.
		isLoading = true;
		if (GlobalVariables.mbIsDrive) {
			if ((mProgressDialog != null) && (!mProgressDialog.isShowing())) {
				mProgressDialog.show();
			}
			mThreadHandler.post(getDriveList);
		} else {
			mThreadHandler.post(getLocalList);
		}
	}
	
}
