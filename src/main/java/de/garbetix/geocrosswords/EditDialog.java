/*
 * Shows an input box for one crossword word. The constructor fills in the word's hint and an icon
 * and wires up two buttons. The OK listener compares the typed text letter by letter against the
 * word's nodes. A full match marks the word solved, plays the correct sound and clears the map's
 * current word, while a mismatch plays the wrong sound. The context must be the OSMap activity,
 * because the listener casts it.
 */
package de.garbetix.geocrosswords;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.garbetix.geocrosswords.crossword.meta.CWGraphNode;
import de.garbetix.geocrosswords.crossword.meta.CWGraphWord;

/**
 * Dialog for enabling the user to write words to a current field
 * @param context of the calling activity
 * @param word the word to be edited  
 */
public class EditDialog extends Dialog {

    private Context context;
    private CWGraphWord currentWord;
    private EditText text;

    /**
     * Starts true and is only ever set to false by the check loop; the dialog closes after each OK
     * press, so one instance judges a single answer.
     */
    private Boolean solved = true;
    
    private android.view.View.OnClickListener okButtonPressed = new
            android.view.View.OnClickListener() {
        public void onClick(View v) {
            String input = text.getText().toString().toUpperCase();
            if(currentWord != null) {
                CWGraphNode[] wNodes = currentWord.getNodes();

                // Input whose length differs from the word skips the check and plays no sound, and
                // the dialog just closes. Input is uppercased first, so typing "cat" matches a
                // word whose nodes hold C, A, T.
                if(wNodes.length == input.length()) {
                    for(int i=0; i<input.length(); i++) {
                        if(wNodes[i].getValue() != input.charAt(i)) {
                            solved = false;
                            break;
                        }
                    }

                    if(solved) {
                        currentWord.markAsSolved();
                        ((GCApplication) ((OSMap) context).getApplication()).playSound(R.raw.correct);
                        ((OSMap) context).crossOverlay.setCurrentWord(null, null);
                    }
                    else {
                        ((GCApplication) ((OSMap) context).getApplication()).playSound(R.raw.wrong);
                    }
                }
            }
        	// Runs on every OK press, whether the answer was right, wrong or the wrong length.
        	dismiss();
        } 
    };
    
    private android.view.View.OnClickListener cancelButtonPressed = new
            android.view.View.OnClickListener() {
        public void onClick(View v) {
        	cancel();
        } 
    };
	
	public EditDialog(Context mContext, CWGraphWord word) {
		super(mContext);
		this.context = mContext;
		this.currentWord = word;
		setTitle(R.string.editDia);
		setContentView(R.layout.edit_dialog);
		TextView hint = (TextView) findViewById(R.id.hint);
		hint.setText(word.getHint(), TextView.BufferType.NORMAL);
		text = (EditText) findViewById(R.id.editText1);
		ImageView img = (ImageView) findViewById(R.id.image);
		img.setImageResource(R.drawable.thinkingboy_outline_white);
        
		//Set the Listeners
        Button okButton = (Button) findViewById(R.id.button1);
        okButton.setOnClickListener(okButtonPressed);
        Button cancelButton = (Button) findViewById(R.id.button2);
        cancelButton.setOnClickListener(cancelButtonPressed);
        
        // Keeps the soft keyboard open while the dialog is showing, so the user can type at once.
        getWindow().setSoftInputMode(
        		WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    
}
