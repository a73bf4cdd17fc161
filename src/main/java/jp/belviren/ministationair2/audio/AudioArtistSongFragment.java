/*
 * Shows the songs of one artist as a grid and lets the user play them, select several for delete,
 * send or playlist actions, and sort or search the list. The artist comes from the fragment
 * arguments, or from the "save_pref_audio" preferences when there are none; storePreferences
 * writes that file, and checkEditMenu, getPreviousPos and getPreviousArtist read it back. Loading
 * goes from getArtistSongList to a runnable on mThreadHandler, which posts UpdateAdapter to the UI
 * handler, where the adapter is refreshed with the artist ID, search key and sort order.
 * Multi-item actions copy the selection into shared static lists on a new thread before acting on
 * it.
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

/**
 * Audio: アーティスト ソング クラス.
 */
public class AudioArtistSongFragment extends AudioBaseFragment {
	/** クラス名 */
	private final String TAG = AudioArtistSongFragment.class.getSimpleName();
	/** デバッグ出力の有無 */
	private final boolean DEBUG = true;

	/** アダプター クラス */
	private AudioArtistSongAdapter mAdapter;

	/** 現在のアーティスト名 */
	private String ms_ArtistName = "";
	/** 現在のアーティスト ID */
	private int mi_ArtistID = -1;
	/** ソート順 */
	private String msSortOrder = "song_title COLLATE NOCASE ASC";
	/** スクロール位置 */
	private int scrollIndex = 0;
	
	/**
	 * コンストラクタ
	 */
	public AudioArtistSongFragment() {
	}

	/**
	 * 現在のフォルダパスを取得.
	 */
	@Override
	protected String[] getNowFolderPath() {
		// This list has no folder path, so both parts are empty.
		return new String[] { "", "" };
	}

	/**
	 * Nothing is read here; the artist is read in getBundleData or getPreviousArtist, and the
	 * saved edit mode in checkEditMenu from onResume.
	 */
	@Override
	protected void restorePreferences() {
	}

	/**
	 * 現在の状態を保存.
	 */
	@Override
	protected void storePreferences() {
		// commit writes synchronously, so the values are stored before the player is opened from
		// grid_OnItemClick.
		SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", 0);
		settings.edit().putString("save_now_artist", ms_ArtistName)
						.putInt("save_now_artist_id", mi_ArtistID)
						.putInt("save_now_song_position", scrollIndex)
						.putBoolean("save_audio_is_edit_mode", (com_EditTopBar.getVisibility() == View.VISIBLE)).commit();
		
		if (com_EditTopBar.getVisibility() == View.VISIBLE) {
			// When the adapter's array is the same object as DataList.selectedIndex, it is not
			// cleared, because that would empty the adapter's own selection; a different old list
			// is emptied before being replaced.
			if (DataList.selectedIndex != mAdapter.getSelectedArray()) {
				DataList.selectedIndex.clear();
			}
			DataList.selectedIndex = mAdapter.getSelectedArray();
		}
	}
	
	/**
	 * 前回のスクロール位置を取得.
	 */
	private void getPreviousPos() {
		SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", 0);
		// Restores the scroll position that grid_OnItemClick saved, or the top when none was
		// saved.
		grid_List.setSelection(settings.getInt("save_now_song_position", 0));
	}
	
	/**
	 * Bundle Data.
	 */
	@Override
	protected void getBundleData() {
		// The base onCreateView calls this after initialize, so the artist name set here
		// overwrites the tab label that setTopBarTitle("") put in the title.
		Bundle bundle = getArguments();
		if (bundle != null) {
			ms_ArtistName = bundle.getString("bundle_artist_name");
			mi_ArtistID = bundle.getInt("bundle_artist_id");
		} else {
			getPreviousArtist();
		}
		
		// An empty name, which is also the default from getPreviousArtist, shows the "unknown"
		// label instead.
		if (ms_ArtistName.equals("")) {
			com_TitleBar.txt_TitleName.setText(R.string.default_unknown);
		} else {
			com_TitleBar.txt_TitleName.setText(ms_ArtistName);
		}
	}

	@Override
	protected boolean isLoadingList() {
		return isLoading;
	}

	@Override
	protected void setEditMode() {
		mAdapter.setEditMode(true);
	}

	/**
	 * Clearing or refreshing the search and refreshing the list all re-run UpdateAdapter on the UI
	 * thread, which requeries with the current mSearchKey and sort order.
	 */
	@Override
	protected void clearSearchList() {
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
	}

	@Override
	protected int getSortDialogItemsArray() {
		return R.array.dialog_audio_sort_menu_strings;
	}

	@Override
	protected void refreshSortList(int which) {
		// Each value is an SQL ORDER BY clause using SQLite's case-insensitive collation; for
		// example, which = 3 sorts by album name descending, and any index outside 0 to 3 falls
		// back to song title ascending.
		switch(which) {
		case 0:
			msSortOrder = "song_title COLLATE NOCASE ASC";
			break;
		case 1:
			msSortOrder = "song_title COLLATE NOCASE DESC";
			break;
		case 2:
			msSortOrder = "album_name COLLATE NOCASE ASC";
			break;
		case 3:
			msSortOrder = "album_name COLLATE NOCASE DESC";
			break;
		default:
			msSortOrder = "song_title COLLATE NOCASE ASC";
		}
		
		// The new order takes effect only when UpdateAdapter refreshes the adapter.
		mUIHandler.post(UpdateAdapter);
	}

	@Override
	protected boolean isRootPath() {
		return false;
	}

	@Override
	protected void initialize() {
		// An empty title makes setTopBarTitle show the artist tab label until getBundleData
		// replaces it.
		setTopBarTitle("");
		mAdapter = new AudioArtistSongAdapter(mContext);
		grid_List.setAdapter(mAdapter);

		runChangeView();
		setActionSendIcon();
	}

	/**
	 * OnClick: リスト コントロール イベント.
	 */
	@Override
	protected void grid_OnItemClick(int position) {
		if (mAdapter.getEditMode()) {
			mAdapter.setCheckedChanged(position);
		} else {
			// Saving the tapped position before opening the player lets onResume scroll back to it
			// through getPreviousPos.
			scrollIndex = position;
			storePreferences();
			// The player gets the adapter's cursor together with the position, so the cursor must
			// still be open at this point.
			gotoAudioPlayer(mContext, true, AudioPlayerDataCenter.PLAYER_DB_SOURCE.AUDIO, position, mAdapter.getCursor());
		}
	}
	
	/**
	 * OnLongClick: リスト コントロール イベント.
	 */
	@Override
	protected boolean grid_OnItemLongClick(int position) {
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
		return mAdapter.getSelectedCopyItems();
	}
	
	/**
	 * 表示スタイルの変更.
	 */
	@Override
	public void runChangeView() {
	}
	
	/**
	 * 選択モードの初期化.
	 */
	@Override
	public void closeEditMenu() {
		// Undoes showEditMenu: the title bar comes back, the action and edit bars are hidden, the
		// quick action popup is dismissed if present, and the side menu is unlocked.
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
	
	/**
	 * 選択したアイテムを取得.
	 */
	@Override
	protected void getSelectedItems(int actionId) {
		// Action OPEN_ACTION_ID opens only the first selected item; the button for it is enabled only when
		// exactly one item is selected.
		if (actionId == OPEN_ACTION_ID) {
			openSelectedItem((FileData) mAdapter.getSelectedItems().get(0));
		} else {
			// The selection is copied on a separate thread, so the progress dialog is shown first
			// unless it is already showing.
			if (mProgressDialog != null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			
			getSelectedList(mContext, mAdapter.getSelectedItems(), actionId);
		}
	}
	
	/**
	 * 選択したアイテムを取得（サブスレッド処理）.
	 */
	private void getSelectedList(final Context context, final ArrayList<Object> list, final int actionId) {
		Thread t = new Thread(new OneShotTask(context, list, actionId));
		t.start();
    }
	
	/**
	 * 選択したアイテムを取得（サブスレッド）.
	 */
	private class OneShotTask implements Runnable {
        /**
         * Fields are filled in the constructor, so the run method works on the list and action ID
         * captured when the task was made.
         */
        Context mContext;
        ArrayList<Object> mList;
        int mActionId;
        
        OneShotTask(Context context, ArrayList<Object> list, int actionId) {
        	mContext = context;
        	mList = list;
        	mActionId = actionId;
        }
        
        public void run() {
        	// プレイリスト追加の操作のみプレイリスト用の選択リストを使う
        	if (mActionId == ADD_TO_NEW_PLAYLIST_ACTION_ID ||
        			mActionId == ADD_TO_PLAYLIST_ACTION_ID) {
	    		// Each list is cleared before the copy so items from an earlier action don't
	    		// remain; an action other than the three handled below only fills
	    		// SelectedList.selectedList.
	    		Playlist.selectedList.clear();
				Playlist.selectedList.addAll(mList);
        	} else {
	    		SelectedList.selectedList.clear();
	    		SelectedList.selectedList.addAll(mList);
        	}
    		
        	// Delete and add-to-playlist are posted to the UI handler; a new playlist starts
        	// CreatePlaylist with request code 0.
        	if (mActionId == DELETE_ACTION_ID) {
    			mUIHandler.post(confirmDeleteFileDialog);
        	} else if (mActionId == ADD_TO_NEW_PLAYLIST_ACTION_ID) {
        		Intent intent = new Intent(mContext, CreatePlaylist.class);
        		startActivityForResult(intent, 0);
        	} else if (mActionId == ADD_TO_PLAYLIST_ACTION_ID) {
    			mUIHandler.post(UpdateAddToPlaylist);
        	}
        }
    };
	
	/**
	 * DBから取得した最新リストをセットする（UI処理）.
	 */ 
	private Runnable UpdateAdapter = new Runnable() {
		/**
		 * DBから取得した最新リストをセットする（UI処理）.
		 */ 
		public void run() {
			// Closes the dialog shown by getArtistSongList or getSelectedItems before the list is
			// filled.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mAdapter.refresh(mi_ArtistID, mSearchKey, msSortOrder);
			
			// The empty text is set only after loading, since reload blanks it so that no "empty"
			// message shows while the list is still loading.
			txt_Empty.setText(R.string.default_list_empty);
			// Clearing this flag makes isLoadingList report that loading has finished.
			isLoading = false;
		}
	};

	/**
	 * リロード.
	 */
	@Override
	public void reload(boolean isRoot) {
		txt_Empty.setText("");
		// The list is fetched again only once the adapter no longer holds a cursor.
		mAdapter.clearCursor();
		if (mAdapter.getCursor() == null) {
			getArtistSongList();
		}
	}

	/**
	 * トップ バーのタイトルを設定.
	 */
	@Override
	public void setTopBarTitle(String title) {
		com_TitleBar.img_HomeMenu.setVisibility(View.GONE);
		com_TitleBar.img_Back.setVisibility(View.VISIBLE);
		
		// An empty title falls back to the artist tab label.
		if (title.equals("")) {
			com_TitleBar.txt_TitleName.setText(tabStrings[tabIndex.ARTIST.ordinal()]);
		} else {
			com_TitleBar.txt_TitleName.setText(title);
		}
		
		com_TitleBar.img_Search.setVisibility(View.VISIBLE);
		com_TitleBar.img_Edit.setVisibility(View.GONE);
		com_TitleBar.img_Option.setVisibility(View.VISIBLE);
		com_TitleBar.img_Option.setImageResource(R.drawable.ic_action_overflow);

		com_ActionBar.setVisibility(View.GONE);
		// In this view the edit bar offers delete, add to playlist, send and open; copy, option,
		// rename and reorder are hidden.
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

	/**
	 * 再開.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (DEBUG) DebugMessage.i(TAG, ":: onResume()");
		
		// The saved edit mode and selection are restored before the list is loaded or refreshed.
		checkEditMenu();
		// With no cursor the list is loaded in the background; otherwise the existing adapter is
		// refreshed on the UI thread.
		if (mAdapter.getCursor() == null) {
			getArtistSongList();
		} else {
			mUIHandler.post(UpdateAdapter);
		}
		
		getPreviousPos();
	}
	
	/**
	 * 戻るボタン.
	 */
	public boolean onBackPressed() {
		// Returns false when the press closed the edit menu or the search field, and true when
		// neither was open; the edit menu is checked first.
		boolean result = false;
		if (com_EditTopBar.getVisibility() == View.VISIBLE) {
			closeEditMenu();
		} else if (com_TitleBar.edt_SearchKey.getVisibility() == View.VISIBLE) {
			closeSearchEdit();
		} else {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * フラグメント破棄.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DebugMessage.i(TAG, ":: onDestroyView()");
		
		mAdapter.closeCursor();
	}
	
	/**
	 * ACTIONBARアイコンをセット.
	 */
	private void setActionSendIcon() {
		// Drive mode uses the download icon, otherwise the upload icon; updateSelectCount applies
		// the same rule.
		if (GlobalVariables.mbIsDrive) {
			com_EditBottomBar.img_ActionSend.setImageResource(R.drawable.ic_action_download_b);
        } else {
        	com_EditBottomBar.img_ActionSend.setImageResource(R.drawable.ic_action_upload_b);
        }
	}

	/**
	 * 編集メニューが表示されているかをチェックする.
	 */
	private void checkEditMenu() {
		SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", 0);
		// Reads the flag storePreferences wrote; when it is set, edit mode reopens with the
		// selection kept in DataList.selectedIndex.
		boolean isEdit = settings.getBoolean("save_audio_is_edit_mode", false);
		if (isEdit) {
			showEditMenu();
			mAdapter.setSelectedArray(DataList.selectedIndex);
		}
	}
	
	/**
	 * 前回のアーティストを取得.
	 */
	private void getPreviousArtist() {
		SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", 0);
		// Defaults are an empty name and ID -1 when nothing has been saved.
		ms_ArtistName = settings.getString("save_now_artist", "");
		mi_ArtistID = settings.getInt("save_now_artist_id", -1);
	}

	/**
	 * 選択数ラベルを更新.
	 */
	public void updateSelectCount(int selectedCount) {
		// Zero or a negative count disables all four buttons and uses the "_b" icons with them;
		// one enables all four.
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
			// With more than one item, for example 3, the count is formatted into the label and
			// Open stays disabled, because opening handles only the first selected item.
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
	
	/**
	 * 音楽リストを取得.
	 */
	private void getArtistSongList() {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		// Set before the fetch is posted, so isLoadingList reports true until UpdateAdapter clears
		// it.
		isLoading = true;
		
		if (GlobalVariables.mbIsDrive) {
			mThreadHandler.post(getDriveList);
		} else {
			mThreadHandler.post(getLocalList);
		}
	}
	
	/**
	 * ローカルのリストを取得（Thread処理）.
	 */
	private Runnable getLocalList = new Runnable() {
		@Override
		public void run() {
			// Removes any queued copy of this runnable so repeated requests are not run twice,
			// then hands the refresh to the UI thread.
			mThreadHandler.removeCallbacks(getLocalList);
			mUIHandler.post(UpdateAdapter);
		}
	};

	/**
	 * ドライブのリストを取得（Thread処理）.
	 */
	private Runnable getDriveList = new Runnable() {
		@Override
		public void run() {
			// Same steps as getLocalList; the adapter refresh itself happens in UpdateAdapter.
			mThreadHandler.removeCallbacks(getDriveList);
			mUIHandler.post(UpdateAdapter);
		}
	};
}
