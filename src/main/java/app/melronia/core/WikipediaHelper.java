package app.melronia.core;

import android.app.Activity;
import android.net.Uri;

import com.dalleren.melronia.entities.ProgrammaTV;

public class WikipediaHelper {

    public static void openWikipedia(Activity activity, ProgrammaTV programma) {
        MyMoviesHelper.openInBrowser(activity, "https://fr.m.wikipedia.org/w/index.php?search="
                + Uri.encode(programma.getTitolo()), programma.getTitolo());
    }
}
