/*
 * Feeds a grid of index cells from a list that refresh swaps in before notifying the grid. getView
 * reuses recycled cells through a ViewHolder kept in the view's tag and writes each element's name
 * into it.
 */
package jp.belviren.ministationair2.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.data.model.IndexData;

/**
 * Grid adapter for the alphabet index beside a list; each cell shows one IndexData name.
 */
public class IndexAdapter extends BaseAdapter {
    private Context mct_Context;
    /**
     * Starts empty, so the grid shows no cells before the first refresh.
     */
    private ArrayList<Object> mal_IndexList = new ArrayList<Object>();

    public IndexAdapter(Context context) {
        mct_Context = context;
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public void refresh(ArrayList<Object> al_List) {
        mal_IndexList = al_List;
        notifyDataSetChanged();
    }

    public ArrayList<Object> getList() {
        return mal_IndexList;
    }

    @Override
    public int getCount() {
        return mal_IndexList.size();
    }

    @Override
    public Object getItem(int i_Position) {
        return mal_IndexList.get(i_Position);
    }

    @Override
    public long getItemId(int i_Position) {
        // The position doubles as the id, so an id follows the position, not the element, across
        // refreshes.
        return i_Position;
    }

    private static class ViewHolder {
        TextView index;
    }

    @Override
    public View getView(int i_Position, View convertView, ViewGroup viewGroup) {
        View indexView = null;
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mct_Context);
            // Inflated without a parent, so the inflater applies no layout parameters from a
            // parent.
            indexView = inflater.inflate(R.layout.grid_item_index, null);
            viewHolder.index = (TextView)indexView.findViewById(R.id.txt_Index);
            indexView.setTag(viewHolder);
        } else {
            indexView = convertView;
            viewHolder = (ViewHolder) indexView.getTag();
        }

        // Every element must be an IndexData; anything else fails this cast.
        IndexData ci_Item = (IndexData) mal_IndexList.get(i_Position);
        viewHolder.index.setText(ci_Item.getName());

        return indexView;
    }
}
