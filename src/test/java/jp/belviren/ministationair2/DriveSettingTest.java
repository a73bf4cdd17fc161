/*
 * Runs the app's drive settings screens end to end under Robolectric: each test starts the app to
 * the home screen, opens a settings entry from the drawer and works its views and dialogs through
 * the static helpers below. The helpers share the static `home`, which is set by start(). They
 * look views up inside the fragment container and wait on dialogs, toasts and progress dialogs by
 * polling. Where a test changes the drive, it reads the result back with drive() and puts the
 * drive's settings back in a finally block, so later tests find the same starting values.
 * tearDown() ends the app after each test.
 */
package jp.belviren.ministationair2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.belviren.ministationair2.fwupgrade.FwUpgrade;
import jp.belviren.ministationair2.global.GlobalVariables;

/** Drive settings, from the app's start through the settings screens. */
@RunWith(RobolectricTestRunner.class)
public class DriveSettingTest {
	static HomeActivity home;

	@After
	public void tearDown() throws Exception {
		end();
	}

	// ---- helpers, also used by the other drive setting tests ----

	/**
	 * Ends the app. Its memory (statics) stays in the test JVM, unlike on a phone: the firmware
	 * info read from the server is forgotten, so the next test starts as a fresh install would.
	 */
	static void end() throws Exception {
		TestApp.finish();
		// getDeclaredField plus setAccessible lets the write work whatever the field's access;
		// set(null, ...) works only because the field is static.
		Field version = FwUpgrade.class.getDeclaredField("newFwVersion");
		version.setAccessible(true);
		version.set(null, "");
		FwUpgrade.setForceRenew(false);
	}

	/** Starts the app to HomeActivity and opens a drawer entry. */
	static HomeActivity start(int drawerEntry) throws Exception {
		// Every helper below reads this static, so start() (or openWifiSetting(), which calls it)
		// must run before any of them.
		home = TestApp.startToHome();
		home.findViewById(drawerEntry).performClick();
		TestApp.run(300);
		return home;
	}

	static View screen() {
		// Searches only the fragment container, so views of the title bar such as img_Back are
		// looked up on home directly elsewhere.
		return home.findViewById(R.id.fly_Container);
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T view(int id) {
		T v = (T) screen().findViewById(id);
		// The message names the resource entry, so a failure says which id is absent from the
		// current screen.
		assertNotNull("no view " + home.getResources().getResourceEntryName(id), v);
		return v;
	}

	static void click(int id) throws Exception {
		view(id).performClick();
		TestApp.run(100);
	}

	static String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	static boolean waitFor(TestNetwork.Condition condition) throws Exception {
		// The 15000 ms limit is passed on; callers assert the returned boolean, so a timeout fails
		// the test with their message.
		return TestNetwork.waitFor(condition, 15000);
	}

	/** Waits until no progress dialog shows. */
	static void idle() throws Exception {
		TestApp.run(200);
		assertTrue("still busy", waitFor(() -> {
			// getShownDialogs also keeps dialogs that were dismissed, which is why isShowing() is
			// checked as well.
			for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return false;
			return true;
		}));
	}

	/** The showing alert dialog with this title, waited for. */
	static AlertDialog dialog(final int title) throws Exception {
		// A one-element array, because the lambda can write only through an effectively final
		// local; it holds the first match in shown order.
		final AlertDialog[] found = new AlertDialog[1];
		assertTrue("no dialog " + str(title), waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// contentEquals compares the resolved title string with the CharSequence title the
				// shadow recorded.
				if (d instanceof AlertDialog && d.isShowing() && str(title).contentEquals(shadowOf((AlertDialog) d).getTitle())) {
					found[0] = (AlertDialog) d;
					return true;
				}
			}
			return false;
		}));
		return found[0];
	}

	static void press(AlertDialog dialog, int which) throws Exception {
		dialog.getButton(which).performClick();
		TestApp.run(100);
	}

	static void toast(final int message) throws Exception {
		assertTrue("no toast " + str(message), waitFor(() -> ShadowToast.showedToast(str(message))));
	}

	static String str(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	/** Asks the stand-in drive directly (with the app's session), for checks and putting things back. */
	static String drive(String function, String params) throws Exception {
		// The current app session goes in the query so the drive takes the call as the app's; an
		// empty params gives "&&", as in drive("GetAPInfo", "").
		URL url = new URL("http://" + TestNetwork.DRIVE_IP + "/qwapi.fcgi?function=" + function + "&" + params + "&session_id=" + GlobalVariables.msDriveSessionID);
		InputStream in = url.openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at the end of the stream, which ends the loop.
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		in.close();
		return out.toString("UTF-8");
	}

	/**
	 * Goes back to the settings list, opens a screen while the drive does not answer, and goes on
	 * to the About screen before the app has heard that: the late failure leaves About alone.
	 */
	static void leaveBeforeTheDriveAnswers(int entry) throws Exception {
		home.findViewById(R.id.img_Back).performClick();
		TestApp.run(300);
		String ip = GlobalVariables.msDriveIP;
		// Port 0 picks a free port and the socket never accepts, so the app's request connects and
		// then waits for an answer that never comes.
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		GlobalVariables.msDriveIP = "127.0.0.1:" + silent.getLocalPort();
		try {
			click(entry);
			home.findViewById(R.id.img_Back).performClick();
			TestApp.run(300);
			click(R.id.lly_InfoAbout);
			// Closing while About shows makes the pending request fail only after the app has left
			// that screen.
			silent.close();
			TestApp.run(1000);
			assertFalse(ShadowToast.showedToast(str(R.string.toast_connect_to_server)));
			assertNotNull(screen().findViewById(R.id.btn_Licence));
		} finally {
			// Closing an already closed ServerSocket has no effect, so this is harmless when the
			// try block got past its own close().
			silent.close();
			GlobalVariables.msDriveIP = ip;
		}
	}

	// ---- tasks ----

	@Test
	public void driveStatus() throws Exception {
		start(R.id.lly_GroupSetting);
		click(R.id.lly_WiFiDASStatus);
		// The status arrives asynchronously, so the test waits for the host name before checking
		// any field.
		assertTrue(waitFor(() -> text(R.id.txt_HostName).length() > 0));
		assertEquals("TESTDRIVE", text(R.id.txt_HostName));
		assertEquals("WORKGROUP", text(R.id.txt_Workgroup));
		assertEquals("1.3.7", text(R.id.txt_Version));
		assertEquals("80", text(R.id.txt_Battery));
		assertEquals(View.VISIBLE, view(R.id.lly_Disk1).getVisibility());
		assertEquals("Disk1", text(R.id.txt_Disk1Name));
		// Accepts any text with a digit, later a space, then another digit, such as "12 GB 30 GB";
		// the message shows the actual text when it fails.
		assertTrue(text(R.id.txt_Disk1Info), text(R.id.txt_Disk1Info).matches(".*\\d.* .*\\d.*"));
		assertEquals(View.GONE, view(R.id.lly_Disk2).getVisibility());
		leaveBeforeTheDriveAnswers(R.id.lly_WiFiDASStatus);
	}

	/** Types into the dialog's field and presses OK (the negative button in this app). */
	static void enter(AlertDialog dialog, int field, String value) throws Exception {
		((TextView) dialog.findViewById(field)).setText(value);
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
	}

	static void wheel(int title, int item) throws Exception {
		AlertDialog dialog = dialog(title);
		((jp.belviren.ministationair2.component.wheelview.WheelView) dialog.findViewById(R.id.wlv_Interval)).setCurrentItem(item);
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		idle();
	}

	/**
	 * The drive's Wi-Fi as the tests expect it; SetAPInfo with this string restores it after each
	 * Wi-Fi test.
	 */
	static final String DRIVE_WIFI = "ssid=TEST-DRIVE&security=wpa2&key=testdrive1&key_renewal=3600&wep_key1=&wep_key1_encode=ascii"
			+ "&wep_key2=&wep_key2_encode=ascii&wep_key3=&wep_key3_encode=ascii&wep_key4=&wep_key4_encode=ascii&channel=auto";

	static HomeActivity openWifiSetting() throws Exception {
		start(R.id.lly_GroupSetting);
		click(R.id.lly_WiFiDASSetting);
		idle();
		assertEquals(TestNetwork.DRIVE_SSID, text(R.id.txt_SSID));
		// The SSID row is locked until the Advance toggle is pressed, which also shows the Apply
		// button.
		assertFalse(view(R.id.lly_SSID).isEnabled());
		click(R.id.tbn_Advance);
		assertEquals(View.VISIBLE, view(R.id.btn_Apply).getVisibility());
		return home;
	}

	@Test
	public void driveWifi() throws Exception {
		openWifiSetting();
		try {
			click(R.id.lly_SSID);
			enter(dialog(R.string.dialog_title_change_ssid), R.id.edt_ChangeSSID, "TEST-DRIVE-2");
			click(R.id.lly_WifiEncryption);
			wheel(R.string.dialog_msg_wifi_encryption, 1);   // WPA/WPA2 mixed
			assertEquals(home.getString(R.string.dialog_msg_wifi_encryption_wpa_wpa2_mixed_mode_psk), text(R.id.txt_WifiEncryption));
			assertEquals("TEST-DRIVE-2", text(R.id.txt_SSID));
			click(R.id.lly_WifiKey);
			enter(dialog(R.string.dialog_title_change_key), R.id.edt_ChangeKey, "mixedKey99");
			click(R.id.lly_WifiKeyRenewalInterval);
			// The field takes minutes: 30 entered is read back below as key_renewal 1800, that is
			// 30 × 60 seconds.
			enter(dialog(R.string.dialog_title_change_renewal), R.id.edt_ChangeRenewal, "30");
			click(R.id.lly_Channel);
			wheel(R.string.dialog_msg_wifi_channel, 6);
			assertEquals("6", text(R.id.txt_Channel));
			click(R.id.btn_Apply);
			idle();
			toast(R.string.toast_set_ap_info_successfully);
			// After Apply the screen leaves advanced mode, so the SSID row is locked again.
			assertFalse(view(R.id.lly_SSID).isEnabled());
			String wifi = drive("GetAPInfo", "");
			for (String s : new String[] { "<ssid>TEST-DRIVE-2<", "<security>mixed<", "<key>mixedKey99<", "<key_renewal>1800<", "<channel>6<" })
				assertTrue(wifi, wifi.contains(s));
		} finally {
			// Runs even when a check fails, so the other tests find the drive's Wi-Fi unchanged.
			drive("SetAPInfo", DRIVE_WIFI);
		}
		leaveBeforeTheDriveAnswers(R.id.lly_WiFiDASSetting);
	}

	@Test
	public void driveWifiRules() throws Exception {
		openWifiSetting();
		try {
			// an empty SSID is refused and the old one stays
			click(R.id.lly_SSID);
			enter(dialog(R.string.dialog_title_change_ssid), R.id.edt_ChangeSSID, "");
			toast(R.string.toast_ssid_length_failed);
			assertEquals(TestNetwork.DRIVE_SSID, text(R.id.txt_SSID));
			// a WPA key needs 8 characters
			click(R.id.lly_WifiKey);
			enter(dialog(R.string.dialog_title_change_key), R.id.edt_ChangeKey, "short");
			toast(R.string.toast_password_wpa_ascii_failed);
			// the renewal interval is at least 3 minutes
			click(R.id.lly_WifiKeyRenewalInterval);
			enter(dialog(R.string.dialog_title_change_renewal), R.id.edt_ChangeRenewal, "1");
			toast(R.string.setting_wifi_key_renewal_interval_msg);
			assertEquals("3 minutes", text(R.id.txt_WifiKeyRenewalInterval));
			// WEP: four keys, a hex key has 10 or 26 hex digits
			click(R.id.lly_WifiEncryption);
			wheel(R.string.dialog_msg_wifi_encryption, 2);
			assertEquals(View.VISIBLE, view(R.id.lly_WifiKey4).getVisibility());
			assertEquals(View.GONE, view(R.id.lly_WifiKeyRenewalInterval).getVisibility());
			click(R.id.lly_WifiKey1);
			AlertDialog key = dialog(R.string.setting_wifi_key1);
			((CompoundButton) key.findViewById(R.id.rdo_Hex)).setChecked(true);
			// Five hex digits fit neither length (10 or 26), so the key is refused.
			enter(key, R.id.edt_ChangeKey, "12345");
			toast(R.string.toast_password_wep_hex_failed);
			click(R.id.lly_WifiKey1);
			key = dialog(R.string.setting_wifi_key1);
			((CompoundButton) key.findViewById(R.id.rdo_Hex)).setChecked(true);
			// text pasted into the empty field that ends in a character outside hex is taken back
			TextView field = (TextView) key.findViewById(R.id.edt_ChangeKey);
			// The field is emptied first so that "12G" arrives as text pasted into an empty field.
			field.setText("");
			field.setText("12G");
			toast(R.string.toast_password_wep_hex_input_error);
			assertEquals("", field.getText().toString());
			enter(key, R.id.edt_ChangeKey, "0123456789");
			click(R.id.lly_WifiKey2);
			// The hex radio is left unset for key 2, so "abcde" is taken as five ASCII characters,
			// which the readback confirms as ascii.
			enter(dialog(R.string.setting_wifi_key2), R.id.edt_ChangeKey, "abcde");
			click(R.id.btn_Apply);
			idle();
			toast(R.string.toast_set_ap_info_successfully);
			String wifi = drive("GetAPInfo", "");
			for (String s : new String[] { "<ssid>TEST-DRIVE<", "<security>wep<", "<key>0123456789<", "<wep_key1_encode>hex<",
					"<wep_key2>abcde<", "<wep_key2_encode>ascii<" })
				assertTrue(wifi, wifi.contains(s));
			// an SSID with a character outside the allowed set is refused and not sent
			click(R.id.tbn_Advance);
			click(R.id.lly_SSID);
			enter(dialog(R.string.dialog_title_change_ssid), R.id.edt_ChangeSSID, "\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9");
			toast(R.string.toast_ssid_character_failed);
			click(R.id.btn_Apply);
			idle();
			// The refused SSID leaves the drive's SSID unchanged.
			assertTrue(drive("GetAPInfo", "").contains("<ssid>TEST-DRIVE<"));
		} finally {
			drive("SetAPInfo", DRIVE_WIFI);
		}
	}

	@Test
	public void powerSaving() throws Exception {
		start(R.id.lly_GroupSetting);
		click(R.id.lly_PowerSaving);
		idle();
		assertTrue(((CompoundButton) view(R.id.rdb_None)).isChecked());
		try {
			// Each mode is applied in turn and checked both on the drive and in
			// GlobalVariables.msDrivePWSMode.
			for (String mode : new String[] { "sleep", "lowpower" }) {
				click(mode.equals("sleep") ? R.id.rdb_Sleep : R.id.rdb_LowPower);
				click(R.id.btn_Apply);
				idle();
				toast(R.string.setting_power_saving_successful);
				assertTrue(drive("GetPWSaving", "").contains("<mode>" + mode + "</mode>"));
				assertEquals(mode, GlobalVariables.msDrivePWSMode);
			}
			// the next visit reads the drive's mode
			home.findViewById(R.id.img_Back).performClick();
			TestApp.run(300);
			click(R.id.lly_PowerSaving);
			idle();
			assertTrue(((CompoundButton) view(R.id.rdb_LowPower)).isChecked());
			click(R.id.rdb_None);
			click(R.id.btn_Apply);
			idle();
			assertTrue(drive("GetPWSaving", "").contains("<mode>none</mode>"));
		} finally {
			// Puts the drive back to no power saving with both timers at 0, whatever the test
			// reached.
			drive("SetPWSaving", "mode=none&timer1=0&timer2=0");
		}
		leaveBeforeTheDriveAnswers(R.id.lly_PowerSaving);
	}

	@Test
	public void shutdown() throws Exception {
		start(R.id.lly_GroupSetting);
		String session = GlobalVariables.msDriveSessionID;
		click(R.id.lly_WiFiDASShutdown);
		press(dialog(R.string.dialog_title_shutdown_server), AlertDialog.BUTTON_POSITIVE);   // Cancel
		// Cancel leaves the drive up: it still answers with result 0.
		assertTrue(drive("GetPWSaving", "").contains("<result>0</result>"));
		click(R.id.lly_WiFiDASShutdown);
		press(dialog(R.string.dialog_title_shutdown_server), AlertDialog.BUTTON_NEGATIVE);   // OK
		toast(R.string.toast_shutdown_successful);
		// A shutdown keeps the app's session id as it was.
		assertEquals(session, GlobalVariables.msDriveSessionID);
		assertTrue(drive("GetPWSaving", "").contains("<result>2</result>"));   // the drive went down
	}

	@Test
	public void aboutLicenceHelp() throws Exception {
		start(R.id.lly_GroupSetting);
		click(R.id.lly_InfoAbout);
		assertEquals(home.getString(R.string.app_name), text(R.id.txt_Title));
		// The shown version only has to contain "1.0"; the message gives the full text when it
		// fails.
		assertTrue(text(R.id.txt_Version), text(R.id.txt_Version).contains("1.0"));
		click(R.id.btn_Licence);
		assertTrue(((TextView) screen().findViewById(R.id.txt_Licence)).getText().length() > 100);
		// The first back returns from the licence to About, the second back goes to the settings
		// list.
		home.findViewById(R.id.img_Back).performClick();
		TestApp.run(300);
		assertNotNull(screen().findViewById(R.id.btn_Licence));
		home.findViewById(R.id.img_Back).performClick();
		TestApp.run(300);
		click(R.id.lly_InfoHelp);
		assertTrue(((TextView) screen().findViewById(R.id.txt_View)).getText().length() > 100);
	}
}
