/*
 * Shared Robolectric helpers for the app's screen tests. Before each test a StubServer is started,
 * its URL is written to the URL setting, and the app is told to reload it. Helpers open screens
 * with a TITLE extra, follow the activity a screen started, open the scanner from a screen's
 * barcode button, type codes into it and carry its result back. They also read lists and toasts.
 * Every UI action is followed by draining the main looper, and waitFor polls for work done on
 * background threads.
 */
package com.solrorel.toms;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrorel.nikita.utility.UtilityAndroid;
import com.solrorel.toms.app.AppApplication;
import com.solrorel.toms.main.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the stub server, started afresh for each test in-process on a free port;
 * the setting URL points the app at it, as a run does.
 */
public abstract class TomsTestBase {

	protected static StubServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, so tests never clash on a fixed one.
		server = StubServer.start(0);
		setting("URL", server.baseUrl());
		// Must follow the setting write, or the app keeps using the URL it loaded earlier.
		AppApplication.reloadServerUrl(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void setting(String key, String value) {
		UtilityAndroid.setSetting(RuntimeEnvironment.getApplication(), key, value);
	}

	protected static String setting(String key) {
		// A setting that was never written reads as the empty string.
		return UtilityAndroid.getSetting(RuntimeEnvironment.getApplication(), key, "");
	}

	protected static <T extends Activity> T open(Class<T> screen, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("TITLE", title);
		// setup drives the activity through create, start and resume, so its views and listeners
		// are ready on return.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen that caller started last, opened as the app would open it. */
	protected static <T extends Activity> T next(Activity caller, Class<T> screen) {
		// getNextStartedActivity consumes the start, so calling next twice for one start fails
		// with "nothing started".
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(screen.getName()));
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens Home and taps the tile with that text, as the courier does. */
	protected static <T extends Activity> T tile(String text, Class<T> screen) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final GridView grid = home.find(R.id.gridView);
		// The grid's adapter is set after work off the UI thread, so the loop waits for it before
		// reading tiles.
		waitFor(() -> grid.getAdapter() != null);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Builds each tile's view afresh to read the label in its txtIcon.
			TextView icon = grid.getAdapter().getView(i, null, grid).findViewById(R.id.txtIcon);
			if (icon.getText().toString().equals(text)) {
				// Every tile with matching text is clicked; next then takes only the first
				// activity started.
				grid.performItemClick(null, i, i);
			}
		}
		return next(home, screen);
	}

	/** Hands a finished screen's result back to its caller, as the system does. */
	protected static void result(Activity screen, Activity caller) throws Exception {
		waitFor(screen::isFinishing);
		// Replays the system's result delivery with the screen's own starting intent, result code
		// and result intent.
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle();
	}

	protected static void fill(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Opens the scanner from the screen's barcode button. */
	protected static BarcodeActivity scanner(Activity screen) {
		screen.findViewById(R.id.barcode).performClick();
		return next(screen, BarcodeActivity.class);
	}

	/** Types a code into the scanner; a result (when it returns one) goes back to the caller. */
	protected static void type(BarcodeActivity scanner, String code, Activity caller) {
		((EditText) scanner.findViewById(R.id.txtBarcode)).setText(code);
		scanner.findViewById(R.id.btnScan).performClick();
		idle();
		// A result is passed back only when the scanner finished and set a result intent;
		// otherwise nothing reaches the caller and the same scanner can take the next code.
		if (scanner.isFinishing() && caller != null && shadowOf(scanner).getResultIntent() != null) {
			shadowOf(caller).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
			idle();
		}
	}

	protected static void idle() {
		// Runs every task already posted to the main looper, so work a click posted has finished
		// before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for work on a background thread to come back to the UI thread. */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		// Gives up after 15 seconds; each pass sleeps 20 ms, then idles so results posted from
		// background threads reach the UI thread.
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}

	protected static String toast() {
		// The latest toast of the test, so a check right after a scan that showed no toast reads
		// an older one.
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts the list shows, row by row, read from each row's view. */
	protected static String rows(Activity screen) {
		ListView list = screen.findViewById(R.id.lstView);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built afresh with a null convertView, and one line per row is
			// appended.
			sb.append(text(list.getAdapter().getView(i, null, list))).append('\n');
		}
		return sb.toString();
	}

	private static String text(android.view.View v) {
		// A TextView gives its text; a ViewGroup joins its children's non-empty texts with single
		// spaces, so children "A", "" and "B" give "A B"; any other view gives "".
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		} else if (v instanceof android.view.ViewGroup) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				String t = text(((android.view.ViewGroup) v).getChildAt(i));
				if (t.length() > 0) {
					sb.append(sb.length() > 0 ? " " : "").append(t);
				}
			}
			return sb.toString();
		}
		return "";
	}

	/** The label text of a seeded shipment. */
	protected static String label(String track) {
		// Looks the track up in the server's seeded shipments; an unseeded track gives null.
		return server.shipments.get(track);
	}
}
