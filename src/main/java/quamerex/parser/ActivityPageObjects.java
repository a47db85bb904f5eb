/*
 * Declares an empty class in the parser package, with no members.
 */
package quamerex.parser;

public class ActivityPageObjects {
}
