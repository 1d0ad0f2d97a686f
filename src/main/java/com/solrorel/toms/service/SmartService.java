/*
 * Runs one sync pass on the IntentService worker thread for each delivered intent. A pass first
 * uploads the image files in the default path, then pushes unsynced SMART rows to the server in
 * batches of 25. Rows are marked synced locally only after the server answers with status OK. The
 * app's sync flag is true for the length of the pass. Progress is broadcast under
 * "com.solrorel.toms.service" as start, done and finish, an action that AlarmReceiver ignores.
 */
package com.solrorel.toms.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.solrorel.InternetX;
import com.solrorel.nikita.mobile.XConnection;
import com.solrorel.nikita.utility.Utility;
import com.solrorel.nikita.utility.UtilityAndroid;
import com.solrorel.toms.app.AppActivity;
import com.solrorel.toms.app.AppApplication;
import com.smart.data.Nson;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

public class SmartService extends IntentService {

    public SmartService() {
        // IntentService uses this name for its worker thread.
        super("TomsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.i("SmartService", "onHandleIntent: " + Thread.currentThread().getName());

        syncActivity(intent);

        // Releases the wake lock taken by startWakefulService in AlarmReceiver; it also runs when
        // syncActivity returns early.
        AlarmReceiver.completeWakefulIntent(intent);
    }

    private void syncActivity(Intent intent) {
        // Without an explicit SYNC_NOW request, sync only when LAST_SYNC is within the last 10 minutes
        boolean syncNow = intent != null && String.valueOf(intent.getStringExtra("ACTION")).equalsIgnoreCase("SYNC_NOW");
        // For example, a LAST_SYNC 4 minutes old gives 240000 < 600000 and the pass continues,
        // while 11 minutes gives 660000 and it returns. Math.abs treats a timestamp in the future
        // the same as one in the past.
        if (!syncNow && Math.abs(System.currentTimeMillis() - Utility.getLong(UtilityAndroid.getSetting(AppApplication.getInstance(), "LAST_SYNC", ""))) >= 1000 * 60 * 10) {
            return;
        }
        AppApplication.getInstance().setSyncService(true);

        // LAST_SYNC is updated before any upload, so each pass that gets this far resets the
        // ten-minute window.
        UtilityAndroid.setSetting(AppApplication.getInstance(), "LAST_SYNC", String.valueOf(System.currentTimeMillis()));
        sendImages();

        int rows = 0;
        // A pass handles at most 100 batches of 25 rows, which is up to 2500 rows.
        for (int i = 0; i < 100; i++) {
            // Ordering by ascending id makes the last row of the batch the highest id, and the
            // UPDATE below relies on that as its upper bound.
            Nson nv = XConnection.DBquery("SELECT * FROM SMART WHERE sync ='' OR sync IS NULL ORDER BY id ASC LIMIT 25;");

            sendBroadcastActivity("start");

            Map<String, String> args = AppApplication.getInstance().getArgsData();
            args.put("xstreamdata", nv.toJson());
            String lastid = AppActivity.getText(nv, nv.getData("data").size() - 1, "id");

            // An empty batch skips both the post and the break test below, so the loop queries
            // again on the next iteration.
            if (!lastid.equalsIgnoreCase("") && !lastid.equalsIgnoreCase("null") && nv.getData("data").size() != 0) {
                String res = InternetX.postHttpConnection(AppApplication.getInstance().getServerUrl("smart.smActivitySync"), args);

                Nson nR = Nson.readJson(res);
                if (nR.getData("status").asString().equalsIgnoreCase("OK")) {
                    // Only rows that are still unsynced with an id up to lastid get the timestamp,
                    // so rows added while the post was in flight stay for a later batch.
                    XConnection.DBrun("UPDATE SMART SET sync='" + Utility.Now() + "' WHERE (sync ='' OR sync IS NULL) AND id<='" + lastid + "' ;");
                    rows += nv.getData("data").size();
                }
                // The loop stops on an empty batch, a query error, a non-OK status or server error
                // text; otherwise the next iteration takes the next 25 rows.
                if ( nv.getData("data").size() == 0 || nv.getData("error").asString().trim().length() != 0 || !nR.getData("status").asString().equalsIgnoreCase("OK") || nR.getData("error").asString().trim().length() != 0) {
                    break;
                }
            }
            sendBroadcastActivity("done");
        }

        // N-UPLINK-TIME is recorded only when at least one row was accepted in this pass.
        if (rows >= 1) {
            UtilityAndroid.setSetting(getApplicationContext(), "N-UPLINK-TIME", Utility.Now());
        }

        try {
            // Waits five seconds before clearing the sync flag; an interruption is ignored.
            Thread.sleep(5000);
        } catch (Exception e) {
        }

        AppApplication.getInstance().setSyncService(false);
        sendBroadcastActivity("finish");

    }

    /**
     * Uploads each file in the default path one at a time and deletes it when the reply's "STATUS"
     * is OK. The first non-OK reply or exception stops the loop, and the remaining files wait for
     * a later pass.
     */
    private void sendImages() {

        File[] files = new File(Utility.getDefaultPath()).listFiles();

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            HashMap<String, String> fields = new HashMap<String, String>();
            try {
                // No form fields are sent; the file's name is passed with its content stream.
                String res = InternetX.multipartHttp(AppApplication.getInstance().getServerUrl()+"/most.mimageupload", fields, file.getName(), new FileInputStream(file.getAbsolutePath()));
                Nson n = Nson.readJson(res);
                if (n.getData("STATUS").asString().equalsIgnoreCase("OK"))
                    Utility.deleteFileAll(file.getAbsolutePath());
                else {
                    break;
                }

            } catch (Exception e) {
                break;
            }
        }
    }

    /**
     * AlarmReceiver skips this action, so progress broadcasts never start another sync.
     */
    private void sendBroadcastActivity(String status) {
        Intent intent = new Intent();
        intent.setAction("com.solrorel.toms.service");
        intent.putExtra("Origin", "syncActivity");
        intent.putExtra("status", status);
        sendBroadcast(intent);
    }

}
