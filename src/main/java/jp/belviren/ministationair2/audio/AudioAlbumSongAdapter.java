/*
 * Backs one album's song list with a cursor from MediaContentProviderUtil and tracks the rows
 * checked in edit mode. selectedIndex maps a row position to that song's file ID, and
 * setCheckedChanged() toggles one entry. Toggling, entering edit mode and setSelectedArray() each
 * report the new count to the AudioAlbumSongFragment found by tag in the hosting activity.
 * getSelectedItems() and getSelectedCopyItems() turn the checked positions back into song data by
 * re-reading the cursor. A cursor that is also AudioPlayerDataCenter.playerCursor is not closed
 * here, only dropped.
 */
package jp.belviren.ministationair2.audio;

import android.content.Context;
import android.database.Cursor;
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
import jp.belviren.ministationair2.audio.player.AudioPlayerDataCenter;
import jp.belviren.ministationair2.data.model.AudioData;
import jp.belviren.ministationair2.data.model.CopyItem;
import jp.belviren.ministationair2.data.provider.MediaContentProviderUtil;
import jp.belviren.ministationair2.global.GlobalVariables;

public class AudioAlbumSongAdapter extends BaseAdapter {

	private class ViewHolder {
		ImageView img_Check;
		ImageView img_Icon;
		TextView txt_Title1;
		TextView txt_Title2;
	}

	private Context mContext;
	/**
	 * Looked up once in the constructor; if no fragment carries the tag at that moment, it stays
	 * null.
	 */
	private AudioAlbumSongFragment audioAlbumSongFragment;

	protected MediaContentProviderUtil mediaContentProviderUtil = new MediaContentProviderUtil();
	private Cursor cursorAlbumSong = null;
	
	/**
	 * Keys are row positions in the current cursor, and values are the file IDs read from those
	 * rows.
	 */
	private SparseIntArray selectedIndex = new SparseIntArray();
	
	private boolean mIsFling = false;
	private boolean mIsEditMode = false;
	/**
	 * Kept in step with selectedIndex by setCheckedChanged() and setSelectedArray().
	 */
	private int miSelectedAudioCount = 0;
	
	public AudioAlbumSongAdapter(Context context) {
		mContext = context;
		// The context must be a FragmentActivity, or this cast throws.
		audioAlbumSongFragment = (AudioAlbumSongFragment)((FragmentActivity)mContext).getSupportFragmentManager().findFragmentByTag("audioAlbumSongFragment");
	}

	public void closeCursor() {
		if (cursorAlbumSong != null)
			cursorAlbumSong.close();
	}

	public void clearCursor() {
		// A cursor handed to the audio player is left open for it.
		if (cursorAlbumSong != AudioPlayerDataCenter.playerCursor)
			closeCursor();
		if (cursorAlbumSong != null)
			cursorAlbumSong = null;
		notifyDataSetChanged();
	}

	public Cursor getCursor() {
		return cursorAlbumSong;
	}

	public void refresh(int albumID, int artistID, String searchKey, String orderBy) {
		// A cursor handed to the audio player is left open for it.
		if (cursorAlbumSong != AudioPlayerDataCenter.playerCursor)
			closeCursor();
		cursorAlbumSong = mediaContentProviderUtil.getAlbumSongCursor(albumID, artistID, searchKey, orderBy);
		notifyDataSetChanged();
	}
	
	public void update() {
		notifyDataSetChanged();
	}
	
	public void setScrollFlag(boolean isScroll) {
		if(GlobalVariables.mbAudioScanning && !isScroll) {
			notifyDataSetChanged();
		}
	}
	
	public void setFlingFlag(boolean isFling) {
		if(GlobalVariables.mbAudioScanning) {
			mIsFling = isFling;
		} else {
			mIsFling = false;
		}
	}
	
	public void setEditMode(boolean isEdit) {
		mIsEditMode = isEdit;
		
		// Rebinds the cells so the check marks appear or disappear.
		notifyDataSetChanged();
		
		// Entering edit mode keeps any existing selection and reports its size; leaving it drops
		// the selection without reporting.
		if(mIsEditMode) {
			audioAlbumSongFragment.updateSelectCount(getSelectedCount());
		} else {
			selectedIndex.clear();
			miSelectedAudioCount = 0;
		}
	}
	
	public boolean getEditMode() {
		return mIsEditMode;
	}
	
	public void setCheckedChanged(int index) {
		// SparseIntArray.get() returns 0 for a missing key, so a row counts as checked only while
		// its stored file ID is nonzero.
		if (selectedIndex.get(index) != 0) {
			selectedIndex.delete(index);
			miSelectedAudioCount--;
		} else {
			selectedIndex.put(index, mediaContentProviderUtil.getFileIDFormCursor(cursorAlbumSong, index));
			miSelectedAudioCount++;
		}
		notifyDataSetChanged();
		
		audioAlbumSongFragment.updateSelectCount(getSelectedCount());
	}

	public int getSelectedCount() {
		return selectedIndex.size();
	}
	
	public void setSelectedArray(SparseIntArray sti) {
		// The given array is adopted by reference, so later toggles also change the caller's
		// array.
		selectedIndex = sti;
		miSelectedAudioCount = selectedIndex.size();
		audioAlbumSongFragment.updateSelectCount(getSelectedCount());
	}
	
	public SparseIntArray getSelectedArray() {
		return selectedIndex;
	}
	
	public ArrayList<Object> getSelectedItems() {
		int index = -1;
		ArrayList<Object> selectData = new ArrayList<Object>();
		
		// keyAt() walks the keys in ascending order, so rows checked as 7 and then 2 come back as
		// rows 2 and 7.
		for(int i=0 ; i<selectedIndex.size() ; i++) {
			index = selectedIndex.keyAt(i);
			selectData.add(getItem(index));
		}
		
		return selectData;
	}
	
	public ArrayList<CopyItem> getSelectedCopyItems() {
		int iMAX = 0;
		
		ArrayList<CopyItem> selectItems = new ArrayList<CopyItem>();
		AudioData audioData = null;
		
		String strPath = "";
		String strRemote = "";
		String strName = "";
		
		iMAX = selectedIndex.size();
		for(int i=0 ; i<iMAX ; i++) {
			audioData = (AudioData)getItem(selectedIndex.keyAt(i));
			
			strPath = audioData.getPath();
			// An empty path on the row falls back to a lookup by song ID.
			if(strPath.equals("")) {
				strPath = mediaContentProviderUtil.getSongPathById(audioData.getID());
			}
			
			strName = audioData.getName();
			
			// The same path goes into both path arguments, and the remote string is always empty.
			selectItems.add(new CopyItem(false, audioData.isDrive(), audioData.getID(), strName, strPath, strPath, strRemote, GlobalVariables.FileType.AUDIO));
		}
		
		return selectItems;
	}

	public int getSelectedAudioCount() {
		return miSelectedAudioCount;
	}

	@Override
	public int getCount() {
		return cursorAlbumSong!=null ? cursorAlbumSong.getCount() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Builds a new AudioData from the cursor row on every call.
		return mediaContentProviderUtil.getSongDataFormCursor(cursorAlbumSong, position);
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
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Cancels any load still pending for a recycled ImageView, so another song's thumbnail
		// cannot land in this cell.
		Picasso.with(mContext).cancelRequest(holder.img_Icon);
		holder.img_Icon.setImageResource(R.drawable.default_audio);

		// Skips binding when the cursor is closed or the position is past its end, leaving the
		// default icon.
		if (!cursorAlbumSong.isClosed() && position < cursorAlbumSong.getCount()) {
			
			AudioData audioData = (AudioData)getItem(position);
			holder.txt_Title1.setText(audioData.getTitle(mContext));
			holder.txt_Title2.setText(audioData.getAlbum(mContext));
			
			// The check mark is set inside this block too, so while flinging a recycled cell keeps
			// the check state it had before.
			if(!mIsFling) {
				String strThumbnail = audioData.getThumbPath();
				if(!strThumbnail.equals("")) {
					Picasso.with(mContext).load(strThumbnail).resizeDimen(R.dimen.file_list_item_height,R.dimen.file_list_item_height).placeholder(R.drawable.default_audio).error(R.drawable.default_audio).into(holder.img_Icon);
				}
				
				if (mIsEditMode) {
					holder.img_Check.setVisibility(View.VISIBLE);
					if (selectedIndex.get(position) != 0) {
						holder.img_Check.setImageResource(R.drawable.ic_action_selected);
					} else {
						holder.img_Check.setImageResource(R.drawable.ic_action_unselected);
					}
				} else {
					holder.img_Check.setVisibility(View.GONE);
				}
			}
		}

		return convertView;
	}

}
