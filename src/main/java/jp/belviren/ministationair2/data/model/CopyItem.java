/*
 * Describes one copy entry: folder and drive flags, file ID, name, plain and encoded paths,
 * playlist and file type. The constructor sets all of them. Each field has a setter except the
 * file ID, so the ID stays fixed for the item's lifetime.
 */
package jp.belviren.ministationair2.data.model;

import jp.belviren.ministationair2.global.GlobalVariables;

public class CopyItem {
	private boolean mb_IsFolder;
	private boolean mb_IsDrive;
	/**
	 * The constructor always overwrites this -1 default and is the only place that assigns the
	 * field, so getID returns exactly the ID that was passed in.
	 */
	private int  	mi_FileID    = -1;
	private String  ms_Name;
	private String  ms_Path;
	/**
	 * Kept apart from ms_Path, and setPath does not touch it. A caller that changes the path must
	 * also call setEncodePath to keep the two in step.
	 */
	private String  ms_EncodePath;
	private String  ms_Playlist;
	private GlobalVariables.FileType  mt_Type;
	
	// constructors
	public CopyItem(boolean isFolder, boolean isDrive, int fileID, String name, String path, String encodePath, String playlist, GlobalVariables.FileType type) {
		mb_IsFolder    = isFolder;
		mb_IsDrive     = isDrive;
		mi_FileID      = fileID;
		ms_Name        = name;
		ms_Path        = path;
		ms_EncodePath  = encodePath;
		ms_Playlist    = playlist;
		mt_Type        = type;
	}
	
	//get parameter methods
	public boolean isFolder() {
		return mb_IsFolder;
	}
	
	public boolean isDrive() {
		return mb_IsDrive;
	}
	
	public int getID () {
		return mi_FileID;
	}
	
	public String getName() {
		return ms_Name;
	}
	
	public String getPath() {
		return ms_Path;
	}

	public String getEncodePath () {
		return ms_EncodePath;
	}
	
	public String getPlaylist() {
		return ms_Playlist;
	}
	
	public GlobalVariables.FileType getFileType() {
		return mt_Type;
	}

	//set parameter methods
	public void setIsFolder (boolean isFolder) {
		mb_IsFolder = isFolder;
	}
	
	public void setIsDrive (boolean isDrive) {
		mb_IsDrive = isDrive;
	}
	
	public void setName (String name) {
		ms_Name = name;
	}
	
	public void setPath (String path) {
		ms_Path = path;
	}

	public void setEncodePath (String encodePath) {
		ms_EncodePath = encodePath;
	}
	
	public void setPlaylist (String playlist) {
		ms_Playlist = playlist;
	}
	
	public void setFileType (GlobalVariables.FileType type) {
		mt_Type = type;
	}
}
