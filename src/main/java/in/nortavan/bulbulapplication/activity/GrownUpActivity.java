/*
 * Gates the grown-ups screen behind ParentalCheckDialog, which it opens as soon as the activity is
 * created. The dialog reports back through parentalCheckStatus, which reveals the area and removes
 * the retry button only on success. onClick then routes the back button, the retry button and two
 * menu entries. Both menu entries open SettingsActivity and close this screen, so any later visit
 * starts with the check again. The dialog lives as long as the activity and is dismissed in
 * onDestroy.
 */
package in.nortavan.bulbulapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velbevel.bulbul.parentialcheck.ParentalCheckDialog;
import com.velbevel.bulbul.parentialcheck.ParentalCheckInterface;

import in.nortavan.bulbulapplication.R;
import in.nortavan.widgets.MagicTextView;

/**
 * The grown-ups' area behind the lock tile, the header settings button and menu item 4. The
 * parental check is asked first; only a right answer shows the way to Settings and to the play
 * timer. After a wrong one the area stays hidden and the check can be asked again.
 */
public class GrownUpActivity extends BaseActivity implements ParentalCheckInterface {
    private View grownUpArea;
    private ParentalCheckDialog parentalCheckDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bannerSchoolTitle = (MagicTextView) findViewById(R.id.banner_school_name);
        bannerSubTitle = (MagicTextView) findViewById(R.id.banner_subtitle_name);
        backBtn = (ImageView) findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        // The base class onClick is also called first in onClick below, so the back button is
        // handled twice: once there and once in the btn_back case.
        backBtn.setOnClickListener(this);
        hideSettingsButton();
        grownUpArea = findViewById(R.id.grownUpAreaLLID);
        findViewById(R.id.grownUpSettingsTVID).setOnClickListener(this);
        findViewById(R.id.grownUpTimerTVID).setOnClickListener(this);
        findViewById(R.id.grownUpCheckTVID).setOnClickListener(this);
        // This activity is both the Context and the ParentalCheckInterface that receives the
        // answer.
        parentalCheckDialog = new ParentalCheckDialog(this, this);
        parentalCheckDialog.show();
    }

    @Override
    public void parentalCheckStatus(boolean verified) {
        // A false result changes nothing, so the area keeps the visibility the layout gave it.
        if (verified) {
            grownUpArea.setVisibility(View.VISIBLE);
            // Once the check passes, the retry button is not needed until a new instance asks
            // again.
            findViewById(R.id.grownUpCheckTVID).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.grownUpCheckTVID:
                parentalCheckDialog.show();
                break;
            case R.id.grownUpSettingsTVID:
                startActivity(new Intent(this, SettingsActivity.class));
                // Finishing here means Back from Settings does not land on the unlocked area.
                finish();
                break;
            case R.id.grownUpTimerTVID:
                // The timer entry opens the same SettingsActivity as the settings entry; the only
                // difference is the FROM_SCREEN extra.
                Intent timer = new Intent(this, SettingsActivity.class);
                timer.putExtra("FROM_SCREEN", "GrownUpActivity");
                startActivity(timer);
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle("Grown-ups");
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog window from outliving its activity,
        // which Android would otherwise report as a leaked window.
        parentalCheckDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_grown_up;
    }

    @Override
    public boolean isSettings() {
        return true;
    }

    @Override
    protected String getScreenName() {
        return "GrownUps";
    }
}
