/*
 * Shows one tip's text, read by id from a local SQLite table, along with its title, author, rating
 * and review count taken from the default shared preferences, and runs a two-banner ad strip above
 * it. onCreate starts a background looper thread whose handler takes three kinds of message: a
 * refresh for each ad network and a rotation for the flipper. It waits until that handler exists,
 * then puts both banners into a flipper that stays hidden until either one loads. onResume reloads
 * the preferences, queries the content and arms the timers. The ad callbacks set the mobfox and
 * mobclix flags, which choose fast or normal retry delays and which flipper child may be shown;
 * onPause clears the queued messages and onDestroy stops the looper.
 */
package com.elmeren.trucsgrandmere;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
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

public class contenu extends Activity implements BannerListener, MobclixAdViewListener, TrucsConstants{

	private static final String TAG = "contenu";

    public static String DB_PATH = "/data/data/com.elmeren.trucsgrandmere/databases/";

    public static String DB_NAME ="base_trucsdegrandmere";
	public static String DB_TABLE = "base_grandmere";
	public SQLiteDatabase myDataBase;

    public static String  BASE_TRUCS = "base_tgm";
	public static String  TABLE_TRUCS = "table_trucs";
    public static String  BASE_AVIS = "base_avis";
    public static String  TABLE_AVIS = "table_avis";

	ScrollView contenu_scroll;
	private ViewFlipper viewFlipper_contenu;
	/**
	 * Volatile so the busy-wait in onCreate, running on the UI thread, sees the assignment made on
	 * the refresh thread. It is set back to null in onDestroy, which is why every caller checks it
	 * before posting.
	 */
	private volatile Handler refreshHandlerContenu;
	private MobFoxView mobfoxViewContenu;
	MobclixMMABannerXLAdView mobclixViewContenu;
	/**
	 * True only until the first onResume finishes, so that first resume skips arming the
	 * per-network refresh messages; later resumes re-arm them after onPause removed them.
	 */
	private boolean startContenu;
	/**
	 * Set true by the first successful load of that network and never reset. It picks
	 * REFRESH_NORMAL over REFRESH_FAST for retries and allows the flipper to move to that
	 * network's child.
	 */
	private boolean mobfox;
	private boolean mobclix;
	private Looper refreshLooper;

	SQLiteDatabase myDB = null; 
	Cursor c ;

	private TextView tv_contenu;
	/**
	 * Starts as one empty string so that tv_contenu.setText(list_contenu[0]) has a value to show.
	 * A query that returns rows replaces it with one entry per row, and only index 0 is shown. A
	 * query with zero rows leaves the previous array in place.
	 */
	String[] list_contenu = { "" };
	private TextView TextView_titre_contenu;
	private Button bt_afficher_avis;
	RatingBar ratingbar_contenu;

	private String sendby="";
	private String taille_contenu="";
	String titre_contenu="";
	private int note_du_truc=0;
	private int nombre_de_note=0;
	private int id_contenu=0;

	SharedPreferences preference;
	SharedPreferences.Editor preference_editor;


	tool tool = new tool ();
	tool_base tool_base = new tool_base () ;
	tool_commenter tool_commenter = new tool_commenter () ;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contenu);	

		startContenu = true;
		mobfox = false;
		mobclix = false;

		/* Start ad refresh handler thread */
		Thread refreshThread = new Thread() {
			public void run() {
				// Looper.prepare must run before a Handler can be bound to this thread;
				// refreshLooper is kept so that onDestroy can quit it.
				Looper.prepare();
				refreshLooper = Looper.myLooper();
				// Runs on the background looper, so every view change below is posted back with
				// runOnUiThread.
				refreshHandlerContenu = new Handler(refreshLooper){
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case REFRESH_MOBFOX:
							mobfoxViewContenu.loadNextAd();								
							break;

						case REFRESH_MOBCLIX:
							mobclixViewContenu.getAd();
							break;

						case REFRESH_VIEWFLIPPER:
							// Child 0 is the MobFox view and child 1 the Mobclix view, in the
							// order onCreate adds them. The flip moves to the other child only
							// once that network has loaded at least once, so with only MobFox
							// loaded the flipper stays on 0.
							switch(viewFlipper_contenu.getDisplayedChild()) {
							case 0: {
								if(mobclix) {
									runOnUiThread(new Runnable() { 
										public void run() {
											viewFlipper_contenu.setDisplayedChild(1);
										} 
									});
								}
								break;
							}
							case 1: {
								if(mobfox) {
									runOnUiThread(new Runnable() { 
										public void run() {
											viewFlipper_contenu.setDisplayedChild(0);
										} 
									});
								}
								break;
							}
							}
							// The flip re-arms itself, so the rotation repeats every 30 s until
							// onPause or onDestroy clears it.
							sendEmptyMessageDelayed(REFRESH_VIEWFLIPPER, REFRESH_VIEWFLIPPER_INTERVAL);                        	

						}
					}
				};
				// Blocks this thread and dispatches messages until onDestroy calls quit on
				// refreshLooper.
				Looper.loop();
			}
		};
		refreshThread.start();
		// onResume arms the timers, so the handler must exist before it runs.
		while (refreshHandlerContenu == null) {
			Thread.yield();
		}
		
		//MobFox
		boolean includeLocation = true;
		boolean useAnimation = true;
		mobfoxViewContenu = new MobFoxView(this, MOBFOX_PUBLISHER_ID,Mode.LIVE, includeLocation, useAnimation);	
		mobfoxViewContenu.setBannerListener(this);			
		
		//Mobclix
        mobclixViewContenu = new MobclixMMABannerXLAdView(this);
        mobclixViewContenu.addMobclixAdViewListener(this);
        // Requests the first Mobclix ad. The result arrives in onSuccessfulLoad or onFailedLoad,
        // and each of those schedules the next refresh.
        mobclixViewContenu.getAd();
		
		viewFlipper_contenu = (ViewFlipper)findViewById(R.id.viewFlipper_contenu);           
        viewFlipper_contenu.addView(mobfoxViewContenu);
        viewFlipper_contenu.addView(mobclixViewContenu);
        viewFlipper_contenu.setDisplayedChild(0);
        // Stays hidden until a success callback from either network makes it visible.
        viewFlipper_contenu.setVisibility(View.GONE);
        
        //Layout
		contenu_scroll = (ScrollView) findViewById(R.id.contenu_scroll);
		tv_contenu = (TextView) findViewById(R.id.tv_contenu);
		TextView_titre_contenu = (TextView)findViewById(R.id.titre_contenu);
		bt_afficher_avis = (Button)findViewById(R.id.bt_afficher_avis);
		bt_afficher_avis.setOnClickListener(click_afficher_les_avis);
		ratingbar_contenu = (RatingBar) findViewById(R.id.ratingbar_contenu);

	}

	@Override
	public void onResume() {
		super.onResume();
		

		preference = PreferenceManager.getDefaultSharedPreferences(this);
		// Stored as a string, default "18", and parsed with Integer.parseInt further down to set
		// the text size.
		taille_contenu = preference.getString("taille_contenu", "18");
		// "1" selects the white theme and "2" the black one; any other value changes no colours.
		String choix_theme = preference.getString("choix_theme", "2");
		titre_contenu = preference.getString("titre_contenu", "");		
		id_contenu = preference.getInt("id_contenu", 0);
		sendby = preference.getString("sendby", "");
		note_du_truc = preference.getInt("note_du_truc", 0);		
		nombre_de_note = preference.getInt("nombre_de_notes", 0);		

		// Must run before the setText below, because it is what fills list_contenu.
		lister_contenu (id_contenu);
    	
		bt_afficher_avis.setText(nombre_de_note + " avis");
		ratingbar_contenu.setProgress(note_du_truc); 
    	
		tv_contenu.setText(list_contenu[0]);

		final LinearLayout layout_contenu = (LinearLayout) findViewById(R.id.contenu_layout);
		if(choix_theme.equals("1")) {
			layout_contenu.setBackgroundColor(Color.WHITE);
			contenu_scroll.setBackgroundColor(Color.WHITE);
			TextView_titre_contenu.setText("");
			// The title is cleared and then rebuilt from two coloured spans. For example,
			// titre_contenu "Miel" and sendby "abc" give "Miel par abc", with the second part in
			// light grey.
			TextView_titre_contenu.append(tool.colorise_text(titre_contenu, Color.BLACK, Color.WHITE));
			TextView_titre_contenu.append(tool.colorise_text(" par "+sendby, Color.LTGRAY, Color.WHITE));
			tv_contenu.setTextColor(Color.BLACK);
		}
		if(choix_theme.equals("2")) {
			layout_contenu.setBackgroundColor(Color.BLACK);
			contenu_scroll.setBackgroundColor(Color.BLACK);
			TextView_titre_contenu.setText("");
			TextView_titre_contenu.append(tool.colorise_text(titre_contenu, Color.WHITE, Color.BLACK));
			TextView_titre_contenu.append(tool.colorise_text(" par "+sendby, Color.LTGRAY, Color.BLACK));
			tv_contenu.setTextColor(Color.WHITE);
		}

		tv_contenu.setTextSize(Integer.parseInt(taille_contenu));

		/* Start Timer */
		if(refreshHandlerContenu != null) {
			// Removing the pending flip first keeps a single rotation cycle, however many times
			// onResume runs.
			refreshHandlerContenu.removeMessages(REFRESH_VIEWFLIPPER);
			// On later resumes, a network that never loaded is retried after REFRESH_FAST and a
			// loaded one after REFRESH_NORMAL. Each message type is removed first so that only one
			// of each is pending.
			if (!startContenu) {
				if(!mobfox) {
					refreshHandlerContenu.removeMessages(REFRESH_MOBFOX);
					refreshHandlerContenu.sendEmptyMessageDelayed(REFRESH_MOBFOX, REFRESH_FAST);
				} else {
					refreshHandlerContenu.removeMessages(REFRESH_MOBFOX);
					refreshHandlerContenu.sendEmptyMessageDelayed(REFRESH_MOBFOX, REFRESH_NORMAL);
				}
				if(!mobclix) {
					refreshHandlerContenu.removeMessages(REFRESH_MOBCLIX);
					refreshHandlerContenu.sendEmptyMessageDelayed(REFRESH_MOBCLIX, REFRESH_FAST);
				} else {
					refreshHandlerContenu.removeMessages(REFRESH_MOBCLIX);
					refreshHandlerContenu.sendEmptyMessageDelayed(REFRESH_MOBCLIX, REFRESH_NORMAL);
				}
			}
			refreshHandlerContenu.sendEmptyMessageDelayed(REFRESH_VIEWFLIPPER, REFRESH_VIEWFLIPPER_INTERVAL);
			startContenu = false;
		}


	}

	void lister_contenu (int idc) {
		try{
			// Opens BASE_TRUCS in the app's private storage, creating it if it is absent. The
			// transaction wraps this single read.
			myDB = openOrCreateDatabase(BASE_TRUCS, MODE_PRIVATE, null);
			myDB.beginTransaction();

			String query = "SELECT "+ "contenu"+
			" FROM " + TABLE_TRUCS + 
			" WHERE " + "id" + " == " +idc+"  ;";

			c = myDB.rawQuery( query, null);
			c.moveToPosition(0);

			int j =0;
			// moveToPosition(0) fails on an empty cursor, so this count check is what guards the
			// reads below.
			if(c.getCount() > 0) {
				list_contenu = new String[c.getCount()];	
				int RowID = c.getColumnIndex("contenu");
				// A do-while reads the current row before moveToNext, so the first row is not
				// skipped and j matches the row index.
				do {			 
					String listeTxt = c.getString(RowID);
					list_contenu[j] = listeTxt;
					j++;
				} while (c.moveToNext());	    	

			}

			myDB.setTransactionSuccessful();//Transaction à été éffectuée
			myDB.endTransaction();//Fin transaction
		} finally {
			// The cursor is closed before its database. Both are fields, so they are closed here
			// on every exit, including when the query throws.
			if (myDB != null) {
				if(c!=null) 
					c.close();
				myDB.close();
			}
		}
	}

	View.OnClickListener click_afficher_les_avis = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {


			// Passes the tip id to the reviews screen through shared preferences under
			// "id_du_truc". commit writes it synchronously before the next activity starts and
			// reads it.
			preference_editor = preference.edit();
            preference_editor.putInt("id_du_truc", id_contenu);
            preference_editor.commit(); 

			// Finishing first removes this screen from the back stack, so reaching it again means
			// reopening it from another screen.
			finish();
			Intent intent = new Intent(contenu.this,avis.class);//paramètre -> classe de l'activité sur laquelle on va
			startActivity(intent);


		}
	};

	/**
	 * Back does not return to the previous activity in the stack; it finishes this one and opens
	 * titre explicitly.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			finish();
			Intent intent = new Intent(contenu.this,titre.class);//paramètre -> classe de l'activité sur laquelle on va
			startActivity(intent);
		}
		return false; 
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.menu_option, menu);
		return true;    
	}

	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Only R.id.Option is acted on; the method returns true for every item.
		switch (item.getItemId()) {
		case R.id.Option:
		{Intent i = new Intent(contenu.this, Preference.class);
		startActivity(i);
		break;}
		}
		return true;
	}

	@Override
	public void onSuccessfulLoad(MobclixAdView view) {
		// Recording the load first lets the flipper rotate to child 1 and switches future Mobclix
		// retries to the normal delay.
		mobclix = true;
		mobclixViewContenu.pause();
        view.setVisibility(View.VISIBLE);
        viewFlipper_contenu.setVisibility(View.VISIBLE);
		if(refreshHandlerContenu != null) {
			refreshHandlerContenu.sendEmptyMessageDelayed(REFRESH_MOBCLIX, REFRESH_NORMAL);
		}
	}

	@Override
	public void onFailedLoad(MobclixAdView view, int errorCode) {
		// Once a network has loaded, its failures retry at REFRESH_NORMAL; before that, they retry
		// at REFRESH_FAST.
		if(mobclix) {
			if(refreshHandlerContenu != null) {
				refreshHandlerContenu.sendEmptyMessageDelayed(REFRESH_MOBCLIX, REFRESH_NORMAL);
			}
		} else {
			if(refreshHandlerContenu != null) {
				refreshHandlerContenu.sendEmptyMessageDelayed(REFRESH_MOBCLIX, REFRESH_FAST);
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
	public boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationCode) {
		return false;
	}

	@Override
	public String keywords() {
		return "mobclix,android,news,music,sport,tv,mail,game";
	}

	@Override
	public String query() {
		return "query";
	}

	@Override
	public void noAdFound() {
		// Same retry rule as the Mobclix failure callback, applied to MobFox.
		if(mobfox) {
			if(refreshHandlerContenu != null) {
				refreshHandlerContenu.sendEmptyMessageDelayed(REFRESH_MOBFOX, REFRESH_NORMAL);
			}
		} else {
			if(refreshHandlerContenu != null) {
				refreshHandlerContenu.sendEmptyMessageDelayed(REFRESH_MOBFOX, REFRESH_FAST);
			}
		}
	}

	/**
	 * A MobFox request error uses the same delays as noAdFound.
	 */
	@Override
	public void bannerLoadFailed(RequestException e) {
		if(mobfox) {
			if(refreshHandlerContenu != null) {
				refreshHandlerContenu.sendEmptyMessageDelayed(REFRESH_MOBFOX, REFRESH_NORMAL);
			}
		} else {
			if(refreshHandlerContenu != null) {
				refreshHandlerContenu.sendEmptyMessageDelayed(REFRESH_MOBFOX, REFRESH_FAST);
			}
		}
	}

	@Override
	public void bannerLoadSucceeded() {
		// Unlike onSuccessfulLoad, this sets visibility only on the flipper, not on the banner
		// view itself.
		mobfox = true;
		mobfoxViewContenu.pause();
		viewFlipper_contenu.setVisibility(View.VISIBLE);
		if(refreshHandlerContenu != null) {
			refreshHandlerContenu.sendEmptyMessageDelayed(REFRESH_MOBFOX, REFRESH_NORMAL);
		}
	}

	@Override
	public void adClicked() {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Activity destroyed");
		// Quitting ends the loop, so the refresh thread exits and its queued messages are dropped.
		// The handler is nulled so that later ad callbacks skip posting.
		if(refreshLooper != null) {
			refreshLooper.quit();
			refreshLooper = null;
			if(refreshHandlerContenu != null) {
				refreshHandlerContenu = null;
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG,"++ OnPause ++");
		// All three message types are cleared so that no refresh or flip runs while the screen is
		// paused; onResume re-arms them.
		if(refreshHandlerContenu != null) {
			refreshHandlerContenu.removeMessages(REFRESH_MOBFOX);
			refreshHandlerContenu.removeMessages(REFRESH_MOBCLIX);
			refreshHandlerContenu.removeMessages(REFRESH_VIEWFLIPPER);
		}
	}

}
