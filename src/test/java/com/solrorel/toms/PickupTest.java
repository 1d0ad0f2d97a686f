/*
 * Walks the pickup screens from Home's PUP & DEL tile, with a trip started first. It covers
 * scanning profiles, labels and REFs, weight revisions and payment. PUPActivity keeps the loaded
 * list in nListArray. Rows already recorded as PUP rows in SMART show grey above a separator, and
 * rows only listed by a profile come after it. Totals, bills and revisions are read from the views
 * and compared with what the server keeps in payments, revisions and refs.
 */
package com.solrorel.toms;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.data.Nson;
import com.solrorel.nikita.mobile.XConnection;
import com.solrorel.toms.app.AppActivity;
import com.solrorel.toms.app.AppApplication;
import com.solrorel.toms.onroad.OnRoadActivity;
import com.solrorel.toms.onroad.StartOnroadActivity;
import com.solrorel.toms.pup.PUPActivity;
import com.solrorel.toms.pup.PUP_CariActivity;
import com.solrorel.toms.pup.PUP_KeteranganActivity;
import com.solrorel.toms.pup.PUP_PembayaranActivity;
import com.solrorel.toms.pup.PUP_Revisi_BeratActivity;
import com.solrorel.toms.pup.PUP_StatusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Pickup (PUP & DEL): the PUP screens against the stub server, from Home's tile. */
@RunWith(RobolectricTestRunner.class)
public class PickupTest extends TomsTestBase {

	/**
	 * PUP rows are the recorded pickups; saving a DOP pickup and cancelling both leave none.
	 */
	private static final String PUP_ROWS = "SELECT track, data, sync FROM SMART WHERE status = 'PUP'";

	/** PUP USER, PUP1: listed shipments, two labels, a cash label revised, a listed one taken by its REF, then paid; the token profile then lists only what still waits. */
	@Test
	public void pupUser() throws Exception {
		// Status position 0 opens the user pickup; pupDop uses 1 and pux uses 5.
		final PUPActivity pup = fromHome(R.id.btnPupUser, 0, PUPActivity.class);
		BarcodeActivity scanner = scanner(pup);
		type(scanner, profile("CUST0001"), pup);
		// The CUST0001 profile brings five shipments from the server, and the list fills later.
		waitFor(() -> pup.nListArray.size() == 5);
		type(scanner, label("11000000000001"), pup);
		type(scanner, label("11000000000004"), pup);
		type(scanner, label("11000000000001"), pup);
		assertEquals("BARCODE SUDAH ADA", toast());

		// This label opens the weight revision before it is recorded. Two dialogs follow: the
		// confirmation, then the saved notice.
		type(scanner, label("12000000000001"), pup);
		PUP_Revisi_BeratActivity revisi = next(pup, PUP_Revisi_BeratActivity.class);
		((EditText) revisi.findViewById(R.id.txtBeratRevisi)).setText("3");
		revisi.findViewById(R.id.fabSave).performClick();
		assertEquals("TRANSAKSI REVISI BERAT ?", yes());
		assertEquals("REVISI BERAT 12000000000001 TERSIMPAN", yes());
		// The form's result is handed back to PUPActivity, which updates the row's weight and
		// cash.
		result(revisi, pup);

		// Tapping a listed row opens its revision; after saving, a scanner opens for its REF.
		tap(pup, "11000000000002");
		revisi = next(pup, PUP_Revisi_BeratActivity.class);
		revisi.findViewById(R.id.fabSave).performClick();
		result(revisi, pup);
		type(next(pup, BarcodeActivity.class), "REF00000000002", pup);
		// Waits until s1 of row 3 is empty, which happens once the REF lookup has recorded the
		// row.
		waitFor(() -> pup.nListArray.getData(3).getData("s1").asString().equals(""));
		// The server now links REF00000000002 to this label.
		assertEquals(label("11000000000002"), server.refs.get("REF00000000002"));
		assertEquals("1100 0000 0000 01 BERAT: 2.5 CASH: 0 PCS: 1 (grey)\n"
				+ "1100 0000 0000 04 BERAT: 3.0 MPS (grey)\n"
				+ "1200 0000 0000 01 BERAT: 3.0 CASH: 32,000 PCS: 1 (grey)\n"
				+ "1100 0000 0000 02 BERAT: 5.0 CASH: 41,000 PCS: 2 (grey)\n"
				+ "-- 1100 0000 0000 03 BERAT: 1.2 MPS\n", shown(pup));
		// The cash of the grey rows is 0 + 32,000 + 41,000 = 73,000. Label 12000000000001 went
		// from 22,000 at 2.0 to 32,000 at 3.0.
		assertEquals("TOTAl CASH Rp. 73,000", text(pup, R.id.txtCash));

		PUP_PembayaranActivity pay = pay(pup, "80000");
		// The total is 119,000 + 7,000 + 10,000 + 1,360 = 137,360. The amount owed is 137,360 −
		// 63,630 non cash = 73,730, and the change is 80,000 − 73,730 = 6,270.
		assertEquals("119,000 7,000 63630 10,000 1,360 137,360 73,730 6,270", bill(pay));
		pay.findViewById(R.id.fabSave).performClick();
		assertEquals("TRANSAKSI AKAN DISIMPAN KESERVER ?", yes());
		waitFor(pay::isFinishing);
		Intent onRoad = shadowOf(pay).getNextStartedActivity();
		assertEquals(OnRoadActivity.class.getName(), onRoad.getComponent().getClassName());
		// Saving returns to OnRoadActivity with a cleared task, and the server has stored the
		// total.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, onRoad.getFlags());
		assertEquals(137360, server.payments.get(0).getData("bill").getData("TOTAL").asLong());

		// Cleared before fromHome, which starts a trip and asserts that ONSTARTROAD is OK again.
		setting("ONSTARTROAD", "");
		PUPActivity next = fromHome(R.id.btnPupUser, 0, PUPActivity.class);
		// A profile that carries a token. After the payment, LISTLABEL holds only 11000000000003,
		// the one shipment still waiting.
		type(scanner(next), "{\"BARCODE_NAME\":\"PROFILE\",\"X\":\"TKN-7Q2M-CUST\"}", next);
		waitFor(() -> Nson.readJson(setting("LISTLABEL")).getData("track").toJson().equals("[11000000000003]"));
	}

	/** PUP DOP, PUP2: one scanner; SIMPAN turns the scanned rows into PUP2 rows for the sync and empties the list. */
	@Test
	public void pupDop() throws Exception {
		final PUPActivity pup = fromHome(R.id.btnPupDop, 1, PUPActivity.class);
		// The DOP pickup hides the cash frame and starts no screen before the first scan.
		assertEquals(View.GONE, pup.findViewById(R.id.frmCash).getVisibility());
		BarcodeActivity scanner = scanner(pup);
		assertNull(shadowOf(pup).getNextStartedActivity());
		type(scanner, profile("DOP0001"), pup);
		waitFor(() -> pup.nListArray.size() == 1);
		type(scanner, label("11000000000005"), pup);
		type(scanner, label("11000000000003"), pup);
		// SIMPAN here needs only its confirmation; the rows move from PUP to PUP2 with an empty
		// sync.
		pup.findViewById(R.id.fabSave).performClick();
		yes();
		assertEquals("", shown(pup));
		assertEquals(0, XConnection.DBquery(PUP_ROWS).getData("data").size());
		Nson rows = XConnection.DBquery("SELECT track, data, sync FROM SMART WHERE status = 'PUP2'");
		assertEquals(2, rows.getData("data").size());
		// Row 0 is the first label scanned. Its sync is empty, which leaves the trailing space.
		assertEquals("11000000000005 ", AppActivity.getText(rows, 0, "track") + " " + AppActivity.getText(rows, 0, "sync"));
		Nson data = Nson.readJson(AppActivity.getText(rows, 0, "data"));
		// The data JSON holds STATUS, ORIGIN and the scanned profile as a string that carries
		// ID_DOP.
		assertEquals("PUP2 DOP DOP0001", data.getData("STATUS").asString() + " " + data.getData("ORIGIN").asString() + " "
				+ Nson.readJson(data.getData("PROFILE").asString()).getData("ID_DOP").asString());
	}

	/** Menu BATAL SEMUA: nothing to cancel yet, then YA drops the PUP rows. */
	@Test
	public void cancelAll() throws Exception {
		PUPActivity pup = fromHome(R.id.btnPupUser, 0, PUPActivity.class);
		// With no scans, BATAL only shows a toast; after scans it asks before dropping the rows.
		shadowOf(pup).clickMenuItem(R.id.batal);
		assertEquals("BELUM ADA SCAN KIRIMAN", toast());
		BarcodeActivity scanner = scanner(pup);
		type(scanner, label("11000000000001"), pup);
		type(scanner, label("11000000000003"), pup);
		shadowOf(pup).clickMenuItem(R.id.batal);
		assertEquals("BATAL SEMUA ?", yes());
		assertEquals("", shown(pup));
		assertEquals(0, XConnection.DBquery(PUP_ROWS).getData("data").size());
	}

	/** A PUX outcome: with the server out of reach its error shows and the screen stays; then it is sent. */
	@Test
	public void pux() throws Exception {
		PUP_KeteranganActivity pux = fromHome(R.id.btnPupUser, 5, PUP_KeteranganActivity.class);
		// The port is freed again when the socket closes, so requests to it are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			serverAt("http://127.0.0.1:" + closed.getLocalPort() + "/SE/");
		}
		pux.findViewById(R.id.tblSimpan).performClick();
		yes();
		waitFor(() -> toast() != null);
		assertFalse(pux.isFinishing());
		assertNull(shadowOf(pux).getNextStartedActivity());

		serverAt(server.baseUrl());
		pux.findViewById(R.id.tblSimpan).performClick();
		yes();
		waitFor(pux::isFinishing);
		assertEquals(OnRoadActivity.class.getName(), shadowOf(pux).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, server.payments.size());
	}

	/** PUP_CariActivity: codes broadcast to it become PUP rows, newest first; one already stored is answered. */
	@Test
	public void cari() throws Exception {
		XConnection.DBinsert("SMART", "status=PUP", "track=11000000000001", "barcode=" + label("11000000000001"));
		PUP_CariActivity cari = start(PUP_CariActivity.class);
		// The scanner sends its codes to the class named by rcode, so no caller activity is passed
		// to type.
		BarcodeActivity scanner = start(BarcodeActivity.class, "rcode", PUP_CariActivity.class.getName());
		type(scanner, label("11000000000001"), null);
		// A track that is already stored is answered in the scanner's info line and not added.
		assertEquals("Track sudah ada 11000000000001", text(scanner, R.id.txtInfo));
		type(scanner, label("11000000000002"), null);
		final ListView list = (ListView) cari.findViewById(R.id.lstView);
		// The new row arrives later, so the list size is polled.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("11000000000002\n11000000000001\n", rows(cari));
		assertEquals("CARI NOMOR KIRIMAN (2)", cari.getSupportActionBar().getTitle());
		assertEquals(2, XConnection.DBquery(PUP_ROWS).getData("data").size());
	}

	/** The total cash sums Barcode.cash (cash labels only); the bill takes a downward revision and keeps non-cash rows out of TERHUTANG; stored pieces show as MPS at open. */
	@Test
	public void cashAndBill() throws Exception {
		XConnection.DBinsert("SMART", "status=PUP", "track=11000000000001", "barcode=" + label("11000000000001"));
		XConnection.DBinsert("SMART", "data={\"revisiberat\":40,\"revisiongkir\":30000}", "status=PUP", "track=11000000000002",
				"barcode=" + label("11000000000002"));
		PUPActivity pup = start(PUPActivity.class, "ORIGIN", "USER");
		// Only 11000000000002 counts as cash (41,000); its stored downward revision does not
		// change this total.
		assertEquals("TOTAl CASH Rp. 41,000", text(pup, R.id.txtCash));
		ListView list = (ListView) pup.findViewById(R.id.lstView);
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.frmMps).getVisibility());
		PUP_PembayaranActivity pay = pay(pup, "30000");
		// The revision is 30,000 − 36,000 = −6,000, and the total is 54,000 + 5,000 − 6,000 + 530
		// = 53,530. The amount owed is 53,530 − 18,180 = 35,350, and the change is 30,000 − 35,350
		// = −5,350.
		assertEquals("54,000 5,000 18180 -6,000 530 53,530 35,350 -5,350", bill(pay));
	}

	/** Charged weight is the larger of scale and volume (p*l*t/6000); the freight scales with it; data only when it changed. */
	@Test
	public void revisedFreight() throws Exception {
		PUP_Revisi_BeratActivity revisi = revise("11000000000002");
		assertEquals("5 36,000", text(revisi, R.id.txtBerat) + " " + text(revisi, R.id.txtOngkir));
		((EditText) revisi.findViewById(R.id.txtPanjang)).setText("50");
		((EditText) revisi.findViewById(R.id.txtLebar)).setText("40");
		((EditText) revisi.findViewById(R.id.txtTinggi)).setText("30");
		((EditText) revisi.findViewById(R.id.txtBeratRevisi)).setText("7");
		// The volume 50 × 40 × 30 / 6000 = 10 is larger than the 7 typed, so the freight is 10 ×
		// 7,200 = 72,000.
		assertEquals("10 72,000", text(revisi, R.id.txtVolume) + " " + text(revisi, R.id.txtOngkirRevisi));
		revisi.findViewById(R.id.fabSave).performClick();
		// Two dialogs: the confirmation, then the saved notice.
		yes();
		yes();
		// revisiberat is in tenths, so 10 becomes 100. CASH is 41,000 + (72,000 − 36,000) =
		// 77,000.
		assertEquals("{\"revisiberat\":100,\"revisiongkir\":72000,\"CASH\":\"77000\"}", shadowOf(revisi).getResultIntent().getStringExtra("data"));
		assertEquals("{\"11000000000002\":77000}", setting("LISTCASH"));
		Nson posted = server.revisions.get("11000000000002");
		// The server receives revisi 7, volume 10 and berat 5, as typed and as shown.
		assertEquals("7 10 5", posted.getData("revisi").asString() + " " + posted.getData("volume").asString() + " "
				+ posted.getData("berat").asString());

		revisi = revise("11000000000002");
		((EditText) revisi.findViewById(R.id.txtBeratRevisi)).setText("5");
		revisi.findViewById(R.id.fabSave).performClick();
		yes();
		yes();
		// Revising back to 5 leaves no data extra and returns the cash to 41,000.
		assertFalse(shadowOf(revisi).getResultIntent().hasExtra("data"));
		assertEquals("{\"11000000000002\":41000}", setting("LISTCASH"));
	}

	/** Recorded rows (grey) first, listed ones after a separator; numbers differing only in the last digit show as pieces (MPS). */
	@Test
	public void listRows() throws Exception {
		final PUPActivity pup = start(PUPActivity.class, "ORIGIN", "USER");
		BarcodeActivity scanner = scanner(pup);
		type(scanner, profile("CUST0001"), pup);
		waitFor(() -> pup.nListArray.size() == 5);
		type(scanner, "REF00000000001", pup);
		// s1 of row 0 empties once REF00000000001 has recorded the first listed row.
		waitFor(() -> pup.nListArray.getData(0).getData("s1").asString().equals(""));
		type(scanner, label("11000000000003"), pup);
		// The REF recorded 11000000000001 and the label scan recorded 11000000000003, so both move
		// above the separator.
		assertEquals("1100 0000 0000 01 BERAT: 2.5 CASH: 0 PCS: 1 (grey)\n"
				+ "1100 0000 0000 03 BERAT: 1.2 MPS (grey)\n"
				+ "-- 1100 0000 0000 02 BERAT: 5.0 MPS\n"
				+ "1100 0000 0000 04 BERAT: 3.0 MPS\n"
				+ "1200 0000 0000 01 BERAT: 2.0 CASH: 22,000 PCS: 1\n", shown(pup));
		assertEquals("11000000000001", AppActivity.getText(XConnection.DBquery(PUP_ROWS), 0, "track"));
	}

	/** The server refuses an unknown profile or REF, a REF used for another shipment, a weight of 0 and a bill with an unknown shipment. */
	@Test
	public void refusals() throws Exception {
		final PUPActivity pup = start(PUPActivity.class, "ORIGIN", "USER");
		BarcodeActivity scanner = scanner(pup);
		type(scanner, "{\"BARCODE_NAME\":\"PROFILE\",\"ID_USER\":\"CUST9999\"}", pup);
		// Each refusal is a toast. toastSays resets the toasts, so the next wait sees only the new
		// one.
		toastSays("PROFILE TIDAK DIKENAL");
		type(scanner, "REF00000000009", pup);
		toastSays("REF TIDAK TERDAFTAR");
		type(scanner, profile("CUST0001"), pup);
		waitFor(() -> pup.nListArray.size() == 5);
		// This REF already belongs to another shipment, so using it for 11000000000004 is refused
		// and nothing is recorded.
		tap(pup, "11000000000004");
		type(next(pup, BarcodeActivity.class), "REF00000000001", pup);
		toastSays("REF SUDAH TERPAKAI");
		assertEquals(0, XConnection.DBquery(PUP_ROWS).getData("data").size());

		PUP_Revisi_BeratActivity revisi = revise("11000000000002");
		((EditText) revisi.findViewById(R.id.txtBeratRevisi)).setText("0");
		// A revised weight of 0 is refused after the confirmation, and the form stays open.
		revisi.findViewById(R.id.fabSave).performClick();
		yes();
		toastSays("BERAT REVISI HARUS LEBIH DARI 0");
		assertFalse(revisi.isFinishing());

		// A stored row whose track the server does not know. The bill is refused both on opening
		// and on saving, and no payment is made.
		XConnection.DBinsert("SMART", "status=PUP", "track=11000000000099",
				"barcode=" + label("11000000000003").replace("11000000000003", "11000000000099"));
		PUP_PembayaranActivity pay = start(PUP_PembayaranActivity.class);
		toastSays("KIRIMAN TIDAK DIKENAL 11000000000099");
		pay.findViewById(R.id.fabSave).performClick();
		yes();
		toastSays("KIRIMAN TIDAK DIKENAL 11000000000099");
		assertFalse(pay.isFinishing());
		assertEquals(0, server.payments.size());
	}

	/** Home's PUP &amp; DEL tile, the trip started (ONSTARTROAD), then the button and the outcome at pos. */
	private static <T extends Activity> T fromHome(int button, int pos, Class<T> screen) throws Exception {
		OnRoadActivity onRoad = tile("PUP & DEL", OnRoadActivity.class);
		StartOnroadActivity startRoad = next(onRoad, StartOnroadActivity.class);
		startRoad.findViewById(R.id.btnYa).performClick();
		result(startRoad, onRoad);
		// The start screen's YA sets the trip flag before the PUP buttons are used.
		assertEquals("OK", setting("ONSTARTROAD"));
		onRoad.findViewById(button).performClick();
		PUP_StatusActivity status = next(onRoad, PUP_StatusActivity.class);
		ListView list = (ListView) status.findViewById(R.id.lstView);
		// pos picks the outcome row in PUP_StatusActivity, and choosing it starts the requested
		// screen.
		list.performItemClick(null, pos, pos);
		return next(status, screen);
	}

	private static void serverAt(String url) {
		// The URL is stored and the application reloads it, so later requests go there.
		setting("URL", url);
		AppApplication.reloadServerUrl(RuntimeEnvironment.getApplication());
	}

	private static <T extends Activity> T start(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// extras are key and value pairs; an odd count throws on the missing value.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static PUP_Revisi_BeratActivity revise(String track) {
		return start(PUP_Revisi_BeratActivity.class, "track", track, "barcode", label(track));
	}

	/** Presses the first button of the dialog on top once it shows; gives its message. */
	private static String yes() throws Exception {
		// A dialog may show only after background work, so this waits until the latest dialog is
		// an AlertDialog that is showing.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		String message = text(dialog.getWindow().getDecorView(), android.R.id.message);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the button's action run before the caller checks its effects.
		idle();
		return message;
	}

	private static void toastSays(String text) throws Exception {
		waitFor(() -> String.valueOf(toast()).contains(text));
		// Resetting keeps an earlier matching toast from satisfying the next wait.
		ShadowToast.reset();
	}

	private static void tap(PUPActivity pup, String track) {
		for (int i = 0; i < pup.nListArray.size(); i++) {
			// Clicks the first row with this track; if the track is absent, nothing is clicked.
			if (pup.nListArray.getData(i).getData("track").asString().equals(track)) {
				((ListView) pup.findViewById(R.id.lstView)).performItemClick(null, i, i);
				return;
			}
		}
	}

	/** The list as shown: separator (--), number, weight, cash and pcs when shown, MPS, and (grey) for recorded rows. */
	private static String shown(Activity pup) {
		ListView list = pup.findViewById(R.id.lstView);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			sb.append(v.findViewById(R.id.frmSparator).getVisibility() == View.VISIBLE ? "-- " : "");
			for (int id : new int[] {R.id.txtNama, R.id.txtBerat, R.id.txtCash, R.id.txtPcs, R.id.frmMps}) {
				TextView t = v.findViewById(id);
				// Hidden parts add nothing, so each row holds only what the user sees.
				sb.append(t.getVisibility() == View.VISIBLE ? t.getText() + " " : "");
			}
			int color = ((TextView) v.findViewById(R.id.txtNama)).getCurrentTextColor();
			sb.append(color == 0xffbfbfbf ? "(grey)" : "").append('\n');
		}
		// Each part ends in a space, and this drops the one before each line end.
		return sb.toString().replace(" \n", "\n");
	}

	/** SIMPAN on the PUP screen: the payment screen once its bill shows, with the cash paid typed. */
	private static PUP_PembayaranActivity pay(Activity pup, String paid) throws Exception {
		pup.findViewById(R.id.fabSave).performClick();
		final PUP_PembayaranActivity pay = next(pup, PUP_PembayaranActivity.class);
		// The bill is filled after a server reply, so a non-empty TOTAL marks it as ready.
		waitFor(() -> !text(pay, R.id.txtTOTAL).equals(""));
		((EditText) pay.findViewById(R.id.txtBAYAR)).setText(paid);
		return pay;
	}

	/** The payment screen's fields: ongkir, penerus, non cash, revisi, PPN, total, terhutang, kembali. */
	private static String bill(Activity pay) {
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] {R.id.txtOngkir, R.id.txtPENERUS, R.id.txtNONCASH, R.id.txtREVISI, R.id.txtPPN, R.id.txtTOTAL,
				R.id.txtTERHUTANG, R.id.txtKEMBALI}) {
			// Spaces go only between fields, so the string has no trailing space.
			sb.append(sb.length() > 0 ? " " : "").append(text(pay, id));
		}
		return sb.toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String profile(String id) {
		// The scanned profile code is the BARCODE_ENCODE value the server holds for that id.
		return server.profiles.get(id).getData("BARCODE_ENCODE").asString();
	}
}
