package jp.belviren.ministationair2.video.player;

/**
 * One video as the player shows and plays it.
 */
public class VideoPlayerData {
	/**
	 * The constructor overwrites these defaults, so a null argument stays null.
	 */
	private String mName = "";
	private String mPath = "";
	
	public VideoPlayerData(String name, String path) {
		mName = name;
		mPath = path;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getPath() {
		return mPath;
	}
}
