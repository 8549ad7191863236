/*
 * Opens an IMDb search for the programme's title in the in-app browser, with the title encoded
 * into the query and passed as the page title.
 */
package app.melronia.core;

import android.app.Activity;
import android.net.Uri;

import com.dalleren.melronia.entities.ProgrammaTV;

public class ImdbHelper {

    public static void openImdb(Activity activity, ProgrammaTV programma) {
        MyMoviesHelper.openInBrowser(activity, "https://m.imdb.com/find?q="
                + Uri.encode(programma.getTitolo()), programma.getTitolo());
    }
}
