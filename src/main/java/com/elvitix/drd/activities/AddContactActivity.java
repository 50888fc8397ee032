/*
 * Lets the user create a contact or edit a stored one, and hands the contact's name back to the
 * caller. When the launching intent carries extras, onCreate loads the contact by the contactId
 * extra and fills the seven text fields; otherwise the form starts empty. Save requires a
 * non-empty name. It then either builds a new Contact or overwrites every field of the loaded one,
 * calls save(), and finishes with RESULT_OK and the name under the key contact, which
 * AddAppointmentActivity reads in onActivityResult.
 */
package com.elvitix.drd.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elvitix.drd.R;

public class AddContactActivity extends BaseActivity {

	EditText addressText;
	TextView addressTitle;
	Contact contact;
	/**
	 * Set only in edit mode; Save treats null here as the signal to create a new contact instead
	 * of updating.
	 */
	Long contactID;
	EditText emailText;
	TextView emailTitle;
    Boolean isNew;
	TextView nameTitle;
    EditText nameText;
    EditText organizationText;
    TextView orgTitle;
    EditText phoneText;
    TextView phoneTitle;
    EditText specialtyText;
    TextView specialtyTitle;
    EditText titleText;
    TextView titleTitle;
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
        setContentView(R.layout.activity_contactentry);

        titleView.setTextColor(Color.WHITE);

        titleView.setText(getString(R.string.Contact));

        navFrame.setBackgroundResource(R.drawable.small_navbar);
        leftTextButton.setText(R.string.Cancel);
        leftImageButton.setVisibility(View.GONE);
        leftTextButton.setVisibility(View.VISIBLE);
        leftTextButton.setTextColor(Color.WHITE);
        rightTextButton.setText(R.string.Save);
        rightTextButton.setTextColor(Color.WHITE);
        rightTextButton.setVisibility(View.VISIBLE);

        mTracker = getDefaultTracker();

        nameTitle = (TextView) findViewById(R.id.addContactName);
        titleTitle = (TextView) findViewById(R.id.addContactTitle);
        specialtyTitle = (TextView) findViewById(R.id.addContactSpecialty);
        orgTitle = (TextView) findViewById(R.id.addContactOrg);
        phoneTitle = (TextView) findViewById(R.id.addContactPhone);
        emailTitle = (TextView) findViewById(R.id.addContactEmail);
        addressTitle = (TextView) findViewById(R.id.addContactAddress);

        nameTitle.setText(R.string.Name);
        titleTitle.setText(R.string.Title);
        specialtyTitle.setText(R.string.Specialty);
        orgTitle.setText(R.string.Organization);
        phoneTitle.setText(R.string.Phone);
        emailTitle.setText(R.string.Email);
        addressTitle.setText(R.string.Address);

        nameText = (EditText) findViewById(R.id.nameContactAdd);
        titleText= (EditText) findViewById(R.id.titleContactAdd);
        specialtyText = (EditText) findViewById(R.id.specialtyContactAdd);
        organizationText = (EditText) findViewById(R.id.orgContactAdd);
        phoneText = (EditText) findViewById(R.id.phoneContactAdd);
        emailText = (EditText) findViewById(R.id.emailContactAdd);
        addressText = (EditText) findViewById(R.id.addressConactAdd);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Any extras switch to edit mode; Bundle.getLong gives 0 if contactId is missing.
            contactID = extras.getLong("contactId");
            contact = Contact.findById(Contact.class, contactID);

            nameText.setText(contact.name);
            titleText.setText(contact.title);
            specialtyText.setText(contact.specialty);
            organizationText.setText(contact.organization);
            emailText.setText(contact.email);
            phoneText.setText(contact.phone);
            addressText.setText(contact.address);
        }

        rightTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleText.getText().toString();
                String name = nameText.getText().toString();
                String specialty = specialtyText.getText().toString();
                String org= organizationText.getText().toString();
                String email = emailText.getText().toString();
                String phone= phoneText.getText().toString();
                String address= addressText.getText().toString();
                // Stays null, so both branches store null as the contact's appointments.
                Appointment[] appointments = null;

                // Only an empty name is rejected; the other six fields may be left empty.
                if (name.matches("")) {
                    createAlert("Name");
                } else {
                    if(contactID == null){
                        // Arguments follow the constructor's order (address, name, email,
                        // organization, phone, specialty, title), not the order of the form.
                        contact = new Contact(address, name, email,org,phone,specialty,title, appointments);
                    } else{
                        contact.name = name;
                        contact.title = title;
                        contact.phone = phone;
                        contact.email = email;
                        contact.address = address;
                        contact.organization = org;
                        contact.specialty = specialty;
                        contact.appointments = appointments;
                    }
                    contact.save();
                    Intent intent = new Intent();
                    // AddAppointmentActivity gets only this name back and finds the contact by it.
                    intent.putExtra("contact", contact.name);
                    setResult(RESULT_OK, intent);
                    AddContactActivity.this.finish();
                }

            }

        });

    }
    /**
     * Shows a modal dialog asking for the name; setCancelable(false) means only the OK button
     * closes it.
     */
    public void createAlert(String missingItem) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AddContactActivity.this);
        alertDialogBuilder.setMessage(getString(R.string.Pleaseenter) + " " + getString(R.string.Name))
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
    protected void onResume() {
        // Reports a screen view each time the screen comes to the front.
        mTracker.setScreenName(getString(R.string.AddContact));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }
}
