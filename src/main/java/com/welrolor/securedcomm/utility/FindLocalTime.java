/*
 * Turns a "dd MMM yyyy HH:mm:ss" date string into display text by shifting it by the device's zone
 * offset. showResult and showResult1 run the same three steps in a fixed order: fetch the current
 * instant, derive the offset from it, then parse the given date. Each step leaves its result in a
 * field that the next step reads. The two methods differ only in output pattern, and the helpers
 * are public, so a caller using them directly must keep that order.
 */
package com.welrolor.securedcomm.utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class FindLocalTime {

    private Calendar calendar;
    private DateFormat zoneFormat;
    private long timeInMilliseconds;
    private Long currentLocalTime;
    private Long currenTime;

    private String localTime;
    private String givenDateString;
    private long hourOffsetMillis;
    private long gmtOffset;
    private String time;





    public String showResult1(String date) {

        givenDateString=date;
        getSystemTimeInMilli();
        getGMT();
        setGivenTimeInMilli();

        // The formatted zone always starts with a sign, which chooses whether the absolute offset
        // is added or subtracted.
        if (localTime.charAt(0) == '+')
            currenTime = timeInMilliseconds+gmtOffset;
        else if (localTime.charAt(0) == '-')
            currenTime = timeInMilliseconds-gmtOffset;

        // 12-hour output with AM/PM marker, for example "Mar 05 07:30 PM".
        time = getDate(currenTime, "MMM dd hh:mm aa");

        return time;
    }

    public String showResult(String date) {

        givenDateString=date;
        getSystemTimeInMilli();
        getGMT();
        setGivenTimeInMilli();

        if (localTime.charAt(0) == '+')
            currenTime = timeInMilliseconds+gmtOffset;
        else if (localTime.charAt(0) == '-')
            currenTime = timeInMilliseconds-gmtOffset;

        // 24-hour output with day first and milliseconds.
        time = getDate(currenTime, "dd/MM/yyyy HH:mm:ss.SSS");

        return time;
    }

    public void getSystemTimeInMilli() {

        // get current UTC time in calculation milli second.
        calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        currentLocalTime = calendar.getTimeInMillis();

    }

    public void getGMT() {

        //Get GMT
        zoneFormat = new SimpleDateFormat("Z");

        // The offset is that of the default zone at the current instant, not at the given date.
        // For example, India gives "+0530", and Long.parseLong reads that as 530.
        localTime = zoneFormat.format(currentLocalTime);
        gmtOffset = Long.parseLong(localTime);
        gmtOffset = Math.abs(gmtOffset);
        gmtOffset = convertGmtInMilli(gmtOffset);

    }

    public void setGivenTimeInMilli(){

        //parse given date to millisecond.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
        try {
            // The date is parsed in the device's default zone. A date that does not
            // parse is rejected with an IllegalArgumentException.
            timeInMilliseconds = sdf.parse(givenDateString).getTime();
        } catch (Exception e1) {
            throw new IllegalArgumentException("Unparseable date: " + givenDateString, e1);
        }

    }

    /**
     * Formats in the device's default zone, because SimpleDateFormat uses it unless told
     * otherwise.
     */
    public static String getDate(long time, String dateFormat) {
        SimpleDateFormat df = new SimpleDateFormat(dateFormat);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        return df.format(cal.getTime());

    }

    /**
     * Takes an offset in hhmm form. For 530: hours (530/100)*100 = 500, times 36,000 gives
     * 18,000,000 ms (5 h). Minutes (530-500)*60,000 gives 1,800,000 ms. The total is 19,800,000
     * ms.
     */
    private long convertGmtInMilli(long gmtTime){

        hourOffsetMillis = (gmtTime / 100) * 100;
        hourOffsetMillis = hourOffsetMillis * 10 * 60 * 60;
        long minOffsetMillis = (gmtTime - (gmtTime / 100) * 100) * 60 * 1000;
        long  totalGMT=hourOffsetMillis+minOffsetMillis;
        return  totalGMT;

    }

}
