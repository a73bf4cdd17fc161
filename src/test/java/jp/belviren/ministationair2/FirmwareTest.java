/*
 * Runs the app's firmware upgrade flows against the drive served by TestNetwork, using
 * DriveSettingTest's helpers to start screens, click, read dialogs and call the drive's API
 * directly. image writes firmware images to the drive's disk, and driveFW reads the drive's
 * version back. until answers chains of dialogs that the app shows on its own. tearDown puts the
 * drive back even when ending the app throws: it deletes leftover images, installs a 1.3.7 image
 * and sets power saving to none.
 */
package jp.belviren.ministationair2;

import static jp.belviren.ministationair2.DriveSettingTest.click;
import static jp.belviren.ministationair2.DriveSettingTest.dialog;
import static jp.belviren.ministationair2.DriveSettingTest.drive;
import static jp.belviren.ministationair2.DriveSettingTest.press;
import static jp.belviren.ministationair2.DriveSettingTest.str;
import static jp.belviren.ministationair2.DriveSettingTest.text;
import static jp.belviren.ministationair2.DriveSettingTest.toast;
import static jp.belviren.ministationair2.DriveSettingTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.belviren.ministationair2.fwupgrade.FwDownloadActivity;
import jp.belviren.ministationair2.fwupgrade.FwUpgrade;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.LocalAPI;

/**
 * Firmware upgrades. The stand-in's firmware is changed by an image at its disk root
 * (fw_*.img, first line "FWIMG a.b.c") that UpgradeFW installs; its firmware server publishes
 * 1.3.8. Every upgrade flow ends in System.exit after its result dialog: the tests stop at that
 * dialog, then put the drive back to 1.3.7.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
	@After
	public void tearDown() throws Exception {
		try {
			DriveSettingTest.end();
		} finally {
			// Leftover images are deleted first, so fw_back.img is the only image on the disk when
			// UpgradeFW runs.
			for (File f : TestNetwork.driveDisk().listFiles()) if (f.getName().matches("fw_.*\\.img")) f.delete();
			image("fw_back.img", "FWIMG 1.3.7");
			drive("UpgradeFW", "");
			drive("SetPWSaving", "mode=none&timer1=0&timer2=0");
		}
	}

	static void image(String name, String firstLine) throws Exception {
		// The file holds the first line, a newline and 1000 'x' characters. For "FWIMG 1.3.9" that
		// is 11 + 1 + 1000 = 1012 bytes.
		FileUtils.writeStringToFile(new File(TestNetwork.driveDisk(), name), firstLine + "\n" + new String(new char[1000]).replace('\0', 'x'), "UTF-8");
	}

	static String driveFW() throws Exception {
		// The whole reply is replaced by the text between the fw_version tags. If those tags are
		// missing, the reply comes back unchanged.
		return drive("GetSystemInfo", "").replaceAll(".*<fw_version>(.*)</fw_version>.*", "$1");
	}

	/**
	 * Runs the app until a dialog with the title untilTitle shows, pressing the given button on
	 * each dialog with a given title (pairs: title as a string resource or text, button).
	 */
	static AlertDialog until(int untilTitle, Object... answers) throws Exception {
		String until = str(untilTitle);
		// The app runs 50 ms per round, within a 60000 ms limit of wall-clock time. A dialog whose
		// title matches no pair is left alone and looked at again on the next round.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			TestApp.run(50);
			AlertDialog d = TestApp.dialog();
			if (d == null) continue;
			String title = String.valueOf(shadowOf(d).getTitle());
			if (title.equals(until)) return d;
			for (int i = 0; i < answers.length; i += 2) {
				Object t = answers[i];
				// A title given as an Integer is a string resource, resolved with str; a String is
				// compared as it is. Every pair that matches has its button pressed.
				if (title.equals(t instanceof Integer ? str((Integer) t) : t)) {
					d.getButton((Integer) answers[i + 1]).performClick();
				}
			}
		}
		throw new AssertionError("no dialog " + until + "; in front: " + TestApp.top());
	}

	/**
	 * The tests bear these names out: YES leads to the install, while NO leaves the drive at
	 * 1.3.7.
	 */
	static final int YES = AlertDialog.BUTTON_NEGATIVE, NO = AlertDialog.BUTTON_POSITIVE;

	@Test
	public void upgradeFromStatusScreen() throws Exception {
		DriveSettingTest.start(R.id.lly_GroupSetting);
		click(R.id.lly_WiFiDASStatus);
		image("fw_new.img", "FWIMG 1.3.9");
		click(R.id.btn_Update);
		AlertDialog ask = dialog(R.string.dialog_title_fw_update);
		// The message shows the drive's version, then the image's version.
		assertEquals(str(R.string.dialog_msg_fw_update_info, "1.3.7", "1.3.9"), shadowOf(ask).getMessage().toString());
		press(ask, YES);
		toast(R.string.dialog_msg_fw_update_successfully);
		assertEquals("1.3.9", driveFW());
		// After a successful install, the image is gone from the drive's disk.
		assertFalse(new File(TestNetwork.driveDisk(), "fw_new.img").exists());
	}

	@Test
	public void firmwareImageRules() throws Exception {
		DriveSettingTest.start(R.id.lly_GroupSetting);
		click(R.id.lly_WiFiDASStatus);
		// Three outcomes are checked in turn: no image on the drive, an image without the FWIMG
		// line, and a valid image declined with NO, which stays on the disk.
		click(R.id.btn_Update);   // no image on the drive
		AlertDialog d = dialog(R.string.dialog_title_fw_update);
		assertEquals(str(R.string.dialog_msg_fw_update_not_found), shadowOf(d).getMessage().toString());
		press(d, AlertDialog.BUTTON_NEUTRAL);
		image("fw_bad.img", "not an image");
		click(R.id.btn_Update);
		d = dialog(R.string.dialog_title_fw_update);
		assertEquals(str(R.string.dialog_msg_fw_update_brokered), shadowOf(d).getMessage().toString());
		press(d, AlertDialog.BUTTON_NEUTRAL);
		new File(TestNetwork.driveDisk(), "fw_bad.img").delete();
		image("fw_new.img", "FWIMG 1.3.9");
		click(R.id.btn_Update);
		press(dialog(R.string.dialog_title_fw_update), NO);
		TestApp.run(500);
		assertEquals("1.3.7", driveFW());
		assertTrue(new File(TestNetwork.driveDisk(), "fw_new.img").exists());
	}

	@Test
	public void upgradeImageOnDriveAtStart() throws Exception {
		image("fw_new.img", "FWIMG 1.3.9");
		TestApp.launch();
		// At launch, an image newer than the drive's firmware is offered without any action on a
		// screen.
		AlertDialog ask = until(R.string.dialog_title_new_fw_found);
		assertEquals(str(R.string.dialog_msg_new_fw_found, "1.3.7", "1.3.9"), shadowOf(ask).getMessage().toString());
		ask.getButton(YES).performClick();
		until(R.string.dialog_title_fw_upgrade_successful);   // OK there ends the app
		assertEquals("1.3.9", driveFW());
	}

	@Test
	public void checkOnline() throws Exception {
		DriveSettingTest.start(R.id.lly_GroupSetting);
		final File info = new File(GlobalVariables.msAndroidInternalPath, "WiFiDAS/MiniStationAir_FW.txt");
		// checked automatically once a day; the file is read once it is written whole
		assertTrue(waitFor(() -> info.exists() && FwUpgrade.getNewFwVersion().equals("1.3.8")));
		// The file is set two days back, so the manual check below has to write it again for the
		// next check to pass.
		info.setLastModified(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
		click(R.id.lly_FwCheck);
		// The file's time falls within the last minute, which shows the check rewrote it.
		assertTrue(waitFor(() -> System.currentTimeMillis() - info.lastModified() < 60000));
		assertTrue(waitFor(() -> text(R.id.txt_FwCheckDate).equals(new LocalAPI().driveDateFormat(info.lastModified()))));
		assertEquals("http://downloads.example/drv/hd/fw_ww_1.3.8.img", FwUpgrade.getWWImagePath());
	}

	@Test
	public void downloadAndInstall() throws Exception {
		DriveSettingTest.start(R.id.lly_GroupSetting);   // the app has fetched the firmware info
		assertTrue(waitFor(() -> FwUpgrade.getCheckDate() > 0));
		TestApp.finish();
		TestApp.launch();
		// After the relaunch, YES is answered both to the dialog offering the server's firmware
		// and to the dialog titled "Firmware 1.3.8". The result dialog is reached from
		// FwDownloadActivity.
		until(R.string.dialog_title_fw_upgrade_successful, R.string.dialog_title_have_new_fw_on_server, YES,
				"Firmware 1.3.8", YES);
		assertTrue(TestApp.top() instanceof FwDownloadActivity);
		assertEquals("1.3.8", driveFW());
	}

	@Test
	public void forcedUpgradeBelowWorkableVersion() throws Exception {
		DriveSettingTest.start(R.id.lly_GroupSetting);
		assertTrue(waitFor(() -> FwUpgrade.getCheckDate() > 0));
		TestApp.finish();
		// The drive is put at 1.3.0 through the API, without the app, and then given power saving
		// mode sleep.
		image("fw_old.img", "FWIMG 1.3.0");
		drive("UpgradeFW", "");
		assertEquals("1.3.0", driveFW());
		drive("SetPWSaving", "mode=sleep&timer1=0&timer2=0");   // the download flow turns it off
		TestApp.launch();
		until(R.string.dialog_title_fw_upgrade_successful, R.string.dialog_title_download_fw_check, YES, "Firmware 1.3.8", YES);
		// Starting below the workable version marks the upgrade as forced, and the same download
		// flow then installs 1.3.8.
		assertTrue(FwUpgrade.isForceRenew());
		assertEquals("1.3.8", driveFW());
		// The mode read back from GetPWSaving shows power saving was set to none during the flow.
		assertEquals("none", drive("GetPWSaving", "").replaceAll(".*<mode>(.*)</mode>.*", "$1"));
	}
}
