/*
 * Shows a two-button confirmation dialog: Cancel only cancels it, while Back clears the
 * application's resigned flag, opens the GeoCrosswords start screen and dismisses the dialog.
 */
package de.garbetix.geocrosswords;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

public class BackButtonDialog extends Dialog {

	private Context context;
	private android.view.View.OnClickListener cancelButtonListener = new
			android.view.View.OnClickListener() {
		
		public void onClick(View v) {
			cancel();
		}
	};
	private android.view.View.OnClickListener backButtonListener = new
			android.view.View.OnClickListener() {
		
		// Assumes the dialog was built with an OSMap activity as its context, since any other
		// context makes the cast throw. Clearing resigned lets eatNodes report a win again in the
		// next game.
		public void onClick(View v) {
			((GCApplication) ((OSMap) context).getApplication()).resigned = false;
			context.startActivity(new Intent(context, GeoCrosswords.class));
			dismiss();
		}
	};
	
	public BackButtonDialog(Context mContext) {
		super(mContext);
		context = mContext;
		setContentView(R.layout.backbutton_dialog);
		setTitle(R.string.backTitle);
		Button cancelButton = (Button) findViewById(R.id.CancelButton);
		cancelButton.setOnClickListener(cancelButtonListener);
		Button backButton = (Button) findViewById(R.id.BackButton);
		backButton.setOnClickListener(backButtonListener);
	}

}
