/*
 * Opens a Google France search for the programme's title in the in-app browser, with the title
 * encoded into the query and passed as the page title.
 */
package app.melronia.core;

import android.app.Activity;
import android.net.Uri;

import com.dalleren.melronia.entities.ProgrammaTV;

public class GoogleSearchHelper {

    public static void search(Activity activity, ProgrammaTV programma) {
        MyMoviesHelper.openInBrowser(activity, "https://www.google.fr/search?q="
                + Uri.encode(programma.getTitolo()), programma.getTitolo());
    }
}
