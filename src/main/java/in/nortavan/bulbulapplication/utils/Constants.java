package in.nortavan.bulbulapplication.utils;

import in.nortavan.bulbulapplication.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Fixed values of the app.
 */
public class Constants {

    /**
     * The logo and watermark the login screens show: the app's own logo.
     */
    public static String tempLogoUrl = "drawable://" + R.drawable.logo_bulbul_kidstv;
    public static String tempWaterMarkUrl = "drawable://" + R.drawable.logo_bulbul_kidstv;

    /**
     * Header picture of a book category, by lower-case category name; a category not listed
     * shows the default header.
     */
    public static Map<String, Integer> InteractionBooksHeaders = new HashMap<String, Integer>();
}
