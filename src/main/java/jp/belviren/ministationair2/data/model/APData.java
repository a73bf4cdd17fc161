/*
 * Stores one access point's BSSID, SSID, security, signal, saved and in-range values, all as
 * strings. The no-argument constructor leaves every field as an empty string.
 */
package jp.belviren.ministationair2.data.model;

public class APData {	
	private String ms_BSSID    = ""; 
	private String ms_SSID     = ""; 
	private String ms_Security = ""; 
	private String ms_Signal   = ""; 
	private String ms_Saved    = ""; 
	private String ms_Inrange  = ""; 
	
	// constructors
	public APData() {}
	
	/**
	 * Stores each argument as given, so a null argument replaces the empty-string default with
	 * null.
	 */
	public APData(String sBSSID, String sSSID, String sSecurity, String sSignal, String sSaved, String sInrange) {
		ms_BSSID = sBSSID;
		ms_SSID = sSSID;
		ms_Security = sSecurity;
		ms_Signal = sSignal;
		ms_Saved = sSaved;
		ms_Inrange = sInrange;
	}
	
	//get parameter methods
	public String getBSSID() {
		return ms_BSSID;
	}
	
	public String getSSID() {
		return ms_SSID;
	}
	
	public String getSecurity() {
		return ms_Security;
	}
	
	public String getSignal() {
		return ms_Signal;
	}
	
	public String getSaved() {
		return ms_Saved;
	}
	
	public String getInrange() {
		return ms_Inrange;
	}
}
