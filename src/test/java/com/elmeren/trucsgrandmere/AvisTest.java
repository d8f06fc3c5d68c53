/*
 * Robolectric tests of the avis review list over the bases filled by TestSupport. They check the
 * rows of a tip that has reviews, with their text, stars and text size, the back key that reopens
 * contenu, and the single placeholder row shown for a tip without reviews.
 */
package com.elmeren.trucsgrandmere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AvisTest {
	@Before
	public void bases() {
		TestSupport.fillBases();
		// taille_avis is the review text size; the value 22 is checked below as the row's text
		// size.
		TestSupport.preferences().edit().putString("taille_avis", "22").commit();
	}

	/**
	 * Builds a row straight from the list's adapter, with no view to reuse, so the check does not
	 * wait on a layout pass.
	 */
	static View row(avis reviews, int position) {
		ListView list = reviews.getListView();
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void listsTheReviewsOfTheTipWithStarsAndBackOpensContenu() {
		TestSupport.preferences().edit().putInt("id_du_truc", 2).commit();
		avis reviews = Robolectric.buildActivity(avis.class).setup().get();

		assertEquals(2, reviews.getListAdapter().getCount());
		TextView text = (TextView) row(reviews, 0).findViewById(R.id.tv_avis);
		assertEquals("Lulu: Parfait", text.getText().toString());
		assertEquals(22f, text.getTextSize(), 0.01f);
		assertEquals(4, ((RatingBar) row(reviews, 1).findViewById(R.id.ratingbar_avis)).getProgress());

		reviews.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(reviews.isFinishing());
		assertEquals(contenu.class.getName(), shadowOf(reviews).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aTipWithoutReviewsSaysSo() {
		TestSupport.preferences().edit().putInt("id_du_truc", 3).commit();
		avis reviews = Robolectric.buildActivity(avis.class).setup().get();
		assertEquals(1, reviews.getListAdapter().getCount());
		assertEquals(": Aucun avis pour le moment",
				((TextView) row(reviews, 0).findViewById(R.id.tv_avis)).getText().toString());
	}
}
