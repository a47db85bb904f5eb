package in.nortavan.bulbulapplication.utils;

/**
 * Time and progress conversions of the video player.
 */
public class Utilities {

    /**
     * Milliseconds as "[h:]mm:ss", e.g. 65000 gives "01:05".
     */
    public static String milliSecondsToTimer(long milliseconds) {
        long seconds = milliseconds / 1000;
        long hours = seconds / 3600;
        String time = String.format(java.util.Locale.US, "%02d:%02d", (seconds % 3600) / 60, seconds % 60);
        return hours > 0 ? hours + ":" + time : time;
    }

    /**
     * The position as a percentage (0-100) of the duration.
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        return totalDuration <= 0 ? 0 : (int) (currentDuration * 100 / totalDuration);
    }

    /**
     * The position in milliseconds of a progress percentage.
     */
    public static int progressToTimer(int progress, int totalDuration) {
        return (int) ((long) progress * totalDuration / 100);
    }
}
