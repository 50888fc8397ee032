/*
 * Lets the user create a new appointment or edit a stored one, with a title, a date, a time and an
 * optional contact. onCreate fills the form with the current moment, or with a stored
 * appointment's values when the launching intent carries extras. It then wires date and time
 * pickers that write formatted text back into dateText and timeText. The contact spinner starts
 * with two fixed entries, no contact and add contact, followed by stored contact names.
 * onItemSelected turns the choice into the contact field, and the add entry opens
 * AddContactActivity, whose returned name onActivityResult merges back into the spinner. Save
 * parses the two labels back into dates with the same patterns used to display them, stores the
 * appointment with save() and finishes.
 */
package com.elvitix.drd.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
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

public class AddAppointmentActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    Appointment appointment;
    Long appointmentID;
    Spinner contactSpinner;
    TextView contactTitle;
    List<Contact> contacts;
    TextView dateText;
    TextView dateTitle;
    TextView timeText;
    TextView timeTitle;
    EditText titleText;
    TextView titleTitle;
    /**
     * The pickers set these, but Save overwrites both by re-parsing dateText and timeText, so the
     * displayed text is what gets stored.
     */
    Date dateForAppointment = null;
    Date timeForAppointment = null;
    /**
     * Spinner labels: index 0 is the no-contact entry, index 1 the add-contact entry, then contact
     * names; onActivityResult rebuilds it and moves a returned name to index 0.
     */
    List<String> arraySpinner = new ArrayList<String>();
    /**
     * Contact chosen in the spinner, copied into the appointment on Save; null means no contact.
     */
    Contact contact = null;
    /**
     * Backs the date picker: it starts at the current moment and keeps the last picked year, month
     * and day, so the picker reopens on them.
     */
    Calendar myCalendar = Calendar.getInstance();
    private Tracker mTracker;

    /**
     * Creates the analytics tracker on the first call and returns the same instance afterwards;
     * synchronized so two callers cannot each create one.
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
        setContentView(R.layout.activity_addappointment);

        titleView.setTextColor(Color.WHITE);

        titleView.setText(getString(R.string.Appointment));

        navFrame.setBackgroundResource(R.drawable.small_navbar);
        mTracker = getDefaultTracker();
        leftTextButton.setText(R.string.Cancel);
        leftImageButton.setVisibility(View.GONE);
        leftTextButton.setVisibility(View.VISIBLE);
        leftTextButton.setTextColor(Color.WHITE);
        rightTextButton.setText(R.string.Save);
        rightTextButton.setTextColor(Color.WHITE);
        rightTextButton.setVisibility(View.VISIBLE);

        titleTitle = (TextView) findViewById(R.id.addAppointmentTitle);
        dateTitle = (TextView) findViewById(R.id.addAppointmentDate);
        timeTitle = (TextView) findViewById(R.id.addAppointmentTime);
        contactTitle = (TextView) findViewById(R.id.addAppointmentContact);

        titleTitle.setText(R.string.Title);
        dateTitle.setText(R.string.Date);
        timeTitle.setText(R.string.Time);
        contactTitle.setText(R.string.Contact);

        titleText = (EditText) findViewById(R.id.titleApp);
        dateText = (TextView) findViewById(R.id.dateApp);
        timeText = (TextView) findViewById(R.id.timeApp);
        contactSpinner = (Spinner) findViewById(R.id.spinner2);

        contactSpinner.setOnItemSelectedListener(this);
        // Loaded once here; onActivityResult reuses this list rather than querying again.
        contacts = Contact.listAll(Contact.class);
        arraySpinner.add(getString(R.string.NoContact));
        arraySpinner.add(getString(R.string.AddContact));

        for (Contact c : contacts) {
            arraySpinner.add(c.name);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arraySpinner);
        contactSpinner.setAdapter(adapter);

        // These are the same patterns the Save handler parses, so text written here or by the
        // pickers parses back.
        String myFormat = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        dateText.setText(sdf.format(new Date()));
        DateFormat sdf2 = new SimpleDateFormat("h:mm aa");
        timeText.setText(sdf2.format(new Date()));

        // Edit mode is chosen by the mere presence of extras; Bundle.getLong returns 0 when the
        // appointmentID key is absent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appointmentID = extras.getLong("appointmentID");
            appointment = Appointment.findById(Appointment.class, appointmentID);
            titleText.setText(appointment.name);
            dateText.setText(sdf.format(appointment.date));
            timeText.setText(sdf2.format(appointment.time));
            // Selects the stored contact, so onItemSelected keeps it for Save.
            if (appointment.contact != null) {
                contactSpinner.setSelection(arraySpinner.indexOf(appointment.contact.name));
            }
        }


        dateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens on the day held by myCalendar; the chosen date comes back through the date
                // listener declared below.
                new DatePickerDialog(AddAppointmentActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }

        });


        timeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The time picker always opens at the current clock time, in 12-hour mode because
                // the last argument is false.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(AddAppointmentActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Builds an unpadded H:m string and parses it as HH:mm to get a Date; for
                        // example, hour 14 and minute 5 give "14:5", which parses to 14:05 and is
                        // shown as 2:05 PM.
                        String time = selectedHour + ":" + selectedMinute;
                        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
                        Date timeStamp = null;

                        try {
                            timeStamp = df.parse(time);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            Log.i("E11111111111", e.toString());
                        }

                        timeForAppointment = timeStamp;

                        // h:mm aa is the pattern the Save handler parses, so this label reads back
                        // as the same time.
                        DateFormat df2 = new SimpleDateFormat("h:mm aa");
                        String reportDate = df2.format(timeForAppointment);


                        timeText.setText(reportDate);

                    }
                }, hour, minute, false);
                mTimePicker.setTitle(getString(R.string.SelectTime));
                mTimePicker.show();
            }
        });

        rightTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleText.getText().toString();
                SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
                SimpleDateFormat df2 = new SimpleDateFormat("h:mm aa");

                try {
                    String dateString = dateText.getText().toString();
                    String timeString = timeText.getText().toString();
                    // If parsing throws, the exception is only logged, and the date or time field
                    // keeps whatever value it held before.
                    dateForAppointment = df.parse(dateString);
                    timeForAppointment = df2.parse(timeString);
                } catch (ParseException e) {
                    e.printStackTrace();
                    Log.i("E11111111111", e.toString());
                }

                // matches("") is true only for the empty string, so a title made of spaces is
                // accepted.
                if (title.matches("")) {
                    createAlert("Title");
                } else {
                    // A null appointment means create mode; otherwise the record loaded in
                    // onCreate is changed in place before save().
                    if (appointment == null) {
                        appointment = new Appointment(dateForAppointment, timeForAppointment, title, contact);
                    } else {
                        appointment.date = dateForAppointment;
                        appointment.time = timeForAppointment;
                        appointment.name = title;
                        appointment.contact = contact;
                    }
                    appointment.save();

                    AddAppointmentActivity.this.finish();
                }

            }

        });
    }


    /**
     * Shows a modal dialog asking for the title; setCancelable(false) means only the OK button
     * closes it.
     */
    public void createAlert(String missingItem) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AddAppointmentActivity.this);
        alertDialogBuilder.setMessage(getString(R.string.Pleaseenter) + " " + getString(R.string.Title))
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Choices are told apart by their label text, not by position, which keeps working after
        // onActivityResult moves a name to index 0.
        String clicked = parent.getItemAtPosition(pos).toString();
        if (clicked.equals(getString(R.string.AddContact))) {
            Intent i = new Intent(this, AddContactActivity.class);
            // Request code 1 is the one onActivityResult checks for.
            startActivityForResult(i, 1);
        } else if (clicked.equals(getString(R.string.NoContact))) {
            contact = null;
        } else {
            // Looks the stored contact up by the selected name, which also finds a contact just
            // added and moved to the top.
            List<Contact> found = Contact.find(Contact.class, "name = ?", clicked);
            contact = found.isEmpty() ? null : found.get(0);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Called when the date picker closes with a date; monthOfYear is zero-based like
     * Calendar.MONTH, so it is stored without adjustment.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };

    /**
     * Keeps the picked day in dateForAppointment and shows it as MM/dd/yyyy, the pattern Save
     * parses.
     */
    private void updateLabel() {

        String myFormat = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        dateForAppointment = myCalendar.getTime();

        dateText.setText(sdf.format(myCalendar.getTime()));
    }

    @Override
    protected void onResume() {
        // Reports a screen view each time the activity comes to the front, including after
        // returning from AddContactActivity.
        mTracker.setScreenName(getString(R.string.Appointment));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /** Check if the request code is same as what is passed here it is 1 */
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Name sent back by AddContactActivity under the extra key contact.
            String contactName = data.getStringExtra("contact");
            // The list is rebuilt from the contacts list loaded in onCreate, not from a fresh
            // query, so the returned name is added separately below.
            arraySpinner.clear();
            arraySpinner.add(getString(R.string.NoContact));
            arraySpinner.add(getString(R.string.AddContact));

            for (Contact c : contacts) {
                arraySpinner.add(c.name);
            }

            // remove drops the name if it is already listed, so it appears once; a returned name N
            // at index 2 ends up at index 0, and the two fixed entries shift to 1 and 2.
            arraySpinner.remove(contactName);
            arraySpinner.add(0, contactName);

            ArrayAdapter<String> newAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, arraySpinner);

            // A new adapter replaces the old one, and the spinner shows its first entry, the
            // returned name.
            contactSpinner.setAdapter(newAdapter);


        }
    }

}
