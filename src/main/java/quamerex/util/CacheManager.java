/*
 * Declares an empty class with no fields or methods.
 */
package quamerex.util;

public class CacheManager {
}
