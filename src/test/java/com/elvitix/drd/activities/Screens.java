/*
 * Test helpers that follow the app's navigation under Robolectric. Screens are built through
 * setup, so they are already resumed, either straight from an intent or from the intent the
 * previous screen recorded. Dialog buttons are tapped on the most recently shown dialog.
 */
package com.elvitix.drd.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Follows the app's own navigation in tests. */
final class Screens {
    private Screens() {
    }

    /** Checks that {@code from} started {@code screen} and opens it with the intent it was given. */
    static <T extends Activity> T opened(Activity from, Class<T> screen) {
        // This consumes the recorded intent, so each started screen can be matched only once.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps a dialog button of the latest dialog, such as {@link DialogInterface#BUTTON_POSITIVE}. */
    static void tap(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Dialog button clicks reach their listener through a message on the main looper, so
        // idling it runs the listener before the caller checks the results.
        ShadowLooper.idleMainLooper();
    }
}
