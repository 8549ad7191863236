package com.dalleren.melronia.biz;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import model.ProgressInfo;

/**
 * Time rules of the guide: how far a programme has aired, and how its date is written.
 */
public class GuideTimeUtils {

    /** Minutes elapsed of the minutes in all while now is within [start, end), else null. */
    public static ProgressInfo getProgressInfo(Date start, Date end, Date now) {
        if (now.before(start) || !now.before(end))
            return null;
        return new ProgressInfo((int) ((end.getTime() - start.getTime()) / 60000),
                (int) ((now.getTime() - start.getTime()) / 60000));
    }

    public static ProgressInfo getProgress(Date start, Date end, Date now) {
        return getProgressInfo(start, end, now);
    }

    /** For example "mer. 16 déc.". */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("EEE d MMM", Locale.FRENCH).format(date);
    }

    /** For example "mercredi 16 décembre". */
    public static String formatDay(Date date) {
        return new SimpleDateFormat("EEEE d MMMM", Locale.FRENCH).format(date);
    }
}
