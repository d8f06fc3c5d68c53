package com.elmeren.trucsgrandmere;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test data and switches shared by the tests. */
final class TestSupport {
	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	static void offline() {
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	static int background(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	/** Creates base_tgm and base_avis as Categorie does, then fills them with a few tips and reviews. */
	static void fillBases() {
		Robolectric.buildActivity(Categorie.class).create().get().creation_bases();
		SQLiteDatabase db = context().openOrCreateDatabase("base_tgm", 0, null);
		String insert = "INSERT INTO table_trucs (id, categorie, titre, contenu, sendby) VALUES (?,?,?,?,?)";
		db.execSQL(insert, new String[] { "1", "Beauté", "Masque au miel", "Du miel sur le visage dix minutes.", "Mamie" });
		db.execSQL(insert, new String[] { "2", "Beauté", "Cheveux brillants", "Rincer les cheveux au vinaigre.", "Lulu" });
		db.execSQL(insert, new String[] { "10", "Beauté", "Ongles forts", "Un bain d'huile d'olive tiède.", "Jojo" });
		db.execSQL(insert, new String[] { "3", "Jardin", "Purin d'ortie", "Laisser les orties dans l'eau.", "Mamie" });
		db.close();
		db = context().openOrCreateDatabase("base_avis", 0, null);
		insert = "INSERT INTO table_avis (id_avis, id_trucs, id_phone, user_pseudo, note, avis) VALUES (?,?,?,?,?,?)";
		db.execSQL(insert, new String[] { "1", "2", "p1", "Lulu", "5", "Parfait" });
		db.execSQL(insert, new String[] { "2", "2", "p2", "Jojo", "4", "Bien" });
		db.execSQL(insert, new String[] { "3", "1", "p1", "Lulu", "2", "Collant" });
		db.close();
	}
}
