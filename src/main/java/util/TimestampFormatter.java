package util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimestampFormatter {

    private final long time;

    public TimestampFormatter(long time) {
        this.time = time;
    }

    public String format(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }
}
