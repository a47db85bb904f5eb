package in.nortavan.widgets;

/**
 * Shows a loaded image cut to a circle (Universal Image Loader's displayer).
 */
public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {
}
