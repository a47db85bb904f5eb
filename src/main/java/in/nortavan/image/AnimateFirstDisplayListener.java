/*
 * An image loader listener that fades an image in on the first successful load of its address into
 * an ImageView; later loads of that address show it without the fade.
 */
package in.nortavan.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Fades an image in the first time its address is shown.
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

    /**
     * Static and synchronized, so it is shared by every instance and safe to reach from any
     * thread; it grows with each new address.
     */
    private static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // add returns false for an address already seen, so only its first load animates.
        if (loadedImage != null && view instanceof ImageView && displayedImages.add(imageUri)) {
            // Fade lasts 500 ms.
            FadeInBitmapDisplayer.animate(view, 500);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }
}
