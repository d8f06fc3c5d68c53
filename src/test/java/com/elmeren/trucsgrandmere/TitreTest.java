/*
 * Robolectric tests of the titre list for the Beauté category. Before each test the bases are
 * seeded, Beauté and an empty search are stored in preferences, and titre is built through setup.
 * The tests check each row's title and stars, the Trier sort choices and the choice stored for
 * them, and that a row click stores the tip's fields in preferences and opens contenu showing
 * them. They also check that the back key opens Categorie.
 */
package com.elmeren.trucsgrandmere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TitreTest {
	titre liste;

	@Before
	public void openBeaute() {
		TestSupport.fillBases();
		// These are set before the activity is built, since they decide which rows it lists: with
		// Beauté, only tips 1, 2 and 10 appear and the Jardin tip does not.
		TestSupport.preferences().edit().putString("categorie", "Beauté").putString("recherche", "").commit();
		liste = Robolectric.buildActivity(titre.class).setup().get();
	}

	/**
	 * The adapter builds a fresh view for the position, so no layout pass of the list is needed.
	 * The result is the title, a star, then the RatingBar progress, as in "Masque au miel*2".
	 */
	String row(int position) {
		ListView list = liste.getListView();
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tv_titre)).getText()
				+ "*" + ((RatingBar) row.findViewById(R.id.ratingbar_titre)).getProgress();
	}

	/**
	 * Opens the Trier menu, then picks item choix in the alert dialog it shows. Choice 1 sorts by
	 * note and stores "note" under choix_ordre; choice 2 puts the newest first.
	 */
	void trier(int choix) {
		shadowOf(liste).clickMenuItem(R.id.Trier);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choix);
	}

	@Test
	public void rowsShowTitleAndAverageStarsAndTrierChangesTheOrder() {
		assertEquals("Beauté", ((TextView) liste.findViewById(R.id.txt_titre)).getText().toString());
		// Tip 2's notes of 5 and 4 show as 5 stars, tip 1's single note as 2, and tip 10, with no
		// review, as 0.
		assertEquals("Cheveux brillants*5", row(0));
		assertEquals("Masque au miel*2", row(1));
		assertEquals("Ongles forts*0", row(2));

		trier(1);
		assertEquals("note", TestSupport.preferences().getString("choix_ordre", ""));
		assertEquals("Cheveux brillants*5", row(0));
		assertEquals("Ongles forts*0", row(2));

		// The newest first: id 10 comes before 2 and 1.
		trier(2);
		assertEquals("Ongles forts*0", row(0));
		assertEquals("Cheveux brillants*5", row(1));
		assertEquals("Masque au miel*2", row(2));
	}

	@Test
	public void rowOpensItsTipInContenu() {
		// Position 0 holds Cheveux brillants (id 2), as the first test shows.
		liste.getListView().performItemClick(null, 0, 0);

		SharedPreferences preferences = TestSupport.preferences();
		assertEquals("Cheveux brillants", preferences.getString("titre_contenu", ""));
		assertEquals(2, preferences.getInt("id_contenu", 0));
		assertEquals("Lulu", preferences.getString("sendby", ""));
		// The tip's star value and its review count of 2 come from the two reviews of tip 2 in
		// base_avis.
		assertEquals(5, preferences.getInt("note_du_truc", 0));
		assertEquals(2, preferences.getInt("nombre_de_notes", 0));
		assertTrue(liste.isFinishing());
		Intent next = shadowOf(liste).getNextStartedActivity();
		// contenu is built from the intent titre started, and it shows the tip that the click
		// stored in preferences.
		contenu truc = Robolectric.buildActivity(contenu.class, next).setup().get();
		assertEquals("Rincer les cheveux au vinaigre.", ((TextView) truc.findViewById(R.id.tv_contenu)).getText().toString());
		assertEquals("2 avis", ((Button) truc.findViewById(R.id.bt_afficher_avis)).getText().toString());
	}

	@Test
	public void backOpensCategorie() {
		// titre handles the back key itself: it finishes and starts Categorie.
		liste.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(liste.isFinishing());
		assertEquals(Categorie.class.getName(), shadowOf(liste).getNextStartedActivity().getComponent().getClassName());
	}
}
