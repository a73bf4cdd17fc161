/*
 * Specializes the shared file model for videos. The constructor tags the entry as VIDEO, keeps the
 * name as its title, and adds a video ID and a duration. Path, thumbnail and formatted-duration
 * lookups are delegated to inherited helpers, the first two keyed by mID.
 */
package jp.belviren.ministationair2.data.model;

import android.content.Context;

import jp.belviren.ministationair2.global.GlobalVariables;

public class VideoData extends FileData {

	private String mTitle = "";
	private int mVideoID = -1;
	private int mDuration = 0;
	
	public VideoData(boolean isDrive, int fid, int id, String name, long size, long date, int videoID, int duration) {
		super(isDrive, GlobalVariables.FileType.VIDEO, fid, id, name, size, date);
		mTitle = name;
		mVideoID = videoID;
		mDuration = duration;
	}
    
    public String getTitle() {
    	return mTitle;
    }
    public int getVideoID() {
    	return mVideoID;
    }
    public int getDuration() {
    	return mDuration;
    }
    /**
     * Formatting is left to localAPI; the raw value that getDuration returns is passed in
     * unchanged.
     */
    public String getDurationString() {
    	return localAPI.fileDurationFormat(mDuration);
    }
    public String getThumbPath(Context context) {
    	return mediaContentProviderUtil.getVideoThumbPathById(context, mID);
    }
	@Override
	public String getPath() {
		return mediaContentProviderUtil.getVideoPathById(mID);
	}
}
