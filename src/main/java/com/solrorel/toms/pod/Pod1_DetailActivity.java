/*
 * Collects the details of a delivery outcome for the status code passed in the intent and stores
 * them locally. onCreate fills the recipient-type spinner, shows only the fields and camera frame
 * that the STATUS extra calls for, and wires up the photo and save buttons. Saving checks the
 * visible fields, then asks for confirmation. After that it gathers the tracks of rows with status
 * POD, writes one SMART row holding a JSON summary, deletes the POD rows and returns to
 * HomeActivity. The photo path travels in the imgCamera tag: onActivityResult sets it, the menu
 * clears it, and the click and save handlers read it.
 */
package com.solrorel.toms.pod;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solrorel.nikita.mobile.XConnection;
import com.solrorel.nikita.utility.Messagebox;
import com.solrorel.nikita.utility.Utility;
import com.solrorel.nikita.utility.UtilityAndroid;
import com.solrorel.toms.R;
import com.solrorel.toms.app.AppActivity;
import com.solrorel.toms.main.HomeActivity;
import com.solrorel.toms.utility.Barcode;
import com.smart.data.Nson;

import java.io.File;
import java.util.Random;
import java.util.Vector;

public class Pod1_DetailActivity extends AppActivity {

    /**
     * Spinner rows, each a two-element array of code and label. The code at index 0 is matched and
     * saved, and the label at index 1 is displayed. onCreate replaces the contents before the
     * adapter is built.
     */
    private Nson spnStatus = Nson.newArray();
    /**
     * Set only for DEX1 and DEX11. onPrepareOptionsMenu reads it to decide whether the camera menu
     * items appear.
     */
    private boolean vcamera = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pod1_detail);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Gives the bar the default title first. The STATUS branch below overwrites it once the
        // status code is known.
        setTitleStatus("");

        // When the DCD extra equals "DCD", only the two RT01 and RT02 types are offered. RT12 is
        // then never selectable, so the spinner listener never shows txtKet for that reason.
        if (getIntentStringExtra("DCD").equalsIgnoreCase("DCD")) {
            spnStatus = Nson.readJson("[" +
                    "[\"RT01\",\"PENERIMA LANGSUNG BUSINESS\"]," +
                    "[\"RT02\",\"PENERIMA LANGSUNG PERUMAHAN\"]" +
                    "]");
        } else {
            spnStatus = Nson.readJson("[" +
                    "[\"RT01\",\"PENERIMA LANGSUNG BUSINESS\"]," +
                    "[\"RT02\",\"PENERIMA LANGSUNG PERUMAHAN\"]," +
                    "[\"RT03\",\"MAILROOM\"]," +
                    "[\"RT04\",\"FRONT OFFICE/ RECEPTIONIS\"]," +
                    "[\"RT05\",\"SECURITY BUSINESS\"]," +
                    "[\"RT06\",\"PENERIMA RUMAH LAINNYA\"]," +
                    "[\"RT07\",\"OFFICE BOY\"]," +
                    "[\"RT08\",\"PEMBANTU RUMAH TANGGA\"]," +
                    "[\"RT09\",\"SECURITY RUMAH\"]," +
                    "[\"RT11\",\"KETUA RT/ RW\"]," +
                    "[\"RT12\",\"TETANGGA\"]" +
                    "]");
        }

        // The adapter is built over the raw rows. Both view methods look up the label (index 1) of
        // the row at the given position, so each row is shown by its label and never by its code.
        ArrayAdapter adapter = new ArrayAdapter<Vector<String>>(getActivity(),android.R.layout.simple_spinner_item,spnStatus.asArray()){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new TextView is made on every call instead of reusing convertView, so the
                // closed spinner shows plain label text.
                TextView view = new TextView(getActivity());
                view.setText(spnStatus.getData(position).getData(1).asString());
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // The drop-down list uses its own row layout, and the label goes into the txtTrack
                // view inside that layout.
                View view = UtilityAndroid.inflate(getActivity(),R.layout.activity_pod1_detail_rt);
                ((TextView)view.findViewById(R.id.txtTrack)).setText(spnStatus.getData(position).getData(1).asString());
                return view;
            }
        };
        Spinner spinner = (Spinner) find(R.id.spnRecType);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing the RT12 row shows the txtKet field, and choosing any other row hides
                // it. This also changes whether the save step requires txtKet, because that check
                // runs only when the field is visible.
                if (spnStatus.getData(i).getData(0).asString().equalsIgnoreCase("RT12")){
                    findViewById(R.id.txtKet).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.txtKet).setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Each of these editable fields gets the uppercase filter from setFilterUcase.
        setFilterUcase((EditText)findViewById(R.id.txtAlamat));
        setFilterUcase((EditText)findViewById(R.id.txtNama));
        setFilterUcase((EditText)findViewById(R.id.txtKet));
        setFilterUcase((EditText)findViewById(R.id.txtCOD));
        setFilterUcase((EditText)findViewById(R.id.txtPhone));
        setFilterUcase((EditText)findViewById(R.id.txtZip));
        setFilterUcase((EditText)findViewById(R.id.txtRoute));

        // Every optional field starts hidden. Each status branch below then turns on only what it
        // needs, so a code that matches no branch shows no optional field at all.
        findViewById(R.id.frmCamera).setVisibility(View.GONE);
        findViewById(R.id.txtAlamat).setVisibility(View.GONE);
        findViewById(R.id.spnRecType).setVisibility(View.GONE);
        findViewById(R.id.txtNama).setVisibility(View.GONE);
        findViewById(R.id.txtKet).setVisibility(View.GONE);
        findViewById(R.id.txtCOD).setVisibility(View.GONE);
        findViewById(R.id.txtPhone).setVisibility(View.GONE);
        findViewById(R.id.txtZip).setVisibility(View.GONE);
        findViewById(R.id.txtRoute).setVisibility(View.GONE);

        if (getIntent() != null){
            String codeStatus = getIntent().getStringExtra("STATUS");

            setTitleStatus(codeStatus);

            //POD STATUS
            if (codeStatus.startsWith("POD")){
                findViewById(R.id.txtAlamat).setVisibility(View.VISIBLE);
                findViewById(R.id.spnRecType).setVisibility(View.VISIBLE);
                findViewById(R.id.txtNama).setVisibility(View.VISIBLE);
                findViewById(R.id.txtCOD).setVisibility(View.VISIBLE);

                // POD4 hides the recipient type, address and name fields again. A non-empty
                // ADDRESS extra can still bring the address back below. For example, POD4 with
                // ADDRESS "X" shows "X" disabled, while name and type stay hidden.
                if (codeStatus.equalsIgnoreCase("POD4")){
                    findViewById(R.id.spnRecType).setVisibility(View.GONE);
                    findViewById(R.id.txtAlamat).setVisibility(View.GONE);
                    findViewById(R.id.txtNama).setVisibility(View.GONE);
                }
                find(R.id.txtNama, EditText.class).setText(getIntentStringExtra("NAMA_PROFILE"));
                find(R.id.txtAlamat, EditText.class).setText(getIntentStringExtra("ALAMAT_PROFILE"));
                // The COD field is hidden again right after being shown above. It reappears,
                // read-only and filled with CODPRICE, only when the COD extra equals "COD".
                findViewById(R.id.lblCOD).setVisibility(View.GONE);
                findViewById(R.id.txtCOD).setVisibility(View.GONE);

                if(getIntent() != null) {
                    if (getIntentStringExtra("COD").equalsIgnoreCase("COD")){
                        findViewById(R.id.lblCOD).setVisibility(View.VISIBLE);
                        findViewById(R.id.txtCOD).setVisibility(View.VISIBLE);
                        ((EditText)findViewById(R.id.txtCOD)).setEnabled(false);
                        ((EditText)findViewById(R.id.txtCOD)).setText(getIntentStringExtra("CODPRICE"));
                    }
                    // A non-empty ADDRESS extra overrides the prefilled address and locks the
                    // field, so the saved ALAMAT is the passed address.
                    if(getIntent().getStringExtra("ADDRESS") != null && String.valueOf(getIntent().getStringExtra("ADDRESS")).length() >=1 ){
                        findViewById(R.id.lblAlamat).setVisibility(View.VISIBLE);
                        findViewById(R.id.txtAlamat).setVisibility(View.VISIBLE);
                        findViewById(R.id.txtAlamat).setEnabled(false);
                        ((EditText)findViewById(R.id.txtAlamat)).setText(String.valueOf(getIntent().getStringExtra("ADDRESS")));
                    }
                }

            }
            //CONDITION STATUS
            else if (codeStatus.equalsIgnoreCase("DEX1")){
                // DEX1 and DEX11 are the only statuses that show the camera frame and turn on the
                // camera menu items. Showing the frame also makes a photo mandatory on save.
                vcamera = true;
                findViewById(R.id.frmCamera).setVisibility(View.VISIBLE);
            } else if (codeStatus.equalsIgnoreCase("DEX2")){
                findViewById(R.id.txtNama).setVisibility(View.VISIBLE);
                findViewById(R.id.txtKet).setVisibility(View.VISIBLE);
            } else if (codeStatus.equalsIgnoreCase("DEX3")){
                findViewById(R.id.txtNama).setVisibility(View.VISIBLE);
            } else if (codeStatus.equalsIgnoreCase("DEX4")){
                findViewById(R.id.txtNama).setVisibility(View.VISIBLE);
                findViewById(R.id.txtKet).setVisibility(View.VISIBLE);
            } else if (codeStatus.equalsIgnoreCase("DEX5")){
                findViewById(R.id.txtNama).setVisibility(View.VISIBLE);
                findViewById(R.id.txtPhone).setVisibility(View.VISIBLE);
                findViewById(R.id.txtKet).setVisibility(View.VISIBLE);
            } else if (codeStatus.equalsIgnoreCase("DEX6")){
                findViewById(R.id.txtNama).setVisibility(View.VISIBLE);
            } else if (codeStatus.equalsIgnoreCase("DEX7")){
                findViewById(R.id.txtNama).setVisibility(View.VISIBLE);
                findViewById(R.id.txtKet).setVisibility(View.VISIBLE);
            } else if (codeStatus.equalsIgnoreCase("DEX8")){
                findViewById(R.id.txtNama).setVisibility(View.VISIBLE);
                findViewById(R.id.txtKet).setVisibility(View.VISIBLE);
            } else if (codeStatus.equalsIgnoreCase("DEX9")){
                findViewById(R.id.txtNama).setVisibility(View.VISIBLE);
                findViewById(R.id.txtKet).setVisibility(View.VISIBLE);
            } else if (codeStatus.equalsIgnoreCase("DEX10")){
                findViewById(R.id.txtKet).setVisibility(View.VISIBLE);
            } else if (codeStatus.equalsIgnoreCase("DEX11")){
                findViewById(R.id.txtNama).setVisibility(View.VISIBLE);
                findViewById(R.id.txtKet).setVisibility(View.VISIBLE);
                vcamera = true;
                findViewById(R.id.frmCamera).setVisibility(View.VISIBLE);
            } else if (codeStatus.equalsIgnoreCase("DEX12")){
                findViewById(R.id.txtZip).setVisibility(View.VISIBLE);
            } else if (codeStatus.equalsIgnoreCase("DEX13")){
                findViewById(R.id.txtKet).setVisibility(View.VISIBLE);
            } else if (codeStatus.equalsIgnoreCase("DEX15")){
                findViewById(R.id.txtRoute).setVisibility(View.VISIBLE);
            } else if (codeStatus.equalsIgnoreCase("DEX16")){
                findViewById(R.id.txtKet).setVisibility(View.VISIBLE);
            } else if (codeStatus.equalsIgnoreCase("DEX17")){
                findViewById(R.id.txtKet).setVisibility(View.VISIBLE);
            } else if (codeStatus.equalsIgnoreCase("DEX19")){
                findViewById(R.id.txtKet).setVisibility(View.VISIBLE);
            } else if (codeStatus.equalsIgnoreCase("DEX20")){
                findViewById(R.id.txtNama).setVisibility(View.VISIBLE);
                findViewById(R.id.txtPhone).setVisibility(View.VISIBLE);
            }

        }

        // Each label copies its field's final visibility, so this block must run after all the
        // status branches. Settings made to labels earlier, such as lblCOD and lblAlamat, end up
        // matching their fields.
        findViewById(R.id.lblAlamat).setVisibility(findViewById(R.id.txtAlamat).getVisibility());
        findViewById(R.id.lblRecType).setVisibility(findViewById(R.id.spnRecType).getVisibility());
        findViewById(R.id.lblNama).setVisibility(findViewById(R.id.txtNama).getVisibility());
        findViewById(R.id.lblKet).setVisibility(findViewById(R.id.txtKet).getVisibility());
        findViewById(R.id.lblCOD).setVisibility(findViewById(R.id.txtCOD).getVisibility());
        findViewById(R.id.lblPhone).setVisibility(findViewById(R.id.txtPhone).getVisibility());
        findViewById(R.id.lblZip).setVisibility(findViewById(R.id.txtZip).getVisibility());
        findViewById(R.id.lblRoute).setVisibility(findViewById(R.id.txtRoute).getVisibility());

        // membuka kamera
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Installing a VM policy built with no detections replaces the current one. As a result,
        // StrictMode file-URI checks do not apply when the photo is opened through Uri.fromFile
        // below.
        StrictMode.setVmPolicy(builder.build());
        findViewById(R.id.imgCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // String.valueOf turns a missing tag into "null". An empty or "null" tag therefore
                // means no photo yet, and a tap starts the camera instead of the viewer.
                String photoPath = String.valueOf(findViewById(R.id.imgCamera).getTag());
                if (photoPath.equalsIgnoreCase("") || photoPath.equalsIgnoreCase("null")) {
                    showCameraIntent();
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.fromFile(new File(photoPath));
                    String mime = "image/*";
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    if (mimeTypeMap.hasExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString())))
                        mime = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
                    intent.setDataAndType(uri, mime);
                    startActivity(intent);

                }
            }
        });

        findViewById(R.id.tblSimpan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only visible fields are checked, in the order address, name, remark, and the
                // first empty one stops the save with a toast. The check compares against "", so a
                // field holding only spaces passes.
                if (findViewById(R.id.txtAlamat).getVisibility() == View.VISIBLE && ((EditText)findViewById(R.id.txtAlamat)).getText().toString().equalsIgnoreCase("")){
                    Toast.makeText(getActivity(), "ALAMAT TIDAK BOLEH KOSONG", Toast.LENGTH_SHORT).show();
                } else if (findViewById(R.id.txtNama).getVisibility() == View.VISIBLE && ((EditText)findViewById(R.id.txtNama)).getText().toString().equalsIgnoreCase("")){
                    Toast.makeText(getActivity(), "NAMA TIDAK BOLEH KOSONG", Toast.LENGTH_SHORT).show();
                } else if (findViewById(R.id.txtKet).getVisibility() == View.VISIBLE && ((EditText)findViewById(R.id.txtKet)).getText().toString().equalsIgnoreCase("")){
                    Toast.makeText(getActivity(), "KETERANGAN TIDAK BOLEH KOSONG", Toast.LENGTH_SHORT).show();
                } else {

                    // The double negation means "camera frame visible". Only then is a photo
                    // required, checked the same way as in the tap handler.
                    if (!(findViewById(R.id.frmCamera).getVisibility() != View.VISIBLE)){
                        String photoPath = String.valueOf(findViewById(R.id.imgCamera).getTag());
                        if (photoPath.equalsIgnoreCase("") || photoPath.equalsIgnoreCase("null")) {
                            Toast.makeText(getActivity(), "CAMERA TIDAK BOLEH KOSONG", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    Messagebox.showDialog(getActivity(),
                            "Information", "YAKIN MENYIMPAN ?",
                            "YA", "TIDAK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Nson tracks = Nson.newArray();
                                    // The group id is the MD5 of the current milliseconds as text,
                                    // followed by the milliseconds. For example, 1000 ms gives
                                    // MD5("1000") + "1000".
                                    String grp = Utility.MD5(String.valueOf(System.currentTimeMillis())) + System.currentTimeMillis();
                                    Nson nson = XConnection.DBquery("SELECT track, barcode FROM SMART WHERE status ='POD' ");
                                    // Walks every SMART row with status POD, collects its track
                                    // for the TRACKS list, and sets s1 to "A" on any DEL row with
                                    // the same track.
                                    for (int i = 0; i < nson.getData("data").size(); i++) {
                                        String track = getText(nson, i, "track");
                                        String bcode = getText(nson, i, "barcode");
                                        Barcode.decodeBarcode(bcode);
                                        tracks.addData(track);

                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("s1", "A");
                                        XConnection.DBupdate("SMART", contentValues, "status='DEL' AND track=?", new String[]{track});
                                    }
                                    // The JSON summary always holds these intent extras plus the
                                    // group and tracks. The fields below are added only when
                                    // visible, so hidden inputs never reach the saved data.
                                    Nson data = Nson.newObject();
                                    data.setData("PROFILE", getIntentStringExtra("PROFILE"));
                                    data.setData("PROSIGN", getIntentStringExtra("PROSIGN"));
                                    data.setData("RATING", getIntentStringExtra("RATING"));
                                    data.setData("STATUS", getIntentStringExtra("STATUS"));
                                    data.setData("STATUSNAME", getIntentStringExtra("STATUSNAME"));

                                    data.setData("GROUP", grp);
                                    data.setData("TRACKS", tracks);

                                    if (findViewById(R.id.txtAlamat).getVisibility() == View.VISIBLE) {
                                        data.setData("ALAMAT",
                                                find(R.id.txtAlamat, EditText.class).getText().toString());
                                    }
                                    if (findViewById(R.id.txtNama).getVisibility() == View.VISIBLE){
                                        data.setData("NAMA",
                                                find(R.id.txtNama, EditText.class).getText().toString());
                                    }
                                    if (findViewById(R.id.txtKet).getVisibility() == View.VISIBLE){
                                        data.setData("KETERANGAN",
                                                find(R.id.txtKet, EditText.class).getText().toString());
                                    }
                                    if (findViewById(R.id.frmCamera).getVisibility() == View.VISIBLE){
                                        data.setData("CAMERA",
                                                String.valueOf(findViewById(R.id.imgCamera).getTag()));

                                        // The photo is also copied under a new name made from hex
                                        // milliseconds, hex nanoseconds, a random int and ".cam".
                                        // Each save therefore keeps its own copy, even though
                                        // every capture reuses the same source file.
                                        String ftag = String.valueOf(findViewById(R.id.imgCamera).getTag());
                                        String fname = Long.toHexString(System.currentTimeMillis()) + "." + Long.toHexString(System.nanoTime()) + "." + new Random().nextInt() + "." + "cam";
                                        Utility.copyFile(ftag, Utility.getDefaultPath(fname));
                                    }

                                    if (findViewById(R.id.spnRecType).getVisibility() == View.VISIBLE){
                                        // The saved recipient type is the code (index 0) of the
                                        // selected row, not the label that was shown.
                                        String type = spnStatus.getData(find(R.id.spnRecType, Spinner.class).getSelectedItemPosition()).getData(0).asString();
                                        data.setData("TYPE_PENERIMA", type);
                                    }

                                    // Writes one SMART row with the status taken from the STATUS
                                    // extra and the JSON summary as data. The POD rows read above
                                    // are deleted right after this insert.
                                    XConnection.DBinsert("SMART", getDBProfile(), getDBSession(),
                                            "track=TRACKS",
                                            "status=" + getIntentStringExtra("STATUS"),
                                            "data=" + data.toJson());

                                    XConnection.DBdelete("SMART", "status=POD");

                                    String photoPath = String.valueOf(findViewById(R.id.imgCamera).getTag());
                                    if (!photoPath.equalsIgnoreCase("") && !photoPath.equalsIgnoreCase("null")) {

                                        String newFileName = Long.toHexString(System.currentTimeMillis()) + "." + Long.toHexString(System.nanoTime()) + "." + new Random().nextInt() + "." + "tmp";

                                    }

                                    // CLEAR_TOP together with finish() returns to an existing
                                    // HomeActivity and removes the screens above it from the back
                                    // stack.
                                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            }, null);
                }
            }
        });
    }

    /**
     * An empty code gives the title "KETERANGAN POD ". Any other code is appended, so "DEX3" gives
     * "KETERANGAN DEX3".
     */
    private void setTitleStatus(String codeStatus) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (codeStatus.equalsIgnoreCase("")){
                actionBar.setTitle("KETERANGAN POD ");
            } else {
                actionBar.setTitle("KETERANGAN " + codeStatus);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_CAMERA is the camera capture. The photo is always read from the same
        // external-storage file "image", so each capture replaces the previous one.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK){
            // The tag is set to the file path after the image is shown. From then on a tap on the
            // image opens the viewer, and the save check treats the photo as present.
            File photo = new File(Environment.getExternalStorageDirectory(), "image");
            viewImage((ImageView) findViewById(R.id.imgCamera), photo.getAbsolutePath());
            findViewById(R.id.imgCamera).setTag(photo.getAbsolutePath());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item returns true. The delete-photo item resets the tag to "" and shows the
        // noimage drawable, so the next tap or save treats the photo as missing.
        if (item.getItemId()==android.R.id.home){
            doubleBackPressed();
        } else if (item.getItemId() == R.id.camera){
            showCameraIntent();
        } else if (item.getItemId() == R.id.hapuscamera){
            ((ImageView)findViewById(R.id.imgCamera)).setTag("");
            ((ImageView)findViewById(R.id.imgCamera)).setImageResource(R.drawable.noimage);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The hardware back button and the up arrow both go through doubleBackPressed.
        doubleBackPressed();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both camera items appear only when vcamera is set, so they show only for DEX1 and DEX11.
        menu.findItem(R.id.camera).setVisible(vcamera);
        menu.findItem(R.id.hapuscamera).setVisible(vcamera);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated from pod_ket, and the camera item is always placed in the action
        // bar. Its final visibility is still decided in onPrepareOptionsMenu.
        new MenuInflater(getActivity()).inflate(R.menu.pod_ket, menu);
        menu.findItem(R.id.camera).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }
}
