package zalvoza.zonuo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.jhf.IndexActivity;
import com.example.jhf.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import school.stub.SchoolServer;

/**
 * Test support: a fresh stub school server for each test, with {@code school.server} pointing
 * {@code Tools} at it, and waiting for the screens' worker threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** A confirmed parent, an unconfirmed parent and a teacher of the stub's seed data. */
	public static final String PARENT = "13800000001", UNCONFIRMED = "13800000002", TEACHER = "13800000003",
			PASSWORD = "123456";

	protected SchoolServer server;
	/** Exceptions that ended a worker thread: on a phone each one ends the app. */
	final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();

	@Before
	public void startServer() {
		server = SchoolServer.start(0);
		System.setProperty("school.server", server.url());
		// Worker-thread exceptions are collected here instead of only being printed, and
		// stopServer fails the test with the first one.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
	}

	@After
	public void stopServer() {
		// Cleared before stopping, so no later code reaches a stopped server.
		System.clearProperty("school.server");
		server.stop();
		// Restoring the default handler keeps crashes from one test out of the next.
		Thread.setDefaultUncaughtExceptionHandler(null);
		if (!crashes.isEmpty()) {
			throw new AssertionError("a worker thread crashed", crashes.get(0));
		}
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void waitUntil(Callable<Boolean> condition) {
		// Deadline is ten seconds from now.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				// Worker threads post their results to the main looper. Those results only run
				// when it is idled.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting");
				}
				// The short sleep gives worker threads time to answer.
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Only exceptions from the condition are wrapped. The AssertionError from fail is an
			// Error and passes through as is.
			throw new AssertionError(e);
		}
	}

	/** Waits for the activity to start another one and returns that intent. */
	public static Intent nextStarted(final Activity activity) {
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Each call consumes the started intent, so a later call returns the next one.
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Waits until the view tree shows a text containing {@code part}. */
	public static void waitForText(final Activity activity, final String part) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(activity.getWindow().getDecorView()).toString().contains(part);
			}
		});
	}

	/** The texts of the shown TextViews (and EditTexts) under a view. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// Hidden or gone views are skipped together with their children.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		// EditText is a TextView, so typed text is listed too. Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/** Logs in through the login screen, as a user does, and returns the IndexActivity it opens. */
	public static IndexActivity logIn(String phone, String password) {
		return Robolectric.buildActivity(IndexActivity.class, loggedIn(phone, password)).setup().get();
	}

	/** Logs in through the login screen and returns the intent of the IndexActivity it starts. */
	public static Intent loggedIn(String phone, String password) {
		MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) login.findViewById(R.id.log_phone)).setText(phone);
		((EditText) login.findViewById(R.id.log_password)).setText(password);
		login.findViewById(R.id.login).performClick();
		return nextStarted(login);
	}

	/** Taps the view as a finger does: a touch down and up at its centre, through its window. */
	public static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The centre is taken in window coordinates, where the root dispatches touches.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Half a second of main-looper time lets the click and any posted work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
