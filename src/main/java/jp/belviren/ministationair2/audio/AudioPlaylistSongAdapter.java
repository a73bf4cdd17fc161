/*
 * Lists the songs of one playlist from a cursor that PlaylistProvider returns, and supports
 * multi-selection and moving a selected song up or down. Construction rebuilds the provider's
 * play-order table and finds the owning AudioPlaylistSongFragment by tag. Each change in selection
 * is then reported back through its updateSelectCount. Selection is stored in a SparseArray from
 * row position to PlaylistData. The cursor is replaced on refresh and on each reorder, but it is
 * not closed when it is the same object as AudioPlayerDataCenter.playerCursor.
 */
package jp.belviren.ministationair2.audio;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.audio.player.AudioPlayerDataCenter;
import jp.belviren.ministationair2.data.PlaylistProvider;
import jp.belviren.ministationair2.data.model.AudioData;
import jp.belviren.ministationair2.data.model.PlaylistData;
import jp.belviren.ministationair2.global.GlobalVariables;

public class AudioPlaylistSongAdapter extends BaseAdapter {

	private Context mContext;
	private PlaylistProvider mPlaylistProvider = null;
	private Cursor mCursor = null;
	private String mPlaylist;
	/**
	 * Keys are row positions. SparseArray keeps keys sorted, so keyAt(0) is always the lowest
	 * selected row.
	 */
	private SparseArray<PlaylistData> selectedIndex;

	private boolean mIsFling = false;
	private boolean mIsEditMode = false;

	private AudioPlaylistSongFragment audioPlaylistSongFragment;

	/**
	 * Changed in step with selectedIndex by toggles, edit-mode exit and setSelectedArray.
	 * getSelectedCount uses the array size instead.
	 */
	private int miSelectedAudioCount = 0;

	public AudioPlaylistSongAdapter(Context context) {

		selectedIndex = new SparseArray<PlaylistData>();
		mContext = context;
		// The context's application must be GlobalVariables, and the context itself must be a
		// FragmentActivity for the tag lookup below.
		mPlaylistProvider = ((GlobalVariables) context.getApplicationContext()).mPlaylistProvider;
		// 再生順序DBを新規作成.
		mPlaylistProvider.createPlaylistOrderedTable();
		// 更新フラグをONにする.
		mPlaylistProvider.setUpdateOrderTable(true);
		// 表示順に再生順序DBを編集.
		mPlaylistProvider.makePlaylistOrderedTable();
		// 親Fragmentを保持(Adapter内からFragmentのupdateSelectCount()を呼ぶ)
		this.audioPlaylistSongFragment = (AudioPlaylistSongFragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag(
				"audioPlaylistSongFragment");
	}

	public void raiseItemOrder() {

		// Moves the lowest selected row up by one. For example, with row 3 selected, the provider
		// swaps its order and the selection key becomes 2, so the check mark follows the song.
		int position = selectedIndex.keyAt(0);

		if (selectedIndex.get(position) != null) {
			selectedIndex.delete(position);
			// getItem runs before the cursor is replaced, so it stores the data of the song being
			// moved.
			selectedIndex.put(position - 1, (PlaylistData) this.getItem(position));
			mPlaylistProvider.raiseItemOrder(mPlaylist, position);
			// The cursor is requeried after the order change. The old one is closed only when the
			// player is not using it.
			if (mCursor != AudioPlayerDataCenter.playerCursor)
				closeCursor();
			mCursor = mPlaylistProvider.getSongListByPlaylist(mContext, mPlaylist);
			this.notifyDataSetChanged();
		}

	}

	public void lowerItemOrder() {

		// Same as raiseItemOrder but downward: with row 3 selected, the selection key becomes 4.
		int position = selectedIndex.keyAt(0);

		if (selectedIndex.get(position) != null) {
			selectedIndex.delete(position);
			selectedIndex.put(position + 1, (PlaylistData) this.getItem(position));
			mPlaylistProvider.lowerItemOrder(mPlaylist, position);
			if (mCursor != AudioPlayerDataCenter.playerCursor)
				closeCursor();
			mCursor = mPlaylistProvider.getSongListByPlaylist(mContext, mPlaylist);
			this.notifyDataSetChanged();
		}

	}

	public void closeCursor() {

		// Closes the cursor but keeps the reference, so getCount still calls into the closed
		// cursor until it is replaced.
		if (mCursor != null) {
			mCursor.close();
		}
	}

	/**
	 * Closes and drops the cursor, so getCount becomes 0 and the list shows empty.
	 */
	public void clearCursor() {

		// A cursor handed to the audio player is left open for it.
		if (mCursor != AudioPlayerDataCenter.playerCursor)
			closeCursor();
		if (mCursor != null) {
			mCursor = null;
		}
		this.notifyDataSetChanged();
	}

	public Cursor getCursor() {

		return this.mCursor;
	}

	public void refresh(String playlist, String searchKey, String sortOrder) {

		// Only the playlist name is used to query. The old cursor is released before the new query
		// unless the player shares it.
		mPlaylist = playlist;
		// A cursor handed to the audio player is left open for it.
		if (mCursor != AudioPlayerDataCenter.playerCursor)
			closeCursor();
		mCursor = mPlaylistProvider.getSongListByPlaylist(mContext, mPlaylist);
		this.notifyDataSetChanged();
	}

	public void update() {

		this.notifyDataSetChanged();
	}

	public void setScrollFlag(boolean isScroll) {

		// This only has an effect while GlobalVariables.mbAudioScanning is set. In that case, the
		// list is redrawn when scrolling stops.
		if (!GlobalVariables.mbAudioScanning)
			return;

		if (!isScroll) {
			this.notifyDataSetChanged();
		}
	}

	public void setFlingFlag(boolean isFling) {

		// When no scan is running, fling is forced off, so getView always loads thumbnails and
		// check marks.
		if (!GlobalVariables.mbAudioScanning)
			mIsFling = false;
		else
			mIsFling = isFling;
	}

	/**
	 * Leaving edit mode drops the whole selection and resets miSelectedAudioCount.
	 */
	public void setEditMode(boolean isEditMode) {

		this.mIsEditMode = isEditMode;
		// The redraw comes first so rows show or hide their check marks. The fragment then
		// receives the current count when edit mode starts.
		this.notifyDataSetChanged();

		if (mIsEditMode) {
			audioPlaylistSongFragment.updateSelectCount(getSelectedCount());
		}
		else {
			selectedIndex.clear();
			miSelectedAudioCount = 0;
		}
	}

	public boolean getEditMode() {

		return this.mIsEditMode;
	}

	public void setCheckedChanged(int position) {

		// Toggles the row: a second tap on the same position removes it, and the parallel counter
		// moves with it.
		if (selectedIndex.get(position) != null) {
			selectedIndex.delete(position);
			miSelectedAudioCount--;
		}
		else {
			selectedIndex.put(position, (PlaylistData) this.getItem(position));
			miSelectedAudioCount++;
		}
		this.notifyDataSetChanged();

		audioPlaylistSongFragment.updateSelectCount(getSelectedCount());

	}

	public int getSelectedCount() {

		return selectedIndex.size();
	}

	public void setSelectedArray(SparseArray<PlaylistData> list) {

		// A copy is stored, so later changes to the caller's array do not change this selection.
		this.selectedIndex = list.clone();
		miSelectedAudioCount = selectedIndex.size();

		audioPlaylistSongFragment.updateSelectCount(getSelectedCount());
	}

	public SparseArray<PlaylistData> getSelectedArray() {

		return this.selectedIndex;
	}

	public ArrayList<Object> getSelectedItems() {

		ArrayList<Object> list = new ArrayList<Object>();

		for (int i = 0; i < selectedIndex.size(); i++) {
			// Items are read again from the current cursor in ascending position order.
			list.add(this.getItem(selectedIndex.keyAt(i)));
		}
		return list;
	}

	public int getSelectedAudioCount() {

		return miSelectedAudioCount;
	}

	@Override
	public int getCount() {

		return mCursor != null ? mCursor.getCount() : 0;
	}

	@Override
	public Object getItem(int position) {

		// The position is resolved against whatever cursor is current, so results depend on
		// refresh or reorder having run.
		return mPlaylistProvider.getSongDataFormCursor(mCursor, position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_audio_category_song, null);

			holder.img_Check = (ImageView) convertView.findViewById(R.id.img_Check);
			holder.img_Icon = (ImageView) convertView.findViewById(R.id.img_Icon);
			holder.txt_Title1 = (TextView) convertView.findViewById(R.id.txt_Title1);
			holder.txt_Title2 = (TextView) convertView.findViewById(R.id.txt_Title2);

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A pending image load for a recycled row is cancelled and the default icon is set, so an
		// older row's thumbnail cannot appear here.
		Picasso.with(mContext).cancelRequest(holder.img_Icon);
		holder.img_Icon.setImageResource(R.drawable.default_audio);

		// skip rows when the cursor has been closed or shrunk
		if (!mCursor.isClosed() && position < mCursor.getCount()) {
			AudioData data;
			data = (AudioData) this.getItem(position);

			holder.txt_Title1.setText(data.getTitle(mContext));
			holder.txt_Title2.setText(data.getAlbum(mContext));

			// During a fling, the thumbnail load and the check-mark update are both skipped.
			// setScrollFlag redraws the rows once scrolling stops.
			if (!mIsFling) {
				String thumbPath = data.getThumbPath();
				// An empty thumbPath makes no image request and leaves the default icon set above.
				if (!thumbPath.equals("")) {

					Picasso.with(mContext).load(thumbPath).resizeDimen(R.dimen.file_list_item_height, R.dimen.file_list_item_height)
							.placeholder(R.drawable.default_audio).error(R.drawable.default_audio).into(holder.img_Icon);
				}

				if (mIsEditMode) {
					holder.img_Check.setVisibility(View.VISIBLE);
					if (selectedIndex.get(position) != null)
						holder.img_Check.setImageResource(R.drawable.ic_action_selected);
					else
						holder.img_Check.setImageResource(R.drawable.ic_action_unselected);
				}
				else
					holder.img_Check.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Holds the row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	private class ViewHolder {

		ImageView img_Check;
		ImageView img_Icon;
		TextView txt_Title1;
		TextView txt_Title2;
	}
}
