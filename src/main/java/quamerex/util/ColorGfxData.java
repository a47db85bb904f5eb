/*
 * Plain holder for a coloring session's selected color, fill and erase flags, image id, paint and
 * bitmap.
 */
package quamerex.util;

import android.graphics.Bitmap;
import android.graphics.Paint;

public class ColorGfxData {
	public int selectedColor;
	public boolean isFillModeEnabled = false;
    public boolean isEraseModeEnabled = false;
	
	public int currentImageId;
	public Paint paint;
	public Bitmap bitmap;
	
}
