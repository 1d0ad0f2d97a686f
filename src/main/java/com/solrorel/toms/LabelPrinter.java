/*
 * Renders a decoded label as a white PNG of text lines and uploads it to a print server in a
 * background task. The callback runs on the UI thread only when the server answers STATUS OK.
 * printNow is static and takes the activity, the view to draw in and the callback. This screen
 * passes one of two hidden layouts, chosen by label kind, and appends each printed track to its
 * list from the callback. Messagebox.showProsesBar drives the upload: run makes the network call
 * and stores the parsed reply with setResult, and runOnUI reads it back with getResult.
 */
package com.solrorel.toms;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrorel.InternetX;
import com.solrorel.nikita.utility.Messagebox;
import com.solrorel.nikita.utility.RunnableX;
import com.solrorel.nikita.utility.UtilityAndroid;
import com.solrorel.toms.app.AppActivity;
import com.solrorel.toms.utility.Barcode;
import com.smart.data.Nson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Vector;

/**
 * Prints labels: printNow draws a label into its print view and sends the image to the print
 * server (setting "printserver", printer "printname"). As the LABEL screen it prints each scanned
 * label and lists what it printed.
 */
public class LabelPrinter extends AppActivity {

	/**
	 * Print width in pixels; the frame is measured and laid out exactly this wide, and the bitmap
	 * has the same width.
	 */
	private static final int WIDTH = 384;

	public static void printNow(final Activity activity, View printView, Nson label, final RunnableX callback) {
		LinearLayout frame = (LinearLayout) printView;
		// The frame is reused between prints, so the previous label's lines are removed before the
		// new fields are added.
		frame.removeAllViews();
		Nson keys = label.getObjectKeys();
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.getData(i).asString();
			// BARCODE_ENCODE holds the whole canonical text and is not printed. Every other key,
			// BARCODE_NAME included, prints as "key : value" in the label's key order.
			if (!key.equals("BARCODE_ENCODE")) {
				TextView text = new TextView(activity);
				text.setTextColor(Color.BLACK);
				text.setText(key + " : " + label.getData(key).asString());
				frame.addView(text);
			}
		}
		// Views added just now have no size until a layout pass, so the frame is measured and laid
		// out by hand before drawing: exactly WIDTH wide, with unconstrained height.
		frame.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		frame.layout(0, 0, WIDTH, frame.getMeasuredHeight());
		// Math.max keeps the height at least 1, because createBitmap rejects a zero height, as for
		// a label with no printable keys.
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, Math.max(frame.getMeasuredHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The bitmap starts transparent, so it is painted white before the black text is drawn.
		canvas.drawColor(Color.WHITE);
		frame.draw(canvas);
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, image);

		final String server = UtilityAndroid.getSetting(activity, "printserver", "");
		final HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("printer", UtilityAndroid.getSetting(activity, "printname", ""));
		final String track = label.getData("NOMOR_KIRIMAN").asString();
		fields.put("track", track);
		final byte[] png = image.toByteArray();
		Messagebox.showProsesBar(activity, new RunnableX() {
			@Override
			public void run() {
				// Runs off the UI thread. A reply that is not JSON reads as an empty object, whose
				// STATUS is not OK.
				setResult(Nson.readJson(InternetX.multipartHttp(server, fields, track + ".png", new ByteArrayInputStream(png))));
			}

			@Override
			public void runOnUI() {
				Nson result = (Nson) getResult();
				if (result.getData("STATUS").asString().equalsIgnoreCase("OK")) {
					callback.runOnUI();
				} else {
					// A failed print shows the server's ERROR text and never calls the callback,
					// so the label is not added to the list.
					Messagebox.showInfo(activity, "PRINT GAGAL " + result.getData("ERROR").asString());
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instation);
		setTitleUp();
		// Both print frames stay hidden and serve only as drawing surfaces for printNow.
		findViewById(R.id.iPrint).setVisibility(View.INVISIBLE);
		findViewById(R.id.iPrintCon).setVisibility(View.INVISIBLE);
		findViewById(R.id.barcode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBarcodeContinue();
			}
		});
		find(R.id.lstView, ListView.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), R.layout.activity_label_item, nListArray.asArray()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_label_item);
				((TextView) v.findViewById(R.id.txtTrack)).setText(formatBarcodeView(nListArray.getData(position).getData("text").asString()));
				return v;
			}
		});
	}

	@Override
	public void onReceiveBarcode(String text, String format) {
		Nson barcode = Barcode.decodeBarcode(text);
		if (Barcode.isMyBarcode(barcode) || Barcode.isBarcodeCON(barcode)) {
			// KIRIMAN labels are drawn in iPrint and CON labels in iPrintCon. The decoded label is
			// passed through the RunnableX constructor and read back in the callback as
			// getObjects()[0].
			printNow(this, findViewById(Barcode.isMyBarcode(barcode) ? R.id.iPrint : R.id.iPrintCon), barcode, new RunnableX(barcode) {
				@Override
				public void runOnUI() {
					// For a CON label, NOMOR_KIRIMAN is its CON_NUMBER, set by decodeBarcode.
					nListArray.addData(Nson.newObject().setData("text", ((Nson) getObjects()[0]).getData("NOMOR_KIRIMAN").asString()));
					notifyDataSetChanged(R.id.lstView);
				}
			});
		} else {
			showInfo("BARCODE TIDAK DIKENAL");
		}
	}
}
