/*
 * Shows the chat threads stored in the local CHAT table and opens a thread's messages when one is
 * tapped. populate reads the thread ids into nPopulate in reverse row order. It then runs a task
 * under a progress bar, and the task's UI callback builds the list adapter over nPopulate. The
 * same callback sets the click handler that starts ChatMsgActivity with the thread id as target.
 * Pull-to-refresh runs a task whose UI callback turns the refresh indicator off. OpenImage is a
 * static helper that decodes an image file at reduced size into an ImageView.
 */
package com.solrorel.toms.chat;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrorel.nikita.mobile.XConnection;
import com.solrorel.nikita.utility.Messagebox;
import com.solrorel.nikita.utility.RunnableX;
import com.solrorel.nikita.utility.UtilityAndroid;
import com.solrorel.toms.BarcodeActivity;
import com.solrorel.toms.R;
import com.solrorel.toms.app.AppActivity;
import com.solrorel.toms.app.AppApplication;
import com.smart.data.Nson;

import java.util.Vector;

public class ChatsActivity extends AppActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    Nson nPopulate = Nson.newArray();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("PESAN ");
        }
        setContentView(R.layout.activity_chats);

        findViewById(R.id.fabNewMsg).setVisibility(View.GONE);
        findViewById(R.id.fabNewMsg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        populate((ListView) findViewById(R.id.lstView));
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        // onRefresh uses swipeRefreshLayout, so it has to run after that field is assigned on the
        // line above.
        onRefresh();
    }

    public void populate(ListView v) {
        // A fresh array is created on each call, so rows from earlier calls are dropped.
        nPopulate = Nson.newArray();

        String sql = "SELECT threadid, sender, target FROM CHAT   ";
        Cursor cs = XConnection.DBexecute(sql);
        if (cs != null) {
            // walk the rows from last to first
            cs.moveToLast();
            // Stepping past the last row lets the first moveToPrevious land on the last row. With
            // no rows, moveToPrevious returns false at once and nothing is added.
            cs.moveToNext();
            while (cs.moveToPrevious()) {
                Nson nson = Nson.newObject();
                nson.setData("threadid", cs.getString(cs.getColumnIndex("threadid")));
                nPopulate.addData(nson);
            }
            cs.close();
        }


        Messagebox.showProsesBar(getActivity(), new RunnableX(v) {
            @Override
            public void run() {
                AppApplication.getInstance().getArgsData();
                // This result is read back in runOnUI, where it is parsed as JSON.
                setResult("{}");
            }

            @Override
            public void runOnUI(Object... args) {

                // args[0] is cast to ListView, matching the view handed to the RunnableX
                // constructor.
                ListView v = (ListView) args[0];
                Nson nson = Nson.readJson(String.valueOf(getResult()));
                if (!nson.getData("ERROR").asString().equalsIgnoreCase("") && nson.getData("error").asString().equalsIgnoreCase("")) {

                }

                // The adapter is created here on the UI thread, after nPopulate was filled at the
                // top of populate.
                ArrayAdapter adapter = new ArrayAdapter<Vector<String>>(getActivity(), R.layout.activity_chats_item, nPopulate.asArray()) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View vLink = UtilityAndroid.inflate(getActivity(), R.layout.activity_chats_item);
                        ((TextView) vLink.findViewById(R.id.txtName)).setText(nPopulate.getData(position).getData("threadid").asString());
                        return vLink;
                    }
                };

                v.setAdapter(adapter);
                v.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getActivity(), ChatMsgActivity.class);
                        // The tapped row's threadid becomes the target extra for ChatMsgActivity.
                        intent.putExtra("target", nPopulate.getData(position).getData("threadid").asString());
                        startActivity(intent);
                    }
                });
            }
        });
    }

    public static void OpenImage(ImageView viewImage, String path) {
        // Any exception thrown while decoding is swallowed, so the view keeps its previous image.
        try {
            // inSampleSize stays 1, which decodes at full size, unless the image is wider or
            // taller than the screen.
            int desiredWidth = 48, inSampleSize = 1;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;   //aby ziskal jen rozmery obrazku

            BitmapFactory.decodeFile(path, options);
            if (options.outWidth > viewImage.getResources().getDisplayMetrics().widthPixels || options.outHeight > viewImage.getResources().getDisplayMetrics().heightPixels) {
                // The sample size is the width divided by 48, rounded up, then made even. For
                // example, a 1000 px wide image gives 1000/48 = 20. The remainder of 40 adds 1 for
                // 21, and because 21 is odd another 1 is added for 22.
                inSampleSize = options.outWidth / desiredWidth;
                inSampleSize += (options.outWidth - (inSampleSize * desiredWidth)) < 1 ? 0 : 1;
                if (inSampleSize % 2 != 0) inSampleSize += 1;
                desiredWidth = viewImage.getResources().getDisplayMetrics().widthPixels * options.outHeight / options.outWidth;
            }
            // A fresh Options object leaves inJustDecodeBounds off, so this decode returns pixels.
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = inSampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
            viewImage.setImageBitmap(bitmap);
        } catch (Exception ex) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.barcode) {
            Intent intent = new Intent(getActivity(), BarcodeActivity.class);
            // rcode carries this activity's class name to BarcodeActivity.
            intent.putExtra("rcode", getActivity().getClass().getName());
            startActivityForResult(intent, 1234);
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }


    @Override
    public void onRefresh() {
        // The indicator is turned on before the task starts and turned off again in runOnUI.
        swipeRefreshLayout.setRefreshing(true);
        Messagebox.newTask(new RunnableX() {
            @Override
            public void run() {
            }

            @Override
            public void runOnUI() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
