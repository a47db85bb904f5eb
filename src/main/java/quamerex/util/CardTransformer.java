/*
 * Gives ViewPager pages a stacked-card look: pages at or right of center shrink, fade and slide
 * back as position grows.
 */
package quamerex.util;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CardTransformer implements ViewPager.PageTransformer {
    private final float scalingStart;

    public CardTransformer(float s) {
        scalingStart = 1f - s;
    }

    @Override
    public void transformPage(View view, float position) {
        // Pages left of center keep whatever values were last applied to them.
        if (position >= 0) {
            final int width = view.getWidth();

            // With s=0.8, scalingStart is 0.2, so position 1 gives scale 0.8, alpha 0 and
            // translation -width.
            final float scalefactor = 1 - scalingStart * position;
            final float alpha = 1 - position;

            view.setAlpha(alpha);
            view.setScaleX(scalefactor);
            view.setScaleY(scalefactor);
            view.setTranslationX((alpha) * width - width);
        }
    }
}
