/*
 * Music album category entry that carries its artist name and artist id alongside the inherited
 * title, with Context-aware getters that swap unknown values for a localized placeholder.
 */
package jp.belviren.ministationair2.data.model;

import android.content.Context;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.global.GlobalVariables;

public class MAlbumData extends CategoryData {
	
	private String mArtist = "";
	private int mArtistID = -1;
	
	public MAlbumData(boolean isDrive, int cid, int aid, String album, int size, String artist) {
		super(isDrive, GlobalVariables.Category.MALBUM, cid, album, size);
		mArtist = artist;
		mArtistID = aid;
	}
	
	public String getTitle(Context con) {		
		String sTitle = "";
		if (mTitle.equals(""))
			sTitle = con.getString(R.string.default_unknown);
		else
			sTitle = mTitle;		
		return sTitle;
	}
	
	public String getArtist() {		
		return mArtist;
	}
	
	public int getArtistID() {		
		return mArtistID;
	}
	
	public String getArtist(Context con) {		
		String sArtist = "";
		// Unlike the title check, the artist counts as unknown when it is the string "0", not when
		// it is empty, so an empty artist is returned unchanged.
		if (mArtist.equals("0"))
			sArtist = con.getString(R.string.default_unknown);
		else
			sArtist = mArtist;
		return sArtist;
	}
	
	public String getThumbPath() {		
		return mediaContentProviderUtil.getMAlbumThumbPathById(mID);
	}

}
