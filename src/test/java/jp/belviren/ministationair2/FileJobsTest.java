/*
 * Drives the Files screens through FileScreen's helpers the way a user would. It works on files
 * written to the phone's external storage and to the drive's disk directory from TestNetwork, then
 * checks both what the list shows and what ended up on disk. Each test first seeds files with
 * phoneFile or driveFile, then opens Files or starts the app itself. Every step that loads a
 * folder is followed by waitLoaded, so names() is read only after the fragment has stopped
 * loading. The phone side and the drive side are usually covered in the same test by switching
 * with the Drive tab, whose top list holds sda1.
 */
package jp.belviren.ministationair2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Browsing and managing files, from the app's start, on the phone and on the drive. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest extends FileScreen {
	@Test
	public void browsePhoneAndDriveFoldersInListAndGrid() throws Exception {
		// Files are written out of name order (b.txt before a.txt, y.jpg before x.txt), so the
		// assertions check the screen's own ordering rather than the order of creation.
		phoneFile("Docs/b.txt", 20);
		phoneFile("Docs/a.txt", 10);
		phoneFile("Docs/Sub/c.txt", 30);
		driveFile("files-browse/y.jpg", 20);
		driveFile("files-browse/x.txt", 10);
		driveFile("files-browse/Inner/z.txt", 30);
		openFiles(false);
		assertTrue(names().contains("Docs"));
		open("Docs");
		assertEquals(Arrays.asList("Sub", "a.txt", "b.txt"), names());
		assertEquals("Docs", title());
		open("Sub");
		assertEquals(Arrays.asList("c.txt"), names());
		// The back button returns to Docs, and the same three entries are listed again after the
		// reload.
		click(R.id.img_Back);
		waitLoaded();
		assertEquals(Arrays.asList("Sub", "a.txt", "b.txt"), names());
		// Changing the view swaps the list for a grid under the same id, so list() still finds it;
		// having more than one column is how the grid is told apart.
		click(R.id.img_Option);
		popup(R.string.popup_menu_option_change_view);
		assertTrue(((GridView) list()).getNumColumns() > 1);

		// The Drive tab first lists the drive's volumes, here only sda1; open then walks into it
		// and on into the test's own folder.
		home.findViewById(R.id.txt_Drive).performClick();
		waitLoaded();
		assertEquals(Arrays.asList("sda1"), names());
		open("sda1", "files-browse");
		assertEquals(Arrays.asList("Inner", "x.txt", "y.jpg"), names());
		open("Inner");
		assertEquals(Arrays.asList("z.txt"), names());
		assertEquals("Inner", title());
	}

	@Test
	public void createFoldersOnPhoneAndDrive() throws Exception {
		phoneFile("Docs/a.txt", 10);
		driveFile("files-create/a.txt", 10);
		openFiles(false);
		open("Docs");
		createFolder("Letters");
		createFolder("Bills");
		// Bills is listed before Letters although it was made second, so the new folders are
		// sorted in with the rest, not appended.
		assertEquals(Arrays.asList("Bills", "Letters", "a.txt"), names());
		// The list alone could be stale, so the folder is also checked on the phone's storage.
		assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "Docs/Letters").isDirectory());

		home.findViewById(R.id.txt_Drive).performClick();
		waitLoaded();
		open("sda1", "files-create");
		createFolder("Photos");
		// An empty name is accepted, and the folder is created as "New folder", as the next
		// assertion shows.
		createFolder("");
		assertEquals(Arrays.asList("New folder", "Photos", "a.txt"), names());
		assertTrue(new File(TestNetwork.driveDisk(), "files-create/Photos").isDirectory());
	}

	/**
	 * Opens the create dialog from the action bar, types the name and confirms. waitLoaded then
	 * waits for the folder to reload, so callers can read names() right away.
	 */
	void createFolder(String name) throws Exception {
		click(R.id.img_ActionCreate);
		((EditText) TestApp.dialog().findViewById(R.id.edt_CreateFolder)).setText(name);
		dialogButton(R.string.default_btn_ok);
		waitLoaded();
	}

	@Test
	public void deleteFilesOnPhoneAndDrive() throws Exception {
		TestMediaStore.install();
		// All three photos get the same media-store time, so the Photo group shows them under the
		// single folder opened below.
		TestMediaStore.addPhoto(phoneFile("DCIM/Camera/a.jpg", 10), 1500033600000L);
		TestMediaStore.addPhoto(phoneFile("DCIM/Camera/b.jpg", 10), 1500033600000L);
		TestMediaStore.addPhoto(phoneFile("DCIM/Camera/c.jpg", 10), 1500033600000L);
		driveFile("files-delete/a.txt", 10);
		driveFile("files-delete/b.jpg", 10);
		driveFile("files-delete/Old/c.txt", 10);
		// The app is started here without openFiles, because the test begins in the Photo group
		// rather than in Files.
		home = TestApp.startToHome();
		home.findViewById(R.id.lly_GroupPhoto).performClick();
		waitLoaded();
		open("20170714");
		select("a.jpg", "c.jpg");
		click(R.id.img_ActionDelete);
		dialogButton(R.string.default_btn_ok);
		waitLoaded();
		assertEquals(Arrays.asList("b.jpg"), names());
		// Deleting in the Photo group removes the file from the phone's storage, not only from the
		// list.
		assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/a.jpg").exists());

		home.findViewById(R.id.lly_GroupFile).performClick();
		waitLoaded();
		home.findViewById(R.id.txt_Drive).performClick();
		waitLoaded();
		open("sda1", "files-delete");
		// A folder and a file are deleted together. The folder is removed with its content, since
		// the check below finds files-delete/Old gone.
		select("Old", "b.jpg");
		click(R.id.img_ActionDelete);
		dialogButton(R.string.default_btn_ok);
		waitLoaded();
		assertEquals(Arrays.asList("a.txt"), names());
		assertFalse(new File(TestNetwork.driveDisk(), "files-delete/Old").exists());
	}

	@Test
	public void cancelStopsDeleting() throws Exception {
		phoneFile("Docs/a.txt", 10);
		phoneFile("Docs/b.txt", 10);
		openFiles(false);
		open("Docs");
		// Background tasks are parked in held instead of running, so the delete cannot start
		// before the cancel button is pressed.
		ArrayList<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		select("a.txt", "b.txt");
		click(R.id.img_ActionDelete);
		dialogButton(R.string.default_btn_ok);
		dialogButton(R.string.QSDialog_cancel);
		// The held tasks run only after the cancel. Both files still being listed shows that the
		// cancelled delete removed nothing.
		for (Runnable r : held) r.run();
		waitLoaded();
		assertEquals(Arrays.asList("a.txt", "b.txt"), names());
	}

	@Test
	public void renameOnPhoneAndDrive() throws Exception {
		phoneFile("Docs/a.txt", 10);
		phoneFile("Docs/b.txt", 10);
		driveFile("files-rename/a.txt", 10);
		driveFile("files-rename/Old/c.txt", 10);
		openFiles(false);
		open("Docs");
		rename("a.txt", "z.txt");
		assertEquals(Arrays.asList("b.txt", "z.txt"), names());
		assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "Docs/z.txt").isFile());

		home.findViewById(R.id.txt_Drive).performClick();
		waitLoaded();
		open("sda1", "files-rename");
		// Renaming a folder on the drive moves its content with it, as the check of New/c.txt at
		// the end shows.
		rename("Old", "New");
		assertEquals(Arrays.asList("New", "a.txt"), names());
		// a.txt cannot take the name of the folder New. A toast is shown and the rename dialog
		// stays open, with its field reset to a.txt.
		rename("a.txt", "New");
		assertEquals(home.getString(R.string.toast_rename_exist_name), toast());
		assertEquals("a.txt", ((EditText) TestApp.dialog().findViewById(R.id.edt_Rename)).getText().toString());
		assertTrue(new File(TestNetwork.driveDisk(), "files-rename/New/c.txt").isFile());
	}

	/**
	 * Selects just the named item, picks rename from the option popup, types the new name and
	 * confirms. When a name is refused the dialog stays open, so callers can still reach it
	 * through TestApp.dialog().
	 */
	void rename(String name, String newName) throws Exception {
		select(name);
		click(R.id.img_ActionOption);
		popup(R.string.popup_menu_option_rename);
		((EditText) TestApp.dialog().findViewById(R.id.edt_Rename)).setText(newName);
		dialogButton(R.string.default_btn_ok);
		waitLoaded();
	}

	@Test
	public void searchPhoneAndDriveFolders() throws Exception {
		phoneFile("Docs/plan-a.txt", 10);
		phoneFile("Docs/notes.txt", 10);
		phoneFile("Docs/Plans/x.txt", 10);
		driveFile("files-search/trip.jpg", 10);
		driveFile("files-search/Trips/y.txt", 10);
		driveFile("files-search/home.jpg", 10);
		driveFile("files-search/files-find-a.mp4", 10);
		driveFile("files-search/files-find-b.mp4", 10);
		openFiles(false);
		open("Docs");
		// Matching ignores case and looks at names only. Plans and plan-a.txt match "plan",
		// notes.txt does not, and x.txt inside Plans is not listed.
		search("plan");
		assertEquals(Arrays.asList("Plans", "plan-a.txt"), names());
		// Back leaves the search, and the folder's full list comes back.
		home.onBackPressed();
		waitLoaded();
		assertEquals(Arrays.asList("Plans", "notes.txt", "plan-a.txt"), names());

		home.findViewById(R.id.txt_Drive).performClick();
		waitLoaded();
		open("sda1", "files-search");
		search("trip");
		assertEquals(Arrays.asList("Trips", "trip.jpg"), names());

		home.findViewById(R.id.lly_GroupVideo).performClick();
		waitLoaded();
		// Search works in the Video group as well, where only the two videos whose names hold the
		// key are listed.
		search("files-find");
		assertEquals(Arrays.asList("files-find-a.mp4", "files-find-b.mp4"), names());
	}

	/**
	 * Only the key is typed into the title bar's field; there is no confirm step, and waitLoaded
	 * waits for the list to reload with the results.
	 */
	void search(String key) throws Exception {
		click(R.id.img_Search);
		((EditText) home.findViewById(R.id.com_TitleBar).findViewById(R.id.edt_SearchKey)).setText(key);
		waitLoaded();
	}

	@Test
	public void sortAndFilterPhoneAndDriveFolders() throws Exception {
		TestMediaStore.install();
		// Worked order for the descending time sort below: 1577836800000 (new.mp3) > 1546300800000
		// (also.mp3) > 1420070400000 (mid.txt) > 1262304000000 (old.jpg). mid.txt has no
		// media-store entry, only a file time.
		TestMediaStore.addPhoto(phoneFile("Docs/old.jpg", 10), 1262304000000L);
		phoneFile("Docs/mid.txt", 10).setLastModified(1420070400000L);
		song(phoneFile("Docs/also.mp3", 10), 1546300800000L);
		song(phoneFile("Docs/new.mp3", 10), 1577836800000L);
		TestMediaStore.addVideo(phoneFile("Movies/short.mp4", 10), 1500000000000L, 3000);
		TestMediaStore.addVideo(phoneFile("Movies/long.mp4", 10), 1500000000000L, 9000);
		driveFile("files-sort/a.mp3", 10);
		driveFile("files-sort/b.txt", 40);
		driveFile("files-sort/c.jpg", 30);
		driveFile("files-sort/d.jpg", 20);
		openFiles(false);
		open("Docs");
		sort(R.string.popup_menu_sort_by_time, R.id.lly_Descend);
		assertEquals(Arrays.asList("new.mp3", "also.mp3", "mid.txt", "old.jpg"), names());
		// The audio filter keeps the two mp3 files, still in the time order chosen before.
		filter(R.string.popup_menu_filter_by_audio);
		assertEquals(Arrays.asList("new.mp3", "also.mp3"), names());

		home.findViewById(R.id.txt_Drive).performClick();
		waitLoaded();
		open("sda1", "files-sort");
		// The filter is reset to all, so that all four drive files take part in the size sort.
		filter(R.string.popup_menu_filter_by_all);
		sort(R.string.popup_menu_sort_by_size, R.id.lly_Descend);
		// Descending by size: b.txt 40, c.jpg 30, d.jpg 20, a.mp3 10 bytes.
		assertEquals(Arrays.asList("b.txt", "c.jpg", "d.jpg", "a.mp3"), names());
		filter(R.string.popup_menu_filter_by_photo);
		// The photo filter keeps only the two jpg files, still in size order.
		assertEquals(Arrays.asList("c.jpg", "d.jpg"), names());

		home.findViewById(R.id.lly_GroupVideo).performClick();
		waitLoaded();
		home.findViewById(R.id.txt_Local).performClick();
		waitLoaded();
		click(R.id.img_Option);
		popup(R.string.popup_menu_option_sort);
		// The sort here is picked from the option menu's list dialog, by the row at index 3,
		// rather than from the sort action's popup.
		TestApp.dialog().getListView().performItemClick(null, 3, 0);
		waitLoaded();
		assertEquals(Arrays.asList("long.mp4", "short.mp4"), names());
	}

	/** A song the phone's media store knows, last changed at the time given. */
	static void song(File file, long modifiedMs) {
		file.setLastModified(modifiedMs);
		TestMediaStore.addSong(file, file.getName(), "Artist", "Album", 1000);
	}

	/**
	 * The first tap opens the sort menu and picks the field. A second tap opens it again so the
	 * direction row, such as lly_Descend, can be clicked by id in the latest popup window.
	 */
	void sort(int by, int dir) throws Exception {
		click(R.id.img_ActionSort);
		popup(by);
		click(R.id.img_ActionSort);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(dir).performClick();
		waitLoaded();
	}

	void filter(int by) throws Exception {
		click(R.id.img_ActionFilter);
		popup(by);
		waitLoaded();
	}

	@Test
	public void openDocumentsAndStreamMediaInOtherApps() throws Exception {
		// Two viewers are registered: a reader for text/plain file URIs and a player for video/mp4
		// http URIs. The viewer that gets started shows how the app handed each file over.
		ComponentName reader = app("test.reader", "text/plain", "file");
		ComponentName player = app("test.player", "video/mp4", "http");
		phoneFile("Docs/notes.txt", 10);
		phoneFile("Docs/todo.txt", 10);
		driveFile("files-open/report.txt", 12);
		driveFile("files-open/movie.mp4", 20);
		openFiles(false);
		open("Docs");
		// A text file on the phone is handed over directly, by its own path on storage.
		Intent opened = started(() -> list().performItemClick(null, position("todo.txt"), 0));
		assertEquals(reader, opened.getComponent());
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("text/plain", opened.getType());
		assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), "Docs/todo.txt").getPath(), opened.getData().getPath());

		home.findViewById(R.id.txt_Drive).performClick();
		waitLoaded();
		open("sda1", "files-open");
		// A drive file is first copied to the phone, under WiFiDAS/.OpenIn; the 12-byte length
		// confirms the copy is of report.txt.
		opened = started(() -> list().performItemClick(null, position("report.txt"), 0));
		assertEquals(reader, opened.getComponent());
		assertEquals(12, new File(opened.getData().getPath()).length());
		assertTrue(opened.getData().getPath().contains("/WiFiDAS/.OpenIn/"));

		// Opened from the action bar, the movie is not copied: it is passed as an http URL on the
		// drive's address, which only the player's filter accepts.
		select("movie.mp4");
		opened = started(() -> view(R.id.img_ActionOpen).performClick());
		assertEquals(player, opened.getComponent());
		assertTrue(opened.getDataString(), opened.getDataString().startsWith("http://" + TestNetwork.DRIVE_IP + "/qwapi.fcgi?function=DownloadByID&"));
		assertEquals("video/mp4", opened.getType());
	}

	@Test
	public void installApksFromPhoneAndDrive() throws Exception {
		phoneFile("Apps/game.apk", 30);
		phoneFile("Apps/tool.apk", 40);
		driveFile("files-apk/maps.apk", 50);
		openFiles(false);
		open("Apps");
		// The size, 40 and not 30, shows that tool.apk was the file handed to the installer.
		Intent install = started(() -> list().performItemClick(null, position("tool.apk"), 0));
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(40, new File(install.getData().getPath()).length());

		home.findViewById(R.id.txt_Drive).performClick();
		waitLoaded();
		open("sda1", "files-apk");
		// As with opening documents, a drive apk is copied to the phone first, here under
		// WiFiDAS/.Cache, before the install intent is started.
		install = started(() -> list().performItemClick(null, position("maps.apk"), 0));
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(50, new File(install.getData().getPath()).length());
		assertTrue(install.getData().getPath().contains("/WiFiDAS/.Cache/"));
	}

	/** Another app on the phone that views files of this type from this scheme. */
	static ComponentName app(String pkg, String type, String scheme) throws Exception {
		// The activity and its filter are added to Robolectric's package manager, so an
		// ACTION_VIEW intent for this type and scheme resolves to it.
		ComponentName activity = new ComponentName(pkg, pkg + ".View");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(activity);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataType(type);
		filter.addDataScheme(scheme);
		pm.addIntentFilterForActivity(activity, filter);
		return activity;
	}

	/** Does what the user does, then waits for the app to start an activity of another app; returns its intent. */
	Intent started(Runnable action) throws Exception {
		// The action runs first. Drive files are copied in the background, so the started activity
		// is polled for up to 15000 ms. get then takes it off the queue, so the next call sees
		// only a later start.
		action.run();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		assertTrue("nothing started", TestNetwork.waitFor(() -> app.peekNextStartedActivity() != null, 15000));
		return app.getNextStartedActivity();
	}

	@Test
	public void namesTheCodeRefuses() throws Exception {
		phoneFile("Docs/a.txt", 10);
		phoneFile("Docs/b.txt", 10);
		openFiles(false);
		open("Docs");
		// A colon in a folder name is refused with a toast, and the create dialog stays on screen
		// for another try.
		createFolder("a:b");
		assertEquals(home.getString(R.string.toast_name_character_failed), toast());
		assertTrue(TestApp.dialog().findViewById(R.id.edt_CreateFolder).isShown());
		dialogButton(R.string.default_btn_cancel);
		// Renaming is refused both for an empty name and for the name of a file already there.
		// Cancelling leaves both files as they were.
		rename("a.txt", "");
		assertEquals(home.getString(R.string.toast_rename_input_the_name), toast());
		((EditText) TestApp.dialog().findViewById(R.id.edt_Rename)).setText("b.txt");
		dialogButton(R.string.default_btn_ok);
		assertEquals(home.getString(R.string.toast_rename_exist_name), toast());
		dialogButton(R.string.default_btn_cancel);
		assertEquals(Arrays.asList("a.txt", "b.txt"), names());

		home.findViewById(R.id.txt_Drive).performClick();
		waitLoaded();
		// At the drive's top level, where only sda1 is listed, creating a folder is refused with a
		// toast before any dialog opens.
		click(R.id.img_ActionCreate);
		assertEquals(home.getString(R.string.toast_cannot_create_folder_in_here), toast());
		assertNull(TestApp.dialog());
	}

	@Test
	public void pasteIsRefusedWhereACopyWouldLandOnItself() throws Exception {
		phoneFile("Docs/Trip/Day1/a.txt", 10);
		phoneFile("Docs/Other/b.txt", 10);
		driveFile("files-paste/Work/Jan/c.txt", 10);
		driveFile("files-paste/Other/d.txt", 10);
		openFiles(false);
		open("Docs");
		// Once Trip is copied, paste is off in Docs, where Trip already is, and in Trip and Day1,
		// where the copy would land inside itself.
		select("Trip");
		click(R.id.img_ActionCopy);
		assertFalse(view(R.id.img_ActionPaste).isEnabled());
		open("Trip");
		assertFalse(view(R.id.img_ActionPaste).isEnabled());
		open("Day1");
		assertFalse(view(R.id.img_ActionPaste).isEnabled());

		home.findViewById(R.id.txt_Drive).performClick();
		waitLoaded();
		open("sda1", "files-paste");
		// The Trip copy taken on the phone may still be pasted into a folder on the drive.
		assertTrue(view(R.id.img_ActionPaste).isEnabled());
		select("Work");
		click(R.id.img_ActionCopy);
		assertFalse(view(R.id.img_ActionPaste).isEnabled());
		open("Work", "Jan");
		assertFalse(view(R.id.img_ActionPaste).isEnabled());
		// Two steps back lead from Jan to files-paste. Other is neither Work nor inside it, so
		// paste is allowed there.
		click(R.id.img_Back);
		waitLoaded();
		click(R.id.img_Back);
		waitLoaded();
		open("Other");
		assertTrue(view(R.id.img_ActionPaste).isEnabled());
	}
}
