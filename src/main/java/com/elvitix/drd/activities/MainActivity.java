/*
 * Sets up the launcher screen on the titleView and navFrame inherited from BaseActivity, then
 * wires each of four buttons to start its own screen. On every resume it reports a "Main" screen
 * view through the Google Analytics tracker held by the application object.
 */
package com.elvitix.drd.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elvitix.drd.R;

/**
 * Launcher screen: one button for each screen that no other screen opens.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        titleView.setTextColor(Color.WHITE);
        titleView.setText(getString(R.string.app_name));
        navFrame.setBackgroundResource(R.drawable.small_navbar);

        open(R.id.appointmentsButton, AppointmentsActivity.class);
        open(R.id.medicationButton, AddMedicationActivity.class);
        open(R.id.testResultsButton, TestResultsActivity.class);
        open(R.id.diaryButton, AddDiaryActivity.class);
    }

    /**
     * Attaches a click listener that starts the given activity class. screen is final so the
     * anonymous listener can capture it.
     */
    private void open(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cast requires the running Application to be an AnalyticsApplication. With any other
        // class this throws ClassCastException on every resume.
        Tracker tracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        tracker.setScreenName("Main");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
