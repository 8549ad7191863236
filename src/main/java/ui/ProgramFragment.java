package ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalleren.melronia.entities.ListaProgrammiTV;
import com.dalleren.melronia.entities.ProgrammaTV;
import com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2;

import java.util.ArrayList;
import java.util.List;

import app.melronia.core.CalendarManager;
import app.melronia.core.ProgrammaLoader;

/**
 * A channel's programmes of today; a tap opens the programme's detail.
 */
public class ProgramFragment extends Fragment implements ProgrammaLoader.ProgrammaListener {

    private ProgrammaLoader loader;
    private ListView listView;

    public static ProgramFragment newInstance(int idCanale) {
        ProgramFragment fragment = new ProgramFragment();
        Bundle args = new Bundle();
        args.putInt("idCanale", idCanale);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        loader = new ProgrammaLoader(getActivity());
        loader.setListener(this);
        loader.load(getArguments().getInt("idCanale"), CalendarManager.getDateForDay("0"));
        return listView;
    }

    @Override
    public void openProgramDetail() {
        if (loader.getError() != null || getActivity() == null)
            return;
        final ListaProgrammiTV programmi = ProgrammaLoader.getPrograms();
        List<String> righe = new ArrayList<>();
        for (ProgrammaTV programma : programmi)
            righe.add(CalendarManager.formatOra(programma.getOraInizio(), getActivity()) + "  " + programma.getTitolo());
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, righe));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProgrammaDettaglioActivity2.Companion.start(getActivity(), position, "", programmi);
            }
        });
    }
}
