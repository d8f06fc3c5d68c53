/*
 * Robolectric tests of the contenu screen for one tip, chosen through the same shared preference
 * keys that titre writes on a click. They cover its title, text and stars, the reviews button, the
 * back key, a tip id missing from the base, and the settings screen it opens. They also cover the
 * ad flipper, which is driven by a separate refresh looper. elapse advances both loopers in a
 * fixed order so that the timed flips can be observed.
 */
package com.elmeren.trucsgrandmere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ContenuTest {
	@Before
	public void chooseMasque() {
		TestSupport.fillBases();
		// Title, id, sender, rounded note and review count, the keys contenu reads.
		TestSupport.preferences().edit().putString("titre_contenu", "Masque au miel").putInt("id_contenu", 1)
				.putString("sendby", "Mamie").putInt("note_du_truc", 2).putInt("nombre_de_notes", 1).commit();
	}

	@Test
	public void showsTheTipWithItsStarsAndOpensItsReviews() {
		contenu truc = Robolectric.buildActivity(contenu.class).setup().get();

		assertEquals("Masque au miel par Mamie", ((TextView) truc.findViewById(R.id.titre_contenu)).getText().toString());
		TextView texte = (TextView) truc.findViewById(R.id.tv_contenu);
		assertEquals("Du miel sur le visage dix minutes.", texte.getText().toString());
		// With no size or theme stored, the text shows at 18 in white.
		assertEquals(18f, texte.getTextSize(), 0.01f);
		assertEquals(Color.WHITE, texte.getCurrentTextColor());
		assertEquals(2, ((RatingBar) truc.findViewById(R.id.ratingbar_contenu)).getProgress());

		truc.findViewById(R.id.bt_afficher_avis).performClick();
		// The reviews button hands the tip id to avis under id_du_truc.
		assertEquals(1, TestSupport.preferences().getInt("id_du_truc", 0));
		assertEquals(avis.class.getName(), shadowOf(truc).getNextStartedActivity().getComponent().getClassName());

		truc.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(truc.isFinishing());
		assertEquals(titre.class.getName(), shadowOf(truc).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aTipNoLongerInTheBaseShowsNoTextInsteadOfFailing() {
		// Id 99 has no row in the filled base.
		TestSupport.preferences().edit().putInt("id_contenu", 99).commit();
		contenu truc = Robolectric.buildActivity(contenu.class).setup().get();
		assertEquals("", ((TextView) truc.findViewById(R.id.tv_contenu)).getText().toString());
	}

	@Test
	public void optionOpensTheSettingsWhoseValuesApplyWhenShownAgain() {
		ActivityController<contenu> controller = Robolectric.buildActivity(contenu.class).setup();
		shadowOf(controller.get()).clickMenuItem(R.id.Option);
		Intent next = shadowOf(controller.get()).getNextStartedActivity();
		Preference settings = Robolectric.buildActivity(Preference.class, next).setup().get();
		assertNotNull(settings.findPreference("choix_theme"));
		assertNotNull(settings.findPreference("taille_avis"));
		assertNotNull(settings.findPreference("choix_ordre"));
		((ListPreference) settings.findPreference("taille_contenu")).setValue("26");
		((ListPreference) settings.findPreference("choix_theme")).setValue("1");

		// Pausing then resuming reads the two values the settings screen stored, with no restart.
		controller.pause().resume();
		TextView texte = (TextView) controller.get().findViewById(R.id.tv_contenu);
		assertEquals(26f, texte.getTextSize(), 0.01f);
		assertEquals(Color.BLACK, texte.getCurrentTextColor());
	}

	/** Lets the ad refresh looper and then the main looper run what is due after the given seconds. */
	static void elapse(Looper refresh, long seconds) {
		// The main looper's clock moves first. The refresh looper then runs its queued work, and
		// the main looper runs what is due once more, so work passed from one looper to the other
		// within this step gets done.
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
		shadowOf(refresh).idle();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void adFlipperShowsOnLoadFlipsEvery30sAndStopsOnPause() throws Exception {
		// Only create is run at first, so the refresh looper field can be read before the screen
		// starts.
		ActivityController<contenu> controller = Robolectric.buildActivity(contenu.class).create();
		contenu truc = controller.get();
		// refreshLooper is a private field of contenu and is read by reflection.
		Looper refresh = ReflectionHelpers.getField(truc, "refreshLooper");
		controller.start().resume().visible();
		ViewFlipper flipper = (ViewFlipper) truc.findViewById(R.id.viewFlipper_contenu);
		assertEquals(View.VISIBLE, flipper.getVisibility());
		assertEquals(0, flipper.getDisplayedChild());

		// Nothing flips before 30 seconds. Second 30 shows child 1 and another 30 seconds bring
		// back child 0, so the flipper cycles between two children.
		elapse(refresh, 29);
		assertEquals(0, flipper.getDisplayedChild());
		elapse(refresh, 1);
		assertEquals(1, flipper.getDisplayedChild());
		elapse(refresh, 30);
		assertEquals(0, flipper.getDisplayedChild());

		// After a pause, a further 30 seconds leave the displayed child unchanged.
		controller.pause();
		elapse(refresh, 30);
		assertEquals(0, flipper.getDisplayedChild());

		controller.stop().destroy();
		// destroy must end the refresh thread and clear the field; join waits at most 5 seconds
		// for the thread.
		refresh.getThread().join(5000);
		assertFalse(refresh.getThread().isAlive());
		assertNull(ReflectionHelpers.getField(truc, "refreshLooper"));
	}
}
