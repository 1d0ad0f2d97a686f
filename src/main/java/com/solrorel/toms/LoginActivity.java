/*
 * Signs a user in by posting form fields, device data and optional credentials from other login
 * screens to the "most.mostlogin" server endpoint, then saving the reply into app settings.
 * onCreate starts an asynchronous last-location lookup, wires the task-type spinner and terms
 * checkbox, and offers two extra sign-in routes that come back through onActivityResult. Each
 * route ends in the private attemptLogin, which first makes sure READ_PHONE_STATE is granted, then
 * runs the request through Messagebox.showProsesBar. On an "OK" status the token, session and
 * profile are stored and HomeActivity replaces this screen; otherwise the server's ERROR text is
 * shown.
 */
package com.solrorel.toms;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.solrorel.InternetX;
import com.solrorel.nikita.utility.Messagebox;
import com.solrorel.nikita.utility.RunnableX;
import com.solrorel.nikita.utility.UtilityAndroid;
import com.solrorel.toms.app.AppActivity;
import com.solrorel.toms.app.AppApplication;
import com.solrorel.toms.main.HomeActivity;
import com.smart.data.Nson;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

public class LoginActivity extends AppActivity {
    /**
     * Pairs of [code, label] for the task-type spinner; position i of the spinner maps to row i
     * here, so the adapter and attemptLogin must read the same array.
     */
    private Nson spnStatus = Nson.newArray();
    private EditText userid, password, jam;
    /**
     * Filled in later by the location callback; it stays null when permission is missing, no last
     * fix exists, or the user logs in before the callback fires, and the request then omits
     * xlat/xlon.
     */
    private Location location;
    private FusedLocationProviderClient mFusedLocationProviderClient;

    /**
     * Request codes that onActivityResult uses to tell the external myexact login (13) apart from
     * the LoginWebActivity result (11).
     */
    public final int MYEXACT_INTERNAL = 13;
    public final int MYEXACT_SCAN =   11;
    private long oburl = 0, iburl = 0, churl = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new_methode);

        setTitle("TOMCAT LOGIN");

        // The lookup is only attempted when fine or coarse location is granted; the catch covers a
        // SecurityException if permission is revoked between the check and the call.
        if (prepareDevaceLocation() && mFusedLocationProviderClient != null) {
            try {
                mFusedLocationProviderClient
                        .getLastLocation()
                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location loc) {
                                // Kept locally for the login request and also published through
                                // AppApplication so other screens can read the last known
                                // position.
                                location = loc;
                                AppApplication.setLastCurrentLocation(location);
                            }
                        });
            } catch (SecurityException e) {
            }
        }

        userid = find(R.id.txtUserID);
        password = find(R.id.txtPassword);
        jam = find(R.id.txtJam);

        AppApplication.afterUrl(findViewById(R.id.imgOffline));

        //LOGIN KHUSUS
        find(R.id.tblSign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Its result arrives with MYEXACT_SCAN and is read as a "result" barcode plus a
                // "ysmode" server choice.
                Intent intent = new Intent(getActivity(), LoginWebActivity.class);
                startActivityForResult(intent, MYEXACT_SCAN);
            }
        });

        //LOGIN KHUSUS
        find(R.id.tblSignMyExact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An implicit intent to another app's login screen; the answer comes back under
                // MYEXACT_INTERNAL carrying ytoken, yuserid and ysmode.
                Intent intent = new Intent("com.am.myexact.LOGIN");
                intent.putExtra("app", "speedy");
                intent.putExtra("speedy", "speedy");
                intent.putExtra("tomcat", "tomcat");
                startActivityForResult(intent, MYEXACT_INTERNAL);
            }
        });

        // Index 1 of each row is the shown label and index 0 the code sent to the server, so
        // position 0 shows "ON-ROAD" but sends "ONROAD".
        spnStatus = Nson.readJson("[[\"ONROAD\",\"ON-ROAD\"],[\"STATION\",\"STATION\"],[\"TRANSPORT\",\"TRANSPORT\"]]");
        ArrayAdapter<Vector<String>> arrayAdapter = new ArrayAdapter<Vector<String>>
                (getActivity(), android.R.layout.simple_spinner_item, spnStatus.asArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A fresh TextView is built on every call rather than reusing convertView; it
                // shows only the label column.
                TextView textView = new TextView(getActivity());
                textView.setText(spnStatus.getData(position).getData(1).asString());
                return textView;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Dropdown rows reuse the activity_pod1_detail_rt layout and put the label into
                // its txtTrack view.
                View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_pod1_detail_rt);
                ((TextView) v.findViewById(R.id.txtTrack)).setText(spnStatus.getData(position).getData(1).asString());
                return v;
            }
        };
        final Spinner spinner = find(R.id.spnTypeTugas);
        spinner.setAdapter(arrayAdapter);

        final CheckBox checkBox = find(R.id.cckTerm);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.tblLogin).setEnabled(checkBox.isChecked());
            }
        });
        // Sets the starting state so the login button matches the checkbox before its first click,
        // including a state restored by the system.
        findViewById(R.id.tblLogin).setEnabled(checkBox.isChecked());

        findViewById(R.id.tblLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
    }

    /**
     * Creates the location client in every case and returns false only when both fine and coarse
     * location are denied, showing a toast.
     */
    private boolean prepareDevaceLocation() {
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        boolean grandted = true;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Access Perrmision ACCESS_FINE_LOCATION ditolak", Toast.LENGTH_LONG).show();
            grandted = false;
        }
        return grandted;
    }

    @Override
    public void onPermissionsResult(String permission, boolean granted) {
        // Called back after the READ_PHONE_STATE request; a grant retries the plain form login
        // with empty ytoken, yuserid, ybarcode and ymode.
        if (granted) {
            attemptLogin();
        } else {
            Toast.makeText(this, permission + " ditolak", Toast.LENGTH_SHORT).show();
        }
    }

    public void attemptLogin() {
        // Form login: the four extra fields are sent as empty strings.
        attemptLogin("", "", "", "");
    }

    /**
     * Shared by every sign-in route; ymode and the y-fields tell the server which route supplied
     * the credentials.
     */
    private void attemptLogin(String ytoken, String yuserid, String ybarcode, String ymode) {
        // Without the phone-state permission this only asks for it and returns; the login proceeds
        // from onPermissionsResult.
        if (!checkSelfPermissionGRANTED(Manifest.permission.READ_PHONE_STATE)) {
            requestPermissions(Manifest.permission.READ_PHONE_STATE);
        } else {
            try {
                TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // When getDeviceId throws or returns null, the catch skips the write, so N-IMEI
                // keeps whatever value was stored before.
                String imei = manager.getDeviceId().toUpperCase(Locale.ENGLISH); //IMEI
                UtilityAndroid.setSetting(getApplicationContext(), "N-IMEI", imei);
            } catch (Exception e) {

            }

             // run() builds and posts the request and stores the parsed reply with setResult;
             // runOnUI() then reads it back with getResult to update settings and the screen.
             Messagebox.showProsesBar(getActivity(), new RunnableX() {
                @Override
                public void run() {
                    Spinner spinner = find(R.id.spnTypeTugas);

                    Map<String, String> args = AppApplication.getInstance().getArgsData();

                    args.put("xuserid", userid.getText().toString());
                    args.put("xpassword", password.getText().toString());
                    args.put("xjam", jam.getText().toString());
                    // The selected spinner position picks the row, and column 0 gives the code,
                    // for example position 2 sends "TRANSPORT".
                    args.put("xtipetugas", spnStatus.getData(spinner.getSelectedItemPosition()).getData(0).asString());
                    args.put("ytoken", ytoken);
                    args.put("yuserid", yuserid);
                    args.put("ybarcode", ybarcode);
                    args.put("ymode", ymode);

                    if (location != null) {
                        args.put("xlat", String.valueOf(location.getLatitude()));
                        args.put("xlon", String.valueOf(location.getLongitude()));
                    }
                    // Whole hours of the default zone's standard offset, ignoring daylight saving;
                    // UTC+7 gives 25200000 / 3600000 = 7, and UTC+5:30 gives 19800000 / 3600000 =
                    // 5 because integer division drops the half hour.
                    args.put("xzona", String.valueOf(TimeZone.getDefault().getRawOffset() / 3600000));

                    String res = InternetX.postHttpConnection(AppApplication.getInstance().getServerUrl("most.mostlogin"), args);

                    setResult(Nson.readJson(res));
                }

                @Override
                public void runOnUI() {
                    Nson nRes = (Nson) getResult();

                    // Runs for both success and failure replies, before the status is examined.
                    SyncActivity.setStateDownLink(getActivity());

                    if (nRes.getData("STATUS").asString().equals("OK")) {
                        UtilityAndroid.setSetting(getApplicationContext(), "N-TOKEN", nRes.getData("TOKEN").asString());
                        // An object session is stored as JSON text under both keys; a plain value
                        // leaves N-SESSION-NSON empty and keeps only N-SESSION.
                        if (nRes.getData("SESSION").isNsonObject()) {
                            UtilityAndroid.setSetting(getApplicationContext(), "N-SESSION-NSON", nRes.getData("SESSION").toJson());
                            UtilityAndroid.setSetting(getApplicationContext(), "N-SESSION", nRes.getData("SESSION").toJson());
                        } else {
                            UtilityAndroid.setSetting(getApplicationContext(), "N-SESSION-NSON", "");
                            UtilityAndroid.setSetting(getApplicationContext(), "N-SESSION", nRes.getData("SESSION").asString());
                        }
                        UtilityAndroid.setSetting(getApplicationContext(), "N-USER", userid.getText().toString());
                        UtilityAndroid.setSetting(getApplicationContext(), "N-USER", nRes.getData("ID_USER").asString());
                        UtilityAndroid.setSetting(getApplicationContext(), "N-NAME", nRes.getData("NAME").asString());
                        UtilityAndroid.setSetting(getApplicationContext(), "N-EMAIL", nRes.getData("EMAIL").asString());
                        UtilityAndroid.setSetting(getApplicationContext(), "N-LOG", "OK");
                        UtilityAndroid.setSetting(getApplicationContext(), "N-PROFILE", nRes.getData("PROFILE").toJson());

                        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                        // With CLEAR_TOP and finish(), Back from HomeActivity does not return to
                        // this login screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();

                    } else {
                        // Any STATUS other than "OK" only shows the server's ERROR text and leaves
                        // the form as is for another try.
                        Toast.makeText(LoginActivity.this, nRes.getData("ERROR").asString(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    @Override
    public String getIntentStringExtra(String name) {
        return getIntentStringExtra(getIntent(), name);
    }

    @Override
    public String getIntentStringExtra(Intent intent, String name) {
        // Returns "" for a null intent or a missing extra, so callers can call equalsIgnoreCase on
        // the result without a null check.
        return (intent != null && intent.getStringExtra(name) != null) ? intent.getStringExtra(name) : "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored; only RESULT_OK continues to a login.
        if (requestCode == MYEXACT_INTERNAL) {
            if (resultCode == Activity.RESULT_OK) {
                String token = getIntentStringExtra(data, "ytoken");
                String userid = getIntentStringExtra(data, "yuserid");
                String ysmode = getIntentStringExtra(data, "ysmode");
                // The mode picks the server base URL and saves it under the "URL" setting so the
                // choice persists; "cloud" and any unknown or empty mode select the same server.
                if (ysmode.equalsIgnoreCase("cloud")) {
                    AppApplication.sUrl = "https://main.sample-cloud.example/SE/";
                    UtilityAndroid.setSetting(getApplicationContext(), "URL", AppApplication.sUrl);
                }else if (ysmode.equalsIgnoreCase("dev")) {
                    AppApplication.sUrl = "https://staging.sample-cloud.example/SE/";
                    UtilityAndroid.setSetting(getApplicationContext(), "URL", AppApplication.sUrl);
                }else if (ysmode.equalsIgnoreCase("local")) {
                    AppApplication.sUrl = "http://192.168.0.113:8084/SE/";
                    UtilityAndroid.setSetting(getApplicationContext(), "URL", AppApplication.sUrl);
                }
                else {
                    AppApplication.sUrl = "https://main.sample-cloud.example/SE/";
                    UtilityAndroid.setSetting(getApplicationContext(), "URL", AppApplication.sUrl);
                }
                // Logs in with the token and user id from the other app, an empty barcode and mode
                // "appmyexact".
                attemptLogin(token, userid, "", "appmyexact");
            }
        } else if (requestCode == MYEXACT_SCAN) {
            // Same server choice as above, but the credential is the barcode returned under
            // "result".
            if (resultCode == Activity.RESULT_OK) {
                String barcode = getIntentStringExtra(data, "result");
                String ysmode = getIntentStringExtra(data, "ysmode");
                if (ysmode.equalsIgnoreCase("cloud")) {
                    AppApplication.sUrl = "https://main.sample-cloud.example/SE/";
                    UtilityAndroid.setSetting(getApplicationContext(), "URL", AppApplication.sUrl);
                }else if (ysmode.equalsIgnoreCase("dev")) {
                    AppApplication.sUrl = "https://staging.sample-cloud.example/SE/";
                    UtilityAndroid.setSetting(getApplicationContext(), "URL", AppApplication.sUrl);
                }else if (ysmode.equalsIgnoreCase("local")) {
                    AppApplication.sUrl = "http://192.168.0.113:8084/SE/";
                    UtilityAndroid.setSetting(getApplicationContext(), "URL", AppApplication.sUrl);
                }
                else {
                    AppApplication.sUrl = "https://main.sample-cloud.example/SE/";
                    UtilityAndroid.setSetting(getApplicationContext(), "URL", AppApplication.sUrl);
                }
                // Sends only the barcode with mode "scanmyexact"; token and user id are empty.
                attemptLogin("", "", barcode, "scanmyexact");
            }
        }
    }
}
