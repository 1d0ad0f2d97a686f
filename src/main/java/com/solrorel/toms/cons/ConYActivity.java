/*
 * Runs a consolidation screen: the operator sets up a batch with a chain of spinners, opens it by
 * scanning a REF barcode, adds scanned item barcodes as rows with status CON in the local SMART
 * table, and closes it by scanning the same REF again. The spinners cascade. The usage choice
 * fills the form list, and the form choice fills the grouping, product and delivery-day lists,
 * each backed by one of the activity's Nson array fields. Several settings carry state between
 * calls: "CON" holds the open REF track, "CDE" the first item's decoded data, "CCD" the earliest
 * commitment date and "CDD" the saved spinner positions. Closing runs ConInputBeratActivity. Its
 * result builds a label record that LabelPrinter prints, then the CON rows are swapped for one
 * BCON row and the screen finishes.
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

public class ConYActivity extends AppActivity {
    /**
     * Each of these arrays backs one spinner adapter built in onCreate. The listeners change the
     * contents with clear and addAll on asArray() and then call notifyDataSetChanged, while
     * getView and getDropDownView read the text back through getData on the same field, so the
     * field and its adapter must keep referring to the same Nson.
     */
    private Nson spnPenggunaan = Nson.newArray();
    private Nson spnBentuk = Nson.newArray();
    private Nson spnPengelompokan = Nson.newArray();
    private Nson spnProduct = Nson.newArray();
    private Nson spnHariDelivery = Nson.newArray();
    /**
     * Request code used both to start ConInputBeratActivity when a batch is closed and to match
     * its answer in onActivityResult.
     */
    private int REQUEST_CON_INPUT_BERAT = 12;

    /**
     * Wires all six spinners and their listeners first and calls conActivate last, so restored
     * selections have populated adapters and listeners in place.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cony);
        setTitleUp();
        // Tapping the barcode view counts the rows currently stored with status CON and hands that
        // count to showBarcodeContinue.
        findViewById(R.id.barcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int CountBarcode = XConnection.DBquery("SELECT track FROM SMART WHERE status ='CON' ").getData("data").size();
                showBarcodeContinue(CountBarcode);
            }
        });
        // Declared final so the anonymous adapter below can read it; the two entries are fixed and
        // never change.
        final Nson spnAktifitas = Nson.readNson("[ 'BARU',   'ULANG']");
        find(R.id.spnAktifitasCon,Spinner.class)
                .setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), android.R.layout.simple_spinner_item, spnAktifitas.asArray()) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // A fresh TextView is built on every call and convertView is ignored; the
                        // text comes from the Nson by position rather than from the adapter's own
                        // item.
                        TextView textView = new TextView(getActivity());
                        textView.setText(spnAktifitas.getData(position).asString());
                        return textView;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        // Dropdown rows reuse the activity_pod1_detail_rt layout and write the
                        // entry into its txtTrack view; the other five adapters do the same.
                        View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_pod1_detail_rt);
                        ((TextView) v.findViewById(R.id.txtTrack)).setText(spnAktifitas.getData(position).asString());
                        return v;
                    }
                });

        find(R.id.spnAktifitasCon,Spinner.class).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // BARU enables the five dependent spinners and any other entry disables them.
                // requestInvalidate must run after these setEnabled calls so the backgrounds
                // match, and it also re-locks everything if a batch is already open.
                String selAktifitas = String.valueOf(find(R.id.spnAktifitasCon,Spinner.class).getSelectedItem());
                if (selAktifitas.equalsIgnoreCase("BARU")) {
                    findViewById(R.id.spnPenggunaan).setEnabled(true);
                    findViewById(R.id.spnBentukCOn).setEnabled(true);
                    findViewById(R.id.spnProduct).setEnabled(true);
                    findViewById(R.id.spnHariDelivery).setEnabled(true);
                    findViewById(R.id.spnPenggelompokan).setEnabled(true);
                } else {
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
        // Assigned before the adapter is built on the next statement, so the adapter takes this
        // two-entry list rather than the empty array the field started with.
        spnPenggunaan = Nson.readNson("['TRANSPORTASI','DELIVERY']");
        find(R.id.spnPenggunaan,Spinner.class)
                .setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), android.R.layout.simple_spinner_item, spnPenggunaan.asArray()) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        TextView textView = new TextView(getActivity());
                        textView.setText(spnPenggunaan.getData(position).asString());
                        return textView;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_pod1_detail_rt);
                        ((TextView) v.findViewById(R.id.txtTrack)).setText(spnPenggunaan.getData(position).asString());
                        return v;
                    }
                });
        find(R.id.spnPenggunaan,Spinner.class).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The usage choice decides the form list and the number label. Each branch clears
                // the form list before addAll so the old entries are replaced rather than
                // appended, then notifies the form spinner so it redraws.
                String PenggunaanSelected = String.valueOf(find(R.id.spnPenggunaan,Spinner.class).getSelectedItem());
                if (PenggunaanSelected.equalsIgnoreCase("TRANSPORTASI")) {
                    spnBentuk.asArray().clear();
                    spnBentuk.asArray().addAll(Nson.readNson("['ULD', 'KARUNG', 'KANTONG PLASTIK']").asArray());
                    notifyDataSetChanged(R.id.spnBentukCOn);
                    find(R.id.spnBentukCOn,Spinner.class).setEnabled(true);
                    find(R.id.lblNoBentuk,TextView.class).setText("NO. ULD");
                } else if (PenggunaanSelected.equalsIgnoreCase("DELIVERY")) {
                    spnBentuk.asArray().clear();
                    spnBentuk.asArray().addAll(Nson.readNson("['HLP', 'ADDRESS']").asArray());
                    notifyDataSetChanged(R.id.spnBentukCOn);
                    find(R.id.spnBentukCOn,Spinner.class).setEnabled(true);
                    find(R.id.lblNoBentuk,TextView.class).setText("DOP #");
                    // Selecting DELIVERY also disables the grouping spinner; the requestInvalidate
                    // call at the end of this listener gives it the disabled background.
                    find(R.id.spnPenggelompokan,Spinner.class).setEnabled(false);
                } else if (PenggunaanSelected.equalsIgnoreCase("FILE")) {
                    spnBentuk.asArray().clear();
                    notifyDataSetChanged(R.id.spnBentukCOn);
                    find(R.id.spnBentukCOn,Spinner.class).setEnabled(false);
                    spnPengelompokan.asArray().clear();
                    spnPengelompokan.asArray().addAll(Nson.readNson("['FOLDER']").asArray());
                    notifyDataSetChanged(R.id.spnPenggelompokan);
                } else if (PenggunaanSelected.equalsIgnoreCase("GUDANG")) {
                    spnBentuk.asArray().clear();
                    spnBentuk.asArray().addAll(Nson.readNson("['KANTONG PLASTIK', 'LANTAI', 'RAK']").asArray());
                    notifyDataSetChanged(R.id.spnBentukCOn);
                    find(R.id.spnBentukCOn,Spinner.class).setEnabled(true);
                }
                requestInvalidate();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The form list starts empty and is filled only by the usage listener above.
        find(R.id.spnBentukCOn,Spinner.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), android.R.layout.simple_spinner_item, spnBentuk.asArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = new TextView(getActivity());
                textView.setText(spnBentuk.getData(position).asString());
                return textView;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_pod1_detail_rt);
                ((TextView) v.findViewById(R.id.txtTrack)).setText(spnBentuk.getData(position).asString());
                return v;
            }
        });
        find(R.id.spnBentukCOn,Spinner.class).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every form change first resets the number field to enabled and empties and
                // disables the product and delivery-day spinners. The branches then refill what
                // they need; a branch that does not touch the grouping list, such as HAL, DELIVERY
                // or an unknown form, leaves the previous grouping entries in place.
                findViewById(R.id.txtNoBentuk).setEnabled(true);
                findViewById(R.id.spnHariDelivery).setEnabled(false);
                findViewById(R.id.spnProduct).setEnabled(false);
                spnProduct.asArray().clear();
                spnHariDelivery.asArray().clear();
                String selItem = String.valueOf(find(R.id.spnBentukCOn,Spinner.class).getSelectedItem());
                // TRUCK, SMU, ULD and PALLET offer four grouping entries. KARUNG and KANTONG
                // PLASTIK offer three, disable the number field, and are the only forms that fill
                // and enable the product and delivery-day spinners.
                if (selItem.equalsIgnoreCase("TRUCK")) {
                    spnPengelompokan.asArray().clear();
                    spnPengelompokan.asArray().addAll(Nson.readNson("['ASP', 'DES', 'CEN', 'REG']").asArray());
                } else if (selItem.equalsIgnoreCase("SMU")) {
                    spnPengelompokan.asArray().clear();
                    spnPengelompokan.asArray().addAll(Nson.readNson("['ASP', 'DES', 'CEN', 'REG']").asArray());
                } else if (selItem.equalsIgnoreCase("ULD")) {
                    spnPengelompokan.asArray().clear();
                    spnPengelompokan.asArray().addAll(Nson.readNson("['ASP', 'DES', 'CEN', 'REG']").asArray());
                } else if (selItem.equalsIgnoreCase("PALLET")) {
                    spnPengelompokan.asArray().clear();
                    spnPengelompokan.asArray().addAll(Nson.readNson("['ASP', 'DES', 'CEN', 'REG']").asArray());
                } else if (selItem.equalsIgnoreCase("KARUNG")) {
                    spnPengelompokan.asArray().clear();
                    spnPengelompokan.asArray().addAll(Nson.readNson("['ASP', 'DES', 'CEN']").asArray());
                    findViewById(R.id.txtNoBentuk).setEnabled(false);
                    spnProduct.asArray().clear();
                    spnProduct.asArray().addAll(Nson.readNson("['ONE', 'NEX', 'TDX','REG', 'ECO', 'CFT', 'EFT']").asArray());
                    findViewById(R.id.spnProduct).setEnabled(true);
                    spnHariDelivery.asArray().clear();
                    spnHariDelivery.asArray().addAll(Nson.readNson("['HARI KERJA', 'SABTU', 'MINGGU', 'LIBUR']").asArray());
                    findViewById(R.id.spnHariDelivery).setEnabled(true);
                } else if (selItem.equalsIgnoreCase("KANTONG PLASTIK")) {
                    spnPengelompokan.asArray().clear();
                    spnPengelompokan.asArray().addAll(Nson.readNson("['ASP', 'DES', 'CEN']").asArray());
                    findViewById(R.id.txtNoBentuk).setEnabled(false);
                    spnProduct.asArray().clear();
                    spnProduct.asArray().addAll(Nson.readNson("['ONE', 'NEX', 'TDX','REG', 'ECO', 'CFT', 'EFT']").asArray());
                    findViewById(R.id.spnProduct).setEnabled(true);
                    spnHariDelivery.asArray().clear();
                    spnHariDelivery.asArray().addAll(Nson.readNson("['HARI KERJA', 'SABTU', 'MINGGU', 'LIBUR']").asArray());
                    findViewById(R.id.spnHariDelivery).setEnabled(true);
                } else if (selItem.equalsIgnoreCase("HAL")) {
                    // HAL and DELIVERY only change the label above the number field and leave the
                    // lists as the reset above left them.
                    find(R.id.lblNoBentuk,TextView.class).setText("DOP #");
                } else if (selItem.equalsIgnoreCase("DELIVERY")) {
                    find(R.id.lblNoBentuk,TextView.class).setText("ADDRESS");
                }

                // All three dependent spinners are notified after the branches because any branch
                // may have changed any of their lists, including the reset at the top.
                notifyDataSetChanged(R.id.spnPenggelompokan);
                notifyDataSetChanged(R.id.spnProduct);
                notifyDataSetChanged(R.id.spnHariDelivery);

                requestInvalidate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Product and delivery-day spinners have no selection listener; their current values are
        // read only when an item is scanned and when the batch is closed.
        find(R.id.spnProduct,Spinner.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), android.R.layout.simple_spinner_item, spnProduct.asArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = new TextView(getActivity());
                textView.setText(spnProduct.getData(position).asString());
                return textView;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_pod1_detail_rt);
                ((TextView) v.findViewById(R.id.txtTrack)).setText(spnProduct.getData(position).asString());
                return v;
            }
        });
        find(R.id.spnHariDelivery,Spinner.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), android.R.layout.simple_spinner_item, spnHariDelivery.asArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = new TextView(getActivity());
                textView.setText(spnHariDelivery.getData(position).asString());
                return textView;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_pod1_detail_rt);
                ((TextView) v.findViewById(R.id.txtTrack)).setText(spnHariDelivery.getData(position).asString());
                return v;
            }
        });
        find(R.id.spnPenggelompokan,Spinner.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), android.R.layout.simple_spinner_item, spnPengelompokan.asArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = new TextView(getActivity());
                textView.setText(spnPengelompokan.getData(position).asString());
                return textView;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_pod1_detail_rt);
                ((TextView) v.findViewById(R.id.txtTrack)).setText(spnPengelompokan.getData(position).asString());
                return v;
            }
        });
        // Grouping changes only refresh backgrounds; the selected entry is read later by the split
        // check in onReceiveBarcode and when the label is built.
        find(R.id.spnPenggelompokan,Spinner.class).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                requestInvalidate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The text of these two fields is saved into CDD with the first item and printed later as
        // CON_FORMAT_REMARK and CON_FORMAT_NUMBER.
        setFilterUcase((EditText) findViewById(R.id.txtNamaBentuk));
        setFilterUcase((EditText) findViewById(R.id.txtNoBentuk));

        // The hidden print view is still used: it is handed to LabelPrinter.printNow when the
        // batch is closed.
        findViewById(R.id.iPrintCon).setVisibility(View.INVISIBLE);

        conActivate();
    }

    /**
     * Locks all eight inputs, including the two text fields. It runs when a batch is open and when
     * the first item of a batch is stored.
     */
    private void condisableAll() {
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
     * Restores the form from CDD only when a batch is open, after locking the inputs. CDD is
     * written when the first item of a batch is stored. Any exception stops the restore at the
     * field that failed and leaves the remaining fields as they are, with no message shown.
     */
    private void conActivate() {
        if (!getSetting("CON").equalsIgnoreCase("")) {
            condisableAll();
            Nson n = Nson.readJson(getSetting("CDD"));
            try {
                find(R.id.spnAktifitasCon,Spinner.class).setSelection(n.getData("AKTIFITAS").asInteger());
                find(R.id.spnPenggunaan,Spinner.class).setSelection(n.getData("PENGGUNAAN").asInteger());
                find(R.id.spnBentukCOn,Spinner.class).setSelection(n.getData("BENTUK").asInteger());
                find(R.id.spnProduct,Spinner.class).setSelection(n.getData("PRODUCT").asInteger());
                find(R.id.spnHariDelivery,Spinner.class).setSelection(n.getData("HARIDELIVERY").asInteger());
                find(R.id.spnPenggelompokan,Spinner.class).setSelection(n.getData("SPLIT").asInteger());
                find(R.id.txtNamaBentuk,EditText.class).setText(n.getData("NAMABENTUK").asString());
                find(R.id.txtNoBentuk,EditText.class).setText(n.getData("NOBENTUK").asString());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Picks the enabled or disabled drawable from the view's current enabled flag, so it must be
     * called after setEnabled changes.
     */
    private void requestBackground(View v) {
        v.setBackgroundResource(v.isEnabled() ? R.drawable.nfedittext : R.drawable.nfedittextdis);
    }

    /**
     * With a batch open, condisableAll runs first, which undoes any enabling done by the
     * listeners, and only then are the backgrounds refreshed. Only the six spinners are
     * re-backgrounded here, not the two text fields.
     */
    private void requestInvalidate() {
        if (!getSetting("CON").equalsIgnoreCase("")) {
            condisableAll();
        }
        requestBackground(findViewById(R.id.spnAktifitasCon));
        requestBackground(findViewById(R.id.spnPenggunaan));
        requestBackground(findViewById(R.id.spnBentukCOn));
        requestBackground(findViewById(R.id.spnProduct));
        requestBackground(findViewById(R.id.spnHariDelivery));
        requestBackground(findViewById(R.id.spnPenggelompokan));
    }

    /**
     * Classifies each scan in a fixed order (item, profile, CON, REF, anything else), so a barcode
     * matching more than one test is handled by the first. Only item and CON barcodes continue to
     * the duplicate, split, weight, product and day checks and the insert.
     */
    @Override
    public void onReceiveBarcode(String barcode, String symbology) {
        // track is this scan's NOMOR_KIRIMAN. It is used as the REF number when opening or
        // closing a batch, and as the track when storing an item.
        Nson scanC = Barcode.decodeBarcode(barcode);
        String track = scanC.getData("NOMOR_KIRIMAN").asString();

        if (Barcode.isMyBarcode(scanC)) {
            if (getSetting("CON").equalsIgnoreCase("")) {
                showInfo("BARCODE HARUS DIBUKA DG REF");
                return;
            }
        } else if (Barcode.isMyProfile(scanC)) {
            // A profile barcode only updates the printserver and printname settings and returns
            // without touching the batch.
            if (scanC.containsKey("printserver")) {
                setSetting("printserver", scanC.getData("printserver").asString());
            }
            if (scanC.containsKey("printname")) {
                setSetting("printname", scanC.getData("printname").asString());
            }
            return;
        } else if (Barcode.isBarcodeCON(scanC)) {
            if (getSetting("CON").equalsIgnoreCase("")) {
                showInfo("BARCODE HARUS DIBUKA DG REF");
                return;
            }
        } else if (Barcode.isBarcodeREF(scanC)) {
            // REF handling has three cases: with no open batch its track becomes CON and the
            // inputs lock; scanning the same track again closes the batch; a different REF while
            // one is open is rejected.
            if (getSetting("CON").equalsIgnoreCase("")) {
                setSetting("CON", track);
                requestInvalidate();
                return;
            } else {
                if (getSetting("CON").equalsIgnoreCase(track)) {
                    // sendBarcodeFinish runs before the weight total is worked out and before the
                    // weight screen starts.
                    sendBarcodeFinish();

                    // Sums BERAT_CHARGES over every CON row by decoding the stored barcode in
                    // column 1. Rows of 25 and 40 give 65, in the same tenths of a kilogram as the
                    // checks below. getBeratAll produces the same sum.
                    long lWeight = 0;
                    Nson lNson = XConnection.DBquery("SELECT track, barcode FROM SMART WHERE status ='CON' ");
                    for (int i = 0; i < lNson.getData("data").size(); i++) {
                        Nson n1 = Barcode.decodeBarcode(lNson.getData("data").getData(i).getData(1).asString());
                        lWeight += n1.getData("BERAT_CHARGES").asLong();
                    }
                    Intent intent = new Intent(getActivity(), ConInputBeratActivity.class);
                    // The new code is derived from the REF track and sent as both track and
                    // barcode to the weight screen.
                    String newCode = Barcode.getNumberConFromRef(track);
                    intent.putExtra("track", newCode);
                    intent.putExtra("barcode", newCode);
                    String selItem = String.valueOf(find(R.id.spnBentukCOn,Spinner.class).getSelectedItem());
                    // sacks and plastic bags get their weight entered by hand
                    if (!selItem.equalsIgnoreCase("KARUNG") && !selItem.equalsIgnoreCase("KANTONG PLASTIK")) {
                        intent.putExtra("berat", lWeight);
                    }
                    // The result comes back to onActivityResult, which builds and prints the label
                    // only when the result code is RESULT_OK.
                    startActivityForResult(intent, REQUEST_CON_INPUT_BERAT);
                    return;
                } else {
                    showInfo("BARCODE TIDAK BOLEH REF");
                    return;
                }
            }
        } else {
            showInfo("BARCODE FORMAT SALAH");
            return;
        }
        // Only item and CON barcodes reach this point, while a consolidation is open. A track
        // already stored with status CON is never inserted twice. A duplicate
        // only re-sends the current count and shows a message.
        Nson lCek = XConnection.DBquery("SELECT track FROM SMART WHERE status ='CON' ");
        // Track comparison uses column 0 of each CON row with case-sensitive equals, and stops at
        // the first match.
        int CountBarcode = lCek.getData("data").size();
        boolean lTrackExists = false;
        for (int i = 0; i < CountBarcode; i++) {
            if (lCek.getData("data").getData(i).getData(0).asString().equals(track)) {
                lTrackExists = true;
                break;
            }
        }
        if (lTrackExists) {
            sendBarcodeCount(CountBarcode);
            showInfo("BARCODE SUDAH ADA");

        } else {
            // The first item of a batch seeds CCD with its commitment date, keeps its full decoded
            // data in CDE as the reference for later split checks and for the label, and saves
            // every spinner position as a string in CDD for conActivate. The split checks in the
            // else branch are therefore skipped for the first item only.
            if (CountBarcode == 0) {
                setSetting("CCD", scanC.getData("TANGGAL_KOMITMENT").asString());
                setSetting("CDE", scanC.toJson());
                Nson v = Nson.newObject();
                v.setData("AKTIFITAS", String.valueOf(find(R.id.spnAktifitasCon,Spinner.class).getSelectedItemPosition()));
                v.setData("PENGGUNAAN", String.valueOf(find(R.id.spnPenggunaan,Spinner.class).getSelectedItemPosition()));
                v.setData("BENTUK", String.valueOf(find(R.id.spnBentukCOn,Spinner.class).getSelectedItemPosition()));
                v.setData("NAMABENTUK", find(R.id.txtNamaBentuk,EditText.class).getText().toString());
                v.setData("NOBENTUK", find(R.id.txtNoBentuk,EditText.class).getText().toString());
                v.setData("PRODUCT", String.valueOf(find(R.id.spnProduct,Spinner.class).getSelectedItemPosition()));
                v.setData("HARIDELIVERY", String.valueOf(find(R.id.spnHariDelivery,Spinner.class).getSelectedItemPosition()));
                v.setData("SPLIT", String.valueOf(find(R.id.spnPenggelompokan,Spinner.class).getSelectedItemPosition()));
                setSetting("CDD", v.toJson());
                condisableAll();
            } else {
                // Later items must match the first item (CDE) on the chosen grouping. ASP compares
                // ROUTING_CODE from index 4 to the end, while DES compares only indexes 4 to 6.
                // For a 10-character code, ASP compares characters 4 to 9 and DES compares 4, 5
                // and 6. A routing code shorter than 4 characters, or shorter than 7 for DES,
                // makes substring throw.
                String selPengelompokan = String.valueOf(find(R.id.spnPenggelompokan,Spinner.class).getSelectedItem());
                Nson xF = Nson.readJson(getSetting("CDE"));
                if (selPengelompokan.equalsIgnoreCase("ASP")) {
                    String ASP = scanC.getData("ROUTING_CODE").asString().substring(4);
                    String fASP = xF.getData("ROUTING_CODE").asString().substring(4);
                    if (!ASP.equalsIgnoreCase(fASP)) {
                        showInfo("SPLIT TIDAK COCOK");
                        return;
                    }
                } else if (selPengelompokan.equalsIgnoreCase("DES")) {
                    String DES = scanC.getData("ROUTING_CODE").asString().substring(4, 7);
                    String fDES = xF.getData("ROUTING_CODE").asString().substring(4, 7);
                    if (!DES.equalsIgnoreCase(fDES)) {
                        showInfo("SPLIT TIDAK COCOK");
                        return;
                    }
                } else if (selPengelompokan.equalsIgnoreCase("CEN")) {
                    // CEN and REG compare the KODE_CENTRAL or KODE_REGIONAL fields ignoring case.
                    // BYP, an empty grouping list or any other entry accepts the item with no
                    // comparison.
                    String CEN = scanC.getData("KODE_CENTRAL").asString();
                    String fCEN = xF.getData("KODE_CENTRAL").asString();
                    if (!CEN.equalsIgnoreCase(fCEN)) {
                        showInfo("SPLIT TIDAK COCOK");
                        return;
                    }
                } else if (selPengelompokan.equalsIgnoreCase("REG")) {
                    String REG = scanC.getData("KODE_REGIONAL").asString();
                    String fREG = xF.getData("KODE_REGIONAL").asString();
                    if (!REG.equalsIgnoreCase(fREG)) {
                        showInfo("SPLIT TIDAK COCOK");
                        return;
                    }
                } else if (selPengelompokan.equalsIgnoreCase("BYP")) {

                }
            }

            //Batas berat max
            String selItem = String.valueOf(find(R.id.spnBentukCOn,Spinner.class).getSelectedItem());
            if (selItem.equalsIgnoreCase("SMU")) {
                // getBeratAll sums only the rows already stored with status CON, so the weight of
                // the item being scanned is added to this total.
                Nson nall = getBeratAll();
                // BERAT_CHARGES is divided by 10 before it is compared with kilograms, so it is
                // held in tenths of a kilogram. A total of 3005 gives 300.5 kg, which is
                // rejected. A total of 3000 gives exactly 300 kg, which passes.
                if (((nall.getData("berat").asDouble() + scanC.getData("BERAT_CHARGES").asDouble()) / 10) > 300) {
                    showInfo("BERAT MAX 300 KG");
                    return;
                }

                // The count excludes the item being scanned, so with 19 stored the 20th is
                // accepted, and with 20 stored the next scan is rejected.
                if (nall.getData("count").asLong() >= 20) {
                    showInfo("JUMLAH MAX 20 PCS");
                    return;
                }
            } else if (selItem.equalsIgnoreCase("ULD")) {
                // ULD has only a per-piece limit: 500 tenths is exactly 50 kg and passes, while
                // 501 gives 50.1 kg and is rejected. There is no total or count limit.
                if ((scanC.getData("BERAT_CHARGES").asDouble() / 10) > 50) {
                    showInfo("BERAT PER PCS MAX 50 KG");
                    return;
                }
            } else if (selItem.equalsIgnoreCase("PALLET")) {
                // PALLET applies a 1000 kg total that includes the item being scanned and the same
                // 20-item count limit as SMU.
                Nson nall = getBeratAll();
                if (((nall.getData("berat").asDouble() + scanC.getData("BERAT_CHARGES").asDouble()) / 10) > 1000) {
                    showInfo("BERAT MAX 1000 KG");
                    return;
                }

                if (nall.getData("count").asLong() >= 20) {
                    showInfo("JUMLAH MAX 20 PCS");
                    return;
                }
            } else if (selItem.equalsIgnoreCase("KARUNG")) {
                // KARUNG checks the piece alone first, then the running total with the piece
                // added, then the count. A 150-tenths piece added to 260 stored gives 41 kg and
                // fails the 40 kg total even though the piece itself is under 20 kg.
                if ((scanC.getData("BERAT_CHARGES").asDouble() / 10) > 20) {
                    showInfo("BERAT PER PCS MAX 20 KG");
                    return;
                }

                Nson nall = getBeratAll();
                if (((nall.getData("berat").asDouble() + scanC.getData("BERAT_CHARGES").asDouble()) / 10) > 40) {
                    showInfo("BERAT MAX 40 KG");
                    return;
                }

                if (nall.getData("count").asLong() >= 1000) {
                    showInfo("JUMLAH MAX 1000 PCS");
                    return;
                }
            } else if (selItem.equalsIgnoreCase("KANTONG PLASTIK")) {
                // KANTONG PLASTIK allows 30 tenths (3 kg) per piece and a 30 kg total, with the
                // same 1000-item count limit as KARUNG.
                if ((scanC.getData("BERAT_CHARGES").asDouble() / 10) > 3) {
                    showInfo("BERAT PER PCS MAX 3 KG");
                    return;
                }

                Nson nall = getBeratAll();
                if (((nall.getData("berat").asDouble() + scanC.getData("BERAT_CHARGES").asDouble()) / 10) > 30) {
                    showInfo("BERAT MAX 30 KG");
                    return;
                }

                if (nall.getData("count").asLong() >= 1000) {
                    showInfo("JUMLAH MAX 1000 PCS");
                    return;
                }
            }

            // Product and delivery-day checks apply only to these two forms, which are the only
            // ones that fill those spinners. The scanned PRODUK is turned into a name by
            // Barcode.productName and tested with String.contains against a comma list, which is a
            // substring test rather than an exact match.
            if (selItem.equalsIgnoreCase("KARUNG")||selItem.equalsIgnoreCase("KANTONG PLASTIK")) {
                //PRODUCT
                String selProduct = String.valueOf(find(R.id.spnProduct,Spinner.class).getSelectedItem());
                String fProduct = Barcode.productName(scanC.getData("PRODUK").asString());
                // ONE, NEX and CFT accept all seven product names, TDX accepts four, REG accepts
                // three, and ECO or EFT accept only each other. Any other selected value is
                // rejected.
                if (selProduct.equalsIgnoreCase("ONE") || selProduct.equalsIgnoreCase("NEX") || selProduct.equalsIgnoreCase("CFT")) {
                    if (!("ONE,NEX,TDX,REG,ECO,CFT,EFT".contains(fProduct))) {
                        showInfo("PRODUCT TIDAK COCOK");
                        return;
                    }
                } else if (selProduct.equalsIgnoreCase("TDX")) {
                    if (!("[TDX,REG,ECO,EFT]".contains(fProduct))) {
                        showInfo("PRODUCT TIDAK COCOK");
                        return;
                    }
                } else if (selProduct.equalsIgnoreCase("REG")) {
                    if (!("[REG,ECO,EFT]".contains(fProduct))) {
                        showInfo("PRODUCT TIDAK COCOK");
                        return;
                    }
                } else if (selProduct.equalsIgnoreCase("ECO") || selProduct.equalsIgnoreCase("EFT")) {
                    if (!("ECO,EFT".contains(fProduct))) {
                        showInfo("PRODUCT TIDAK COCOK");
                        return;
                    }
                } else {
                    showInfo("PRODUCT TIDAK COCOK");
                    return;
                }
                //Hari Delivery
                String selDayDelivery = String.valueOf(find(R.id.spnHariDelivery,Spinner.class).getSelectedItem());
                // The commitment date is turned into a day name by Barcode.getDayName. HARI KERJA
                // accepts SEN to JUM, SABTU accepts MIN or SAB, MINGGU accepts only MIN, LIBUR
                // accepts any day, and anything else is rejected.
                String fDayDelivery = Barcode.getDayName(scanC.getData("TANGGAL_KOMITMENT").asString());
                if (selDayDelivery.equalsIgnoreCase("HARI KERJA")) {
                    if (!("SEN,SEL,RAB,KAM,JUM".contains(fDayDelivery))) {
                        showInfo("HARI DELIVERY TIDAK COCOK");
                        return;
                    }
                } else if (selDayDelivery.equalsIgnoreCase("SABTU")) {
                    if (!("MIN,SAB".contains(fDayDelivery))) {
                        showInfo("HARI DELIVERY TIDAK COCOK");
                        return;
                    }
                } else if (selDayDelivery.equalsIgnoreCase("MINGGU")) {
                    if (!("MIN".contains(fDayDelivery))) {
                        showInfo("HARI DELIVERY TIDAK COCOK");
                        return;
                    }
                } else if (selDayDelivery.equalsIgnoreCase("LIBUR")) {

                } else {
                    showInfo("HARI DELIVERY TIDAK COCOK");
                    return;
                }
            }
            //END Hari Delivery


            if (Barcode.getDayCalendar(getSetting("CCD")).getTimeInMillis() > Barcode.getDayCalendar(scanC.getData("TANGGAL_KOMITMENT").asString()).getTimeInMillis()) {
                // CCD keeps the earliest commitment date seen in the batch. If CCD is on day 12
                // and this item commits on day 10, CCD becomes day 10; an item on day 14 leaves it
                // unchanged.
                setSetting("CCD", scanC.getData("TANGGAL_KOMITMENT").asString());
            }

            //MASUKAN KE DATABASE
            XConnection.DBinsert("SMART",
                    getDBProfile(),
                    getDBSession(),
                    "sync=NO",
                    "track=" + track,
                    "barcode=" + scanC.getData("BARCODE_ENCODE").asString(),
                    "status=CON");
            // The count sent includes the row just inserted, since CountBarcode was taken before
            // the insert.
            sendBarcodeCount(CountBarcode + 1);
        }


    }


    /**
     * Returns the summed BERAT_CHARGES as "berat" and the number of CON rows as "count". Both
     * cover only rows already stored, so callers add the item being scanned to the weight
     * themselves.
     */
    private Nson getBeratAll() {
        //count BERAT MAX
        long berat = 0;
        Nson lNson = XConnection.DBquery("SELECT track, barcode FROM SMART WHERE status ='CON' ");
        for (int i = 0; i < lNson.getData("data").size(); i++) {
            Nson n1 = Barcode.decodeBarcode(lNson.getData("data").getData(i).getData(1).asString());
            berat += n1.getData("BERAT_CHARGES").asLong();
        }
        Nson nall = Nson.newObject();
        nall.setData("berat", berat);
        nall.setData("count", lNson.getData("data").size());
        return nall;
    }

    /**
     * Proceeds only for the weight request with RESULT_OK. A cancelled weight screen returns here
     * and leaves the batch open with its CON rows intact, so the same REF can be scanned again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CON_INPUT_BERAT && resultCode == RESULT_OK) {
        } else {
            return;
        }
        // The CON number is derived from the stored REF with the same call used for the extra sent
        // to the weight screen.
        String NumberCon = Barcode.getNumberConFromRef(getSetting("CON"));
        Nson nall = getBeratAll();
        // This list of CON rows is serialised to JSON and kept in the data column of the BCON row
        // written after printing.
        Nson ball = XConnection.DBquery("SELECT track, barcode FROM SMART WHERE status ='CON' ");
        Nson CDE = Nson.readJson(getSetting("CDE"));
        Nson con = Nson.newObject();

        con.setData("CON_NUMBER", NumberCon);
        //OTOMATIS
        con.setData("CON_ORIGIN", AppApplication.getInstance().getSession().getData("xorigin").asString());
        con.setData("CON_MAX_COM_DATE_SHIPMENT", getSetting("CCD"));
        con.setData("CON_TOTAL_PCS", nall.getData("count").asLong());
        // The actual weight comes from the weight screen's "berat" result, while the charges
        // weight is the automatic sum from getBeratAll.
        con.setData("CON_TOTAL_ACTUAL_WEIGHT", getIntentStringExtra(data,"berat"));//INPUT BERAT
        con.setData("CON_TOTAL_CHARGES_WEIGHT", nall.getData("berat").asLong()); //OTOMATIS
        con.setData("CON_FORMAT_REMARK", find(R.id.txtNamaBentuk,EditText.class).getText().toString());
        con.setData("CON_FORMAT_NUMBER", find(R.id.txtNoBentuk,EditText.class).getText().toString());
        con.setData("CON_CENTRAL_KODE", CDE.getData("KODE_CENTRAL").asString());
        con.setData("CON_REGIONAL_KODE", CDE.getData("KODE_REGIONAL").asString());

        //Product Type

        String selItem = String.valueOf(find(R.id.spnProduct,Spinner.class).getSelectedItem());
        // The selected product name is turned back into a code with Barcode.productCode, and an
        // empty selection text gives an empty code.
        if (!selItem.equalsIgnoreCase("")) {
            con.setData("CON_PRODUCT_CODE", Barcode.productCode(selItem));
        } else {
            con.setData("CON_PRODUCT_CODE", "");
        }

        //Bentuk
        String selBentuk = String.valueOf(find(R.id.spnBentukCOn,Spinner.class).getSelectedItem());
        // Forms map to the strings "1" to "10" in the order tested, so KARUNG gives "5". Any form
        // not listed, such as ADDRESS, gives an empty type.
        if (selBentuk.equalsIgnoreCase("TRUCK")) {
            con.setData("CON_FORMAT_TYPE", "1");
        } else if (selBentuk.equalsIgnoreCase("SMU")) {
            con.setData("CON_FORMAT_TYPE", "2");
        } else if (selBentuk.equalsIgnoreCase("ULD")) {
            con.setData("CON_FORMAT_TYPE", "3");
        } else if (selBentuk.equalsIgnoreCase("PALLET")) {
            con.setData("CON_FORMAT_TYPE", "4");
        } else if (selBentuk.equalsIgnoreCase("KARUNG")) {
            con.setData("CON_FORMAT_TYPE", "5");
        } else if (selBentuk.equalsIgnoreCase("KANTONG PLASTIK")) {
            con.setData("CON_FORMAT_TYPE", "6");
        } else if (selBentuk.equalsIgnoreCase("LANTAI")) {
            con.setData("CON_FORMAT_TYPE", "7");
        } else if (selBentuk.equalsIgnoreCase("RAK")) {
            con.setData("CON_FORMAT_TYPE", "8");
        } else if (selBentuk.equalsIgnoreCase("HLP")) {
            con.setData("CON_FORMAT_TYPE", "9");
        } else if (selBentuk.equalsIgnoreCase("FOLDER")) {
            con.setData("CON_FORMAT_TYPE", "10");
        } else {
            con.setData("CON_FORMAT_TYPE", "");
        }

        //Pengelompokan
        String selPengelompokan = String.valueOf(find(R.id.spnPenggelompokan,Spinner.class).getSelectedItem());
        // The routing code is rebuilt from the first item's ROUTING_CODE. ASP keeps it whole, DES
        // keeps the first 7 characters, and CEN, REG and BYP keep the first 4 and append
        // KODE_CENTRAL or KODE_REGIONAL. An "A" is then appended in every case except ASP. With
        // first characters ABCD and a regional code R1, REG gives ABCDR1A.
        con.setData("CON_SPLIT_TYPE", "");
        if (selPengelompokan.equalsIgnoreCase("ASP")) {
            con.setData("CON_SPLIT_TYPE", "1");
            con.setData("CON_ROUTING_CODE", CDE.getData("ROUTING_CODE").asString());
        } else if (selPengelompokan.equalsIgnoreCase("DES")) {
            con.setData("CON_SPLIT_TYPE", "2");
            con.setData("CON_ROUTING_CODE", CDE.getData("ROUTING_CODE").asString().substring(0, 7) + "A");
        } else if (selPengelompokan.equalsIgnoreCase("CEN")) {
            con.setData("CON_SPLIT_TYPE", "3");
            con.setData("CON_ROUTING_CODE", CDE.getData("ROUTING_CODE").asString().substring(0, 4) + CDE.getData("KODE_CENTRAL").asString() + "A");
        } else if (selPengelompokan.equalsIgnoreCase("REG")) {
            con.setData("CON_SPLIT_TYPE", "4");
            con.setData("CON_ROUTING_CODE", CDE.getData("ROUTING_CODE").asString().substring(0, 4) + CDE.getData("KODE_REGIONAL").asString() + "A");
        } else if (selPengelompokan.equalsIgnoreCase("BYP")) {
            con.setData("CON_SPLIT_TYPE", "5");
            con.setData("CON_ROUTING_CODE", CDE.getData("ROUTING_CODE").asString().substring(0, 4) + CDE.getData("KODE_REGIONAL").asString() + "A");
        } else {
            con.setData("CON_SPLIT_TYPE", "");
            con.setData("CON_ROUTING_CODE", "");
        }

        //Hari DELIVERY
        String selDayDelivery = String.valueOf(find(R.id.spnHariDelivery,Spinner.class).getSelectedItem());
        // Delivery-day entries map to "1" to "4" in list order; an empty or unknown selection
        // gives an empty type.
        if (selDayDelivery.equalsIgnoreCase("HARI KERJA")) {
            con.setData("CON_DELIVERY_DAY_TYPE", "1");
        } else if (selDayDelivery.equalsIgnoreCase("SABTU")) {
            con.setData("CON_DELIVERY_DAY_TYPE", "2");
        } else if (selDayDelivery.equalsIgnoreCase("MINGGU")) {
            con.setData("CON_DELIVERY_DAY_TYPE", "3");
        } else if (selDayDelivery.equalsIgnoreCase("LIBUR")) {
            con.setData("CON_DELIVERY_DAY_TYPE", "4");
        } else {
            con.setData("CON_DELIVERY_DAY_TYPE", "");
        }

        //Pengunaan
        String selPenggunaan = String.valueOf(find(R.id.spnPenggunaan,Spinner.class).getSelectedItem());
        // Usage entries map to "1" to "4"; only TRANSPORTASI and DELIVERY are in the usage list
        // built in onCreate.
        if (selPenggunaan.equalsIgnoreCase("TRANSPORTASI")) {
            con.setData("CON_TYPE", "1");
        } else if (selPenggunaan.equalsIgnoreCase("DELIVERY")) {
            con.setData("CON_TYPE", "2");
        } else if (selPenggunaan.equalsIgnoreCase("FILE")) {
            con.setData("CON_TYPE", "3");
        } else if (selPenggunaan.equalsIgnoreCase("GUDANG")) {
            con.setData("CON_TYPE", "4");
        } else {
            con.setData("CON_TYPE", "");
        }

        // CON_DATE is built by Barcode.comDate3 from the first five characters of
        // Utility.NowDate().
        con.setData("CON_DATE", Barcode.comDate3(Utility.NowDate().substring(0, 5)));

        // The encode and decode round trip gives con the decoded field names that runOnUI reads,
        // NOMOR_KIRIMAN and BARCODE_ENCODE, which are not set directly above.
        String bcon = Barcode.encodeBarcode(con);
        con = Barcode.decodeBarcode(bcon);


        // printNow receives the hidden print view, the record and a RunnableX carrying the record
        // and the row JSON. In runOnUI, getObjects() is read as the record at index 0 and the JSON
        // at index 1, the order in which they were passed.
        LabelPrinter.printNow(this, findViewById(R.id.iPrintCon), con, new RunnableX(con, ball.toJson()) {
            @Override
            public void runOnUI() {
                // CON is cleared and the CON rows deleted before the single BCON row is inserted,
                // so the batch ends as one row whose data holds the old rows' JSON. CDE, CCD and
                // CDD are left as they are.
                setSetting("CON", "");
                XConnection.DBdelete("SMART", "status=? ", new String[]{"CON"});
                Nson zcon = (Nson) getObjects()[0];
                XConnection.DBinsert("SMART",
                        getDBProfile(),
                        getDBSession(),
                        "sync=",
                        "track=" + zcon.getData("NOMOR_KIRIMAN").asString(),
                        "barcode=" + zcon.getData("BARCODE_ENCODE").asString(),
                        "data=" + getObjects()[1],
                        "status=BCON");

                finish();
            }
        });
    }

    /**
     * With no open batch, back uses doubleBackPressed. With one open, confirming with YA deletes
     * the CON rows, clears CON and finishes, while TIDAK has a null listener and leaves the batch
     * as it was.
     */
    @Override
    public void onBackPressed() {
        if (getSetting("CON").equalsIgnoreCase("")) {
            doubleBackPressed();
        } else {
            Messagebox.showDialog(getActivity(), "", "BATAL KONSOLIDASI ?", "YA", "TIDAK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    XConnection.DBdelete("SMART", "status=? ", new String[]{"CON"});
                    setSetting("CON", "");
                    finish();
                }

            }, null);
        }
    }
}
