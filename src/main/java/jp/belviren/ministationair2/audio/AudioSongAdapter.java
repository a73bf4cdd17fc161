/*
 * Supplies song rows from a cursor obtained from MediaContentProviderUtil and keeps the edit-mode
 * selection. refresh swaps in a new cursor for a search key, closing the old one unless the audio
 * player holds it. The selection maps list position to file ID, and each change is reported to the
 * fragment found by the tag "audioSongFragment". getView reads each row from the cursor and loads
 * thumbnails with Picasso unless a fling is in progress.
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

public class AudioSongAdapter extends BaseAdapter {

	protected MediaContentProviderUtil mediaContentProviderUtil = new MediaContentProviderUtil();
	private Cursor cursorSong = null;
	/**
	 * Key is the list position and value is the file ID; get returns 0 for a missing key, so a row
	 * counts as selected when its value is not 0.
	 */
	private SparseIntArray selectedIndex = new SparseIntArray();
	private Context mContext;
    private boolean mIsFling = false;
    private boolean mIsEditMode = false;
    /**
     * Kept alongside selectedIndex: reset to 0 when edit mode ends and set to the array size by
     * setSelectedArray.
     */
    private int miSelectedAudioCount = 0;
    private AudioSongFragment audioSongFragment;

    public AudioSongAdapter(Context context) {
		mContext = context;
        // The context must be a FragmentActivity; the fragment is looked up once, here, and every
        // later count update goes to it.
        audioSongFragment = (AudioSongFragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("audioSongFragment");
	}

    public void closeCursor() {
        if (cursorSong != null)
            cursorSong.close();
    }

    public void clearCursor() {
        // getCount then reports 0 until refresh is called. A cursor handed to the audio player is
        // left open for it.
        if (cursorSong != AudioPlayerDataCenter.playerCursor)
            closeCursor();
        // After this, getCount returns 0 until refresh supplies a new cursor.
        if (cursorSong != null)
            cursorSong = null;

        notifyDataSetChanged();
    }

    public Cursor getCursor() {
        return cursorSong;
    }

    public void refresh(final String searchKey) {
        // A cursor handed to the audio player is left open for it.
        if (cursorSong != AudioPlayerDataCenter.playerCursor)
            closeCursor();
		cursorSong = mediaContentProviderUtil.getSongCursor(searchKey);
		notifyDataSetChanged();
	}

    public void update() {
        notifyDataSetChanged();
    }

	public void setScrollFlag(final boolean isScroll) {
        // Only during an audio scan: rows are redrawn when scrolling stops (isScroll false);
        // otherwise the call does nothing.
        if (GlobalVariables.mbAudioScanning) {
            if (!isScroll)
                notifyDataSetChanged();
        }
	}

    public void setFlingFlag(final boolean isFling) {
        // Outside a scan the fling flag is forced false, so getView always draws thumbnails and
        // check marks.
        if (GlobalVariables.mbAudioScanning)
            this.mIsFling = isFling;
        else
            this.mIsFling = false;
    }

    public void setEditMode(final boolean isEditMode) {
        mIsEditMode = isEditMode;
        notifyDataSetChanged();

        // Entering edit mode reports the current count; leaving it drops the whole selection.
        if (mIsEditMode)
            audioSongFragment.updateSelectCount(getSelectedCount());
        else {
            selectedIndex.clear();
            miSelectedAudioCount = 0;
        }
    }

    public boolean getEditMode() {
        return mIsEditMode;
    }

    public void setCheckedChanged(final int position) {
        // Toggles the row: e.g. a first tap on position 2 stores its file ID and raises the count
        // to 1, and a second tap deletes the key and lowers it to 0.
        if (selectedIndex.get(position) != 0) {
            selectedIndex.delete(position);
            miSelectedAudioCount--;
        } else {
            selectedIndex.put(position, mediaContentProviderUtil.getFileIDFormCursor(cursorSong, position));
            miSelectedAudioCount++;
        }
        notifyDataSetChanged();
        audioSongFragment.updateSelectCount(getSelectedCount());
    }

    public int getSelectedCount() {
        return selectedIndex.size();
    }

    public void setSelectedArray(final SparseIntArray list) {
        // Cloned so later changes to the caller's array do not alter this selection.
        selectedIndex = list.clone();
        miSelectedAudioCount = selectedIndex.size();
        audioSongFragment.updateSelectCount(getSelectedCount());
    }

    public SparseIntArray getSelectedArray() {
        // Returns the live array, so callers see and can change the adapter's selection.
        return selectedIndex;
    }

    /**
     * Gets all of the currently selected items.
     */
    public ArrayList<Object> getSelectedItems() {
        ArrayList<Object> list = new ArrayList<Object>();

        // SparseIntArray keys are sorted ascending, so items come back in list order.
        for (int i = 0; i < selectedIndex.size(); i++) {
            list.add(getItem(selectedIndex.keyAt(i)));
        }

        return list;
    }

    public ArrayList<CopyItem> getSelectedCopyItems() {
        ArrayList<CopyItem> list = new ArrayList<CopyItem>();

        for (int i = 0; i < selectedIndex.size(); i++) {
            AudioData item = (AudioData) getItem(selectedIndex.keyAt(i));
            String path = item.getPath();
            // An empty path is looked up from the song ID instead.
            if (path.equals(""))
                path = mediaContentProviderUtil.getSongPathById(item.getID());
            list.add(new CopyItem(false, item.isDrive(), item.getID(), item.getName(), path, path, "", GlobalVariables.FileType.AUDIO));
        }

        return list;
    }

    public int getSelectedAudioCount() {
        return miSelectedAudioCount;
    }

    @Override
	public int getCount() {
		return cursorSong != null ? cursorSong.getCount() : 0;
	}

	@Override
	public Object getItem(final int position) {
		return mediaContentProviderUtil.getSongDataFormCursor(cursorSong, position);
	}
	
	@Override
	public long getItemId(int position) {
		// The row position serves as the item ID.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_song, null);
            holder.img_SongCheck = (ImageView) convertView.findViewById(R.id.img_SongCheck);
            holder.icon = (ImageView) convertView.findViewById(R.id.img_Icon);
            holder.title1 = (TextView) convertView.findViewById(R.id.txt_Title1);
            holder.title2 = (TextView) convertView.findViewById(R.id.txt_Title2);
            holder.title3 = (TextView) convertView.findViewById(R.id.txt_Title3);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row may still have a thumbnail load pending for its old song; cancelling it
        // and resetting the default icon stops the old image from landing in this row.
        Picasso.with(mContext).cancelRequest(holder.icon);
        holder.icon.setImageResource(R.drawable.default_audio);

        // A closed cursor or out-of-range position leaves the row with the default icon and
        // whatever text it already had.
        if (!cursorSong.isClosed() && (position < cursorSong.getCount())) {

            AudioData song = (AudioData) getItem(position);

            holder.title1.setText(song.getTitle(mContext));
            holder.title2.setText(song.getAlbum(mContext));
            holder.title3.setText(song.getDurationString());

            // print thumb icon
            if (!mIsFling) {
                String imagePath = song.getThumbPath();
                // With no thumbnail path Picasso is not called and the default icon set above
                // stays.
                if (!imagePath.equals(""))
                    Picasso.with(mContext)
                            .load(imagePath)
                            .resizeDimen(R.dimen.file_list_item_height, R.dimen.file_list_item_height)
                            .placeholder(R.drawable.default_audio)
                            .error(R.drawable.default_audio)
                            .into(holder.icon);

                // check edit mode
                if (mIsEditMode) {
                    holder.img_SongCheck.setVisibility(View.VISIBLE);
                    if (selectedIndex.get(position) != 0)
                        holder.img_SongCheck.setImageResource(R.drawable.ic_action_selected);
                    else
                        holder.img_SongCheck.setImageResource(R.drawable.ic_action_unselected);

                } else {
                    holder.img_SongCheck.setVisibility(View.GONE);
                }
            }

        }

        return convertView;
    }
	
	private class ViewHolder {
		ImageView img_SongCheck;
		ImageView icon;
		TextView title1;
		TextView title2;
		TextView title3;
    }
}
