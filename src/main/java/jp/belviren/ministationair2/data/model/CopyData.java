/*
 * Describes one item to copy: whether it is a file and whether it is on the drive, plus its name,
 * path, playlist and CopyFrom source kind. The constructor sets every field once and no method
 * changes them. The fields have no defaults, so any reference passed as null stays null.
 */
package jp.belviren.ministationair2.data.model;

import jp.belviren.ministationair2.global.GlobalVariables;

public class CopyData {
	private boolean mb_IsFile;
	private boolean mb_IsDrive;
	private String  ms_Name;
	private String  ms_Path;
	private String  ms_Playlist;
	private GlobalVariables.CopyFrom mc_ItemType;
	
	// constructors
	public CopyData(boolean isFile, boolean isDrive, String name, String path, String playlist, GlobalVariables.CopyFrom type) {
		mb_IsFile    = isFile;
		mb_IsDrive   = isDrive;
		ms_Name      = name;
		ms_Path      = path;
		ms_Playlist  = playlist;
		mc_ItemType  = type;
	}
	
	//get parameter methods
	public boolean isFile() {
		return mb_IsFile;
	}
	
	public boolean isDrive() {
		return mb_IsDrive;
	}
	
	public String getName() {
		return ms_Name;
	}
	
	public String getPath() {
		return ms_Path;
	}
	
	public String getPlaylist() {
		return ms_Playlist;
	}
	
	public GlobalVariables.CopyFrom getItemType() {
		return mc_ItemType;
	}
}
