/*
 * Holds the BSSID, SSID and status of the connected access point as strings. They are empty by
 * default and set only through the three-argument constructor.
 */
package jp.belviren.ministationair2.data.model;

public class ConnectedAPData {
	private String ms_BSSID         =  ""; 
	private String ms_SSID          =  ""; 
	private String ms_Status        =  ""; 
	
	// constructors
	public ConnectedAPData() {}
	
	public ConnectedAPData(String sBSSID, String sSSID, String sStatus) {
		ms_BSSID  = sBSSID;
		ms_SSID   = sSSID;
		ms_Status = sStatus;
	}
	
	//get parameter methods
	public String getBSSID() {
		return ms_BSSID;
	}
	
	public String getSSID() {
		return ms_SSID;
	}
	
	public String getStatus() {
		return ms_Status;
	}
}
