package de.garbetix.geocrosswords;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Options screen of the start screen: cheat mode and offline map.
 */
public class Options extends PreferenceActivity {

	    /**
	     * Shows the preferences that OSMap reads.
	     */
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        addPreferencesFromResource(R.xml.preferences);
	    }

}
