/*
 * Backs the song list of one artist with a database cursor and tracks which rows are checked in
 * edit mode. refresh swaps in a cursor from getArtistSongCursor, and getItem and getView read each
 * row from it on demand. The selection maps a row position to that row's file ID. Each selection
 * change, and each time edit mode turns on, reports the count to the AudioArtistSongFragment found
 * by tag in the constructor. When refresh or clearCursor replaces a cursor that is also
 * AudioPlayerDataCenter.playerCursor, that cursor is left open.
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

/************************************
 * AudioArtistSongAdapterクラス
 ************************************/
public class AudioArtistSongAdapter extends BaseAdapter {
    /**
     * Each adapter creates its own helper, which does all the cursor queries and row reads.
     */
    protected MediaContentProviderUtil mediaContentProviderUtil = new MediaContentProviderUtil();

    // 楽曲カーソル
    private Cursor cursorArtistSong = null;

    // 選択状態 (位置 -> ファイルID)
    private SparseIntArray selectedIndex = new SparseIntArray();

    // コンテキスト
    private Context mContext;

    // Fragmentオブジェクト
    private AudioArtistSongFragment audioArtistSongFragment;

    // Flingフラグ
    private boolean mIsFling = false;

    // 編集モード
    private boolean mIsEditMode = false;

    // 選択した楽曲数
    private int miSelectedAudioCount = 0;

    /** コンストラクタ */
    public AudioArtistSongAdapter(Context context) {
        mContext = context;
        // The context must be a FragmentActivity, and a fragment tagged "audioArtistSongFragment"
        // must already be registered. Otherwise the cast fails, or the field is null and the later
        // updateSelectCount calls throw.
        audioArtistSongFragment = (AudioArtistSongFragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("audioArtistSongFragment");
    }

    /** Cursorを閉じる */
    public void closeCursor() {
        // Closes whatever cursor is held, even one shared with the player. Callers that must spare
        // that cursor go through clearCursor or refresh.
        if (cursorArtistSong != null) {
            cursorArtistSong.close();
        }
    }

    /** Cursor Null */
    public void clearCursor() {
        // A cursor handed to the audio player is left open for it.
        if (cursorArtistSong != AudioPlayerDataCenter.playerCursor)
            closeCursor();
        // Dropping the reference makes getCount return 0, so no rows are drawn until refresh runs.
        if (cursorArtistSong != null) {
            cursorArtistSong = null;
        }
        notifyDataSetChanged();
    }

    /** Cursorを戻す */
    public Cursor getCursor() {
        return cursorArtistSong;
    }

    /** DBからリストを取得、更新する */
    public void refresh(int artistId, String searchKey, String sortOder) {
        // A cursor handed to the audio player is left open for it.
        if (cursorArtistSong != AudioPlayerDataCenter.playerCursor)
            closeCursor();
        // The old reference is replaced even when it was kept open for the player. artistId,
        // searchKey and sortOder go straight into the query.
        cursorArtistSong = mediaContentProviderUtil.getArtistSongCursor(artistId, searchKey, sortOder);
        notifyDataSetChanged();
    }

    /** View更新のみ */
    public void update() {
        notifyDataSetChanged();
    }

    /** スクロールON OFF */
    public void setScrollFlag(boolean scrollFlag) {
        // スクロール停止時
        if (GlobalVariables.mbAudioScanning && !scrollFlag) {
            // Redraws only when scrolling stops during an audio scan, filling in rows drawn
            // without thumbnails while flinging.
            notifyDataSetChanged();
        }
    }

    /** フリングON OFF */
    public void setFlingFlag(boolean flingFlag) {
        if (GlobalVariables.mbAudioScanning) {
            // Fling suppression applies only during a scan. Otherwise the flag stays false, so
            // thumbnails and check marks are always drawn.
            mIsFling = flingFlag;
        } else {
            mIsFling = false;
        }
    }

    public void setEditMode(boolean isEditMode) {
        mIsEditMode = isEditMode;
        notifyDataSetChanged();
        // Turning edit mode on reports the kept selection count. Turning it off drops every
        // selection and resets the audio count.
        if (mIsEditMode) {
            audioArtistSongFragment.updateSelectCount(getSelectedCount());
        } else {
            selectedIndex.clear();
            miSelectedAudioCount = 0;
        }
    }

    public boolean getEditMode() {
        return mIsEditMode;
    }

    public void setCheckedChanged(int position) {
        // SparseIntArray.get returns 0 for an absent key, so a nonzero value marks the row as
        // checked.
        if (selectedIndex.get(position) != 0) {
            // すでに選択されている場合はindexから削除
            selectedIndex.delete(position);
            miSelectedAudioCount--;
        } else {
            // 現在何が選択されているか更新
            selectedIndex.put(position, mediaContentProviderUtil.getFileIDFormCursor(cursorArtistSong, position));
            miSelectedAudioCount++;
        }

        // 各ボタンの状態を更新
        notifyDataSetChanged();
        audioArtistSongFragment.updateSelectCount(getSelectedCount());
    }

    public int getSelectedCount() {
        return selectedIndex.size();
    }

    public void setSelectedArray(SparseIntArray array) {
        // The given array is kept by reference, not copied, so later changes made through either
        // holder are shared. The audio count is reset to its size.
        selectedIndex = array;
        miSelectedAudioCount = selectedIndex.size();
        audioArtistSongFragment.updateSelectCount(getSelectedCount());
    }

    public SparseIntArray getSelectedArray() {
        return selectedIndex;
    }

    public ArrayList<Object> getSelectedItems() {
        ArrayList<Object> selectItems = new ArrayList<Object>();
        for (int i = 0; i < selectedIndex.size(); i++) {
            // Keys are row positions, visited in ascending order, and each item is read fresh from
            // the current cursor.
            selectItems.add(getItem(selectedIndex.keyAt(i)));
        }
        return selectItems;
    }

    public ArrayList<CopyItem> getSelectedCopyItems() {
        ArrayList<CopyItem> selectCopyItems = new ArrayList<CopyItem>();
        for (int i = 0; i < selectedIndex.size(); i++) {
            AudioData audioData = (AudioData) getItem(selectedIndex.keyAt(i));
            String strPath = audioData.getPath();
            // An empty stored path is looked up again by the song's ID.
            if (strPath.equals("")) {
                strPath = mediaContentProviderUtil.getSongPathById(audioData.getID());
            }
            selectCopyItems.add(new CopyItem(false, audioData.isDrive(), audioData.getID(),
              audioData.getName(), strPath, strPath, "", GlobalVariables.FileType.AUDIO));
        }
        return selectCopyItems;
    }

    public int getSelectedAudioCount() {
        return miSelectedAudioCount;
    }

    /********************************************
     * BaseAdapter 必須メソッド
     ********************************************/
    @Override
    public int getCount() {
        // Returns zero rows while no cursor is held.
        return  cursorArtistSong != null ? cursorArtistSong.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Builds the song object from the current cursor row at position, so it depends on
        // cursorArtistSong being open.
        return mediaContentProviderUtil.getSongDataFormCursor(cursorArtistSong, position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item ID.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row reuses its cached child views from the tag, and a new row inflates the
        // layout once.
        if (v == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            v = inflater.inflate(R.layout.grid_item_audio_category_song, null);
            holder.img_Check = (ImageView)v.findViewById(R.id.img_Check);
            holder.img_Icon = (ImageView)v.findViewById(R.id.img_Icon);
            holder.txt_Title1 = (TextView)v.findViewById(R.id.txt_Title1);
            holder.txt_Title2 = (TextView)v.findViewById(R.id.txt_Title2);
            v.setTag(holder);
        } else {
            holder = (ViewHolder)v.getTag();
        }

        String thumbPath = "";
        // Cancels any pending thumbnail load for a recycled row so an old image cannot land in it,
        // then shows the default icon.
        Picasso.with(mContext).cancelRequest(holder.img_Icon);
        holder.img_Icon.setImageResource(R.drawable.default_audio);

        // If the cursor is closed or the position is past its end, the row keeps its old titles
        // and shows the default icon.
        if (cursorArtistSong.isClosed() || (position >= cursorArtistSong.getCount())) {
            return v;
        }

        // データ取得・セット
        AudioData audioData = (AudioData) getItem(position);
        holder.txt_Title1.setText(audioData.getTitle(mContext));
        holder.txt_Title2.setText(audioData.getAlbum(mContext));

        // While flinging, thumbnails and check marks are skipped. setScrollFlag redraws the rows
        // when the scroll stops.
        if (!mIsFling) {
            thumbPath = audioData.getThumbPath();
            if (!thumbPath.equals("")) {
                // The thumbnail is scaled to a square the height of a list item, with the default
                // icon as placeholder and on error.
                Picasso.with(mContext)
                    .load(thumbPath)
                    .resizeDimen(R.dimen.file_list_item_height, R.dimen.file_list_item_height)
                    .placeholder(R.drawable.default_audio)
                    .error(R.drawable.default_audio)
                    .into(holder.img_Icon);
            }

            if (mIsEditMode) {
                // 編集モード中
                holder.img_Check.setVisibility(View.VISIBLE);
                // Shows the selected or unselected icon depending on whether this position is in
                // the selection map.
                if (selectedIndex.get(position) != 0) {
                    // チェック済み
                    holder.img_Check.setImageResource(R.drawable.ic_action_selected);
                } else {
                    holder.img_Check.setImageResource(R.drawable.ic_action_unselected);
                }
            } else {
                holder.img_Check.setVisibility(View.GONE);
            }
        }

        return v;
    }

    /**
     * Caches a row's child views so getView avoids repeated findViewById calls.
     */
    private class ViewHolder {
        ImageView img_Check;
        ImageView img_Icon;
        TextView txt_Title1;
        TextView txt_Title2;
    }

}
