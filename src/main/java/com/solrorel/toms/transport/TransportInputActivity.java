/*
 * Shows a form that records an exception for one shipment and returns the result to the calling
 * activity. The window is stretched to full width, the track field is filled from the incoming
 * "track" extra, and a spinner offers a fixed list of code and label pairs held in nListArray.
 * Saving needs a non-empty txtKeterangan field. It then returns RESULT_OK with the track and
 * barcode extras passed back and a JSON object holding the chosen code and the keterangan text.
 */
package com.solrorel.toms.transport;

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

public class TransportInputActivity extends AppActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_exception_new);

    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    Window window = getWindow();
    // Copying the current attributes first keeps every other window setting, so only width and
    // height change.
    params.copyFrom(window.getAttributes());
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    window.setAttributes(params);

    setTitleUp("EXCEPTION");

    EditText editText = find(R.id.txtTrack, EditText.class);
    editText.setText(getIntentStringExtra("track"));

    // Each entry is a two-element array: index 0 is the code returned on save and index 1 the
    // label shown. The list replaces nListArray before the spinner adapter is built over it, so
    // spinner positions match list indexes.
    nListArray = Nson.readJson("[[\"LOS1\",\"HILANG\"],[\"LOS2\",\"HILANG DI DOP\"],[\"REL\",\"DIKELUARKAN DARI CAGE\"],[\"STD\",\"TERLANTAR DI LOKASI LAIN\"],[\"DLY\",\"TERTUNDA\"],[\"NOC\",\"TANPA NOMOR/ LABEL KIRIMAN\"],[\"SPL\",\"NOMOR/ LABEL KIRIMAN TIDAK COCOK\"],[\"MPS\",\"MPS TIDAK LENGKAP\"],[\"MIR\",\"SALAH KODE ROUTING\"],[\"MIS\",\"SALAH SORTIR\"],[\"ROC\",\"ROS/ PENGANGKUTAN, DIBATALKAN\"],[\"REJ01\",\"DITOLAK KARENA ISI TIDAK DAPAT DIANGKUT\"],[\"REJ02\",\"DITOLAK KARENA ISI TERLARANG\"],[\"RRT\",\"KIRIMAN DI ROUTE ULANG\"],[\"REP\",\"KIRIMAN DIKEMAS ULANG\"],[\"STP\",\"KIRIMAN DIHENTIKAN\"],[\"CAGE01\",\"DITAHAN BEA CUKAI KARENA DOKUMENTASI\"],[\"CAGE02\",\"DITAHAN KARENA TERLARANG\"]]");
    Spinner spinner = find(R.id.spnException, Spinner.class);
    spinner.setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), R.layout.activity_label_item, nListArray.asArray()) {

      @NonNull
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner shows the label in a plain TextView, while getDropDownView uses the
        // item layout for the open list.
        TextView v = new TextView(getActivity());
        v.setText(nListArray.getData(position).getData(1).asString());
        return v;
      }

      @Override
      public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_label_item);
        TextView text = v.findViewById(R.id.txtTrack);
        text.setText(nListArray.getData(position).getData(1).asString());
        return v;
      }
    });

    setFilterUcase(find(R.id.txtKeterangan, EditText.class));
    findViewById(R.id.fabSave).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only an empty string is refused; text made of spaces passes this check.
        if (find(R.id.txtKeterangan, EditText.class).getText().toString().equalsIgnoreCase("")) {
          showInfo("KETERANGAN TIDAK BOLEH KOSONG");
          return;
        }
        Intent intent = new Intent();
        Nson nson = Nson.newObject();
        // The selected position indexes the same list the adapter shows, and only the code at
        // index 0 is sent back.
        nson.setData("exception", nListArray.getData(find(R.id.spnException, Spinner.class).getSelectedItemPosition()).getData(0).asString());
        nson.setData("keterangan", find(R.id.txtKeterangan, EditText.class).getText().toString());

        // track and barcode are copied from the incoming intent, so the caller gets back the
        // values it sent.
        intent.putExtra("track", getIntentStringExtra("track"));
        intent.putExtra("barcode", getIntentStringExtra("barcode"));
        intent.putExtra("data", nson.toJson());
        setResult(RESULT_OK, intent);
        finish();
      }
    });
  }

  @Override
  public void onBackPressed() {
    doubleBackPressed();
  }


}
