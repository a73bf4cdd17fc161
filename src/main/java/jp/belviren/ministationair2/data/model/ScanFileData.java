/*
 * Read-only scan record for one file or folder. Its type and every id are supplied by the caller
 * rather than derived, unlike the other Scan record classes.
 */
package jp.belviren.ministationair2.data.model;

import jp.belviren.ministationair2.global.GlobalVariables;

public class ScanFileData {
	
	/**
	 * These defaults (FOLDER, parent 0, folder 0, file -1) are overwritten by the only
	 * constructor.
	 */
	private GlobalVariables.FileType mt_Type = GlobalVariables.FileType.FOLDER;
	private int mi_ParentID = 0;
	private int mi_FolderID = 0;
	private int mi_FileID = -1;
	private String ms_FileName = "";
	private String ms_FilePath = "";
	private long ml_FileSize = 0;
	private long ml_FileDate = 0;
	
	public ScanFileData(GlobalVariables.FileType t_Type, int i_ParentID, int i_FolderID, int i_FileID,
			String s_FileName, String s_FilePath, long l_FileSize, long l_FileDate) {
		super();
		this.mt_Type = t_Type;		
		this.mi_ParentID = i_ParentID;		
		this.mi_FolderID = i_FolderID;		
		this.mi_FileID = i_FileID;
		this.ms_FileName = s_FileName;
		this.ms_FilePath = s_FilePath;
		this.ml_FileSize = l_FileSize;
		this.ml_FileDate = l_FileDate;
	}

	public GlobalVariables.FileType getType() {
		return mt_Type;
	}
	
	public int getParentID() {
		return mi_ParentID;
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
}
