/*
 * Genre category entry that replaces an empty title with a localized placeholder and fetches its
 * thumbnail path by category id.
 */
package jp.belviren.ministationair2.data.model;

import android.content.Context;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.global.GlobalVariables;

public class GenreData extends CategoryData {
	
	public GenreData(boolean isDrive, int cid, String title, int size) {
		super(isDrive, GlobalVariables.Category.ARTIST, cid, title, size);
	}

	public String getTitle(Context con) {
		String sTitle = "";
		// mTitle must be non-null here; an empty title shows R.string.default_unknown instead.
		if (mTitle.equals(""))
			sTitle = con.getString(R.string.default_unknown);
		else
			sTitle = mTitle;
		return sTitle;
	}
	
	public String getThumbPath() {		
		return mediaContentProviderUtil.getGenreThumbPathById(mID);
	}

}
