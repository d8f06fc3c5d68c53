/*
 * Replaces the two local SQLite databases, base_tgm and base_avis, with full copies fetched from
 * the server. recuperer_base_trucs shows a three-step progress dialog and runs the download, parse
 * and write on a worker thread. That thread reports through a Handler created on the calling
 * thread. When the handler receives MSG_CNF, it dismisses the dialog and starts
 * recuperer_base_avis, which repeats the same pattern for the review table. Both methods share the
 * instance fields for context, stream, parsed object, database and messages, so one instance
 * should run only one download chain at a time. The checkDataBase methods report whether each
 * database file can be opened.
 */
package com.elmeren.trucsgrandmere.fonctions;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Message;

import com.elmeren.trucsgrandmere.TrucsConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Fonctions pour récuperer la base distante en base SQLite
 */
public class tool_base implements TrucsConstants {

	/**
	 * Handler message codes. MSG_IND carries a String in obj that becomes the dialog text. MSG_CNF
	 * and MSG_ERR both dismiss the dialog, and only MSG_CNF from the trucs download goes on to the
	 * next step.
	 */
	public static final int MSG_CNF = 1;
	public static final int MSG_ERR = 0;
	public static final int MSG_IND = 2;

	private static final String TAG = "tool_base";
	
	/**
	 * p belongs to the trucs download and p2 to the avis download; each call replaces the previous
	 * dialog.
	 */
	ProgressDialog p, p2;
	
	/**
	 * msg is written by the trucs worker thread and msg2 by the avis worker thread.
	 */
	Message msg = null, msg2 = null;
	
	/**
	 * Set at the start of each recuperer method and read later on the worker thread for database
	 * paths and opening.
	 */
	Context context;
	
	JSONObject json_data;
	
	/**
	 * Holds the response stream of whichever download ran last; each worker reads and closes it
	 * before the next request.
	 */
	InputStream is = null;
	
	SQLiteDatabase myDB = null;
	
	SQLiteDatabase myDB2 = null;
	
	// recuperation de la base distante en sqlite (table trucs)
	public void recuperer_base_trucs(Context cb1){
    	context = cb1;
    	
    	// Messagesprogress dialog établi -> 1 pour l'initialisation, 2 pour la récup et 3 pour l'effacement et l'enregistrement de la base (une erreur arrete tout avant l'effacement) 
    	p = new ProgressDialog(context);
    	// The maximum of 3 matches the three steps; each step adds one before its work starts.
    	p.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	p.setTitle("Récuperation des trucs");
    	// Not cancelable, so the user can't dismiss the dialog while the worker is deleting and
    	// rewriting the database.
    	p.setCancelable(false);
    	p.setMessage("Patientez...");
        p.setMax(3);
        p.setProgress(0);
        p.show();
        
        // A Handler built without arguments binds to the Looper of the calling thread, so this
        // method must be called from a thread that has one; the dialog is then updated in
        // handleMessage on that thread.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_ERR:
                        if(p.isShowing()){
                        	p.dismiss();
                        }
                        break;
                    case MSG_CNF:
                        // The avis download starts only if the dialog was still showing; if
                        // something else dismissed it first, the chain stops here.
                        if(p.isShowing()){
                        	p.dismiss();
                        	// puis on récupere la base des avis
                        	recuperer_base_avis(context);
                        }
                        break;
                    case MSG_IND:
                    	if(p.isShowing()){
                        	p.setMessage((String)msg.obj);
                        }
                    	
                        break;
                }
            }
        };
         
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                //ON DEBUTE!!! Premiere etape: reinitialiser les données; la base n'est effacée qu'a la troisieme, une fois tout récupéré    
                msg = handler.obtainMessage(MSG_IND, "Etape 1: Initialisation des données");
                handler.sendMessage(msg);
                p.incrementProgressBy(1);
                
                
                //ON CONTINUE!!! Deuxieme: lancer la récupe
                msg = handler.obtainMessage(MSG_IND, "Etape 2: Récuperation des données via internet");
                handler.sendMessage(msg);
                p.incrementProgressBy(1);
                String result = "";
                int erreur = 0;
                int nombre_trucs = 0;
                // Indexed as [field][row], so one column is filled across all rows before the
                // next.
                String[][] recup = null;
                // Demande de récuper toute la base de donnée grace au fichier pour envoyer les différents éléments
                
                
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // The form field recup=ok asks the server for the whole trucs table as JSON.
                nameValuePairs.add(new BasicNameValuePair("recup", "ok"));
                //http post
                try{
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("http://www.appserver.example/tgm.php");
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();
                }catch(Exception e){
                	// Any failure, including an unreachable host or a missing entity, just sets
                	// the flag; nothing is logged.
                	erreur = 1;
                }
                //convert response to string
                if(erreur == 0){
                    try{
                        // Uses the same ISO-8859-1 decoding as tool.check_total_trucs.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8000);
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                        	sb.append(line + "\n");
                        }
                        is.close();
                        result=sb.toString();
                    }catch(Exception e){
                        erreur = 1;
                    }
                }
                //parse json data
                if(erreur == 0){
                	try{
                        // Expects a top-level JSON array of objects that each have the five keys.
                        // One missing key throws JSONException and aborts the whole download.
                        // getString also returns numeric values as text. An array of 2 objects
                        // gives a 5×2 recup.
                        JSONArray jArray = new JSONArray(result);
                        nombre_trucs = jArray.length();
                        recup = new String[5][nombre_trucs]; // ID, catégorie, titre, contenu, envoyé par...
                        for(int i=0; i<nombre_trucs; i++){
                            json_data = jArray.getJSONObject(i);
                            recup[0][i] = json_data.getString("id");
                            recup[1][i] = json_data.getString("categorie");
                            recup[2][i] = json_data.getString("titre");
                            recup[3][i] = json_data.getString("contenu");
                            recup[4][i] = json_data.getString("sendby");
                        }
                    }catch(JSONException e){
                    	erreur = 1;
                    }
                }
                // Nothing local has been touched before this point, so on any error the handler
                // only dismisses the dialog and the existing base stays usable.
                if(erreur != 0){
                	handler.sendMessage(handler.obtainMessage(MSG_ERR));
                	return;
                }
                
                // TROISIEME: Stockage dans la table trucs
                msg = handler.obtainMessage(MSG_IND, "Etape 3: Sauvegarde en mémoire");
                handler.sendMessage(msg);
                p.incrementProgressBy(1);
            	try
                {
            		// Deleting the old file makes the table rebuild from scratch instead of adding
            		// to old rows; delete just returns false if the file is already gone.
            		String DB_FULL_PATH = context.getDatabasePath("base_tgm").getPath();
            		final File file = new File(DB_FULL_PATH);
                			file.delete();
                }
                catch (SecurityException e)
                {
                 	// en cas d'erreur (sécurité...) on fait rien
                }
                try {
                	// On open et on crée la base si elle existe pas
					myDB = context.openOrCreateDatabase("base_tgm", Context.MODE_PRIVATE, null);
					// All inserts run in one transaction, so the rows are committed together when
					// it is marked successful.
					myDB.beginTransaction();
					
					// On créé les tables
					myDB.execSQL("CREATE TABLE IF NOT EXISTS table_trucs (id VARCHAR,categorie VARCHAR, titre VARCHAR, contenu VARCHAR, sendby VARCHAR);");
					for(int i = 0; i < nombre_trucs; i++){
						// Bound parameters let quotes or other SQL characters in titre or contenu
						// be stored without breaking the statement.
						String query = "INSERT INTO table_trucs (id, categorie, titre, contenu, sendby) VALUES (?,?,?,?,?)";
	        			String[] args = {
	        				recup[0][i], recup[1][i], recup[2][i], recup[3][i], recup[4][i]
	        			};
	        			myDB.execSQL(query, args);
					}
					
					myDB.setTransactionSuccessful();
		            myDB.endTransaction();
				} finally {
					// The database is closed whether or not the inserts succeeded; an exception
					// raised above still propagates out of run.
					if ( myDB != null )
		            	myDB.close();  
				}
		            // A LA FIN DE TOUT ON FERME LE DIALOG
				
                
                msg = handler.obtainMessage(MSG_CNF, "base trucs ok");
                // On the UI thread this dismisses p and starts recuperer_base_avis.
                handler.sendMessage(msg);
                
            }
        });
        thread.start();
	}
	
	// boolean pour vérifier la présence de la base locale
     public boolean checkDataBase_trucs(Context context){
    	   SQLiteDatabase checkDB = null;
    	   try{
    		   // openDatabase throws SQLiteException when the file is missing or can't be opened,
    		   // leaving checkDB null. A successful open is closed at once but checkDB stays
    		   // non-null, so true means only that the file opened read-only, not that the table
    		   // holds rows.
    		   String myPath = context.getDatabasePath("base_tgm").getPath();
    		   checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    		   checkDB.close();
    	   }catch(SQLiteException e){
    	   }
    	   return checkDB != null;
     }
     
     // boolean pour vérifier la présence de la base locale
     public boolean checkDataBase_avis(Context context){
    	   SQLiteDatabase checkDB = null;
    	   try{
    		   // Same test as checkDataBase_trucs, applied to base_avis.
    		   String myPath = context.getDatabasePath("base_avis").getPath();
    		   checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    		   checkDB.close();
    	   }catch(SQLiteException e){
    	   }
    	   return checkDB != null;
     }
     
     void effacer_base_avis(){
     
     }
     
     // récuperation de la base distante en sqlite (table avis)
     
     public void recuperer_base_avis(Context cb2){
     		// Replaces the shared context with the one passed here; when called from the trucs
     		// handler, it is the same context.
     		context = cb2;
     		
     		// Messagesprogress dialog établi -> 1 pour l'initialisation, 2 pour la récup et 3 pour l'effacement et l'enregistrement de la base (une erreur arrete tout avant l'effacement) 
     		p2 = new ProgressDialog(context);
     		p2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
     		p2.setTitle("Récuperation des avis");
     		p2.setCancelable(false);
     		p2.setMessage("Patientez...");
            p2.setMax(3);
            p2.setProgress(0);
            p2.show();
            
            // This handler ends the chain: MSG_CNF only dismisses p2 and starts nothing else.
            final Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_ERR:
                            if(p2.isShowing()){
                            	p2.dismiss();
                            }
                            break;
                        case MSG_CNF:
                            if(p2.isShowing()){
                            	p2.dismiss();
                            }
                            break;
                        case MSG_IND:
                        	if(p2.isShowing()){
                            	p2.setMessage((String)msg.obj);
                            }
                        	
                            break;
                    }
                }
            };
             
            
            // The worker thread is started directly and not kept, so nothing can wait on or
            // interrupt it.
            new Thread(new Runnable() {
                public void run() {
                    //ON DEBUTE!!! Premiere etape: reinitialiser les données; la base n'est effacée qu'a la troisieme, une fois tout récupéré    
                    
                	msg2 = handler.obtainMessage(MSG_IND, "Etape 1: Initialisation des données");
                    handler.sendMessage(msg2);
                    p2.incrementProgressBy(1);
                    
                    
                    //ON CONTINUE!!! Deuxieme: lancer la récupe
                    msg2 = handler.obtainMessage(MSG_IND, "Etape 2: Récuperation des données via internet");
                    handler.sendMessage(msg2);
                    p2.incrementProgressBy(1);
                    String result = "";
                    int erreur = 0;
                    int nombre_avis = 0;
                    String[][] recup_avis = null;
                 // Demande de récuper toute la base de donnée grace au fichier pour envoyer les différents éléments
                    
                    
                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // The form field recup_avis=ok asks the server for the whole avis table as
                    // JSON.
                    nameValuePairs.add(new BasicNameValuePair("recup_avis", "ok"));
                    //http post
                    try{
                        HttpClient httpclient = new DefaultHttpClient();
                        HttpPost httppost = new HttpPost("http://www.appserver.example/tgm.php");
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                        HttpResponse response = httpclient.execute(httppost);
                        HttpEntity entity = response.getEntity();
                        is = entity.getContent();
                    }catch(Exception e){
                    	erreur = 1;
                    }
                    //convert response to string
                    if(erreur == 0){
                        try{
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8000);
                            StringBuilder sb = new StringBuilder();
                            String line = null;
                            while ((line = reader.readLine()) != null) {
                            	sb.append(line + "\n");
                            }
                            is.close();
                            result=sb.toString();
                        }catch(Exception e){
                            erreur = 1;
                        }
                    }
                    //parse json data
                    if(erreur == 0){
                    	try{
                            JSONArray jArray = new JSONArray(result);
                            nombre_avis = jArray.length();
                            // Indexed as [field][row] across the six review columns.
                            recup_avis = new String[6][nombre_avis]; // ID_avis, ID_trucs, ID_Phone, User_Pseudo, Note, Avis
                            for(int i=0; i<nombre_avis; i++){
                                json_data = jArray.getJSONObject(i);
                                // All six keys are required on every object; any missing one sends
                                // MSG_ERR and keeps the old base_avis.
                                recup_avis[0][i] = json_data.getString("id_avis");
                                recup_avis[1][i] = json_data.getString("id_trucs");
                                recup_avis[2][i] = json_data.getString("id_phone");
                                recup_avis[3][i] = json_data.getString("user_pseudo");
                                recup_avis[4][i] = json_data.getString("note");
                                recup_avis[5][i] = json_data.getString("avis");
                            }
                        }catch(JSONException e){
                        	erreur = 1;
                        }
                    }
                    // As with the trucs download, local data is still untouched when an error
                    // stops the work here.
                    if(erreur != 0){
                    	handler.sendMessage(handler.obtainMessage(MSG_ERR));
                    	return;
                    }
                    
                    // TROISIEME: Stockage dans la table avis
                    msg2 = handler.obtainMessage(MSG_IND, "Etape 3: Sauvegarde en mémoire");
                    handler.sendMessage(msg2);
                    p2.incrementProgressBy(1);
                	try
                    {
                		// Deletes base_avis only after the whole reply has been parsed.
                		String DB_FULL_PATH = context.getDatabasePath("base_avis").getPath();
                		final File file = new File(DB_FULL_PATH);
                			file.delete();
                    }
                    catch (SecurityException e)
                    {
                     	// en cas d'erreur (sécurité...) on fait rien
                    }
                    
                    try {
                    	// On open et on crée la base si elle existe pas
     					myDB2 = context.openOrCreateDatabase("base_avis", Context.MODE_PRIVATE, null);
     					// The schema and all the inserts share one transaction, so the new rows
     					// are committed together.
     					myDB2.beginTransaction();
     					
     					// On créé les tables
     					myDB2.execSQL("CREATE TABLE IF NOT EXISTS table_avis (id_avis VARCHAR,id_trucs VARCHAR,id_phone VARCHAR,user_pseudo VARCHAR,note VARCHAR,avis VARCHAR);");
     					for(int i = 0; i < nombre_avis; i++){
     						String query = "INSERT INTO table_avis (id_avis, id_trucs, id_phone, user_pseudo, note, avis)  VALUES (?,?,?,?,?,?)";
     	        			String[] args = {
     	        				recup_avis[0][i], recup_avis[1][i], recup_avis[2][i], recup_avis[3][i], recup_avis[4][i], recup_avis[5][i]
     	        			};
     	        			// Values are bound as parameters, so avis text containing quotes is
     	        			// stored as written.
     	        			myDB2.execSQL(query, args);
     					}
     					
     					myDB2.setTransactionSuccessful();
     		            myDB2.endTransaction();
     				} finally {
     					if ( myDB2 != null )
     		            	myDB2.close();  
     				}
     		            // A LA FIN DE TOUT ON FERME LE DIALOG
     				
                    
                    msg2 = handler.obtainMessage(MSG_CNF, "base trucs ok");
                    handler.sendMessage(msg2);
                    
                }
            }).start();
     	}
}
