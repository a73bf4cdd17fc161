/*
 * Holds one photo's fields, set once by the sole constructor and only read afterwards through
 * getters.
 */
package jp.belviren.ministationair2.photo.player;

/**
 * One photo as the player and slide show load it.
 */
public class PhotoPlayerData {
	private boolean mIsDrive = false;
	private int mID = 0;
	private String mName = "";
	private String mPath = "";
	private int mOrientation = 0;
	
	/**
	 * Arguments are stored as passed; a null name or path replaces the "" default.
	 */
	public PhotoPlayerData(boolean isDrive, int id, String name, String path, int orientation) {
		mIsDrive = isDrive;
		mID = id;
		mName = name;
		mPath = path;
		mOrientation = orientation;
	}
	
	public boolean isDrive() {
		return mIsDrive;
	}
	
	public int getID() {
		return mID;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getPath() {
		return mPath;
	}
	
	public int getOrientation() {
		return mOrientation;
	}
}
