/*
 * Persists a medication's name, dose, notes, side effects, date range and reminder flag through
 * Sugar ORM.
 */
package com.elvitix.drd.activities;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.Date;
import java.util.List;

/**
 * A stored medication. Its times are MedicationTime records that point back to it.
 */
public class Medication extends SugarRecord {
    String name;
    String dose;
    String notes;
    String sideEffects;
    Date startDate;
    Date endDate;
    boolean remindersOn;
    /**
     * Not stored. The stored times are MedicationTime rows whose medication field points here.
     */
    @Ignore
    List<MedicationTime> medicationTimes;

    public Medication() {
    }
}
