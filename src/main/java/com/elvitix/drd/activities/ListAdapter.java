/*
 * Feeds MedicationTime rows to a list view. It gives ArrayAdapter med_times_row as the row layout
 * and keeps its own reference to the same list.
 */
package com.elvitix.drd.activities;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import com.elvitix.drd.R;

import java.util.List;

/**
 * Base adapter over MedicationTime rows; subclasses inflate and bind the rows in getView.
 */
public class ListAdapter extends ArrayAdapter<MedicationTime> {
    List<MedicationTime> medTime;

    public ListAdapter(Activity activity, List<MedicationTime> medTime) {
        super(activity, R.layout.med_times_row, medTime);
        this.medTime = medTime;
    }

    /**
     * Builds a fresh inflater from the adapter's context on each call, for subclasses to inflate
     * their rows with.
     */
    LayoutInflater getInflater() {
        return LayoutInflater.from(getContext());
    }
}
