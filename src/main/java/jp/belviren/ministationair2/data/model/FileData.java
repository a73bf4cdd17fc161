/*
 * Abstract base for file entries, either on the drive or local, holding type, folder ID, ID, path,
 * name, size and date. The four constructors differ only in which of path, size and date they set;
 * the rest keep their defaults. Each instance creates its own LocalAPI for formatting and its own
 * MediaContentProviderUtil for subclasses. Subclasses decide what getPath returns, for example
 * AudioData asks the provider by ID instead of returning mPath.
 */
package jp.belviren.ministationair2.data.model;

import jp.belviren.ministationair2.data.provider.MediaContentProviderUtil;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.LocalAPI;

public abstract class FileData {
	protected LocalAPI localAPI = new LocalAPI();
	protected MediaContentProviderUtil mediaContentProviderUtil = new MediaContentProviderUtil();

	protected boolean				mIsDrive    = false;
	protected GlobalVariables.FileType	mType       = GlobalVariables.FileType.DOCUMENT;
	protected int                   mFolderID   = -1;
	protected int                   mID         = -1;
	protected String				mPath		= "";
	protected String                mName       = "";
	protected long                  mSize       = 0;
	/**
	 * For drive entries getDateString multiplies this by 1000 before formatting, so drive dates
	 * are stored in a unit 1000 times coarser than local dates.
	 */
	protected long					mDate		= 0;

	// constructors
	public FileData(boolean isDrive, GlobalVariables.FileType type, int fid, int id, String name) {
		mIsDrive = isDrive;
		mType = type;
		mFolderID = fid;
		mID = id;
		mName = name;
	}

	public FileData(boolean isDrive, GlobalVariables.FileType type, int fid, int id, String name, long date) {
		mIsDrive = isDrive;
		mType = type;
		mFolderID = fid;
		mID = id;
		mName = name;
		mDate = date;
	}

	// constructors
	public FileData(boolean isDrive, GlobalVariables.FileType type, int fid, int id, String name, long size, long date) {
		mIsDrive = isDrive;
		mType = type;
		mFolderID = fid;
		mID = id;
		mName = name;
		mSize = size;
		mDate = date;
	}

	// constructors
	public FileData(boolean isDrive, GlobalVariables.FileType type, int fid, int id, String path, String name, long size, long date) {
		mIsDrive = isDrive;
		mType = type;
		mFolderID = fid;
		mID = id;
		mPath = path;
		mName = name;
		mSize = size;
		mDate = date;
	}

	//get parameter methods
	public String isFile() {
		// Returns a string flag, not a boolean: "0" for FOLDER and "1" for every other type, for
		// example AUDIO gives "1".
		return (mType == GlobalVariables.FileType.FOLDER) ? "0" : "1";
	}

	public boolean isDrive () {
		return mIsDrive;
	}

	public GlobalVariables.FileType getType() {
		return mType;
	}

	public int getFolderID() {
		return mFolderID;
	}

	public int getID() {
		return mID;
	}

	public String getName() {
		return mName;
	}

	public long getSize() {
		return mSize;
	}

	public long getDate() {
		return mDate;
	}

	public String getSizeString() {
		return localAPI.fileSizeFormat(mSize);
	}

	public String getDateString() {
		// A drive date of 1500 becomes 1500000 before it reaches driveDateFormat; a local date
		// goes through unchanged.
		return (mIsDrive) ? localAPI.driveDateFormat(mDate * (long) 1000) : localAPI.driveDateFormat(mDate);
	}

	//set parameter methods
	public void setPath(String path) {
		// Stores mPath, but whether getPath returns it depends on the subclass.
		mPath = path;
	}

	public void setSize(long size) {
		mSize = size;
	}

	public void setDate(long date) {
		mDate = date;
	}

	/**
	 * Each subclass decides where the path comes from.
	 */
	public abstract String getPath();
}
