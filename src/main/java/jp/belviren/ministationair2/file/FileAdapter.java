/*
 * Feeds a list or grid of files from a database cursor that refresh obtains through
 * MediaContentProviderUtil. getView binds each row with its name, date and size, a type icon and,
 * when the list is not flinging, a Picasso thumbnail. In edit mode the adapter keeps the selected
 * rows in a SparseIntArray, keyed by position with the file ID as the value. It also keeps a
 * running count of selected audio files and pushes the selection count to the FileFragment it
 * looks up by tag. The selection can be turned into FileData, AudioData or CopyItem lists for
 * later actions. Positions are cursor rows, so a selection only stays meaningful while the cursor
 * is unchanged.
 */
package jp.belviren.ministationair2.file;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.data.model.AudioData;
import jp.belviren.ministationair2.data.model.CopyItem;
import jp.belviren.ministationair2.data.model.FileData;
import jp.belviren.ministationair2.data.model.FinderData;
import jp.belviren.ministationair2.data.provider.MediaContentProviderUtil;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.GlobalVariables.FileType;
import jp.belviren.ministationair2.global.GlobalVariables.FilterBy;
import jp.belviren.ministationair2.protocol.DriveAPI;

public class FileAdapter  extends BaseAdapter {
	
	/**
	 * Source of every cursor and row object the adapter reads.
	 */
	protected MediaContentProviderUtil mediaContentProviderUtil = new MediaContentProviderUtil();
	/**
	 * Null until refresh runs; getCount treats a null or closed cursor as zero rows.
	 */
	private Cursor cursorFile = null;

	/**
	 * Looked up once in the constructor, so the context must be a FragmentActivity that already
	 * holds a fragment tagged "fileFragment". Edit-mode methods call it to show the selection
	 * count.
	 */
	private final FileFragment fileFragment;
	
	private Context mContext;
	
	/**
	 * While true, getView skips thumbnail loading and shows only the default icons.
	 */
	private boolean mIsFling = false;			//スクロールリストのフリング状態を表すフラグ
	private boolean mIsEditMode = false;		//編集モードフラグ
	/**
	 * Decides which layout getView inflates; recycled rows built for the other style are inflated
	 * again.
	 */
	private boolean mbIsGridStyle = false;		//GridStyleのフラグ
	
	/**
	 * A key counts as selected when get returns nonzero, since get gives 0 for keys that are
	 * absent.
	 */
	private SparseIntArray selectedIndex = new SparseIntArray();	//選択インデックスのリスト
	
	/**
	 * Kept in step by setCheckedChanged and setSelectedArray, and reset to 0 when edit mode ends.
	 */
	private int miSelectedAudioCount = 0;		//選択している音楽ファイル数
	
	public FileAdapter(Context context) {
		mContext = context;
		fileFragment = (FileFragment) (((FragmentActivity)context).getSupportFragmentManager().findFragmentByTag("fileFragment"));
	}
	
	/** リソースの開放 */
	public void closeCursor() {
		// Only closes the cursor; the reference stays, and getCount reports 0 for a closed cursor.
		if (cursorFile != null) cursorFile.close();		//Cursorの解放
	}
	
	/** Cursorのクリア */
	public void clearCursor() {
		// The cursor is dropped without being closed, so closeCursor must come first if it is to
		// be released.
		if (cursorFile != null) cursorFile = null;       //リストを消して、
		notifyDataSetChanged();							//リストを更新する
	}
	
	/** Cursor */
	public Cursor getCursor() {
		return cursorFile;
	}
	
	/** Photo Player カーソルの取得 */
	public Cursor getPhotoPlayerCursor(int folderID, String hostKey, String filterStr)
	{
		return mediaContentProviderUtil.getPhotoCursorFormFile(folderID, hostKey, filterStr);
	}
	
	/** Audio Player カーソルの取得 */
	public Cursor getAudioPlayerCursor(int folderID, String hostKey, String filterStr)
	{
		return mediaContentProviderUtil.getAudioCursorFormFile(folderID, hostKey, filterStr);
	}
	
	/** Video Player カーソルの取得 */
	public Cursor getVideoPlayerCursor(int folderID, String hostKey, String filterStr)
	{
		return mediaContentProviderUtil.getVideoCursorFormFile(folderID, hostKey, filterStr);
	}
	
	/** カーソルの取得・更新 */
	public void refresh(int folderID, String hostKey, String filterStr, FilterBy filterBy)
	{
		// The old cursor is closed before it is replaced.
		if (cursorFile != null && !cursorFile.isClosed()) cursorFile.close();
		cursorFile = mediaContentProviderUtil.getFileCursor(folderID, hostKey, filterStr, filterBy);
		notifyDataSetChanged();
	}
	
	/** データ更新 */
	public void update() {
		notifyDataSetChanged();
	}
	
	/** スクロールフラグの更新 */
	public void setScrollFlag(boolean isScroll)
	{
		//スクロール中ならこっちが優先でここでは何もしない
		//スクロールし終わったときだけ更新
		if(!isScroll) notifyDataSetChanged();
	}
		
	/** フリンクフラグのセット */
	public void setFlingFlag(boolean flag) {
		mIsFling = flag;
	}
	
	/** Styleのセット Grid or List */
	public void setStyle(boolean isGridStyle) {
		mbIsGridStyle = isGridStyle;
	}

	
	//##########  編集モード  ##########
	
	/** 編集モードフラグのセット・取得 */
	public void setEditMode(boolean flag) {
		
		// Entering edit mode reports whatever selection is already held, such as one restored
		// through setSelectedArray.
		mIsEditMode = flag;
		notifyDataSetChanged();
		
		//Edit Modeをセット
		if(mIsEditMode) {
			//Fragmentのタイトルのセット
			fileFragment.updateSelectCount(getSelectedCount());
		}
		//Edit Modeを解除
		else {
			selectedIndex.clear();	//選択を空にする
			miSelectedAudioCount = 0;
		}
	}
	
	public boolean getEditMode() {
		return mIsEditMode;
	}
	/** 編集モードにおいてリストにチェックを付ける処理 */
	public void setCheckedChanged(int position) {
		
		// Read before toggling so that the file type decides whether the audio count moves. For
		// example, tapping row 3 holding audio file ID 42 stores 3→42 and raises the audio count
		// to 1. Tapping it again deletes key 3 and brings the count back to 0.
		FileData fileDate = (FileData) mediaContentProviderUtil.getFileDataFromCursor(cursorFile, position);
		
		//選択チェックからはずす
		if(selectedIndex.get(position) != 0) {
			selectedIndex.delete(position);
			//さらに音楽ファイルの場合は選択数を減らす
			if(fileDate.getType() == FileType.AUDIO) {
				miSelectedAudioCount--;
			}
		//選択チェックにつける
		}else {
			selectedIndex.put(position, fileDate.getID());		//位置をキー、ファイルIDを値として登録
			//さらに音楽ファイルの場合は選択数を増やす
			if(fileDate.getType() == FileType.AUDIO) {
				miSelectedAudioCount++;
			}
		}
		
		notifyDataSetChanged();
	    //タイトルのファイル選択数更新
		fileFragment.updateSelectCount(getSelectedCount());
	}
	
	/** 選択数を取得 */
	public int getSelectedCount() {
		return selectedIndex.size();
	}
	
	/** 選択インデックスのセット */
	public void setSelectedArray(SparseIntArray array) {
		// Cloned so that later changes by the caller to its own array don't alter this adapter's
		// selection.
		selectedIndex = array.clone();
		
		//選択している音楽ファイル数を数え直す
		miSelectedAudioCount = 0;
		// The passed array holds no type information, so the audio count is rebuilt from the
		// cursor. Keys at or beyond getCount stay selected but are not counted as audio.
		for (int i = 0; i < selectedIndex.size(); i++) {
			int position = selectedIndex.keyAt(i);
			if (position < getCount() && ((FileData) getItem(position)).getType() == FileType.AUDIO) {
				miSelectedAudioCount++;
			}
		}
		
	    //タイトルのファイル選択数更新
		fileFragment.updateSelectCount(getSelectedCount());
	}
	
	/** 選択インデックスのゲッター */
	public SparseIntArray getSelectedArray() {
		// Returns the adapter's own array, so changes made through it bypass the audio count and
		// the fragment update.
		return selectedIndex;
	}
	
	/** 現在のフォルダパスと選択アイテム情報を含むFileDataを取得 */
	public ArrayList<Object> getSelectedItems(String dirPath) {
		
		ArrayList<Object> items = new ArrayList<Object>();

		// Keys are visited in ascending position order, so the output follows row order.
		for (int i = 0; i < selectedIndex.size(); i++) {
			FileData fileData = (FileData)getItem(selectedIndex.keyAt(i));
			// Sets a full path on the row object; for example, "/music" and "a.mp3" give
			// "/music/a.mp3".
			fileData.setPath(dirPath + "/" + fileData.getName());
			items.add( fileData );
		}
		return items;
	}
	
	/** 選択アイテムのAudioDataのリストを取得 */
	public ArrayList<Object> getSelectedAudioItems() {
		
		ArrayList<Object> items = new ArrayList<Object>();

		for (int i = 0; i < selectedIndex.size(); i++) {
			// Rows whose AudioData reports folder ID -1 are left out; kept rows are read from the
			// cursor a second time when added.
			AudioData tempDate = getAudioItem(selectedIndex.keyAt(i));
			if(tempDate.getFolderID() != -1)
			{
				items.add( getAudioItem(selectedIndex.keyAt(i)));
			}
		}

		return items;
	}
	
	/** 指定位置のAudioDataを取得 */
	public AudioData getAudioItem(int position) {
		return mediaContentProviderUtil.getAudioDataFromFileCursor(cursorFile, position);
	}
	
	/** 現在のフォルダパスと選択アイテム情報を含むCopyFileDataを取得 */
	public ArrayList<CopyItem> getSelectedCopyItems(String dirPath) {
		
		ArrayList<CopyItem> items = new ArrayList<CopyItem>();

		for (int i = 0; i < selectedIndex.size(); i++) {
			// For folders, the folder ID replaces the file ID and isFolder is set. Drive items
			// take their source path from a download URL built from that ID and the type value.
			// Local photos, audio and video take the media path looked up by file ID, and anything
			// else takes dirPath joined with the name. That path is passed as both source fields,
			// and the target path is left empty.
			FileData fileData = (FileData)getItem(selectedIndex.keyAt(i));
			
			//フォルダかどうかのフラグ
			boolean isFolder = false;
			//ファイルID	フォルダの場合はフォルダのIDを入れる
			int usfID = fileData.getID();
			//ファイルパス etc.
			String srcPath = "";

			//フォルダの場合
			if(fileData.getType() == FileType.FOLDER) {
				//フォルダのID
				usfID = fileData.getFolderID();
				//フォルダのフラグ
				isFolder = true;
			}
			
			//ドライブ or ローカル
			if(fileData.isDrive()) { srcPath = DriveAPI.getDownloadURLById(usfID, fileData.getType().getValue()); }
			else
			{
				//ファイルタイプを判別して分岐
				if(fileData.getType() == FileType.PHOTO) srcPath = mediaContentProviderUtil.getPhotoPathById(fileData.getID());
				else if(fileData.getType() == FileType.AUDIO) srcPath = mediaContentProviderUtil.getSongPathById(fileData.getID());
				else if(fileData.getType() == FileType.VIDEO) srcPath = mediaContentProviderUtil.getVideoPathById(fileData.getID());
				else srcPath = dirPath + "/" + fileData.getName();
			}
			
			//CopyItemを生成
			CopyItem item = new CopyItem(
					isFolder					//フォルダかどうか
					,fileData.isDrive()			//ドライブ内かどうか
					,usfID						//ファイルID
					,fileData.getName()			//ファイル名
					,srcPath					//コピー元パス
					,srcPath					//コピー元ファイルのフルパス
					,""							//TargetFullPath は空
					,fileData.getType()			//種類
			);
			
			//選択をリストに追加
			items.add( item );
		}
		return items;
	}
	
	/** 選択されている音楽ファイル数を返す */
	public int getSelectedAudioCount() {
		return miSelectedAudioCount;
	}
	
	//##########  リストのセック  ##########
	
	@Override
	public int getCount() {
		// Reports 0 both before refresh and after closeCursor, which keeps the list empty rather
		// than reading a closed cursor.
		if (cursorFile != null && !cursorFile.isClosed())	return cursorFile.getCount();
		else return 0;
	}

	@Override
	public Object getItem(int position) {
		// Builds a new data object from the cursor row on each call; callers cast it to FileData
		// or FinderData.
		return mediaContentProviderUtil.getFileDataFromCursor(cursorFile, position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so IDs name rows rather than files and shift whenever
		// the cursor changes.
		return position;
	}
	
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		ViewHolder holder;

		// A fresh row inflates the layout for the current style and caches its child views in a
		// ViewHolder stored as the view's tag.
		if (convertView == null) {

			holder = new ViewHolder();

			if(mbIsGridStyle) {
				holder.isGrid = true;
				convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_file, null);
			}else {
				holder.isGrid = false;
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_file, null);
			}
			holder.img_FileCheck = (ImageView) convertView.findViewById(R.id.img_FileCheck);
			holder.img_FileIcon = (ImageView) convertView.findViewById(R.id.img_FileIcon);
			holder.txt_FileName = (TextView) convertView.findViewById(R.id.txt_FileName);
			holder.txt_FileDate = (TextView) convertView.findViewById(R.id.txt_FileDate);
			holder.txt_FileSize = (TextView) convertView.findViewById(R.id.txt_FileSize);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();			//Viewホルダーのステータスのタグを取得
			// A recycled row built for the other style is discarded and a new one is inflated, so
			// a setStyle change takes effect as rows are reused.
			if(mbIsGridStyle != holder.isGrid) {
				holder = new ViewHolder();
				if(mbIsGridStyle) {
					holder.isGrid = true;
					convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_file, null);
				}else {
					holder.isGrid = false;
					convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_file, null);
				}
				holder.img_FileCheck = (ImageView) convertView.findViewById(R.id.img_FileCheck);
				holder.img_FileIcon = (ImageView) convertView.findViewById(R.id.img_FileIcon);
				holder.txt_FileName = (TextView) convertView.findViewById(R.id.txt_FileName);
				holder.txt_FileDate = (TextView) convertView.findViewById(R.id.txt_FileDate);
				holder.txt_FileSize = (TextView) convertView.findViewById(R.id.txt_FileSize);
				convertView.setTag(holder);
			}

		}

		// Guards against the cursor being closed or shrunk between getCount and binding; a row
		// that fails the check is returned with its old contents.
		if(!cursorFile.isClosed() && position < cursorFile.getCount()) {
			FinderData fileData = (FinderData)getItem(position);

			holder.txt_FileName.setText(fileData.getName());
			holder.txt_FileDate.setText(fileData.getDateString());
			holder.txt_FileSize.setText(fileData.getSizeString());

			// A recycled list row may still carry GONE from a folder row, so the size view is made
			// visible again before the type switch.
			if (!mbIsGridStyle) {
				// リストの場合
				// フォルダのときだけ非表示
				holder.txt_FileSize.setVisibility(View.VISIBLE);
			}

			// Cancels any pending thumbnail load aimed at this recycled ImageView so that it can't
			// overwrite the icon for the new row.
			Picasso.with(mContext).cancelRequest(holder.img_FileIcon);

			// Clears any rotation a photo row may have left; setRotation needs API 11, hence the
			// version check.
			if(Build.VERSION.SDK_INT > 10) holder.img_FileIcon.setRotation(0.0f);

			switch (fileData.getType()) {
			case FOLDER:
				// Folders show no size, and in list style the size view is hidden entirely.
				holder.txt_FileSize.setText("");
				if (!mbIsGridStyle) {
					// リストの場合
					// フォルダのときだけ非表示
					holder.txt_FileSize.setVisibility(View.GONE);
				}
				holder.img_FileIcon.setImageResource(R.drawable.default_folder);
				break;
			case DOCUMENT:
				holder.img_FileIcon.setImageResource(R.drawable.default_document);
				break;
			case AUDIO:
				holder.img_FileIcon.setImageResource(R.drawable.default_audio);
				// During a fling only the default icon is shown; setScrollFlag(false) redraws the
				// rows so that thumbnails load once scrolling stops.
				if (!mIsFling) {
					String songThumb = fileData.getThumbPath(mContext);
					// An empty thumbnail path keeps the default icon, and the placeholder and
					// error images are that same icon.
					if(!songThumb.equals("")) Picasso.with(mContext).load(songThumb).placeholder(R.drawable.default_audio).error(R.drawable.default_audio).into(holder.img_FileIcon);
				}
				break;
			case VIDEO:
				holder.img_FileIcon.setImageResource(R.drawable.default_video);
				if (!mIsFling) {
					String videoThumb = fileData.getThumbPath(mContext);
					if(!videoThumb.equals("")) Picasso.with(mContext).load(videoThumb).placeholder(R.drawable.default_video).error(R.drawable.default_video).into(holder.img_FileIcon);
				}
				break;
			case PHOTO:
				holder.img_FileIcon.setImageResource(R.drawable.default_photo_ios);	//デフォルトアイコンのセット
				if (!mIsFling) {
					String photoThumb = fileData.getThumbPath(mContext);
					if (!photoThumb.equals("")) {
						// Turns the icon view by the orientation the media lookup returns for this
						// photo ID.
						if (Build.VERSION.SDK_INT > 10) holder.img_FileIcon.setRotation(mediaContentProviderUtil.getPhotoOrientationById(fileData.getID()));
						Picasso.with(mContext).load(photoThumb).placeholder(R.drawable.default_photo_ios).error(R.drawable.default_photo_ios).into(holder.img_FileIcon);
					}
				}
				break;
			// Any other type falls back to the document icon.
			default:
				holder.img_FileIcon.setImageResource(R.drawable.default_document);
				break;
			}

			if (mIsEditMode) {
				// 編集モードのチェックボックスの表示
				holder.img_FileCheck.setVisibility(View.VISIBLE);
				// The same nonzero test as in setCheckedChanged decides between the checked and
				// unchecked image.
				if (selectedIndex.get(position) != 0) {
					holder.img_FileCheck.setImageResource(R.drawable.ic_action_selected);
				} else {
					holder.img_FileCheck.setImageResource(R.drawable.ic_action_unselected);
				}
			} else {
				holder.img_FileCheck.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
	
	/**
	 * Caches a row's child views; isGrid records which layout the row was inflated from, so
	 * getView can tell when the row can't be reused.
	 */
	private class ViewHolder {
		
		boolean isGrid = false;
		
		ImageView img_FileCheck;		//編集モードのチェック
		ImageView img_FileIcon;			//画像
		TextView txt_FileName;			//ファイル名
		TextView txt_FileDate;			//更新日
		TextView txt_FileSize;			//サイズ
	}
}
