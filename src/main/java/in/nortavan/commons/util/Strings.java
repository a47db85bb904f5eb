package in.nortavan.commons.util;

import java.util.List;

/**
 * String helpers of the ORM.
 */
public class Strings {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Joins the ids with commas, e.g. "1,2,3".
     */
    public static String toCSV(List<Long> ids) {
        String[] values = new String[ids.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(ids.get(i));
        }
        return Collections.getCommaSeperatedStringFromArray(values);
    }
}
