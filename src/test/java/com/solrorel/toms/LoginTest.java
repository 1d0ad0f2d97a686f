/*
 * Runs the start screen and each login method against the server. It checks the settings a login
 * leaves: N-LOG, N-TOKEN, N-USER, N-NAME and the session's origin. HTTPS requests from the whole
 * JVM are routed to the local server through a URL handler factory. The factory's port comes from
 * a system property that is set before each test.
 */
package com.solrorel.toms;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.solrorel.toms.main.FirstActivity;
import com.solrorel.toms.main.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and login, as FirstActivity joins them, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TomsTestBase {

	static {
		// The MyExact and web logins point the app at the server names written in the code; on
		// this host those names lead to the stub server.
		try {
			// The factory can be set only once per JVM. Returning null for other protocols keeps
			// their default handlers. An https URL keeps only its path and query, which are sent
			// over http to the local port.
			URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL u) throws IOException {
					// The port is read each time a connection opens, so it follows the property
					// set for the current server.
					return new URL("http://127.0.0.1:" + System.getProperty("stub.port") + u.getFile()).openConnection();
				}
			});
		} catch (Error alreadySet) {
		}
	}

	@Before
	public void grantPhoneState() {
		// Set before any request is made, because the handler reads this port when it connects.
		System.setProperty("stub.port", String.valueOf(server.getPort()));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	private static LoginActivity start() {
		// With no N-LOG setting, FirstActivity goes on to LoginActivity.
		return next(Robolectric.buildActivity(FirstActivity.class).setup().get(), LoginActivity.class);
	}

	private static void fill(Activity login, String user, String password) {
		((EditText) login.findViewById(R.id.txtUserID)).setText(user);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		// The login button stays disabled until the terms box is ticked, so the tick comes first.
		login.findViewById(R.id.cckTerm).performClick();
		login.findViewById(R.id.tblLogin).performClick();
	}

	private static void assertLoggedIn(Activity login) throws Exception {
		// Login finishes after the server replies, so the test polls until the screen is
		// finishing.
		waitFor(() -> login.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("OK", setting("N-LOG"));
		assertEquals("TOKEN-KURIR01", setting("N-TOKEN"));
		assertEquals("kurir01", setting("N-USER"));
		assertEquals("BUDI SANTOSO", setting("N-NAME"));
		assertEquals("CGK", com.smart.data.Nson.readJson(setting("N-SESSION-NSON")).getData("xorigin").asString());
	}

	@Test
	public void startOpensHomeAfterALogin() {
		setting("N-LOG", "OK");
		next(Robolectric.buildActivity(FirstActivity.class).setup().get(), HomeActivity.class);
	}

	@Test
	public void login() throws Exception {
		LoginActivity login = start();
		fill(login, "kurir01", "kurir01pass");
		assertLoggedIn(login);
		// The last request sent to the server carries the task type ONROAD.
		assertEquals("ONROAD", server.calls.get(server.calls.size() - 1).form.get("xtipetugas"));
	}

	@Test
	public void wrongPasswordShowsTheServersError() throws Exception {
		LoginActivity login = start();
		fill(login, "kurir01", "salah");
		// The server's refusal text is shown as a toast, and no login is stored.
		waitFor(() -> "USER ATAU PASSWORD SALAH".equals(toast()));
		assertFalse(login.isFinishing());
		assertEquals("", setting("N-LOG"));
	}

	@Test
	public void loginNeedsTheTermsTicked() {
		LoginActivity login = start();
		assertFalse(login.findViewById(R.id.tblLogin).isEnabled());
		login.findViewById(R.id.cckTerm).performClick();
		assertTrue(login.findViewById(R.id.tblLogin).isEnabled());
		login.findViewById(R.id.cckTerm).performClick();
		assertFalse(login.findViewById(R.id.tblLogin).isEnabled());
	}

	@Test
	public void webLogin() throws Exception {
		LoginActivity login = start();
		login.findViewById(R.id.tblSign).performClick();
		LoginWebActivity web = next(login, LoginWebActivity.class);
		// The page reaches the app through the JavaScript interface named Tomcat. Only an Object
		// comes back here, so onlogin is called by reflection.
		Object page = shadowOf((WebView) web.findViewById(R.id.wview)).getJavascriptInterface("Tomcat");
		page.getClass().getMethod("onlogin", String.class).invoke(page, "TOKEN-KURIR01");
		idle();
		assertTrue(web.isFinishing());
		// The web screen's result is passed back to the login screen, which completes the login
		// with it.
		shadowOf(login).receiveResult(web.getIntent(), shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		assertLoggedIn(login);
		assertEquals("scanmyexact", server.calls.get(server.calls.size() - 1).form.get("ymode"));

		// a link to another site opens outside, away from the bridge
		WebView view = (WebView) web.findViewById(R.id.wview);
		// A link to another host starts an ACTION_VIEW intent, while the view keeps its last
		// loaded page.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://elsewhere.example/page");
		assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());
		assertEquals("https://portal.example/app/tomcat", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void myExactLogin() throws Exception {
		LoginActivity login = start();
		login.findViewById(R.id.tblSignMyExact).performClick();
		// This login is an activity started for result with this action, and its reply supplies
		// ytoken and yuserid.
		Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals("com.am.myexact.LOGIN", request.getAction());
		shadowOf(login).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("ytoken", "TOKEN-KURIR01").putExtra("yuserid", "kurir01"));
		assertLoggedIn(login);
		assertEquals("appmyexact", server.calls.get(server.calls.size() - 1).form.get("ymode"));
	}

	/** On a device that gives no identifier. */
	@Test
	public void loginNewMethode() throws Exception {
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// LoginNewMethodeActivity is started directly and must still log in when the device gives
		// no identifier.
		shadowOf(phone).setDeviceId(null);
		LoginNewMethodeActivity login = Robolectric.buildActivity(LoginNewMethodeActivity.class).setup().get();
		fill(login, "kurir01", "kurir01pass");
		assertLoggedIn(login);
	}
}
