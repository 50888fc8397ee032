/*
 * Shows the med_times_row layout as this fragment's whole view, inflated against the container
 * without attaching it, since the fragment manager adds the returned view itself.
 */
package com.elvitix.drd.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvitix.drd.R;

public class WhenFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.med_times_row, container, false);
    }
}
