/*
 * Wraps a file entry whose path is returned exactly as stored at construction and whose thumbnail
 * path is looked up through mediaContentProviderUtil according to its media type.
 */
package jp.belviren.ministationair2.data.model;

import android.content.Context;

import jp.belviren.ministationair2.global.GlobalVariables;

public class FinderData extends FileData {

	public FinderData(boolean isDrive, GlobalVariables.FileType type, int fid, int id, String path, String name, long size, long date) {
		super(isDrive, type, fid, id, path, name, size, date);		
	}

	@Override
	public String getPath() {
		return mPath;
	}
	
	public String getThumbPath(Context con) {
		String sThumbPath = "";
		// Only AUDIO, VIDEO and PHOTO trigger a lookup by mID, and only AUDIO needs no Context;
		// any other type falls through to default and yields the empty string.
		switch (mType) {
		case AUDIO:
			sThumbPath = mediaContentProviderUtil.getSongThumbPathById(mID);
			break;
		case VIDEO:
			sThumbPath = mediaContentProviderUtil.getVideoThumbPathById(con, mID);
			break;
		case PHOTO:
			sThumbPath = mediaContentProviderUtil.getPhotoThumbPathById(con, mID);
			break;
		default:
			break;
		}
		return sThumbPath;
	}

}
