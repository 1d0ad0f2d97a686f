/*
 * Drives the delivery-proof flow under Robolectric, from scanning to saving. Each test opens the
 * POD screen from the PUP & DEL tile and scans labels into a batch. It then picks an outcome from
 * the LANJUT picker, fills the detail screen and saves it. Finally it checks the SMART rows the
 * save leaves. The helpers chain in that order: podScreen or pod builds the status screen, scan
 * feeds labels through one scanner, outcomes and choose open the picker and the screen it starts,
 * refused and simpanYa press SIMPAN, and saved and count read the database. delSort seeds DEL rows
 * first where a test needs them to exist.
 */
package com.solrorel.toms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.smart.data.Nson;
import com.solrorel.nikita.mobile.XConnection;
import com.solrorel.nikita.utility.Utility;
import com.solrorel.toms.main.HomeActivity;
import com.solrorel.toms.onroad.OnRoadActivity;
import com.solrorel.toms.pod.Pod1_DetailActivity;
import com.solrorel.toms.pod.Pod1_StatusActivity;
import com.solrorel.toms.pod.Pod1_TandaActivity;
import com.solrorel.toms.utility.Barcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Delivery proof (POD/DEX) from the PUP & DEL tile, and the ALAMAT screen. */
@RunWith(RobolectricTestRunner.class)
public class PodTest extends TomsTestBase {

	/**
	 * Outcome labels in picker order, each ending in a newline so the string can follow the POD
	 * entries and be compared with outcomeTexts exactly, including the trailing spaces inside two
	 * labels.
	 */
	private static final String DEX = "TANPA ALAMAT\nDITOLAK PENERIMA\nDITOLAK KARENA RUSAK\nDITOLAK KARENA PEMBAYARAN\n"
			+ "PENERIMA LANGSUNG TIDAK DITEMPAT\nDITUNDA KARENA PEMBAYARAN \nDITUNDA KARENA LAINNYA\nPINDAH ALAMAT\n"
			+ "TIDAK DIKENAL DI ALAMAT\nSALAH ALAMAT\nDOP TUTUP\nDILUAR WILAYAH DELIVERY\nLOKASI TERTUTUP\nBELUM JATUH TEMPO\n"
			+ "KE RUTE LAINNYA\nFORCE MAJEUR\nTIDAK TERDELIVERY \nSALAH RUTE\nKENDARAAN RUSAK\n";

	/** DEL SORT makes a DEL row for each label. */
	private static void delSort(String... labels) throws Exception {
		DeliveryActivity del = tile("DEL SORT", DeliveryActivity.class);
		BarcodeActivity scanner = scanner(del);
		// Every label goes through the same scanner and is typed back into the DEL SORT screen,
		// giving one DEL row per label.
		for (String l : labels) {
			type(scanner, l, del);
		}
	}

	/** PUP & DEL's POD button (the trip already started). */
	private static ActivityController<Pod1_StatusActivity> podScreen() throws Exception {
		// The setting is written before the tile opens, so OnRoadActivity already has it when it
		// starts.
		setting("ONSTARTROAD", "OK");
		OnRoadActivity onroad = tile("PUP & DEL", OnRoadActivity.class);
		onroad.findViewById(R.id.btnPod).performClick();
		// The click only records the intent, so the POD screen is built from that intent with
		// setup(). Returning the controller lets outcomeLists back out of the screen and destroy
		// it later.
		return Robolectric.buildActivity(Pod1_StatusActivity.class, shadowOf(onroad).getNextStartedActivity()).setup();
	}

	/** The POD screen with the labels scanned into the batch. */
	private static Pod1_StatusActivity pod(String... labels) throws Exception {
		return scan(podScreen().get(), labels);
	}

	/**
	 * One scanner is opened from the status screen and reused for every label. The same status
	 * object is returned so calls can be chained.
	 */
	private static Pod1_StatusActivity scan(Pod1_StatusActivity status, String... labels) {
		BarcodeActivity scanner = scanner(status);
		for (String l : labels) {
			type(scanner, l, status);
		}
		return status;
	}

	/** The outcome picker LANJUT opens. */
	private static AlertDialog outcomes(Activity status) {
		status.findViewById(R.id.tblLanjut).performClick();
		// ShadowDialog returns whichever dialog was shown last, so this relies on the click
		// showing the picker at once.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Inflates every adapter row with getView and joins each row's txtTrack text with a trailing
	 * newline. A DOP batch therefore yields "POD DI DOP\n" followed by DEX.
	 */
	private static String outcomeTexts(AlertDialog dlg) {
		ListView list = dlg.getListView();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtTrack)).getText()).append('\n');
		}
		return sb.toString();
	}

	/** Picks the outcome at that place in the picker and opens the screen it starts. */
	private static <T extends Activity> T choose(Activity status, int which, Class<T> screen) {
		// which is the zero-based row. In an ordinary batch, rows 0 to 2 are the POD entries and
		// row 3 is the first DEX label.
		shadowOf(outcomes(status)).clickOnItem(which);
		return next(status, screen);
	}

	/** SIMPAN, refused with that message. */
	private static void refused(Activity detail, String message) {
		detail.findViewById(R.id.tblSimpan).performClick();
		// The toast is read straight after the click, so the refusal must be shown synchronously.
		assertEquals(message, toast());
	}

	/**
	 * Presses SIMPAN, then the positive button of the confirmation dialog, which is the
	 * support-library AlertDialog rather than the picker's type. idle() lets queued work finish so
	 * the row is written before saved() reads it.
	 */
	private static void simpanYa(Activity detail) {
		detail.findViewById(R.id.tblSimpan).performClick();
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The data of the one saved row of that status. */
	private static Nson saved(String status) {
		// Columns come back as track, sync, data, so getData(0), (1) and (2) of the single row are
		// those columns. The row must have track TRACKS and an empty sync before its data column
		// is parsed as JSON.
		Nson rows = XConnection.DBquery("SELECT track, sync, data FROM SMART WHERE status = '" + status + "'");
		assertEquals(1, rows.getData("data").size());
		assertEquals("TRACKS", rows.getData("data").getData(0).getData(0).asString());
		assertEquals("", rows.getData("data").getData(0).getData(1).asString());
		return Nson.readJson(rows.getData("data").getData(0).getData(2).asString());
	}

	/**
	 * Number of rows matching the raw WHERE clause; for example, count("status = 'POD'") is 0 once
	 * a batch is saved or dropped.
	 */
	private static int count(String where) {
		return XConnection.DBquery("SELECT track FROM SMART WHERE " + where).getData("data").size();
	}

	/** Another shipment of the same kind, for the drop point dop. */
	private static String labelAt(String track, String newTrack, String dop) {
		// Decodes an existing label, replaces only NOMOR_KIRIMAN and NOMOR_DOP, and re-encodes it,
		// so every other field matches the original.
		return Barcode.encodeBarcode(Barcode.decodeBarcode(label(track)).setData("NOMOR_KIRIMAN", newTrack).setData("NOMOR_DOP", dop));
	}

	private static Pod1_TandaActivity tanda(Activity status, int which) throws Exception {
		final Pod1_TandaActivity tanda = choose(status, which, Pod1_TandaActivity.class);
		// The sign screen fills its list after it opens, so rows() is only safe once the list has
		// an adapter.
		waitFor(() -> ((ListView) tanda.findViewById(R.id.lstView)).getAdapter() != null);
		return tanda;
	}

	@Test
	public void scanBatch() throws Exception {
		Pod1_StatusActivity status = pod(label("11000000000001"), label("11000000000002"));
		assertEquals("11000000000001 ASAL :CGK CASH : 0 PCS : 1\n11000000000002 ASAL :CGK CASH : 41,000 PCS : 2\n", rows(status));
		// Rescanning a batched label and typing a non-label are refused with different toasts.
		// Neither adds a row, so exactly two unsynced POD rows remain.
		type(scanner(status), label("11000000000001"), status);
		assertEquals("BARCODE SUDAH ADA", toast());
		type(scanner(status), "REF00000000001", status);
		assertEquals("BARCODE FORMAT SALAH", toast());
		assertEquals(2, count("status = 'POD' AND sync = 'NO'"));

		assertTrue(status.findViewById(R.id.tblLanjut).isEnabled());
	}

	@Test
	public void pod1SignedAndSaved() throws Exception {
		// Three DEL rows are seeded but only two are batched. The save can then be shown to mark
		// those two with s1 'A' and leave the third null.
		delSort(label("11000000000001"), label("11000000000002"), label("11000000000004"));
		Pod1_StatusActivity status = pod(label("11000000000001"), label("11000000000002"));
		Pod1_TandaActivity tanda = tanda(status, 0);
		// The sign screen lists the batch in reverse scan order.
		assertEquals("11000000000002 ASAL :CGK CASH : 41,000 PCS : 2\n11000000000001 ASAL :CGK CASH : 0 PCS : 1\n", rows(tanda));

		tanda.findViewById(R.id.tblTTD).performClick();
		Capture capture = next(tanda, Capture.class);
		capture.findViewById(R.id.btnSimpan).performClick();
		assertTrue(capture.isFinishing());
		// Saving the capture writes exactly one file in the default path whose name starts with
		// sign and ends in .png.
		assertEquals(1, new File(Utility.getDefaultPath()).list((d, n) -> n.startsWith("sign") && n.endsWith(".png")).length);
		// Robolectric does not return the capture's result by itself, so it is delivered to the
		// sign screen by hand.
		shadowOf(tanda).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), null);

		Pod1_DetailActivity detail = next(tanda, Pod1_DetailActivity.class);
		// The address is checked before the name, so each field is filled only after its own
		// refusal is seen.
		refused(detail, "ALAMAT TIDAK BOLEH KOSONG");
		fill(detail, R.id.txtAlamat, "JL. MAWAR 3");
		refused(detail, "NAMA TIDAK BOLEH KOSONG");
		fill(detail, R.id.txtNama, "ANI");
		simpanYa(detail);

		Nson data = saved("POD1");
		// TRACKS keeps scan order, unlike the sign screen's list, and PROSIGN records the sign
		// request code.
		assertEquals("[\"11000000000001\",\"11000000000002\"]", data.getData("TRACKS").toJson());
		assertEquals("REQUEST_CODE_SIGN", data.getData("PROSIGN").asString());
		assertEquals(2, count("status = 'DEL' AND s1 = 'A' AND track IN ('11000000000001', '11000000000002')"));
		assertEquals(1, count("status = 'DEL' AND s1 IS NULL"));
		assertEquals(0, count("status = 'POD'"));
		// A successful save starts HomeActivity and finishes the detail screen.
		Intent home = shadowOf(detail).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(detail.isFinishing());
	}

	/** Stand-in for the phone's media scanner, which turns the camera's file:// target into content://. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Whatever method is named, arg is treated as a file path and returned as a file Uri under
		 * EXTRA_STREAM. The other operations return null or 0.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void dex1Photo() throws Exception {
		// Registers MediaScanner under MediaStore.AUTHORITY before the detail screen handles the
		// photo.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		Pod1_StatusActivity status = pod(label("11000000000001"));
		// Row 3 of an ordinary batch is the first DEX label, which asks for a camera photo.
		Pod1_DetailActivity detail = choose(status, 3, Pod1_DetailActivity.class);
		refused(detail, "CAMERA TIDAK BOLEH KOSONG");

		detail.findViewById(R.id.imgCamera).performClick();
		Intent camera = shadowOf(detail).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The test writes a 256 by 192 PNG at the EXTRA_OUTPUT path and then reports RESULT_OK.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(256, 192, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
		// From a bitmap 256 wide, the preview is 128 wide, so the screen shows the photo at half
		// width.
		assertEquals(128, ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.imgCamera)).getDrawable()).getBitmap().getWidth());

		simpanYa(detail);
		Nson data = saved("DEX1");
		// CAMERA stores the photo's absolute path, and exactly one .cam file holds the same bytes.
		assertEquals(photo.getAbsolutePath(), data.getData("CAMERA").asString());
		File[] cams = new File(Utility.getDefaultPath()).listFiles((d, n) -> n.endsWith(".cam"));
		assertEquals(1, cams.length);
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(cams[0].toPath()));
	}

	@Test
	public void backTwiceDropsBatch() throws Exception {
		Pod1_StatusActivity status = pod(label("11000000000001"), label("11000000000002"));
		// The first back press only toasts and keeps the screen open. The second finishes it and
		// removes the batch's POD rows.
		status.onBackPressed();
		assertEquals("Tekan sekali lagi untuk tutup", toast());
		assertFalse(status.isFinishing());
		status.onBackPressed();
		assertTrue(status.isFinishing());
		assertEquals(0, count("status = 'POD'"));
	}

	@Test
	public void addressFromPlaces() throws Exception {
		// Seeds DEL rows so that saving an address has rows to update.
		delSort(label("11000000000001"), label("11000000000002"));
		AddressActivity address = tile("ALAMAT", AddressActivity.class);
		BarcodeActivity scanner = scanner(address);
		type(scanner, label("11000000000001"), address);
		type(scanner, label("11000000000002"), address);
		type(scanner, label("11000000000002"), address);
		assertEquals("BARCODE SUDAH ADA", toast());
		type(scanner, "HELLO", address);
		assertEquals("BARCODE FORMAT SALAH", toast());
		assertEquals("11000000000001\n11000000000002\n", rows(address));

		address.findViewById(R.id.imgFinderAlamat).performClick();
		Intent search = shadowOf(address).getNextStartedActivity();
		assertEquals(PlaceAutocomplete.ACTION, search.getAction());
		// The places result carries address, lat and lng extras, and txtLocation shows them joined
		// as lat,lng.
		shadowOf(address).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("address", "JL. SUDIRMAN 1, JAKARTA")
				.putExtra("lat", -6.2).putExtra("lng", 106.8));
		assertEquals("JL. SUDIRMAN 1, JAKARTA", text(address, R.id.txtAlamat));
		assertEquals("-6.2,106.8", text(address, R.id.txtLocation));
		address.findViewById(R.id.imgFinderNama).performClick();
		// The name finder is started with an int extra type of 34.
		assertEquals(34, shadowOf(address).getNextStartedActivity().getIntExtra("type", 0));
		fill(address, R.id.txtNama, "PT SINAR");
		// Saving clears the list and the address field, and writes latlon, address and company to
		// both DEL rows.
		address.findViewById(R.id.simpan).performClick();

		assertEquals("", rows(address));
		assertEquals("", text(address, R.id.txtAlamat));
		assertEquals(2, count("status = 'DEL' AND latlon = '-6.2,106.8' AND address = 'JL. SUDIRMAN 1, JAKARTA' AND company = 'PT SINAR'"));
		// Rescanning a saved label refills address and location from its row.
		type(scanner, label("11000000000001"), address);
		assertEquals("JL. SUDIRMAN 1, JAKARTA", text(address, R.id.txtAlamat));
		assertEquals("-6.2,106.8", text(address, R.id.txtLocation));
	}

	/** Ordinary and DOP batches: what each offers, and a DOP batch keeps to its drop point. */
	@Test
	public void outcomeLists() throws Exception {
		ActivityController<Pod1_StatusActivity> ordinary = podScreen();
		assertEquals("POD ALAMAT\nPOD RELEASE\nPOD DI DOP\n" + DEX, outcomeTexts(outcomes(scan(ordinary.get(), label("11000000000004")))));
		// Two back presses drop the ordinary batch, and destroy ends that screen before a second
		// POD screen opens.
		ordinary.get().onBackPressed();
		ordinary.get().onBackPressed();
		ordinary.destroy();

		Pod1_StatusActivity status = pod(label("11000000000005"));
		BarcodeActivity scanner = scanner(status);
		// Once a batch holds a DOP label, a label for another DOP code and an ordinary label are
		// both refused. Only one with the same code, DOP0001 here, is added, giving two rows.
		type(scanner, labelAt("11000000000005", "11000000000007", "DOP0002"), status);
		assertEquals("POD DOP, harus di DOP yg sama", toast());
		type(scanner, label("11000000000001"), status);
		assertEquals("POD DOP, harus di DOP yg sama", toast());
		type(scanner, labelAt("11000000000005", "11000000000006", "DOP0001"), status);
		assertEquals(2, ((ListView) status.findViewById(R.id.lstView)).getAdapter().getCount());
		// A DOP batch offers only POD DI DOP followed by the DEX labels.
		assertEquals("POD DI DOP\n" + DEX, outcomeTexts(outcomes(status)));
	}

	/** The fields each DEX code asks for, and the order in which empty ones are refused. */
	@Test
	public void fieldsPerDexCode() throws Exception {
		// fields[i] lists, space-joined and in ids order, the fields visible for DEX(i+1); an
		// empty string means none are shown. ids and names are parallel arrays.
		String[] fields = {
				"CAMERA", "NAMA KET", "NAMA", "NAMA KET", "NAMA KET TELP", "NAMA", "NAMA KET", "NAMA KET", "NAMA KET", "KET",
				"NAMA KET CAMERA", "ZIP", "KET", "", "RUTE", "KET", "KET", "", "KET"};
		int[] ids = {R.id.txtAlamat, R.id.spnRecType, R.id.txtNama, R.id.txtKet, R.id.txtPhone, R.id.txtZip, R.id.txtRoute, R.id.frmCamera};
		String[] names = {"ALAMAT", "TIPE", "NAMA", "KET", "TELP", "ZIP", "RUTE", "CAMERA"};
		Pod1_StatusActivity status = pod(label("11000000000001"));
		for (int i = 0; i < fields.length; i++) {
			// The same status screen is reused, picking rows 3 to 21, which are DEX1 to DEX19.
			Pod1_DetailActivity detail = choose(status, 3 + i, Pod1_DetailActivity.class);
			StringBuilder shown = new StringBuilder();
			for (int f = 0; f < ids.length; f++) {
				if (detail.findViewById(ids[f]).getVisibility() == View.VISIBLE) {
					shown.append(shown.length() > 0 ? " " : "").append(names[f]);
				}
			}
			assertEquals("DEX" + (i + 1), fields[i], shown.toString());
			// For DEX2, NAMA is refused before KET.
			if (i == 1) {
				refused(detail, "NAMA TIDAK BOLEH KOSONG");
				fill(detail, R.id.txtNama, "ANI");
				refused(detail, "KETERANGAN TIDAK BOLEH KOSONG");
			}
		}
	}

	/** A DOP batch's POD3 by the drop point's profile code: what the saved row holds. */
	@Test
	public void savedRowData() throws Exception {
		// A DOP batch of two labels, both at DOP0001.
		Pod1_StatusActivity status = pod(label("11000000000005"), labelAt("11000000000005", "11000000000006", "DOP0001"));
		Pod1_TandaActivity tanda = tanda(status, 0);

		tanda.findViewById(R.id.tblProfile).performClick();
		// A customer profile is scanned first. The server is asked with xscope dop and the profile
		// is refused as unknown.
		type(next(tanda, BarcodeActivity.class), server.profiles.get("CUST0001").toJson(), tanda);
		waitFor(() -> "PROFILE TIDAK DIKENAL".equals(toast()));
		assertEquals("dop", server.calls.get(server.calls.size() - 1).form.get("xscope"));
		tanda.findViewById(R.id.tblProfile).performClick();
		// The drop point's own profile is accepted, and the sign screen moves on by itself, so the
		// test waits for the started activity.
		type(next(tanda, BarcodeActivity.class), server.profiles.get("DOP0001").toJson(), tanda);
		waitFor(() -> shadowOf(tanda).peekNextStartedActivity() != null);

		Pod1_DetailActivity detail = next(tanda, Pod1_DetailActivity.class);
		// The name is prefilled from the profile.
		assertEquals("DOP KEMANG", text(detail, R.id.txtNama));
		((Spinner) detail.findViewById(R.id.spnRecType)).setSelection(10);
		// idle() lets the spinner's selection callback run. Position 10 is saved as TYPE_PENERIMA
		// RT12 and requires KET.
		idle();
		refused(detail, "KETERANGAN TIDAK BOLEH KOSONG");
		fill(detail, R.id.txtKet, "DITITIP");
		simpanYa(detail);

		Nson data = saved("POD3");
		// With a profile and no signature, PROFILE is SCAN, PROSIGN is empty and no CAMERA key is
		// saved.
		assertEquals("SCAN", data.getData("PROFILE").asString());
		assertEquals("", data.getData("PROSIGN").asString());
		assertEquals("POD DI DOP", data.getData("STATUSNAME").asString());
		assertEquals("DOP KEMANG", data.getData("NAMA").asString());
		assertEquals("JL. KEMANG RAYA 5, JAKARTA", data.getData("ALAMAT").asString());
		assertEquals("DITITIP", data.getData("KETERANGAN").asString());
		assertEquals("RT12", data.getData("TYPE_PENERIMA").asString());
		assertEquals("[\"11000000000005\",\"11000000000006\"]", data.getData("TRACKS").toJson());
		// GROUP is 32 lowercase hex characters followed by one or more digits.
		assertTrue(data.getData("GROUP").asString().matches("[0-9a-f]{32}[0-9]+"));
		assertFalse(data.containsKey("CAMERA"));
	}
}
