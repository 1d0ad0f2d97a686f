/*
 * Exercises the station screens KURIR IN, LABEL and REVISI. Each is fed codes through the scanner
 * activity and checked by the rows it lists, its toasts, the SMART rows and what the server
 * records as printed. A PROFILE code stores the print server and printer name in settings, and
 * later labels are printed there. A scanned REF is printed either from a REF row on the device or
 * from the server. REVISI opens a weight form whose saved result comes back to the list as a REV
 * row.
 */
package com.solrorel.toms;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.solrorel.nikita.mobile.XConnection;
import com.solrorel.toms.app.AppActivity;
import com.solrorel.toms.onroad.StartOnroadActivity;
import com.smart.data.Nson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** KURIR IN, LABEL and REVISI, with the label printer's print server of the stub server. */
@RunWith(RobolectricTestRunner.class)
public class KurirInLabelRevisiTest extends TomsTestBase {

	/**
	 * A CON delivery code. REVISI takes only CON_TYPE 2, and the tests add weight and freight
	 * fields by replacing the closing brace.
	 */
	private static final String CON = "{\"BARCODE_NAME\":\"CON\",\"CON_NUMBER\":\"CON12345678901\",\"CON_TYPE\":\"2\"}";

	private String printerProfile() {
		// Scanning this profile points printing at the server's print URL under the name GUDANG-1.
		return Nson.newObject().setData("BARCODE_NAME", "PROFILE").setData("printserver", server.printUrl()).setData("printname", "GUDANG-1").toJson();
	}

	@Test
	public void kurirIn() throws Exception {
		Activity screen = open(InStationActivity.class, "KURIR IN");
		BarcodeActivity scanner = scanner(screen);
		type(scanner, printerProfile(), screen);
		assertEquals(server.printUrl(), setting("printserver"));
		assertEquals("GUDANG-1", setting("printname"));

		type(scanner, label("11000000000002"), screen);
		type(scanner, CON, screen);
		// The same label scanned a second time is refused as a duplicate and adds no row.
		type(scanner, label("11000000000002"), screen);
		assertEquals("BARCODE SUDAH ADA", toast());
		type(scanner, "HELLO", screen);
		assertEquals("BARCODE TIDAK DIKENAL", toast());

		// This REF leads the server to print label 11000000000001, which is listed third. The list
		// is awaited because the lookup finishes later.
		type(scanner, "REF00000000001", screen);
		waitFor(() -> rows(screen).split("\n").length == 3);
		// Tracks are listed in groups of four digits, and the three rows are also stored as IST
		// rows.
		assertEquals("1100 0000 0000 02\nCON 1234 5678 901\n1100 0000 0000 01\n", rows(screen));
		assertEquals(1, server.printed.size());
		assertEquals("GUDANG-1", server.printed.get(0).getData("printer").asString());
		assertEquals("11000000000001", server.printed.get(0).getData("track").asString());
		assertEquals(3, XConnection.DBquery("SELECT track FROM SMART WHERE status = 'IST'").getData("data").size());

		// a REF stored on the device is reprinted without the server
		XConnection.DBinsert("SMART", "status=REF", "track=REF00000000077", "barcode=" + label("11000000000004"));
		// The REF row's barcode holds label 11000000000004, and that track is what gets printed.
		type(scanner, "REF00000000077", screen);
		waitFor(() -> server.printed.size() == 2);
		assertEquals("11000000000004", server.printed.get(1).getData("track").asString());

		// An unknown REF gives only a toast; the printed count stays at two.
		type(scanner, "REF99999999999", screen);
		waitFor(() -> "REF TIDAK TERDAFTAR".equals(toast()));
		assertEquals(2, server.printed.size());
	}

	@Test
	public void kurirInFinishesAnOpenTripFirst() {
		// With a trip flag set, KURIR IN first starts StartOnroadActivity in FINISH mode.
		// Confirming there clears the flag and keeps the screen open.
		setting("ONSTARTROAD", "OK");
		Activity screen = open(InStationActivity.class, "KURIR IN");
		StartOnroadActivity finish = next(screen, StartOnroadActivity.class);
		assertEquals("FINISH", finish.getIntent().getStringExtra("MODE"));
		finish.findViewById(R.id.btnYa).performClick();
		// Robolectric does not pass results between activities by itself, so the finish screen's
		// result is handed back by hand.
		shadowOf(screen).receiveResult(finish.getIntent(), shadowOf(finish).getResultCode(), shadowOf(finish).getResultIntent());
		assertEquals("", setting("ONSTARTROAD"));
		assertFalse(screen.isFinishing());

		setting("ONSTARTROAD", "OK");
		screen = open(InStationActivity.class, "KURIR IN");
		finish = next(screen, StartOnroadActivity.class);
		// Leaving the finish screen with Back closes KURIR IN and keeps the trip flag set.
		finish.onBackPressed();
		shadowOf(screen).receiveResult(finish.getIntent(), shadowOf(finish).getResultCode(), shadowOf(finish).getResultIntent());
		assertTrue(screen.isFinishing());
		assertEquals("OK", setting("ONSTARTROAD"));
	}

	@Test
	public void labelPrintsAndLists() throws Exception {
		setting("printserver", server.printUrl());
		setting("printname", "MEJA-2");
		Activity screen = open(LabelPrinter.class, "LABEL");
		BarcodeActivity scanner = scanner(screen);
		type(scanner, label("11000000000003"), screen);
		// A label is listed once its print finishes, so the row text is awaited.
		waitFor(() -> rows(screen).equals("1100 0000 0000 03\n"));
		type(scanner, CON, screen);
		waitFor(() -> rows(screen).equals("1100 0000 0000 03\nCON 1234 5678 901\n"));
		// Index 1 is the CON print, sent to MEJA-2 with a non-empty image.
		assertEquals("MEJA-2", server.printed.get(1).getData("printer").asString());
		assertTrue(server.printedImages.get(1).length > 0);
	}

	@Test
	public void printingWithoutAPrinterFailsAndListsNothing() throws Exception {
		// There is no printserver setting here, so the print fails and the label is not listed.
		Activity screen = open(LabelPrinter.class, "LABEL");
		int printed = server.printed.size();
		type(scanner(screen), label("11000000000003"), screen);
		waitFor(() -> toast() != null && toast().startsWith("PRINT GAGAL"));
		assertEquals("", rows(screen));
		assertEquals(printed, server.printed.size());
	}

	private static RevisiBeratActivity revise(Activity screen, BarcodeActivity scanner, String code) {
		type(scanner, code, screen);
		return next(screen, RevisiBeratActivity.class);
	}

	/**
	 * Confirms the save dialog, then hands the form's result back to the REVISI screen so that it
	 * lists the row.
	 */
	private static void save(Activity screen, RevisiBeratActivity berat) {
		berat.findViewById(R.id.fabSave).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		shadowOf(screen).receiveResult(berat.getIntent(), shadowOf(berat).getResultCode(), shadowOf(berat).getResultIntent());
	}

	@Test
	public void revisi() {
		Activity screen = open(RevisiActivity.class, "REVISI");
		RevisiBeratActivity berat = revise(screen, scanner(screen), label("11000000000002"));
		assertEquals("5", text(berat, R.id.txtBerat));
		// The freight per kilo is 36,000 / 5 = 7,200, so a revised weight of 8 gives 8 × 7,200 =
		// 57,600.
		assertEquals("36,000", text(berat, R.id.txtOngkir));
		((EditText) berat.findViewById(R.id.txtBeratRevisi)).setText("8");
		assertEquals("57,600", text(berat, R.id.txtOngkirRevisi));
		save(screen, berat);

		assertEquals("1100 0000 0000 02 (8)\n", rows(screen));
		Nson data = Nson.readJson(AppActivity.getText(XConnection.DBquery("SELECT data FROM SMART WHERE status = 'REV'"), 0, "data"));
		assertEquals(8, data.getData("revisi").asInteger());
		// revisiberat is stored in tenths, so 8 becomes 80; in the same way BERAT_CHARGES 25 shows
		// as 2.5.
		assertEquals(80, data.getData("revisiberat").asInteger());
		assertEquals(57600, data.getData("revisiongkir").asLong());
	}

	@Test
	public void revisedFreightRules() {
		Activity screen = open(RevisiActivity.class, "REVISI");
		BarcodeActivity scanner = scanner(screen);
		RevisiBeratActivity berat = revise(screen, scanner, CON.replace("}", ",\"BERAT_CHARGES\":25,\"ONGKIR_BBM_BERAT\":20000}"));
		assertEquals("2.5", text(berat, R.id.txtBerat));
		((EditText) berat.findViewById(R.id.txtBeratRevisi)).setText("3");
		((EditText) berat.findViewById(R.id.txtPanjang)).setText("50");
		((EditText) berat.findViewById(R.id.txtLebar)).setText("40");
		((EditText) berat.findViewById(R.id.txtTinggi)).setText("30");
		// The volume is 50 × 40 × 30 / 6000 = 10, which is larger than the 3 typed. The freight is
		// therefore 10 × (20,000 / 2.5) = 80,000.
		assertEquals("10", text(berat, R.id.txtVolume));
		assertEquals("80,000", text(berat, R.id.txtOngkirRevisi));

		berat = revise(screen, scanner, label("11000000000003"));
		// Without a revised weight, saving closes the form with no dialog and stores no REV row.
		berat.findViewById(R.id.fabSave).performClick();
		assertTrue(berat.isFinishing());
		assertEquals(0, XConnection.DBquery("SELECT id FROM SMART WHERE status = 'REV'").getData("data").size());

		// REVISI refuses a CON whose type is not 2, and it refuses REF codes.
		type(scanner, CON.replace("\"2\"", "\"1\""), screen);
		assertEquals("BARCODE HANYA BOLEH CON DELIVERY", toast());
		type(scanner, "REF00000000001", screen);
		assertEquals("BARCODE TIDAK BOLEH REF", toast());

		berat = revise(screen, scanner, CON.replace("}", ",\"BERAT_CHARGES\":12505,\"ONGKIR_BBM_BERAT\":3751500}"));
		assertEquals("1,250.5", text(berat, R.id.txtBerat));
		((EditText) berat.findViewById(R.id.txtBeratRevisi)).setText("1300");
		// The rate is 3,751,500 / 1,250.5 = 3,000 per kilo, so 1,300 × 3,000 = 3,900,000, which is
		// stored as a long.
		assertEquals("3,900,000", text(berat, R.id.txtOngkirRevisi));
		save(screen, berat);
		Nson data = Nson.readJson(AppActivity.getText(XConnection.DBquery("SELECT data FROM SMART WHERE status = 'REV'"), 0, "data"));
		assertEquals(3900000, data.getData("revisiongkir").asLong());
	}
}
