package jp.belviren.ministationair2.photo;

import static jp.belviren.ministationair2.TestApp.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowViewGroup;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import jp.belviren.ministationair2.HomeActivity;
import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.TestApp;
import jp.belviren.ministationair2.TestMediaStore;
import jp.belviren.ministationair2.TestNetwork;
import jp.belviren.ministationair2.component.wheelview.WheelView;
import jp.belviren.ministationair2.data.model.PAlbumData;
import jp.belviren.ministationair2.photo.player.PhotoPlayer;
import jp.belviren.ministationair2.photo.player.PhotoSlideShow;

/**
 * Photos, from the app's start, on the phone's photos (media store rows) and
 * the drive's (files in the stand-in's folder). Each photo has its own width, which tells which
 * one a screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoTest.RealViewAnimator.class)
public class PhotoTest {
	/**
	 * Robolectric's ViewAnimator shadow keeps the shown child in a field of its own, which the real
	 * ViewSwitcher.getNextView (used by ImageSwitcher) does not read; this shadow leaves ViewAnimator
	 * as Android has it, so the slide show's switcher shows what it is given.
	 */
	@Implements(ViewAnimator.class)
	public static class RealViewAnimator extends ShadowViewGroup {
	}

	// noon UTC, so the day is the same in any time zone the app or the stand-in runs in
	static final long DAY1 = 1000036800000L, DAY2 = DAY1 + 86400000L;
	/**
	 * DAY1 and DAY2 as the app titles their albums.
	 */
	static final String TITLE1 = "2001/09/09", TITLE2 = "2001/09/10";
	/**
	 * ph-a.jpg is 1200 wide; shown at a quarter, that is 300.
	 */
	static final int A = 300;

	@After
	public void tearDown() {
		// Clears what tests leave on the shared drive folder, so the next test lists the same
		// photos.
		TestApp.finish();
		deleteAll(driveFolder());
		new File(TestNetwork.driveDisk(), "upload/ph-a.jpg").delete();
	}

	static File driveFolder() {
		return new File(TestNetwork.driveDisk(), "photo-test");
	}

	static void deleteAll(File file) {
		File[] files = file.listFiles();
		// Children first, since File.delete fails on a folder that is not empty.
		if (files != null) for (File f : files) deleteAll(f);
		file.delete();
	}

	/** A real JPEG of the given width (4:3), its time set to the given day. */
	static File jpeg(File file, int width, long timeMs) throws Exception {
		file.getParentFile().mkdirs();
		// Height is 3/4 of the width: 1200 gives 900, 44 gives 33.
		Bitmap bitmap = Bitmap.createBitmap(width, width * 3 / 4, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The drive groups photos by this time; the phone by the datetaken column.
		file.setLastModified(timeMs);
		return file;
	}

	/**
	 * Phone: a and b (44) on day 1, c (56) on day 2; drive: x (64) on day 1, y (72) and z (80) on
	 * day 2. a is larger than the screen: the app shows it at a quarter, 300 wide (A).
	 */
	static HomeActivity startWithPhotos() throws Exception {
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		TestMediaStore.install();
		// Replaces TestDevice's numbers with fixed ones: 50000 blocks free.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);   // the phone's free space
		TestMediaStore.addPhoto(jpeg(new File(dcim, "ph-a.jpg"), 1200, DAY1), DAY1);
		// One minute after ph-a.jpg, so a comes before b within the day.
		TestMediaStore.addPhoto(jpeg(new File(dcim, "ph-b.jpg"), 44, DAY1), DAY1 + 60000);
		TestMediaStore.addPhoto(jpeg(new File(dcim, "ph-c.jpg"), 56, DAY2), DAY2);
		jpeg(new File(driveFolder(), "x.jpg"), 64, DAY1);
		jpeg(new File(driveFolder(), "y.jpg"), 72, DAY2);
		jpeg(new File(driveFolder(), "z.jpg"), 80, DAY2 + 60000);
		HomeActivity home = TestApp.startToHome();
		home.findViewById(R.id.lly_GroupPhoto).performClick();
		return home;
	}


	/** Opens the day album of that title (yyyy/mm/dd) and checks it holds count photos. */
	static AdapterView<?> openAlbum(HomeActivity home, String title, int count) throws Exception {
		// An array so the lambda can set it.
		int[] at = { -1 };
		assertTrue(TestNetwork.waitFor(() -> {
			AdapterView<?> albums = list(home);
			for (int i = 0; albums != null && i < albums.getCount(); i++) {
				// Album titles are stored without slashes: "2001/09/09" is "20010909".
				if (((PAlbumData) albums.getItemAtPosition(i)).getTitle().equals(title.replace("/", ""))) at[0] = i;
			}
			return at[0] >= 0;
		}, 10000));
		// The cell is built from the adapter, since the list may not have laid it out.
		View cell = list(home).getAdapter().getView(at[0], null, list(home));
		assertEquals(title + " (" + count + ")", ((TextView) cell.findViewById(R.id.txt_TitleName)).getText().toString());
		list(home).performItemClick(null, at[0], at[0]);
		// Also waiting for a PhotoAdapter keeps the list of albums from passing when it has count
		// rows.
		assertTrue(TestNetwork.waitFor(() -> list(home).getCount() == count && list(home).getAdapter() instanceof PhotoAdapter, 10000));
		assertEquals(title, ((TextView) home.findViewById(R.id.txt_TitleName)).getText().toString());
		return list(home);
	}

	/** Once the player (or slide show) has closed: from the phone's album back to the list, then the drive's album of TITLE2. */
	static void openDriveAlbumAfterPlayer(HomeActivity home) throws Exception {
		// Waits until the home screen is in front again.
		TestApp.runUntil(HomeActivity.class, null, 5000);
		home.onBackPressed();
		home.findViewById(R.id.txt_Drive).performClick();
		openAlbum(home, TITLE2, 2);
	}

	/** Taps a photo of the open album and waits for the full-screen player. */
	static PhotoPlayer play(HomeActivity home, int position) throws Exception {
		list(home).performItemClick(null, position, position);
		return TestApp.runUntil(PhotoPlayer.class, null, 5000);
	}

	/** The player's title reads index / count and its page shows the photo of that width, the loading ring gone. */
	static void showsPhoto(PhotoPlayer player, String title, int width) throws Exception {
		ViewPager pager = (ViewPager) player.findViewById(R.id.vp_ViewPager);
		assertTrue(TestNetwork.waitFor(() -> {
			ImageView page = (ImageView) pager.findViewWithTag("PAGE_VIEW_TAG" + pager.getCurrentItem());
			View ring = pager.findViewWithTag("PAGE_VIEW_PROGRESS_TAG" + pager.getCurrentItem());
			return page != null && page.getVisibility() == View.VISIBLE && page.getDrawable() != null
					&& page.getDrawable().getIntrinsicWidth() == width && ring.getVisibility() != View.VISIBLE;
		}, 10000));
		assertEquals(title, ((TextView) player.findViewById(R.id.txt_PlayerTitle)).getText().toString());
	}

	static long touchTime, downTime;

	/** One touch event on the player's screen, 50 ms after the last. */
	static void touch(PhotoPlayer player, int action, float x, float y) {
		// Each event is at least 50 ms after the last, even when the clock has not moved.
		touchTime = Math.max(touchTime, SystemClock.uptimeMillis()) + 50;
		// Every event of one gesture carries its ACTION_DOWN time.
		if (action == MotionEvent.ACTION_DOWN) downTime = touchTime;
		player.dispatchTouchEvent(MotionEvent.obtain(downTime, touchTime, action, x, y, 0));
	}

	/** A finger drawn from right to left (dx < 0) or back across the middle of the screen. */
	static void swipe(PhotoPlayer player, int dx) throws Exception {
		// Centred on x 160: dx -280 runs from 300 to 20.
		float x = 160 - dx / 2, y = 240;
		touch(player, MotionEvent.ACTION_DOWN, x, y);
		// Ten moves of a tenth of dx each.
		for (int i = 1; i <= 10; i++) touch(player, MotionEvent.ACTION_MOVE, x + dx * i / 10, y);
		touch(player, MotionEvent.ACTION_UP, x + dx, y);
		TestApp.run(100);
	}

	/** Two taps in the middle: the photo zooms in a step, or back out at its largest. */
	static void doubleTap(PhotoPlayer player) throws Exception {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));   // the page has settled
		for (int i = 0; i < 2; i++) {
			touch(player, MotionEvent.ACTION_DOWN, 160, 240);
			touch(player, MotionEvent.ACTION_UP, 160, 240);
		}
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));   // the zoom's animation
	}

	@Test
	public void browsePhotosByDay() throws Exception {
		HomeActivity home = startWithPhotos();
		openAlbum(home, TITLE1, 2);
		home.onBackPressed();
		openAlbum(home, TITLE2, 1);
		home.onBackPressed();
		home.findViewById(R.id.txt_Drive).performClick();
		openAlbum(home, TITLE2, 2);
		home.onBackPressed();
		openAlbum(home, TITLE1, 1);
	}

	@Test
	public void viewPhotosFullScreen() throws Exception {
		HomeActivity home = startWithPhotos();
		openAlbum(home, TITLE1, 2);
		PhotoPlayer player = play(home, 0);
		showsPhoto(player, "1 / 2", A);
		swipe(player, -280);   // a swipe turns the page
		showsPhoto(player, "2 / 2", 44);
		swipe(player, 280);
		showsPhoto(player, "1 / 2", A);
		doubleTap(player);   // zoomed in, a swipe moves the photo, not the page
		ImageViewTouch photo = (ImageViewTouch) player.findViewById(R.id.vp_ViewPager).findViewWithTag("PAGE_VIEW_TAG0");
		// A scale above 1 shows the double tap zoomed.
		assertTrue(photo.getScale() > 1);
		swipe(player, -280);
		// The page stays on the first photo.
		showsPhoto(player, "1 / 2", A);
		player.findViewById(R.id.img_PhotoNext).performClick();
		showsPhoto(player, "2 / 2", 44);
		player.findViewById(R.id.img_PhotoNext).performClick();   // past the last: the first
		showsPhoto(player, "1 / 2", A);
		player.findViewById(R.id.img_PhotoBackICON).performClick();
		openDriveAlbumAfterPlayer(home);
		player = play(home, 1);
		showsPhoto(player, "2 / 2", 80);
		player.findViewById(R.id.img_PhotoPrevious).performClick();
		showsPhoto(player, "1 / 2", 72);
		// drive photos come down to the cache folder and are gone once decoded
		assertEquals(0, new File(Environment.getExternalStorageDirectory(), "WiFiDAS/.Cache").list().length);
	}

	/**
	 * Lets the slide show's clock run in steps of STEP ms until it shows the title and the photo of
	 * that width; returns the clock then.
	 */
	static long slides(PhotoSlideShow show, String title, int width) throws Exception {
		ImageSwitcher switcher = (ImageSwitcher) show.findViewById(R.id.img_Switcher);
		TextView text = (TextView) show.findViewById(R.id.txt_PlayerTitle);
		// At most 200 steps, 50 s of the looper's clock.
		for (int i = 0; i < 200; i++) {
			// Always false, so this waits the full 20 ms while running posts, giving the decoding
			// threads time.
			TestNetwork.waitFor(() -> false, 20);
			ImageView now = (ImageView) switcher.getCurrentView();
			if (now.getDrawable() != null && now.getDrawable().getIntrinsicWidth() == width && text.getText().toString().equals(title)) {
				// The looper's clock, which idleFor moves on by STEP each round.
				return SystemClock.uptimeMillis();
			}
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(STEP));
		}
		throw new AssertionError("no " + title + " of width " + width + "; shows " + text.getText());
	}

	static final int STEP = 250;

	@Test
	public void slideShow() throws Exception {
		HomeActivity home = startWithPhotos();
		openAlbum(home, TITLE1, 2);
		PhotoPlayer player = play(home, 1);
		showsPhoto(player, "2 / 2", 44);
		player.findViewById(R.id.img_PhotoPlayPause).performClick();
		PhotoSlideShow show = TestApp.runUntil(PhotoSlideShow.class, null, 5000);
		long first = slides(show, "2 / 2", 44);
		long second = slides(show, "1 / 2", A);
		// Measured in steps of STEP, so within STEP of 2000 ms.
		assertTrue(second - first > 2000 - STEP && second - first < 2000 + STEP);   // the default interval
		slides(show, "2 / 2", 44);
		show.onBackPressed();
		openDriveAlbumAfterPlayer(home);
		player = play(home, 0);
		showsPhoto(player, "1 / 2", 72);
		player.findViewById(R.id.img_PhotoPlayPause).performClick();
		show = TestApp.runUntil(PhotoSlideShow.class, null, 5000);
		slides(show, "1 / 2", 72);
		slides(show, "2 / 2", 80);
	}

	/** Drags the wheel of the dialog showing now, a pixel at a time, until it stands on item; then Select. */
	static void pick(int item) throws Exception {
		AlertDialog dialog = TestApp.dialog();
		WheelView wheel = (WheelView) dialog.findViewById(R.id.wlv_Interval);
		assertTrue(TestNetwork.waitFor(() -> wheel.getHeight() > 0, 2000));
		// Starting at the middle, the finger goes up a pixel per move.
		int y = wheel.getHeight() / 2;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		// At most 1000 moves before the check below fails.
		for (int i = 0; i < 1000 && wheel.getCurrentItem() != item; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, --y, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
		assertEquals(item, wheel.getCurrentItem());
		// The negative button is Select in this dialog.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestApp.run(100);
	}

	@Test
	public void slideShowIntervalAndEffect() throws Exception {
		HomeActivity home = startWithPhotos();
		home.findViewById(R.id.lly_GroupSetting).performClick();
		TestApp.run(300);
		TextView interval = (TextView) home.findViewById(R.id.txt_SlideshowIntervel);
		TextView effect = (TextView) home.findViewById(R.id.txt_SlideshowEffect);
		assertEquals("2 seconds", interval.getText().toString());
		assertEquals("Fade in", effect.getText().toString());
		home.findViewById(R.id.lly_SlideshowInterval).performClick();
		pick(1);   // 2, 3, 5, 10 s
		home.findViewById(R.id.lly_SlideshowEffect).performClick();
		pick(2);   // fade, from right, from left, from top, from bottom
		assertEquals("3 seconds", interval.getText().toString());
		assertEquals("Slide in from left", effect.getText().toString());
		home.findViewById(R.id.lly_GroupPhoto).performClick();
		TestApp.run(300);
		SharedPreferences saved = home.getSharedPreferences("SAVE_PREF_SETTING", 0);
		// The interval is saved in milliseconds, the effect as its index.
		assertEquals(3000, saved.getInt("SAVE_PREF_SLIDESHOW_INTERVAL_TIME", 0));
		assertEquals(2, saved.getInt("SAVE_PREF_SLIDESHOW_MODE", 0));

		openAlbum(home, TITLE1, 2);
		PhotoPlayer player = play(home, 0);
		showsPhoto(player, "1 / 2", A);
		player.findViewById(R.id.img_PhotoPlayPause).performClick();
		PhotoSlideShow show = TestApp.runUntil(PhotoSlideShow.class, null, 5000);
		long first = slides(show, "1 / 2", A);
		long second = slides(show, "2 / 2", 44);
		assertTrue(second - first > 3000 - STEP && second - first < 3000 + STEP);
		// the next photo comes in from the left: at its start it stands one width to the left
		Animation in = ((ImageSwitcher) show.findViewById(R.id.img_Switcher)).getInAnimation();
		// A 100-wide view, so one width to the left is -100.
		in.initialize(100, 100, 100, 100);
		Transformation at = new Transformation();
		in.getTransformation(in.getStartTime(), at);
		float[] matrix = new float[9];
		at.getMatrix().getValues(matrix);
		assertEquals(-100, matrix[Matrix.MTRANS_X], 0.5);
	}

	@Test
	public void sendViewedPhoto() throws Exception {
		HomeActivity home = startWithPhotos();
		openAlbum(home, TITLE1, 2);
		PhotoPlayer player = play(home, 0);
		showsPhoto(player, "1 / 2", A);
		player.findViewById(R.id.img_PhotoSend).performClick();   // the drive's one disk: no choice to make
		File sent = new File(TestNetwork.driveDisk(), "upload/ph-a.jpg");
		File phone = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/ph-a.jpg");
		// Sent whole once its length matches the phone's file.
		assertTrue(TestNetwork.waitFor(() -> sent.length() == phone.length(), 10000));
		player.findViewById(R.id.img_PhotoBackICON).performClick();
		openDriveAlbumAfterPlayer(home);
		player = play(home, 1);
		showsPhoto(player, "2 / 2", 80);
		player.findViewById(R.id.img_PhotoSend).performClick();
		// Downloads land in WiFiDAS/Download on the phone's storage.
		File got = new File(Environment.getExternalStorageDirectory(), "WiFiDAS/Download/z.jpg");
		assertTrue(TestNetwork.waitFor(() -> got.length() == new File(driveFolder(), "z.jpg").length(), 10000));
	}

	@Test
	public void slideShowPausedBackToThePlayer() throws Exception {
		HomeActivity home = startWithPhotos();
		openAlbum(home, TITLE1, 2);
		PhotoPlayer player = play(home, 0);
		showsPhoto(player, "1 / 2", A);
		player.findViewById(R.id.img_PhotoPlayPause).performClick();
		PhotoSlideShow show = TestApp.runUntil(PhotoSlideShow.class, null, 5000);
		slides(show, "1 / 2", A);
		slides(show, "2 / 2", 44);
		show.findViewById(R.id.img_PhotoPlayPause).performClick();   // pause: back in the player, on the photo shown
		// The same instance: pausing returns to the open player, not a new one.
		assertTrue(TestApp.runUntil(PhotoPlayer.class, null, 5000) == player);
		showsPhoto(player, "2 / 2", 44);
		player.findViewById(R.id.img_PhotoPrevious).performClick();
		showsPhoto(player, "1 / 2", A);
	}

	@Test
	public void drivePhotoGoneAfterListing() throws Exception {
		HomeActivity home = startWithPhotos();
		home.findViewById(R.id.txt_Drive).performClick();
		openAlbum(home, TITLE2, 2);
		new File(driveFolder(), "y.jpg").delete();
		PhotoPlayer player = play(home, 0);   // y: nothing to download
		ViewPager pager = (ViewPager) player.findViewById(R.id.vp_ViewPager);
		assertTrue(TestNetwork.waitFor(() -> pager.findViewWithTag("PAGE_VIEW_PROGRESS_TAG0") != null
				&& pager.findViewWithTag("PAGE_VIEW_PROGRESS_TAG0").getVisibility() != View.VISIBLE, 10000));   // the ring stops
		// No image was set for the missing photo.
		assertEquals(null, ((ImageView) pager.findViewWithTag("PAGE_VIEW_TAG0")).getDrawable());
		player.findViewById(R.id.img_PhotoPlayPause).performClick();
		PhotoSlideShow show = TestApp.runUntil(PhotoSlideShow.class, null, 5000);
		// The placeholder is told apart by its own width.
		int placeholder = show.getResources().getDrawable(R.drawable.default_photo).getIntrinsicWidth();
		slides(show, "1 / 2", placeholder);   // shown as the placeholder, and the show goes on
		slides(show, "2 / 2", 80);
	}
}
