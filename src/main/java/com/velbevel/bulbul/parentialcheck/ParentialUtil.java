package com.velbevel.bulbul.parentialcheck;

/**
 * Util for parental check. Will have static functions required for parental check.
 *
 */
public class ParentialUtil {

	/**
	 * Static, so it is shared by all dialogs. It starts false in each new process and is cleared
	 * again by a failed check.
	 */
	private static boolean mIsParentalCheckVerified;
	
	/**
	 * Public function to get whether the parental check has been passed
	 * @return
	 */
	public static boolean isParentalCheckVerified() {
		return mIsParentalCheckVerified;
	}
	
	/**
	 * 
	 * public function to set parental check verified, which will be used for setting when parental check verified
	 * @param pIsParentalCheckVerified
	 */
	public static void setParentalCheckVerified(boolean pIsParentalCheckVerified) {
		ParentialUtil.mIsParentalCheckVerified = pIsParentalCheckVerified;
	}		
}
