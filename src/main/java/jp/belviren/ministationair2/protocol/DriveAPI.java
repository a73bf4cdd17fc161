package jp.belviren.ministationair2.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.data.model.APData;
import jp.belviren.ministationair2.data.model.BatteryLevelData;
import jp.belviren.ministationair2.data.model.ConnectedAPData;
import jp.belviren.ministationair2.data.model.EventData;
import jp.belviren.ministationair2.data.model.FWImgData;
import jp.belviren.ministationair2.data.model.ServiceData;
import jp.belviren.ministationair2.data.model.StorageData;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.ShowToast;

/**
 * The drive's web API. Every request is a GET of
 * http://msDriveIP/qwapi.fcgi?function=Function&params&session_id=msDriveSessionID on port 80. The drive answers
 * with text of <tag>value</tag> elements (as in the discovery replies) and
 * <result>0</result> for success; any other result is an error code, handed to the
 * ProtocolHandlerInterface's errorCallback. A drive that does not answer gives false, "" or an
 * empty object, with no callback.
 * <br>
 * Instance methods block, so call them from worker threads; they keep no state of their own
 * beyond the handler. The static URL builders only read GlobalVariables.
 */
public class DriveAPI {
	private final String TAG = DriveAPI.class.getSimpleName();

	/**
	 * Also the connect timeout of every request, whatever read timeout the call asks for.
	 */
	private final int TIMEOUT_MS = 10000;
	// copy, wake-up and the AOSS/WPS waits answer only when the drive is done
	private final int LONG_TIMEOUT_MS = 300000;
	// the drive holds GetEvent until something happens, or for a while
	private final int EVENT_TIMEOUT_MS = 60000;

	private ProtocolHandlerInterface mResponseHandler;

	public DriveAPI(ProtocolHandlerInterface ResponseHandler) {
		mResponseHandler = ResponseHandler;
	}

	//===========================================================
	// Request
	//===========================================================

	// the drive's API; BaseFragment takes "qwapi.fcgi" for the name of a drive file's download URL
	private static String getApiURL() {
		// msDriveIP is read on every call, so a new address applies from the next request on.
		return "http://" + GlobalVariables.msDriveIP + "/qwapi.fcgi?function=";
	}

	private String sendRequest(String sFunction, String sParams, int iTimeout) {
		String sURL = getApiURL() + sFunction + "&"
				+ (sParams.equals("") ? "" : sParams + "&") + "session_id=" + GlobalVariables.msDriveSessionID;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(sURL).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			// iTimeout bounds each wait for data, not the whole reply.
			conn.setReadTimeout(iTimeout);

			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// read gives -1 at the end of the reply. buf is never empty, so 0 does not occur.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			// The reply is read as UTF-8.
			return out.toString("UTF-8");
		} catch (IOException e) {
			DebugMessage.w(TAG, ":: " + sFunction + " --> \n" + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The reply when the drive reports success. An error code goes to errorCallback and gives
	 * null, as does no reply.
	 */
	private String request(String sFunction, String sParams, int iTimeout) {
		String s = sendRequest(sFunction, sParams, iTimeout);
		if (s == null) {
			return null;
		}

		// A reply without a number in <result> counts as error 17 and reaches errorCallback as
		// well.
		int iResult = getResult(s);
		if (iResult != 0) {
			DebugMessage.w(TAG, ":: " + sFunction + " --> result = " + iResult);
			mResponseHandler.errorCallback(iResult);
			return null;
		}
		return s;
	}

	private String request(String sFunction, String sParams) {
		return request(sFunction, sParams, TIMEOUT_MS);
	}

	private int getResult(String s) {
		try {
			// A missing tag gives "", which Integer.valueOf rejects, so the result becomes 17.
			return Integer.valueOf(getValue(s, "result"));
		} catch (NumberFormatException e) {
			return 17; // unknown exception
		}
	}

	private String getValue(String s, String sTag) {
		String sValue = "";
		// Only the first element with that tag is read. A missing tag gives "".
		if (s.indexOf("<" + sTag + ">") >= 0 && s.indexOf("</" + sTag + ">") >= 0) {
			sValue = s.substring(s.indexOf("<" + sTag + ">") + ("<" + sTag + ">").length(), s.indexOf("</" + sTag + ">"));
		}
		// &amp; is decoded last, so "&amp;lt;" becomes "&lt;" and not "<".
		return sValue.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	// the text of each <sTag>..</sTag> element, in order
	private ArrayList<String> getItems(String s, String sTag) {
		// The item text is not entity-decoded here. Callers read fields from it with getValue,
		// which decodes them.
		ArrayList<String> alItems = new ArrayList<String>();
		int iStart = s.indexOf("<" + sTag + ">");
		while (iStart >= 0) {
			int iEnd = s.indexOf("</" + sTag + ">", iStart);
			alItems.add(s.substring(iStart + ("<" + sTag + ">").length(), iEnd));
			// The next search starts at the end of the last item, so items come in order and none
			// is found twice.
			iStart = s.indexOf("<" + sTag + ">", iEnd);
		}
		return alItems;
	}

	private static String encode(String s) {
		try {
			// UTF-8 is a charset every Java platform has, so the catch is not reached. URLEncoder
			// turns a space into "+".
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	//===========================================================
	// Session and info
	//===========================================================

	/**
	 * @param bIsRenew true asks for a new session id; false keeps the current one while the drive
	 *            still knows it
	 */
	public boolean startSession(boolean bIsRenew) {
		String s = request("StartSession", "renew=" + (bIsRenew ? "1" : "0"));
		if (s == null) {
			return false;
		}
		// Every later request and URL carries this id. A URL built before a renewal keeps the old
		// one.
		GlobalVariables.msDriveSessionID = getValue(s, "session_id");
		return true;
	}

	public boolean adminLogin(String sPassword) {
		String s = request("AdminLogin", "password=" + encode(sPassword));
		if (s == null) {
			return false;
		}
		GlobalVariables.msDrivePermission = getValue(s, "permission");
		// A successful reply with any permission other than "admin" returns false and clears
		// mbDriveIsLogin.
		GlobalVariables.mbDriveIsLogin = GlobalVariables.msDrivePermission.equals("admin");
		return GlobalVariables.mbDriveIsLogin;
	}

	// "ap": the phone is on the drive's own access point; "lan": it reaches the drive through
	// another network
	public boolean getClientLocation() {
		String s = request("GetClientLocation", "");
		if (s == null) {
			return false;
		}
		// Any other value, "" included, sets false.
		GlobalVariables.mbDriveConnectMode = getValue(s, "location").equals("ap");
		return true;
	}

	public boolean getSystemInfo() {
		String s = request("GetSystemInfo", "");
		if (s == null) {
			return false;
		}

		// sizes in KB
		ArrayList<StorageData> alDiskInfo = new ArrayList<StorageData>();
		for (String sDisk : getItems(s, "disk")) {
			alDiskInfo.add(new StorageData(getValue(sDisk, "device_name"), getValue(sDisk, "mount_point"),
					getValue(sDisk, "total_size"), getValue(sDisk, "free_size"), getValue(sDisk, "file_system"),
					getValue(sDisk, "interface"), getValue(sDisk, "storage_name")));
		}
		// The whole list is replaced. A reply with no <disk> items leaves it empty.
		GlobalVariables.malDriveDiskInfo = alDiskInfo;

		GlobalVariables.msDriveFWVersion = getValue(s, "fw_version");
		GlobalVariables.msDriveHostName = getValue(s, "host_name");
		GlobalVariables.msDriveWorkGroup = getValue(s, "work_group");
		GlobalVariables.msDriveRegion = getValue(s, "region");
		GlobalVariables.msDriveDate = getValue(s, "date");
		GlobalVariables.mbiDriveBattery = new BatteryLevelData(getValue(s, "battery"), getValue(s, "battery_status"));
		return true;
	}

	//===========================================================
	// Power saving ("none", "sleep", "lowpower")
	//===========================================================

	public boolean getPWSaving() {
		String s = request("GetPWSaving", "");
		if (s == null) {
			return false;
		}
		GlobalVariables.msDrivePWSMode = getValue(s, "mode");
		return true;
	}

	public boolean setPWSaving(String sMode, int iTimer1, int iTimer2) {
		// The timers go in as decimal numbers; only the mode is encoded.
		return request("SetPWSaving", "mode=" + encode(sMode) + "&timer1=" + iTimer1 + "&timer2=" + iTimer2) != null;
	}

	// the drive goes into its set mode now and reports the mode it is in
	public String enterPWSaving() {
		String s = request("EnterPWSaving", "");
		// Gives "" for no answer or an error code.
		return (s == null) ? "" : getValue(s, "mode");
	}

	public String getCurrentPWSaving() {
		String s = request("GetCurrentPWSaving", "");
		return (s == null) ? "" : getValue(s, "mode");
	}

	// answers once the drive is awake
	public boolean exitPWSaving() {
		return request("ExitPWSaving", "", LONG_TIMEOUT_MS) != null;
	}

	public boolean shutdown() {
		return request("Shutdown", "") != null;
	}

	/**
	 * Waits for the drive's next event: "none", "battery", "mount" or "umount".
	 * EventData("", "") when the drive did not answer.
	 */
	public EventData getEvent() {
		String s = request("GetEvent", "", EVENT_TIMEOUT_MS);
		if (s == null) {
			return new EventData("", "");
		}
		return new EventData(getValue(s, "event_id"), getValue(s, "event_value"));
	}

	//===========================================================
	// Firmware
	//===========================================================

	// status "0": an image is on the drive, "-1": none, anything else: broken
	public FWImgData checkFWImg() {
		String s = request("CheckFWImg", "");
		if (s == null) {
			return new FWImgData();
		}
		return new FWImgData(getValue(s, "status"), getValue(s, "version"), getValue(s, "path"));
	}

	public boolean upgradeFW() {
		return request("UpgradeFW", "", LONG_TIMEOUT_MS) != null;
	}

	//===========================================================
	// Files (drive paths as plain text, e.g. "/media/sda1/Photo")
	//===========================================================

	public boolean createFolder(String sParentPath, String sName) {
		return request("CreateFolder", "path=" + encode(sParentPath) + "&name=" + encode(sName)) != null;
	}

	public boolean removeContentById(int iID, int iFileType) {
		return request("RemoveContentByID", "file_id=" + iID + "&content_type=" + iFileType, LONG_TIMEOUT_MS) != null;
	}

	public boolean removeContent(String sPath) {
		return request("RemoveContent", "path=" + encode(sPath), LONG_TIMEOUT_MS) != null;
	}

	/**
	 * @return the drive's result: 0 done, 12 the name exists, other codes failed, -1 no answer.
	 *         The caller tells the user, so no code goes to errorCallback.
	 */
	public int renameContentById(int iID, int iFileType, String sNewName) {
		String s = sendRequest("RenameContentByID", "file_id=" + iID + "&content_type=" + iFileType + "&new_name=" + encode(sNewName), TIMEOUT_MS);
		return (s == null) ? -1 : getResult(s);
	}

	/**
	 * Copies on the drive into the folder iTargetFolderID; answers when the copy is done.
	 *
	 * @param sMode GlobalVariables.CopyMode, for a name that exists in the target
	 */
	public boolean copyContent(int iSourceID, int iFileType, int iTargetFolderID, String sMode) {
		// sMode goes in without encoding, as do the numbers, so only CopyMode values belong here.
		return request("CopyContent", "file_id=" + iSourceID + "&content_type=" + iFileType
				+ "&target_id=" + iTargetFolderID + "&mode=" + sMode, LONG_TIMEOUT_MS) != null;
	}

	// bytes free where sPath lies; 0 when the drive does not say
	public long getFreeSpace(String sPath) {
		String s = request("GetFreeSpace", "path=" + encode(sPath));
		if (s == null) {
			return 0;
		}
		// The drive gives free_space as decimal digits.
		return Long.valueOf(getValue(s, "free_space"));
	}

	// true: this file is already on the drive
	public boolean getBackInfo(String sDir, String sName, String sSize, String sModifyTime) {
		String s = request("GetBackInfo", "path=" + encode(sDir) + "&name=" + encode(sName)
				+ "&size=" + encode(sSize) + "&mtime=" + encode(sModifyTime));
		// Only the literal "true" counts. No answer or an error code gives false.
		return s != null && getValue(s, "exist").equals("true");
	}

	/**
	 * URL for an HTTP/1.1 multipart POST (part "file") into sEncodeDir, already url-encoded;
	 * 200 = stored, 401 = refused.
	 *
	 * @param sModifyTime seconds
	 * @param sMode GlobalVariables.CopyMode, for a name that exists
	 */
	public String getUploadURL(String sEncodeDir, String sModifyTime, String sMode) {
		// sModifyTime and sMode go in as they are. Only sEncodeDir is encoded, by the caller.
		return getApiURL() + "UploadFile&path=" + sEncodeDir + "&mtime=" + sModifyTime
				+ "&mode=" + sMode + "&session_id=" + GlobalVariables.msDriveSessionID;
	}

	/**
	 * URL of the drive's database for the type: PHOTO qwifi_photo.sqlite, AUDIO qwifi_music.sqlite,
	 * VIDEO qwifi_video.sqlite, FILE qwifi_all.tar with all four. 200 = the body is the database.
	 */
	public String getDownloadDBURL(GlobalVariables.DBType type, int iVersion, long lSize) {
		// Any type other than PHOTO, AUDIO and VIDEO asks for "all".
		String sType = "all";
		if (type == GlobalVariables.DBType.PHOTO) {
			sType = "photo";
		} else if (type == GlobalVariables.DBType.AUDIO) {
			sType = "music";
		} else if (type == GlobalVariables.DBType.VIDEO) {
			sType = "video";
		}
		return getApiURL() + "GetDB&db_type=" + sType + "&version=" + iVersion + "&size=" + lSize
				+ "&session_id=" + GlobalVariables.msDriveSessionID;
	}

	// The session id sits between "&session_id=" and "&render_flag=", where AudioService swaps
	// in the current one.
	public static String getDownloadURLById(int iID, int iFileType) {
		// The session id is read when the URL is built. "&render_flag=" must stay right after
		// session_id for AudioService's swap.
		return getApiURL() + "DownloadByID&file_id=" + iID + "&content_type=" + iFileType
				+ "&session_id=" + GlobalVariables.msDriveSessionID + "&render_flag=0";
	}

	public static String getThumbnailByIdURL(int iID, int iFileType) {
		return getApiURL() + "GetThumbnailByID&file_id=" + iID + "&content_type=" + iFileType
				+ "&session_id=" + GlobalVariables.msDriveSessionID + "&render_flag=0";
	}

	// sEncodePath: a drive path, already url-encoded
	public static String getDownloadURL(String sEncodePath) {
		return getApiURL() + "DownloadByPath&path=" + sEncodePath
				+ "&session_id=" + GlobalVariables.msDriveSessionID + "&render_flag=0";
	}

	public static String getThumbnailURL(String sEncodePath) {
		return getApiURL() + "GetThumbnailByPath&path=" + sEncodePath
				+ "&session_id=" + GlobalVariables.msDriveSessionID + "&render_flag=0";
	}

	//===========================================================
	// The drive's own Wi-Fi
	//===========================================================

	private void setAPInfoFields(String s) {
		// A field missing from the reply is set to "".
		GlobalVariables.msDriveSSID = getValue(s, "ssid");
		GlobalVariables.msDriveWiFiSecutity = getValue(s, "security");
		GlobalVariables.msDriveWiFiPassword = getValue(s, "key");
		GlobalVariables.msDriveWiFiKeyRenewal = getValue(s, "key_renewal");
		GlobalVariables.msDriveWiFiWEPPassword1 = getValue(s, "wep_key1");
		GlobalVariables.msDriveWiFiWEPPassword1Encode = getValue(s, "wep_key1_encode");
		GlobalVariables.msDriveWiFiWEPPassword2 = getValue(s, "wep_key2");
		GlobalVariables.msDriveWiFiWEPPassword2Encode = getValue(s, "wep_key2_encode");
		GlobalVariables.msDriveWiFiWEPPassword3 = getValue(s, "wep_key3");
		GlobalVariables.msDriveWiFiWEPPassword3Encode = getValue(s, "wep_key3_encode");
		GlobalVariables.msDriveWiFiWEPPassword4 = getValue(s, "wep_key4");
		GlobalVariables.msDriveWiFiWEPPassword4Encode = getValue(s, "wep_key4_encode");
		GlobalVariables.msDriveWiFiChannel = getValue(s, "channel");
	}

	public boolean getAPInfo() {
		String s = request("GetAPInfo", "");
		if (s == null) {
			return false;
		}
		setAPInfoFields(s);
		return true;
	}

	// the settings the drive keeps for that security ("none", "wep", "wpa", "wpa2", "mixed")
	public boolean getAPSecurityInfo(String sSecurity) {
		String s = request("GetAPSecurityInfo", "security=" + encode(sSecurity));
		if (s == null) {
			return false;
		}
		setAPInfoFields(s);
		return true;
	}

	/**
	 * @param sRenewal seconds
	 * @param sChannel "auto" or a number
	 */
	public boolean setAPInfo(String sSSID, String sSecurity, String sKey, String sRenewal,
			String sWEPKey1, String sWEPKey1Encode, String sWEPKey2, String sWEPKey2Encode,
			String sWEPKey3, String sWEPKey3Encode, String sWEPKey4, String sWEPKey4Encode, String sChannel) {
		return request("SetAPInfo", "ssid=" + encode(sSSID) + "&security=" + encode(sSecurity) + "&key=" + encode(sKey)
				+ "&key_renewal=" + encode(sRenewal)
				+ "&wep_key1=" + encode(sWEPKey1) + "&wep_key1_encode=" + encode(sWEPKey1Encode)
				+ "&wep_key2=" + encode(sWEPKey2) + "&wep_key2_encode=" + encode(sWEPKey2Encode)
				+ "&wep_key3=" + encode(sWEPKey3) + "&wep_key3_encode=" + encode(sWEPKey3Encode)
				+ "&wep_key4=" + encode(sWEPKey4) + "&wep_key4_encode=" + encode(sWEPKey4Encode)
				+ "&channel=" + encode(sChannel)) != null;
	}

	//===========================================================
	// The drive's upstream access point
	//===========================================================

	// the access points the drive sees or has saved
	public ArrayList<APData> getAPList() {
		ArrayList<APData> alAPList = new ArrayList<APData>();
		String s = request("GetAPList", "");
		if (s != null) {
			for (String sAP : getItems(s, "ap")) {
				alAPList.add(new APData(getValue(sAP, "bssid"), getValue(sAP, "ssid"), getValue(sAP, "security"),
						getValue(sAP, "signal"), getValue(sAP, "saved"), getValue(sAP, "inrange")));
			}
		}
		return alAPList;
	}

	public ConnectedAPData getConnectedAP() {
		String s = request("GetConnectedAP", "");
		if (s == null) {
			return new ConnectedAPData();
		}
		return new ConnectedAPData(getValue(s, "bssid"), getValue(s, "ssid"), getValue(s, "status"));
	}

	// sKey is null for an open access point
	public boolean connectAP(String sBSSID, String sSSID, String sSecurity, String sKey) {
		// A null key is sent as an empty one.
		return request("ConnectAP", "bssid=" + encode(sBSSID) + "&ssid=" + encode(sSSID) + "&security=" + encode(sSecurity)
				+ "&key=" + encode(sKey == null ? "" : sKey), LONG_TIMEOUT_MS) != null;
	}

	// with the key the drive saved
	public boolean reconnectAP(String sBSSID, String sSSID) {
		return request("ReconnectAP", "bssid=" + encode(sBSSID) + "&ssid=" + encode(sSSID), LONG_TIMEOUT_MS) != null;
	}

	public boolean removeAPInfo(String sBSSID, String sSSID) {
		return request("RemoveAPInfo", "bssid=" + encode(sBSSID) + "&ssid=" + encode(sSSID)) != null;
	}

	public boolean aossConnect() {
		return request("AOSSConnect", "", LONG_TIMEOUT_MS) != null;
	}

	public boolean wpsPBCConnect() {
		return request("WPSPBCConnect", "", LONG_TIMEOUT_MS) != null;
	}

	// sPIN "" lets the drive make a PIN, which getWPSPin then reports
	public boolean wpsPINConnect(String sPIN) {
		return request("WPSPINConnect", "pin=" + encode(sPIN), LONG_TIMEOUT_MS) != null;
	}

	// "" until the drive has made a PIN
	public String getWPSPin() {
		String s = request("GetWPSPin", "");
		return (s == null) ? "" : getValue(s, "pin");
	}

	// "enable"/"disable" for Samba, DLNA and the HDD from the internet side
	public ServiceData getServiceStatus() {
		String s = request("GetServiceStatus", "");
		if (s == null) {
			return new ServiceData();
		}
		return new ServiceData(getValue(s, "samba"), getValue(s, "dlna"), getValue(s, "hdd"));
	}

	public ServiceData setService(String sSamba, String sDLNA, String sHDD) {
		String s = request("SetService", "samba=" + encode(sSamba) + "&dlna=" + encode(sDLNA) + "&hdd=" + encode(sHDD));
		if (s == null) {
			return new ServiceData();
		}
		return new ServiceData(getValue(s, "samba"), getValue(s, "dlna"), getValue(s, "hdd"));
	}

	//===========================================================
	// Errors
	//===========================================================

	/**
	 * Shows the drive's error code as a toast, on the UI thread. Codes 4 to 24 have their own
	 * text; any other code shows "unknown exception".
	 */
	public void errorCodeProcess(final Context context, int iErrorCode) {
		// Codes without a case show the unknown-exception text. This includes 17, the value
		// getResult gives for an unreadable reply.
		final int iMSG;
		switch (iErrorCode) {
		case 4:  iMSG = R.string.toast_error_code_not_responed; break;
		case 5:  iMSG = R.string.toast_error_code_content_not_exists; break;
		case 6:  iMSG = R.string.toast_error_code_db_operate_error; break;
		case 7:  iMSG = R.string.toast_error_code_file_in_use; break;
		case 8:  iMSG = R.string.toast_error_code_destination_not_exists; break;
		case 9:  iMSG = R.string.toast_error_code_free_space_not_enough; break;
		case 10: iMSG = R.string.toast_error_code_no_firmware; break;
		case 11: iMSG = R.string.toast_error_code_canot_removed; break;
		case 12: iMSG = R.string.toast_error_code_content_already_exists; break;
		case 13: iMSG = R.string.toast_error_code_folder_name_illegal; break;
		case 14: iMSG = R.string.toast_error_code_wifi_password_illegal; break;
		case 15: iMSG = R.string.toast_error_code_usb_drive_mode; break;
		case 16: iMSG = R.string.toast_error_code_wifi_info_not_exists; break;
		case 18: iMSG = R.string.toast_error_code_write_content_error; break;
		case 19: iMSG = R.string.toast_error_code_wifi_busy; break;
		case 20: iMSG = R.string.toast_error_code_wifi_ssid_format_error; break;
		case 21: iMSG = R.string.toast_error_code_hard_disk_not_exists; break;
		case 22: iMSG = R.string.toast_error_code_system_rebooting; break;
		case 23: iMSG = R.string.toast_error_code_hard_disk_disable; break;
		case 24: iMSG = R.string.toast_error_code_wifi_connect_fail; break;
		default: iMSG = R.string.toast_error_code_unknown_exception; break;
		}

		// Posted to the main looper, so this may be called from a worker thread. The context is
		// held until the toast shows.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ShowToast.Short(context, context.getString(iMSG));
			}
		});
	}
}
