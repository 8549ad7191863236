package com.dalleren.melronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalleren.melronia.entities.ListaProgrammiTV;
import com.dalleren.melronia.entities.ProgrammaTV;
import com.dalleren.melronia.fr.R;
import com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.melronia.core.CalendarManager;
import app.melronia.core.ProgrammaLoader;
import com.dalleren.melronia.biz.GuideTimeUtils;

@RunWith(RobolectricTestRunner.class)
public class DetailPageTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = GuideTestSupport.startApp();
    }

    /** TF1's day from the service. */
    private ListaProgrammiTV tf1Day() throws Exception {
        ProgrammaLoader loader = new ProgrammaLoader(main);
        boolean[] done = {false};
        loader.setListener(() -> done[0] = true);
        loader.load(1, CalendarManager.getDateForDay("0"));
        assertTrue(GuideTestSupport.waitFor(() -> done[0]));
        return ProgrammaLoader.getPrograms();
    }

    private static ListaProgrammiTV list(ProgrammaTV programma) {
        ListaProgrammiTV list = new ListaProgrammiTV();
        list.add(programma);
        return list;
    }

    /** The detail activity at the programme, and that programme's page. */
    private View open(ListaProgrammiTV list, int position) throws Exception {
        ProgrammaDettaglioActivity2.Companion.start(main, position, "", list);
        ProgrammaDettaglioActivity2 detail = Robolectric.buildActivity(ProgrammaDettaglioActivity2.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        for (Fragment page : detail.getSupportFragmentManager().getFragments()) {
            ProgrammaTV shown = page.getArguments().getParcelable("programmaTV");
            if (shown.getProgramKey().equals(list.get(position).getProgramKey()))
                return page.getView();
        }
        throw new AssertionError("no page for the programme");
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static Intent press(View page, int id) {
        View button = page.findViewById(id);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static ProgrammaTV around(long startOffsetMinutes, long endOffsetMinutes) throws Exception {
        Date start = new Date(System.currentTimeMillis() + startOffsetMinutes * 60000);
        Date end = new Date(System.currentTimeMillis() + endOffsetMinutes * 60000);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd"), time = new SimpleDateFormat("HH:mm");
        return new ProgrammaTV(new JSONObject().put("idCanale", 2).put("idProgramma", 7).put("titolo", "Direct")
                .put("data", day.format(start)).put("oraInizio", time.format(start))
                .put("dataFine", day.format(end)).put("oraFine", time.format(end)));
    }

    @Test
    public void pageShowsTheProgrammeWithItsChannelRatingsAndExtras() throws Exception {
        View page = open(tf1Day(), 4);
        assertEquals("Bienvenue chez les Ch'tis", text(page, R.id.programma_dettaglio_titolo));
        assertEquals("TF1", text(page, R.id.programma_dettaglio_channel));
        assertEquals("(1)", text(page, R.id.programma_dettaglio_numeroCanale));
        assertEquals("principales", text(page, R.id.programma_dettaglio_channel_category_textview));
        assertEquals("Tous publics", page.findViewById(R.id.programma_dettaglio_bollino).getContentDescription());
        assertEquals(3.5f, ((android.widget.RatingBar) page.findViewById(R.id.programma_dettaglio_voto4stelle)).getRating(), 0);
        assertEquals("7.2", text(page, R.id.programma_dettaglio_valutazione));
        assertEquals("Un directeur de poste est muté dans le Nord.", text(page, R.id.programma_dettaglio_descrizione));
        assertEquals("Année: 2008\nPays: France\nRéalisateur: Dany Boon\nDistribution: Kad Merad, Dany Boon",
                text(page, R.id.programma_dettaglio_extra));
        assertEquals("Site web", text(page, R.id.link));
        assertTrue(text(page, R.id.programma_dettaglio_data).matches("\\p{L}+ \\d+ \\p{L}+"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.appbarlayout).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.programma_dettaglio_stream_live).getVisibility());
    }

    @Test
    public void seasonAndEpisodeShareALineAndTheEpisodesOpenFromTheButton() throws Exception {
        View page = open(tf1Day(), 3);
        String[] lines = text(page, R.id.programma_dettaglio_extra).split("\n");
        assertTrue(lines[0], lines[0].matches("Saison: 48 Épisode: \\d+"));
        assertEquals("Année: 1973", lines[1]);

        Intent episodes = press(page, R.id.programma_dettaglio_link_puntate);
        assertEquals(PuntateActivity.class.getName(), episodes.getComponent().getClassName());
        assertEquals("FEUX", episodes.getStringExtra("idPuntate"));
        PuntateActivity puntate = Robolectric.buildActivity(PuntateActivity.class, episodes).setup().get();
        ListView list = (ListView) ((ViewGroup) puntate.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(GuideTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7));
        list.performItemClick(null, 2, 2);
        Intent detail = shadowOf(puntate).getNextStartedActivity();
        assertEquals(2, detail.getIntExtra("position", -1));
        assertEquals("FEUX", ((ListaProgrammiTV) detail.getParcelableExtra("lista")).get(2).getIdPuntate());
    }

    @Test
    public void buttonsOpenTheTrailerCalendarShareAndTheLinkPages() throws Exception {
        ListaProgrammiTV day = tf1Day();
        View page = open(day, 4);
        page.findViewById(R.id.programma_dettaglio_trailer_image).performClick();
        assertEquals("https://www.youtube.com/watch?v=chtis", shadowOf(main.getApplication()).getNextStartedActivity().getDataString());

        Intent calendar = press(page, R.id.programma_dettaglio_link_calendar);
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals(5 * 3600000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)
                - calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        Intent share = press(page, R.id.programma_dettaglio_link_share_media);
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("Bienvenue chez les Ch'tis - "));

        Intent wikipedia = press(page, R.id.programma_dettaglio_link_wikipedia);
        assertEquals(BrowserActivity.class.getName(), wikipedia.getComponent().getClassName());
        assertEquals("https://fr.m.wikipedia.org/w/index.php?search=Bienvenue%20chez%20les%20Ch'tis", wikipedia.getStringExtra("url"));
        assertEquals("Bienvenue chez les Ch'tis", wikipedia.getStringExtra("titolo"));
        assertTrue(press(page, R.id.programma_dettaglio_link_imdb).getStringExtra("url").startsWith("https://m.imdb.com/find?q="));
        assertEquals("https://www.mymovies.example/chtis", press(page, R.id.programma_dettaglio_link_mymovies).getStringExtra("url"));

        Intent live = press(page, R.id.programma_dettaglio_stream_live);
        assertEquals(BrowserDirettaActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("www.tf1.fr/direct", live.getStringExtra("url"));

        // without a MyMovies link the same button searches the web
        View news = open(day, 2);
        assertTrue(press(news, R.id.programma_dettaglio_link_mymovies).getStringExtra("url").startsWith("https://www.google.fr/search?q="));
    }

    @Test
    public void progressShowsWhileOnAirElseTheTimes() throws Exception {
        View onAir = open(list(around(-30, 30)), 0);
        assertEquals(View.VISIBLE, onAir.findViewById(R.id.programma_dettaglio_progress).getVisibility());
        assertEquals(30, ((android.widget.ProgressBar) onAir.findViewById(R.id.programma_dettaglio_progress)).getProgress(), 1);
        assertEquals(View.GONE, onAir.findViewById(R.id.programma_dettaglio_orario).getVisibility());

        View later = open(list(around(60, 120)), 0);
        assertEquals(View.GONE, later.findViewById(R.id.programma_dettaglio_progress).getVisibility());
        assertTrue(text(later, R.id.programma_dettaglio_orario).contains(" - "));
    }

    @Test
    public void progressRuleCountsMinutesOnlyWhileOnAir() {
        Date start = new Date(0), end = new Date(90 * 60000);
        assertEquals(90, GuideTimeUtils.getProgressInfo(start, end, new Date(30 * 60000)).getMax());
        assertEquals(30, GuideTimeUtils.getProgress(start, end, new Date(30 * 60000)).getProgress());
        assertEquals(0, GuideTimeUtils.getProgressInfo(start, end, start).getProgress());
        assertNull(GuideTimeUtils.getProgressInfo(start, end, end));
        assertNull(GuideTimeUtils.getProgressInfo(start, end, new Date(-60000)));
    }

    @Test
    public void headerCollapsesWhenImagesOffOrTheDownloadPreferenceForbidsIt() throws Exception {
        ListaProgrammiTV day = tf1Day();
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        prefs.edit().putString("pref_download_immagini", "wifi").commit();
        assertEquals(View.GONE, open(day, 4).findViewById(R.id.appbarlayout).getVisibility());
        prefs.edit().putString("pref_download_immagini", "jamais").commit();
        assertEquals(View.GONE, open(day, 4).findViewById(R.id.appbarlayout).getVisibility());
        prefs.edit().putString("pref_download_immagini", "always").commit();
        assertEquals(View.VISIBLE, open(day, 4).findViewById(R.id.appbarlayout).getVisibility());
        // a programme without image
        assertEquals(View.GONE, open(day, 0).findViewById(R.id.appbarlayout).getVisibility());
        prefs.edit().putBoolean("pref_key_show_images", false).commit();
        View noImages = open(day, 4);
        assertEquals(View.GONE, noImages.findViewById(R.id.appbarlayout).getVisibility());
        assertEquals(View.GONE, noImages.findViewById(R.id.locandina).getVisibility());
    }

    @Test
    public void anEmptyPosterLinkKeepsTheHeaderAndATrailerNoAppOpensDoesNotCrash() throws Exception {
        ProgrammaTV programma = new ProgrammaTV(new JSONObject().put("idCanale", 1).put("idProgramma", 8).put("titolo", "Film")
                .put("linkImmagine", "img.guide.example/tf1/chtis.jpg").put("linkLocandina", "")
                .put("linkTrailer", "www.example.org/bande-annonce"));
        View page = open(list(programma), 0);
        assertEquals(View.GONE, page.findViewById(R.id.locandina).getVisibility());
        assertTrue(GuideTestSupport.waitFor(() -> ((android.widget.ImageView) page.findViewById(R.id.immagine)).getDrawable() != null));
        Thread.sleep(200); // time for a failed poster request to answer
        GuideTestSupport.waitFor(() -> true);
        assertTrue(page.findViewById(R.id.collapstoolbarlayout).getLayoutParams().height != 0);

        shadowOf(main.getApplication()).checkActivities(true);
        page.findViewById(R.id.programma_dettaglio_trailer_image).performClick();
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aPageOpenedBeforeTheChannelsArriveStaysEmpty() throws Exception {
        GuideTestSupport.startServer(); // drops the loaded channels, as a new process would
        Intent reminder = new Intent(main, NotificationActivity.class).putExtra("programmaTV", (android.os.Parcelable) around(60, 120));
        NotificationActivity page = Robolectric.buildActivity(NotificationActivity.class, reminder).setup().get();
        assertNull(page.findViewById(R.id.programma_dettaglio_titolo));
    }

    @Test
    public void browserLoadsTheAddressWithItsTitleAndGoesBackThroughItsHistory() {
        Intent intent = new Intent(main, BrowserActivity.class).putExtra("url", " www.example.org/page ").putExtra("titolo", "Page");
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView web = browser.findViewById(R.id.webview);
        assertEquals("http://www.example.org/page", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals("Chargement...", browser.getTitle().toString());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals("Page", browser.getTitle().toString());

        shadowOf(web).setCanGoBack(true);
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(!browser.isFinishing());
    }
}
