package epgsource;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalleren.melronia.entities.Canale;
import com.dalleren.melronia.entities.ListaProgrammiTVTimeline;
import com.dalleren.melronia.entities.ProgrammaTVTimeline;
import com.dalleren.melronia.epg.EPG;

import java.util.ArrayList;
import java.util.List;

import app.melronia.core.ChannelRepository;
import app.melronia.core.TimelineLoader;
import epgcontract.EpgDataSource;
import epgmodel.EpgChannel;
import epgmodel.EpgEvent;

/**
 * A group's day on the EPG grid, loaded through TimelineLoader with the user's channel exclusions.
 */
public class EpgAdapter implements EpgDataSource {

    private final List<EpgChannel> channels = new ArrayList<>();
    private final List<List<EpgEvent>> events = new ArrayList<>();

    public EpgAdapter(final Activity activity, final EPG epg, final String group, String date) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        final TimelineLoader loader = new TimelineLoader(activity,
                prefs.getBoolean("pref_key_escludi_premium", false),
                prefs.getBoolean("pref_key_escludi_sky", false),
                prefs.getBoolean("pref_key_escludi_primafila", false),
                prefs.getBoolean("pref_key_escludi_rsi", false));
        loader.setListener(new TimelineLoader.Callback() {
            @Override
            public void onComplete() {
                // a failed load keeps the grid already shown
                if (loader.getError() != null)
                    return;
                channels.clear();
                events.clear();
                for (Canale canale : ChannelRepository.getInstance(activity).getChannels(group)) {
                    ListaProgrammiTVTimeline timeline = TimelineLoader.getTimeline(canale.getName());
                    if (timeline == null)
                        continue;
                    List<EpgEvent> row = new ArrayList<>();
                    for (ProgrammaTVTimeline programma : timeline)
                        row.add(new EpgEvent(programma.getEpochStart(), programma.getEpochEnd(), programma.getNome(),
                                programma.getIdCanale() + "_" + programma.getIdProgramma()));
                    channels.add(new EpgChannel(canale.getId(), canale.getName()));
                    events.add(row);
                }
                epg.setEPGData(EpgAdapter.this);
                epg.redraw(true);
            }
        });
        loader.load(date, group);
    }

    @Override
    public EpgChannel getChannel(int channelIndex) {
        return channels.get(channelIndex);
    }

    @Override
    public int getChannelCount() {
        return channels.size();
    }

    @Override
    public List<EpgEvent> getEvents(int channelIndex) {
        return events.get(channelIndex);
    }
}
