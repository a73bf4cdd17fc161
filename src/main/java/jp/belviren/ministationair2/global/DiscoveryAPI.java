/*
 * Finds devices on the local Wi-Fi network by UDP broadcast and reads the phone's Wi-Fi state.
 * getUDPList binds the shared socket to DISCOVERY_PORT, sends requests built by
 * sendDiscoveryRequest to the subnet broadcast address, then hands the socket to
 * listenForResponses, which parses replies into DiscoveryData and closes it. The socket field is
 * the only state kept between calls. The address, MAC and SSID getters fall back to
 * GlobalVariables values when no Context is given.
 */
package jp.belviren.ministationair2.global;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Locale;

import jp.belviren.ministationair2.data.model.DiscoveryData;
import jp.belviren.ministationair2.debug.DebugMessage;

public class DiscoveryAPI {
	private final String TAG = DiscoveryAPI.class.getSimpleName();

    private final int DISCOVERY_PORT = 4253;
	private final int TIMEOUT_MS = 1000;

	private DatagramSocket socket;

	/**
	 * Returns true only when the Wi-Fi network reports connected; any exception, such as a missing
	 * Wi-Fi NetworkInfo, is logged and gives false.
	 */
	@SuppressWarnings("deprecation")
	public Boolean checkWiFiOn(Context context){
		try{
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo    mNetwork = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mNetwork.isConnected()){
				return true;
			}
		}catch(Exception e){
			DebugMessage.e(TAG, ":: Check WiFi Connectivity --> \n" + e);
		}
		return false;
	}

	/**
	 * <b> 功能描述 : </b><br>
	 * <ul>
	 * 依照設定值檢查飛航模式是否開啟
	 * </ul>
	 * <br><br>
	 *
	 * @param context 指定上下文
	 *
	 */
	@SuppressWarnings("deprecation")
	public boolean checkAirplaneModeOn(Context context) {
		// The setting defaults to 0 when absent, so a device without it counts as not in airplane
		// mode.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

    /**
     * DhcpInfo stores an IPv4 address with the first octet in the lowest byte, so 0x0101A8C0
     * becomes 192.168.1.1.
     */
    private String intToIp(int i) {
		return ( i & 0xFF)
				+ "." + ((i >> 8 ) & 0xFF)
				+ "." + ((i >> 16 ) & 0xFF )
				+ "." + (i >> 24 &0xFF );
	}

    public String getGateWayIP(Context context){
    	String s = "";

		if(context != null){
			WifiManager myWifiManager = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
			DhcpInfo myDhcpInfo = myWifiManager.getDhcpInfo();
			s = intToIp(myDhcpInfo.gateway);
		}else{
			s = GlobalVariables.msDriveIP;
		}

    	return s;
    }

    public String getMACAddress(Context context){
		String s = "";

		if(context != null){
			WifiManager myWifiManager = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
			WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
			s = myWifiInfo.getBSSID();
			// upper case, as DiscoveryData keeps every MAC, so the two compare equal
			if(s != null) s = s.toUpperCase(Locale.US);
		}else{
			s = GlobalVariables.msDriveMACAddress;
		}

		return s;
    }

    public String getSSID(Context context){
		String s = "";

		if(context != null){
			WifiManager myWifiManager = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
			WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
			s = myWifiInfo.getSSID();

			if(s != null){
				if(s.length() > 2){
					// The platform reports UTF-8 SSIDs wrapped in double quotes, which are
					// stripped here; a value of two characters or fewer is left as it is.
					if(s.indexOf("\"") == 0 && s.lastIndexOf("\"") == s.length() -1){
						s = s.substring(1, s.length() -1);
					}
				}
			}else{
				s = GlobalVariables.msDriveSSID;
			}
		}else{
			s = GlobalVariables.msDriveSSID;
		}

		return s;
    }

    /**
     * Returns an empty list when the Context is null, Wi-Fi is off, or sending fails.
     */
    public ArrayList<DiscoveryData> getUDPList(Context context){
    	ArrayList<DiscoveryData> mList = new ArrayList<DiscoveryData>();

    	if(context != null){
    		WifiManager wifiManager = (WifiManager)context.getSystemService(context.WIFI_SERVICE);

    		// State 3 is WifiManager.WIFI_STATE_ENABLED.
    		if(wifiManager.isWifiEnabled() && wifiManager.getWifiState() == 3){
    			try {
    				// A socket left open, for example after a failed send, still holds
    				// DISCOVERY_PORT, and the bind below would then fail.
    				if(socket != null && socket.isClosed() == false){
    					socket.close();
    				}

    				socket = new DatagramSocket(DISCOVERY_PORT);
    				socket.setBroadcast(true);
    				socket.setSoTimeout(TIMEOUT_MS);

    				// Six identical broadcasts go out before listening; a device answering more
    				// than once is kept once, by MAC, in listenForResponses.
    				sendDiscoveryRequest(context, socket);
    				sendDiscoveryRequest(context, socket);
    				sendDiscoveryRequest(context, socket);
    				sendDiscoveryRequest(context, socket);
    				sendDiscoveryRequest(context, socket);
    				sendDiscoveryRequest(context, socket);

    				mList = listenForResponses(socket);
    			}catch (IOException e) {
    				DebugMessage.e(TAG, ":: Could not send discovery request --> \n" + e);
    			}
    		}
    	}

    	return mList;
    }

    /**
     * Packet layout is identifier, checksum, length, then the message: here "QFUp_1" + " 1883" + "
     * 18" + "function=Discovery".
     */
    private void sendDiscoveryRequest(Context context,  DatagramSocket socket) throws IOException {
    	String Identify = "QFUp_1";

		String MSG = "function=Discovery";
		String MSG_Length = getMSGLength(MSG);
		String CheckSum = getCheckSum(MSG);
        String data = Identify + CheckSum + MSG_Length + MSG;

        DatagramPacket packet = new DatagramPacket(data.getBytes(), data.length(), getBroadcastAddress(context), DISCOVERY_PORT);
        socket.send(packet);
    }

    /**
     * Decimal length with one leading space when under 100, so 18 gives " 18".
     */
    private String getMSGLength(String MSG){
    	String strLength = String.valueOf(MSG.length());

    	if(MSG.length() < 100){
    		strLength = " " + strLength;
    	}

    	return strLength;
    }

    /**
     * Sum of the message bytes kept to 16 bits, in decimal with one leading space when under
     * 10000; "function=Discovery" sums to 1883 and gives " 1883".
     */
    private String getCheckSum(String MSG){
    	int checkSum = 0;
    	byte[] strMSG = MSG.getBytes();

    	for (int i = 0; i < strMSG.length; i++){
    		// Bytes are signed, so a non-ASCII byte subtracts; the mask folds the result back into
    		// 0..65535.
    		checkSum = (strMSG[i] + checkSum) & 0xFFFF;
    	}

    	String strCheckSum = String.valueOf(checkSum);

    	if(checkSum < 10000){
			strCheckSum = " " + strCheckSum;
		}

    	return strCheckSum;
    }

    private InetAddress getBroadcastAddress(Context context) throws IOException {
    	if(context != null){
    		WifiManager wifi = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
    		DhcpInfo dhcp = wifi.getDhcpInfo();

    		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
    		byte[] quads = new byte[4];

    		for (int k = 0; k < 4; k++){
    			quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
    		}

    		return InetAddress.getByAddress(quads);
    	}

    	return null;
    }

    /**
     * Collects replies until about 500 ms have passed or no datagram arrives within TIMEOUT_MS,
     * which throws SocketTimeoutException and ends the loop; the socket is closed in every case,
     * so it is not reusable afterwards.
     */
    private ArrayList<DiscoveryData> listenForResponses(DatagramSocket socket) throws IOException {
    	ArrayList<DiscoveryData> mList = new ArrayList<DiscoveryData>();

    	byte[] buf = new byte[999];

    	try {
    		long startTime = System.currentTimeMillis();
    		long runTime = 0;

    		// Elapsed time is taken before each receive, so the last receive can still block up to
    		// TIMEOUT_MS past the 500 ms mark.
    		while(runTime < 500){
    			runTime = System.currentTimeMillis() - startTime;
    			DatagramPacket packet = new DatagramPacket(buf, buf.length);
    			socket.receive(packet);

    			String s = new String(packet.getData(), 0, packet.getLength());
    			DebugMessage.d(TAG, ":: Received response " + s);

    			String host_ip = packet.getAddress().getHostAddress();
    			String mac_addr = "";
    			String ssid = "";
    			String fw_version = "";

    			// Each field is the text between the first opening and first closing tag; an
    			// absent tag leaves the field empty.
    			if(s.indexOf("<mac_addr>") >= 0 && s.indexOf("</mac_addr>") >= 0){
    				mac_addr = s.substring(s.indexOf("<mac_addr>") + ("<mac_addr>").length(), s.indexOf("</mac_addr>"));
    			}

    			if(s.indexOf("<ssid>") >= 0 && s.indexOf("</ssid>") >= 0){
    				ssid = s.substring(s.indexOf("<ssid>") + ("<ssid>").length(), s.indexOf("</ssid>"));
    			}

    			if(s.indexOf("<fw_version>") >= 0 && s.indexOf("</fw_version>") >= 0){
    				fw_version = s.substring(s.indexOf("<fw_version>") + ("<fw_version>").length(), s.indexOf("</fw_version>"));
    			}

    			DebugMessage.i(TAG, ":: Host IP : " + host_ip + "\n" + "   mac_addr : " + mac_addr + "\n" + "   ssid : " + ssid + "\n" + "   fw_version :" + fw_version);

    			// Replies without a MAC are dropped, and only the first reply per MAC, compared
    			// upper-cased, is added.
    			if(mac_addr.equals("") == false){
    				boolean isNew = true;

    				for(int i = 0; i < mList.size(); i++){
    					DiscoveryData item = mList.get(i);

    					if(mac_addr.toUpperCase(Locale.US).equals(item.getMACAddress())){
    						isNew = false;
    						break;
    					}
    				}

    				if(isNew){
    					mList.add(new DiscoveryData(host_ip, mac_addr, ssid, fw_version));
    				}
    			}
    		}
    	} catch (SocketTimeoutException e) {
    		DebugMessage.w(TAG, ":: Receive timed out --> \n" + e);
    	} finally {
    		if (!socket.isClosed()) {
    			socket.close();
    		}
    	}

    	return mList;
    }
}
