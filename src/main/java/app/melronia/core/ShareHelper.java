package app.melronia.core;

import android.app.Activity;
import android.content.Intent;

import com.dalleren.melronia.entities.ProgrammaTV;

public class ShareHelper {

    /** Shares the programme's title, channel, day and times as text. */
    public static void shareProgramma(Activity activity, ProgrammaTV programma) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, programma.getTitolo());
        intent.putExtra(Intent.EXTRA_TEXT, programma.getTitolo() + " - " + programma.getData() + " "
                + programma.getOraInizio() + "-" + programma.getOraFine() + "\n" + RegionConfig.getStoreLink());
        activity.startActivity(Intent.createChooser(intent, RegionConfig.getAppName()));
    }
}
