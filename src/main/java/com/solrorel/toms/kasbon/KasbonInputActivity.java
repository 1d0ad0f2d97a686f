/*
 * Records an exception for a track in a dialog-sized window. The user picks a reason from a fixed
 * list of code/label pairs and types a required note. On save the caller gets back track, barcode
 * and a JSON object holding the chosen code and the note, with RESULT_OK. The spinner's selected
 * position indexes straight into nListArray, so the list order and the spinner order must stay the
 * same.
 */
package com.solrorel.toms.kasbon;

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

public class KasbonInputActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception_new);

        // Keeps the existing window attributes and widens the window to full width, with height
        // wrapping the form.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        setTitleUp("EXCEPTION");

        find(R.id.txtTrack, EditText.class).setText(getIntentStringExtra("track"));

        // Replaces nListArray with a fixed array of two-element entries: index 0 is the code that
        // is saved, and index 1 is the label that is shown. Adding, removing or reordering entries
        // changes which code a given spinner position returns.
        nListArray = Nson.readJson("[[\"LOS1\",\"HILANG\"],[\"LOS2\",\"HILANG DI DOP\"],[\"REL\",\"DIKELUARKAN DARI CAGE\"],[\"STD\",\"TERLANTAR DI LOKASI LAIN\"],[\"DLY\",\"TERTUNDA\"],[\"NOC\",\"TANPA NOMOR/ LABEL KIRIMAN\"],[\"SPL\",\"NOMOR/ LABEL KIRIMAN TIDAK COCOK\"],[\"MPS\",\"MPS TIDAK LENGKAP\"],[\"MIR\",\"SALAH KODE ROUTING\"],[\"MIS\",\"SALAH SORTIR\"],[\"ROC\",\"ROS/ PENGANGKUTAN, DIBATALKAN\"],[\"REJ01\",\"DITOLAK KARENA ISI TIDAK DAPAT DIANGKUT\"],[\"REJ02\",\"DITOLAK KARENA ISI TERLARANG\"],[\"RRT\",\"KIRIMAN DI ROUTE ULANG\"],[\"REP\",\"KIRIMAN DIKEMAS ULANG\"],[\"STP\",\"KIRIMAN DIHENTIKAN\"],[\"CAGE01\",\"DITAHAN BEA CUKAI KARENA DOKUMENTASI\"],[\"CAGE02\",\"DITAHAN KARENA TERLARANG\"]]");

        // Both views read element 1, so the user only ever sees labels, never the codes.
        find(R.id.spnException, Spinner.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), R.layout.activity_label_item, nListArray.asArray()) {
            @NonNull
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The closed spinner shows a bare TextView, while the open dropdown uses the item
                // layout.
                TextView v = new TextView(getActivity());
                v.setText(nListArray.getData(position).getData(1).asString());
                return v;
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_label_item);
                ((TextView) v.findViewById(R.id.txtTrack)).setText(nListArray.getData(position).getData(1).asString());
                return v;
            }
        });

        setFilterUcase(find(R.id.txtKeterangan, EditText.class));

        findViewById(R.id.fabSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only exactly empty text is refused; the reason always has a selection, so it
                // needs no check.
                if (find(R.id.txtKeterangan, EditText.class).getText().toString().equalsIgnoreCase("")) {
                    showInfo("KETERANGAN TIDAK BOLEH KOSONG");
                } else {
                    Intent intent = new Intent();
                    Nson nson = Nson.newObject();
                    // The selected position picks the entry and element 0 is stored; for example,
                    // choosing the first label stores "LOS1".
                    nson.setData("exception", nListArray.getData(find(R.id.spnException, Spinner.class).getSelectedItemPosition()).getData(0).asString());
                    nson.setData("keterangan", find(R.id.txtKeterangan, EditText.class).getText().toString());

                    intent.putExtra("track", getIntentStringExtra("track"));
                    intent.putExtra("barcode", getIntentStringExtra("barcode"));
                    // The code and the note travel as a single JSON string extra, which the caller
                    // must parse back.
                    intent.putExtra("data", nson.toJson());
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
