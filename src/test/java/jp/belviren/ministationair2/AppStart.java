/*
 * Launches the app under Robolectric and waits up to 60 seconds for HomeActivity while
 * TestApp.FIRST answers any prompts. It then dumps the visible texts of the title bar, drawer and
 * list and renders the window into a PNG.
 */
package jp.belviren.ministationair2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does (the manifest's launcher entry) against the stand-in drive,
 * answers each question with its first button, goes on until HomeActivity shows, prints what the
 * screen shows and writes a PNG of it. Run by build/start.sh (not part of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Activity activity = TestApp.launch();
		System.out.println("started " + activity.getClass().getSimpleName());
		HomeActivity home = TestApp.runUntil(HomeActivity.class, TestApp.FIRST, 60000);
		// Lets the UI run three more seconds before anything is read from the screen.
		TestApp.run(3000);

		System.out.println("== " + home.getClass().getSimpleName());
		System.out.println("title: " + ((TextView) home.findViewById(R.id.com_TitleBar).findViewById(R.id.txt_TitleName)).getText());
		System.out.print("drawer:");
		texts(home.findViewById(R.id.fly_Headlines));
		System.out.println();
		AdapterView<?> list = (AdapterView<?>) home.findViewById(R.id.fly_Container).findViewById(R.id.grid_List);
		System.out.print("list (" + list.getCount() + " items):");
		// When the list has no items, the empty-list message is printed instead.
		if (list.getCount() == 0) texts(home.findViewById(R.id.fly_Container).findViewById(R.id.txt_Empty));
		// getChildCount counts only the item views created so far, so items beyond the laid-out
		// area are counted above but not printed.
		for (int i = 0; i < list.getChildCount(); i++) texts(list.getChildAt(i));
		System.out.println();

		View root = home.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so drawing into it captures the whole
		// window.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The start.png system property overrides the output path; without it the file is
		// target/home.png.
		File png = new File(System.getProperty("start.png", "target/home.png"));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private void texts(View v) {
		// Visibility is checked only on each TextView itself, so a visible TextView inside a
		// hidden group still prints.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0)
			System.out.print(" [" + ((TextView) v).getText() + "]");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
	}
}
