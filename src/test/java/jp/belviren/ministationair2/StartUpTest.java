package jp.belviren.ministationair2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.belviren.ministationair2.global.GlobalVariables;

/** Start-up jobs 1-6 (JOBS.md), from the app's launcher entry against the stand-in drive. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	@After
	public void tearDown() {
		TestApp.finish();
	}

	static File phoneFile(String path, int size) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
		return file;
	}

	@Test
	public void localLibraryIsBuiltAtStart() throws Exception {
		TestMediaStore.install();
		TestMediaStore.addPhoto(phoneFile("DCIM/Camera/a.jpg", 100), 1600000000000L);
		TestMediaStore.addPhoto(phoneFile("DCIM/Camera/b.jpg", 200), 1600100000000L);
		HomeActivity home = TestApp.startToHome();
		assertTrue(GlobalVariables.mbDriveIsConnected);
		AdapterView<?> list = (AdapterView<?>) home.findViewById(R.id.fly_Container).findViewById(R.id.grid_List);
		assertTrue(TestNetwork.waitFor(() -> list.getCount() > 0, 5000));
		assertEquals(2, list.getCount());
	}
}
