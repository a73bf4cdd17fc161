/*
 * Feeds the finished-transfers ListView from a cursor over the transferred table, ordered with the
 * highest _ID first. setCursor closes the old cursor, runs a new query and tells the list to
 * redraw. getView reads the row at a position into a TransferItem and fills its name, source
 * label, status text and icon, loading media thumbnails with Picasso. Each row's delete button
 * removes that row by its ID and then calls setCursor again.
 */
package jp.belviren.ministationair2.transfer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.data.model.TransferItem;
import jp.belviren.ministationair2.data.provider.MediaContentProviderConstants;
import jp.belviren.ministationair2.data.provider.MediaContentProviderUtil;

public class TransferredAdapter  extends BaseAdapter {
	// Get media content provider util
	protected MediaContentProviderUtil mediaContentProviderUtil = new MediaContentProviderUtil();

	// URI
	private final Uri mu_URI = MediaContentProviderConstants.CONTENT_URI_TRANSFERRED;

	/**
	 * Stays null until the first setCursor; getCount reports 0 while it is null.
	 */
	private Cursor cursorTransferred = null;

	private String ms_SortOrder = BaseColumns._ID + " COLLATE NOCASE DESC";

	private Context mContext;

	/**
	 * The format text is read once in the constructor; getView fills it with the drive or local
	 * label.
	 */
	private String sMsgFrom = "";

	public TransferredAdapter(Context context){
		mContext = context;
		sMsgFrom = mContext.getString(R.string.transfer_file_from);
	}

	/**
	 * Called by the fragment on resume, after delete-all and by the row delete button; the
	 * previous cursor is closed before it is replaced.
	 */
	public void setCursor(){
		closeCursor();

		cursorTransferred = mediaContentProviderUtil.getTransferCursor(mContext, mu_URI, ms_SortOrder);

		notifyDataSetChanged();
	}

	public Cursor getCursor(){
		return cursorTransferred;
	}

	public void closeCursor(){
		if(cursorTransferred != null){
			cursorTransferred.close();
		}
	}

	public int getCount() {
		int result;

		if (cursorTransferred != null){
			result = cursorTransferred.getCount();
		}
		else{
			result = 0;
		}

		return result;
	}

	/**
	 * Returns the position, not a row; getView reads the row from the cursor itself.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is created only for a newly inflated view and is reused through the view's
		// tag afterwards.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_transferred, null);
			holder.img_Icon = (ImageView) convertView.findViewById(R.id.img_Icon);
			holder.txt_FileName = (TextView) convertView.findViewById(R.id.txt_FileName);
			holder.txt_FileFrom = (TextView) convertView.findViewById(R.id.txt_FileFrom);
			holder.txt_FileStatus = (TextView) convertView.findViewById(R.id.txt_FileStatus);
			holder.pgs_Progress = (ProgressBar) convertView.findViewById(R.id.pgs_Progress);
			holder.pgs_FolderProgress = (ProgressBar) convertView.findViewById(R.id.pgs_FolderProgress);
			holder.img_Delete = (ImageView) convertView.findViewById(R.id.img_Delete);
			convertView.setTag(holder);
		} 
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reset views
		holder.txt_FileName.setText("");
		holder.txt_FileFrom.setText("");
		holder.txt_FileStatus.setText("");
		// Both progress bars are hidden on every bind; nothing in getView makes them visible.
		holder.pgs_Progress.setVisibility(View.GONE);
		holder.pgs_FolderProgress.setVisibility(View.GONE);
		// Set delete image
		holder.img_Delete.setImageResource(R.drawable.ic_action_delete);
		// Reset icon
		holder.img_Icon.setImageBitmap(null);
		// The bitmap and background are cleared so a recycled row does not keep the previous row's
		// icon.
		holder.img_Icon.setBackgroundDrawable(null);

		// Get current transfer item.
		TransferItem tItem = mediaContentProviderUtil.getTransferItemFormCursor(cursorTransferred, position);

		// With no item the row stays blank and the delete button gets no listener.
		if (tItem != null){
			// Set file name
			holder.txt_FileName.setText(tItem.getName());
			// Set file from
			String sFrom = "";
			if (tItem.sourceIsDrive()){
				sFrom = mContext.getString(R.string.default_drive);
			}
			else{
				sFrom = mContext.getString(R.string.default_local);
			}
			holder.txt_FileFrom.setText(String.format(sMsgFrom, sFrom));
			// Set status
			String sFileStatus = "";
			// Status codes map as "0" transferring, "1" finished, "2" canceled, "5" cannot read
			// and "6" folder summary; any other value, for example "3", shows as failed.
			if (tItem.getStatus().equals("0")){
				sFileStatus = mContext.getString(R.string.transfer_file_Status_transferring);
			}
			else if (tItem.getStatus().equals("1")){
				sFileStatus = mContext.getString(R.string.transfer_file_Status_finished);
			}
			else if (tItem.getStatus().equals("2")){
				sFileStatus = mContext.getString(R.string.transfer_file_Status_canceled);
			}
			else if (tItem.getStatus().equals("5")){
				sFileStatus = mContext.getString(R.string.transfer_file_Status_cannot_read);
			}
			else if (tItem.getStatus().equals("6")){
				String sStatus = mContext.getString(R.string.transfer_file_Status_folder_info);
				// The folder status is filled with the item's successful and failed counts.
				sFileStatus = String.format(sStatus, tItem.getSuccessful(), tItem.getFailed());
			}
			else{
				sFileStatus = mContext.getString(R.string.transfer_file_Status_failed);
			}
			holder.txt_FileStatus.setText(sFileStatus);
			// Set file icon
			String sPath = "";
			// Cancels any Picasso load still pending for this recycled ImageView, so a late
			// thumbnail cannot land on the wrong row.
			Picasso.with(mContext).cancelRequest(holder.img_Icon);
			switch(tItem.getType()){
			case FOLDER:
				holder.img_Icon.setImageResource(R.drawable.default_folder);
				break;
			// A cut item looks up its thumbnail at the target; a drive target is used as is, while
			// a local target is joined with the name. An item that was not cut uses its source
			// path.
			case AUDIO:
				holder.img_Icon.setImageResource(R.drawable.default_audio);
				// Get audio thumbnail path
				if (tItem.isCut()){
					if(tItem.targetIsDrive()){
						sPath = mediaContentProviderUtil.getSongThumbPathByPath(true, tItem.getTarget());
					}
					else{
						// For example, target "/sdcard/Music" and name "a.mp3" give
						// "/sdcard/Music/a.mp3".
						sPath = mediaContentProviderUtil.getSongThumbPathByPath(false, tItem.getTarget() + "/" + tItem.getName());
					}
				}
				else{
					sPath = mediaContentProviderUtil.getSongThumbPathByPath(tItem.sourceIsDrive(), tItem.getSource());
				}
				// An empty path keeps the default icon set above; otherwise that same icon serves
				// as Picasso's placeholder and error image.
				if (!sPath.equals("")){
					Picasso.with(mContext)
					.load(sPath)
					.placeholder(R.drawable.default_audio)
					.error(R.drawable.default_audio)
					.into(holder.img_Icon);
				}
				break;
			// Same path choice as audio, using the video thumbnail lookup.
			case VIDEO:
				holder.img_Icon.setImageResource(R.drawable.default_video);
				// Get video thumbnail path
				if (tItem.isCut()){
					if(tItem.targetIsDrive()){
						sPath = mediaContentProviderUtil.getVideoThumbPathByPath(true, tItem.getTarget());
					}
					else{
						sPath = mediaContentProviderUtil.getVideoThumbPathByPath(false, tItem.getTarget() + "/" + tItem.getName());
					}
				}
				else{
					sPath = mediaContentProviderUtil.getVideoThumbPathByPath(tItem.sourceIsDrive(), tItem.getSource());
				}
				if (!sPath.equals("")){
					Picasso.with(mContext)
					.load(sPath)
					.placeholder(R.drawable.default_video)
					.error(R.drawable.default_video)
					.into(holder.img_Icon);
				}
				break;
			// Same path choice as audio, using the photo thumbnail lookup.
			case PHOTO:
				holder.img_Icon.setImageResource(R.drawable.default_photo_ios);
				// Get photo thumbnail path
				if (tItem.isCut()){
					if(tItem.targetIsDrive()){
						sPath = mediaContentProviderUtil.getPhotoThumbPathByPath(true, tItem.getTarget());
					}
					else{
						sPath = mediaContentProviderUtil.getPhotoThumbPathByPath(false, tItem.getTarget() + "/" + tItem.getName());
					}
				}
				else{
					sPath = mediaContentProviderUtil.getPhotoThumbPathByPath(tItem.sourceIsDrive(), tItem.getSource());
				}
				if (!sPath.equals("")){
					Picasso.with(mContext)
					.load(sPath)
					.placeholder(R.drawable.default_photo_ios)
					.error(R.drawable.default_photo_ios)
					.into(holder.img_Icon);
				}
				break;
			case APK:
				holder.img_Icon.setImageResource(R.drawable.default_apk);
				break;
			// Documents and any type not listed share the document icon.
			case DOCUMENT:		
			default:
				holder.img_Icon.setImageResource(R.drawable.default_document);
				break;
			}
		}

		// Click image delete button.
		holder.img_Delete.setOnClickListener(tItem != null ? new ItemButtonClickListener(String.valueOf(tItem.getID())) : null);

		return convertView;
	}

	/**
	 * Kept in the row view's tag so a recycled row skips the findViewById calls.
	 */
	private static class ViewHolder {
		ImageView	img_Icon;
		TextView	txt_FileName;
		TextView	txt_FileFrom;
		TextView	txt_FileStatus;
		ProgressBar pgs_Progress;
		ProgressBar pgs_FolderProgress;
		ImageView 	img_Delete;
	}

	// Item button click listener.
	private class ItemButtonClickListener implements View.OnClickListener {
		// Item id
		private String sID;

		/**
		 * The ID is captured when the row is bound, and a new listener is set on every bind, so a
		 * recycled row always deletes the item it currently shows.
		 */
		ItemButtonClickListener(String id) {
			sID = id;
		}
		/**
		 * setCursor closes the old cursor and requeries, so the deleted row disappears from the
		 * list.
		 */
		public void onClick(View v){
			// Delete transferred item from db
			mediaContentProviderUtil.deleteTransferItemFromDB(mContext, mu_URI, sID);

			setCursor();
		}
	}
}
