/*
 * Receives forwarded activity results; true means an implementation took the result.
 */
package com.velbevel.smacx.login;

import android.content.Intent;

public interface SMACxCallBackManager
{
	boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
