/*
 * Collects one cost entry and returns it to the caller rather than saving it here. The cost type
 * comes from a fixed spinner list. Shipment and label numbers can be typed or filled in by
 * scanning. The save button checks the four text fields, packs them into a JSON data extra and
 * finishes with RESULT_OK. The window is stretched to full width with content height, so it lays
 * out like a dialog over the caller.
 */
package com.solrorel.toms.biaya;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrorel.nikita.utility.UtilityAndroid;
import com.solrorel.toms.R;
import com.solrorel.toms.app.AppActivity;
import com.solrorel.toms.utility.Barcode;
import com.smart.data.Nson;

import java.util.Vector;

public class BiayaInputActivity extends AppActivity {
    public Nson nListKondisi = Nson.newArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biaya_new);

        // Copying the current attributes first keeps every other window setting and changes only
        // the width and height.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();
        params.copyFrom(window.getAttributes());
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        setTitleUp("BIAYA");

        // Each entry is a [code, display text] pair. The spinner shows index 1 and saving stores
        // index 0, so choosing LAIN NYA stores LAIN. This replaces whatever nListArray held
        // before.
        nListArray = Nson.readJson("[[\"PARKIR\",\"PARKIR\"],[\"BBM\",\"BBM\"],[\"LAIN\",\"LAIN NYA\"]]");
        Spinner spinner = find(R.id.spnTypeBiaya, Spinner.class);
        spinner.setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), R.layout.activity_label_item, nListArray.asArray()) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // The closed spinner shows a plain TextView with the display text, while
                // getDropDownView uses the label item layout.
                TextView textView = new TextView(getActivity());
                textView.setText(nListArray.getData(position).getData(1).asString());
                return textView;
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View vLink = UtilityAndroid.inflate(getActivity(), R.layout.activity_label_item);
                ((TextView) vLink.findViewById(R.id.txtTrack)).setText(nListArray.getData(position).getData(1).asString());
                return vLink;
            }
        });

        setFilterUcase(find(R.id.txtKeterangan, EditText.class));

        findViewById(R.id.fabBarcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBarcodeFirst();
            }
        });

        findViewById(R.id.fabSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order and stop at the first empty field, so only one
                // message shows per tap. A field holding only spaces counts as filled.
                if (find(R.id.txtKeterangan, EditText.class).getText().toString().equalsIgnoreCase("")) {
                    showInfo("KETERANGAN TIDAK BOLEH KOSONG");
                }else if (find(R.id.txtLabel, EditText.class).getText().toString().equalsIgnoreCase("")){
                    showInfo("NO LABEL TIDAK BOLEH KOSONG");
                }else if (find(R.id.txtNoKirim, EditText.class).getText().toString().equalsIgnoreCase("")){
                    showInfo("NO KIRIMAN TIDAK BOLEH KOSONG");
                }else if (find(R.id.txtJumlah, EditText.class).getText().toString().equalsIgnoreCase("")){
                    showInfo("JUMLAH TIDAK BOLEH KOSONG");
                }else {
                    Intent intent = new Intent();
                    Nson n = Nson.newObject();
                    // The selected position indexes the same fixed list, so it maps directly to
                    // that pair's code.
                    n.setData("type", nListArray.getData(find(R.id.spnTypeBiaya, Spinner.class).getSelectedItemPosition()).getData(0).asString());
                    n.setData("keterangan", find(R.id.txtKeterangan, EditText.class).getText().toString());
                    n.setData("label", find(R.id.txtLabel, EditText.class).getText().toString());
                    n.setData("track", find(R.id.txtNoKirim, EditText.class).getText().toString());
                    // jumlah is stored as the typed text and is not parsed, so no number check
                    // happens here.
                    n.setData("jumlah", find(R.id.txtJumlah, EditText.class).getText().toString());

                    // track is the entered shipment number; barcode comes from this activity's own
                    // starting intent. The entered numbers travel inside "data" too.
                    intent.putExtra("track", find(R.id.txtNoKirim, EditText.class).getText().toString());
                    intent.putExtra("barcode", getIntentStringExtra("barcode"));
                    intent.putExtra("data", n.toJson());
                    // setResult must come before finish so the caller's onActivityResult receives
                    // RESULT_OK with these extras.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

            }
        });
    }

    @Override
    public void onReceiveBarcode(String text, String format) {
        Nson nson = Barcode.decodeBarcode(text);
        // A REF barcode fills the label field and an own barcode fills the shipment number field,
        // both taken from NOMOR_KIRIMAN. Any other barcode leaves both fields unchanged.
        if (Barcode.isBarcodeREF(nson)) {
            find(R.id.txtLabel, EditText.class).setText(nson.getData("NOMOR_KIRIMAN").asString());
        } else if (Barcode.isMyBarcode(nson)) {
            find(R.id.txtNoKirim, EditText.class).setText(nson.getData("NOMOR_KIRIMAN").asString());
        } else {
            showInfo("BARCODE TIDAK DIKENAL");
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; closing the form is left to doubleBackPressed.
        doubleBackPressed();
    }
}
