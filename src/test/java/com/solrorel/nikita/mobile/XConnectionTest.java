/*
 * Checks XConnection against the SMART table. DBinsert takes column=value strings. DBquery returns
 * a result with header, data and error entries, and a failing statement is reported in error
 * rather than thrown.
 */
package com.solrorel.nikita.mobile;

import com.smart.data.Nson;
import com.solrorel.toms.app.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The app has opened its database and created SMART, as AppApplication does at start. */
@RunWith(RobolectricTestRunner.class)
public class XConnectionTest {

	@Test
	public void insertBindsValuesThatHoldJsonEqualsAndQuotes() {
		String json = "{\"token\":\"a=b\",\"name\":\"O'Neil\"}";
		// The value of each argument is everything after its first =, so the = inside the JSON
		// stays part of profile. The address column is not given, so it reads back as empty.
		XConnection.DBinsert("SMART", "status=IST", "profile=" + json, "track=");
		Nson n = XConnection.DBquery("SELECT id, status, profile, track, address FROM SMART");
		assertEquals("[\"id\",\"status\",\"profile\",\"track\",\"address\"]", n.getData("header").toJson());
		assertEquals(json, AppActivity.getText(n, 0, "profile"));
		assertEquals("", AppActivity.getText(n, 0, "track"));
		assertEquals("", AppActivity.getText(n, 0, "address"));
		assertEquals("", n.getData("error").asString());
	}

	@Test
	public void sqlErrorGivesErrorAndNoRows() {
		Nson n = XConnection.DBquery("SELECT nothing FROM SMART WHERE");
		assertNotEquals("", n.getData("error").asString());
		assertEquals(0, n.getData("data").size());
	}
}
