/*
 * Robolectric tests of how Categorie and tool_base exchange data with the tgm web service. A first
 * launch downloads online or sends the user to the wireless settings offline, a later launch
 * compares the service's tip count with the local one, and the Maj menu replaces the local bases.
 * The Before step adds one tip and one review to the service, so a download can be told apart from
 * the filled bases. answering stops the service and puts in its place a server that returns a
 * fixed page, or no server at all. It restarts the service afterwards even when the case fails.
 */
package com.elmeren.trucsgrandmere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.elmeren.trucsgrandmere.fonctions.tool_base;

import tgm.TgmServer;

/** The downloads from the web service and the check of its tip count. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	@Before
	public void service() throws Exception {
		TestSupport.service();
		TestSupport.post("record_truc_cat", "Beauté", "record_truc_titre", "Crème à l'avocat",
				"record_truc_contenu", "Un avocat écrasé, une cuillère de miel.", "record_truc_pseudo", "Mamie");
		TestSupport.post("avis_record", "new", "avis_contenu", "Très doux", "avis_phoneid", "p9",
				"avis_trucsid", "1", "avis_pseudo", "Lulu", "avis_note", "4");
	}

	static int total() throws Exception {
		// total_trucs answers the count as text, which is trimmed before parsing.
		String answer = TestSupport.post("total_trucs", "ok");
		return Integer.parseInt(answer.trim());
	}

	static int totalAvis() throws Exception {
		// recup_avis answers every review as a JSON array, so its length is the count.
		return new org.json.JSONArray(TestSupport.post("recup_avis", "ok")).length();
	}

	static boolean hasTip(String titre) {
		return TestSupport.count("base_tgm", "table_trucs", "titre = ?", titre) > 0;
	}

	@Test
	public void firstLaunchOnlineDownloadsTheTipsThenTheReviews() throws Exception {
		int trucs = total();
		int avis = totalAvis();
		Robolectric.buildActivity(Categorie.class).setup();

		TestSupport.downloaded();
		// The first dialog shown is the progress of the tips download.
		assertEquals("Récuperation des trucs", shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getTitle());
		// After the download, the local counts equal the service counts read before the launch.
		assertEquals(trucs, TestSupport.count("base_tgm", "table_trucs", null));
		assertEquals(avis, TestSupport.count("base_avis", "table_avis", null));
		assertTrue(hasTip("Crème à l'avocat"));
	}

	@Test
	public void firstLaunchOfflineAsksForTheWirelessSettings() {
		TestSupport.offline();
		Categorie categorie = Robolectric.buildActivity(Categorie.class).setup().get();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(alert).getMessage().toString().startsWith("Il faut télécharger les trucs de grand-mère."));
		// The neutral button opens the wireless settings; idling runs the work the click posted.
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(categorie).getNextStartedActivity().getAction());
	}

	@Test
	public void laterLaunchOnlineToastsTheNewTipsOfTheService() throws Exception {
		TestSupport.fillBases();
		// Tops the service up to at least 7 tips. Subtracting the 4 local tips then gives the
		// number expected in the toast, so 7 on the service gives 3.
		for (int i = total(); i < 7; i++) {
			TestSupport.post("record_truc_cat", "Jardin", "record_truc_titre", "Truc " + i,
					"record_truc_contenu", "Un truc de plus pour le jardin.", "record_truc_pseudo", "Jojo");
		}
		int nouveaux = total() - 4;
		Robolectric.buildActivity(Categorie.class).setup();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Il y a " + nouveaux + " nouveaux trucs, vous pouvez actualiser !", ShadowToast.getTextOfLatestToast());
	}

	interface Case {
		void run() throws Exception;
	}

	/** Swaps the stub for a server that answers every request with the given page, or for none, runs the case, then restarts the stub. */
	static void answering(String page, Case run) throws Exception {
		TestSupport.service.stop(0);
		HttpServer erreur = page == null ? null : HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		if (erreur != null) {
			erreur.createContext("/", exchange -> {
				byte[] bytes = page.getBytes(StandardCharsets.ISO_8859_1);
				// An empty page must be sent with length -1, which this HTTP server API takes as a
				// body of no bytes; 0 would mean a chunked body of any length.
				exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			});
			erreur.start();
		}
		try {
			run.run();
		} finally {
			if (erreur != null) {
				erreur.stop(0);
			}
			TestSupport.service = TgmServer.start();
		}
	}

	@Test
	public void anErrorOrEmptyAnswerToTheCountToastsTheNetworkError() throws Exception {
		TestSupport.fillBases();
		// A server error page and an empty body must both count as a bad answer to the tip count.
		for (String page : new String[] { "<b>Warning</b>: mysql_connect(): Too many connections\n", "" }) {
			ShadowToast.reset();
			answering(page, () -> {
				Robolectric.buildActivity(Categorie.class).setup();
				TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
				assertEquals("Erreur dans la connexion internet, verifiez votre réseau ", ShadowToast.getTextOfLatestToast());
			});
		}
	}

	@Test
	public void aDownloadFromAnUnreachableServiceKeepsTheLocalTipsAndReviews() throws Exception {
		TestSupport.fillBases();
		Categorie categorie = Robolectric.buildActivity(Categorie.class).create().get();
		answering(null, () -> {
			shadowOf(categorie).clickMenuItem(R.id.Maj);
			// Runs the reviews download as well while the service is unreachable.
			new tool_base().recuperer_base_avis(categorie);
			// Waits until no download dialog is still showing before the service is restarted.
			TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
		});
		// The filled bases keep their 4 tips and 3 reviews, so a failed download does not empty
		// them.
		assertEquals(4, TestSupport.count("base_tgm", "table_trucs", null));
		assertEquals(3, TestSupport.count("base_avis", "table_avis", null));
	}

	@Test
	public void majReplacesTheLocalTipsAndReviewsOnlyOnline() throws Exception {
		TestSupport.fillBases();
		Categorie categorie = Robolectric.buildActivity(Categorie.class).create().get();
		int trucs = total();
		int avis = totalAvis();
		shadowOf(categorie).clickMenuItem(R.id.Maj);
		TestSupport.downloaded();
		assertEquals(trucs, TestSupport.count("base_tgm", "table_trucs", null));
		assertEquals(avis, TestSupport.count("base_avis", "table_avis", null));
		// A tip that exists only in the filled bases is gone, so the download replaced the local
		// tips instead of merging them.
		assertFalse(hasTip("Ongles forts"));
		assertTrue(hasTip("Crème à l'avocat"));

		TestSupport.offline();
		// Offline, Maj only raises a toast asking to turn on internet.
		shadowOf(categorie).clickMenuItem(R.id.Maj);
		assertEquals("Veuillez activer internet !", ShadowToast.getTextOfLatestToast());
	}
}
