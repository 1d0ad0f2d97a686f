/*
 * Lists one chat thread: the target extra is both the title and the thread id, and matching CHAT
 * rows show as "sender : message" in id order.
 */
package com.solrorel.toms.chat;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrorel.nikita.mobile.XConnection;
import com.solrorel.nikita.utility.UtilityAndroid;
import com.solrorel.toms.R;
import com.solrorel.toms.app.AppActivity;
import com.smart.data.Nson;

import java.util.Vector;

/**
 * The messages of one chat thread, the one whose threadid is the extra "target".
 */
public class ChatMsgActivity extends AppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chats);
		setTitleUp(getIntentStringExtra("target"));

		String target = getIntentStringExtra("target");
		// All chat rows are read and the thread is selected in Java. The list is built once in
		// onCreate and is not refreshed while the screen stays open.
		Nson nson = XConnection.DBquery("SELECT sender, message, threadid FROM CHAT ORDER BY id");
		for (int i = 0; i < nson.getData("data").size(); i++) {
			if (getText(nson, i, "threadid").equals(target)) {
				nListArray.addData(Nson.newObject().setData("text", getText(nson, i, "sender") + " : " + getText(nson, i, "message")));
			}
		}

		// Rows are inflated fresh for every position; convertView is not reused.
		find(R.id.lstView, ListView.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), R.layout.activity_chats_item, nListArray.asArray()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_chats_item);
				((TextView) v.findViewById(R.id.txtName)).setText(nListArray.getData(position).getData("text").asString());
				return v;
			}
		});
	}
}
