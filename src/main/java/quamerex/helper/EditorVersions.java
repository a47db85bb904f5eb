/*
 * Defines two editor version strings as shared public constants.
 */
package quamerex.helper;

public class EditorVersions {
    public static final String VERSION_1 = "1.0.0";
    public static final String VERSION_2 = "2.0.0";
}
