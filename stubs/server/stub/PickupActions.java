/*
 * STAND-IN: actions of the stub company server (see StubServer): the pickup list, REF
 * registration, weight revision and the pickup bill and payment.
 */
package stub;

import com.smart.data.Nson;
import com.solrorel.toms.utility.Barcode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class PickupActions {

	final StubServer server;

	PickupActions(StubServer server) {
		this.server = server;
	}

	/** The labels of the shipments waiting for pickup at a customer or drop point (xiduser). */
	@StubServer.Action("most.mostlistkiriman")
	String mostlistkiriman(Map<String, String> form, Map<String, byte[]> files) {
		String id = form.get("xiduser");
		if (!server.profiles.containsKey(id)) {
			return StubServer.error("PROFILE TIDAK DIKENAL");
		}
		Nson labels = Nson.newArray();
		List<String> tracks = server.pickups.get(id);
		for (int i = 0; tracks != null && i < tracks.size(); i++) {
			labels.addData(server.shipments.get(tracks.get(i)));
		}
		return Nson.newObject().setData("ERROR", "").setData("barcode", labels).toJson();
	}

	/** Registers a REF label (xlabelreferensi) to a shipment (xidkiriman, whose label is xbarcode). */
	@StubServer.Action("most.mostreferensi")
	String mostreferensi(Map<String, String> form, Map<String, byte[]> files) {
		String ref = form.get("xlabelreferensi");
		String label = server.shipments.get(form.get("xidkiriman"));
		if (label == null || !label.equals(Barcode.decodeBarcode(form.get("xbarcode")).getData("BARCODE_ENCODE").asString())) {
			return refused("KIRIMAN TIDAK DIKENAL");
		} else if (server.refs.containsKey(ref) && !server.refs.get(ref).equals(label)) {
			return refused("REF SUDAH TERPAKAI");
		}
		server.refs.put(ref, label);
		return Nson.newObject().setData("STATUS", "OK").toJson();
	}

	/**
	 * Records a shipment's weight revision (xstreamdata; with xnorevisi "true", that it has none)
	 * and answers its cash: with a revision the revised freight replaces ONGKIR_BBM_BERAT.
	 */
	@StubServer.Action("most.mostrevisi")
	String mostrevisi(Map<String, String> form, Map<String, byte[]> files) {
		Nson revision = Nson.readJson(form.get("xstreamdata"));
		String track = revision.getData("track").asString();
		Nson label = Barcode.decodeBarcode(server.shipments.get(track));
		boolean revised = !"true".equals(form.get("xnorevisi"));
		if (!Barcode.isMyBarcode(label)) {
			return refused("KIRIMAN TIDAK DIKENAL");
		} else if (revised && revision.getData("revisiberat").asDouble() <= 0) {
			return refused("BERAT REVISI HARUS LEBIH DARI 0");
		}
		long cash = Barcode.cash(label);
		if (revised && cash >= 1) {
			cash += revision.getData("revisiongkir").asLong() - label.getData("ONGKIR_BBM_BERAT").asLong();
		}
		server.revisions.put(track, revision);
		return Nson.newObject().setData("STATUS", "OK").setData("NOTIF", revised ? "REVISI BERAT " + track + " TERSIMPAN" : "")
				.setData("CASH", cash).toJson();
	}

	/** The bill of the posted PUP rows. */
	@StubServer.Action("most.mostviewpembayaran")
	String mostviewpembayaran(Map<String, String> form, Map<String, byte[]> files) {
		return bill(form.get("xstreamdata"), new ArrayList<String>()).toJson();
	}

	/**
	 * Records the payment of the posted PUP rows (none for a failed pickup): its courier and bill;
	 * its shipments leave the waiting list.
	 */
	@StubServer.Action("most.mostpembayaran")
	String mostpembayaran(Map<String, String> form, Map<String, byte[]> files) {
		List<String> paid = new ArrayList<String>();
		Nson bill = bill(form.get("xstreamdata"), paid);
		if (bill.getData("ERROR").asString().equals("")) {
			server.payments.add(Nson.newObject().setData("userid", form.get("userid")).setData("bill", bill));
			for (List<String> waiting : server.pickups.values()) {
				waiting.removeAll(paid);
			}
		}
		return bill.toJson();
	}

	/**
	 * The bill of the rows in stream (a SMART query: header and data, with the columns barcode and
	 * data), from each row's label and revised freight (data.revisiongkir): TOTAL_ONGKIR, BIAYA_LAIN,
	 * REVISI_BERAT, PPN (1% of their sum) and TOTAL; NON_CASH is what rows not paid in cash add to
	 * TOTAL, TERHUTANG the rest; the rows' shipments are added to tracks. A row whose shipment is not
	 * known refuses the bill.
	 */
	private Nson bill(String stream, List<String> tracks) {
		Nson rows = Nson.readJson(stream);
		Nson header = rows.getData("header");
		int barcode = -1;
		int data = -1;
		for (int i = 0; i < header.size(); i++) {
			barcode = header.getData(i).asString().equals("barcode") ? i : barcode;
			data = header.getData(i).asString().equals("data") ? i : data;
		}
		long ongkir = 0, lain = 0, revisi = 0, nonCash = 0;
		for (int i = 0; i < rows.getData("data").size(); i++) {
			Nson row = rows.getData("data").getData(i);
			Nson label = Barcode.decodeBarcode(row.getData(barcode).asString());
			String track = label.getData("NOMOR_KIRIMAN").asString();
			if (!Barcode.isMyBarcode(label) || !server.shipments.containsKey(track)) {
				return Nson.readJson(StubServer.error("KIRIMAN TIDAK DIKENAL " + track));
			}
			Nson revision = Nson.readJson(row.getData(data).asString());
			long freight = label.getData("ONGKIR_BBM_BERAT").asLong();
			long change = revision.containsKey("revisiongkir") ? revision.getData("revisiongkir").asLong() - freight : 0;
			ongkir += freight;
			lain += label.getData("BIAYA_LAIN").asLong();
			revisi += change;
			if (Barcode.cash(label) < 1) {
				nonCash += freight + label.getData("BIAYA_LAIN").asLong() + change;
			}
			tracks.add(track);
		}
		long ppn = (ongkir + lain + revisi) / 100;
		long total = ongkir + lain + revisi + ppn;
		nonCash += nonCash / 100;
		return Nson.newObject().setData("ERROR", "").setData("TOTAL_ONGKIR", ongkir).setData("BIAYA_LAIN", lain)
				.setData("NON_CASH", nonCash).setData("REVISI_BERAT", revisi).setData("PPN", ppn).setData("TOTAL", total)
				.setData("TERHUTANG", total - nonCash);
	}

	private static String refused(String msg) {
		return Nson.newObject().setData("STATUS", "ERROR").setData("ERROR", msg).toJson();
	}
}
