/*
 * Base record for a media category: drive flag, category type, ID, title and item count. Each
 * instance creates its own MediaContentProviderUtil, which subclasses such as ArtistData use to
 * look up data by mID. In this class only the constructor assigns the fields.
 */
package jp.belviren.ministationair2.data.model;

import jp.belviren.ministationair2.data.provider.MediaContentProviderUtil;
import jp.belviren.ministationair2.global.GlobalVariables;

public class CategoryData {
	protected MediaContentProviderUtil mediaContentProviderUtil = new MediaContentProviderUtil();

	protected boolean				mIsDrive  = false;
	protected GlobalVariables.Category mCategory = GlobalVariables.Category.PALBUM;
	protected int 					mID       = -1;
	protected String          		mTitle    = "";
	protected int             		mCount    = 0;

	// constructors
	public CategoryData(boolean isDrive, GlobalVariables.Category categoryType, int id, String name, int count) {
		mIsDrive = isDrive;
		mCategory = categoryType;
		mID = id;
		mTitle = name;
		mCount = count;
	}

	//get parameter methods
	public boolean isDrive() {
		return mIsDrive;
	}
	
	public GlobalVariables.Category getType() {
		return mCategory;
	}
	
	public int getID() {
		return mID;
	}

	/**
	 * Returns the raw title, which may be empty; ArtistData adds an overload with a localized
	 * fallback.
	 */
	public String getTitle() {
		return mTitle;
	}

	public int getCount() {
		return mCount;
	}
}
