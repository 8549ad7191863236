/*
 * Shows the programme schedule for one channel. onCreate first checks that ChannelRepository has
 * its channel map loaded and finishes immediately if it has not. Otherwise it applies the
 * night-mode theme and adds a ProgramFragment for the "idCanale" extra on a fresh start. It then
 * sets the action bar's logo, channel name and optional channel number. The channel name and id
 * are also handed to AppLogger, and each onResume logs the screen view.
 */
package com.dalleren.melronia;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dalleren.melronia.entities.Canale;
import com.dalleren.melronia.fr.R;

import config.AppConfig;
import app.melronia.core.AppLogger;
import app.melronia.core.AppSettings;
import app.melronia.core.ChannelLogoLoader;
import app.melronia.core.ChannelNumberFormatter;
import app.melronia.core.ChannelRepository;
import ui.ProgramFragment;

public class CanalePalinsestoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Checked before any theme or layout work, so a missing map ends the activity with no UI
        // inflated; the return keeps the rest of onCreate from running after finish().
        if (ChannelRepository.getInstance(this).getMapCanali() == null) {
            Log.e("CanalePalinsestoAct", "getMapCanali()=null");
            finish();
            return;
        }

        boolean notteSet = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_night_mode", AppConfig.nightModeDefault);
        if (notteSet) setTheme(R.style.AppDarkTheme);

        setContentView(R.layout.activity_canale_palinsesto);

        Bundle b = getIntent().getExtras();
        // Bundle.getInt yields 0 when the key is absent, so that id is then used for the fragment,
        // logo and lookup.
        int idCanale = b.getInt("idCanale");

        // After recreation the fragment manager restores the existing fragment, so adding only on
        // a fresh start avoids two stacked copies.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container,
                            ProgramFragment.newInstance(idCanale))
                    .commit();
        }

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);

        // The loader gets the same night-mode flag used to pick the theme.
        ChannelLogoLoader logoLoader = new ChannelLogoLoader(this, notteSet);

        if (AppSettings.showLogo()) {
            ab.setIcon(ChannelLogoLoader.loadInto(this, logoLoader.getLogoFor(idCanale), 50));
        }

        Canale canale = ChannelRepository.getInstance(this).getChannel(idCanale);

        // For an unknown id the bar keeps its default title and AppLogger is left unchanged.
        if (canale != null) {
            String nomeNumero = "";
            // The suffix appears only when the setting is on and the formatter returns text; a
            // result of "12" gives the title " Name (12)", while an empty result gives " Name".
            if (AppSettings.showChannelNumber() && !ChannelNumberFormatter.format(canale).isEmpty())
                nomeNumero = " (" + ChannelNumberFormatter.format(canale) + ")";
            ab.setTitle(" " + canale.getName() + nomeNumero);
            AppLogger.setChannelName(canale.getName());
            AppLogger.setChannelId(canale.getId());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the options menu has no entries of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logScreen("canale_palinsesto", "Canale Palinsesto");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
