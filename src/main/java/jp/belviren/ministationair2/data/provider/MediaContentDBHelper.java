/*
 * Defines the SQLite schema for a local media index and two transfer tables, and manages their
 * lifecycle. The index covers photos, songs with album, artist and genre lookups, videos, folders,
 * other files and register entries. onCreate builds every table from the schema fragments below,
 * onUpgrade drops them all and calls onCreate, and onOpen switches off synchronous writes each
 * time the database opens. Callers can also rebuild one table by name: dropTable drops and then
 * recreates it, and copyTable calls dropTable to empty the target before copying rows into it.
 * Failures are logged through DebugMessage and never rethrown.
 */
package jp.belviren.ministationair2.data.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.belviren.ministationair2.debug.DebugMessage;

/** 
 * 資料庫SQLiteOpenHelper
 */
public class MediaContentDBHelper extends SQLiteOpenHelper {
	private final String TAG = MediaContentDBHelper.class.getSimpleName();
	
	/**
	 * Each schema fragment begins with " (" so that it can be appended straight after a table
	 * name. file_id is UNIQUE, so inserting a second row with the same file_id fails.
	 */
	private final String sTableSchema_Photo = " (_id INTEGER  PRIMARY KEY  AUTOINCREMENT  NOT NULL,"+
			"folder_id INTEGER  NOT NULL  DEFAULT 0,"+
			"file_id INTEGER  UNIQUE  NOT NULL,"+
			"file_name NVARCHAR  NOT NULL  DEFAULT '',"+
			"file_path NVARCHAR  NOT NULL  DEFAULT '',"+
			"file_size INTEGER  NOT NULL  DEFAULT 0,"+
			"file_modify_time INTEGER  NOT NULL  DEFAULT 0,"+
			"photo_thumbnail_id INTEGER  NOT NULL,"+
			"photo_thumbnail_path NVARCHAR  NOT NULL  DEFAULT '',"+
			"photo_exif_orientation INTEGER  NOT NULL  DEFAULT 0,"+
			"photo_exif_year INTEGER  NOT NULL  DEFAULT 0,"+
			"photo_exif_month INTEGER  NOT NULL  DEFAULT 0,"+
			"photo_exif_day INTEGER  NOT NULL  DEFAULT 0,"+
			"fw_thumbnail INTEGER  NOT NULL  DEFAULT 0 )";//photo_table
	/**
	 * These foreign keys point at the UNIQUE album_id and genre_id columns, not at the _id row
	 * keys of those tables.
	 */
	private final String sTableSchema_Song = " (_id INTEGER  PRIMARY KEY  AUTOINCREMENT  NOT NULL,"+
			"folder_id INTEGER  NOT NULL  DEFAULT 0,"+
			"file_id INTEGER  UNIQUE  NOT NULL,"+
			"file_name NVARCHAR  NOT NULL  DEFAULT '',"+
			"file_path NVARCHAR  NOT NULL  DEFAULT '',"+
			"file_size INTEGER  NOT NULL  DEFAULT 0,"+
			"file_modify_time INTEGER  NOT NULL  DEFAULT 0,"+
			"song_thumbnail_id INTEGER  NOT NULL,"+
			"song_thumbnail_path NVARCHAR  NOT NULL  DEFAULT '',"+
			"song_title NVARCHAR  NOT NULL,"+
			"song_duration INTEGER  NULL  DEFAULT 0,"+
			"album_id INTEGER  NOT NULL,"+
			"genre_id INTEGER  NOT NULL,"+
			"fw_thumbnail INTEGER  NOT NULL  DEFAULT 0,"+
			"FOREIGN KEY ( album_id ) REFERENCES album_table ( album_id ),"+
			"FOREIGN KEY ( genre_id ) REFERENCES genre_table ( genre_id ) )";//song_table
	/**
	 * Albums link to artists through artist_id in the same way that songs link to albums.
	 */
	private final String sTableSchema_Album = " (_id INTEGER  PRIMARY KEY  AUTOINCREMENT  NOT NULL,"+
			"album_id INTEGER  UNIQUE  NOT NULL,"+
			"album_name NVARCHAR  NOT NULL  DEFAULT '',"+
			"album_year INTEGER  NOT NULL  DEFAULT 0,"+
			"artist_id INTEGER  NOT NULL,"+
			"FOREIGN KEY ( artist_id ) REFERENCES artist_table ( artist_id ) )";//album_table
	private final String sTableSchema_Artist = " (_id INTEGER  PRIMARY KEY  AUTOINCREMENT  NOT NULL,"+
			"artist_id INTEGER  UNIQUE  NOT NULL,"+
			"artist_name NVARCHAR  NULL  DEFAULT '' )";//artist_table
	private final String sTableSchema_Genre = " (_id INTEGER  PRIMARY KEY  AUTOINCREMENT  NOT NULL,"+
			"genre_id INTEGER  UNIQUE  NOT NULL,"+
			"genre_name NVARCHAR  NULL  DEFAULT '' )";//genre_table
	private final String sTableSchema_Video = " (_id INTEGER  PRIMARY KEY  AUTOINCREMENT  NOT NULL,"+
			"folder_id INTEGER  NOT NULL  DEFAULT 0,"+
			"file_id INTEGER  UNIQUE  NOT NULL,"+
			"file_name NVARCHAR  NOT NULL,"+
			"file_path NVARCHAR  NOT NULL  DEFAULT '',"+
			"file_size INTEGER  NOT NULL  DEFAULT 0,"+
			"file_modify_time INTEGER  NOT NULL  DEFAULT 0,"+
			"video_thumbnail_id INTEGER  NOT NULL,"+
			"video_thumbnail_path NVARCHAR  NOT NULL  DEFAULT '',"+
			"video_duration INTEGER  NULL  DEFAULT 0,"+
			"fw_thumbnail INTEGER  NOT NULL  DEFAULT 0 )";//video_table
	/**
	 * Both folder_id and folder_path are UNIQUE. A row with parent_folder_id left unset gets the
	 * default 0.
	 */
	private final String sTableSchema_Folder = " (_id INTEGER  PRIMARY KEY  AUTOINCREMENT  NOT NULL,"+
			"folder_id INTEGER  UNIQUE  NOT NULL,"+
			"folder_name NVARCHAR  NOT NULL,"+
			"folder_path NVARCHAR  UNIQUE  NOT NULL,"+
			"folder_modify_time INTEGER  NOT NULL  DEFAULT 0,"+
			"parent_folder_id INTEGER  NOT NULL  DEFAULT 0 )";//folder_table
	private final String sTableSchema_Other = " (_id INTEGER  PRIMARY KEY  AUTOINCREMENT  NOT NULL,"+
			"file_id INTEGER  UNIQUE  NOT NULL,"+
			"folder_id INTEGER  NOT NULL,"+
			"file_name NVARCHAR  NOT NULL,"+
			"file_size INTEGER  NOT NULL  DEFAULT 0,"+
			"file_modify_time INTEGER  NOT NULL  DEFAULT 0 )";//other_table
	private final String sTableSchema_Register = " (_id INTEGER  PRIMARY KEY  AUTOINCREMENT  NOT NULL,"+
			"register_id INTEGER  UNIQUE  NOT NULL,"+
			"register_ip NVARCHAR  NOT NULL  DEFAULT '',"+
			"register_mac_address NVARCHAR  NOT NULL  DEFAULT '',"+
			"register_ssid NVARCHAR  NOT NULL  DEFAULT '' )";//register_table
	/**
	 * This is static and shared by the transferring and transferred tables. Because both use one
	 * layout, copyTable's INSERT ... SELECT * between them lines up column for column.
	 */
	private static final String sTransferTableSql = 
			" (_id INTEGER PRIMARY KEY "+
			" AUTOINCREMENT "+
			" NOT NULL,"+
			"transfer_iscut NVARCHAR  NOT NULL,"+
			"transfer_type INTEGER  NOT NULL,"+
			"transfer_source NVARCHAR  NOT NULL,"+
			"transfer_sourcefrom INTEGER  NOT NULL,"+
			"transfer_target NVARCHAR  NOT NULL,"+
			"transfer_targetto INTEGER  NOT NULL,"+
			"transfer_name NVARCHAR  NOT NULL,"+
			"transfer_status INTEGER  NOT NULL,"+
			"transfer_successful INTEGER  NOT NULL,"+
			"transfer_failed INTEGER  NOT NULL )";
	
	
	/**
	 * Uses the name and version from MediaContentProviderConstants. Raising LOCAL_DB_VERSION makes
	 * the framework call onUpgrade, which wipes every table.
	 */
	public MediaContentDBHelper(Context context) {
		super(context, MediaContentProviderConstants.LOCAL_DB_NAME, null, MediaContentProviderConstants.LOCAL_DB_VERSION);
	}
	
	public MediaContentDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
		super(context, name, factory, version);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db){
		String sCreatePhotoTableSql = "CREATE TABLE IF NOT EXISTS photo_table"+sTableSchema_Photo;
		String sCreateSongTableSql = "CREATE TABLE IF NOT EXISTS song_table"+sTableSchema_Song;
		String sCreateAlbumTableSql = "CREATE TABLE IF NOT EXISTS album_table"+sTableSchema_Album;
		String sCreateArtistTableSql = "CREATE TABLE IF NOT EXISTS artist_table"+sTableSchema_Artist;
		String sCreateGenreTableSql = "CREATE TABLE IF NOT EXISTS genre_table"+sTableSchema_Genre;
		String sCreateVideoTableSql = "CREATE TABLE IF NOT EXISTS video_table"+sTableSchema_Video;
		String sCreateFolderTableSql = "CREATE TABLE IF NOT EXISTS folder_table"+sTableSchema_Folder;
		String sCreateOtherTableSql = "CREATE TABLE IF NOT EXISTS other_table"+sTableSchema_Other;
		String sCreateRegisterTableSql = "CREATE TABLE IF NOT EXISTS register_table"+sTableSchema_Register;
		
		// Both transfer tables are built from the same sTransferTableSql fragment.
		String sCreateTransferringTableSql = "CREATE TABLE IF NOT EXISTS transferring" + sTransferTableSql;
		String sCreateTransferredTableSql = "CREATE TABLE IF NOT EXISTS transferred" + sTransferTableSql;
		
		try{
			db.execSQL("PRAGMA encoding=\"UTF-8\"");
		}catch(Exception e){
			DebugMessage.w(TAG, ":: Set encoding Error!!");
		}
		
		// All CREATE statements share one try block. If one throws, the tables after it are not
		// created, and a single warning is logged.
		try{
			db.execSQL(sCreatePhotoTableSql);
			db.execSQL(sCreateSongTableSql);
			db.execSQL(sCreateAlbumTableSql);
			db.execSQL(sCreateArtistTableSql);
			db.execSQL(sCreateGenreTableSql);
			db.execSQL(sCreateVideoTableSql);
			db.execSQL(sCreateFolderTableSql);
			db.execSQL(sCreateOtherTableSql);
			db.execSQL(sCreateRegisterTableSql);
			
			db.execSQL(sCreateTransferringTableSql);
			db.execSQL(sCreateTransferredTableSql);
		}catch(Exception e){
			DebugMessage.w(TAG, ":: Can't create table!!");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		// oldVersion and newVersion are ignored, so any version change drops every table and all
		// of its rows.
		try{
			db.execSQL("DROP TABLE IF EXISTS photo_table");
			db.execSQL("DROP TABLE IF EXISTS song_table");
			db.execSQL("DROP TABLE IF EXISTS album_table");
			db.execSQL("DROP TABLE IF EXISTS artist_table");
			db.execSQL("DROP TABLE IF EXISTS genre_table");
			db.execSQL("DROP TABLE IF EXISTS video_table");
			db.execSQL("DROP TABLE IF EXISTS folder_table");
			db.execSQL("DROP TABLE IF EXISTS other_table");
			db.execSQL("DROP TABLE IF EXISTS register_table");
			
			db.execSQL("DROP TABLE IF EXISTS transferring");
			db.execSQL("DROP TABLE IF EXISTS transferred");
		}catch(Exception e){
			DebugMessage.w(TAG, ":: Can't drop table!!");
		}
		// onCreate runs even if a drop failed. Because every CREATE uses IF NOT EXISTS, a table
		// that survived keeps its old layout and its rows.
		onCreate(db);
	}
	
	@Override
	public void onOpen(SQLiteDatabase db){
		try{
			db.execSQL("PRAGMA synchronous=OFF");
		}catch(Exception e){
			DebugMessage.w(TAG, ":: Set synchronous exception!!\n"+e.getMessage());
		}
	}
	
	/**
	 * 複製資料表
	 */
	public void copyTable(SQLiteDatabase db, String oldTable, String newTable){
		// SELECT * copies every column, including _id. For example, three rows with _id 1, 2 and 5
		// in oldTable arrive in newTable with those same ids. oldTable itself is left unchanged.
		String sCreateTableSql = "INSERT INTO " + newTable +
				" SELECT * FROM " + oldTable;
		
		// dropTable recreates newTable empty before the insert. As a result, any earlier rows in
		// newTable are gone even if the copy then fails.
		dropTable(db, newTable);
		
		try{
			db.execSQL("PRAGMA encoding=\"UTF-8\"");
		}catch(Exception e){
			DebugMessage.w(TAG, ":: Set encoding Error!!");
		}
		
		try{
			// If the copy fails, for example because the two tables have different column counts,
			// newTable stays empty and only a warning is logged.
			db.execSQL(sCreateTableSql);
		}catch(Exception e){
			DebugMessage.w(TAG, ":: Can't copy from " + oldTable + " to " + newTable + " table!!");
		}
	}
	
	public void clearTable(SQLiteDatabase db, String table){
		try{
			// A null where clause deletes every row but keeps the table. Unlike dropTable, the
			// table's structure and its AUTOINCREMENT sequence entry remain.
			db.delete(table, null, null);
		}catch(Exception e){
			DebugMessage.w(TAG, ":: Can't clear "+table+" table!!");
		}
	}
	
	/**
	 * The table is always recreated right after the drop. A name that createTable does not
	 * recognise is dropped and not rebuilt.
	 */
	public void dropTable(SQLiteDatabase db, String table){
		try{
			db.execSQL("DROP TABLE IF EXISTS "+table);
		}catch(Exception e){
			DebugMessage.w(TAG, ":: Can't drop "+table+" table!!");
		}
		createTable(db, table);
	}
	
	/**
	 * Names are matched with case-sensitive equals against the literal table names, and a null
	 * name throws at the first comparison. A name matching no branch gets no CREATE statement.
	 */
	public void createTable(SQLiteDatabase db, String table){
		String sCreateTableSql = "";
		if(table.equals("photo_table")){
			sCreateTableSql = "CREATE TABLE IF NOT EXISTS photo_table"+sTableSchema_Photo;
		}else if(table.equals("song_table")){
			sCreateTableSql = "CREATE TABLE IF NOT EXISTS song_table"+sTableSchema_Song;
		}else if(table.equals("album_table")){
			sCreateTableSql = "CREATE TABLE IF NOT EXISTS album_table"+sTableSchema_Album;
		}else if(table.equals("artist_table")){
			sCreateTableSql = "CREATE TABLE IF NOT EXISTS artist_table"+sTableSchema_Artist;
		}else if(table.equals("genre_table")){
			sCreateTableSql = "CREATE TABLE IF NOT EXISTS genre_table"+sTableSchema_Genre;
		}else if(table.equals("video_table")){
			sCreateTableSql = "CREATE TABLE IF NOT EXISTS video_table"+sTableSchema_Video;
		}else if(table.equals("folder_table")){
			sCreateTableSql = "CREATE TABLE IF NOT EXISTS folder_table"+sTableSchema_Folder;
		}else if(table.equals("other_table")){
			sCreateTableSql = "CREATE TABLE IF NOT EXISTS other_table"+sTableSchema_Other;
		}else if(table.equals("register_table")){
			sCreateTableSql = "CREATE TABLE IF NOT EXISTS "+table+sTableSchema_Register;
		}else if(table.equals("transferring") || table.equals("transferred")){
			sCreateTableSql = "CREATE TABLE IF NOT EXISTS " + table+sTransferTableSql;
		}
		
		try{
			db.execSQL("PRAGMA encoding=\"UTF-8\"");
		}catch(Exception e){
			DebugMessage.w(TAG, ":: Set encoding Error!!");
		}
		
		// A CREATE failure is logged with the table name and not rethrown, so callers such as
		// dropTable and copyTable carry on regardless.
		try{
			db.execSQL(sCreateTableSql);
		}catch(Exception e){
			DebugMessage.w(TAG, ":: Can't create "+table+" table!!");
		}
	}
	
}
