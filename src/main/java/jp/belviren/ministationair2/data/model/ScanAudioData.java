/*
 * Audio file record built during a scan. The constructor stores the given metadata, fills in a
 * missing title from the file name, and then derives integer ids for the file, its folder, album,
 * artist and genre by hashing strings. Because the ids come from String.hashCode, the same path or
 * names map to the same id on every scan.
 */
package jp.belviren.ministationair2.data.model;

public class ScanAudioData {
	
	private int mi_FolderID = -1;
	private int mi_FileID = -1;
	private String ms_FileName = "";
	private String ms_FilePath = "";
	private long ml_FileSize = 0;
	private long ml_FileDate = 0;
	private int mi_SongThumbID = -1;	
	private String ms_SongThumbPath = "";
	private String ms_SongTitle = "";
	private int mi_SongDuration = 0;	
	private int mi_AlbumID = -1;
	private int mi_ArtistID = -1;
	private int mi_GenreID = -1;	
	private String ms_AlbumName = "";
	private String ms_ArtistName = "";
	private String ms_GenreName = "";
	private int mi_AlbumYear = 0;
	
	public ScanAudioData(String s_FileName, String s_FilePath, long l_FileSize, long l_FileDate, 
			int i_SongThumbID, String s_SongThumbPath, String s_SongTitle, int i_SongDuration, 
			String s_AlbumName, String s_ArtistName, String s_GenreName, int i_AlbumYear) {
		super();
		this.ms_FileName = s_FileName;
		this.ms_FilePath = s_FilePath;
		this.ml_FileSize = l_FileSize;
		this.ml_FileDate = l_FileDate;
		this.mi_SongThumbID = i_SongThumbID;		
		this.ms_SongThumbPath = s_SongThumbPath;
		this.ms_SongTitle = s_SongTitle;
		this.mi_SongDuration = i_SongDuration;		
		this.ms_AlbumName = s_AlbumName;
		this.ms_ArtistName = s_ArtistName;
		this.ms_GenreName = s_GenreName;
		this.mi_AlbumYear = i_AlbumYear;
		// An empty title falls back to the file name up to its last dot, e.g. "track01.mp3" gives
		// "track01"; the name must then contain a dot, because lastIndexOf returns -1 and
		// substring(0, -1) throws.
		if (ms_SongTitle.equals(""))			
			ms_SongTitle = ms_FileName.substring(0, ms_FileName.lastIndexOf("."));
		// Runs last because it reads the path and names assigned above.
		getOtherInformation();
	}	
	
	private void getOtherInformation() {		
		mi_FileID = ms_FilePath.hashCode();
		mi_FolderID = ms_FilePath.substring(0, 
				ms_FilePath.lastIndexOf("/")).hashCode();
		// Album name and artist name are concatenated before hashing, so the same album name under
		// two artists gives two different album ids.
		mi_AlbumID = (ms_AlbumName + ms_ArtistName).hashCode();
		mi_ArtistID = ms_ArtistName.hashCode();
		mi_GenreID = ms_GenreName.hashCode();
	}

	public int getFolderID() {
		return mi_FolderID;
	}

	public int getFileID() {
		return mi_FileID;
	}

	public String getName() {
		return ms_FileName;
	}

	public String getPath() {
		return ms_FilePath;
	}

	public long getSize() {
		return ml_FileSize;
	}

	public long getDate() {
		return ml_FileDate;
	}

	public int getThumbID() {
		return mi_SongThumbID;
	}

	public String getThumbPath() {
		return ms_SongThumbPath;
	}

	public String getTitle() {
		return ms_SongTitle;
	}

	public int getDuration() {
		return mi_SongDuration;
	}

	public int getAlbumID() {
		return mi_AlbumID;
	}

	public int getArtistID() {
		return mi_ArtistID;
	}

	public int getGenreID() {
		return mi_GenreID;
	}

	public String getAlbumName() {
		return ms_AlbumName;
	}

	public String getArtistName() {
		return ms_ArtistName;
	}

	public String getGenreName() {
		return ms_GenreName;
	}	
	
	public int getYear() {
		return mi_AlbumYear;
	}
	
}
