/*
 * Runs a consolidation screen. A setcon profile barcode fills the shape, product, split and
 * delivery-day lists. A REF barcode opens a consolidation, item barcodes are checked and stored as
 * SMART rows with status CON, and scanning the same REF again closes it. State shared across scans
 * lives in app settings: CON holds the open reference, CDD the saved spinner positions, CDE the
 * first item's decoded barcode, CCD the earliest commitment date and SETCON the profile. Closing
 * opens ConInputBeratActivity, and onActivityResult builds the consolidation record, prints its
 * label and, from the print callback, replaces the CON rows with one BCON row.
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

/**
 * Relies on inherited helpers such as getSetting, setSetting, find and showInfo. Everything that
 * must survive between scans is kept in settings and the SMART table rather than in fields, so a
 * recreated activity can pick up an open consolidation.
 */
public class ConActivity extends AppActivity {

    /**
     * Backing arrays for the spinners; each adapter reads its items from one of these by position.
     * onSettingConScan empties and refills the shape, split, product and day arrays in place, then
     * notifies the matching spinner.
     */
    private Nson spnPenggunaan = Nson.newArray();
    private Nson spnBentuk = Nson.newArray();
    private Nson spnPengelompokan = Nson.newArray();
    private Nson spnProduct = Nson.newArray();
    private Nson spnHariDelivery = Nson.newArray();
    /**
     * Picks which barcode screen the barcode button opens; it starts as false.
     */
    boolean bsetupcon = false;
    /**
     * Request code for ConInputBeratActivity; onActivityResult acts only when this code comes
     * back.
     */
    private int REQUEST_CON_INPUT_BERAT = 12;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_con);
        setTitleUp();


        findViewById(R.id.barcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts the item rows already stored for the open consolidation, so
                // showBarcodeContinue can show how many pieces are in it.
                int count = XConnection.DBquery("SELECT track FROM SMART WHERE status ='CON' ").getData("data").size();
                if (bsetupcon){
                    showBarcodeContinue(count);
                }else{
                    showBarcode();
                }
            }
        });


        // Activity choices are fixed here and are not replaced by a setcon profile. The array is
        // final because the anonymous adapter below reads it.
        final Nson spnAktifitas = Nson.readNson("[ 'BARU',   'ULANG']");
        find(R.id.spnAktifitasCon, Spinner.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(),
                android.R.layout.simple_spinner_item, spnAktifitas.asArray()) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new TextView is built on every call and convertView is ignored, so the closed
                // spinner shows the plain text of the item at this position.
                TextView view = new TextView(getActivity());
                view.setText(spnAktifitas.getData(position).asString());
                return view;
            }

            @Override
            public View getDropDownView(final int position, View convertView, ViewGroup parent) {
                // Dropdown rows are inflated from the activity_pod1_detail_rt layout, and the item
                // text goes into its txtTrack view.
                final View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_pod1_detail_rt);
                TextView txtTrack = (TextView) v.findViewById(R.id.txtTrack);
                txtTrack.setText(spnAktifitas.getData(position).asString());
                return v;
            }
        });
        // Selecting an activity does nothing beyond the spinner's own state; the position is read
        // later when the first item is stored.
        find(R.id.spnAktifitasCon, Spinner.class).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The field is reassigned before its adapter is built, so the adapter's list is this
        // TRANSPORTASI/DELIVERY array.
        spnPenggunaan = Nson.readNson("['TRANSPORTASI','DELIVERY']");
        find(R.id.spnPenggunaan, Spinner.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(),
                android.R.layout.simple_spinner_item, spnPenggunaan.asArray()) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = new TextView(getActivity());
                view.setText(spnPenggunaan.getData(position).asString());
                return view;
            }

            @Override
            public View getDropDownView(final int position, View convertView, ViewGroup parent) {
                final View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_pod1_detail_rt);
                TextView txtTrack = (TextView) v.findViewById(R.id.txtTrack);
                txtTrack.setText(spnPenggunaan.getData(position).asString());

                return v;
            }
        });
        find(R.id.spnPenggunaan, Spinner.class).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        // The shape list starts empty and gets its items only from a setcon profile.
        find(R.id.spnBentukCOn, Spinner.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(),
                android.R.layout.simple_spinner_item, spnBentuk.asArray()) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = new TextView(getActivity());
                view.setText(spnBentuk.getData(position).asString());
                return view;
            }

            @Override
            public View getDropDownView(final int position, View convertView, ViewGroup parent) {
                final View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_pod1_detail_rt);
                TextView txtTrack = (TextView) v.findViewById(R.id.txtTrack);
                txtTrack.setText(spnBentuk.getData(position).asString());

                return v;
            }
        });
        find(R.id.spnBentukCOn, Spinner.class).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The product spinner has no selection listener; its selected item is read directly during
        // validation and when the record is built.
        find(R.id.spnProduct, Spinner.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(),
                android.R.layout.simple_spinner_item, spnProduct.asArray()) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = new TextView(getActivity());
                view.setText(spnProduct.getData(position).asString());
                return view;
            }

            @Override
            public View getDropDownView(final int position, View convertView, ViewGroup parent) {
                final View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_pod1_detail_rt);
                TextView txtTrack = (TextView) v.findViewById(R.id.txtTrack);
                txtTrack.setText(spnProduct.getData(position).asString());

                return v;
            }
        });

        // Delivery-day items also come only from a setcon profile.
        find(R.id.spnHariDelivery, Spinner.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(),
                android.R.layout.simple_spinner_item, spnHariDelivery.asArray()) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = new TextView(getActivity());
                view.setText(spnHariDelivery.getData(position).asString());
                return view;
            }

            @Override
            public View getDropDownView(final int position, View convertView, ViewGroup parent) {
                final View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_pod1_detail_rt);
                TextView txtTrack = (TextView) v.findViewById(R.id.txtTrack);
                txtTrack.setText(spnHariDelivery.getData(position).asString());

                return v;
            }
        });

        find(R.id.spnPenggelompokan, Spinner.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(),
                android.R.layout.simple_spinner_item, spnPengelompokan.asArray()) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = new TextView(getActivity());
                view.setText(spnPengelompokan.getData(position).asString());
                return view;
            }

            @Override
            public View getDropDownView(final int position, View convertView, ViewGroup parent) {
                final View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_pod1_detail_rt);
                TextView txtTrack = (TextView) v.findViewById(R.id.txtTrack);
                txtTrack.setText(spnPengelompokan.getData(position).asString());

                return v;
            }
        });
        // A Spinner also reports a selection when it is first laid out, so this listener runs at
        // start-up as well as on user changes.
        find(R.id.spnPenggelompokan, Spinner.class).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Re-applies the lock when a consolidation is open and refreshes the field
                // backgrounds to match their enabled state.
                requestInvalidate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Shape name and number are typed in upper case and later copied into CON_FORMAT_REMARK
        // and CON_FORMAT_NUMBER.
        setFilterUcase((EditText)findViewById (R.id.txtNamaBentuk ));
        setFilterUcase((EditText)findViewById (R.id.txtNoBentuk ));

        // The print view stays invisible but is still passed to LabelPrinter.printNow when the
        // label is produced.
        findViewById(R.id.iPrintCon).setVisibility(View.INVISIBLE);
        // When a consolidation is already open from an earlier session, its fields are locked and
        // the saved selections are restored.
        conActivate();

        // Every field and label starts hidden; onSettingConScan shows only the shape, product and
        // split ones.
        findViewById(R.id.spnAktifitasCon).setVisibility(View.GONE);
        findViewById(R.id.spnPenggunaan).setVisibility(View.GONE);
        findViewById(R.id.spnBentukCOn).setVisibility(View.GONE);
        findViewById(R.id.txtNoBentuk).setVisibility(View.GONE);
        findViewById(R.id.spnProduct).setVisibility(View.GONE);
        findViewById(R.id.spnHariDelivery).setVisibility(View.GONE);
        findViewById(R.id.spnPenggelompokan).setVisibility(View.GONE);

        findViewById(R.id.lblAktifitasCon).setVisibility(View.GONE);
        findViewById(R.id.lblPenggunaan).setVisibility(View.GONE);
        findViewById(R.id.lblBentukCOn).setVisibility(View.GONE);
        findViewById(R.id.lblNoBentuk).setVisibility(View.GONE);
        findViewById(R.id.lblProduct).setVisibility(View.GONE);
        findViewById(R.id.lblHariDelivery).setVisibility(View.GONE);
        findViewById(R.id.lblPenggelompokan).setVisibility(View.GONE);

        // An open consolidation gets back the lists of the setcon profile it was started with.
        if (!getSetting("CON").equalsIgnoreCase("") && !getSetting("SETCON").equalsIgnoreCase("")) {
            // onSettingConScan ends by calling conActivate again, so the saved positions are
            // applied once more after the lists are refilled.
            onSettingConScan(Nson.readJson(getSetting("SETCON")));
        }
    }

    /**
     * Locks every input so the choices of an open consolidation cannot change after its first
     * item. Backgrounds are left as they are; requestInvalidate updates them.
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
     * Does nothing when no consolidation is open. Otherwise it locks the inputs and restores the
     * spinner positions and text fields saved under CDD when the first item was stored.
     */
    private void conActivate() {

        if (!getSetting("CON").equalsIgnoreCase("")){
            condisableAll();
            // selections were saved under "CDD" on the first scan
            Nson n = Nson.readJson(getSetting("CDD"));

            // If any step here throws, the remaining restores are skipped and the exception is
            // ignored, so the screen opens with whatever was restored before the failure.
            try {
                // Positions were saved as strings and are read back with asInteger.
                find(R.id.spnAktifitasCon, Spinner.class).setSelection( n.getData("AKTIFITAS").asInteger());
                find(R.id.spnPenggunaan, Spinner.class).setSelection( n.getData("PENGGUNAAN").asInteger());

                find(R.id.spnBentukCOn, Spinner.class).setSelection( n.getData("BENTUK").asInteger());

                find(R.id.spnProduct, Spinner.class).setSelection( n.getData("PRODUCT").asInteger());

                find(R.id.spnHariDelivery, Spinner.class).setSelection( n.getData("HARIDELIVERY").asInteger());
                find(R.id.spnPenggelompokan, Spinner.class).setSelection( n.getData("SPLIT").asInteger());

                find (R.id.txtNamaBentuk, EditText.class).setText(n.getData("NAMABENTUK").asString());
                find (R.id.txtNoBentuk, EditText.class).setText(n.getData("NOBENTUK").asString());

            } catch (Exception e) {

            }
        }
    }

    /**
     * Swaps between the normal and the disabled edit-text drawable according to the view's current
     * enabled flag.
     */
    private void requestBackground(View v){
        v.setBackgroundResource(v.isEnabled() ? R.drawable.nfedittext : R.drawable.nfedittextdis);
    }

    /**
     * Order matters: the views are locked first, so the backgrounds chosen next reflect the locked
     * state.
     */
    private void requestInvalidate() {

        if (!getSetting("CON").equalsIgnoreCase("")){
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
     * Handles a setcon profile. It keeps it under "SETCON", loads the choice lists from it and
     * shows only the shape, product and split fields; an open consolidation stays locked.
     */
    public void onSettingConScan(Nson n){
        // Stored so that onCreate can rebuild the lists when the screen reopens with a
        // consolidation in progress.
        setSetting("SETCON", n.toJson());
        String tsplit = n.getData("split").asString();
        String tim = n.getData("exception").asString();
        String orgasp = n.getData("orgasp").asString();
        String destasp = n.getData("destasp").asString();
        Nson fformat = n.getData("format");
        Nson hari = n.getData("day");
        Nson product = n.getData("product");
        String cdate = n.getData("cdate").asString();

        // Each list is cleared and refilled in place, followed by notifyDataSetChanged for its
        // spinner, so the spinners show the new items.
        spnProduct.asArray().clear();
        spnProduct.asArray().addAll(product.asArray());
        notifyDataSetChanged(R.id.spnProduct);

        spnBentuk.asArray().clear();
        spnBentuk.asArray().addAll(fformat.asArray());
        notifyDataSetChanged(R.id.spnBentukCOn);

        spnPengelompokan.asArray().clear();
        // The split list always holds exactly one entry, the profile's split value, so the check
        // at the next enable step keeps the split spinner disabled.
        spnPengelompokan.asArray().addAll(Nson.newArray().addData(tsplit).asArray());
        notifyDataSetChanged(R.id.spnPenggelompokan);

        spnHariDelivery.asArray().clear();
        spnHariDelivery.asArray().addAll(hari.asArray());
        notifyDataSetChanged(R.id.spnHariDelivery);

        // A spinner is enabled only when it offers more than one choice; for example, a format
        // list with one entry leaves the shape fixed.
        find(R.id.spnBentukCOn, Spinner.class).setEnabled(spnBentuk.size() > 1);
        find(R.id.spnPenggelompokan, Spinner.class).setEnabled( spnPengelompokan.size() > 1);
        // Usage is enabled but hidden just below, so its selection stays at its initial position.
        find(R.id.spnPenggunaan, Spinner.class).setEnabled( true);
        find(R.id.spnProduct, Spinner.class).setEnabled(spnProduct.size() > 1);

        find(R.id.spnHariDelivery, Spinner.class).setEnabled(spnHariDelivery.size() > 1);

        // Only shape, product and split, with their labels, become visible; delivery day stays
        // hidden although its list is filled and checked later.
        findViewById(R.id.spnAktifitasCon).setVisibility(View.GONE);
        findViewById(R.id.spnPenggunaan).setVisibility(View.GONE);
        findViewById(R.id.spnBentukCOn).setVisibility(View.VISIBLE);
        findViewById(R.id.txtNoBentuk).setVisibility(View.GONE);
        findViewById(R.id.spnProduct).setVisibility(View.VISIBLE);
        findViewById(R.id.spnHariDelivery).setVisibility(View.GONE);
        findViewById(R.id.spnPenggelompokan).setVisibility(View.VISIBLE);

        findViewById(R.id.lblAktifitasCon).setVisibility(View.GONE);
        findViewById(R.id.lblPenggunaan).setVisibility(View.GONE);
        findViewById(R.id.lblBentukCOn).setVisibility(View.VISIBLE);
        findViewById(R.id.lblNoBentuk).setVisibility(View.GONE);
        findViewById(R.id.lblProduct).setVisibility(View.VISIBLE);
        findViewById(R.id.lblHariDelivery).setVisibility(View.GONE);
        findViewById(R.id.lblPenggelompokan).setVisibility(View.VISIBLE);
        // Locks everything again and restores the saved selections if a consolidation is open,
        // overriding the enable states set above.
        conActivate();
    }


    /**
     * Routes each scan. Profile barcodes update printer settings or the setcon lists, REF barcodes
     * open or close a consolidation, and item barcodes fall through to the duplicate, split,
     * shape, product and day checks before being stored.
     */
    @Override
    public void onReceiveBarcode(String barcode, String format) {

        Nson n = Barcode.decodeBarcode(barcode);
        // NOMOR_KIRIMAN is used both as the REF number when opening or closing and as the track of
        // a stored item.
        String con = n.getData("NOMOR_KIRIMAN").asString();

        // These barcodes are accepted only while a consolidation is open; when one is open they
        // continue to the item checks below.
        if(Barcode.isMyBarcode(n)) {
            if (getSetting("CON").equalsIgnoreCase("")) {
                showInfo("BARCODE HARUS DIBUKA DG REF");
                return;
            }
        }else if(Barcode.isMyProfile(n)) {
            // Printer server and name from a profile are kept for label printing, whatever kind of
            // profile it is.
            if (n.containsKey("printserver")) {
                setSetting("printserver", n.getData("printserver").asString());
            }
            if (n.containsKey("printname")) {
                setSetting("printname", n.getData("printname").asString());
            }
            if (n.getData("nfid").asString().equalsIgnoreCase("setcon")) {
                onSettingConScan(n);
                return;
            }
            // A profile scan never stores an item, whether or not it was a setcon profile.
            return;
        } else if(!Barcode.isBarcodeCON(n)) {

                // Any barcode that is neither a CON item nor a REF is rejected with a format
                // message.
                if (Barcode.isBarcodeREF(n)) {

                 if(getSetting("CON").equalsIgnoreCase("")) {

                        // The first REF scanned opens the consolidation by saving its number under
                        // CON; no item is stored for it.
                        setSetting("CON",con);

                        requestInvalidate();
                        return;

                    } else {

                     // Scanning the open REF a second time closes the consolidation and moves on
                     // to weight entry.
                     if(getSetting("CON").equalsIgnoreCase(con)) {

                         sendBarcodeFinish();

                         // Adds up BERAT_CHARGES of every stored item; column 1 of each row is the
                         // encoded barcode.
                         long berat = 0;
                         Nson ball = XConnection.DBquery("SELECT track, barcode FROM SMART WHERE status ='CON' ");
                         for (int i=0;i<ball.getData("data").size();i++){
                             Nson b = Barcode.decodeBarcode(ball.getData("data").getData(i).getData(1).asString());
                             berat +=b.getData("BERAT_CHARGES").asLong();
                         }

                         Intent intent = new Intent(getActivity(), ConInputBeratActivity.class);
                         // The consolidation number is derived from the REF number and sent as
                         // both track and barcode.
                         String ncon = Barcode.getNumberConFromRef(con);
                         intent.putExtra("track",ncon);
                         intent.putExtra("barcode",ncon);

                         String bentuk = String.valueOf(find(R.id.spnBentukCOn, Spinner.class).getSelectedItem());
                         // For KARUNG and KANTONG PLASTIK no summed weight is passed to the weight
                         // screen.
                         if(!bentuk.equalsIgnoreCase("KARUNG")&&!bentuk.equalsIgnoreCase("KANTONG PLASTIK")) {
                             intent.putExtra("berat", berat);
                         }
                         startActivityForResult(intent, REQUEST_CON_INPUT_BERAT);

                         return;
                     } else {
                         // A REF that differs from the open one is refused while a consolidation
                         // is in progress.
                         showInfo("BARCODE TIDAK BOLEH REF");
                         return;
                     }
                 }
                } else {
                    showInfo("BARCODE FORMAT SALAH");
                    return;
                }
            } else {
                // Items scanned before any REF are refused.
                if (getSetting("CON").equalsIgnoreCase("")) {
                    showInfo("BARCODE HARUS DIBUKA DG REF");
                    return;
                }
            }

        // The count of stored items feeds the first-item test and the counter. Single quotes in
        // the number are doubled so it fits inside the SQL string literal.
        int count = XConnection.DBquery("SELECT track FROM SMART WHERE status ='CON' ").getData("data").size();
        Nson ncon = XConnection.DBquery("SELECT track FROM SMART WHERE status ='CON' "+
                "AND track ='"+con.replace("'", "''")+"'");
        if(ncon.getData("data").size()>=1){
            // A duplicate still refreshes the counter before the scan is refused.
            sendBarcodeCount(count);
            showInfo("BARCODE SUDAH ADA");
            return;
        }

        // The first item fixes the consolidation: its commitment date seeds CCD, its whole decoded
        // barcode is kept under CDE, and the current selections are saved under CDD.
        if(count==0){
            setSetting("CCD",n.getData("TANGGAL_KOMITMENT").asString());
            setSetting("CDE", n.toJson());

            Nson nson = Nson.newObject();
            // Positions are stored as strings; conActivate reads them back as integers.
            nson.setData("AKTIFITAS",String.valueOf(find(R.id.spnAktifitasCon, Spinner.class).getSelectedItemPosition()));
            nson.setData("PENGGUNAAN",String.valueOf(find(R.id.spnPenggunaan, Spinner.class).getSelectedItemPosition()));
            nson.setData("BENTUK",String.valueOf(find(R.id.spnBentukCOn, Spinner.class).getSelectedItemPosition()));
            nson.setData("NAMABENTUK",find(R.id.txtNamaBentuk, EditText.class).getText().toString());
            nson.setData("NOBENTUK",find(R.id.txtNoBentuk, EditText.class).getText().toString());
            nson.setData("PRODUCT",String.valueOf(find(R.id.spnProduct, Spinner.class).getSelectedItemPosition()));
            nson.setData("HARIDELIVERY",String.valueOf(find(R.id.spnHariDelivery, Spinner.class).getSelectedItemPosition()));
            nson.setData("SPLIT",String.valueOf(find(R.id.spnPenggelompokan, Spinner.class).getSelectedItemPosition()));
            setSetting("CDD", nson.toJson());

            // After the first item, no selection can change until the consolidation is closed or
            // cancelled.
            condisableAll();
        }else{
            // Later items must match the first item saved in CDE on the field chosen by the split.
            String split = String.valueOf(find(R.id.spnPenggelompokan, Spinner.class).getSelectedItem());
            Nson xF = Nson.readJson(getSetting("CDE"));

            if(split.equalsIgnoreCase("ASP")){

                // ASP compares ROUTING_CODE from index 4 to the end, and DES compares only indexes
                // 4 to 6. substring throws if a code is shorter than the start or end index used.
                String des = n.getData("ROUTING_CODE").asString().substring(4);
                String fd = xF.getData("ROUTING_CODE").asString().substring(4);
                if (!des.equalsIgnoreCase(fd)){
                    showInfo("SPLIT TIDAK COCOK" );
                    return;
                }
            }else if(split.equalsIgnoreCase("DES")){
                String des = n.getData("ROUTING_CODE").asString().substring(4,7);
                String fd = xF.getData("ROUTING_CODE").asString().substring(4,7);
                if (!des.equalsIgnoreCase(fd)){
                    showInfo("SPLIT TIDAK COCOK" );
                    return;
                }

            }else if(split.equalsIgnoreCase("CEN")){
                // CEN compares the central code and REG the regional code, ignoring case.
                String des = n.getData("KODE_CENTRAL").asString();
                String fd = xF.getData("KODE_CENTRAL").asString();
                if (!des.equalsIgnoreCase(fd)){
                    showInfo("SPLIT TIDAK COCOK" );
                    return;
                }

            }else if(split.equalsIgnoreCase("REG")){
                String des = n.getData("KODE_REGIONAL").asString();
                String fd = xF.getData("KODE_REGIONAL").asString();
                if (!des.equalsIgnoreCase(fd)){
                    showInfo("SPLIT TIDAK COCOK" );
                    return;
                }

            }else if(split.equalsIgnoreCase("BYP")){

            }
            
        }

        String bentuk = String.valueOf(find(R.id.spnBentukCOn, Spinner.class).getSelectedItem());
        // Stored weights are divided by 10 before comparison with the limits in the messages. For
        // example, 2950 stored plus 60 scanned is 3010, which divides to 301 and is over 300, so
        // the scan is refused.
        if(bentuk.equalsIgnoreCase("SMU")){ //  MAX 300 KG, 20 PCS
            // getBeratAll covers only the rows already stored, so the piece being scanned is added
            // to the total.
            Nson nall = getBeratAll();
            if((nall.getData("berat").asDouble() + n.getData("BERAT_CHARGES").asDouble())/10>300) {
                showInfo("BERAT MAX 300 KG");
                return;
            }
            // The count excludes the item being scanned, so with 20 rows stored the scan is
            // refused and a SMU shape holds at most 20 items.
            if(nall.getData("count").asLong()>=20) {
                showInfo("JUMLAH MAX 20 PCS");
                return;
            }

        } else if(bentuk.equalsIgnoreCase("ULD")){//  MAX 50 KG
            // ULD limits only the weight of each piece, with no total or count limit.
            if((n.getData("BERAT_CHARGES").asDouble()/10)>50) {
                showInfo("BERAT PER PCS MAX 50 KG");
                return;
            }
        }else if(bentuk.equalsIgnoreCase("PALLET")){//  MAX 1000 KG
            // PALLET applies the same count rule as SMU with a total limit of 1000 after dividing
            // by 10.
            Nson nall = getBeratAll();
            if((nall.getData("berat").asDouble() + n.getData("BERAT_CHARGES").asDouble())/10>1000) {
                showInfo("BERAT MAX 1000 KG");
                return;
            }
            if(nall.getData("count").asLong()>=20) {
                showInfo("JUMLAH MAX 20 PCS");
                return;
            }

        } else if(bentuk.equalsIgnoreCase("KARUNG")){
            // Two limits apply here: the piece may weigh at most 20 after dividing by 10, and the
            // stored total with it at most 40.
            if((n.getData("BERAT_CHARGES").asDouble()/10)>20) {
                showInfo("BERAT PER PCS MAX 20 KG");
                return;
            }
            Nson nall = getBeratAll();
            if((nall.getData("berat").asDouble() + n.getData("BERAT_CHARGES").asDouble())/10>40) {
                showInfo("BERAT MAX 40 KG");
                return;
            }
            // With 1000 rows stored the scan is refused.
            if(nall.getData("count").asLong()>=1000) {
                showInfo("JUMLAH MAX 1000 PCS");
                return;
            }
        }
        else if(bentuk.equalsIgnoreCase("KANTONG PLASTIK")){
            // KANTONG PLASTIK allows at most 3 per piece and 30 in total, each after dividing by
            // 10.
            if((n.getData("BERAT_CHARGES").asDouble()/10)>3) {
                showInfo("BERAT PER PCS MAX 3 KG");
                return;
            }
            Nson nall = getBeratAll();
            if((nall.getData("berat").asDouble() + n.getData("BERAT_CHARGES").asDouble())/10>30) {
                showInfo("BERAT MAX 30 KG");
                return;
            }
            if(nall.getData("count").asLong()>=1000) {
                showInfo("JUMLAH MAX 1000 PCS");
                return;
            }
        }

        // Product and delivery-day rules apply only to these two shapes.
        if(bentuk.equalsIgnoreCase("KARUNG")||bentuk.equalsIgnoreCase("KANTONG PLASTIK")) {
            String product = String.valueOf(find(R.id.spnProduct, Spinner.class).getSelectedItem());
            // The item's PRODUK value is turned into a product name and looked up in a list of
            // allowed names.
            String bpro = Barcode.productName(n.getData("PRODUK").asString());
            if (product.equalsIgnoreCase("ONE") || product.equalsIgnoreCase("NEX") || product.equalsIgnoreCase("CFT")) {
                // The check is a substring test on a comma-separated string. For example, a
                // selected ONE, NEX or CFT accepts any of the seven names, while a selected REG
                // accepts only REG, ECO or EFT.
                if (!"ONE,NEX,TDX,REG,ECO,CFT,EFT".contains(bpro)) {
                    showInfo("PRODUCT TIDAK COCOK");
                    return;
                }
            } else if (product.equalsIgnoreCase("TDX")) {
                // The brackets are part of the literal and take part in the substring test like
                // any other characters.
                if (!"[TDX,REG,ECO,EFT]".contains(bpro)) {
                    showInfo("PRODUCT TIDAK COCOK");
                    return;
                }
            } else if (product.equalsIgnoreCase("REG")) {
                if (!"[REG,ECO,EFT]".contains(bpro)) {
                    showInfo("PRODUCT TIDAK COCOK");
                    return;
                }
            } else if (product.equalsIgnoreCase("ECO") || product.equalsIgnoreCase("EFT")) {
                if (!"ECO,EFT".contains(bpro)) {
                    showInfo("PRODUCT TIDAK COCOK");
                    return;
                }
            } else {
                // Any other product selection, including none, refuses the item.
                showInfo("PRODUCT TIDAK COCOK");
                return;

            }

            // Hari kerja = SENIN - JUMAT, SABTU, MINGGU, LIBUR
            String day = String.valueOf(find(R.id.spnHariDelivery, Spinner.class).getSelectedItem());
            // The item's weekday is taken from its commitment date and compared with short day
            // names.
            String bday = Barcode.getDayName(n.getData("TANGGAL_KOMITMENT").asString());
            if (day.equalsIgnoreCase("HARI KERJA")) {
                if (!"SEN,SEL,RAB,KAM,JUM".contains(bday)) {
                    showInfo("HARI DELIVERY TIDAK COCOK");
                    return;
                }
            } else if (day.equalsIgnoreCase("SABTU")) {
                // SABTU accepts items whose commitment falls on Saturday or Sunday; MINGGU accepts
                // only Sunday.
                if (!"MIN,SAB".contains(bday)) {
                    showInfo("HARI DELIVERY TIDAK COCOK");
                    return;
                }
            } else if (day.equalsIgnoreCase("MINGGU")) {
                if (!"MIN".contains(bday)) {
                    showInfo("HARI DELIVERY TIDAK COCOK");
                    return;
                }
            } else if (day.equalsIgnoreCase("LIBUR")) {
            } else {
                // LIBUR accepts any day; any other selection, including an empty list, refuses the
                // item.
                showInfo("HARI DELIVERY TIDAK COCOK");
                return;
            }
        }

        // Keeps CCD at the earliest commitment date seen. For example, a stored later date is
        // replaced when an item with an earlier date arrives.
        if(Barcode.getDayCalendar(getSetting("CCD")).getTimeInMillis()>Barcode.getDayCalendar(n.getData("TANGGAL_KOMITMENT").asString()).getTimeInMillis()){
            setSetting("CCD",n.getData("TANGGAL_KOMITMENT").asString());
        }

        // The item is stored unsynced with status CON, which every count, weight and cleanup query
        // filters on.
        XConnection.DBinsert("SMART", getDBProfile(), getDBSession(), "sync=NO","track="+con,"barcode="+n.getData("BARCODE_ENCODE").asString(),"status=CON");

        // The counter shows the new total, including this item.
        sendBarcodeCount(count+1);
    }

    /**
     * Returns the summed BERAT_CHARGES (each read as a long, undivided) and the number of CON
     * rows. Callers compare these against the shape limits before adding the scanned item.
     */
    private  Nson getBeratAll(){
        long berat = 0;
        Nson nall = XConnection.DBquery("SELECT track, barcode FROM SMART WHERE status ='CON' ");
        for (int i=0;i<nall.getData("data").size();i++){
            Nson b = Barcode.decodeBarcode(nall.getData("data").getData(i).getData(1).asString());
            berat +=b.getData("BERAT_CHARGES").asLong();
        }

        Nson r = Nson.newObject();
        r.setData("berat",berat);
        r.setData("count",nall.getData("data").size());
        return r;
    }

    /**
     * Builds and prints the consolidation only after the weight screen returns OK; any other
     * result leaves the consolidation open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode== REQUEST_CON_INPUT_BERAT) {
            if(resultCode==RESULT_OK) {
                // The consolidation number is derived from the open REF, the same way as when the
                // weight screen was started.
                String ncon =Barcode.getNumberConFromRef(getSetting("CON"));

                Nson nall = getBeratAll();
                // The item rows are read before printing because they are deleted in the print
                // callback; their JSON travels with the callback and is stored in the BCON row.
                Nson ball = XConnection.DBquery("SELECT track, barcode FROM SMART WHERE status ='CON' ");

                Nson nCDE = Nson.readJson(getSetting("CDE"));

                Nson con = Nson.newObject();
                con.setData("CON_NUMBER", ncon);
                // Origin comes from the current session's xorigin value.
                con.setData("CON_ORIGIN",AppApplication.getInstance().getSession().getData("xorigin").asString());
                con.setData("CON_MAX_COM_DATE_SHIPMENT", getSetting("CCD"));
                con.setData("CON_TOTAL_PCS", nall.getData("count").asLong());
                // Actual weight is whatever the weight screen returned; charges weight is the
                // undivided sum of the stored items.
                con.setData("CON_TOTAL_ACTUAL_WEIGHT",getIntentStringExtra(data,"berat"));
                con.setData("CON_TOTAL_CHARGES_WEIGHT",nall.getData("berat").asLong());
                con.setData("CON_FORMAT_REMARK",find (R.id.txtNamaBentuk, EditText.class).getText().toString());
                con.setData("CON_FORMAT_NUMBER",find (R.id.txtNoBentuk, EditText.class).getText().toString());

                // Central and regional codes are those of the first item saved in CDE.
                con.setData("CON_CENTRAL_KODE", nCDE.getData("KODE_CENTRAL").asString());
                con.setData("CON_REGIONAL_KODE", nCDE.getData("KODE_REGIONAL").asString());


                String product = String.valueOf(find(R.id.spnProduct, Spinner.class).getSelectedItem());
                // An empty product selection gives an empty product code rather than a lookup.
                if (!product.equalsIgnoreCase("")) {
                    con.setData("CON_PRODUCT_CODE", Barcode.productCode(product));
                } else{
                    con.setData("CON_PRODUCT_CODE","");
                }
                /* CON_FORMAT_TYPE >> 1.TRUCK , 2.SMU , 3.ULD , 4.PALLET, 5.KARUNG, 6.KANTONG PLASTIK, 7.LANTAI, 8.RAK, 9.HLP, 10.FOLDER
                 */
                String bentukFormatType = String.valueOf(find(R.id.spnBentukCOn, Spinner.class).getSelectedItem());
                if (bentukFormatType.equalsIgnoreCase("TRUCK")){
                    con.setData("CON_FORMAT_TYPE", "1");
                }else if(bentukFormatType.equalsIgnoreCase("SMU")){
                    con.setData("CON_FORMAT_TYPE", "2");
                }else if(bentukFormatType.equalsIgnoreCase("ULD")){
                    con.setData("CON_FORMAT_TYPE", "3");
                }else if(bentukFormatType.equalsIgnoreCase("PALLET")){
                    con.setData("CON_FORMAT_TYPE", "4");
                }else if(bentukFormatType.equalsIgnoreCase("KARUNG")){
                    con.setData("CON_FORMAT_TYPE", "5");
                }
                else if(bentukFormatType.equalsIgnoreCase("KANTONG PLASTIK")){
                    con.setData("CON_FORMAT_TYPE", "6");
                }
                else if(bentukFormatType.equalsIgnoreCase("LANTAI")){
                    con.setData("CON_FORMAT_TYPE", "7");
                }else if(bentukFormatType.equalsIgnoreCase("RAK")){
                    con.setData("CON_FORMAT_TYPE", "8");
                }else if(bentukFormatType.equalsIgnoreCase("HLP")){
                    con.setData("CON_FORMAT_TYPE", "9");
                }else if(bentukFormatType.equalsIgnoreCase("FOLDER")){
                    con.setData("CON_FORMAT_TYPE", "10");
                }else{
                    con.setData("CON_FORMAT_TYPE", "");
                }

                /*
                1.ASP , 2.DES, 3.CEN, 4.REG, 5. BYPASS
                 */
                String splitPengelompokan = String.valueOf(find(R.id.spnPenggelompokan, Spinner.class).getSelectedItem());
                // Start with an empty split type so an unknown split still produces the key.
                con.setData("CON_SPLIT_TYPE", "");

                if (splitPengelompokan.equalsIgnoreCase("ASP")){
                    con.setData("CON_SPLIT_TYPE", "1");

                    // ASP keeps the first item's full routing code.
                    con.setData("CON_ROUTING_CODE",nCDE.getData("ROUTING_CODE").asString());

                }else if(splitPengelompokan.equalsIgnoreCase("DES")){
                    con.setData("CON_SPLIT_TYPE", "2");
                    // DES keeps the first 7 characters and appends A; a routing code ABCDEFGHIJ
                    // becomes ABCDEFGA.
                    con.setData("CON_ROUTING_CODE",nCDE.getData("ROUTING_CODE").asString().substring(0,7)+"A");

                }else if(splitPengelompokan.equalsIgnoreCase("CEN")){
                    con.setData("CON_SPLIT_TYPE", "3");
                    // CEN joins the first 4 characters, the central code and A.
                    con.setData("CON_ROUTING_CODE",nCDE.getData("ROUTING_CODE").asString().substring(0,4)+nCDE.getData("KODE_CENTRAL").asString()+"A");

                }else if(splitPengelompokan.equalsIgnoreCase("REG")){
                    con.setData("CON_SPLIT_TYPE", "4");
                    con.setData("CON_ROUTING_CODE",nCDE.getData("ROUTING_CODE").asString().substring(0,4)+nCDE.getData("KODE_REGIONAL").asString()+"A");

                }else if(splitPengelompokan.equalsIgnoreCase("BYP")){
                    con.setData("CON_SPLIT_TYPE", "5");
                    // BYP builds the same routing code as REG and differs only in split type 5.
                    con.setData("CON_ROUTING_CODE",nCDE.getData("ROUTING_CODE").asString().substring(0,4)+nCDE.getData("KODE_REGIONAL").asString()+"A");
                }else {
                    con.setData("CON_SPLIT_TYPE", "");
                    con.setData("CON_ROUTING_CODE","");
                }

                /*
                 * CON_DELIVERY_DAY_TYPE >> 1.HARIKERJA, 2.SABTU, 3.MINGGU, 4.LIBUR
                 * */
                String deliveryday = String.valueOf(find(R.id.spnHariDelivery, Spinner.class).getSelectedItem());
                if (deliveryday.equalsIgnoreCase("HARI KERJA")){
                    con.setData("CON_DELIVERY_DAY_TYPE", "1");
                }else if(deliveryday.equalsIgnoreCase("SABTU")){
                    con.setData("CON_DELIVERY_DAY_TYPE", "2");
                }else if(deliveryday.equalsIgnoreCase("MINGGU")){
                    con.setData("CON_DELIVERY_DAY_TYPE", "3");
                }else if(deliveryday.equalsIgnoreCase("LIBUR")){
                    con.setData("CON_DELIVERY_DAY_TYPE", "4");
                }else {
                    con.setData("CON_DELIVERY_DAY_TYPE", "");
                }


                String typePenggunaan = String.valueOf(find(R.id.spnPenggunaan, Spinner.class).getSelectedItem());
                /* CON_TYPE >> 1.TRANSPORTASI / 2.DELIVERY / 3.FILE / 4.GUDANG */
                if (typePenggunaan.equalsIgnoreCase("TRANSPORTASI")){
                    con.setData("CON_TYPE", "1");
                }else if(typePenggunaan.equalsIgnoreCase("DELIVERY")){
                    con.setData("CON_TYPE", "2");
                }else if(typePenggunaan.equalsIgnoreCase("FILE")){
                    con.setData("CON_TYPE", "3");
                }else if(typePenggunaan.equalsIgnoreCase("GUDANG")){
                    con.setData("CON_TYPE", "4");
                }else {
                    con.setData("CON_TYPE", "");
                }


                // The first five characters of the current date text are converted by comDate3
                // into CON_DATE.
                con.setData("CON_DATE", Barcode.comDate3(Utility.NowDate().substring(0,5)));

                // From here on, the label and the BCON row use the value read back from bcon, not the
                // map filled above. NOMOR_KIRIMAN and BARCODE_ENCODE are read from it.
                String bcon = Barcode.encodeBarcode(con);
                con = Barcode.decodeBarcode(bcon);

                // The callback receives the decoded record and the item rows as its objects, in
                // that order, and performs the cleanup after printing.
                LabelPrinter.printNow(this, findViewById(R.id.iPrintCon),con,new RunnableX(con, ball.toJson()){

                    @Override
                    public void runOnUI() {
                        // Clearing CON first closes the consolidation, so later scans need a new
                        // REF.
                        setSetting("CON","");

                        // All CON item rows are removed and replaced by one BCON row for the whole
                        // consolidation.
                        XConnection.DBdelete("SMART", "status=? ",new String[]{"CON"});
                        Nson zcon =(Nson) getObjects()[0];
                        // The BCON row stores the consolidation number, its encoded barcode and,
                        // in data, the JSON of the item rows captured before deletion.
                        XConnection.DBinsert("SMART", getDBProfile(), getDBSession(),"sync=","track="+zcon.getData("NOMOR_KIRIMAN").asString(),"barcode="+zcon.getData("BARCODE_ENCODE").asString(),"data="+getObjects()[1],"status=BCON");

                        finish();
                    }
                });


            }
        }

    }

    @Override
    public void onBackPressed() {
        // With no consolidation open, the normal double-back exit applies.
        if (getSetting("CON").equalsIgnoreCase("")) {
            doubleBackPressed();
        } else {
            // Confirming with YA discards every stored item row, clears CON and closes the screen;
            // TIDAK has no listener and leaves everything as it was.
            Messagebox.showDialog(getActivity(), "", "BATAL KONSOLIDASI ?", "YA", "TIDAK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    XConnection.DBdelete("SMART", "status=? ", new String[]{"CON"});
                    setSetting("CON","");
                    ConActivity.this.finish();
                }
            }, null);
        }
    }
}
