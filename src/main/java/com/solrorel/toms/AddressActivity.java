/*
 * Screen that gathers tracking numbers into a pending list and gives them one shared name, address
 * and location. Scanned barcodes are validated, checked against the list for duplicates and
 * inserted into the local SMART table with status ADD. populate then rebuilds nListArray,
 * inherited from AppActivity, from every ADD row, and the list view reads its rows from there.
 * Place autocomplete fills the text fields. Saving writes those fields onto every SMART row whose
 * track is listed, then deletes the ADD rows. Opened with ACTION ADD, the screen preloads its
 * fields and tracks from DEL rows that share the given row's location.
 */
package com.solrorel.toms;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.solrorel.nikita.mobile.XConnection;
import com.solrorel.nikita.utility.Utility;
import com.solrorel.nikita.utility.UtilityAndroid;
import com.solrorel.toms.app.AppActivity;
import com.solrorel.toms.utility.Barcode;
import com.smart.data.Nson;

import java.util.Vector;

public class AddressActivity  extends AppActivity {


    private Nson spnStatus = Nson.newArray();
    /**
     * Request codes that onActivityResult uses to tell which place screen returned.
     */
    public static final int PLACE_AUTOCOMPLETE_REQUEST_CODE_C = 1;
    public static final int PLACE_AUTOCOMPLETE_REQUEST_CODE_A = 2;
    public static final int PLACE_PICKER_REQUEST_NAMA = 11;
    public static final int PLACE_PICKER_REQUEST_ALAMAT = 12;


    @Override
    public void onReceiveBarcode(String barcode, String format) {
        // The decoded result is read before the format check, but track is used only after
        // isMyBarcode passes.
        final Nson nson = Barcode.decodeBarcode(barcode);
        String track = nson.getData("NOMOR_KIRIMAN").asString();
        if (!Barcode.isMyBarcode(nson)) {
            showInfo("BARCODE FORMAT SALAH");
            return;
        }
        // Compares case-insensitively with the tracks already listed, so a repeat scan in any
        // letter case is rejected before anything is written.
        for (int z = 0; z < nListArray.size(); z++) {
            if (nListArray.getData(z).getData("text").asString().equalsIgnoreCase(track)) {
                showInfo("BARCODE SUDAH ADA");
                return;
            }
        }


        // The pending row is inserted before the old data is looked up, so populate lists it even
        // when no earlier DEL row exists.
        XConnection.DBinsert("SMART", "track=" + track, "sync=NO", "status=ADD");

        // Looks for an earlier DEL row of the same track to reuse its latlon (column 0), its
        // address (column 1) and the company parsed from the JSON in data (column 2).
        Nson nResult = XConnection.DBquery("SELECT latlon,address,data FROM smart WHERE status = 'DEL' AND track ='" + Utility.escapeSQL(track) + "' ;");
        // Each field is filled only while it is still blank, so values the user typed or picked
        // are kept. With several matches, the first row wins.
        if (nResult.getData("data").size() >= 1) {
            nResult.setNullStringAsEmptyString(true);
            if (((EditText) findViewById(R.id.txtNama)).getText().toString().trim().equalsIgnoreCase("")) {
                ((EditText) findViewById(R.id.txtNama)).setText(Nson.readJson(nResult.getData("data").getData(0).getData(2).asString()).getData("company").asString());
            }
            if (((EditText) findViewById(R.id.txtAlamat)).getText().toString().trim().equalsIgnoreCase("")) {
                ((EditText) findViewById(R.id.txtAlamat)).setText(nResult.getData("data").getData(0).getData(1).asString());
            }
            if (((EditText) findViewById(R.id.txtLocation)).getText().toString().trim().equalsIgnoreCase("")) {
                ((EditText) findViewById(R.id.txtLocation)).setText(nResult.getData("data").getData(0).getData(0).asString());
            }

        }

        // Rebuilds the list from the database so the new scan shows.
        populate();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        setTitleUp("ADDRESS");
        setTitleUp();
        findViewById(R.id.barcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBarcodeContinue();
            }
        });
        ListView ls = find(R.id.lstView, ListView.class);
        // getView reads each row's text from nListArray by position and inflates a fresh row view
        // on every call, without reusing convertView.
        ArrayAdapter adp = new ArrayAdapter<Vector<String>>(getActivity(), R.layout.activity_address_item, nListArray.asArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_address_item);

                ((TextView) v.findViewById(R.id.txtTrack)).setText(nListArray.getData(position).getData("text").asString());
                return v;
            }
        };
        ls.setAdapter(adp);
        findViewById(R.id.imgFinderAlamat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The search is limited to Indonesia and seeded with the current txtAlamat
                    // text. The result comes back under PLACE_AUTOCOMPLETE_REQUEST_CODE_A.
                    AutocompleteFilter filter = new AutocompleteFilter.Builder()
                            .setTypeFilter(2)
                            .setCountry("ID")
                            .build();

                    PlaceAutocomplete.IntentBuilder builder = new PlaceAutocomplete.IntentBuilder(2)
                            .zzdB(((EditText) findViewById(R.id.txtAlamat)).getText().toString())
                            .setFilter(filter);
                    Intent intent = builder.build(getActivity());
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE_A);
                    new PlacePicker.IntentBuilder();

                } catch (GooglePlayServicesRepairableException e) {
                    // A repairable Play services state gets the library's error dialog for its
                    // status code, and an unavailable one gets the dialog for its error code.
                    GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), e.getConnectionStatusCode(), 0).show();
                } catch (GooglePlayServicesNotAvailableException e) {
                    GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), e.errorCode, 0).show();
                }
            }
        });


        findViewById(R.id.imgFinderNama).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A name is searched among establishments (type 34), not addresses (type 2).
                    AutocompleteFilter filter = new AutocompleteFilter.Builder()
                            .setTypeFilter(34)
                            .setCountry("ID")
                            .build();

                    // Seeded with txtNama; the result comes back under request code C and fills
                    // name, address and location.
                    PlaceAutocomplete.IntentBuilder builder = new PlaceAutocomplete.IntentBuilder(2)
                            .zzdB(((EditText) findViewById(R.id.txtNama)).getText().toString())
                            .setFilter(filter);
                    Intent intent = builder.build(getActivity());
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE_C);
                    new PlacePicker.IntentBuilder();

                } catch (GooglePlayServicesRepairableException e) {
                    GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), e.getConnectionStatusCode(), 0).show();
                } catch (GooglePlayServicesNotAvailableException e) {
                    GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), e.errorCode, 0).show();
                }
            }
        });
        findViewById(R.id.simpan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the SQL IN list from every listed track, each passed through escapeSQL
                // and quoted. For example, tracks A1 and B2 give ('A1','B2'), and an empty list
                // gives ().
                StringBuilder tracks = new StringBuilder("(");
                for (int z = 0; z < nListArray.size(); z++) {
                    if (z >= 1) tracks.append(",");
                    tracks.append("'");
                    tracks.append(Utility.escapeSQL(nListArray.getData(z).getData("text").asString()));
                    tracks.append("'");
                }
                tracks.append(")");
                String latlon = ((EditText) findViewById(R.id.txtLocation)).getText().toString();
                String address = ((EditText) findViewById(R.id.txtAlamat)).getText().toString();
                String company = ((EditText) findViewById(R.id.txtNama)).getText().toString();
                // The three field values are passed as bind parameters. The update reaches every
                // SMART row whose track is listed, whatever its status.
                XConnection.DBrun("UPDATE SMART SET latlon=?, address=?, company=? WHERE track IN " + tracks.toString(), latlon, address, company);
                // Deleting the pending ADD rows empties the list once populate runs, so only rows
                // of other statuses keep the new values.
                XConnection.DBdelete("SMART", "status=?", new String[]{"ADD"});
                ((EditText) findViewById(R.id.txtNama)).setText("");
                ((EditText) findViewById(R.id.txtLocation)).setText("");
                ((EditText) findViewById(R.id.txtAlamat)).setText("");
                populate();
            }
        });

        // String.valueOf turns a missing extra into "null", so the test is simply false rather
        // than throwing.
        if (getIntent() != null && String.valueOf(getIntent().getStringExtra("ACTION")).equalsIgnoreCase("ADD")) {
            // In this mode name and address cannot be edited by hand, while location stays
            // editable.
            findViewById(R.id.txtNama).setEnabled(false);
            findViewById(R.id.txtAlamat).setEnabled(false);
            // Reads the row named by the ID extra. Here the third column is company itself, unlike
            // the barcode lookup, which parses company out of data.
            Nson nResult = XConnection.DBquery("SELECT latlon,address,company FROM smart WHERE status = 'DEL' AND id ='" + Utility.escapeSQL(String.valueOf(getIntent().getStringExtra("ID"))) + "' ;");
            if (nResult.getData("data").size() >= 1) {
                nResult.setNullStringAsEmptyString(true);
                if (((EditText) findViewById(R.id.txtNama)).getText().toString().trim().equalsIgnoreCase("")) {
                    ((EditText) findViewById(R.id.txtNama)).setText(nResult.getData("data").getData(0).getData(2).asString());
                }
                if (((EditText) findViewById(R.id.txtAlamat)).getText().toString().trim().equalsIgnoreCase("")) {
                    ((EditText) findViewById(R.id.txtAlamat)).setText(nResult.getData("data").getData(0).getData(1).asString());
                }
                if (((EditText) findViewById(R.id.txtLocation)).getText().toString().trim().equalsIgnoreCase("")) {
                    ((EditText) findViewById(R.id.txtLocation)).setText(nResult.getData("data").getData(0).getData(0).asString());
                }
                String search = nResult.getData("data").getData(0).getData(0).asString();
                String field = "latlon";

                String search2 = nResult.getData("data").getData(0).getData(1).asString();
                // Fall back to matching by address when no coordinates are stored
                if (search.equalsIgnoreCase("")) {
                    search = search2;
                    field = "address";
                }
                // Replaces the list with every DEL track at the same latlon, or address, including
                // the opened row's own track.
                nListArray.asArray().clear();
                nResult = XConnection.DBquery("SELECT track FROM smart WHERE status = 'DEL' AND " + field + " ='" + Utility.escapeSQL(search) + "' ;");
                for (int z = 0; z < nResult.getData("data").size(); z++) {
                    String text = nResult.getData("data").getData(z).getData(0).asString();
                    nListArray.addData(Nson.newObject().setData("text", text));
                    // a recreated screen finds its 'ADD' rows already stored
                    if (savedInstanceState == null) XConnection.DBinsert("SMART", "track=" + text, "sync=NO", "status=ADD");
                }
                ((ArrayAdapter) ((ListView) findViewById(R.id.lstView)).getAdapter()).notifyDataSetChanged();

            }
        }
        findViewById(R.id.barcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBarcodeContinue();
            }
        });
        // populate reloads from the ADD rows, so in ACTION ADD mode the list ends up showing the
        // tracks just inserted plus any that were already pending.
        populate();
    }

    /**
     * Rebuilds nListArray from every ADD row, each entry holding text (the track) and barcode. It
     * then reports the row count through sendBarcodeCount and refreshes the list view; with no ADD
     * rows the list is empty and the count is 0.
     */
    public void populate() {
        nListArray.asArray().clear();
        Nson nResult = XConnection.DBquery("SELECT track, barcode FROM SMART WHERE status ='ADD'   ");
        for (int n = 0; n < nResult.getData("data").size(); n++) {
            Nson vNson = Nson.newObject();
            vNson.setData("text", getText(nResult, n, "track"));
            vNson.setData("barcode", getText(nResult, n, "barcode"));
            nListArray.addData(vNson);
        }
        sendBarcodeCount(nResult.getData("data").size());
        notifyDataSetChanged(R.id.lstView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Address search fills the address and sets location to "latitude,longitude", e.g. 1.5 and
        // 2.25 give "1.5,2.25". The name field is left alone.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE_A) {
            if (resultCode == RESULT_OK) {

                // Get the user's selected place from the Intent.
                Place place = PlaceAutocomplete.getPlace(this, data);
                Log.i("A", "Place: " + place.getName());
                ((EditText) findViewById(R.id.txtAlamat)).setText(place.getAddress());

                ((EditText) findViewById(R.id.txtLocation)).setText(place.getLatLng().latitude + "," + place.getLatLng().longitude);
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // The status is read, and no field changes.
                PlaceAutocomplete.getStatus(this, data);

            }
        }

        // Name search overwrites all three fields with the chosen place.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE_C) {
            if (resultCode == RESULT_OK) {

                // Get the user's selected place from the Intent.
                Place place = PlaceAutocomplete.getPlace(this, data);
                Log.i("A", "Place: " + place.getName());
                ((EditText) findViewById(R.id.txtNama)).setText(place.getName());
                ((EditText) findViewById(R.id.txtAlamat)).setText(place.getAddress());


                ((EditText) findViewById(R.id.txtLocation)).setText(place.getLatLng().latitude + "," + place.getLatLng().longitude);
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                PlaceAutocomplete.getStatus(this, data);

            }
        }
        // For picker results, the picked field and location are always set, and the other text
        // field only when it is blank.
        if (requestCode == PLACE_PICKER_REQUEST_NAMA) {
            if (resultCode == RESULT_OK) {
                Place place = PlacePicker.getPlace(data, this);
                ((EditText) findViewById(R.id.txtNama)).setText(place.getName());
                ((EditText) findViewById(R.id.txtLocation)).setText(place.getLatLng().latitude + "," + place.getLatLng().longitude);
                if (((EditText) findViewById(R.id.txtAlamat)).getText().toString().trim().equalsIgnoreCase("")) {
                    ((EditText) findViewById(R.id.txtAlamat)).setText(place.getAddress());
                }
            }
        } else if (requestCode == PLACE_PICKER_REQUEST_ALAMAT) {
            if (resultCode == RESULT_OK) {
                Place place = PlacePicker.getPlace(data, this);

                if (((EditText) findViewById(R.id.txtNama)).getText().toString().trim().equalsIgnoreCase("")) {
                    ((EditText) findViewById(R.id.txtNama)).setText(place.getName());
                }
                ((EditText) findViewById(R.id.txtAlamat)).setText(place.getAddress());

                ((EditText) findViewById(R.id.txtLocation)).setText(place.getLatLng().latitude + "," + place.getLatLng().longitude);
            }

        }

    }

    @Override
    public void onBackPressed() {
        // With at least one track listed, back is handed to doubleBackPressed instead of closing
        // at once; an empty list closes the screen.
        if (nListArray.size() >= 1) {
            doubleBackPressed();
        } else {
            finish();
        }
    }
}
