/*
 * Preference screen for setting up a game. It fills the wordFile list with a "(neu)" entry plus
 * every file in the words folder on external storage, and enables the rootWord and numWords fields
 * only while "new" is selected. That state is set once from the stored value on creation and then
 * kept in step by a change listener. The start button opens StartGame.
 */
package de.garbetix.geocrosswords;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import java.io.File;

public class GameOptions extends PreferenceActivity {

		SharedPreferences preferences;
  
          
		private View.OnClickListener startListener = new View.OnClickListener() {  
				public void onClick(View v) {  
					startActivity(new Intent(GameOptions.this, StartGame.class));  
				}  
			}; 
		
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState); 
	        addPreferencesFromResource(R.xml.game_preferences);
	        setContentView(R.layout.game_options);	
	        
	        // Creating the folder first lets listFiles below find an existing directory. If it
	        // still cannot be read, listFiles returns null and an empty array is used instead.
	        File dir = new File("/sdcard/geocrosswords/words/");
	        dir.mkdirs();
	        File folder = new File("/sdcard/geocrosswords/words/");
			File[] listOfFiles = folder.listFiles();
			if (listOfFiles == null) {
				listOfFiles = new File[0];
			}
			
			// Both arrays reserve index 0 for the new-word entry, so with three files they hold
			// four items and the file names start at index 1.
			CharSequence[] items = new CharSequence[listOfFiles.length+1];
			CharSequence[] elements = new CharSequence[listOfFiles.length+1];
			
			items[0] = "(neu)";
			elements[0] = "new";
			
			int i = 1;

		    for (File file : listOfFiles) {
		    	items[i] = file.getName();
		    	elements[i] = file.getName();
		    	i++;
		    }
		    
		    final ListPreference lp = (ListPreference)findPreference("wordFile");
	        lp.setEntries(items);
	        lp.setEntryValues(elements);  	
	        final EditTextPreference rw = (EditTextPreference)findPreference("rootWord");
	        final EditTextPreference nw = (EditTextPreference)findPreference("numWords");
	        
        	// getValue is null when no word file has been chosen yet, and then both fields are
        	// left as they are.
        	String v = lp.getValue();
        	if (v != null) {
        		if (v.equals("new")) {
    	            rw.setEnabled(true);
    	            nw.setEnabled(true);
    	        } else {
    	            rw.setEnabled(false);
    	            nw.setEnabled(false);
    	        }
        	}
	        
	        Button gameButton = (Button) findViewById(R.id.startButton);  
	        gameButton.setOnClickListener(startListener);
	        
	        preferences = PreferenceManager.getDefaultSharedPreferences(this);
	        
	        // Returning true accepts the new value, so the list stores the selection after the
	        // fields have been switched to match it.
	        lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	            
	            public boolean onPreferenceChange(Preference preference, Object newValue) {
	               if (newValue.toString().equals("new")) {
	                   rw.setEnabled(true);
	                   nw.setEnabled(true);
	               } else {
	                   rw.setEnabled(false);
	                   nw.setEnabled(false);
	               }
	               return true;
	            }
	        });


	    }
	    
}
