/*
 * Robolectric tests of the Categorie grid, with the bases filled and the network off. They check
 * nine tiles sized to a third of the screen width in the chosen theme, the search field and
 * button, and the titre list that a tile or a search opens. titles starts the screen Categorie
 * handed off to and reads the title of each adapter item, so it must be called after the click
 * that opened that screen.
 */
package com.elmeren.trucsgrandmere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategorieTest {
	/**
	 * Each entry groups one tile's layout, image button and label ids, and the loop below checks
	 * them in that order.
	 */
	static final int[][] TILES = {
			{ R.id.linear_beaute, R.id.bt_beaute, R.id.txt_beaute },
			{ R.id.linear_bricolage, R.id.bt_bricolage, R.id.txt_bricolage },
			{ R.id.linear_bebe, R.id.bt_bebe, R.id.txt_bebe },
			{ R.id.linear_deco, R.id.bt_deco, R.id.txt_deco },
			{ R.id.linear_ecologie, R.id.bt_ecologie, R.id.txt_ecologie },
			{ R.id.linear_entretien, R.id.bt_entretien, R.id.txt_entretien },
			{ R.id.linear_jardin, R.id.bt_jardin, R.id.txt_jardin },
			{ R.id.linear_sante, R.id.bt_sante, R.id.txt_sante },
			{ R.id.linear_taches, R.id.bt_taches, R.id.txt_taches } };

	@Test
	public void launchShowsNineSizedTilesAndSearchInTheChosenTheme() {
		TestSupport.fillBases();
		// Offline, so the launch does not contact the service.
		TestSupport.offline();
		TestSupport.preferences().edit().putString("choix_theme", "1").commit();
		ActivityController<Categorie> controller = Robolectric.buildActivity(Categorie.class).setup();
		Categorie categorie = controller.get();

		// Expected width is a third of the screen width less 2 pixels; a screen 480 pixels wide
		// gives 158.
		int largeur = categorie.getResources().getDisplayMetrics().widthPixels / 3 - 2;
		for (int[] tile : TILES) {
			assertEquals(largeur, categorie.findViewById(tile[0]).getLayoutParams().width);
			assertTrue(categorie.findViewById(tile[1]) instanceof ImageButton);
			TextView label = (TextView) categorie.findViewById(tile[2]);
			assertFalse(label.getText().toString().isEmpty());
			assertEquals(Color.BLACK, label.getCurrentTextColor());
		}
		assertEquals("Santé", ((TextView) categorie.findViewById(R.id.txt_sante)).getText().toString());
		assertTrue(categorie.findViewById(R.id.edit_recherche).isShown());
		assertTrue(categorie.findViewById(R.id.bt_recherche).isShown());
		LinearLayout layout = (LinearLayout) categorie.findViewById(R.id.categorie_layout);
		assertEquals(Color.WHITE, TestSupport.background(layout));
		// The launch must store a device id when none was set.
		assertFalse(TestSupport.preferences().getString("device_Id", "").isEmpty());

		TestSupport.preferences().edit().putString("choix_theme", "2").commit();
		// Pausing then resuming applies the new theme without recreating the screen, so the same
		// layout object is checked again.
		controller.pause().resume();
		assertEquals(Color.BLACK, TestSupport.background(layout));
		assertEquals(Color.WHITE, ((TextView) categorie.findViewById(R.id.txt_jardin)).getCurrentTextColor());
	}

	/** Starts the screen that Categorie opened, and answers the titles that it lists. */
	static String titles(Categorie categorie) {
		// Categorie finishes itself when it opens a list, so the next started activity is the
		// titre to inspect.
		assertTrue(categorie.isFinishing());
		Intent next = shadowOf(categorie).getNextStartedActivity();
		assertEquals(titre.class.getName(), next.getComponent().getClassName());
		// The titre is built from the same intent that Categorie started; its list comes from the
		// preferences written by the click.
		titre liste = Robolectric.buildActivity(titre.class, next).setup().get();
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < liste.getListAdapter().getCount(); i++) {
			// Index 1 of a row is the title; every title, the last one included, is followed by a
			// ; separator.
			titles.append(((String[]) liste.getListAdapter().getItem(i))[1]).append(';');
		}
		return titles.toString();
	}

	@Test
	public void tileOpensTheListOfItsCategoryWithStars() {
		TestSupport.fillBases();
		TestSupport.offline();
		// A search left over in the preferences must be cleared by a tile click, as the assertion
		// below checks.
		TestSupport.preferences().edit().putString("recherche", "miel").commit();
		Categorie categorie = Robolectric.buildActivity(Categorie.class).setup().get();

		categorie.findViewById(R.id.bt_beaute).performClick();

		assertEquals("Accès à la rubrique beauté", ShadowToast.getTextOfLatestToast());
		assertEquals("Beauté", TestSupport.preferences().getString("categorie", ""));
		assertEquals("", TestSupport.preferences().getString("recherche", null));
		// The titles come in titre's default order, by title ignoring case.
		assertEquals("Cheveux brillants;Masque au miel;Ongles forts;", titles(categorie));
	}

	@Test
	public void searchListsTheMatchingTipsAndAnEmptyOneListsAll() {
		TestSupport.fillBases();
		TestSupport.offline();
		Categorie categorie = Robolectric.buildActivity(Categorie.class).setup().get();
		((EditText) categorie.findViewById(R.id.edit_recherche)).setText("VINAIGRE");
		categorie.findViewById(R.id.bt_recherche).performClick();
		assertEquals("Recherche", TestSupport.preferences().getString("categorie", ""));
		assertEquals("VINAIGRE", TestSupport.preferences().getString("recherche", ""));
		assertEquals("Cheveux brillants;", titles(categorie));

		categorie = Robolectric.buildActivity(Categorie.class).setup().get();
		// Searching with an empty field lists every tip of every category, because the empty
		// pattern matches any text.
		categorie.findViewById(R.id.bt_recherche).performClick();
		assertEquals("Cheveux brillants;Masque au miel;Ongles forts;Purin d'ortie;", titles(categorie));
	}
}
