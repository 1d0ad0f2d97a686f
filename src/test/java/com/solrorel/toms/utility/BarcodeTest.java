package com.solrorel.toms.utility;

import com.smart.data.Nson;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BarcodeTest {

	private static final String OWN = "{\"BARCODE_NAME\":\"KIRIMAN\",\"NOMOR_KIRIMAN\":\"11000000000002\",\"TANGGAL_KOMITMENT\":\"2025-06-11\","
			+ "\"ROUTING_CODE\":\"CGK1JOG001\",\"BERAT_CHARGES\":50,\"PRODUK\":\"4\",\"ONGKIR_BBM_BERAT\":36000,\"BIAYA_LAIN\":5000,\"PEMBAYARAN\":1}";

	@Test
	public void recognisesEachKind() {
		Nson own = Barcode.decodeBarcode(OWN);
		Nson ref = Barcode.decodeBarcode("REF12345678901");
		Nson con = Barcode.decodeBarcode("{\"BARCODE_NAME\":\"CON\",\"CON_NUMBER\":\"CON12345678901\"}");
		Nson profile = Barcode.decodeBarcode("{\"BARCODE_NAME\":\"PROFILE\",\"ID_USER\":\"CUST0001\"}");
		assertTrue(Barcode.isMyBarcode(own) && !Barcode.isBarcodeCON(own) && !Barcode.isBarcodeREF(own) && !Barcode.isMyProfile(own));
		assertTrue(Barcode.isBarcodeREF(ref) && !Barcode.isMyBarcode(ref));
		assertEquals("REF12345678901", ref.getData("NOMOR_KIRIMAN").asString());
		assertTrue(Barcode.isBarcodeCON(con) && !Barcode.isMyBarcode(con));
		assertEquals("CON12345678901", con.getData("NOMOR_KIRIMAN").asString());
		assertTrue(Barcode.isMyProfile(profile));
		assertEquals("CUST0001", profile.getData("ID_USER").asString());
		assertEquals("CON12345678901", Barcode.getNumberConFromRef("REF12345678901"));
	}

	@Test
	public void unknownTextIsNoLabel() {
		for (String junk : new String[]{"HELLO", "", null, "REF123", "{\"a\":1}", "11000000000002"}) {
			Nson n = Barcode.decodeBarcode(junk);
			assertFalse(Barcode.isMyBarcode(n) || Barcode.isBarcodeCON(n) || Barcode.isBarcodeREF(n) || Barcode.isMyProfile(n));
		}
	}

	@Test
	public void decodingTheEncodedTextGivesTheSameFields() {
		Nson own = Barcode.decodeBarcode(OWN);
		Nson again = Barcode.decodeBarcode(own.getData("BARCODE_ENCODE").asString());
		assertEquals(own.toJson(), again.toJson());
		assertEquals(50, again.getData("BERAT_CHARGES").asInteger());
		assertEquals(41000, Barcode.cash(again));
		assertEquals("REG", Barcode.productName(again.getData("PRODUK").asString()));
		assertEquals("4", Barcode.productCode("REG"));
		assertEquals("RAB", Barcode.getDayName(again.getData("TANGGAL_KOMITMENT").asString()));
	}
}
