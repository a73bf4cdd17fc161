package jp.belviren.ministationair2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.belviren.ministationair2.data.model.CategoryData;
import jp.belviren.ministationair2.data.model.FileData;

/**
 * The file screens as a user works them: the drawer, the file list,
 * its title, action and edit bars, popup menus and dialogs. Tests of the file and transfer tasks
 * extend it.
 */
public abstract class FileScreen {
	/**
	 * Protected so the tests that extend this class can reach it after openFiles.
	 */
	protected HomeActivity home;

	@After
	public void tearDown() {
		// Runs after every test, failed or not.
		TestApp.finish();
	}

	/** A file of size bytes on the phone's storage. */
	static File phoneFile(String path, int size) throws Exception {
		return write(new File(android.os.Environment.getExternalStorageDirectory(), path), size);
	}

	/** A file of size bytes on the stand-in drive's disk. */
	static File driveFile(String path, int size) throws Exception {
		return write(new File(TestNetwork.driveDisk(), path), size);
	}

	static File write(File file, int size) throws Exception {
		// Creates any missing parent folders; existing ones are fine.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// Only the size matters, so the content is size zero bytes.
		out.write(new byte[size]);
		out.close();
		return file;
	}

	/** Starts the app and opens Files from the drawer, on the phone or on the drive. */
	void openFiles(boolean drive) throws Exception {
		home = TestApp.startToHome();
		home.findViewById(R.id.lly_GroupFile).performClick();
		waitLoaded();
		if (drive) {
			home.findViewById(R.id.txt_Drive).performClick();
			waitLoaded();
		}
	}

	AdapterView<?> list() {
		return (AdapterView<?>) home.findViewById(R.id.fly_Container).findViewById(R.id.grid_List);
	}

	void waitLoaded() throws Exception {
		TestApp.run(300);
		// isLoading and mProgressDialog are read by name through reflection, so renaming either
		// field breaks every wait. The progress dialog must not be null, and the empty view must
		// have some text.
		assertTrue("still loading", TestNetwork.waitFor(() -> !(Boolean) field(home.getCurrentFragment(), "isLoading")
				&& !((android.app.ProgressDialog) field(home.getCurrentFragment(), "mProgressDialog")).isShowing()
				&& ((TextView) home.findViewById(R.id.fly_Container).findViewById(R.id.txt_Empty)).length() > 0, 15000));
		// A second pause lets the list catch up with the finished load.
		TestApp.run(300);
	}

	ArrayList<String> names() {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < list().getCount(); i++) {
			Object item = list().getItemAtPosition(i);
			// Every item is either FileData or CategoryData; any other type fails with a
			// ClassCastException.
			names.add(item instanceof FileData ? ((FileData) item).getName() : ((CategoryData) item).getTitle());
		}
		return names;
	}

	int position(String name) {
		int pos = names().indexOf(name);
		assertTrue(name + " in " + names(), pos >= 0);
		return pos;
	}

	/** Taps a list item (opens it, or checks it in edit mode). */
	void tap(String name) throws Exception {
		list().performItemClick(null, position(name), 0);
		TestApp.run(300);
	}

	/** Goes through folders from the top of the current side, e.g. "sda1", "mine". */
	void open(String... folders) throws Exception {
		for (String folder : folders) {
			tap(folder);
			waitLoaded();
		}
	}

	/** Long-presses the first item (edit mode), then checks the named items. */
	void select(String... names) throws Exception {
		// A long press on position 0 turns on edit mode; the named items are then tapped to check
		// them.
		list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
		TestApp.run(200);
		for (String name : names) tap(name);
	}

	/** Clicks a view of the file screen or of the title bar. */
	void click(int id) throws Exception {
		view(id).performClick();
		TestApp.run(300);
	}

	/** The view showing now on the file screen or the title bar. */
	View view(int id) {
		View v = home.findViewById(R.id.fly_Container).findViewById(id);
		// When the id is missing or hidden on the file screen, the title bar is searched next, so
		// a shown view in the container wins.
		if (v == null || !v.isShown()) v = home.findViewById(R.id.com_TitleBar).findViewById(id);
		assertTrue("no view " + id, v != null && v.isShown());
		return v;
	}

	String title() {
		return ((TextView) home.findViewById(R.id.com_TitleBar).findViewById(R.id.txt_TitleName)).getText().toString();
	}

	/** Clicks the row of the popup menu showing now that has this text. */
	void popup(int text) throws Exception {
		View row = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
				home.getString(text));
		while (!row.hasOnClickListeners()) row = (View) row.getParent();
		row.performClick();
		TestApp.run(300);
	}

	/** The TextView showing text under v, or null. */
	static View find(View v, String text) {
		// Exact text match, depth first; the first match wins.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	/** Clicks the button with this text in the dialog showing now (alert or the app's own). */
	void dialogButton(int text) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("no dialog", dialog != null && dialog.isShowing());
		// A dialog without that text makes find return null, and the click fails.
		find(dialog.getWindow().getDecorView(), home.getString(text)).performClick();
		TestApp.run(300);
	}

	/** A field of the object, declared in its class or a superclass. */
	static Object field(Object o, String name) throws Exception {
		// Walks up from the object's own class, so fields declared in a superclass are found too.
		for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// Once the top of the hierarchy is reached without a match, the error goes to the
				// caller.
				if (c.getSuperclass() == null) throw e;
			}
		}
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
