/*
 * Backs a grid of music genres with a database cursor from MediaContentProviderUtil. Each row
 * becomes a GenreData shown as a title, a song count in parentheses and an optional thumbnail.
 * refresh replaces the cursor and redraws, while clearCursor and closeCursor release it. The fling
 * flag only takes effect while an audio scan runs, and it suppresses thumbnail loading during fast
 * scrolls.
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
import jp.belviren.ministationair2.data.model.GenreData;
import jp.belviren.ministationair2.data.provider.MediaContentProviderUtil;
import jp.belviren.ministationair2.global.GlobalVariables;

public class AudioGenreAdapter extends BaseAdapter {
	
	protected MediaContentProviderUtil mediaContentProviderUtil = new MediaContentProviderUtil();

    private Context mContext;
    private Cursor cursorGenre = null;
    private boolean mIsFling = false;

    public AudioGenreAdapter(Context context) {
    	mContext = context;
    }
    
    /**
     * Closes the cursor but keeps the reference, so getCursor still returns it; getView checks
     * isClosed before reading any rows.
     */
    public void closeCursor() {
        if (cursorGenre != null) {
        	cursorGenre.close();
        }
    }
    
    /**
     * Closes the cursor and drops the reference; afterwards getCount is 0.
     */
    public void clearCursor() {
    	// After this the cursor is null, getCount returns 0 and the grid redraws as empty.
    	if (cursorGenre != null) {
    		cursorGenre.close();
    		cursorGenre = null; 
    	}
    	
    	notifyDataSetChanged();
    }
    
    public Cursor getCursor() {
    	return cursorGenre;
    }
    
    /**
     * The old cursor is closed before the new query so it is not left open; searchKey is passed to
     * the genre query unchanged.
     */
    public void refresh(String searchKey) {
    	closeCursor();
    	cursorGenre = mediaContentProviderUtil.getGenreCursor(searchKey);
    	notifyDataSetChanged();
    }
    
    public void update() {
    	notifyDataSetChanged();
    }
    
    /**
     * While a scan runs, redraws once scrolling stops so that rows drawn during the scroll are
     * filled in again.
     */
    public void setScrollFlag(boolean isScroll){
    	if((GlobalVariables.mbAudioScanning) && (!isScroll)){
    		notifyDataSetChanged();
    	}
    }
    
    /**
     * Outside a scan the flag is forced to false, so thumbnails are loaded even while flinging.
     */
    public void setFlingFlag(boolean isFling){
    	if(GlobalVariables.mbAudioScanning){
    		mIsFling = isFling;
        } else {
        	mIsFling = false;
        }
    }

    @Override
    public int getCount() {
    	return (cursorGenre != null) ? cursorGenre.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
    	return mediaContentProviderUtil.getGenreDataFormCursor(cursorGenre, position);
    }

    @Override
    public long getItemId(int position) {
      // The row position doubles as the ID, so IDs follow the current cursor order.
      return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
	  final ViewHolder holder;
	  if (convertView == null) {
		  holder = new ViewHolder();
		  convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_audio_category, null);

		  holder.icon = (ImageView) convertView.findViewById(R.id.img_Icon);
	      holder.title1 = (TextView) convertView.findViewById(R.id.txt_Title1);
	      holder.title2 = (TextView) convertView.findViewById(R.id.txt_Title2);

	      convertView.setTag(holder);
	  } else {
		  holder = (ViewHolder) convertView.getTag();
	  }

	  // Cancels any pending load for a recycled view and resets it to the default icon, so a late
	  // image from an earlier row cannot land here.
	  Picasso.with(mContext).cancelRequest(holder.icon);
	  holder.icon.setImageResource(R.drawable.default_audio);
	  
	  /* Cursorの状態で挙動を変える */
	  if((!cursorGenre.isClosed()) && (position < cursorGenre.getCount())) {
		  // Rows are read only when the cursor is open and the position is within its count;
		  // otherwise the row keeps the default icon and whatever texts it had.
		  GenreData data = (GenreData)getItem(position);
		  
		  holder.title1.setText(data.getTitle(mContext));
		  holder.title2.setText("(" + data.getCount() + ")");
		  
		  if(!mIsFling){	/* fling(高速スクロール) 中では画像の読み込み処理を行わない */
			String thumbPath = data.getThumbPath();
			// An empty thumbnail path means no image, and the default icon set above stays.
			if(!thumbPath.equals("")){
				Picasso.with(mContext)
					.load(thumbPath)
					.resizeDimen(R.dimen.file_list_item_height, R.dimen.file_list_item_height)
					.placeholder(R.drawable.default_audio)
					.error(R.drawable.default_audio)
					.into(holder.icon);
			}
		  }
	  }

	  return convertView;
    }
    
    /**
     * Caches the row's child views in the view tag so that recycled rows skip findViewById.
     */
    private class ViewHolder {
    	ImageView icon;
    	TextView title1;
    	TextView title2;
    }
}
