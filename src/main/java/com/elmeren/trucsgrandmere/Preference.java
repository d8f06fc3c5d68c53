/*
 * Builds the settings screen from the option resource; the values it saves go to the default
 * shared preferences.
 */
package com.elmeren.trucsgrandmere;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Preference extends PreferenceActivity {
	@Override
	 public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.option);
	}
}
