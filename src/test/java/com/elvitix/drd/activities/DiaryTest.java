/*
 * Checks that the diary screen saves a chosen date, title and body as one DiaryEntry and then
 * closes.
 */
package com.elvitix.drd.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class DiaryTest {

    @Test
    public void diaryEntryStoresDateTitleAndBody() throws Exception {
        AddDiaryActivity screen = Screens.start(AddDiaryActivity.class, null);
        // DatePickerDialog months count from 0, so month 2 is March and the stored date must be
        // 03/09/2026.
        screen.dateText.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 2, 9);
        Screens.tap(DialogInterface.BUTTON_POSITIVE);
        screen.titleText.setText("Headache");
        screen.bodyText.setText("Better after lunch");
        screen.rightTextButton.performClick();

        DiaryEntry saved = DiaryEntry.listAll(DiaryEntry.class).get(0);
        // The expected date is at midnight, so the screen must store the day without a time of
        // day.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").parse("03/09/2026"), saved.date);
        assertEquals("Headache", saved.title);
        assertEquals("Better after lunch", saved.body);
        assertTrue(screen.isFinishing());
    }
}
