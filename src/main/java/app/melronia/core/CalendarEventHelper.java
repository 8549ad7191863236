/*
 * Opens the calendar's new-event screen for a programme. Begin and end come from its start date
 * and time and its end date and time, and its title and description are passed along.
 */
package app.melronia.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.CalendarContract;
import android.util.Log;

import com.dalleren.melronia.entities.ProgrammaTV;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class CalendarEventHelper {

    /** Opens the calendar's new event with the programme's title, begin and end. */
    public static void addProgramma(Activity activity, ProgrammaTV programma) {
        // Date and time are joined with one space to match this pattern and are read in the
        // device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        try {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                    format.parse(programma.getData() + " " + programma.getOraInizio()).getTime());
            // The end uses its own date, so a programme that runs past midnight ends on the
            // following day.
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
                    format.parse(programma.getDataFine() + " " + programma.getOraFine()).getTime());
        } catch (ParseException e) {
            Log.e("CalendarEventHelper", "no times for " + programma.getTitolo());
            return;
        }
        intent.putExtra(CalendarContract.Events.TITLE, programma.getTitolo());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, programma.getDescrizione());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("CalendarEventHelper", "no calendar app");
        }
    }
}
