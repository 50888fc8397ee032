/*
 * Stores one time of day for a medication. The medication field is the only link, so a
 * medication's times are the rows that point to it.
 */
package com.elvitix.drd.activities;

import com.orm.SugarRecord;

import java.util.Date;

/**
 * One daily time at which a medication is taken.
 */
public class MedicationTime extends SugarRecord {
    Date time;
    Medication medication;

    public MedicationTime() {
    }

    public MedicationTime(Date time, Medication medication) {
        this.time = time;
        this.medication = medication;
    }
}
