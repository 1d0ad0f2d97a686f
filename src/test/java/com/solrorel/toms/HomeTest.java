/*
 * Drives HomeActivity under Robolectric. The grid must have its adapter before any tile is read;
 * then each tile is clicked and the screen it starts is checked for the tile's title. Logout goes
 * through a confirmation dialog that clears the stored login settings, and Back needs two presses
 * to close.
 */
package com.solrorel.toms;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrorel.toms.main.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.fakes.RoboMenuItem;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: its tiles, its menu and Back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends TomsTestBase {

	/**
	 * The order matches the adapter positions: tile i must show TILES[i] and pass it on as the
	 * TITLE extra.
	 */
	private static final String[] TILES = {"ABSEN", "DEL SORT", "PUP & DEL", "LABEL", "PESAN", "ALAMAT", "REVISI", "KURIR IN",
			"ASP IN", "ASP OUT", "RETURN", "STOCK OPNAME", "DAMAGE", "EXCEPTION", "RIS"};

	private static GridView grid(HomeActivity home) throws Exception {
		GridView grid = (GridView) home.findViewById(R.id.gridView);
		// Polls until the adapter is set, since every test reads its tiles from it.
		waitFor(() -> grid.getAdapter() != null);
		return grid;
	}

	@Test
	public void eachTileOpensItsScreen() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		GridView grid = grid(home);
		assertEquals(TILES.length, grid.getAdapter().getCount());
		for (int i = 0; i < TILES.length; i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			assertEquals(TILES[i], ((TextView) tile.findViewById(R.id.txtIcon)).getText().toString());
			assertNotNull(((ImageView) tile.findViewById(R.id.imgIcon)).getDrawable());
			grid.performItemClick(tile, i, i);
			// peek reads the started intent without removing it from the queue.
			Intent intent = shadowOf(home).peekNextStartedActivity();
			assertEquals(TILES[i], intent.getStringExtra("TITLE"));
			// The screen class comes from the intent's component name, so every tile is checked
			// without a table of classes per tile.
			Activity screen = next(home, (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()));
			assertEquals(TILES[i], String.valueOf(((AppCompatActivity) screen).getSupportActionBar().getTitle()).trim());
		}
	}

	@Test
	public void logout() throws Exception {
		setting("N-LOG", "OK");
		setting("N-TOKEN", "TOKEN-KURIR01");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		grid(home);
		// Logout asks first, so the settings are only checked as cleared after the positive button
		// and idle() have let the dialog's action run.
		home.onOptionsItemSelected(new RoboMenuItem(R.id.logout));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("", setting("N-LOG"));
		assertEquals("", setting("N-TOKEN"));
		assertTrue(home.isFinishing());
		next(home, LoginActivity.class);
	}

	@Test
	public void backTwiceCloses() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		grid(home);
		home.onBackPressed();
		// The first Back shows this toast and keeps the activity open; the second closes it.
		assertEquals("Tekan sekali lagi untuk tutup", toast());
		assertTrue(!home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
