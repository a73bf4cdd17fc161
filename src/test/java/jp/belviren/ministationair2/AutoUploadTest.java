/*
 * Robolectric tests of automatic upload. Files are written into the camera folder the service
 * reads and registered with dates in a test media store. The auto upload toggle on the drive
 * settings screen is then switched on, and the tests wait for files to appear in the drive disk's
 * upload folder. autoUpload checks which files go up, the stored start time, where the
 * notification leads and an upload at the next start. driveFullKeepsEarlierUploads checks that a
 * file too big for the drive is not sent, that earlier uploads stay and that no notification
 * appears.
 */
package jp.belviren.ministationair2;

import static jp.belviren.ministationair2.DriveSettingTest.click;
import static jp.belviren.ministationair2.DriveSettingTest.home;
import static jp.belviren.ministationair2.DriveSettingTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.service.AutoUploadService;

/** Auto upload of new camera photos and videos to the drive. */
@RunWith(RobolectricTestRunner.class)
public class AutoUploadTest {
	/**
	 * DAY is 86,400,000 ms and T is a fixed base time in ms; files are dated T plus whole days, so
	 * their order is known.
	 */
	static final long DAY = 24 * 3600 * 1000L, T = 1600000000000L;
	final File upload = new File(TestNetwork.driveDisk(), "upload");

	@Before
	public void emptyUploadFolder() throws Exception {
		FileUtils.deleteDirectory(upload);   // other tests upload there too
	}

	@After
	public void tearDown() throws Exception {
		try {
			// The finally block empties the upload folder even if ending the screen throws.
			DriveSettingTest.end();
		} finally {
			FileUtils.deleteDirectory(upload);
		}
	}

	/**
	 * A camera file on the phone, in the camera folder as the service sees it (it is worked out
	 * once a process, as on a phone; under Robolectric each test has its own storage folder).
	 */
	static File camera(String name, int size) throws Exception {
		// DCIM_PATH is private and static, so it is read by reflection with get(null); the files
		// then land exactly where the service looks.
		Field dcim = AutoUploadService.class.getDeclaredField("DCIM_PATH");
		dcim.setAccessible(true);
		// For example, camera("a.jpg", 100) writes 100 zero bytes to DCIM_PATH/Camera/a.jpg.
		File file = new File((String) dcim.get(null), "Camera/" + name);
		file.getParentFile().mkdirs();
		FileUtils.writeByteArrayToFile(file, new byte[size]);
		return file;
	}

	String[] uploaded() {
		String[] names = upload.list();
		// list() returns null when the folder does not exist yet, and this counts as no uploads;
		// sorting keeps comparisons with fixed arrays independent of listing order.
		if (names == null) return new String[0];
		Arrays.sort(names);
		return names;
	}

	@Test
	public void autoUpload() throws Exception {
		TestMediaStore.install();
		TestMediaStore.addPhoto(camera("c.jpg", 300), T);   // already on the drive
		TestMediaStore.addPhoto(camera("a.jpg", 100), T + DAY);
		TestMediaStore.addVideo(camera("b.mp4", 200), T + 2 * DAY, 1000);
		File other = new File(Environment.getExternalStorageDirectory(), "Pictures/x.jpg");
		FileUtils.writeByteArrayToFile(other, new byte[50]);
		TestMediaStore.addPhoto(other, T + 3 * DAY);   // not a camera photo
		// c.jpg is already on the drive, at the phone file's size of 300 bytes, before auto upload
		// starts.
		FileUtils.writeByteArrayToFile(new File(upload, "c.jpg"), new byte[300]);

		DriveSettingTest.start(R.id.lly_GroupAutoUpload);
		click(R.id.tbn_Advance);
		assertTrue(GlobalVariables.mbAutoUploadEnable);
		assertTrue(TestNetwork.waitFor(() -> uploaded().length == 3 && new File(upload, "b.mp4").length() == 200, 30000));
		assertArrayEquals(new String[] { "a.jpg", "b.mp4", "c.jpg" }, uploaded());
		assertEquals(100, new File(upload, "a.jpg").length());
		// The start time equals the date of b.mp4, the newest camera file; x.jpg at T + 3 * DAY
		// lies outside the camera folder and does not count.
		assertEquals(T + 2 * DAY, GlobalVariables.mlAutoUploadStartTime);

		// the notification opens the auto upload screen
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1));
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		// The activity is finished before the intent is sent, so the home screen found next was
		// started by the notification.
		TestApp.finish();
		notification.contentIntent.send();
		home = TestApp.runUntil(HomeActivity.class, TestApp.FIRST, 10000);
		TestApp.run(300);
		assertNotNull(DriveSettingTest.view(R.id.tbn_Advance));
		assertTrue(DriveSettingTest.<android.widget.ToggleButton>view(R.id.tbn_Advance).isChecked());

		// at the next start with auto upload on: admin login, and a new photo goes up 10 s later
		TestApp.finish();
		TestMediaStore.addPhoto(camera("d.jpg", 400), T + 4 * DAY);
		// Cleared so that the wait below passes only once this start logs in again.
		GlobalVariables.mbDriveIsLogin = false;
		DriveSettingTest.start(R.id.lly_GroupSetting);
		assertTrue(waitFor(() -> GlobalVariables.mbDriveIsLogin));
		assertEquals("admin", GlobalVariables.msDrivePermission);
		assertTrue(TestNetwork.waitFor(() -> uploaded().length == 4, 30000));
		assertArrayEquals(new String[] { "a.jpg", "b.mp4", "c.jpg", "d.jpg" }, uploaded());
	}

	@Test
	public void driveFullKeepsEarlierUploads() throws Exception {
		TestMediaStore.install();
		TestMediaStore.addPhoto(camera("a.jpg", 100), T);
		long big = TestMediaStore.addVideo(camera("big.mp4", 200), T + DAY, 1000);
		ContentValues size = new ContentValues();
		// 1L << 42 is 4,398,046,511,104 bytes, set only in the media store entry; the file itself
		// holds 200 bytes.
		size.put(MediaStore.Video.Media.SIZE, 1L << 42);   // more than the drive has free
		RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, size,
				"_id = ?", new String[] { String.valueOf(big) });
		FileUtils.writeByteArrayToFile(new File(upload, "old.jpg"), new byte[10]);   // an earlier upload

		DriveSettingTest.start(R.id.lly_GroupAutoUpload);
		click(R.id.tbn_Advance);
		assertTrue(waitFor(() -> new File(upload, "a.jpg").exists()));
		assertTrue(TestNetwork.waitFor(() -> GlobalVariables.mlAutoUploadStartTime == T + DAY, 20000));   // set when big.mp4 failed
		// Runs 500 ms more so that a late upload or notification would still be caught by the
		// checks below.
		TestApp.run(500);
		assertArrayEquals(new String[] { "a.jpg", "old.jpg" }, uploaded());
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}
}
