package jp.belviren.ministationair2;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.File;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The test network as the app sees it: this side 10.253.0.1/24, the
 * stand-in drive (stubs/drive.py, started by build/test.sh) at 10.253.0.2 with its default MAC
 * address and SSID. Call setUp() before anything reads the Wi-Fi state or calls DiscoveryAPI, so
 * no broadcast goes to 255.255.255.255.
 */
public class TestNetwork {
	public static final String DRIVE_IP = "10.253.0.2";
	public static final String DRIVE_MAC = "02:00:00:00:00:01";
	public static final String DRIVE_SSID = "TEST-DRIVE";
	public static final String DRIVE_MOUNT = "/media/sda1";

	public static void setUp() {
		setUp(0, DRIVE_MAC, DRIVE_SSID);
	}

	/**
	 * The phone on the Wi-Fi of the drive at 10.253.subnet.2 (another subnet: a drive started with
	 * stubs/drive-net.sh extra; the stand-in drive is on subnet 0).
	 */
	public static void setUp(int subnet, String mac, String ssid) {
		Context context = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		DhcpInfo dhcp = new DhcpInfo();   // little-endian, as DiscoveryAPI reads it
		dhcp.ipAddress = ip(10, 253, subnet, 1);
		dhcp.netmask = ip(255, 255, 255, 0);
		// The gateway is the drive's address, .2 on the same subnet.
		dhcp.gateway = ip(10, 253, subnet, 2);
		shadowOf(wifi).setDhcpInfo(dhcp);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);   // getSSID() gives it quoted, as Android does
		shadowOf(info).setBSSID(mac);
		shadowOf(wifi).setConnectionInfo(info);

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
		// Set both ways so a lookup by type and a lookup of the active network each see connected
		// Wi-Fi.
		shadowOf(cm).setActiveNetworkInfo(net);
	}

	private static int ip(int a, int b, int c, int d) {
		// The first octet goes in the lowest byte: ip(10, 253, 0, 1) is 0x0100FD0A.
		return a | b << 8 | c << 16 | d << 24;
	}

	/** The folder the stand-in serves as its disk (DRIVE_MOUNT); tests put their data here. */
	public static File driveDisk() {
		// Unset, the property is null and the File constructor throws NullPointerException.
		return new File(System.getProperty("drive.disk"));
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Runs the main looper's posts until the condition holds; false after timeoutMs. The looper's
	 * clock goes on with the real time, so delayed posts run when they are due.
	 */
	public static boolean waitFor(Condition condition, long timeoutMs) throws Exception {
		// The deadline is in real time. The condition is tested after each idle, so it is tested
		// at least once even with a zero timeout.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Advancing the looper clock by 50 ms, then sleeping 50 real ms, keeps it roughly in
			// step with real time.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.holds()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// Gives the service's worker threads time to progress between checks.
			Thread.sleep(50);
		}
	}
}
