/*
 * Photo album category whose thumbnails are looked up by album title rather than by id.
 */
package jp.belviren.ministationair2.data.model;

import android.content.Context;

import jp.belviren.ministationair2.global.GlobalVariables;

public class PAlbumData extends CategoryData {
	
	public PAlbumData(boolean isDrive, int cid, String title, int size) {
		super(isDrive, GlobalVariables.Category.PALBUM, cid, title, size);
	}

	@Override
	public String getTitle() {
		return mTitle;
	}
	
	/**
	 * The title, not mID, is the lookup key, and count is passed straight to the helper.
	 */
	public Object[] getThumbPath(Context con, int count) {
		return mediaContentProviderUtil.getPAlbumThumbPath(con, mTitle, count);
	}	

}
