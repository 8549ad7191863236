package com.dalleren.melronia;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalleren.melronia.entities.ListaProgrammiTV;
import com.dalleren.melronia.entities.ProgrammaTV;
import com.dalleren.melronia.fr.R;
import com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2;

import java.util.ArrayList;
import java.util.List;

import app.melronia.core.CalendarManager;
import app.melronia.core.ProgrammaLoader;
import config.AppConfig;

/**
 * The episodes of a series (extra "idPuntate"); a tap opens the episode's detail.
 */
public class PuntateActivity extends AppCompatActivity implements ProgrammaLoader.ProgrammaListener {

    private ProgrammaLoader loader;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_night_mode", AppConfig.nightModeDefault))
            setTheme(R.style.AppDarkTheme);
        listView = new ListView(this);
        setContentView(listView);
        setTitle(R.string.episodio);
        loader = new ProgrammaLoader(this);
        loader.setListener(this);
        loader.loadPuntate(getIntent().getStringExtra("idPuntate"));
    }

    @Override
    public void openProgramDetail() {
        if (loader.getError() != null)
            return;
        final ListaProgrammiTV puntate = ProgrammaLoader.getPrograms();
        List<String> righe = new ArrayList<>();
        for (ProgrammaTV puntata : puntate)
            righe.add(puntata.getData() + " " + CalendarManager.formatOra(puntata.getOraInizio(), this)
                    + "  " + puntata.getTitolo() + " " + puntata.getSottotitolo());
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, righe));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProgrammaDettaglioActivity2.Companion.start(PuntateActivity.this, position, "", puntate);
            }
        });
    }
}
