/*
 * Links a device to a pseudonym and then opens the review or writing form, through dialogs and
 * form-encoded HTTP POSTs to a single server script. identification asks the server for a
 * pseudonym tied to device_id. If it finds one, it saves it as "pseudo" in default shared
 * preferences. If not, it opens a pseudonym dialog, and a free name goes through
 * envoie_record_user. Both paths then route on identification_pour: "avis" goes to
 * check_avis_existant and then alert_avis, and "redaction" opens tool_redaction's writing dialog.
 * Every method overwrites the shared fields (context_comm, device_id, etat_avis,
 * id_trucs_en_cours, is), and the dialog listeners read those fields when clicked.
 */
package com.elmeren.trucsgrandmere.fonctions;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.elmeren.trucsgrandmere.R;
import com.elmeren.trucsgrandmere.TrucsConstants;

import java.io.BufferedReader;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class tool_commenter implements TrucsConstants {

	Context context_comm;
	/**
	 * Response stream shared by every request; each method sets it and reads and closes it in the
	 * next step of the same method.
	 */
	InputStream is = null;
	SQLiteDatabase myDB = null;
	private static final String TAG = "tool_commenter";
	/**
	 * Reused by every parsing loop, so it only ever holds the last array element parsed.
	 */
	JSONObject json_data;
	String pseudo = "";
	String device_id = "";
	/**
	 * Holds "new" or "modif", set by alert_avis and sent as avis_record when the review is
	 * submitted.
	 */
	String etat_avis = "";
	/**
	 * "avis" leads to check_avis_existant and "redaction" to the writing dialog; any other value
	 * just saves the pseudonym.
	 */
	String identification_pour = "";
	int id_trucs_en_cours = 1;
	tool tool = new tool();
	tool_base tool_base = new tool_base();
	tool_redaction tool_redaction = new tool_redaction();

	/**
	 * Needs the device id plus the purpose string. The lookup sends only check_phone_seul, and the
	 * method ends either by routing on or by showing the pseudonym dialog.
	 */
	@SuppressWarnings("unused")
	public void identification(Context cc, String phone_id,
			String identificati_pour, int id_trucs_en_cour) {
		// Cleared first because the final pseudo.equals("") test decides whether the dialog opens;
		// a name left from an earlier call would skip it.
		pseudo = "";
		context_comm = cc;
		device_id = phone_id;
		identification_pour = identificati_pour;
		id_trucs_en_cours = id_trucs_en_cour;
		boolean erreur = false;
		String result = "";

		// on check en fx du device_id qu'il y as un pseudo enregistrer
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("check_phone_seul",
				device_id));
		// http post
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"http://www.app-backend.example/tgm.php");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			// No toast here. The error skips parsing, pseudo stays "", and the user just gets the
			// pseudonym dialog.
			erreur = true;
		}
		// retourne resultat
		if (!erreur) {
			try {
				// Reads the whole body as ISO-8859-1 with an 8000-char buffer, adding a newline
				// per line; the trailing whitespace does not stop JSONArray from parsing.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "iso-8859-1"), 8000);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				result = sb.toString();
			} catch (Exception e) {
				erreur = true;
			}
		}
		// convertion du resultat en variable
		if (!erreur) {
			try {
				JSONArray jArray = new JSONArray(result);
				String recup_phone_id = "";
				String recup_pseudo = "";
				// Only the last element's values survive the loop; an empty array leaves both
				// strings "".
				for (int i = 0; i < jArray.length(); i++) {
					json_data = jArray.getJSONObject(i);
					recup_phone_id = json_data.getString("phone_id");
					recup_pseudo = json_data.getString("user_name");
				}
				// A match needs both phone_id and user_name non-empty.
				if (recup_phone_id.compareTo("") != 0
						&& recup_pseudo.compareTo("") != 0) {
					final SharedPreferences preference = PreferenceManager
							.getDefaultSharedPreferences(context_comm);
					pseudo = recup_pseudo;

					SharedPreferences.Editor preference_editor = preference
							.edit();
					preference_editor.putString("pseudo", pseudo);
					// commit writes synchronously, so alert_avis finds "pseudo" when it reads it
					// back from preferences.
					preference_editor.commit();
					// on le met dans les preferences pseudo
					// on récupere le pseudo et on rend disponible commenter ou
					// rédiger

					// si on c'etait en commenter, envoyé au alert_avis
					if (identification_pour.equals("avis")) {
						check_avis_existant(context_comm, device_id,
								id_trucs_en_cours);
					}

					// si on c'etait en rédiger, envoyé au alert_rédaction
					if (identification_pour.equals("redaction")) {
						tool_redaction.alert_ecrit_truc(context_comm);
					}

				}

			} catch (JSONException e) {
			}
		}

		// si pas dans la base, demande pseudo
		if (pseudo.equals("")) {

			// Reached after a network error, an unparsable body (the JSONException is ignored), an
			// empty array or a record with an empty field, since each leaves pseudo "".
			final Dialog dialog = new Dialog(context_comm);
			dialog.setContentView(R.layout.alert_pseudo);
			dialog.setTitle("Choix d'un pseudo");
			// Cancelling or the cancel button ends the flow with nothing recorded.
			dialog.setCancelable(true);

			Button button_annuler = (Button) dialog
					.findViewById(R.id.pseudo_bt_annuler);
			button_annuler.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			Button button_ok = (Button) dialog.findViewById(R.id.pseudo_bt_ok);
			button_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					EditText pseudo_edit = (EditText) dialog
							.findViewById(R.id.pseudo_edit);
					// Needs at least 3 characters: "abc" (length 3 > 2) goes on, "ab" shows the
					// toast and keeps the dialog open.
					if (pseudo_edit.getText().toString().length() > 2) {

						boolean erreur = false;
						String result = "";
						// contact BDD, verifi si pseudo pas deja pris
						ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						// Sends the candidate name together with the device id so the server can
						// look both up.
						nameValuePairs.add(new BasicNameValuePair(
								"check_pseudo", pseudo_edit.getText()
										.toString()));
						nameValuePairs.add(new BasicNameValuePair(
								"check_phone", device_id));
						// http post
						try {
							HttpClient httpclient = new DefaultHttpClient();
							HttpPost httppost = new HttpPost(
									"http://www.app-backend.example/tgm.php");
							httppost.setEntity(new UrlEncodedFormEntity(
									nameValuePairs, "UTF-8"));
							HttpResponse response = httpclient
									.execute(httppost);
							HttpEntity entity = response.getEntity();
							is = entity.getContent();
						} catch (Exception e) {
							erreur = true;
							Toast.makeText(context_comm,
									"Erreur dans la connection http, veuillez réessayer !",
									Toast.LENGTH_LONG).show();
						}
						// retourne resultat
						if (erreur == false) {
							try {
								BufferedReader reader = new BufferedReader(
										new InputStreamReader(is, "iso-8859-1"),
										8000);
								StringBuilder sb = new StringBuilder();
								String line = null;
								while ((line = reader.readLine()) != null) {
									sb.append(line + "\n");
								}
								is.close();
								result = sb.toString();
							} catch (Exception e) {
								erreur = true;
								Toast.makeText(context_comm,
										"Erreur de réception http !",
										Toast.LENGTH_LONG).show();
							}
						}

						// convertion du resultat en variable
						if (erreur == false) {
							try {
								JSONArray jArray = new JSONArray(result);
								String recup_phone_id = "";
								String recup_pseudo = "";
								for (int i = 0; i < jArray.length(); i++) {
									json_data = jArray.getJSONObject(i);
									recup_phone_id = json_data
											.getString("phone_id");
									recup_pseudo = json_data
											.getString("user_name");
								}
								// An empty array leaves both values "", which means the name is
								// free: the dialog closes and the name is recorded.
								if (recup_phone_id.equals("")
										&& recup_pseudo.equals("")) {

									dialog.dismiss();
									// on le met dans la base et dans les
									// preferences pseudo
									envoie_record_user(context_comm,
											pseudo_edit.getText().toString(),
											device_id, identification_pour,
											id_trucs_en_cours);
								}
								// A non-empty user_name means the name is taken; the dialog stays
								// open for another try. A record with only a phone_id matches
								// neither branch and does nothing.
								if (recup_pseudo.compareTo("") != 0) {
									Toast.makeText(
											context_comm,
											"Le pseudo "
													+ recup_pseudo
													+ " existe déjà, veuillez en choisir un autre !",
											Toast.LENGTH_LONG).show();

								}
							} catch (JSONException e) {
								// A body that isn't a JSON array is treated like a free name: the
								// dialog closes and the name is recorded.
								dialog.dismiss();
								// on le met dans la base et dans les
								// preferences pseudo
								envoie_record_user(context_comm, pseudo_edit
										.getText().toString(), device_id,
										identification_pour,
										id_trucs_en_cours);
							}
						}

					} else {
						Toast.makeText(context_comm,
								"Entrez 3 caractères minimum !",
								Toast.LENGTH_LONG).show();
					}
				}

			});

			dialog.show();
		}
	}

	/**
	 * Posts record_pseudo and phoneid. The name is only saved to preferences and routed on when
	 * execute returns without throwing; on an exception nothing is saved and a toast asks the user
	 * to retry.
	 */
	void envoie_record_user(Context ca, String pseudoarecord,
			String deviceId, String identification_pour_recup,
			int id_trucs_en_cours_recu) {
		// Envoie du pseudo a la base
		context_comm = ca;
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs
				.add(new BasicNameValuePair("record_pseudo", pseudoarecord));
		nameValuePairs.add(new BasicNameValuePair("phoneid", deviceId));
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"http://www.app-backend.example/tgm.php");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"UTF-8"));
			// The response is not read, so any reply that does not throw counts as success.
			httpclient.execute(httppost);
			// on le met dans les preferences pseudo

			final SharedPreferences preference = PreferenceManager
					.getDefaultSharedPreferences(context_comm);

			SharedPreferences.Editor preference_editor = preference.edit();
			preference_editor.putString("pseudo", pseudoarecord);
			preference_editor.commit();

			Toast.makeText(context_comm,
					"Le pseudo " + pseudoarecord + " est enregistré !",
					Toast.LENGTH_LONG).show();

			// si on c'etait en commenter, envoyé au alert_avis
			if (identification_pour_recup.equals("avis")) {
				check_avis_existant(context_comm, deviceId,
						id_trucs_en_cours_recu);
			}

			// si on c'etait en rédiger, envoyé au alert_rédaction
			if (identification_pour_recup.equals("redaction")) {
				tool_redaction.alert_ecrit_truc(context_comm);
			}

		} catch (Exception e) {
			Toast.makeText(
					context_comm,
					"Erreur dans la connection http, veuillez réessayer l'enregistrement du pseudo!",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the server whether this device already reviewed the item, then opens alert_avis as
	 * "modif" with the stored text and note, or as a blank "new" form. On a network or read error
	 * it only shows a toast, and no form opens.
	 */
	@SuppressWarnings("unused")
	public void check_avis_existant(Context cav, String deviceId,
			int id_trucs_en_cours) {
		// vérifi si avis existant, existant ou création
		boolean erreur = false;
		context_comm = cav;
		String result = "";
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("avis_check", "ok"));
		nameValuePairs.add(new BasicNameValuePair("avis_phoneid", deviceId));
		nameValuePairs.add(new BasicNameValuePair("avis_trucsid",
				id_trucs_en_cours + ""));
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"http://www.app-backend.example/tgm.php");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			erreur = true;
			Toast.makeText(context_comm,
					"Erreur dans la connection http, veuillez réessayer !",
					Toast.LENGTH_LONG).show();
		}

		// retourne resultat
		if (erreur == false) {
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "iso-8859-1"), 8000);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				result = sb.toString();
			} catch (Exception e) {
				erreur = true;
				Toast.makeText(context_comm, "Erreur de réception http !",
						Toast.LENGTH_LONG).show();
			}
		}

		// convertion du resultat en variable
		if (erreur == false) {
			try {
				// A body that isn't a JSON array goes to the catch, which also opens the blank
				// "new" form.
				JSONArray jArray = new JSONArray(result);
				String recup_avis_phone_id = "";
				String recup_avis_envoye = "";
				String recup_avis_note = "";
				// As in identification, only the last element's id_phone, avis and note are kept.
				for (int i = 0; i < jArray.length(); i++) {
					json_data = jArray.getJSONObject(i);
					recup_avis_phone_id = json_data.getString("id_phone");
					recup_avis_envoye = json_data.getString("avis");
					recup_avis_note = json_data.getString("note");
				}
				// si rien, on envoie l'alert avec vide
				if (recup_avis_envoye.equals("")
						&& recup_avis_phone_id.equals("")) {
					alert_avis(context_comm, "", "0", "new", deviceId,
							id_trucs_en_cours);
				}

				// si avis, on envoie l'avis en cours
				if (recup_avis_envoye.compareTo("") != 0) {
					// Any non-empty review text reopens that review in "modif" mode with its note
					// string.
					Toast.makeText(context_comm,
							"recuperation de l'avis: " + recup_avis_envoye,
							Toast.LENGTH_LONG).show();
					alert_avis(context_comm, recup_avis_envoye,
							recup_avis_note, "modif", deviceId,
							id_trucs_en_cours);
				}

			} catch (JSONException e) {
				// si pas d'article déjà, envoyé l'alert vierge
				alert_avis(context_comm, "", "0", "new", deviceId,
						id_trucs_en_cours);
			}
		}

	}

	/**
	 * Copies its arguments into fields because the OK listener reads etat_avis, device_id,
	 * id_trucs_en_cours and pseudo from the fields at click time. A later call before submit
	 * replaces them.
	 */
	void alert_avis(Context caa, String avi, String notea, String etatavis,
			String deviceId, int id_trucs_en_cour) {
		// cadre ecrire son avis
		context_comm = caa;
		etat_avis = etatavis;
		device_id = deviceId;
		id_trucs_en_cours = id_trucs_en_cour;

		final Dialog dialog = new Dialog(context_comm);
		dialog.setContentView(R.layout.alert_avis);
		final SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(context_comm);
		// Reads the name back from preferences for the title and the post; it is "" if none was
		// saved.
		pseudo = preference.getString("pseudo", "");
		dialog.setTitle("Votre avis " + pseudo);
		dialog.setCancelable(true);

		EditText avis_edit = (EditText) dialog.findViewById(R.id.avis_edit);
		avis_edit.setText(avi);
		RatingBar ratingbar_alert = (RatingBar) dialog
				.findViewById(R.id.ratingbar_alert);
		// notea must be an integer string: the "0" from the new path parses to 0, and a
		// non-numeric note throws NumberFormatException.
		ratingbar_alert.setProgress(Integer.parseInt(notea));

		Button button_annuler = (Button) dialog
				.findViewById(R.id.avis_bt_annuler);
		button_annuler.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button button_ok = (Button) dialog.findViewById(R.id.avis_bt_ok);
		button_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				EditText avis_edit = (EditText) dialog
						.findViewById(R.id.avis_edit);

				RatingBar ratingbar_alert = (RatingBar) dialog
						.findViewById(R.id.ratingbar_alert);

				// Si connexion ok
				if (tool.isonline(context_comm) == true) {

					InputMethodManager imm = (InputMethodManager) context_comm
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden while the dialog is still attached, before dismiss.
					imm.hideSoftInputFromWindow(avis_edit.getWindowToken(), 0);

					dialog.dismiss();

					// on envoi l'avis dans la base
					String avisacrecord = avis_edit.getText().toString();
					// The raw progress is sent as the note, the same scale that setProgress
					// restores in "modif" mode.
					int note = ratingbar_alert.getProgress();

					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// avis_record carries etat_avis, so the request says whether this is a new
					// review or an edit.
					nameValuePairs.add(new BasicNameValuePair("avis_record",
							etat_avis));
					nameValuePairs.add(new BasicNameValuePair("avis_contenu",
							avisacrecord));
					nameValuePairs.add(new BasicNameValuePair("avis_phoneid",
							device_id));
					nameValuePairs.add(new BasicNameValuePair("avis_trucsid",
							id_trucs_en_cours + ""));
					nameValuePairs.add(new BasicNameValuePair("avis_pseudo",
							pseudo + ""));
					nameValuePairs.add(new BasicNameValuePair("avis_note", note
							+ ""));

					// The response body is never read. tool_base.recuperer_base_avis runs after
					// the try whether the post failed or not.
					try {
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(
								"http://www.app-backend.example/tgm.php");
						httppost.setEntity(new UrlEncodedFormEntity(
								nameValuePairs, "UTF-8"));
						HttpResponse response = httpclient.execute(httppost);
						HttpEntity entity = response.getEntity();
						is = entity.getContent();
					} catch (Exception e) {
						Toast.makeText(
								context_comm,
								"Erreur dans la connection http, veuillez réessayer !",
								Toast.LENGTH_LONG).show();
					}
					// light la base commentaire
					tool_base.recuperer_base_avis(context_comm);
				}
			}
		});
		dialog.show();
	}

}
