/*
 * Feeds a grid with one cell per album row of a cursor from MediaContentProviderUtil. refresh()
 * swaps in a new cursor for a search key, and closeCursor() or clearCursor() release it. getView()
 * turns each row into an MAlbumData and fills in the title, the artist and a thumbnail loaded by
 * Picasso. The fling flag can only be true while GlobalVariables.mbAudioScanning is set, and it
 * stops thumbnail loads. The scroll flag rebinds the grid once scrolling stops during a scan.
 */
package jp.belviren.ministationair2.audio;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.data.model.MAlbumData;
import jp.belviren.ministationair2.data.provider.MediaContentProviderUtil;
import jp.belviren.ministationair2.global.GlobalVariables;

public class AudioAlbumAdapter extends BaseAdapter {

	private class ViewHolder {
		ImageView icon;
		TextView title1;
		TextView title2;
	}

	/**
	 * Used to inflate cells, to obtain Picasso and to resolve the localized title and artist
	 * strings.
	 */
	private Context mContext;

	private MediaContentProviderUtil mediaContentProviderUtil = new MediaContentProviderUtil();
	private Cursor cursorAlbum = null;

	/**
	 * While true, getView() leaves every cell on the default icon and starts no thumbnail load.
	 */
	private boolean mIsFling = false;
	
	public AudioAlbumAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Closes the cursor but keeps the reference, so getCursor() still returns it and getView()
	 * relies on its isClosed() check.
	 */
	public void closeCursor() {
		if (cursorAlbum != null)
			cursorAlbum.close();
	}

	/**
	 * Closes the cursor and drops the reference.
	 */
	public void clearCursor() {
		closeCursor();
		if (cursorAlbum != null)
			cursorAlbum = null;
		notifyDataSetChanged();
	}

	public Cursor getCursor() {
		return cursorAlbum;
	}

	/**
	 * The old cursor is closed before it is replaced; notifyDataSetChanged() makes the grid
	 * re-read getCount() and rebind its visible cells.
	 */
	public void refresh(String searchKey) {
		closeCursor();
		cursorAlbum = mediaContentProviderUtil.getMAlbumCursor(searchKey);
		notifyDataSetChanged();
	}
	
	public void update() {
		notifyDataSetChanged();
	}
	
	public void setScrollFlag(boolean isScroll) {
		// Acts only during a media scan, and only when scrolling has stopped.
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

	@Override
	public int getCount() {
		return cursorAlbum!=null ? cursorAlbum.getCount() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Builds a new MAlbumData from the cursor row on every call.
		return mediaContentProviderUtil.getMAlbumDataFormCursor(cursorAlbum, position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_malbum, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.img_Icon);
			holder.title1 = (TextView) convertView.findViewById(R.id.txt_Title1);
			holder.title2 = (TextView) convertView.findViewById(R.id.txt_Title2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A recycled ImageView may still have a pending load for another album; cancelling it and
		// resetting the icon keeps that image out of this cell.
		Picasso.with(mContext).cancelRequest(holder.icon);
		holder.icon.setImageResource(R.drawable.default_audio);
		
		// Binding is skipped when the cursor is closed or the position is past its end, for
		// example after closeCursor(). The cell then keeps the default icon and any text it had
		// before.
		if (!cursorAlbum.isClosed() && position < cursorAlbum.getCount()) {
			
			MAlbumData mAlbumData = (MAlbumData)getItem(position);
			holder.title1.setText(mAlbumData.getTitle(mContext));
			holder.title2.setText(mAlbumData.getArtist(mContext));
			
			if(!mIsFling) {
				String strThumbnail = mAlbumData.getThumbPath();
				// An empty thumbnail path leaves the default icon in place.
				if(!strThumbnail.equals("")) {
					Picasso.with(mContext).load(strThumbnail).resizeDimen(R.dimen.file_list_item_height,R.dimen.file_list_item_height).placeholder(R.drawable.default_audio).error(R.drawable.default_audio).into(holder.icon);
				}
			}
			
		}

		return convertView;
	}

}
