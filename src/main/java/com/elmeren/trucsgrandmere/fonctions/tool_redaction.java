/*
 * Collects a new tip: a category picked from a fixed list, a title and a content text. The tip is
 * posted with the saved pseudonym, and then tool_base.recuperer_base_trucs is called.
 * alert_ecrit_truc builds the dialog and checks the field lengths, then hands the strings to
 * envoie_record_truc. Both set context_r, which the anonymous listeners read when clicked.
 */
package com.elmeren.trucsgrandmere.fonctions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elmeren.trucsgrandmere.R;
import com.elmeren.trucsgrandmere.TrucsConstants;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class tool_redaction implements TrucsConstants {

	private static final String TAG = "tool_commenter";
	JSONObject json_data;
	SharedPreferences preference;
	SharedPreferences.Editor preference_editor;
	InputStream is = null;
	SQLiteDatabase myDB = null;
	Context context_r;
	tool tool = new tool();
	tool_base tool_base= new tool_base();
	/**
	 * The picker lists these labels in this order, so the clicked index maps straight back to one
	 * of them.
	 */
	String[] list_categorie = {"Beauté","Bricolage","Bébé","Déco","Ecologie","Entretien","Jardin","Santé"};

	/**
	 * Opens the writing dialog. The category lives in a TextView filled by the picker, and the OK
	 * button reads it from there.
	 */
	void alert_ecrit_truc(Context contx) {
		// pour ecrire un nouveau truc

		context_r = contx;

		final Dialog dialog = new Dialog(context_r);
		dialog.setContentView(R.layout.alert_ecrit_truc);
		dialog.setTitle("Rédaction d'un truc");
		dialog.setCancelable(true);

		//pour choisir la catégorie de truc
		Button article_categorie = (Button) dialog
				.findViewById(R.id.alert_truc_edit_bt_categorie);
		article_categorie.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				// Builds a second dialog on top of the first; its item listener writes into the
				// outer dialog's category view.
				AlertDialog.Builder alert_choisit_categorie = new AlertDialog.Builder(context_r);
				alert_choisit_categorie.setTitle("Choix d'une catégorie");
				alert_choisit_categorie.setItems(list_categorie,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog2, int which) {
						
										dialog2.dismiss();
										
										TextView redaction_categorie = (TextView) dialog
												.findViewById(R.id.alert_truc_edit_txt_categorie);
										// which is the clicked position, e.g. 2 gives "Bébé".
										redaction_categorie.setText(list_categorie[which]);

									}
								});
				AlertDialog alert_choisit_categorie_diaologue = alert_choisit_categorie.create();
				alert_choisit_categorie_diaologue.show();
				
			}

		});

		//quitter
		Button button_annuler = (Button) dialog
				.findViewById(R.id.alert_truc_edit_bt_annuler);
		button_annuler.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		//valider l'ajout
		Button button_ok = (Button) dialog
				.findViewById(R.id.alert_truc_edit_bt_ok);
		button_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// on recupere les éléments
				EditText redaction_titre = (EditText) dialog
						.findViewById(R.id.alert_truc_edit_titre);
				EditText redaction_contenu = (EditText) dialog
						.findViewById(R.id.alert_truc_edit_contenu);
				TextView redaction_categorie = (TextView) dialog
						.findViewById(R.id.alert_truc_edit_txt_categorie);

				// Category and title need at least 3 characters and content at least 20; a
				// 19-character text fails and keeps the dialog open with a toast.
				if (redaction_categorie.getText().toString().length()>2
						&& redaction_titre.getText().toString().length()>2
						&& redaction_contenu.getText().toString().length()>19) {

					InputMethodManager imm = (InputMethodManager) context_r
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard for both text fields before the dialog is dismissed.
					imm.hideSoftInputFromWindow(redaction_titre.getWindowToken(),
							0);
					// on ferme le clavier
					imm.hideSoftInputFromWindow(
							redaction_contenu.getWindowToken(), 0);

					dialog.dismiss();
					envoie_record_truc(context_r, redaction_categorie.getText()
							.toString(), redaction_titre.getText().toString(),
							redaction_contenu.getText().toString());
				} else {
					Toast.makeText(context_r, "Trop court, les champs ne son pas biens remplits !!!!", Toast.LENGTH_LONG).show();
				}

			}

		});

		dialog.show();

	}

	/**
	 * Posts the category, title, content and pseudonym as form fields.
	 */
	void envoie_record_truc(Context ctr, String cat, String titre,
			String contenu) {

		context_r = ctr;

		// on recuper le pseudo
		preference = PreferenceManager.getDefaultSharedPreferences(context_r);
		// Falls back to "inconnue" when no pseudonym is saved.
		String pseudo = preference.getString("pseudo", "inconnue");

		// et on envoie tout à la base pour saisir le nouveau truc;
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("record_truc_cat", cat));
		nameValuePairs.add(new BasicNameValuePair("record_truc_titre", titre));
		nameValuePairs.add(new BasicNameValuePair("record_truc_contenu",
				contenu));
		nameValuePairs.add(new BasicNameValuePair("record_truc_pseudo", pseudo));
		// Success only means execute did not throw; the reply is not read. recuperer_base_trucs
		// runs after the try in both cases.
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"http://www.app-backend.example/tgm.php");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"UTF-8"));
			httpclient.execute(httppost);

			Toast.makeText(context_r, "Le truc " + titre + " est envoyé !",
					Toast.LENGTH_LONG).show();

		} catch (Exception e) {
			Log.e("TAG", "Error in http connection " + e.toString());

			Toast.makeText(
					context_r,
					"Erreur dans la connection http, veuillez réessayer l'enregistrement du truc!",
					Toast.LENGTH_LONG).show();

		}
		
		//on update la base
		tool_base.recuperer_base_trucs(context_r);
	}

}
