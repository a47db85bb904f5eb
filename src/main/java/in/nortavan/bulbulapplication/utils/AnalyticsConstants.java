package in.nortavan.bulbulapplication.utils;

/**
 * Analytics names shared by the screens.
 */
public interface AnalyticsConstants {
}
