/*
 * Persists a contact's details through Sugar ORM. An appointment links to a contact through its
 * own contact field.
 */
package com.elvitix.drd.activities;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

/**
 * A stored contact that appointments can name.
 */
public class Contact extends SugarRecord {
    String address;
    String name;
    String email;
    String organization;
    String phone;
    String specialty;
    String title;
    @Ignore
    Appointment[] appointments;

    public Contact() {
    }

    public Contact(String address, String name, String email, String organization, String phone,
                   String specialty, String title, Appointment[] appointments) {
        this.address = address;
        this.name = name;
        this.email = email;
        this.organization = organization;
        this.phone = phone;
        this.specialty = specialty;
        this.title = title;
        this.appointments = appointments;
    }
}
