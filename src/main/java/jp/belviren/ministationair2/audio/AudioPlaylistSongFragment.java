/*
 * Shows the songs of one playlist and lets the user delete songs or move a single song up or down
 * in edit mode. The playlist name comes from the fragment arguments or, without them, from the
 * "save_pref_audio" preferences, which also keep the last tapped row. getList shows the progress
 * dialog and posts getLocalList to the thread handler. That runnable posts UpdateAdapter to the UI
 * handler, which re-queries the adapter with the playlist name, search key and sort order. A
 * delete copies the adapter's selection into the static Playlist.selectedList, asks for
 * confirmation, then DeletePlaylistSongsTask removes each entry in the background and clears the
 * list.
 */
package jp.belviren.ministationair2.audio;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.audio.player.AudioPlayerDataCenter;
import jp.belviren.ministationair2.base.BaseFragment;
import jp.belviren.ministationair2.data.model.CopyItem;
import jp.belviren.ministationair2.data.model.Playlist;
import jp.belviren.ministationair2.data.model.PlaylistData;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.dialog.ProgressDialogFragment;
import jp.belviren.ministationair2.dialog.QSDialogFragment;
import jp.belviren.ministationair2.global.GlobalVariables;

public class AudioPlaylistSongFragment extends AudioBaseFragment {

    private final String TAG = AudioPlaylistSongFragment.class.getSimpleName();
    private final boolean DEBUG = true;

    private AudioPlaylistSongAdapter mAdapter;

    /**
     * Holds the most recently started delete task; each confirmed delete replaces it with a new
     * instance.
     */
    private DeletePlaylistSongsTask deletePlaylistsTask;
    /**
     * Playlist name passed to the adapter's refresh and saved under "save_now_playlist"; an empty
     * name makes the title show the unknown string.
     */
    private String ms_AlbumName = "";
    /**
     * ORDER BY text handed to the adapter on every refresh; only refreshSortList changes it.
     */
    private String msSortOrder = "song_title COLLATE NOCASE ASC";
    /**
     * Row last tapped outside edit mode; storePreferences saves it so getPreviousPos can scroll
     * back to it.
     */
    private int scrollIndex = 0;

    @Override
    protected String[] getNowFolderPath() {
        // Returns two empty strings; this list has no folder path to report.
        String[] temp = new String[2];
        temp[0] = "";
        temp[1] = "";

        return temp;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = super.onCreateView(inflater, container, savedInstanceState);

        setListener();

        return convertView;
    }

    private void setListener() {
        // Only these three edit-bar buttons get the listener; setTopBarTitle hides the other edit
        // actions.
        com_EditBottomBar.img_ActionDelete.setOnClickListener(img_OnClickListener);
        com_EditBottomBar.img_ActionRaiseOrder.setOnClickListener(img_OnClickListener);
        com_EditBottomBar.img_ActionLowerOrder.setOnClickListener(img_OnClickListener);
    }

    private View.OnClickListener img_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_ActionDelete:
                    // The selection is copied into the shared static list now, because the delete
                    // task reads Playlist.selectedList rather than the adapter, whose selection is
                    // cleared when edit mode closes.
                    Playlist.selectedList.clear();
                    Playlist.selectedList.addAll(mAdapter.getSelectedItems());
                    (QSDialogFragment.createBuilder(mContext, mFragmentManager))
                            .setTitle(R.string.dialog_title_delete_files)
                            .setMessage(R.string.dialog_msg_confirm_delete_files)
                            .setPositiveButtonText(R.string.default_btn_cancel)
                            .setNegativeButtonText(R.string.default_btn_ok)
                            .setRequestCode(DELETE_PLAYLIST_DIALOG_REQUEST_TAG)
                            .setCancelable(false)
                            .setTag("delete-playlist-song-dialog")
                            .show();
                    break;

                case R.id.img_ActionRaiseOrder:
                    // The buttons are rechecked using the first selected key read after the move,
                    // so reaching the top or bottom disables the matching button.
                    mAdapter.raiseItemOrder();
                    setActionOrderIcons(mAdapter.getSelectedArray().keyAt(0));
                    break;

                case R.id.img_ActionLowerOrder:
                    mAdapter.lowerItemOrder();
                    setActionOrderIcons(mAdapter.getSelectedArray().keyAt(0));
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onPositiveButtonClicked(final int requestCode) {
        switch (requestCode) {

            // Request code DELETE_PLAYLIST_DIALOG_REQUEST_TAG is the delete confirmation. Cancel only leaves edit mode, and
            // Playlist.selectedList keeps the snapshot until the next delete overwrites it.
            case DELETE_PLAYLIST_DIALOG_REQUEST_TAG:
                // Closing edit mode also turns off the adapter's edit mode.
                closeEditMenu();
                if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onNegativeButtonClicked(final int requestCode) {
        switch (requestCode) {

            case DELETE_PLAYLIST_DIALOG_REQUEST_TAG:
                // Edit mode is left before the task starts; what gets deleted was already fixed in
                // Playlist.selectedList when the delete button was tapped.
                closeEditMenu();
                deletePlaylistsTask = new DeletePlaylistSongsTask(deleteCompleteListener);
                deletePlaylistsTask.execute();
                break;
        }
    }

    @Override
    protected void restorePreferences() {
    }

    @Override
    protected void storePreferences() {
        // Mode 0 is Context.MODE_PRIVATE; commit writes synchronously, so the position is stored
        // before the player is opened.
        SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", 0);
        settings.edit()
                .putString("save_now_playlist", ms_AlbumName)
                .putInt("save_now_song_position", scrollIndex)
                .commit();
    }

    private void getPreviousPos() {
        SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", 0);
        // Scrolls to the row saved by storePreferences, or to the top (0) if nothing was saved.
        grid_List.setSelection(settings.getInt("save_now_song_position", 0));
    }

    @Override
    protected void getBundleData() {
        Bundle bundle = getArguments();
        // Arguments take priority; only a fragment created without arguments falls back to the
        // saved playlist name.
        if (bundle != null) {
            ms_AlbumName = bundle.getString("bundle_playlist_name");
        } else {
            getPreviousAlbum();
        }

        if (ms_AlbumName.equals(""))
            com_TitleBar.txt_TitleName.setText(R.string.default_unknown);
        else
            com_TitleBar.txt_TitleName.setText(ms_AlbumName);
    }

    @Override
    protected boolean isLoadingList() {
        // UpdateAdapter sets isLoading back to false once the adapter has been refreshed.
        return isLoading;
    }

    @Override
    protected void setEditMode() {
        mAdapter.setEditMode(true);
    }

    @Override
    protected void clearSearchList() {
        // Clearing the search, refreshing the search and refreshing the list all post
        // UpdateAdapter, which re-queries using the current mSearchKey and msSortOrder.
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
        // which is the index picked from R.array.dialog_audio_sort_menu_strings; for example 3
        // gives "album_name COLLATE NOCASE DESC", and any index outside 0 to 3 falls back to title
        // ascending.
        switch (which) {
            // Audio Sort
            case 0: // Title Ascending
                msSortOrder = "song_title COLLATE NOCASE ASC";
                break;

            case 1: // Title Descending
                msSortOrder = "song_title COLLATE NOCASE DESC";
                break;

            case 2: // Album Ascending
                msSortOrder = "album_name COLLATE NOCASE ASC";
                break;

            case 3: // Album Descending
                msSortOrder = "album_name COLLATE NOCASE DESC";
                break;

            default:
                msSortOrder = "song_title COLLATE NOCASE ASC";
                break;
        }

        // The new order only takes effect when UpdateAdapter re-queries.
        mUIHandler.post(UpdateAdapter);
    }

    @Override
    protected boolean isRootPath() {
        return false;
    }

    @Override
    protected void initialize() {
        // An empty path makes setTopBarTitle use the album tab string as the title.
        setTopBarTitle("");
        // The adapter is created here; most other methods call mAdapter, so they rely on
        // initialize having run first.
        mAdapter = new AudioPlaylistSongAdapter(mContext);
        grid_List.setAdapter(mAdapter);
        runChangeView();
        setActionSendIcon();
    }

    @Override
    protected void grid_OnItemClick(int position) {
        // In edit mode a tap only toggles the row's selection; otherwise the row is saved and the
        // player is opened at that position with the adapter's cursor.
        if (mAdapter.getEditMode()) {
            mAdapter.setCheckedChanged(position);
        } else {
            // Get last Position
            scrollIndex = position;
            storePreferences();

            gotoAudioPlayer(mContext, true, AudioPlayerDataCenter.PLAYER_DB_SOURCE.PLAYLIST, position, mAdapter.getCursor());
        }
    }

    @Override
    protected boolean grid_OnItemLongClick(int position) {
        if (!mAdapter.getEditMode()) {
            showEditMenu();
        }
        // Returning false leaves the long click unconsumed.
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
    }

    @Override
    public void closeEditMenu() {
        // Restores the normal title bar, hides the action and edit bars, closes any open
        // quick-action popup and unlocks the side menu.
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
    protected void getSelectedItems(final int actionId) {
    }

    @Override
    public void reload(boolean isRoot) {
        // The empty-list message is blanked while reloading; UpdateAdapter sets it back after the
        // query.
        txt_Empty.setText("");
        mAdapter.clearCursor();
        // clearCursor should leave the cursor null, so a fresh load normally starts here.
        if (mAdapter.getCursor() == null)
            getList();
    }

    private Runnable getLocalList = new Runnable() {
        @Override
        public void run() {
            // Removes any queued copies of itself, then passes the work to the UI handler; the
            // adapter query itself runs inside UpdateAdapter.
            mThreadHandler.removeCallbacks(getLocalList);
            mUIHandler.post(UpdateAdapter);
        }
    };

    private Runnable UpdateAdapter = new Runnable() {
        @Override
        public void run() {
            // Dismisses the progress dialog that getList showed.
            if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mAdapter.refresh(ms_AlbumName, mSearchKey, msSortOrder);
            txt_Empty.setText(R.string.default_list_empty);
            // Clears the loading flag that isLoadingList reports.
            isLoading = false;
        }
    };

    @Override
    public void setTopBarTitle(String sPath) {
        // This screen shows a back arrow instead of the home menu, hides search and options, and
        // keeps the edit button.
        com_TitleBar.img_HomeMenu.setVisibility(View.GONE);
        com_TitleBar.img_Back.setVisibility(View.VISIBLE);

        if (sPath.equals(""))
            com_TitleBar.txt_TitleName.setText(tabStrings[tabIndex.ALBUM.ordinal()]);
        else
            com_TitleBar.txt_TitleName.setText(sPath);

        com_TitleBar.img_Search.setVisibility(View.GONE);
        com_TitleBar.img_Edit.setVisibility(View.VISIBLE);
        com_TitleBar.img_Option.setVisibility(View.GONE);

        com_ActionBar.setVisibility(View.GONE);
        com_EditBottomBar.setVisibility(View.GONE);

        // Only delete, raise order and lower order are offered in the edit bottom bar;
        // updateSelectCount enables them based on the selection.
        com_EditBottomBar.img_ActionDelete.setVisibility(View.VISIBLE);
        com_EditBottomBar.img_ActionCopy.setVisibility(View.GONE);
        com_EditBottomBar.img_ActionAddToPlaylist.setVisibility(View.GONE);
        com_EditBottomBar.img_ActionSend.setVisibility(View.GONE);
        com_EditBottomBar.img_ActionOpen.setVisibility(View.GONE);
        com_EditBottomBar.img_ActionOption.setVisibility(View.GONE);
        com_EditBottomBar.img_ActionRename.setVisibility(View.GONE);
        com_EditBottomBar.img_ActionRaiseOrder.setVisibility(View.VISIBLE);
        com_EditBottomBar.img_ActionLowerOrder.setVisibility(View.VISIBLE);

        tabBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugMessage.i(TAG, ":: onResume()");
        // With no cursor (first resume or after clearCursor) a full load starts; otherwise the
        // existing query is simply refreshed.
        if (mAdapter.getCursor() == null) {
            getList();
        } else {
            mUIHandler.post(UpdateAdapter);
        }
        // Restores the saved row position each time the fragment resumes.
        getPreviousPos();
    }

    public boolean onBackPressed() {
        // Returns true only when neither the edit bar nor the search field was open, so the caller
        // handles back; otherwise closing either one consumes the press.
        boolean retValue = false;

        if (com_EditTopBar.getVisibility() == View.VISIBLE) {
            closeEditMenu();
        } else if (com_TitleBar.edt_SearchKey.getVisibility() == View.VISIBLE) {
            closeSearchEdit();
        } else {
            retValue = true;
        }

        return retValue;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugMessage.i(TAG, ":: onDestroyView()");

        // Releases the adapter's cursor along with the view.
        mAdapter.closeCursor();
    }

    private void setActionSendIcon() {
        // mbIsDrive picks the download or the upload icon; setTopBarTitle keeps this button hidden
        // here.
        if (GlobalVariables.mbIsDrive) {
            com_EditBottomBar.img_ActionSend.setImageResource(R.drawable.ic_action_download_b);
        } else {
            com_EditBottomBar.img_ActionSend.setImageResource(R.drawable.ic_action_upload_b);
        }
    }

    /**
     * set previous playlist
     */
    private void getPreviousAlbum() {
        SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", 0);
        ms_AlbumName = settings.getString("save_now_playlist", "");
    }

    /**
     * Update the top bar text showing how many items have been selected.
     */
    public void updateSelectCount(int selectedCount) {
        // Zero or fewer: prompt text and all three buttons disabled with the _b drawables. Exactly
        // one: delete on and order buttons set from that row. Several: delete on, both order
        // buttons off.
        if (selectedCount <= 0) {
            com_EditTopBar.txt_SelectedNum.setText(R.string.popup_menu_select_items);
        } else {
            String strTotal = getString(R.string.popup_menu_selected_number_items);
            // The count fills the placeholder in the format string; for example 3 gives that
            // string with 3 inserted.
            com_EditTopBar.txt_SelectedNum.setText(String.format(strTotal, selectedCount));
        }

        if (selectedCount <= 0) {
            com_EditBottomBar.img_ActionDelete.setEnabled(false);
            com_EditBottomBar.img_ActionDelete.setImageResource(R.drawable.ic_action_delete_b);

            com_EditBottomBar.img_ActionRaiseOrder.setEnabled(false);
            com_EditBottomBar.img_ActionRaiseOrder.setImageResource(R.drawable.ic_action_raise_order_b);

            com_EditBottomBar.img_ActionLowerOrder.setEnabled(false);
            com_EditBottomBar.img_ActionLowerOrder.setImageResource(R.drawable.ic_action_lower_order_b);
        } else if (selectedCount == 1) {
            com_EditBottomBar.img_ActionDelete.setEnabled(true);
            com_EditBottomBar.img_ActionDelete.setImageResource(R.drawable.ic_action_delete);

            // With one selection, keyAt(0) is the position of the only selected row.
            setActionOrderIcons(mAdapter.getSelectedArray().keyAt(0));
        } else {
            com_EditBottomBar.img_ActionDelete.setEnabled(true);
            com_EditBottomBar.img_ActionDelete.setImageResource(R.drawable.ic_action_delete);

            com_EditBottomBar.img_ActionRaiseOrder.setEnabled(false);
            com_EditBottomBar.img_ActionRaiseOrder.setImageResource(R.drawable.ic_action_raise_order_b);

            com_EditBottomBar.img_ActionLowerOrder.setEnabled(false);
            com_EditBottomBar.img_ActionLowerOrder.setImageResource(R.drawable.ic_action_lower_order_b);
        }
    }

    public void setActionOrderIcons(long position) {
        // Position 0 or below cannot move up, so raise is disabled; any higher row can.
        if (position <= 0) {
            com_EditBottomBar.img_ActionRaiseOrder.setEnabled(false);
            com_EditBottomBar.img_ActionRaiseOrder.setImageResource(R.drawable.ic_action_raise_order_b);
        } else {
            com_EditBottomBar.img_ActionRaiseOrder.setEnabled(true);
            com_EditBottomBar.img_ActionRaiseOrder.setImageResource(R.drawable.ic_action_raise_order);
        }

        // Lower is enabled unless the row is last or negative; e.g. with 5 rows, position 4 gives
        // raise on and lower off, and with 1 row, position 0 disables both.
        if ((position >= 0) && (position != mAdapter.getCount() - 1)) {
            com_EditBottomBar.img_ActionLowerOrder.setEnabled(true);
            com_EditBottomBar.img_ActionLowerOrder.setImageResource(R.drawable.ic_action_lower_order);
        } else {
            com_EditBottomBar.img_ActionLowerOrder.setEnabled(false);
            com_EditBottomBar.img_ActionLowerOrder.setImageResource(R.drawable.ic_action_lower_order_b);
        }
    }

    private void getList() {
        // A null dialog is skipped and an already visible one is not shown again.
        if ((mProgressDialog != null) && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }

        mThreadHandler.post(getLocalList);
    }

    /**
     * AsyncTask to remove the selected songs from the playlist.
     */
    protected class DeletePlaylistSongsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Notified on the UI thread after all deletions so the owner can reload.
         */
        private BaseFragment.OnDeleteTaskCompleted listener;
        private DialogFragment progressDialog;

        public DeletePlaylistSongsTask(final BaseFragment.OnDeleteTaskCompleted listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            // A progress dialog with a cancel button stays up while songs are removed; it is
            // identified by DELETEING_DIALOG_CANCEL_TAG.
            progressDialog = (ProgressDialogFragment.createBuilder(mContext, mFragmentManager))
                    .setMessage(R.string.dialog_title_delete_files)
                    .setTitle(R.string.app_name)
                    .showCancelButton(true)
                    .setRequestCode(DELETEING_DIALOG_CANCEL_TAG)
                    .show();

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            // getDialog can be null if the fragment's dialog was never created or is already gone,
            // so both are checked.
            if (progressDialog != null && progressDialog.getDialog() != null) {
                progressDialog.getDialog().dismiss();
            }

            // If the task is cancelled, AsyncTask calls onCancelled instead of this method, so the
            // dialog, list and listener are left untouched.
            Playlist.selectedList.clear();
            listener.onDeleteTaskCompleted();

            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(final Void... items) {
            // Cancellation is checked before each song, so a cancel stops between deletions and
            // leaves the rest in the list.
            for (int i = 0; i < Playlist.selectedList.size(); i++) {
                if (isCancelled()) return null;

                // Entries come from the adapter's getSelectedItems and are cast to PlaylistData
                // before being removed from the playlist.
                PlaylistData deleteItem = (PlaylistData) Playlist.selectedList.get(i);
                mPlaylistProvider.deleteFromPlaylist(mContext, deleteItem);
            }

            Playlist.selectedList.clear();

            return null;
        }
    }
}
