/*
 * Browses files either on a connected drive, through a database downloaded from it and addressed
 * by folder IDs, or on local storage, by scanning a directory into content-provider tables keyed
 * by path hash codes. Navigation state is held as a local path or a drive path plus folder ID; an
 * empty msParentPath marks the top level. getFileList starts loading, background runnables on
 * mThreadHandler fill the database, and UpdateAdapter on mUIHandler re-queries the adapter and
 * calls updateNowFolderStatus to recompute title, parent and buttons. onResume restores paths from
 * "save_pref_file" before reloading, and storePreferences writes them back.
 */
package jp.belviren.ministationair2.file;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.audio.CreatePlaylist;
import jp.belviren.ministationair2.audio.player.AudioPlayerDataCenter;
import jp.belviren.ministationair2.base.BaseFragment;
import jp.belviren.ministationair2.data.model.CopyItem;
import jp.belviren.ministationair2.data.model.FileData;
import jp.belviren.ministationair2.data.model.FinderData;
import jp.belviren.ministationair2.data.model.Playlist;
import jp.belviren.ministationair2.data.model.ScanFileData;
import jp.belviren.ministationair2.data.model.SelectedList;
import jp.belviren.ministationair2.data.provider.MediaContentProviderConstants;
import jp.belviren.ministationair2.data.provider.MediaContentProviderUtil;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.ShowToast;
import jp.belviren.ministationair2.photo.player.PhotoPlayerDataCenter;
import jp.belviren.ministationair2.video.player.VideoPlayerDataCenter;

public class FileFragment extends BaseFragment {
	private final String TAG = FileFragment.class.getSimpleName();
	private final boolean DEBUG = true;
	
	private FileAdapter mAdapter;
	private boolean mbIsGridStyle = false;

	/**
	 * Recomputed by updateNowFolderStatus: empty at the top level, the parent directory path in
	 * local mode, or the current folder ID as text in drive mode.
	 */
	private String msParentPath = "";		// Local: home path is /, Drive: home path is /media
	private String msLocalHomePath = "/";	// start path
	private String msDriveHomePath = "/media";
	/**
	 * Set in updateNowFolderStatus when the drive's top level lists exactly one folder; persisted,
	 * and used as the fallback current ID in checkEditMenu.
	 */
	private int miDriveHomeFolderID = 0;
	private String msLocalNowPath = "/";	// now path
	private String msDriveNowPath = "/media";
	private int miDriveNowFolderID = 0;
	/**
	 * Read from the freshly downloaded database in DownloadDBCompleted; reload(true) returns the
	 * drive view to this ID.
	 */
	private int miDriveRootFolderID = 0;

	/**
	 * Lets updateNowFolderStatus rebuild msDriveNowPath once after each database download.
	 */
	private boolean isFirstRun = true;
	/**
	 * Name of the folder just left by gotoPreviousFolder; UpdateIndex scrolls back to it.
	 */
	private String nowFolderName = "";
	/**
	 * Set by gotoPreviousFolder and cleared by UpdateIndex, so the scroll-back happens once per
	 * step up.
	 */
	private boolean isRunPreviousFolder = false;
	
	private MediaContentProviderUtil mediaContentProviderUtil = new MediaContentProviderUtil();
	
	/**
	 * Buffer of ScanFileData rows filled by getLocalList and flushed into the database in batches.
	 */
	public ArrayList<Object> filePartialList = new ArrayList<Object>();
	
	@Override
	protected String[] getNowFolderPath() {
		// Returns the path and its ID as text; the local ID is the String.hashCode of the current
		// path.
		return GlobalVariables.mbIsDrive ? new String[]{msDriveNowPath, ""+miDriveNowFolderID} : new String[]{msLocalNowPath, ""+msLocalNowPath.hashCode()};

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
		refreshList();
	}

	@Override
	protected void refreshSearchList() {
		refreshList();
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
		// Flips between grid and list, then applies the new style to adapter and columns.
		if(mbIsGridStyle)
			mbIsGridStyle = false;
		else
			mbIsGridStyle = true;
		
		setDisplayStyle();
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
		// Top level means no parent and, locally, a home still at "/" (no storage auto-entered
		// yet), or on a drive a path of exactly "/media". The outer parentheses make the
		// empty-parent test apply to both cases; checkRootPath uses the same condition.
		return msParentPath.equals("") && (!GlobalVariables.mbIsDrive && msLocalHomePath.equals("/")  || (GlobalVariables.mbIsDrive && msDriveNowPath.equals("/media")));
	}
	
	@Override
	protected void grid_OnItemClick(int position) {
		// In edit mode a click only toggles the item's selection.
		if(mAdapter.getEditMode()) {
			mAdapter.setCheckedChanged(position);
		}else {
			int folderID;
			Cursor cursor;
			int index;
			
			FinderData fileData = (FinderData) mAdapter.getItem(position);
			switch (fileData.getType()) {
			case FOLDER:
				// Drive folders are entered by ID; local folders by the path stored for that ID in
				// the folder table.
				if(GlobalVariables.mbIsDrive)
					gotoNextFolder(fileData.getFolderID());
				else
					gotoNextFolder(mediaContentProviderUtil.getFolderPathByFolderId(fileData.getFolderID()));
				break;
			case AUDIO:
				// Picks the same folder ID UpdateAdapter queried with (drive ID, 0 at local "/",
				// else the path hash), and builds the player cursor with the same search key and
				// sort, so the index found for the clicked ID matches the list the user sees.
				if(GlobalVariables.mbIsDrive)
					folderID = miDriveNowFolderID;
				else if(msLocalNowPath.equals("/"))
					folderID = 0;
				else
					folderID = msLocalNowPath.hashCode();
				
				cursor = mAdapter.getAudioPlayerCursor(folderID, mSearchKey, getSortOrder(mSortBy, mSortDir));
				// Position of the clicked item inside the player cursor, located by its ID.
				index = mediaContentProviderUtil.getAudioPlayerIndex(cursor, fileData.getID());
				gotoAudioPlayer(mContext, true, AudioPlayerDataCenter.PLAYER_DB_SOURCE.FILE, index, cursor);
				break;
			case VIDEO:
				// Same folder ID choice as for audio, so the video cursor covers the shown folder.
				if(GlobalVariables.mbIsDrive)
					folderID = miDriveNowFolderID;
				else if(msLocalNowPath.equals("/"))
					folderID = 0;
				else
					folderID = msLocalNowPath.hashCode();
				
				cursor = mAdapter.getVideoPlayerCursor(folderID, mSearchKey, getSortOrder(mSortBy, mSortDir));
				index = mediaContentProviderUtil.getVideoPlayerIndex(cursor, fileData.getID());
				gotoVideoPlayer(mContext, true, VideoPlayerDataCenter.PLAYER_DB_SOURCE.FILE, index, cursor);
				break;
			case PHOTO:
				// Same folder ID choice as for audio, so the photo cursor covers the shown folder.
				if(GlobalVariables.mbIsDrive)
					folderID = miDriveNowFolderID;
				else if(msLocalNowPath.equals("/"))
					folderID = 0;
				else
					folderID = msLocalNowPath.hashCode();
				
				cursor = mAdapter.getPhotoPlayerCursor(folderID, mSearchKey, getSortOrder(mSortBy, mSortDir));
				index = mediaContentProviderUtil.getPhotoPlayerIndex(cursor, fileData.getID());
				gotoPhotoPlayer(mContext, PhotoPlayerDataCenter.PLAYER_DB_SOURCE.FILE, index, cursor);
				break;
			case DOCUMENT:
				FileData data = (FileData) mAdapter.getItem(position);
				// The stored document path is rebuilt from the current drive or local path and the
				// item name before it is opened.
				data.setPath((GlobalVariables.mbIsDrive ? msDriveNowPath : msLocalNowPath)+"/"+data.getName());
				openSelectedItem(data);
				break;
			case APK:
				gotoInstallAPK((FileData) mAdapter.getItem(position));
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected boolean grid_OnItemLongClick(int posiotion) {
		// Outside edit mode, a long click at the top level is consumed without action; elsewhere
		// it opens the edit menu and returns false. In edit mode nothing happens.
		boolean result = false;
		if(!mAdapter.getEditMode()) {
			if(isRootPath()) {
				result = true;
			}else {
				showEditMenu();
			}
		}
		return result;
	}

	@Override
	protected void runCreateNewFolder(final String sName) {
		// The drive call runs on a new thread; outcome is reported by posting a runnable to the UI
		// handler. removeCallbacks first keeps at most one pending copy of each result.
		if(GlobalVariables.mbIsDrive) {
			if(mProgressDialog != null && !mProgressDialog.isShowing())
				mProgressDialog.show();
			
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {

					if(driveAPI.createFolder(msDriveNowPath, sName)) {
						mUIHandler.removeCallbacks(createNewFolderSuccessful);
						mUIHandler.post(createNewFolderSuccessful);
					}else {
						mUIHandler.removeCallbacks(createNewFolderFail);
						mUIHandler.post(createNewFolderFail);
					}
				}
			});			
			thread.start();
		}else {
			// Local creation runs on the calling thread but still posts the same result runnables,
			// so both modes end in the same toast and reload.
			File newFolder = localAPI.getNewFolder(msLocalNowPath, sName, 0);
			if(localAPI.createFolder(newFolder)) {
				mUIHandler.removeCallbacks(createNewFolderSuccessful);
				mUIHandler.post(createNewFolderSuccessful);
			}else {
				mUIHandler.removeCallbacks(createNewFolderFail);
				mUIHandler.post(createNewFolderFail);
			}
		}

	}
	
	@Override
	protected ArrayList<CopyItem> getSelectedItems() {
		// Copy items are built relative to msLocalNowPath.
		return mAdapter.getSelectedCopyItems(msLocalNowPath);
	}
	
	@Override
	public void runChangeView() {
		// The alphabetical index column is always hidden here; getIndexFormCursor supplies no
		// entries.
		grid_Index.setVisibility(View.GONE);
		
		if(mbIsGridStyle) {
			// Grid columns come from a resource, one fewer on large layouts; list style uses a
			// single column.
			int iGirdColumns = getResources().getInteger(R.integer.photo_grid_column);
			if(GlobalVariables.mbIsLargeLayout)
				iGirdColumns -= 1;
			
			grid_List.setNumColumns(iGirdColumns);
		}else
			grid_List.setNumColumns(1);
	}

	@Override
	public void closeEditMenu() {
		com_TitleBar.setVisibility(View.VISIBLE);
		com_ActionBar.setVisibility(View.VISIBLE);
		com_EditTopBar.setVisibility(View.GONE);
		com_EditBottomBar.setVisibility(View.GONE);
		
		if(quickAction != null)
			quickAction.dismiss();
		
		mAdapter.setEditMode(false);
		
		mCallback.onLockSideMenu(false);
		
		// Persists the closed edit mode so checkEditMenu does not reopen it on the next onResume.
		SharedPreferences settings = mContext.getSharedPreferences("save_pref_file", Context.MODE_PRIVATE);
		settings.edit().putBoolean("save_file_is_edit_mode", false).commit();
	}

	@Override
	protected void getSelectedItems(int actionId) {
		// Open acts on the first selected item only; updateSelectCount enables Open only when
		// exactly one item is selected.
		if(actionId == OPEN_ACTION_ID) {
			openSelectedItem((FileData) mAdapter.getSelectedItems(msLocalNowPath).get(0));
		}else if(actionId == ADD_TO_NEW_PLAYLIST_ACTION_ID || actionId == ADD_TO_PLAYLIST_ACTION_ID) {
			if(mProgressDialog != null && !mProgressDialog.isShowing())
				mProgressDialog.show();
			
			getSelectedList(mContext, mAdapter.getSelectedAudioItems(), actionId);
		}else {
			if(mProgressDialog != null && !mProgressDialog.isShowing())
				mProgressDialog.show();
			
			getSelectedList(mContext, mAdapter.getSelectedItems(msLocalNowPath), actionId);
		}
	}
	
	/**
	 * Copies the selection into a shared static list on a new thread, then starts the follow-up: a
	 * delete confirmation or playlist update posted to the UI, or the CreatePlaylist activity with
	 * request code 0. Other action IDs only fill the list.
	 */
	private void getSelectedList(final Context context, final ArrayList<Object> list, final int actionId) {

		// Local Runnable holding its own copies of the arguments for the worker thread.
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
				// Actions ADD_TO_NEW_PLAYLIST_ACTION_ID and ADD_TO_PLAYLIST_ACTION_ID work on audio selections and fill the playlist list; the
				// other actions fill the general selection list. Each list is cleared first, so
				// only the current selection is held.
				if(mActionId == ADD_TO_NEW_PLAYLIST_ACTION_ID || mActionId == ADD_TO_PLAYLIST_ACTION_ID) {
					Playlist.selectedList.clear();
					Playlist.selectedList.addAll(mList);
				}else {
					SelectedList.selectedList.clear();
					SelectedList.selectedList.addAll(mList);
				} 
				
				if(mActionId == DELETE_ACTION_ID){
					mUIHandler.post(confirmDeleteFileDialog);
				}else if(mActionId == ADD_TO_NEW_PLAYLIST_ACTION_ID) {
					Intent intent = new Intent(mContext, CreatePlaylist.class);
					startActivityForResult(intent, 0);
				}else if(mActionId == ADD_TO_PLAYLIST_ACTION_ID) {
					mUIHandler.post(UpdateAddToPlaylist);
				}
			}
		};

		Thread t = new Thread(new OneShotTask(context, list, actionId));
		t.start();
	}
	
	@Override
	public void reload(boolean isRoot) {
		// A root reload sends the drive view to the root folder ID (the path text is left as is)
		// or resets local home and current path to "/".
		if(isRoot){
			if(GlobalVariables.mbIsDrive)
				miDriveNowFolderID = miDriveRootFolderID;
			else {
				msLocalHomePath = "/";
				msLocalNowPath = msLocalHomePath;
			}
		}
		
		// Drive mode downloads the database first; DownloadDBCompleted then calls getFileList.
		// Local mode rescans at once.
		if(GlobalVariables.mbIsDrive) {
			if(mProgressDialog != null && !mProgressDialog.isShowing())
				mProgressDialog.show();

			mThreadHandler.post(downloadDB);
		}else
			getFileList();
	}
	
	@Override
	public void setTopBarTitle(String title) {
		// Home menu at the top level (hidden on large layouts), Back button inside folders.
		if(msParentPath.equals("")) {
			if(GlobalVariables.mbIsLargeLayout)
				com_TitleBar.img_HomeMenu.setVisibility(View.GONE);
			else
				com_TitleBar.img_HomeMenu.setVisibility(View.VISIBLE);
			com_TitleBar.img_Back.setVisibility(View.GONE);
		}else {
			com_TitleBar.img_HomeMenu.setVisibility(View.GONE);
			com_TitleBar.img_Back.setVisibility(View.VISIBLE);
		}
			
		// An empty title skips updateNowFolderStatus, which reads mAdapter; initialize passes ""
		// before the adapter exists.
		if(title.equals(""))
			com_TitleBar.txt_TitleName.setText(R.string.title_file);
		else {
			com_TitleBar.txt_TitleName.setText(title);
			updateNowFolderStatus();
		}

		com_TitleBar.img_Search.setVisibility(View.VISIBLE);
		com_TitleBar.img_Edit.setVisibility(View.GONE);
		com_TitleBar.img_Option.setVisibility(View.VISIBLE);
		com_TitleBar.img_Option.setImageResource(R.drawable.ic_action_overflow);
		
		// Prepares the hidden edit bar with Delete, Copy, Open and Option actions only.
		com_EditBottomBar.img_ActionSend.setVisibility(View.GONE);
		
		com_EditBottomBar.setVisibility(View.GONE);
		com_EditBottomBar.img_ActionDelete.setVisibility(View.VISIBLE);
		com_EditBottomBar.img_ActionCopy.setVisibility(View.VISIBLE);
		com_EditBottomBar.img_ActionAddToPlaylist.setVisibility(View.GONE);
		com_EditBottomBar.img_ActionSend.setVisibility(View.GONE);
		com_EditBottomBar.img_ActionOpen.setVisibility(View.VISIBLE);
		com_EditBottomBar.img_ActionOption.setVisibility(View.VISIBLE);
		com_EditBottomBar.img_ActionRename.setVisibility(View.GONE);
		com_EditBottomBar.img_ActionRaiseOrder.setVisibility(View.GONE);
		com_EditBottomBar.img_ActionLowerOrder.setVisibility(View.GONE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Drops any queued UpdateAdapter so only the refresh posted by reload runs.
		mUIHandler.removeCallbacks(UpdateAdapter);

		if(DEBUG) DebugMessage.i(TAG, ":: onResume()");	
		
		isDestroyView = false;
		
		// Order matters: checkEditMenu restores the saved paths before reload lists them, and
		// getPreviousPos then restores the scroll position.
		checkEditMenu();
		
		reload(false);
		
		getPreviousPos();
	}
	
	/**
	 * Handles back in priority order: close edit menu, close search box, go up a folder. Returns
	 * true only at the top level with nothing to close, leaving back handling to the caller.
	 */
	public boolean onBackPressed() {
		boolean result = false;
		if(com_EditTopBar.getVisibility() == View.VISIBLE) {
			closeEditMenu();
		}else if(com_TitleBar.edt_SearchKey.getVisibility() == View.VISIBLE) {
			closeSearchEdit();
		}else if(msParentPath.equals("")) {
			result = true;
		}else
			gotoPreviousFolder();
		
		return result;
	}
	
	/**
	 * Drive example: path "/media/USB/Music" gives nowFolderName "Music", path "/media/USB", and
	 * the parent folder ID from the database. Local example: parent "/storage/emulated/0" and now
	 * "/storage/emulated/0/Music" give "Music" and move to the parent.
	 */
	private void gotoPreviousFolder() {
		if(GlobalVariables.mbIsDrive) {
			if(msDriveNowPath.lastIndexOf("/") >= 0) {
				nowFolderName = msDriveNowPath.substring(msDriveNowPath.lastIndexOf("/") + 1, msDriveNowPath.length());
				
				miDriveNowFolderID = mediaContentProviderUtil.getParentFolderID(miDriveNowFolderID);
				msDriveNowPath = msDriveNowPath.substring(0, msDriveNowPath.lastIndexOf("/"));
			}
		}else {
			nowFolderName = msLocalNowPath.substring(msParentPath.length() + 1, msLocalNowPath.length());
			msLocalNowPath = msParentPath;
		}

		isRunPreviousFolder = true;
		getFileList();
	}
	
	/**
	 * Linear search for the first item with that name; returns 0, the top of the list, when none
	 * matches.
	 */
	private int getFolderPOS(String name) {
		int i;
		for(i = 0; i < mAdapter.getCount(); i++) {
			FinderData fileData = (FinderData)mAdapter.getItem(i);
			if(fileData.getName().equals(name)) {
				return i;
			}
		}
		
		return 0;
	}
	
	/**
	 * Takes an Integer folder ID in drive mode and a String path in local mode; the other type
	 * fails the cast. The drive path gains a segment only when the folder name is non-empty.
	 */
	private void gotoNextFolder(Object nextPath) {
		if(GlobalVariables.mbIsDrive) {
			miDriveNowFolderID = (Integer) nextPath;
		
			String folderName = mediaContentProviderUtil.getFolderName(miDriveNowFolderID);		
			if(!folderName.equals(""))
				msDriveNowPath += "/"+folderName;
			
		}else
			msLocalNowPath = (String) nextPath;
		
		getFileList();
		grid_List.setSelection(0);
	}
	
	/**
	 * The adapter must exist before setDisplayStyle, which calls mAdapter.setStyle.
	 */
	@Override
	public void initialize() {
		//Set Title for TopBar
		setTopBarTitle("");
		
		//Initialize Adapter
		mAdapter = new FileAdapter(mContext);
		grid_List.setAdapter(mAdapter);	

		setDisplayStyle();
	}
	
	@Override
	public void getBundleData() {
		
	}

	@Override
	public void restorePreferences() {	
		SharedPreferences settings = mContext.getSharedPreferences("save_pref_file", Context.MODE_PRIVATE);
		mbIsGridStyle = settings.getBoolean("save_now_file_style", false);
	}

	@Override
	public void storePreferences() {
		// Saves style, first visible position, edit-mode state and both home and current
		// locations; checkEditMenu and getPreviousPos read these keys back. commit writes
		// synchronously.
		SharedPreferences settings = mContext.getSharedPreferences("save_pref_file", Context.MODE_PRIVATE);
		settings.edit().putBoolean("save_now_file_style", mbIsGridStyle)
						.putInt("save_now_file_position", grid_List.getFirstVisiblePosition())
						.putBoolean("save_file_is_edit_mode", com_EditTopBar.getVisibility() == View.VISIBLE)
						.putString("save_now_file_local_home_path", msLocalHomePath)
						.putInt("save_now_file_drive_home_id", miDriveHomeFolderID)
						.putString("save_now_file_local_path", msLocalNowPath)
						.putString("save_now_file_drive_path", msDriveNowPath)
						.putInt("save_now_file_drive_id", miDriveNowFolderID)
						.commit();
	}
	
	/**
	 * Besides reopening edit mode, restores navigation; a missing current local path falls back to
	 * the restored home path, and a missing drive ID to the restored home ID.
	 */
	private void checkEditMenu() {
		SharedPreferences settings = mContext.getSharedPreferences("save_pref_file", Context.MODE_PRIVATE);
		if(settings.getBoolean("save_file_is_edit_mode", false))
			showEditMenu();
		
		msLocalHomePath = settings.getString("save_now_file_local_home_path", "/");
		miDriveHomeFolderID = settings.getInt("save_now_file_drive_home_id", 0);
		msLocalNowPath = settings.getString("save_now_file_local_path", msLocalHomePath);
		msDriveNowPath = settings.getString("save_now_file_drive_path", msDriveHomePath);
		miDriveNowFolderID = settings.getInt("save_now_file_drive_id", miDriveHomeFolderID);
	}
	
	private void getPreviousPos() {
		SharedPreferences settings = mContext.getSharedPreferences("save_pref_file", Context.MODE_PRIVATE);
		grid_List.setSelection(settings.getInt("save_now_file_position", 0));
	}

	/**
	 * Zero or fewer selected disables all actions with the dimmed "_b" icons; one enables all;
	 * more than one, e.g. 3, enables all but Open. The count is formatted into the selected-number
	 * string.
	 */
	public void updateSelectCount(int selectedCount) {
		if(selectedCount <= 0) {
			com_EditTopBar.txt_SelectedNum.setText(R.string.popup_menu_select_items);
			
			com_EditBottomBar.img_ActionDelete.setEnabled(false);
			com_EditBottomBar.img_ActionCopy.setEnabled(false);
			com_EditBottomBar.img_ActionOpen.setEnabled(false);
			com_EditBottomBar.img_ActionOption.setEnabled(false);
			com_EditBottomBar.img_ActionDelete.setImageResource(R.drawable.ic_action_delete_b);
			com_EditBottomBar.img_ActionCopy.setImageResource(R.drawable.ic_action_copy_b);			
			com_EditBottomBar.img_ActionOpen.setImageResource(R.drawable.ic_action_open_b);
			com_EditBottomBar.img_ActionOption.setImageResource(R.drawable.ic_action_overflow_b);
		}else if(selectedCount == 1){
			String strTotal = getString(R.string.popup_menu_selected_number_items);
			com_EditTopBar.txt_SelectedNum.setText(String.format(strTotal, selectedCount));
			
			com_EditBottomBar.img_ActionDelete.setEnabled(true);
			com_EditBottomBar.img_ActionCopy.setEnabled(true);
			com_EditBottomBar.img_ActionOpen.setEnabled(true);
			com_EditBottomBar.img_ActionOption.setEnabled(true);
			com_EditBottomBar.img_ActionDelete.setImageResource(R.drawable.ic_action_delete);
			com_EditBottomBar.img_ActionCopy.setImageResource(R.drawable.ic_action_copy);			
			com_EditBottomBar.img_ActionOpen.setImageResource(R.drawable.ic_action_open);	
			com_EditBottomBar.img_ActionOption.setImageResource(R.drawable.ic_action_overflow);
		}else {
			String strTotal = getString(R.string.popup_menu_selected_number_items);
			com_EditTopBar.txt_SelectedNum.setText(String.format(strTotal, selectedCount));
			
			com_EditBottomBar.img_ActionDelete.setEnabled(true);
			com_EditBottomBar.img_ActionCopy.setEnabled(true);
			com_EditBottomBar.img_ActionOpen.setEnabled(false);
			com_EditBottomBar.img_ActionOption.setEnabled(true);
			com_EditBottomBar.img_ActionDelete.setImageResource(R.drawable.ic_action_delete);
			com_EditBottomBar.img_ActionCopy.setImageResource(R.drawable.ic_action_copy);			
			com_EditBottomBar.img_ActionOpen.setImageResource(R.drawable.ic_action_open_b);	
			com_EditBottomBar.img_ActionOption.setImageResource(R.drawable.ic_action_overflow);
		}
	}
	
	private void setDisplayStyle() {
		mAdapter.setStyle(mbIsGridStyle);
		runChangeView();
	}
	
	/**
	 * Marks loading and clears the empty text until UpdateAdapter sets it again.
	 */
	private void getFileList() {
		txt_Empty.setText("");
		grid_Index.setVisibility(View.GONE);
		isLoading = true;
		
		if(GlobalVariables.mbIsDrive){
			// Drive mode does no scanning; getDriveList only refreshes from the downloaded
			// database.
			mThreadHandler.post(getDriveList);
		}else {
			//delete related list from database
			SQLiteDatabase mDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
			// Both tables are dropped so rows from the previously listed folder do not appear
			// under the new one.
			MediaContentProviderConstants.mdb_Helper.dropTable(mDB, "folder_table");
			MediaContentProviderConstants.mdb_Helper.dropTable(mDB, "other_table");
			
			// At "/" the storage roots are inserted synchronously; other folders are scanned on
			// mThreadHandler.
			if(msLocalNowPath.equals("/"))
				getLocalHomeFolders();
			else
				mThreadHandler.post(getLocalList);			
		}
	}
	
	/**
	 * Each storage root is inserted with folder_id set to the hash of its path and
	 * parent_folder_id 0, which is the ID UpdateAdapter queries at "/". Roots whose path is "/"
	 * are skipped. Internal storage is titled "Storage", the others by their last path segment.
	 */
	private void getLocalHomeFolders() {
		localAPI.updateExternalStorageState();
		
		//INSERT internal storage to database
		if(!GlobalVariables.msAndroidInternalPath.equals("/")){
			File rootIF = new File(GlobalVariables.msAndroidInternalPath);
			ContentValues values = new ContentValues();		
			values.put("folder_id", GlobalVariables.msAndroidInternalPath.hashCode());
			values.put("folder_name", "Storage");
			values.put("folder_path", GlobalVariables.msAndroidInternalPath);
			values.put("folder_modify_time", rootIF.lastModified());						
			values.put("parent_folder_id", 0);
			
			mContext.getContentResolver().insert(MediaContentProviderConstants.CONTENT_URI_FOLDER, values);
		}
		//INSERT external storage to database
		if(!GlobalVariables.msAndroidExternalPath.equals("/")){
			File rootIF = new File(GlobalVariables.msAndroidExternalPath);
			ContentValues values = new ContentValues();		
			values.put("folder_id", GlobalVariables.msAndroidExternalPath.hashCode());
			values.put("folder_name", rootIF.getName());
			values.put("folder_path", GlobalVariables.msAndroidExternalPath);
			values.put("folder_modify_time", rootIF.lastModified());						
			values.put("parent_folder_id", 0);
			
			mContext.getContentResolver().insert(MediaContentProviderConstants.CONTENT_URI_FOLDER, values);
		}
		//INSERT external 2 storage to database
		if(!GlobalVariables.msAndroidExternalPath2.equals("/")){
			File rootIF = new File(GlobalVariables.msAndroidExternalPath2);
			ContentValues values = new ContentValues();		
			values.put("folder_id", GlobalVariables.msAndroidExternalPath2.hashCode());
			values.put("folder_name", rootIF.getName());
			values.put("folder_path", GlobalVariables.msAndroidExternalPath2);
			values.put("folder_modify_time", rootIF.lastModified());						
			values.put("parent_folder_id", 0);
			
			mContext.getContentResolver().insert(MediaContentProviderConstants.CONTENT_URI_FOLDER, values);
		}
		mUIHandler.post(UpdateAdapter);
	}

	// UI related setting
	@Override
	protected void refreshList() {
		mUIHandler.post(UpdateAdapter);
	}

	/**
	 * Builds an ORDER BY clause: column, case-insensitive collation, direction. Example: DATE with
	 * DESC gives "file_modify_time COLLATE NOCASE DESC"; unknown values sort by file_name.
	 */
	private String getSortOrder(GlobalVariables.SortBy sortBy, GlobalVariables.SortDir sortDir) {
		String sortOrder;

		switch (sortBy) {
		case NAME:
			sortOrder = "file_name";
			break;
		case SIZE:
			sortOrder = "file_size";
			break;
		case TYPE:
			sortOrder = "file_type";
			break;
		case DATE:
			sortOrder = "file_modify_time";
			break;
		default:
			sortOrder = "file_name";
			break;
		}

		if (sortDir == GlobalVariables.SortDir.ASC)
			sortOrder += " COLLATE NOCASE ASC";
		else
			sortOrder += " COLLATE NOCASE DESC";

		return sortOrder;
	}

	public ArrayList<Object> getIndexFormCursor(Cursor cursor) {
		// The file list shows no index
		ArrayList<Object> indexList = new ArrayList<Object>();
		return indexList;
	}
	// End UI related setting

	// [[Queries/Load data group
	private Runnable getLocalList = new Runnable() {
		@Override
		public void run() {
			// Scans one directory level. listFiles returns null when the path is not a readable
			// directory; then nothing is added and only the final empty flush and refresh run.
			filePartialList.clear();
			
			File root_dir = new File(msLocalNowPath);
			File[] fList = root_dir.listFiles();
			File file;
			GlobalVariables.FileType itemType = GlobalVariables.FileType.DOCUMENT;
			
			if(fList != null){
				for (int i = 0; i < fList.length; i++) {
					file = fList[i];
					// Missing, hidden and unreadable entries are left out of the list.
					if (!file.exists() || file.isHidden() || !file.canRead())
						continue;
					
					itemType = localAPI.getTypeFromFile(file);
					if(itemType == GlobalVariables.FileType.FOLDER) {
						// IDs are String.hashCode values of absolute paths, the same form
						// UpdateAdapter and the click handler use for the current folder.
						filePartialList.add(new ScanFileData (GlobalVariables.FileType.FOLDER, root_dir.getAbsolutePath().hashCode(), file.getAbsolutePath().hashCode(), -1, file.getName(), file.getAbsolutePath(), 0L, file.lastModified()));
					}else {
						filePartialList.add(new ScanFileData (localAPI.getFileType(file.getName(), false), -1, root_dir.getAbsolutePath().hashCode(), file.getAbsolutePath().hashCode(), file.getName(), file.getAbsolutePath(), file.length(), file.lastModified()));			
					}
					
					//30 ITEMS COMMIT
					if(filePartialList.size() % 30 == 0) {
						mediaContentProviderUtil.insert2FileDB(mContext, filePartialList);
						filePartialList.clear();
						
						mUIHandler.post(UpdateAdapter);
					}
				}
			}
			
			// Drops any queued repeat of this scan.
			mThreadHandler.removeCallbacks(getLocalList);
			
			// Final flush of the remainder, which may be empty.
			mediaContentProviderUtil.insert2FileDB(mContext, filePartialList);
			filePartialList.clear();
			
			mUIHandler.post(UpdateAdapter);
		}
	};
	
	private Runnable downloadDB = new Runnable() {
		@Override
		public void run() {
			// The stored version is masked to its low 16 bits (0x12345 becomes 0x2345) and sent
			// with the stored size to obtain the download URL.
			SharedPreferences settings = mContext.getSharedPreferences("save_pref_file", Context.MODE_PRIVATE);
			int dbVersion = settings.getInt("save_now_file_db_version", 0);
			dbVersion &= 0xffff;
			long dbSize = settings.getLong("save_now_file_db_size", 0L);		
			
			String sDBPath = driveAPI.getDownloadDBURL(GlobalVariables.DBType.FILE, dbVersion, dbSize);
			String tmpPath = GlobalVariables.msAndroidInternalPath+"/WiFiDAS"+"/.Cache"+"/tempDB";
			String tDBPath = GlobalVariables.msAndroidInternalPath+"/WiFiDAS"+"/qwifi_all.tar";
			// The download goes to a temporary file that is renamed to the tar path and unpacked
			// into the WiFiDAS folder; a failed download deletes the temporary file. Either way
			// DownloadDBCompleted is posted.
			if(mediaContentProviderUtil.downloadDriveDB(mContext, sDBPath, tmpPath)) {
				File dbFile = new File(tDBPath);
				File tmpFile = new File(tmpPath);
				tmpFile.renameTo(dbFile);
				if(localAPI.unTarFile(tDBPath, GlobalVariables.msAndroidInternalPath+"/WiFiDAS")) {
					
				}
			}else {
				File tmpFile = new File(tmpPath);
				tmpFile.delete();
			}
			
			mUIHandler.post(DownloadDBCompleted);
		}		
	};
	
	private Runnable DownloadDBCompleted = new Runnable() {
		@Override
		public void run() {
			// Re-reads the root ID from the new database and resets isFirstRun so the drive path
			// is rebuilt on the next status update.
			miDriveRootFolderID = mediaContentProviderUtil.getRootFolderID();

			isFirstRun = true;				
			getFileList();
		}
	};
	
	private Runnable getDriveList = new Runnable() {

		@Override
		public void run() {			
			// Nothing to fetch in drive mode; posts the UI refresh after dropping queued repeats.
			mThreadHandler.removeCallbacks(getDriveList);
			
			mUIHandler.post(UpdateAdapter);
		}
	};
	
	private Runnable UpdateAdapter = new Runnable() {
		@Override
		public void run() {
			// Runs on the UI thread after every load step; dismisses progress and re-queries the
			// adapter with the current folder ID (drive ID, 0 at local "/", else the path hash),
			// search key, sort and filter.
			if(mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			
			if(GlobalVariables.mbIsDrive)
				mAdapter.refresh(miDriveNowFolderID, mSearchKey, getSortOrder(mSortBy, mSortDir), mFilterBy);
			else {
				int miLocalNowFolderID = 0;
				if(!msLocalNowPath.equals("/"))
					miLocalNowFolderID = msLocalNowPath.hashCode();
				mAdapter.refresh(miLocalNowFolderID, mSearchKey, getSortOrder(mSortBy, mSortDir), mFilterBy);
			}
			
			updateNowFolderStatus();
			
			txt_Empty.setText(R.string.default_list_empty);
			
			isLoading = false;
			isDestroyView = false;
			
			// Posted separately so index refresh and scroll-back run after the adapter has
			// changed.
			mUIHandler.post(UpdateIndex);
		}
	};
	
	private Runnable UpdateIndex = new Runnable() {

		@Override
		public void run() {
			mIndexAdapter.refresh(getIndexFormCursor(mAdapter.getCursor()));
						
			// After going up, selects the row of the folder just left.
			if(isRunPreviousFolder) {
				isRunPreviousFolder = false;
				grid_List.setSelection(getFolderPOS(nowFolderName));
			}
		}
	};
	
	/**
	 * Recomputes msParentPath and the title from the current location, then updates copy-paste
	 * state, the create-folder button and the header buttons.
	 */
	private void updateNowFolderStatus() {
		String nowFolderName = getString(R.string.title_file);
		
		if(GlobalVariables.mbIsDrive) {
			// A drive folder counts as below the top only when its ID is greater than both the
			// home and root IDs.
			if(miDriveNowFolderID > miDriveHomeFolderID && miDriveNowFolderID > miDriveRootFolderID) {
				msParentPath = ""+miDriveNowFolderID;
				nowFolderName = mediaContentProviderUtil.getFolderName(miDriveNowFolderID);
			}else {
				msParentPath = "";
				nowFolderName = getString(R.string.title_file);
				if(isFirstRun) {
					isFirstRun = false;
					
					String folderName = mediaContentProviderUtil.getFolderName(miDriveNowFolderID);
					if(!folderName.equals(""))
						msDriveNowPath = msDriveHomePath+"/"+folderName;
				}
			}
		}else {			
			if(msLocalNowPath.equals(msLocalHomePath)) {
				msParentPath = "";
				nowFolderName = getString(R.string.title_file);
			}else if(msLocalNowPath.equals(GlobalVariables.msAndroidInternalPath) || msLocalNowPath.equals(GlobalVariables.msAndroidExternalPath) || msLocalNowPath.equals(GlobalVariables.msAndroidExternalPath2)) {
				// Storage roots sit directly under the local home, so home becomes their parent.
				msParentPath = msLocalHomePath;
				
				if(msLocalNowPath.equals(GlobalVariables.msAndroidInternalPath))
					nowFolderName = "Storage";
				else if(msLocalNowPath.equals(GlobalVariables.msAndroidExternalPath))
					nowFolderName = new File(GlobalVariables.msAndroidExternalPath).getName();
				else if(msLocalNowPath.equals(GlobalVariables.msAndroidExternalPath2))
					nowFolderName = new File(GlobalVariables.msAndroidExternalPath2).getName();
				
			}else {
				if(msLocalNowPath.lastIndexOf("/") >= 0) {
					// Example: "/storage/emulated/0/Music" gives parent "/storage/emulated/0" and
					// title "Music".
					msParentPath = msLocalNowPath.substring(0, msLocalNowPath.lastIndexOf("/"));
					
					File root_dir = new File(msLocalNowPath);	
					nowFolderName = root_dir.getName();						
				}else {
					msParentPath = "";
					nowFolderName = getString(R.string.title_file);
				}
			}
		}
		
		checkCopyPaste();
		checkRootPath();
		
		com_TitleBar.txt_TitleName.setText(nowFolderName);
		
		if(msParentPath.equals("")) {
			if(GlobalVariables.mbIsLargeLayout)
				com_TitleBar.img_HomeMenu.setVisibility(View.GONE);
			else
				com_TitleBar.img_HomeMenu.setVisibility(View.VISIBLE);
			com_TitleBar.img_Back.setVisibility(View.GONE);

			// With a single top-level entry, open it directly
			if(mAdapter.getCount() == 1) {
				if(GlobalVariables.mbIsDrive){
					if(miDriveNowFolderID == 0) {
						miDriveHomeFolderID = ((FinderData) mAdapter.getItem(0)).getFolderID();
						gotoNextFolder(miDriveHomeFolderID);
					}
				}else {
					if(msLocalHomePath.equals("/")){
						msLocalHomePath = mediaContentProviderUtil.getFolderPathByFolderId(((FinderData) mAdapter.getItem(0)).getFolderID());
						gotoNextFolder(msLocalHomePath);
					}
				}
			}
		}else {
			com_TitleBar.img_HomeMenu.setVisibility(View.GONE);
			com_TitleBar.img_Back.setVisibility(View.VISIBLE);
		}
	}
	
	private void checkRootPath() {
		// Same test as isRootPath; the create-folder button is disabled at the top level, and the
		// view is touched only when its state changes.
		if(msParentPath.equals("") && (!GlobalVariables.mbIsDrive && msLocalHomePath.equals("/") || (GlobalVariables.mbIsDrive && msDriveNowPath.equals("/media")))) {
			if(com_ActionBar.img_ActionCreate.isEnabled()) {
				com_ActionBar.img_ActionCreate.setEnabled(false);		
				com_ActionBar.img_ActionCreate.setImageResource(R.drawable.ic_action_create_folder_b);	
			}
		}else {
			if(!com_ActionBar.img_ActionCreate.isEnabled()) {
				com_ActionBar.img_ActionCreate.setEnabled(true);
				com_ActionBar.img_ActionCreate.setImageResource(R.drawable.ic_action_create_folder);
			}
		}
	}
	
	private Runnable createNewFolderFail = new Runnable() {
		@Override
		public void run() {
			// Dismisses progress and shows a failure toast; the list is left unchanged.
			if(mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			
			ShowToast.Short(mContext, getString(R.string.toast_create_folder_fail));
		}
	};
	
	private Runnable createNewFolderSuccessful = new Runnable() {
		@Override
		public void run() {
			// Dismisses progress, shows a success toast and reloads so the new folder appears.
			if(mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			
			ShowToast.Short(mContext, getString(R.string.toast_create_folder_success));
			
			reload(false);
		}
	};
	// ]]Queries/Load data group
}
