/*
 * Loads channel logos through a disk cache. load shows a cached PNG at once, or else requests the
 * logo from the guide service on the shared Volley queue, writes it into the cache folder and then
 * shows it. Day and night logos sit in separate folders chosen once per instance, so an instance
 * reads and writes only one mode. loadInto scales a logo to a square icon, and clearCache empties
 * this instance's folder.
 */
package app.melronia.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.guide.ui.SubscriptionManager;
import config.AppConfig;

/**
 * Channel logos from the guide service, kept in a cache folder per day and night mode.
 */
public class ChannelLogoLoader {

    private final Context context;
    private final boolean nightMode;
    private final File cacheDir;

    public ChannelLogoLoader(Context context, boolean nightMode) {
        // The application context is kept, so the loader holds no activity while requests are
        // pending.
        this.context = context.getApplicationContext();
        this.nightMode = nightMode;
        cacheDir = new File(context.getCacheDir(), nightMode ? "loghi_notte" : "loghi_giorno");
    }

    /**
     * One PNG per channel id; channel 12 is stored as "12.png".
     */
    private File logoFile(int idCanale) {
        return new File(cacheDir, idCanale + ".png");
    }

    /** The cached logo, null when it has not been fetched yet. */
    public Bitmap getLogoFor(int idCanale) {
        File file = logoFile(idCanale);
        // decodeFile gives null for a file it cannot decode, which load treats like a missing
        // logo.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public void load(final ImageView imageView, final int idCanale) {
        Bitmap cached = getLogoFor(idCanale);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // notte is 1 or 0, matching the folder this instance writes into.
        String url = AppConfig.serverUrl + "/logo?id=" + idCanale + "&notte=" + (nightMode ? 1 : 0);
        // Max width and height of 0 make Volley return the image at full size.
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap logo) {
                // The folder is created on the first fetched logo. A failed write is only logged
                // and the logo is shown anyway, so a later load requests it again.
                cacheDir.mkdirs();
                try (FileOutputStream out = new FileOutputStream(logoFile(idCanale))) {
                    logo.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    Log.e("ChannelLogoLoader", "logo not cached", e);
                }
                imageView.setImageBitmap(logo);
            }
        }, 0, 0, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ChannelLogoLoader", "no logo for " + idCanale + ": " + error);
            }
        });
        // Queued with the tag "logo" on the app-wide queue.
        SubscriptionManager.getInstance(context).addToRequestQueue(request, "logo");
    }

    public void loadLogo(ImageView imageView, int idCanale) {
        load(imageView, idCanale);
    }

    /** The logo as an icon of sizeDp square, null without a logo. */
    public static Drawable loadInto(Context context, Bitmap logo, int sizeDp) {
        if (logo == null)
            return null;
        // dp to pixels, rounded to nearest: 25 dp at density 1.5 is 37.5, plus 0.5 is 38.0, giving
        // 38.
        int px = (int) (sizeDp * context.getResources().getDisplayMetrics().density + 0.5f);
        // Scaled with filtering to a square of px by px, so a logo that is not square is
        // stretched.
        return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(logo, px, px, true));
    }

    public void clearCache() {
        // listFiles gives null when the folder does not exist yet, such as before any logo was
        // cached.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files)
                file.delete();
        }
    }
}
