/*
 * Holds a title, a message and two click listeners, then builds an untitled Dialog from the
 * alert_dialog layout and copies them into its header, message, accept and reject views.
 * buildDialogue must run before setPositiveButtonText, setNegativeButtonText or
 * hideNegativeButton, since those look up buttons in the dialog it creates. Changing the title,
 * message or listeners affects only dialogs built after the change.
 */
package com.velbevel.bulbul.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.velbevel.bulbul.R;

public class CustomDialog {

	private Context mContext;
	private Dialog dialog;
	private String title, message;
	private OnClickListener positiveOnClicklistener, negativeOnClickListener;
	
	public CustomDialog(Context context) {
		this.mContext = context;
		// Both listener fields are still null here, so these calls leave them null until the
		// caller sets them.
		setPositiveOnClicklistener(positiveOnClicklistener);
		setNegativeOnClickListener(negativeOnClickListener);
	}
	
	public Dialog buildDialogue() {
		
		// Each call creates a new Dialog and replaces the stored one, so later button calls act on
		// the newest dialog.
		dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog);
		TextView headerItem = (TextView) dialog.findViewById(R.id.headerItem);
		headerItem.setText(getTitle());
		TextView messageItem = (TextView)dialog.findViewById(R.id.messageItem);
		messageItem.setText(getMessage());
		Button accept = (Button)dialog.findViewById(R.id.accept);
		Button reject = (Button)dialog.findViewById(R.id.reject);
		accept.setOnClickListener(positiveOnClicklistener);
		reject.setOnClickListener(negativeOnClickListener);
		return dialog;
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public OnClickListener getPositiveOnClicklistener() {
		return positiveOnClicklistener;
	}

	public void setPositiveOnClicklistener(OnClickListener positiveOnClicklistener) {
		this.positiveOnClicklistener = positiveOnClicklistener;
	}

	public OnClickListener getNegativeOnClickListener() {
		return negativeOnClickListener;
	}

	public void setNegativeOnClickListener(OnClickListener negativeOnClickListener) {
		this.negativeOnClickListener = negativeOnClickListener;
	}

	public void setPositiveButtonText(String acceptText) {
		Button accept = (Button)dialog.findViewById(R.id.accept);
		accept.setText(acceptText);
	}

	public void setNegativeButtonText(String rejectText) {
		Button reject = (Button)dialog.findViewById(R.id.reject);
		reject.setText(rejectText);
	}
	
	public void hideNegativeButton() {
		Button reject = (Button)dialog.findViewById(R.id.reject);
		// GONE also removes the button's space from the layout, so only the accept button stays in
		// the row.
		reject.setVisibility(View.GONE);
	}
	
}
