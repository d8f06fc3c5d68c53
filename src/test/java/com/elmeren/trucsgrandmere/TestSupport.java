package com.elmeren.trucsgrandmere;

import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import tgm.TgmServer;

/** Test data and switches shared by the tests. */
final class TestSupport {
	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	/**
	 * With the active network info set to null, ConnectivityManager.getActiveNetworkInfo() returns
	 * null, which reads as no connection.
	 */
	static void offline() {
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	/**
	 * This only works for a background that is a plain ColorDrawable, as setBackgroundColor sets;
	 * any other drawable throws ClassCastException.
	 */
	static int background(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	/** Creates base_tgm and base_avis as Categorie does, then fills them with a few tips and reviews. */
	static void fillBases() {
		// The activity is only created, not started. creation_bases makes the tables with the
		// app's own schema, so the columns used below are the ones the app reads.
		Robolectric.buildActivity(Categorie.class).create().get().creation_bases();
		SQLiteDatabase db = context().openOrCreateDatabase("base_tgm", 0, null);
		String insert = "INSERT INTO table_trucs (id, categorie, titre, contenu, sendby) VALUES (?,?,?,?,?)";
		db.execSQL(insert, new String[] { "1", "Beauté", "Masque au miel", "Du miel sur le visage dix minutes.", "Mamie" });
		db.execSQL(insert, new String[] { "2", "Beauté", "Cheveux brillants", "Rincer les cheveux au vinaigre.", "Lulu" });
		// Id 10 is inserted between ids 2 and 3, so a newest-first sort (10, 2, 1) differs from
		// both insertion order and title order.
		db.execSQL(insert, new String[] { "10", "Beauté", "Ongles forts", "Un bain d'huile d'olive tiède.", "Jojo" });
		// This is the only tip outside Beauté, so it shows whether a list keeps to its category.
		db.execSQL(insert, new String[] { "3", "Jardin", "Purin d'ortie", "Laisser les orties dans l'eau.", "Mamie" });
		db.close();
		db = context().openOrCreateDatabase("base_avis", 0, null);
		insert = "INSERT INTO table_avis (id_avis, id_trucs, id_phone, user_pseudo, note, avis) VALUES (?,?,?,?,?,?)";
		// Tip 2 gets two notes (5 and 4), tip 1 gets one (2), and tips 10 and 3 get none.
		// TitreTest sees these as 5, 2 and 0 stars, and as "2 avis" for tip 2.
		db.execSQL(insert, new String[] { "1", "2", "p1", "Lulu", "5", "Parfait" });
		db.execSQL(insert, new String[] { "2", "2", "p2", "Jojo", "4", "Bien" });
		db.execSQL(insert, new String[] { "3", "1", "p1", "Lulu", "2", "Collant" });
		db.close();
	}

	/**
	 * Static, so the server that the first caller starts stays up for the rest of the JVM. It
	 * stays null when the port was already taken.
	 */
	static HttpServer service;

	/** Starts the stub web service in this JVM, unless it already runs, as when started alone. */
	static void service() throws IOException {
		if (service == null) {
			try {
				service = TgmServer.start();
			} catch (BindException alreadyRunning) {
			}
		}
	}

	/** Posts a form (names and values in turn) to the web service, as the app does, and answers its reply. */
	static String post(String... form) throws IOException {
		StringBuilder body = new StringBuilder();
		// The form comes in pairs, and an odd length throws ArrayIndexOutOfBoundsException at
		// form[i + 1]. Names go in as they are and values are URL-encoded as UTF-8, so
		// post("check_pseudo", "Lulu") sends "check_pseudo=Lulu" and a value of "Beauté" becomes
		// "Beaut%C3%A9".
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=')
					.append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL("http://www.appserver.example/tgm.php").openConnection();
		// With output enabled, HttpURLConnection sends a POST.
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// The reply is read as ISO-8859-1, as the app reads it. getInputStream throws IOException
		// for an error status.
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
	}

	/**
	 * A null selection counts every row, and args fill the selection's ? marks in order. The base
	 * is opened by name and closed in the finally block even when the query throws, for example on
	 * a missing table.
	 */
	static int count(String base, String table, String selection, String... args) {
		SQLiteDatabase db = context().openOrCreateDatabase(base, 0, null);
		try {
			return (int) android.database.DatabaseUtils.queryNumEntries(db, table, selection, args);
		} finally {
			db.close();
		}
	}

	/** Runs the main looper while the app's threads work, until done answers true. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 1000 rounds of 10 ms, so about ten seconds. The sleep gives the app's own
		// threads time, and idleMainLooper then runs what they posted to the main thread, such as
		// dialog dismissals. If done is still false after that, the assertion fails the test.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		org.junit.Assert.assertTrue(done.getAsBoolean());
	}

	/** Waits for the download of the reviews, which follows that of the tips, to end. */
	static void downloaded() throws InterruptedException {
		// The wait ends only when the latest dialog is a ProgressDialog with this title and is no
		// longer showing. A dismissed dialog with any other title does not end it.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& "Récuperation des avis".equals(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getTitle())
				&& !ShadowDialog.getLatestDialog().isShowing());
	}
}
