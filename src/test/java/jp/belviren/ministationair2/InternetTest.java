/*
 * Exercises the drive's internet-connection screen end to end. Each test opens the screen through
 * open(), picks access points by BSSID with tap(), answers the dialogs it expects, and then checks
 * the result both in the UI and in the drive's own answers, read through connected() or other
 * drive() commands. tearDown removes the saved access point entries and resets the service setting
 * before ending the session, so each test starts from the same drive state.
 */
package jp.belviren.ministationair2;

import static jp.belviren.ministationair2.DriveSettingTest.click;
import static jp.belviren.ministationair2.DriveSettingTest.dialog;
import static jp.belviren.ministationair2.DriveSettingTest.drive;
import static jp.belviren.ministationair2.DriveSettingTest.enter;
import static jp.belviren.ministationair2.DriveSettingTest.idle;
import static jp.belviren.ministationair2.DriveSettingTest.press;
import static jp.belviren.ministationair2.DriveSettingTest.toast;
import static jp.belviren.ministationair2.DriveSettingTest.view;
import static jp.belviren.ministationair2.DriveSettingTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.belviren.ministationair2.data.model.APData;
import jp.belviren.ministationair2.internet.InternetConnectionAdapter;

/**
 * The drive's internet link: the stand-in sees an open access point and a
 * WPA2 one (key upstream123).
 */
@RunWith(RobolectricTestRunner.class)
public class InternetTest {
	/**
	 * OPEN joins without a key and WPA2 asks for one on first join; open() expects exactly these
	 * two rows in the list.
	 */
	static final String OPEN = "02:00:00:00:01:01", WPA2 = "02:00:00:00:01:02";

	@After
	public void tearDown() throws Exception {
		// try/finally makes DriveSettingTest.end() run even when a cleanup command throws, so a
		// failed cleanup cannot leave the session open for the next test.
		try {
			// Both entries are removed whether or not the test saved them, so a WPA2 entry saved
			// here cannot skip the key dialog in a later test.
			for (String bssid : new String[] { OPEN, WPA2 }) drive("RemoveAPInfo", "bssid=" + bssid + "&ssid=");
			// Puts back the service settings that fileServicesFromInternet switches.
			drive("SetService", "samba=enable&dlna=enable&hdd=disable");
		} finally {
			DriveSettingTest.end();
		}
	}

	/**
	 * Waits until both access points are listed, then idles so pending main-looper work settles
	 * before the caller taps a row.
	 */
	static ListView open() throws Exception {
		DriveSettingTest.start(R.id.lly_GroupInternet);
		final ListView list = view(R.id.list_Internet);
		assertTrue(waitFor(() -> list.getCount() == 2));
		idle();
		return list;
	}

	/** Taps the access point in the list. */
	static void tap(ListView list, String bssid) throws Exception {
		// Positions are taken from the adapter's own list, so index i is the row that the adapter
		// draws at i.
		ArrayList<APData> aps = ((InternetConnectionAdapter) list.getAdapter()).getList();
		for (int i = 0; i < aps.size(); i++) {
			if (aps.get(i).getBSSID().equals(bssid)) {
				// Clicks with a null view and passes the position as the id as well.
				list.performItemClick(null, i, i);
				// Runs the app for 100 ms so the click's dialog or connection attempt starts
				// before the caller goes on.
				TestApp.run(100);
				return;
			}
		}
		// A missing BSSID fails the test instead of silently tapping nothing.
		throw new AssertionError("no access point " + bssid);
	}

	/**
	 * Tests look in this answer for fragments such as "<bssid>" + OPEN + "<" or
	 * "<status>disconnected<".
	 */
	static String connected() throws Exception {
		return drive("GetConnectedAP", "");
	}

	@Test
	public void connectAndForget() throws Exception {
		// Covers a first join with a key, a switch to the open point, a rejoin of the saved WPA2
		// point without a key, and then forgetting it.
		ListView list = open();
		tap(list, WPA2);
		enter(dialog(R.string.dialog_title_key), R.id.edt_WiFiKey, "upstream123");
		toast(R.string.toast_connect_ap_successfully);
		assertTrue(connected().contains("<bssid>" + WPA2 + "<"));
		tap(list, OPEN);
		idle();
		assertTrue(connected().contains("<bssid>" + OPEN + "<"));
		// Polled because the adapter's current access point changes only after the drive has
		// answered.
		assertTrue(waitFor(() -> ((InternetConnectionAdapter) list.getAdapter()).getCurrentAP().getBSSID().equals(OPEN)));
		tap(list, WPA2);   // saved: no key asked
		idle();
		assertTrue(connected().contains("<bssid>" + WPA2 + "<"));
		assertTrue(waitFor(() -> ((InternetConnectionAdapter) list.getAdapter()).getCurrentAP().getBSSID().equals(WPA2)));
		tap(list, WPA2);   // the current one: forget it
		// The forget is confirmed with the negative button, and the test then expects the success
		// toast.
		press(dialog(R.string.dialog_title_forget), AlertDialog.BUTTON_NEGATIVE);
		toast(R.string.toast_forget_ap_successfully);
		assertTrue(connected().contains("<status>disconnected<"));
		// After forgetting, the drive still lists the access point with saved false; the tags are
		// matched as one run, so security and signal must be unchanged as well.
		assertTrue(drive("GetAPList", "").contains("<bssid>" + WPA2 + "</bssid><ssid>upstream-wpa2</ssid><security>wpa2</security><signal>60</signal><saved>false<"));
	}

	@Test
	public void networkKeyRules() throws Exception {
		// Three rejected keys in turn: an empty one asks for a key, the five-character "short"
		// fails the WPA ASCII rule, and a well-formed but wrong key reaches the drive and ends in
		// an error dialog, leaving the link disconnected.
		ListView list = open();
		tap(list, WPA2);
		enter(dialog(R.string.dialog_title_key), R.id.edt_WiFiKey, "");
		toast(R.string.dialog_msg_connect_ap_input_key);
		tap(list, WPA2);
		enter(dialog(R.string.dialog_title_key), R.id.edt_WiFiKey, "short");
		toast(R.string.toast_password_wpa_ascii_failed);
		tap(list, WPA2);
		enter(dialog(R.string.dialog_title_key), R.id.edt_WiFiKey, "wrongkey1");
		assertTrue(dialog(R.string.dialog_title_error) != null);
		toast(R.string.toast_error_code_wifi_connect_fail);
		assertTrue(connected().contains("<status>disconnected<"));
	}

	/** The countdown dialog of AOSS / WPS (it has no title). */
	static TextView countdown() throws Exception {
		// The one-element array lets the lambda hand back the view it found; since the dialog has
		// no title, it is recognised by its countdown view.
		final TextView[] count = new TextView[1];
		assertTrue(waitFor(() -> {
			AlertDialog d = TestApp.dialog();
			count[0] = d == null ? null : (TextView) d.findViewById(R.id.txt_WaitCount);
			return count[0] != null;
		}));
		return count[0];
	}

	@Test
	public void aossAndWps() throws Exception {
		ListView list = open();
		click(R.id.btn_AOSS);
		// The AOSS countdown starts at 240; WPS push-button starts at 120.
		assertTrue(countdown().getText().toString().contains("240"));
		toast(R.string.toast_aoss_connect_successfully);
		assertTrue(connected().contains("<bssid>" + WPA2 + "<"));
		// Removes the entry that AOSS saved, so the next method's success cannot come from it.
		drive("RemoveAPInfo", "bssid=" + WPA2 + "&ssid=");
		click(R.id.btn_WPS_PBC);
		assertTrue(countdown().getText().toString().contains("120"));
		toast(R.string.toast_wps_connect_successfully);
		assertTrue(connected().contains("<bssid>" + WPA2 + "<"));
		drive("RemoveAPInfo", "bssid=" + WPA2 + "&ssid=");
		// Clears earlier toasts so that the WPS success toast from the push-button run cannot
		// satisfy the check after the PIN run.
		ShadowToast.reset();
		click(R.id.btn_WPS_PIN);
		final TextView count = countdown();
		// The PIN appears in the countdown text only after the dialog itself.
		assertTrue(waitFor(() -> count.getText().toString().contains("PIN: ")));
		// (?s) lets .* cross line breaks, so everything up to the last "PIN: " is dropped; for
		// example "120\nPIN: 12345678" becomes "12345678".
		String pin = count.getText().toString().replaceAll("(?s).*PIN: ", "");
		assertEquals(8, pin.length());
		// The PIN on screen must be the one the drive reports.
		assertTrue(drive("GetWPSPin", "").contains("<pin>" + pin + "<"));
		toast(R.string.toast_wps_connect_successfully);
		assertTrue(connected().contains("<bssid>" + WPA2 + "<"));
	}

	@Test
	public void fileServicesFromInternet() throws Exception {
		open();
		final ToggleButton security = view(R.id.tbn_Security);
		// The security toggle starts checked.
		assertTrue(security.isChecked());
		click(R.id.tbn_Security);   // off
		idle();
		assertFalse(security.isChecked());
		// Switching it off disables all three services on the drive.
		assertTrue(drive("GetServiceStatus", "").contains("<samba>disable</samba><dlna>disable</dlna><hdd>disable</hdd>"));
		click(R.id.tbn_Security);   // on: a notice first; Cancel keeps it off
		// Here the positive button is Cancel, so the toggle must fall back to unchecked.
		press(dialog(R.string.dialog_title_security_notice), AlertDialog.BUTTON_POSITIVE);
		assertTrue(waitFor(() -> !security.isChecked()));
		click(R.id.tbn_Security);
		// The negative button accepts the notice, which turns the toggle on and enables all three
		// services.
		press(dialog(R.string.dialog_title_security_notice), AlertDialog.BUTTON_NEGATIVE);
		idle();
		assertTrue(security.isChecked());
		assertTrue(drive("GetServiceStatus", "").contains("<samba>enable</samba><dlna>enable</dlna><hdd>enable</hdd>"));
	}
}
