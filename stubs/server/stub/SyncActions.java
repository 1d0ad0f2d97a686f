/*
 * STAND-IN: actions of the stub company server (see StubServer): the activity upload and the
 * image upload of the app's sync service.
 */
package stub;

import com.smart.data.Nson;

import java.util.Map;

class SyncActions {

	final StubServer server;

	SyncActions(StubServer server) {
		this.server = server;
	}

	/**
	 * A batch of SMART rows (xstreamdata: a DBquery result, header, data and error) from the user
	 * whose token auth is: each row is stored as an object of header name to value.
	 */
	@StubServer.Action("smart.smActivitySync")
	String smActivitySync(Map<String, String> form, Map<String, byte[]> files) {
		Nson user = server.users.get(form.get("userid"));
		if (user == null || !user.getData("TOKEN").asString().equals(form.get("auth"))) {
			return Nson.newObject().setData("status", "ERROR").setData("error", "USER TIDAK DIKENAL").toJson();
		}
		Nson stream = Nson.readJson(form.get("xstreamdata"));
		Nson header = stream.getData("header");
		Nson data = stream.getData("data");
		if (!header.isNsonArray() || !data.isNsonArray() || !stream.getData("error").asString().equals("")) {
			return Nson.newObject().setData("status", "ERROR").setData("error", "DATA TIDAK TERBACA").toJson();
		}
		for (int i = 0; i < data.size(); i++) {
			Nson row = Nson.newObject().setData("userid", user.getData("ID_USER").asString());
			for (int col = 0; col < header.size(); col++) {
				row.setData(header.getData(col).asString(), data.getData(i).getData(col).asString());
			}
			server.syncedRows.add(row);
		}
		return Nson.newObject().setData("status", "OK").setData("error", "").toJson();
	}

	/** One file (multipart), kept under its file name. */
	@StubServer.Action("most.mimageupload")
	String mimageupload(Map<String, String> form, Map<String, byte[]> files) {
		if (files.isEmpty()) {
			return Nson.newObject().setData("STATUS", "ERROR").setData("ERROR", "NO FILE").toJson();
		}
		server.uploads.putAll(files);
		return Nson.newObject().setData("STATUS", "OK").toJson();
	}
}
