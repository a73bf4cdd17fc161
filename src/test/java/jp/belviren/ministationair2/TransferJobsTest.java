package jp.belviren.ministationair2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Copying, moving and watching transfers through TransferService, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest extends FileScreen {
	@Test
	public void copyAndMoveBetweenPhoneAndDrive() throws Exception {
		phoneFile("Docs/a.txt", 100);
		phoneFile("Docs/b.txt", 200);
		phoneFile("Docs/Backup/old.txt", 10);
		driveFile("files-copy/c.txt", 300);
		driveFile("files-copy/d.txt", 400);
		driveFile("files-copy/Keep/e.txt", 10);
		openFiles(false);
		open("Docs");
		select("a.txt", "b.txt");
		click(R.id.img_ActionCopy);
		open("Backup");
		// The copied pair is pasted again into the drive folder below without a new selection, so
		// what was copied stays available after a paste.
		paste();
		assertTrue(waitFor(phone("Docs/Backup/a.txt"), 100) && waitFor(phone("Docs/Backup/b.txt"), 200));

		home.findViewById(R.id.txt_Drive).performClick();
		waitLoaded();
		// The drive's disk is listed as sda1, the last part of DRIVE_MOUNT.
		open("sda1", "files-copy");
		paste();
		assertTrue(waitFor(drive("files-copy/a.txt"), 100) && waitFor(drive("files-copy/b.txt"), 200));

		waitLoaded();
		select("c.txt", "d.txt");
		click(R.id.img_ActionOption);
		popup(R.string.popup_menu_option_cut);
		home.findViewById(R.id.txt_Local).performClick();
		waitLoaded();
		paste();
		assertTrue(waitFor(phone("Docs/Backup/c.txt"), 300) && waitFor(phone("Docs/Backup/d.txt"), 400));
		// A cut deletes its sources only after copying them, so this waits up to 10 s for both to
		// go from the drive.
		assertTrue(TestNetwork.waitFor(() -> !drive("files-copy/c.txt").exists() && !drive("files-copy/d.txt").exists(), 10000));

		home.findViewById(R.id.txt_Drive).performClick();
		waitLoaded();
		select("a.txt", "b.txt");
		click(R.id.img_ActionCopy);
		open("Keep");
		paste();
		assertTrue(waitFor(drive("files-copy/Keep/a.txt"), 100) && waitFor(drive("files-copy/Keep/b.txt"), 200));
		// A copy leaves its source in place.
		assertTrue(drive("files-copy/a.txt").exists());
		assertTrue(TestNetwork.waitFor(() -> names().contains("b.txt"), 10000));
		waitLoaded();
	}

	@Test
	public void uploadPhonePhotosAndVideosToDrive() throws Exception {
		// The media rows must exist before the app starts, since the photo screen reads them once
		// it opens.
		TestMediaStore.install();
		TestMediaStore.addPhoto(phoneFile("DCIM/Camera/files-up-1.jpg", 111), 1500000000000L);
		TestMediaStore.addPhoto(phoneFile("DCIM/Camera/files-up-2.jpg", 222), 1500000000000L);
		TestMediaStore.addVideo(phoneFile("Movies/files-up-3.mp4", 333), 1500000000000L, 1000);
		TestMediaStore.addVideo(phoneFile("Movies/files-up-4.mp4", 444), 1500000000000L, 1000);
		home = TestApp.startToHome();
		home.findViewById(R.id.lly_GroupPhoto).performClick();
		waitLoaded();
		// Opens the first album in the list.
		list().performItemClick(null, 0, 0);
		waitLoaded();
		select("files-up-1.jpg", "files-up-2.jpg");
		click(R.id.img_ActionSend);
		assertTrue(waitFor(drive("upload/files-up-1.jpg"), 111) && waitFor(drive("upload/files-up-2.jpg"), 222));

		home.findViewById(R.id.lly_GroupVideo).performClick();
		waitLoaded();
		select("files-up-3.mp4", "files-up-4.mp4");
		click(R.id.img_ActionSend);
		assertTrue(waitFor(drive("upload/files-up-3.mp4"), 333) && waitFor(drive("upload/files-up-4.mp4"), 444));
	}

	@Test
	public void downloadDrivePhotosAndVideosToPhone() throws Exception {
		// The time stamp puts both photos in the drive's day album that is tapped below.
		driveFile("files-down/files-dl-1.jpg", 111).setLastModified(1049544000000L);
		driveFile("files-down/files-dl-2.jpg", 222).setLastModified(1049544000000L);
		driveFile("files-down/files-dl-3.mp4", 333);
		driveFile("files-down/files-dl-4.mp4", 444);
		home = TestApp.startToHome();
		home.findViewById(R.id.lly_GroupPhoto).performClick();
		waitLoaded();
		home.findViewById(R.id.txt_Drive).performClick();
		waitLoaded();
		tap("20030405");
		waitLoaded();
		select("files-dl-1.jpg", "files-dl-2.jpg");
		click(R.id.img_ActionSend);
		// Downloads from the drive land in WiFiDAS/Download on the phone.
		assertTrue(waitFor(phone("WiFiDAS/Download/files-dl-1.jpg"), 111) && waitFor(phone("WiFiDAS/Download/files-dl-2.jpg"), 222));

		home.findViewById(R.id.lly_GroupVideo).performClick();
		waitLoaded();
		select("files-dl-3.mp4", "files-dl-4.mp4");
		click(R.id.img_ActionSend);
		assertTrue(waitFor(phone("WiFiDAS/Download/files-dl-3.mp4"), 333) && waitFor(phone("WiFiDAS/Download/files-dl-4.mp4"), 444));
	}

	static File phone(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	static File drive(String path) {
		return new File(TestNetwork.driveDisk(), path);
	}

	/** Waits for the transfer service to write the file whole. */
	static boolean waitFor(File file, long size) throws Exception {
		// The check polls about every 50 ms for up to 15 s. A file that is still being written, or
		// one that is missing (length 0), fails it until the length matches; for size 0 it would
		// pass at once.
		return TestNetwork.waitFor(() -> file.length() == size, 15000);
	}

	/** Pastes what was copied or cut into the folder shown now, answering OK. */
	void paste() throws Exception {
		click(R.id.img_ActionPaste);
		// The paste asks for confirmation, and it is answered with OK.
		dialogButton(R.string.default_btn_ok);
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void watchCancelAndClearTransfers() throws Exception {
		// A copy of either pipe blocks on reading until feed writes to it.
		File first = pipe("Docs/a-pipe.dat");
		File second = pipe("Docs/b-pipe.dat");
		phoneFile("Docs/c.txt", 10);
		phoneFile("Docs/Backup/old.txt", 10);
		openFiles(false);
		open("Docs");
		select("a-pipe.dat", "b-pipe.dat", "c.txt");
		click(R.id.img_ActionCopy);
		open("Backup");
		paste();
		home.findViewById(R.id.lly_GroupTransfer).performClick();
		TestApp.run(500);
		// All three rows are still listed as transferring, c.txt included, while the a-pipe.dat
		// copy waits for data.
		assertEquals(Arrays.asList("a-pipe.dat", "b-pipe.dat", "c.txt"), rows(R.id.list_Transferring));

		// Cancels an item that has not run yet.
		row(R.id.list_Transferring, "c.txt").findViewById(R.id.img_Delete).performClick();
		TestApp.run(300);
		assertEquals(Arrays.asList("a-pipe.dat", "b-pipe.dat"), rows(R.id.list_Transferring));
		// The latch is released at once, so all 5000 bytes go through: 2500, then 2500.
		feed(first, 5000).countDown();
		assertTrue(waitFor(phone("Docs/Backup/a-pipe.dat"), 5000));
		// Only the first 2500 bytes are written; the copy is then canceled while it waits for the
		// rest.
		CountDownLatch rest = feed(second, 5000);
		TestApp.run(500);
		row(R.id.list_Transferring, "b-pipe.dat").findViewById(R.id.img_Delete).performClick();
		TestApp.run(300);
		// Releasing the writer lets it finish and close the pipe, so its thread ends after the
		// cancel.
		rest.countDown();
		// The three rows that end up as transferred are the two canceled items and the one that
		// finished.
		assertTrue(TestNetwork.waitFor(() -> rows(R.id.list_Transferring).isEmpty() && rows(R.id.list_Transferred).size() == 3, 10000));
		assertEquals(home.getString(R.string.transfer_file_Status_canceled), status("c.txt"));
		assertEquals(home.getString(R.string.transfer_file_Status_finished), status("a-pipe.dat"));
		assertEquals(home.getString(R.string.transfer_file_Status_canceled), status("b-pipe.dat"));
		assertFalse(phone("Docs/Backup/b-pipe.dat").exists());

		// The option button empties the list of finished transfers.
		click(R.id.img_Option);
		assertEquals(Arrays.asList(), rows(R.id.list_Transferred));
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void failedTransfersShowSo() throws Exception {
		phoneFile("Docs/gone.txt", 10);
		phoneFile("Docs/kept.txt", 20);
		driveFile("files-fail/lost.txt", 30);
		driveFile("files-fail/moved.txt", 40);
		driveFile("files-fail/Into/safe.txt", 50);
		openFiles(false);
		open("Docs");
		select("gone.txt", "kept.txt");
		click(R.id.img_ActionCopy);
		// The source is deleted after it was copied but before the paste, which shows as
		// cannot-read.
		phone("Docs/gone.txt").delete();
		home.findViewById(R.id.txt_Drive).performClick();
		waitLoaded();
		open("sda1", "files-fail");
		paste();
		assertTrue(waitFor(drive("files-fail/kept.txt"), 20));
		waitLoaded();
		select("moved.txt");
		click(R.id.img_ActionCopy);
		// Deleted on the drive before the paste into Into, so this drive-to-drive copy fails.
		drive("files-fail/moved.txt").delete();
		open("Into");
		paste();
		// Back in files-fail, where lost.txt is.
		home.onBackPressed();
		waitLoaded();
		select("lost.txt");
		click(R.id.img_ActionCopy);
		// Deleted before it is pasted to the phone, so the download fails and no file is left on
		// the phone.
		drive("files-fail/lost.txt").delete();
		home.findViewById(R.id.txt_Local).performClick();
		waitLoaded();
		paste();
		home.findViewById(R.id.lly_GroupTransfer).performClick();
		// Four rows: gone, kept, moved and lost.
		assertTrue(TestNetwork.waitFor(() -> rows(R.id.list_Transferred).size() == 4, 10000));
		assertEquals(home.getString(R.string.transfer_file_Status_cannot_read), status("gone.txt"));
		assertEquals(home.getString(R.string.transfer_file_Status_finished), status("kept.txt"));
		assertEquals(home.getString(R.string.transfer_file_Status_failed), status("lost.txt"));
		assertFalse(phone("Docs/lost.txt").exists());
		// a failed copy on the drive leaves the folder that it was pasted into as it was
		assertEquals(home.getString(R.string.transfer_file_Status_failed), status("moved.txt"));
		assertTrue(drive("files-fail/Into/safe.txt").exists());
	}

	@Test
	public void foldersCopyWithWhatIsInThem() throws Exception {
		phoneFile("Docs/Trip/a.txt", 10);
		phoneFile("Docs/Trip/Day2/b.txt", 20);
		phoneFile("Docs/Backup/old.txt", 1);
		phoneFile("Docs/Backup/Old/x.txt", 5);
		// A hidden file inside the folder that is cut below.
		phoneFile("Docs/Backup/Old/.keep", 1);
		driveFile("files-folders/Work/c.txt", 30);
		driveFile("files-folders/Work/Jan/d.txt", 40);
		driveFile("files-folders/Keep/e.txt", 1);
		openFiles(false);
		open("Docs");
		select("Trip");
		click(R.id.img_ActionCopy);
		open("Backup");
		paste();
		assertTrue(waitFor(phone("Docs/Backup/Trip/a.txt"), 10) && waitFor(phone("Docs/Backup/Trip/Day2/b.txt"), 20));
		waitLoaded();
		home.findViewById(R.id.txt_Drive).performClick();
		waitLoaded();
		open("sda1", "files-folders");
		paste();
		assertTrue(waitFor(drive("files-folders/Trip/a.txt"), 10) && waitFor(drive("files-folders/Trip/Day2/b.txt"), 20));
		waitLoaded();
		select("Work");
		click(R.id.img_ActionCopy);
		open("Keep");
		paste();
		assertTrue(waitFor(drive("files-folders/Keep/Work/c.txt"), 30) && waitFor(drive("files-folders/Keep/Work/Jan/d.txt"), 40));
		waitLoaded();
		home.findViewById(R.id.txt_Local).performClick();
		waitLoaded();
		// The drive's Work folder is still what was copied, so it is pasted into the phone's
		// Backup folder too.
		paste();
		assertTrue(waitFor(phone("Docs/Backup/Work/c.txt"), 30) && waitFor(phone("Docs/Backup/Work/Jan/d.txt"), 40));
		waitLoaded();

		// a cut folder is moved without its hidden files, and they stay where they were
		select("Old");
		click(R.id.img_ActionOption);
		popup(R.string.popup_menu_option_cut);
		home.findViewById(R.id.txt_Drive).performClick();
		waitLoaded();
		paste();
		assertTrue(waitFor(drive("files-folders/Keep/Old/x.txt"), 5));
		assertTrue(TestNetwork.waitFor(() -> !phone("Docs/Backup/Old/x.txt").exists(), 10000));
		// Gives any late deletion time to happen before checking that .keep is still there.
		TestApp.run(2000);
		assertTrue(phone("Docs/Backup/Old/.keep").exists());
	}

	/** A named pipe on the phone: a copy of it runs until the test has fed it. */
	static File pipe(String path) throws Exception {
		File file = phone(path);
		file.getParentFile().mkdirs();
		// The mkfifo command must be on the host running the test, and its exit code must be 0.
		assertEquals(0, new ProcessBuilder("mkfifo", file.getPath()).start().waitFor());
		return file;
	}

	/**
	 * Opens the pipe for writing, which returns once the app has opened it for reading, writes
	 * half the bytes, and the other half once the returned latch is counted down; then closes it.
	 */
	static CountDownLatch feed(File pipe, int size) throws Exception {
		// Counted down once the writer's open returns. Opening a named pipe for writing blocks
		// until a reader opens it.
		CountDownLatch opened = new CountDownLatch(1);
		CountDownLatch rest = new CountDownLatch(1);
		new Thread(() -> {
			try (FileOutputStream out = new FileOutputStream(pipe)) {
				opened.countDown();
				// For size 5000 this writes 2500 bytes now and 2500 later; for 5001 it writes 2500
				// and then 2501.
				out.write(new byte[size / 2]);
				rest.await();
				out.write(new byte[size - size / 2]);
			} catch (Exception e) {
				// Rethrown on the writer thread, so it ends that thread and does not reach the
				// test method.
				throw new RuntimeException(e);
			}
		}).start();
		// the main looper goes on meanwhile: the service starts each next item from it
		assertTrue("not opened", TestNetwork.waitFor(() -> opened.getCount() == 0, 15000));
		return rest;
	}

	ListView transferList(int id) {
		// Looks only inside the container, so matching ids elsewhere on the home screen are not
		// found.
		return (ListView) home.findViewById(R.id.fly_Container).findViewById(id);
	}

	/** The file names in a list of the transfer screen. */
	ArrayList<String> rows(int list) {
		ArrayList<String> names = new ArrayList<String>();
		ListView view = transferList(list);
		// getChildCount covers only rows that are laid out, not every item in the adapter.
		for (int i = 0; i < view.getChildCount(); i++)
			names.add(((TextView) view.getChildAt(i).findViewById(R.id.txt_FileName)).getText().toString());
		return names;
	}

	View row(int list, String name) {
		ListView view = transferList(list);
		// A name that is not shown gives index -1, and getChildAt then returns null.
		return view.getChildAt(rows(list).indexOf(name));
	}

	String status(String name) {
		// Reads the status text of the named row in the finished list.
		return ((TextView) row(R.id.list_Transferred, name).findViewById(R.id.txt_FileStatus)).getText().toString();
	}
}
