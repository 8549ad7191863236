/*
 * A pager with two pages for one channel group: page 0 lists what is on air now and page 1 what
 * comes next. Each page fragment gets the group and its page kind in its arguments and returns an
 * empty list at once. It then loads today's timeline for the group through TimelineLoader. When
 * the load completes, the page asks findProgramme for one programme per visible channel and fills
 * the list with the channel name, start time and title.
 */
package app.guide.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.dalleren.melronia.AppController;
import com.dalleren.melronia.entities.Canale;
import com.dalleren.melronia.entities.ListaProgrammiTVTimeline;
import com.dalleren.melronia.entities.ProgrammaTVTimeline;
import com.dalleren.melronia.fr.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.melronia.core.CalendarManager;
import app.melronia.core.ChannelRepository;
import app.melronia.core.TimelineLoader;

/**
 * Two pages for a channel group: the programme on air now and the one up next, per channel, from
 * TimelineLoader's day for the group.
 */
public class InOndaPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Copied into the arguments of every page this adapter creates.
     */
    private final String groupName;

    public InOndaPagerAdapter(FragmentManager fragmentManager, String groupName) {
        super(fragmentManager);
        this.groupName = groupName;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment for each call; what it needs travels in its arguments, which onCreateView
        // reads back.
        Fragment page = new PageFragment();
        Bundle args = new Bundle();
        args.putString("gruppoCanali", groupName);
        // Only positions 0 and 1 occur, since getCount is 2; position 1 makes the page show the
        // next programme.
        args.putBoolean("aSeguire", position == 1);
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return AppController.getAppContext().getString(position == 0 ? R.string.in_onda : R.string.a_seguire);
    }

    /**
     * For each channel of the group: the programme running at now, or the one that starts when it
     * ends. null when the day has none.
     */
    public static ProgrammaTVTimeline findProgramme(ListaProgrammiTVTimeline timeline, long now, boolean aSeguire) {
        if (timeline == null)
            return null;
        // Scans in list order and stops at the first entry whose start <= now < end, so the list
        // is taken as ordered by start time. Example: entries 20:00–21:00 and 21:00–22:30 with now
        // at 20:30 give the first entry, or the second with aSeguire. At exactly 21:00 the first
        // entry no longer matches, because its end is exclusive.
        for (int i = 0; i < timeline.size(); i++) {
            ProgrammaTVTimeline programma = timeline.get(i);
            // When the running entry is the last of the day, the next-up answer is null.
            if (programma.getEpochStart() <= now && now < programma.getEpochEnd())
                return aSeguire ? (i + 1 < timeline.size() ? timeline.get(i + 1) : null) : programma;
        }
        // No entry covers now, for example an empty list or a gap between programmes.
        return null;
    }

    public static class PageFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Returned empty; it gets its adapter only when the loader completes.
            final ListView listView = new ListView(getActivity());
            final String group = getArguments().getString("gruppoCanali");
            final boolean aSeguire = getArguments().getBoolean("aSeguire");
            // Each view creation starts its own load for this group.
            final TimelineLoader loader = new TimelineLoader(getActivity(), false, false, false, false);
            loader.setListener(new TimelineLoader.Callback() {
                @Override
                public void onComplete() {
                    // a failed load keeps what is shown
                    if (loader.getError() != null || getActivity() == null)
                        return;
                    // Rows are rebuilt from scratch on each completion and replace the whole
                    // adapter.
                    SimpleDateFormat ora = new SimpleDateFormat("HH:mm");
                    List<String> righe = new ArrayList<>();
                    // Only the group's visible channels, because ChannelRepository leaves hidden
                    // channels out of its groups.
                    for (Canale canale : ChannelRepository.getInstance(getActivity()).getChannels(group)) {
                        // The timeline is looked up by channel name, and the current time is taken
                        // at completion, not when the page was created.
                        ProgrammaTVTimeline programma = findProgramme(TimelineLoader.getTimeline(canale.getName()),
                                System.currentTimeMillis(), aSeguire);
                        // A channel with nothing found gets no row, so there can be fewer rows
                        // than channels.
                        if (programma != null)
                            righe.add(canale.getName() + "  " + ora.format(new Date(programma.getEpochStart()))
                                    + "  " + programma.getNome());
                    }
                    listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, righe));
                }
            });
            // Day "0" is today's date as yyyy-MM-dd, from CalendarManager.
            loader.load(CalendarManager.getDateForDay("0"), group);
            return listView;
        }
    }
}
