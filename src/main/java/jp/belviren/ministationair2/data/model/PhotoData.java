/*
 * Photo file entry that keeps a display title, thumbnail id and orientation, and resolves both its
 * path and its thumbnail by media id instead of storing a path.
 */
package jp.belviren.ministationair2.data.model;

import android.content.Context;

import jp.belviren.ministationair2.global.GlobalVariables;

public class PhotoData extends FileData {

	private String mTitle = "";
	private int mThumbnailID = -1;	
	private int mOrientation = 0;

	public PhotoData(boolean isDrive, int fid, int id, String name, long size, long date,
			int tid, int orientation) {
		super(isDrive, GlobalVariables.FileType.PHOTO, fid, id, name, size, date);
		mTitle = name;
		mThumbnailID = tid;
		mOrientation = orientation;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getThumbnalID() {
		return mThumbnailID;
	}

	public int getOrientation() {
		return mOrientation;
	}

	@Override
	public String getDateString() {
		String sDate = "";
		// Drive dates are multiplied by 1000 before formatting, e.g. 1,500 becomes 1,500,000,
		// while local dates are formatted as stored; both go through driveDateFormat.
		if (mIsDrive)
			sDate = localAPI.driveDateFormat(mDate * 1000L);
		else
			sDate = localAPI.driveDateFormat(mDate);
		return sDate;
	}

	public String getThumbPath(Context con) {
		return mediaContentProviderUtil.getPhotoThumbPathById(con, mID);
	}

	@Override
	public String getPath() {
		return mediaContentProviderUtil.getPhotoPathById(mID);
	}
}
