/*
 * Tests the lenient reading rules of Nson that the app relies on. Absent paths and unreadable
 * input read as empty values instead of throwing, asArray exposes the live backing list, and
 * toJson output parses back to the same text.
 */
package com.smart.data;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class NsonTest {

	@Test
	public void missingKeyOrIndexGivesEmpty() {
		Nson n = Nson.readJson("{\"a\":[1,\"x\"],\"n\":null}");
		// Covers a missing key, an index on an object, indexes past either end of an array, a key
		// on an array and a key under a missing key.
		for (Nson missing : new Nson[]{n.getData("b"), n.getData(0), n.getData("a").getData(5), n.getData("a").getData(-1), n.getData("a").getData("k"), n.getData("b").getData("c")}) {
			assertEquals("", missing.asString());
			assertEquals(0, missing.asLong());
			assertEquals(0, missing.size());
			assertTrue(missing.isNull());
			assertTrue(missing.asArray().isEmpty());
			assertFalse(missing.containsKey("a"));
		}
		// A JSON null reads as the text "null" until setNullStringAsEmptyString(true) is set.
		assertEquals("null", n.getData("n").asString());
		n.setNullStringAsEmptyString(true);
		assertEquals("", n.getData("n").asString());
	}

	@Test
	public void asArrayIsTheLiveList() {
		Nson list = Nson.newArray();
		List live = list.asArray();
		list.addData(Nson.newObject().setData("text", "A"));
		live.clear();
		// A plain string added to the list is stored as it is, so live.get(0) is the String B.
		list.addData("B");
		assertSame(live, list.asArray());
		assertEquals(1, live.size());
		assertEquals("B", live.get(0));
		assertEquals("B", list.getData(0).asString());
	}

	@Test
	public void readsSingleQuotedListsAndBareTokens() {
		Nson n = Nson.readNson("[ 'BARU',   'ULANG']");
		assertEquals("ULANG", n.getData(1).asString());
		assertEquals("BARU", n.asArray().get(0));
		assertEquals("12", Nson.readNson("{'a':'12'}").getData("a").asString());
		// asInteger converts quoted text, so '12' reads as 12.
		assertEquals(12, Nson.readNson("{'a':'12'}").getData("a").asInteger());
	}

	@Test
	public void readJsonOfNothingOrJunkIsEmpty() {
		for (String junk : new String[]{"", null, "junk", "{\"a\":", "<html>"}) {
			Nson n = Nson.readJson(junk);
			assertEquals(0, n.size());
			// Even unreadable input yields no ERROR field.
			assertEquals("", n.getData("ERROR").asString());
		}
	}

	@Test
	public void toJsonRoundTrip() {
		Nson n = Nson.newObject().setData("s", "a\"b").setData("i", 5).setData("d", 2.5).setData("w", 30.0)
				.setData("o", Nson.newObject().setData("k", "v")).setData("l", Nson.newArray().addData(1).addData("x"));
		String json = n.toJson();
		assertEquals("{\"s\":\"a\\\"b\",\"i\":5,\"d\":2.5,\"w\":30,\"o\":{\"k\":\"v\"},\"l\":[1,\"x\"]}", json);
		assertEquals(json, Nson.readJson(json).toJson());
		// Whole doubles are written without a decimal point, so 30.0 prints and reads as 30, while
		// asInteger of 2.5 gives 2.
		assertEquals("30", n.getData("w").asString());
		assertEquals(2, Nson.readJson(json).getData("d").asInteger());
	}
}
