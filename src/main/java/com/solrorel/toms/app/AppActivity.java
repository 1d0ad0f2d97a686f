/*
 * Base activity for the app's screens. It gathers shared helpers for barcode scanning, settings,
 * intents, titles, location, permissions and request profiles. Barcode results reach
 * `onReceiveBarcode` in two ways: as a result for request code 1234 from `BarcodeActivity`, or as
 * a "com.smart.barcode" broadcast whose "rcode" matches this activity's class name. The receiver
 * for that broadcast is registered in `onCreate` and unregistered in `onDestroy`. Subclasses
 * override the empty hooks `onReceiveBarcode`, `onPermissionsResult` and
 * `doubleBackPressedtoFinish` to react to these events.
 */
package com.solrorel.toms.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.solrorel.nikita.utility.Messagebox;
import com.solrorel.nikita.utility.RunnableX;
import com.solrorel.nikita.utility.Utility;
import com.solrorel.nikita.utility.UtilityAndroid;
import com.solrorel.toms.BarcodeActivity;
import com.smart.data.Nson;

import java.io.File;
import java.io.Serializable;
import java.util.TimeZone;

public class AppActivity extends AppCompatActivity {

	public static final int PLACE_PICKER_REQUEST = 11;
	public static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
	public static final int REQUEST_PERMISSION = 13;

	/**
	 * Scanned entries kept by the screen; `isExist` expects each element to hold its barcode under
	 * the key "text".
	 */
	public Nson nListArray = Nson.newArray();

	/**
	 * Scans every entry and compares its "text" with `barcode`, ignoring case. On the first match
	 * it shows a toast and returns true, so callers can reject duplicates without giving feedback
	 * of their own. An empty list returns false.
	 */
	public boolean isExist(String barcode) {
		for (int i = 0; i < nListArray.size(); i++) {
			if (nListArray.getData(i).getData("text").asString().equalsIgnoreCase(barcode)) {
				showInfo("BARCODE SUDAH ADA");
				return true;
			}
		}
		return false;
	}
	
	public Activity getActivity(){
		return AppActivity.this;
	}

	public <T extends View> T find(int viewId) {
		return (T) findViewById(viewId);
	}
	/**
	 * The class argument is used only to infer `T`; the cast is unchecked, so a wrong type fails
	 * only where the result is used.
	 */
	public <T extends View> T find(int viewId,Class<? super T> t) {
		return (T) findViewById(viewId);
	}
	
	public <T extends View> T findView(View v ,int viewId,Class<? super T> t) {
		return (T)v.findViewById(viewId);
	}
	
	public final int REQUEST_CAMERA = 236;
	/**
	 * The camera writes its picture to a fixed file named "image" in external storage, and the
	 * result comes back to `onActivityResult` under `REQUEST_CAMERA`.
	 */
	public void showCameraIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image")));
		takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivityForResult(takePictureIntent, REQUEST_CAMERA);
	}
	
	/**
	 * Decodes the image twice: first only its bounds, then at a reduced sample size chosen so the
	 * width lands near 128 pixels. For example, a width of 1024 gives `inSampleSize` 8, which
	 * decodes at 128 pixels wide.
	 */
	public static void viewImage(ImageView imageView, String path) {
		int inSampleSize = 0;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A width below 128 gives 0 here, and `BitmapFactory` treats any value of 1 or less as
		// full size.
		inSampleSize = options.outWidth / 128;
		options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		imageView.setImageBitmap(bitmap);

	}
	
	public String getSetting(String key) {
		return getSetting(key, "");
	}
	
	public String getSetting(String key, String def) {
		return UtilityAndroid.getSetting(this, key, def);
	}
	
	public void setSetting(String key, String val) {
		UtilityAndroid.setSetting(this, key, val);
	}
	
	/**
	 * Only 14-character strings are reformatted. A "CON" or "REF" prefix is split off with a space
	 * and the remaining 11 characters go through `Utility.insertString` with " " and 4. Any other
	 * 14-character string is passed whole, and strings of other lengths come back unchanged.
	 */
	public String formatBarcodeView(String str) {
		if (str.startsWith("CON") && str.length() == 14) {
			str = "CON " + Utility.insertString(str.substring(3), " ", 4);
		}else if (str.startsWith("REF") && str.length() == 14) {
            str = "REF " + Utility.insertString(str.substring(3), " ", 4);
        } else if (str.length() == 14) {
			str = Utility.insertString(str, " ", 4);
		}
		return str;
	}
	public String getIntentStringExtra(String name) {
		return getIntentStringExtra(getIntent(), name);
	}
	
	/**
	 * Returns "" rather than null when the intent or the extra is missing, so callers can chain
	 * string calls safely.
	 */
	public String getIntentStringExtra(Intent intent, String name) {
		if(intent != null && intent.getStringExtra(name) != null){
			return intent.getStringExtra(name);
		} else {
			return "";
		}
	}
	
	public Intent newIntent() {
		return new Intent();
	}
	
	public Intent newIntent(Class<? extends Activity> clazz ) {
		return new Intent(getActivity(), clazz);
	}
	
	public Bundle nsonToBundle(Nson data) {
		Bundle bundle = new Bundle();
		if (data.isNsonArray()) {
			for (int i = 0; i < data.size(); i++) {
				bundle.putSerializable("", new Serializable() {});
			}
		}
		return bundle;
	}
	
	public Intent newIntent(Nson data) {
		Intent intent = new Intent();
		Nson keys = data.getObjectKeys();
		
		for (int i = 0; i < keys.size(); i++) {
			// Only numeric values are copied as extras, each under its own key.
			if (data.getData(keys.getData(i).asString()).isNumber()) {
				intent.putExtra(keys.getData(i).asString(), data.getData(keys.getData(i).asString()).asNumber());
			} else if (data.getData(keys.getData(i).asString()).isNson()) {
				Bundle bundle = new Bundle();
				
			}
		}
		
		return intent;
	}
	
	/**
	 * Refreshes the `ArrayAdapter` behind a `ListView`, `GridView` or `Spinner`; other views or
	 * adapters are ignored.
	 */
	public void notifyDataSetChanged(int viewID) {
		notifyDataSetChanged(findViewById(viewID));
	}

	public void notifyDataSetChanged(View v) {
		if(v instanceof ListView){
			if (((ListView)v).getAdapter() instanceof ArrayAdapter) {
				((ArrayAdapter)((ListView) v).getAdapter()).notifyDataSetChanged();
			}
		}else if(v instanceof GridView){
			if (((GridView)v).getAdapter() instanceof ArrayAdapter) {
				((ArrayAdapter)((GridView) v).getAdapter()).notifyDataSetChanged();
			}
		}else if(v instanceof Spinner){
			if (((Spinner)v).getAdapter() instanceof ArrayAdapter) {
				((ArrayAdapter)((Spinner) v).getAdapter()).notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Hook that subclasses override; it is called from both the activity-result path and the
	 * broadcast path.
	 */
	public void onReceiveBarcode(String text, String format){
	}

	public void showInfo(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}
	
	public void runOnActionThread(RunnableX x) {
		Messagebox.showProsesBar(getActivity(), x);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1234 is the request code used by all the `showBarcode` variants. A cancelled scan or
		// null data is dropped silently.
		if (requestCode == 1234 && resultCode == RESULT_OK) {
			if (data != null) {
				// `String.valueOf` turns a missing extra into the text "null" rather than a null
				// reference.
				String text = String.valueOf(data.getStringExtra("TEXT"));
				String format = String.valueOf(data.getStringExtra("FORMAT"));
				
				onReceiveBarcode(text, format);
			}
		}
	}
	
	/**
	 * Broadcast on the "com.smart.message" action; "action" selects "count", "confirm" or
	 * "finish", and the count is sent as a string.
	 */
	public void sendBarcodeCount(int count) {
		Intent sendIntent = new Intent();
		sendIntent.setAction("com.smart.message");
		sendIntent.putExtra("action", "count");
		sendIntent.putExtra("title", "");
		sendIntent.putExtra("message", "");
		sendIntent.putExtra("count", String.valueOf(count));
		sendBroadcast(sendIntent);
	}
	
	public void sendBarcodeConfirm(String message, String session) {
		Intent sendIntent = new Intent();
		sendIntent.setAction("com.smart.message");
		sendIntent.putExtra("action", "confirm");
		sendIntent.putExtra("title", "");
		sendIntent.putExtra("message", message);
		sendIntent.putExtra("session", session);
		sendBroadcast(sendIntent);
	}
	
	// Delivers barcodes scanned for this activity (matched by class name in "rcode")
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.smart.barcode")) {
				String rcode = String.valueOf(intent.getStringExtra("rcode"));
				// Filters by this activity's own class name, so several open screens each get only
				// the scans they asked for through "rcode".
				if (rcode.equalsIgnoreCase(getActivity().getClass().getName())) {
					String text = String.valueOf(intent.getStringExtra("TEXT"));
					String format = String.valueOf(intent.getStringExtra("FORMAT"));
					onReceiveBarcode(text, format);
				}
			}
		}
	};
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.smart.barcode");
		// Registered for the whole lifetime of the activity and paired with `unregisterReceiver`
		// in `onDestroy`.
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	public void sendBarcodeFinish() {
		Intent sendIntent = new Intent();
		sendIntent.setAction("com.smart.message");
		sendIntent.putExtra("action", "finish");
		sendBroadcast(sendIntent);
	}
	
	/**
	 * Plain scan with no "rcode"; the result returns only through `onActivityResult`.
	 */
	public void showBarcode() {
		Intent intent = new Intent(getActivity(), BarcodeActivity.class);
		startActivityForResult(intent, 1234);
	}
	
	/**
	 * Sets both "rcode" and "first" to this class name, so results can also come back through the
	 * broadcast receiver.
	 */
	public void showBarcodeFirst() {
		Intent intent = new Intent(getActivity(), BarcodeActivity.class);
		intent.putExtra("rcode", getActivity().getClass().getName());
		intent.putExtra("first", getActivity().getClass().getName());
		startActivityForResult(intent, 1234);
	}
	
	public void showBarcodeContinue() {
		showBarcodeContinue(0);
	}
	
	/**
	 * "count" is added only when it is at least 1, so the no-argument overload (count 0) sends no
	 * count extra.
	 */
	public void showBarcodeContinue(int count) {
		Intent intent = new Intent(getActivity(), BarcodeActivity.class);
		intent.putExtra("rcode", getActivity().getClass().getName());
		if (count>=1) {
			intent.putExtra("count", count);
		}
		startActivityForResult(intent, 1234);
	}
	
	/**
	 * Uses the "TITLE" extra of the launching intent and keeps the current title when that extra
	 * is missing.
	 */
	public void setTitle() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null && getIntent() != null && getIntent().getStringExtra("TITLE") != null) {
			actionBar.setTitle(getIntent().getStringExtra("TITLE"));
		}
	}
	
	public void setTitleUp() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null && getIntent() != null) {
			setTitle();
			actionBar.setDisplayHomeAsUpEnabled(true); // show back button
		}
	}
	public void setTitleUp(String title) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null && getIntent() != null) {
			actionBar.setTitle(title);
			
			actionBar.setDisplayHomeAsUpEnabled(true); // show back button
		}
	}
	
	@Override
	public View findViewById(int resId) {
		return super.findViewById(resId);
	}
	
	/**
	 * Builds a device profile. The "imei" key is present only if `READ_PHONE_STATE` is granted and
	 * the lookup does not throw. A failed version lookup leaves "version" out instead of aborting.
	 */
	public Nson getProfile() {
		Nson nson = Nson.newObject();
		
		try {
			if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				nson.setData("imei", manager.getDeviceId());
			}
		} catch (Exception e) {
		}
		try {
			nson.setData("version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
		}
		
		nson.setData("userid", UtilityAndroid.getSetting(getActivity(), "N-USER", ""));
		nson.setData("createdate", Utility.Now());
		nson.setData("tzone", TimeZone.getDefault().getDisplayName());
		// The raw UTC offset in minutes, without daylight saving; for example, UTC+7 gives
		// 25200000 / 1000 / 60 = 420.
		nson.setData("utc", TimeZone.getDefault().getRawOffset() / 1000 / 60);
		nson.setData("app", "TOMS");
		nson.setData("device", Build.MANUFACTURER + "|" + Build.MODEL);
		
		return nson;
	}
	
	private FusedLocationProviderClient mFusedLocationClient;
	private LocationCallback mLocationCallback;

	private void stopLocationUpdates() {
		if (mLocationCallback != null && mFusedLocationClient != null) {
			mFusedLocationClient.removeLocationUpdates(mLocationCallback);
		}
	}
	
	/**
	 * Creates the client on demand. Updates start only if fine or coarse location is already
	 * granted; otherwise it returns false without asking for permission.
	 */
	private boolean startLocationUpdates(LocationRequest mLocationRequest) {
		prepareLocation();
		
		mLocationCallback = new LocationCallback() {
			@Override
			public void onLocationResult(LocationResult locationResult) {
				for (Location location : locationResult.getLocations()) {
				}
			}
		};
		
		if (
				ActivityCompat.checkSelfPermission(this ,android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
						ActivityCompat.checkSelfPermission(this ,android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
			mFusedLocationClient.requestLocationUpdates(mLocationRequest,mLocationCallback, null);
			return true;
		}
		
			return false;

	}

	private void prepareLocation() {
		if (mFusedLocationClient == null) {
			mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
		}
	}
	
	/**
	 * Returns false without asking when neither location permission is held. When true, `listener`
	 * receives the last known location later, tied to this activity's lifecycle.
	 */
	public boolean getLastLocation(OnSuccessListener<Location> listener) {
		
		prepareLocation();
	
		 if (
				ActivityCompat.checkSelfPermission(this ,android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
						ActivityCompat.checkSelfPermission(this ,android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
			
			 mFusedLocationClient.getLastLocation().addOnSuccessListener(this, listener);
			
			 return true;
		}
		
			return false;
		
	}
	
	/**
	 * Reads one cell of a table shaped as "header" plus row arrays in "data". For example, header
	 * ["ID","NAME"] with `header` "name" picks column 1. If no header matches, it looks for a
	 * case-insensitive match in "info" → "metadata" → "name" and uses that index. If nothing
	 * matches, it returns "".
	 */
	public static String getText(Nson data, int row, String header) {
		int col = -1;
		if(!data.getData("header").isNull()){
			for (int i = 0; i < data.getData("header").size(); i++) {
				if(data.getData("header").getData(i).asString().equalsIgnoreCase(header)){
					col = i;
					break;
				}
			}
		}
		
		if(col >= 0){
			return data.getData("data").getData(row).getData(col).asString();
		}else{
			if(data.getData("info").isNson()){
				Nson info = data.getData("info");
				if (info.containsKey("metadata") && info.getData("metadata").containsKey("name")) {
					Nson names = info.getData("metadata").getData("name");
					for (int i = 0; i < names.size(); i++) {
						String name = names.getData(i).toString();
						if(name.equalsIgnoreCase(header)){
							return  data.getData("data").getData(row).getData(i).asString();
						}
					}
				}
			}
			
			return "";
		}
	}
	
	public boolean isTodayActivity(String begin) {
		return isTodayActivity(begin, Utility.Now());
	}
	/**
	 * Compares only the first 10 characters, ignoring case; if either string is shorter than 10 it
	 * returns false.
	 */
	public boolean isTodayActivity(String begin, String end) {
		if (begin.length() >= 10 && end.length() >= 10) {
			if (begin.substring(0, 10).equalsIgnoreCase(end.substring(0, 10))) {
				return true;
			}
		}
		return false;
	}
	public String getDBInDate() {
		return "insertdate=" + Utility.Now();
	}
	
	/**
	 * Key=value strings such as "session=…" and "profile=…" combine the stored session, token and
	 * user with the time and last location.
	 */
	public String getDBSession() {
		return "session=" + UtilityAndroid.getSetting(getApplicationContext(), "N-SESSION-NSON", "");
	}
	
	public String getDBProfile() {
		Nson profile = Nson.newObject();
		profile.setData("token", UtilityAndroid.getSetting(getApplicationContext(), "N-TOKEN", ""));
		profile.setData("userid", UtilityAndroid.getSetting(getApplicationContext(), "N-USER", ""));
		profile.setData("cdate", Utility.Now());
		// Offset in whole hours, so zones with fractional-hour offsets are truncated; UTC+5:30
		// gives "5".
		profile.setData("tdate", String.valueOf(TimeZone.getDefault().getRawOffset() / 3600000));
		profile.setData("location", AppApplication.getLastCurrentLocation());
		profile.setData("curr_rute", UtilityAndroid.getSetting(getApplicationContext(), "CURR_RUTE", ""));
		
		try {
			profile.setData("version", AppApplication.getInstance().getPackageManager().getPackageInfo(AppApplication.getInstance().getPackageName(), 0).versionName);
		} catch (Exception e) {
			profile.setData("version", "");
		}
		
		return "profile=" + profile.toJson();
	}
	
	public void setFilterUcase(EditText view) {
		InputFilter[] newFilters = {new InputFilter.AllCaps()};
		view.setFilters(newFilters);
	}
	
	private long lastBackPressTime = 0;
	
	/**
	 * A second press within 3000 ms calls the hook and then finishes the activity; any other press
	 * only shows a toast. Because `lastBackPressTime` starts at 0, the first press always shows
	 * the toast. The time is recorded on every press, so each press restarts the window.
	 */
	public void doubleBackPressed() {
		
		if (Math.abs(System.currentTimeMillis() - lastBackPressTime) < 3000) {
			doubleBackPressedtoFinish();
			finish();
		} else {
			Toast.makeText(getActivity(), "Tekan sekali lagi untuk tutup", Toast.LENGTH_SHORT).show();
		}
		lastBackPressTime = System.currentTimeMillis();
	}
	public void doubleBackPressedtoFinish(){
	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
		}
		// Returns true for every item, including ones this switch does not handle.
		return true;
	}
	
	public boolean checkSelfPermissionGRANTED(String permission) {
		if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			return false;
		} else {
			return true;
		}
	}
	
	public void requestPermissions(String permission) {
		ActivityCompat.requestPermissions(this, new String[] { permission }, REQUEST_PERMISSION);
	}
	
	public void onPermissionsResult(String permission, boolean isAllow) {
	
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		String permission = "";
		
		if (grantResults.length > 0) {
			permission = permissions[0];
		}
		
		switch (requestCode) {
			case REQUEST_PERMISSION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					onPermissionsResult(permission, true);
				} else {
					onPermissionsResult(permission, false);
				}
				break;
		}
		
	}
}
