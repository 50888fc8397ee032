/*
 * Lists stored appointments in two tabs, upcoming and past, and opens AddAppointmentActivity
 * either to create an appointment or to edit the tapped row. setupListViewCurrent and
 * setupListViewPast each reload every appointment and split them by comparing its date with the
 * present moment. Each then binds its matches to its own list through ListAdapter or
 * ListAdapterPast. onResume calls both again, so changes made in the editor show on return.
 * Android calls onResume after onCreate, so the lists are built twice on first display. The tapped
 * row's id goes to the editor under "appointmentID".
 */
package com.elvitix.drd.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elvitix.drd.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppointmentsActivity extends BaseActivity   {

    /**
     * Holds whichever list view was bound last, since both setup methods reassign it.
     */
    ListView listView;
    ListAdapter listAdapter;
    ListAdapterPast listAdapterPast;

    /**
     * Every stored appointment, reloaded by each setup method.
     */
    List<Appointment> dataSource;
    List<Appointment> pastSource;
    /**
     * Appointments dated after now, in store order. The click listener indexes this list by row
     * position, so it has to match the adapter's rows.
     */
    List<Appointment> currentSource;

    private Tracker mTracker;

    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
        }

        return mTracker;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTracker = getDefaultTracker();

        setContentView(R.layout.activity_appointments);

        titleView.setTextColor(Color.WHITE);
        titleView.setText(getString(R.string.Appointments));
        navFrame.setBackgroundResource(R.drawable.small_navbar);

        leftTextButton.setText(R.string.Back);
        leftTextButton.setTextColor(Color.WHITE);
        leftTextButton.setVisibility(View.VISIBLE);
        leftImageButton.setVisibility(View.VISIBLE);


        rightTextButton.setText(R.string.New);
        rightTextButton.setTextColor(Color.WHITE);
        rightTextButton.setVisibility(View.VISIBLE);

        rightTextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(AppointmentsActivity.this, AddAppointmentActivity.class);
                startActivity(intent);

            }
        });

        TabHost tabs = (TabHost)findViewById(R.id.tabHostApp);

        // A TabHost found by id must be set up before tabs are added to it.
        tabs.setup();

        TabHost.TabSpec spec1=tabs.newTabSpec("tag1");

        // Each tab uses a list view already in the layout as its content.
        spec1.setContent(R.id.currentApplistView);

        spec1.setIndicator(getString(R.string.UPCOMING));

        tabs.addTab(spec1);



        TabHost.TabSpec spec2=tabs.newTabSpec("tag2");

        spec2.setContent(R.id.pastApplistView);

        spec2.setIndicator(getString(R.string.PAST));

        tabs.addTab(spec2);



        //Current Appointments
        setupListViewCurrent();

        //Past Appointments

        setupListViewPast();


    }

    void setupListViewCurrent() {
        // Reloads from the store on every call, so edits made elsewhere are picked up.
        dataSource = Appointment.listAll(Appointment.class);

        currentSource = new ArrayList<Appointment>();



        for(Appointment pastApp : dataSource) {

            Date date = pastApp.date;

            // Only dates strictly after the present count. An appointment at this exact
            // millisecond falls in neither tab, because the past list needs a date strictly
            // before.
            if (new Date().before(date)) {
                //Date is in the future


                currentSource.add(pastApp);

            }


        }

        // A new adapter and click listener are bound only when there is something to show.
        if(!currentSource.isEmpty()) {

            listView = (ListView) findViewById(R.id.currentApplistView);

            listAdapter = new ListAdapter(this, currentSource);

            listView.setAdapter(listAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
                    Intent intent = new Intent(AppointmentsActivity.this, AddAppointmentActivity.class);
                    // getId is the stored record's id, which the editor uses to load the
                    // appointment.
                    intent.putExtra("appointmentID", currentSource.get(position).getId());
                    startActivity(intent);

                }
            });

        } else if (listAdapter != null) {
            // No upcoming appointment is left, so the rows still shown are cleared as well.
            listAdapter.clear();
        }

    }

    void setupListViewPast() {
        dataSource = Appointment.listAll(Appointment.class);

        pastSource = new ArrayList<Appointment>();



        for(Appointment pastApp : dataSource) {

            Date date = pastApp.date;

            // Strictly before now. The clock is read again for each appointment.
            if (new Date().after(date)) {
                //Date is in the past


                pastSource.add(pastApp);

            }


        }

        if(!pastSource.isEmpty()) {

            listView = (ListView) findViewById(R.id.pastApplistView);

            listAdapterPast = new ListAdapterPast(this, pastSource);

            listView.setAdapter(listAdapterPast);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
                    Intent intent = new Intent(AppointmentsActivity.this, AddAppointmentActivity.class);
                    intent.putExtra("appointmentID", pastSource.get(position).getId());
                    startActivity(intent);

                }
            });

        } else if (listAdapterPast != null) {
            // Empties the rows left from an earlier call once no past appointment remains.
            listAdapterPast.clear();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on return from the editor, so new, changed or newly past appointments land in the
        // right tab.
        setupListViewCurrent();
        setupListViewPast();
        mTracker.setScreenName("Appointments");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Fills appointments_row for one appointment per row, with its date, time, subject and contact
     * name.
     */
    class ListAdapter extends ArrayAdapter<Appointment> {
        static final int layoutResourceId = R.layout.appointments_row;
        List<Appointment> items;

        public ListAdapter(Context context, List<Appointment> items) {
            super(context, layoutResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            // A row scrolled out of view comes back as convertView and is refilled. A new row is
            // inflated only when none is passed in.
            if (rowView == null) {
                rowView = LayoutInflater.from(AppointmentsActivity.this).inflate(R.layout.appointments_row, null);
            }

            Appointment appointment = items.get(position);

            TextView start =  (TextView) rowView.findViewById(R.id.appointmentDate);

            // Month, day and year with digits fixed by Locale.US.
            DateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            String reportDate = df.format(appointment.date);
            start.setText(reportDate);

            TextView time =  (TextView) rowView.findViewById(R.id.appointmentTime);

            // 12-hour clock with an AM/PM marker in the default locale. For example, 14:05 shows
            // as 2:05 PM in an English locale.
            DateFormat dff = new SimpleDateFormat("h:mm aa");
            String reportDate2 = dff.format(appointment.time);

            time.setText(reportDate2);


            TextView subject =  (TextView) rowView.findViewById(R.id.appointmentTitle);
            subject.setText(appointment.name);

            TextView name =  (TextView) rowView.findViewById(R.id.appointmentName);
            // contact is optional. Without one the name is emptied, as the row may be reused.
            if ( appointment.contact != null) {
                name.setText(appointment.contact.name);
            } else {
                name.setText("");
            }

            return rowView;
        }

    }

    /**
     * Binds rows the same way as ListAdapter, but for the past tab.
     */
    class ListAdapterPast extends ArrayAdapter<Appointment> {
        static final int layoutResourceId = R.layout.appointments_row;
        List<Appointment> items;

        public ListAdapterPast(Context context, List<Appointment> items) {
            super(context, layoutResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            if (rowView == null) {
                rowView = LayoutInflater.from(AppointmentsActivity.this).inflate(R.layout.appointments_row, null);
            }

            Appointment appointment = items.get(position);

            TextView start =  (TextView) rowView.findViewById(R.id.appointmentDate);

            DateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            String reportDate = df.format(appointment.date);
            start.setText(reportDate);

            TextView time =  (TextView) rowView.findViewById(R.id.appointmentTime);

            DateFormat dff = new SimpleDateFormat("h:mm aa");
            String reportDate2 = dff.format(appointment.time);

            time.setText(reportDate2);


            TextView subject =  (TextView) rowView.findViewById(R.id.appointmentTitle);
            subject.setText(appointment.name);

            TextView name =  (TextView) rowView.findViewById(R.id.appointmentName);
            if ( appointment.contact != null) {
                name.setText(appointment.contact.name);
            } else {
                name.setText("");
            }

            return rowView;
        }

    }



}
