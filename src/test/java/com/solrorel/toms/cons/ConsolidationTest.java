/*
 * Exercises the three consolidation screens and the DEL SORT screen through the scanner. A
 * consolidation starts from a form, which is spinners on ConX and ConY and a setcon PROFILE code
 * on ConActivity. A REF code opens it, and each accepted piece becomes a SMART row with status
 * CON. The same REF again leads to the weight screen, one print on the server and one BCON row,
 * whose barcode is decoded for the checks. The scanner and controller fields carry the open screen
 * and its scanner between helpers, so screen() must come before scan() on a new screen.
 */
package com.solrorel.toms.cons;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.smart.data.Nson;
import com.solrorel.nikita.mobile.XConnection;
import com.solrorel.nikita.utility.Utility;
import com.solrorel.toms.BarcodeActivity;
import com.solrorel.toms.DeliveryActivity;
import com.solrorel.toms.R;
import com.solrorel.toms.TomsTestBase;
import com.solrorel.toms.app.AppActivity;
import com.solrorel.toms.utility.Barcode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Consolidations (ConX, ConY, Con, the weight screen) and DEL SORT, through the scanner as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class ConsolidationTest extends TomsTestBase {

	/**
	 * One REF code both opens a consolidation and, scanned again, closes it.
	 */
	private static final String REF = "REF00000000001";
	/**
	 * What piece() returns instead of a toast text when the scanned piece was taken.
	 */
	private static final String OK = "+";

	/**
	 * The scanner scan() opened; screen() resets it so a new screen gets its own.
	 */
	private BarcodeActivity scanner;
	/**
	 * The last screen opened; screen() destroys it before opening the next.
	 */
	private ActivityController<? extends Activity> controller;

	@Before
	public void session() {
		// The session's origin; bconRow expects CON_ORIGIN and the stored session to carry it.
		setting("N-SESSION-NSON", "{\"xorigin\":\"CGK\"}");
	}

	@Test
	public void conX() throws Exception {
		ConXActivity screen = screen(ConXActivity.class);
		form(screen, "KARUNG", "ASP", "REG", "HARI KERJA");
		// 201 is one over the KARUNG per-piece limit of 200, which the toast shows as 20 KG.
		build(screen, piece("11000000000009", "BERAT_CHARGES", 201), "BERAT PER PCS MAX 20 KG");
	}

	@Test
	public void conY() throws Exception {
		ConYActivity screen = screen(ConYActivity.class);
		form(screen, "KARUNG", "ASP", "REG", "HARI KERJA");
		build(screen, piece("11000000000009", "BERAT_CHARGES", 201), "BERAT PER PCS MAX 20 KG");
	}

	@Test
	public void con() throws Exception {
		ConActivity screen = screen(ConActivity.class);
		form(screen, "ULD", "ASP", "REG", "HARI KERJA");
		// ULD allows 500 per piece, shown as 50 KG, so 501 is refused.
		build(screen, piece("11000000000009", "BERAT_CHARGES", 501), "BERAT PER PCS MAX 50 KG");
	}

	/** REF opens (the form locks), three pieces go in, errors are shown, the REF closes, the weight is asked, the CON is printed and stored. */
	private void build(Activity screen, String heavy, String heavyInfo) throws Exception {
		scan(screen, REF);
		// Once REF has opened the consolidation, the Bentuk spinner is locked.
		assertFalse(screen.findViewById(R.id.spnBentukCOn).isEnabled());
		// The printer profile sets the print server and the ZEBRA printer that the close later
		// prints to.
		scan(screen, printerProfile());
		scan(screen, label("11000000000001"));
		scan(screen, label("11000000000002"));
		scan(screen, label("11000000000002"));
		assertEquals("BARCODE SUDAH ADA", toast());
		// This seeded shipment is expected to fail the ASP split check against the first piece.
		scan(screen, label("11000000000004"));
		assertEquals("SPLIT TIDAK COCOK", toast());
		scan(screen, heavy);
		assertEquals(heavyInfo, toast());
		scan(screen, label("11000000000003"));
		assertEquals(3, pieces());
		// ConActivity's scanner is reopened for every code, so only ConX and ConY keep a running
		// count on it.
		if (!(screen instanceof ConActivity)) {
			assertEquals("3", ((TextView) scanner.findViewById(R.id.txtCount)).getText().toString());
		}

		Nson con = close(screen, "9");
		// The CON number is the first one the server hands out in the test.
		assertEquals("CON00000000001", con.getData("NOMOR_KIRIMAN").asString());
		assertEquals(3, con.getData("CON_TOTAL_PCS").asInteger());
		assertEquals("ZEBRA", server.printed.get(server.printed.size() - 1).getData("printer").asString());
		assertEquals("CON00000000001", server.printed.get(server.printed.size() - 1).getData("track").asString());
		// Closing removes the CON piece rows and empties the CON setting, so the next screen
		// starts fresh.
		assertEquals(0, pieces());
		assertEquals("", setting("CON"));
	}

	@Test
	public void weightScreen() throws Exception {
		ConXActivity screen = oneIn();
		scan(screen, REF);
		// The second REF finishes the scanner and opens the weight screen, which shows the new CON
		// number.
		assertTrue(scanner.isFinishing());
		ConInputBeratActivity berat = next(screen, ConInputBeratActivity.class);
		assertEquals("CON00000000001", ((EditText) berat.findViewById(R.id.txtTrack)).getText().toString());
		assertEquals("CON", berat.getSupportActionBar().getTitle());
		assertNotNull(((FloatingActionButton) berat.findViewById(R.id.fabSave)).getDrawable());
		berat.findViewById(R.id.fabSave).performClick();
		// Saving with no weight is refused and the weight screen stays open.
		assertEquals("BERAT TIDAK BOLEH KOSONG", toast());
		assertFalse(berat.isFinishing());

		// Back from the weight screen leaves the consolidation open.
		berat.onBackPressed();
		berat.onBackPressed();
		assertTrue(berat.isFinishing());
		// The weight screen's result is handed back by hand; the consolidation is expected to stay
		// open with REF in the CON setting and its one piece.
		shadowOf(screen).receiveResult(berat.getIntent(), shadowOf(berat).getResultCode(), shadowOf(berat).getResultIntent());
		idle();
		assertEquals(REF, setting("CON"));
		assertEquals(1, pieces());
	}

	@Test
	public void cancel() throws Exception {
		ConXActivity screen = oneIn();
		screen.onBackPressed();
		// Back on an open consolidation asks for confirmation; the positive button discards the
		// pieces and empties the CON setting.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("BATAL KONSOLIDASI ?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(screen.isFinishing());
		assertEquals(0, pieces());
		assertEquals("", setting("CON"));
	}

	@Test
	public void resume() throws Exception {
		// No printer profile is scanned here, so the print server comes from the setting.
		setting("printserver", server.printUrl());
		ConXActivity first = screen(ConXActivity.class);
		form(first, "KANTONG PLASTIK", "DES", "ECO", "SABTU");
		scan(first, REF);
		scan(first, piece("11000000000011", "PRODUK", "5", "TANGGAL_KOMITMENT", "2025-06-14"));

		// A new ConX opened while a consolidation is stored is expected to restore its form
		// choices and keep them locked.
		ConXActivity screen = screen(ConXActivity.class);
		assertEquals("KANTONG PLASTIK", selected(screen, R.id.spnBentukCOn));
		assertEquals("DES", selected(screen, R.id.spnPenggelompokan));
		assertEquals("ECO", selected(screen, R.id.spnProduct));
		assertEquals("SABTU", selected(screen, R.id.spnHariDelivery));
		assertFalse(screen.findViewById(R.id.spnProduct).isEnabled());
		scan(screen, piece("11000000000012", "PRODUK", "7", "TANGGAL_KOMITMENT", "2025-06-15"));
		// The piece scanned on the first screen counts too, so the count is 2.
		assertEquals("2", ((TextView) scanner.findViewById(R.id.txtCount)).getText().toString());
		Nson con = close(screen, "1");
		assertEquals(2, con.getData("CON_TOTAL_PCS").asInteger());
		// Form choices are stored as codes: KANTONG PLASTIK is expected as CON_FORMAT_TYPE 6 and
		// SABTU as CON_DELIVERY_DAY_TYPE 2.
		assertEquals("6", con.getData("CON_FORMAT_TYPE").asString());
		assertEquals("5", con.getData("CON_PRODUCT_CODE").asString());
		assertEquals("2", con.getData("CON_DELIVERY_DAY_TYPE").asString());

		// ConActivity takes its lists back from the setcon profile; scanning it again keeps the form locked.
		ConActivity setcon = screen(ConActivity.class);
		// ConActivity has no product or day, so form passes empty arrays for both.
		form(setcon, "ULD", "ASP", null, null);
		scan(setcon, REF);
		scan(setcon, label("11000000000001"));
		ConActivity reopened = screen(ConActivity.class);
		assertEquals("ULD", selected(reopened, R.id.spnBentukCOn));
		// Scanning the setcon profile again on the reopened screen must not unlock the usage
		// spinner.
		form(reopened, "ULD", "ASP", null, null);
		assertFalse(reopened.findViewById(R.id.spnPenggunaan).isEnabled());
	}

	@Test
	public void delSortFromHome() throws Exception {
		delSort(tile("DEL SORT", DeliveryActivity.class));
	}

	/** An own label and a delivery CON become DEL rows of today and are listed; the rest is refused. */
	private void delSort(Activity screen) {
		BarcodeActivity scanner = scanner(screen);
		type(scanner, label("11000000000001"), screen);
		// Only a CON_TYPE "2" label is taken here; the type "1" label below is refused.
		type(scanner, conLabel("CON12345678901", "2"), screen);
		assertEquals("1100 0000 0000 01\nCON 1234 5678 901\n", rows(screen));
		assertEquals("2", ((TextView) scanner.findViewById(R.id.txtCount)).getText().toString());

		type(scanner, conLabel("CON12345678902", "1"), screen);
		assertEquals("BARCODE HANYA BOLEH CON DELIVERY", toast());
		type(scanner, REF, screen);
		assertEquals("BARCODE TIDAK BOLEH REF", toast());
		type(scanner, conLabel("CON12345678901", "2"), screen);
		assertEquals("BARCODE SUDAH ADA", toast());
		type(scanner, "HELLO", screen);
		// On DEL SORT an unknown code gets a different toast from the station screens.
		assertEquals("BARCODE FORMAT SALAH", toast());

		Nson rows = XConnection.DBquery("SELECT track, barcode, insertdate, sync FROM SMART WHERE status ='DEL'");
		assertEquals(2, rows.getData("data").size());
		assertEquals(label("11000000000001"), AppActivity.getText(rows, 0, "barcode"));
		// The second row's insertdate must start with today's date, the first ten characters of
		// Utility.Now().
		assertTrue(AppActivity.getText(rows, 1, "insertdate").startsWith(Utility.Now().substring(0, 10)));
	}

	// ---- rules

	/** Each split against the first piece, and the CON's split type and routing code. */
	@Test
	public void splits() throws Exception {
		setting("printserver", server.printUrl());
		// The first piece sets the routing, central and regional codes each later piece is
		// compared with under the chosen split.
		String first = piece("11000000000021", "ROUTING_CODE", "CGK1JOG001", "KODE_CENTRAL", "C77", "KODE_REGIONAL", "R88");
		String[][] cases = {
				// split, a piece that matches, one that does not, CON_SPLIT_TYPE, CON_ROUTING_CODE
				{"ASP", "XXX9JOG001", "CGK1JOG002", "1", "CGK1JOG001"},
				{"DES", "CGK1JOG777", "CGK1SUB001", "2", "CGK1JOGA"},
				{"CEN", "C77", "SUB", "3", "CGK1C77A"},
				{"REG", "R88", "JTM", "4", "CGK1R88A"},
				{"BYP", "SUB", "JTM", "5", "CGK1R88A"},
		};
		for (String[] c : cases) {
			Activity screen = screen(ConXActivity.class);
			form(screen, "TRUCK", c[0], null, null);
			scan(screen, REF);
			scan(screen, first);
			// Codes longer than three characters go in ROUTING_CODE; three-character codes go in
			// KODE_REGIONAL for REG and in KODE_CENTRAL for the others, e.g. CEN with "C77" sets
			// KODE_CENTRAL.
			String key = c[1].length() > 3 ? "ROUTING_CODE" : c[0].equals("REG") ? "KODE_REGIONAL" : "KODE_CENTRAL";
			scan(screen, piece("11000000000022", key, c[1]));
			assertEquals(c[0], 2, pieces());
			scan(screen, piece("11000000000023", key, c[2]));
			// BYP also takes the piece that differs, giving 3 pieces and no toast; every other
			// split refuses it and stays at 2.
			assertEquals(c[0], c[0].equals("BYP") ? 3 : 2, pieces());
			if (!c[0].equals("BYP")) {
				assertEquals("SPLIT TIDAK COCOK", toast());
			}
			Nson con = close(screen, null);
			assertEquals(c[3], con.getData("CON_SPLIT_TYPE").asString());
			// Apart from ASP, which keeps the full routing code, the expected value joins the
			// first piece's routing prefix and the matched code, e.g. CEN gives CGK1C77A.
			assertEquals(c[4], con.getData("CON_ROUTING_CODE").asString());
		}
	}

	/** The weight and piece-count limits of each Bentuk; the piece being scanned counts in the totals. */
	@Test
	@SuppressWarnings("unchecked")
	public void limits() throws Exception {
		// Worked limits: SMU with 2 x 1495 + 11 = 3001 is over 3000 and refused as 300 KG, while +
		// 10 = 3000 is taken; 20 stored + 1 = 21 is over 20 pieces, 19 + 1 is taken; KANTONG
		// PLASTIK with 9 x 30 + 30 = 300 is taken, 291 + 10 = 301 is not.
		Object[][] cases = {
				// the screen that offers the Bentuk, Bentuk, stored pieces, their weight each, the scanned piece's weight, result
				{ConXActivity.class, "SMU", 2, 1495, 11, "BERAT MAX 300 KG"},
				{ConXActivity.class, "SMU", 2, 1495, 10, OK},
				{ConXActivity.class, "SMU", 20, 1, 10, "JUMLAH MAX 20 PCS"},
				{ConXActivity.class, "SMU", 19, 1, 10, OK},
				{ConYActivity.class, "ULD", 0, 0, 501, "BERAT PER PCS MAX 50 KG"},
				{ConYActivity.class, "ULD", 30, 500, 500, OK},
				{ConActivity.class, "PALLET", 1, 9995, 10, "BERAT MAX 1000 KG"},
				{ConActivity.class, "PALLET", 20, 1, 10, "JUMLAH MAX 20 PCS"},
				{ConActivity.class, "PALLET", 19, 500, 10, OK},
				{ConXActivity.class, "KARUNG", 0, 0, 201, "BERAT PER PCS MAX 20 KG"},
				{ConXActivity.class, "KARUNG", 1, 391, 10, "BERAT MAX 40 KG"},
				{ConXActivity.class, "KARUNG", 2, 100, 200, OK},
				{ConXActivity.class, "KARUNG", 1000, 0, 10, "JUMLAH MAX 1000 PCS"},
				{ConYActivity.class, "KANTONG PLASTIK", 0, 0, 31, "BERAT PER PCS MAX 3 KG"},
				{ConYActivity.class, "KANTONG PLASTIK", 1, 291, 10, "BERAT MAX 30 KG"},
				{ConYActivity.class, "KANTONG PLASTIK", 1000, 0, 10, "JUMLAH MAX 1000 PCS"},
				{ConYActivity.class, "KANTONG PLASTIK", 9, 30, 30, OK},
		};
		for (Object[] c : cases) {
			String bentuk = (String) c[1];
			// Only the bag forms are given a product, so other forms leave the product and day
			// spinners untouched.
			boolean bag = bentuk.equals("KARUNG") || bentuk.equals("KANTONG PLASTIK");
			// The message names the failing case, e.g. "SMU 2x1495 + 11".
			assertEquals(bentuk + " " + c[2] + "x" + c[3] + " + " + c[4], c[5], piece((Class<? extends Activity>) c[0], bentuk, bag ? "REG" : null, "HARI KERJA",
					(Integer) c[2], (Integer) c[3], piece("11000000000031", "BERAT_CHARGES", c[4])));
		}
	}

	/** The product rules and the delivery-day rules of KARUNG and KANTONG PLASTIK (2025-06-11 is a Wednesday). */
	@Test
	public void productsAndDays() {
		String[][] products = {
				// chosen product, the piece's PRODUK, taken?
				{"ONE", "7", OK}, {"NEX", "1", OK}, {"CFT", "3", OK},
				{"TDX", "3", OK}, {"TDX", "7", OK}, {"TDX", "2", "PRODUCT TIDAK COCOK"},
				{"REG", "5", OK}, {"REG", "3", "PRODUCT TIDAK COCOK"},
				{"ECO", "7", OK}, {"EFT", "5", OK}, {"EFT", "4", "PRODUCT TIDAK COCOK"},
		};
		for (String[] c : products) {
			// TDX takes pieces with PRODUK 3 or 7 but not 2, and REG takes 5 but not 3.
			assertEquals(c[0] + c[1], c[2], piece(ConXActivity.class, "KARUNG", c[0], "LIBUR", 0, 0,
					piece("11000000000041", "PRODUK", c[1])));
		}
		String[][] days = {
				// chosen day, the piece's TANGGAL_KOMITMENT, taken?
				{"HARI KERJA", "2025-06-09", OK}, {"HARI KERJA", "2025-06-13", OK}, {"HARI KERJA", "2025-06-14", "HARI DELIVERY TIDAK COCOK"},
				{"SABTU", "2025-06-14", OK}, {"SABTU", "2025-06-15", OK}, {"SABTU", "2025-06-11", "HARI DELIVERY TIDAK COCOK"},
				{"MINGGU", "2025-06-15", OK}, {"MINGGU", "2025-06-14", "HARI DELIVERY TIDAK COCOK"},
				{"LIBUR", "2025-06-14", OK},
		};
		for (String[] c : days) {
			assertEquals(c[0] + c[1], c[2], piece(ConYActivity.class, "KANTONG PLASTIK", "ONE", c[0], 0, 0,
					piece("11000000000042", "TANGGAL_KOMITMENT", c[1])));
		}
		// Other forms have no product or day rule.
		assertEquals(OK, piece(ConXActivity.class, "TRUCK", null, null, 0, 0, piece("11000000000043", "PRODUK", "1", "TANGGAL_KOMITMENT", "2025-06-15")));
	}

	/** The BCON row and the CON label it holds. */
	@Test
	public void bconRow() throws Exception {
		setting("printserver", server.printUrl());
		ConXActivity screen = screen(ConXActivity.class);
		form(screen, "KARUNG", "CEN", "TDX", "LIBUR");
		((EditText) screen.findViewById(R.id.txtNamaBentuk)).setText("karung a");
		scan(screen, REF);
		scan(screen, piece("11000000000051", "TANGGAL_KOMITMENT", "2025-06-14", "PRODUK", "3"));
		scan(screen, label("11000000000001"));
		Nson con = close(screen, "3.5");

		assertEquals("CON00000000001", con.getData("CON_NUMBER").asString());
		assertEquals("CGK", con.getData("CON_ORIGIN").asString());
		assertEquals("2025-06-11", con.getData("CON_MAX_COM_DATE_SHIPMENT").asString());
		assertEquals(2, con.getData("CON_TOTAL_PCS").asInteger());
		assertEquals("3.5", con.getData("CON_TOTAL_ACTUAL_WEIGHT").asString());
		assertEquals(50, con.getData("CON_TOTAL_CHARGES_WEIGHT").asInteger());
		assertEquals("KARUNG A", con.getData("CON_FORMAT_REMARK").asString());
		assertEquals("", con.getData("CON_FORMAT_NUMBER").asString());
		assertEquals("JOG", con.getData("CON_CENTRAL_KODE").asString());
		assertEquals("JTG", con.getData("CON_REGIONAL_KODE").asString());
		assertEquals("3", con.getData("CON_PRODUCT_CODE").asString());
		assertEquals("5", con.getData("CON_FORMAT_TYPE").asString());
		assertEquals("4", con.getData("CON_DELIVERY_DAY_TYPE").asString());
		// Consolidations made here carry CON_TYPE 1, the type DEL SORT refuses.
		assertEquals("1", con.getData("CON_TYPE").asString());
		// CON_DATE must equal Barcode.comDate3 of the first five characters of Utility.NowDate().
		assertEquals(Barcode.comDate3(Utility.NowDate().substring(0, 5)), con.getData("CON_DATE").asString());
		assertTrue(Barcode.isBarcodeCON(con));

		// Exactly one BCON row: track is the CON number, barcode the encoded label, sync empty so
		// a later sync sends it, and data a JSON list of the pieces.
		Nson rows = XConnection.DBquery("SELECT track, barcode, data, sync, profile, session FROM SMART WHERE status ='BCON'");
		assertEquals(1, rows.getData("data").size());
		assertEquals("CON00000000001", AppActivity.getText(rows, 0, "track"));
		assertEquals(con.getData("BARCODE_ENCODE").asString(), AppActivity.getText(rows, 0, "barcode"));
		assertEquals("", AppActivity.getText(rows, 0, "sync"));
		assertTrue(AppActivity.getText(rows, 0, "session").contains("CGK"));
		assertFalse(AppActivity.getText(rows, 0, "profile").equals(""));
		Nson data = Nson.readJson(AppActivity.getText(rows, 0, "data"));
		// The pieces keep scan order: the edited piece first, the seeded label second.
		assertEquals("11000000000051", AppActivity.getText(data, 0, "track"));
		assertEquals(label("11000000000001"), AppActivity.getText(data, 1, "barcode"));
	}

	// ---- helpers

	/** ConX with a consolidation opened by REF and one piece in it. */
	private ConXActivity oneIn() {
		ConXActivity screen = screen(ConXActivity.class);
		form(screen, "KARUNG", "ASP", "REG", "HARI KERJA");
		scan(screen, REF);
		scan(screen, label("11000000000001"));
		return screen;
	}

	/** Opens the screen as its Intent does; the screen before it is closed, so scans reach only this one. */
	private <T extends Activity> T screen(Class<T> screenClass) {
		if (controller != null) {
			// The previous screen is destroyed so only one consolidation screen is live and scans
			// reach this one.
			controller.pause().stop().destroy();
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screenClass);
		intent.putExtra("TITLE", "CON");
		ActivityController<T> opened = Robolectric.buildActivity(screenClass, intent).setup();
		controller = opened;
		// A new screen needs its own scanner, which the next scan opens.
		scanner = null;
		return opened.get();
	}

	/** Scans through the screen's scanner; ConActivity's scanner takes one code, so it is opened again. */
	private void scan(Activity screen, String code) {
		// Opens a scanner when none is open or the last one finished.
		if (scanner == null || scanner.isFinishing()) {
			scanner = scanner(screen);
		}
		type(scanner, code, screen);
	}

	/** ConActivity takes its lists from a "setcon" profile; ConX and ConY are chosen on the form. */
	private void form(Activity screen, String bentuk, String split, String product, String day) {
		if (screen instanceof ConActivity) {
			// ConActivity's form is a PROFILE code with nfid setcon; its lists are arrays, and it
			// also sets the print server and ZEBRA printer, so ConActivity cases need no printer
			// profile.
			scan(screen, Nson.newObject().setData("BARCODE_NAME", "PROFILE").setData("nfid", "setcon").setData("split", split)
					.setData("format", Nson.newArray().addData(bentuk))
					.setData("product", product == null ? Nson.newArray() : Nson.newArray().addData(product))
					.setData("day", day == null ? Nson.newArray() : Nson.newArray().addData(day))
					.setData("printserver", server.printUrl()).setData("printname", "ZEBRA").toJson());
			return;
		}
		// select idles after each choice, so the work a selection posts has run before the next
		// spinner is set.
		select(screen, R.id.spnAktifitasCon, "BARU");
		select(screen, R.id.spnPenggunaan, "TRANSPORTASI");
		select(screen, R.id.spnBentukCOn, bentuk);
		select(screen, R.id.spnPenggelompokan, split);
		// The day is chosen only together with a product; a day given with a null product is
		// ignored.
		if (product != null) {
			select(screen, R.id.spnProduct, product);
			select(screen, R.id.spnHariDelivery, day);
		}
	}

	private static void select(Activity screen, int id, String item) {
		Spinner spinner = screen.findViewById(id);
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (String.valueOf(spinner.getAdapter().getItem(i)).equals(item)) {
				spinner.setSelection(i);
				idle();
				return;
			}
		}
		// An option the screen does not offer fails the test rather than leaving the previous
		// selection in place.
		fail(item + " not offered");
	}

	private static String selected(Activity screen, int id) {
		return String.valueOf(((Spinner) screen.findViewById(id)).getSelectedItem());
	}

	/** The same REF closes: the weight is typed (null keeps the sum given), saved, printed; the stored CON label. */
	private Nson close(Activity screen, String weight) throws Exception {
		// The print count is read first so exactly one new print, with a non-empty image, can be
		// checked after the close.
		int printed = server.printed.size();
		scan(screen, REF);
		ConInputBeratActivity berat = next(screen, ConInputBeratActivity.class);
		if (weight != null) {
			((EditText) berat.findViewById(R.id.txtBerat)).setText(weight);
		}
		berat.findViewById(R.id.fabSave).performClick();
		shadowOf(screen).receiveResult(berat.getIntent(), shadowOf(berat).getResultCode(), shadowOf(berat).getResultIntent());
		// waitFor polls until the save has finished the screen.
		waitFor(() -> screen.isFinishing());
		assertEquals(printed + 1, server.printed.size());
		assertTrue(server.printedImages.get(printed).length > 0);
		Nson rows = XConnection.DBquery("SELECT barcode FROM SMART WHERE status ='BCON'");
		// The last BCON row is the one this close just stored; its barcode is decoded into the
		// returned label.
		return Barcode.decodeBarcode(AppActivity.getText(rows, rows.getData("data").size() - 1, "barcode"));
	}

	/**
	 * A fresh consolidation on the form, opened by REF, with stored pieces left in it (as a resumed one has),
	 * then one piece scanned: the toast it gives, or OK when it was taken.
	 */
	private String piece(Class<? extends Activity> screenClass, String bentuk, String product, String day, int stored, long storedWeight, String code) {
		// Clearing the CON rows and setting makes screen() open a fresh consolidation instead of
		// restoring the previous case.
		XConnection.DBdelete("SMART", "status=? ", new String[]{"CON"});
		setting("CON", "");
		Activity screen = screen(screenClass);
		form(screen, bentuk, "ASP", product, day);
		scan(screen, REF);
		if (stored > 0) {
			// Inserts stored copies of one piece of the given weight through a recursive counter,
			// tracks P1 to Pn, status CON, sync NO; e.g. stored 2 with weight 1495 adds P1 and P2,
			// 2990 in all. CDE holds the same piece decoded.
			String storedPiece = piece("11000000000030", "BERAT_CHARGES", storedWeight);
			setting("CDE", Barcode.decodeBarcode(storedPiece).toJson());
			XConnection.DBrun("WITH RECURSIVE n(x) AS (SELECT 1 UNION ALL SELECT x + 1 FROM n WHERE x < CAST(? AS INTEGER)) "
					+ "INSERT INTO SMART (track, barcode, status, sync) SELECT 'P' || x, ?, 'CON', 'NO' FROM n", String.valueOf(stored), storedPiece);
		}
		scan(screen, code);
		// Taken exactly when the scan added one CON row.
		if (pieces() == stored + 1) {
			return OK;
		}
		// A refused piece must leave the count unchanged; its toast is then the result.
		assertEquals(stored, pieces());
		return toast();
	}

	private static int pieces() {
		return XConnection.DBquery("SELECT track FROM SMART WHERE status ='CON' ").getData("data").size();
	}

	/** A shipment label like the seeded 11000000000001, with its number and the given fields changed. */
	private static String piece(String track, Object... fields) {
		Nson n = Barcode.decodeBarcode(label("11000000000001"));
		n.setData("NOMOR_KIRIMAN", track);
		// fields alternate name and value, e.g. ("PRODUK", "5") sets PRODUK to 5; an odd count
		// throws on the missing value.
		for (int i = 0; i < fields.length; i += 2) {
			n.setData((String) fields[i], fields[i + 1]);
		}
		return Barcode.encodeBarcode(n);
	}

	private static String conLabel(String number, String type) {
		// A minimal CON label of three pieces; DEL SORT checks its CON_TYPE.
		return Barcode.encodeBarcode(Nson.newObject().setData("CON_NUMBER", number).setData("CON_TYPE", type).setData("CON_TOTAL_PCS", 3));
	}

	private static String printerProfile() {
		// A PROFILE code naming the user, the print server and the ZEBRA printer.
		return Nson.newObject().setData("BARCODE_NAME", "PROFILE").setData("ID_USER", "kurir01")
				.setData("printserver", server.printUrl()).setData("printname", "ZEBRA").toJson();
	}
}
