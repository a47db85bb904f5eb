/*
 * Schedules and cancels broadcasts to a caller-given receiver class through AlarmManager:
 * one-shot, at a fixed interval, or roughly once a day. Each scheduling method builds the same
 * kind of broadcast PendingIntent from the receiver class and request code. It then cancels any
 * alarm already held by that pair before setting the new one, so one receiver and code pair holds
 * at most one alarm. The object keeps no state of its own; getInstance lazily creates one instance
 * and returns it on every call.
 */
package in.nortavan.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class NortavanAlarm {

    private static NortavanAlarm alarm;
    /**
     * Extra key under which the scheduling methods store the request code, so the receiver can
     * tell which alarm fired.
     */
    public static String REQUEST_CODE = "REQUEST_CODE";
    private NortavanAlarm(){
    }

    public static NortavanAlarm getInstance(){
        if(alarm == null)
            alarm = new NortavanAlarm();

        return alarm;
    }


    /**
     * No extra is attached here, yet this still cancels alarms set by the other methods, because
     * PendingIntent matching ignores Intent extras and compares the receiver component and request
     * code.
     */
    public void cancelAlarm(Context context, int requestCode, Class<?> receiver) {
        Intent intent = new Intent(context, receiver);
        PendingIntent senderPendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(senderPendingIntent);
    }

    /**
     * With ELAPSED_REALTIME_WAKEUP, milliSeconds counts from device boot
     * (SystemClock.elapsedRealtime), not wall-clock time, so passing System.currentTimeMillis()
     * here puts the first trigger far in the future.
     */
    public void setRepeatingAlarm(Context context, int requestCode, Class<?> receiver, long milliSeconds, long intervalMillis) {
        Intent intent = new Intent(context, receiver);
        intent.putExtra(REQUEST_CODE, requestCode);
        PendingIntent senderPendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(senderPendingIntent);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, milliSeconds, intervalMillis, senderPendingIntent);
    }

    public void setRepeatAlarmOnceaDay(Context context, int requestCode, Class< ?> receiver, int hours, int minute) {
        Intent intent = new Intent(context, receiver);
        intent.putExtra(REQUEST_CODE, requestCode);
        PendingIntent senderPendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(senderPendingIntent);

        // Only the hour (0-23) and minute are replaced. Today's date and the current seconds stay,
        // and a time already past today is moved to the same time tomorrow.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE,minute);
        // Example: at 14:30:45, hours 9 and minute 0 give 09:00:45 today, which has passed, so the
        // first trigger becomes 09:00:45 tomorrow; because of <=, a time equal to now also rolls
        // over.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis())
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        // Inexact repeating lets the system shift each daily delivery to batch it with other
        // alarms, so the receiver cannot count on an exact minute.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, senderPendingIntent);
    }

    public void setOneTimeAlarm(Context context, int requestCode, Class<?> receiver, long milliSeconds) {
        Intent intent = new Intent(context, receiver);
        intent.putExtra(REQUEST_CODE, requestCode);
        PendingIntent senderPendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(senderPendingIntent);
        // Unlike setRepeatingAlarm, milliSeconds here is a wall-clock epoch time because the
        // RTC_WAKEUP clock is used.
        alarmManager.set(AlarmManager.RTC_WAKEUP, milliSeconds, senderPendingIntent);
    }
}
