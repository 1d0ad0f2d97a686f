/*
 * Collects scanned shipment barcodes into a group that a reference barcode opens, and prints one
 * summary label when the same reference is scanned again. Cascading spinners set the group's
 * options: picking a spnPenggunaan value refills spnBentuk, and picking a spnBentuk value refills
 * the grouping, product and day lists. Scanning a reference with no session open stores its track
 * in setting "CON". Each later item is checked against the first item (saved as "CDE"), the weight
 * and count limits, and the product and day rules, then stored as a SMART row with status CON.
 * Scanning the same reference again opens ConInputBeratActivity, and its OK result builds, encodes
 * and prints the summary, then swaps the CON rows for one BCON row.
 */
package com.solrorel.toms.cons;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrorel.nikita.mobile.XConnection;
import com.solrorel.nikita.utility.Messagebox;
import com.solrorel.nikita.utility.RunnableX;
import com.solrorel.nikita.utility.Utility;
import com.solrorel.nikita.utility.UtilityAndroid;
import com.solrorel.toms.LabelPrinter;
import com.solrorel.toms.R;
import com.solrorel.toms.app.AppActivity;
import com.solrorel.toms.app.AppApplication;
import com.solrorel.toms.utility.Barcode;
import com.smart.data.Nson;

import java.util.Vector;

public class ConXActivity extends AppActivity {
    /**
     * Each of these Nson arrays supplies the items for one spinner adapter. The selection
     * listeners clear and refill them through asArray(), then call notifyDataSetChanged for the
     * matching spinner, so the adapters' getView calls read the current contents by position.
     */
    private Nson spnPenggunaan = Nson.newArray();
    private Nson spnBentuk = Nson.newArray();
    private Nson spnPengelompokan = Nson.newArray();
    private Nson spnProduct = Nson.newArray();
    private Nson spnHariDelivery = Nson.newArray();
    /**
     * Request code for ConInputBeratActivity. onActivityResult acts only when this code comes back
     * with RESULT_OK.
     */
    private int REQUEST_CON_INPUT_BERAT = 12;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conx);

        setTitleUp();

        // The barcode button counts the items held so far (SMART rows with status CON) and hands
        // that count to showBarcodeContinue.
        findViewById(R.id.barcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = XConnection.DBquery("SELECT track FROM SMART WHERE status ='CON' ").getData("data").size();
                showBarcodeContinue(count);
            }
        });


        // Positions in this list, and in every other option list, are saved as plain indices in
        // setting "CDD" and restored by conActivate. Reordering any literal list would make a
        // saved session restore different choices.
        final Nson spnAktifitas = Nson.readNson("[ 'BARU',   'ULANG']");
        // getView builds a fresh TextView on each call and does not reuse convertView. The
        // drop-down row inflates activity_pod1_detail_rt and writes the option text into its
        // txtTrack view.
        find(R.id.spnAktifitasCon, Spinner.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), android.R.layout.simple_spinner_item, spnAktifitas.asArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView text = new TextView(getActivity());
                text.setText(spnAktifitas.getData(position).asString());
                return text;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_pod1_detail_rt);
                ((TextView)v.findViewById(R.id.txtTrack)).setText(spnAktifitas.getData(position).asString());
                return v;
            }
        });
        find(R.id.spnAktifitasCon, Spinner.class).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // "BARU" enables the five dependent selectors, and any other choice disables them.
                // The requestInvalidate call that follows disables everything again while a
                // session is open, so this toggle has effect only before a reference is scanned.
                String sp = String.valueOf(find(R.id.spnAktifitasCon, Spinner.class).getSelectedItem());
                if (sp.equalsIgnoreCase("BARU")) {
                    findViewById(R.id.spnPenggunaan).setEnabled(true);
                    findViewById(R.id.spnBentukCOn).setEnabled(true);
                    findViewById(R.id.spnProduct).setEnabled(true);
                    findViewById(R.id.spnHariDelivery).setEnabled(true);
                    findViewById(R.id.spnPenggelompokan).setEnabled(true);
                }
                else {
                    findViewById(R.id.spnPenggunaan).setEnabled(false);
                    findViewById(R.id.spnBentukCOn).setEnabled(false);
                    findViewById(R.id.spnProduct).setEnabled(false);
                    findViewById(R.id.spnHariDelivery).setEnabled(false);
                    findViewById(R.id.spnPenggelompokan).setEnabled(false);
                }
                requestInvalidate();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // The field is reassigned before its adapter is built at the next line, so the adapter's
        // list and getView both work on this four-item array.
        spnPenggunaan = Nson.readNson("['TRANSPORTASI','DELIVERY','FILE','GUDANG']");
        find(R.id.spnPenggunaan, Spinner.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), android.R.layout.simple_spinner_item, spnPenggunaan.asArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView text = new TextView(getActivity());
                text.setText(spnPenggunaan.getData(position).asString());
                return text;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_pod1_detail_rt);
                ((TextView)v.findViewById(R.id.txtTrack)).setText(spnPenggunaan.getData(position).asString());
                return v;
            }
        });
        find(R.id.spnPenggunaan, Spinner.class).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen type decides what comes next. TRANSPORTASI offers six shapes, and
                // GUDANG offers three. DELIVERY and FILE empty and lock the shape list and set the
                // grouping straight to a single entry (HLP or FOLDER), because with no shape there
                // is no shape selection to fill the grouping list.
                String sp = String.valueOf(find(R.id.spnPenggunaan, Spinner.class).getSelectedItem());
                if (sp.equalsIgnoreCase("TRANSPORTASI")) {
                    spnBentuk.asArray().clear();
                    spnBentuk.asArray().addAll(Nson.readNson("['TRUCK', 'SMU', 'ULD', 'PALLET', 'KARUNG', 'KANTONG PLASTIK']").asArray());
                    notifyDataSetChanged(R.id.spnBentukCOn);
                    find(R.id.spnBentukCOn, Spinner.class).setEnabled(true);
                }
                else if (sp.equalsIgnoreCase("DELIVERY")) {
                    spnBentuk.asArray().clear();
                    notifyDataSetChanged(R.id.spnBentukCOn);
                    find(R.id.spnBentukCOn, Spinner.class).setEnabled(false);
                    spnPengelompokan.asArray().clear();
                    spnPengelompokan.asArray().addAll(Nson.readNson("['HLP']").asArray());
                    notifyDataSetChanged(R.id.spnPenggelompokan);
                }
                else if (sp.equalsIgnoreCase("FILE")) {
                    spnBentuk.asArray().clear();
                    notifyDataSetChanged(R.id.spnBentukCOn);
                    find(R.id.spnBentukCOn, Spinner.class).setEnabled(false);
                    spnPengelompokan.asArray().clear();
                    spnPengelompokan.asArray().addAll(Nson.readNson("['FOLDER']").asArray());
                    notifyDataSetChanged(R.id.spnPenggelompokan);
                }
                else if (sp.equalsIgnoreCase("GUDANG")) {
                    spnBentuk.asArray().clear();
                    spnBentuk.asArray().addAll(Nson.readNson("['KANTONG PLASTIK', 'LANTAI', 'RAK']").asArray());
                    notifyDataSetChanged(R.id.spnBentukCOn);
                    find(R.id.spnBentukCOn, Spinner.class).setEnabled(true);
                }
                // Repaints the selector backgrounds after the enabled states above change, and
                // locks them again if a session is already open.
                requestInvalidate();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // The shape list starts empty and is filled only by the spnPenggunaan listener above.
        find(R.id.spnBentukCOn, Spinner.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), android.R.layout.simple_spinner_item, spnBentuk.asArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView text = new TextView(getActivity());
                text.setText(spnBentuk.getData(position).asString());
                return text;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_pod1_detail_rt);
                ((TextView)v.findViewById(R.id.txtTrack)).setText(spnBentuk.getData(position).asString());
                return v;
            }
        });
        find(R.id.spnBentukCOn, Spinner.class).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every shape change first resets the dependent state: it enables txtNoBentuk and
                // empties and disables the product and day lists. Only KARUNG and KANTONG PLASTIK
                // refill the product and day lists, and those two also disable txtNoBentuk. LANTAI
                // and RAK leave the grouping list as it was.
                findViewById(R.id.txtNoBentuk).setEnabled(true);
                findViewById(R.id.spnHariDelivery).setEnabled(false);
                findViewById(R.id.spnProduct).setEnabled(false);
                spnProduct.asArray().clear();
                spnHariDelivery.asArray().clear();
                String sp1 = String.valueOf(find(R.id.spnBentukCOn, Spinner.class).getSelectedItem());
                // TRUCK and SMU offer five grouping codes, including BYP. ULD and PALLET drop BYP,
                // and the two bag shapes keep only ASP, DES and CEN.
                if (sp1.equalsIgnoreCase("TRUCK")) {
                    spnPengelompokan.asArray().clear();
                    spnPengelompokan.asArray().addAll(Nson.readNson("['ASP', 'DES', 'CEN', 'REG', 'BYP']").asArray());
                }
                else if (sp1.equalsIgnoreCase("SMU")) {
                    spnPengelompokan.asArray().clear();
                    spnPengelompokan.asArray().addAll(Nson.readNson("['ASP', 'DES', 'CEN', 'REG', 'BYP']").asArray());
                }
                else if (sp1.equalsIgnoreCase("ULD")) {
                    spnPengelompokan.asArray().clear();
                    spnPengelompokan.asArray().addAll(Nson.readNson("['ASP', 'DES', 'CEN', 'REG']").asArray());
                }
                else if (sp1.equalsIgnoreCase("PALLET")) {
                    spnPengelompokan.asArray().clear();
                    spnPengelompokan.asArray().addAll(Nson.readNson("['ASP', 'DES', 'CEN', 'REG']").asArray());
                }
                else if (sp1.equalsIgnoreCase("KARUNG")) {
                    spnPengelompokan.asArray().clear();
                    spnPengelompokan.asArray().addAll(Nson.readNson("['ASP', 'DES', 'CEN']").asArray());
                    findViewById(R.id.txtNoBentuk).setEnabled(false);
                    spnProduct.asArray().clear();
                    spnProduct.asArray().addAll(Nson.readNson("['ONE', 'NEX', 'TDX','REG', 'ECO', 'CFT', 'EFT']").asArray());
                    findViewById(R.id.spnProduct).setEnabled(true);
                    spnHariDelivery.asArray().clear();
                    spnHariDelivery.asArray().addAll(Nson.readNson("['HARI KERJA', 'SABTU', 'MINGGU', 'LIBUR']").asArray());
                    findViewById(R.id.spnHariDelivery).setEnabled(true);
                }
                else if (sp1.equalsIgnoreCase("KANTONG PLASTIK")) {
                    spnPengelompokan.asArray().clear();
                    spnPengelompokan.asArray().addAll(Nson.readNson("['ASP', 'DES', 'CEN']").asArray());
                    findViewById(R.id.txtNoBentuk).setEnabled(false);
                    spnProduct.asArray().clear();
                    spnProduct.asArray().addAll(Nson.readNson("['ONE', 'NEX', 'TDX','REG', 'ECO', 'CFT', 'EFT']").asArray());
                    findViewById(R.id.spnProduct).setEnabled(true);
                    spnHariDelivery.asArray().clear();
                    spnHariDelivery.asArray().addAll(Nson.readNson("['HARI KERJA', 'SABTU', 'MINGGU', 'LIBUR']").asArray());
                    findViewById(R.id.spnHariDelivery).setEnabled(true);
                }
                else if (sp1.equalsIgnoreCase("LANTAI")) {
                }
                else if (sp1.equalsIgnoreCase("RAK")) {
                }
                // All three dependent spinners are notified after the branch, because the reset
                // above changes the product and day lists for every shape.
                notifyDataSetChanged(R.id.spnPenggelompokan);
                notifyDataSetChanged(R.id.spnProduct);
                notifyDataSetChanged(R.id.spnHariDelivery);
                requestInvalidate();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        find(R.id.spnProduct, Spinner.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), android.R.layout.simple_spinner_item, spnProduct.asArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView text = new TextView(getActivity());
                text.setText(spnProduct.getData(position).asString());
                return text;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_pod1_detail_rt);
                ((TextView)v.findViewById(R.id.txtTrack)).setText(spnProduct.getData(position).asString());
                return v;
            }
        });

        find(R.id.spnHariDelivery, Spinner.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), android.R.layout.simple_spinner_item, spnHariDelivery.asArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView text = new TextView(getActivity());
                text.setText(spnHariDelivery.getData(position).asString());
                return text;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_pod1_detail_rt);
                ((TextView)v.findViewById(R.id.txtTrack)).setText(spnHariDelivery.getData(position).asString());
                return v;
            }
        });


        find(R.id.spnPenggelompokan, Spinner.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), android.R.layout.simple_spinner_item, spnPengelompokan.asArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView text = new TextView(getActivity());
                text.setText(spnPengelompokan.getData(position).asString());
                return text;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_pod1_detail_rt);
                ((TextView)v.findViewById(R.id.txtTrack)).setText(spnPengelompokan.getData(position).asString());
                return v;
            }
        });
        // Picking a grouping changes no other list and only repaints the backgrounds.
        find(R.id.spnPenggelompokan, Spinner.class).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                requestInvalidate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Both text fields go through setFilterUcase. Their text is saved into "CDD" and later
        // copied into CON_FORMAT_REMARK and CON_FORMAT_NUMBER.
        setFilterUcase((EditText)findViewById(R.id.txtNamaBentuk));
        setFilterUcase((EditText)findViewById(R.id.txtNoBentuk));

        // This hidden view is passed to LabelPrinter.printNow when the summary label is printed.
        findViewById(R.id.iPrintCon).setVisibility(View.INVISIBLE);

        // Runs last, after every adapter and listener is attached, so the saved positions are
        // applied to spinners that already have adapters.
        conActivate();

    }

    /**
     * Disables all eight inputs. It is called whenever setting "CON" is non-empty, so the options
     * chosen for an open session cannot change.
     */
    private void condisableAll()  {
        findViewById(R.id.spnAktifitasCon).setEnabled(false);
        findViewById(R.id.spnPenggunaan).setEnabled(false);
        findViewById(R.id.spnBentukCOn).setEnabled(false);
        findViewById(R.id.txtNamaBentuk).setEnabled(false);
        findViewById(R.id.txtNoBentuk).setEnabled(false);
        findViewById(R.id.spnProduct).setEnabled(false);
        findViewById(R.id.spnHariDelivery).setEnabled(false);
        findViewById(R.id.spnPenggelompokan).setEnabled(false);
    }


    /**
     * When a session is already open (setting "CON" non-empty), this locks the inputs and restores
     * the positions and texts that were saved into "CDD" when the first item was scanned. Any
     * exception, such as a missing or non-numeric key, is caught and ignored. Fields after the
     * failing one are then left unrestored.
     */
    private void conActivate()  {
        if (!getSetting("CON").equalsIgnoreCase("")) {
            condisableAll();
            Nson n = Nson.readJson(getSetting("CDD"));
            try {
                find(R.id.spnAktifitasCon, Spinner.class).setSelection(n.getData("AKTIFITAS").asInteger());
                find(R.id.spnPenggunaan, Spinner.class).setSelection(n.getData("PENGGUNAAN").asInteger());
                find(R.id.spnBentukCOn, Spinner.class).setSelection(n.getData("BENTUK").asInteger());
                find(R.id.spnProduct, Spinner.class).setSelection(n.getData("PRODUCT").asInteger());
                find(R.id.spnHariDelivery, Spinner.class).setSelection(n.getData("HARIDELIVERY").asInteger());
                find(R.id.spnPenggelompokan, Spinner.class).setSelection(n.getData("SPLIT").asInteger());
                find(R.id.txtNamaBentuk, EditText.class).setText(n.getData("NAMABENTUK").asString());
                find(R.id.txtNoBentuk, EditText.class).setText(n.getData("NOBENTUK").asString());
            } catch (Exception e) {

            }

        }
    }

    /**
     * Picks the background drawable from the view's current enabled state, so it must run after
     * any setEnabled change.
     */
    private void requestBackground(View v) {
        v.setBackgroundResource(v.isEnabled() ? R.drawable.nfedittext : R.drawable.nfedittextdis);
    }

    /**
     * Locking comes first so that the backgrounds reflect the final enabled state. Only the six
     * spinners are repainted, not the two text fields.
     */
    private void requestInvalidate()  {
        if (!getSetting("CON").equalsIgnoreCase("")) condisableAll();
        requestBackground(findViewById(R.id.spnAktifitasCon));
        requestBackground(findViewById(R.id.spnPenggunaan));
        requestBackground(findViewById(R.id.spnBentukCOn));
        requestBackground(findViewById(R.id.spnProduct));
        requestBackground(findViewById(R.id.spnHariDelivery));
        requestBackground(findViewById(R.id.spnPenggelompokan));
    }

    @Override
    public void onReceiveBarcode(String code, String type) {
        Nson barcode = Barcode.decodeBarcode(code);
        // The track (NOMOR_KIRIMAN) is used both to match references against setting "CON" and as
        // the key of the stored item row.
        String track = barcode.getData("NOMOR_KIRIMAN").asString();

        if (Barcode.isMyBarcode(barcode)) {
            if (getSetting("CON").equalsIgnoreCase("")) {
                // Outside a session, an item is refused until a reference is scanned. Inside one,
                // control leaves the chain and continues to the duplicate and rule checks below.
                showInfo("BARCODE HARUS DIBUKA DG REF");
                return;
            }
        }
        else if (Barcode.isMyProfile(barcode)) {
            // Only the keys present in the profile barcode are written. The method returns without
            // touching the stored item rows.
            if (barcode.containsKey("printserver"))
                setSetting("printserver", barcode.getData("printserver").asString());
            if (barcode.containsKey("printname"))
                setSetting("printname", barcode.getData("printname").asString());
            return;
        }
        else if (Barcode.isBarcodeCON(barcode)) {
            // CON barcodes follow the same rule as own shipment barcodes: they can be added only
            // while a reference session is open.
            if (getSetting("CON").equalsIgnoreCase("")) {
                showInfo("BARCODE HARUS DIBUKA DG REF");
                return;
            }
        }
        else if (!Barcode.isBarcodeREF(barcode)) {
            // Reached only for barcodes that none of the checks above recognize and that are not
            // references.
            showInfo("BARCODE FORMAT SALAH");
            return;
        }else if (getSetting("CON").equalsIgnoreCase("")) {
            // The first reference opens the session. requestInvalidate locks the inputs at once,
            // so the options must be set before this scan.
            setSetting("CON", track);
            requestInvalidate();
            return;
        }
        else if (!getSetting("CON").equalsIgnoreCase(track)) {
            // While a session is open, a reference with a different track is refused. Only the
            // open reference can close the session.
            showInfo("BARCODE TIDAK BOLEH REF");
            return;
        }
        else {
            // Scanning the open reference again closes the session. The loop sums BERAT_CHARGES
            // over the stored rows, where getData(1) is the barcode column of the SELECT. For
            // example, two rows carrying 125 and 40 give berat 165.
            sendBarcodeFinish();
            long berat = 0;
            Nson nson = XConnection.DBquery("SELECT track, barcode FROM SMART WHERE status ='CON' ");
            for(int i=0; i < nson.getData("data").size(); i++) {
               berat = berat + Barcode.decodeBarcode(nson.getData("data").getData(i).getData(1).asString()).getData("BERAT_CHARGES").asLong();
            }
            Intent intent = new Intent(getActivity(), ConInputBeratActivity.class);
            // The same number derived from the reference is sent as both the track and barcode
            // extras.
            String ncon = Barcode.getNumberConFromRef(track);
            intent.putExtra("track", ncon);
            intent.putExtra("barcode", ncon);
            String sp1 = String.valueOf(find(R.id.spnBentukCOn, Spinner.class).getSelectedItem());
            // For the two bag shapes the summed weight is not passed, so ConInputBeratActivity
            // gets no "berat" extra.
            if (sp1.equalsIgnoreCase("KARUNG") || sp1.equalsIgnoreCase("KANTONG PLASTIK")) {

            }
            else {
                intent.putExtra("berat", berat);
            }


            // The result comes back to onActivityResult, which builds and prints the summary only
            // on RESULT_OK.
            startActivityForResult(intent, REQUEST_CON_INPUT_BERAT);
            return;
        }


        // count is the number of items stored before this scan. The duplicate lookup doubles each
        // single quote so the track stays one SQL string literal; for example, O'1 becomes 'O''1'.
        int count = XConnection.DBquery("SELECT track FROM SMART WHERE status ='CON' ").getData("data").size();
        Nson nson = XConnection.DBquery("SELECT track FROM SMART WHERE status ='CON' AND track ='" + track.replace("'", "''") + "'");
        // A duplicate is reported with the unchanged count, and nothing is stored.
        if (nson.getData("data").size() >= 1 ) {
            sendBarcodeCount(count);
            showInfo("BARCODE SUDAH ADA");
            return;
        }
        else {
            // The first item sets the group's reference data. Its commitment date seeds the
            // minimum in "CCD", the whole decoded barcode goes to "CDE" for the later grouping
            // checks, and the spinner positions and texts go to "CDD" for conActivate. The
            // positions are stored as strings and read back with asInteger.
            if (count == 0) {
                setSetting("CCD", barcode.getData("TANGGAL_KOMITMENT").asString());
                setSetting("CDE", barcode.toJson());
                Nson n = Nson.newObject();
                n.setData("AKTIFITAS", String.valueOf(find(R.id.spnAktifitasCon, Spinner.class).getSelectedItemPosition()));
                n.setData("PENGGUNAAN", String.valueOf(find(R.id.spnPenggunaan, Spinner.class).getSelectedItemPosition()));
                n.setData("BENTUK", String.valueOf(find(R.id.spnBentukCOn, Spinner.class).getSelectedItemPosition()));
                n.setData("NAMABENTUK", find(R.id.txtNamaBentuk, EditText.class).getText().toString());
                n.setData("NOBENTUK", find(R.id.txtNoBentuk, EditText.class).getText().toString());
                n.setData("PRODUCT", String.valueOf(find(R.id.spnProduct, Spinner.class).getSelectedItemPosition()));
                n.setData("HARIDELIVERY", String.valueOf(find(R.id.spnHariDelivery, Spinner.class).getSelectedItemPosition()));
                n.setData("SPLIT", String.valueOf(find(R.id.spnPenggelompokan, Spinner.class).getSelectedItemPosition()));
                setSetting("CDD", n.toJson());

                // The inputs are locked from the first item on. The weight, product and day checks
                // below still apply to this first item.
                condisableAll();
            } else {
                // Later items must match the first item in "CDE" under the chosen grouping. ASP
                // compares ROUTING_CODE from index 4 to the end, and DES compares only indices 4
                // to 6. For example, "ABCD123X" and "ABCD123Y" pass DES ("123" on both) but fail
                // ASP ("123X" against "123Y"). DES needs codes of at least 7 characters for
                // substring(4, 7).
                String sp = String.valueOf(find(R.id.spnPenggelompokan, Spinner.class).getSelectedItem());
                Nson xF = Nson.readJson(getSetting("CDE"));
                if (sp.equalsIgnoreCase("ASP")) {
                    String des = barcode.getData("ROUTING_CODE").asString().substring(4);
                    String fd  = xF.getData("ROUTING_CODE").asString().substring(4);
                    if (!des.equalsIgnoreCase(fd) ) {
                        showInfo("SPLIT TIDAK COCOK");
                        return;
                    }
                }
                else if (sp.equalsIgnoreCase("DES")) {
                    String des = barcode.getData("ROUTING_CODE").asString().substring(4, 7);
                    String fd  = xF.getData("ROUTING_CODE").asString().substring(4, 7);
                    if (!des.equalsIgnoreCase(fd) ) {
                        showInfo("SPLIT TIDAK COCOK");
                        return;
                    }
                }
                else if (sp.equalsIgnoreCase("CEN")) {
                    // CEN and REG compare only KODE_CENTRAL or KODE_REGIONAL, ignoring case. BYP,
                    // and the HLP or FOLDER groupings, apply no grouping check.
                    if (!barcode.getData("KODE_CENTRAL").asString().equalsIgnoreCase(xF.getData("KODE_CENTRAL").asString()) ) {
                        showInfo("SPLIT TIDAK COCOK");
                        return;
                    }
                }
                else if (sp.equalsIgnoreCase("REG")) {
                    if (!barcode.getData("KODE_REGIONAL").asString().equalsIgnoreCase(xF.getData("KODE_REGIONAL").asString()) ) {
                        showInfo("SPLIT TIDAK COCOK");
                        return;
                    }
                }
                else if (sp.equalsIgnoreCase("BYP")) {
                }

            }

            // Weights are compared after dividing by 10, so BERAT_CHARGES is in tenths of a
            // kilogram. For example, 3005 / 10 = 300.5 > 300 rejects an SMU. The totals from
            // getBeratAll cover the items already stored, so the one being scanned is added to
            // them. ULD has only a per-piece limit.
            String sp = String.valueOf(find(R.id.spnBentukCOn, Spinner.class).getSelectedItem());
            if (sp.equalsIgnoreCase("SMU")) {
                Nson nall = getBeratAll();
                if ((nall.getData("berat").asDouble() + barcode.getData("BERAT_CHARGES").asDouble()) / 10 > 300) {
                    showInfo("BERAT MAX 300 KG");
                    return;
                }
                else if (nall.getData("count").asLong() >= 20) {
                    showInfo("JUMLAH MAX 20 PCS");
                    return;
                }
            }
            else if (sp.equalsIgnoreCase("ULD")) {
                if (barcode.getData("BERAT_CHARGES").asDouble() / 10 > 50) {
                    showInfo("BERAT PER PCS MAX 50 KG");
                    return;

                }
            }
            else if (sp.equalsIgnoreCase("PALLET")) {
                // PALLET allows up to 1000 kg in total, checked as (stored sum + this piece) / 10,
                // and at most 20 pieces. For example, stored 9990 plus 15 gives 1000.5 and is
                // refused.
                Nson nall = getBeratAll();
                if ((nall.getData("berat").asDouble() + barcode.getData("BERAT_CHARGES").asDouble()) / 10 > 1000) {
                    showInfo("BERAT MAX 1000 KG");
                    return;
                }
                else if (nall.getData("count").asLong() >= 20) {
                    showInfo("JUMLAH MAX 20 PCS");
                    return;
                }
            }
            else if (sp.equalsIgnoreCase("KARUNG")) {
                // KARUNG checks the piece first (over 20 kg is rejected), then the stored total
                // with it (over 40 kg).
                if (barcode.getData("BERAT_CHARGES").asDouble() / 10 > 20) {
                    showInfo("BERAT PER PCS MAX 20 KG");
                    return;

                }
                Nson nall = getBeratAll();
                if ((nall.getData("berat").asDouble() + barcode.getData("BERAT_CHARGES").asDouble()) / 10 > 40) {
                    showInfo("BERAT MAX 40 KG");
                    return;
                }
                else if (nall.getData("count").asLong() >= 1000) {
                    showInfo("JUMLAH MAX 1000 PCS");
                    return;
                }
            }
            else if (sp.equalsIgnoreCase("KANTONG PLASTIK")) {
                // KANTONG PLASTIK refuses a piece over 3 kg, so BERAT_CHARGES 31 gives 3.1 and is
                // refused. It then refuses a total over 30 kg, and 1000 or more stored pieces.
                if (barcode.getData("BERAT_CHARGES").asDouble() / 10 > 3) {
                    showInfo("BERAT PER PCS MAX 3 KG");
                    return;

                }
                Nson nall = getBeratAll();
                if ((nall.getData("berat").asDouble() + barcode.getData("BERAT_CHARGES").asDouble()) / 10 > 30) {
                    showInfo("BERAT MAX 30 KG");
                    return;
                }
                else if (nall.getData("count").asLong() >= 1000) {
                    showInfo("JUMLAH MAX 1000 PCS");
                    return;
                }
            }

            // Only the two bag shapes check product and delivery day. The item's PRODUK is mapped
            // through Barcode.productName and then tested as a substring of the list the selected
            // product allows. For example, with REG selected, a TDX item does not appear in
            // "[REG,ECO,EFT]" and is refused. ONE, NEX and CFT accept all seven names, and an
            // unknown selection is always refused.
            if (sp.equalsIgnoreCase("KARUNG") || sp.equalsIgnoreCase("KANTONG PLASTIK")) {
                String product = String.valueOf(find(R.id.spnProduct, Spinner.class).getSelectedItem());
                String bpro = Barcode.productName(barcode.getData("PRODUK").asString());
                if (product.equalsIgnoreCase("ONE") || product.equalsIgnoreCase("NEX") || product.equalsIgnoreCase("CFT")) {
                    if (!"ONE,NEX,TDX,REG,ECO,CFT,EFT".contains(bpro)) {
                        showInfo("PRODUCT TIDAK COCOK");
                        return;
                    }
                }
                else if (product.equalsIgnoreCase("TDX")) {
                    if (!"[TDX,REG,ECO,EFT]".contains(bpro)) {
                        showInfo("PRODUCT TIDAK COCOK");
                        return;
                    }
                }
                else if (product.equalsIgnoreCase("REG")) {
                    if (!"[REG,ECO,EFT]".contains(bpro)) {
                        showInfo("PRODUCT TIDAK COCOK");
                        return;
                    }
                }
                else if (product.equalsIgnoreCase("ECO") || product.equalsIgnoreCase("EFT")) {
                    if (!"ECO,EFT".contains(bpro)) {
                        showInfo("PRODUCT TIDAK COCOK");
                        return;
                    }
                }
                else {
                    showInfo("PRODUCT TIDAK COCOK");
                    return;
                }

                // The day name comes from the item's commitment date. HARI KERJA accepts SEN to
                // JUM, SABTU accepts SAB or MIN, MINGGU accepts only MIN, LIBUR accepts any day,
                // and any other selection is refused.
                String day = String.valueOf(find(R.id.spnHariDelivery, Spinner.class).getSelectedItem());
                String bday = Barcode.getDayName(barcode.getData("TANGGAL_KOMITMENT").asString());
                if (day.equalsIgnoreCase("HARI KERJA")) {
                    if (!"SEN,SEL,RAB,KAM,JUM".contains(bday)) {
                        showInfo("HARI DELIVERY TIDAK COCOK");
                        return;
                    }
                }
                else if (day.equalsIgnoreCase("SABTU")) {
                    if (!"MIN,SAB".contains(bday)) {
                        showInfo("HARI DELIVERY TIDAK COCOK");
                        return;
                    }
                }
                else if (day.equalsIgnoreCase("MINGGU")) {
                    if (!"MIN".contains(bday)) {
                        showInfo("HARI DELIVERY TIDAK COCOK");
                        return;
                    }
                }
                else if (day.equalsIgnoreCase("LIBUR")) {

                }
                else {
                    showInfo("HARI DELIVERY TIDAK COCOK");
                    return;
                }
            }

            // gunakan tanggal komitment paling kecil
            if (Barcode.getDayCalendar(getSetting("CCD")).getTimeInMillis() > Barcode.getDayCalendar(barcode.getData("TANGGAL_KOMITMENT").asString()).getTimeInMillis() ) {
                // The compare uses getDayCalendar millis. The kept "CCD" value later becomes
                // CON_MAX_COM_DATE_SHIPMENT in the summary.
                setSetting("CCD", barcode.getData("TANGGAL_KOMITMENT").asString());
            }
            // The row keeps BARCODE_ENCODE in its barcode column, and getBeratAll decodes that
            // column again to sum weights. The reported count includes the new item.
            XConnection.DBinsert("SMART", getDBProfile(), getDBSession(), "sync=NO", "track=" + track, "barcode=" +barcode.getData("BARCODE_ENCODE").asString(), "status=CON");
            sendBarcodeCount(count + 1);

        }
    }

    /**
     * Sums BERAT_CHARGES (tenths of a kilogram) over all stored rows by decoding column 1
     * (barcode) of each. It returns an object with "berat" and "count". For example, rows with 50
     * and 75 give berat 125 and count 2, and no rows give 0 and 0.
     */
    private Nson getBeratAll() {
        long berat = 0;
        Nson nson = XConnection.DBquery("SELECT track, barcode FROM SMART WHERE status ='CON' ");
        for(int i=0; i < nson.getData("data").size(); i++) {
            berat = berat + Barcode.decodeBarcode(nson.getData("data").getData(i).getData(1).asString()).getData("BERAT_CHARGES").asLong();
        }
        Nson result = Nson.newObject();
        result.setData("berat", berat);
        result.setData("count", nson.getData("data").size());
        return result;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CON_INPUT_BERAT && resultCode == RESULT_OK) {
            String ncon = Barcode.getNumberConFromRef(getSetting("CON"));
            Nson nson = getBeratAll();
            Nson ball = XConnection.DBquery("SELECT track, barcode FROM SMART WHERE status ='CON' ");
            Nson nCDE = Nson.readJson(getSetting("CDE"));

            Nson con = Nson.newObject();
            con.setData("CON_NUMBER", ncon);
            con.setData("CON_ORIGIN", AppApplication.getInstance().getSession().getData("xorigin").asString());
            con.setData("CON_MAX_COM_DATE_SHIPMENT", getSetting("CCD"));
            con.setData("CON_TOTAL_PCS", nson.getData("count").asLong());
            // CON_TOTAL_ACTUAL_WEIGHT is taken from the returned intent, while
            // CON_TOTAL_CHARGES_WEIGHT is the stored sum in tenths.
            con.setData("CON_TOTAL_ACTUAL_WEIGHT", getIntentStringExtra(data, "berat"));
            con.setData("CON_TOTAL_CHARGES_WEIGHT", nson.getData("berat").asLong());
            con.setData("CON_FORMAT_REMARK", find(R.id.txtNamaBentuk, EditText.class).getText().toString());
            con.setData("CON_FORMAT_NUMBER", find(R.id.txtNoBentuk, EditText.class).getText().toString());
            con.setData("CON_CENTRAL_KODE", nCDE.getData("KODE_CENTRAL").asString());
            con.setData("CON_REGIONAL_KODE", nCDE.getData("KODE_REGIONAL").asString());

            // The selected product name is turned into a code by Barcode.productCode.
            String sp = String.valueOf(find(R.id.spnProduct, Spinner.class).getSelectedItem());
            if (!sp.equalsIgnoreCase("")) {
                con.setData("CON_PRODUCT_CODE", Barcode.productCode(sp));
            }
            else {
                con.setData("CON_PRODUCT_CODE", "");
            }
            // Maps the shape name to a type number from 1 to 10. A name not listed gives an empty
            // value.
            sp = String.valueOf(find(R.id.spnBentukCOn, Spinner.class).getSelectedItem());
            if (sp.equalsIgnoreCase("TRUCK"))
                con.setData("CON_FORMAT_TYPE", "1");
            else if (sp.equalsIgnoreCase("SMU"))
                con.setData("CON_FORMAT_TYPE", "2");
            else if (sp.equalsIgnoreCase("ULD"))
                con.setData("CON_FORMAT_TYPE", "3");
            else if (sp.equalsIgnoreCase("PALLET"))
                con.setData("CON_FORMAT_TYPE", "4");
            else if (sp.equalsIgnoreCase("KARUNG"))
                con.setData("CON_FORMAT_TYPE", "5");
            else if (sp.equalsIgnoreCase("KANTONG PLASTIK"))
                con.setData("CON_FORMAT_TYPE", "6");
            else if (sp.equalsIgnoreCase("LANTAI"))
                con.setData("CON_FORMAT_TYPE", "7");
            else if (sp.equalsIgnoreCase("RAK"))
                con.setData("CON_FORMAT_TYPE", "8");
            else if (sp.equalsIgnoreCase("HLP"))
                con.setData("CON_FORMAT_TYPE", "9");
            else if (sp.equalsIgnoreCase("FOLDER"))
                con.setData("CON_FORMAT_TYPE", "10");
            else
                con.setData("CON_FORMAT_TYPE", "");

            // The split type is reset first, and each grouping then sets it and a routing code
            // built from the first item's ROUTING_CODE. ASP keeps it whole. DES keeps the first 7
            // characters plus "A", so "ABCD123X" becomes "ABCD123A". CEN and REG (like BYP) use
            // the first 4 characters, then KODE_CENTRAL or KODE_REGIONAL, then "A".
            sp = String.valueOf(find(R.id.spnPenggelompokan, Spinner.class).getSelectedItem());
            con.setData("CON_SPLIT_TYPE", "");
            if (sp.equalsIgnoreCase("ASP")) {
                con.setData("CON_SPLIT_TYPE", "1");
                con.setData("CON_ROUTING_CODE", nCDE.getData("ROUTING_CODE").asString());
            } else if (sp.equalsIgnoreCase("DES")) {
                con.setData("CON_SPLIT_TYPE", "2");
                con.setData("CON_ROUTING_CODE", nCDE.getData("ROUTING_CODE").asString().substring(0,7) + "A");
            } else if (sp.equalsIgnoreCase("CEN")) {
                con.setData("CON_SPLIT_TYPE", "3");
                con.setData("CON_ROUTING_CODE", nCDE.getData("ROUTING_CODE").asString().substring(0,4) + nCDE.getData("KODE_CENTRAL").asString() + "A");
            } else if (sp.equalsIgnoreCase("REG")) {
                con.setData("CON_SPLIT_TYPE", "4");
                con.setData("CON_ROUTING_CODE", nCDE.getData("ROUTING_CODE").asString().substring(0,4) + nCDE.getData("KODE_REGIONAL").asString() + "A");
            } else if (sp.equalsIgnoreCase("BYP")) {
                con.setData("CON_SPLIT_TYPE", "5");
                con.setData("CON_ROUTING_CODE", nCDE.getData("ROUTING_CODE").asString().substring(0,4) + nCDE.getData("KODE_REGIONAL").asString() + "A");
            }
            else {
                con.setData("CON_SPLIT_TYPE", "");
                con.setData("CON_ROUTING_CODE", "");
            }

            // Delivery day codes run from 1 (HARI KERJA) to 4 (LIBUR), with empty for any other
            // selection.
            sp = String.valueOf(find(R.id.spnHariDelivery, Spinner.class).getSelectedItem());
            if (sp.equalsIgnoreCase("HARI KERJA"))
                con.setData("CON_DELIVERY_DAY_TYPE", "1");
            else if (sp.equalsIgnoreCase("SABTU"))
                con.setData("CON_DELIVERY_DAY_TYPE", "2");
            else if (sp.equalsIgnoreCase("MINGGU"))
                con.setData("CON_DELIVERY_DAY_TYPE", "3");
            else if (sp.equalsIgnoreCase("LIBUR"))
                con.setData("CON_DELIVERY_DAY_TYPE", "4");
            else
                con.setData("CON_DELIVERY_DAY_TYPE", "");

            // The type selection from spnPenggunaan maps to codes 1 to 4 in list order.
            sp = String.valueOf(find(R.id.spnPenggunaan, Spinner.class).getSelectedItem());
            if (sp.equalsIgnoreCase("TRANSPORTASI"))
                con.setData("CON_TYPE", "1");
            else if (sp.equalsIgnoreCase("DELIVERY"))
                con.setData("CON_TYPE", "2");
            else if (sp.equalsIgnoreCase("FILE"))
                con.setData("CON_TYPE", "3");
            else if (sp.equalsIgnoreCase("GUDANG"))
                con.setData("CON_TYPE", "4");
            else
                con.setData("CON_TYPE", "");

            // The date is built by Barcode.comDate3 from the first five characters of
            // Utility.NowDate().
            con.setData("CON_DATE", Barcode.comDate3(Utility.NowDate().substring(0,5)));

            // Encoding and then decoding gives the record in the form decodeBarcode produces. The
            // print callback reads NOMOR_KIRIMAN and BARCODE_ENCODE from this decoded form.
            String bcon = Barcode.encodeBarcode(con);
            con = Barcode.decodeBarcode(bcon);
            // Cleanup runs only inside the callback, not when printNow returns. It clears "CON",
            // deletes every CON row, and stores one BCON row whose data column holds the JSON of
            // the item rows captured in ball. The RunnableX carries the record and that JSON as
            // getObjects()[0] and [1].
            LabelPrinter.printNow(this, findViewById(R.id.iPrintCon), con, new RunnableX(con, ball.toJson()) {
                @Override
                public void runOnUI() {
                    setSetting("CON", "");
                    XConnection.DBdelete("SMART", "status=? ", new String[]{"CON"});
                    Nson zcon = (Nson)getObjects()[0];
                    XConnection.DBinsert("SMART", getDBProfile(), getDBSession(), "sync=", "track=" + zcon.getData("NOMOR_KIRIMAN").asString(),
                            "barcode=" + zcon.getData("BARCODE_ENCODE").asString(), "data=" + getObjects()[1], "status=BCON");
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (getSetting("CON").equalsIgnoreCase("")) {
            doubleBackPressed();
            return;
        }
        Messagebox.showDialog(getActivity(), "", "BATAL KONSOLIDASI ?", "YA", "TIDAK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                XConnection.DBdelete("SMART", "status=? ", new String[]{"CON"});
                setSetting("CON", "");
                finish();
            }
        }, null);
    }
}
