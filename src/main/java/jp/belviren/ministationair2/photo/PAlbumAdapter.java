/*
 * Supplies the cells of a photo album grid from a cursor that MediaContentProviderUtil opens, one
 * cell per album row. refresh closes the current cursor and opens a new one, while clearCursor
 * closes it and drops the reference; both notify the grid so getView runs again. getView resets a
 * recycled cell to a single default image and writes a title built from the album's title and
 * photo count. Unless the fling flag is set, it then loads up to four thumbnails with Picasso into
 * a layout chosen by the photo count and the cell position. The fling and scroll setters have an
 * effect only while GlobalVariables.mbPhotoAlbumScanning is true.
 */
package jp.belviren.ministationair2.photo;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.data.model.PAlbumData;
import jp.belviren.ministationair2.data.provider.MediaContentProviderUtil;
import jp.belviren.ministationair2.global.GlobalVariables;

public class PAlbumAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Opens the album cursor and turns one cursor row into a PAlbumData.
     */
    protected MediaContentProviderUtil mediaContentProviderUtil = new MediaContentProviderUtil();
    /**
     * Null until refresh runs, and null again after clearCursor; getCount reports zero rows while
     * it is null.
     */
    private Cursor cursorAlbum = null;
    /**
     * When true, getView still writes titles and default images but starts no thumbnail loads.
     */
    private boolean mIsFling = false;

    public PAlbumAdapter(Context context) {
        mContext = context;
    }

    /**
     * Closes the cursor but keeps the reference, so the field still points at a closed cursor;
     * getView checks isClosed and returns a blank cell in that case.
     */
    public void closeCursor() {
        if (cursorAlbum != null) {
            cursorAlbum.close();
        }
    }

    /**
     * Closes the cursor and drops the reference; getCount then returns 0.
     */
    public void clearCursor() {
        closeCursor();
        if (cursorAlbum != null) {
            cursorAlbum = null;
        }
        this.notifyDataSetChanged();
    }

    public Cursor getCursor() {
        return cursorAlbum;
    }

    /**
     * Closes the old cursor and replaces it.
     */
    public void refresh() {
        // The old cursor is closed first, because once the field is overwritten nothing here can
        // reach it any more.
        closeCursor();
        cursorAlbum = mediaContentProviderUtil.getPAlbumCursor(mContext);
        this.notifyDataSetChanged();
    }

    /**
     * Redraws from the current cursor without querying again, unlike refresh.
     */
    public void update() {
        this.notifyDataSetChanged();
    }

    /**
     * During a scan, the end of a scroll (false) triggers a redraw, so cells drawn while flinging
     * get their thumbnails; outside a scan this does nothing.
     */
    public void setScrollFlag(boolean bIsScroll) {
        if (GlobalVariables.mbPhotoAlbumScanning && !bIsScroll) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Outside a scan the flag is forced to false, so getView goes on to load thumbnails; during a
     * scan the flag follows the caller.
     */
    public void setFlingFlag(boolean bIsFling) {
        if (GlobalVariables.mbPhotoAlbumScanning) {
            mIsFling = bIsFling;
        } else {
            mIsFling = false;
        }
    }

    @Override
    public int getCount() {
        int iCount = 0;

        if (cursorAlbum != null) {
            iCount = cursorAlbum.getCount();
        }

        return iCount;
    }

    @Override
    public Object getItem(int iPosition) {
        // Builds a new PAlbumData from the cursor row at this position on each call; getView casts
        // the result back.
        return mediaContentProviderUtil.getPAlbumDataFormCursor(cursorAlbum, iPosition);
    }

    @Override
    public long getItemId(int iPosition) {
        return iPosition;
    }

    /**
     * Cached child views of one cell: the title, eight image slots, and the containers that group
     * them as 1-4, 1-2, 3-4, 5-8, 5-6 and 7-8.
     */
    private class ViewHolder {
        TextView txt_TitleName;
        LinearLayout lly_Photo_1_4;
        LinearLayout lly_Photo_1_2;
        ImageView img_Photo_1;
        ImageView img_Photo_2;
        LinearLayout lly_Photo_3_4;
        ImageView img_Photo_3;
        ImageView img_Photo_4;
        LinearLayout lly_Photo_5_8;
        LinearLayout lly_Photo_5_6;
        ImageView img_Photo_5;
        ImageView img_Photo_6;
        LinearLayout lly_Photo_7_8;
        ImageView img_Photo_7;
        ImageView img_Photo_8;
    }

    @Override
    public View getView(int iPosition, View convertView, ViewGroup viewGroup) {
        View gridView = null;
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            gridView = inflater.inflate(R.layout.grid_item_palbum, null);

            viewHolder.txt_TitleName = (TextView)gridView.findViewById(R.id.txt_TitleName);

            viewHolder.lly_Photo_1_4 = (LinearLayout)gridView.findViewById(R.id.lly_Photo_1_4);
            viewHolder.lly_Photo_1_2 = (LinearLayout)gridView.findViewById(R.id.lly_Photo_1_2);
            viewHolder.img_Photo_1 = (ImageView)gridView.findViewById(R.id.img_Photo_1);
            viewHolder.img_Photo_2 = (ImageView)gridView.findViewById(R.id.img_Photo_2);

            viewHolder.lly_Photo_3_4 = (LinearLayout)gridView.findViewById(R.id.lly_Photo_3_4);
            viewHolder.img_Photo_3 = (ImageView)gridView.findViewById(R.id.img_Photo_3);
            viewHolder.img_Photo_4 = (ImageView)gridView.findViewById(R.id.img_Photo_4);

            viewHolder.lly_Photo_5_8 = (LinearLayout)gridView.findViewById(R.id.lly_Photo_5_8);
            viewHolder.lly_Photo_5_6 = (LinearLayout)gridView.findViewById(R.id.lly_Photo_5_6);
            viewHolder.img_Photo_5 = (ImageView)gridView.findViewById(R.id.img_Photo_5);
            viewHolder.img_Photo_6 = (ImageView)gridView.findViewById(R.id.img_Photo_6);

            viewHolder.lly_Photo_7_8 = (LinearLayout)gridView.findViewById(R.id.lly_Photo_7_8);
            viewHolder.img_Photo_7 = (ImageView)gridView.findViewById(R.id.img_Photo_7);
            viewHolder.img_Photo_8 = (ImageView)gridView.findViewById(R.id.img_Photo_8);

            // Stored as the tag so that a recycled cell reuses these lookups.
            gridView.setTag(viewHolder);
        } else {
            gridView = convertView;
            viewHolder = (ViewHolder) gridView.getTag();
        }

        // Every cell starts from the same base: an empty title, only the first image slot shown,
        // and every other slot and container gone; each case below turns on just the slots it
        // fills.
        viewHolder.txt_TitleName.setText("");

        viewHolder.lly_Photo_1_4.setVisibility(View.VISIBLE);
        viewHolder.lly_Photo_1_2.setVisibility(View.VISIBLE);
        viewHolder.img_Photo_1.setVisibility(View.VISIBLE);
        viewHolder.img_Photo_2.setVisibility(View.GONE);

        viewHolder.lly_Photo_3_4.setVisibility(View.GONE);
        viewHolder.img_Photo_3.setVisibility(View.GONE);
        viewHolder.img_Photo_4.setVisibility(View.GONE);

        viewHolder.lly_Photo_5_8.setVisibility(View.GONE);
        viewHolder.lly_Photo_5_6.setVisibility(View.GONE);
        viewHolder.img_Photo_5.setVisibility(View.GONE);
        viewHolder.img_Photo_6.setVisibility(View.GONE);

        viewHolder.lly_Photo_7_8.setVisibility(View.GONE);
        viewHolder.img_Photo_7.setVisibility(View.GONE);
        viewHolder.img_Photo_8.setVisibility(View.GONE);

        // Cancelling any pending Picasso load on each slot stops an image requested for the cell's
        // earlier position from landing after the default image is set.
        Picasso.with(mContext).cancelRequest(viewHolder.img_Photo_1);
        viewHolder.img_Photo_1.setImageResource(R.drawable.default_photo);
        Picasso.with(mContext).cancelRequest(viewHolder.img_Photo_2);
        viewHolder.img_Photo_2.setImageResource(R.drawable.default_photo);
        Picasso.with(mContext).cancelRequest(viewHolder.img_Photo_3);
        viewHolder.img_Photo_3.setImageResource(R.drawable.default_photo);
        Picasso.with(mContext).cancelRequest(viewHolder.img_Photo_4);
        viewHolder.img_Photo_4.setImageResource(R.drawable.default_photo);
        Picasso.with(mContext).cancelRequest(viewHolder.img_Photo_5);
        viewHolder.img_Photo_5.setImageResource(R.drawable.default_photo);
        Picasso.with(mContext).cancelRequest(viewHolder.img_Photo_6);
        viewHolder.img_Photo_6.setImageResource(R.drawable.default_photo);
        Picasso.with(mContext).cancelRequest(viewHolder.img_Photo_7);
        viewHolder.img_Photo_7.setImageResource(R.drawable.default_photo);
        Picasso.with(mContext).cancelRequest(viewHolder.img_Photo_8);
        viewHolder.img_Photo_8.setImageResource(R.drawable.default_photo);

        // A closed cursor, or a position past its end, leaves the reset cell with an empty title.
        if (cursorAlbum.isClosed() || iPosition >= cursorAlbum.getCount()) {
            return gridView;
        }

        PAlbumData albumData = (PAlbumData) getItem(iPosition);
        int iCount = albumData.getCount();
        String sTitle = albumData.getTitle();

        // A title of "0", or one shorter than 8 characters, shows the unknown text; otherwise the
        // first eight characters are split 4/2/2 with slashes, so "12345678" becomes "1234/56/78".
        // The photo count is then appended, giving for example "1234/56/78 (5)".
        if (sTitle.equals("0")) {
            sTitle = mContext.getString(R.string.default_unknown);
        } else if (sTitle.length() >= 8) {
            sTitle =
                    sTitle.substring(0, 4) + "/" + sTitle.substring(4, 6) + "/"
                            + sTitle.substring(6, 8);
        } else {
            sTitle = mContext.getString(R.string.default_unknown);
        }
        sTitle = sTitle + " (" + iCount + ")";

        viewHolder.txt_TitleName.setText(sTitle);

        // During a fling the cell keeps the default images from the reset above until a later
        // redraw.
        if (!mIsFling) {
            // Holds pairs of path then rotation, with the path at even indexes and the rotation at
            // odd ones. Every case that reads the array first replaces it with the result of
            // getThumbPath. An empty path skips that slot, which keeps its default image.
            Object[] objInfo = {"", 0, "", 0, "", 0, "", 0};

            // A count of 0 loads nothing, 1 fills slot 1, and 2 fills slots 1 and 2; a count of 3
            // or more picks its layout by position, so the layout varies from cell to cell.
            switch (iCount) {
                case 0:
                    break;

                case 1:
                    // Asks for one thumbnail; index 0 is its path and index 1 the rotation passed
                    // to Picasso in degrees.
                    objInfo = albumData.getThumbPath(mContext, 1);
                    if (!objInfo[0].equals("")) {
                        Picasso.with(mContext)
                                .load((String) objInfo[0])
                                .placeholder(R.drawable.default_photo)
                                .error(R.drawable.default_photo).rotate((Integer) objInfo[1])
                                .into(viewHolder.img_Photo_1);
                    }
                    break;

                case 2:
                    // Slot 2 is shown next to slot 1 inside the 1-2 container.
                    viewHolder.img_Photo_2.setVisibility(View.VISIBLE);

                    objInfo = albumData.getThumbPath(mContext, 2);

                    // Entries 0 and 1 go to slot 1, and entries 2 and 3 go to slot 2.
                    if (!objInfo[0].equals("")) {
                        Picasso.with(mContext)
                                .load((String) objInfo[0])
                                .placeholder(R.drawable.default_photo)
                                .error(R.drawable.default_photo).rotate((Integer) objInfo[1])
                                .into(viewHolder.img_Photo_1);
                    }

                    if (!objInfo[2].equals("")) {
                        Picasso.with(mContext)
                                .load((String) objInfo[2])
                                .placeholder(R.drawable.default_photo)
                                .error(R.drawable.default_photo).rotate((Integer) objInfo[3])
                                .into(viewHolder.img_Photo_2);
                    }
                    break;

                case 3: {
                    // Even positions use slots 1, 3 and 5, and odd positions use 1, 5 and 7; for
                    // example, position 4 gives iMod 0.
                    int iMod = iPosition % 2;
                    objInfo = albumData.getThumbPath(mContext, 3);

                    if (!objInfo[0].equals("")) {
                        Picasso.with(mContext)
                                .load((String) objInfo[0])
                                .placeholder(R.drawable.default_photo)
                                .error(R.drawable.default_photo).rotate((Integer) objInfo[1])
                                .into(viewHolder.img_Photo_1);
                    }

                    if (iMod == 0) {
                        // Turns on the 3-4 container with only slot 3, and the 5-8 block with only
                        // slot 5.
                        viewHolder.lly_Photo_3_4.setVisibility(View.VISIBLE);
                        viewHolder.img_Photo_3.setVisibility(View.VISIBLE);

                        viewHolder.lly_Photo_5_8.setVisibility(View.VISIBLE);
                        viewHolder.lly_Photo_5_6.setVisibility(View.VISIBLE);
                        viewHolder.img_Photo_5.setVisibility(View.VISIBLE);

                        if (!objInfo[2].equals("")) {
                            Picasso.with(mContext)
                                    .load((String) objInfo[2])
                                    .placeholder(R.drawable.default_photo)
                                    .error(R.drawable.default_photo).rotate((Integer) objInfo[3])
                                    .into(viewHolder.img_Photo_3);
                        }

                        if (!objInfo[4].equals("")) {
                            Picasso.with(mContext)
                                    .load((String) objInfo[4])
                                    .placeholder(R.drawable.default_photo)
                                    .error(R.drawable.default_photo).rotate((Integer) objInfo[5])
                                    .into(viewHolder.img_Photo_5);
                        }
                    } else {
                        // Turns on the 5-6 container with slot 5 and the 7-8 container with slot
                        // 7, leaving the 3-4 container gone.
                        viewHolder.lly_Photo_5_8.setVisibility(View.VISIBLE);
                        viewHolder.lly_Photo_5_6.setVisibility(View.VISIBLE);
                        viewHolder.img_Photo_5.setVisibility(View.VISIBLE);

                        viewHolder.lly_Photo_7_8.setVisibility(View.VISIBLE);
                        viewHolder.img_Photo_7.setVisibility(View.VISIBLE);

                        if (!objInfo[2].equals("")) {
                            Picasso.with(mContext)
                                    .load((String) objInfo[2])
                                    .placeholder(R.drawable.default_photo)
                                    .error(R.drawable.default_photo).rotate((Integer) objInfo[3])
                                    .into(viewHolder.img_Photo_5);
                        }

                        if (!objInfo[4].equals("")) {
                            Picasso.with(mContext)
                                    .load((String) objInfo[4])
                                    .placeholder(R.drawable.default_photo)
                                    .error(R.drawable.default_photo).rotate((Integer) objInfo[5])
                                    .into(viewHolder.img_Photo_7);
                        }
                    }
                    break;
                }

                default: {
                    // Four or more photos, and any other count not matched above, cycle through
                    // three layouts by position modulo 3. A remainder of 0 uses slots 1, 3, 5 and
                    // 7; 1 uses 1, 3, 4 and 5; 2 uses 1, 5, 7 and 8. For example, position 7 gives
                    // 1.
                    int iMod = iPosition % 3;
                    // Only four thumbnails are requested, however many photos the album holds.
                    objInfo = albumData.getThumbPath(mContext, 4);

                    if (!objInfo[0].equals("")) {
                        Picasso.with(mContext)
                                .load((String) objInfo[0])
                                .placeholder(R.drawable.default_photo)
                                .error(R.drawable.default_photo).rotate((Integer) objInfo[1])
                                .into(viewHolder.img_Photo_1);
                    }

                    if (iMod == 0) {
                        // One image in each of the 3-4, 5-6 and 7-8 containers.
                        viewHolder.lly_Photo_3_4.setVisibility(View.VISIBLE);
                        viewHolder.img_Photo_3.setVisibility(View.VISIBLE);

                        viewHolder.lly_Photo_5_8.setVisibility(View.VISIBLE);
                        viewHolder.lly_Photo_5_6.setVisibility(View.VISIBLE);
                        viewHolder.img_Photo_5.setVisibility(View.VISIBLE);

                        viewHolder.lly_Photo_7_8.setVisibility(View.VISIBLE);
                        viewHolder.img_Photo_7.setVisibility(View.VISIBLE);

                        if (!objInfo[2].equals("")) {
                            Picasso.with(mContext)
                                    .load((String) objInfo[2])
                                    .placeholder(R.drawable.default_photo)
                                    .error(R.drawable.default_photo).rotate((Integer) objInfo[3])
                                    .into(viewHolder.img_Photo_3);
                        }

                        if (!objInfo[4].equals("")) {
                            Picasso.with(mContext)
                                    .load((String) objInfo[4])
                                    .placeholder(R.drawable.default_photo)
                                    .error(R.drawable.default_photo).rotate((Integer) objInfo[5])
                                    .into(viewHolder.img_Photo_5);
                        }

                        if (!objInfo[6].equals("")) {
                            Picasso.with(mContext)
                                    .load((String) objInfo[6])
                                    .placeholder(R.drawable.default_photo)
                                    .error(R.drawable.default_photo).rotate((Integer) objInfo[7])
                                    .into(viewHolder.img_Photo_7);
                        }
                    } else if (iMod == 1) {
                        // Slots 3 and 4 share the 3-4 container, with slot 5 alone in the 5-6
                        // container.
                        viewHolder.lly_Photo_3_4.setVisibility(View.VISIBLE);
                        viewHolder.img_Photo_3.setVisibility(View.VISIBLE);
                        viewHolder.img_Photo_4.setVisibility(View.VISIBLE);

                        viewHolder.lly_Photo_5_8.setVisibility(View.VISIBLE);
                        viewHolder.lly_Photo_5_6.setVisibility(View.VISIBLE);
                        viewHolder.img_Photo_5.setVisibility(View.VISIBLE);

                        if (!objInfo[2].equals("")) {
                            Picasso.with(mContext)
                                    .load((String) objInfo[2])
                                    .placeholder(R.drawable.default_photo)
                                    .error(R.drawable.default_photo).rotate((Integer) objInfo[3])
                                    .into(viewHolder.img_Photo_3);
                        }

                        if (!objInfo[4].equals("")) {
                            Picasso.with(mContext)
                                    .load((String) objInfo[4])
                                    .placeholder(R.drawable.default_photo)
                                    .error(R.drawable.default_photo).rotate((Integer) objInfo[5])
                                    .into(viewHolder.img_Photo_4);
                        }

                        if (!objInfo[6].equals("")) {
                            Picasso.with(mContext)
                                    .load((String) objInfo[6])
                                    .placeholder(R.drawable.default_photo)
                                    .error(R.drawable.default_photo).rotate((Integer) objInfo[7])
                                    .into(viewHolder.img_Photo_5);
                        }
                    } else {
                        // Slot 5 is alone in the 5-6 container, and slots 7 and 8 share the 7-8
                        // container.
                        viewHolder.lly_Photo_5_8.setVisibility(View.VISIBLE);
                        viewHolder.lly_Photo_5_6.setVisibility(View.VISIBLE);
                        viewHolder.img_Photo_5.setVisibility(View.VISIBLE);

                        viewHolder.lly_Photo_7_8.setVisibility(View.VISIBLE);
                        viewHolder.img_Photo_7.setVisibility(View.VISIBLE);
                        viewHolder.img_Photo_8.setVisibility(View.VISIBLE);

                        if (!objInfo[2].equals("")) {
                            Picasso.with(mContext)
                                    .load((String) objInfo[2])
                                    .placeholder(R.drawable.default_photo)
                                    .error(R.drawable.default_photo).rotate((Integer) objInfo[3])
                                    .into(viewHolder.img_Photo_5);
                        }

                        if (!objInfo[4].equals("")) {
                            Picasso.with(mContext)
                                    .load((String) objInfo[4])
                                    .placeholder(R.drawable.default_photo)
                                    .error(R.drawable.default_photo).rotate((Integer) objInfo[5])
                                    .into(viewHolder.img_Photo_7);
                        }

                        if (!objInfo[6].equals("")) {
                            Picasso.with(mContext)
                                    .load((String) objInfo[6])
                                    .placeholder(R.drawable.default_photo)
                                    .error(R.drawable.default_photo).rotate((Integer) objInfo[7])
                                    .into(viewHolder.img_Photo_8);
                        }
                    }
                    break;
                }
            }
        }

        return gridView;
    } // getView()

} // PAlbumAdapter class
