/*
 * Names the integers zero, one and two as public constants.
 */
package quamerex.helper;

public class Numeric {
    public static final int ZERO = 0;
    public static final int ONE = 1;
    public static final int TWO = 2;
}
