/*
 * Persists one appointment through Sugar ORM. The date and the time of day are kept as two
 * separate Date fields, and the contact may be null.
 */
package com.elvitix.drd.activities;

import com.orm.SugarRecord;

import java.util.Date;

/**
 * A stored appointment: its date, time of day, title and optional contact.
 */
public class Appointment extends SugarRecord {
    Date date;
    Date time;
    String name;
    Contact contact;

    public Appointment() {
    }

    public Appointment(Date date, Date time, String name, Contact contact) {
        this.date = date;
        this.time = time;
        this.name = name;
        this.contact = contact;
    }
}
