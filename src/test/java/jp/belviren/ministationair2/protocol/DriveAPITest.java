/*
 * Checks DriveAPI and the helpers the app uses with it against the drive that TestNetwork
 * provides. setUp points the static drive IP and internal storage path at the test environment. It
 * then builds a DriveAPI whose error callback records every code into a shared list. Each test
 * starts a session before calling drive functions. File ids come from downloading the drive's FILE
 * database as a tar, unpacking it into WiFiDAS and querying the SQLite file inside, and downloads
 * are read back through plain URL streams.
 */
package jp.belviren.ministationair2.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.TestNetwork;
import jp.belviren.ministationair2.data.model.DiscoveryData;
import jp.belviren.ministationair2.data.provider.MediaContentProviderUtil;
import jp.belviren.ministationair2.file.manager.UploadMultiPartEntity;
import jp.belviren.ministationair2.global.DiscoveryAPI;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.LocalAPI;

/** DriveAPI as the app calls it, against the stand-in drive on the test network. */
@RunWith(RobolectricTestRunner.class)
public class DriveAPITest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Collects the codes passed to errorCallback, in arrival order; it is synchronized so it can
	 * be added to from whatever thread the callback runs on.
	 */
	private final List<Integer> errors = Collections.synchronizedList(new ArrayList<Integer>());
	private DriveAPI driveAPI;

	@Before
	public void setUp() {
		TestNetwork.setUp();
		// These globals are static and outlive a test, so they are set again before each test
		// builds its DriveAPI.
		GlobalVariables.msDriveIP = TestNetwork.DRIVE_IP;
		GlobalVariables.msAndroidInternalPath = context.getFilesDir().getAbsolutePath();
		// driveFileId writes and unpacks the database tar here, so the folder must exist
		// beforehand.
		new File(GlobalVariables.msAndroidInternalPath, "WiFiDAS").mkdirs();
		driveAPI = new DriveAPI(new ProtocolHandlerInterface() {
			public void successCallback(int action) { }
			public void errorCallback(int code) { errors.add(code); }
		});
	}

	@Test
	public void discoveryFindsTheDrive() {
		ArrayList<DiscoveryData> list = new DiscoveryAPI().getUDPList(context);
		assertEquals(1, list.size());
		assertEquals(TestNetwork.DRIVE_IP, list.get(0).getDeviceIP());
		assertEquals(TestNetwork.DRIVE_MAC.toUpperCase(), list.get(0).getMACAddress());
		assertEquals(TestNetwork.DRIVE_SSID, list.get(0).getSSID());
		assertEquals("1.3.7", list.get(0).getFWVersion());
	}

	@Test
	public void sessionAndSystemInfo() {
		// Clearing the id first means the check after startSession proves that the call itself
		// stored a new one.
		GlobalVariables.msDriveSessionID = "";
		assertTrue(driveAPI.startSession(false));
		assertFalse(GlobalVariables.msDriveSessionID.isEmpty());
		assertTrue(driveAPI.getSystemInfo());
		assertEquals(1, GlobalVariables.malDriveDiskInfo.size());
		assertEquals(TestNetwork.DRIVE_MOUNT, GlobalVariables.malDriveDiskInfo.get(0).getMountPoint());
		assertTrue(GlobalVariables.malDriveDiskInfo.get(0).getFreeSizeLong() > 0);
		assertEquals("1.3.7", GlobalVariables.msDriveFWVersion);
		assertEquals("80", GlobalVariables.mbiDriveBattery.getBattery());
	}

	@Test
	public void uploadedFileIsInTheFileDatabaseAndDownloads() throws Exception {
		assertTrue(driveAPI.startSession(false));
		File local = new File(context.getFilesDir(), "upload me.txt");
		byte[] bytes = "bytes of the uploaded file".getBytes("UTF-8");
		FileOutputStream out = new FileOutputStream(local);
		out.write(bytes);
		out.close();

		// as TransferService.uploadFiles sends it
		HttpParams params = new BasicHttpParams();
		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		DefaultHttpClient client = new DefaultHttpClient(params);
		// The folder name holds a space to exercise URL encoding; lastModified is in milliseconds
		// and the URL takes seconds, so 1700000000123 becomes "1700000000".
		HttpPost post = new HttpPost(driveAPI.getUploadURL(new LocalAPI().urlEncode(TestNetwork.DRIVE_MOUNT + "/up load"),
				String.valueOf(local.lastModified() / 1000), "0"));
		UploadMultiPartEntity entity = new UploadMultiPartEntity(new UploadMultiPartEntity.ProgressListener() {
			public void getTransferred(long number) { }
		});
		entity.addPart("file", new FileBody(local, local.getName(), "application/octet-stream", "UTF-8"));
		post.setEntity(entity);
		// Status 200 is the drive accepting the multipart body; shutting the manager down
		// afterwards releases the client's connections.
		assertEquals(200, client.execute(post).getStatusLine().getStatusCode());
		client.getConnectionManager().shutdown();

		// The file is looked up by its folder's name "up load" together with its own name, then
		// downloaded by id and compared byte for byte.
		int id = driveFileId("up load", "upload me.txt");
		assertArrayEquals(bytes, read(DriveAPI.getDownloadURLById(id, GlobalVariables.FileType.DOCUMENT.getValue())));
	}

	@Test
	public void renameToAnExistingNameGives12() throws Exception {
		File folder = new File(TestNetwork.driveDisk(), "renametest");
		folder.mkdirs();
		new FileOutputStream(new File(folder, "a.txt")).close();
		new FileOutputStream(new File(folder, "b.txt")).close();
		assertTrue(driveAPI.startSession(false));
		int id = driveFileId("renametest", "a.txt");

		// Renaming onto the existing b.txt must give 12 and leave the file alone; a free name
		// gives 0 and the file on disk moves from a.txt to c.txt.
		assertEquals(12, driveAPI.renameContentById(id, GlobalVariables.FileType.DOCUMENT.getValue(), "b.txt"));
		assertEquals(0, driveAPI.renameContentById(id, GlobalVariables.FileType.DOCUMENT.getValue(), "c.txt"));
		assertTrue(new File(folder, "c.txt").exists());
		assertFalse(new File(folder, "a.txt").exists());
	}

	@Test
	public void driveErrorReachesErrorCallback() throws Exception {
		new File(TestNetwork.driveDisk(), "errortest").mkdirs();
		assertTrue(driveAPI.startSession(false));

		// The folder already exists, so createFolder returns false and errorCallback receives 12,
		// and only 12.
		assertFalse(driveAPI.createFolder(TestNetwork.DRIVE_MOUNT, "errortest"));
		assertEquals(Collections.singletonList(12), errors);

		// The toast is checked by polling for up to 5000 ms rather than once, so errorCodeProcess
		// may show it later.
		driveAPI.errorCodeProcess(context, 12);
		assertTrue(TestNetwork.waitFor(() -> context.getString(R.string.toast_error_code_content_already_exists)
				.equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	// the id of a file in the FILE database, downloaded and untarred as FileFragment does
	private int driveFileId(String folder, String name) {
		String dir = GlobalVariables.msAndroidInternalPath + "/WiFiDAS";
		// The tar is unpacked into the same directory, which is where the qwifi_other.sqlite
		// opened below comes from.
		String tar = dir + "/qwifi_all.tar";
		assertTrue(new MediaContentProviderUtil().downloadDriveDB(context,
				driveAPI.getDownloadDBURL(GlobalVariables.DBType.FILE, 0, 0), tar));
		assertTrue(new LocalAPI().unTarFile(tar, dir));

		SQLiteDatabase db = SQLiteDatabase.openDatabase(dir + "/qwifi_other.sqlite", null, SQLiteDatabase.OPEN_READONLY);
		// The query matches only folder and file names, not full paths, so a test must use a
		// folder name no other content shares; moveToFirst fails the test when no row matches.
		Cursor cursor = db.rawQuery("SELECT file_id FROM other_table INNER JOIN folder_table"
				+ " ON other_table.folder_id = folder_table.folder_id WHERE folder_name = ? AND file_name = ?",
				new String[] { folder, name });
		assertTrue(cursor.moveToFirst());
		int id = cursor.getInt(0);
		cursor.close();
		db.close();
		return id;
	}

	private static byte[] read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		// The loop ends when read returns -1 at end of stream; 4096 is only the chunk size, and
		// files of any length are appended whole.
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		return out.toByteArray();
	}
}
