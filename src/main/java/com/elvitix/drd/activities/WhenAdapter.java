/*
 * Gives each MedicationTime position a med_times_row view, reusing the recycled row when one is
 * passed and otherwise inflating one through ListAdapter's inflater.
 */
package com.elvitix.drd.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elvitix.drd.R;

import java.util.List;

public class WhenAdapter extends ListAdapter {


	public WhenAdapter(Activity activity, List<MedicationTime> medicationTimes) {
		super(activity, medicationTimes);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View itemView = convertView;

        // Inflate the view if needed
        if (itemView == null)
            itemView = getInflater().inflate(R.layout.med_times_row, parent, false);

		// No field is filled from the item at position, so every row shows the layout as inflated.
		return itemView;
	}

}
