/*
 * Shows the home layout; the activity holds no state and defines no handlers of its own.
 */
package com.elmeren.trucsgrandmere;

import android.app.Activity;
import android.os.Bundle;

public class Hometgm extends Activity implements TrucsConstants{
	private static final String TAG = "Hometgm";
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.home);
	}	

}
