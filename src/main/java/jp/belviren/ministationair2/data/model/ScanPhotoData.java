/*
 * Photo file record built during a scan. The constructor stores the given metadata, then derives
 * file and folder ids by hashing the path and computes date parts from the file date through
 * LocalAPI. Each instance creates its own LocalAPI.
 */
package jp.belviren.ministationair2.data.model;

import jp.belviren.ministationair2.global.LocalAPI;

public class ScanPhotoData {
	
	protected LocalAPI localAPI = new LocalAPI();
	
	private int mi_FolderID = -1;
	private int mi_FileID = -1;
	private String ms_FileName = "";
	private String ms_FilePath = "";
	private long ml_FileSize = 0;
	private long ml_FileDate = 0;
	private int mi_PhotoThumbID = -1;
	private String ms_PhotoThumbPath = "";
	/**
	 * Orientation is the only EXIF-named value that comes from the caller; year, month and day are
	 * computed from the file date, not read from the image.
	 */
	private int mi_PhotoExifOrientation = 0;
	private int mi_PhotoExifYear = 0;
	private int mi_PhotoExifMonth = 0;
	private int mi_PhotoExifDay = 0;
	
	public ScanPhotoData(String s_FileName, String s_FilePath, long l_FileSize, 
			long l_FileDate, int i_PhotoThumbID, String s_PhotoThumbPath, int i_PhotoOrientation) {
		super();
		this.ms_FileName = s_FileName;
		this.ms_FilePath = s_FilePath;
		this.ml_FileSize = l_FileSize;
		this.ml_FileDate = l_FileDate;
		this.mi_PhotoThumbID = i_PhotoThumbID;
		this.ms_PhotoThumbPath = s_PhotoThumbPath;
		this.mi_PhotoExifOrientation = i_PhotoOrientation;
		
		getOtherInformation();
	}
	
	private void getOtherInformation() {		
		mi_FileID = ms_FilePath.hashCode();
		// The folder id hashes the path up to its last slash, e.g. "/sdcard/DCIM/a.jpg" hashes
		// "/sdcard/DCIM"; a path with no slash makes substring throw.
		mi_FolderID = ms_FilePath.substring(0, 
				ms_FilePath.lastIndexOf("/")).hashCode();
		mi_PhotoExifYear = localAPI.getYearFormFileDate(ml_FileDate);
		mi_PhotoExifMonth = localAPI.getYearMonthFormFileDate(ml_FileDate);
		mi_PhotoExifDay = localAPI.getYearMonthDayFormFileDate(ml_FileDate);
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
		return mi_PhotoThumbID;
	}

	public String getThumbPath() {
		return ms_PhotoThumbPath;
	}
	
	public int getOrientation() {
		return mi_PhotoExifOrientation;
	}
	
	public int getPhotoEXITYear() {
		return mi_PhotoExifYear;
	}
	
	public int getPhotoEXIFMonth() {
		return mi_PhotoExifMonth;
	}
	
	public int getPhotoEXIFDay() {
		return mi_PhotoExifDay;
	}
	
}
