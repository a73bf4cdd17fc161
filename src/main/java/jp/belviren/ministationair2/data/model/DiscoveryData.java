/*
 * Holds a device found by discovery: its IP, MAC address, SSID and firmware version, with the MAC
 * normalized to upper case.
 */
package jp.belviren.ministationair2.data.model;

import java.util.Locale;

public class DiscoveryData {
	private String mDeviceIP    = "";
	private String mMACAddress  = "";
	private String mSSID        = "";
	private String mFWVersion   = "";
	
	public DiscoveryData(String deviceip, String macaddress, String ssid, String fwversion) {
		mDeviceIP    = deviceip;
		// Upper-casing under Locale.US makes "aa:bb" and "AA:BB" the same, whatever the device
		// locale. The macaddress argument must not be null.
		mMACAddress  = macaddress.toUpperCase(Locale.US);
		mSSID        = ssid;
		mFWVersion   = fwversion;
	}
	
	/**
	 * Uses String.hashCode of the normalized MAC, so equal addresses give equal IDs, though
	 * distinct addresses can share one.
	 */
	public int getMACID() {
		return mMACAddress.hashCode();
	}
	
	public String getDeviceIP() {
		return mDeviceIP;
	}
	
	public String getMACAddress() {
		return mMACAddress;
	}
	
	public String getSSID() {
		return mSSID;
	}
	
	public String getFWVersion() {
		return mFWVersion;
	}
}
