/*
 * Backs the song grid of one genre with a cursor from MediaContentProviderUtil and adds an edit
 * mode in which rows can be marked. Marks live in a SparseIntArray that maps row position to the
 * song's file ID. Each change is reported to the AudioGenreSongFragment found by tag in the
 * hosting activity. Marked rows can be read back as AudioData objects or as CopyItem entries for
 * file operations. A cursor that is also AudioPlayerDataCenter.playerCursor is dropped without
 * being closed.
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

public class AudioGenreSongAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Looked up once in the constructor, so the fragment must already be registered under
     * "audioGenreSongFragment" and the context must be a FragmentActivity for the cast.
     */
    private AudioGenreSongFragment audioGenreSongFragment;
    protected MediaContentProviderUtil mediaContentProviderUtil = new MediaContentProviderUtil();

    private Cursor cursorGenreSong = null;
    /**
     * A position counts as marked only while its stored value is nonzero, because get returns 0
     * for a missing key.
     */
    private SparseIntArray selectedIndex = new SparseIntArray(); //sets.. SparceIntArray<position, ID>
    private boolean mIsFling = false;
    private boolean mIsEditMode = false;
    /**
     * setCheckedChanged, setSelectedArray and setEditMode each update this count together with the
     * marks.
     */
    private int miSelectedAudioCount = 0;
    
    public AudioGenreSongAdapter(Context context) {
    	mContext = context;
    	audioGenreSongFragment = (AudioGenreSongFragment) ((FragmentActivity) context)
    		.getSupportFragmentManager().findFragmentByTag("audioGenreSongFragment");
    }

    public void closeCursor() {
        if (cursorGenreSong != null) {
        	cursorGenreSong.close();
        }
    }
    public void clearCursor() {
    	// A cursor handed to the audio player is left open for it.
    	if (cursorGenreSong != AudioPlayerDataCenter.playerCursor)
    		closeCursor();
    	if (cursorGenreSong != null) {
    		cursorGenreSong = null; 
    	}
    	
    	notifyDataSetChanged();
    }
    
    public Cursor getCursor() {
    	return cursorGenreSong;
    }
    
    /**
     * generId selects the genre, and the old cursor is closed first unless the player is using it.
     */
    public void refresh(int generId, String searchKey) {
    	// A cursor handed to the audio player is left open for it.
    	if (cursorGenreSong != AudioPlayerDataCenter.playerCursor)
    		closeCursor();
    	cursorGenreSong = mediaContentProviderUtil.getGenreSongCursor(generId, searchKey);
    	notifyDataSetChanged();
    }
    
    public void update() {
    	notifyDataSetChanged();
    }
    
    public void setScrollFlag(boolean isScroll){
    	if((GlobalVariables.mbAudioScanning) && (!isScroll)){
    		notifyDataSetChanged();
    	}
    }
    
    public void setFlingFlag(boolean isFling){
    	if(GlobalVariables.mbAudioScanning){
    		mIsFling = isFling;
        } else {
        	mIsFling = false;
        }
    }
    
    public void setEditMode(boolean isEditMode) {
    	mIsEditMode = isEditMode;
    	// Redraws first so check marks appear or vanish; entering edit mode then reports the
    	// current count to the fragment.
    	notifyDataSetChanged();
    	if(mIsEditMode) {
    		audioGenreSongFragment.updateSelectCount(getSelectedCount());
    	} else {
    		// Leaving edit mode clears the marks and resets miSelectedAudioCount with them.
    		selectedIndex.clear();
    		miSelectedAudioCount = 0;
    	}
    }
    
    public boolean getEditMode() {
    	return mIsEditMode;
    }
    
    public void setCheckedChanged(int position) {
    	// Toggles the mark: a marked position is removed and the count drops, otherwise its file
    	// ID is read from the cursor and stored. For example, marking positions 2 and 5 and then
    	// tapping 2 again leaves one mark and a count of 1.
    	if (selectedIndex.get(position) != 0) {
    		selectedIndex.delete(position);
    		miSelectedAudioCount--;
    	} else {
    		selectedIndex.put(position, mediaContentProviderUtil.getFileIDFormCursor(cursorGenreSong, position));
    		miSelectedAudioCount++;
    	}
    	notifyDataSetChanged();
    	audioGenreSongFragment.updateSelectCount(getSelectedCount());
    }
    
    public int getSelectedCount() {
    	return selectedIndex.size();
    }
    
    public void setSelectedArray(SparseIntArray list) {
    	// The given array itself becomes the selection store, so a change made through either
    	// reference is seen through both.
    	selectedIndex = list;
    	miSelectedAudioCount = selectedIndex.size();
    	audioGenreSongFragment.updateSelectCount(getSelectedCount());
    }
    
    public SparseIntArray getSelectedArray() {
    	return selectedIndex;
    }
    
	public ArrayList<Object> getSelectedItems() {
		ArrayList<Object> list = new ArrayList<Object>(); 
		// keyAt walks the keys in ascending order, so items come back in row order.
		for (int i = 0; i < selectedIndex.size(); i++) {
			list.add(getItem(selectedIndex.keyAt(i)));
		}
		return list;
	}
	
	public ArrayList<CopyItem> getSelectedCopyItems() {
		ArrayList<CopyItem> list = new ArrayList<CopyItem>();
		
		for (int i = 0; i < selectedIndex.size(); i++) {
			AudioData data = (AudioData) getItem(selectedIndex.keyAt(i));
			
			String sDrivePath = data.getPath();
			// An empty path is replaced by a lookup by song ID, and the resulting path fills both
			// path fields of the CopyItem.
			if(sDrivePath.equals("")){
				sDrivePath = mediaContentProviderUtil.getSongPathById(data.getID());
			}
			
			list.add(new CopyItem(
				false,
				data.isDrive(),
				data.getID(),
				data.getName(),
				sDrivePath,
				sDrivePath,
				"",
				GlobalVariables.FileType.AUDIO
				));
		}
		return list;
	}
	
	public int getSelectedAudioCount() {
		return miSelectedAudioCount;
	}

    @Override
    public int getCount() {
    	return (cursorGenreSong != null) ? cursorGenreSong.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
    	return mediaContentProviderUtil.getSongDataFormCursor(cursorGenreSong, position);
    }

    @Override
    public long getItemId(int position) {
      // The row position serves as the ID.
      return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
	  final ViewHolder holder;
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

	  // Cancelling the pending load and resetting to the default icon keeps a late image from an
	  // earlier row out of this recycled view.
	  Picasso.with(mContext).cancelRequest(holder.img_Icon);
	  holder.img_Icon.setImageResource(R.drawable.default_audio);
	  
	  /* Cursorの状態で挙動を変える */
	  if((!cursorGenreSong.isClosed()) && (position < cursorGenreSong.getCount())) {
		  AudioData data = (AudioData)getItem(position);
		  
		  holder.txt_Title1.setText(data.getTitle(mContext));
		  holder.txt_Title2.setText(data.getAlbum(mContext));
		  
		  if(!mIsFling){	/* fling(高速スクロール) 中では画像の読み込み処理を行わない */
			String thumbPath = data.getThumbPath();
			if(!thumbPath.equals("")){
				Picasso.with(mContext)
					.load(thumbPath)
					.resizeDimen(R.dimen.file_list_item_height, R.dimen.file_list_item_height)
					.placeholder(R.drawable.default_audio)
					.error(R.drawable.default_audio)
					.into(holder.img_Icon);
			}
			
			// The check mark is updated only inside the not-flinging branch, so during a fling a
			// recycled row keeps whatever mark state it had.
			if(mIsEditMode) {
				holder.img_Check.setVisibility(View.VISIBLE);
				if(selectedIndex.get(position) != 0) {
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
    
    /**
     * Holds the row's child views in its tag so that recycled rows skip the lookups.
     */
    private class ViewHolder {
    	ImageView img_Check;
    	ImageView img_Icon;
    	TextView txt_Title1;
    	TextView txt_Title2;
    }
}
