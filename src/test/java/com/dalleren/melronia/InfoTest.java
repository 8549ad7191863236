/*
 * Robolectric tests for the info screen, the rating prompt and the periodic housekeeping. Each
 * test builds the activities it needs and checks their views, the intents they start, toasts and
 * shared preferences. Tests that need the launcher go through GuideTestSupport.startApp, which
 * first points the app at the local guide service and waits for the channels. The rater and
 * housekeeping tests set their preconditions by writing straight into the named preference files
 * those classes read. Static AppConfig switches changed by a test are put back in tearDown.
 */
package com.dalleren.melronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalleren.melronia.fr.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import app.melronia.core.AppRater;
import app.melronia.core.PeriodicTasks;
import app.melronia.core.TimeUtils;
import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    /**
     * Long, so later products such as 31 * DAY (2,678,400,000) stay exact; as an int that product
     * would pass 2,147,483,647 and overflow.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * The Robolectric application of the current test, used for preferences, the cache directory
     * and system services.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Puts back the static store type and beta flag that some tests change, so one test's
        // setting does not carry into the tests after it.
        AppConfig.storeType = 1;
        AppConfig.beta = false;
    }

    private InfoActivity info() {
        // setup() runs create, start and resume, so the buttons already have the visibility chosen
        // for the current store type.
        return Robolectric.buildActivity(InfoActivity.class).setup().get();
    }

    @Test
    public void infoFromTheMenuShowsNameAndVersionAndItsButtonsWork() throws Exception {
        // The info entry lives in the launcher's menu, so the launcher must be running with its
        // channels loaded.
        MainActivity main = GuideTestSupport.startApp();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_info));
        // Selecting the menu item only records the start intent; the test builds InfoActivity from
        // that intent itself.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Demovision FR 1.0", ((TextView) info.findViewById(R.id.tvAppName)).getText().toString());
        assertEquals("Partager Demovision FR", ((TextView) info.findViewById(R.id.btnShare)).getText().toString());

        info.findViewById(R.id.btnShare).performClick();
        // The started intent wraps the real share intent in EXTRA_INTENT, as a chooser does, so
        // the text is read from the inner intent.
        Intent share = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Je regarde le programme TV avec Demovision FR : https://qnq4y.app.goo.gl/yCMn\n",
                share.getStringExtra(Intent.EXTRA_TEXT));

        info.findViewById(R.id.btnContactUs).performClick();
        Intent mail = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@demovision.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Only the end of the mail body is checked: the app name, language, platform and version.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Demovision FR FR Android 1.0"));

        info.findViewById(R.id.btnDeveloper).performClick();
        assertEquals("market://search?q=pub:Example+Developer", shadowOf(info).getNextStartedActivity().getDataString());

        // rating opens the store's page only where a store app can show it
        Intent store = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.dalleren.melronia.fr"));
        info.findViewById(R.id.btnRate).performClick();
        // No activity resolves the store intent yet, so the first click starts nothing.
        assertNull(shadowOf(info).getNextStartedActivity());
        android.content.pm.ResolveInfo storeApp = new android.content.pm.ResolveInfo();
        storeApp.activityInfo = new android.content.pm.ActivityInfo();
        storeApp.activityInfo.packageName = "com.android.vending";
        storeApp.activityInfo.name = "Store";
        // Registers an activity for exactly this store intent, so the second click finds a
        // resolver and starts it.
        shadowOf(info.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        info.findViewById(R.id.btnRate).performClick();
        assertEquals(store.getData(), shadowOf(info).getNextStartedActivity().getData());
    }

    @Test
    public void contactWithoutAMailAppSaysSo() {
        InfoActivity info = info();
        // With activity checking on, a start intent that nothing resolves fails instead of being
        // recorded; the screen answers that failure with a toast.
        shadowOf(info.getApplication()).checkActivities(true);
        info.findViewById(R.id.btnContactUs).performClick();
        assertEquals("Aucune application de messagerie installée", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeTypesHideTheirButtons() {
        // Each row is a store type followed by the buttons it must hide. row.length - 1 is the
        // exact number of the four buttons that must be gone: {5, btnRate} allows exactly one, and
        // {1} allows none. Contact is in no row, so it must stay visible for every type.
        int[][] hidden = {{1}, {2, R.id.btnDeveloper, R.id.btnShare}, {5, R.id.btnRate},
                {7, R.id.btnDeveloper, R.id.btnShare, R.id.btnRate}};
        for (int[] row : hidden) {
            AppConfig.storeType = row[0];
            InfoActivity info = info();
            int gone = 0;
            // Counting all four buttons catches extra buttons being hidden, which the per-button
            // check below would miss.
            for (int id : new int[]{R.id.btnDeveloper, R.id.btnShare, R.id.btnRate, R.id.btnContactUs})
                gone += info.findViewById(id).getVisibility() == View.GONE ? 1 : 0;
            assertEquals("store type " + row[0], row.length - 1, gone);
            for (int i = 1; i < row.length; i++)
                assertEquals(View.GONE, info.findViewById(row[i]).getVisibility());
        }
    }

    @Test
    public void betaBuildsShowTheLastKnownLocation() {
        // Beta builds append a suffix to the app name and fill the debug text with the location.
        AppConfig.beta = true;
        // Without this permission the last known location could not be read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        location.setTime(1797400800000L);
        // Gives the network provider a last known location, which the beta screen prints; only the
        // start of the debug text is checked, so anything after the provider is free.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        InfoActivity info = info();
        assertTrue(((TextView) info.findViewById(R.id.tvAppName)).getText().toString().endsWith(" beta"));
        String debug = ((TextView) info.findViewById(R.id.debug)).getText().toString();
        assertTrue(debug, debug.startsWith("Lat: 48.85 Long: 2.35 Prov: network"));
    }

    @Test
    public void launcherCountsItsLaunchesForTheRater() throws Exception {
        GuideTestSupport.startApp();
        // One launcher start counts exactly one launch in the rater's preferences.
        assertEquals(1, context.getSharedPreferences("com.dalleren.melronia.apprater", 0).getLong("launch_count", 0));
    }

    @Test
    public void raterAsksFromTwentyLaunchesAndSevenDaysAndItsButtonsAnswer() {
        SharedPreferences prefs = context.getSharedPreferences("com.dalleren.melronia.apprater", 0);
        // Each check counts a launch; twenty checks stay false because the first-launch date,
        // recorded at the first check, is too recent.
        for (int i = 0; i < 20; i++)
            assertFalse(AppRater.shouldShowRateDialog(context));
        // One minute short of seven days is still too early, even past twenty launches.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 7 * DAY + 60000).commit();
        assertFalse(AppRater.shouldShowRateDialog(context));
        // Exactly seven days old: both thresholds hold, so the check returns true and shows the
        // dialog.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 7 * DAY).commit();
        assertTrue(AppRater.shouldShowRateDialog(context));

        // The dialog's content holds a LinearLayout whose children are addressed by index: 2
        // rates, 3 leaves the prompt active and 4 stops it.
        LinearLayout buttons = (LinearLayout) ((android.view.ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(3).performClick();
        // After button 3 the next check asks again and shows a fresh dialog, which is fetched anew
        // below.
        assertTrue(AppRater.shouldShowRateDialog(context));
        buttons = (LinearLayout) ((android.view.ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(2).performClick();
        assertEquals("market://details?id=com.dalleren.melronia.fr",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Rating records the vote, and a recorded vote ends all further prompts.
        assertTrue(prefs.getBoolean("voted", false));
        assertFalse(AppRater.shouldShowRateDialog(context));
    }

    @Test
    public void raterWithoutAStoreAppKeepsTheVote() {
        SharedPreferences prefs = context.getSharedPreferences("com.dalleren.melronia.apprater", 0);
        // Thirty launches and a first launch at time 1 satisfy both thresholds at once.
        prefs.edit().putLong("launch_count", 30).putLong("date_firstlaunch", 1).commit();
        assertTrue(AppRater.shouldShowRateDialog(context));
        // Turned on after the dialog is shown, so the rate button's store intent fails; the vote
        // is still stored and the dialog closes.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((LinearLayout) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2).performClick();
        assertTrue(prefs.getBoolean("voted", false));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void raterStopsAskingAndSomeStoresNeverShowTheDialog() {
        SharedPreferences prefs = context.getSharedPreferences("com.dalleren.melronia.apprater", 0);
        prefs.edit().putLong("launch_count", 30).putLong("date_firstlaunch", 1).commit();
        // Store type 5 passes the check yet shows no dialog.
        AppConfig.storeType = 5;
        assertTrue(AppRater.shouldShowRateDialog(context));
        assertNull(ShadowDialog.getLatestDialog());

        AppConfig.storeType = 1;
        assertTrue(AppRater.shouldShowRateDialog(context));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((LinearLayout) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(4).performClick();
        assertFalse(AppRater.shouldShowRateDialog(context));
        // Three checks ran since the preset, but launch_count rose by only two.
        assertEquals(30 + 2, prefs.getLong("launch_count", 0));
    }

    private File[] logos() throws Exception {
        // Two empty logo files in two cache subfolders, recreated before each run that should
        // remove them.
        File[] files = {new File(context.getCacheDir(), "loghi_giorno/1.png"), new File(context.getCacheDir(), "loghi_notte/1.png")};
        for (File f : files) {
            // createNewFile needs the parent folder, so it is made first.
            f.getParentFile().mkdirs();
            f.createNewFile();
        }
        return files;
    }

    /** Nothing is cleared from 19:00 to 21:59, Rome time. */
    private static boolean quietHours() {
        // Reads the real clock, so the housekeeping assertions branch on this result rather than
        // fixing one outcome; hour <= 21 keeps 21:59 in the quiet window.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("Europe/Rome"), Locale.ITALIAN).get(Calendar.HOUR_OF_DAY);
        return hour >= 19 && hour <= 21;
    }

    @Test
    public void housekeepingClearsTheLogosWhenForcedOnceAndAfterThirtyDays() throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("com.dalleren.melronia.attivitaperiodiche", 0);
        File[] logos = logos();
        // First run: nothing forced yet, so the logos go unless it is quiet hours, and the force
        // marker is stored.
        PeriodicTasks.runPeriodicTasks(context);
        assertEquals(quietHours(), logos[0].exists());
        assertEquals(quietHours(), logos[1].exists());
        // In quiet hours nothing is stored, so the read falls back to its default of 1.
        assertEquals(quietHours() ? 1 : TimeUtils.getForceClearCacheTime(), prefs.getLong("force_clear_cache", 1));

        // forced once: a second run keeps the logos until thirty days have passed
        prefs.edit().putLong("force_clear_cache", TimeUtils.getForceClearCacheTime())
                .putLong("data_cancellazione_cache", System.currentTimeMillis() - 29 * DAY).commit();
        logos = logos();
        PeriodicTasks.runPeriodicTasks(context);
        assertTrue(logos[0].exists() && logos[1].exists());

        // Moving the last clear to 31 days back passes the thirty-day limit; the logos from the
        // previous run are still there to be removed.
        prefs.edit().putLong("data_cancellazione_cache", System.currentTimeMillis() - 31 * DAY).commit();
        PeriodicTasks.runPeriodicTasks(context);
        assertEquals(quietHours(), logos[0].exists());
        assertEquals(quietHours(), logos[1].exists());
    }

    @Test
    public void housekeepingAnswersVersionAndInstallDatesFromThePackageManager() {
        // Built without setup(), so no lifecycle runs; only a context is needed.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        assertTrue(PeriodicTasks.hasVersionChanged(activity));
        // The first call records the current version, so an immediate second call sees no change.
        assertFalse(PeriodicTasks.hasVersionChanged(activity));
        assertNotNull(PeriodicTasks.getFirstInstallDate(context.getPackageManager(), context.getPackageName()));
        assertNotNull(PeriodicTasks.getLastUpdateDate(context.getPackageManager(), context.getPackageName()));
        // An uninstalled package yields null instead of a date.
        assertNull(PeriodicTasks.getLastUpdateDate(context.getPackageManager(), "com.example.absent"));
    }
}
