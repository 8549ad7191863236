/*
 * About screen. onCreate shows the app name and version and wires four buttons: share the app,
 * open the developer's other apps, email support and rate the app. It then hides controls
 * according to AppConfig.storeType and the device language. The developer and rate listeners read
 * the same storeType to choose a store-specific URI. In beta builds a debug line shows the last
 * known location, its reverse-geocoded locality and the fix time. The Facebook image button,
 * hidden here, has a touch listener that tints it while pressed and opens the page on release. The
 * button and link actions are reported through AppLogger.
 */
package com.dalleren.melronia;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dalleren.melronia.fr.R;

import config.AppConfig;
import app.melronia.core.AppLogger;
import app.melronia.core.ErrorHandler;
import core.LocationHelper;
import app.melronia.core.RegionConfig;
import core.TemplateBuilder;
import util.TimestampFormatter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class InfoActivity extends AppCompatActivity {

    /**
     * Filled from the package info in onCreate and later read by the contact listener; it stays
     * empty if the lookup fails.
     */
    String versionName = "";

    ActionBar actionBar;

    private View.OnClickListener shareListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The text is the localized share template with app_name filled in, followed by a
            // space, the store link and a newline.
            sendIntent.putExtra(
                    Intent.EXTRA_TEXT, TemplateBuilder.template(AppController.getAppContext().getString(R.string.condividi_text)).put("app_name", RegionConfig.getAppName()).build() + " " + RegionConfig.getStoreLink() + "\n");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "App " + RegionConfig.getAppName());
            sendIntent.setType("text/plain");
            // createChooser always shows a picker instead of a remembered default app, titled with
            // the app name.
            startActivity(Intent.createChooser(sendIntent, RegionConfig.getAppName()));
            AppLogger.logShare("share_app", "share_melronia");
        }
    };

    private View.OnClickListener developerListener = new View.OnClickListener() {
        public void onClick(View v) {

            // Types 1 and 6 try a market: search URI first; only type 1 falls back to the web
            // store search when no app handles it, so for type 6 the failure is silently dropped.
            if (AppConfig.storeType == 1 || AppConfig.storeType == 6) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Developer")));
                } catch (ActivityNotFoundException ane) {
                    if (AppConfig.storeType == 1)
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Example+Developer")));
                }

            } else {

                // Other store types open a web page, started only when some activity resolves it,
                // so no ActivityNotFoundException can arise.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("http://www.developer.example/b/android-apps.php"));
                if (browserIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(browserIntent);
                }
            }

            // Logged whether or not anything was opened.
            AppLogger.logEvent("link_altre_app", "Link Altre App");
        }
    };

    private View.OnClickListener contactListener = new View.OnClickListener() {
        public void onClick(View v) {

            Intent sendIntent = new Intent(Intent.ACTION_SEND);

            // The message/rfc822 type limits the chooser to apps that handle email.
            sendIntent.setType("message/rfc822");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{RegionConfig.getSupportEmail()});

            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            // The body starts with three empty lines for the user's text, then a signature made of
            // the app name, "FR", "Android" and versionName.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n" + RegionConfig.getAppName() + " " + "fr".toUpperCase() + " Android " + versionName);

            try {
                startActivity(Intent.createChooser(sendIntent, getString(R.string.invia_email)));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(InfoActivity.this, getString(R.string.nessun_client_email),
                        Toast.LENGTH_SHORT).show();
            }

            AppLogger.logEvent("link_contattaci", "Link Contattaci");

        }
    };

    /**
     * Linear scan over all installed packages; it returns false when the name or the package list
     * is null.
     */
    private boolean isPackageInstalled(String packagename) {
        List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
        if (packs != null && packagename != null) {
            for (PackageInfo p : packs) {
                if (packagename.equals(p.packageName))
                    return true;
            }
        }
        return false;
    }

    private View.OnClickListener rateListener = new View.OnClickListener() {
        public void onClick(View v) {

            Intent intentvoti = new Intent(Intent.ACTION_VIEW);

            // the rating page depends on the store the build targets
            switch (AppConfig.storeType) {
                case 1:
                    intentvoti.setData(Uri.parse("market://details?id=" + getPackageName()));
                    break;
                // Types 7, 8 and 9 set no URI; onCreate also hides their rate button.
                case 7:
                    break;
                case 8:
                    break;
                case 9:
                    break;
                case 6:
                    intentvoti.setData(Uri.parse("market://details?id=" + getPackageName()));
                    break;
                case 2:
                    intentvoti.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + getPackageName()));
                    break;
                case 3:
                    intentvoti.setData(Uri.parse("samsungapps://ProductDetail/" + getPackageName()));
                    break;
                // Type 4 uses the SlideMe app's own scheme when its manager package is installed,
                // and otherwise the web page.
                case 4:
                    if (isPackageInstalled("com.slideme.sam.manager"))
                        intentvoti.setData(Uri.parse("sam://details?id=" + getPackageName()));
                    else
                        intentvoti.setData(Uri.parse("http://slideme.org/app/" + getPackageName()));
                    break;
                // Any unlisted type, such as 0 or 5, uses the market: URI; type 5 has its rate
                // button hidden in onCreate.
                default:
                    intentvoti.setData(Uri.parse("market://details?id=" + getPackageName()));
                    break;
            }
            intentvoti.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Started only when something resolves the URI, so a missing store app leads to no
            // action rather than a crash.
            if (intentvoti.resolveActivity(getPackageManager()) != null) {
                startActivity(intentvoti);
            }

            AppLogger.logEvent("link_vota", "Link Vota");

        }
    };

    /**
     * Probes for the Facebook app with getPackageInfo; a NameNotFoundException, or any other
     * exception, switches to the given web URL, so the returned intent always carries a URI.
     */
    public static Intent buildFacebookIntent(PackageManager pm, String webUrl) {
        Uri uri = null;
        try {
            pm.getPackageInfo("com.facebook.katana", 0);
            uri = Uri.parse("fb://page/FACEBOOK_PAGE_ID");
        } catch (Exception e) {
            uri = Uri.parse(webUrl);
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ErrorHandler.register(this);

        // The theme has to be set before setContentView for the inflated views to use it.
        boolean notteSet = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_night_mode", AppConfig.nightModeDefault);
        if (notteSet) setTheme(R.style.AppDarkTheme);

        setContentView(R.layout.activity_info);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setTitle(getString(R.string.title_activity_info));
        }

        // A failed lookup is ignored, leaving versionName empty, so the title then shows only the
        // app name.
        try {
            versionName = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) { }

        TextView tvAppName = findViewById(R.id.tvAppName);
        String txVersione = "";
        // Beta builds append " beta", so version 1.0 is shown as "AppName 1.0 beta".
        if (AppConfig.beta) txVersione = " beta";
        tvAppName.setText(RegionConfig.getAppName() + " " + versionName + txVersione);

        Button btnShare = findViewById(R.id.btnShare);
        btnShare.setText(TemplateBuilder.template(AppController.getAppContext().getString(R.string.condividi)).put("app_name", RegionConfig.getAppName()).build());
        btnShare.setOnClickListener(shareListener);

        Button btnDeveloper = findViewById(R.id.btnDeveloper);
        btnDeveloper.setOnClickListener(developerListener);

        Button btnRate = findViewById(R.id.btnRate);
        btnRate.setOnClickListener(rateListener);

        Button btnContactUs = findViewById(R.id.btnContactUs);
        btnContactUs.setOnClickListener(contactListener);

        final ImageButton ib = findViewById(R.id.facebook);

        // Buttons hidden by store type: 2, 4 and 6 hide developer and share; 5 hides rate; 7, 8
        // and 9 hide all three; other types keep them. The contact button is never hidden.
        if (AppConfig.storeType == 2) {
            btnDeveloper.setVisibility(View.GONE);
            btnShare.setVisibility(View.GONE);
        }

        if (AppConfig.storeType == 5) {
            btnRate.setVisibility(View.GONE);
        }

        if (AppConfig.storeType == 4) {
            btnDeveloper.setVisibility(View.GONE);
            btnShare.setVisibility(View.GONE);
        }
        if (AppConfig.storeType == 6) {
            btnDeveloper.setVisibility(View.GONE);
            btnShare.setVisibility(View.GONE);
        }

        if (AppConfig.storeType == 7) {
            btnDeveloper.setVisibility(View.GONE);
            btnShare.setVisibility(View.GONE);
            btnRate.setVisibility(View.GONE);
        }

        if (AppConfig.storeType == 8) {
            btnDeveloper.setVisibility(View.GONE);
            btnShare.setVisibility(View.GONE);
            btnRate.setVisibility(View.GONE);
        }

        if (AppConfig.storeType == 9) {
            btnDeveloper.setVisibility(View.GONE);
            btnShare.setVisibility(View.GONE);
            btnRate.setVisibility(View.GONE);
        }

        // The web link, the Facebook button and the graphics credit are hidden for every build and
        // language.
        TextView web = findViewById(R.id.web);
        web.setVisibility(View.GONE);

        ib.setVisibility(View.GONE);

        findViewById(R.id.txtGrafica).setVisibility(View.GONE);

        String lingua = Locale.getDefault().getLanguage();
        // If the device language is in this list, the translation credit is hidden; for any other
        // language it keeps its layout visibility.
        if (lingua.equalsIgnoreCase("it") || lingua.equalsIgnoreCase("en")
                || lingua.equalsIgnoreCase("sv") || lingua.equalsIgnoreCase("fi")
                || lingua.equalsIgnoreCase("no") || lingua.equalsIgnoreCase("pl")
                || lingua.equalsIgnoreCase("da") || lingua.equalsIgnoreCase("pt")
                || lingua.equalsIgnoreCase("fr") || lingua.equalsIgnoreCase("br")) {
            findViewById(R.id.txtTranslation).setVisibility(View.GONE);
        }

        TextView debug = findViewById(R.id.debug);
        if (AppConfig.beta) {
            debug.setVisibility(View.VISIBLE);

            // The debug line is built only in beta builds, and only from the last location
            // LocationHelper returns.
            Location locNetwork = LocationHelper.getLastLocation(this);
            if (locNetwork != null) {
                // The fix time uses the device's localized date pattern followed by HH:mm:ss.
                String ultimoAggiornamento = new TimestampFormatter(locNetwork.getTime()).format(
                        ((SimpleDateFormat) DateFormat.getDateFormat(getApplicationContext())).toLocalizedPattern() + " HH:mm:ss");
                Geocoder gcd = new Geocoder(this);
                List<Address> addresses = null;
                try {
                    // At most one address is requested; an IOException leaves addresses null, so
                    // the locality part stays empty.
                    addresses = gcd.getFromLocation(locNetwork.getLatitude(),
                            locNetwork.getLongitude(), 1);
                } catch (IOException ignored) {
                }

                String localita = "";
                if (addresses != null && !addresses.isEmpty())
                    localita = addresses.get(0).getLocality() + " ";

                debug.setText(localita + "Lat: " + locNetwork.getLatitude() + " Long: "
                        + locNetwork.getLongitude() + " Prov: "
                        + locNetwork.getProvider() + " Acc: " + locNetwork.getAccuracy() + "m" + " Time: "
                        + ultimoAggiornamento);

            } else debug.setText("Location null");

        } else debug.setVisibility(View.GONE);

        ib.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Pressing darkens the background with a semi-transparent black filter
                        // drawn over it.
                        ib.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Launch failures are swallowed, so the highlight is still cleared below.
                        try {
                            startActivity(InfoActivity.buildFacebookIntent(getPackageManager(), "https://www.facebook.com/exampletvpage"));
                        } catch (Exception ignored) {
                        }

                        AppLogger.logEvent("link_facebook", "Link Facebook Page");

                        // falls through to clear the pressed highlight
                    case MotionEvent.ACTION_CANCEL:
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                }
                // Returning true consumes every touch event, so the view never produces a click;
                // the launch happens on ACTION_UP instead.
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // action_settings is consumed without any effect.
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the screen view on every resume, including returns from the share, mail or store
        // screens.
        AppLogger.logScreen("informazioni", "Informazioni");

    }

}
