/*
 * Starts the launcher screen and clicks each of its four buttons, checking that the matching
 * screen opens with a title set.
 */
package com.elvitix.drd.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvitix.drd.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsThroughTheApplicationAndEachButtonOpensItsScreen() {
        // setup() runs onResume, which casts the application to AnalyticsApplication, so that
        // class must be the test application.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof AnalyticsApplication);

        // Buttons and screens are paired by index, so the two lists must stay in the same order.
        int[] buttons = {R.id.appointmentsButton, R.id.medicationButton, R.id.testResultsButton, R.id.diaryButton};
        List<Class<? extends BaseActivity>> screens = Arrays.asList(AppointmentsActivity.class,
                AddMedicationActivity.class, TestResultsActivity.class, AddDiaryActivity.class);
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // The screen itself opens with its nav bar in place.
            BaseActivity screen = Screens.opened(main, screens.get(i));
            assertTrue(screen.titleView.getText().length() > 0);
        }
    }
}
