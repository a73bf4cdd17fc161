/*
 * Shows the rows of the transferring table as a list and keeps the row of the item being
 * transferred up to date from service broadcasts. setCursor queries the table and refreshes the
 * list. getView binds each row and remembers the status and progress views of the row whose ID
 * matches the latest broadcast progress ID. The receiver writes into those remembered views
 * directly, or asks for a rebind when none are held. The constructor registers the receiver, so
 * the owner must call unRegisterReceiver, and closeCursor when the list is done.
 */
package jp.belviren.ministationair2.transfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.base.OtherFragment;
import jp.belviren.ministationair2.data.model.TransferItem;
import jp.belviren.ministationair2.data.provider.MediaContentProviderConstants;
import jp.belviren.ministationair2.data.provider.MediaContentProviderUtil;
import jp.belviren.ministationair2.global.GlobalVariables;

public class TransferringAdapter extends BaseAdapter {

    protected MediaContentProviderUtil mediaContentProviderUtil
            = new MediaContentProviderUtil();
    private final Uri mu_URI_Transferring;
    private final Uri mu_URI_Transferred;
    private Cursor cursorTransferring = null;
    /**
     * Passed to every transferring-table query here, so the list and click lookups order rows by
     * _id ascending.
     */
    private String ms_SortOrder;

    private Context mContext;

    /**
     * These three views belong to the row of the active transfer; all are set together in getView
     * and all are null while that row is not bound.
     */
    private TextView mtxt_FileStatus;
    private ProgressBar mpb_ProgressBar;
    private ProgressBar mpb_FolderProgressBar;
    private TransferServiceReceiver tsr_Receiver;
    private OtherFragment.OnCallbackListener mCallback;
    /**
     * ID taken from the latest progress or folder broadcast; getView compares it with each item's
     * ID to pick the row that receives live progress.
     */
    private String sProgressID = "0";
    private String sMsgFrom = "";

    public TransferringAdapter(Context context, OtherFragment.OnCallbackListener callback) {
        mu_URI_Transferring = MediaContentProviderConstants.CONTENT_URI_TRANSFERRING;
        mu_URI_Transferred = MediaContentProviderConstants.CONTENT_URI_TRANSFERRED;
        ms_SortOrder = "_id COLLATE NOCASE ASC";

        mContext = context;
        mCallback = callback;
        // The receiver is registered on the given context here and is only removed by
        // unRegisterReceiver.
        registerReceiver();

        sMsgFrom = mContext.getString(R.string.transfer_file_from);
    }

    public void setCursor() {
        // Closes the previous cursor before replacing it, so repeated refreshes do not leave
        // cursors open.
        closeCursor();
        cursorTransferring = mediaContentProviderUtil.getTransferCursor(mContext,
                mu_URI_Transferring, ms_SortOrder);
        notifyDataSetChanged();    }

    public Cursor getCursor() {
        return cursorTransferring;
    }

    public void closeCursor() {
        if (cursorTransferring != null) cursorTransferring.close();
    }

    @Override
    public int getCount() {
        return cursorTransferring != null ? cursorTransferring.getCount() : 0;
    }

    /**
     * Returns the position itself rather than row data; row data is read from the cursor inside
     * getView.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Rows are inflated once and recycled afterwards; the ViewHolder in the tag saves
        // repeating the findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_transferred, null);
            holder.img_Icon = (ImageView)convertView.findViewById(R.id.img_Icon);
            holder.txt_FileName = (TextView)convertView.findViewById(R.id.txt_FileName);
            holder.txt_FileFrom = (TextView)convertView.findViewById(R.id.txt_FileFrom);
            holder.txt_FileStatus = (TextView)convertView.findViewById(R.id.txt_FileStatus);
            holder.pgs_Progress = (ProgressBar)convertView.findViewById(R.id.pgs_Progress);
            holder.pgs_FolderProgress = (ProgressBar)convertView.findViewById(R.id.pgs_FolderProgress);
            holder.img_Delete = (ImageView)convertView.findViewById(R.id.img_Delete);
            convertView.setTag(holder);
        }
        else holder = (ViewHolder)convertView.getTag();

        // A recycled view still shows its previous item, so every field is reset to its default
        // before binding; if no item is found at this position the row stays in this blank state.
        holder.txt_FileName.setText("");
        holder.txt_FileFrom.setText(String.format(sMsgFrom, ""));
        holder.txt_FileStatus.setText(mContext.getString(R.string.transfer_file_Status_transferring));
        holder.txt_FileStatus.setVisibility(View.VISIBLE);
        holder.pgs_Progress.setProgress(0);
        holder.pgs_Progress.setVisibility(View.GONE);
        holder.pgs_FolderProgress.setVisibility(View.GONE);
        holder.img_Delete.setImageResource(R.drawable.ic_action_cancel);
        holder.img_Icon.setImageBitmap(null);
        holder.img_Icon.setBackgroundDrawable(null);

        TransferItem tItem = mediaContentProviderUtil.getTransferItemFormCursor(
                cursorTransferring, position);
        if (tItem != null) {
            holder.txt_FileName.setText(tItem.getName());
            String sSourceFrom;
            if (tItem.sourceIsDrive()) sSourceFrom = mContext.getString(R.string.default_drive);
            else sSourceFrom = mContext.getString(R.string.default_local);
            holder.txt_FileFrom.setText(String.format(sMsgFrom, sSourceFrom));

            // This row is the active transfer, so its views become the targets the receiver writes
            // progress into.
            if (sProgressID.equals(tItem.getID())) {
                mtxt_FileStatus = holder.txt_FileStatus;
                mpb_ProgressBar = holder.pgs_Progress;
                mpb_FolderProgressBar = holder.pgs_FolderProgress;
            }
            else if (mpb_ProgressBar == holder.pgs_Progress) {
                mtxt_FileStatus = null;
                mpb_ProgressBar = null;
                mpb_FolderProgressBar = null;
            }

            // The listener carries the item ID, not the position, so a click acts on the same row
            // even after the list has changed.
            holder.img_Delete.setOnClickListener(new ItemButtonClickListener(
                    String.valueOf(tItem.getID())));

            String thumbPath;
            // Cancels any pending load for this recycled view, so an earlier thumbnail cannot
            // overwrite the icon set below.
            Picasso.with(mContext).cancelRequest(holder.img_Icon);
            switch (tItem.getType()) {
                case FOLDER:
                    holder.img_Icon.setImageResource(R.drawable.default_folder);
                    break;
                case AUDIO:
                    holder.img_Icon.setImageResource(R.drawable.default_audio);
                    thumbPath = mediaContentProviderUtil.getSongThumbPathByPath(
                            tItem.sourceIsDrive(), tItem.getSource());
                    // An empty path keeps the default icon; otherwise Picasso loads the thumbnail
                    // and falls back to the same default while loading or on error.
                    if (!thumbPath.equals("")) Picasso.with(mContext).load(thumbPath).placeholder(
                            R.drawable.default_audio).error(R.drawable.default_audio).into(holder.img_Icon);
                    break;
                case VIDEO:
                    holder.img_Icon.setImageResource(R.drawable.default_video);
                    thumbPath = mediaContentProviderUtil.getVideoThumbPathByPath(
                            tItem.sourceIsDrive(), tItem.getSource());
                    if (!thumbPath.equals("")) Picasso.with(mContext).load(thumbPath).placeholder(
                            R.drawable.default_video).error(R.drawable.default_video).into(holder.img_Icon);
                    break;
                case PHOTO:
                    holder.img_Icon.setImageResource(R.drawable.default_photo_ios);
                    thumbPath = mediaContentProviderUtil.getPhotoThumbPathByPath(
                            tItem.sourceIsDrive(), tItem.getSource());
                    if (!thumbPath.equals("")) Picasso.with(mContext).load(thumbPath).placeholder(
                            R.drawable.default_photo_ios).error(R.drawable.default_photo_ios).into(holder.img_Icon);
                    break;
                case APK:
                    holder.img_Icon.setImageResource(R.drawable.default_apk);
                    break;
                default:
                    holder.img_Icon.setImageResource(R.drawable.default_document);
            }
        }

        return convertView;
    }

    private class ItemButtonClickListener implements View.OnClickListener {
        private String sID;

        ItemButtonClickListener(String id) {
            sID = id;
        }

        @Override
        public void onClick(View v) {
            // The item is looked up again by ID at click time; if it is no longer in the
            // transferring table, only the list refresh below runs.
            TransferItem tItem = mediaContentProviderUtil.getTransferItemFormTransferCursorID(
                    mContext, mu_URI_Transferring, sID, ms_SortOrder);

            if (tItem != null) {
                // The active item is cancelled by broadcasting to the service. A queued item is
                // instead moved to the transferred table with status "2": it is inserted there
                // before being deleted here.
                if (sID.equals(sProgressID)) sendCancelNowTransfer();
                else {
                    tItem.setStatus("2");
                    mediaContentProviderUtil.insertTransferItem2DB(mContext, mu_URI_Transferred, tItem);
                    mediaContentProviderUtil.deleteTransferItemFromDB(mContext, mu_URI_Transferring, sID);
                }
            }
            // Runs on every click, including when the lookup found nothing.
            mCallback.onUpdateTransferList();
        }
    }

    // Service Receiver
    private void registerReceiver(){
        tsr_Receiver = new TransferServiceReceiver();
        IntentFilter tsr_Filter = new IntentFilter();
        tsr_Filter.addAction("jp.belviren.ministationair2.service.TransferService.ProgressUpdate");
        // From API 33, RECEIVER_NOT_EXPORTED keeps other apps from delivering to this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(tsr_Receiver, tsr_Filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(tsr_Receiver, tsr_Filter);
        }
    }

    public void unRegisterReceiver() {
        mContext.unregisterReceiver(tsr_Receiver);
    }

    public class TransferServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extras bundle carries the command in CMD plus fields that depend on it.
            Bundle bundle = intent.getExtras();
            int CMD = bundle.getInt("CMD");
            switch (CMD) {
                case GlobalVariables.Broadcast.CMD_Transfer.UI_PROGRESS_UPDATE:
                    sProgressID = bundle.getString("ProgressID");
                    int iProgress = bundle.getInt("ProgressUpdate");
                    // When the active row's views are held, only those views change; otherwise a
                    // rebind lets getView find the row matching the new sProgressID.
                    if (mpb_ProgressBar != null) {
                        mtxt_FileStatus.setVisibility(View.GONE);
                        mpb_ProgressBar.setVisibility(View.VISIBLE);
                        mpb_FolderProgressBar.setVisibility(View.GONE);
                        mpb_ProgressBar.setProgress(iProgress);
                    } else notifyDataSetChanged();
                    break;
                case GlobalVariables.Broadcast.CMD_Transfer.UI_FOLDER_UPDATE:
                    sProgressID = bundle.getString("ProgressID");
                    int iSuccessful = bundle.getInt("Successful");
                    int iFailed = bundle.getInt("Failed");
                    // Folder updates show the success and failed counts in the status text with
                    // the folder progress bar, hiding the file bar; the null check on the text
                    // also covers the bars, since all three are set together.
                    if (mtxt_FileStatus != null) {
                        mtxt_FileStatus.setVisibility(View.VISIBLE);
                        mpb_ProgressBar.setVisibility(View.GONE);
                        mpb_FolderProgressBar.setVisibility(View.VISIBLE);
                        String sMsgFolderInfo = mContext.getString(R.string.transfer_file_Status_folder_info);
                        mtxt_FileStatus.setText(String.format(sMsgFolderInfo, iSuccessful, iFailed));
                    } else notifyDataSetChanged();
                    break;
                case GlobalVariables.Broadcast.CMD_Transfer.UI_LIST_UPDATE:
                    // A list update reloads through the owner rather than here.
                    mCallback.onUpdateTransferList();
                    break;
            }
        }
    }

    /* 送出 Cancel 中斷傳輸 */
    private void sendCancelNowTransfer() {
        Bundle bundle = new Bundle();
        bundle.putInt("CMD", GlobalVariables.Broadcast.CMD_Transfer.NOW_TRANSFER_CANCEL);
        Intent intent = new Intent();
        intent.setAction("jp.belviren.ministationair2.service.TransferService.Transfer");
        // Limiting the broadcast to this app's package means only its own receivers get the cancel
        // command.
        intent.setPackage(mContext.getPackageName());
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
    }

    /**
     * Holds the views of one inflated row and is stored as that view's tag.
     */
    private static class ViewHolder {
        ImageView   img_Icon;
        TextView    txt_FileName;
        TextView    txt_FileFrom;
        TextView    txt_FileStatus;
        ProgressBar pgs_Progress;
        ProgressBar pgs_FolderProgress;
        ImageView   img_Delete;
    }
}
