/*
 * Audio entry tied to a playlist that keeps its own path, thumbnail path and ordering, and
 * overrides the inherited path and thumbnail getters to return them.
 */
package jp.belviren.ministationair2.data.model;

public class PlaylistData extends AudioData {

	private String mPlaylist = "";
	private String mPath = "";
	private String mThumbPath = "";
	private long mOrdering = -1;

	public PlaylistData(boolean isDrive, int iID, String sName, long lSize,
			long lDate, String sTitle, String sArtist, String sAlbum,
			int iDuration, String sPlaylist, String sPath, String sThumbPath,
			long mOrdering) {
		super(isDrive, -1, iID, sName, lSize, lDate, sTitle, sArtist,
				sAlbum, iDuration);

		// Null strings leave the empty-string defaults in place, so these getters return no null
		// after construction; the setters below do no such check.
		if (sPlaylist != null)
			this.mPlaylist = sPlaylist;

		if (sPath != null)
			this.mPath = sPath;

		if (sThumbPath != null)
			this.mThumbPath = sThumbPath;

		// Ordering stays -1 for any negative input, e.g. -5 gives -1 and 0 gives 0; the parameter
		// shadows the field, hence this.
		if (mOrdering > -1)
			this.mOrdering = mOrdering;
	}

	public String getPlaylist() {
		return mPlaylist;
	}

	public void setPlaylist(String mPlaylist) {
		this.mPlaylist = mPlaylist;
	}

	@Override
	public String getPath() {
		return mPath;
	}

	@Override
	public void setPath(String mPath) {
		this.mPath = mPath;
	}

	@Override
	public String getThumbPath() {
		return mThumbPath;
	}

	public void setThumbPath(String mThumbPath) {
		this.mThumbPath = mThumbPath;
	}

	public long getOrdering() {
		return mOrdering;
	}

	public void setOrdering(long mOrdering) {
		this.mOrdering = mOrdering;
	}
}
