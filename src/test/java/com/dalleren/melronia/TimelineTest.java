/*
 * Robolectric tests for the timeline grid, the on-air pages, TimelineLoader's requests and
 * filtering, its failure handling and the EPG view's hit test. Most tests run against the launcher
 * and the local guide service; the loader tests swap in a one-answer HTTP server by pointing
 * AppConfig.timelineUrl at it. Taps are synthetic down and up events at pixel positions worked out
 * from dp sizes times the screen density. TimelineLoader keeps its loaded timelines in static
 * state read through getTimeline, which is how one load's result is checked after another.
 */
package com.dalleren.melronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.dalleren.melronia.entities.ListaProgrammiTV;
import com.dalleren.melronia.epg.EPG;
import com.dalleren.melronia.fr.R;
import com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.melronia.core.CalendarManager;
import app.melronia.core.TimelineLoader;
import config.AppConfig;
import epgcontract.EpgClickListener;
import epgcontract.EpgDataSource;
import epgmodel.EpgChannel;
import epgmodel.EpgEvent;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = GuideTestSupport.startApp();
    }

    private static void tap(android.view.View view, float x, float y) {
        // The down and the up share one down time and point and are 50 ms apart, so views see them
        // as one tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A service that answers every request with body, and keeps the last query. */
    private static HttpServer fakeService(String body, String[] lastQuery) throws Exception {
        // Port 0 lets the system pick a free port; the chosen one is read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A one-element array lets the handler hand the query back, since the lambda cannot
            // assign a local.
            lastQuery[0] = exchange.getRequestURI().getQuery();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is in UTF-8 bytes, which exceeds the character count once the body has
            // accented letters.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        AppConfig.timelineUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/timeline";
        return server;
    }

    private static TimelineLoader load(TimelineLoader loader, String tab) throws Exception {
        // The listener fires on the main looper, so waitFor must keep idling it until the flag
        // flips or ten seconds pass.
        boolean[] done = {false};
        loader.setListener(() -> done[0] = true);
        loader.load("2026-12-16", tab);
        assertTrue(GuideTestSupport.waitFor(() -> done[0]));
        return loader;
    }

    /**
     * Row template: channel id, name and programme id vary; every row has the same start and end
     * in epoch seconds, plus a type and a genre.
     */
    private static final String ROW = "{\"idCanale\":%d,\"nome\":\"%s\",\"epochStart\":\"1797400800\",\"epochEnd\":\"1797422400\","
            + "\"id_programmi\":%d,\"tipologia\":\"M\",\"genere\":\"Magazine\"}";

    @Test
    public void timelineGridLoadsTheGroupsDayAndItsTapsOpenTheChannelAndTheProgramme() throws Exception {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_timeline));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EPG epg = activity.findViewById(R.id.epg);
        float density = activity.getResources().getDisplayMetrics().density;
        // The header is 32 dp and a row 56 dp, so 32 + 28 dp is the middle of the first channel
        // row.
        float row = 32 * density + 28 * density;

        // a tap on the first row's name opens that channel once the day is there
        assertTrue(GuideTestSupport.waitFor(() -> {
            tap(epg, 10, row);
            return shadowOf(activity).peekNextStartedActivity() != null;
        }));
        Intent channel = shadowOf(activity).getNextStartedActivity();
        assertEquals(CanalePalinsestoActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals(1, channel.getIntExtra("idCanale", 0));

        // a tap on a programme loads the channel's day and opens the detail at that programme
        tap(epg, 96 * density + 40 * density, row);
        assertTrue(GuideTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgrammaDettaglioActivity2.class.getName(), detail.getComponent().getClassName());
        ListaProgrammiTV day = detail.getParcelableExtra("lista");
        // The position points into the day list at a programme of channel 1, the tapped row.
        assertEquals(1, day.get(detail.getIntExtra("position", -1)).getIdCanale());
    }

    @Test
    public void onAirPagesListEachChannelsProgrammeNowAndNext() throws Exception {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_in_onda));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewPager inner = activity.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.pager);
        List<ListView> lists = new ArrayList<>();
        // The pager's pages come later, so the search is repeated until both ListViews exist with
        // adapters.
        assertTrue(GuideTestSupport.waitFor(() -> {
            lists.clear();
            for (int i = 0; i < inner.getChildCount(); i++) {
                if (inner.getChildAt(i) instanceof ListView && ((ListView) inner.getChildAt(i)).getAdapter() != null)
                    lists.add((ListView) inner.getChildAt(i));
            }
            return lists.size() == 2;
        }));
        assertEquals("En ce moment", inner.getAdapter().getPageTitle(0));
        ListView now = lists.get(0);
        // The local guide service's data gives four rows on the current page, the first for TF1
        // followed by two spaces.
        assertEquals(4, now.getAdapter().getCount());
        assertTrue(now.getAdapter().getItem(0).toString().startsWith("TF1  "));
    }

    @Test
    public void loaderAsksWithTheFiltersAndKeepsOnlyKnownShownCompleteRows() throws Exception {
        // Channel 6 is the only favourite, which decides the Favoris group and the Favoris query
        // below.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putStringSet("canali_preferiti", new HashSet<>(Arrays.asList("6"))).commit();
        // Six rows: ids 1, 99, 4242, 30 and 6 from ROW, plus an id-2 row lacking genere. The
        // asserts check that the id-1 row is kept, that favourite 6 lands under Favoris, and that
        // three other channel names get no timeline.
        String body = "[" + String.format(ROW, 1, "Téléshopping", 11) + "," + String.format(ROW, 99, "Mire", 12)
                + "," + String.format(ROW, 4242, "Inconnu", 13) + "," + String.format(ROW, 30, "Film", 14)
                + ",{\"idCanale\":2,\"nome\":\"Sans genre\",\"epochStart\":\"1\",\"epochEnd\":\"2\",\"id_programmi\":15,\"tipologia\":\"M\"}"
                + "," + String.format(ROW, 6, "M6 Boutique", 16) + "]";
        String[] query = {null};
        HttpServer server = fakeService(body, query);
        try {
            load(new TimelineLoader(activity, false, true, false, true), "principales");
            // The query carries the date, the two yes/no flags, the tab, the country and a region.
            assertEquals("data=2026-12-16&sky=no&rsi=no&tab=principales&nazione=fr&reg=0", query[0]);
            assertEquals(1, TimelineLoader.getTimeline("TF1").size());
            // Epoch seconds from the service become milliseconds: 1797400800 becomes
            // 1797400800000.
            assertEquals(1797400800000L, TimelineLoader.getTimeline("TF1").get(0).getEpochStart());
            assertNull(TimelineLoader.getTimeline("Canal Test"));
            assertNull(TimelineLoader.getTimeline("Sky Cinéma"));
            assertNull(TimelineLoader.getTimeline("France 2"));
            assertEquals("M6 Boutique", TimelineLoader.getTimeline("Favoris").get(0).getNome());

            load(new TimelineLoader(activity, false, false, false, false), "Favoris");
            // For the Favoris tab the favourite ids are sent in place of the tab name.
            assertTrue(query[0], query[0].contains("&tab=6&"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedLoadsTellTheUserAndKeepTheDayShown() throws Exception {
        // Points the app at the local guide service again before the baseline load.
        AppConfig.setServerUrl(System.getProperty("guide.test.url"));
        load(new TimelineLoader(activity, false, false, false, false), "principales");
        assertNotNull(TimelineLoader.getTimeline("TF1"));

        String[] query = {null};
        HttpServer server = fakeService("<html>maintenance</html>", query);
        // An HTML answer cannot be parsed, so the loader reports a decode error and keeps the day
        // already loaded.
        TimelineLoader notJson = load(new TimelineLoader(activity, false, false, false, false), "principales");
        // Stopping the server leaves the timeline URL on a dead port, so the next load cannot
        // connect.
        server.stop(0);
        assertEquals("Errore decodifica json", notJson.getError().getMessage());
        assertNotNull(TimelineLoader.getTimeline("TF1"));

        TimelineLoader down = load(new TimelineLoader(activity, false, false, false, false), "principales");
        assertNotNull(down.getError());
        // A failed connection also tells the user with a toast, while the earlier day stays
        // available.
        assertEquals("Impossible de charger le guide TV", ShadowToast.getTextOfLatestToast());
        assertNotNull(TimelineLoader.getTimeline("TF1"));
    }

    @Test
    public void epgHitTestFindsTheChannelTheProgrammeOrTheResetControl() {
        // Built without an activity or attributes, so its sizes come from the view's own defaults.
        EPG epg = new EPG(RuntimeEnvironment.getApplication(), null);
        long start = 1797400800000L;
        List<EpgEvent> events = Arrays.asList(new EpgEvent(start, start + 3600000, "A", "1_1"),
                new EpgEvent(start + 3600000, start + 7200000, "B", "1_2"));
        // Two channels with ids 1 and 2, each with the same two one-hour events.
        epg.setEPGData(new EpgDataSource() {
            public EpgChannel getChannel(int i) { return new EpgChannel(i + 1, "C" + i); }
            public int getChannelCount() { return 2; }
            public List<EpgEvent> getEvents(int i) { return events; }
        });
        // Gives the view bounds of 2000 by 1000 pixels so taps can be mapped to rows and times.
        epg.layout(0, 0, 2000, 1000);
        List<String> calls = new ArrayList<>();
        epg.setEPGClickListener(new EpgClickListener() {
            public void onEventClicked(int channel, int program, EpgEvent e) { calls.add("event " + channel + " " + program + " " + e.getProgramKey()); }
            public void onChannelClicked(int channel, EpgChannel c) { calls.add("channel " + channel + " " + c.getChannelId()); }
            public void onResetClicked() { calls.add("reset"); }
        });
        float d = epg.getResources().getDisplayMetrics().density;
        // The top-left corner sits in the 32 dp header above the names, which is the reset
        // control.
        tap(epg, 10, 10);
        // 32 + 56 dp plus 5 px falls in the second row's name column, giving channel index 1 with
        // id 2.
        tap(epg, 10, 32 * d + 56 * d + 5);
        // one hour is 240 dp after the 96 dp of names
        tap(epg, 96 * d + 250 * d, 32 * d + 5);
        // 32 + 168 dp lies below both 56 dp rows, which end at 144 dp, so this tap adds no call.
        tap(epg, 96 * d + 10 * d, 32 * d + 3 * 56 * d);
        assertEquals(Arrays.asList("reset", "channel 1 2", "event 0 1 1_2"), calls);
    }
}
