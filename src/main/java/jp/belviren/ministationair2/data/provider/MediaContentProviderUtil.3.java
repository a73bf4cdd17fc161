package jp.belviren.ministationair2.data.provider;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import java.io.File;
import java.util.ArrayList;
import jp.belviren.ministationair2.data.model.DiscoveryData;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.GlobalVariables;

/**
 * Manages media content: updates the local photo, album, audio and video
 * databases, writes folder and discovery records, and reads registered
 * device data from the content provider.
 */
public class MediaContentProviderUtil {

	/**
	 * The tag is the class name, used in every log line from this class.
	 */
	private final String TAG = MediaContentProviderUtil.class.getSimpleName();
	
	private int count = 0;
	
	/**
	 * This field is shared by every instance. The album scan thread sets it to the helper's
	 * writable database before it is used.
	 */
	public static SQLiteDatabase mLocalDB = null;
		
	/**
	 * Moves every photo, song and video row from folderID to newfolderID and rewrites each
	 * file_path as newFolderName + "/" + file_name.
	 */
	public void update2FolderDB(Context context, int folderID, int newfolderID, String newFolderName) {
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		SQLiteDatabase mDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
		// The folder id is formatted into the SQL text, not bound. It is an int, so its string
		// form holds only digits and a minus sign.
		Cursor tempPhotoCursor = mDB.rawQuery(String.format("SELECT * FROM %s WHERE %s = '%s'", 
				"photo_table", "folder_id", String.valueOf(folderID)), null);
		if (tempPhotoCursor != null && tempPhotoCursor.moveToFirst()) {
			do {
				String sPhotoName = tempPhotoCursor.getString(tempPhotoCursor.getColumnIndexOrThrow("file_name"));
				String sPhotoOldPath = tempPhotoCursor.getString(tempPhotoCursor.getColumnIndexOrThrow("file_path"));
				String sPhotoNewPath = newFolderName + "/" + sPhotoName;
				// The new file_id is the hash of the new path, so it changes whenever the folder
				// name changes. For example, moving "a.jpg" under folder "B" gives the id
				// "B/a.jpg".hashCode(). Two different paths can hash to the same id.
				int newPhotoID = sPhotoNewPath.hashCode();
				// Rows are matched by their old file_path rather than by _id, so the update must
				// use the path read before the rename.
				operationList.add(ContentProviderOperation.newUpdate(MediaContentProviderConstants.CONTENT_URI_PHOTO)
						.withSelection("file_path = ?" , new String[] {  sPhotoOldPath })
						.withValue("folder_id", newfolderID)
						.withValue("file_id", newPhotoID)
						.withValue("file_path", sPhotoNewPath)
						.build());
			} while (tempPhotoCursor.moveToNext());
			tempPhotoCursor.close();
		}
		
		// The same cursor variable is reused for the song table. A cursor that is non-null but
		// empty is never closed.
		tempPhotoCursor = mDB.rawQuery(String.format("SELECT * FROM %s WHERE %s = '%s'", 
				"song_table", "folder_id", String.valueOf(folderID)), null);
		if (tempPhotoCursor != null && tempPhotoCursor.moveToFirst()) {
			do {
				String sPhotoName = tempPhotoCursor.getString(tempPhotoCursor.getColumnIndexOrThrow("file_name"));
				String sPhotoOldPath = tempPhotoCursor.getString(tempPhotoCursor.getColumnIndexOrThrow("file_path"));
				String sPhotoNewPath = newFolderName + "/" + sPhotoName;
				int newPhotoID = sPhotoNewPath.hashCode();
				operationList.add(ContentProviderOperation.newUpdate(MediaContentProviderConstants.CONTENT_URI_SONG)
						.withSelection("file_path = ?" , new String[] {  sPhotoOldPath })
						.withValue("folder_id", newfolderID)
						.withValue("file_id", newPhotoID)
						.withValue("file_path", sPhotoNewPath)
						.build());
			} while (tempPhotoCursor.moveToNext());
			tempPhotoCursor.close();
		}
		
		tempPhotoCursor = mDB.rawQuery(String.format("SELECT * FROM %s WHERE %s = '%s'", 
				"video_table", "folder_id", String.valueOf(folderID)), null);
		if (tempPhotoCursor != null && tempPhotoCursor.moveToFirst()) {
			do {
				String sPhotoName = tempPhotoCursor.getString(tempPhotoCursor.getColumnIndexOrThrow("file_name"));
				String sPhotoOldPath = tempPhotoCursor.getString(tempPhotoCursor.getColumnIndexOrThrow("file_path"));
				String sPhotoNewPath = newFolderName + "/" + sPhotoName;
				int newPhotoID = sPhotoNewPath.hashCode();
				operationList.add(ContentProviderOperation.newUpdate(MediaContentProviderConstants.CONTENT_URI_VIDEO)
						.withSelection("file_path = ?" , new String[] {  sPhotoOldPath })
						.withValue("folder_id", newfolderID)
						.withValue("file_id", newPhotoID)
						.withValue("file_path", sPhotoNewPath)
						.build());
			} while (tempPhotoCursor.moveToNext());
			tempPhotoCursor.close();
		}

		try {
			// An empty batch is skipped, so nothing is sent to the content provider when the
			// folder holds no media.
			if (!(operationList.size() > 0) ) return;
			// All updates for photos, songs and videos go in one batch. If an operation fails, the
			// exception is logged and the method returns.
			context.getContentResolver().applyBatch("jp.belviren.ministationair2", operationList);
		} catch (RemoteException e) {
			DebugMessage.w(TAG, ":: updateFolder2DB --> Failed \n" + e);
		} catch (OperationApplicationException e) {
			DebugMessage.w(TAG, ":: updateFolder2DB --> Failed \n" + e);
		}
	}
	
	/**
	 * On a background thread, fills missing thumbnail paths for at most four of the newest photos
	 * of each exif day. The mbPhotoAlbumScanning flag is true while this runs.
	 */
	public void updateLocalPhotoAlbumDB(final Context context) {
	    new Thread(new Runnable() {
			public void run() {
				GlobalVariables.mbPhotoAlbumScanning = true;
				Cursor tempAlbumCursor = null;
				mLocalDB = MediaContentProviderConstants.mdb_Helper.getWritableDatabase();
					tempAlbumCursor = getPAlbumCursor(context);
					if (tempAlbumCursor != null && tempAlbumCursor.moveToFirst()) {
						do {
							String sPhotoDay = tempAlbumCursor.getString(tempAlbumCursor.getColumnIndexOrThrow("photo_exif_day"));
							int nCount = tempAlbumCursor.getInt(tempAlbumCursor.getColumnIndexOrThrow("count"));
							// The per-day photo count is capped at 4. A day with 10 photos queries
							// with LIMIT 4, and a day with 2 queries with LIMIT 2.
							if (nCount > 4) { nCount = 4; }
							
							Cursor tempPhotoCursor = null;
							try {
								// the day is bound as an argument so that quotes in it cannot alter the query
								tempPhotoCursor = mLocalDB.rawQuery(String.format("SELECT * FROM %s WHERE %s = ? ORDER BY %s DESC LIMIT %d", 
										"photo_table", "photo_exif_day", "file_modify_time", nCount), new String[] { String.valueOf(sPhotoDay) });
							} catch (SQLiteException e) {
								DebugMessage.e(TAG, "updateLocalPhotoAlbumDB Failed---> " + e);
							}

							if (tempPhotoCursor != null && tempPhotoCursor.moveToFirst()) {
								do {
									String sThumbNail = tempPhotoCursor.getString(tempPhotoCursor.getColumnIndexOrThrow("photo_thumbnail_path"));
									// Only rows with an empty thumbnail path are looked up. Rows
									// that already hold a path are left as they are.
									if (sThumbNail.equals("")) {
										int nPhotoID = tempPhotoCursor.getInt(tempPhotoCursor.getColumnIndexOrThrow("_id"));
										int nThumbID = tempPhotoCursor.getInt(tempPhotoCursor.getColumnIndexOrThrow("photo_thumbnail_id"));
										Cursor tempCursor = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, 
												new String[]{ MediaStore.Images.Thumbnails._ID,  MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA}, 
												MediaStore.Images.Thumbnails.IMAGE_ID + " = ?", 
												new String[] { nThumbID + ""}, 
												null);

										if (tempCursor != null && tempCursor.moveToFirst()) {
											sThumbNail = tempCursor.getString(tempCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
				        					if (sThumbNail != null) {
				        						File file = new File(sThumbNail);
				        						if(new File(sThumbNail).exists()) {
				        							sThumbNail = Uri.fromFile(file).toString();
				        						} else {
				        							sThumbNail = "";
				        						}
				        					} else {
				        						sThumbNail = "";
				        					}
				        					tempCursor.close();
				        				}

										if (sThumbNail.equals("")) {
											// With no usable thumbnail, getThumbnail is called so
											// the media store creates one. Nothing is written to
											// the row, so a later scan can pick up the new file.
											// An id of -1 is skipped.
											if (nThumbID != -1) {
												MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), nThumbID, MediaStore.Images.Thumbnails.MICRO_KIND, null);
											}
										} else {
											ContentValues values = new ContentValues();
			   			   					values.put("photo_thumbnail_path", sThumbNail);
			   			   					values.put("fw_thumbnail", 1);
			   			   					context.getContentResolver().update(MediaContentProviderConstants.CONTENT_URI_PHOTO, 
		   			   							 values, 
		   			   							 "_id = ?" , 
		   			   							 new String[] {  ""+nPhotoID });
										}
									}
								} while (tempPhotoCursor.moveToNext());
								tempPhotoCursor.close();
							}
						} while (tempAlbumCursor.moveToNext());
						tempAlbumCursor.close();
					}
					GlobalVariables.mbPhotoAlbumScanning = false;
			}
	    }).start();
	}
	
	/**
	 * Same thumbnail fill as the album scan, but over every photo row, ordered by exif day newest
	 * first.
	 */
	public void updateLocalPhotoDB(final Context context) {
	    new Thread(new Runnable() {
			public void run() {
				GlobalVariables.mbPhotoScanning = true;
				Cursor tempPhotoCursor = null;
				tempPhotoCursor = context.getContentResolver().query(MediaContentProviderConstants.CONTENT_URI_PHOTO, 
						new String[] { "_id", "photo_exif_day", "photo_thumbnail_id",  "photo_thumbnail_path" }, 
						null, 
						null, 
						"photo_exif_day COLLATE NOCASE DESC");
				if (tempPhotoCursor != null && tempPhotoCursor.moveToFirst()) {
					do {
						String sThumbNail = tempPhotoCursor.getString(tempPhotoCursor.getColumnIndexOrThrow("photo_thumbnail_path"));
						if (sThumbNail.equals("")) {
							int nPhotoID = tempPhotoCursor.getInt(tempPhotoCursor.getColumnIndexOrThrow("_id"));
							int nThumbID = tempPhotoCursor.getInt(tempPhotoCursor.getColumnIndexOrThrow("photo_thumbnail_id"));
							Cursor tempCursor = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, 
									new String[]{ MediaStore.Images.Thumbnails._ID,  MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA},
									MediaStore.Images.Thumbnails.IMAGE_ID + " = ?",
									new String[] {  "" + nThumbID },
									null);

							if (tempCursor != null && tempCursor.moveToFirst()) {
								sThumbNail = tempCursor.getString(tempCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
	        					if (sThumbNail != null) {
	        						File file = new File(sThumbNail);
	        						if(new File(sThumbNail).exists()) {
	        							sThumbNail = Uri.fromFile(file).toString();
	        						} else {
	        							sThumbNail = "";
	        						}
	        					} else {
	        						sThumbNail = "";
	        					}
	        					tempCursor.close();
	        				}

							if (sThumbNail.equals("")) {
								if (nThumbID != -1) {
									MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), nThumbID, MediaStore.Images.Thumbnails.MICRO_KIND, null);
			        			}
							} else {
								ContentValues values = new ContentValues();
		   			   			values.put("photo_thumbnail_path", sThumbNail);
		   			   			values.put("fw_thumbnail", 1);
		   			   			// Row is matched by its own _id, so each photo is updated on its
		   			   			// own; fw_thumbnail is set to 1 only when a thumbnail file path
		   			   			// was found.
		   			   			context.getContentResolver().update(MediaContentProviderConstants.CONTENT_URI_PHOTO,
		   			   					values,
		   			   					"_id = ?" ,
		   			   					new String[] {  "" + nPhotoID });
							}
						}
					} while (tempPhotoCursor.moveToNext());
					tempPhotoCursor.close();
				}
				GlobalVariables.mbPhotoScanning = false;
			}
	    }).start();
	}
	
	/**
	 * On a background thread, reads each song's genre, inserts each new genre name once per run,
	 * and fills song thumbnail paths from album art.
	 */
	public void updateLocalAudioDB(final Context context) {
	    new Thread(new Runnable() {
			public void run() {
				ArrayList<String> tempGenreList = new ArrayList<String>();
				
				GlobalVariables.mbAudioScanning = true;
				Cursor tempMusicCursor = null;
				tempMusicCursor = context.getContentResolver().query(MediaContentProviderConstants.CONTENT_URI_SONG, 
						new String[] { "_id", "file_path", "file_modify_time", "song_thumbnail_id" }, 
						null, 
						null, 
						"file_modify_time COLLATE NOCASE DESC");
				if (tempMusicCursor != null && tempMusicCursor.moveToFirst()) {
    				String sGenre = "";
    				// One retriever is reused for all songs. sGenre is declared outside the loop,
    				// so if setDataSource throws, the genre of the previous song stays in sGenre.
    				MediaMetadataRetriever mmRetriever = new MediaMetadataRetriever();
					do {
						String sPhotoPath = tempMusicCursor.getString(tempMusicCursor.getColumnIndexOrThrow("file_path"));
						try {
	        				mmRetriever.setDataSource(sPhotoPath);
			        		sGenre = mmRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
			        		if (sGenre == null) { sGenre = "";}
			        		if (!sGenre.equals("")) {
			        			// tempGenreList stops the same genre name from being inserted
			        			// twice in one run. Genres already stored from earlier runs are
			        			// not checked here.
			        			if (!tempGenreList.contains(sGenre)) {
			        				tempGenreList.add(sGenre);
			        				
			        				ContentValues values = new ContentValues();
					   				// The genre id is the hash of the genre name, so the same name
					   				// always maps to the same id.
					   				values.put("genre_id", sGenre.hashCode());
					   				values.put("genre_name", sGenre);
					   				context.getContentResolver().insert(MediaContentProviderConstants.CONTENT_URI_GENRE, values);
			        			}
			        		}
						} catch (Exception e) {
							DebugMessage.w(TAG, ":: MediaMetadataRetriever --> Failed \n" + e);
						}
						
						int nPhotoID = tempMusicCursor.getInt(tempMusicCursor.getColumnIndexOrThrow("_id"));
						// song_thumbnail_id is matched against the album _id in the media store,
						// not against a thumbnail id.
						int nThumbID = tempMusicCursor.getInt(tempMusicCursor.getColumnIndexOrThrow("song_thumbnail_id"));
						Cursor tempCursor =context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, 
								new String[]{ MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART }, 
								MediaStore.Audio.Albums._ID + " = ?", 
								new String[] { nThumbID +""}, 
								null);
						String sThumbNail = "";
						if(tempCursor != null && tempCursor.moveToFirst())
	    				{
        					sThumbNail = tempCursor.getString(tempCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
        					if (sThumbNail != null) {
        						File file = new File(sThumbNail);
        						if(file.exists()) {
        							sThumbNail = Uri.fromFile(file).toString();
        						} else {
        							sThumbNail = "";
        						}
        					} else {
        						sThumbNail = "";
        					}
        					tempCursor.close();
	    				}
						
						if(!sThumbNail.equals("")) {
							ContentValues values = new ContentValues();
			   			   	// genre_id is written only together with a found thumbnail. A song
			   			   	// with a genre but no album art keeps its old genre_id.
			   			   	values.put("genre_id", sGenre.hashCode());
			   			   	values.put("song_thumbnail_path", sThumbNail);
			   			   	values.put("fw_thumbnail", 1);
			   			   	context.getContentResolver().update(MediaContentProviderConstants.CONTENT_URI_SONG, 
			   			   			values, 
			   			   			"_id = ?" , 
			   			   			new String[] {  ""+nPhotoID });
						}
							
					} while (tempMusicCursor.moveToNext());
					tempMusicCursor.close();
				}
				GlobalVariables.mbAudioScanning = false;
			}
	    }).start();
	}
	
	/**
	 * Inserts every genre in the list in one batch. An empty list still calls applyBatch.
	 */
	public void insertGenreDB(Context context, ArrayList<String> genreList) {
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		for (int i = 0; i < genreList.size(); i++) {
			String sGenre = genreList.get(i);
			operationList.add(ContentProviderOperation.newInsert(MediaContentProviderConstants.CONTENT_URI_GENRE)
					.withValue("genre_id", sGenre.hashCode())
					.withValue("genre_name", sGenre)
					.build());
		}

		try {
			context.getContentResolver().applyBatch("jp.belviren.ministationair2", operationList);
		} catch (RemoteException e) {
			DebugMessage.w(TAG, ":: insertAllScanAudio2DB --> Failed \n" + e);
		} catch (OperationApplicationException e) {
			DebugMessage.w(TAG, ":: insertAllScanAudio2DB --> Failed \n" + e);
		}
	}
	
	/**
	 * Same thumbnail fill for videos, ordered by file name. Unlike photos, every row is checked,
	 * even one that already has a path.
	 */
	public void updateLocalVideoDB(final Context context) {
	    new Thread(new Runnable() {
			public void run() {
				GlobalVariables.mbVideoScanning = true;
				Cursor tempPhotoCursor = null;
				tempPhotoCursor = context.getContentResolver().query(MediaContentProviderConstants.CONTENT_URI_VIDEO, 
						new String[] { "_id", "file_name", "video_thumbnail_id" }, 
						null, 
						null, 
						"file_name COLLATE NOCASE ASC"); 
				
				if(tempPhotoCursor != null && tempPhotoCursor.moveToFirst())
		    	{			    		
			    	do 
			    	{
			    		int nPhotoID = tempPhotoCursor.getInt(tempPhotoCursor.getColumnIndexOrThrow("_id"));
			        	int nThumbID = tempPhotoCursor.getInt(tempPhotoCursor.getColumnIndexOrThrow("video_thumbnail_id"));
			        	Cursor tempCursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, 
			        			new String[]{ MediaStore.Video.Thumbnails._ID,  MediaStore.Video.Thumbnails.VIDEO_ID, MediaStore.Images.Thumbnails.DATA}, 
			        			MediaStore.Video.Thumbnails.VIDEO_ID + " = ?", 
			        			new String[] { String.valueOf(nThumbID)}, 
								null);
			        	String sThumbNail = "";
			        	
        				if(tempCursor != null && tempCursor.moveToFirst())
        				{
                			sThumbNail = tempCursor.getString(tempCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
                			if (sThumbNail != null) {
                				File file = new File(sThumbNail);
                				if(new File(sThumbNail).exists()) {
                					sThumbNail = Uri.fromFile(file).toString();
                				} else {
                					sThumbNail = "";
                				}
                			} else {
                				sThumbNail = "";
                			}
                			
                			tempCursor.close();
        				}
        				
        				if(sThumbNail.equals("")) {
        					if (nThumbID != -1) {
        						MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), nThumbID, MediaStore.Video.Thumbnails.MICRO_KIND, null);
        					}
	    	        	} else {
	    	        		ContentValues values = new ContentValues();
		   			   		values.put("video_thumbnail_path", sThumbNail);
		   			   		values.put("fw_thumbnail", 1);
		   			   		context.getContentResolver().update(MediaContentProviderConstants.CONTENT_URI_VIDEO, 
		   			   							values, 
		   			   							"_id = ?" , 
		   			   							new String[] { "" + nPhotoID });
        				}
			        	
			    	} while (tempPhotoCursor.moveToNext()); 
			    	tempPhotoCursor.close();
		    	}
				GlobalVariables.mbVideoScanning = false;
			}
	    }).start();
	}
			
	public void insertDiscoveryData2DB(Context context, DiscoveryData item) {
		ContentValues values = new ContentValues();
		// register_id is taken from the device's MACID.
		values.put("register_id", item.getMACID());
		values.put("register_ip", item.getDeviceIP());
		values.put("register_mac_address", item.getMACAddress());
		values.put("register_ssid", item.getSSID());
		
		Uri returnUri;
		try {
			returnUri = context.getContentResolver().insert(MediaContentProviderConstants.CONTENT_URI_REGISTER, values);
			// If the insert returns null, getPath throws. The catch below then logs the result as
			// a failure.
			DebugMessage.i(TAG, ":: insertDiscoveryItem2DB --> Uri = " + returnUri.getPath());
		} catch (Exception e) {
			DebugMessage.i(TAG, ":: insertDiscoveryItem2DB --> Failed \n" + e);
		}
	}
	
	/**
	 * Builds one DiscoveryData for each registered row. An empty or null cursor gives an empty
	 * list.
	 */
	public ArrayList<DiscoveryData> getRegisterDataFormQueryDB(Context context) {
		ArrayList<DiscoveryData> dlist = new ArrayList<DiscoveryData>();
		Cursor cursor = context.getContentResolver().query(MediaContentProviderConstants.CONTENT_URI_REGISTER, new String[]{ "register_ip", "register_mac_address", "register_ssid" }, null, null, null);
		if(cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				dlist.add(new DiscoveryData(cursor.getString(cursor.getColumnIndexOrThrow("register_ip")),
        				cursor.getString(cursor.getColumnIndexOrThrow("register_mac_address")),
        				cursor.getString(cursor.getColumnIndexOrThrow("register_ssid")), ""));
	    		cursor.moveToNext();						
	    	} while(cursor.getPosition() != cursor.getCount());
	    	cursor.close();
		} else {
			DebugMessage.i(TAG, ":: getDiscoveryDataListFormQueryDB --> cursor = null");
		}
		return dlist;
	}
	
	public Cursor getRegisterCursor(Context context) {
		Cursor cursor = context.getContentResolver().query(MediaContentProviderConstants.CONTENT_URI_REGISTER, new String[]{ "register_id", "register_ip", "register_mac_address", "register_ssid" }, null, null, null);
		if(cursor == null) {
			DebugMessage.w(TAG, ":: getRegisterCursor --> cursor = null");
		}
		return cursor;
	}
	
	/**
	 * Moves the cursor to position and reads register_id. The caller must pass a valid position,
	 * because the result of moveToPosition is not checked.
	 */
	public int getMACIDFormCursor(Cursor cursor, int position) {
		cursor.moveToPosition(position);
		return cursor.getInt(cursor.getColumnIndexOrThrow("register_id"));
	}
	
	/**
	 * Same rule as above: position must lie within the cursor. The fourth constructor argument is
	 * always "".
	 */
	public DiscoveryData getRegisterDataFormCursor(Cursor cursor, int position) { 
		cursor.moveToPosition(position);
		String sIP = cursor.getString(cursor.getColumnIndexOrThrow("register_ip"));
		String sMAC = cursor.getString(cursor.getColumnIndexOrThrow("register_mac_address"));
		String sSSID = cursor.getString(cursor.getColumnIndexOrThrow("register_ssid"));
		return new DiscoveryData(sIP, sMAC, sSSID, "");
	}
}
