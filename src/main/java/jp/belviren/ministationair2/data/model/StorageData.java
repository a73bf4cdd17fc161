/*
 * Storage device record that keeps the raw strings it is given and, at construction, derives
 * numeric sizes, formatted size strings and an upload path from them.
 */
package jp.belviren.ministationair2.data.model;

import jp.belviren.ministationair2.global.LocalAPI;

public class StorageData {
	
	protected LocalAPI localAPI = new LocalAPI();
	
	private String ms_DeviceName = "";
	private String ms_MountPoint = "";	
	private String ms_TotalSize = "";
	private String ms_FreeSize = "";
	private String ms_FileSystem = "";
	private String ms_Interface = "";
	private String ms_StorageName = "";
	
	private String ms_TotalSizeString = "";
	private long ml_TotalSize = 0;	
	private String ms_FreeSizeString = "";
	private long ml_FreeSize = 0;
	private String ms_UploadPath = "";
	
	public StorageData(String DeviceName, String MountPoint, 
			String TotalSize, String FreeSize, String FileSystem, String Interface, String StorageName) {
		ms_DeviceName = DeviceName;
		ms_MountPoint = MountPoint;
		ms_TotalSize = TotalSize;
		ms_FreeSize = FreeSize;
		ms_FileSystem = FileSystem;
		ms_Interface = Interface;
		ms_StorageName = StorageName;
		
		// Must run after every field above is set, since it reads the size strings and the mount
		// point; the upload path becomes the mount point plus "/upload", e.g. "/mnt/usb" gives
		// "/mnt/usb/upload".
		calculateSize();		
	}
	
	/**
	 * Each size string is parsed and multiplied by 1024, e.g. "2048" gives 2,097,152, and then
	 * formatted by LocalAPI; an empty string gives 0, while non-numeric text makes Long.valueOf
	 * throw NumberFormatException.
	 */
	private void calculateSize() {
		//Size
		if (ms_TotalSize.equals(""))
			ml_TotalSize = 0;
		else
			ml_TotalSize = Long.valueOf(ms_TotalSize) * 1024;
		ms_TotalSizeString = localAPI.fileSizeFormat(ml_TotalSize);
		
		if (ms_FreeSize.equals(""))
			ml_FreeSize = 0;
		else
			ml_FreeSize = Long.valueOf(ms_FreeSize) * 1024;
		ms_FreeSizeString = localAPI.fileSizeFormat(ml_FreeSize);
		
		//Path
		ms_UploadPath = ms_MountPoint + "/upload";		
	}
	
	public String getDeviceName() {
		return ms_DeviceName;
	}
	
	public String getMountPoint() {
		return ms_MountPoint;
	}
	
	public String getUploadPath() {
		return ms_UploadPath; 
	}
	
	/**
	 * Returns the unscaled input string; getTotalSizeLong returns the value multiplied by 1024.
	 */
	public String getTotalSize() {
		return ms_TotalSize;
	}
	
	public String getTotalSizeString() {
		return ms_TotalSizeString;
	}
	
	public long getTotalSizeLong() {
		return ml_TotalSize;
	}
	
	public String getFreeSize() {
		return ms_FreeSize;
	}
	
	public String getFreeSizeString() {
		return ms_FreeSizeString;
	}
	
	public long getFreeSizeLong() {
		return ml_FreeSize;
	}

	public String getFileSystem() {
		return ms_FileSystem;
	}
	
	public String getInterface() {
		return ms_Interface;
	}	
	
	public String getStorageName() {
		return ms_StorageName;
	}
}
