/*
 * Covers the remaining screens, reached from Home or started with an Intent, and checks their
 * lists, their toasts and the SMART and CHAT rows they write. Scanned codes go through the scanner
 * activity. Picker screens return track, barcode and a data JSON to their caller, and these
 * results are handed back by hand. The drawer test switches fragments in TomsActivity and
 * PODEXActivity and checks their titles and lock mode.
 */
package com.solrorel.toms;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.Spinner;

import com.smart.data.Nson;
import com.solrorel.nikita.mobile.XConnection;
import com.solrorel.nikita.utility.Utility;
import com.solrorel.toms.app.AppActivity;
import com.solrorel.toms.biaya.BiayaActivity;
import com.solrorel.toms.biaya.BiayaInputActivity;
import com.solrorel.toms.chat.ChatMsgActivity;
import com.solrorel.toms.chat.ChatsActivity;
import com.solrorel.toms.forms.CashForm;
import com.solrorel.toms.forms.DeliveryForm;
import com.solrorel.toms.forms.LabelForm;
import com.solrorel.toms.forms.OnRoadForm;
import com.solrorel.toms.forms.PODForm;
import com.solrorel.toms.forms.PODListForm;
import com.solrorel.toms.forms.PUPForm;
import com.solrorel.toms.forms.ReturnForm;
import com.solrorel.toms.forms.StationForm;
import com.solrorel.toms.kasbon.KasbonActivity;
import com.solrorel.toms.kasbon.KasbonInputActivity;
import com.solrorel.toms.main.FirstActivity;
import com.solrorel.toms.pod.PODEXActivity;
import com.solrorel.toms.ris.RampIncomingActivity;
import com.solrorel.toms.ris.RisTrackActivity;
import com.solrorel.toms.ris.TerminalIncomingActivity;
import com.solrorel.toms.transport.LineHaulActivity;
import com.solrorel.toms.transport.TransportInputActivity;
import com.solrorel.toms.transport.TransportListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ABSEN, EXCEPTION, PESAN, BIAYA, the STA scan screens, the exception pickers and the drawer host. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest extends TomsTestBase {

	/**
	 * A CON delivery code with a piece count; the STA screens list it by its CON_NUMBER, unspaced.
	 */
	private static final String CON = "{\"BARCODE_NAME\":\"CON\",\"CON_NUMBER\":\"CON12345678901\",\"CON_TYPE\":\"2\",\"CON_TOTAL_PCS\":3}";

	private static void save(Activity screen) {
		screen.findViewById(R.id.fabSave).performClick();
	}

	@Test
	public void absen() throws Exception {
		setting("N-USER", "KURIR1");
		// A seeded attendance row from another day. The empty list shows that rows from other days
		// are not shown.
		XConnection.DBinsert("SMART", "insertdate=2001-01-01 08:00:00", "status=ABS");
		AktifitasActivity screen = tile("ABSEN", AktifitasActivity.class);
		assertEquals("", rows(screen));

		screen.findViewById(R.id.btnAbsen).performClick();
		Nson rows = XConnection.DBquery("SELECT insertdate, profile FROM SMART WHERE status = 'ABS' ORDER BY id DESC");
		String now = AppActivity.getText(rows, 0, "insertdate");
		// Only the date part is compared, since the time may differ from Utility.Now().
		assertEquals(Utility.Now().substring(0, 10), now.substring(0, 10));
		assertEquals("KURIR1", Nson.readJson(AppActivity.getText(rows, 0, "profile")).getData("userid").asString());
		// The list shows the new row's stored insertdate, one row per line.
		assertEquals(now + "\n", rows(screen));
	}

	@Test
	public void exception() throws Exception {
		ExceptionActivity screen = tile("EXCEPTION", ExceptionActivity.class);
		type(scanner(screen), "HELLO", screen);
		assertEquals("BARCODE TIDAK DIKENAL", toast());

		type(scanner(screen), label("11000000000001"), screen);
		TransportInputActivity picker = next(screen, TransportInputActivity.class);
		assertEquals("11000000000001", text(picker, R.id.txtTrack));
		save(picker);
		// A note is required, and saving without one only shows this toast.
		assertEquals("KETERANGAN TIDAK BOLEH KOSONG", toast());

		((Spinner) picker.findViewById(R.id.spnException)).setSelection(4);
		// Spinner position 4 is the DLY exception, and the note is stored upper-cased as TELAT.
		fill(picker, R.id.txtKeterangan, "telat");
		save(picker);
		result(picker, screen);
		// The returned row lists the spaced track followed by its exception code.
		assertEquals("1100 0000 0000 01 DLY\n", rows(screen));
		Nson data = Nson.readJson(AppActivity.getText(XConnection.DBquery("SELECT data FROM SMART WHERE status = 'EXC'"), 0, "data"));
		assertEquals("DLY", data.getData("exception").asString());
		assertEquals("TELAT", data.getData("keterangan").asString());
	}

	/** The three pickers, each started by its Intent, give back the chosen code and note. */
	@Test
	public void exceptionPickers() {
		// Each picker reads the track and barcode extras and titles itself EXCEPTION.
		for (Class<? extends Activity> screen : new Class[]{KasbonInputActivity.class, TransportInputActivity.class, RisTrackActivity.class}) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
			intent.putExtra("track", "11000000000002");
			intent.putExtra("barcode", label("11000000000002"));
			Activity picker = Robolectric.buildActivity(screen, intent).setup().get();
			assertEquals("11000000000002", text(picker, R.id.txtTrack));
			assertEquals("EXCEPTION", ((AppCompatActivity) picker).getSupportActionBar().getTitle());
			((Spinner) picker.findViewById(R.id.spnException)).setSelection(1);
			// Spinner position 1 gives the code LOS2, and the note is upper-cased when returned.
			fill(picker, R.id.txtKeterangan, "di dop");
			save(picker);
			// The picker finishes with RESULT_OK and echoes the track and barcode back; the result
			// is read through the shadow without a caller.
			Intent back = shadowOf(picker).getResultIntent();
			assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
			assertEquals("11000000000002", back.getStringExtra("track"));
			assertEquals(label("11000000000002"), back.getStringExtra("barcode"));
			Nson data = Nson.readJson(back.getStringExtra("data"));
			assertEquals("LOS2", data.getData("exception").asString());
			assertEquals("DI DOP", data.getData("keterangan").asString());
		}
	}

	@Test
	public void pesan() throws Exception {
		XConnection.DBinsert("CHAT", "threadid=T1", "sender=ADMIN", "message=HALO", "target=");
		XConnection.DBinsert("CHAT", "threadid=T2", "sender=KURIR1", "message=SIAP", "target=");
		// T3 has a target set and is still listed. Threads are shown newest insert first, from T3
		// down to T1.
		XConnection.DBinsert("CHAT", "threadid=T3", "sender=ADMIN", "message=LAIN", "target=KURIR2");
		ChatsActivity chats = tile("PESAN", ChatsActivity.class);
		final ListView list = chats.find(R.id.lstView);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("T3\nT2\nT1\n", rows(chats));

		// Position 1 is T2, so only its message shows, written as sender : message.
		list.performItemClick(null, 1, 1);
		ChatMsgActivity messages = next(chats, ChatMsgActivity.class);
		assertEquals("KURIR1 : SIAP\n", rows(messages));
	}

	@Test
	public void biaya() throws Exception {
		BiayaActivity screen = open(BiayaActivity.class, "BIAYA");
		screen.findViewById(R.id.barcode).performClick();
		BiayaInputActivity input = next(screen, BiayaInputActivity.class);
		// Checks run in a fixed order: KETERANGAN, then NO LABEL, NO KIRIMAN and JUMLAH. Each
		// gives a toast until it is filled.
		assertEquals("BIAYA", input.getSupportActionBar().getTitle());
		save(input);
		assertEquals("KETERANGAN TIDAK BOLEH KOSONG", toast());
		fill(input, R.id.txtKeterangan, "parkir mall");
		save(input);
		assertEquals("NO LABEL TIDAK BOLEH KOSONG", toast());
		input.findViewById(R.id.fabBarcode).performClick();
		// The REF scan fills the label. The label scan that follows fills the shipment number from
		// its track.
		type(next(input, BarcodeActivity.class), "REF00000000001", input);
		save(input);
		assertEquals("NO KIRIMAN TIDAK BOLEH KOSONG", toast());
		input.findViewById(R.id.fabBarcode).performClick();
		type(next(input, BarcodeActivity.class), label("11000000000001"), input);
		assertEquals("11000000000001", text(input, R.id.txtNoKirim));
		save(input);
		assertEquals("JUMLAH TIDAK BOLEH KOSONG", toast());
		fill(input, R.id.txtJumlah, "5000");
		((Spinner) input.findViewById(R.id.spnTypeBiaya)).setSelection(1);
		// Cost type position 1 is BBM. The row lists REF, type, amount and the upper-cased note.
		save(input);
		result(input, screen);
		assertEquals("REF00000000001 BBM 5000 PARKIR MALL\n", rows(screen));
	}

	/** RIS (Home's tile) and the four screens started by their Intent all scan into the STA list. */
	@Test
	public void staScreens() throws Exception {
		Activity screen = tile("RIS", RampIncomingActivity.class);
		BarcodeActivity scanner = scanner(screen);
		type(scanner, label("11000000000001"), screen);
		type(scanner, CON, screen);
		// STA lists raw track and CON numbers without spacing and refuses REF codes.
		assertEquals("11000000000001\nCON12345678901\n", rows(screen));
		type(scanner, "REF00000000001", screen);
		assertEquals("BARCODE TIDAK BOLEH REF", toast());

		String listed = rows(screen);
		// Each of these screens shows the same STA list, so every new scan is added after what RIS
		// already holds.
		for (Class<? extends Activity> other : new Class[]{TerminalIncomingActivity.class, LineHaulActivity.class, TransportListActivity.class, KasbonActivity.class}) {
			screen = open(other, other.getSimpleName());
			type(scanner(screen), label("11000000000002"), screen);
			listed += "11000000000002\n";
			assertEquals(listed, rows(screen));
		}
		// Two rows from RIS plus one from each of the four screens gives six STA rows.
		assertEquals(6, XConnection.DBquery("SELECT track FROM SMART WHERE status = 'STA'").getData("data").size());
	}

	/** Each drawer entry shows its form and title; sync and logout open their screens; PODEX hosts one form, drawer locked. */
	@Test
	public void drawer() {
		TomsActivity toms = Robolectric.buildActivity(TomsActivity.class, new Intent(RuntimeEnvironment.getApplication(), TomsActivity.class)).setup().get();
		NavigationView nav = toms.findViewById(R.id.nav_view);
		assertNotNull(((FloatingActionButton) toms.findViewById(R.id.fab)).getDrawable());
		int[] entries = {R.id.mn_delivery, R.id.mn_onroad, R.id.mn_cash, R.id.mn_sta, R.id.mn_ret, R.id.mn_label};
		Class[] forms = {DeliveryForm.class, OnRoadForm.class, CashForm.class, StationForm.class, ReturnForm.class, LabelForm.class};
		String[] titles = {"DELIVERY", "ONROAD", "CASH", "STATION", "RETURN", "LABEL"};
		for (int i = 0; i < entries.length; i++) {
			// idle() lets the fragment transaction commit before the fragment is looked up.
			nav.getMenu().performIdentifierAction(entries[i], 0);
			idle();
			// Each entry puts its form in contentform and sets the action bar title.
			assertEquals(forms[i], toms.getSupportFragmentManager().findFragmentById(R.id.contentform).getClass());
			assertEquals(titles[i], toms.getSupportActionBar().getTitle());
		}

		nav.getMenu().performIdentifierAction(R.id.nav_sync, 0);
		assertEquals(SyncActivity.class.getName(), shadowOf(toms).getNextStartedActivity().getComponent().getClassName());
		// Logout clears the activity setting, starts FirstActivity and finishes the host.
		setting("activity", "HOME");
		nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
		assertEquals("", setting("activity"));
		assertEquals(FirstActivity.class.getName(), shadowOf(toms).getNextStartedActivity().getComponent().getClassName());
		assertTrue(toms.isFinishing());

		// The FORM extra chooses the fragment; PODLIST still shows the title POD.
		String[] form = {"POD", "PODLIST", "PUP"};
		forms = new Class[]{PODForm.class, PODListForm.class, PUPForm.class};
		titles = new String[]{"POD", "POD", "PUP"};
		for (int i = 0; i < form.length; i++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), PODEXActivity.class).putExtra("FORM", form[i]);
			PODEXActivity podex = Robolectric.buildActivity(PODEXActivity.class, intent).setup().get();
			assertEquals(forms[i], podex.getSupportFragmentManager().findFragmentById(R.id.contentform).getClass());
			assertEquals(titles[i], podex.getSupportActionBar().getTitle());
			assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) podex.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
		}
	}
}
