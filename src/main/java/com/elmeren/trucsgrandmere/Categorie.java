/*
 * Main category screen: onCreate binds the views, attaches a click listener to each category
 * button and the search button, and stores the device id in the default shared preferences.
 * onResume colours the screen from the saved theme, sizes the nine category tiles from the screen
 * dimensions, and then checks the local trucs and avis databases. If both exist, it refreshes in
 * the background when online; if not, it creates and downloads them when online, or else offers
 * the wireless settings. Each category button saves the chosen category and a blank search text to
 * preferences, opens titre and finishes this screen; the search button saves the typed text
 * instead. The options menu opens settings, the identification step for writing, or a database
 * refresh.
 */
package com.elmeren.trucsgrandmere;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmeren.trucsgrandmere.fonctions.tool;
import com.elmeren.trucsgrandmere.fonctions.tool_base;
import com.elmeren.trucsgrandmere.fonctions.tool_commenter;

public class Categorie extends Activity implements TrucsConstants{
	private static final String TAG = "Categorie";
	
	/**
	 * Helper objects are created per activity instance; each one is used only from this screen's
	 * callbacks and the background refresh thread.
	 */
	tool tool = new tool();
	tool_base tool_base = new tool_base();
	tool_commenter tool_commenter = new tool_commenter();
	
	/**
	 * preference is set in onCreate and read again in onResume and the menu; the click listeners
	 * reuse it to open a fresh editor each time.
	 */
	SharedPreferences preference;
	SharedPreferences.Editor preference_editor;
	
	/**
	 * Only creation_bases uses this handle, and it closes the handle after each table creation.
	 */
	SQLiteDatabase myDB = null;
	
	private LinearLayout linear_beaute;
	private LinearLayout linear_bricolage;
	private LinearLayout linear_bebe;
	private LinearLayout linear_deco;
	private LinearLayout linear_ecologie;
	private LinearLayout linear_entretien;
	private LinearLayout linear_jardin;
	private LinearLayout linear_sante;
	private LinearLayout linear_recherche;
	private LinearLayout linear_taches;
	/**
	 * Screen size in pixels, recomputed on every onResume and used only to size the category
	 * tiles.
	 */
	private int largeur_ecran;
	private int hauteur_ecran;
	
	private TextView txt_beaute;
	private TextView txt_bricolage;
	private TextView txt_bebe;
	private TextView txt_deco;
	private TextView txt_ecologie;
	private TextView txt_entretien;
	private TextView txt_jardin;
	private TextView txt_sante;
	private TextView txt_taches;
	
	private EditText edit_recherche;
	
	private ImageButton bt_beaute;
	private ImageButton bt_bricolage;
	private ImageButton bt_bebe;
	private ImageButton bt_deco;
	private ImageButton bt_ecologie;
	private ImageButton bt_entretien;
	private ImageButton bt_jardin;
	private ImageButton bt_sante;
	private ImageButton bt_taches;
	private Button bt_recherche;
	
	private LinearLayout layout;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before the findViewById calls below, otherwise every lookup
		// returns null.
		setContentView(R.layout.categorie);
		
		// Liaison du xml
		layout = (LinearLayout) findViewById(R.id.categorie_layout);
		edit_recherche = (EditText) findViewById(R.id.edit_recherche);
		linear_beaute = (LinearLayout) findViewById(R.id.linear_beaute);
		linear_bricolage = (LinearLayout) findViewById(R.id.linear_bricolage);
		linear_bebe = (LinearLayout) findViewById(R.id.linear_bebe);
		linear_deco = (LinearLayout) findViewById(R.id.linear_deco);
		linear_ecologie = (LinearLayout) findViewById(R.id.linear_ecologie);
		linear_entretien = (LinearLayout) findViewById(R.id.linear_entretien);
		linear_jardin = (LinearLayout) findViewById(R.id.linear_jardin);
		linear_sante = (LinearLayout) findViewById(R.id.linear_sante);
		linear_recherche = (LinearLayout) findViewById(R.id.linear_recherche);
		linear_taches = (LinearLayout) findViewById(R.id.linear_taches);
		
		txt_beaute = (TextView) findViewById(R.id.txt_beaute);
		txt_bricolage = (TextView) findViewById(R.id.txt_bricolage);
		txt_bebe = (TextView) findViewById(R.id.txt_bebe);
		txt_deco = (TextView) findViewById(R.id.txt_deco);
		txt_ecologie = (TextView) findViewById(R.id.txt_ecologie);
		txt_entretien = (TextView) findViewById(R.id.txt_entretien);
		txt_jardin = (TextView) findViewById(R.id.txt_jardin);
		txt_sante = (TextView) findViewById(R.id.txt_sante);
		txt_taches = (TextView) findViewById(R.id.txt_taches);
		
		// The listener fields are initialised when the activity object is constructed, before
		// onCreate runs, so they are already non-null when attached here.
		bt_beaute = (ImageButton) findViewById(R.id.bt_beaute);
		bt_beaute.setOnClickListener(affiche_beaute);
		bt_bricolage = (ImageButton) findViewById(R.id.bt_bricolage);
		bt_bricolage.setOnClickListener(affiche_bricolage);
		bt_bebe = (ImageButton) findViewById(R.id.bt_bebe);
		bt_bebe.setOnClickListener(affiche_bebe);
		bt_deco = (ImageButton) findViewById(R.id.bt_deco);
		bt_deco.setOnClickListener(affiche_deco);
		bt_ecologie = (ImageButton) findViewById(R.id.bt_ecologie);
		bt_ecologie.setOnClickListener(affiche_ecologie);
		bt_entretien = (ImageButton) findViewById(R.id.bt_entretien);
		bt_entretien.setOnClickListener(affiche_entretien);
		bt_jardin = (ImageButton) findViewById(R.id.bt_jardin);
		bt_jardin.setOnClickListener(affiche_jardin);
		bt_sante = (ImageButton) findViewById(R.id.bt_sante);
		bt_sante.setOnClickListener(affiche_sante);
		bt_sante = (ImageButton) findViewById(R.id.bt_taches);
		bt_sante.setOnClickListener(affiche_taches);
		bt_recherche = (Button) findViewById(R.id.bt_recherche);
		bt_recherche.setOnClickListener(affiche_recherche);
		bt_taches = (ImageButton) findViewById(R.id.bt_taches);
		bt_taches.setOnClickListener(affiche_taches);

		// on recupere l'device id et on la stocke dans les préférences
		String device_Id = tool.get_phone_id(Categorie.this);
		// The id is written on every creation, and commit() writes synchronously, so later reads
		// of device_Id in this activity find the stored value.
		preference = PreferenceManager.getDefaultSharedPreferences(this);
		preference_editor = preference.edit();
		preference_editor.putString("device_Id", device_Id);
		preference_editor.commit();

	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Lecture des préférences (theme)
		preference = PreferenceManager.getDefaultSharedPreferences(this);
		String choix_theme;
		// With no saved choice the default is "2", the dark theme.
		choix_theme = preference.getString("choix_theme", "2");
		
		// Définition des couleur des thèmes
		if(choix_theme.equals("1")){
			layout.setBackgroundColor(Color.WHITE);
			txt_beaute.setTextColor(Color.BLACK);
			txt_bricolage.setTextColor(Color.BLACK);
			txt_bebe.setTextColor(Color.BLACK);
			txt_deco.setTextColor(Color.BLACK);
			txt_ecologie.setTextColor(Color.BLACK);
			txt_entretien.setTextColor(Color.BLACK);
			txt_jardin.setTextColor(Color.BLACK);
			txt_sante.setTextColor(Color.BLACK);
			txt_taches.setTextColor(Color.BLACK);
			};
		
		// "2" gives a black background with white labels; any other value leaves the colours from
		// the layout or from the previous resume unchanged.
		if(choix_theme.equals("2")){
			layout.setBackgroundColor(Color.BLACK);
			txt_beaute.setTextColor(Color.WHITE);
			txt_bricolage.setTextColor(Color.WHITE);
			txt_bebe.setTextColor(Color.WHITE);
			txt_deco.setTextColor(Color.WHITE);
			txt_ecologie.setTextColor(Color.WHITE);
			txt_entretien.setTextColor(Color.WHITE);
			txt_jardin.setTextColor(Color.WHITE);
			txt_sante.setTextColor(Color.WHITE);
			txt_taches.setTextColor(Color.WHITE);
			};
			
		
			// On determine la largeur et la hauteur de l'ecran
			DisplayMetrics	metrics	= new	DisplayMetrics();
			WindowManager	wm			= (WindowManager)	getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			largeur_ecran = metrics.widthPixels;
			hauteur_ecran = metrics.heightPixels;
			
			// On determine la taille des boutons en fonction de la largeur de l'écran
			int max_largeur_bouton = largeur_ecran/3 -2; 
			
			// on determine la taille de la marge entre les images en fonction de la taille de l'ecran
			int taille_bouton = max_largeur_bouton*3;
			// Leftover height after three tile rows and 100 px, split into three margins; with
			// 720x1280 this is (1280 - (714 + 100)) / 3 = 155. On a short or landscape screen the
			// value can be negative, for example 480x320 gives (320 - 574) / 3 = -84 after integer
			// truncation, which shrinks the tile height.
			int marge = hauteur_ecran - (taille_bouton+100);
			marge = marge/3;
			// The margin is capped at 50, so the 720x1280 example gives a tile height of 238 + 50
			// = 288 px.
			if(marge>50)marge=50;
			int hauteur_bouton = max_largeur_bouton+marge;
			
			// On donne la taille maximale aux boutons
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(max_largeur_bouton,hauteur_bouton);
			linear_beaute.setLayoutParams(layoutParams);
			linear_bricolage.setLayoutParams(layoutParams);
			linear_bebe.setLayoutParams(layoutParams);
			linear_deco.setLayoutParams(layoutParams);
			linear_ecologie.setLayoutParams(layoutParams);
			linear_entretien.setLayoutParams(layoutParams);
			linear_jardin.setLayoutParams(layoutParams);
			linear_sante.setLayoutParams(layoutParams);
			linear_taches.setLayoutParams(layoutParams);
			
			// Vérification de l'existance des bases de trucs
			if (tool_base.checkDataBase_trucs(Categorie.this) == true && tool_base.checkDataBase_avis(Categorie.this) == true) {
				
				// récupération des bases si besoin
				if (tool.isonline(Categorie.this) == true) {

					// The total check runs off the UI thread so that network work does not block
					// the screen.
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							// prepare gives this thread a message queue, which Android requires
							// before a Handler or Toast can be created on a non-UI thread; loop
							// then keeps the thread serving that queue.
							Looper.prepare();
							tool.check_total_trucs(Categorie.this);
							Looper.loop();
						}
					});
					t.start();
					
				} 

			} else {
				
				// Cas de la recuperation de la base
				if (tool.isonline(Categorie.this) == true) {
					
					// Both databases and their tables are created before the download is started.
					creation_bases();
					tool_base.recuperer_base_trucs(Categorie.this);
					
					
				} else {

					// Popup pour ouvrir les paramètres de connexion
					AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

					alertbox.setMessage("Il faut télécharger les trucs de grand-mère.\n\n Cliquez sur OK pour activer une connexion internet ! ");

					alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							
							Intent gpsOptionsIntent = new Intent(
									android.provider.Settings.ACTION_WIRELESS_SETTINGS);
							startActivity(gpsOptionsIntent);
						}
					});

					alertbox.show();
					
				}
			}
		
	} // Fin onResume

	// Création des bases si elles n'existent pas
	public void creation_bases() {
		// Création de la base tgm
		try {
			// MODE_PRIVATE keeps the database file readable only by this app; an existing file is
			// opened rather than replaced.
			myDB = this.openOrCreateDatabase("base_tgm", MODE_PRIVATE,null);
			// CREATE TABLE IF NOT EXISTS makes repeated calls harmless, so existing rows are never
			// dropped here; every column is stored as VARCHAR.
			myDB.execSQL("CREATE TABLE IF NOT EXISTS table_trucs (id VARCHAR,categorie VARCHAR, titre VARCHAR, contenu VARCHAR, sendby VARCHAR);");
		} finally {
			// The finally block closes the handle even when execSQL throws, so no connection stays
			// open after this method.
			if (myDB != null)
				myDB.close();
		}

		// Création de la base avis
		try {
			// Same pattern for the opinions database, with its own file name and table.
			myDB = this.openOrCreateDatabase("base_avis", MODE_PRIVATE,null);
			String sql = "CREATE TABLE IF NOT EXISTS table_avis (id_avis VARCHAR,id_trucs VARCHAR,id_phone VARCHAR,user_pseudo VARCHAR,note VARCHAR,avis VARCHAR);";
			myDB.execSQL(sql);
		} finally {
			if (myDB != null)
				myDB.close();
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The configuration is only passed to the superclass; the tile sizes from onResume are not
		// recalculated here.
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater(); // Instanciation du menu xml
		// The menu resource is inflated into the options menu; returning true makes the menu
		// visible.
		inflater.inflate(R.layout.menu, menu);
		return true;
	}

	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		
		// Every branch returns true below, including for ids not matched by a case.
		switch (item.getItemId()) {
		
			// Opens the settings screen; the theme chosen there is applied by onResume when this
			// activity comes back.
			case R.id.Option: 
				Intent i = new Intent(this, Preference.class);
				startActivity(i);
				break;
				
			// Writing a truc requires a connection; offline, the user only gets a toast.
			case R.id.Rediger:
					if (tool.isonline(Categorie.this) == true) {
						// Lecture des préférences : on recupere l'device id
						preference = PreferenceManager.getDefaultSharedPreferences(Categorie.this);
						// Falls back to "1" when no device id has been stored yet.
						String device_Id = preference.getString("device_Id", "1");
						
						// on identifie l'utilisateur
						tool_commenter.identification(Categorie.this, device_Id, "redaction", 1);
						
					} else {
						Toast.makeText(Categorie.this, "Veuillez activer internet !", Toast.LENGTH_LONG).show();
					}	
				
				break;
			// A manual refresh downloads the trucs base again, only when online.
			case R.id.Maj:
								if (tool.isonline(Categorie.this) == true) {
									tool_base.recuperer_base_trucs(Categorie.this);
								} else {
									Toast.makeText(Categorie.this, "Veuillez activer internet !", Toast.LENGTH_LONG).show();
								}	
							
							break;
				 
		}
        // Returning true marks the item as handled, whichever branch ran.
        return true;
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Cette fonction permet de fermer l'activity lors d'un appui sur retour
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// finish() closes this screen; because false is returned, the key event still
	    	// continues to the default handling.
	    	finish();
	    }
	// La fonction retourne toujours false
	return false;
	}
	
	// Fonctions d'accès au categorie
	
	OnClickListener affiche_beaute = new OnClickListener() {
		public void onClick(View v) {
			// The tile is highlighted yellow as feedback; the screen finishes right after, so the
			// highlight is visible only briefly.
			linear_beaute.setBackgroundColor(Color.YELLOW);
				Toast.makeText(Categorie.this, "Accès à la rubrique beauté", Toast.LENGTH_LONG).show();
				// A new editor is taken from the current preferences instance for each click.
				preference_editor = preference.edit();
				preference_editor.putString("categorie", "Beauté");
				// The search text is cleared so that an earlier search term does not carry over
				// into a category listing.
				preference_editor.putString("recherche", "");
				// commit() writes synchronously, so both values are saved before titre is started.
				preference_editor.commit();
				Intent intent = new Intent(Categorie.this, titre.class);
				startActivity(intent);
				// finish() removes this screen from the back stack, so going back from titre does
				// not return here.
				finish();
		}
	};
	
	/**
	 * Same pattern as the beauty tile: highlight, toast, save the category with an empty search,
	 * open titre and close this screen.
	 */
	OnClickListener affiche_bricolage = new OnClickListener() {
		public void onClick(View v) {
			
			linear_bricolage.setBackgroundColor(Color.YELLOW);
		
				Toast.makeText(Categorie.this, "Accès à la rubrique bricolage", Toast.LENGTH_LONG).show();
				preference_editor = preference.edit();
				preference_editor.putString("categorie", "Bricolage");
				preference_editor.putString("recherche", "");
				preference_editor.commit();
				Intent intent = new Intent(Categorie.this, titre.class);
				startActivity(intent);
				finish();
		}
	};
	
	OnClickListener affiche_bebe = new OnClickListener() {
		public void onClick(View v) {
			// Debug log entry, printed only for this tile.
			Log.d(TAG,"onClick bebe");
			linear_bebe.setBackgroundColor(Color.YELLOW);
				Toast.makeText(Categorie.this, "Accès à la rubrique bébé", Toast.LENGTH_LONG).show();
				preference_editor = preference.edit();
				preference_editor.putString("categorie", "Bébé");
				preference_editor.putString("recherche", "");
				preference_editor.commit();
				Intent intent = new Intent(Categorie.this, titre.class);
				startActivity(intent);
				finish();
		}
	};

	/**
	 * Same pattern, with "Déco" as the stored category.
	 */
	OnClickListener affiche_deco = new OnClickListener() {
		public void onClick(View v) {
			
			linear_deco.setBackgroundColor(Color.YELLOW);
				Toast.makeText(Categorie.this, "Accès à la rubrique deco", Toast.LENGTH_LONG).show();
				preference_editor = preference.edit();
				preference_editor.putString("categorie", "Déco");
				preference_editor.putString("recherche", "");
				preference_editor.commit();
				Intent intent = new Intent(Categorie.this, titre.class);
				startActivity(intent);
				finish();
		}
	};
	
	/**
	 * Same pattern, with "Ecologie" as the stored category.
	 */
	OnClickListener affiche_ecologie = new OnClickListener() {
		public void onClick(View v) {
			
			linear_ecologie.setBackgroundColor(Color.YELLOW);

				Toast.makeText(Categorie.this, "Accès à la rubrique écologie", Toast.LENGTH_LONG).show();
				preference_editor = preference.edit();
				preference_editor.putString("categorie", "Ecologie");
				preference_editor.putString("recherche", "");
				preference_editor.commit();
				Intent intent = new Intent(Categorie.this, titre.class);
				startActivity(intent);
				finish();
		}
	};
	
	/**
	 * Same pattern, with "Entretien" as the stored category.
	 */
	OnClickListener affiche_entretien = new OnClickListener() {
		public void onClick(View v) {
			
			linear_entretien.setBackgroundColor(Color.YELLOW);
			
				Toast.makeText(Categorie.this, "Accès à la rubrique entretien", Toast.LENGTH_LONG).show();
				preference_editor = preference.edit();
				preference_editor.putString("categorie", "Entretien");
				preference_editor.putString("recherche", "");
				preference_editor.commit();
				Intent intent = new Intent(Categorie.this, titre.class);
				startActivity(intent);
				finish();
		}
	};
	
	/**
	 * Same pattern, with "Jardin" as the stored category.
	 */
	OnClickListener affiche_jardin = new OnClickListener() {
		public void onClick(View v) {
			
			linear_jardin.setBackgroundColor(Color.YELLOW);
				Toast.makeText(Categorie.this, "Accès à la rubrique Jardin", Toast.LENGTH_LONG).show();
				preference_editor = preference.edit();
				preference_editor.putString("categorie", "Jardin");
				preference_editor.putString("recherche", "");
				preference_editor.commit();
				Intent intent = new Intent(Categorie.this, titre.class);
				startActivity(intent);
				finish();
		}
	};
	
	/**
	 * Same pattern, with "Santé" as the stored category.
	 */
	OnClickListener affiche_sante = new OnClickListener() {
		public void onClick(View v) {
			
			linear_sante.setBackgroundColor(Color.YELLOW);
			
				Toast.makeText(Categorie.this, "Accès à la rubrique Santé", Toast.LENGTH_LONG).show();
				preference_editor = preference.edit();
				preference_editor.putString("categorie", "Santé");
				preference_editor.putString("recherche", "");
				preference_editor.commit();
				Intent intent = new Intent(Categorie.this, titre.class);
				startActivity(intent);
				finish();
		}
	};
	
	/**
	 * Same pattern, with "Taches" as the stored category.
	 */
	OnClickListener affiche_taches = new OnClickListener() {
		public void onClick(View v) {
			
			linear_taches.setBackgroundColor(Color.YELLOW);
			
				Toast.makeText(Categorie.this, "Accès à la rubrique Taches", Toast.LENGTH_LONG).show();
				preference_editor = preference.edit();
				preference_editor.putString("categorie", "Taches");
				preference_editor.putString("recherche", "");
				preference_editor.commit();
				Intent intent = new Intent(Categorie.this, titre.class);
				startActivity(intent);
				finish();
		}
	};
	
	
	/**
	 * The search button skips the highlight and the toast; it stores the fixed category
	 * "Recherche" together with the typed text.
	 */
	OnClickListener affiche_recherche = new OnClickListener() {
		public void onClick(View v) {
			
				preference_editor = preference.edit();
				preference_editor.putString("categorie", "Recherche");
				// An empty field is stored as an empty string; the text is saved exactly as typed,
				// without trimming.
				preference_editor.putString("recherche",  edit_recherche.getText().toString());
				preference_editor.commit();
				Intent intent = new Intent(Categorie.this, titre.class);
				startActivity(intent);
				finish();
		}
	};
	
	
}
