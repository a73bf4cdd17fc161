/*
 * Base class for the audio list screens: it inflates a shared layout, finds the bars, grid, index
 * grid and empty label, and attaches shared listeners before subclasses fill anything in.
 * onCreateView calls the subclass hooks in a fixed order: restorePreferences, then initialize
 * through setInitialize, then getBundleData. When the activity callback supplies its own title
 * bar, that bar replaces the layout's one for all later calls. Choosing a tab closes edit and
 * search mode, quits the handler thread and asks the callback to show the matching audio category.
 */
package jp.belviren.ministationair2.audio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.base.BaseFragment;
import jp.belviren.ministationair2.component.FileBottomBar;
import jp.belviren.ministationair2.component.FileEditBottomBar;
import jp.belviren.ministationair2.component.FileEditTopBar;
import jp.belviren.ministationair2.component.FileTopBar;
import jp.belviren.ministationair2.component.TabBar;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.file.IndexAdapter;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.ShowDialog;
import jp.belviren.ministationair2.protocol.DriveAPI;

/**
 * Audio.Base: フラグメント基底 クラス.
 */
public abstract class AudioBaseFragment extends BaseFragment {
	private final String TAG = AudioBaseFragment.class.getSimpleName();
	private final boolean DEBUG = true;

	protected int mFragmentWidth;
	protected String[] tabStrings;
	protected TabBar tabBar;
	
	/** タブ インデックス 列挙型 */
	protected enum tabIndex {
		ARTIST,
		ALBUM,
		SONG,
		PLAYLIST,
		GENRE
	};
	
	/** タブ変更リスナ */
	private TabBar.OnCurrentTabChangedListener tabListener = new TabBar.OnCurrentTabChangedListener() {
		@Override
		public void onCurrentTabChanged(int index) {
			if (com_EditTopBar.getVisibility() == View.VISIBLE) {
				closeEditMenu();
			}
			if (com_TitleBar.edt_SearchKey.getVisibility() == View.VISIBLE) {
				closeSearchEdit();
			}
			
			// The handler thread is stopped before the callback switches category; an index
			// outside 0 to 4 only closes this fragment's work.
			closeFragment();
			if (index == 0) {
				mCallback.onCategorySelected(GlobalVariables.Category.ARTIST, null);
			} else if (index == 1) {
				mCallback.onCategorySelected(GlobalVariables.Category.MALBUM, null);
			} else if (index == 2) {
				mCallback.onCategorySelected(GlobalVariables.Category.SONG, null);
			} else if (index == 3) {
				mCallback.onCategorySelected(GlobalVariables.Category.PLAYLIST, null);
			} else if (index == 4) {
				mCallback.onCategorySelected(GlobalVariables.Category.GENRE, null);
			}
		}
	};

	/**
	 * 画面ビュー生成.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (DEBUG) DebugMessage.i(TAG, ":: onCreateView()");
		
		View convertView = findView(inflater, container);
		
		setListener();
		
		restorePreferences();
		setInitialize();
		getBundleData();
		
		return convertView;
	}

	/**
	 * ビューの取得.
	 */
	private View findView(LayoutInflater inflater, ViewGroup container) {
		// mContext is set first because the dialog and the subclass hooks called later use it.
		mContext = getActivity();
		driveAPI = new DriveAPI(protocol);
		
		View convertView = inflater.inflate(R.layout.fragment_base_audio,
											container, false);
		
		com_TitleBar = (FileTopBar) convertView.findViewById(R.id.com_TitleBar);
		// When the callback has its own title bar, the layout's bar is hidden and every later
		// title bar call, including listener setup, acts on the callback's bar.
		if (mCallback.getActionTitleBar() != null) {
			com_TitleBar.setVisibility(View.GONE);
			com_TitleBar = mCallback.getActionTitleBar();
		}
		
		com_EditTopBar = (FileEditTopBar) convertView.findViewById(R.id.com_EditTopBar);
		tabBar = (TabBar) convertView.findViewById(R.id.tabBar);
		grid_List = (GridView) convertView.findViewById(R.id.grid_List);
		grid_Index = (GridView) convertView.findViewById(R.id.grid_Index);
		txt_Empty = (TextView) convertView.findViewById(R.id.txt_Empty);
		com_ActionBar = (FileBottomBar) convertView.findViewById(R.id.com_ActionBar);
		com_EditBottomBar = (FileEditBottomBar) convertView.findViewById(R.id.com_EditBottomBar);
		
		mProgressDialog = ShowDialog.getAlertProgress(mContext, mContext.getString(R.string.dialog_progress_loading_wait));
		// The loading dialog cannot be cancelled, so it stays until code dismisses it.
		mProgressDialog.setCancelable(false);
		tabStrings = getResources().getStringArray(R.array.audio_tabstrings);
		
		return convertView;
	}

	/**
	 * リスナ イベント.
	 */
	private void setListener() {
		// All buttons share img_OnClickListener, which must tell them apart by the view clicked.
		com_TitleBar.img_HomeMenu.setOnClickListener(img_OnClickListener);
		com_TitleBar.img_Back.setOnClickListener(img_OnClickListener);
		com_TitleBar.img_Edit.setOnClickListener(img_OnClickListener);
		com_TitleBar.img_Search.setOnClickListener(img_OnClickListener);
		com_TitleBar.img_Option.setOnClickListener(img_OnClickListener);

		com_EditTopBar.img_BackICON.setOnClickListener(img_OnClickListener);
		tabBar.setOnCurrentTabChangedListener(tabListener);
		
		com_ActionBar.img_ActionPaste.setOnClickListener(img_OnClickListener);
		com_ActionBar.img_ActionCreate.setOnClickListener(img_OnClickListener);
		com_ActionBar.img_ActionSort.setOnClickListener(img_OnClickListener);
		com_ActionBar.img_ActionFilter.setOnClickListener(img_OnClickListener);
		
		com_EditBottomBar.img_ActionDelete.setOnClickListener(img_OnClickListener);
		com_EditBottomBar.img_ActionCopy.setOnClickListener(img_OnClickListener);
		com_EditBottomBar.img_ActionAddToPlaylist.setOnClickListener(img_OnClickListener);
		com_EditBottomBar.img_ActionSend.setOnClickListener(img_OnClickListener);
		com_EditBottomBar.img_ActionOpen.setOnClickListener(img_OnClickListener);
		com_EditBottomBar.img_ActionOption.setOnClickListener(img_OnClickListener);
		
		grid_List.setOnItemClickListener(grid_OnItemClickListener);
		grid_List.setOnItemLongClickListener(grid_OnItemLongClickListener);
		grid_List.setOnScrollListener(grid_OnScrollListener);
		grid_Index.setOnItemClickListener(gridIndex_OnItemClickListener);
	}

	/**
	 * 初期化.
	 */
	private void setInitialize() {
		mIndexAdapter = new IndexAdapter(mContext);
		grid_Index.setAdapter(mIndexAdapter);
		
		// The subclass creates its list adapter here, after the index grid's adapter is set.
		initialize();
		
		// The grid shows txt_Empty whenever its adapter is empty; subclasses set that label's
		// text.
		grid_List.setEmptyView(txt_Empty);
		setTabLayout();
	}
	
	/**
	 * レイアウト初期化.
	 */
	protected void setTabLayout() {
		int iHeadlinesWidth = 0;
		
		if (GlobalVariables.mbIsLargeLayout) {
			iHeadlinesWidth = getResources().getDimensionPixelSize(R.dimen.fragment_headlines_width);
		}
		
		// On large layouts the headlines panel width is subtracted; for example, a 1280-pixel
		// screen with a 400-pixel panel gives a 880-pixel tab bar.
		mFragmentWidth = GlobalVariables.miScreenWidth - iHeadlinesWidth;
		tabBar.setTabBarWidth(mFragmentWidth);
	}
	
	/**
	 * フラグメント終了.
	 */
	protected void closeFragment() {
		// Stops the background HandlerThread's looper; the tab listener calls this before
		// switching to another category.
		mHandlerThread.quit();
	}
}
