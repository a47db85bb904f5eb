/*
 * Shows a full-screen, translucent notice after a failed parental check; the dialog closes when
 * the user touches its root layout or presses back.
 */
package com.velbevel.bulbul.parentialcheck;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.velbevel.bulbul.R;

/**
 * Dialog to display parental check failed dialog
 *
 */
public class ParentalCheckFailDialog extends Dialog {

	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param theme 
	 */
	public ParentalCheckFailDialog(Context context, int theme) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		setContentView(R.layout.parent_gateway_fail_dialog);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		LinearLayout mainLayout =  (LinearLayout) findViewById(R.id.check_dialog);
		// A touch that reaches the root layout closes the notice and is consumed by returning
		// true.
		mainLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override

			public boolean onTouch(View v, MotionEvent event) {

				dismiss();
				return true;
			}
		});
	}
	
	/* (non-Javadoc)
	 * @see android.app.Dialog#show()
	 */
	@Override
	public void show() {
		super.show();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Dialog#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This explicit dismiss closes the notice even when the default back handling does not
		// close it, for example when the dialog is not cancelable.
		dismiss();
	}

}
