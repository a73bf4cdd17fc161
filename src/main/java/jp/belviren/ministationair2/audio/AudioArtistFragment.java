/*
 * Shows the list of artists for the audio section and passes the tapped artist to the host
 * callback as an artist-song category. Loading runs on mThreadHandler: getArtistList posts either
 * getDriveList or getLocalList. getDriveList fetches the audio database into a temp file and, if
 * that works, moves it over the media database file. Both jobs end by posting UpdateAdapter to
 * mUIHandler, which reloads the adapter with mSearchKey and clears isLoading. Most edit, sort and
 * selection hooks are empty or return fixed values because this list has no edit mode. The tapped
 * row is saved in shared preferences and selected again on resume.
 */
package jp.belviren.ministationair2.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.data.model.CopyItem;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.GlobalVariables;

/************************************
 * AudioArtistFragmentクラス
 ************************************/
public class AudioArtistFragment extends AudioBaseFragment {
    // ログ用TAG
    private final String TAG = AudioArtistFragment.class.getSimpleName();

    // デバッグログ表示フラグ
    private final boolean DEBUG = true;

    // 表示用Adapterオブジェクト
    private AudioArtistAdapter mAdapter;

    /** カレントスクロールポジション **/
    private int scrollIndex = 0;

    /**
     * Returns a fixed two-element array, since this list has no folder path.
     */
    protected String[] getNowFolderPath() {
        // 未使用
        return new String[] {"", ""};
    }

    protected boolean isLoadingList() {
        // getArtistList sets this flag true, and only UpdateAdapter clears it again, on the UI
        // thread.
        return isLoading;
    }

    protected void setEditMode() {
        // 使用しない
    }

    protected void clearSearchList() {
        // Clearing and refreshing the search both rebuild the list from the current mSearchKey
        // through UpdateAdapter.
        mUIHandler.post(UpdateAdapter);
    }

    protected void refreshSearchList() {
        mUIHandler.post(UpdateAdapter);
    }

    protected void refreshList() {
        mUIHandler.post(UpdateAdapter);
    }

    protected void setScrollFlag(boolean isScroll) {
        // mAdapter is first assigned in initialize, so these flag setters must not run before it.
        mAdapter.setScrollFlag(isScroll);
    }

    protected void setFlingFlag(boolean isFling) {
        mAdapter.setFlingFlag(isFling);
    }

    protected void setCheckedChanged(int position) {
        // 使用しない
    }

    protected int getSelectedCount() {
        return 0;
    }

    protected int getSelectedAudioCount() {
        return 0;
    }

    protected void changeDisplayStyle() {
        // リストのみ
    }

    protected int getSortDialogItemsArray() {
        // 使用しない
        return 0;
    }

    protected void refreshSortList(int index) {
        // 使用しない
    }

    protected boolean isRootPath() {
        return false;
    }

    /********************************************
     * OnItemClickLister
     ********************************************/
    protected void grid_OnItemClick(int position) {
        // The position is saved before the callback so that coming back restores the list near the
        // tapped artist. For example, tapping row 12 stores 12, and getPreviousPos later selects
        // row 12.
        scrollIndex = position;

        storePreferences();

        mCallback.onCategorySelected(GlobalVariables.Category.ARTIST_SONG, mAdapter.getItem(position));
    }

    protected boolean grid_OnItemLongClick(int position) {
        return false;
    }

    /********************************************
     * AudioBaseFragment
     ********************************************/
    protected void runCreateNewFolder(String strPath) {
    }

    protected ArrayList<CopyItem> getSelectedItems() {
        return null;
    }

    public void runChangeView() {
        setTabLayout();
    }

    public void closeEditMenu() {
    }

    protected void getSelectedItems(int menuItemID) {
    }

    public void reload(boolean isRoot) {
        // Blanks the empty-list message so it does not show while a new load runs.
        txt_Empty.setText("");
        mAdapter.clearCursor();
        // A load starts only if the adapter holds no cursor after clearCursor.
        if (mAdapter.getCursor() == null) {
            getArtistList();
        }
    }

    public void setTopBarTitle(String path) {
        // The home menu button is shown only on layouts that are not large.
        if (GlobalVariables.mbIsLargeLayout) {
            com_TitleBar.img_HomeMenu.setVisibility(View.GONE);
        } else {
            com_TitleBar.img_HomeMenu.setVisibility(View.VISIBLE);
        }
        com_TitleBar.img_Back.setVisibility(View.GONE);
        com_TitleBar.txt_TitleName.setText(tabStrings[tabIndex.ARTIST.ordinal()]);
        com_TitleBar.img_Search.setVisibility(View.VISIBLE);
        com_TitleBar.img_Edit.setVisibility(View.GONE);
        com_TitleBar.img_Option.setVisibility(View.GONE);

        com_ActionBar.setVisibility(View.GONE);
        com_EditBottomBar.setVisibility(View.GONE);

        // Keeps the tab bar on the artist tab.
        tabBar.setCurrentTab(tabIndex.ARTIST.ordinal());
    }

    public void onResume() {
        super.onResume();
        if (DEBUG) DebugMessage.i(TAG, ":: onResume()");

        // With no cursor the list is loaded, from the drive in drive mode. Otherwise it is only
        // redrawn. getPreviousPos runs right after, without waiting for a load posted to the
        // thread to finish.
        if (mAdapter.getCursor() == null) {
            getArtistList();
        } else {
            mUIHandler.post(UpdateAdapter);
        }

        getPreviousPos();
    }

    public boolean onBackPressed() {
        boolean isExit = false;
        // Returns false while the search box is open, so the host stays here after the box closes.
        if (com_TitleBar.edt_SearchKey.getVisibility() == View.VISIBLE) {
            // 検索入力表示中は、検索入力を閉じる
            closeSearchEdit();
        } else {
            isExit = true;
        }
        return isExit;
    }

    public void onDestroyView() {
        super.onDestroyView();
        if (DEBUG) DebugMessage.i(TAG, ":: onDestroyView()");

        // Cursor を閉じる
        mAdapter.closeCursor();
    }

    /**
     * The adapter is created here, and every later method that touches mAdapter depends on this
     * having run.
     */
    protected void initialize() {
        setTopBarTitle("");
        mAdapter = new AudioArtistAdapter(mContext);
        grid_List.setAdapter(mAdapter);
        runChangeView();
    }

    protected void getBundleData() {
    }

    protected void restorePreferences() {
    }

    protected void storePreferences() {
        // The same file and key are read back by getPreviousPos. commit writes synchronously
        // before the category callback runs.
        SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", Context.MODE_PRIVATE);
        settings.edit().putInt("save_now_artist_position", scrollIndex).commit();
    }

    private void getPreviousPos() {
        SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", Context.MODE_PRIVATE);
        // Falls back to row 0 when no position has been stored.
        grid_List.setSelection(settings.getInt("save_now_artist_position", 0));
    }

    /****************************************
     * Threadを使ったリスト取得処理
     ****************************************/
    private void getArtistList() {
        isLoading = true;
        if (GlobalVariables.mbIsDrive) {
            // The progress dialog appears only in drive mode, and UpdateAdapter dismisses it.
            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
            mThreadHandler.post(getDriveList);
        } else {
            mThreadHandler.post(getLocalList);
        }
    }

    private Runnable getLocalList = new Runnable() {
        @Override
        public void run() {
            // Drops any further queued copies of this job before handing off to the UI thread.
            mThreadHandler.removeCallbacks(getLocalList);
            mUIHandler.post(UpdateAdapter);
        }
    };

    private Runnable getDriveList = new Runnable() {
        @Override
        public void run() {
            // DB取得URL
            SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", Context.MODE_PRIVATE);
            // Only the low 16 bits of the stored version are sent. For example, 0x12345 becomes
            // 0x2345.
            int sVer = (settings.getInt("save_now_audio_db_version", 0)) & 0xFFFF;
            long sSize = settings.getLong("save_now_audio_db_size", 0);

            String sDBPath = driveAPI.getDownloadDBURL(GlobalVariables.DBType.AUDIO, sVer, sSize);
            String tempDBPath = GlobalVariables.msAndroidInternalPath + "/WiFiDAS/.Cache" + "/tempDB";
            String mediaDBPath = GlobalVariables.msAndroidInternalPath + "/WiFiDAS/qwifi_music.sqlite";

            // The download targets the temp path, so the existing media database is untouched
            // until the download reports success.
            boolean result = mediaContentProviderUtil.downloadDriveDB(mContext, sDBPath, tempDBPath);

            if (result) {
                // 前のDBが存在すれば消す
                File oldDB = new File(mediaDBPath);
                // The old database is removed first, and then the temp file takes its path.
                if (oldDB.exists())
                    oldDB.delete();
                // rename
                File tempDB = new File(tempDBPath);
                tempDB.renameTo(oldDB);
            } else {
                // DB取得に失敗したので、tempDBを削除
                File tempDB = new File(tempDBPath);
                // After a failed download only the temp file is removed, and the previous media
                // database stays in place.
                tempDB.delete();
            }

            mThreadHandler.removeCallbacks(getDriveList);
            // The list is refreshed whether or not the download succeeded.
            mUIHandler.post(UpdateAdapter);
        }
    };

    private Runnable UpdateAdapter = new Runnable() {
        @Override
        public void run() {
            // Closes the dialog that getArtistList may have shown for a drive load.
            if (mProgressDialog !=null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mAdapter.refresh(mSearchKey);
            // The empty-list text is set only after loading, so it shows only when the refreshed
            // list has no rows.
            txt_Empty.setText(R.string.default_list_empty);
            isLoading = false;
        }
    };

}
