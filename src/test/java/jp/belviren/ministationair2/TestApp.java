package jp.belviren.ministationair2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as Android would: starts the launcher activity of the manifest, then each activity
 * and service the app starts, and ends those it finishes or stops. Worker threads run for real; the main looper runs
 * in between.
 */
public class TestApp {
	/**
	 * The back stack, front activity last.
	 */
	private static final ArrayList<ActivityController<? extends Activity>> running = new ArrayList<ActivityController<? extends Activity>>();
	private static final HashMap<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();

	/** What a test does with an alert dialog the app shows; returns the button to press, or null. */
	public interface Answer {
		Button answer(AlertDialog dialog);
	}

	/** The first button of each dialog (this app puts No / Later / Cancel there). */
	public static final Answer FIRST = new Answer() {
		public Button answer(AlertDialog dialog) {
			Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			// Falls to the neutral button when the positive one is missing or hidden; null when
			// neither exists, and then nothing is pressed.
			if (button == null || button.getVisibility() != View.VISIBLE) button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
			return button;
		}
	};

	/** Intents the app sent to other apps (system settings, viewers, installers), oldest first. */
	public static final ArrayList<Intent> outside = new ArrayList<Intent>();

	/** Sets the phone up (TestDevice) and starts the launcher activity. */
	public static Activity launch() throws Exception {
		TestDevice.start();
		return startLauncher();
	}

	/** Starts the launcher activity on the phone as it is set up now. */
	public static Activity startLauncher() throws Exception {
		// Activities of an earlier run are dropped here without being ended; call finish first to
		// end them.
		running.clear();
		services.clear();
		outside.clear();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(launch);
	}

	/** Runs the app, answering dialogs, until an activity of the class is in front. */
	public static <T extends Activity> T runUntil(Class<T> cls, Answer answer, long timeoutMs) throws Exception {
		// Wall-clock time; each step waits about 100 ms, so roughly timeoutMs / 100 steps run.
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			step(answer);
			Activity top = top();
			if (cls.isInstance(top) && !top.isFinishing()) return cls.cast(top);
		}
		throw new AssertionError("no " + cls.getSimpleName() + " within " + timeoutMs + " ms; in front: " + top());
	}

	/** Starts the app and runs it until HomeActivity shows, answering each dialog with its first button. */
	public static HomeActivity startToHome() throws Exception {
		launch();
		return runUntil(HomeActivity.class, FIRST, 60000);
	}

	/** Idles the main looper for a while, starting and ending activities as the app asks. */
	public static void run(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) step(null);
	}

	private static void step(Answer answer) throws Exception {
		// Used only as a 100 ms pause, since the condition never holds.
		TestNetwork.waitFor(new TestNetwork.Condition() {
			public boolean holds() { return false; }
		}, 100);
		Dialog latest = ShadowDialog.getLatestDialog();
		// The latest dialog stays latest after it is dismissed, so only one still showing is
		// answered.
		if (answer != null && latest instanceof AlertDialog && latest.isShowing()) {
			Button button = answer.answer((AlertDialog) latest);
			if (button != null) button.performClick();
		}
		Intent service;
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
			ServiceController<? extends Service> stopped = services.remove(service.getComponent().getClassName());
			if (stopped != null) stopped.destroy();
		}
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = service.getComponent().getClassName();
			if (!services.containsKey(name)) {
				// One controller per service class, created on the first start; later starts only
				// deliver another start command.
				services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create());
			}
			// Every start is delivered with flags 0 and start id 1.
			services.get(name).withIntent(service).startCommand(0, 1);
		}
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// One started activity is taken per step; activities of other packages are only recorded.
		if (next != null && next.getComponent() != null
				&& next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) start(next);
		else if (next != null) outside.add(next);
		// Walking from the top down keeps the lower indexes valid while removing.
		for (int i = running.size() - 1; i >= 0; i--) {
			if (!running.get(i).get().isFinishing()) continue;
			boolean wasTop = i == running.size() - 1;
			ActivityController<? extends Activity> done = running.remove(i);
			try {
				done.pause().stop().destroy();
			} catch (RuntimeException e) {
				// Robolectric's Debug throws where Android ignores a stopMethodTracing without a start
				if (!"Tracing is not started.".equals(e.getMessage())) throw e;
			}
			// The activity below comes back to the front only when the finished one was in front.
			if (wasTop && !running.isEmpty()) running.get(running.size() - 1).restart().resume();
		}
	}

	private static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// A finishing top is left as it is; a later step ends it.
		if (!running.isEmpty() && !top().isFinishing()) running.get(running.size() - 1).pause().stop();
		// setup() takes the activity through create and resume and makes it visible.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		running.add(controller);
		return controller.get();
	}

	/** Ends every activity and service still running, as Android does when the process goes. */
	public static void finish() {
		// Ended from the top down.
		while (!running.isEmpty()) {
			ActivityController<? extends Activity> controller = running.remove(running.size() - 1);
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				if (!"Tracing is not started.".equals(e.getMessage())) throw e;
			}
		}
		// Services are ended after the activities.
		for (ServiceController<? extends Service> service : services.values()) service.destroy();
		services.clear();
	}

	/** The activity in front. */
	public static Activity top() {
		return running.isEmpty() ? null : running.get(running.size() - 1).get();
	}

	/** The list of the screen that HomeActivity shows now. */
	public static AdapterView<?> list(Activity home) {
		return (AdapterView<?>) home.findViewById(R.id.fly_Container).findViewById(R.id.grid_List);
	}

	/** The alert dialog showing now, or null. */
	public static AlertDialog dialog() {
		Dialog latest = ShadowDialog.getLatestDialog();
		return latest instanceof AlertDialog && latest.isShowing() ? (AlertDialog) latest : null;
	}
}
