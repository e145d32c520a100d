package com.pelnerix.clipboard.organizer.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtils {

    /**
     * The time from date, in the "yyyy-MM-dd HH:mm:ss" form that the app saves, to now, in its
     * largest whole unit: "3 days ago", "1 hour ago", "just now".
     */
    public static String printDifference(String date, Date now) {
        Date start;
        try {
            start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
        } catch (ParseException e) {
            return date;
        }
        long seconds = (now.getTime() - start.getTime()) / 1000;
        long[] sizes = {86400, 3600, 60, 1};
        String[] units = {"day", "hour", "minute", "second"};
        for (int i = 0; i < sizes.length; i++) {
            long count = seconds / sizes[i];
            if (count > 0) {
                return count + " " + units[i] + (count == 1 ? "" : "s") + " ago";
            }
        }
        return "just now";
    }
}
