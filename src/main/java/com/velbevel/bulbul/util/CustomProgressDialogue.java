/*
 * Builds an untitled, non-cancelable dialog in code, with no layout resource, showing a spinner
 * above a white message line on a transparent window background. The static field keeps only the
 * dialog built most recently.
 */
package com.velbevel.bulbul.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CustomProgressDialogue {
	private static Dialog dialog;

	public static Dialog getProgressDialogue(Context context, String msg) {

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		linearLayout.addView(new ProgressBar(context), new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView textView = new TextView(context);
		textView.setText(msg);
		textView.setTextColor(Color.WHITE);
		linearLayout.addView(textView, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		dialog.setContentView(linearLayout, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// With the window background transparent, only the spinner and the white text are drawn
		// over the screen behind.
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// Back can't cancel it, so the caller must dismiss it.
		dialog.setCancelable(false);

		return dialog;

	}

}
