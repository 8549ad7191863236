package com.dalleren.melronia;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dalleren.melronia.fr.R;

import ui.detail.ProgrammaDetailPageFragment;

/**
 * A saved programme's detail page (extras "programmaTV", "normalExit"). Opened from the reminder
 * (normalExit false), leaving it goes to MainActivity.
 */
public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        setContentView(container);
        if (savedInstanceState == null) {
            ProgrammaDetailPageFragment page = new ProgrammaDetailPageFragment();
            Bundle args = new Bundle();
            args.putParcelable("programmaTV", getIntent().getParcelableExtra("programmaTV"));
            page.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, page).commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (!getIntent().getBooleanExtra("normalExit", true))
            startActivity(new Intent(this, MainActivity.class));
        super.onBackPressed();
    }
}
