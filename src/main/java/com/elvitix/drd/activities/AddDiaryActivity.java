/*
 * Lets the user write a diary entry with a title, body, date and time, and stores it as a new
 * DiaryEntry. onCreate shows the current date as MM/dd/yyyy and the current time as HH:mm. The two
 * labels open date and 24-hour time pickers that replace that text. Save reads the labels back
 * into Date objects, creates and saves a DiaryEntry from the parsed date, the body and the title,
 * then finishes; this screen never loads an existing entry.
 */
package com.elvitix.drd.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elvitix.drd.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddDiaryActivity extends BaseActivity {

	EditText bodyText;
	TextView dateText;
	/**
	 * Holds the entry built on Save; each Save creates a fresh one.
	 */
	DiaryEntry diary;
    TextView timeText;
    EditText titleText;
    /**
     * Backs the date picker: it starts at the current moment and keeps the last picked day, so the
     * picker reopens on it.
     */
    Calendar myCalendar = Calendar.getInstance();
    private Tracker mTracker;

    /**
     * Creates the analytics tracker on the first call and reuses it afterwards; synchronized so it
     * is created once.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("UA-00000000-0");
        }
        return mTracker;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before the layout is set, so onResume always finds a tracker to use.
        mTracker = getDefaultTracker();
        setContentView(R.layout.activity_diaryentry);
        
        titleView.setTextColor(Color.WHITE);

        titleView.setText(getString(R.string.DiaryEntry));

        navFrame.setBackgroundResource(R.drawable.small_navbar);
        leftTextButton.setText(R.string.Cancel);
        leftImageButton.setVisibility(View.GONE);
        leftTextButton.setVisibility(View.VISIBLE);
        leftTextButton.setTextColor(Color.WHITE);
        rightTextButton.setText(R.string.Save);
        rightTextButton.setTextColor(Color.WHITE);
        rightTextButton.setVisibility(View.VISIBLE);
        
        dateText = (TextView) findViewById(R.id.dateDiaryAdd);
        dateText.setHint(getString(R.string.Date));

        timeText = (TextView) findViewById(R.id.timeDiaryAdd);
        timeText.setHint(getString(R.string.Time));

        titleText = (EditText) findViewById(R.id.titleDiaryAdd);
        titleText.setHint(getString(R.string.Title));

        bodyText = (EditText) findViewById(R.id.bodyDiaryAdd);

        String myFormat = "MM/dd/yyyy";
        // Locale.US keeps the digits and the layout of these labels the same whatever the device
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        dateText.setText(sdf.format(new Date()));
        String myFormat2 = "HH:mm";
        SimpleDateFormat sdf2 = new SimpleDateFormat(myFormat2, Locale.US);
        timeText.setText(sdf2.format(new Date()));
        dateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens on the day held by myCalendar; the picked date comes back through the date
                // listener below.
                new DatePickerDialog(AddDiaryActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }

        });

        timeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The time picker always opens at the current clock time, not at the time shown in
                // the label.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(AddDiaryActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Writes hour and minute unpadded; for example, 9 and 5 give "9:5" rather
                        // than the "09:05" form shown at start.
                        timeText.setText(selectedHour + ":" + selectedMinute);
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle(getString(R.string.SelectTime));
                mTimePicker.show();
            }
        });
        
        rightTextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String title = titleText.getText().toString();
                String body = bodyText.getText().toString();
                SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
                SimpleDateFormat df2 = new SimpleDateFormat("HH:mm:ss");

                Date date = null;
                Date time = null;
                try {
                    String dateString = dateText.getText().toString();
                    String timeString = timeText.getText().toString();
                    // The date is parsed before the time, so if only the time string fails, the
                    // parsed date is kept; the exception is logged and the entry is still saved.
                    date = df.parse(dateString);
                    time = df2.parse(timeString);
                } catch (ParseException e) {
                    e.printStackTrace();
                    Log.i("E11111111111", e.toString());
                }

                // No title check is made here, so an entry with an empty title or body is saved as
                // well.
                diary = new DiaryEntry(date, body, title);
                diary.save();

                AddDiaryActivity.this.finish();
            }

        });

    }

    /**
     * Writes the picked day as MM/dd/yyyy, the pattern Save parses.
     */
    private void updateLabel() {

        String myFormat = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        dateText.setText(sdf.format(myCalendar.getTime()));
    }

    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            // monthOfYear is zero-based, like Calendar.MONTH, so it is stored without adjustment.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a screen view each time the screen comes to the front.
        mTracker.setScreenName("Add Diary");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
