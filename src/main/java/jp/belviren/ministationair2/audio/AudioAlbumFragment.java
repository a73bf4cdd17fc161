/*
 * Shows the album grid of the audio section and opens an album's song list on a tap.
 * getAlbumList() posts either getLocalList or getDriveList to mThreadHandler; getDriveList first
 * downloads the drive's audio database. Both then post UpdateAdapter to mUIHandler, which
 * re-queries the adapter with mSearchKey and clears isLoading. The tapped position is stored in
 * shared preferences and restored as the grid selection on resume. The editing, sorting and
 * selection hooks are empty here or return 0, false or null.
 */
package jp.belviren.ministationair2.audio;

import android.content.SharedPreferences;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.data.model.CopyItem;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.GlobalVariables;

public class AudioAlbumFragment extends AudioBaseFragment {
	private final String TAG = AudioAlbumFragment.class.getSimpleName();
	private final boolean DEBUG = true;

	private AudioAlbumAdapter mAdapter;
	/**
	 * Last tapped album position, persisted under "save_now_album_position".
	 */
	private int scrollIndex = 0;
	
	@Override
	protected String[] getNowFolderPath() {
		return new String[]{"",""};
	}

	@Override
	protected boolean isLoadingList() {
		return isLoading;
	}

	@Override
	protected void setEditMode() {
	}

	/**
	 * Clearing, refreshing the search and refreshing the list all re-run the same query through
	 * UpdateAdapter, which reads whatever mSearchKey holds at that moment.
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
	}

	@Override
	protected int getSelectedCount() {
		return 0;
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
	protected void refreshSortList(int index) {
	}
	
	@Override
	protected boolean isRootPath() {
		return false;
	}

	@Override
	protected void grid_OnItemClick(int position) {
		// Saved before navigating, so that getPreviousPos() in a later onResume() scrolls back to
		// this album.
		scrollIndex = position;
		storePreferences();
		// Passes the MAlbumData built from the tapped row as the category argument.
		mCallback.onCategorySelected(GlobalVariables.Category.MALBUM_SONG, mAdapter.getItem(position));
	}

	@Override
	protected boolean grid_OnItemLongClick(int posiotion) {
		return false;
	}

	@Override
	protected void runCreateNewFolder(String szNewFoldername) {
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
	}

	@Override
	protected void getSelectedItems(int actionId) {
	}
	
	/**
	 * clearCursor() always nulls the cursor, so this always reloads; isRoot is not used.
	 */
	@Override
	public void reload(boolean isRoot) {
		// The empty-list text is blanked while reloading; UpdateAdapter sets it again.
		txt_Empty.setText("");
		mAdapter.clearCursor();
		if(mAdapter.getCursor()==null) {
			getAlbumList();
		}
	}

	@Override
	public void setTopBarTitle(String title) {
		if(GlobalVariables.mbIsLargeLayout) {
			com_TitleBar.img_HomeMenu.setVisibility(View.GONE);
		} else {
			com_TitleBar.img_HomeMenu.setVisibility(View.VISIBLE);
		}
		
		com_TitleBar.img_Back.setVisibility(View.GONE);
		// The title always comes from the album tab string; the title argument is not read.
		com_TitleBar.txt_TitleName.setText(tabStrings[tabIndex.ALBUM.ordinal()]);
		com_TitleBar.img_Search.setVisibility(View.VISIBLE);
		com_TitleBar.img_Edit.setVisibility(View.GONE);
		com_TitleBar.img_Option.setVisibility(View.GONE);
		
		com_ActionBar.setVisibility(View.GONE);
		com_EditBottomBar.setVisibility(View.GONE);
		
		tabBar.setCurrentTab(tabIndex.ALBUM.ordinal());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		DebugMessage.i(TAG, ":: onResume()");
		
		// A null cursor means nothing has been loaded yet, so a full load runs; otherwise the
		// existing query is only re-run on the UI thread.
		if(mAdapter.getCursor()==null) {
			getAlbumList();
		} else {
			mUIHandler.post(UpdateAdapter);
		}
		// Falls back to position 0, the top of the grid, when nothing has been stored.
		getPreviousPos();
	}

	public boolean onBackPressed() {
		
		// Returns false after closing a visible search field, and true otherwise.
		boolean bResult = true;
		
		if(com_TitleBar.edt_SearchKey.getVisibility()==View.VISIBLE) {
			closeSearchEdit();
			bResult = false;
		} 
		
		return bResult;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		DebugMessage.i(TAG, ":: onDestroyView()");
		
		// closeCursor() keeps the reference, so a later onResume() on this adapter takes the
		// UpdateAdapter branch, and refresh() replaces the closed cursor.
		mAdapter.closeCursor();
	}
	
	@Override
	protected void initialize() {
		setTopBarTitle("");
		
		mAdapter = new AudioAlbumAdapter(mContext);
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
		// Mode 0 is Context.MODE_PRIVATE; commit() writes synchronously on the calling thread.
		SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", 0);
		settings.edit().putInt("save_now_album_position", scrollIndex).commit();
	}
	
	private void getPreviousPos() {
		SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", 0);
		grid_List.setSelection(settings.getInt("save_now_album_position", 0));
	}
	
	private void getAlbumList() {
		// Set before posting, so isLoadingList() reports true until UpdateAdapter clears it.
		isLoading = true;
		
		if (GlobalVariables.mbIsDrive) {
			// Only the drive path shows progress; UpdateAdapter dismisses the dialog.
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
			
			// Drops any further queued copies of this runnable, so one run serves several
			// getAlbumList() calls made in quick succession. The local path does no work on this
			// thread and just hands back to the UI handler.
			mThreadHandler.removeCallbacks(getLocalList);
			
			mUIHandler.post(UpdateAdapter);
		}
	};
	
	private Runnable getDriveList = new Runnable() {
		@Override
		public void run() {
			SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", 0);
			// Keeps only the low 16 bits of the stored value, so 0x00030005 becomes 5. Missing
			// keys give version 0 and size 0.
			int dbVersion = settings.getInt("save_now_audio_db_version", 0) & 0x0000FFFF;
			long dbSize = settings.getLong("save_now_audio_db_size", 0);
			
			String sDBPath = driveAPI.getDownloadDBURL(GlobalVariables.DBType.AUDIO, dbVersion, dbSize);
			
			String strTemp = (GlobalVariables.msAndroidInternalPath + "/WiFiDAS/.Cache" + "/tempDB");
			String strFileName = (GlobalVariables.msAndroidInternalPath + "/WiFiDAS/qwifi_music.sqlite");
			
			// Download to a temporary file first, then replace the local copy of the drive's audio DB
			if(mediaContentProviderUtil.downloadDriveDB(mContext, sDBPath, strTemp)) {
				File file = new File(strFileName);
				
				// The old database is deleted first because File.renameTo can fail when the target
				// already exists on some platforms.
				if(file.exists()) {
					file.delete();
				}
				
				file = new File(strTemp);
				file.renameTo(new File(strFileName));
			} else {
				// On a failed download the partial temporary file is removed and the previous
				// database is left untouched.
				File file = new File(strTemp);
				file.delete();
			}
			
			mThreadHandler.removeCallbacks(getDriveList);
			
			// The list is refreshed whether or not the download succeeded.
			mUIHandler.post(UpdateAdapter);
		}
	};
	
	private Runnable UpdateAdapter = new Runnable() {

		@Override
		public void run() {
			// Dismisses the dialog that getAlbumList() showed for drive loads.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			mAdapter.refresh(mSearchKey);
			txt_Empty.setText(R.string.default_list_empty);
			isLoading = false;
		}
	};
	
}
