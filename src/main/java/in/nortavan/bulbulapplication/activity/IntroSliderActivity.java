/*
 * Shows a ViewPager of IntroFragment slides, built from two parallel resource arrays. A page
 * listener changes the Next label to "Start" on the last slide. Next moves forward one page until
 * the last slide. Next on the last slide, or Skip at any time, opens DashboardActivity and
 * finishes this screen.
 */
package in.nortavan.bulbulapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.fragments.IntroFragment;

/**
 * First-launch slides shown after the intro video: one IntroFragment per section of the app.
 * Skip, or Next on the last slide, opens the dashboard, which records that the app has been
 * launched.
 */
public class IntroSliderActivity extends BaseActivity {
    /**
     * SLIDE_TEXTS and SLIDE_ICONS are read at the same index, so they must stay the same length.
     * SLIDE_TEXTS alone sets the page count.
     */
    private static final int[] SLIDE_TEXTS = {R.string.intro_slide_learning, R.string.intro_slide_books,
            R.string.intro_slide_kids_tv};
    private static final int[] SLIDE_ICONS = {R.drawable.intro_slide_learning, R.drawable.intro_slide_books,
            R.drawable.intro_slide_kids_tv};
    private ViewPager viewPager;
    private TextView nextTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_slider);
        viewPager = (ViewPager) findViewById(R.id.introViewPager);
        nextTV = (TextView) findViewById(R.id.introNextTVID);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only for positions 0 to getCount()-1, so the
                // index is always inside both arrays.
                return IntroFragment.newInstance(getString(SLIDE_TEXTS[position]), SLIDE_ICONS[position]);
            }

            @Override
            public int getCount() {
                return SLIDE_TEXTS.length;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three slides, only position 2 shows "Start"; swiping back to 0 or 1
                // restores "Next".
                nextTV.setText(position == SLIDE_TEXTS.length - 1 ? "Start" : "Next");
            }
        });
        nextTV.setOnClickListener(this);
        findViewById(R.id.introSkipTVID).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Example with three slides: Next on page 0 goes to 1, and on 1 goes to 2. On page 2 the
        // condition fails and control falls to the else branch.
        if (view.getId() == R.id.introNextTVID && viewPager.getCurrentItem() < SLIDE_TEXTS.length - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        } else if (view.getId() == R.id.introNextTVID || view.getId() == R.id.introSkipTVID) {
            startActivity(new Intent(this, DashboardActivity.class));
            finish();
        }
    }
}
