/*
 * Drives the app from its launcher entry to HomeActivity under different phone and network states:
 * one drive, several drives, no discovery answer, Wi-Fi off, airplane mode, read-only storage and
 * a drive that needs registering. Tests check the drive state left in GlobalVariables, the dialogs
 * that appeared and the screens that were reached. TestApp runs the activities, and press() builds
 * answers that pick a named button in one dialog while recording every title in titles. Processes
 * from extraDrive live until tearDown, which ends the app first and then destroys them. Later
 * tests go on into Home's library, its drawer, the connection status screen and the registered
 * drives screen.
 */
package jp.belviren.ministationair2;

import static jp.belviren.ministationair2.TestApp.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import jp.belviren.ministationair2.data.model.DiscoveryData;
import jp.belviren.ministationair2.data.provider.MediaContentProviderUtil;
import jp.belviren.ministationair2.global.GlobalVariables;

/** Start-up, from the app's launcher entry against the stand-in drive. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final MediaContentProviderUtil util = new MediaContentProviderUtil();
	/**
	 * Filled by press() answers in the order the dialogs are seen, so a test can assert which
	 * dialogs came and in what order.
	 */
	private final List<String> titles = new ArrayList<String>();
	/**
	 * Drive processes started by extraDrive, destroyed in tearDown.
	 */
	private final List<Process> extraDrives = new ArrayList<Process>();

	@After
	public void tearDown() throws Exception {
		// The app is ended before the extra drives are destroyed.
		TestApp.finish();
		for (Process drive : extraDrives) drive.destroy();
	}


	static void click(AdapterView<?> list, int position) {
		// getChildAt indexes only the rows on screen, so the position is shifted by the first
		// visible one; for example, position 5 with row 3 first on screen uses child 2.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
	}

	/** Answers the dialog of that title with the button of that label, others with their first; notes the titles. */
	private TestApp.Answer press(final int title, final int label) {
		return new TestApp.Answer() {
			public Button answer(AlertDialog dialog) {
				// Every dialog this answer sees is recorded, including those it does not choose a
				// button for.
				titles.add(String.valueOf(shadowOf(dialog).getTitle()));
				// Only in the dialog with the wanted title are the positive, negative and neutral
				// buttons searched, in that order, for the wanted label.
				if (titles.get(titles.size() - 1).equals(context.getString(title))) for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
					Button button = dialog.getButton(which);
					if (button != null && button.getText().toString().equals(context.getString(label))) return button;
				}
				// Any other dialog, or a matching dialog without that label, gets TestApp.FIRST's
				// choice.
				return TestApp.FIRST.answer(dialog);
			}
		};
	}

	/** One more stand-in drive at ip (stubs/drive-net.sh extra), until the test ends. */
	private void extraDrive(String ip, String mac, String ssid, String... options) throws Exception {
		File disk = new File(TestNetwork.driveDisk().getParentFile(), "extra-" + ip);
		disk.mkdirs();
		List<String> command = new ArrayList<String>(Arrays.asList("stubs/drive-net.sh", "extra", ip, disk.getPath(), "--mac", mac, "--ssid", ssid));
		// Options such as "--fw", "1.3.8" are passed through to the script after the fixed
		// arguments.
		command.addAll(Arrays.asList(options));
		// inheritIO sends the process's output to the test's output; the process is kept so that
		// tearDown can destroy it.
		extraDrives.add(new ProcessBuilder(command).inheritIO().start());
		// A fixed wait so the new drive is up before the app starts looking for drives.
		Thread.sleep(1500);
	}

	@Test
	public void oneDriveAnswers_sessionAndDriveStateBeforeHome() throws Exception {
		// Everything below was set during start-up; the album title shows that Home opened on its
		// default screen.
		HomeActivity home = TestApp.startToHome();
		assertTrue(GlobalVariables.mbDriveIsConnected);
		assertEquals(TestNetwork.DRIVE_IP, GlobalVariables.msDriveIP);
		assertEquals(TestNetwork.DRIVE_MAC, GlobalVariables.msDriveMACAddress);
		assertFalse(GlobalVariables.msDriveSessionID.isEmpty());
		assertEquals("1.3.7", GlobalVariables.msDriveFWVersion);
		assertEquals(TestNetwork.DRIVE_MOUNT, GlobalVariables.malDriveDiskInfo.get(0).getMountPoint());
		assertEquals("none", GlobalVariables.msDrivePWSMode);
		assertEquals(context.getString(R.string.title_album), ((TextView) home.findViewById(R.id.txt_TitleName)).getText());
	}

	@Test
	public void severalDrivesAnswer_onlyRegisteredOnesAreOffered() throws Exception {
		TestDevice.start();
		// Three drives answer, but only the main one and SECOND are registered in the database, so
		// the picker must offer exactly two.
		extraDrive("10.253.0.3", "02:00:00:00:00:03", "SECOND");
		extraDrive("10.253.0.4", "02:00:00:00:00:04", "UNREGISTERED");
		util.insertDiscoveryData2DB(context, new DiscoveryData(TestNetwork.DRIVE_IP, TestNetwork.DRIVE_MAC, TestNetwork.DRIVE_SSID, "1.3.7"));
		util.insertDiscoveryData2DB(context, new DiscoveryData("10.253.0.3", "02:00:00:00:00:03", "SECOND", "1.3.7"));
		TestApp.startLauncher();
		assertTrue(TestNetwork.waitFor(() -> TestApp.dialog() != null, 10000));
		ListView offered = TestApp.dialog().getListView();
		assertEquals(2, offered.getCount());
		// The order of the offered drives is not fixed, so SECOND's index is found by its name.
		int second = offered.getItemAtPosition(0).equals("SECOND") ? 0 : 1;
		assertEquals(TestNetwork.DRIVE_SSID, offered.getItemAtPosition(1 - second));
		// Choosing SECOND must make the app connect to its IP rather than to the main drive's.
		offered.performItemClick(null, second, second);
		TestApp.runUntil(HomeActivity.class, TestApp.FIRST, 30000);
		assertEquals("10.253.0.3", GlobalVariables.msDriveIP);
		assertTrue(GlobalVariables.mbDriveIsConnected);
	}

	/** Settings, connection status, registered drives: the list of them. */
	private AdapterView<?> registeredDrives(HomeActivity home) throws Exception {
		// Each click opens the next screen; the 300 ms runs let each one appear before the next
		// click.
		home.findViewById(R.id.lly_GroupSetting).performClick();
		TestApp.run(300);
		home.findViewById(R.id.lly_WifiStatus).performClick();
		TestApp.run(300);
		home.findViewById(R.id.btn_Register).performClick();
		TestApp.run(300);
		return (AdapterView<?>) home.findViewById(R.id.grid_Device);
	}

	/**
	 * Only the netmask in the DHCP info changes, so discovery gets no answer while the rest of the
	 * Wi-Fi state is untouched.
	 */
	private void noDiscoveryAnswer() {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();
		dhcp.netmask = -1;   // the broadcast reaches this phone alone
		shadowOf(wifi).setDhcpInfo(dhcp);
	}

	@Test
	public void noDriveAnswers_theWifiGatewayIsUsed() throws Exception {
		// With discovery silenced, the asserts expect the app to have reached the main drive
		// anyway, with its IP and SSID.
		TestDevice.start();
		noDiscoveryAnswer();
		TestApp.startLauncher();
		TestApp.runUntil(HomeActivity.class, TestApp.FIRST, 30000);
		assertEquals(TestNetwork.DRIVE_IP, GlobalVariables.msDriveIP);
		assertEquals(TestNetwork.DRIVE_SSID, GlobalVariables.msDriveSSID);
		assertTrue(GlobalVariables.mbDriveIsConnected);
	}

	@Test
	public void wifiOff_theWifiDialogsCancelReachesHomeWithoutADrive() throws Exception {
		TestDevice.start();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is reported as disconnected so that start-up asks to enable it.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// GlobalVariables is static, so the flag is cleared first; otherwise it could still be
		// true from an earlier start-up.
		GlobalVariables.mbDriveIsConnected = false;
		TestApp.startLauncher();
		TestApp.runUntil(HomeActivity.class, press(R.string.dialog_title_wifi_enable, R.string.default_btn_cancel), 30000);
		// Exactly one dialog, the Wi-Fi one, may appear before Home.
		assertEquals(Arrays.asList(context.getString(R.string.dialog_title_wifi_enable)), titles);
		assertFalse(GlobalVariables.mbDriveIsConnected);
	}

	@Test
	public void airplaneModeOrNoStorage_theirNoticesReachHomeWithoutADrive() throws Exception {
		TestDevice.start();
		// First run: airplane mode on; the test cancels its notice.
		Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		GlobalVariables.mbDriveIsConnected = false;
		TestApp.startLauncher();
		TestApp.runUntil(HomeActivity.class, press(R.string.dialog_title_airplane_mode_enable, R.string.default_btn_cancel), 30000);
		// Ended before the second launch so that it starts with no activities or services from the
		// first.
		TestApp.finish();

		// Airplane mode is switched back off so that only the storage notice shows in the second
		// run.
		Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		TestApp.startLauncher();
		TestApp.runUntil(HomeActivity.class, press(R.string.dialog_title_not_found_external_storage, R.string.default_btn_ok), 30000);
		TestApp.finish();
		// titles spans both runs, so it must hold the two notices in order and nothing else.
		assertEquals(Arrays.asList(context.getString(R.string.dialog_title_airplane_mode_enable),
				context.getString(R.string.dialog_title_not_found_external_storage)), titles);
	}

	@Test
	public void localLibraryIsBuiltAtStartAndAfterTheSystemScan() throws Exception {
		TestMediaStore.install();
		// a and b were taken 100,000,000 ms (about 27.8 hours) apart, so they fall on different
		// days and Home shows two day albums.
		TestMediaStore.addPhoto(FileScreen.phoneFile("DCIM/Camera/a.jpg", 100), 1600000000000L);
		TestMediaStore.addPhoto(FileScreen.phoneFile("DCIM/Camera/b.jpg", 100), 1600100000000L);
		TestMediaStore.addSong(FileScreen.phoneFile("Music/s1.mp3", 100), "Song One", "Artist A", "Album A", 60000);
		TestMediaStore.addVideo(FileScreen.phoneFile("Movies/v1.mp4", 100), 1600000000000L, 30000);
		HomeActivity home = TestApp.startToHome();
		assertTrue(TestNetwork.waitFor(() -> list(home).getCount() == 2, 5000));   // two day albums

		// c is another 27.8 hours later, which makes a third day album once the library is
		// rebuilt.
		TestMediaStore.addPhoto(FileScreen.phoneFile("DCIM/Camera/c.jpg", 100), 1600200000000L);
		// Android adds the storage's file: uri; Robolectric registers the manifest filter without its data
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED));
		assertTrue(TestNetwork.waitFor(() -> list(home).getCount() == 3, 10000));

		// The video screen shows one entry for the one video; the audio screen shows one artist
		// for the one song.
		home.findViewById(R.id.lly_GroupVideo).performClick();
		assertTrue(TestNetwork.waitFor(() -> list(home).getCount() == 1, 5000));
		home.findViewById(R.id.lly_GroupAudio).performClick();
		assertTrue(TestNetwork.waitFor(() -> list(home).getCount() == 1, 5000));   // one artist
	}

	@Test
	public void registerTheDrive_yesStoresItAndItIsNotAskedAgain() throws Exception {
		// a drive with the newest firmware: no upgrade question comes before the register one; found
		// through the Wi-Fi gateway, whose BSSID Android gives in lower case
		extraDrive("10.253.1.2", "02:ab:cd:ef:01:02", "NEWEST", "--fw", "1.3.8");
		TestDevice.start();
		TestNetwork.setUp(1, "02:ab:cd:ef:01:02", "NEWEST");
		noDiscoveryAnswer();
		TestApp.startLauncher();
		// Yes is pressed on the register dialog; any other dialog gets its first button.
		TestApp.runUntil(HomeActivity.class, press(R.string.dialog_title_register_the_connection, R.string.default_btn_yes), 30000);
		assertTrue(titles.toString(), titles.contains(context.getString(R.string.dialog_title_register_the_connection)));
		ArrayList<DiscoveryData> registered = util.getRegisterDataFormQueryDB(context);
		assertEquals(1, registered.size());
		// The MAC was given in lower case but is stored in upper case.
		assertEquals("02:AB:CD:EF:01:02", registered.get(0).getMACAddress());

		TestApp.finish();
		titles.clear();
		// Second start-up: the drive is registered now, so the register question must not be asked
		// again.
		TestApp.startLauncher();
		HomeActivity home = TestApp.runUntil(HomeActivity.class, press(R.string.dialog_title_register_the_connection, R.string.default_btn_yes), 30000);
		assertFalse(titles.contains(context.getString(R.string.dialog_title_register_the_connection)));
		// The second start-up adds no duplicate row.
		assertEquals(1, util.getRegisterDataFormQueryDB(context).size());
		// the registered drives screen knows it as the drive in use
		click(registeredDrives(home), 0);
		TestApp.run(300);
		// Tapping the drive in use only shows a toast naming it.
		assertEquals(context.getString(R.string.toast_register_already_connection, "NEWEST"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void drawerSwitchesBetweenPhoneAndDriveContent() throws Exception {
		for (String name : new String[] { "d1.jpg", "d2.jpg", "d3.jpg" }) {
			// Files on the drive only; the phone's media store stays empty.
			FileScreen.driveFile("startup-switch/" + name, 0);
		}
		HomeActivity home = TestApp.startToHome();
		assertFalse(GlobalVariables.mbIsDrive);
		// The phone side starts empty, since no media rows were added.
		assertEquals(0, list(home).getCount());

		home.findViewById(R.id.txt_Drive).performClick();
		assertTrue(GlobalVariables.mbIsDrive);
		// Switching to the drive lists its files once they load.
		assertTrue(TestNetwork.waitFor(() -> list(home).getCount() > 0, 10000));

		home.findViewById(R.id.txt_Local).performClick();
		assertFalse(GlobalVariables.mbIsDrive);
		assertTrue(TestNetwork.waitFor(() -> list(home).getCount() == 0, 5000));

		// without a drive the switch stays on the phone and says so
		GlobalVariables.mbDriveIsConnected = false;
		home.findViewById(R.id.txt_Drive).performClick();
		assertFalse(GlobalVariables.mbIsDrive);
		assertEquals(context.getString(R.string.toast_connect_to_server), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void connectionStatusShowsTheDriveAndOpensWifiSettings() throws Exception {
		HomeActivity home = TestApp.startToHome();
		home.findViewById(R.id.lly_GroupSetting).performClick();
		TestApp.run(500);
		home.findViewById(R.id.lly_WifiStatus).performClick();
		TestApp.run(500);
		String ssid = ((TextView) home.findViewById(R.id.txt_ConnecttionSSID)).getText().toString();
		assertTrue(ssid, ssid.contains(TestNetwork.DRIVE_SSID));
		assertTrue(((TextView) home.findViewById(R.id.txt_ConnecttionMACAddress)).getText().toString().contains(TestNetwork.DRIVE_MAC));
		assertTrue(((TextView) home.findViewById(R.id.txt_ConnecttionIPAddress)).getText().toString().contains(TestNetwork.DRIVE_IP));

		home.findViewById(R.id.btn_WiFiSettings).performClick();
		TestApp.run(200);
		// The Wi-Fi settings intent leaves the app, so TestApp records it in outside as the latest
		// one.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, TestApp.outside.get(TestApp.outside.size() - 1).getAction());
	}

	@Test
	public void registeredDrives_joinOnesWifiAndForgetSelected() throws Exception {
		TestDevice.start();
		util.insertDiscoveryData2DB(context, new DiscoveryData(TestNetwork.DRIVE_IP, TestNetwork.DRIVE_MAC, TestNetwork.DRIVE_SSID, "1.3.7"));
		util.insertDiscoveryData2DB(context, new DiscoveryData("10.253.0.5", "02:00:00:00:00:05", "OTHER-DRIVE", "1.3.7"));
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// A scan result for the other drive's network; "[ESS]" without any security flag describes
		// an open network.
		ScanResult other = new ScanResult();
		other.SSID = "OTHER-DRIVE";
		other.BSSID = "02:00:00:00:00:05";
		other.capabilities = "[ESS]";
		shadowOf(wifi).setScanResults(Arrays.asList(other));
		TestApp.startLauncher();
		HomeActivity home = TestApp.runUntil(HomeActivity.class, TestApp.FIRST, 30000);
		AdapterView<?> drives = registeredDrives(home);
		assertEquals(2, drives.getCount());

		// the drive in use only says so; the other one's Wi-Fi is joined
		int otherPos = ((DiscoveryData) drives.getItemAtPosition(0)).getSSID().equals("OTHER-DRIVE") ? 0 : 1;
		click(drives, 1 - otherPos);
		TestApp.run(300);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(TestNetwork.DRIVE_SSID));
		click(drives, otherPos);
		assertTrue(TestNetwork.waitFor(() -> ShadowToast.getTextOfLatestToast().contains("OTHER-DRIVE"), 5000));
		// Android stores the SSID of a configured network in double quotes.
		assertEquals("\"OTHER-DRIVE\"", wifi.getConfiguredNetworks().get(0).SSID);

		// edit mode: select the other drive, delete, confirm
		home.findViewById(R.id.img_Edit).performClick();
		click(drives, otherPos);
		home.findViewById(R.id.img_ActionDelete).performClick();
		// The negative button confirms the delete.
		TestApp.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(TestNetwork.waitFor(() -> drives.getCount() == 1, 5000));
		// Only the drive in use remains registered.
		assertEquals(TestNetwork.DRIVE_SSID, util.getRegisterDataFormQueryDB(context).get(0).getSSID());
	}
}
