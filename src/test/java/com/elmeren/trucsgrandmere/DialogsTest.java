/*
 * Robolectric tests of the dialogs that send data to the service started by TestSupport.service.
 * They cover choosing a pseudo, writing and changing a review and writing a tip, each also checked
 * offline. Every test uses a fresh device id built from System.nanoTime, so records left on the
 * running service by earlier tests do not collide. ok clicks a dialog button and checks the toast
 * it raised, type fills an edit field, and review asks the service for the one review this phone
 * left on tip 3.
 */
package com.elmeren.trucsgrandmere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The pseudo, the reviews and the tips that the phone sends to the web service. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	String phone;

	@Before
	public void newPhone() throws Exception {
		TestSupport.service();
		TestSupport.fillBases();
		phone = "phone-" + System.nanoTime();
		TestSupport.preferences().edit().putString("device_Id", phone).commit();
	}

	static void ok(Dialog dialog, int button, String toast) {
		dialog.findViewById(button).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	static void type(Dialog dialog, int edit, String text) {
		((EditText) dialog.findViewById(edit)).setText(text);
	}

	@Test
	public void identificationRecordsAFreePseudoOrTakesTheOneThePhoneHas() throws Exception {
		// A pseudo is first recorded under another phone id, so the same name is already taken
		// when this phone tries it.
		TestSupport.post("record_pseudo", "Mamie", "phoneid", "autre");
		Categorie categorie = Robolectric.buildActivity(Categorie.class).create().get();
		// create can write its own device_Id, so the test's id is put back before the menu click.
		TestSupport.preferences().edit().putString("device_Id", phone).commit();
		shadowOf(categorie).clickMenuItem(R.id.Rediger);

		Dialog choix = ShadowDialog.getLatestDialog();
		type(choix, R.id.pseudo_edit, "ab");
		// The checks run in order: a name under 3 characters, then a name already recorded, then a
		// free name that closes the dialog and is stored as pseudo.
		ok(choix, R.id.pseudo_bt_ok, "Entrez 3 caractères minimum !");
		type(choix, R.id.pseudo_edit, "Mamie");
		ok(choix, R.id.pseudo_bt_ok, "Le pseudo Mamie existe déjà, veuillez en choisir un autre !");
		String pseudo = "Pepe" + phone;
		type(choix, R.id.pseudo_edit, pseudo);
		ok(choix, R.id.pseudo_bt_ok, "Le pseudo " + pseudo + " est enregistré !");
		assertFalse(choix.isShowing());
		assertEquals(pseudo, TestSupport.preferences().getString("pseudo", ""));
		// Once a pseudo is recorded, the tip-writing dialog opens next.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.alert_truc_edit_titre) != null);

		// With the local pseudo removed, the menu gets back the pseudo the service holds for this
		// phone and goes straight to the tip dialog.
		TestSupport.preferences().edit().remove("pseudo").commit();
		shadowOf(categorie).clickMenuItem(R.id.Rediger);
		assertEquals(pseudo, TestSupport.preferences().getString("pseudo", ""));
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.alert_truc_edit_titre) != null);
	}

	static JSONObject review(String phone) throws Exception {
		// avis_check answers, as a JSON array, the reviews of this phone on tip 3. Exactly one is
		// expected, so sending a change must replace the review, not add another.
		JSONArray reviews = new JSONArray(TestSupport.post("avis_check", "ok", "avis_phoneid", phone, "avis_trucsid", "3"));
		assertEquals(1, reviews.length());
		return reviews.getJSONObject(0);
	}

	@Test
	public void commenterSendsANewReviewThenAChangeOfIt() throws Exception {
		// Tip 3 has no review in the filled base, so the first dialog opens empty.
		TestSupport.preferences().edit().putString("pseudo", "Lulu").putInt("id_du_truc", 3).commit();
		ActivityController<avis> controller = Robolectric.buildActivity(avis.class).setup();
		controller.get().findViewById(R.id.bt_commenter).performClick();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("", ((TextView) dialog.findViewById(R.id.avis_edit)).getText().toString());
		type(dialog, R.id.avis_edit, "Très efficace");
		((RatingBar) dialog.findViewById(R.id.ratingbar_alert)).setProgress(4);
		dialog.findViewById(R.id.avis_bt_ok).performClick();
		TestSupport.downloaded();
		assertEquals("4", review(phone).getString("note"));
		// Resuming lists the reviews again, and the one just sent is now the first row.
		controller.pause().resume();
		assertEquals("Lulu: Très efficace", ((TextView) AvisTest.row(controller.get(), 0).findViewById(R.id.tv_avis)).getText().toString());

		controller.get().findViewById(R.id.bt_commenter).performClick();
		// A second click finds this phone's earlier review and fills the dialog with its text and
		// note, so sending now changes that review.
		assertEquals("recuperation de l'avis: Très efficace", ShadowToast.getTextOfLatestToast());
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(4, ((RatingBar) dialog.findViewById(R.id.ratingbar_alert)).getProgress());
		type(dialog, R.id.avis_edit, "Vraiment parfait");
		((RatingBar) dialog.findViewById(R.id.ratingbar_alert)).setProgress(5);
		dialog.findViewById(R.id.avis_bt_ok).performClick();
		assertEquals("Vraiment parfait", review(phone).getString("avis"));
		// Each call to review makes a new request, and both see the changed review.
		assertEquals("5", review(phone).getString("note"));

		TestSupport.offline();
		controller.get().findViewById(R.id.bt_commenter).performClick();
		assertEquals("Veuillez activer internet !", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void redigerSendsALongEnoughTipThenDownloadsIt() throws Exception {
		TestSupport.post("record_pseudo", "Ecrivain", "phoneid", phone);
		Categorie categorie = Robolectric.buildActivity(Categorie.class).create().get();
		TestSupport.preferences().edit().putString("device_Id", phone).commit();
		shadowOf(categorie).clickMenuItem(R.id.Rediger);

		Dialog dialog = ShadowDialog.getLatestDialog();
		// Item 6 of the category list is expected to be Jardin.
		dialog.findViewById(R.id.alert_truc_edit_bt_categorie).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
		assertEquals("Jardin", ((TextView) dialog.findViewById(R.id.alert_truc_edit_txt_categorie)).getText().toString());
		// The phone id makes the title unique, so hasTip finds only this tip.
		String titre = "Cendres " + phone;
		type(dialog, R.id.alert_truc_edit_titre, titre);
		type(dialog, R.id.alert_truc_edit_contenu, "Au pied des rosiers");
		// The 19-character text is refused; the same text with a period, 20 characters, is
		// accepted.
		ok(dialog, R.id.alert_truc_edit_bt_ok, "Trop court, les champs ne son pas biens remplits !!!!");
		type(dialog, R.id.alert_truc_edit_contenu, "Au pied des rosiers.");
		ok(dialog, R.id.alert_truc_edit_bt_ok, "Le truc " + titre + " est envoyé !");

		TestSupport.downloaded();
		assertTrue(ServiceTest.hasTip(titre));

		// Offline, the menu only raises a toast asking to turn on internet.
		TestSupport.offline();
		shadowOf(categorie).clickMenuItem(R.id.Rediger);
		assertEquals("Veuillez activer internet !", ShadowToast.getTextOfLatestToast());
	}
}
