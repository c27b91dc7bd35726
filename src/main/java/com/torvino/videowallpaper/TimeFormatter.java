package com.torvino.videowallpaper;

import java.util.Locale;

/** Formats times given in milliseconds for the trimmer bar labels */
public class TimeFormatter
{

    /** Returns the time as minutes and seconds, e.g. 65000 as 01:05 */
    public static String format(long millis)
    {
        // Drops partial seconds, so 3783 shows as 00:03; minutes never become hours.
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

}
