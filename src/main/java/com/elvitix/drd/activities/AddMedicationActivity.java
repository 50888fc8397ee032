/*
 * Lets the user create or edit one medication record and, on Save, schedule or cancel a daily
 * reminder alarm for each of its stored times. onCreate gets newMedication in one of three ways:
 * it loads it by the id in the intent extras, reloads it by the id kept in the saved state, or
 * creates and saves a blank one. Every later step reads or writes that single object. Its times
 * are MedicationTime rows that AddMedicationWhenActivity edits in the store by medication id, so
 * updateWhenLabel re-reads them on each resume. Save validates the form, copies it into the
 * object, sets the alarms and saves it, and onDestroy deletes a blank record left when the screen
 * closes without Save.
 */
package com.elvitix.drd.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elvitix.drd.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AddMedicationActivity extends BaseActivity {
    TextView nameTitle, doseTitle, whenTitle, perTitle, compTitle, howTitle, sideTitle;
    EditText nameText, doseText;
    TextView whenText, perscribedText, completedText;
    TextView editTextView;
    EditText howToText, sideEffectsText;
    /**
     * remindersOn mirrors newMedication.remindersOn for the bell icon and for Save;
     * updateWhenLabel resets it from the object on every call.
     */
    boolean remindersOn = false;
    /**
     * Set only after a successful Save, just before finish(), so onDestroy can tell a saved close
     * from a discarded one.
     */
    boolean saveTapped = false;
    Long medicationId;
    Medication newMedication;
    List<MedicationTime> dataSource;
    /**
     * Both lists are rebuilt together by updateWhenLabel and hold this medication's times in the
     * same order.
     */
    List<Long> timeIds = new ArrayList<Long>();
    List<MedicationTime> newDataSource = new ArrayList<MedicationTime>();
    ImageView bell;

    /**
     * Creates the analytics tracker lazily, once per activity; onCreate calls this before onResume
     * uses mTracker.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
        }
        return mTracker;
    }
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onResume, which sends a screen view through mTracker without a null
        // check.
        mTracker = getDefaultTracker();

        setContentView(R.layout.activity_addmedication);

        titleView.setTextColor(Color.WHITE);
        titleView.setText(getString(R.string.Medication));
        navFrame.setBackgroundResource(R.drawable.small_navbar);
        leftTextButton.setText(R.string.Cancel);
        leftTextButton.setTextColor(Color.WHITE);
        leftImageButton.setVisibility(View.GONE);
        leftTextButton.setVisibility(View.VISIBLE);
        rightTextButton.setText(R.string.Save);
        rightTextButton.setTextColor(Color.WHITE);
        rightTextButton.setVisibility(View.VISIBLE);

        nameTitle = (TextView)findViewById(R.id.addMedName);
        doseTitle = (TextView)findViewById(R.id.addMedDose);
        whenTitle = (TextView)findViewById(R.id.addMedWhen);
        perTitle = (TextView)findViewById(R.id.addMedPre);
        compTitle = (TextView)findViewById(R.id.addMedComp);
        howTitle = (TextView)findViewById(R.id.addMedHow);
        sideTitle = (TextView)findViewById(R.id.addMedSide);

        nameTitle.setText(R.string.Name);
        doseTitle.setText(R.string.Dose);
        whenTitle.setText(R.string.When);
        perTitle.setText(R.string.Prescribed);
        compTitle.setText(R.string.Completed);
        howTitle.setText(R.string.HowtoTake);
        sideTitle.setText(R.string.SideEffects);


        nameText = (EditText)findViewById(R.id.editTextNameAddMed);
        doseText  = (EditText)findViewById(R.id.editTextDoseMed);
        whenText  = (TextView)findViewById(R.id.editFieldWhenMed);
        perscribedText  = (TextView)findViewById(R.id.editTextPrescribedMed);
        completedText  = (TextView)findViewById(R.id.editTextCompletedMed);
        howToText  = (EditText)findViewById(R.id.editTextHowMed);
        sideEffectsText  = (EditText)findViewById(R.id.editTextSideMed);
        editTextView = (TextView)findViewById(R.id.editMedsWhen);
        editTextView.setText(R.string.Edit);

        bell = (ImageView)findViewById(R.id.bell);

        // The bell flips the flag both here and on newMedication, but the row is written to the
        // store only when Save calls save().
        bell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remindersOn) {
                    newMedication.remindersOn = false;
                    remindersOn = false;
                    bell.setImageResource(R.drawable.icon_bell_off);
                    Toast.makeText(getApplicationContext(), getString(R.string.RemindersOff), Toast.LENGTH_SHORT).show();

                } else {
                    newMedication.remindersOn = true;
                    remindersOn = true;
                    bell.setImageResource(R.drawable.icon_bell);
                    Toast.makeText(getApplicationContext(), getString(R.string.RemindersOn), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Both date labels start at today; when an existing medication is opened, its stored start
        // and end dates replace them below.
        String myFormat2 = "MM/dd/yyyy";
        SimpleDateFormat sdf2 = new SimpleDateFormat(myFormat2, Locale.US);

        perscribedText.setText(sdf2.format(new Date()));

        completedText.setText(sdf2.format(new Date()));

        // Extras mean an existing medication is being edited; a saved state means this unsaved
        // record is being recreated; otherwise a new blank record is made.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            medicationId = extras.getLong("medicationId");
            newMedication = Medication.findById(Medication.class,
                    medicationId);

            nameText.setText(newMedication.name);
            doseText.setText(newMedication.dose);
            String myFormat = "MM/dd/yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

            perscribedText.setText(sdf.format(newMedication.startDate));
            completedText.setText(sdf.format(newMedication.endDate));
            howToText.setText(newMedication.notes);
            sideEffectsText.setText(newMedication.sideEffects);
        }

        else if (savedInstanceState != null) {
            // Recreated before Save, e.g. on rotation: the same new medication, with its times.
            newMedication = Medication.findById(Medication.class, savedInstanceState.getLong("medicationId"));
        }

        else {
            // The blank record is saved at once so that it has an id, which the When screen and
            // each MedicationTime row need to refer to it.
            newMedication = new Medication();
            newMedication.remindersOn = false;
            remindersOn = false;
            bell.setImageResource(R.drawable.icon_bell_off);
            newMedication.save();
        }

        // Sets the bell icon and the "when" text from the record and its stored times; onResume
        // runs it again after the When screen returns.
        updateWhenLabel();

        // The Edit link and the "when" text both open the times screen with this record's id; any
        // times added there are stored immediately.
        editTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMedicationActivity.this, AddMedicationWhenActivity.class);
                intent.putExtra("medicationId", newMedication.getId());
                startActivity(intent);
            }
        });

        whenText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMedicationActivity.this, AddMedicationWhenActivity.class);
                intent.putExtra("medicationId", newMedication.getId());
                startActivity(intent);
            }
        });

        perscribedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at myCalendar's date, which is today until a date has been
                // picked, not at the date shown in the label.
                new DatePickerDialog(AddMedicationActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        completedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AddMedicationActivity.this, date2, myCalendar2
                        .get(Calendar.YEAR), myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Save: reads the form, checks the required fields, copies everything into newMedication,
        // updates the alarms, saves and closes.
        rightTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = nameText.getText().toString();
                String dose = doseText.getText().toString();
                Date perscribed = null;
                Date complete = null;
                // The labels are always written with this same MM/dd/yyyy pattern, so parsing them
                // gives back the picked dates; a date that fails to parse stays null.
                SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
                try {
                    String perscribedString = perscribedText.getText().toString();
                    String completeString = completedText.getText().toString();
                    perscribed = df.parse(perscribedString);
                    complete = df.parse(completeString);
                } catch (ParseException e) {
                    e.printStackTrace();
                    Log.i("E11111111111", e.toString());
                }

                String side = sideEffectsText.getText().toString();
                String notes = howToText.getText().toString();

                // matches("") is true only for an empty string. Only the first missing field among
                // name, dose and notes is reported; side effects may stay empty.
                if (name.matches("")) {
                    createAlert(getString(R.string.PleaseenteraMedicationName));
                }
                else if (dose.matches("")) {
                    createAlert(getString(R.string.PleaseenteraDose));
                }
                else if (notes.matches("")) {
                    createAlert(getString(R.string.PleaseenteraHow));
                }
                else {
                    newMedication.startDate = perscribed;
                    newMedication.dose = dose;
                    newMedication.medicationTimes = newDataSource;
                    newMedication.name = name;
                    newMedication.notes = notes;
                    newMedication.remindersOn = remindersOn;
                    newMedication.sideEffects = side;
                    newMedication.endDate = complete;

                    // The times are read again from the store by this medication's id, so any time
                    // added or deleted in the When screen since the last resume is included.
                    newDataSource = MedicationTime.find(MedicationTime.class,
                            "medication= ?", String.valueOf(newMedication.getId()));

                    // Schedules a daily reminder for each time, first at that time of day's next
                    // occurrence from now; with reminders off, each time's alarm is cancelled.
                    if (remindersOn) {
                        for (MedicationTime med : newDataSource) {
                            Log.i("dif", String.valueOf(new Date()));
                            Log.i("dif", String.valueOf(med.time));
                            // Only the hour and minute of the stored time are used; its date part
                            // is ignored, and the next firing is built on today's date.
                            Calendar at = Calendar.getInstance();
                            at.setTime(med.time);
                            Calendar next = Calendar.getInstance();
                            next.set(Calendar.HOUR_OF_DAY, at.get(Calendar.HOUR_OF_DAY));
                            next.set(Calendar.MINUTE, at.get(Calendar.MINUTE));
                            next.set(Calendar.SECOND, 0);
                            next.set(Calendar.MILLISECOND, 0);
                            // Example: for a time of 08:30 and a current time of 14:00, today's
                            // 08:30 has already passed, so the first alarm is set for 08:30
                            // tomorrow.
                            if (next.getTime().before(new Date())) {
                                next.add(Calendar.DATE, 1);
                            }
                            // The delay is measured from now: in the example, 08:30 tomorrow minus
                            // 14:00 today is 18.5 h, or 66,600,000 ms. The time's id is the
                            // request code, so each time keeps its own alarm.
                            scheduleNotification(getNotification(name),
                                    next.getTimeInMillis() - System.currentTimeMillis(), med.getId().intValue());
                        }
                    } else {
                        // Turning reminders off cancels the alarm kept under each time's id, the
                        // same request code that scheduling used.
                        for (MedicationTime med : newDataSource) {
                            cancelNotification(AddMedicationActivity.this, med.getId().intValue());
                        }
                    }

                    // The save happens after the alarms are set; saveTapped then stops onDestroy
                    // from treating the record as discarded.
                    newMedication.save();
                    saveTapped = true;
                    finish();
                }
            }
        });
    }

    /**
     * Shows a modal message with a single OK button that only dismisses it; the form stays open
     * for correction.
     */
    public void createAlert(String missingItem) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AddMedicationActivity.this);
        alertDialogBuilder.setMessage(missingItem).setCancelable(false)
                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }



    /**
     * Holds the picked start date between picker openings; myCalendar2 does the same for the end
     * date.
     */
    Calendar myCalendar = Calendar.getInstance();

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

    Calendar myCalendar2 = Calendar.getInstance();
    DatePickerDialog.OnDateSetListener date2 = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar2.set(Calendar.YEAR, year);
            myCalendar2.set(Calendar.MONTH, monthOfYear);
            myCalendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel2();
        }

    };

    /**
     * Writes the picked date back in the MM/dd/yyyy pattern that Save parses; updateLabel2 does
     * the same for the end date.
     */
    private void updateLabel() {

        String myFormat = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        perscribedText.setText(sdf.format(myCalendar.getTime()));
    }

    private void updateLabel2() {

        String myFormat = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        completedText.setText(sdf.format(myCalendar2.getTime()));
    }

    /**
     * The bell state comes from the record, not from the field, so an edited medication shows its
     * stored setting.
     */
    private void updateWhenLabel() {

        if (!newMedication.remindersOn) {
            remindersOn = false;
            bell.setImageResource(R.drawable.icon_bell_off);
        }
        else {
            remindersOn = true;
            bell.setImageResource(R.drawable.icon_bell);
        }

        timeIds = new ArrayList<Long>();
        newDataSource = new ArrayList<MedicationTime>();

        // Every time in the store is loaded and filtered in memory by this record's id; the null
        // check covers a record that has no id yet.
        dataSource = MedicationTime.listAll(MedicationTime.class);
        if (!dataSource.isEmpty()) {
            for (MedicationTime medTime : dataSource) {
                if (newMedication.getId() != null && newMedication.getId().equals(medTime.medication.getId())) {
                    newDataSource.add(medTime);
                    timeIds.add(medTime.getId());
                }
            }

            // One time gives "once a day", two give "twice a day", and three or more give the
            // count, e.g. "3 " followed by the timesaday text. With no times, the text is left as
            // it is.
            if (!newDataSource.isEmpty()) {
                if (newDataSource.size() == 1)
                    whenText.setText(getString(R.string.Onceaday));
                else if (newDataSource.size() == 2)
                    whenText.setText(getString(R.string.Twiceaday));
                else if (newDataSource.size() >= 2)
                whenText.setText(newDataSource.size() + " " + getString(R.string.timesaday));
            }
        }
    }

    /**
     * Runs on return from the When screen, whose changes went straight to the store, so the label
     * and lists are rebuilt here.
     */
    protected void onResume() {
        super.onResume();

        updateWhenLabel();

        mTracker.setScreenName("Add Medication");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the id so that a recreated screen reloads the same record, and its times, rather
        // than making another blank one.
        outState.putLong("medicationId", newMedication.getId());
    }

    /**
     * The delete runs only when the screen is left without Save, not recreated, and name, dose or
     * notes is still null, so an edited existing row, whose fields are set, is kept.
     */
    protected void onDestroy() {
        super.onDestroy();

        // Discard an incomplete, unsaved medication together with its times
        if (!saveTapped && isFinishing()) {
            if ((newMedication.name == null) || (newMedication.dose == null) || (newMedication.notes == null)) {
                // The times are matched by the record's id as a string argument; each row is
                // deleted before the medication row itself.
                List<MedicationTime> medicationTimes = MedicationTime.find(MedicationTime.class,
                        "medication= ?", String.valueOf(newMedication.getId()));

                for (MedicationTime med : medicationTimes) {
                    med.delete();
                }

                newMedication.delete();
            }
        }
    }

    /**
     * Wraps the notification in a broadcast to NotificationPublisher and sets an alarm that
     * repeats daily; the delay comes from Save's next-occurrence calculation.
     */
    private void scheduleNotification(Notification notification, long delay, int requestCode) {
        Intent notificationIntent = new Intent(this, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, 1);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        // One request code per medication time keeps one pending broadcast per time; saving again
        // with FLAG_UPDATE_CURRENT replaces that time's extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // ELAPSED_REALTIME_WAKEUP counts from boot including sleep and wakes the device; the first
        // alarm fires delay ms from now and then repeats every day.
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Cancels the alarm that scheduleNotification set for this request code; the PendingIntent
     * matches by its Intent's target and the request code, not by the extras.
     */
    static void cancelNotification(Context context, int requestCode) {
        // Flags 0 makes getBroadcast return the existing PendingIntent for this request code, or
        // an equal one, so cancel finds the alarm that was set.
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, notificationIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
    /**
     * Builds the reminder with a fixed title, the medication name as its text, and a tap action
     * that opens MainActivity.
     */
    private Notification getNotification(String content) {
        Intent intent = new Intent(this, MainActivity.class);
        // The request code comes from the current time cast to int, so each notification built
        // here gets its own PendingIntent.
        PendingIntent pIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, 0);

        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle("Vita Health");
        builder.setContentText(content);
        builder.setContentIntent(pIntent);
        builder.setSmallIcon(R.drawable.iconandroid);
        return builder.build();
    }
}
