/*
 * Base class for handling an API call's result. Subclasses supply onSuccess for the typed result.
 * The default onFailure dismisses the progress dialog, if one was given, and shows a one-button
 * error dialog built with CustomDialog that carries the exception's localized message.
 */
package com.velbevel.bulbul.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public abstract class ApiListener<T> {

	private Context mContext;
	private Dialog progressDialog;
	private Dialog dialog;
	
	
	public ApiListener(Context context, Dialog progressDialog) {
		mContext = context;
		this.progressDialog = progressDialog;
	}
	
	public ApiListener(Context context) {
		mContext = context;
	}
		
	public abstract void onSuccess(T doodleResult);
	
	public void onFailure(Exception exception) {
		
		if(progressDialog != null)
		progressDialog.dismiss();
		
		CustomDialog customDialog = new CustomDialog(mContext);
		customDialog.setTitle("Error");
		customDialog.setMessage(exception.getLocalizedMessage());
		customDialog.setPositiveOnClicklistener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This runs only on a click, after the dialog has been assigned below, so the
				// field is set by then.
				dialog.dismiss();
			}
		});
		// This must come before the button-text and hide calls, because those look up views inside
		// the dialog built here.
		dialog = customDialog.buildDialogue();
		customDialog.setPositiveButtonText("Ok");
		customDialog.hideNegativeButton();
		dialog.show();
	}
}
