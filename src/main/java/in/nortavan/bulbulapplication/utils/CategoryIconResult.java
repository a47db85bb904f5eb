/*
 * Holds a category's name and its icon string, both read-only through getters.
 */
package in.nortavan.bulbulapplication.utils;

/**
 * A category with its icon.
 */
public class CategoryIconResult {

    private String name;
    private String icon;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
