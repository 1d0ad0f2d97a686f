package com.solrorel.toms.utility;

import com.smart.data.Nson;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ZTest {

	private static final String OWN = "{\"BARCODE_NAME\":\"KIRIMAN\",\"NOMOR_KIRIMAN\":\"11000000000002\",\"TANGGAL_KOMITMENT\":\"2025-06-11\","
			+ "\"ROUTING_CODE\":\"CGK1JOG001\",\"BERAT_CHARGES\":50,\"PRODUK\":\"4\",\"ONGKIR_BBM_BERAT\":36000,\"BIAYA_LAIN\":5000,\"PEMBAYARAN\":1}";

	@Test
	public void recognisesEachKind() {
		Nson own = Z.decodeBarcode(OWN);
		Nson ref = Z.decodeBarcode("REF12345678901");
		Nson con = Z.decodeBarcode("{\"BARCODE_NAME\":\"CON\",\"CON_NUMBER\":\"CON12345678901\"}");
		Nson profile = Z.decodeBarcode("{\"BARCODE_NAME\":\"PROFILE\",\"ID_USER\":\"CUST0001\"}");
		assertTrue(Z.isMyBarcode(own) && !Z.isBarcodeCON(own) && !Z.isBarcodeREF(own) && !Z.isMyProfile(own));
		assertTrue(Z.isBarcodeREF(ref) && !Z.isMyBarcode(ref));
		assertEquals("REF12345678901", ref.getData("NOMOR_KIRIMAN").asString());
		assertTrue(Z.isBarcodeCON(con) && !Z.isMyBarcode(con));
		assertEquals("CON12345678901", con.getData("NOMOR_KIRIMAN").asString());
		assertTrue(Z.isMyProfile(profile));
		assertEquals("CUST0001", profile.getData("ID_USER").asString());
		assertEquals("CON12345678901", Z.getNumberConFromRef("REF12345678901"));
	}

	@Test
	public void unknownTextIsNoLabel() {
		for (String junk : new String[]{"HELLO", "", null, "REF123", "{\"a\":1}", "11000000000002"}) {
			Nson n = Z.decodeBarcode(junk);
			assertFalse(Z.isMyBarcode(n) || Z.isBarcodeCON(n) || Z.isBarcodeREF(n) || Z.isMyProfile(n));
		}
	}

	@Test
	public void decodingTheEncodedTextGivesTheSameFields() {
		Nson own = Z.decodeBarcode(OWN);
		Nson again = Z.decodeBarcode(own.getData("BARCODE_ENCODE").asString());
		assertEquals(own.toJson(), again.toJson());
		assertEquals(50, again.getData("BERAT_CHARGES").asInteger());
		assertEquals(41000, Z.cash(again));
		assertEquals("REG", Z.productName(again.getData("PRODUK").asString()));
		assertEquals("4", Z.productCode("REG"));
		assertEquals("RAB", Z.getDayName(again.getData("TANGGAL_KOMITMENT").asString()));
	}
}
