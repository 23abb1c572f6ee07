/*
 * Shows a titled dialog announcing a solved puzzle. Pressing its OK button dismisses the dialog,
 * and any dismissal then starts the GeoCrosswords activity from the stored context.
 */
package de.garbetix.geocrosswords;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

public class SolvedDialog extends Dialog {
    //Important Variables
    private Context context;
    
    /**
     * Runs on every dismissal, whatever closed the dialog, so each path leads to GeoCrosswords.
     */
    private OnDismissListener dismissListener = new OnDismissListener(){
    	@Override
    	public void onDismiss(DialogInterface dialog){
    			context.startActivity(new Intent(context, GeoCrosswords.class));
    	}
    };
    
    private View.OnClickListener okButtonPressed = new View.OnClickListener() {
    	@Override
    	public void onClick(View v){
    		dismiss();
    	}
    };
    
    
    
    public SolvedDialog(Context mContext) {
        
        super(mContext);
        // Kept so the dismiss listener can start the activity later.
        context = mContext;
        
        setTitle(context.getString(R.string.solved));
        
        // Must come before findViewById, which finds nothing until the layout is set.
        this.setContentView(R.layout.solved_dialog);
        
        Button okButton = (Button)findViewById(R.id.solvedButton);
        okButton.setOnClickListener(okButtonPressed);
        
        setOnDismissListener(dismissListener);
   }
	
}
