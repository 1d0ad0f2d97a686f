/*
 * Drives the sync path from scanned rows to the server. Rows are scanned on station screens and
 * left unsynced in SMART. A sync is then triggered from the PROFILE screen button, the boot-armed
 * alarm, a connectivity broadcast or a SYNC_NOW intent. The SmartService intent that started is
 * run by hand on the test thread, and the server's recorded calls, synced rows and uploads are
 * compared. Push handling in FCMMessagingService is checked on its own by the notification it
 * posts.
 */
package com.solrorel.toms;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.smart.data.Nson;
import com.solrorel.fcm.FCMMessagingService;
import com.solrorel.nikita.mobile.XConnection;
import com.solrorel.nikita.utility.Utility;
import com.solrorel.toms.app.AppApplication;
import com.solrorel.toms.main.HomeActivity;
import com.solrorel.toms.service.SmartService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sync and notifications: the PROFILE screen, SmartService, the alarm and boot receivers, the FCM relay. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest extends TomsTestBase {

	/**
	 * The application, used through Robolectric shadows to read started services, sent broadcasts
	 * and system services.
	 */
	private Application app;

	@Before
	public void loggedIn() {
		app = RuntimeEnvironment.getApplication();
		// what a good login stores
		setting("N-USER", "kurir01");
		// batchLoopStopsOnAnError replaces this token with another value to get a batch refused,
		// then restores it.
		setting("N-TOKEN", "TOKEN-KURIR01");
	}

	/** Two STA rows and one RET row, scanned on the station screens. */
	private void scanRows() {
		// Leaves three unsynced rows in scan order, STA, STA, RET; syncNowFromProfile relies on
		// that order.
		Activity station = open(StationActivity.class, "STOCK OPNAME");
		BarcodeActivity scanner = scanner(station);
		type(scanner, label("11000000000001"), station);
		type(scanner, label("11000000000002"), station);
		Activity ret = open(ReturnActivity.class, "RETURN");
		type(scanner(ret), label("11000000000003"), ret);
	}

	/** Runs the SmartService intent the app started last, as the service's worker thread would. */
	private void runService() {
		// getNextStartedService takes the intent off the queue, so each call consumes one start
		// and fails if the last start was not SmartService.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(SmartService.class.getName(), intent.getComponent().getClassName());
		// handleIntent runs the service's work synchronously on the test thread, so its database
		// and server effects are visible right after; idle then runs whatever it posted to the
		// main looper.
		Robolectric.buildIntentService(SmartService.class, intent).create().handleIntent();
		idle();
	}

	private static int unsynced() {
		// Counts rows whose sync column is empty or NULL; it only drops once the server has taken
		// the batch holding a row.
		return XConnection.DBquery("SELECT id FROM SMART WHERE sync ='' OR sync IS NULL").getData("data").size();
	}

	private static List<String> syncCalls() {
		List<String> batches = new ArrayList<String>();
		for (StubServer.Call call : server.calls) {
			if (call.action.equals("smart.smActivitySync")) {
				// One entry per sync call as "userid:rows in the batch", e.g. a 25-row batch from
				// the logged-in user gives "kurir01:25".
				batches.add(call.form.get("userid") + ":" + Nson.readJson(call.form.get("xstreamdata")).getData("data").size());
			}
		}
		return batches;
	}

	private static String[] syncedTracks() {
		String[] tracks = new String[server.syncedRows.size()];
		for (int i = 0; i < tracks.length; i++) {
			// Each entry is "status track" in the order the server received the rows, e.g. "STA
			// 11000000000001".
			tracks[i] = server.syncedRows.get(i).getData("status").asString() + " " + server.syncedRows.get(i).getData("track").asString();
		}
		return tracks;
	}

	private static File photo() throws Exception {
		// A three-byte file named ttd.png in the app's default path; a successful sync is expected
		// to upload it and then delete it.
		File file = new File(Utility.getDefaultPath(), "ttd.png");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[]{1, 2, 3});
		out.close();
		return file;
	}

	@Test
	public void syncNowFromProfile() throws Exception {
		scanRows();
		File photo = photo();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The about menu item is expected to open SyncActivity from Home.
		shadowOf(home).clickMenuItem(R.id.about);
		SyncActivity sync = next(home, SyncActivity.class);
		String header = rows(sync).split("\n")[0];
		// The first line starts with the user name and ends with STA; with the three scanned rows
		// the list is three lines, ending STA then RET.
		assertTrue(header, header.startsWith("NAME : kurir01") && header.endsWith("STA"));
		assertEquals(3, rows(sync).split("\n").length);
		assertTrue(rows(sync).endsWith("STA\nRET\n"));

		// The button only starts SmartService; runService then performs the run.
		sync.findViewById(R.id.fab).performClick();
		runService();

		assertEquals("", rows(sync));
		assertEquals(0, unsynced());
		assertArrayEquals(new String[]{"STA 11000000000001", "STA 11000000000002", "RET 11000000000003"}, syncedTracks());
		assertEquals("kurir01", server.syncedRows.get(0).getData("userid").asString());
		// The server keeps uploads by file name, so the bytes must match what photo() wrote.
		assertArrayEquals(new byte[]{1, 2, 3}, server.uploads.get("ttd.png"));
		assertFalse(photo.exists());
		assertFalse(setting("N-UPLINK-TIME").equals(""));
		// The sync flag must be cleared once the run ends, or later runs would see a sync still in
		// progress.
		assertFalse(AppApplication.getInstance().isSyncService());
	}

	@Test
	public void bootArmsTheAlarmWhichStartsTheSync() throws Exception {
		scanRows();
		// The boot receiver is expected to arm a repeating RTC_WAKEUP alarm every 180000 ms, that
		// is three minutes.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(180000, alarm.getIntervalMs());

		// connectivity and wifi changes start the service too
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		idle();
		// Each broadcast starts the service with its own action, in send order; both starts are
		// consumed here so the queue is empty before the alarm fires.
		assertEquals(ConnectivityManager.CONNECTIVITY_ACTION, shadowOf(app).getNextStartedService().getAction());
		assertEquals(WifiManager.WIFI_STATE_CHANGED_ACTION, shadowOf(app).getNextStartedService().getAction());

		// One minute ago is inside the ten-minute window, so the run the alarm starts does sync.
		setting("LAST_SYNC", String.valueOf(System.currentTimeMillis() - 60000));
		// Sends the alarm's PendingIntent directly, as the alarm firing would.
		alarm.operation.send();
		idle();
		// peek leaves the "tomsservice" intent queued so runService can take and run it.
		assertEquals("tomsservice", shadowOf(app).peekNextStartedService().getAction());
		runService();
		assertEquals(0, unsynced());
		assertEquals(3, server.syncedRows.size());
	}

	@Test
	public void pushMessageBecomesANotification() {
		FCMMessagingService fcm = Robolectric.buildService(FCMMessagingService.class).create().get();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Bundle data = new Bundle();
		data.putString("track", "11000000000001");
		// A data-only message with no gcm.n keys must post no notification.
		fcm.onMessageReceived(new RemoteMessage(data));
		idle();
		assertEquals(0, shadowOf(manager).getAllNotifications().size());

		Bundle push = new Bundle();
		// The gcm.n.e flag with a title and body makes this a notification message; it is expected
		// to be relayed as a broadcast to the app's own package and shown with its body text.
		push.putString("gcm.n.e", "1");
		push.putString("gcm.n.title", "TOMS");
		push.putString("gcm.n.body", "KIRIMAN BARU 11000000000001");
		fcm.onMessageReceived(new RemoteMessage(push));
		idle();
		List<Intent> relayed = shadowOf(app).getBroadcastIntents();
		assertEquals(app.getPackageName(), relayed.get(relayed.size() - 1).getPackage());
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("KIRIMAN BARU 11000000000001", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
	}

	/** Without SYNC_NOW a run syncs only when the last sync is less than ten minutes old. */
	@Test
	public void tenMinuteGate() throws Exception {
		scanRows();
		File photo = photo();
		Intent alarm = new Intent("tomsservice");
		// Exactly ten minutes is outside the window, so the run does nothing: rows and photo stay,
		// the server gets no call, and the flag is still cleared.
		setting("LAST_SYNC", String.valueOf(System.currentTimeMillis() - 10 * 60000));
		app.sendBroadcast(alarm);
		idle();
		runService();
		assertEquals(3, unsynced());
		assertTrue(photo.exists());
		assertTrue(server.calls.isEmpty());
		assertFalse(AppApplication.getInstance().isSyncService());

		long before = System.currentTimeMillis();
		// Nine minutes is inside the window; the run syncs all rows, deletes the photo and
		// rewrites LAST_SYNC.
		setting("LAST_SYNC", String.valueOf(before - 9 * 60000));
		app.sendBroadcast(alarm);
		idle();
		runService();
		assertEquals(0, unsynced());
		assertFalse(photo.exists());
		// Being at least the time read before the run shows LAST_SYNC was set to the current time,
		// not left nine minutes back.
		assertTrue(Utility.getLong(setting("LAST_SYNC")) >= before);
	}

	/** Batches of 25 rows; the first refused batch ends the run. */
	@Test
	public void batchLoopStopsOnAnError() throws Exception {
		for (int i = 0; i < 30; i++) {
			// Thirty rows inserted straight into SMART with an empty sync column, so no screen is
			// needed; track numbers run from 11000000000100 upward.
			XConnection.DBinsert("SMART", "status=STA", "track=" + (11000000000100L + i), "sync=");
		}
		// The server refuses batches sent with this token, as the assertions after the run show.
		setting("N-TOKEN", "OLD-TOKEN");
		// The SYNC_NOW extra bypasses the ten-minute check, so no LAST_SYNC is set for this test.
		Intent now = new Intent(app, SmartService.class).putExtra("ACTION", "SYNC_NOW");
		app.startService(now);
		runService();
		// Thirty rows make a first batch of 25; it is refused, the loop stops without sending the
		// other 5, and all 30 stay unsynced.
		assertEquals("[kurir01:25]", syncCalls().toString());
		assertEquals(30, unsynced());

		// Cleared so syncCalls sees only the second run's calls.
		server.calls.clear();
		setting("N-TOKEN", "TOKEN-KURIR01");
		app.startService(now);
		runService();
		// With the good token, 30 rows go as 25 and then 5, and none are left unsynced.
		assertEquals("[kurir01:25, kurir01:5]", syncCalls().toString());
		assertEquals(0, unsynced());
	}
}
