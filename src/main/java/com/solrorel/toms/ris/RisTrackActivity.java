/*
 * Lets the user pick an exception code for one shipment, enter a required remark, and hand both
 * back to the activity that started this screen. The track and barcode arrive as intent extras and
 * are returned unchanged, while the chosen code and the remark travel as JSON under "data". The
 * spinner entries come from an inline JSON array of [code, label] pairs that replaces the
 * inherited nListArray. The spinner shows the label and the save handler returns the code.
 */
package com.solrorel.toms.ris;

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
import android.widget.Spinner;
import android.widget.TextView;

import com.solrorel.nikita.utility.UtilityAndroid;
import com.solrorel.toms.R;
import com.solrorel.toms.app.AppActivity;
import com.smart.data.Nson;

import java.util.Vector;

public class RisTrackActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception_new);
        // Starts from the current window attributes and changes only the size, so the window spans
        // the full screen width and is only as tall as its content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        setTitleUp("EXCEPTION");

        // The field only displays the track; the result sends the original intent extra, so edits
        // typed here are not returned.
        find(R.id.txtTrack, EditText.class).setText(getIntentStringExtra("track"));

        // Each pair holds the code returned on save at index 0 and the label shown at index 1.
        // Array order is spinner order, so a selected position maps back to its code through this
        // same array.
        String exception = "[[\"LOS1\",\"HILANG\"]," +
                "[\"LOS2\",\"HILANG DI DOP\"]," +
                "[\"REL\",\"DIKELUARKAN DARI CAGE\"]," +
                "[\"STD\",\"TERLANTAR DI LOKASI LAIN\"]," +
                "[\"DLY\",\"TERTUNDA\"]," +
                "[\"NOC\",\"TANPA NOMOR/ LABEL KIRIMAN\"]," +
                "[\"SPL\",\"NOMOR/ LABEL KIRIMAN TIDAK COCOK\"]," +
                "[\"MPS\",\"MPS TIDAK LENGKAP\"]," +
                "[\"MIR\",\"SALAH KODE ROUTING\"]," +
                "[\"MIS\",\"SALAH SORTIR\"]," +
                "[\"ROC\",\"ROS/ PENGANGKUTAN, DIBATALKAN\"]," +
                "[\"REJ01\",\"DITOLAK KARENA ISI TIDAK DAPAT DIANGKUT\"]," +
                "[\"REJ02\",\"DITOLAK KARENA ISI TERLARANG\"]," +
                "[\"RRT\",\"KIRIMAN DI ROUTE ULANG\"]," +
                "[\"REP\",\"KIRIMAN DIKEMAS ULANG\"]," +
                "[\"STP\",\"KIRIMAN DIHENTIKAN\"]," +
                "[\"CAGE01\",\"DITAHAN BEA CUKAI KARENA DOKUMENTASI\"]," +
                "[\"CAGE02\",\"DITAHAN KARENA TERLARANG\"]]";

        // The adapter and the save handler both index into this nListArray, so they must stay in
        // step with the order of the parsed pairs.
        nListArray = Nson.readJson(exception);
        find(R.id.spnException, Spinner.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(),
                R.layout.activity_label_item, nListArray.asArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The closed spinner shows a plain TextView with the label, while the open list
                // below uses the label item layout.
                TextView v = new TextView(getActivity());
                v.setText(nListArray.getData(position).getData(1).asString());
                return v;
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_label_item);
                TextView textView = (TextView) v.findViewById(R.id.txtTrack);
                textView.setText(nListArray.getData(position).getData(1).asString());
                return v;
            }
        });

        setFilterUcase(find(R.id.txtKeterangan, EditText.class));

        findViewById(R.id.fabSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty remark is rejected; a remark made only of spaces passes.
                if (find(R.id.txtKeterangan, EditText.class).getText().toString().equalsIgnoreCase("")) {
                    showInfo("KETERANGAN TIDAK BOLEH KOSONG");
                } else {

                    Intent intent = new Intent();
                    Nson nson = Nson.newObject();
                    // The spinner position picks the pair and index 0 gives its code; for example,
                    // position 4 returns "DLY".
                    nson.setData("exception", nListArray.getData(find(R.id.spnException, Spinner.class).getSelectedItemPosition()).getData(0).asString());
                    nson.setData("keterangan", find(R.id.txtKeterangan, EditText.class).getText().toString());
                    intent.putExtra("track", getIntentStringExtra("track"));
                    intent.putExtra("barcode", getIntentStringExtra("barcode"));
                    intent.putExtra("data", nson.toJson());
                    // The caller receives RESULT_OK with "track", "barcode" and "data" only when a
                    // remark was given.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Back is passed to the inherited doubleBackPressed instead of the default finish.
     */
    @Override
    public void onBackPressed() {
        doubleBackPressed();
    }
}
