/*
 * Lists the saved playlists from a PlaylistProvider cursor, one row per playlist showing its title
 * and, in edit mode, a check mark. The constructor builds the provider's ordered playlist table
 * before opening the first cursor. getItem runs a second query each time it is called to count a
 * playlist's songs. Checked rows are kept in a SparseArray keyed by row position, and each change
 * in the selection is reported to the fragment registered under the tag "audioPlaylistFragment".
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

import java.util.ArrayList;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.data.PlaylistProvider;
import jp.belviren.ministationair2.data.model.MAlbumData;
import jp.belviren.ministationair2.global.GlobalVariables;

public class AudioPlaylistAdapter extends BaseAdapter {
	private Context mContext;
	private PlaylistProvider mPlaylistProvider = null;
	private boolean mIsFling = false, mIsEditMode = false;
	private Cursor mCursor = null;
	/**
	 * Keys are row positions. Values are the MAlbumData built when each row was checked.
	 */
	private SparseArray<MAlbumData> selectedIndex = new SparseArray<MAlbumData>();
	/**
	 * Moves up and down together with selectedIndex, so it counts checked playlists, not songs.
	 */
	private int miSelectedAudioCount = 0;
	private AudioPlaylistFragment audioPlaylistFragment;

	public AudioPlaylistAdapter(Context context) {
		this.mContext = context;
		
		// The context must be a FragmentActivity, or this cast throws ClassCastException.
		audioPlaylistFragment = (AudioPlaylistFragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("audioPlaylistFragment");
		mPlaylistProvider = ((GlobalVariables)context.getApplicationContext()).mPlaylistProvider;
		// The ordered table is created and filled before the first query reads from it.
		mPlaylistProvider.createPlaylistOrderedTable();
		mPlaylistProvider.setUpdateOrderTable(true);
		mPlaylistProvider.makePlaylistOrderedTable();
		mCursor = mPlaylistProvider.getPlaylistList(mContext);
	}
	
	private class ViewHolder {
		ImageView img_Check;
		TextView title1;
	}
	
	public void closeCursor() {
		if (mCursor != null) {
			mCursor.close();
		}
	}
	
	/**
	 * Drops the reference without closing the cursor, so getCount returns 0 until refresh opens a
	 * new one.
	 */
	public void clearCursor() {
		if (mCursor != null) {
			mCursor = null;
		}
		
		notifyDataSetChanged();
	}
	
	public Cursor getCursor() {
		return mCursor;
	}
	
	public void refresh() {
		// The old cursor is closed before it is replaced.
		closeCursor();
		mCursor = mPlaylistProvider.getPlaylistList(mContext);
		notifyDataSetChanged();
	}
	
	public void update() {
		notifyDataSetChanged();
	}
	
	public void setScrollFlag(boolean isScroll) {
		// Redraws only while an audio scan is running and scrolling has stopped.
		if (GlobalVariables.mbAudioScanning && !isScroll) {
			notifyDataSetChanged();
		}		
	}
	
	public void setFlingFlag(boolean isFling) {
		// The fling flag is kept only during a scan. At any other time it is forced to false.
		if (GlobalVariables.mbAudioScanning) {
			mIsFling = isFling;				
		} else {
			mIsFling = false;
		}
	}
	
	public void setEditMode(boolean isEditMode) {
		mIsEditMode = isEditMode;
		notifyDataSetChanged();
		if (mIsEditMode) {
			audioPlaylistFragment.updateSelectCount(getSelectedCount());
		} else {
			// Leaving edit mode throws away the selection and resets miSelectedAudioCount.
			selectedIndex.clear();
			miSelectedAudioCount = 0;
		}
	}

	public boolean getEditMode() {
		return mIsEditMode;
	}
	
	public void setCheckedChanged(int position) {
		// Tapping the same row twice checks it and then unchecks it again.
		if (selectedIndex.get(position) != null) {
			selectedIndex.delete(position);
			miSelectedAudioCount--;
		} else {
			selectedIndex.put(position, (MAlbumData)getItem(position));
			miSelectedAudioCount++;
		}
		
		notifyDataSetChanged();
		audioPlaylistFragment.updateSelectCount(getSelectedCount());
	}
	
	public int getSelectedCount() {
		return selectedIndex.size();
	}
	
	public void setSelectedArray(SparseArray<MAlbumData> list) {
		// The adapter works on its own clone, so later edits to the caller's array do not change
		// this selection. The count is reset to the clone's size.
		selectedIndex = list.clone();
		miSelectedAudioCount = selectedIndex.size();
		
		audioPlaylistFragment.updateSelectCount(getSelectedCount());
	}
	
	public SparseArray<MAlbumData> getSelectedArray() {
		return selectedIndex;
	}
	
	public ArrayList<Object> getSelectedItems() {
		ArrayList<Object> list = new ArrayList<Object>();
		
		for (int i = 0; i < selectedIndex.size(); i++) {
			// Builds fresh MAlbumData from the cursor at each stored position instead of using the
			// stored values.
			list.add((MAlbumData) getItem(selectedIndex.keyAt(i)));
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
		MAlbumData album = null;
		// Returns null when there is no cursor or the cursor is empty.
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToPosition(position);
			String sPlaylistName = mCursor.getString(mCursor
					.getColumnIndexOrThrow("playlist"));
			// The song count comes from a separate cursor per playlist, which is closed right
			// after counting.
			Cursor cursor = mPlaylistProvider.getSongListByPlaylist(mContext, sPlaylistName);
			int songNum = cursor.getCount();
			cursor.close();
			album = new MAlbumData(false, -1, -1, sPlaylistName, songNum, "");
		}
		
		return album;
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
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.audio_playlist_item, null);			
			holder.img_Check = (ImageView) convertView.findViewById(R.id.img_Check);
			holder.title1 = (TextView) convertView.findViewById(R.id.txt_Title1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Binds data only while the cursor is open and the position is inside it. Otherwise the
		// view is returned as it is.
		if (!mCursor.isClosed() && position < mCursor.getCount()) {
			MAlbumData data = (MAlbumData) getItem(position);
			holder.title1.setText(data.getTitle(mContext));
			
			if (mIsEditMode) {
				holder.img_Check.setVisibility(View.VISIBLE);
				if (selectedIndex.get(position) != null) {
					holder.img_Check.setImageResource(R.drawable.ic_action_selected);
				} else {
					holder.img_Check.setImageResource(R.drawable.ic_action_unselected);
				}
			} else {
				holder.img_Check.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

}
