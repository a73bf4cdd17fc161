package jp.belviren.ministationair2.audio.player;

/**
 * One song as the player shows and plays it; the path is a local path or a stream URL.
 */
public class AudioPlayerData {
	private String mTitle = "";
	private String mArtist = "";
	private String mAlbum = "";
	private String mPath = "";
	private String mThumbPath = "";
	
	/**
	 * Title, album, path and thumbnail path are kept as given and may be null. Only the artist is
	 * replaced.
	 */
	public AudioPlayerData(String title, String artist, String album, String path, String thumbPath) {
		mTitle = title;
		// The player compares the artist with "", so a missing artist is kept as empty.
		mArtist = (artist == null) ? "" : artist;
		mAlbum = album;
		mPath = path;
		mThumbPath = thumbPath;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public String getArtist() {
		return mArtist;
	}
	
	public String getAlbum() {
		return mAlbum;
	}
	
	public String getPath() {
		return mPath;
	}
	
	public String getThumbPath() {
		return mThumbPath;
	}
}
