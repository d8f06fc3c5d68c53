/*
 * Lists the comments and ratings stored in a local SQLite table for one entry, whose id comes from
 * the default shared preferences, and offers a button that starts posting a comment. Two ad
 * banners share a ViewFlipper. A background looper thread receives delayed messages that reload
 * each banner and swap the displayed child every 30000 ms. The banner callbacks set the mobfox and
 * mobclix flags on the first success, then schedule the next reload: 5000 ms while that banner has
 * never loaded, 60000 ms once it has. onResume rereads settings, rearms the timers and rebuilds
 * the list, onPause clears pending messages and onDestroy stops the looper.
 */
package com.elmeren.trucsgrandmere;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.elmeren.trucsgrandmere.fonctions.tool;
import com.elmeren.trucsgrandmere.fonctions.tool_base;
import com.elmeren.trucsgrandmere.fonctions.tool_commenter;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.mobfox.sdk.BannerListener;
import com.mobfox.sdk.MobFoxView;
import com.mobfox.sdk.Mode;
import com.mobfox.sdk.RequestException;

/**
 * Implements both banner listener interfaces so one activity gets the load callbacks of both ads,
 * while TrucsConstants supplies the message codes and delays.
 */
public class avis extends ListActivity implements BannerListener,
		MobclixAdViewListener, TrucsConstants {

	private static final String TAG = "Avis";

	/**
	 * These static fields hide the same-named constants inherited from TrucsConstants, so
	 * BASE_AVIS and TABLE_AVIS in lister_avis resolve to these fields.
	 */
	public static String DB_PATH = "/data/data/com.elmeren.trucsgrandmere/databases/";
	public static String DB_NAME = "base_trucsdegrandmere";
	public static String DB_TABLE = "base_grandmere";
	public static String BASE_TRUCS = "base_tgm";
	public static String TABLE_TRUCS = "table_trucs";
	public static String BASE_AVIS = "base_avis";
	public static String TABLE_AVIS = "table_avis";

	/**
	 * lister_avis reopens and closes this database on every call, and c holds that call's query
	 * cursor.
	 */
	SQLiteDatabase myDB = null;
	public SQLiteDatabase myDataBase;
	Cursor c;
	/**
	 * Parallel arrays indexed by list position, holding the comment text, the nickname and the
	 * rating as text. lister_avis always gives all three the same length, which the adapter needs
	 * because it indexes them with one position.
	 */
	String[] avis_lecontenu;
	String[] avis_lepseudo;
	String[] avis_lanote;

	/**
	 * "1" gives a white background with black text and "2" black with white text. Any other value
	 * skips both branches in onResume and in getView.
	 */
	String choix_theme_avis;

	tool tool = new tool();
	tool_base tool_base = new tool_base();
	tool_commenter tool_commenter = new tool_commenter();

	/**
	 * An empty pseudo makes click_commenter call identification instead of check_avis_existant.
	 */
	String pseudo = "";
	String device_Id = "";

	String taille_avis = "";
	/**
	 * onResume overwrites this from the preference "id_du_truc", which defaults to 0.
	 */
	int id_du_truc = 1;

	Button bt_commenter;

	SharedPreferences preference;
	SharedPreferences.Editor preference_editor;

	// Refresh
	private Looper refreshLooper;
	/**
	 * Volatile because the refresh thread assigns it while onCreate spins on it from the UI
	 * thread. Every callback null-checks it because onDestroy clears it.
	 */
	private volatile Handler refreshHandlerAvis;
	private MobFoxView mobfoxViewAvis;
	MobclixMMABannerXLAdView mobclixViewAvis;
	private ViewFlipper viewFlipper_avis;
	/**
	 * Stays true until the end of the first onResume, so that call does not arm the two banner
	 * timers.
	 */
	private boolean startAvis;
	/**
	 * Each flag becomes true on the first successful load of its banner and is never reset. It
	 * picks the retry delay and whether the flipper may switch to that banner.
	 */
	private boolean mobfox;
	private boolean mobclix;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avis);

		startAvis = true;
		mobfox = false;
		mobclix = false;

		// Ad refresh messages run on this background looper, not the UI thread, so view changes
		// made from it go through runOnUiThread. refreshHandlerAvis stays null until this thread
		// has started, which onCreate waits for.
		Thread refreshThread = new Thread() {
			public void run() {
				Looper.prepare();
				refreshLooper = Looper.myLooper();
				refreshHandlerAvis = new Handler(refreshLooper) {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case REFRESH_MOBFOX:
							// All three MobFox callbacks below post the next REFRESH_MOBFOX, so
							// this case does not repost itself.
							mobfoxViewAvis.loadNextAd();
							break;
						case REFRESH_MOBCLIX:
							mobclixViewAvis.getAd();
							break;
						case REFRESH_VIEWFLIPPER: {
							// Switches only when the target banner has loaded at least once. The
							// change goes through runOnUiThread because this handler runs on the
							// refresh looper.
							switch (viewFlipper_avis.getDisplayedChild()) {
							case 0:
								if (mobclix) {
									runOnUiThread(new Runnable() {
										public void run() {
											viewFlipper_avis.setDisplayedChild(1);
										}
									});
								}
								break;
							case 1:
								if (mobfox) {
									runOnUiThread(new Runnable() {
										public void run() {
											viewFlipper_avis.setDisplayedChild(0);
										}
									});
								}
								break;
							default:
								break;
							}
							// Reposts whether or not a swap happened, so the cycle keeps running
							// until onPause removes it.
							sendEmptyMessageDelayed(
									REFRESH_VIEWFLIPPER,
									REFRESH_VIEWFLIPPER_INTERVAL);
							break;
						}
						}
					}
				};
				Looper.loop();
			}
		};
		refreshThread.start();
		// onResume arms the timers, so the handler must exist before it runs.
		while (refreshHandlerAvis == null) {
			Thread.yield();
		}

		// Preparation des pubs
		// Initialisation MobFox
		final boolean includeLocation = true;
		final boolean useAnimation = true;
		mobfoxViewAvis = new MobFoxView(this, MOBFOX_PUBLISHER_ID,
				Mode.LIVE, includeLocation, useAnimation);
		mobfoxViewAvis.setBannerListener(this);
		// Initialisation Mobclix

		mobclixViewAvis = new MobclixMMABannerXLAdView(this);
		mobclixViewAvis.addMobclixAdViewListener(this);
		mobclixViewAvis.getAd();
		// Initialisation du ViewFlipper
		viewFlipper_avis = (ViewFlipper) findViewById(R.id.viewFlipper_avis);
		// The adding order fixes the child indices the refresh handler switches between: 0 is
		// MobFox and 1 is Mobclix.
		viewFlipper_avis.addView(mobfoxViewAvis);
		viewFlipper_avis.addView(mobclixViewAvis);
		viewFlipper_avis.setDisplayedChild(0);
		// Stays hidden until either banner's success callback makes it visible.
		viewFlipper_avis.setVisibility(View.GONE);

		bt_commenter = (Button) findViewById(R.id.bt_commenter);
		bt_commenter.setOnClickListener(click_commenter);
	}

	// fonction onResume
	@Override
	public void onResume() {
		super.onResume();
		// Recuperer la taille du texte dans les settings
		preference = PreferenceManager.getDefaultSharedPreferences(this);
		pseudo = preference.getString("pseudo", "");
		device_Id = preference.getString("device_Id", "");
		// Stored as a string. getView passes it through Integer.parseInt, so the value must be an
		// integer; the default "18" gives 18 sp text.
		taille_avis = preference.getString("taille_avis", "18");
		choix_theme_avis = preference.getString("choix_theme", "2");

		LinearLayout layout_avis = (LinearLayout) findViewById(R.id.avis_layout);

		if (choix_theme_avis.equals("1")) {
			layout_avis.setBackgroundColor(Color.WHITE);
		}
		if (choix_theme_avis.equals("2")) {
			layout_avis.setBackgroundColor(Color.BLACK);
		}

		// Demarrer le refresh de la pub
		if (refreshHandlerAvis != null) {
			// Cleared before reposting so repeated resumes cannot queue two flipper cycles.
			refreshHandlerAvis.removeMessages(REFRESH_VIEWFLIPPER);
			// Skipped on the resume right after onCreate. On later resumes this replaces the
			// timers onPause removed: a banner that has loaded reloads after 60000 ms, one that
			// never has reloads after 5000 ms.
			if (!startAvis) {
				if (!mobfox) {
					refreshHandlerAvis.removeMessages(REFRESH_MOBFOX);
					refreshHandlerAvis
							.sendEmptyMessageDelayed(REFRESH_MOBFOX,
									REFRESH_FAST);
				} else {
					refreshHandlerAvis.removeMessages(REFRESH_MOBFOX);
					refreshHandlerAvis.sendEmptyMessageDelayed(REFRESH_MOBFOX,
							REFRESH_NORMAL);
				}
				if (!mobclix) {
					refreshHandlerAvis.removeMessages(REFRESH_MOBCLIX);
					refreshHandlerAvis.sendEmptyMessageDelayed(REFRESH_MOBCLIX,
							REFRESH_FAST);
				} else {
					refreshHandlerAvis.removeMessages(REFRESH_MOBCLIX);
					refreshHandlerAvis.sendEmptyMessageDelayed(REFRESH_MOBCLIX,
							REFRESH_NORMAL);
				}
			}
			refreshHandlerAvis.sendEmptyMessageDelayed(REFRESH_VIEWFLIPPER,
					REFRESH_VIEWFLIPPER_INTERVAL);
			startAvis = false;
		}

		// Recuperer l'id du truc
		id_du_truc = preference.getInt("id_du_truc", 0);
		lister_avis(id_du_truc);
	}

	// End Fonction onResume

	// Fonction onListItemClick
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

	}

	// End of Fonction onListItemClick

	// Fonction lister_avis
	void lister_avis(int id_tr) {
		// Copies every matching row into the arrays, then installs a new adapter over them. With
		// no matching rows it builds one placeholder row with an empty nickname and rating "0", so
		// the list always has at least one row.
		try {
			myDB = openOrCreateDatabase(BASE_AVIS, Context.MODE_PRIVATE, null);
			myDB.beginTransaction();
			c = myDB.rawQuery("SELECT * FROM " + TABLE_AVIS + " WHERE id_trucs == "
					+ id_tr + "  ;", null);
			// Moves to the first row because the do-while reads a row before it calls moveToNext.
			// The getCount check keeps that loop away from an empty cursor.
			c.moveToPosition(0);
			if (c.getCount() > 0) {
				avis_lecontenu = new String[c.getCount()];
				avis_lepseudo = new String[c.getCount()];
				avis_lanote = new String[c.getCount()];
				// Counts the rows copied; it ends equal to getCount.
				int e = 0;
				int user_pseudoColumn = c.getColumnIndex("user_pseudo");
				int avisColumn = c.getColumnIndex("avis");
				int noteColumn = c.getColumnIndex("note");
				do {
					avis_lecontenu[e] = c.getString(avisColumn);
					avis_lepseudo[e] = c.getString(user_pseudoColumn);
					avis_lanote[e] = c.getString(noteColumn);
					e++;
				} while (c.moveToNext());
			} else {
				avis_lecontenu = new String[1];
				avis_lecontenu[0] = "Aucun avis pour le moment";
				avis_lepseudo = new String[1];
				avis_lepseudo[0] = "";
				avis_lanote = new String[1];
				avis_lanote[0] = "0";
			}
			myDB.setTransactionSuccessful();
			myDB.endTransaction();

		} finally {
			// The cursor and database are closed before the adapter is built, which works because
			// the adapter reads only the string arrays.
			if (myDB != null) {
				if (c != null) {
					c.close();
				}
				myDB.close();
			}
		}
		setListAdapter(new IconicAdapter_avis());
	}

	// End of Fonction lister_avis

	// Fonction onKeyDown
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen and opens contenu in its place. Every key, Back included,
		// returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			Intent intent = new Intent(avis.this, contenu.class);
			startActivity(intent);
		}
		return false;
	}

	// End of fonction onKeyDown

	// Fonction onConfigurationChanged
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// End of fonction onConfigurationChanged

	// Classe IconicAdapter_avis
	class IconicAdapter_avis extends ArrayAdapter {
		IconicAdapter_avis() {
			super(avis.this, R.layout.row_avis, avis_lecontenu);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			// Inflates a row only when the list offers no recycled one.
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.row_avis, parent,
						false);
			}

			TextView tv_avis = (TextView) row.findViewById(R.id.tv_avis);
			RatingBar ratingbar_avis = (RatingBar) row
					.findViewById(R.id.ratingbar_avis);

			tv_avis.setTextSize(Integer.parseInt(taille_avis));
			if (choix_theme_avis.equals("1")) {
				// Clearing first matters because a recycled row still holds the text of an earlier
				// position. Each row reads "nickname: comment", with both parts colored black on
				// theme "1".
				tv_avis.setText("");
				tv_avis.append(tool.colorise_text(
						avis_lepseudo[position], Color.BLACK, 0));
				tv_avis.append(tool.colorise_text(
						": " + avis_lecontenu[position], Color.BLACK,
						0));
			}
			if (choix_theme_avis.equals("2")) {
				tv_avis.setText("");
				tv_avis.append(tool.colorise_text(
						avis_lepseudo[position], Color.WHITE, 0));
				tv_avis.append(tool.colorise_text(
						": " + avis_lecontenu[position], Color.WHITE,
						0));
			}
			// The stored rating text is parsed into the bar's progress, so the placeholder's "0"
			// shows an empty bar.
			ratingbar_avis.setProgress(Integer
					.parseInt(avis_lanote[position]));
			return row;
		}
	}

	// End of Classe IconicAdapter_avis

	// Fonction onCreateOptionsMenu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.menu_option, menu);
		return true;
	}

	// End of Fonction onCreateOptionsMenu

	// Fonction onOptionsItemSelected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the Option item opens the settings screen, yet every item returns true.
		switch (item.getItemId()) {
		case R.id.Option:
			Intent i = new Intent(this, Preference.class);
			startActivity(i);
			break;
		default:

			break;
		}
		return true;
	}

	// End of Fonction onOptionsItemSelected

	// --------------------------------- MobClix --------------------------------
	@Override
	public void onSuccessfulLoad(MobclixAdView view) {
		// The first success switches Mobclix retries to the 60000 ms delay and lets the flipper
		// show child 1.
		mobclix = true;
		mobclixViewAvis.pause();
		view.setVisibility(View.VISIBLE);
		viewFlipper_avis.setVisibility(View.VISIBLE);
		if (refreshHandlerAvis != null) {
			refreshHandlerAvis.sendEmptyMessageDelayed(REFRESH_MOBCLIX,
					REFRESH_NORMAL);
		}
	}

	@Override
	public void onFailedLoad(MobclixAdView view, int errorCode) {
		// Retries after 5000 ms until Mobclix has loaded once, and after 60000 ms from then on.
		if (mobclix == false) {
			if (refreshHandlerAvis != null) {
				refreshHandlerAvis.sendEmptyMessageDelayed(REFRESH_MOBCLIX,
						REFRESH_FAST);
			}
		} else {
			if (refreshHandlerAvis != null) {
				refreshHandlerAvis.sendEmptyMessageDelayed(REFRESH_MOBCLIX,
						REFRESH_NORMAL);
			}
		}
	}

	@Override
	public void onAdClick(MobclixAdView adView) {

	}

	@Override
	public void onCustomAdTouchThrough(MobclixAdView adView, String string) {

	}

	@Override
	public boolean onOpenAllocationLoad(MobclixAdView adView, int openCode) {
		return false;
	}

	@Override
	public String keywords() {
		// return ad keywords here
		return "mobclix,android,news,music,sport,tv,mail,game";
	}

	@Override
	public String query() {
		// return search query here
		return "query";
	}

	// ---------------------------------------- MobFox
	// ----------------------------------------
	@Override
	public void noAdFound() {
		// Uses the same retry rule as onFailedLoad, for the MobFox banner.
		if (mobfox == false) {
			if (refreshHandlerAvis != null) {
				refreshHandlerAvis.sendEmptyMessageDelayed(REFRESH_MOBFOX,
						REFRESH_FAST);
			}
		} else {
			if (refreshHandlerAvis != null) {
				refreshHandlerAvis.sendEmptyMessageDelayed(REFRESH_MOBFOX,
						REFRESH_NORMAL);
			}
		}
	}

	@Override
	public void bannerLoadFailed(RequestException e) {
		// A failed request is treated the same way as no ad found.
		if (mobfox == false) {
			if (refreshHandlerAvis != null) {
				refreshHandlerAvis.sendEmptyMessageDelayed(REFRESH_MOBFOX,
						REFRESH_FAST);
			}
		} else {
			if (refreshHandlerAvis != null) {
				refreshHandlerAvis.sendEmptyMessageDelayed(REFRESH_MOBFOX,
						REFRESH_NORMAL);
			}
		}
	}

	@Override
	public void bannerLoadSucceeded() {
		// Unlike onSuccessfulLoad, this changes only the flipper's visibility, not the banner
		// view's.
		mobfox = true;
		mobfoxViewAvis.pause();
		viewFlipper_avis.setVisibility(View.VISIBLE);
		if (refreshHandlerAvis != null) {
			refreshHandlerAvis.sendEmptyMessageDelayed(REFRESH_MOBFOX,
					REFRESH_NORMAL);
		}
	}

	@Override
	public void adClicked() {

	}

	// --- Fin activity ----
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Activity destroyed");
		// Quitting the looper ends the refresh thread, and nulling the handler makes every later
		// callback skip its scheduling.
		if (refreshLooper != null) {
			refreshLooper.quit();
			refreshLooper = null;
			if (refreshHandlerAvis != null) {
				refreshHandlerAvis = null;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "++ OnPause ++");
		// Removes all three message kinds so no reload or swap runs while the screen is paused;
		// onResume posts them again.
		if (refreshHandlerAvis != null) {
			refreshHandlerAvis.removeMessages(REFRESH_MOBFOX);
			refreshHandlerAvis.removeMessages(REFRESH_MOBCLIX);
			refreshHandlerAvis.removeMessages(REFRESH_VIEWFLIPPER);
		}
	}

	// Fin MobFox

	// Bouton Commenter
	View.OnClickListener click_commenter = new View.OnClickListener() {
		// Needs a network connection. Without a stored nickname it starts identification for
		// id_du_truc; otherwise it calls check_avis_existant with the device id and the entry id.
		public void onClick(View v) {
			if (tool.isonline(avis.this)){
				if (pseudo.equals("")) {
					tool_commenter.identification(avis.this, device_Id,
							"avis", id_du_truc);
				} else {
					tool_commenter.check_avis_existant(avis.this,
							device_Id, id_du_truc);
				}
			} else { Toast.makeText(avis.this, "Veuillez activer internet !", Toast.LENGTH_LONG).show();};
		}
	};
	// Fin bouton commenter
}
