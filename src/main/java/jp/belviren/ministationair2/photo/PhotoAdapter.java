/*
 * Supplies the cells of the photo grid from a Cursor that refresh(albumName) gets from
 * MediaContentProviderUtil. Each row becomes a PhotoData for display, selection and copy items.
 * Selected positions live in selectedIndex, which maps a position to its file id, and every change
 * to them is reported to the PhotoFragment found by tag in the constructor. The cursor is closed
 * on replace or clear unless it is the one held by PhotoPlayerDataCenter.playerCursor. While a
 * photo scan is running, thumbnail loading is skipped during a fling and the grid is redrawn when
 * scrolling stops.
 */
package jp.belviren.ministationair2.photo;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.photo.player.PhotoPlayerDataCenter;
import jp.belviren.ministationair2.data.model.CopyItem;
import jp.belviren.ministationair2.data.model.PhotoData;
import jp.belviren.ministationair2.data.provider.MediaContentProviderUtil;
import jp.belviren.ministationair2.global.GlobalVariables;

public class PhotoAdapter extends BaseAdapter {

	protected MediaContentProviderUtil mediaContentProviderUtil = new MediaContentProviderUtil();

	/**
	 * Used to inflate cells and to run Picasso loads.
	 */
	private Context	mContext;							//アダプタの持っているコンテキスト

	private Cursor cursorPhoto = null;

	private final PhotoFragment photoFragment;
	/**
	 * An absent key reads as 0, so a position counts as selected only when its stored file id is
	 * nonzero.
	 */
	private SparseIntArray selectedIndex = new SparseIntArray();

	/**
	 * Applied to every cell in getView, so all cells share the height given to setContentHeight.
	 */
	private AbsListView.LayoutParams mlpLayoutParams;
	private int miContentHeight = 0;
	private boolean mIsFling = false;
	private boolean mIsEditMode = false;

	// カーソルクローズ
	public void closeCursor() { if (cursorPhoto != null) cursorPhoto.close(); }

	// カーソルクリア
	public void clearCursor() {
		// A cursor handed to the photo player is left open for it.
		if (cursorPhoto != PhotoPlayerDataCenter.playerCursor)
			closeCursor();
		if (cursorPhoto != null) {
			cursorPhoto = null;
		}
		// The grid then reports a count of 0 until refresh supplies a new cursor.
		notifyDataSetChanged();
	}

	//カーソル取得
	public Cursor getCursor() {
		return cursorPhoto;
	}

	//リフレッシュ処理
	public void refresh(String albumName) {
		// A cursor handed to the photo player is left open for it.
		if (cursorPhoto != PhotoPlayerDataCenter.playerCursor)
			closeCursor();
		// Gives the photos of the given album.
		cursorPhoto = mediaContentProviderUtil.getPhotoCursor(albumName);
		notifyDataSetChanged();
	}

	//画像更新処理
	public void update() {
		notifyDataSetChanged();
	}

	public void setScrollFlag(boolean isScroll) {
		// Redraws only during a photo scan; when scrolling stops, the redraw loads the thumbnails
		// that were skipped during a fling.
		if (GlobalVariables.mbPhotoScanning == true) {
			if (isScroll == false) {
				// スクロールが落ちついた
				notifyDataSetChanged();
			}
		}
	}

	public void setFlingFlag(boolean isFling) {
		if (GlobalVariables.mbPhotoScanning == true) {
			// Outside a scan the flag is forced to false, so thumbnails always load.
			mIsFling = isFling;
		}else{
			mIsFling = false;
		}
	}

	//=====================================================================
	// 呼び出し処理
	//---------------------------------------------------------------------
	public PhotoAdapter(Context context) {
		mContext = context;
		// The context must be a FragmentActivity, or the cast throws; the fragment is looked up by
		// the tag "photoFragment".
		photoFragment = (PhotoFragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("photoFragment");
	}

	// ---------------------------------------------------------------
	//  Public API - Get プロパティ
	// ---------------------------------------------------------------
	/**
	 * setContentHeight
	 */
	public void setContentHeight(int height) {
		miContentHeight = height;
		// Cells fill the grid column width and take the given height, for example 300 px tall for
		// setContentHeight(300).
		mlpLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, miContentHeight);
	}

	public void setEditMode(boolean isEditMode) {
		mIsEditMode = isEditMode;
		notifyDataSetChanged();
		// Entering edit mode reports the current count; leaving it discards every selection.
		if (mIsEditMode) {
			// 選択数表示更新
			photoFragment.updateSelectCount(getSelectedCount());
		}else{
			// 選択数初期化
			selectedIndex.clear();
		}
	}

	// 編集モード取得
	public boolean getEditMode() { return mIsEditMode; }

	// 選択数状態の反転
	public void setCheckedChanged(int index) {
		// A second call on the same position removes the selection, so repeated taps toggle it.
		if (selectedIndex.get(index) != 0) {
			selectedIndex.delete(index);
		} else {
			selectedIndex.put(index, mediaContentProviderUtil.getFileIDFormCursor(cursorPhoto, index));
		}
		notifyDataSetChanged();
		photoFragment.updateSelectCount(getSelectedCount());
	}

	// 選択数を取得
	public int getSelectedCount() { return selectedIndex.size(); }

	// 選択アイテムリストをセット
	public void setSelectedArray(SparseIntArray list) {
		// The given instance is kept, not copied, so later changes through either reference are
		// shared.
		selectedIndex = list;
		photoFragment.updateSelectCount(getSelectedCount());
	}

	//選択アイテムリストを取得
	public SparseIntArray getSelectedArray() { return selectedIndex; }
	//選択アイテムリストを取得
	public ArrayList<Object> getSelectedItems() {
		ArrayList<Object> list = new ArrayList<Object>();
		// SparseIntArray keeps keys in ascending order, so selections made at 5 and then 2 come
		// back as items 2 then 5.
		for (int i = 0; i < selectedIndex.size(); i++) {
			list.add(getItem(selectedIndex.keyAt(i)));
		}
		return list;
	}

	// コピー予約用オブジェクトクラスの配列を取得(選択アイテム)
	public ArrayList<CopyItem> getSelectedCopyItems() {
		ArrayList<CopyItem> list = new ArrayList<CopyItem>();
		for (int i = 0; i < selectedIndex.size(); i++) {
			PhotoData item = (PhotoData)getItem(selectedIndex.keyAt(i));
			String sPath = item.getPath();
			// An item with an empty path gets its path looked up by id instead.
			if(sPath.equals("")) {
				sPath = mediaContentProviderUtil.getPhotoPathById(item.getID());
			}
			CopyItem objItem = new CopyItem(false, item.isDrive(), item.getID(), item.getName(),
				sPath, sPath, "", GlobalVariables.FileType.PHOTO);
			list.add(objItem);
		}
		return list;
	}

	// ===================================================================
	// getCount()
	// -------------------------------------------------------------------
	/**
	 * アダプタのカウント取得
	 *
	 * @return List members number.
	 */
	@Override
	public int getCount() {
		// A missing or closed cursor gives an empty grid instead of an error.
		if (cursorPhoto != null && cursorPhoto.isClosed() != true) {
			return cursorPhoto.getCount();
		} else {
			return 0;
		}
	}

	// ===================================================================
	// getItem()
	// -------------------------------------------------------------------
	/**
	 * アダプタのアイテム取得
	 *
	 * @param pos
	 *            List position.
	 * @return Selected item.
	 */
	@Override
	public Object getItem(int pos) {
		return mediaContentProviderUtil.getPhotoDataFormCursor(cursorPhoto, pos);
	}

	// ===================================================================
	// getItemId()
	// -------------------------------------------------------------------
	/**
	 * アダプタのアイテムID取得
	 *
	 * @param position
	 *            List position.
	 * @return Selected item ID.
	 */
	@Override
	public long getItemId(int position) {
		// The position itself serves as the id.
		return position;
	}

	// ===================================================================
	// getView()
	// -------------------------------------------------------------------
	/**
	 * アダプタのアイテムViewを取得
	 *
	 * @param position
	 *            List position.
	 * @return View.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new cell is inflated only when there is no recycled view; otherwise the views saved in
        // its tag are reused.
        if (convertView == null) {
			holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_photo, null);
            holder.img_Photo		= (ImageView)convertView.findViewById(R.id.img_Photo);
            holder.txt_PhotoName	= (TextView)convertView.findViewById(R.id.txt_PhotoName);
            holder.txt_PhotoDate	= (TextView)convertView.findViewById(R.id.txt_PhotoDate);
            holder.img_PhotoCheck	= (ImageView)convertView.findViewById(R.id.img_PhotoCheck);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        if (cursorPhoto.isClosed() != true) {
        	// A position past the cursor count returns the view without filling it in.
        	if (position < cursorPhoto.getCount()) {

        		final PhotoData photoData  = (PhotoData)getItem(position);

				holder.txt_PhotoName.setText(photoData.getName());
				holder.txt_PhotoDate.setText(photoData.getDateString());
				if(Build.VERSION.SDK_INT > 10) {
					// setRotation exists from API 11 on. The rotation is reset so a recycled cell
					// does not keep the previous photo's angle.
					holder.img_Photo.setRotation(0);
				}
				// Cancels any pending load into this recycled view, so a late thumbnail for the
				// old position cannot overwrite the new one.
				Picasso.with(mContext).cancelRequest(holder.img_Photo);
				holder.img_Photo.setImageResource(R.drawable.default_photo);

				// During a fling in a scan only the default image is shown; setScrollFlag redraws
				// once scrolling settles.
				if (mIsFling == false) {
					String sThumbPath = photoData.getThumbPath(mContext);
					// With no thumbnail path the default image stays and no rotation is applied.
					if (!sThumbPath.equals("")) {
						if(Build.VERSION.SDK_INT > 10) {
							holder.img_Photo.setRotation(photoData.getOrientation());

						}
						Picasso.with(mContext)
							.load(sThumbPath)
							.placeholder(R.drawable.default_photo)
							.error(R.drawable.default_photo)
							.into(holder.img_Photo);
					}
				}

				// 選択ボタンの表示
				if(mIsEditMode) {
					holder.img_PhotoCheck.setVisibility(View.VISIBLE);
					// The check mark shows the selected or unselected icon according to
					// selectedIndex.
					if (selectedIndex.get(position) != 0){
						// 選択済み
						holder.img_PhotoCheck.setImageResource(R.drawable.ic_action_selected);
					} else {
						// 未選択
						holder.img_PhotoCheck.setImageResource(R.drawable.ic_action_unselected);
					}
				} else {
					// Outside edit mode the check mark is hidden.
					holder.img_PhotoCheck.setVisibility(View.GONE);
				}
        	}
        }
        // Applied to both new and recycled cells so every cell keeps the height from
        // setContentHeight.
        convertView.setLayoutParams(mlpLayoutParams);
		return convertView;
	}

	//=====================================================================
	// ViewHolder
	//=====================================================================
	private class ViewHolder {
		/**
		 * Views of one cell, found once at inflation and kept in the cell's tag.
		 */
		ImageView img_Photo;
		TextView txt_PhotoName;
		TextView txt_PhotoDate;
		ImageView img_PhotoCheck;
	}

}
