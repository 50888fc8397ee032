/*
 * Drives the medication screens under Robolectric: the main form, the screen listing daily times,
 * and the reminder alarms and notifications those times produce. The tests expect a new medication
 * row to exist as soon as its form is set up, so they check stored rows even before a save
 * succeeds. Around work on the times screen the form's controller is paused and then resumed, so
 * that the form refreshes its how-often label from the stored times when it resumes.
 */
package com.elvitix.drd.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.ListView;

import com.elvitix.drd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MedicationTest {
    /**
     * Day-only pattern used to build the expected start and end dates at midnight.
     */
    private final SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy");

    /**
     * Returns the message of the most recent alert dialog, which is where validation errors
     * appear.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Tapping a row of the times list opens a TimePickerDialog. The hour is on a 24-hour clock, so
     * 20 means 8 PM.
     */
    private static void pickTime(ListView times, int position, int hour, int minute) {
        times.performItemClick(null, position, 0);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, minute);
        Screens.tap(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void newMedicationNeedsNameDoseAndHowInOrderAndStoresItsDates() throws Exception {
        AddMedicationActivity screen = Screens.start(AddMedicationActivity.class, null);
        screen.rightTextButton.performClick();
        assertEquals("Please enter a Medication Name", alert());
        screen.nameText.setText("Aspirin");
        screen.rightTextButton.performClick();
        assertEquals("Please enter a Dose", alert());
        screen.doseText.setText("100 mg");
        screen.rightTextButton.performClick();
        assertEquals("Please enter How to Take", alert());
        // A medication row already exists with no name, so the refused saves wrote nothing to it.
        assertNull(Medication.listAll(Medication.class).get(0).name);

        screen.howToText.setText("With food");
        screen.sideEffectsText.setText("Nausea");
        // perscribedText and completedText fill startDate and endDate. Month 0 is January, so
        // (2026, 0, 5) is 01/05/2026.
        screen.perscribedText.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 0, 5);
        Screens.tap(DialogInterface.BUTTON_POSITIVE);
        screen.completedText.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 1, 5);
        Screens.tap(DialogInterface.BUTTON_POSITIVE);
        screen.rightTextButton.performClick();

        List<Medication> all = Medication.listAll(Medication.class);
        // Still one row: the final save fills the row created when the form opened.
        assertEquals(1, all.size());
        assertEquals("100 mg", all.get(0).dose);
        assertEquals("Nausea", all.get(0).sideEffects);
        assertEquals(day.parse("01/05/2026"), all.get(0).startDate);
        assertEquals(day.parse("02/05/2026"), all.get(0).endDate);
    }

    @Test
    public void aNewMedicationKeepsItsTimesWhenRecreatedAndCancellingDeletesThem() {
        ActivityController<AddMedicationActivity> controller =
                Robolectric.buildActivity(AddMedicationActivity.class).setup();
        AddMedicationActivity screen = controller.get();
        screen.whenText.performClick();
        // Each addTime click stores one MedicationTime at once.
        Screens.opened(screen, AddMedicationWhenActivity.class).addTime.performClick();
        assertEquals(1, MedicationTime.count(MedicationTime.class));

        // recreate() destroys and rebuilds the form. The test expects it to reuse the same
        // medication instead of creating a second one.
        screen = controller.recreate().get();
        assertEquals(1, Medication.count(Medication.class));
        // The label is built from the number of stored times, and one time gives "Once a day".
        assertEquals("Once a day", screen.whenText.getText().toString());

        // The left button cancels. The rows are expected to be gone once the form is destroyed.
        screen.leftTextButton.performClick();
        controller.pause().stop().destroy();
        assertEquals(0, Medication.count(Medication.class));
        assertEquals(0, MedicationTime.count(MedicationTime.class));
    }

    @Test
    public void editingAStoredMedicationUpdatesIt() throws Exception {
        Medication stored = new Medication();
        stored.name = "Aspirin";
        stored.dose = "100 mg";
        stored.notes = "With food";
        stored.startDate = day.parse("01/05/2026");
        stored.endDate = day.parse("02/05/2026");
        stored.save();
        AddMedicationActivity screen = Screens.start(AddMedicationActivity.class,
                new Intent().putExtra("medicationId", stored.getId()));
        assertEquals("100 mg", screen.doseText.getText().toString());
        assertEquals("02/05/2026", screen.completedText.getText().toString());

        screen.doseText.setText("200 mg");
        screen.rightTextButton.performClick();
        List<Medication> all = Medication.listAll(Medication.class);
        assertEquals(1, all.size());
        assertEquals("200 mg", all.get(0).dose);
        // The start date was not touched, so it is saved back unchanged.
        assertEquals(day.parse("01/05/2026"), all.get(0).startDate);
    }

    @Test
    public void timesAreAddedChangedAndDeletedAndCounted() {
        ActivityController<AddMedicationActivity> controller =
                Robolectric.buildActivity(AddMedicationActivity.class).setup();
        AddMedicationActivity screen = controller.get();
        // editTextView opens the same times screen that whenText opens.
        screen.editTextView.performClick();
        AddMedicationWhenActivity when = Screens.opened(screen, AddMedicationWhenActivity.class);
        // The form is paused while the times screen is used and resumed afterwards, as when
        // leaving and returning, which is when the form refreshes its label.
        controller.pause();
        for (int i = 0; i < 3; i++) {
            when.addTime.performClick();
        }
        ListView times = when.findViewById(R.id.medicationsTime);
        // Sets the second of the three rows. listAll returns rows in id order, so get(1) is that
        // row.
        pickTime(times, 1, 8, 30);
        assertEquals("8:30 AM", new SimpleDateFormat("h:mm aa").format(
                MedicationTime.listAll(MedicationTime.class).get(1).time));
        controller.resume();
        // Three times give "3 times a day", two give "Twice a day", and one gives "Once a day".
        assertEquals("3 times a day", screen.whenText.getText().toString());

        controller.pause();
        // A long press on row 0 asks for confirmation. The negative button keeps the row and the
        // positive button deletes it.
        times.getOnItemLongClickListener().onItemLongClick(times, null, 0, 0);
        Screens.tap(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, MedicationTime.count(MedicationTime.class));
        Screens.tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, MedicationTime.count(MedicationTime.class));
        controller.resume();
        assertEquals("Twice a day", screen.whenText.getText().toString());

        controller.pause();
        // The row's own delete button also asks first. Row 0 was already removed, so position 1 is
        // now the third time added, and the 8:30 time is the one left.
        times.getAdapter().getView(1, null, times).findViewById(R.id.deleteButton).performClick();
        Screens.tap(DialogInterface.BUTTON_POSITIVE);
        controller.resume();
        assertEquals("Once a day", screen.whenText.getText().toString());
        assertEquals("8:30 AM", new SimpleDateFormat("h:mm aa").format(
                MedicationTime.listAll(MedicationTime.class).get(0).time));
    }

    @Test
    public void remindersScheduleADailyAlarmForEachTimeAndStopWithTheTimeOrTheBell() {
        ActivityController<AddMedicationActivity> controller =
                Robolectric.buildActivity(AddMedicationActivity.class).setup();
        AddMedicationActivity screen = controller.get();
        // The bell starts off: the first tap turns reminders on, the second turns them off, and
        // the third turns them on again, with the icon following each change.
        screen.bell.performClick();
        assertEquals("Reminders on", ShadowToast.getTextOfLatestToast());
        screen.bell.performClick();
        assertEquals("Reminders off", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_bell_off, shadowOf(screen.bell.getDrawable()).getCreatedFromResId());
        screen.bell.performClick();
        assertEquals(R.drawable.icon_bell, shadowOf(screen.bell.getDrawable()).getCreatedFromResId());

        screen.whenText.performClick();
        AddMedicationWhenActivity when = Screens.opened(screen, AddMedicationWhenActivity.class);
        controller.pause();
        when.addTime.performClick();
        when.addTime.performClick();
        ListView times = when.findViewById(R.id.medicationsTime);
        pickTime(times, 0, 8, 0);
        pickTime(times, 1, 20, 15);
        controller.resume();
        screen.nameText.setText("Aspirin");
        screen.doseText.setText("100 mg");
        screen.howToText.setText("With food");
        screen.rightTextButton.performClick();

        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // One alarm per time, each with its own request code, so one PendingIntent does not
        // replace the other.
        assertEquals(2, scheduled.size());
        assertNotEquals(shadowOf(scheduled.get(0).operation).getRequestCode(),
                shadowOf(scheduled.get(1).operation).getRequestCode());
        Set<String> firstTimes = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            // The alarms use elapsed time that wakes the device and repeat once a day.
            assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            // The first trigger is at most one day ahead. Adding the delay to the wall clock gives
            // the chosen clock time: at 21:00, for example, the 8:00 alarm is 11 hours away and
            // the 20:15 alarm is 23 hours 15 minutes away.
            long delay = alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
            assertTrue(delay >= 0 && delay <= AlarmManager.INTERVAL_DAY);
            firstTimes.add(new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + delay)));
        }
        // Compared as a set, because the test does not rely on the order of the scheduled alarms.
        assertEquals(new HashSet<>(Arrays.asList("08:00", "20:15")), firstTimes);

        // Delivers the alarm's saved intent straight to the receiver to check the notification it
        // carries.
        Intent delivered = shadowOf(scheduled.get(0).operation).getSavedIntent();
        new NotificationPublisher().onReceive(app, delivered);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        // The notification text is the medication name.
        assertEquals("Aspirin", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Saving with the bell on stores remindersOn as true.
        assertTrue(Medication.listAll(Medication.class).get(0).remindersOn);

        // Deleting a time cancels its alarm; turning the bell off and saving cancels the rest.
        times.getOnItemLongClickListener().onItemLongClick(times, null, 0, 0);
        Screens.tap(DialogInterface.BUTTON_POSITIVE);
        scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        MedicationTime left = MedicationTime.listAll(MedicationTime.class).get(0);
        // The remaining alarm's request code is the id of the MedicationTime it belongs to.
        assertEquals(left.getId().intValue(), shadowOf(scheduled.get(0).operation).getRequestCode());
        // Opens the stored medication again. The bell starts on here because remindersOn was saved
        // as true, so one tap turns it off, and saving cancels the last alarm.
        AddMedicationActivity edit = Screens.start(AddMedicationActivity.class,
                new Intent().putExtra("medicationId", left.medication.getId()));
        edit.bell.performClick();
        edit.rightTextButton.performClick();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
