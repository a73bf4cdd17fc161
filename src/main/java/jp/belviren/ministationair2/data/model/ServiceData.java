/*
 * Read-only holder of three service status strings for Samba, DLNA and HDD; the no-argument
 * constructor leaves each one empty.
 */
package jp.belviren.ministationair2.data.model;

public class ServiceData {
	
	private String ms_Samba = "";
	private String ms_DLNA = "";
	private String ms_HDD = "";
	
	public ServiceData() {
		super();
	}

	public ServiceData(String ServiceS, String ServiceD, String ServiceH) {
		ms_Samba = ServiceS;
		ms_DLNA = ServiceD;
		ms_HDD = ServiceH;	
	}
	
	public String getSambaStatus() {
		return ms_Samba;
	}
	
	public String getDLNAStatus() {
		return ms_DLNA;
	}
	
	public String getHDDStatus() {
		return ms_HDD;
	}

}
