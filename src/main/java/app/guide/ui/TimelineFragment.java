/*
 * Shows a timeline grid of programs for one channel group and day, and opens the detail screen of
 * a tapped program. onCreateView wires the EPG view. A tap on an event remembers its program key
 * and starts a ProgrammaLoader for that channel and day. When the loader finishes it calls
 * openProgramDetail, which finds the remembered key in the loaded list and starts the detail
 * activity at that position. A tap on a channel opens its full schedule, and the ad banner is
 * rebuilt with each new view and follows the fragment's lifecycle.
 */
package app.guide.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalleren.melronia.CanalePalinsestoActivity;
import com.dalleren.melronia.biz.AdBannerManager;
import com.dalleren.melronia.entities.ListaProgrammiTV;
import com.dalleren.melronia.entities.ProgrammaTV;
import com.dalleren.melronia.epg.EPG;
import com.dalleren.melronia.fr.R;
import com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2;
import app.melronia.core.AppLogger;
import app.melronia.core.CalendarManager;
import app.melronia.core.ProgrammaLoader;
import config.AppConfig;
import epgcontract.EpgClickListener;
import epgcontract.EpgDataSource;
import epgmodel.EpgChannel;
import epgmodel.EpgEvent;
import epgsource.EpgAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimelineFragment extends Fragment implements ProgrammaLoader.ProgrammaListener {

    /**
     * The loader from the most recent tap; openProgramDetail reads its error state.
     */
    private ProgrammaLoader programLoader;
    /**
     * Key of the last tapped event; each tap overwrites it, and openProgramDetail matches against
     * whatever key is current when the loader calls back.
     */
    private String selectedProgramKey;
    private EPG epgView;
    private EpgDataSource epgAdapter;
    private String groupName;
    private String day;
    AdBannerManager adBanner;



    public TimelineFragment() {
    }


    /**
     * Group and day are stored under gruppoCanali and giorno, the keys onCreate reads back.
     */
    public static TimelineFragment newInstance(String gruppoCanali, String giorno) {
        TimelineFragment fragment = new TimelineFragment();
        Bundle args = new Bundle();
        args.putString("gruppoCanali", gruppoCanali);
        args.putString("giorno", giorno);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            groupName = getArguments().getString("gruppoCanali");
            day = getArguments().getString("giorno");
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_timeline, container, false);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean nightMode = sharedPref.getBoolean("pref_key_night_mode", AppConfig.D_APP_NIGHT_MODE);

        epgView = rootView.findViewById(R.id.epg);

        // Only the day theme sets an explicit white background; in night mode the view keeps the
        // layout's own.
        if (!nightMode) {
            epgView.setBackgroundColor(this.getResources().getColor(R.color.epg_white_background));

        }


        epgView.setEPGClickListener(new EpgClickListener() {
            @Override
            public void onEventClicked(int channelIndex, int program, EpgEvent epgEvent) {
                // getStart() is used as epoch milliseconds and reduced to a yyyy-MM-dd day string
                // in the device's time zone, the form ProgrammaLoader.load receives.
                Date d = new Date(epgEvent.getStart());
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String dateString = format.format(d);

                // epgAdapter is assigned further down in onCreateView; a tap that arrives while it
                // is still null does nothing.
                if (epgAdapter != null) {
                    // channelIndex is the row in the grid; the adapter maps it to the channel id
                    // the loader needs.
                    int channelid = epgAdapter.getChannel(channelIndex).getChannelId();

                    selectedProgramKey = epgEvent.getProgramKey();
                    if (AppConfig.DEBUG)
                        Log.d("TimelineActivity", "keyProgramma: " + selectedProgramKey);
                    // A new loader is made for each tap with this fragment as its listener, so
                    // openProgramDetail runs when that load finishes.
                    programLoader = new ProgrammaLoader(getActivity());
                    programLoader.setListener(TimelineFragment.this);
                    programLoader.load(channelid, dateString);
                }
            }

            @Override
            public void onChannelClicked(int channelIndex, EpgChannel epgChannel) {
                Intent intent = new Intent(getActivity(), CanalePalinsestoActivity.class);
                intent.putExtra("idCanale", epgChannel.getChannelId());
                startActivity(intent);
            }

            @Override
            public void onResetClicked() {
                epgView.redraw(true);
            }
        });



        // CalendarManager turns the day argument into a start date, and the adapter is built for
        // that date and group.
        String startDate = CalendarManager.getDateForDay(day);

        epgAdapter = new EpgAdapter(getActivity(), epgView, groupName, startDate);

        AppLogger.logScreen("timeline", "Timeline");

        // A view made again replaces the banner, so the one it had goes first.
        if (adBanner != null)
            adBanner.destroy();
        adBanner = new AdBannerManager();
        adBanner.load(getActivity(), rootView.findViewById(R.id.adMobView), "timeline");

        return rootView;
    }



    @Override
    public void onStart() {

        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

        if (adBanner != null)
            adBanner.resume();

    }

    @Override
    public void onPause() {
        if (adBanner != null)
            adBanner.pause();

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (adBanner != null)
            adBanner.destroy();

        super.onDestroy();
    }


    @Override
    public void openProgramDetail() {

        // A failed load stops here without opening anything.
        if (programLoader.getError() != null)
            return;

        // The loaded schedule is read through a static accessor on ProgrammaLoader rather than
        // from the loader instance.
        ListaProgrammiTV listTV = ProgrammaLoader.getPrograms();

        if (listTV != null) {

            // position of the selected program in the loaded schedule, -1 if missing
            int position = -1;
            int index = 0;
            // Linear search by program key, with the first match winning; for keys A, B, C and a
            // selected key B, position becomes 1.
            for (ProgrammaTV programTV:listTV) {
                if (programTV.getProgramKey().equals(selectedProgramKey)) {
                    position = index;
                    break;
                }
                index++;
            }


            if (position != -1) {
                // The detail activity receives the whole day's list and the index of the tapped
                // program, with an empty string as its third argument.
                ProgrammaDettaglioActivity2.Companion.start(getActivity(), position, "", listTV);
            }
            else
                Log.e("TimelineFragment", "Errore keyProgramma " + selectedProgramKey + " non trovato");
        }
    }



}
