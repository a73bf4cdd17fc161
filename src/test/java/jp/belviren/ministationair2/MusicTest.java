/*
 * Plays through the app's music library under Robolectric: each test builds its own songs, starts
 * the app on the music screen, works the tab bar, lists, edit bar and dialogs, and checks what the
 * lists and the player show. Phone songs are written as files with media store rows and a genre in
 * the metadata retriever; drive songs are files with ID3 tags in a folder of the drive's disk.
 * setUp() hooks Robolectric's MediaPlayer so that `player` is the newest player and `played` lists
 * every data source; tearDown() ends the app, restores the time zone and deletes the drive folder.
 * New and renamed playlists go through a separate activity whose result deliverResult() hands back
 * to the home screen.
 */
package jp.belviren.ministationair2;

import static jp.belviren.ministationair2.TestApp.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import jp.belviren.ministationair2.audio.AudioArtistAdapter;
import jp.belviren.ministationair2.audio.player.AudioPlayer;
import jp.belviren.ministationair2.audio.player.AudioPlayerTopBar;
import jp.belviren.ministationair2.component.TabBar;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.protocol.DriveAPI;

/**
 * Music, each from the app's start: phone songs are files plus media store rows,
 * drive songs are files in the stand-in's disk (ID3 tags). Robolectric's MediaPlayer plays them;
 * every data source it is given is kept in `played`.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	/**
	 * Child indexes of the music screen's TabBar, in the order tab() clicks them.
	 */
	static final int ARTIST = 0, ALBUM = 1, SONG = 2, PLAYLIST = 3, GENRE = 4;
	static final List<String> played = new ArrayList<String>();
	static MediaPlayer player;

	@Before
	public void setUp() {
		played.clear();
		// Keeps the most recently created MediaPlayer, so checks on `player` always concern the
		// newest one the app made.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
		// Called for each data source set on a player: its path or URL is read from DataSource's
		// "dataSource" field, and every song gets 180000 ms (3:00) and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add((String) ReflectionHelpers.getField(source, "dataSource"));
			return new ShadowMediaPlayer.MediaInfo(180000, 0);
		});
		TestMediaStore.install();
	}

	/**
	 * Read when the test instance is made, before controlPlayback changes the default zone, so
	 * tearDown can put it back.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void tearDown() throws Exception {
		TestApp.finish();
		TimeZone.setDefault(zone);
		// Drive songs live on the drive's disk, which other tests share, so this class's folder is
		// removed after each test.
		FileUtils.deleteDirectory(new File(TestNetwork.driveDisk(), "music-test"));
	}

	// ---- songs ----

	static File phoneSong(String name, String title, String artist, String album, String genre) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
		file.getParentFile().mkdirs();
		// The 1000 zero bytes are never decoded; title, artist, album and the 3:00 length come
		// from the media store row.
		FileUtils.writeByteArrayToFile(file, new byte[1000]);
		TestMediaStore.addSong(file, title, artist, album, 180000);
		// The media store row carries no genre, so the genre is registered for the file's path in
		// the retriever.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getAbsolutePath()),
				MediaMetadataRetriever.METADATA_KEY_GENRE, genre);
		return file;
	}

	static void phoneSongs() throws Exception {
		// Ann has two songs and Bob one, Rock two and Jazz one, which are the counts browseLibrary
		// expects.
		phoneSong("a.mp3", "Alpha", "Ann", "First", "Rock");
		phoneSong("b.mp3", "Beta", "Ann", "First", "Rock");
		phoneSong("c.mp3", "Gamma", "Bob", "Second", "Jazz");
	}

	/** A drive song in this class's folder of the stand-in's disk: an ID3v2 tag with its genre, or an ID3v1 tag alone. */
	static File driveSong(String name, String title, String artist, String album, String genre) throws Exception {
		File file = new File(TestNetwork.driveDisk(), "music-test/" + name);
		file.getParentFile().mkdirs();
		// 1128 bytes leave room for an ID3v1 tag in the last 128 bytes, from offset 1000 to the
		// end.
		byte[] data = new byte[1128];
		if (genre == null) {
			byte[][] fields = { "TAG".getBytes(), title.getBytes(), artist.getBytes(), album.getBytes() };
			// ID3v1 layout: "TAG" at 1000, then three 30-byte fields for title (1003), artist
			// (1033) and album (1063); each value must fit in 30 bytes.
			int[] at = { 1000, 1003, 1033, 1063 };
			for (int i = 0; i < 4; i++) System.arraycopy(fields[i], 0, data, at[i], fields[i].length);
		} else {
			// ID3v2.3 header: "ID3", version 3.0, no flags, and size 0,0,0,100, a syncsafe 100
			// bytes of frames and padding after the 10-byte header.
			ByteBuffer tag = ByteBuffer.wrap(data).put("ID3".getBytes()).put(new byte[] { 3, 0, 0, 0, 0, 0, 100 });
			String[] frames = { "TIT2", title, "TPE1", artist, "TALB", album, "TCON", genre };
			for (int i = 0; i < 8; i += 2) {   // text frames of ID3v2.3, ISO-8859-1
				// Each frame is its 4-byte id, a big-endian size counting the encoding byte plus
				// the text, two flag bytes and encoding byte 0 (the three zero bytes), then the
				// text; "Delta" takes 10 + 6 = 16 bytes, and the four frames of d1 take 60 of the
				// 100.
				tag.put(frames[i].getBytes()).putInt(frames[i + 1].length() + 1).put(new byte[3]).put(frames[i + 1].getBytes());
			}
		}
		FileUtils.writeByteArrayToFile(file, data);
		return file;
	}

	static void driveSongs() throws Exception {
		driveSong("d1.mp3", "Delta", "Dan", "Third", "Pop");
		// Echo has no genre, so it carries the ID3v1 tag only.
		driveSong("d2.mp3", "Echo", "Dan", "Third", null);
		driveSong("d3.mp3", "Foxtrot", "Eve", "Fourth", "Soul");
	}

	// ---- screens ----

	/** Starts the app and opens the music library (drawer entry), on the drive's songs if asked. */
	static HomeActivity startMusic(boolean drive) throws Exception {
		HomeActivity home = TestApp.startToHome();
		home.findViewById(R.id.lly_GroupAudio).performClick();
		TestApp.run(500);
		if (drive) {
			// txt_Drive switches the library from phone songs to the drive's songs.
			home.findViewById(R.id.txt_Drive).performClick();
			TestApp.run(1000);
		}
		return home;
	}


	/**
	 * Depth first, it joins the text of every visible non-empty TextView with single spaces,
	 * giving rows such as "Alpha First 03:00".
	 */
	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
			b.append(b.length() > 0 ? " " : "").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String s = texts(((ViewGroup) v).getChildAt(i));
				if (s.length() > 0) b.append(b.length() > 0 ? " " : "").append(s);
			}
		}
		return b.toString();
	}

	/** The rows of the current list as shown, after the app has loaded it. */
	static List<String> rows(Activity home) throws Exception {
		TestApp.run(1000);
		// The wait's result is ignored: if the list stays empty, an empty list of rows comes back.
		TestNetwork.waitFor(() -> list(home).getCount() > 0, 5000);
		AdapterView<?> list = list(home);
		List<String> rows = new ArrayList<String>();
		// Each row is built fresh with getView(i, null, list), so all rows are read, not only
		// those a screen would show.
		for (int i = 0; i < list.getCount(); i++) rows.add(texts(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	/** The rows that name one of the words (drive lists may hold other tests' songs). */
	static List<String> rows(Activity home, String... words) throws Exception {
		List<String> mine = new ArrayList<String>();
		for (String row : rows(home)) {
			// The break adds a row once even when it names several words; rows keep their list
			// order.
			for (String word : words) if (row.contains(word)) { mine.add(row); break; }
		}
		return mine;
	}

	static void tab(Activity home, int index) throws Exception {
		((TabBar) home.findViewById(R.id.fly_Container).findViewById(R.id.tabBar)).getChildAt(index).performClick();
		TestApp.run(500);
	}

	static void tap(Activity home, int position) throws Exception {
		AdapterView<?> list = list(home);
		// The row's view, its position and an id equal to the position are passed as a real tap
		// would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		TestApp.run(1000);
	}

	/** Long-press the first, then tap each position: edit mode with these rows selected. */
	static void select(Activity home, int... positions) throws Exception {
		AdapterView<?> list = list(home);
		// The long-click listener is called directly, with no view, to enter edit mode; the loop
		// then clicks every position, the first one included.
		list.getOnItemLongClickListener().onItemLongClick(list, null, positions[0], positions[0]);
		for (int p : positions) list.performItemClick(null, p, p);
		TestApp.run(300);
	}

	static void back(Activity activity) throws Exception {
		activity.onBackPressed();
		TestApp.run(500);
	}

	static void click(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		TestApp.run(500);
	}

	static <T extends View> T find(View v, Class<T> cls) {
		// Depth-first search that returns the first view of the class, or null if there is none.
		if (cls.isInstance(v)) return cls.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** Edit bar's add-to-playlist, then the dialog's row (0 = new playlist); returns the rows offered. */
	static String addToPlaylist(Activity home, int row) throws Exception {
		click(home, R.id.img_ActionAddToPlaylist);
		// The add-to-playlist choice is read from the newest dialog's ListView.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView items = find(dialog.getWindow().getDecorView(), ListView.class);
		// The offered rows in one string, such as "New playlist… Mix" when one playlist exists.
		String offered = texts(items);
		items.performItemClick(null, row, row);
		TestApp.run(1500);
		return offered;
	}

	/** Runs until the activity in front has finished, then gives its result to the home screen. */
	static void deliverResult(HomeActivity home) throws Exception {
		Activity started = TestApp.top();
		// Waits up to 3000 ms; the name activity finishes only after its button is pressed.
		assertTrue(TestNetwork.waitFor(() -> started.isFinishing(), 3000));
		ShadowActivity result = shadowOf(started);
		TestApp.run(300);
		// receiveResult matches the started intent with the request the home screen made and calls
		// its onActivityResult with the code and data the finished activity set.
		shadowOf(home).receiveResult(started.getIntent(), result.getResultCode(), result.getResultIntent());
		TestApp.run(1000);
	}

	/** A name dialog's activity lets the list show behind the dialog: a translucent window without a title. */
	static void assertListShowsBehind(Activity activity) {
		TypedArray window = activity.obtainStyledAttributes(new int[] { android.R.attr.windowNoTitle, android.R.attr.windowIsTranslucent });
		// Both windowNoTitle and windowIsTranslucent must be set; either default is false.
		assertTrue(window.getBoolean(0, false) && window.getBoolean(1, false));
		window.recycle();
	}

	/** CreatePlaylist (started by the app) names the playlist; OK sits on its negative button. */
	static void namePlaylist(HomeActivity home, String name) throws Exception {
		assertListShowsBehind(TestApp.top());
		AlertDialog dialog = TestApp.dialog();
		EditText field = (EditText) dialog.findViewById(R.id.edt_CreateFolder);
		field.setText("");
		// An empty name followed by the keyboard's done action must leave the dialog open.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(dialog.isShowing());   // the keyboard's done does nothing without a name
		field.setText(name);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		deliverResult(home);
	}

	/** New playlist from the song tab's rows. */
	static void newPlaylist(HomeActivity home, String name, int... positions) throws Exception {
		tab(home, SONG);
		select(home, positions);
		addToPlaylist(home, 0);
		namePlaylist(home, name);
	}

	/** The delete confirmation: OK is its negative button. */
	static void confirm(boolean ok) throws Exception {
		// Passing ok = false presses the positive button, which cancels.
		ShadowDialog.getLatestDialog().findViewById(ok ? R.id.qsidialog_negative_button : R.id.qsidialog_positive_button).performClick();
		TestApp.run(1000);
	}

	// ---- player ----

	/** The player's title bar: song title and artist. */
	static String playerTitle() {
		AudioPlayerTopBar bar = (AudioPlayerTopBar) TestApp.top().findViewById(R.id.com_TitleBar);
		// Joins title and artist with " / ", as in "Beta / Ann".
		return bar.txt_TitleName.getText() + " / " + bar.txt_SubtitleName.getText();
	}

	static int icon(int id) {
		// The resource id the shown drawable was created from, compared with R.drawable values.
		return shadowOf(((ImageView) TestApp.top().findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String lastPlayed() {
		// Fails with an index error when nothing has been played yet.
		return played.get(played.size() - 1);
	}

	static String fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		byte[] data = IOUtils.toByteArray(in);
		in.close();
		// ISO-8859-1 maps each byte to one char, so comparing with the file read the same way
		// checks the bytes one for one.
		return new String(data, "ISO-8859-1");
	}

	// ==== tasks ====

	/** Artists, albums, songs, genres (tab bar) and search; phone, then drive. */
	@Test
	public void browseLibrary() throws Exception {
		phoneSongs();
		driveSongs();
		HomeActivity home = startMusic(false);
		// Each phone song is 180000 ms, shown as 03:00 on the song tab.
		assertEquals(Arrays.asList("Ann (2)", "Bob (1)"), rows(home));
		tab(home, ALBUM);
		assertEquals(Arrays.asList("First Ann", "Second Bob"), rows(home));
		tab(home, SONG);
		assertEquals(Arrays.asList("Alpha First 03:00", "Beta First 03:00", "Gamma Second 03:00"), rows(home));
		click(home, R.id.img_Search);
		((TextView) home.findViewById(R.id.edt_SearchKey)).setText("ta");
		assertEquals(Arrays.asList("Beta First 03:00"), rows(home));
		back(home);
		tab(home, GENRE);
		assertEquals(Arrays.asList("Jazz (1)", "Rock (2)"), rows(home));
		// Genres are listed Jazz, Rock, so position 1 opens Rock with Alpha and Beta.
		tap(home, 1);
		assertEquals(Arrays.asList("Alpha First", "Beta First"), rows(home));

		back(home);
		tab(home, ARTIST);
		// The phone artist cursor is kept so the test can check that switching to the drive closes
		// it.
		Cursor phoneArtists = ((AudioArtistAdapter) list(home).getAdapter()).getCursor();
		click(home, R.id.txt_Drive);
		assertTrue(phoneArtists.isClosed());
		// The drive's lists may hold other tests' songs, so only rows naming this test's artists
		// are compared.
		assertEquals(Arrays.asList("Dan (2)", "Eve (1)"), rows(home, "Dan", "Eve"));
		tap(home, rows(home).indexOf("Eve (1)"));
		assertEquals(Arrays.asList("Foxtrot Fourth"), rows(home));
		back(home);
		tab(home, ALBUM);
		assertEquals(Arrays.asList("Third Dan", "Fourth Eve"), rows(home, "Dan", "Eve"));
		tab(home, SONG);
		// Drive songs show 00:00.
		assertEquals(Arrays.asList("Delta Third 00:00", "Echo Third 00:00", "Foxtrot Fourth 00:00"), rows(home, "Third", "Fourth"));
		tab(home, GENRE);
		assertEquals(Arrays.asList("Pop (1)", "Soul (1)"), rows(home, "Pop", "Soul"));
		tap(home, rows(home).indexOf("Soul (1)"));
		assertEquals(Arrays.asList("Foxtrot Fourth"), rows(home));
	}

	/** A phone song plays from its file, a drive song from the drive's stream for this session. */
	@Test
	public void playSong() throws Exception {
		phoneSongs();
		driveSongs();
		HomeActivity home = startMusic(false);
		tab(home, SONG);
		// Position 1 of the song tab is Beta.
		tap(home, 1);
		assertTrue(TestApp.top() instanceof AudioPlayer);
		assertEquals("Beta / Ann", playerTitle());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Music/b.mp3").getAbsolutePath(), lastPlayed());
		assertTrue(player.isPlaying());

		back(TestApp.top());
		assertTrue(TestApp.top() instanceof HomeActivity);
		click(home, R.id.txt_Drive);
		tap(home, rows(home).indexOf("Echo Third 00:00"));
		assertEquals("Echo / Dan", playerTitle());
		// The stream URL carries the app's current session id between other query parameters.
		assertTrue(lastPlayed().contains("&session_id=" + GlobalVariables.msDriveSessionID + "&"));
		// The URL the player got must return the file's bytes from the drive.
		assertEquals(FileUtils.readFileToString(new File(TestNetwork.driveDisk(), "music-test/d2.mp3"), "ISO-8859-1"), fetch(lastPlayed()));
		assertTrue(player.isPlaying());
	}

	/** Next, previous, pause/play, seek, repeat, shuffle, queue; back to the player from the drawer. */
	@Test
	public void controlPlayback() throws Exception {
		// With a +5:30 zone, 60 s formatted as a clock time would read 31:00 rather than 01:00, so
		// the check below catches a zone-dependent format.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));   // times are durations, not clock times of a zone
		phoneSongs();
		HomeActivity home = startMusic(false);
		tab(home, SONG);
		tap(home, 1);
		Activity screen = TestApp.top();
		// From Beta: next is Gamma, next again wraps round to Alpha, and previous goes back to
		// Gamma.
		click(screen, R.id.img_ActionNext);
		assertEquals("Gamma / Bob", playerTitle());
		click(screen, R.id.img_ActionNext);
		assertEquals("Alpha / Ann", playerTitle());
		click(screen, R.id.img_ActionPrev);
		assertEquals("Gamma / Bob", playerTitle());
		assertTrue(lastPlayed().endsWith("Music/c.mp3"));
		click(screen, R.id.img_ActionPlayPause);
		assertFalse(player.isPlaying());
		click(screen, R.id.img_ActionPlayPause);
		assertTrue(player.isPlaying());
		// a call pauses the song until it ends
		for (String state : new String[] { TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE }) {
			// RINGING must pause the song and IDLE resume it.
			home.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
			TestApp.run(500);
			assertEquals(state.equals(TelephonyManager.EXTRA_STATE_IDLE), player.isPlaying());
		}

		SeekBar bar = (SeekBar) screen.findViewById(R.id.sbMusic);
		assertEquals(180000, bar.getMax());
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		// Start and stop of tracking are sent around setProgress as a drag would send them, so the
		// seek happens when the drag ends.
		drag.onStartTrackingTouch(bar);
		bar.setProgress(60000);
		drag.onStopTrackingTouch(bar);
		TestApp.run(500);
		// The position may have moved on by up to a second of play after the seek to 60000.
		assertTrue(player.getCurrentPosition() >= 60000 && player.getCurrentPosition() < 61000);
		assertEquals("01:00", ((TextView) screen.findViewById(R.id.tvCurTime)).getText().toString());

		click(screen, R.id.img_ActionRepeat);
		// The first repeat click makes the player loop, and turning shuffle on clears it again.
		assertTrue(player.isLooping());
		click(screen, R.id.img_ActionShuffle);
		assertFalse(player.isLooping());
		click(screen, R.id.img_SwitchMode);
		AdapterView<?> queue = (AdapterView<?>) screen.findViewById(R.id.gvPlayList);
		assertEquals(View.VISIBLE, queue.getVisibility());
		assertEquals(3, queue.getCount());
		// The queue holds the three phone songs, and position 1 is Beta.
		queue.performItemClick(null, 1, 1);
		TestApp.run(500);
		assertEquals("Beta / Ann", playerTitle());

		click(screen, R.id.lly_TitleBack);
		assertTrue(TestApp.top() instanceof HomeActivity);
		assertTrue(player.isPlaying());
		View nowPlaying = home.findViewById(R.id.lly_GroupNowPlaying);
		assertEquals(View.VISIBLE, nowPlaying.getVisibility());
		assertTrue(texts(nowPlaying).endsWith("Beta"));
		click(home, R.id.lly_GroupNowPlaying);
		TestApp.run(500);
		assertTrue(TestApp.top() instanceof AudioPlayer);
		assertEquals("Beta / Ann", playerTitle());
		// Coming back from the drawer, the player shows the repeat and shuffle modes chosen
		// before.
		assertEquals(R.drawable.btn_repeat_all, icon(R.id.img_ActionRepeat));
		assertEquals(R.drawable.btn_shuffle, icon(R.id.img_ActionShuffle));
	}

	/** A new playlist from selected phone songs, another from drive songs. */
	@Test
	public void createPlaylist() throws Exception {
		phoneSongs();
		driveSongs();
		HomeActivity home = startMusic(false);
		// Positions 0 and 2 of the phone song tab are Alpha and Gamma.
		newPlaylist(home, "Mix", 0, 2);
		assertEquals(View.GONE, home.findViewById(R.id.com_EditTopBar).getVisibility());
		click(home, R.id.txt_Drive);
		List<String> songs = rows(home);
		// Drive rows may include other tests' songs, so positions are found by row text.
		newPlaylist(home, "Trip", songs.indexOf("Delta Third 00:00"), songs.indexOf("Foxtrot Fourth 00:00"));
		tab(home, PLAYLIST);
		assertEquals(Arrays.asList("Mix", "Trip"), rows(home));
		tap(home, 0);
		assertEquals(Arrays.asList("Alpha First", "Gamma Second"), rows(home));
		back(home);
		tap(home, 1);
		assertEquals(Arrays.asList("Delta Third", "Foxtrot Fourth"), rows(home));
	}

	/** Songs added to an existing playlist go after its songs. */
	@Test
	public void addToExistingPlaylist() throws Exception {
		phoneSongs();
		HomeActivity home = startMusic(false);
		// Mix starts with Gamma; Alpha and Beta, added below, must follow it.
		newPlaylist(home, "Mix", 2);
		select(home, 0, 1);
		// Row 0 of the dialog offers a new playlist and row 1 is Mix.
		assertEquals("New playlist… Mix", addToPlaylist(home, 1));
		tab(home, PLAYLIST);
		tap(home, 0);
		assertEquals(Arrays.asList("Gamma Second", "Alpha First", "Beta First"), rows(home));
	}

	/** Open a playlist and play it; the player's queue is the playlist. */
	@Test
	public void playPlaylist() throws Exception {
		phoneSongs();
		HomeActivity home = startMusic(false);
		// Mix holds Beta and Gamma, so next from Gamma wraps back to Beta and the queue holds two
		// songs.
		newPlaylist(home, "Mix", 1, 2);
		tab(home, PLAYLIST);
		// The first tap opens the playlist, the second plays its first song.
		tap(home, 0);
		tap(home, 0);
		assertEquals("Beta / Ann", playerTitle());
		click(TestApp.top(), R.id.img_ActionNext);
		assertEquals("Gamma / Bob", playerTitle());
		click(TestApp.top(), R.id.img_ActionNext);
		assertEquals("Beta / Ann", playerTitle());
		assertTrue(lastPlayed().endsWith("Music/b.mp3"));
		assertEquals(2, ((AdapterView<?>) TestApp.top().findViewById(R.id.gvPlayList)).getCount());
	}

	/** Rename a playlist (RenamePlaylist, started for a result). */
	@Test
	public void renamePlaylist() throws Exception {
		phoneSongs();
		HomeActivity home = startMusic(false);
		newPlaylist(home, "Mix", 0, 1);
		tab(home, PLAYLIST);
		select(home, 0);
		click(home, R.id.img_ActionRename);
		assertListShowsBehind(TestApp.top());
		AlertDialog dialog = TestApp.dialog();
		EditText name = (EditText) dialog.findViewById(R.id.edt_Rename);
		// The dialog opens with the playlist's current name.
		assertEquals("Mix", name.getText().toString());
		name.setText("");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(dialog.isShowing());
		name.setText("Road");
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		deliverResult(home);
		assertEquals(Arrays.asList("Road"), rows(home));
		assertEquals(View.GONE, home.findViewById(R.id.com_EditTopBar).getVisibility());
		tap(home, 0);
		assertEquals(Arrays.asList("Alpha First", "Beta First"), rows(home));
	}

	/** Delete two of three playlists. */
	@Test
	public void deletePlaylists() throws Exception {
		phoneSongs();
		HomeActivity home = startMusic(false);
		newPlaylist(home, "Keep", 0);
		newPlaylist(home, "Mix", 1);
		newPlaylist(home, "Trip", 2);
		tab(home, PLAYLIST);
		// Positions 1 and 2 are Mix and Trip; Keep, with Alpha, remains.
		select(home, 1, 2);
		click(home, R.id.img_ActionDelete);
		confirm(true);
		assertEquals(Arrays.asList("Keep"), rows(home));
		tap(home, 0);
		assertEquals(Arrays.asList("Alpha First"), rows(home));
	}

	/** Move a playlist's songs down and up, remove one, move again. */
	@Test
	public void editPlaylistSongs() throws Exception {
		phoneSongs();
		HomeActivity home = startMusic(false);
		newPlaylist(home, "Mix", 0, 1, 2);
		tab(home, PLAYLIST);
		tap(home, 0);
		// Alpha is selected; each lower moves it down one place and the selection follows it, so
		// two lowers take it to the end.
		select(home, 0);
		click(home, R.id.img_ActionLowerOrder);
		click(home, R.id.img_ActionLowerOrder);
		assertEquals(Arrays.asList("Beta First", "Gamma Second", "Alpha First"), rows(home));
		click(home, R.id.img_ActionRaiseOrder);
		assertEquals(Arrays.asList("Beta First", "Alpha First", "Gamma Second"), rows(home));
		// Back leaves edit mode, so the next select starts a new selection.
		back(home);
		select(home, 0);
		click(home, R.id.img_ActionDelete);
		confirm(true);
		assertEquals(Arrays.asList("Alpha First", "Gamma Second"), rows(home));
		select(home, 1);
		click(home, R.id.img_ActionRaiseOrder);
		assertEquals(Arrays.asList("Gamma Second", "Alpha First"), rows(home));
	}

	// ==== rules and error paths the tasks rest on ====

	/** Lets the player's clock run (songs last 180 s here). */
	static void playFor(int seconds) throws Exception {
		// Moves the main looper's clock on, which lets the player's 180 s songs run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		TestApp.run(300);
	}

	/** End of a song: the next one plays, an unplayable one is skipped, the last stops unless repeating. */
	@Test
	public void songEndRules() throws Exception {
		phoneSongs();
		File bad = phoneSong("bb.mp3", "Bad", "Bob", "Second", "Jazz");
		phoneSong("d.mp3", "Delta", "Dan", "Third", "Jazz");
		ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getAbsolutePath()), new IOException("broken file"));
		HomeActivity home = startMusic(false);
		tab(home, SONG);
		// Bad sits right after Beta, so Beta's end reaches it first.
		assertEquals("Bad Second 03:00", rows(home).get(2));
		tap(home, 1);
		Activity screen = TestApp.top();
		// 181 s is just over Beta's 180 s: Bad fails to play and is skipped, so Gamma plays.
		playFor(181);
		assertEquals("Gamma / Bob", playerTitle());
		assertTrue(lastPlayed().endsWith("Music/c.mp3"));
		View nowPlaying = home.findViewById(R.id.lly_GroupNowPlaying);
		assertTrue(texts(nowPlaying).endsWith("Gamma"));
		click(screen, R.id.img_ActionNext);
		// Delta is the last song, so with no repeat playback stops on it and the now-playing bar
		// hides.
		playFor(181);
		assertFalse(player.isPlaying());
		assertEquals("Delta / Dan", playerTitle());
		assertEquals(View.GONE, nowPlaying.getVisibility());

		// Two clicks on repeat reach a mode in which the end of the last song wraps round to
		// Alpha.
		click(screen, R.id.img_ActionRepeat);
		click(screen, R.id.img_ActionRepeat);
		click(screen, R.id.img_ActionPlayPause);
		playFor(181);
		assertEquals("Alpha / Ann", playerTitle());
		// Two more clicks reach a mode in which Alpha starts again when it ends, and keeps
		// playing.
		click(screen, R.id.img_ActionRepeat);
		click(screen, R.id.img_ActionRepeat);
		playFor(181);
		assertEquals("Alpha / Ann", playerTitle());
		assertTrue(player.isPlaying());
	}

	/** When no song of the list can be played, the player stops and closes. */
	@Test
	public void nothingPlayable() throws Exception {
		for (String name : new String[] { "x.mp3", "y.mp3" }) {
			File file = phoneSong(name, name, "Xavier", "None", "Jazz");
			// Both files throw on play, so no song of the list can be played.
			ShadowMediaPlayer.addException(DataSource.toDataSource(file.getAbsolutePath()), new IOException("broken file"));
		}
		HomeActivity home = startMusic(false);
		tab(home, SONG);
		tap(home, 0);
		// Two seconds are enough for the player to give up on both songs and close.
		playFor(2);
		assertTrue(TestApp.top() instanceof HomeActivity);
		assertFalse(player.isPlaying());
		assertEquals(View.GONE, home.findViewById(R.id.lly_GroupNowPlaying).getVisibility());
	}

	/** A drive playlist keeps the stream address of the day it was made; it plays with the session of now. */
	@Test
	public void drivePlaylistAfterNewSession() throws Exception {
		driveSongs();
		HomeActivity home = startMusic(true);
		tab(home, SONG);
		List<String> songs = rows(home);
		// The playlist keeps stream addresses that carry the session of when it was made.
		newPlaylist(home, "Trip", songs.indexOf("Echo Third 00:00"), songs.indexOf("Foxtrot Fourth 00:00"));
		String old = GlobalVariables.msDriveSessionID;
		fetch("http://" + TestNetwork.DRIVE_IP + "/qwapi.fcgi?function=Shutdown&session_id=" + old);   // the drive restarts
		// Starting a session after the shutdown gives a new session id, which the playlist's old
		// addresses do not carry.
		new DriveAPI(null).startSession(false);   // as the app reconnects (TransferService)
		assertFalse(old.equals(GlobalVariables.msDriveSessionID));
		tab(home, PLAYLIST);
		tap(home, 0);
		// Position 1 of the playlist (Echo, Foxtrot) is Foxtrot.
		tap(home, 1);
		assertEquals("Foxtrot / Eve", playerTitle());
		assertTrue(lastPlayed().contains("&session_id=" + GlobalVariables.msDriveSessionID + "&"));
		assertEquals(FileUtils.readFileToString(new File(TestNetwork.driveDisk(), "music-test/d3.mp3"), "ISO-8859-1"), fetch(lastPlayed()));
	}

	/** Playlist editing: the first song cannot go up nor the last down; Cancel deletes nothing. */
	@Test
	public void playlistEditRules() throws Exception {
		phoneSongs();
		HomeActivity home = startMusic(false);
		newPlaylist(home, "Mix", 0, 1, 2);
		tab(home, PLAYLIST);
		tap(home, 0);
		select(home, 0);
		// Alpha is first, so it cannot go up but can go down.
		assertFalse(home.findViewById(R.id.img_ActionRaiseOrder).isEnabled());
		assertTrue(home.findViewById(R.id.img_ActionLowerOrder).isEnabled());
		click(home, R.id.img_ActionLowerOrder);
		click(home, R.id.img_ActionLowerOrder);
		assertTrue(home.findViewById(R.id.img_ActionRaiseOrder).isEnabled());
		assertFalse(home.findViewById(R.id.img_ActionLowerOrder).isEnabled());
		// Tapping Beta, now first, in edit mode changes the selection, so raise is disabled again.
		list(home).performItemClick(null, 0, 0);
		assertFalse(home.findViewById(R.id.img_ActionRaiseOrder).isEnabled());
		click(home, R.id.img_ActionDelete);
		// Cancel on the confirmation leaves the songs in their moved order.
		confirm(false);
		assertEquals(Arrays.asList("Beta First", "Gamma Second", "Alpha First"), rows(home));
		back(home);
		select(home, 0);
		click(home, R.id.img_ActionDelete);
		// Cancel in the playlist list deletes nothing either.
		confirm(false);
		assertEquals(Arrays.asList("Mix"), rows(home));
	}

	/** Playlist names: an empty one cannot be saved, a taken one overwrites, Cancel makes none. */
	@Test
	public void playlistNameRules() throws Exception {
		phoneSongs();
		HomeActivity home = startMusic(false);
		tab(home, SONG);
		select(home, 0);
		addToPlaylist(home, 0);
		AlertDialog dialog = TestApp.dialog();
		// The name dialog proposes a numbered default name.
		assertEquals("New playlist 1", ((EditText) dialog.findViewById(R.id.edt_CreateFolder)).getText().toString());
		((EditText) dialog.findViewById(R.id.edt_CreateFolder)).setText("  ");
		// A name of spaces alone counts as empty and disables OK.
		assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled());
		// The positive button is Cancel: no playlist is made and edit mode ends.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		deliverResult(home);
		assertEquals(View.GONE, home.findViewById(R.id.com_EditTopBar).getVisibility());
		newPlaylist(home, "Mix", 0);
		newPlaylist(home, "Trip", 1);
		// Still on the song tab: position 2 is Gamma, to be saved under the taken name Mix.
		select(home, 2);
		addToPlaylist(home, 0);
		dialog = TestApp.dialog();
		((EditText) dialog.findViewById(R.id.edt_CreateFolder)).setText("Mix");
		assertEquals("Overwrite", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		deliverResult(home);
		tab(home, PLAYLIST);
		assertEquals(Arrays.asList("Mix", "Trip"), rows(home));
		tap(home, 0);
		// Overwriting replaced Mix's Alpha with Gamma rather than adding to it.
		assertEquals(Arrays.asList("Gamma Second"), rows(home));
		back(home);

		// Position 1 is Trip, which holds Beta; renaming it to Mix overwrites the old Mix, leaving
		// one playlist with Beta.
		select(home, 1);
		click(home, R.id.img_ActionRename);
		dialog = TestApp.dialog();
		((EditText) dialog.findViewById(R.id.edt_Rename)).setText("");
		assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled());
		((EditText) dialog.findViewById(R.id.edt_Rename)).setText("Mix");
		assertEquals("Overwrite", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		deliverResult(home);
		assertEquals(Arrays.asList("Mix"), rows(home));
		tap(home, 0);
		assertEquals(Arrays.asList("Beta First"), rows(home));
	}
}
