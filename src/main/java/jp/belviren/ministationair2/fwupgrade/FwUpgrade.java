package jp.belviren.ministationair2.fwupgrade;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.ShowDialog;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Firmware Upgrade class
 *
 */
public class FwUpgrade {
	private final static boolean DEBUG = true;
	private final static String TAG = FwUpgrade.class.getSimpleName();

	/** FILE NAME : New Firmware Information File Name (xxx.txt)  */
	private static final String NEW_FW_FILENAME = "MiniStationAir_FW.txt";

	private static final String worlableFwVersion = "1.3.7";
	private static Context mContext;
	private static FwUpgradeHandlerInterface fwUpgradeInterface;
	/**
	 * new Handler() binds to the Looper of the thread that first loads this class, so that thread
	 * needs a Looper. Download results are posted to it.
	 */
	private static Handler mHandler = new Handler();
	private static boolean isForceRenew = false;
	private static String newFwVersion = "";
	private static String imageJPPath = "";
	private static String imageWWPath = "";
	private static String releaseNoteTitleJP = "";
	private static String releaseNoteJP = "";
	private static String releaseNoteTitleWW = "";
	private static String releaseNoteWW = "";
	private static boolean mIsRunDownloadInfo = false;
	private static String mDriveMAC = "00:00:00:00:00:00";
	private static String mDriveSSID = "XXXXXX";
	private static boolean mIsFromPlayer = false;

	/**
	 * Set initial status
	 *
	 * @param mCtx
	 *            : Context
	 * @param handlerInterface
	 *            : Interface
	 * @return none
	 */
	public static void setInitial(Context mCtx, FwUpgradeHandlerInterface handlerInterface){
		mContext = mCtx;
		fwUpgradeInterface = handlerInterface;
		// Loads any cached FW info so the getters hold values before a download finishes.
		readNewFwInfo();
	}

	/**
	 * Check the network connection.</br>
	 * 檢查網路是否連線
	 * @return If there is an available network connection is true, and no is false.</br>
	 * 如果目前已連線至 Wi-Fi或Mobile Network, 則會回傳 true; 否則為 false
	 */
	public static boolean isOnInternet() {
	    // Needs mContext from setInitial. Before that, this call throws NullPointerException.
	    ConnectivityManager cm =
	        (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * Check the internet availability.</br>
	 * 檢查有無可使用的網路(是否可連上internet)
	 * @return If it is able to connect to google.com then it is true ,and no it is false.
	 */
	public static boolean isInternetAvailable() {
		InetAddress ipAddr;
		try {
			// Blocking DNS lookup. Any failure to resolve, or any other exception, lands in the
			// catch and returns false.
			ipAddr = InetAddress.getByName("www.google.com");
			if (ipAddr.equals("")) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Download the FW info from the server if the local copy is older than one day.
	 *
	 * @param isFWCheckAtStartUp
	 *            : true for an automatic check; no failure dialog is shown.
	 * @return none
	 */
	public static void autoCheckFWVersion(boolean isFWCheckAtStartUp){
		long nowDate = System.currentTimeMillis();
		long infoDate = FwUpgrade.getCheckDate();

		// 24 * 60 * 60 * 1000 = 86,400,000 ms. The age comes from the file's modified time, so a
		// missing file (0) always triggers a download. Only a successful download resets the
		// clock.
		if(nowDate - infoDate > 24 * 60 * 60 * 1000){
			FwUpgrade.downloadNewFwInfo(isFWCheckAtStartUp);
		}
	}

	/**
	 * Download the FW info from the server
	 *
	 * @param none
	 * @return none
	 */
	public static void checkFWVersion(){
		FwUpgrade.downloadNewFwInfo(false);
	}

	/**
	 * Get the date of the FW info file.
	 *
	 * @param none
	 * @return the date of the FW info file, in milliseconds,<br>
	 *         or 0 if this file is not exist.
	 */
	public static long getCheckDate() {
		// Same path as readNewFwInfo and the download target. All three must stay in step.
		File NewFwInfo = new File(GlobalVariables.msAndroidInternalPath + "/" + "WiFiDAS" + "/" + NEW_FW_FILENAME);

		if(NewFwInfo.exists()){
			return NewFwInfo.lastModified();
		}
		else{
			return 0;
		}
	}

	/**
	 * Set the current MAC in the drive
	 *
	 * @param mac
	 *            : The MAC Address we set by calling.
	 * @param ssid
	 *            : The SSID Address we set by calling.
	 * @return none
	 */
	public static void setDriveInfo(String mac, String ssid){
		mDriveMAC = mac;
		mDriveSSID = ssid;
	}

	/**
	 * Get the current MAC in the drive
	 *
	 * @param none
	 * @return the MAC of the drive
	 */
	public static String getDriveMAC(){
		return mDriveMAC;
	}

	/**
	 * Get the current SSID in the drive
	 *
	 * @param none
	 * @return the SSID of the drive
	 */
	public static String getDriveSSID(){
		return mDriveSSID;
	}

	/**
	 * Set the current force check flag
	 *
	 * @param isForce
	 *            : Set to true if we need to perform force check FW
	 * @return none
	 */
	public static void setForceRenew(boolean isForce){
		isForceRenew = isForce;
	}

	/**
	 * Get the current force check flag
	 *
	 * @param none
	 * @return return true if we need to perform force check FW, false for others
	 */
	public static boolean isForceRenew(){
		return isForceRenew;
	}

	/**
	 * Get the current workable version
	 *
	 * @param none
	 * @return return the string of the version number
	 */
	public static String getWorkableFwVersion(){
		return worlableFwVersion;
	}

	/**
	 * Get the new version number
	 *
	 * @param none
	 * @return return the string of the version number
	 */
	public static String getNewFwVersion(){
		return newFwVersion;
	}

	/**
	 * Get the new Firmware JP image path
	 *
	 * @return image path
	 */
	public static String getJPImagePath(){
		return imageJPPath;
	}

	/**
	 * Get the new Firmware WW image path
	 *
	 * @return image path
	 */
	public static String getWWImagePath(){
		return imageWWPath;
	}

	/**
	 * Get the new Release Note title
	 *
	 * @param none
	 * @return return the string of the release title JP
	 */
	public static String getJPReleaseNoteTitle(){
		return releaseNoteTitleJP;
	}

	/**
	 * Get the new Release Note JP
	 *
	 * @param none
	 * @return return the string of the release note JP
	 */
	public static String getJPReleaseNote(){
		return releaseNoteJP;
	}

	/**
	 * Get the new Release Note title
	 *
	 * @param none
	 * @return return the string of the release title WW
	 */
	public static String getWWReleaseNoteTitle(){
		return releaseNoteTitleWW;
	}

	/**
	 * Get the new Release Note WW
	 *
	 * @param none
	 * @return return the string of the release note WW
	 */
	public static String getWWReleaseNote(){
		return releaseNoteWW;
	}

	/**
	 * Read and analyze the FW info file.
	 *
	 * @param none
	 * @return none
	 */
	public static void readNewFwInfo() {
		File NewFwInfo = new File(GlobalVariables.msAndroidInternalPath + "/"+ "WiFiDAS" + "/" + NEW_FW_FILENAME);

		if(NewFwInfo.exists()){
			try{
				String content = FileUtils.readFileToString(NewFwInfo, "UTF-8");
				// trim leaves U+FEFF in place, so a leading BOM still has to be removed before
				// parsing. replace drops every occurrence, not just the first.
				content = content.trim();

				String UTF8_BOM = "\uFEFF";
				if (content.startsWith(UTF8_BOM)) {
					content = content.replace(UTF8_BOM, "");
				}

				JSONObject jsonObj = new JSONObject(content);

				// Fields are set in order. A missing key or a non-string value aborts at that
				// field: earlier fields are already updated and later ones keep their previous
				// values.
				newFwVersion = (String) jsonObj.get("version");
				imageJPPath = (String) jsonObj.get("jpimage");
				imageWWPath = (String) jsonObj.get("wwimage");
				releaseNoteTitleJP = (String) jsonObj.get("jpnotetitle");
				releaseNoteJP = (String) jsonObj.get("jpnote");
				releaseNoteTitleWW = (String) jsonObj.get("wwnotetitle");
				releaseNoteWW = (String) jsonObj.get("wwnote");
			}
			catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
	        }
		}else{
			// With no file, all fields keep their previous values, which are empty strings on
			// first load.
			if(DEBUG) DebugMessage.w(TAG, ":: File not exists --> " + NewFwInfo.getAbsolutePath());
		}
	}

	/**
	 * Download the new version file from 3th parth server.<br>
	 * 然後再多執行緒執行
	 * @param isAuto
	 */
	private static void downloadNewFwInfo(final boolean isAuto) {
		// A call made while a download is running is dropped, not queued.
		if(!mIsRunDownloadInfo){
			mIsRunDownloadInfo = true;

			// download the FW info file on a separate thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					String sSource = "http://downloads.example/drv/hd/" + NEW_FW_FILENAME;
					String sTarget = GlobalVariables.msAndroidInternalPath + "/" + "WiFiDAS" + "/" + NEW_FW_FILENAME;

					try {
						URL sURL = new URL(sSource);
						URLConnection urlConnection = sURL.openConnection();
						urlConnection.setUseCaches(true);
						// Only the connect step is limited, to 2000 ms.
						urlConnection.setConnectTimeout(2000);

						InputStream in = urlConnection.getInputStream();
						// Writes straight over the cached file, which also moves the date
						// getCheckDate reports.
						OutputStream out = new FileOutputStream(new File(sTarget));

						byte[] buf = new byte[4096];
						int len;

						// read returns -1 at end of stream.
						while ((len = in.read(buf)) > 0)
						{
							out.write(buf, 0, len);
						}

						in.close();
						out.close();

						// Results go through mHandler so the callback and dialog run on its
						// thread, not this worker.
						mHandler.post(downloadNewFwInfo_Successful);
					} catch (IOException e) {
						if(DEBUG) DebugMessage.w(TAG, ":: download Files --> \n" + e);
						// No failure dialog for automatic checks or when the player flagged this
						// request.
						if (!isAuto && !mIsFromPlayer) {
							mHandler.post(downloadNewFwInfo_Failed);
						}
					}

					// Both flags are reset after success or an IOException. mIsFromPlayer applies
					// to one download attempt only.
					mIsRunDownloadInfo = false;
					mIsFromPlayer = false;
				}
			}).start();
		}
	}

	private static Runnable downloadNewFwInfo_Successful = new Runnable() {
		public void run() {
			// Re-reads the file just written so the getters show the new info before the callback
			// runs.
			FwUpgrade.readNewFwInfo();
			if(fwUpgradeInterface != null){
				fwUpgradeInterface.successCallback();
			}
		}
	};

	private static Runnable downloadNewFwInfo_Failed = new Runnable() {
		public void run() {
			if(mContext != null){
				ShowDialog.AlertOK(mContext, android.R.drawable.ic_dialog_alert, mContext.getString(R.string.dialog_title_download_fw_failed), mContext.getString(R.string.dialog_msg_download_fw_failed));
			}
		}
	};

	/**
	 * One-shot flag, cleared when the running download ends.
	 */
	public static void setIsFromPlayer(boolean isFromPlayer) {
		mIsFromPlayer = isFromPlayer;
	}

	/**
	 * Packs "major.minor.patch" as major*1000000 + minor*10000 + patch, e.g. "1.3.7" gives
	 * 1030007. A string with no dot, or with a non-numeric part, gives 0.
	 */
	public static int getIntVersion(String strVersion){
		String[] sV = {"0", "0", "0"};
		int intValue = 0;

		if(strVersion.indexOf(".") >= 0){
			sV[0] = strVersion.substring(0, strVersion.indexOf("."));
			sV[1] = strVersion.substring(strVersion.indexOf(".") + 1, strVersion.lastIndexOf("."));
			sV[2] = strVersion.substring(strVersion.lastIndexOf(".") + 1, strVersion.length());

			try{
				int i0 = Integer.valueOf(sV[0]);
				int i1 = Integer.valueOf(sV[1]);
				int i2 = Integer.valueOf(sV[2]);

				intValue = i0 * 1000000 + i1 * 10000 + i2;
			}catch(Exception e){
			}
		}

		return intValue;
	}
}
