/*
 * A content provider for the MediaStore authority that keeps images, video, audio, albums and two
 * kinds of thumbnails in an in-memory SQLite database. table() maps each URI path to a table, and
 * the static db is shared by the provider's methods, the static add helpers and the Scanner
 * shadow. install() must run before any add helper, because db is created only in onCreate.
 * Scanner mimics the media scanner: on another thread it gives each scanned media file a row,
 * unless one already exists, and reports the row's URI to the callback.
 */
package jp.belviren.ministationair2;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Android's media store as the app reads it ("content://media/external/..."): images, audio,
 * albums, video and their thumbnails in an in-memory database. Tests put rows for real files on
 * the phone's storage with addPhoto / addSong / addVideo. Scanner is the media scanner, which adds
 * a scanned file's row here and calls back (robolectric.properties names it).
 */
public class TestMediaStore extends ContentProvider {
	/**
	 * Static so that the add helpers and Scanner can reach it without a provider instance; each
	 * onCreate replaces it with a new, empty database.
	 */
	private static SQLiteDatabase db;

	/** Registers an empty media store, once a test; TestDevice.start() calls it too. */
	public static void install() {
		// Skipped when this provider is already registered, so a second call keeps the rows; for
		// example, a test's addPhoto rows survive the install() that TestDevice.start() makes
		// later.
		if (!(ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) instanceof TestMediaStore)) {
			Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
		}
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		// Columns shared by the images, video and audio tables.
		String media = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, title TEXT, _size INTEGER, date_modified INTEGER, mime_type TEXT";
		db.execSQL("CREATE TABLE images (" + media + ", datetaken INTEGER, orientation INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE video (" + media + ", datetaken INTEGER, duration INTEGER)");
		db.execSQL("CREATE TABLE audio (" + media + ", duration INTEGER, artist TEXT, album TEXT, album_id INTEGER, year INTEGER)");
		db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, album_art TEXT)");
		db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, image_id INTEGER, _data TEXT, kind INTEGER)");
		db.execSQL("CREATE TABLE videothumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, video_id INTEGER, _data TEXT, kind INTEGER)");
		return true;
	}

	private static String table(Uri uri) {
		String path = uri.getPath();
		// Matched by prefix, so "/external/images/media/5" maps to images as well.
		if (path.startsWith("/external/images/media")) return "images";
		if (path.startsWith("/external/images/thumbnails")) return "thumbnails";
		if (path.startsWith("/external/video/media")) return "video";
		if (path.startsWith("/external/video/thumbnails")) return "videothumbnails";
		if (path.startsWith("/external/audio/media")) return "audio";
		if (path.startsWith("/external/audio/albums")) return "albums";
		return null;   // /external/file: every media table
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query(table(uri), projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Appends the new row's id to the URI, for example id 3 on the images URI gives
		// ".../images/media/3"; a failed insert appends -1.
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri), values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// A path with no table deletes matching rows from images, video and audio and returns the
		// summed count; albums and thumbnails are left alone.
		if (table(uri) != null) return db.delete(table(uri), selection, args);
		return db.delete("images", selection, args) + db.delete("video", selection, args) + db.delete("audio", selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static ContentValues file(File file, String mime) {
		ContentValues values = new ContentValues();
		String name = file.getName();
		values.put("_data", file.getAbsolutePath());
		values.put("_display_name", name);
		// The title is the name up to its last dot ("a.b.jpg" gives "a.b"); a name with no dot is
		// kept whole.
		values.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
		values.put("_size", file.length());
		// File times are in milliseconds, while date_modified is stored in seconds.
		values.put("date_modified", file.lastModified() / 1000);
		values.put("mime_type", mime);
		return values;
	}

	public static long addPhoto(File file, long dateTakenMs) {
		ContentValues values = file(file, "image/jpeg");
		// Unlike date_modified, datetaken stays in milliseconds.
		values.put("datetaken", dateTakenMs);
		return db.insert("images", null, values);
	}

	public static long addVideo(File file, long dateTakenMs, int durationMs) {
		ContentValues values = file(file, "video/mp4");
		values.put("datetaken", dateTakenMs);
		values.put("duration", durationMs);
		return db.insert("video", null, values);
	}

	public static long addSong(File file, String title, String artist, String album, int durationMs) {
		// An album name that already has a row reuses its id; otherwise a new album row is made
		// and its id is used.
		Cursor c = db.rawQuery("SELECT _id FROM albums WHERE album = ?", new String[] { album });
		long albumId = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		if (albumId < 0) {
			ContentValues a = new ContentValues();
			a.put("album", album);
			albumId = db.insert("albums", null, a);
		}
		ContentValues values = file(file, "audio/mpeg");
		values.put("title", title);
		values.put("artist", artist);
		values.put("album", album);
		values.put("album_id", albumId);
		values.put("duration", durationMs);
		// Every song gets the same fixed year.
		values.put("year", 2020);
		return db.insert("audio", null, values);
	}

	/** The row that the store holds for a file already, or -1: the scanner keeps a known file's row. */
	private static long known(String table, File file) {
		// Looks up by absolute path, the same value file() stores in _data.
		Cursor c = db.rawQuery("SELECT _id FROM " + table + " WHERE _data = ?", new String[] { file.getAbsolutePath() });
		long id = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		return id;
	}

	/** The media scanner: a scanned media file gets its row, then the callback runs on another thread. */
	@Implements(MediaScannerConnection.class)
	public static class Scanner {
		@Implementation
		protected static void scanFile(Context context, final String[] paths, String[] mimeTypes,
				final MediaScannerConnection.OnScanCompletedListener callback) {
			// The scan runs on a new thread, so the callback is never called on the caller's
			// thread.
			new Thread(new Runnable() {
				public void run() {
					for (String path : paths) {
						File file = new File(path);
						// The extension is the text after the last dot, lower-cased, so "A.JPG"
						// gives "jpg"; a path with no dot yields the whole lower-cased path, which
						// matches no type.
						String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
						long id = -1;
						Uri base = null;
						// Only existing files with a known extension get a row; anything else
						// keeps id -1 and a null base.
						if (file.isFile() && (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png"))) {
							id = known("images", file);
							// A new photo's date taken is the file's modification time.
							if (id < 0) id = addPhoto(file, file.lastModified());
							base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						} else if (file.isFile() && ext.equals("mp4")) {
							id = known("video", file);
							if (id < 0) id = addVideo(file, file.lastModified(), 0);
							base = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
						} else if (file.isFile() && ext.equals("mp3")) {
							id = known("audio", file);
							// The title is the file name without ".mp3"; artist and album are both
							// "<unknown>", so all such songs share one album row.
							if (id < 0) id = addSong(file, file.getName().replaceAll("\\.mp3$", ""), "<unknown>", "<unknown>", 0);
							base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
						}
						// The callback is called for every path, with a null URI for paths that
						// got no row.
						if (callback != null) callback.onScanCompleted(path, base == null ? null : ContentUris.withAppendedId(base, id));
					}
				}
			}).start();
		}
	}
}
