/*
 * Builds the tip list from two local SQLite bases. onResume reads the category, the search text
 * and the theme from the default shared preferences, colours the header, then calls lister_titre.
 * lister_titre first collects the mean note and review count of each tip from the reviews base
 * into a map. It then queries the tips base, joins each row with that map, sorts the rows by the
 * stored order and hands them to IconicAdapter_titre. A click passes the chosen row to contenu
 * through the same preferences and finishes this screen; the sort dialog stores a new order and
 * lists the tips again.
 */
package com.elmeren.trucsgrandmere;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * List of the tips of the category stored under "categorie", or for "Recherche" of those whose
 * title or text holds "recherche", each with the average note of its reviews. A row opens contenu.
 */
public class titre extends ListActivity implements TrucsConstants {

	/**
	 * Used by both queries of lister_titre; each try block reopens it, and its finally closes it
	 * together with the cursor c.
	 */
	SQLiteDatabase myDB = null;
	Cursor c;
	// Un truc par ligne : id, titre, sendby, moyenne des notes, nombre de notes
	ArrayList<String[]> liste_trucs = new ArrayList<String[]>();

	String categorie = "";
	String recherche = "";
	String choix_theme_titre = "";
	String choix_ordre = "";

	SharedPreferences preference;
	SharedPreferences.Editor preference_editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.titre);
	}

	// fonction onResume
	@Override
	public void onResume() {
		super.onResume();

		preference = PreferenceManager.getDefaultSharedPreferences(this);
		categorie = preference.getString("categorie", "");
		recherche = preference.getString("recherche", "");
		// Theme "1" is light and "2", the default, is dark; any other value leaves the layout's
		// own colours on the header and the rows.
		choix_theme_titre = preference.getString("choix_theme", "2");

		LinearLayout layout_titre = (LinearLayout) findViewById(R.id.titre_layout);
		TextView txt_titre = (TextView) findViewById(R.id.txt_titre);
		if (categorie.equals("Recherche")) {
			txt_titre.setText("Recherche : " + recherche);
		} else {
			txt_titre.setText(categorie);
		}
		if (choix_theme_titre.equals("1")) {
			layout_titre.setBackgroundColor(Color.WHITE);
			txt_titre.setTextColor(Color.BLACK);
		}
		if (choix_theme_titre.equals("2")) {
			layout_titre.setBackgroundColor(Color.BLACK);
			txt_titre.setTextColor(Color.WHITE);
		}

		// Listing here rather than in onCreate means that coming back from the settings screen
		// picks up a changed order or theme.
		lister_titre();
	}

	// Fonction lister_titre
	void lister_titre() {
		// Read at every listing so the comparator below uses the latest choice; the default
		// "titre" sorts by title.
		choix_ordre = preference.getString("choix_ordre", "titre");

		// Moyenne et nombre des notes de chaque truc
		HashMap<String, String[]> notes = new HashMap<String, String[]>();
		try {
			myDB = openOrCreateDatabase(BASE_AVIS, Context.MODE_PRIVATE, null);
			// One row per reviewed tip: AVG gives the mean note as text (notes 4 and 5 give "4.5")
			// and COUNT gives the number of reviews; tips without reviews are absent from the map.
			c = myDB.rawQuery("SELECT id_trucs, AVG(note), COUNT(*) FROM " + TABLE_AVIS
					+ " GROUP BY id_trucs", null);
			while (c.moveToNext()) {
				notes.put(c.getString(0), new String[] { c.getString(1), c.getString(2) });
			}
		} finally {
			if (myDB != null) {
				if (c != null) {
					c.close();
				}
				myDB.close();
			}
		}

		// Les trucs de la categorie, ou ceux qui contiennent la recherche
		String query = "SELECT id, titre, sendby FROM " + TABLE_TRUCS + " WHERE categorie = ?";
		String[] args = { categorie };
		// Recherche is not a real category: it switches to a substring match on title or text. The
		// search text is bound as a parameter wrapped in % wildcards, SQLite's LIKE ignores ASCII
		// case, and an empty search matches every tip.
		if (categorie.equals("Recherche")) {
			query = "SELECT id, titre, sendby FROM " + TABLE_TRUCS
					+ " WHERE titre LIKE ? OR contenu LIKE ?";
			args = new String[] { "%" + recherche + "%", "%" + recherche + "%" };
		}
		// A new list at every call, so the adapter built below always holds the current rows; the
		// click handler reads this same list by position.
		liste_trucs = new ArrayList<String[]>();
		try {
			myDB = openOrCreateDatabase(BASE_TRUCS, Context.MODE_PRIVATE, null);
			c = myDB.rawQuery(query, args);
			while (c.moveToNext()) {
				String[] note = notes.get(c.getString(0));
				// A tip with no review gets "0" for both mean and count, so the later parseFloat
				// and parseInt calls always receive a number.
				if (note == null) {
					note = new String[] { "0", "0" };
				}
				liste_trucs.add(new String[] { c.getString(0), c.getString(1), c.getString(2),
						note[0], note[1] });
			}
		} finally {
			if (myDB != null) {
				if (c != null) {
					c.close();
				}
				myDB.close();
			}
		}

		// Tri : par titre, par note (la meilleure d'abord) ou du plus recent au plus ancien
		Collections.sort(liste_trucs, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				if (choix_ordre.equals("note")) {
					// The arguments are reversed to put the higher mean first: means 4.5 and 2.0
					// compare as 2.0 against 4.5, and the positive result places 4.5 first.
					// Collections.sort is stable, so ties keep their query order.
					return Float.compare(Float.parseFloat(b[3]), Float.parseFloat(a[3]));
				}
				if (choix_ordre.equals("recent")) {
					// Highest id first; the id text is parsed as a long.
					return Long.compare(Long.parseLong(b[0]), Long.parseLong(a[0]));
				}
				// Default order: by title, ignoring case.
				return a[1].compareToIgnoreCase(b[1]);
			}
		});
		setListAdapter(new IconicAdapter_titre());
	}

	// Fonction onListItemClick
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position matches liste_trucs because the adapter shows that list in the same order.
		String[] truc = liste_trucs.get(position);

		// On passe le truc choisi a contenu
		preference_editor = preference.edit();
		preference_editor.putString("titre_contenu", truc[1]);
		preference_editor.putInt("id_contenu", Integer.parseInt(truc[0]));
		preference_editor.putString("sendby", truc[2]);
		// The mean is rounded to a whole note for contenu, so 4.5 becomes 5 and 0 stays 0.
		preference_editor.putInt("note_du_truc", Math.round(Float.parseFloat(truc[3])));
		preference_editor.putInt("nombre_de_notes", Integer.parseInt(truc[4]));
		// commit writes synchronously, so the values are stored before contenu starts.
		preference_editor.commit();

		Intent intent = new Intent(titre.this, contenu.class);
		startActivity(intent);
		finish();
	}

	// Fonction onKeyDown
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Categorie finishes when it opens this list, so back starts it again instead of returning
		// to it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			Intent intent = new Intent(titre.this, Categorie.class);
			startActivity(intent);
		}
		return false;
	}

	// Classe IconicAdapter_titre
	class IconicAdapter_titre extends ArrayAdapter<String[]> {
		IconicAdapter_titre() {
			super(titre.this, R.layout.row, liste_trucs);
		}

		/**
		 * Reuses convertView when one is given and inflates R.layout.row only for a new row. Every
		 * call sets the title, its theme colour and the rating.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.row, parent, false);
			}

			TextView tv_titre = (TextView) row.findViewById(R.id.tv_titre);
			RatingBar ratingbar_titre = (RatingBar) row.findViewById(R.id.ratingbar_titre);

			tv_titre.setText(liste_trucs.get(position)[1]);
			if (choix_theme_titre.equals("1")) {
				tv_titre.setTextColor(Color.BLACK);
			}
			if (choix_theme_titre.equals("2")) {
				tv_titre.setTextColor(Color.WHITE);
			}
			// Progress is the mean rounded to a whole number, so 3.6 shows 4 and a tip with no
			// reviews shows 0.
			ratingbar_titre.setProgress(Math.round(Float.parseFloat(liste_trucs.get(position)[3])));
			return row;
		}
	}

	// Fonction onCreateOptionsMenu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.menu_titre, menu);
		return true;
	}

	// Fonction onOptionsItemSelected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.Option:
			Intent i = new Intent(this, Preference.class);
			startActivity(i);
			break;
		case R.id.Trier:
			AlertDialog.Builder alert_trier = new AlertDialog.Builder(this);
			alert_trier.setTitle("Trier les trucs");
			// The shown labels in choix_ordre and the stored values in choix_ordre_value are
			// matched through the same index, which.
			alert_trier.setItems(R.array.choix_ordre, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					preference_editor = preference.edit();
					preference_editor.putString("choix_ordre",
							getResources().getStringArray(R.array.choix_ordre_value)[which]);
					preference_editor.commit();
					// Listing again at once applies the new order without waiting for onResume.
					lister_titre();
				}
			});
			alert_trier.show();
			break;
		default:
			break;
		}
		return true;
	}
}
