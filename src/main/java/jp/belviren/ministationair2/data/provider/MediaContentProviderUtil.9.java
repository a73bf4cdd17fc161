package jp.belviren.ministationair2.data.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.File;
import java.util.ArrayList;
import jp.belviren.ministationair2.data.model.ScanAudioData;
import jp.belviren.ministationair2.data.model.ScanPhotoData;
import jp.belviren.ministationair2.data.model.ScanVideoData;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.LocalAPI;

public class MediaContentProviderUtil {

	private final String TAG = MediaContentProviderUtil.class.getSimpleName();

	/**
	 * Shared by every instance and used by all inserts. If it is still null when an insert runs,
	 * the NullPointerException is caught and logged like any other insert failure.
	 */
	public static SQLiteDatabase mLocalDB = null;

	private LocalAPI localAPI;

	public void scanCompletedInsert2LocalDB(Context context, String mediaPath) {
		// Only audio, video and photo files are stored; any other type returned for the file is
		// ignored and nothing is written.
		GlobalVariables.FileType fileType = localAPI.getTypeFromFile(new File(mediaPath));
		switch (fileType) {
		case AUDIO:
			ScanAudioData audioData = getScanAudioDataByPath(context, mediaPath);
			insertAudioData2DB(context, audioData);
			break;
		case VIDEO:
			ScanVideoData videoData = getScanVideoDataByPath(context, mediaPath);
			insertVideoData2DB(context, videoData);
			break;
		case PHOTO:
			ScanPhotoData photoData = getScanPhotoDataByPath(context, mediaPath);
			insertPhotoData2DB(context, photoData);
			break;
		default:
			break;
		}
	}

	/**
	 * Looks the photo up in the media store by its exact file path. When no row matches, the
	 * result keeps the defaults: ID -1, empty name, path and thumbnail, zero size, date and
	 * orientation.
	 */
	public ScanPhotoData getScanPhotoDataByPath(Context context, String filePath) {
		int imageID = -1;
		String name = "";
		String path = "";
		long size = 0;
		long date = 0;
		String thumbPath = "";
		int orientation = 0;

		Cursor cursorPhoto = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "_display_name", "_data", "_size", "datetaken", "orientation" }, "_data = ?", new String[] { filePath }, MediaStore.Images.Media.DISPLAY_NAME);
		if (cursorPhoto != null && cursorPhoto.moveToFirst()) {
			do {
				imageID = cursorPhoto.getInt(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				name = cursorPhoto.getString(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
				path = cursorPhoto.getString(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				size = cursorPhoto.getLong(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
				date = cursorPhoto.getLong(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
				orientation = cursorPhoto.getInt(cursorPhoto.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION));

				// The thumbnail is looked up only until one is found. If several rows match the
				// path, the other fields end up from the last row, but the thumbnail comes from
				// the first row that had one.
				if (thumbPath.equals("")) {
					if (thumbPath.equals("")) {
						// Makes the media store create the thumbnail so the query below can find it
						MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageID, MediaStore.Images.Thumbnails.MICRO_KIND, null);
					}
					Cursor cursorThumbnail = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[] { "_id", "image_id", "_data" }, "image_id = ?", new String[] { "" + imageID }, null);
					if (cursorThumbnail != null && cursorThumbnail.moveToFirst()) {
						thumbPath = cursorThumbnail.getString(cursorThumbnail.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
						if (thumbPath != null) {
							File fThumb = new File(thumbPath);
							if (new File(thumbPath).exists()) {
								// Stored as a file URI string rather than a plain path. A
								// thumbnail whose file is missing on disk is treated as no
								// thumbnail.
								thumbPath = Uri.fromFile(fThumb).toString();
							} else {
								thumbPath = "";
							}
						} else {
							thumbPath = "";
						}
						cursorThumbnail.close();
					}
				}
			} while (cursorPhoto.moveToNext());
			cursorPhoto.close();
		}
		return new ScanPhotoData(name, path, size, date, imageID, thumbPath, orientation);
	}

	private void insertPhotoData2DB(Context context, ScanPhotoData item) {
		boolean bFwThumb = true;
		long returnValue = 0;
		ContentValues values = new ContentValues();
		String thumbnail = item.getThumbPath();
		// fw_thumbnail is 1 only when a thumbnail URI was found. An empty path stores 0 so readers
		// can tell the two cases apart.
		if (thumbnail.equals("")) {
			bFwThumb = false;
		}
		values.put("folder_id", item.getFolderID());
		values.put("file_id", item.getFileID());
		values.put("file_name", item.getName());
		values.put("file_path", item.getPath());
		values.put("file_size", item.getSize());
		values.put("file_modify_time", item.getDate());
		values.put("photo_thumbnail_id", item.getThumbID());
		values.put("photo_thumbnail_path", thumbnail);
		values.put("photo_exif_orientation", item.getOrientation());
		values.put("photo_exif_year", item.getPhotoEXITYear());
		values.put("photo_exif_month", item.getPhotoEXIFMonth());
		values.put("photo_exif_day", item.getPhotoEXIFDay());
		values.put("fw_thumbnail", bFwThumb ? 1 : 0);
		try {
			// insert returns the new row ID, or -1 when the row cannot be added. Exceptions are
			// logged and swallowed, so the caller never learns of a failure.
			returnValue = mLocalDB.insert("photo_table", null, values);
			DebugMessage.i(TAG, ":: insertPhotoData2DB --> Uri = " + returnValue);
		} catch (Exception e) {
			DebugMessage.w(TAG, ":: insertPhotoData2DB --> Failed \n" + e);
		}
	}

	/**
	 * Looks the track up in the media store by its exact file path and reads the genre from the
	 * file itself. With no matching row, the defaults are returned: album ID -1, zero duration and
	 * year, empty strings.
	 */
	public ScanAudioData getScanAudioDataByPath(Context context, String filePath) {
		String name = "";
		String path = "";
		long size = 0;
		long date = 0;
		String thumbPath = "";
		String title = "";
		int duration = 0;
		String albumName = "";
		String artistName = "";
		String genreName = "";
		int year = 0;
		int albumID = -1;
		MediaMetadataRetriever mmRetriever = null;

		Cursor cursorAudio = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "_display_name", "_data", "_size", "date_modified", "title", "duration", "album", "artist", "year", "album_id" }, "_data = ?", new String[] { filePath }, MediaStore.Audio.Media.DISPLAY_NAME);
		if (cursorAudio != null && cursorAudio.moveToFirst()) {
			// One retriever is reused for every matching row.
			mmRetriever = new MediaMetadataRetriever();
			do {
				albumID = cursorAudio.getInt(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID));
				name = cursorAudio.getString(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
				path = cursorAudio.getString(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
				size = cursorAudio.getLong(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE));
				date = cursorAudio.getLong(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATE_MODIFIED));
				title = cursorAudio.getString(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE));
				duration = cursorAudio.getInt(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION));
				albumName = cursorAudio.getString(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM));
				artistName = cursorAudio.getString(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST));
				year = cursorAudio.getInt(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.YEAR));
				// If the file cannot be opened or parsed, the genre keeps its earlier value. That
				// is "" on the first row, or the previous row's genre otherwise.
				try {
					mmRetriever.setDataSource(path);
					genreName = mmRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
					if (genreName == null)
						genreName = "";
				} catch (Exception e) {
					DebugMessage.w(TAG, ":: MediaMetadataRetriever --> Failed \n" + e);
				}

				// Audio has no per-file thumbnail, so the album art of the track's album is used
				// instead. It is looked up only until one is found.
				if (thumbPath.equals("")) {
					Cursor cursorThumbnail = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Albums._ID, MediaStore.Audio.AlbumColumns.ALBUM_ART }, "_id = ?", new String[] { "" + albumID }, null);
					if (cursorThumbnail != null && cursorThumbnail.moveToFirst()) {
						thumbPath = cursorThumbnail.getString(cursorThumbnail.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART));
						if (thumbPath != null) {
							File fThumb = new File(thumbPath);
							if (fThumb.exists()) {
								thumbPath = Uri.fromFile(fThumb).toString();
							} else {
								thumbPath = "";
							}
						} else {
							thumbPath = "";
						}
						cursorThumbnail.close();
					}
				}
			} while (cursorAudio.moveToNext());
			cursorAudio.close();
		}
		// The media store duration is in milliseconds and is passed on in whole seconds,
		// truncated. For example, 215900 ms becomes 215.
		return new ScanAudioData(name, path, size, date, albumID, thumbPath, title, duration / 1000, albumName, artistName, genreName, year);
	}

	/**
	 * Writes the song row first, then an album, artist and genre row for each non-empty name. Each
	 * insert fails or succeeds on its own, so a failed song insert does not stop the others.
	 */
	private void insertAudioData2DB(Context context, ScanAudioData item) {
		boolean bFwThumb = true;
		long returnValue = 0;
		ContentValues values = new ContentValues();
		ArrayList<String> alAlbum = new ArrayList<String>();
		ArrayList<String> alArtist = new ArrayList<String>();
		ArrayList<String> alGenre = new ArrayList<String>();

		String thumbnail = item.getThumbPath();
		if (thumbnail.equals("")) {
			bFwThumb = false;
		}
		values.put("folder_id", item.getFolderID());
		values.put("file_id", item.getFileID());
		values.put("file_name", item.getName());
		values.put("file_path", item.getPath());
		values.put("file_size", item.getSize());
		values.put("file_modify_time", item.getDate());
		values.put("song_thumbnail_id", item.getThumbID());
		values.put("song_thumbnail_path", thumbnail);
		values.put("song_title", item.getTitle());
		values.put("song_duration", item.getDuration());
		values.put("album_id", item.getAlbumID());
		values.put("genre_id", item.getGenreID());
		values.put("fw_thumbnail", bFwThumb ? 1 : 0);
		try {
			returnValue = mLocalDB.insert("song_table", null, values);
			DebugMessage.i(TAG, ":: insertAudioData2DB: Song --> Uri = " + returnValue);
		} catch (Exception e) {
			DebugMessage.w(TAG, ":: insertAudioData2DB: Song --> Failed \n" + e);
		}

		// Tracks with no album name get no album row.
		if (!item.getAlbumName().equals("")) {
			// An album is identified by its name together with its artist
			String album = item.getAlbumName() + item.getArtistName();
			if (!alAlbum.contains(album)) {
				values = new ContentValues();
				values.put("album_id", item.getAlbumID());
				values.put("album_name", item.getAlbumName());
				values.put("album_year", item.getYear());
				values.put("artist_id", item.getArtistID());
				alAlbum.add(album);
				try {
					returnValue = mLocalDB.insert("album_table", null, values);
					DebugMessage.i(TAG, ":: insertAudioData2DB: Album --> Uri = " + returnValue);
				} catch (Exception e) {
					DebugMessage.w(TAG, ":: insertAudioData2DB: Album --> Failed \n" + e);
				}
			}
		}

		// Artist and genre rows are written only for non-empty names.
		if (!item.getArtistName().equals("") && !alArtist.contains(item.getArtistName())) {
			values = new ContentValues();
			values.put("artist_id", item.getArtistID());
			values.put("artist_name", item.getArtistName());
			alArtist.add(item.getArtistName());
			try {
				returnValue = mLocalDB.insert("artist_table", null, values);
				DebugMessage.i(TAG, ":: insertAudioData2DB: Artist --> Uri = " + returnValue);
			} catch (Exception e) {
				DebugMessage.w(TAG, ":: insertAudioData2DB: Artist --> Failed \n" + e);
			}
		}

		if (!item.getGenreName().equals("") && !alGenre.contains(item.getGenreName())) {
			values = new ContentValues();
			values.put("genre_id", item.getGenreID());
			values.put("genre_name", item.getGenreName());
			alGenre.add(item.getGenreName());
			try {
				returnValue = mLocalDB.insert("genre_table", null, values);
				DebugMessage.i(TAG, ":: insertAudioData2DB: Genre --> Uri = " + returnValue);
			} catch (Exception e) {
				DebugMessage.w(TAG, ":: insertAudioData2DB: Genre --> Failed \n" + e);
			}
		}
	}

	/**
	 * Unlike photo and audio, this reads only the first matching row.
	 */
	public ScanVideoData getScanVideoDataByPath(Context context, String filePath) {
		String name = "";
		String path = "";
		long size = 0;
		long date = 0;
		String thumbPath = "";
		String title = "";
		int duration = 0;
		int videoID = -1;

		// "datetaken" is the date used here, unlike audio, which uses "date_modified".
		Cursor cursorVideo = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "_display_name", "title", "_data", "_size", "datetaken", "duration" }, "_data = ?", new String[] { filePath }, MediaStore.Video.Media.DISPLAY_NAME);
		if (cursorVideo != null && cursorVideo.moveToFirst()) {
			videoID = cursorVideo.getInt(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
			name = cursorVideo.getString(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
			title = cursorVideo.getString(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
			path = cursorVideo.getString(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
			size = cursorVideo.getLong(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
			date = cursorVideo.getLong(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
			duration = cursorVideo.getInt(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

			if (thumbPath.equals("")) {
				if (thumbPath.equals("")) {
					// Makes the media store create the thumbnail so the query below can find it
					MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), videoID, MediaStore.Video.Thumbnails.MICRO_KIND, null);
				}
				Cursor cursorThumbnail = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[] { "_id", "video_id", "_data" }, "video_id = ?", new String[] { "" + videoID }, null);
				if (cursorThumbnail != null && cursorThumbnail.moveToFirst()) {
					thumbPath = cursorThumbnail.getString(cursorThumbnail.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
					if (thumbPath != null) {
						File fThumb = new File(thumbPath);
						if (new File(thumbPath).exists()) {
							thumbPath = Uri.fromFile(fThumb).toString();
						} else {
							thumbPath = "";
						}
					} else {
						thumbPath = "";
					}
					cursorThumbnail.close();
				}
			}
			cursorVideo.close();
		} else {
			// Not in the media store: take what the file itself tells
			File f = new File(filePath);
			name = f.getName();
			path = f.getAbsolutePath();
			size = f.length();
			date = f.lastModified();
			// Strips only the last extension: "clip.mp4" gives "clip" and "a.b.mp4" gives "a.b". A
			// name whose only dot is at index 0, such as ".hidden", is kept whole.
			title = name.lastIndexOf(".") > 0 ? name.substring(0, name.lastIndexOf(".")) : name;
		}
		// The duration is converted from milliseconds to whole seconds, truncated.
		return new ScanVideoData(name, path, size, date, videoID, thumbPath, duration / 1000, title);
	}

	private void insertVideoData2DB(Context context, ScanVideoData item) {
		boolean bFwThumb = true;
		long returnValue = 0;
		ContentValues values = new ContentValues();
		String thumbnail = item.getThumbPath();
		if (thumbnail.equals("")) {
			bFwThumb = false;
		}
		values.put("folder_id", item.getFolderID());
		values.put("file_id", item.getFileID());
		values.put("file_name", item.getName());
		values.put("file_path", item.getPath());
		values.put("file_size", item.getSize());
		values.put("file_modify_time", item.getDate());
		values.put("video_thumbnail_id", item.getThumbID());
		values.put("video_thumbnail_path", thumbnail);
		// Widened to long for the column value.
		values.put("video_duration", (long) item.getDuration());
		values.put("fw_thumbnail", bFwThumb ? 1 : 0);
		try {
			returnValue = mLocalDB.insert("video_table", null, values);
			DebugMessage.i(TAG, ":: insertVideoData2DB --> Uri = " + returnValue);
		} catch (Exception e) {
			DebugMessage.w(TAG, ":: insertVideoData2DB --> Failed \n" + e);
		}
	}

	/**
	 * Returns the raw path of the image's thumbnail, not a URI. It returns "" when the input is
	 * empty, or when the image or its thumbnail is not in the media store. Unlike
	 * getScanPhotoDataByPath, it does not ask the media store to create a missing thumbnail.
	 */
	public String getImageQueryPath(Context context, String sPath) {
		String sPhoto = "";
		if (!sPath.equals("")) {
			// The path is normalised before the exact-match query, since the _data column is
			// matched by string equality.
			sPath = localAPI.checkQueryPath(sPath);
			Cursor cursorImageMedia = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, MediaStore.MediaColumns.DATA + " = ?", new String[] { sPath }, null);
			if (cursorImageMedia != null && cursorImageMedia.getCount() > 0) {
				cursorImageMedia.moveToFirst();
				String imageID = cursorImageMedia.getString(cursorImageMedia.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				Cursor cursorImageThumbnail = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA }, MediaStore.Images.Thumbnails.IMAGE_ID + " = ?", new String[] { imageID }, null);
				if (cursorImageThumbnail != null && cursorImageThumbnail.getCount() > 0) {
					cursorImageThumbnail.moveToFirst();
					sPhoto = cursorImageThumbnail.getString(cursorImageThumbnail.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
				} else {
					DebugMessage.i(TAG, " :: Get Image Query --> cursorImageThumbnail.moveToFirst()::FAIL \n\n" + "            Path = " + sPath);
				}
				if (cursorImageThumbnail != null)
					cursorImageThumbnail.close();
			} else {
				DebugMessage.i(TAG, " :: Get Image Query --> cursorImageMedia().moveToFirst()::FAIL \n\n" + "            Path = " + sPath);
			}
			if (cursorImageMedia != null)
				cursorImageMedia.close();
			// The DATA column can be null; "" is returned instead, so callers can rely on a
			// non-null result.
			if (sPhoto == null)
				sPhoto = "";
		}
		return sPhoto;
	}

	/**
	 * Returns the raw path of the video's thumbnail, not a URI. It returns "" when the input is
	 * empty, or when the video or its thumbnail is not in the media store. It does not ask the
	 * media store to create a missing thumbnail.
	 */
	public String getVideoQueryPath(Context context, String sPath) {
		String sVideo = "";
		if (!sPath.equals("")) {
			sPath = localAPI.checkQueryPath(sPath);
			Cursor cursorVideoMedia = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA }, MediaStore.MediaColumns.DATA + " = ?", new String[] { sPath }, null);
			if (cursorVideoMedia != null && cursorVideoMedia.getCount() > 0) {
				cursorVideoMedia.moveToFirst();
				String videoID = cursorVideoMedia.getString(cursorVideoMedia.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
				Cursor cursorVideoThumbnail = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Video.Thumbnails.VIDEO_ID, MediaStore.Video.Thumbnails.DATA }, MediaStore.Video.Thumbnails.VIDEO_ID + " = ?", new String[] { videoID }, null);
				if (cursorVideoThumbnail != null && cursorVideoThumbnail.getCount() > 0) {
					cursorVideoThumbnail.moveToFirst();
					sVideo = cursorVideoThumbnail.getString(cursorVideoThumbnail.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
				} else {
					DebugMessage.i(TAG, " :: Get Video Query --> cursorVideoThumbnail.moveToFirst()::FAIL \n\n" + "            Path = " + sPath);
				}
				if (cursorVideoThumbnail != null)
					cursorVideoThumbnail.close();
			} else {
				DebugMessage.i(TAG, " :: Get Video Query --> cursorVideoMedia().moveToFirst()::FAIL \n\n" + "            Path = " + sPath);
			}
			if (cursorVideoMedia != null)
				cursorVideoMedia.close();
			// The DATA column can be null; "" is returned instead, so callers can rely on a
			// non-null result.
			if (sVideo == null)
				sVideo = "";
		}
		return sVideo;
	}
}
