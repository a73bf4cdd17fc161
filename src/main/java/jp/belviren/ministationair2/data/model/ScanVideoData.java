/*
 * Video file record built during a scan, with the same title fallback and path-hash ids as the
 * audio record but no album, artist or genre data.
 */
package jp.belviren.ministationair2.data.model;

public class ScanVideoData {
	
	private int mi_FolderID = -1;
	private int mi_FileID = -1;
	private String ms_FileName = "";
	private String ms_FilePath = "";
	private long ml_FileSize = 0;
	private long ml_FileDate = 0;
	private int mi_VideoThumbID = -1;	
	private String ms_VideoThumbPath = "";
	private int mi_VideoDuration = 0;
	private String ms_VideoTitle = "";
	
	public ScanVideoData(String s_FileName, String s_FilePath, long l_FileSize, long l_FileDate, 
			int i_VideoThumbID, String s_VideoThumbPath, int i_VideoDuration, String s_VideoTitle) {
		super();
		this.ms_FileName = s_FileName;
		this.ms_FilePath = s_FilePath;
		this.ml_FileSize = l_FileSize;
		this.ml_FileDate = l_FileDate;
		this.mi_VideoThumbID = i_VideoThumbID;		
		this.ms_VideoThumbPath = s_VideoThumbPath;		
		this.mi_VideoDuration = i_VideoDuration;
		this.ms_VideoTitle = s_VideoTitle;
		// An empty title becomes the file name without its extension, e.g. "clip.mp4" gives
		// "clip"; a name with no dot makes substring throw.
		if (ms_VideoTitle.equals(""))			
			ms_VideoTitle = ms_FileName.substring(0, ms_FileName.lastIndexOf("."));
		getOtherInformation();
	}
	
	private void getOtherInformation() {		
		// The file id hashes the full path, so renaming or moving a file changes it.
		mi_FileID = ms_FilePath.hashCode();
		mi_FolderID = ms_FilePath.substring(0, 
				ms_FilePath.lastIndexOf("/")).hashCode();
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
		return mi_VideoThumbID;
	}

	public String getThumbPath() {
		return ms_VideoThumbPath;
	}
	
	/**
	 * Returns the stored int widened to long.
	 */
	public long getDuration() {
		return mi_VideoDuration;
	}
	
	public String getTitle() {
		return ms_VideoTitle;
	}
	
}
