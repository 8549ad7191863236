package com.dalleren.melronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.dalleren.melronia.entities.Canale;
import com.dalleren.melronia.entities.ListaProgrammiTV;
import com.dalleren.melronia.fr.R;
import com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import app.melronia.core.ChannelLogoLoader;
import app.melronia.core.ChannelNumberFormatter;
import app.melronia.core.ChannelRepository;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

    @Before
    public void setUp() throws Exception {
        GuideTestSupport.startServer();
    }

    private GridView firstGrid(MainActivity activity) throws Exception {
        assertTrue(GuideTestSupport.waitFor(() -> {
            GridView grid = activity.findViewById(R.id.gridview);
            return grid != null && grid.getChildCount() > 0;
        }));
        return activity.findViewById(R.id.gridview);
    }

    @Test
    public void repositoryLoadsTheGroupsInTheServicesOrderAndTellsItsListener() throws Exception {
        ChannelRepository repository = ChannelRepository.getInstance(RuntimeEnvironment.getApplication());
        assertNull(repository.getMapCanali());
        int[] told = {0};
        repository.setListener(() -> told[0]++);
        repository.load();
        assertTrue(GuideTestSupport.waitFor(() -> told[0] == 1));

        assertEquals(Arrays.asList("principales", "jeunesse", "cinéma"), repository.getGroupNames());
        assertEquals("France 2", repository.getChannels("principales").get(1).getName());
        // the hidden channel is known by id but listed in no group
        assertTrue(repository.getCanale(99).isHidden());
        assertEquals(4, repository.getChannels("principales").size());

        repository.refresh();
        assertTrue(GuideTestSupport.waitFor(() -> told[0] == 2));
    }

    @Test
    public void pagerTitlesAreTheCapitalisedGroupNames() throws Exception {
        MainActivity activity = GuideTestSupport.startApp();
        ViewPager pager = activity.findViewById(R.id.gruppi_pager);
        assertTrue(GuideTestSupport.waitFor(() -> pager.getAdapter().getCount() == 3));
        assertEquals("Jeunesse", pager.getAdapter().getPageTitle(1));
        assertEquals("Cinéma", pager.getAdapter().getPageTitle(2));
    }

    @Test
    public void gridCellShowsNameNumberAndTheLogoFetchedIntoTheDayCache() throws Exception {
        MainActivity activity = GuideTestSupport.startApp();
        View cell = firstGrid(activity).getChildAt(0);
        assertEquals("TF1", ((TextView) cell.findViewById(R.id.grid_item_label)).getText().toString());
        assertEquals("1", ((TextView) cell.findViewById(R.id.grid_item_lcn)).getText().toString());
        File logo = new File(activity.getCacheDir(), "loghi_giorno/1.png");
        assertTrue(GuideTestSupport.waitFor(logo::exists));
        assertFalse(new File(activity.getCacheDir(), "loghi_notte/1.png").exists());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.grid_item_image).getVisibility());
    }

    @Test
    public void withoutLogosAndNumbersTheNameTakesTheChannelsColour() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_key_show_logo", false).putBoolean("pref_key_show_lcn", false).commit();
        MainActivity activity = GuideTestSupport.startApp();
        View cell = firstGrid(activity).getChildAt(1);
        TextView name = cell.findViewById(R.id.grid_item_label);
        assertEquals(Color.parseColor("#d32f2f"), name.getCurrentTextColor());
        assertEquals(View.GONE, cell.findViewById(R.id.grid_item_image).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.grid_item_lcn).getVisibility());
    }

    @Test
    public void tapOnACellOpensTheChannelsScheduleAndAProgrammesDetail() throws Exception {
        MainActivity activity = GuideTestSupport.startApp();
        GridView grid = firstGrid(activity);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        Intent schedule = shadowOf(activity).getNextStartedActivity();
        assertEquals(CanalePalinsestoActivity.class.getName(), schedule.getComponent().getClassName());
        assertEquals(1, schedule.getIntExtra("idCanale", 0));

        CanalePalinsestoActivity channel = Robolectric.buildActivity(CanalePalinsestoActivity.class, schedule).setup().get();
        assertEquals(" TF1 (1)", channel.getSupportActionBar().getTitle().toString());
        ListView list = (ListView) channel.getFragmentManager().findFragmentById(R.id.container).getView();
        assertTrue(GuideTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6));
        assertTrue(list.getAdapter().getItem(4).toString().endsWith("Bienvenue chez les Ch'tis"));

        list.performItemClick(null, 4, 4);
        Intent detail = shadowOf(channel).getNextStartedActivity();
        assertEquals(ProgrammaDettaglioActivity2.class.getName(), detail.getComponent().getClassName());
        assertEquals(4, detail.getIntExtra("position", -1));
        ListaProgrammiTV programmi = detail.getParcelableExtra("lista");
        assertEquals("Bienvenue chez les Ch'tis", programmi.get(4).getTitolo());
    }

    @Test
    public void scheduleClosesWithoutTheChannelMap() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CanalePalinsestoActivity.class);
        intent.putExtra("idCanale", 1);
        assertTrue(Robolectric.buildActivity(CanalePalinsestoActivity.class, intent).create().get().isFinishing());
    }

    @Test
    public void numberIsEmptyForAChannelWithoutOne() throws Exception {
        assertEquals("", ChannelNumberFormatter.format(null));
        assertEquals("", ChannelNumberFormatter.formatLcn(new Canale(new JSONObject("{\"id\":17,\"lcn\":0}"))));
        assertEquals("14", ChannelNumberFormatter.format(new Canale(new JSONObject("{\"id\":14,\"lcn\":14}"))));
    }

    @Test
    public void logoCachesAreKeptAndClearedPerMode() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        ChannelLogoLoader night = new ChannelLogoLoader(context, true);
        ImageView view = new ImageView(context);
        night.load(view, 2);
        File nightLogo = new File(context.getCacheDir(), "loghi_notte/2.png");
        assertTrue(GuideTestSupport.waitFor(nightLogo::exists));
        assertNotNull(night.getLogoFor(2));
        assertNull(new ChannelLogoLoader(context, false).getLogoFor(2));

        new ChannelLogoLoader(context, false).clearCache();
        assertTrue(nightLogo.exists());
        night.clearCache();
        assertFalse(nightLogo.exists());
    }
}
