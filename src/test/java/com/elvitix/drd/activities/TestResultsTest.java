/*
 * Robolectric tests that walk through the test-result screens as a user would: the list of types,
 * one type's results, and the add or edit screen. Each test saves records straight to the store,
 * starts a screen and clicks through with Screens. It then checks adapter rows and stored records,
 * and at the end drives pause and resume by hand to check that the lists reload.
 */
package com.elvitix.drd.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvitix.drd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestResultsTest {
    private static final String VITAMIN_D = "Vitamin D (25-OH)";
    /**
     * Month-first pattern, the order the screens show and read dates in. JUnit makes a new
     * instance for each test, so no two tests share this formatter.
     */
    private final SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy");

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.testResultslistView);
    }

    private static View row(Activity screen, int position) {
        // Each row is built from the adapter with no view to reuse, so the checks do not depend on
        // the ListView having laid out its children.
        return list(screen).getAdapter().getView(position, null, list(screen));
    }

    /**
     * Saves one Vitamin D type with two results at 08:15. The earlier-dated 42 ng/mL result is
     * saved first, and the tests read it as row 0 and the 38 result as position 1.
     */
    private TestResultCategory storedType() throws Exception {
        TestResultCategory type = new TestResultCategory(VITAMIN_D, "", null);
        type.save();
        // Parsing only HH:mm leaves the day at the epoch, so only the clock time carries meaning.
        Date time = new SimpleDateFormat("HH:mm").parse("08:15");
        new TestResult(day.parse("03/04/2026"), time, "42", "ng/mL", type).save();
        new TestResult(day.parse("05/06/2026"), time, "38", "ng/mL", type).save();
        return type;
    }

    private static void nameNewType(String name) {
        // AlertDialog puts a view given through setView inside android.R.id.custom, so the name
        // field is that frame's first child.
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(android.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(name);
        Screens.tap(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void typesListShowsEachTypeWithItsResultsDateAndOpensScreens() throws Exception {
        storedType();
        new TestResultCategory("Glucose", "", null).save();
        TestResultsActivity screen = Screens.start(TestResultsActivity.class, null);
        assertEquals(VITAMIN_D, text(row(screen, 0), R.id.testName));
        assertEquals("03/04/2026", text(row(screen, 0), R.id.testDate));
        assertEquals("Glucose", text(row(screen, 1), R.id.testName));
        assertEquals("", text(row(screen, 1), R.id.testDate));
        // A reused row drops the date it showed for another type.
        assertEquals("", text(list(screen).getAdapter().getView(1, row(screen, 0), list(screen)),
                R.id.testDate));

        // The click carries no row view and an id of 0, yet the right type opens, so the position
        // alone selects it.
        list(screen).performItemClick(null, 0, 0);
        TestResultsTypeActivity type = Screens.opened(screen, TestResultsTypeActivity.class);
        assertEquals(VITAMIN_D, type.titleView.getText().toString());
        screen.rightTextButton.performClick();
        Screens.opened(screen, AddTestResultActivity.class);
    }

    @Test
    public void newTypeFromTheDialogBecomesTheResultsType() throws Exception {
        TestResultsActivity types = Screens.start(TestResultsActivity.class, null);
        types.rightTextButton.performClick();
        // "Add New Type" is selected first, so its dialog opens; an empty name adds no type.
        AddTestResultActivity untyped = Screens.opened(types, AddTestResultActivity.class);
        nameNewType("");
        assertEquals(0, TestResultCategory.count(TestResultCategory.class));
        // This result is still saved with no type, which is why the Glucose result below is record
        // 1 rather than 0.
        untyped.resultsText.setText("1");
        untyped.rightTextButton.performClick();

        types.rightTextButton.performClick();
        AddTestResultActivity screen = Screens.opened(types, AddTestResultActivity.class);
        nameNewType("Glucose");
        assertEquals("Glucose", screen.typeSpinner.getSelectedItem());
        screen.dateText.setText("07/08/2026");
        // A single-digit hour and minute are accepted and stored as 09:05, as checked below.
        screen.timeText.setText("9:5");
        screen.resultsText.setText("5.4");
        screen.unitsText.setText("mmol/L");
        screen.rightTextButton.performClick();

        TestResult saved = TestResult.listAll(TestResult.class).get(1);
        assertEquals("Glucose", saved.testResultCategory.name);
        assertEquals(day.parse("07/08/2026"), saved.date);
        assertEquals("09:05", new SimpleDateFormat("HH:mm").format(saved.time));
        assertEquals("5.4 mmol/L", saved.result + " " + saved.unit);

        // The result saved without a type is left out of the type's screen.
        TestResultsActivity typesAgain = Screens.start(TestResultsActivity.class, null);
        list(typesAgain).performItemClick(null, 0, 0);
        TestResultsTypeActivity glucose = Screens.opened(typesAgain, TestResultsTypeActivity.class);
        assertEquals(1, list(glucose).getCount());
        assertEquals("5.4", text(row(glucose, 0), R.id.testResult));
    }

    @Test
    public void resultsOfOneTypeAreListedAddedUnderThatTypeAndOpenedForEditing() throws Exception {
        TestResultCategory type = storedType();
        // The extra carries the type's name, not its id.
        TestResultsTypeActivity screen = Screens.start(TestResultsTypeActivity.class,
                new Intent().putExtra("testType", VITAMIN_D));
        View first = row(screen, 0);
        // A result row shows the date, then the value in testResult, then the unit in the testName
        // view.
        assertEquals("03/04/2026 42 ng/mL", text(first, R.id.testDate) + " " + text(first, R.id.testResult)
                + " " + text(first, R.id.testName));

        screen.rightTextButton.performClick();
        AddTestResultActivity add = Screens.opened(screen, AddTestResultActivity.class);
        assertEquals(VITAMIN_D, add.typeSpinner.getSelectedItem());
        add.resultsText.setText("40");
        add.rightTextButton.performClick();
        // The column holds the category id, bound as a string to the placeholder; 3 is the two
        // stored results plus the one just added.
        List<TestResult> ofType = TestResult.find(TestResult.class, "test_result_category = ?",
                String.valueOf(type.getId()));
        assertEquals(3, ofType.size());

        // Position 1 is the later result, the one with value 38.
        list(screen).performItemClick(null, 1, 0);
        AddTestResultActivity edit = Screens.opened(screen, AddTestResultActivity.class);
        assertEquals("38", edit.resultsText.getText().toString());
        assertEquals("05/06/2026", edit.dateText.getText().toString());
        edit.resultsText.setText("39");
        edit.rightTextButton.performClick();

        List<TestResult> all = TestResult.listAll(TestResult.class);
        // There are still 3 records, so editing updated the 38 result in place at index 1 and kept
        // its type.
        assertEquals(3, all.size());
        assertEquals("39", all.get(1).result);
        assertEquals(VITAMIN_D, all.get(1).testResultCategory.name);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void aResultMovedToAnotherTypeLeavesNoRowBehind() throws Exception {
        TestResultCategory glucose = new TestResultCategory("Glucose", "", null);
        glucose.save();
        new TestResultCategory("Iron", "", null).save();
        new TestResult(day.parse("03/04/2026"), new Date(), "5.4", "mmol/L", glucose).save();
        // The controller is kept so that pause and resume can be driven by hand around the edit.
        ActivityController<TestResultsTypeActivity> controller = Robolectric.buildActivity(
                TestResultsTypeActivity.class, new Intent().putExtra("testType", "Glucose")).setup();
        controller.pause();
        list(controller.get()).performItemClick(null, 0, 0);
        AddTestResultActivity edit = Screens.opened(controller.get(), AddTestResultActivity.class);
        // arraySpinner holds the type names in spinner order, so indexOf gives the position of
        // Iron.
        edit.typeSpinner.setSelection(edit.arraySpinner.indexOf("Iron"));
        // Lets any selection callback posted to the main looper run before saving.
        ShadowLooper.idleMainLooper();
        edit.rightTextButton.performClick();
        controller.resume();
        // Resuming rebuilds the Glucose list, and its only result now belongs to Iron, so no rows
        // remain.
        assertEquals(0, list(controller.get()).getAdapter().getCount());

        // Types removed behind the screen's back leave no row either.
        ActivityController<TestResultsActivity> types =
                Robolectric.buildActivity(TestResultsActivity.class).setup();
        TestResultCategory.deleteAll(TestResultCategory.class);
        // There is only a pause and resume, not a restart, so the empty list shows that the types
        // are reloaded on resume.
        types.pause().resume();
        assertEquals(0, list(types.get()).getAdapter().getCount());
    }
}
