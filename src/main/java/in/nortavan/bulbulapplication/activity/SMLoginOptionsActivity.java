/*
 * Offers sign-in to a caller that starts it for a result. Sign in opens NewCommonLoginActivity for
 * a result, and only a RESULT_OK from it is passed back to the caller. Any other button closes the
 * screen without setting a result.
 */
package in.nortavan.bulbulapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import in.nortavan.bulbulapplication.R;

/**
 * Sign-in offer for the summer module's locked items. "Sign in" opens the login with
 * summer_module; a successful login (which sets user_purchased) is passed back as RESULT_OK.
 */
public class SMLoginOptionsActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int REQUEST_LOGIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sm_login_options);
        findViewById(R.id.sm_sign_in).setOnClickListener(this);
        findViewById(R.id.sm_not_now).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sm_sign_in) {
            Intent intent = new Intent(this, NewCommonLoginActivity.class);
            // A missing summer_module extra is passed on as true.
            intent.putExtra("summer_module", getIntent().getBooleanExtra("summer_module", true));
            startActivityForResult(intent, REQUEST_LOGIN);
        } else {
            // Any click other than sign-in finishes with no result set, so the caller receives
            // RESULT_CANCELED.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed login leaves this screen open so the user can try again or choose
        // Not now.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
