/*
 * Drives the appointment and contact screens under Robolectric, writing records through Sugar ORM
 * and checking both what the screens show and what gets stored. Screens are opened by clicking,
 * and the started screen is fetched with the Screens helper. An ActivityController is used where
 * pausing and resuming are needed to make the list refresh. Times of day are built on 01/01/1970
 * because the tests expect the time part to be stored in its own Date.
 */
package com.elvitix.drd.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvitix.drd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {
    /**
     * Milliseconds in one day (24 * 60 * 60 * 1000), used to place appointments a day or two
     * before or after now.
     */
    private static final long DAY = 86400000L;
    /**
     * "h:mm aa" is a 12-hour clock with an AM/PM marker, for example "3:05 PM". Parsing uses the
     * default time zone and locale.
     */
    private final SimpleDateFormat dateTime = new SimpleDateFormat("MM/dd/yyyy h:mm aa");

    /**
     * Reads the text of one TextView inside a list row. It throws ClassCastException if the id
     * names some other kind of view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds row 0 straight from the adapter with no recycled view, so it works even if the list
     * has laid out no children. It fails on an empty list.
     */
    private static View row(Activity screen, int listId) {
        ListView list = screen.findViewById(listId);
        return list.getAdapter().getView(0, null, list);
    }

    /**
     * Reaches the add screen the way a user does, by tapping the right button on the appointments
     * list.
     */
    private static AddAppointmentActivity newAppointmentScreen() {
        AppointmentsActivity list = Screens.start(AppointmentsActivity.class, null);
        list.rightTextButton.performClick();
        return Screens.opened(list, AddAppointmentActivity.class);
    }

    /**
     * Runs the pending main-looper work after setSelection, so the spinner's selection listener
     * has run before the test goes on.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listShowsUpcomingAndPastWithContactAndOpensAppointments() throws Exception {
        Contact doctor = new Contact("", "Dr Who", "", "", "", "", "", null);
        doctor.save();
        Appointment upcoming = new Appointment(new Date(System.currentTimeMillis() + DAY),
                dateTime.parse("01/01/1970 3:05 PM"), "Checkup", doctor);
        upcoming.save();
        new Appointment(new Date(System.currentTimeMillis() - DAY), dateTime.parse("01/01/1970 9:00 AM"),
                "Dentist", null).save();
        new Appointment(new Date(System.currentTimeMillis() + 2 * DAY), new Date(), "Scan", null).save();

        AppointmentsActivity screen = Screens.start(AppointmentsActivity.class, null);
        View current = row(screen, R.id.currentApplistView);
        // The row date is formatted from the stored date, so the expected value is built with the
        // same pattern instead of a fixed string.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(upcoming.date), text(current, R.id.appointmentDate));
        // Only the clock part of the time field is shown, in 12-hour form.
        assertEquals("3:05 PM", text(current, R.id.appointmentTime));
        assertEquals("Checkup", text(current, R.id.appointmentTitle));
        assertEquals("Dr Who", text(current, R.id.appointmentName));
        ListView upcomingList = screen.findViewById(R.id.currentApplistView);
        assertEquals(2, upcomingList.getCount());
        View past = row(screen, R.id.pastApplistView);
        assertEquals("Dentist", text(past, R.id.appointmentTitle));
        // An appointment without a contact shows an empty name.
        assertEquals("", text(past, R.id.appointmentName));
        // A reused row that showed a contact is emptied for an appointment without one.
        ListView pastList = screen.findViewById(R.id.pastApplistView);
        assertEquals("", text(pastList.getAdapter().getView(0, row(screen, R.id.currentApplistView), pastList),
                R.id.appointmentName));
        // Same check in the upcoming list: row 1, the contactless appointment two days out, is
        // drawn into a view that held a contact's name.
        assertEquals("", text(upcomingList.getAdapter().getView(1, row(screen, R.id.currentApplistView),
                upcomingList), R.id.appointmentName));

        // The right button opens a blank add screen, while tapping a row opens the same screen
        // filled in with that appointment.
        screen.rightTextButton.performClick();
        Screens.opened(screen, AddAppointmentActivity.class);
        ListView list = screen.findViewById(R.id.currentApplistView);
        list.performItemClick(current, 0, 0);
        AddAppointmentActivity opened = Screens.opened(screen, AddAppointmentActivity.class);
        assertEquals("Checkup", opened.titleText.getText().toString());

        // The left button closes the list screen.
        screen.leftTextButton.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void addAppointmentNeedsTitleAndSavesDateTimeAndChosenContact() throws Exception {
        new Contact("", "First", "", "", "", "", "", null).save();
        new Contact("", "Second", "", "", "", "", "", null).save();
        AddAppointmentActivity screen = newAppointmentScreen();

        screen.rightTextButton.performClick();
        assertEquals("Please enter Title",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, Appointment.count(Appointment.class));

        screen.titleText.setText("Blood test");
        // The date field opens a DatePickerDialog whose months count from 0, so updateDate(2031,
        // 4, 20) is May 20 and is stored as 05/20/2031 once OK is tapped.
        screen.dateText.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2031, 4, 20);
        Screens.tap(DialogInterface.BUTTON_POSITIVE);
        // The time dialog takes 24-hour values, so 14:05 shows as 2:05 PM.
        screen.timeText.performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(14, 5);
        Screens.tap(DialogInterface.BUTTON_POSITIVE);
        // Positions 0 and 1 are "No contact" and "Add contact"; the stored contacts follow.
        select(screen.contactSpinner, 3);
        screen.rightTextButton.performClick();

        Appointment saved = Appointment.listAll(Appointment.class).get(0);
        assertEquals("Blood test", saved.name);
        // The date and time fields are checked together by joining their day format and clock
        // format.
        assertEquals("05/20/2031 2:05 PM", new SimpleDateFormat("MM/dd/yyyy").format(saved.date)
                + " " + new SimpleDateFormat("h:mm aa").format(saved.time));
        // Position 3, minus the two fixed entries, is index 1 of the stored contacts, which is the
        // one named Second.
        assertEquals("Second", saved.contact.name);
        // A successful save closes the add screen.
        assertTrue(screen.isFinishing());

        // "No contact" clears the choice.
        AddAppointmentActivity another = newAppointmentScreen();
        // Choosing a contact first and then position 0 checks that the earlier choice is cleared,
        // not kept.
        select(another.contactSpinner, 2);
        select(another.contactSpinner, 0);
        another.titleText.setText("Alone");
        another.rightTextButton.performClick();
        // The where clause on name picks this second appointment out of the two now stored.
        assertNull(Appointment.find(Appointment.class, "name = ?", "Alone").get(0).contact);
    }

    @Test
    public void editingAnAppointmentFromTheListKeepsTheNewDateAndTime() throws Exception {
        new Appointment(dateTime.parse("01/10/2030 9:00 AM"), dateTime.parse("01/01/1970 9:00 AM"),
                "Checkup", null).save();
        AppointmentsActivity list = Screens.start(AppointmentsActivity.class, null);
        ListView upcoming = list.findViewById(R.id.currentApplistView);
        // The test passes a null view, so the list screen must choose the appointment from the
        // position alone.
        upcoming.performItemClick(null, 0, 0);
        AddAppointmentActivity screen = Screens.opened(list, AddAppointmentActivity.class);
        // The stored date is shown in MM/dd/yyyy form.
        assertEquals("01/10/2030", screen.dateText.getText().toString());

        screen.titleText.setText("Follow-up");
        screen.dateText.setText("02/11/2032");
        screen.timeText.setText("4:30 PM");
        screen.rightTextButton.performClick();

        List<Appointment> all = Appointment.listAll(Appointment.class);
        // Still one record: editing updates the opened appointment instead of adding another.
        assertEquals(1, all.size());
        assertEquals("Follow-up", all.get(0).name);
        // The typed date is stored at midnight and the typed time on 01/01/1970, both parsed in
        // the default time zone.
        assertEquals(dateTime.parse("02/11/2032 12:00 AM"), all.get(0).date);
        assertEquals(dateTime.parse("01/01/1970 4:30 PM"), all.get(0).time);
    }

    @Test
    public void anAppointmentMovedToTheOtherTabLeavesNoRowBehind() {
        new Appointment(new Date(System.currentTimeMillis() + DAY), new Date(), "Checkup", null).save();
        // setup() runs create, start and resume. The controller is kept so moveTo can pause and
        // resume the list.
        ActivityController<AppointmentsActivity> controller =
                Robolectric.buildActivity(AppointmentsActivity.class).setup();
        AppointmentsActivity list = controller.get();
        ListView upcoming = list.findViewById(R.id.currentApplistView);
        ListView past = list.findViewById(R.id.pastApplistView);

        // A date in 2000 is in the past, so the upcoming row must move to the past list.
        moveTo(controller, upcoming, "01/10/2000");
        assertEquals(0, upcoming.getAdapter().getCount());
        assertEquals(1, past.getAdapter().getCount());
        moveTo(controller, past, "01/10/2099");
        assertEquals(0, past.getAdapter().getCount());
        assertEquals(1, upcoming.getAdapter().getCount());
    }

    /**
     * Pauses the list before the edit and resumes it after saving, as happens when returning from
     * the edit screen. The test expects both lists to be rebuilt on that resume.
     */
    private static void moveTo(ActivityController<AppointmentsActivity> controller, ListView tab,
                               String date) {
        controller.pause();
        // The given tab holds exactly one appointment at each call, so position 0 is that
        // appointment.
        tab.performItemClick(null, 0, 0);
        AddAppointmentActivity edit = Screens.opened(controller.get(), AddAppointmentActivity.class);
        edit.dateText.setText(date);
        edit.rightTextButton.performClick();
        controller.resume();
    }

    @Test
    public void editingOnlyTheTitleKeepsTheStoredContact() {
        // A first contact is stored so that the appointment's contact is not the first stored
        // entry in the spinner.
        new Contact("", "First", "", "", "", "", "", null).save();
        Contact doctor = new Contact("", "Dr Who", "", "", "", "", "", null);
        doctor.save();
        Appointment stored = new Appointment(new Date(), new Date(), "Checkup", doctor);
        stored.save();
        // The appointmentID extra carries the record id and opens the screen for editing.
        AddAppointmentActivity screen = Screens.start(AddAppointmentActivity.class,
                new Intent().putExtra("appointmentID", stored.getId()));
        // Lets posted work finish so the spinner selection is in place before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Dr Who", screen.contactSpinner.getSelectedItem());

        screen.titleText.setText("Follow-up");
        screen.rightTextButton.performClick();
        assertEquals("Dr Who", Appointment.listAll(Appointment.class).get(0).contact.name);
    }

    @Test
    public void contactAddedFromTheSpinnerComesBackSelectedAndIsSaved() {
        new Contact("", "Old", "", "", "", "", "", null).save();
        AddAppointmentActivity screen = newAppointmentScreen();
        select(screen.contactSpinner, 1);
        // Keeps the intent that started the contact screen, because receiveResult matches the
        // returned result to that intent.
        Intent started = shadowOf(screen).peekNextStartedActivity();
        AddContactActivity contactScreen = Screens.opened(screen, AddContactActivity.class);

        contactScreen.rightTextButton.performClick();
        assertEquals("Please enter Name",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The save with an empty name is refused, so only the one earlier contact exists.
        assertEquals(1, Contact.count(Contact.class));

        contactScreen.nameText.setText("Dr New");
        contactScreen.phoneText.setText("555-0100");
        contactScreen.rightTextButton.performClick();
        // The contact screen finishes with RESULT_OK and an intent describing the new contact.
        assertEquals(Activity.RESULT_OK, shadowOf(contactScreen).getResultCode());
        // receiveResult hands the contact screen's result intent to the appointment screen's
        // onActivityResult, as the system would when returning.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, shadowOf(contactScreen).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("Dr New", screen.contactSpinner.getSelectedItem());

        screen.titleText.setText("Consultation");
        screen.rightTextButton.performClick();
        Appointment saved = Appointment.listAll(Appointment.class).get(0);
        // The contact is stored in full, phone number included, not only as a spinner label.
        assertEquals("Dr New", saved.contact.name);
        assertEquals("555-0100", saved.contact.phone);
    }

    @Test
    public void editingAContactUpdatesIt() {
        Contact stored = new Contact("1 Main St", "Dr Who", "who@example.com", "Clinic", "555-0100",
                "GP", "Dr", null);
        stored.save();
        Intent intent = new Intent().putExtra("contactId", stored.getId());
        AddContactActivity screen = Screens.start(AddContactActivity.class, intent);
        assertEquals("Clinic", screen.organizationText.getText().toString());
        assertEquals("1 Main St", screen.addressText.getText().toString());

        screen.phoneText.setText("555-0199");
        screen.rightTextButton.performClick();

        List<Contact> all = Contact.listAll(Contact.class);
        assertEquals(1, all.size());
        assertEquals("555-0199", all.get(0).phone);
        assertEquals("who@example.com", all.get(0).email);
        // The result intent carries the contact's name under the "contact" key.
        assertEquals("Dr Who", shadowOf(screen).getResultIntent().getStringExtra("contact"));
    }
}
