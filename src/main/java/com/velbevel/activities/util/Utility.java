/*
 * Keeps process-wide screen-size flags and dimensions in static fields that callers set, and
 * offers a helper that returns a copy of a bitmap framed by a solid border.
 */
package com.velbevel.activities.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Utility {
    /**
     * Static and unsynchronized; the fields read false and 0 until some caller assigns them.
     */
    public static boolean sIsTablet, sIsSmall, sIsNormal, sIsLarge, sIsExtraLarge;
    private static int screenWidth;
    private static int screenHeight;

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static void setScreenHeight(int screenHeight) {
        Utility.screenHeight = screenHeight;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static void setScreenWidth(int screenWidth) {
        Utility.screenWidth = screenWidth;
    }

    public static Bitmap addBorderToBitmap(Bitmap src, int borderWidth, int borderColor) {
        // The result grows by borderWidth on every side, so a 100x80 source with width 4 becomes
        // 108x88.
        final Bitmap dest = Bitmap.createBitmap(src.getWidth() + borderWidth * 2, src.getHeight() + borderWidth * 2,
                Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(dest);

        final Paint p = new Paint();
        p.setColor(borderColor);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(borderWidth);
        p.setAntiAlias(true);

        // A stroke is centred on its rectangle, so insetting by half the width keeps it inside the
        // bitmap: with width 4 the rectangle runs from 2 to 106 and the stroke covers 0 to 108.
        // Integer division makes odd widths lose a pixel.
        final Rect boundingRect = new Rect(borderWidth / 2, borderWidth / 2, canvas.getWidth() - borderWidth / 2,
                canvas.getHeight() - borderWidth / 2);
        canvas.drawRect(boundingRect, p);
        canvas.drawBitmap(src, borderWidth, borderWidth, null);
        // The source is recycled, so callers must not use it after this call.
        src.recycle();

        return dest;
    }
}
