/*
 * Launches the app under Robolectric against a local stub server and prints the first real screen.
 * The server starts first, its base URL is stored as the URL setting, and the application reloads
 * it before FirstActivity runs. The activity FirstActivity starts is then built from that same
 * intent and its view tree is printed. The server is stopped in finally, even when a step throws.
 */
package com.solrorel.toms;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrorel.nikita.utility.UtilityAndroid;
import com.solrorel.toms.app.AppApplication;
import com.solrorel.toms.main.FirstActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program under Robolectric, its host here: the stub server (port: -Dport, default
 * 8084), the setting URL pointing at it, then the launcher, FirstActivity; prints what the first
 * screen shows. Run it with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(Integer.getInteger("port", 8084));
		try {
			UtilityAndroid.setSetting(RuntimeEnvironment.getApplication(), "URL", server.baseUrl());
			// The reload follows the setting write, so the app picks up the stub server's address.
			AppApplication.reloadServerUrl(RuntimeEnvironment.getApplication());
			Activity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
			Intent next = shadowOf(first).getNextStartedActivity();
			// The class comes from the recorded intent's component name, so whichever screen
			// FirstActivity chooses is the one built and shown.
			Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			System.out.println("server: " + server.baseUrl());
			System.out.println("screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
			print(screen.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	/**
	 * Recursively prints visible TextViews, including subclasses such as buttons, showing the hint
	 * in brackets when the text is empty. A view that is not visible hides its whole subtree.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().length() > 0 ? t.getText().toString() : "[" + t.getHint() + "]";
			System.out.println("  " + v.getClass().getSimpleName() + ": " + text);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
