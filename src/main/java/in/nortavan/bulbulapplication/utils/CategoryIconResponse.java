/*
 * Carries an error code and the categories as nested lists, each inner list being one group of
 * CategoryIconResult.
 */
package in.nortavan.bulbulapplication.utils;

import java.util.List;

/**
 * The categories with their icons, in groups.
 */
public class CategoryIconResponse {

    private int errorCode;
    private List<List<CategoryIconResult>> result;

    public int getErrorCode() {
        return errorCode;
    }

    public List<List<CategoryIconResult>> getResult() {
        return result;
    }
}
