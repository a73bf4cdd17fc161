/*
 * Registers one drive through MediaContentProviderUtil, reads the register list back and checks
 * its IP, MAC and SSID, then deletes it and expects the list to be empty.
 */
package jp.belviren.ministationair2.data.provider;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.SparseIntArray;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.belviren.ministationair2.data.model.DiscoveryData;

/** The register table through MediaContentProvider, which the manifest registers. */
@RunWith(RobolectricTestRunner.class)
public class MediaContentProviderTest {

	@Test
	public void registersReadsAndForgetsADrive() {
		Context context = RuntimeEnvironment.getApplication();
		MediaContentProviderUtil util = new MediaContentProviderUtil();
		DiscoveryData drive = new DiscoveryData("10.253.0.2", "02:00:00:00:00:01", "TEST-DRIVE", "1.3.7");

		util.insertDiscoveryData2DB(context, drive);
		ArrayList<DiscoveryData> list = util.getRegisterDataFormQueryDB(context);
		assertEquals(1, list.size());
		assertEquals("10.253.0.2", list.get(0).getDeviceIP());
		assertEquals("02:00:00:00:00:01", list.get(0).getMACAddress());
		assertEquals("TEST-DRIVE", list.get(0).getSSID());

		SparseIntArray selected = new SparseIntArray();
		// The selection maps position 0 to the drive's MAC id, and the delete uses that id to
		// choose the row to remove.
		selected.put(0, drive.getMACID());
		util.deleteDiscoveryDataFromDB(context, selected);
		assertEquals(0, util.getRegisterDataFormQueryDB(context).size());
	}
}
