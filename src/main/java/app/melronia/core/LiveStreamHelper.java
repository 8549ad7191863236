/*
 * Starts BrowserDirettaActivity with the given url and the localized live title as its extras.
 */
package app.melronia.core;

import android.app.Activity;
import android.content.Intent;

import com.dalleren.melronia.BrowserDirettaActivity;
import com.dalleren.melronia.fr.R;

public class LiveStreamHelper {

    /** Opens the channel's live page in BrowserDirettaActivity. */
    public static void openStream(Activity activity, String url) {
        Intent intent = new Intent(activity, BrowserDirettaActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("titolo", activity.getString(R.string.diretta));
        activity.startActivity(intent);
    }
}
