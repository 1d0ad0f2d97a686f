/*
 * Checks five station screens that share one scan flow. Each test opens its screen and opens the
 * scanner from its barcode button. It then types codes and reads back the list, the toasts and the
 * SMART table. The whole scenario lives in scans; the tests differ only in screen class, title,
 * the status the rows must get, and whether the second code is another shipment label or the CON
 * label.
 */
package com.solrorel.toms;

import android.app.Activity;

import com.solrorel.nikita.mobile.XConnection;
import com.smart.data.Nson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The station scan screens, each fed through the scanner as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class StationScanTest extends TomsTestBase {

	/**
	 * A CON label given as JSON with CON_TYPE "2" and three pieces; the screens that take it are
	 * expected to list it as "CON 1234 5678 901".
	 */
	private static final String CON = "{\"BARCODE_NAME\":\"CON\",\"CON_NUMBER\":\"CON12345678901\",\"CON_TYPE\":\"2\",\"CON_TOTAL_PCS\":3}";

	/** Two labels are recorded with the status and listed; a listed one, a REF and junk are refused. */
	private void scans(Class<? extends Activity> screenClass, String title, String status, String second, String secondRow) {
		Activity screen = open(screenClass, title);
		BarcodeActivity scanner = scanner(screen);
		type(scanner, label("11000000000001"), screen);
		type(scanner, second, screen);
		// Each accepted code adds one list line, the number grouped in fours, so 11000000000001 is
		// expected as "1100 0000 0000 01".
		assertEquals("1100 0000 0000 01\n" + secondRow + "\n", rows(screen));

		// The first label again must be refused with a toast and add no row; the database check
		// below still expects exactly two rows.
		type(scanner, label("11000000000001"), screen);
		assertEquals("BARCODE SUDAH ADA", toast());
		type(scanner, "REF00000000001", screen);
		assertEquals("BARCODE TIDAK BOLEH REF", toast());
		type(scanner, "HELLO", screen);
		assertEquals("BARCODE TIDAK DIKENAL", toast());

		// The status is concatenated into the SQL; it only ever comes from the five test methods
		// below.
		Nson rows = XConnection.DBquery("SELECT track, barcode, insertdate FROM SMART WHERE status = '" + status + "'");
		assertEquals(2, rows.getData("data").size());
		// Row 0 is the first label scanned, and its barcode column holds the whole label text, not
		// just the track number.
		assertEquals(label("11000000000001"), com.solrorel.toms.app.AppActivity.getText(rows, 0, "barcode"));
	}

	@Test
	public void aspIn() {
		// ASP IN and RETURN get a second shipment label; the other three screens get the CON label
		// instead.
		scans(IncomingActivity.class, "ASP IN", "INC", label("11000000000002"), "1100 0000 0000 02");
	}

	@Test
	public void aspOut() {
		scans(OutgoingActivity.class, "ASP OUT", "OUT", CON, "CON 1234 5678 901");
	}

	@Test
	public void returns() {
		scans(ReturnActivity.class, "RETURN", "RET", label("11000000000002"), "1100 0000 0000 02");
	}

	@Test
	public void stockOpname() {
		scans(StationActivity.class, "STOCK OPNAME", "STA", CON, "CON 1234 5678 901");
	}

	@Test
	public void damage() {
		scans(DamageActivity.class, "DAMAGE", "DMG", CON, "CON 1234 5678 901");
	}
}
