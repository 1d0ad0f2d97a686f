/*
 * Shows the track number passed in by the caller and collects a weight in a dialog-sized window.
 * On save it hands track, barcode and the entered weight back to the caller with RESULT_OK and
 * closes. When the launching intent carries a berat of 1 or more, the weight is prefilled and
 * locked. Saving is refused while the weight field is empty.
 */
package com.solrorel.toms.cons;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.solrorel.toms.R;
import com.solrorel.toms.app.AppActivity;
import com.smart.data.Nson;

public class ConInputBeratActivity extends AppActivity {

    public Nson nListKondisi = Nson.newArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_con_input_berat);

        // Copies the current window attributes so only width and height change: full width, and
        // height wrapping the form.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        setTitleUp("CON");

        find(R.id.txtTrack, EditText.class).setText(getIntentStringExtra("track"));

        if (getIntent() != null) {
            // A missing extra reads as the default 0, so the field stays editable; for example,
            // berat=250 shows "250" and disables the field.
            if (getIntent().getLongExtra("berat", 0) >= 1) {
                find(R.id.txtBerat, EditText.class).setText(String.valueOf(getIntent().getLongExtra("berat", 0)));
                find(R.id.txtBerat, EditText.class).setEnabled(false);
                find(R.id.txtBerat, EditText.class).setBackgroundResource(R.drawable.nfedittextdis);
            }
        }

        findViewById(R.id.fabSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only exactly empty text is rejected; whitespace passes.
                if (find(R.id.txtBerat, EditText.class).getText().toString().equalsIgnoreCase("")) {
                    showInfo("BERAT TIDAK BOLEH KOSONG");
                } else {
                    Intent intent = new Intent();

                    // Track and barcode are echoed from the incoming intent so the caller can
                    // match the result to its item.
                    intent.putExtra("track", getIntentStringExtra("track"));
                    intent.putExtra("barcode", getIntentStringExtra("barcode"));
                    // The weight goes back as a String extra, even when it was prefilled from a
                    // long.
                    intent.putExtra("berat", find(R.id.txtBerat, EditText.class).getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        doubleBackPressed();
    }
}
