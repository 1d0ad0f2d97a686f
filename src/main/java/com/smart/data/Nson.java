/*
 * Holds one JSON value as plain Java objects (LinkedHashMap, ArrayList, Long or Double, String,
 * Boolean, null) and hands out fresh wrappers around its children, so reads chain without null
 * checks. A private sentinel marks an absent value, which failed parses, missing keys and bad
 * indexes all produce. setData and addData change the shared map or list in place, so every
 * wrapper over that container sees the change. Each child wrapper copies the null-as-empty flag at
 * the moment it is made, so a later change to the parent's flag does not reach it.
 */
package com.smart.data;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A JSON value (object, array or scalar) that is read by chaining: a missing key or index gives an
 * empty Nson, never null, whose asString() is "" and whose numbers are 0.
 */
public class Nson {

	/**
	 * Sentinel for an absent value: it is compared by identity, it is distinct from JSON null, and
	 * setData and addData never store it in a map or list.
	 */
	private static final Object MISSING = new Object();

	private final Object value;
	private boolean nullAsEmpty;

	public Nson(Map map) {
		// Only the top-level map is copied, so later changes to the caller's map do not show here;
		// the nested maps and lists inside it are shared, not copied.
		this(new LinkedHashMap<String, Object>(map), false);
	}

	private Nson(Object value, boolean nullAsEmpty) {
		this.value = value;
		this.nullAsEmpty = nullAsEmpty;
	}

	public static Nson newObject() {
		return new Nson(new LinkedHashMap<String, Object>(), false);
	}

	public static Nson newArray() {
		return new Nson(new ArrayList<Object>(), false);
	}

	/** Parses a JSON object or array; anything else gives an empty Nson. */
	public static Nson readJson(String json) {
		String s = json == null ? "" : json.trim();
		// Only text that opens an object or array is parsed; a bare scalar such as 42 gives the
		// absent value here, unlike readNson.
		if (!s.startsWith("{") && !s.startsWith("[")) {
			return new Nson(MISSING, false);
		}
		return parse(s, false);
	}

	/** Parses lenient JSON (single quotes allowed); a bare token becomes a scalar Nson. */
	public static Nson readNson(String json) {
		return parse(json == null ? "" : json.trim(), true);
	}

	private static Nson parse(String s, boolean lenient) {
		try {
			JsonReader reader = new JsonReader(new StringReader(s));
			reader.setLenient(lenient);
			Object value = read(reader);
			// Anything after the first complete value makes the result absent, either here or
			// through the exception the reader raises.
			if (reader.peek() != JsonToken.END_DOCUMENT) {
				return new Nson(MISSING, false);
			}
			return new Nson(value, false);
		} catch (Exception e) {
			return new Nson(MISSING, false);
		}
	}

	private static Object read(JsonReader reader) throws IOException {
		switch (reader.peek()) {
			case BEGIN_OBJECT:
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				reader.beginObject();
				while (reader.hasNext()) {
					map.put(reader.nextName(), read(reader));
				}
				reader.endObject();
				return map;
			case BEGIN_ARRAY:
				List<Object> list = new ArrayList<Object>();
				reader.beginArray();
				while (reader.hasNext()) {
					list.add(read(reader));
				}
				reader.endArray();
				return list;
			case NUMBER:
				// The number's text goes through toNumber, so 7 becomes a Long while 7.5 or 1e3
				// becomes a Double.
				return toNumber(reader.nextString());
			case BOOLEAN:
				return reader.nextBoolean();
			case NULL:
				reader.nextNull();
				return null;
			default:
				return reader.nextString();
		}
	}

	private static Number toNumber(String text) {
		try {
			// Integers that fit a long stay exact; a value too large for a long, or any fraction
			// or exponent, falls through to Double, and a failure there is thrown on to the
			// caller.
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return Double.parseDouble(text);
		}
	}

	private Nson wrap(Object child) {
		return new Nson(child, nullAsEmpty);
	}

	private static Object unwrap(Object value) {
		// Lets callers pass either an Nson or a raw value; the Nson's own container is stored, not
		// a copy, so the two stay linked.
		return value instanceof Nson ? ((Nson) value).value : value;
	}

	public Nson getData(String key) {
		if (value instanceof Map && ((Map) value).containsKey(key)) {
			return wrap(((Map) value).get(key));
		}
		// An absent key gives the sentinel; a key present with JSON null gives a wrapper around
		// null, which isNull also reports but asString shows as "null" unless the flag is set.
		return wrap(MISSING);
	}

	public Nson getData(int index) {
		if (value instanceof List && index >= 0 && index < ((List) value).size()) {
			return wrap(((List) value).get(index));
		}
		return wrap(MISSING);
	}

	public Nson setData(String key, Object data) {
		if (value instanceof Map && unwrap(data) != MISSING) {
			((Map) value).put(key, unwrap(data));
		}
		return this;
	}

	public Nson addData(Object data) {
		if (value instanceof List && unwrap(data) != MISSING) {
			((List) value).add(unwrap(data));
		}
		return this;
	}

	/** The live list of an array (adapters keep it); an empty list for anything else. */
	public List asArray() {
		// For anything that is not an array the list is new, so items added to it are lost.
		return value instanceof List ? (List) value : new ArrayList();
	}

	public int size() {
		if (value instanceof Map) {
			return ((Map) value).size();
		} else if (value instanceof List) {
			return ((List) value).size();
		}
		return 0;
	}

	public boolean containsKey(String key) {
		return value instanceof Map && ((Map) value).containsKey(key);
	}

	public Nson getObjectKeys() {
		Nson keys = newArray();
		if (value instanceof Map) {
			for (Object key : ((Map) value).keySet()) {
				keys.addData(key);
			}
		}
		return keys;
	}

	public void setNullStringAsEmptyString(boolean nullAsEmpty) {
		this.nullAsEmpty = nullAsEmpty;
	}

	public boolean isNull() {
		return value == null || value == MISSING;
	}

	public boolean isNson() {
		return value instanceof Map || value instanceof List;
	}

	public boolean isNsonObject() {
		return value instanceof Map;
	}

	public boolean isNsonArray() {
		return value instanceof List;
	}

	public boolean isNumber() {
		return value instanceof Number;
	}

	public String asString() {
		if (value == MISSING) {
			return "";
		} else if (value == null) {
			return nullAsEmpty ? "" : "null";
		} else if (value instanceof Number) {
			return numberText((Number) value);
		} else if (value instanceof String) {
			return (String) value;
		} else if (value instanceof Boolean) {
			return value.toString();
		}
		return toJson();
	}

	public Number asNumber() {
		if (value instanceof Number) {
			return (Number) value;
		}
		try {
			// Text is parsed the same way: "42" gives 42 and "4.5" gives 4.5, while "", "true" or
			// "abc" throw and give 0.
			return toNumber(asString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public int asInteger() {
		return (int) asLong();
	}

	public long asLong() {
		Number number = asNumber();
		return number instanceof Double || number instanceof Float ? (long) number.doubleValue() : number.longValue();
	}

	public double asDouble() {
		return asNumber().doubleValue();
	}

	private static String numberText(Number number) {
		if (number instanceof Double || number instanceof Float) {
			double d = number.doubleValue();
			// Whole doubles below 1e15 print without a fraction, so 3.0 gives "3", but 2.5 and
			// 1e15 keep Double's own text.
			if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
				return String.valueOf((long) d);
			}
		}
		return String.valueOf(number);
	}

	public String toJson() {
		if (value == MISSING) {
			return "";
		}
		try {
			StringWriter out = new StringWriter();
			JsonWriter writer = new JsonWriter(out);
			writer.setLenient(true);
			writer.setSerializeNulls(true);
			write(writer, value);
			writer.flush();
			return out.toString();
		} catch (IOException e) {
			return "";
		}
	}

	private static void write(JsonWriter writer, Object value) throws IOException {
		if (value instanceof Map) {
			writer.beginObject();
			for (Object entry : ((Map) value).entrySet()) {
				writer.name(String.valueOf(((Map.Entry) entry).getKey()));
				write(writer, ((Map.Entry) entry).getValue());
			}
			writer.endObject();
		} else if (value instanceof List) {
			writer.beginArray();
			for (Object item : (List) value) {
				write(writer, item);
			}
			writer.endArray();
		} else if (value instanceof Number) {
			writer.jsonValue(numberText((Number) value));
		} else if (value instanceof Boolean) {
			writer.value((Boolean) value);
		} else if (value == null) {
			writer.nullValue();
		} else {
			writer.value(String.valueOf(unwrap(value)));
		}
	}

	@Override
	public String toString() {
		return asString();
	}
}
