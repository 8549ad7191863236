package app.melronia.core;

import com.dalleren.melronia.entities.Canale;

/**
 * The channel's number (LCN) as text, "" when it has none.
 */
public class ChannelNumberFormatter {

    public static String format(Canale canale) {
        if (canale == null || canale.getLcn() <= 0)
            return "";
        return String.valueOf(canale.getLcn());
    }

    public static String formatLcn(Canale canale) {
        return format(canale);
    }
}
