/*
 * Shows the genre tab of the audio browser. It loads the genre list through a worker handler, then
 * on the UI handler refreshes the AudioGenreAdapter and clears the loading state. When
 * GlobalVariables.mbIsDrive is set, the worker first downloads the audio database to a temporary
 * file and swaps it in for the local copy; otherwise it goes straight to the refresh. isLoading is
 * true from getGenreList until UpdateAdapter runs. The clicked position is saved in shared
 * preferences and restored as the grid selection on resume, while editing, sorting, folder
 * creation and multi-select have empty bodies or return zero or null here.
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

public class AudioGenreFragment extends AudioBaseFragment {
	private final String TAG = AudioGenreFragment.class.getSimpleName();
    @SuppressWarnings("unused")
	private final boolean DEBUG = true;
    
    private AudioGenreAdapter mAdapter;
    /**
     * Position of the last clicked genre, written to preferences under save_now_genre_position.
     */
    private int scrollIndex = 0;
    
    public AudioGenreFragment() {
    	//Required empty public constructor
    }
    
    @Override
    protected void getBundleData() {
    }
    
    @Override
    protected void initialize() {
    	// Top Bar Layout の初期化
    	setTopBarTitle("");
    	
    	// Adapter の初期化
    	mAdapter = new AudioGenreAdapter(mContext);
    	grid_List.setAdapter(mAdapter);
    	
    	runChangeView();
    }

    @Override
    protected void restorePreferences() {
    }
    
    @Override
    protected void storePreferences() {
    	// Mode 0 is private mode, and commit writes synchronously before the callback in
    	// grid_OnItemClick takes over.
    	SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", 0);
		settings.edit()
		.putInt("save_now_genre_position", scrollIndex)
		.commit();
    }
    
    private void getPreviousPos() {
    	SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", 0);
    	// Falls back to the top of the grid when no position was saved.
    	grid_List.setSelection(settings.getInt("save_now_genre_position", 0));
    }
	
    @Override
    protected boolean isRootPath() {
    	return false;
    }
    
    @Override
    protected boolean isLoadingList() {
        return isLoading;
    }
    
    @Override
    protected void setEditMode() {
    }
    
    @Override
    public void closeEditMenu() {
    }

    /**
     * The genre list has no folder, so both path parts are empty.
     */
    protected String[] getNowFolderPath(){
    	String[] pathSet = {"",""};
    	return pathSet;
    }

    @Override
    protected int getSortDialogItemsArray() {
    	return 0;
    }

    @Override
    protected void clearSearchList(){
    	// ロード完了後に行う処理
    	mUIHandler.post(UpdateAdapter);
    }

    @Override
    protected void refreshSearchList() {
    	// ロード完了後に行う処理
    	mUIHandler.post(UpdateAdapter);
    }

    @Override
    protected void refreshList() {
    	// ロード完了後に行う処理
    	mUIHandler.post(UpdateAdapter);
    }

    @Override
    protected void refreshSortList(int sortKey) {
    }

	protected void setFlingFlag(final boolean isFling){
		mAdapter.setFlingFlag(isFling);
    }

    protected void setScrollFlag(final boolean isScroll){
		mAdapter.setScrollFlag(isScroll);
    }

    @Override
    protected void runCreateNewFolder(String sCreateDirPath) {
    }

	@Override
	protected void grid_OnItemClick(int position) {
		// Saved before the callback so that returning to this tab scrolls back to the clicked
		// genre.
		scrollIndex = position;
		storePreferences();
		// The GenreData at the position is passed on with the GENRE_SONG category to open that
		// genre's songs.
		mCallback.onCategorySelected(GlobalVariables.Category.GENRE_SONG, mAdapter.getItem(position));
	}

	@Override
	protected boolean grid_OnItemLongClick(int posiotion) {
		return false;
	}

	@Override
	protected void setCheckedChanged(int posiotion) {
	}

	@Override
	protected int getSelectedAudioCount() {
		return 0;
	}

	@Override
	protected int getSelectedCount() {
		return 0;
	}
	
	@Override
	protected ArrayList<CopyItem> getSelectedItems() {
		return null;
	}
	
	@Override
	protected void getSelectedItems(int fileOPerationType) {
	}
	
	@Override
	protected void changeDisplayStyle(){
	}
	
	@Override
	public void runChangeView(){
		setTabLayout();
	}
	
	@Override
	public void reload(boolean isRoot) {
		// The empty-list text is blanked while loading; UpdateAdapter sets the message again
		// afterwards.
		txt_Empty.setText("");
    	
		// clearCursor leaves the cursor null, so the check below passes and a fresh load starts.
		mAdapter.clearCursor();
    	
    	if(mAdapter.getCursor() == null){
    		getGenreList();		// リスト取得
    	}
	}

	@Override
    public void setTopBarTitle(String pathName) {
    	// pathName is ignored and the title comes from the GENRE tab string; the home menu is
    	// hidden on large layouts.
    	if(GlobalVariables.mbIsLargeLayout) {
    		com_TitleBar.img_HomeMenu.setVisibility(View.GONE);    		
    	} else {
    		com_TitleBar.img_HomeMenu.setVisibility(View.VISIBLE);
    	}
		com_TitleBar.img_Back.setVisibility(View.GONE);
		com_TitleBar.txt_TitleName.setText(tabStrings[tabIndex.GENRE.ordinal()]);
    	com_TitleBar.img_Search.setVisibility(View.GONE);
    	com_TitleBar.img_Edit.setVisibility(View.GONE);
    	com_TitleBar.img_Option.setVisibility(View.GONE);
    	
		// Action Bar Layout の表示 / 非表示
		com_ActionBar.setVisibility(View.GONE);
		
		// Edit Mode Bottom Bar の表示 / 非表示
		com_EditBottomBar.setVisibility(View.GONE);
		
		tabBar.setCurrentTab(tabIndex.GENRE.ordinal());
    }

	@Override
	public void onResume() {
		super.onResume();
		
		DebugMessage.i(TAG, ":: onResume()");
		
		// After onDestroyView the cursor is closed but still referenced, so this path posts
		// UpdateAdapter, whose refresh re-queries with the current search key.
		if(mAdapter.getCursor() == null){
			// リスト取得
			getGenreList();
		} else {
			/* Cursor が残っているなら Adapter を更新するだけでよい */
			mUIHandler.post(UpdateAdapter);
		}
		
		// 前回表示していた位置にスクロールする
		getPreviousPos();
	}
    
	/**
	 * Returns false when it only closed an open search field, and true when the back press should
	 * go on to the caller.
	 */
	public boolean onBackPressed() {
		boolean bResult = true;
		
		if(com_TitleBar.edt_SearchKey.getVisibility() == View.VISIBLE){
			closeSearchEdit();
			bResult = false;
		}
		
		return bResult;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
    	DebugMessage.i(TAG, ":: onDestroyView()");
		
    	// Closes the cursor without dropping the reference, which onResume relies on to choose
    	// between a fresh load and a plain refresh.
    	mAdapter.closeCursor();
	}
	
	/*=======================================================================================*
	 * Runnable                                                                              *
	 *=======================================================================================*/
	private Runnable getLocalList = new Runnable(){
		public void run(){
			// Removes any further queued runs of this runnable before handing off to the UI
			// thread.
			mThreadHandler.removeCallbacks(getLocalList);
		    
		    mUIHandler.post(UpdateAdapter);
		}
	};
	
	private Runnable getDriveList = new Runnable() {
		
		@Override
		public void run() {
			// ダウンロードに使用するための保存済みのバージョン・サイズを取得
			SharedPreferences settings = mContext.getSharedPreferences("save_pref_audio", 0);
	    	
			// Only the low 16 bits of the stored version are sent; for example, a stored 0x12345
			// becomes 0x2345.
			int dbVersion = settings.getInt("save_now_audio_db_version", 0) & 0xFFFF;
			long dbSize = settings.getLong("save_now_audio_db_size", 0);
			
			// ダウンロードするDBファイルのURLを取得
	    	String sDBPath = driveAPI.getDownloadDBURL(GlobalVariables.DBType.AUDIO, dbVersion, dbSize);
	    	
			// 一時DBファイルと現状のDBのパスを定義
	    	String tmpPath = GlobalVariables.msAndroidInternalPath + "/WiFiDAS" + "/.Cache" + "/tempDB";
	    	String tDBPath = GlobalVariables.msAndroidInternalPath + "/WiFiDAS" + "/qwifi_music.sqlite";
			
	    	// On a successful download the old database is deleted and the temp file is renamed
	    	// into its place; on failure the temp file is deleted instead.
	    	if(mediaContentProviderUtil.downloadDriveDB(mContext, sDBPath, tmpPath)) {
				File oldFile = new File(tDBPath);
				
				if(oldFile.exists())
				{
					oldFile.delete();
				}
				
		    	File tmpFile = new File(tmpPath);
		    	tmpFile.renameTo(new File(tDBPath));
		    } else {
		    	File tmpFile = new File(tmpPath);
		    	tmpFile.delete();
		    }
	    	
			mThreadHandler.removeCallbacks(getDriveList);
			
	        mUIHandler.post(UpdateAdapter);
		}
	};
	
	// UIロード完了後に、Adapterに値を反映する
	private Runnable UpdateAdapter = new Runnable(){
		public void run(){
			// Dismisses the dialog that getGenreList shows for drive loads.
			if((mProgressDialog != null) && (mProgressDialog.isShowing()))
			{
				mProgressDialog.dismiss();
			}

			// Runs on the UI handler, so the new cursor and its notifyDataSetChanged reach the
			// grid from the thread that owns it.
			mAdapter.refresh(mSearchKey);
			
			txt_Empty.setText(R.string.default_list_empty);

			// Clears the flag set by getGenreList, which isLoadingList reports.
			isLoading = false;
		}
	};
	
	private void getGenreList() {
		isLoading = true;

		// Drive / Local それぞれでデータの取得方法を変える
		if(GlobalVariables.mbIsDrive){
			// Only a dialog that exists and is hidden gets shown; local loads show no dialog.
			if((mProgressDialog != null) && (!mProgressDialog.isShowing())) {
				mProgressDialog.show();
			}
			
			mThreadHandler.post(getDriveList);
		} else {
			mThreadHandler.post(getLocalList);
		}
	}
}
