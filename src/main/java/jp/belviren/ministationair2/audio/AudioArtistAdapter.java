/*
 * Fills a grid with artists from a cursor obtained through
 * MediaContentProviderUtil.getArtistCursor. refresh swaps in a new cursor, clearCursor closes and
 * drops it, and closeCursor only closes it; refresh and clearCursor then call
 * notifyDataSetChanged. getView binds each row's artist title and a count in parentheses, and
 * loads the thumbnail with Picasso unless a fling is reported during an audio scan. The scroll and
 * fling flags have an effect only while GlobalVariables.mbAudioScanning is set.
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
import jp.belviren.ministationair2.data.model.ArtistData;
import jp.belviren.ministationair2.data.provider.MediaContentProviderUtil;
import jp.belviren.ministationair2.global.GlobalVariables;

public class AudioArtistAdapter extends BaseAdapter {

    private Context mContext;
    protected MediaContentProviderUtil mediaContentProviderUtil = new MediaContentProviderUtil();
    /**
     * Null before the first refresh and after clearCursor; getCount returns 0 in that state.
     */
    private Cursor cursorArtist = null;

    /**
     * True only while a scan is running and the list reports a fling; it suppresses thumbnail
     * loading.
     */
    private boolean mIsFling = false;

    /**
     * Constructor
     * @param context
     */
    public AudioArtistAdapter(Context context) {
        mContext = context;
    }

     /**
     * Forcibly close the cursor
     * [Note]Cursor to be closed when leaving the activity
     */
    public void closeCursor() {
        // The reference is kept, so getCursor still returns the closed cursor; getView checks
        // isClosed before reading rows.
        if (cursorArtist != null) {
            cursorArtist.close();
        }
    }

    public void clearCursor() {
        // After this, getCursor returns null and getCount returns 0, so the notify call leaves the
        // grid empty.
        if(cursorArtist != null) {
        	cursorArtist.close();
        	cursorArtist = null;
        }
        notifyDataSetChanged();
    }

    public Cursor getCursor() {
        return cursorArtist;
    }

    /**
    *
    * Get the data of the cursor.
    */
   public void refresh(String filter) {
       // Both branches replace the cursor. A previous cursor is closed before it is replaced.
       if (cursorArtist == null) {
    	   cursorArtist = mediaContentProviderUtil.getArtistCursor(filter);
           notifyDataSetChanged();
       } else {
    	   cursorArtist.close();
    	   cursorArtist = mediaContentProviderUtil.getArtistCursor(filter);
           notifyDataSetChanged();
       }
   }

   public void update() {
       notifyDataSetChanged();
   }

    /**
    * Refresh the list when scrolling stops while audio is being scanned
    */
    public void setScrollFlag(boolean bfl) {
       // Notifies only when scrolling stops (bfl false) during a scan, so rows show newly scanned
       // artists without redrawing mid-scroll.
       if(GlobalVariables.mbAudioScanning && !bfl) {
           notifyDataSetChanged();
       }
   }

    public void setFlingFlag(boolean bfl) {
        // Outside a scan the flag is forced to false, so thumbnails always load.
        if(GlobalVariables.mbAudioScanning) {
            mIsFling = bfl;
        } else {
            mIsFling = false;
        }
    }

    // implements android.widget.Adapter ------------------------------------------------
    @Override
    public int getCount() {
    	return cursorArtist != null ? cursorArtist.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Reads the row at position into an ArtistData through the utility.
        return mediaContentProviderUtil.getArtistDataFormCursor(cursorArtist,position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    // implements android.widget.Adapter ------------------------------------------------
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows inflate the layout and cache their views in a ViewHolder; recycled rows reuse
        // the cached holder.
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
        // Cancels any pending Picasso load bound to a recycled icon, then shows the default icon
        // so that a stale thumbnail does not remain.
        Picasso.with(mContext).cancelRequest(holder.icon);
        holder.icon.setImageResource(R.drawable.default_audio);
        // A closed cursor or an out-of-range position leaves the default icon and whatever texts
        // the recycled row held.
        if (cursorArtist.isClosed() == false) {
	        if (position < cursorArtist.getCount()) {
	            ArtistData artistdata = (ArtistData) getItem(position);
	            holder.title1.setText(artistdata.getTitle(mContext));
	            holder.title2.setText("(" + artistdata.getCount() + ")");
	            // During a fling, and for an empty thumbnail path, the default icon stays in
	            // place.
	            if(!mIsFling){
	                String thumbPath = artistdata.getThumbPath();
	                if(!thumbPath.equals("")) {
	                    // Loads the thumbnail resized to a square of the list item height, using
	                    // the default icon as placeholder and on error.
	                    Picasso.with(mContext).load(thumbPath)
	                        .resizeDimen(R.dimen.file_list_item_height, R.dimen.file_list_item_height)
	                        .placeholder(R.drawable.default_audio)
	                        .error(R.drawable.default_audio)
	                        .into(holder.icon);
	                }
	            }
	        }
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView icon;
        TextView title1;
        TextView title2;
    }
}
