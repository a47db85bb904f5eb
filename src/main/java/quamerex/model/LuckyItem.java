/*
 * Plain data holder with public, unvalidated fields and no behaviour.
 */
package quamerex.model;

public class LuckyItem {
    public String text;
    public int color;
    public String type;
    public int icon;
}
