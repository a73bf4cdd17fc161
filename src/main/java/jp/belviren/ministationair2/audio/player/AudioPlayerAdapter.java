/*
 * Feeds the player's GridView directly from AudioPlayerDataCenter. The item count comes from the
 * cursor for the AUDIO, PLAYLIST and FILE sources and from playerList for any other source. Items
 * come from getMusicItemFromList. Each row shows the title and artist, and a play icon only on the
 * current player index.
 */
package jp.belviren.ministationair2.audio.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.belviren.ministationair2.R;

public class AudioPlayerAdapter extends BaseAdapter
{
    private static final String  TAG                   = AudioPlayerAdapter.class.getSimpleName();
    private Context              mContext;
    private LayoutInflater       mInflater;
    /**
     * Recomputed on every getCount call.
     */
    private int                  mTotalDataSize          = 0;
    public boolean               isUpload               = false;

    public AudioPlayerAdapter(Context context)
    {
        mContext = context;
        mInflater = LayoutInflater.from(context);

        mTotalDataSize = 0;
    }

    @Override
    public int getCount()
    {
        // Database-backed sources count cursor rows. Any other source counts the in-memory
        // playerList.
        if (AudioPlayerDataCenter.mDBSource == AudioPlayerDataCenter.PLAYER_DB_SOURCE.AUDIO 
                || AudioPlayerDataCenter.mDBSource == AudioPlayerDataCenter.PLAYER_DB_SOURCE.PLAYLIST
                || AudioPlayerDataCenter.mDBSource == AudioPlayerDataCenter.PLAYER_DB_SOURCE.FILE)
            mTotalDataSize = AudioPlayerDataCenter.playerCursor.getCount();
        else
            mTotalDataSize = AudioPlayerDataCenter.playerList.size();

        return mTotalDataSize;
    }

    @Override
    public AudioPlayerData getItem(int position)
    {
        return (AudioPlayerData) AudioPlayerDataCenter.getMusicItemFromList(mContext, position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The fresh holder is only used for a newly inflated view. A recycled view replaces it
        // with the holder stored in its tag.
        ViewHolder holder = new ViewHolder();

        if (convertView == null)
        {
            // Inflated with a null parent.
            convertView = mInflater.inflate(R.layout.audio_player_grid_item, null);

            holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.subtitle = (TextView) convertView.findViewById(R.id.tvSubtitle);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.ivPlayIcon);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder == null)
            convertView = null;
        else
        {
            AudioPlayerData Item = getItem(position);

            // A null item leaves a blank row rather than stale text from a recycled view.
            if (Item == null)
            {
                holder.title.setText("");
                holder.subtitle.setText("");
            }
            else
            {
                // If reading the title or artist throws, the row is blanked.
                try
                {
                    holder.title.setText(Item.getTitle());
                    holder.subtitle.setText(Item.getArtist());
                }
                catch (Exception e)
                {
                    holder.title.setText("");
                    holder.subtitle.setText("");
                }
            }

            // Only the current track shows the icon. GONE also collapses its space on the other
            // rows.
            if (position == AudioPlayerDataCenter.getPlayerIndex())
                holder.playIcon.setVisibility(View.VISIBLE);
            else
                holder.playIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    private static class ViewHolder
    {
        TextView  title;
        TextView  subtitle;
        ImageView playIcon;
    }
}
