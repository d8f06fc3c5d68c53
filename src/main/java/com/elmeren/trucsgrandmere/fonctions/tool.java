/*
 * Keeps small helpers used across the app: a network check, a device identifier built from
 * telephony and settings values, a comparison of the server's item count with the rows in the
 * local base_tgm database, and a text-colouring helper. check_total_trucs is the one method that
 * ties the others together. It posts a request, expects a bare number back, and counts local rows.
 * When the local table can't be read, it calls isonline and then tool_base.recuperer_base_trucs to
 * download the base. It shows Toasts, so it needs a context that can display them.
 */
package com.elmeren.trucsgrandmere.fonctions;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.Toast;

import com.elmeren.trucsgrandmere.TrucsConstants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 *  Fonctions utilitaires
 */
public class tool implements TrucsConstants {

	private static final String TAG = "tool";
	
	// Pour etre sur qu'internet est bien actif
	public boolean isonline(Context context) {
	    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    
	    // getActiveNetworkInfo returns null when no network is active, so the null test must come
	    // first; a network that exists but is still connecting also counts as offline.
	    NetworkInfo info = connMgr.getActiveNetworkInfo();
	    if (info != null && info.isConnected()) {
	    	
	        return true;
	    }
	    else {
	        return false;
	    }
	}
	
	// fonction qui permet de recuperer l'identifiant unique du portable
	public String get_phone_id(Context con) {
		final TelephonyManager tm = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        // Concatenating with "" turns a null result into the text "null", so the hashCode calls
        // below never run on null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(con.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // The Android ID hash fills the most significant 64 bits. The device ID hash is shifted
        // into the upper half of the least significant 64 bits, and the SIM serial hash is OR'd
        // into the lower half. The same three inputs always give the same UUID string.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
	}
	
	// fonction pour verifier le nombre de trucs dans la base distant par rapport a la base locale
	public int check_total_trucs(Context context){
		// Returns remote count minus local count. The result is 0 on any network or format
		// failure, and negative when local holds more rows. For example, a reply of "120\n" with
		// 115 local rows gives 5 and a Toast.
		int nombre_trucs_distant;
		int nombre_trucs_local = 0;
		int diff = 0;
		// erreur acts as a flag: once it is 1, the later stages are skipped and diff stays 0.
		int erreur = 0;
		
		InputStream is = null;
        String result = "";
        
        SQLiteDatabase myDB = null;
		Cursor c = null;	
		
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        // The single form field total_trucs=ok asks the server for its item count.
        nameValuePairs.add(new BasicNameValuePair("total_trucs", "ok"));
        
        // http post
        try{
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("http://www.appserver.example/tgm.php");
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        }catch(Exception e){
        	erreur = 1;
            Log.e("TAG", "Error in http connection "+e.toString());
        }
        
        //convert response to string
        if(erreur == 0){
        	try{
                // The reply is decoded as ISO-8859-1, and each line gets "\n" appended back, so a
                // non-empty result always ends with a newline; that is why it is trimmed before
                // matching and parsing.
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
                Log.e("TAG", "Error converting result "+e.toString());
            }
        }
        
        // Si la reponse de la page depasse 9 caracteres ou n'est pas un nombre c'est qu'il y a deja une erreur
        
        if(erreur == 0){
        	// The length test counts the trailing newline: "123456789\n" has 10 characters and is
        	// rejected, so at most eight digits pass, which keeps parseInt within int range. An
        	// empty reply fails the pattern and also shows the Toast.
        	if(result.length()> 9 || !result.trim().matches("[0-9]+")){
        		Toast.makeText(context,"Erreur dans la connexion internet, verifiez votre réseau ", Toast.LENGTH_LONG).show();
        		diff = 0;
        	} else {
        		// On commence a checker le nombre de trucs
        		nombre_trucs_distant = Integer.parseInt(result.trim());
        		
        		// On open la base -> si elle existe pas c'est qu'il y a 0 trucs
        		try { // non existence -> 0
					// openOrCreateDatabase creates an empty database if none exists; the query on
					// the missing table then throws SQLiteException, which is the path into the
					// catch below.
					myDB = context.openOrCreateDatabase("base_tgm", Context.MODE_PRIVATE, null);
					myDB.beginTransaction();
					
					
					// Only rows with a non-empty titre are counted.
					c = myDB.rawQuery("SELECT id,titre,sendby FROM table_trucs WHERE titre != '' ", null);
					// Placer le curseur sur le 1er élément
					c.moveToPosition(0);
					// Stepping the cursor row by row leaves nombre_trucs_local equal to the
					// cursor's row count.
					if (c.getCount() > 0) {
						do {
							nombre_trucs_local++;
						} while (c.moveToNext()); 
					}
					myDB.setTransactionSuccessful();
		            myDB.endTransaction();
		            
		            
					
				} catch ( SQLiteException e ) {
    				// PAS DE BASE -> On récup la base!
            		if(isonline(context)){
            			// On this path the local count stays 0, so diff becomes the full remote
            			// count while the download runs on its own worker thread.
            			new tool_base().recuperer_base_trucs(context);
            		} else{
            			Toast.makeText(context, "Veuillez activer internet !",Toast.LENGTH_LONG).show();
            		}
					
				} finally {
					// Ends any transaction the exception left open and closes the cursor before
					// the database that owns it.
					if ( myDB != null ){
						if (myDB.inTransaction()){
							myDB.endTransaction();
						}
						if (c != null ){
							c.close();
						}
						myDB.close();
					}
				}
        		diff = nombre_trucs_distant - nombre_trucs_local; // différence
        		
        		if(diff > 0){
        			Toast.makeText(context,"Il y a "+diff+" nouveaux trucs, vous pouvez actualiser !",Toast.LENGTH_LONG).show();
        		}
        	}
			
        }
		return diff;
	}
	
	// fonction pour changer la couleur du texte
	public SpannableStringBuilder colorise_text(String t,int c,int d) {
		// Colours the whole string: c is the text colour and d the background colour, both as
		// Android colour ints. SPAN_EXCLUSIVE_EXCLUSIVE means text inserted later at either edge
		// does not take on the colours.
		SpannableStringBuilder text = new SpannableStringBuilder(t);
        
        // keeping track of the length of the string
        int len = text.length();

        text.setSpan(new ForegroundColorSpan(c), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new BackgroundColorSpan(d), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
       
    }

}
