/*
 * Records attendance rows in the SMART table and lists today's. The button inserts a row with
 * status ABS. populate then reloads the insertdate of every ABS row and keeps only those that
 * isTodayActivity accepts.
 */
package com.solrorel.toms;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrorel.nikita.mobile.XConnection;
import com.solrorel.nikita.utility.UtilityAndroid;
import com.solrorel.toms.app.AppActivity;
import com.smart.data.Nson;

import java.util.Vector;

/**
 * ABSEN: the button records the courier's attendance now (status ABS); today's are listed.
 */
public class AktifitasActivity extends AppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aktifitas);
		setTitleUp();

		findViewById(R.id.btnAbsen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XConnection.DBinsert("SMART", getDBInDate(), getDBProfile(), getDBSession(), "status=ABS");
				populate();
			}
		});

		// The adapter holds the list nListArray.asArray() returned, so populate clears and refills
		// that same list instead of replacing it, then notifies the view; getView ignores
		// convertView and inflates each row anew.
		find(R.id.lstView, ListView.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), R.layout.activity_label_item, nListArray.asArray()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_label_item);
				((TextView) v.findViewById(R.id.txtTrack)).setText(nListArray.getData(position).getData("text").asString());
				return v;
			}
		});

		populate();
	}

	public void populate() {
		nListArray.asArray().clear();
		// Only the status is filtered in SQL; the day is checked row by row in Java on the
		// insertdate text.
		Nson nson = XConnection.DBquery("SELECT insertdate FROM SMART WHERE status = 'ABS' ");
		for (int i = 0; i < nson.getData("data").size(); i++) {
			if (isTodayActivity(getText(nson, i, "insertdate"))) {
				nListArray.addData(Nson.newObject().setData("text", getText(nson, i, "insertdate")));
			}
		}
		notifyDataSetChanged(R.id.lstView);
	}
}
