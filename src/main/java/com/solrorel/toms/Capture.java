/*
 * Captures a finger-drawn signature and saves it as a PNG, named sign plus the current
 * milliseconds, in the upload folder. Pad keeps all strokes in one Path. save renders the view,
 * white background included, into a bitmap.
 */
package com.solrorel.toms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.solrorel.nikita.utility.Utility;
import com.solrorel.toms.app.AppActivity;

import java.io.FileOutputStream;

/**
 * The signature pad: SIMPAN writes the signature as an image into the upload folder and answers
 * RESULT_OK.
 */
public class Capture extends AppActivity {

	private Pad pad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		setTitleUp("TANDA TANGAN");
		pad = new Pad(this);
		((FrameLayout) find(R.id.frmSign)).addView(pad);
		find(R.id.btnSimpan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		// Bitmap.createBitmap rejects zero sizes, which the pad has before it is laid out, hence
		// the minimum of 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(pad.getWidth(), 1), Math.max(pad.getHeight(), 1), Bitmap.Config.ARGB_8888);
		pad.draw(new Canvas(bitmap));
		try {
			FileOutputStream out = new FileOutputStream(Utility.getDefaultPath("sign" + System.currentTimeMillis() + ".png"));
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			setResult(RESULT_OK);
			finish();
		} catch (Exception e) {
			// On failure the screen stays open and shows the message, so the user can try again.
			showInfo(String.valueOf(e.getMessage()));
		}
	}

	/** Draws the finger's strokes in black on white. */
	static class Pad extends View {
		final Path path = new Path();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Pad(Context context) {
			super(context);
			setBackgroundColor(Color.WHITE);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(6);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// A new touch starts a new stroke; every other action, including up and cancel,
				// extends the current stroke.
				path.moveTo(event.getX(), event.getY());
			} else {
				path.lineTo(event.getX(), event.getY());
			}
			invalidate();
			// Returning true keeps the gesture's move events coming to this view.
			return true;
		}
	}
}
