/*
 * STAND-IN: the actions of the stub company server (see StubServer): login, REF lookup, profile
 * lookup and the label printer.
 */
package stub;

import com.smart.data.Nson;
import com.solrorel.toms.utility.Barcode;

import java.util.Map;

/**
 * The stub server's actions, one method each, registered by StubServer's constructor.
 */
class Actions {

	final StubServer server;

	Actions(StubServer server) {
		this.server = server;
		server.setPrintHandler(new StubServer.Handler() {
			@Override
			public String handle(Map<String, String> form, Map<String, byte[]> files) {
				return print(form, files);
			}
		});
	}

	/** A user by id and password, by MyExact token (yuserid, ytoken), or by a web login code (ybarcode). */
	@StubServer.Action("most.mostlogin")
	String mostlogin(Map<String, String> form, Map<String, byte[]> files) {
		for (Nson user : server.users.values()) {
			String id = user.getData("ID_USER").asString();
			String token = user.getData("TOKEN").asString();
			if ((id.equals(form.get("xuserid")) && user.getData("PASSWORD").asString().equals(form.get("xpassword")))
					|| (id.equals(form.get("yuserid")) && token.equals(form.get("ytoken")))
					|| token.equals(form.get("ybarcode"))) {
				return Nson.newObject().setData("STATUS", "OK").setData("TOKEN", token).setData("SESSION", user.getData("SESSION"))
						.setData("ID_USER", id).setData("NAME", user.getData("NAME")).setData("EMAIL", user.getData("EMAIL"))
						.setData("PROFILE", user.getData("PROFILE")).toJson();
			}
		}
		return Nson.newObject().setData("STATUS", "ERROR").setData("ERROR", "USER ATAU PASSWORD SALAH").toJson();
	}

	/** The label text a REF label (xtrack) was registered to. */
	@StubServer.Action("most.mostgetref")
	String mostgetref(Map<String, String> form, Map<String, byte[]> files) {
		String label = server.refs.get(form.get("xtrack"));
		if (label == null) {
			return StubServer.error("REF TIDAK TERDAFTAR");
		}
		return Nson.newObject().setData("ERROR", "").setData("BARCODE", label).toJson();
	}

	/**
	 * The seeded profile that a profile code (xtokendata) names, by its ID or by its token X;
	 * xscope "dop" takes drop points only.
	 */
	@StubServer.Action("speedy.spdscanprofile")
	String spdscanprofile(Map<String, String> form, Map<String, byte[]> files) {
		Nson code = Barcode.decodeBarcode(form.get("xtokendata"));
		String id = code.containsKey("ID_DOP") ? code.getData("ID_DOP").asString() : code.getData("ID_USER").asString();
		for (Map.Entry<String, Nson> held : server.profiles.entrySet()) {
			if (code.containsKey("X") && held.getValue().containsKey("X")
					&& held.getValue().getData("X").asString().equals(code.getData("X").asString())) {
				id = held.getKey();
			}
		}
		Nson profile = server.profiles.get(id);
		if (profile == null || ("dop".equals(form.get("xscope")) && !profile.containsKey("ID_DOP"))) {
			return Nson.newObject().setData("STATUS", "ERROR").setData("ERROR", "PROFILE TIDAK DIKENAL").toJson();
		}
		return Nson.newObject().setData("STATUS", "OK").setData("ID_USER_EXACT", id).setData("NAMA", profile.getData("NAMA"))
				.setData("DOP", profile.getData("ID_DOP").asString()).setData("ALAMAT", profile.getData("ALAMAT")).toJson();
	}

	/** The label printer: keeps the label image for the printer named in "printer". */
	String print(Map<String, String> form, Map<String, byte[]> files) {
		if (files.isEmpty()) {
			return Nson.newObject().setData("STATUS", "ERROR").setData("ERROR", "NO IMAGE").toJson();
		}
		server.printed.add(Nson.newObject().setData("printer", form.get("printer")).setData("track", form.get("track")));
		server.printedImages.add(files.values().iterator().next());
		return Nson.newObject().setData("STATUS", "OK").toJson();
	}
}
