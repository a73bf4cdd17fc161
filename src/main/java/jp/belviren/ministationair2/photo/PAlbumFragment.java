/*
 * Shows the photo albums as a grid through PAlbumAdapter and hands the tapped album to the
 * activity callback. Loading runs on mThreadHandler: on a drive it first downloads the photo
 * database into place, otherwise it goes straight on; both paths then post UpdateAdapter to
 * mUIHandler, which refreshes the adapter and clears isLoading. getAlbumList sets isLoading and
 * starts a load only when onResume or reload finds no cursor. The tapped position is saved in the
 * "save_pref_photo" preferences and read back on resume so the grid returns to it. Editing,
 * search, sorting and selection are stubs here.
 */
package jp.belviren.ministationair2.photo;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.base.BaseFragment;
import jp.belviren.ministationair2.data.model.CopyItem;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.GlobalVariables;

//========================================================================
/**
 * 写真ライブラリ ( Albums Fragment )
 *
 */
public class PAlbumFragment extends BaseFragment {

	//=========================================================================
	// Private変数
	//-------------------------------------------------------------------------
	private PAlbumAdapter mAdapter;							// アルバムアダプター

	//=====================================================================
	// Log出力
	//---------------------------------------------------------------------
	/** ログ出力用TAG */
	private final String TAG = PAlbumFragment.class.getSimpleName();
	/**
	 * Guards the DebugMessage calls in onResume and onDestroyView.
	 */
	private final boolean DEBUG = true;

	/**
	 * Position of the last tapped album, written to preferences by storePreferences.
	 */
	private int scrollIndex = 0;

	// ------------------------------------------------------------
	// Runnable
	//-------------------------------------------------------------
	private Runnable getLocalList = new Runnable() {
		public void run() {
			// Drops any copy of this runnable still queued, so a load posted twice runs once.
			mThreadHandler.removeCallbacks(getLocalList);

			// The grid is refreshed on the UI thread because adapter and view changes must not run
			// on the handler thread.
			mUIHandler.post(UpdateAdapter);
		}
	};
	//=====================================================================
	// getDriveList()
	//---------------------------------------------------------------------
	/**
	 * ドライブからDBを取得.
	 */
	private Runnable getDriveList = new Runnable() {
		public void run() {

			// The same preference file also holds the album and photo positions.
			SharedPreferences settings = mContext.getSharedPreferences("save_pref_photo",
				Context.MODE_PRIVATE);
			// Only the low 16 bits of the stored version are used, so a stored 0x10003 is sent as
			// 3.
			int iDBVersion = settings.getInt("save_now_photo_db_version", 0) & 0xffff;
			long iDBSize = settings.getLong("save_now_photo_db_size", 0);

			// The stored version and size go into the download URL request.
			String sDBPath = driveAPI.getDownloadDBURL(GlobalVariables.DBType.PHOTO, iDBVersion, iDBSize);
			// The download lands in a temporary file first, so the existing database is untouched
			// until the download succeeds.
			String tmpPath = GlobalVariables.msAndroidInternalPath + "/WiFiDAS/.Cache" + "/tempDB";
			String tDBPath = GlobalVariables.msAndroidInternalPath + "/WiFiDAS/qwifi_photo.sqlite";

			// ドライブ側からDBをダウンロードし、一時ファイルとして出力する
			if (mediaContentProviderUtil.downloadDriveDB(mContext, sDBPath, tmpPath)) {
				// DBダウンロードに成功
				File dbFile  = new File(tDBPath);
				// The old database is deleted first so the rename has no existing target.
				if (dbFile.exists()) {
					dbFile.delete();
				}
				File tmpFile  = new File(tmpPath);
				// The downloaded file takes the database path.
				tmpFile.renameTo (dbFile);
			} else {
				// 一時ファイルの削除
				File tmpFile  = new File(tmpPath);
				// A failed download leaves no partial temporary file behind.
				tmpFile.delete();
			}

			// Drops a queued duplicate of this load, as getLocalList does.
			mThreadHandler.removeCallbacks(getDriveList);

			// Runs whether or not the download succeeded, so the dialog is closed and isLoading is
			// cleared in both cases.
			mUIHandler.post(UpdateAdapter);
		}
	};
	// ------------------------------------------------------------
	// UpdateUI Runnable
	//------------------------------------------------------------
	private Runnable UpdateAdapter = new Runnable() {
		public void run() {

			// ダイアログを閉じる
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				// Closes the dialog opened by getAlbumList for drive loads.
				mProgressDialog.dismiss();
			}
			//-----------------------------------------------------
			// リスト更新
			mAdapter.refresh();
			// Restores the empty-list text that runChangeView and reload blank out while loading.
			txt_Empty.setText(R.string.default_list_empty);
			// From here isLoadingList reports false again.
			isLoading = false;
		}
	};

	// ---------------------------------------------------------------
	// PAlbumFragment() イベントインターフェイス
	//----------------------------------------------------------------
	@Override
	protected String[] getNowFolderPath() { return new String[] { "", "" }; }
	/**
	 * Reports the flag set by getAlbumList and cleared by UpdateAdapter.
	 */
	@Override
	protected boolean isLoadingList() { return isLoading; }
	/**
	 * From here to getSelectedItems, most overrides do nothing or return 0, false or null, because
	 * the album grid has no edit, search, sort or selection behaviour.
	 */
	@Override
	protected void setEditMode() {}
	@Override
	protected void clearSearchList() {}
	@Override
	protected void refreshSearchList() {}
	@Override
	protected void refreshList() { mUIHandler.post(UpdateAdapter); }
	/**
	 * Scroll and fling state are passed through to the adapter.
	 */
	@Override
	protected void setScrollFlag(boolean isScroll) { mAdapter.setScrollFlag(isScroll); }
	@Override
	protected void setFlingFlag(boolean isFling) { mAdapter.setFlingFlag(isFling);	}
	@Override
	protected void setCheckedChanged(int index) {}
	@Override
	protected int getSelectedCount() { return 0; }
	@Override
	protected int getSelectedAudioCount() { return 0; }
	@Override
	protected void changeDisplayStyle() {}
	@Override
	protected int getSortDialogItemsArray() { return 0; }
	@Override
	protected void refreshSortList(int index) {}
	@Override
	protected boolean isRootPath() { return false; }
	@Override
	protected void grid_OnItemClick(int position) {
		// Saves the position before the callback so it is stored even if the callback replaces
		// this fragment.
		scrollIndex = position;
		// シェアードプリファレンスに保存
		storePreferences();
		// The adapter item for the tapped position is what the callback receives as the chosen
		// album.
		mCallback.onCategorySelected(GlobalVariables.Category.PHOTO, mAdapter.getItem(position));
	}
	@Override
	protected boolean grid_OnItemLongClick(int posiotion) { return false; }
	@Override
	protected void runCreateNewFolder(String sNewFolder) {}
	@Override
	protected ArrayList<CopyItem> getSelectedItems() { return null; }

	//=====================================================================
	// runChangeView()
	//---------------------------------------------------------------------
	/**
	 * グリッド表示設定.
	 */
	@Override
	public void runChangeView() {
		// Blank while the grid is set up, so the empty message does not flash before data arrives.
		txt_Empty.setText("");

		// Grid形式
		int iGridColumnCount = getResources().getInteger(R.integer.album_waterfall_num_columns);
		// The column count comes from a resource, so it can differ by screen configuration.
		grid_List.setNumColumns(iGridColumnCount);
		grid_List.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.palvum_vertical_spacing));
	}

	//=====================================================================
	// closeEditMenu()
	//---------------------------------------------------------------------
	/**
	 * 編集メニュー閉じる.
	 */
	@Override
	public void closeEditMenu() {}

	//=====================================================================
	// getSelectedItems()
	//---------------------------------------------------------------------
	/**
	 * 選択ファイル取得.
	 */
	@Override
	protected void getSelectedItems(int actionId) {}

	//=====================================================================
	// reload()
	//---------------------------------------------------------------------
	/**
	 * リロード
	 */
	@Override
	public void reload(boolean isRoot) {
		// Blank until UpdateAdapter restores the empty message.
		txt_Empty.setText("");

		// The current cursor is dropped first; a new list is loaded only if the adapter then
		// reports none.
		mAdapter.clearCursor();
		// photoCursor
		if (mAdapter.getCursor() == null) {
			getAlbumList();
		}
	}

	//=====================================================================
	// setTopBarTitle()
	//---------------------------------------------------------------------
	/**
	 * 上部Titleバーメッセージ設定.
	 * @param title
	 */
	@Override
	public void setTopBarTitle(String title) {

		// On large layouts the home menu button is hidden; on other layouts it is shown.
		if (GlobalVariables.mbIsLargeLayout) {
			// ホームメニューボタン
			com_TitleBar.img_HomeMenu.setVisibility(View.GONE);
		} else {
			// ホームメニューボタン
			com_TitleBar.img_HomeMenu.setVisibility(View.VISIBLE);
		}

		// 戻るボタン 表示しない
		com_TitleBar.img_Back.setVisibility(View.GONE);
		// 表示テキスト
		com_TitleBar.txt_TitleName.setText(R.string.title_album);
		// 検索
		com_TitleBar.img_Search.setVisibility(View.GONE);
		// 編集
		com_TitleBar.img_Edit.setVisibility(View.GONE);
		// オプション 表示しない
		com_TitleBar.img_Option.setVisibility(View.GONE);
		// サブメニューバー消す
		com_ActionBar.setVisibility(View.GONE);
		// 編集バー消す
		com_EditBottomBar.setVisibility(View.GONE);
	}


	//=====================================================================
	// onResume()
	//---------------------------------------------------------------------
	/**
	 * onResume
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (DEBUG) DebugMessage.i(TAG, ":: onResume()");
		// The first resume, or a resume after onDestroyView, loads the list; otherwise the
		// existing cursor is only redrawn.
		if (mAdapter.getCursor() == null) {
			getAlbumList();
		} else {
			mUIHandler.post(UpdateAdapter);
		}
		// シェアードプリファレンスから取得
		getPreviousPos();
	}

	//=====================================================================
	// onDestroyView()
	//---------------------------------------------------------------------
	/**
	 * onDestroyView
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (DEBUG) DebugMessage.i(TAG, ":: onDestroyView()");
		// Releases the adapter cursor along with the view; the next onResume then sees no cursor
		// and reloads.
		mAdapter.closeCursor();
	}

	//=====================================================================
	// initialize()
	//---------------------------------------------------------------------
	/**
	 * 初期化.
	 */
	@Override
	protected void initialize() {
		// The title argument is ignored; the title text is always the album string.
		setTopBarTitle("");

		// Adapter
		mAdapter = new PAlbumAdapter(mContext);
		// set Adapter for GridView
		grid_List.setAdapter(mAdapter);

		// Change List View
		runChangeView();
	}

	//=====================================================================
	// getBundleData()
	//---------------------------------------------------------------------
	/**
	 * 渡されたデータ取得.
	 */
	@Override
	public void getBundleData() {}

	//=====================================================================
	// restorePreferences()
	//---------------------------------------------------------------------
	/**
	 * Preference リストア
	 */
	@Override
	public void restorePreferences() {}

	//=====================================================================
	// storePreferences()
	//---------------------------------------------------------------------
	/**
	 * Preference ストア
	 */
	@Override
	public void storePreferences() {
		// シェアードプリファレンスに保存
		SharedPreferences settings = mContext.getSharedPreferences("save_pref_photo", Context.MODE_PRIVATE);
		// Choosing an album also resets the saved photo position to 0. commit writes
		// synchronously, so the value is on disk before the callback runs.
		settings.edit()
		.putInt("save_now_palbum_position", scrollIndex)
		.putInt("save_now_photo_position", 0)
		.commit();
	}

	//=====================================================================
	// getPreviousPos()
	//---------------------------------------------------------------------
	/**
	 * 保存された表示位置を復元.
	 */
	private void getPreviousPos() {
		// シェアードプリファレンスから取得
		SharedPreferences settings = mContext.getSharedPreferences("save_pref_photo", Context.MODE_PRIVATE);
		// Defaults to 0, so the first run starts at the top of the grid.
		int iIndex = settings.getInt("save_now_palbum_position", 0);

		grid_List.setSelection(iIndex);
	}

	//=====================================================================
	// getAlbumList()
	//---------------------------------------------------------------------
	/**
	 * アルバムリスト取得.
	 */
	private void getAlbumList() {
		// Set before posting, so isLoadingList is already true while the load is queued.
		isLoading = true;
		// Drive loads need the database download and can take longer, so only this path shows the
		// progress dialog.
		if (GlobalVariables.mbIsDrive) {
			// The show call is skipped if the dialog is already visible or does not exist.
			if (mProgressDialog != null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			mThreadHandler.post(getDriveList);
		} else {
			mThreadHandler.post(getLocalList);
		}
	}
}
