/*
 * Lets the user revise a shipment's charged weight and the shipping fee that follows from it, then
 * sends the revision to the server. onCreate decodes the barcode extra into the original weight
 * and fee and wires text watchers so that length, width or height edits recompute the volume, and
 * weight or volume edits recompute the revised fee. The save button either posts the revision or,
 * when no revised weight was typed, posts a no-revision request through resulCancel. Both paths
 * store the server's CASH value per track in the LISTCASH setting and return track and barcode to
 * the caller with RESULT_OK.
 */
package com.solrorel.toms.pup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.solrorel.InternetX;
import com.solrorel.nikita.utility.Messagebox;
import com.solrorel.nikita.utility.RunnableX;
import com.solrorel.nikita.utility.Utility;
import com.solrorel.nikita.utility.UtilityAndroid;
import com.solrorel.toms.R;
import com.solrorel.toms.app.AppActivity;
import com.solrorel.toms.app.AppApplication;
import com.solrorel.toms.utility.Barcode;
import com.smart.data.Nson;

import java.util.Map;

public class PUP_Revisi_BeratActivity extends AppActivity {
    /**
     * Original fee and charge weight read from the barcode; berat keeps the barcode's scale, which
     * is ten times the weight shown in txtBerat.
     */
    long ongkir = 0;
    double berat = 0;
    /**
     * Becomes true after any weight or dimension edit, so that onBackPressed asks for a double
     * back press instead of closing at once.
     */
    boolean donback=false;
    String currTrack= "";

    /**
     * Returns the intent extra, or an empty string when there is no intent or no such extra, so
     * callers never receive null.
     */
    public String getStringExtra(String key){
        return  (getIntent()!=null && getIntent().getStringExtra(key)!=null)?getIntent().getStringExtra(key):"";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pup_revisiberat);
        if (getIntent() != null) {
           currTrack = getStringExtra("track");
            // String.valueOf turns a missing extra into the text "null" rather than null before it
            // is decoded.
            String barcode = String.valueOf(getIntent().getStringExtra("barcode"));

            Nson nson = Barcode.decodeBarcode(barcode);
            ongkir = nson.getData("ONGKIR_BBM_BERAT").asLong();
            berat = nson.getData("BERAT_CHARGES").asDouble();
            ((EditText) findViewById(R.id.txtBerat)).setText(Utility.formatCurrency(String.valueOf(berat /10)));
            ((EditText) findViewById(R.id.txtOngkir)).setText(Utility.formatCurrency(ongkir));
            ((EditText) findViewById(R.id.txtBeratRevisi)).addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each change to the revised weight recomputes the revised fee.
                    calculate();

                }
            });


            ((EditText) findViewById(R.id.txtVolume)).addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // txtVolume is also written by calVolume, so dimension edits reach calculate
                    // through this watcher as well.
                    calculate();

                }
            });


            // One watcher is shared by the three dimension fields, so any of them recomputes the
            // volume.
            TextWatcher textWatcher= new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    calVolume();

                }
            };
            ((EditText) findViewById(R.id.txtPanjang)).addTextChangedListener(textWatcher);
            ((EditText) findViewById(R.id.txtLebar)).addTextChangedListener(textWatcher);
            ((EditText) findViewById(R.id.txtTinggi)).addTextChangedListener(textWatcher);

        }
        setTitleUp("REVISI BERAT");

        findViewById(R.id.fabSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The weight used is the larger of the typed weight and the volume weight; on a
                // tie the volume is used, as in calculate.
                final double beratAwal = Utility.getDouble(((EditText) findViewById(R.id.txtBerat)).getText().toString());
                final double beratRevisi = Utility.getDouble(((EditText) findViewById(R.id.txtBeratRevisi)).getText().toString());
                double volumes = Utility.getDouble(((EditText) findViewById(R.id.txtVolume)).getText().toString());
                double revisi = beratRevisi;

                if(beratRevisi>volumes){
                    revisi=beratRevisi;
                }else{
                    revisi=volumes;
                }

                final double finalRevisi=revisi;
                // An empty revised-weight field means no revision, so the no-revision request is
                // sent instead of a new weight.
                if(((EditText) findViewById(R.id.txtBeratRevisi)).getText().toString().equalsIgnoreCase("")){
                    resulCancel();
                }else {


                    // The revised fee comes from the tag that calculate stores unrounded, not from
                    // the rounded text shown in txtOngkirRevisi.
                    final long revisiOngkir = Utility.getLong(String.valueOf(find(R.id.txtOngkirRevisi, EditText.class).getTag()));

                    Messagebox.showDialog(getActivity(), "REVISI BERAT", "TRANSAKSI REVISI BERAT ?", "YA", "TIDAK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // run() performs the HTTP post off the UI thread and keeps the parsed
                            // reply with setResult; runOnUI() then reads it with getResult to
                            // update the screen.
                            Messagebox.showProsesBar(getActivity(), new RunnableX() {
                                @Override
                                public void run() {

                                    Map<String, String> args = AppApplication.getInstance().getArgsData();
                                    Nson data = Nson.newObject();
                                    // The chosen weight is multiplied by 10 to match the scale of
                                    // BERAT_CHARGES; the raw typed weight, volume and shown
                                    // original weight are sent alongside it.
                                    data.setData("revisiberat", finalRevisi * 10);
                                    data.setData("revisiongkir", revisiOngkir);
                                    data.setData("track", getStringExtra("track"));
                                    data.setData("revisi",beratRevisi);
                                    data.setData("volume",volumes);
                                    data.setData("berat",beratAwal);
                                    // The revision is sent as one JSON string under xstreamdata,
                                    // added to the shared argument map from the application.
                                    args.put("xstreamdata", data.toJson());
                                    String res = InternetX.postHttpConnection(AppApplication.getInstance().getServerUrl("most.mostrevisi"), args);

                                    setResult(Nson.readJson(res));
                                }

                                @Override
                                public void runOnUI() {
                                    final Nson nson = (Nson) getResult();
                                    // Only a STATUS of OK proceeds; any other reply shows the
                                    // ERROR text and leaves the screen open.
                                    if (nson.getData("STATUS").asString().equals("OK")) {
                                        final String msg = nson.getData("NOTIF").asString();
                                        Messagebox.showDialog(getActivity(), "Informasi", msg, "OK", "Batal", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                String track = getStringExtra("track");
                                                String barcode = getStringExtra("barcode");
                                                Nson data = Nson.newObject();
                                                data.setData("revisiberat", finalRevisi * 10);
                                                data.setData("revisiongkir", revisiOngkir);
                                                Intent intent = new Intent();
                                                intent.putExtra("track", track);
                                                intent.putExtra("barcode", barcode);

                                                data.setData("CASH", nson.getData("CASH").asString());
                                                // The data extra holding the revised weight and fee
                                                // is added only when the chosen weight differs from
                                                // the original, so the caller sees no data extra
                                                // when the weight is unchanged.
                                                if (!(finalRevisi == beratAwal)) {
                                                    intent.putExtra("data", data.toJson());
                                                }

                                                // LISTCASH is a JSON object in settings keyed by
                                                // track; a stored value that is not an object is
                                                // replaced by an empty one before this track's CASH
                                                // is written.
                                                Nson listCash = Nson.readNson(UtilityAndroid.getSetting(getActivity(), "LISTCASH", ""));
                                                if (!listCash.isNsonObject()) {
                                                    listCash = Nson.newObject();
                                                }
                                                listCash.setData(track, nson.getData("CASH").asDouble());
                                                UtilityAndroid.setSetting(getActivity(), "LISTCASH", listCash.toJson());

                                                getActivity().setResult(Activity.RESULT_OK, intent);
                                                finish();

                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();

                                            }
                                        });
                                    } else {
                                        Messagebox.showInfo(getActivity(), nson.getData("ERROR").asString());
                                    }
                                }
                            });

                        }
                    }, null);

                }
            }
        });


    }

    /**
     * Recomputes the revised fee in proportion to the weight, taking the larger of the typed
     * weight and the volume; for example a fee of 20000 for 2 kg revised to 3 kg gives 20000 × 3 /
     * 2 = 30000.
     */
    public void calculate(){
        final double beratAwal = Utility.getDouble(((EditText) findViewById(R.id.txtBerat)).getText().toString());
        final double beratRevisi = Utility.getDouble(((EditText) findViewById(R.id.txtBeratRevisi)).getText().toString());
        double volumes = Utility.getDouble(((EditText) findViewById(R.id.txtVolume)).getText().toString());
        double revisi = beratRevisi;

        if(beratRevisi>volumes){
            revisi=beratRevisi;
        }else{
            revisi=volumes;
        }

        // Runs only when the barcode charge weight is at least 1.
        if (getIntent() != null  && berat >= 1) {
            double ongkirrev = (ongkir * revisi) / beratAwal;
            ((EditText) findViewById(R.id.txtOngkirRevisi)).setTag(String.valueOf(ongkirrev));
            ((EditText) findViewById(R.id.txtOngkirRevisi)).setText(Utility.formatCurrency(String.valueOf(Math.round(ongkirrev))));
        }
        donback=true;
    }

    /**
     * Computes volume weight as length × width × height / 6000 with long integer division, so
     * fractions are dropped: 50 × 40 × 30 = 60000 gives 10, while 20 × 20 × 20 = 8000 gives 1.
     */
    public void calVolume(){
        long p= Utility.getLong(((EditText) findViewById(R.id.txtPanjang)).getText().toString());
        long l= Utility.getLong(((EditText) findViewById(R.id.txtLebar)).getText().toString());
        long t= Utility.getLong(((EditText) findViewById(R.id.txtTinggi)).getText().toString());
        ((EditText) findViewById(R.id.txtVolume)).setText(String.valueOf(((p*l*t)/6000)));
        donback=true;
    }

    /**
     * Same result as getStringExtra: the intent extra, or an empty string when it is missing.
     */
    private String getValue(String ket){
      return  (getIntent()!=null && getIntent().getStringExtra(ket)!=null)?getIntent().getStringExtra(ket):"";
    }

    @Override
    public void onBackPressed() {

        // Once the user has edited a value, leaving needs doubleBackPressed; an untouched screen
        // closes on the first press.
        if(donback){
            doubleBackPressed();
        }else{
            finish();
        }

    }

    /**
     * Tells the server that the weight is not revised: xnorevisi is set to true and the revision,
     * volume and weight fields are sent empty for the current track.
     */
    public void resulCancel(){

        Messagebox.showProsesBar(getActivity(), new RunnableX() {
            @Override
            public void run() {

                Map<String, String> args = AppApplication.getInstance().getArgsData();
                Nson data = Nson.newObject();
                data.setData("track", getStringExtra("track"));
                data.setData("revisi","");
                data.setData("volume","");
                data.setData("berat","");
                args.put("xnorevisi", "true");
                args.put("xstreamdata", data.toJson());
                String res = InternetX.postHttpConnection(AppApplication.getInstance().getServerUrl("most.mostrevisi"), args);

                setResult(Nson.readJson(res));
            }

            @Override
            public void runOnUI() {
                final Nson nson = (Nson) getResult();
                if (nson.getData("STATUS").asString().equals("OK")) {
                    final String msg = nson.getData("NOTIF").asString();
                    Nson listCash = Nson.readNson(UtilityAndroid.getSetting(getActivity(), "LISTCASH", ""));
                    if (!listCash.isNsonObject()) {
                        listCash = Nson.newObject();
                    }
                    // The reply's CASH is stored under the track read in onCreate, the same
                    // LISTCASH layout the save path uses.
                    listCash.setData(currTrack, nson.getData("CASH").asDouble());
                    UtilityAndroid.setSetting(getActivity(), "LISTCASH", listCash.toJson());

                    // With an empty NOTIF the screen closes at once; otherwise it closes only
                    // after OK on the notice, and the other button just dismisses it.
                    if(msg.equalsIgnoreCase("")) {
                        resulCancelResult();
                        finish();
                    }else{
                    Messagebox.showDialog(getActivity(), "Informasi", msg, "OK", "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            resulCancelResult();
                            finish();

                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    }

                } else {
                    Messagebox.showInfo(getActivity(), nson.getData("ERROR").asString());
                }

            }
        });

    }

    /**
     * Returns RESULT_OK with only track and barcode and no data extra, which the caller receives
     * the same way as an unchanged weight.
     */
    public void resulCancelResult(){
        if (getIntent() != null) {
            Intent intent=new Intent();
            intent.putExtra("track", getValue("track"));
            intent.putExtra("barcode", getValue("barcode"));
            setResult(Activity.RESULT_OK, intent);
        }
    }
}
