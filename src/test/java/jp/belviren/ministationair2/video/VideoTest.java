package jp.belviren.ministationair2.video;

import static jp.belviren.ministationair2.TestApp.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import jp.belviren.ministationair2.HomeActivity;
import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.TestApp;
import jp.belviren.ministationair2.TestMediaStore;
import jp.belviren.ministationair2.TestNetwork;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.video.player.VideoPlayer;

/**
 * Videos, from the app's start, on the phone's videos (media store rows) and
 * the drive's (files in the stand-in's folder). Robolectric's VideoView and MediaPlayer are the
 * phone's player: the test prepares each video the app asks for and ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	/** The drive out of power saving, as other tests may leave it on the shared stand-in. */
	@Before
	public void awake() throws Exception {
		// The mode is set to none first, so the drive does not enter power saving again. Then
		// ExitPWSaving leaves any state it has already entered.
		drive("SetPWSaving?mode=none&timer1=0&timer2=0");
		drive("ExitPWSaving");
	}

	@After
	public void tearDown() throws Exception {
		TestApp.finish();
		deleteAll(driveFolder());
		// Woken again after the test because playVideos and cachePlayRules leave the drive in
		// sleep or lowpower.
		awake();
	}

	/** Calls the stand-in drive as a client of its own would; returns its reply. */
	static String drive(String call) throws Exception {
		// The drive's calls are all GETs on qwapi.fcgi, with the function named in the query.
		String base = "http://" + TestNetwork.DRIVE_IP + "/qwapi.fcgi?function=";
		// Starts a fresh session (renew=1) on every call and cuts the id out of the <session_id>
		// element of the reply.
		String session = read(base + "StartSession&renew=1").replaceAll(".*<session_id>(.*)</session_id>.*", "$1");
		// Callers write "Function?args". The '?' becomes '&', so "SetPWSaving?mode=none" is sent
		// as "function=SetPWSaving&mode=none&session_id=…".
		return read(base + call.replace('?', '&') + "&session_id=" + session);
	}

	static String read(String url) throws Exception {
		// "\\A" matches only at the start of input, so next() returns the whole reply as one
		// token. An empty reply makes next() throw.
		Scanner in = new Scanner(new URL(url).openStream()).useDelimiter("\\A");
		String reply = in.next();
		in.close();
		return reply;
	}

	static File driveFolder() {
		return new File(TestNetwork.driveDisk(), "video-test");
	}

	static void deleteAll(File file) {
		File[] files = file.listFiles();
		// Children are deleted first, because a folder is only removed once it is empty.
		if (files != null) for (File f : files) deleteAll(f);
		file.delete();
	}

	/** A small MP4 file: its header (ftyp, moov with mvhd) gives the duration. */
	static File mp4(File file, int seconds) throws Exception {
		file.getParentFile().mkdirs();
		// 16 bytes of ftyp, 8 bytes of moov header, 108 bytes of mvhd, and 1000 zero bytes after
		// them.
		ByteBuffer b = ByteBuffer.allocate(16 + 8 + 108 + 1000);
		b.putInt(16).put("ftypisom".getBytes()).putInt(0x200);
		b.putInt(8 + 108).put("moov".getBytes());
		// The timescale is 1000 units a second, so the duration field is in ms: 120 s is written
		// as 120000.
		b.putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000);
		b.putInt(0x10000).putShort((short) 0x100);   // then zeros up to the box's end, and the media data
		FileOutputStream out = new FileOutputStream(file);
		out.write(b.array());
		out.close();
		return file;
	}

	static final String[] NAMES = { "phv-apple", "phv-berry", "phv-cherry" };
	static final int[] SECONDS = { 600, 120, 300 };

	/** The same three videos on the phone and on the drive. */
	static HomeActivity startWithVideos() throws Exception {
		File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
		TestMediaStore.install();
		// This gives 50000 free and available blocks. cachePlayRules sets them to 0 to make the
		// phone full.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);   // the phone's free space
		for (int i = 0; i < NAMES.length; i++) {
			// The store's duration in ms matches the file header, for example 600 s gives 600000.
			TestMediaStore.addVideo(mp4(new File(movies, NAMES[i] + ".mp4"), SECONDS[i]), 1600000000000L, SECONDS[i] * 1000);
			mp4(new File(driveFolder(), NAMES[i] + ".mp4"), SECONDS[i]);
		}
		HomeActivity home = TestApp.startToHome();
		home.findViewById(R.id.lly_GroupVideo).performClick();
		assertEquals(3, shown(home, 3).size());
		return home;
	}


	/** The names (and durations) the video grid shows, in order; waits until it shows count. */
	static List<String> shown(HomeActivity home, int count) throws Exception {
		// While the list is loading it may be missing or hold another adapter, so this waits for
		// the VideoAdapter with the expected count.
		assertTrue(TestNetwork.waitFor(() -> list(home) != null && list(home).getAdapter() instanceof VideoAdapter && list(home).getCount() == count, 10000));
		List<String> names = new ArrayList<String>();
		AdapterView<?> list = list(home);
		for (int i = 0; i < list.getCount(); i++) {
			// A null convertView makes the adapter build a new cell for each position, so reused
			// cells cannot mix up the texts.
			View cell = list.getAdapter().getView(i, null, list);
			names.add(((TextView) cell.findViewById(R.id.txt_VideoName)).getText() + " "
					+ ((TextView) cell.findViewById(R.id.txt_VideoDuration)).getText());
		}
		return names;
	}

	/** Title bar search: opens the search box and types key. */
	static void search(HomeActivity home, String key) {
		home.findViewById(R.id.img_Search).performClick();
		((EditText) home.findViewById(R.id.edt_SearchKey)).setText(key);
	}

	/** Title bar option menu -> Sort -> the sort dialog's item. */
	static void sort(HomeActivity home, int item) throws Exception {
		home.findViewById(R.id.img_Option).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ArrayList<View> rows = new ArrayList<View>();
		menu.findViewsWithText(rows, "Sort", View.FIND_VIEWS_WITH_TEXT);
		((View) rows.get(0).getParent()).performClick();
		TestApp.run(100);
		AlertDialog dialog = TestApp.dialog();
		// The index is the sort choice: 1 is name Z to A, 2 is duration shortest first, 3 is
		// duration longest first.
		dialog.getListView().performItemClick(null, item, item);
		TestApp.run(100);
	}

	@Test
	public void browseVideos() throws Exception {
		HomeActivity home = startWithVideos();   // the phone's, by name
		assertEquals(Arrays.asList("phv-apple 10:00", "phv-berry 02:00", "phv-cherry 05:00"), shown(home, 3));
		sort(home, 1);   // name, Z to A
		assertEquals(Arrays.asList("phv-cherry 05:00", "phv-berry 02:00", "phv-apple 10:00"), shown(home, 3));
		sort(home, 2);   // duration, shortest first
		assertEquals(Arrays.asList("phv-berry 02:00", "phv-cherry 05:00", "phv-apple 10:00"), shown(home, 3));
		search(home, "err");
		assertEquals(Arrays.asList("phv-berry 02:00", "phv-cherry 05:00"), shown(home, 2));

		home.findViewById(R.id.txt_Drive).performClick();
		search(home, "phv-");   // the drive's disk holds other tests' videos too
		// The drive's list comes up sorted by duration, shortest first. That is the sort last
		// chosen on the phone's list.
		assertEquals(Arrays.asList("phv-berry 02:00", "phv-cherry 05:00", "phv-apple 10:00"), shown(home, 3));
		sort(home, 3);   // duration, longest first
		assertEquals(Arrays.asList("phv-apple 10:00", "phv-cherry 05:00", "phv-berry 02:00"), shown(home, 3));
	}

	/** Android's player for the video the app gave its VideoView: prepares it, ms long, and tells the app. */
	static MediaPlayer prepare(VideoPlayer player, int ms) throws Exception {
		ShadowVideoView view = shadowOf((VideoView) player.findViewById(R.id.surface_view));
		String uri = view.getVideoURIString();
		// Gives the shadow player the duration for this uri. Without it the player has nothing to
		// prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(ms, 0));
		MediaPlayer media = new MediaPlayer();
		media.setDataSource(uri);
		media.prepare();
		view.setDuration(ms);
		// The app's own listener receives the prepared player. If that listener starts playback,
		// the VideoView is started too, so its shadow state reads as playing.
		view.getOnPreparedListener().onPrepared(media);
		if (media.isPlaying()) ((VideoView) player.findViewById(R.id.surface_view)).start();   // its own player is the one started
		return media;
	}

	/** The user drags the seek bar to ms. */
	static void seek(VideoPlayer player, int ms) {
		SeekBar seek = (SeekBar) player.findViewById(R.id.video_seekbar);
		// fromUser is true, so the app treats it as a drag.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, ms, true);
	}

	static String playing(VideoPlayer player) {
		return shadowOf((VideoView) player.findViewById(R.id.surface_view)).getVideoURIString();
	}

	static String text(VideoPlayer player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	@Test
	public void playVideos() throws Exception {
		HomeActivity home = startWithVideos();   // apple, berry, cherry
		list(home).performItemClick(null, 1, 1);
		VideoPlayer player = TestApp.runUntil(VideoPlayer.class, null, 5000);
		File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
		assertEquals(new File(movies, "phv-berry.mp4").getAbsolutePath(), playing(player));
		MediaPlayer media = prepare(player, 120000);
		assertTrue(media.isPlaying());
		assertEquals("phv-berry.mp4", text(player, R.id.video_title));
		assertEquals("02:00", text(player, R.id.txt_totaltime));
		seek(player, 60000);   // the user drags to the middle
		assertEquals(60000, ((VideoView) player.findViewById(R.id.surface_view)).getCurrentPosition());
		player.findViewById(R.id.img_ActionNext).performClick();
		assertEquals(new File(movies, "phv-cherry.mp4").getAbsolutePath(), playing(player));
		prepare(player, 300000);
		assertEquals("phv-cherry.mp4", text(player, R.id.video_title));
		assertEquals("05:00", text(player, R.id.txt_totaltime));
		player.findViewById(R.id.img_ActionNext).performClick();   // past the last: the first
		assertEquals(new File(movies, "phv-apple.mp4").getAbsolutePath(), playing(player));
		player.findViewById(R.id.img_ActionPrev).performClick();   // before the first: the last
		assertEquals(new File(movies, "phv-cherry.mp4").getAbsolutePath(), playing(player));
		drive("SetPWSaving?mode=sleep&timer1=0&timer2=0");   // meanwhile the drive is set to power saving
		player.findViewById(R.id.llayout_leftback).performClick();
		TestApp.runUntil(HomeActivity.class, null, 5000);
		// Advances the main looper's clock so the delayed state query runs.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));   // a second after it shows, home asks the drive its state
		assertTrue(TestNetwork.waitFor(() -> "sleep".equals(GlobalVariables.msDrivePWSMode), 5000));

		// the drive in power saving: cache play
		home.findViewById(R.id.txt_Drive).performClick();
		search(home, "phv-");
		shown(home, 3);
		list(home).performItemClick(null, 0, 0);
		player = TestApp.runUntil(VideoPlayer.class, null, 5000);
		// While the drive sleeps, the video is streamed first and then switched to the cached
		// copy.
		assertTrue(playing(player).startsWith("http://" + TestNetwork.DRIVE_IP + "/qwapi.fcgi?function=DownloadByID&"));   // streams at first
		prepare(player, 600000);
		File cache = new File(Environment.getExternalStorageDirectory(), "WiFiDAS/.Cache/phv-apple.mp4");
		VideoPlayer now = player;
		assertTrue(TestNetwork.waitFor(() -> playing(now).equals(cache.getAbsolutePath()), 10000));   // then plays the downloaded file
		// Equal lengths show that the whole file was downloaded.
		assertEquals(new File(driveFolder(), "phv-apple.mp4").length(), cache.length());
		prepare(player, 600000);
		// With the cached copy playing, the drive is put back to sleep.
		assertTrue(TestNetwork.waitFor(() -> drive("GetCurrentPWSaving").contains("<mode>sleep</mode>"), 5000));
		player.findViewById(R.id.img_ActionNext).performClick();
		assertTrue(TestNetwork.waitFor(() -> "phv-berry.mp4".equals(text(now, R.id.video_title)), 5000));
		// The drive is woken before it streams the next video.
		assertTrue(drive("GetCurrentPWSaving").contains("<mode>none</mode>"));   // woken before the next video
		assertTrue(playing(player).startsWith("http://"));
	}

	/** Opens the video at position of the list and lets Android's player prepare it, ms long. */
	static VideoPlayer open(HomeActivity home, int position, int ms) throws Exception {
		shown(home, 3);
		list(home).performItemClick(null, position, position);
		VideoPlayer player = TestApp.runUntil(VideoPlayer.class, null, 5000);
		prepare(player, ms);
		return player;
	}

	static void end(VideoPlayer player) {
		shadowOf((VideoView) player.findViewById(R.id.surface_view)).getOnCompletionListener().onCompletion(null);
	}

	static int repeatIcon(VideoPlayer player) {
		return shadowOf(((ImageView) player.findViewById(R.id.img_ActionRepeat)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void repeatModesAtTheEnd() throws Exception {
		HomeActivity home = startWithVideos();
		VideoPlayer player = open(home, 2, 300000);   // cherry, the last
		// Repeat starts off, and each click moves it one step: one, then all, then off again.
		player.findViewById(R.id.img_ActionRepeat).performClick();
		assertEquals(R.drawable.btn_repeat_one, repeatIcon(player));
		end(player);
		TestApp.run(100);
		// Repeat one stops the video and loads it again from its start.
		assertEquals(ShadowVideoView.STOP, shadowOf((VideoView) player.findViewById(R.id.surface_view)).getCurrentVideoState());
		assertTrue(playing(player).endsWith("phv-cherry.mp4"));   // again
		prepare(player, 300000);
		player.findViewById(R.id.img_ActionRepeat).performClick();
		assertEquals(R.drawable.btn_repeat_all, repeatIcon(player));
		end(player);
		TestApp.run(100);
		assertTrue(playing(player).endsWith("phv-apple.mp4"));   // the next, round to the first
		prepare(player, 600000);
		player.findViewById(R.id.img_ActionRepeat).performClick();
		assertEquals(R.drawable.btn_repeat_off, repeatIcon(player));
		end(player);
		TestApp.runUntil(HomeActivity.class, null, 5000);   // off: the player closes
		player = open(home, 0, 600000);
		assertEquals(R.drawable.btn_repeat_off, repeatIcon(player));   // the mode is kept
	}

	@Test
	public void reopenedVideoGoesOnWhereItWasLeft() throws Exception {
		HomeActivity home = startWithVideos();
		VideoPlayer player = open(home, 2, 300000);
		seek(player, 100000);
		player.findViewById(R.id.llayout_leftback).performClick();
		TestApp.runUntil(HomeActivity.class, null, 5000);
		player = open(home, 2, 300000);
		assertEquals(100000, ((VideoView) player.findViewById(R.id.surface_view)).getCurrentPosition());
		// This leaves 1000 ms of the 300000 ms video, which is under 2 s, so the position is not
		// kept.
		seek(player, 299000);   // under 2 s before the end: starts over next time
		player.onBackPressed();
		TestApp.runUntil(HomeActivity.class, null, 5000);
		player = open(home, 2, 300000);
		assertEquals(0, ((VideoView) player.findViewById(R.id.surface_view)).getCurrentPosition());
		seek(player, 100000);
		player.onBackPressed();
		TestApp.runUntil(HomeActivity.class, null, 5000);
		// The saved position belongs to that video only.
		player = open(home, 0, 600000);   // another video starts at its beginning
		assertEquals(0, ((VideoView) player.findViewById(R.id.surface_view)).getCurrentPosition());
	}

	@Test
	public void unplayableVideo() throws Exception {
		HomeActivity home = startWithVideos();
		list(home).performItemClick(null, 1, 1);
		VideoPlayer player = TestApp.runUntil(VideoPlayer.class, null, 5000);
		VideoView view = (VideoView) player.findViewById(R.id.surface_view);
		shadowOf(view).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
		AlertDialog dialog = TestApp.dialog();
		assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());   // Next
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestApp.run(100);
		assertTrue(playing(player).endsWith("phv-cherry.mp4"));
		shadowOf(view).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
		dialog = TestApp.dialog();
		// Cherry is the last video and repeat is off, so there is no next video to offer.
		assertTrue(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);   // the last, repeat off: no Next
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // Cancel
		TestApp.runUntil(HomeActivity.class, null, 5000);
	}

	@Test
	public void searchForNothing() throws Exception {
		HomeActivity home = startWithVideos();
		search(home, "err");
		shown(home, 2);
		((EditText) home.findViewById(R.id.edt_SearchKey)).setText("");
		home.findViewById(R.id.img_Search).performClick();   // search with an empty box: it closes, all show
		assertEquals(View.GONE, home.findViewById(R.id.edt_SearchKey).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.txt_TitleName).getVisibility());
		assertEquals(3, shown(home, 3).size());
	}

	@Test
	public void cachePlayRules() throws Exception {
		// Set before the app starts, because the app reads the drive's mode as it starts.
		drive("SetPWSaving?mode=lowpower&timer1=0&timer2=0");
		HomeActivity home = startWithVideos();   // the app reads the drive's mode as it starts
		// Zero free and available blocks.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);   // the phone is full
		home.findViewById(R.id.txt_Drive).performClick();
		search(home, "phv-");
		VideoPlayer player = open(home, 0, 600000);   // apple
		VideoView view = (VideoView) player.findViewById(R.id.surface_view);
		// no room for the cache file: the stream pauses and the user is told; OK plays on
		assertTrue(TestNetwork.waitFor(() -> TestApp.dialog() != null && TestApp.dialog().getButton(AlertDialog.BUTTON_NEUTRAL) != null
				&& TestApp.dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE, 5000));
		assertTrue(!view.isPlaying());
		TestApp.dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		TestApp.run(100);
		assertTrue(view.isPlaying());
		assertTrue(playing(player).startsWith("http://"));
		File cache = new File(Environment.getExternalStorageDirectory(), "WiFiDAS/.Cache");
		assertTrue(!new File(cache, "phv-apple.mp4").exists());
		player.onBackPressed();
		TestApp.runUntil(HomeActivity.class, null, 5000);

		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// With room again, the video is cached. Two minutes is too short to make the drive sleep,
		// while ten minutes (apple) is long enough.
		player = open(home, 1, 120000);   // berry, two minutes: cached, but too short to put the drive to sleep for
		VideoPlayer berry = player;
		assertTrue(TestNetwork.waitFor(() -> playing(berry).equals(new File(cache, "phv-berry.mp4").getAbsolutePath()), 10000));
		prepare(player, 120000);
		TestApp.run(500);
		assertTrue(drive("GetCurrentPWSaving").contains("<mode>none</mode>"));
		player.onBackPressed();
		TestApp.runUntil(HomeActivity.class, null, 5000);

		player = open(home, 0, 600000);   // apple, ten minutes: the drive goes to low power
		VideoPlayer apple = player;
		assertTrue(TestNetwork.waitFor(() -> playing(apple).equals(new File(cache, "phv-apple.mp4").getAbsolutePath()), 10000));
		// Caching a new video removes the previous video's cache file.
		assertTrue(!new File(cache, "phv-berry.mp4").exists());   // the last video's cache file is gone
		prepare(player, 600000);
		assertTrue(TestNetwork.waitFor(() -> drive("GetCurrentPWSaving").contains("<mode>lowpower</mode>"), 5000));
		player.onBackPressed();   // leaving wakes it, with a word while it does
		assertTrue(TestNetwork.waitFor(() -> TestApp.dialog() != null
				&& "Waking up the drive…".equals(((TextView) TestApp.dialog().findViewById(R.id.txt_WaitCount)).getText().toString()), 5000));
		TestApp.runUntil(HomeActivity.class, null, 5000);
		assertTrue(drive("GetCurrentPWSaving").contains("<mode>none</mode>"));
	}
}
