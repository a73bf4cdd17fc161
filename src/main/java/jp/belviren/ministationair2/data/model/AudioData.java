/*
 * Represents an audio track as a FileData of type AUDIO, adding title, artist, album and duration.
 * The file path and the thumbnail are not read from stored fields; the media provider looks them
 * up by the track's ID.
 */
package jp.belviren.ministationair2.data.model;

import android.content.Context;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.global.GlobalVariables;

public class AudioData extends FileData {
    private String mTitle = "";
    private String mArtist = "";
    private String mAlbum = "";
    private int mDuration = 0;

    public AudioData(boolean isDrive, int fid, int id, String name, long size, long date, String title, String artist,
            String album, int duration) {
        super(isDrive, GlobalVariables.FileType.AUDIO, fid, id, name, size, date);
        mTitle = title;
        mArtist = artist;
        mAlbum = album;
        mDuration = duration;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Unlike the plain getter, this overload swaps an empty title for the localized unknown label,
     * for example "" becomes the default_unknown string.
     */
    public String getTitle(Context context) {
        String sTitle;
        if (mTitle.equals("")) {
            sTitle = context.getString(R.string.default_unknown);
        } else {
            sTitle = mTitle;
        }
        return sTitle;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getAlbum() {
        return mAlbum;
    }

    /**
     * Uses the same empty-to-unknown fallback for the album. The artist has no such overload and
     * is always returned raw.
     */
    public String getAlbum(Context context) {
        String sAlbum;
        if (mAlbum.equals("")) {
            sAlbum = context.getString(R.string.default_unknown);
        } else {
            sAlbum = mAlbum;
        }
        return sAlbum;
    }

    public int getDuration() {
        return mDuration;
    }

    /**
     * Formatting is left entirely to LocalAPI, which gets the raw stored duration.
     */
    public String getDurationString() {
        return localAPI.fileDurationFormat(mDuration);
    }

    public String getThumbPath() {
        return mediaContentProviderUtil.getSongThumbPathById(mID);
    }

    /**
     * Ignores any mPath set through FileData.setPath and always asks the provider for the path of
     * mID.
     */
    @Override
    public String getPath() {
        return mediaContentProviderUtil.getSongPathById(mID);
    }
}
