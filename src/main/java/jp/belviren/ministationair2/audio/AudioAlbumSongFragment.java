/*
 * Shows the songs of one album inside the audio screens, through the hooks of AudioBaseFragment.
 * getBundleData takes the album name, album id and artist id from the fragment arguments, or from
 * the "save_pref_audio" preferences that storePreferences writes when there are no arguments.
 * onResume then restores edit mode, starts or repeats the list load, and restores the scroll
 * position from the same preferences. getAlbumSongList sets isLoading and posts a runnable on the
 * worker handler; that runnable posts UpdateAdapter on the UI handler, which re-queries the
 * adapter with album, artist, search key and sort order. Selections reach other screens through
 * static lists: DataList.selectedIndex for edit state, and SelectedList.selectedList or
 * Playlist.selectedList for actions.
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

public class AudioAlbumSongFragment extends AudioBaseFragment {

	/**
	 * Initialize
	 */
	private final String TAG = AudioAlbumSongFragment.class.getSimpleName();
	private final boolean DEBUG = true;

	private AudioAlbumSongAdapter mAdapter;
	/**
	 * Album name shown in the title bar; an empty value makes getBundleData show the default
	 * unknown label instead.
	 */
	private String ms_AlbumName = "";
	/**
	 * Album and artist ids are passed to the adapter's refresh; -1 is the fallback when the
	 * preferences hold no saved album.
	 */
	private int mi_AlbumID = -1;
	private int mi_ArtistID = -1;

	// Sort
	private String msSortOrder = "song_title COLLATE NOCASE ASC";

	/**
	 * Position of the last tapped song; storePreferences saves it and getPreviousPos restores it
	 * on resume.
	 */
	private int scrollIndex = 0;

	public AudioAlbumSongFragment() {}

	/**
	 * Constant value
	 */
	// Override
	@Override
	protected String[] getNowFolderPath() {
		// Two empty strings, because the album song view has no folder path.
		String[] s = { "", "" };
		return s;
	}

	/**
	 * Store and restore Preferences
	 */
	// Override
	@Override
	protected void restorePreferences() {
	}

	/**
	 * Store and restore Preferences
	 */
	// Override
    @Override
    protected void storePreferences() {
    	// Mode 0 is Context.MODE_PRIVATE; the same preference file is read by getPreviousPos,
    	// checkEditMenu and getPreviousAlbum.
    	SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", 0);

        // commit() writes synchronously, so the saved values are in place before grid_OnItemClick
        // opens the player; checkEditMenu reads the edit-mode flag back on resume.
        settings.edit().putString("save_now_album", ms_AlbumName)
                        .putInt("save_now_album_id",mi_AlbumID)
                        .putInt("save_now_artist_id",mi_ArtistID)
                        .putInt("save_now_song_position",scrollIndex)
                        .putBoolean("save_audio_is_edit_mode",com_EditTopBar.getVisibility()==View.VISIBLE)
                        .commit();
        // The selection goes to the shared static list only in edit mode, so that checkEditMenu
        // can hand it back to the adapter after a resume.
        if(com_EditTopBar.getVisibility()==View.VISIBLE){
        	// Replaces the shared list with the adapter's array. The previous list is cleared only
        	// when it is a different object.
        	if (DataList.selectedIndex != mAdapter.getSelectedArray()) {
        		DataList.selectedIndex.clear();
        	}
        	DataList.selectedIndex=mAdapter.getSelectedArray();
        }
    }

    /**
     * Restores the position saved by storePreferences, or 0 when nothing is saved; it runs at the
     * end of onResume, after the list load has been started.
     */
    private void getPreviousPos(){
    	SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", 0);
        grid_List.setSelection(settings.getInt("save_now_song_position",0));
    }

    /**
     * Arguments take priority over saved preferences; when arguments exist, a missing int key
     * reads as 0 through Bundle.getInt rather than -1.
     */
    @Override
	protected void getBundleData() {
        // Get bundle objects
        Bundle bundle = getArguments();
        if (bundle != null) {
        	ms_AlbumName = bundle.getString("bundle_album_name");
        	mi_AlbumID= bundle.getInt("bundle_album_id");
        	mi_ArtistID= bundle.getInt("bundle_artist_id");
        } else {
        	getPreviousAlbum();
        }
        // An empty name, for example when the preferences held nothing, shows the unknown label
        // instead of a blank title.
        if(ms_AlbumName.equals("")==true){
    		com_TitleBar.txt_TitleName.setText(R.string.default_unknown);
        }else{
        	com_TitleBar.txt_TitleName.setText(ms_AlbumName);
        }
	}

	// Override
    @Override
    protected boolean isLoadingList() {
        // getAlbumSongList sets isLoading to true, and UpdateAdapter sets it back to false once
        // the adapter is refreshed.
        return isLoading;
    }

    /**
     * Set Edit Mode
     */
	// Override
    @Override
    protected void setEditMode() {
        mAdapter.setEditMode(true);
    }

    /**
     * DataList
     */
	// Override
    @Override
    protected void clearSearchList() {
		// All three list hooks post the same UpdateAdapter, which reads mSearchKey and msSortOrder
		// only at the moment it runs.
		mUIHandler.post(UpdateAdapter);
    }
	// Override
    @Override
    protected void refreshSearchList() {
		mUIHandler.post(UpdateAdapter);
    }
	// Override
    @Override
    protected void refreshList() {
		mUIHandler.post(UpdateAdapter);
    }

	// Override
    @Override
    protected void setScrollFlag(boolean bfl) {
        mAdapter.setScrollFlag(bfl);
    }
	// Override
    @Override
    protected void setFlingFlag(boolean bfl) {
        mAdapter.setFlingFlag(bfl);
    }
	// Override
    @Override
    protected void setCheckedChanged(int position) {
    	mAdapter.setCheckedChanged(position);
    }
	// Override
    @Override
    protected int getSelectedCount() {
        return mAdapter.getSelectedCount();
    }
	// Override
    @Override
    protected int getSelectedAudioCount() {
        return mAdapter.getSelectedAudioCount();
    }
	// Override
    @Override
    protected void changeDisplayStyle() {
    }
	// Override
    @Override
    protected int getSortDialogItemsArray() {
        // The order of the items in this array matches the case numbers in refreshSortList.
        return R.array.dialog_audio_sort_menu_strings;
    }
	/**
	 * Sort
	 */
	// Override
    @Override
	protected void refreshSortList(int which) {
    	// which is the index chosen in the sort dialog: 0 is title ascending, 1 title descending,
    	// 2 album ascending and 3 album descending; any other value falls back to title ascending.
    	// The string is an SQL ORDER BY clause, and COLLATE NOCASE makes the ordering ignore
    	// letter case.
    	switch(which){
    	case 0:
    		msSortOrder="song_title COLLATE NOCASE ASC";
    		break;
    	case 1:
    		msSortOrder="song_title COLLATE NOCASE DESC";
    		break;
    	case 2:
    		msSortOrder="album_name COLLATE NOCASE ASC";
    		break;
    	case 3:
    		msSortOrder="album_name COLLATE NOCASE DESC";
    		break;
    	default:
    		msSortOrder="song_title COLLATE NOCASE ASC";
    		break;
    	}
		// Re-queries on the UI thread so that the new order takes effect at once.
		mUIHandler.post(UpdateAdapter);
	}

    /**
     * Root
     */
	// Override
    @Override
    protected boolean isRootPath() {
        // This screen always reports that it is not at the root level.
        return false;
    }

	// Override
    @Override
    protected void initialize() {
        // Passing empty text makes setTopBarTitle fall back to the Album tab label.
        setTopBarTitle("");
        // The adapter must exist before any other hook touches mAdapter.
        mAdapter = new AudioAlbumSongAdapter( mContext);

        grid_List.setAdapter(mAdapter);

        runChangeView();
        setActionSendIcon();
    }

	// Override
    @Override
    protected void grid_OnItemClick(int position) {
        // In edit mode a tap toggles the row's check. Otherwise the tapped position is saved with
        // the rest of the state, and the player opens at that position with the adapter's cursor.
        if (mAdapter.getEditMode()) {
        	mAdapter.setCheckedChanged(position);
        } else {
            scrollIndex = position;
        	storePreferences();
            gotoAudioPlayer(mContext,true,AudioPlayerDataCenter.PLAYER_DB_SOURCE.AUDIO,position,mAdapter.getCursor());
        }
    }

	// Override
    @Override
    protected boolean grid_OnItemLongClick(int position) {
        // A long press opens the edit menu only outside edit mode, and always returns false.
        if (!mAdapter.getEditMode()) {
            showEditMenu();
        }
        return false;
    }

	// Override
    @Override
    protected void runCreateNewFolder(String sName){}

    @Override
    protected ArrayList<CopyItem> getSelectedItems(){
        return mAdapter.getSelectedCopyItems();
    }

    /**
     * List
     */
	// Override
    @Override
    public void runChangeView() {
    }

    /**
     * Edit menu
     * Close EditMenu
     */
    // Override
    @Override
    public void closeEditMenu() {
        // Brings back the normal title bar, hides the edit bars and any quick action popup, leaves
        // edit mode in the adapter and unlocks the side menu.
        com_TitleBar.setVisibility(View.VISIBLE);
        com_ActionBar.setVisibility(View.GONE);
        com_EditTopBar.setVisibility(View.GONE);
        com_EditBottomBar.setVisibility(View.GONE);
        if(quickAction!=null){
            quickAction.dismiss();
        }
        mAdapter.setEditMode(false);
        mCallback.onLockSideMenu(false);
    }

	// Override
    @Override
    protected void getSelectedItems(int actionId) {
    	// Action OPEN_ACTION_ID opens only the first selected item. The bottom bar enables Open only when
    	// exactly one item is selected.
    	if(actionId==OPEN_ACTION_ID){
    		openSelectedItem((FileData)mAdapter.getSelectedItems().get(0));
    	}else{
    		// The progress dialog stays up while the background copy runs; UpdateAdapter dismisses
    		// it the next time it runs.
    		if (mProgressDialog != null && mProgressDialog.isShowing() != true) {
                mProgressDialog.show();
            }
    		getSelectedList(mContext,mAdapter.getSelectedItems(),actionId);
    	}
    }

    /**
     * Copies the selection into a shared static list on a new thread, then starts the follow-up
     * action. Actions ADD_TO_PLAYLIST_ACTION_ID and ADD_TO_NEW_PLAYLIST_ACTION_ID fill Playlist.selectedList, and all others fill
     * SelectedList.selectedList.
     */
    private void getSelectedList(final Context context, final ArrayList<Object> mList, final int actionId){
        // The local class keeps its arguments in its own fields, which shadow the fragment's
        // mContext and the outer mList inside run().
        class OneShotTask implements Runnable {

            Context mContext;
            ArrayList<Object> mList;
            int mActionId;
            OneShotTask(Context context,ArrayList<Object> list ,int actionId) {
                mContext = context;
                mList = list;
                mActionId = actionId;
            }

            @Override
            public void run() {
                // ADD_TO_NEW_PLAYLIST_ACTION_ID: add to new playlist, ADD_TO_PLAYLIST_ACTION_ID: add to playlist
                if(mActionId!=ADD_TO_NEW_PLAYLIST_ACTION_ID&&mActionId!=ADD_TO_PLAYLIST_ACTION_ID){
            		SelectedList.selectedList.clear();
            		SelectedList.selectedList.addAll(mList);
            	}else{
                    Playlist.selectedList.clear();
                    Playlist.selectedList.addAll(mList);
                }
                // After the copy, DELETE posts the confirmation dialog to the UI handler,
                // ADD_TO_NEW_PLAYLIST starts CreatePlaylist with request code 0, and
                // ADD_TO_PLAYLIST posts UpdateAddToPlaylist. Other action ids only fill the list.
                if(mActionId==DELETE_ACTION_ID){
                	mUIHandler.post(confirmDeleteFileDialog);
                }else if(mActionId==ADD_TO_NEW_PLAYLIST_ACTION_ID){
    		        Intent i = new Intent(mContext, CreatePlaylist.class);
    		        startActivityForResult(i, 0);
    	        }else if(mActionId==ADD_TO_PLAYLIST_ACTION_ID){
            		mUIHandler.post(UpdateAddToPlaylist);
            	}
            }
        }
        // A new thread is started on each call, so the static lists are filled off the UI thread.
        Thread thread = new Thread(new OneShotTask(context,mList,actionId));
        thread.start();
    }

	// Override
    @Override
    public void reload(boolean isRoot) {
        // Clears the empty-list message while loading; UpdateAdapter sets it again when it
        // finishes.
        txt_Empty.setText("");
        // clearCursor() drops the reference, so getCursor() is null here and a fresh load always
        // starts.
        mAdapter.clearCursor();
        if (mAdapter.getCursor() == null) {
                getAlbumSongList();
        }
    }
    /**
     * Override
     */
    @Override
    public void setTopBarTitle(String text) {
        // Sets up the bars for the album song view. A back arrow replaces the home menu, and
        // search and overflow are shown while edit is hidden. The edit bottom bar offers only
        // delete, add to playlist, send and open, and the tab bar is hidden.
        com_TitleBar.img_HomeMenu.setVisibility(View.GONE);
        com_TitleBar.img_Back.setVisibility(View.VISIBLE);
        if(text.equals("")==true){
    		com_TitleBar.txt_TitleName.setText(tabStrings[AudioBaseFragment.tabIndex.ALBUM.ordinal()]);
        }else{
        	com_TitleBar.txt_TitleName.setText(text);
        }
        com_TitleBar.img_Search.setVisibility(View.VISIBLE);
        com_TitleBar.img_Edit.setVisibility(View.GONE);
        com_TitleBar.img_Option.setVisibility(View.VISIBLE);
        com_TitleBar.img_Option.setImageResource(R.drawable.ic_action_overflow);
        com_ActionBar.setVisibility(View.GONE);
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

    /**
     * Activity lifecycle
     */
    // Override
    @Override
    public void onResume() {
        super.onResume();
		DebugMessage.i(TAG,":: onResume()");
		// Edit mode and its saved selection are restored before the list is queried.
		checkEditMenu();
        // A cursor that is still held only needs a re-query through UpdateAdapter; without one, a
        // full load goes through the worker handler with the progress dialog.
        if (mAdapter.getCursor() == null) {
            getAlbumSongList();
        }else{
        	mUIHandler.post(UpdateAdapter);
        }
        getPreviousPos();
    }

	/**
	 * EditMenu
	 */
    public boolean onBackPressed() {
		// Returns false when the back press was used to close the edit menu or the search field;
		// true means this screen did not handle it.
		if(com_EditTopBar.getVisibility()==View.VISIBLE){
			closeEditMenu();
			return false;
		}
		else if(com_TitleBar.edt_SearchKey.getVisibility()==View.VISIBLE){
			closeSearchEdit();
			return false;
		}
	    return true;
	}

    // Override
    @Override
    public void onDestroyView() {
        super.onDestroyView();
		DebugMessage.i(TAG,":: onDestroyView()");
        // Closes the adapter's cursor together with the view.
        mAdapter.closeCursor();
    }

    /**
     * Private method
     */
    private void setActionSendIcon(){
		// Download icon on drive, upload icon otherwise; updateSelectCount makes the same choice
		// for its enabled and disabled icons.
		if(GlobalVariables.mbIsDrive){
			com_EditBottomBar.img_ActionSend.setImageResource(R.drawable.ic_action_download_b);
		}else{
			com_EditBottomBar.img_ActionSend.setImageResource(R.drawable.ic_action_upload_b);
		}
    }

    /**
     * When the saved flag says edit mode was active, shows the edit menu and gives the adapter the
     * selection that storePreferences left in DataList.selectedIndex.
     */
    private void checkEditMenu(){
    	SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", 0);
    	boolean isEditMode =settings.getBoolean("save_audio_is_edit_mode",false);
    	if(isEditMode==true){
	    	showEditMenu();
	    	mAdapter.setSelectedArray(DataList.selectedIndex);
    	}
    }

    /**
     * Fallbacks are an empty name and -1 ids when nothing has been saved.
     */
    private void getPreviousAlbum(){
    	SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", 0);
		ms_AlbumName =settings.getString("save_now_album","");
		mi_AlbumID =settings.getInt("save_now_album_id",-1);
		mi_ArtistID =settings.getInt("save_now_artist_id",-1);
    }

    /**
     * With zero or fewer items selected, all four actions are disabled with the "_b" icons and the
     * prompt text. With one item all four are enabled. With more than one, Open stays disabled
     * with its "_b" icon, because opening handles only the first item; for example, 3 fills the
     * count format with 3.
     */
    public void updateSelectCount(final int count) {
        if (count <= 0) {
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
        } else if(count == 1){
            String str = getString(R.string.popup_menu_selected_number_items);
            com_EditTopBar.txt_SelectedNum.setText(String.format(str, count));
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
        } else {
            String str = getString(R.string.popup_menu_selected_number_items);
            com_EditTopBar.txt_SelectedNum.setText(String.format(str, count));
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

    /**
     * Runnable
     */
    private Runnable getLocalList = new Runnable() {
        // Removes any pending copies of itself from the worker handler, then posts UpdateAdapter,
        // where the actual query runs on the UI thread.
        @Override
        public void run() {
            mThreadHandler.removeCallbacks(getLocalList);
            mUIHandler.post(UpdateAdapter);
        }
    };

    /**
     * The drive variant takes the same two steps as getLocalList.
     */
    private Runnable getDriveList = new Runnable() {
        @Override
        public void run() {
            mThreadHandler.removeCallbacks(getDriveList);
            mUIHandler.post(UpdateAdapter);
        }
    };

    /*
     * Refresh the song list of the album
     */
	private Runnable UpdateAdapter = new Runnable() {
        @Override
        public void run() {
            // Dismisses the progress dialog shown by getAlbumSongList or getSelectedItems.
            if (mProgressDialog != null && mProgressDialog.isShowing() == true){
                mProgressDialog.dismiss();
            }
            mAdapter.refresh(
                    mi_AlbumID,
                    mi_ArtistID,
                    mSearchKey,msSortOrder
            );
    		// The empty message is set again after each refresh; reload clears it before a load.
    		txt_Empty.setText(R.string.default_list_empty);
            isLoading = false;
        }
    };

    /**
     * GlobalVariables.mbIsDrive chooses whether the drive runnable or the local runnable is posted
     * to the worker handler.
     */
    private void getAlbumSongList() {
        if (mProgressDialog != null && mProgressDialog.isShowing() != true) {
            mProgressDialog.show();
        }
        isLoading = true;
        if(GlobalVariables.mbIsDrive==true){
        	mThreadHandler.post(getDriveList);
        }else{
            mThreadHandler.post(getLocalList);
        }
    }
}
