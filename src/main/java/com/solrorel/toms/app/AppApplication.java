/*
 * Application object that holds process-wide state shared by the activities: the active server
 * URL, the last known location, and a sync flag. It also exposes the running instance through
 * `getInstance`. `onCreate` stores the instance, opens and creates the local "SMART" and "CHAT"
 * tables through `XConnection`, and then loads any saved server URL. Other methods assemble
 * request arguments from stored settings (user, token, session) and from device data.
 */
package com.solrorel.toms.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.solrorel.nikita.mobile.XConnection;
import com.solrorel.nikita.utility.UtilityAndroid;
import com.solrorel.toms.R;
import com.smart.data.Nson;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TimeZone;

public class AppApplication extends Application {
	
	public static final String cloud = "https://service.app.example/SE/";
	public static final String dev = "https://dev.app.example/SE/";
	public static final String local = "http://192.168.0.113:8084/SE/";
	
	/**
	 * Starts as `cloud` and can be replaced from the "URL" setting; `afterUrl` and `isLocalDebug`
	 * compare against these three constants ignoring case.
	 */
	public static String sUrl = cloud;
	
	private static AppApplication appSystem;
	private static boolean synOnService = false;
	private static String slocation = "0,0";
	
	/**
	 * Shows a badge for the dev or local server and hides it otherwise. For those two URLs `v`
	 * must be an `ImageView`.
	 */
	public static void afterUrl(View v) {
		if (sUrl.equalsIgnoreCase(cloud)) {
			v.setVisibility(View.GONE);
		} else if (sUrl.equalsIgnoreCase(dev)) {
			v.setVisibility(View.VISIBLE);
			((ImageView) v).setImageResource(R.drawable.dev);
		} else if (sUrl.equalsIgnoreCase(local)) {
			v.setVisibility(View.VISIBLE);
			((ImageView) v).setImageResource(R.drawable.offline);
		} else {
			v.setVisibility(View.GONE);
		}
	}
	
	public static boolean isLocalDebug() {
		if (!sUrl.equalsIgnoreCase(cloud)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The current `sUrl` is the default, so a missing setting keeps it and a stored empty string
	 * is ignored.
	 */
	public static void reloadServerUrl(Context app) {
		String url = UtilityAndroid.getSetting(app, "URL", sUrl);
		
		if (!url.equalsIgnoreCase("")) {
			sUrl = url;
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so `getInstance` works for anything below; before `onCreate` runs,
		// `getInstance` returns null.
		appSystem = this;
		XConnection.DBopen();
		
		XConnection.DBcreate("SMART",
				"session",
				"profile",
				"status",
				"status1",
				"status2",
				"address",
				"company",
				"-count",
				"-sort",
				"-v1", "-v2", "-v3",
				"s1", "s2", "s3", "latlon", "-distance", "-duration",
				"insertdate", "sync", "up", "down", "mps", "track", "barcode", "data", "ref"
		);
		
		XConnection.DBcreate("CHAT", "threadid",
				"sender",
				"message",
				"mime",
				"createdate",
				"status",
				"servid",
				"target",
				"sync", "read", "sid", "sdate");
		
		reloadServerUrl(this);
	}
	
	public static AppApplication getInstance(){
		return appSystem;
	}
	
	public void setSyncService(boolean b){
		synOnService = b;
	}
	
	public boolean isSyncService(){
		return synOnService;
	}
	
	public String getServerUrl(){
		return sUrl;
	}
	
	/**
	 * Adds a slash only when needed, so `act` is joined to the base without doubling the
	 * separator.
	 */
	public String getServerUrl(String act) {
		String url = getServerUrl();
		if(!url.endsWith("/")){
			url = url + "/";
		}
		return url + act;
	}
	
	public String getServerUrlUp(String act) {
		String url = getServerUrl("");
		if(url.endsWith("/")){
			url = url.substring(0, url.length()-1);
		}
		if(url.lastIndexOf("/")>=1){
			url = url.substring(0 , url.lastIndexOf("/"));
		}
		
		if(!act.startsWith("http://")&& !act.startsWith("https://")){
			if(!url.endsWith("/")){
				url += "/";
			}
			act = url + act;
		}
		
		return act;
	}
	
	public static String getLastCurrentLocation(){
		return slocation;
	}
	
	/**
	 * Keeps the previous value (initially "0,0") when `location` is null.
	 */
	public static void setLastCurrentLocation(Location location) {
		if(location != null){
			slocation = location.getLatitude() + "," + location.getLongitude();
		}
	}
	
	/**
	 * Builds the request arguments. Every key from the stored session JSON is copied over the
	 * defaults, so it may replace "userid", "auth" or "session". "location", "version" and "imei"
	 * are written after that copy, so these always win.
	 */
	@SuppressLint("MissingPermission")
	public Hashtable<String, String> getArgsData() {
		Hashtable<String, String> args = new Hashtable<String, String>();
		args.put("userid", UtilityAndroid.getSetting(getApplicationContext(), "N-USER", ""));
		args.put("auth", UtilityAndroid.getSetting(getApplicationContext(), "N-TOKEN", ""));
		args.put("xiduser", UtilityAndroid.getSetting(getApplicationContext(), "N-USER", ""));
		args.put("session", UtilityAndroid.getSetting(getApplicationContext(), "N-SESSION", ""));
		// Offset in whole hours from the raw offset, without daylight saving.
		args.put("xzona", String.valueOf(TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60));
		args.put("location", "");
		if (!UtilityAndroid.getSetting(getApplicationContext(), "N-SESSION-NSON", "").equalsIgnoreCase("")) {
			Nson session = Nson.readJson(UtilityAndroid.getSetting(getApplicationContext(), "N-SESSION-NSON", ""));
			Nson keys = session.getObjectKeys();
			for (int i = 0; i < keys.size(); i++) {
				args.put(keys.getData(i).asString(), session.getData(keys.getData(i).asString()).asString());
			}
		}
		args.put("location", getLastCurrentLocation());
		try {
			args.put("version", getInstance().getPackageManager().getPackageInfo(getInstance().getPackageName(), 0).versionName);
		} catch (Exception e) {
			args.put("version", "");
		}
		try {
			TelephonyManager telephonyManager = ((TelephonyManager) getInstance().getSystemService(Context.TELEPHONY_SERVICE));
			args.put("imei", telephonyManager.getDeviceId());
		} catch (Exception e) {
			args.put("imei", "");
		}
		
		return args;
	}
	
	public Map getDefaultArguments() {
		HashMap map = new HashMap<String, String>();
		map.put("userid", "");
		map.put("imei", "");
		map.put("version", "");
		map.put("appid", "");
		map.put("session", "");
		map.put("auth", "");
		
		return map;
	}
	
	/**
	 * Returns an empty object rather than null when no session has been stored.
	 */
	public Nson getSession() {
		if (!UtilityAndroid.getSetting(getApplicationContext(), "N-SESSION-NSON", "").equalsIgnoreCase("")) {
			return Nson.readJson(UtilityAndroid.getSetting(getApplicationContext(), "N-SESSION-NSON", ""));
		}
		return Nson.newObject();
	}
	
	
	public String getBaseUrl(){
		return "";
	}
	
	public String getBaseServerUrl(){
		return "";
	}
	
	
}
