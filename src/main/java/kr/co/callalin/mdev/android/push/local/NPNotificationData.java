package kr.co.callalin.mdev.android.push.local;

/**
 * One local push as the game schedules it: its id, texts and meta, and when it fires. pushType 0
 * means at the given date and time (month 1 to 12), 1 after the given span from now, 2 in five
 * seconds. A cancelled push keeps its record with time null.
 */
public class NPNotificationData {
    public int notificationID;
    public String title;
    public String message;
    public String meta;
    public int pushType;
    public Time time;

    public static class Time {
        public int year;
        public int month;
        public int day;
        public int hour;
        public int minute;
        public int sec;
    }
}
