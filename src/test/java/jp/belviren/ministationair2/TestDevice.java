package jp.belviren.ministationair2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Environment;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The phone as Android would have it when the app's process starts: storage mounted (its free
 * space that of the folder it is in), the media store (TestMediaStore), the manifest's content
 * providers created (Robolectric makes them only on first use), and Wi-Fi on the test network.
 */
public class TestDevice {
	public static void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File storage = Environment.getExternalStorageDirectory();
		// StatFs takes block counts as int, so the folder's real byte counts are divided by
		// BLOCK_SIZE and capped at Integer.MAX_VALUE; a disk with more blocks than that reads as
		// full-sized, not negative.
		ShadowStatFs.registerStats(storage, (int) Math.min(Integer.MAX_VALUE, storage.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
				(int) Math.min(Integer.MAX_VALUE, storage.getFreeSpace() / ShadowStatFs.BLOCK_SIZE),
				(int) Math.min(Integer.MAX_VALUE, storage.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
		TestMediaStore.install();
		Context context = RuntimeEnvironment.getApplication();
		ProviderInfo[] providers = context.getPackageManager()
				.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
		// Acquiring a client makes Robolectric create each provider now, so its onCreate has run
		// before the app's first query.
		for (ProviderInfo provider : providers) {
			context.getContentResolver().acquireContentProviderClient(provider.authority);
		}
		TestNetwork.setUp();
	}
}
