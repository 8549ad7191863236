/*
 * Starts BrowserActivity with a url and a title as extras. It is used directly to open a
 * programme's MyMovies link and, through the package-private openInBrowser, by the search helpers.
 */
package app.melronia.core;

import android.app.Activity;
import android.content.Intent;

import com.dalleren.melronia.BrowserActivity;
import com.dalleren.melronia.entities.ProgrammaTV;

public class MyMoviesHelper {

    public static void openMyMovies(Activity activity, ProgrammaTV programma) {
        openInBrowser(activity, programma.getLinkMymovies(), programma.getTitolo());
    }

    /** Opens the page in BrowserActivity, with the title shown once it has loaded. */
    static void openInBrowser(Activity activity, String url, String titolo) {
        // The activity reads the page from "url" and its title from "titolo".
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("titolo", titolo);
        activity.startActivity(intent);
    }
}
