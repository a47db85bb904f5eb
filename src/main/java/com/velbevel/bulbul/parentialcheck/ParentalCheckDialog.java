/*
 * Runs a parental check that shows four random digits as words and accepts the matching numbers,
 * entered one per field through an on-screen keypad of ten image buttons. Before opening, show()
 * looks at the process-wide flag in ParentialUtil and reports success straight away if it is
 * already set; otherwise it draws new words, clears the fields and focuses the first one. Each
 * keypad tap writes a digit into the focused field, moves focus forward and then runs validation.
 * Validation waits until all four fields hold text, then reports the outcome to the listener and
 * stores it in the shared flag.
 */
package com.velbevel.bulbul.parentialcheck;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevel.bulbul.R;

import java.util.Random;

/**
 * Generates the Parental Check Dialog for the parental check with four random digits.
 * The digits are shown as words and the parent has to enter them as numbers from the app UI.
 *
 */
public class ParentalCheckDialog extends Dialog implements View.OnClickListener {

	/**
	 * Displays ONE/TWO/THREE word to enter/type their password
	 */
	private TextView mFirstDigitWord, mSecondDigitWord, mThirdDigitWord, mFourthDigitWord;
	/**
	 * EditText to enter/type their password
	 */
	private EditText mFirstDigitEntered, mSecondDigitEntered, mThirdDigitEntered, mFourthDigitEntered;

	/**
	 * ImageView to Enter numbers from the app UI
	 */
	private ImageView mZeroView, mOneView, mTwoView, mThreeView,mFourView,mFiveView,mSixView,
	mSevenView,mEightView,mNineView;



	/**
	 * Custom listener for Parent gate
	 */
	private ParentalCheckInterface mListener;

	/**
	 * Source context
	 */
	private Context mContext;

	/**
	 * Constructor
	 *
	 * @param context
	 * @param listener
	 */
	public ParentalCheckDialog(Context context, ParentalCheckInterface listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		setContentView(R.layout.parentalcheck_dialog);

		// Keeping the soft keyboard hidden means digits normally come from the keypad image views
		// rather than from typing.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mContext = context;
		mListener = listener;

		// The views must be bound here, before show() can call resetViews(), because every later
		// method reads these fields.
		initializeViews();
	}

	/**
	 * Initialize the views for the parental check
	 */
	private void initializeViews() {
		mFirstDigitWord = (TextView) findViewById(R.id.firstDigit);
		mSecondDigitWord = (TextView) findViewById(R.id.secondDigit);
		mThirdDigitWord = (TextView) findViewById(R.id.thirdDigit);
		mFourthDigitWord = (TextView) findViewById(R.id.fourthDigit);

		mFirstDigitEntered = (EditText) findViewById(R.id.firstNumber);
		mSecondDigitEntered = (EditText) findViewById(R.id.secondNumber);
		mThirdDigitEntered = (EditText) findViewById(R.id.thirdNumber);
		mFourthDigitEntered = (EditText) findViewById(R.id.fourthNumber);

		// The same key listener is used for all four fields, so a hardware key release in any
		// field triggers a validation attempt.
		mFirstDigitEntered.setOnKeyListener(keyListener);
		mSecondDigitEntered.setOnKeyListener(keyListener);
		mThirdDigitEntered.setOnKeyListener(keyListener);
		mFourthDigitEntered.setOnKeyListener(keyListener);

		mZeroView = (ImageView) findViewById(R.id.numberZero);
		mOneView = (ImageView) findViewById(R.id.numberOne);
		mTwoView = (ImageView) findViewById(R.id.numberTwo);
		mThreeView = (ImageView) findViewById(R.id.numberThree);
		mFourView = (ImageView) findViewById(R.id.numberFour);
		mFiveView = (ImageView) findViewById(R.id.numberFive);
		mSixView = (ImageView) findViewById(R.id.numberSix);
		mSevenView = (ImageView) findViewById(R.id.numberSeven);
		mEightView = (ImageView) findViewById(R.id.numberEight);
		mNineView = (ImageView) findViewById(R.id.numberNine);

		
		mZeroView.setOnClickListener(this);
		mOneView.setOnClickListener(this);
		mTwoView.setOnClickListener(this);
		mThreeView.setOnClickListener(this);
		mFourView.setOnClickListener(this);
		mFiveView.setOnClickListener(this);
		mSixView.setOnClickListener(this);
		mSevenView.setOnClickListener(this);
		mEightView.setOnClickListener(this);
		mNineView.setOnClickListener(this);

		
		
		RelativeLayout mainLayout =  (RelativeLayout) findViewById(R.id.parentalcheck_dialog);
		// A touch that reaches the root layout closes the dialog and is consumed by returning
		// true; the listener is not called, so the caller gets neither a success nor a failure
		// result.
		mainLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override

			public boolean onTouch(View v, MotionEvent event) {

				dismiss();
				return true;
			}
		});



	}

	/**
	 * KeyListener for EditText
	 */
	private final View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only ACTION_UP triggers validation, so one key press causes one check instead of
			// two.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				validateAndDismiss();
			}
			// Returning false lets the EditText go on handling the key in its normal way.
			return false;
		}
	};



	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		// The target field is read before the switch runs; if no digit field has focus, nothing is
		// written, although focus shifting and validation still run afterwards.
		final EditText fFillingEditText = getFocusedEditeText();


		// Each tap replaces the whole content of the field, so every field holds at most one
		// keypad digit.
		switch(v.getId()){

		case R.id.numberZero:
			if(fFillingEditText != null)
				fFillingEditText.setText("0");
			break;

		case R.id.numberOne:
			if(fFillingEditText != null)
				fFillingEditText.setText("1");
			break;

		case R.id.numberTwo:
			if(fFillingEditText != null)
				fFillingEditText.setText("2");
			break;

		case R.id.numberThree:
			if(fFillingEditText != null)
				fFillingEditText.setText("3");
			break;

		case R.id.numberFour:
			if(fFillingEditText != null)
				fFillingEditText.setText("4");
			break;

		case R.id.numberFive:
			if(fFillingEditText != null)
				fFillingEditText.setText("5");
			break;

		case R.id.numberSix:
			if(fFillingEditText != null)
				fFillingEditText.setText("6");
			break;

		case R.id.numberSeven:
			if(fFillingEditText != null)
				fFillingEditText.setText("7");
			break;

		case R.id.numberEight:
			if(fFillingEditText != null)
				fFillingEditText.setText("8");
			break;

		case R.id.numberNine:
			if(fFillingEditText != null)
				fFillingEditText.setText("9");
			break;
		}

		// Moving focus before validating lets the next tap go to the next field; for example, with
		// focus on the third field, tapping Five writes "5" there and moves focus to the fourth.
		shiftFocus();
		validateAndDismiss();
	}

	/**
	 * Gets the focused Edit Text.
	 */
	private EditText getFocusedEditeText() {
		final EditText fReturnEditText;
		// The fields are checked in order, so if more than one reports focus, the earliest one
		// wins.
		if(mFirstDigitEntered != null && mFirstDigitEntered.hasFocus()){
			fReturnEditText = mFirstDigitEntered;
		}else if(mSecondDigitEntered != null && mSecondDigitEntered.hasFocus()){
			fReturnEditText = mSecondDigitEntered;
		}else if(mThirdDigitEntered != null && mThirdDigitEntered.hasFocus()){
			fReturnEditText = mThirdDigitEntered;
		}else if(mFourthDigitEntered != null && mFourthDigitEntered.hasFocus()){
			fReturnEditText = mFourthDigitEntered;
		} 
		else {
			fReturnEditText = null;
		}
		
		return fReturnEditText;
	}
	
	/** 
	 * Moves the focus to the next digit field.
	 */
	private void shiftFocus() {
		// Focus only moves forward and stops at the fourth field, so later taps overwrite the
		// fourth digit.
		if(mFirstDigitEntered != null && mFirstDigitEntered.hasFocus()){
			mSecondDigitEntered.requestFocus();
		}else if(mSecondDigitEntered != null && mSecondDigitEntered.hasFocus()){
			mThirdDigitEntered.requestFocus();
		}else if(mThirdDigitEntered != null && mThirdDigitEntered.hasFocus()){
			mFourthDigitEntered.requestFocus();
		} else if(mFourthDigitEntered != null && mFourthDigitEntered.hasFocus()){
			//Already the last one has focus, do nothing.
		}
	}
	/**
	 * Shows the dialog for parental check if it not verified otherwise calls the listener
	 */
	@Override
	public void show() {
		// The verified flag is static and shared across the process, so one success skips the
		// dialog on later show() calls until a failure clears the flag.
		if (ParentialUtil.isParentalCheckVerified()) {
			if (mListener != null) {
				mListener.parentalCheckStatus(true);
			}
		} else {
			// A fresh challenge is drawn and the old entries are cleared on every real display, so
			// a reused dialog never shows the previous words.
			resetViews();
			super.show();
		}
	}

	/**
	 * Fills in new words and clears the entered data on the dialog.
	 * To reuse the dialog  
	 */
	private void resetViews() {
		generateDigitsAndFillWithWords();
		resetEditTextsForEnteringDigits();
	}

	/**
	 * Generates four random digits and fills the TextFields where they will be displayed as words.
	 */
	private void generateDigitsAndFillWithWords() {
		Random lRandomNumberGenerator = new Random();
		// nextInt(10) returns 0 to 9, which always maps to a word, so the null checks here never
		// skip a field for lack of a word.
		final String lDigitOne = getWord(lRandomNumberGenerator.nextInt(10));
		if (lDigitOne != null && mFirstDigitWord != null) {
			mFirstDigitWord.setText(lDigitOne);
		}
		final String lDigitTwo = getWord(lRandomNumberGenerator.nextInt(10));
		if (lDigitTwo != null && mSecondDigitWord != null) {
			mSecondDigitWord.setText(lDigitTwo);
		}

		final String lDigitThree = getWord(lRandomNumberGenerator.nextInt(10));
		if (lDigitThree != null && mThirdDigitWord != null) {
			mThirdDigitWord.setText(lDigitThree);
		}
		final String lDigitFour = getWord(lRandomNumberGenerator.nextInt(10));
		if (lDigitFour != null && mFourthDigitWord != null) {
			mFourthDigitWord.setText(lDigitFour);
		}
	}

	/**
	 * Rests the EditTexts and sets first to be focused.
	 */
	private void resetEditTextsForEnteringDigits() {
		if(mFirstDigitEntered != null)
			mFirstDigitEntered.setText("");
		if(mSecondDigitEntered != null)
			mSecondDigitEntered.setText("");
		if(mThirdDigitEntered != null)
			mThirdDigitEntered.setText("");
		if(mFourthDigitEntered != null)
			mFourthDigitEntered.setText("");

		// Focusing the first field makes the first keypad tap fill the first digit.
		if(mFirstDigitEntered != null)
			mFirstDigitEntered.requestFocus();
	}

	/**
	 * Once all four digits are entered, checks them against the displayed words
	 * and reports the result to the listener.
	 */
	private void validateAndDismiss() {
		// Exceptions are swallowed here; for example, non-numeric typed text makes Integer.valueOf
		// throw, so no result is reported and the dialog stays open.
		try{
			// Nothing happens until all four fields are non-empty, so the earlier taps only fill
			// in digits.
			if(mFirstDigitEntered != null && mFirstDigitEntered.getText().toString().length() >0 &&
					mSecondDigitEntered != null && mSecondDigitEntered.getText().toString().length() > 0
					&& mThirdDigitEntered != null && mThirdDigitEntered.getText().toString().length() > 0
					&& mFourthDigitEntered != null && mFourthDigitEntered.getText().toString().length() > 0 ){
				// The entered numbers are turned into words and compared with the displayed words,
				// rather than the other way round; for example, words Seven, Zero, Three, Three
				// match entries 7, 0, 3, 3.
				String lDigitOne = getWord(Integer.valueOf(mFirstDigitEntered.getText().toString()));
				String lDigitTwo = getWord(Integer.valueOf(mSecondDigitEntered.getText().toString()));
				String ldigitThree = getWord(Integer.valueOf(mThirdDigitEntered.getText().toString()));
				String ldigitFour = getWord(Integer.valueOf(mFourthDigitEntered.getText().toString()));

				if (mFirstDigitWord != null && mSecondDigitWord != null 
						&& mThirdDigitWord != null && mFourthDigitWord != null
						&& mFirstDigitWord.getText().toString() != null
						&& mSecondDigitWord.getText().toString()!= null
						&& mThirdDigitWord.getText().toString() != null
						&& mFourthDigitWord.getText().toString() != null
						) {
					String lPassword = mFirstDigitWord	.getText().toString();
					String lPasswordTwo = mSecondDigitWord.getText().toString();
					String lPasswordThree = mThirdDigitWord.getText().toString();
					String lPasswordFour = mFourthDigitWord.getText().toString();

					// Success
					if (lPassword.equals(lDigitOne)
							&& lPasswordTwo.equals(lDigitTwo)
							&& lPasswordThree.equals(ldigitThree)
							&& lPasswordFour.equals(ldigitFour)
							) {

						if (mListener != null) {
							mListener.parentalCheckStatus(true);
						}
						// A success sets the shared flag, so later show() calls skip the dialog.
						ParentialUtil.setParentalCheckVerified(true);
						dismiss();
					} else {
						// Open the redeemErrorDialog
						ParentalCheckFailDialog redeemErrorDialog = new ParentalCheckFailDialog(mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						redeemErrorDialog.show();

						/*
						 * Parental check failed, notify the listener.
						 */
						if (mListener != null) {
							mListener.parentalCheckStatus(false);
						}
						ParentialUtil.setParentalCheckVerified(false);
						dismiss();
					}
				} 
			}

		}catch(Exception e){}
	}

	/**
	 * Returns appropriate parental check word.
	 * @param number
	 * @return
	 */
	private String getWord(int number) {
		// Maps 0 to 9 to the words used both for display and for checking, so both sides must keep
		// using this single table.
		switch (number) {
		case 0:
			return "Zero";
		case 1:
			return "One";
		case 2:
			return "Two";
		case 3:
			return "Three";
		case 4:
			return "Four";
		case 5:
			return "Five";
		case 6:
			return "Six";
		case 7:
			return "Seven";
		case 8:
			return "Eight";
		case 9:
			return "Nine";
		}

		// Any other value, for example 12 from a multi-digit entry, returns null; a null never
		// equals a displayed word, so that entry counts as a mismatch.
		return null;
	}

	/* (non-Javadoc)
	 * @see android.app.Dialog#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The back key falls through to the default Dialog handling, so the listener is not told
		// anything.
		super.onBackPressed();
	}

}
