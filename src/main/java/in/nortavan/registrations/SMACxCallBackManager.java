/*
 * Lets an activity pass its onActivityResult data on to a handler.
 */
package in.nortavan.registrations;

import android.content.Intent;

public interface SMACxCallBackManager {
	public boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
