/*
 * Turns scanned text into a label object and back, and holds small converters for label fields.
 * decodeBarcode classifies the text as a REF number or as JSON whose BARCODE_NAME is KIRIMAN, CON
 * or PROFILE, then rebuilds it through canonical so key order and derived fields are fixed.
 * encodeBarcode reuses canonical in the other direction. The is* tests compare only BARCODE_NAME,
 * so they work on any object, decoded or not. The date, product, cash and service helpers do not
 * depend on decoding.
 */
package com.solrorel.toms.utility;

import com.smart.data.Nson;

import java.util.Calendar;

/**
 * The label (barcode) format and the small helpers that read it.
 * <ul>
 * <li>Shipment label (own label): a JSON object with "BARCODE_NAME":"KIRIMAN" and the shipment's
 * fields (NOMOR_KIRIMAN, TANGGAL_KOMITMENT, ROUTING_CODE, BERAT_CHARGES in tenths of a kg, ...).</li>
 * <li>CON label: a JSON object with "BARCODE_NAME":"CON" and the CON_* fields; it decodes with
 * NOMOR_KIRIMAN = CON_NUMBER.</li>
 * <li>REF label: the plain text "REF" + 11 digits; it decodes with BARCODE_NAME "REF" and
 * NOMOR_KIRIMAN = the text.</li>
 * <li>Profile: a JSON object with "BARCODE_NAME":"PROFILE" and its own keys.</li>
 * </ul>
 * A decoded label carries BARCODE_ENCODE, its canonical text: BARCODE_NAME first, then the label's
 * own fields in their order (no BARCODE_ENCODE, and for CON no NOMOR_KIRIMAN). Decoding the
 * canonical text, or the JSON of a decoded KIRIMAN, CON or PROFILE label, gives the same fields again.
 */
public final class Barcode {

	private static final String KIRIMAN = "KIRIMAN";
	private static final String CON = "CON";
	private static final String REF = "REF";
	private static final String PROFILE = "PROFILE";

	/**
	 * Index i holds the product whose code is i + 1, which is how productName and productCode read
	 * it.
	 */
	private static final String[] PRODUCTS = {"ONE", "NEX", "TDX", "REG", "ECO", "CFT", "EFT"};
	/**
	 * Indexed by DAY_OF_WEEK minus SUNDAY, so Sunday is 0 (MIN) and Saturday is 6 (SAB).
	 */
	private static final String[] DAYS = {"MIN", "SEN", "SEL", "RAB", "KAM", "JUM", "SAB"};
	/**
	 * The order matches the result array of decodeService.
	 */
	private static final String[] SERVICES = {"DCD", "COD", "OPD", "DOR"};

	private Barcode() {
	}

	/** Never throws: text that is no label gives an empty object on which every is* test is false. */
	public static Nson decodeBarcode(String text) {
		String s = text == null ? "" : text.trim();
		if (isRefNumber(s)) {
			return decodeRef(s);
		}
		if (s.startsWith("{")) {
			Nson json = Nson.readJson(s);
			String name = json.getData("BARCODE_NAME").asString();
			// A JSON array or unreadable text is not an object, so it falls through to the empty
			// result.
			if (json.isNsonObject()) {
				if (name.equals(KIRIMAN) || name.equals(CON) || name.equals(PROFILE)) {
					Nson n = canonical(json, name);
					// The text is taken before NOMOR_KIRIMAN and BARCODE_ENCODE are added, so
					// neither appears in it, which is why decoding it again gives the same fields.
					String encode = n.toJson();
					if (name.equals(CON)) {
						n.setData("NOMOR_KIRIMAN", n.getData("CON_NUMBER").asString());
					}
					n.setData("BARCODE_ENCODE", encode);
					return n;
				}
			}
		}
		return Nson.newObject();
	}

	/** The canonical label text of a label object; one without BARCODE_NAME is a CON label. */
	public static String encodeBarcode(Nson label) {
		String name = label.getData("BARCODE_NAME").asString();
		// Example: a label without BARCODE_NAME is treated as CON, so the output starts with
		// BARCODE_NAME CON and drops NOMOR_KIRIMAN.
		return canonical(label, name.equals("") ? CON : name).toJson();
	}

	/** BARCODE_NAME first, then the other fields in order, without the derived ones. */
	private static Nson canonical(Nson label, String name) {
		Nson n = Nson.newObject();
		if (!name.equals("")) {
			n.setData("BARCODE_NAME", name);
		}
		Nson keys = label.getObjectKeys();
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.getData(i).asString();
			if (key.equals("BARCODE_NAME") || key.equals("BARCODE_ENCODE")) {
				continue;
			} else if (name.equals(CON) && key.equals("NOMOR_KIRIMAN")) {
				continue;
			}
			n.setData(key, label.getData(key));
		}
		return n;
	}

	private static Nson decodeRef(String ref) {
		Nson n = Nson.newObject();
		n.setData("BARCODE_NAME", REF);
		n.setData("NOMOR_KIRIMAN", ref);
		n.setData("BARCODE_ENCODE", ref);
		return n;
	}

	private static boolean isRefNumber(String s) {
		// Requires exactly 14 characters: REF followed by 11 digits. REF12345678901 passes, and
		// REF1234567890A fails at its last character.
		if (s == null || s.length() != 14 || !s.startsWith(REF)) {
			return false;
		}
		for (int i = 3; i < s.length(); i++) {
			if (s.charAt(i) < '0' || s.charAt(i) > '9') {
				return false;
			}
		}
		return true;
	}

	private static boolean isNamed(Nson n, String name) {
		// Null gives false. A missing BARCODE_NAME reads as empty and matches none of the names.
		return n != null && n.getData("BARCODE_NAME").asString().equals(name);
	}

	public static boolean isMyBarcode(Nson n) {
		return isNamed(n, KIRIMAN);
	}

	public static boolean isBarcodeCON(Nson n) {
		return isNamed(n, CON);
	}

	public static boolean isBarcodeREF(Nson n) {
		return isNamed(n, REF);
	}

	public static boolean isMyProfile(Nson n) {
		return isNamed(n, PROFILE);
	}

	/** "REF12345678901" gives "CON12345678901"; any other text is returned as it is. */
	public static String getNumberConFromRef(String ref) {
		if (ref == null) {
			return "";
		}
		// Only the prefix is checked, not the length or the digits, so "REFX" gives "CONX".
		return ref.startsWith(REF) ? CON + ref.substring(3) : ref;
	}

	/** The product code in PRODUK ("1".."7") as ONE, NEX, TDX, REG, ECO, CFT, EFT; "" if unknown. */
	public static String productName(String code) {
		for (int i = 0; i < PRODUCTS.length; i++) {
			// Compares text, so " 1" or "01" is unknown and gives "".
			if (String.valueOf(i + 1).equals(code)) {
				return PRODUCTS[i];
			}
		}
		return "";
	}

	/** The inverse of productName: "ONE" gives "1" ... "EFT" gives "7"; "" if unknown. */
	public static String productCode(String name) {
		for (int i = 0; i < PRODUCTS.length; i++) {
			if (PRODUCTS[i].equals(name)) {
				return String.valueOf(i + 1);
			}
		}
		return "";
	}

	/** yyyy-MM-dd (anything after the 10th character is ignored) as SEN..MIN; "" if unparsable. */
	public static String getDayName(String date) {
		Calendar c = parseDate(date);
		// Example: a Sunday has DAY_OF_WEEK equal to SUNDAY, giving index 0 and MIN.
		return c == null ? "" : DAYS[c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
	}

	/** yyyy-MM-dd at midnight, local time; an unparsable date gives time 0 (1970). */
	public static Calendar getDayCalendar(String date) {
		Calendar c = parseDate(date);
		if (c == null) {
			c = Calendar.getInstance();
			c.setTimeInMillis(0);
		}
		return c;
	}

	private static Calendar parseDate(String date) {
		String s = date == null ? "" : date.trim();
		// Length and dash positions are checked before parsing; Integer.parseInt then rejects
		// non-digits, such as a letter in the year.
		if (s.length() < 10 || s.charAt(4) != '-' || s.charAt(7) != '-') {
			return null;
		}
		try {
			int year = Integer.parseInt(s.substring(0, 4));
			int month = Integer.parseInt(s.substring(5, 7));
			int day = Integer.parseInt(s.substring(8, 10));
			Calendar c = Calendar.getInstance();
			// clear zeroes every field, including the time of day, so the result is midnight in
			// the default time zone.
			c.clear();
			// Non-lenient, so day 31 in a 30-day month is rejected instead of rolling into the
			// next month.
			c.setLenient(false);
			c.set(year, month - 1, day);
			// Forces the fields to be computed. With leniency off, an out-of-range month or day
			// throws IllegalArgumentException here, which the RuntimeException catch turns into
			// null.
			c.getTimeInMillis();
			return c;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** "dd-MM" as the day's two digits and the month's letter ('A' January ... 'L' December). */
	public static String comDate3(String ddMM) {
		String s = ddMM == null ? "" : ddMM.trim();
		if (s.length() < 5) {
			return "";
		}
		try {
			// Example: "07-03" gives month 3, so the result is "07" + 'C' = "07C". The character
			// at index 2 and anything after index 4 are not checked.
			int month = Integer.parseInt(s.substring(3, 5));
			if (month < 1 || month > 12 || !Character.isDigit(s.charAt(0)) || !Character.isDigit(s.charAt(1))) {
				return "";
			}
			return s.substring(0, 2) + (char) ('A' + month - 1);
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/** The cash to collect: ONGKIR_BBM_BERAT + BIAYA_LAIN when PEMBAYARAN is 1 (cash), else 0. */
	public static long cash(Nson n) {
		if (n == null || n.getData("PEMBAYARAN").asInteger() != 1) {
			return 0;
		}
		// Summed as long; a missing field adds 0 because asLong of an absent key is 0.
		return n.getData("ONGKIR_BBM_BERAT").asLong() + n.getData("BIAYA_LAIN").asLong();
	}

	/** The comma list SERVICES_COMBO as {DCD, COD, OPD, DOR}. */
	public static boolean[] decodeService(String combo) {
		boolean[] result = new boolean[SERVICES.length];
		String[] items = combo == null ? new String[0] : combo.split(",");
		for (String item : items) {
			for (int i = 0; i < SERVICES.length; i++) {
				// Items are trimmed and compared without case, so "cod, dor" sets indexes 1 and 3.
				// Unknown items and duplicates change nothing further.
				if (item.trim().equalsIgnoreCase(SERVICES[i])) {
					result[i] = true;
				}
			}
		}
		return result;
	}
}
