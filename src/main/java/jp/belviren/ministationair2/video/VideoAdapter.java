/*
 * Backs the video grid with a Cursor from MediaContentProviderUtil, building a VideoData for a row
 * only when that row is asked for and binding its name, duration, thumbnail and check mark. The
 * owning VideoFragment is found by the tag "videoFragment" when the adapter is built, and it is
 * told the selection count after a toggle, after the selection array is replaced, and on entering
 * edit mode. Selection is held as grid position mapped to the file ID read from the cursor. The
 * cursor is swapped by refresh, and clearCursor closes and drops it. The fling flag holds back
 * thumbnail loads while a video scan runs.
 */
package jp.belviren.ministationair2.video;

import android.content.Context;
import android.database.Cursor;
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
import jp.belviren.ministationair2.data.model.CopyItem;
import jp.belviren.ministationair2.data.model.VideoData;
import jp.belviren.ministationair2.data.provider.MediaContentProviderUtil;
import jp.belviren.ministationair2.global.GlobalVariables;

public class VideoAdapter extends BaseAdapter {
	protected MediaContentProviderUtil mediaContentProviderUtil = new MediaContentProviderUtil();

	private Context mContext;
	private AbsListView.LayoutParams mlpLayoutParams;
	private Cursor cursorVideo					= null;
	/**
	 * SparseIntArray.get returns 0 for a missing key, so a position counts as selected only when
	 * its stored file ID is non-zero.
	 */
	private SparseIntArray selectedIndex		= new SparseIntArray();
	/**
	 * Can only be true while GlobalVariables.mbVideoScanning is set; see setFlingFlag.
	 */
	private boolean mIsFling					= false;
	private boolean mIsEditMode					= false;
	private final VideoFragment videoFragment;

	public VideoAdapter (Context c) {
		mContext = c;
		// The cast throws if the context is not a FragmentActivity, and the lookup gives null
		// unless a fragment is already registered under this tag.
		videoFragment = (VideoFragment) ((FragmentActivity) c).getSupportFragmentManager().findFragmentByTag("videoFragment");
		// One MATCH_PARENT params object is shared by every cell and applied at the end of
		// getView.
		mlpLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Keeps the field pointing at the closed cursor, so getCursor stays non-null; clearCursor is
	 * the variant that also drops it.
	 */
	public void closeCursor() {
		if (cursorVideo != null) {
			cursorVideo.close();
		}
	}

	/**
	 * Closes the cursor and drops the reference; the grid then reports zero items.
	 */
	public void clearCursor() {
		closeCursor();
		if (cursorVideo != null) {
			cursorVideo = null;
		}
		// The grid then asks getCount again and, with the cursor gone, gets 0.
		notifyDataSetChanged();
	}

	public Cursor getCursor() {
		return cursorVideo;
	}

	/**
	 * Replaces the cursor and closes the previous one.
	 */
	public void refresh(String search_key, String order) {
		// The new cursor is installed and the grid notified before the old one is closed, so rows
		// are never bound against a closed cursor; the identity check avoids closing a cursor the
		// helper handed back again.
		Cursor oldCursor = cursorVideo;
		cursorVideo = mediaContentProviderUtil.getVideoCursor(search_key, order);
		notifyDataSetChanged();
		if (oldCursor != null && oldCursor != cursorVideo) {
			oldCursor.close();
		}
	}

	public void update() {
		notifyDataSetChanged();
	}

	public void setScrollFlag(boolean IsScroll) {
		// Only when scanning and scrolling has stopped: a redraw reruns getView so thumbnails
		// skipped during a fling are requested.
		if (GlobalVariables.mbVideoScanning && !IsScroll) {
			notifyDataSetChanged();
		}
	}

	public void setFlingFlag(boolean IsFling) {
		if (GlobalVariables.mbVideoScanning) {
			mIsFling = IsFling;
		} else {
			// Outside a scan the flag is forced off, so thumbnails always load.
			mIsFling = false;
		}
	}

	public void setEditMode(boolean IsEditMode) {
		mIsEditMode = IsEditMode;
		notifyDataSetChanged();
		if (mIsEditMode) {
			videoFragment.updateSelectCount(getSelectedCount());
		} else {
			// Leaving edit mode empties the selection but does not call updateSelectCount.
			selectedIndex.clear();
		}
	}

	public boolean getEditMode() {
		return mIsEditMode;
	}

	public void setCheckedChanged(int position) {
		// Toggle: a selected position is removed, an unselected one stores the file ID from the
		// cursor row at that position.
		if (selectedIndex.get(position) != 0) {
			selectedIndex.delete(position);
		} else {
			selectedIndex.put(position, mediaContentProviderUtil.getFileIDFormCursor(cursorVideo, position));
		}
		notifyDataSetChanged();
		videoFragment.updateSelectCount(getSelectedCount());
	}

	public int getSelectedCount() {
		return selectedIndex.size();
	}

	public void setSelectedArray(SparseIntArray list) {
		// Adopts the given array by reference; VideoFragment passes DataList.selectedIndex here,
		// so both then share one object.
		selectedIndex = list;
		videoFragment.updateSelectCount(getSelectedCount());
	}

	public SparseIntArray getSelectedArray() {
		return selectedIndex;
	}

	/**
	 * SparseIntArray keeps keys sorted, so items come out in ascending position order, each
	 * rebuilt from the current cursor.
	 */
	public ArrayList<Object> getSelectedItems() {
		ArrayList<Object> items = new ArrayList<Object>();
		for (int i = 0; i < selectedIndex.size(); i++) {
			items.add(getItem(selectedIndex.keyAt(i)));
		}
		return items;
	}

	public ArrayList<CopyItem> getSelectedCopyItems() {
		ArrayList<CopyItem> items = new ArrayList<CopyItem>();
		for (int i = 0; i < selectedIndex.size(); i++) {
			VideoData video =  (VideoData) getItem(selectedIndex.keyAt(i));
			String szPath = video.getPath();
			// An empty stored path falls back to a lookup by video ID; the resulting path is
			// passed for both path arguments of CopyItem.
			if (szPath.equals(""))
				szPath = mediaContentProviderUtil.getVideoPathById(video.getID());

			items.add( new CopyItem(false, video.isDrive(), video.getID(), video.getName(), szPath, szPath, "", GlobalVariables.FileType.VIDEO));
		}
		return items;
	}

	@Override
	public int getCount() {
		return (cursorVideo != null ? cursorVideo.getCount() : 0);
	}

	@Override
	public Object getItem(int position) {
		return mediaContentProviderUtil.getVideoDataFormCursor(cursorVideo, position);
	}

	@Override
	public long getItemId(int position) {
		// Row IDs are just positions, not file IDs.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_video, null);
			holder.img_Video = (ImageView) convertView.findViewById(R.id.img_Video);
			holder.img_VideoCheck = (ImageView) convertView.findViewById(R.id.img_VideoCheck);
			holder.txt_VideoName = (TextView) convertView.findViewById(R.id.txt_VideoName);
			holder.txt_VideoDuration = (TextView) convertView.findViewById(R.id.txt_VideoDuration);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A position beyond the cursor is returned without rebinding, keeping whatever the
		// recycled view held.
		if (position < cursorVideo.getCount()) {
			VideoData videoData = (VideoData) getItem(position);

			// A recycled view may still have a pending Picasso load for an earlier row; cancelling
			// it stops that thumbnail landing in this cell.
			Picasso.with(mContext).cancelRequest(holder.img_Video);

			String szVideoName = videoData.getName();
			// Strips the extension; a name without a dot is shown whole.
			int dotIndex = szVideoName.lastIndexOf(".");
			holder.txt_VideoName.setText(dotIndex >= 0 ? szVideoName.substring(0, dotIndex) : szVideoName);
			holder.txt_VideoDuration.setText(videoData.getDurationString());
			// Resets to the default image so a recycled cell never shows the previous row's
			// thumbnail while the new one loads or is skipped.
			holder.img_Video.setImageResource(R.drawable.default_video);
			
			// During a fling no request is made and the default image stays until a later redraw.
			if (!mIsFling) {
				String thumbPath = videoData.getThumbPath(mContext);
				if (!thumbPath.equals("")) {
					Picasso.with(mContext)
						.load(thumbPath)
						.placeholder(R.drawable.default_video)
						.error(R.drawable.default_video)
						.into(holder.img_Video);
				}
			}

			if (mIsEditMode) {
				holder.img_VideoCheck.setVisibility(View.VISIBLE);
				if (selectedIndex.get(position) != 0) {
					holder.img_VideoCheck.setImageResource(R.drawable.ic_action_selected);
				} else {
					holder.img_VideoCheck.setImageResource(R.drawable.ic_action_unselected);
				}
			} else {
				holder.img_VideoCheck.setVisibility(View.GONE);
			}
		}

		convertView.setLayoutParams(mlpLayoutParams);
		return convertView;
	}

	/**
	 * Caches the four child views on the cell via setTag so recycled cells skip findViewById.
	 */
	private class ViewHolder {
		ImageView img_Video;
		ImageView img_VideoCheck;
		TextView txt_VideoDuration;
		TextView txt_VideoName;
	}

}
