package com.callalin.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NXDateUtil {

    public static final String DATE_FORMAT_YYYY_MM_DD = "yyyy.MM.dd";

    /**
     * timeString으로 부터 time을 diffHour 만큼 처리한다.
     *
     * @param timeString 시간(형식:timeFormetString참고)값
     * @param timeFormatString 시간의 형식
     * @param diffHour 더하고 싶은 시간(단위:시)
     * @return Date(timeString기준으로 diffHour시간 증가)
     */
    public static Date addHour(String timeString, String timeFormatString, int diffHour) {
        // Returns null if timeString does not match timeFormatString.
        Date resultTime = null;

        // The calendar uses the default time zone and the parser does too, so parsing and the hour
        // step share one zone.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(timeFormatString);
            Date orgTime = sdf.parse(timeString);
            cal.setTime(orgTime);
            cal.add(Calendar.HOUR_OF_DAY, diffHour);
            resultTime = cal.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return resultTime;
    }

    /**
     * timeString으로 부터 time을 diffHour 만큼 처리한다.
     *
     * @param timeString 시간(형식:timeFormetString참고)값
     * @param timeFormatString 시간의 형식
     * @param diffHour 더하고 싶은 시간(단위:시)
     * @return String(timeString기준으로 diffHour시간 증가)
     */
    public static String changeHour(final String timeString, final String timeFormatString,
            final int diffHour) {
        // The calendar and, when timeString is null, the formatter work in UTC. A non-null
        // timeString is parsed and formatted in the default zone.
        TimeZone utc = TimeZone.getTimeZone("UTC");
        String resultTimeString = "";
        Calendar calendar = Calendar.getInstance(utc);

        SimpleDateFormat sdf = new SimpleDateFormat(timeFormatString);
        String orgTime = timeString;
        // With no input time, the current UTC time is formatted in the given pattern and then
        // parsed back, so the output keeps only that pattern's precision.
        if(NXStringUtil.isNull(timeString)){
            sdf.setTimeZone(utc);
            orgTime = sdf.format(calendar.getTime());
        }

        try {
            calendar.setTime(sdf.parse(orgTime));
            calendar.add(Calendar.HOUR_OF_DAY, diffHour);

            // Returns "" when parsing fails. For example, "10:00" in pattern "HH:mm" with diffHour
            // 3 gives "13:00".
            resultTimeString = sdf.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return resultTimeString;
    }

    /**
     * 원하는 포멧으로 날짜를 리턴한다.
     *
     * @param dateString 날짜 String
     * @param formatterFrom 날짜 String의 포멧
     * @param formatterTo 리턴할 날짜의 포멧
     * @return formatterTo 날짜 String
     */
    public static String formattedDate(String dateString, String formatterFrom,
            String formatterTo) {
        SimpleDateFormat from = new SimpleDateFormat(formatterFrom);
        SimpleDateFormat to = new SimpleDateFormat(formatterTo);

        Date date;
        try {
            // Input that cannot be parsed is replaced by the current time, so the caller cannot
            // tell a bad input from "now".
            date = from.parse(dateString);
        } catch (ParseException e) {
            date = new Date();
        }
        return to.format(date);
    }

    /**
     * Date객체를 get
     * 
     * @param date
     * @param formatterTo
     * 
     * @return String formatterTo 날짜 String
     */
    public static String formattedDate(Date date, String formatterTo) {
        // A null date or a format that isNull rejects gives "" instead of an exception.
        if (date == null || NXStringUtil.isNull(formatterTo)) {
            return "";
        }
        SimpleDateFormat to = new SimpleDateFormat(formatterTo);
        return to.format(date);
    }

    /**
     * Locale 정보를 포함해서 Date객체를 get
     * 
     * @param date
     * @param formatterTo
     * @param locale
     * 
     * @return String formatterTo 날짜 String
     */
    public static String formattedDate(Date date, String formatterTo, Locale locale) {
        if (date == null || NXStringUtil.isNull(formatterTo)) {
            return "";
        }
        SimpleDateFormat to = new SimpleDateFormat(formatterTo, locale);
        return to.format(date);
    }

    /**
     * 원하는 포멧으로 날짜를 리턴한다.
     *
     * @param dateString 날짜 String
     * @param formatterFrom 날짜 String의 포멧
     * @param formatterTo 리턴할 날짜의 포멧
     * @param locale 날짜형식의 지역포멧
     * @return formatterTo 날짜 String
     */
    public static String formattedDate(String dateString, String formatterFrom,
            String formatterTo, Locale locale) {
        // Only the output uses the given locale; the input is parsed with the default locale.
        SimpleDateFormat from = new SimpleDateFormat(formatterFrom);
        SimpleDateFormat to = new SimpleDateFormat(formatterTo, locale);

        Date date;
        try {
            date = from.parse(dateString);
        } catch (ParseException e) {
            date = new Date();
        }
        return to.format(date);
    }

    /**
     * 원하는 포멧으로 시간을 리턴한다.
     *
     * @param millis 
     * @param formatterTo 리턴할 시간의 포멧
     * 
     * @return String 파라미터의 길이만큼의 formatterTo 형식 시간 String
     */
    public static String formattedMillisTime(long millis, String formatterTo) {
        // Negative millis give "". An invalid pattern also gives "" through the catch below.
        if (millis < 0) {
            return "";
        }

        String timeString = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(formatterTo);
            // Millis are read as epoch time in the default zone. For example, 90000 with "mm:ss"
            // gives "01:30" only when the zone offset has no minute part.
            timeString = sdf.format(millis);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return timeString;
    }

    /**
     * 원하는 포멧으로 시간을 리턴한다.
     *
     * @param millis
     * @param formatterTo 리턴할 시간의 포멧
     * 
     * @return String 파라미터의 길이만큼의 formatterTo 형식 시간 String
     */
    public static String formattedMillisTime(long millis, String formatterTo, String timeZone) {
        if (millis < 0) {
            return "";
        }

        String timeString = "";
        try {
            // An unknown zone ID falls back to GMT, following TimeZone.getTimeZone.
            TimeZone tz = TimeZone.getTimeZone(timeZone);
            SimpleDateFormat sdf = new SimpleDateFormat(formatterTo);
            sdf.setTimeZone(tz);
            timeString = sdf.format(millis);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return timeString;
    }

    /**
     * format 형태로 문자열 형식의 현재 시간을 리턴한다.
     *
     * @param formatterTo 리턴할 날짜의 포멧
     * @return 현재 날짜 string
     */
    public static String getCurrentTimeFormat(String formatterTo) {
        long now = System.currentTimeMillis();
        Date mDate = new Date(now);

        SimpleDateFormat simpleDate = new SimpleDateFormat(formatterTo);
        String timeString = simpleDate.format(mDate);

        return timeString;
    }

    /**
     * 현재 시간을 timeZone 기준으로 format 형태의 문자열로 형식화
     *
     * @param formatterTo 리턴할 날짜의 포멧
     * @param timeZone 적용할 TimeZone ID
     * @return String 현재 시간을 format에 맞게 변환
     */
    public static String getCurrentTimeWithTimeZoneFormat(final String formatterTo,
            final String timeZone) {
        Date date = new Date();
        TimeZone tz = TimeZone.getTimeZone(timeZone);

        SimpleDateFormat simpleDate = new SimpleDateFormat(formatterTo);
        simpleDate.setTimeZone(tz);
        String timeString = simpleDate.format(date);

        return timeString;
    }

    /**
     * 접속 사용자의 단말의 TimeZone offset을 시간 단위 string으로 return한다.
     *
     * @return 접속단말의 TimeZone offset
     */
    public static String getCurrentTimeZoneOffset() {
        // Uses the raw offset, so daylight saving is ignored. Integer division drops partial
        // hours: +5:30 gives "5".
        return String.valueOf(TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000));
    }

    /**
     * format 형태로 문자열 형식화된 오늘 날짜를 가져오기
     *
     * @param formatterTo 리턴할 날짜의 포멧
     * @return String 현재 날짜 string
     */
    public static String getTodayDateString(String formatterTo) {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();

        SimpleDateFormat simpleDate = new SimpleDateFormat(formatterTo);
        String dateString = simpleDate.format(date);

        return dateString;
    }
}
