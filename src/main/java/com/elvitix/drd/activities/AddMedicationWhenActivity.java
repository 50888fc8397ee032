/*
 * Manages the list of daily times for one medication, whose id comes from the intent extras. "Add
 * another time" stores a new time set to now. Tapping a row resets its hour and minute through a
 * time picker, and a long press or the delete icon removes the row after confirmation and cancels
 * its alarm. Every change is written to the store at once, and setupListView then rebuilds the
 * list from the store. Done only finishes the screen, and AddMedicationActivity re-reads the times
 * when it resumes.
 */
package com.elvitix.drd.activities;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elvitix.drd.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AddMedicationWhenActivity extends BaseActivity {
    List<MedicationTime> dataSource;
    Button addTime;
    ListView listView;
    List<Long> timeIds = new ArrayList<Long>();
    List<MedicationTime> newDataSource = new ArrayList<MedicationTime>();
    Long medicationId;
    boolean extraFound = false;
    Medication medication;
    MedicationTime editMed;
    private Tracker mTracker;

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
        }
        return mTracker;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicationtimes);

        mTracker = getDefaultTracker();

        titleView.setTextColor(Color.WHITE);
        titleView.setText(getString(R.string.Medications));
        navFrame.setBackgroundResource(R.drawable.small_navbar);
        leftTextButton.setText(R.string.Back);
        leftTextButton.setTextColor(Color.WHITE);
        leftTextButton.setVisibility(View.VISIBLE);
        rightTextButton.setText(R.string.Done);
        rightTextButton.setTextColor(Color.WHITE);
        rightTextButton.setVisibility(View.VISIBLE);

        addTime = (Button)findViewById(R.id.addTimebutton);
        addTime.setText(R.string.ADDANOTHERTIME);

        // Done needs no save here: each time was stored as it was added, edited or deleted.
        rightTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                medication.medicationTimes = newDataSource;
                extraFound = true;
                finish();
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            medicationId = extras.getLong("medicationId");
            medication = Medication.findById(Medication.class,
                    medicationId);
        }

        addTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new time starts at the current moment and belongs to the medication found from
                // the extras, so the extras must carry its id.
                MedicationTime newMedTime = new MedicationTime(new Date(), medication);
                newMedTime.save();
                setupListView();
            }
        });

        setupListView();
    }

    /**
     * Rebuilds newDataSource and timeIds from all stored times, filtered by medicationId. The two
     * lists share their order, so a row position in the adapter gives the matching id.
     */
    void setupListView() {

        timeIds = new ArrayList<Long>();
        dataSource = MedicationTime.listAll(MedicationTime.class);
        newDataSource = new ArrayList<MedicationTime>();
        if (!dataSource.isEmpty()) {
            for (MedicationTime medTime : dataSource) {
                if (medicationId != null && medicationId.equals(medTime.medication.getId())) {
                    newDataSource.add(medTime);
                    timeIds.add(medTime.getId());
                }
            }
        }
        // With no times, the list is not rebound; the delete path therefore clears the adapter
        // first so that a removed last row disappears.
        if (!newDataSource.isEmpty()) {
            listView = (ListView) findViewById(R.id.medicationsTime);
            listAdapter = new ListAdapter(AddMedicationWhenActivity.this, newDataSource);
            listView.setAdapter(listAdapter);
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    createAlert(position);

                    return true;
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parentView, View selectedItemView, final int position, long id) {


                    // The picker opens at the current hour and minute in 12-hour mode, not at the
                    // time already stored for the row.
                    Calendar mcurrentTime = Calendar.getInstance();
                    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mcurrentTime.get(Calendar.MINUTE);
                    TimePickerDialog mTimePicker;
                    mTimePicker = new TimePickerDialog(AddMedicationWhenActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            // The row is fetched again by the id at the tapped position, so the
                            // edit goes to the stored record.
                            editMed = MedicationTime.findById(MedicationTime.class,
                                    timeIds.get(position));


                            // The minute is not zero-padded, e.g. 9 and 5 give "9:5", but the
                            // parse reads the digits as numbers and yields 09:05 on the
                            // formatter's base date. Only the hour and minute are used later.
                            String time = selectedHour + ":" + selectedMinute;
                            SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
                            Date timeStamp = null;
                            try {
                                timeStamp = df.parse(time);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                Log.i("E11111111111", e.toString());
                            }

                            editMed.time = timeStamp;
                            editMed.save();
                            setupListView();

                        }
                    }, hour, minute, false);
                    mTimePicker.setTitle(R.string.SelectTime);
                    mTimePicker.show();
                }
            });
        }

    }

    /**
     * Confirms deletion of the time at this position; both the long press and the row's delete
     * icon lead here.
     */
    public void createAlert(final int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AddMedicationWhenActivity.this);
        alertDialogBuilder.setMessage(getString(R.string.AreYouSure)).setCancelable(false)
                .setPositiveButton(getString(R.string.Delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // position indexes newDataSource, which is the same list the adapter
                        // shows. The time's reminder alarm goes with it.
                        AddMedicationActivity.cancelNotification(AddMedicationWhenActivity.this,
                                newDataSource.get(position).getId().intValue());
                        newDataSource.get(position).delete();
                        // clear() empties the rows shown now, and setupListView then binds fresh
                        // lists if any times remain.
                        listAdapter.clear();
                        setupListView();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void delete(MedicationTime time) {
    }

    protected void onResume() {
        super.onResume();

        mTracker.setScreenName("Add Medication When");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Renders each MedicationTime as one row with its time and a delete icon; items is the same
     * list that setupListView built.
     */
    class ListAdapter extends ArrayAdapter<MedicationTime> {


        static final int layoutResourceId = R.layout.med_times_row;

        List<MedicationTime> items;

        public ListAdapter(Context context, List<MedicationTime> items) {
            super(context, layoutResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View rowView = convertView;

            // A recycled row view is reused and only inflated when none is passed in.
            if (rowView == null) {
                LayoutInflater mInflater = LayoutInflater.from(AddMedicationWhenActivity.this);
                rowView = mInflater.inflate(R.layout.med_times_row, null);
            }

            final MedicationTime medTime = items.get(position);
            TextView start = (TextView) rowView.findViewById(R.id.whenTime);
            // Formats in 12-hour form with a marker, e.g. 09:05 becomes "9:05 AM" in an English
            // default locale.
            DateFormat df = new SimpleDateFormat("h:mm aa");
            String reportDate = df.format(medTime.time);
            start.setText(reportDate);
            ImageView delete = (ImageView) rowView.findViewById(R.id.deleteButton);

            // The listener is set on every bind, so a recycled row always deletes the position it
            // currently shows.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     createAlert(position);
                }
            });

            TextView timeText = (TextView) rowView.findViewById(R.id.whenTimeText);
            timeText.setText(R.string.Time);

            return rowView;
        }
    }

    ListAdapter listAdapter;
}
