/*
 * Builds a form for one test result, fills it with the current date and time or with a stored
 * result, and writes it back on Save. onCreate loads every stored category name into arraySpinner
 * behind a leading add-new entry, and may move one name to the front so the spinner opens on it.
 * Each selection goes through onItemSelected. It either opens a dialog that saves and selects a
 * new category, or it looks the chosen name up and keeps the match in testResultCategory. The Save
 * listener reads that field along with the date, time, result and unit text, so the category saved
 * is the one from the latest selection.
 */
package com.elvitix.drd.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elvitix.drd.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Form for entering a test result. Save stores a new TestResult, or updates the one opened by
 * "testId", from the current field values, using the category last resolved by onItemSelected.
 */
public class AddTestResultActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Views looked up in onCreate; none of them can be used before it runs.
     */
    Spinner typeSpinner;
    TextView typeTitle;
    TextView timeTitle;
    TextView dateTitle;
    TextView resultsTitle;
    TextView unitsTitle;

    EditText resultsText;
    EditText unitsText;
    TextView timeText;
    TextView dateText;
    /**
     * The stored result being edited, or null for a new one. When it is null, Save creates the
     * result and keeps it here before storing it.
     */
    TestResult testResult;

    /**
     * Set only when the launching intent has extras. Bundle.getLong gives 0 when "testId" is
     * absent.
     */
    Long testID;

    /**
     * Snapshot of the stored categories taken in onCreate. onItemSelected reloads the categories
     * from the store instead of reading this list.
     */
    List<TestResultCategory> testResultCategories;

    /**
     * Last name typed into the new-type dialog.
     */
    String newTestString = null;

    /**
     * Backing list of the spinner's ArrayAdapter. Index 0 holds the add-new entry unless a name is
     * moved in front of it. Appending here and notifying the adapter makes a new entry appear.
     */
    List<String> arraySpinner = new ArrayList<String>();

    /**
     * The category Save files the result under. It is null until a selection matches a stored
     * name, and it is set back to null when a selection matches none.
     */
    TestResultCategory testResultCategory = null;

    private Tracker mTracker;

    /**
     * Creates the tracker on the first call and returns that same tracker afterwards. synchronized
     * keeps two callers from each creating one.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
        }

        return mTracker;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_addtestresult);

        titleView.setTextColor(Color.WHITE);
        titleView.setText(getString(R.string.TestResult));
        navFrame.setBackgroundResource(R.drawable.small_navbar);


        // Must be set before onResume, which calls mTracker directly.
        mTracker = getDefaultTracker();

        // The left button becomes Cancel. Its click handler from BaseActivity ends the activity
        // with RESULT_CANCELED.
        leftTextButton.setText(R.string.Cancel);
        leftImageButton.setVisibility(View.GONE);
        leftTextButton.setVisibility(View.VISIBLE);
        leftTextButton.setTextColor(Color.WHITE);

        rightTextButton.setText(R.string.Save);
        rightTextButton.setTextColor(Color.WHITE);
        rightTextButton.setVisibility(View.VISIBLE);

        typeTitle = (TextView) findViewById(R.id.addTestType);
        dateTitle = (TextView) findViewById(R.id.addTestDate);
        timeTitle =  (TextView) findViewById(R.id.addTestTime);
        resultsTitle = (TextView) findViewById(R.id.addTestResult);
        unitsTitle = (TextView) findViewById(R.id.addTestUnits);

        typeTitle.setText(R.string.Type);
        dateTitle.setText(R.string.Date);
        timeTitle.setText(R.string.Time);
        resultsTitle.setText(R.string.Result);
        unitsTitle.setText(R.string.Units);

        dateText = (TextView) findViewById(R.id.adddateTestResult);
        timeText =  (TextView) findViewById(R.id.addtimeTestResult);
        resultsText = (EditText) findViewById(R.id.addresultTestResult);
        unitsText = (EditText) findViewById(R.id.addunitsTestResult);

        typeSpinner = (Spinner) findViewById(R.id.spinnerTest);
        typeSpinner.setOnItemSelectedListener(this);

        //Setup Time of the Test;
        String myFormat = "MM/dd/yyyy";

        // Locale.US keeps digits and separators fixed, so Save can parse the label back with the
        // same pattern.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        dateText.setText(sdf.format(new Date()));

        String myFormat2 = "HH:mm";

        SimpleDateFormat sdf2 = new SimpleDateFormat(myFormat2, Locale.US);

        timeText.setText(sdf2.format(new Date()));


        //Populate array of test result categories
        arraySpinner.add(getString(R.string.AddNewType));
        // Reads every stored category. Each name becomes a spinner entry after the add-new entry,
        // in list order, and a duplicate name appears twice.
        testResultCategories = TestResultCategory.listAll(TestResultCategory.class);

        for (TestResultCategory result : testResultCategories) {
            arraySpinner.add(result.name);
        }

        //Get the intent extras

        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            // getLong returns 0 when the key is missing, so testID is assigned whenever any extras
            // are present.
            testID = extras.getLong("testId");

            Log.i("log", testID.toString());

            if (testID != null) {
                testResult = TestResult.findById(TestResult.class, testID);

                // When the lookup finds nothing, the fields keep the current date and time, and
                // Save creates a new result.
                if (testResult != null) {

                    // Uses the same patterns as the defaults above, so the Save listener can parse
                    // the text again.
                    timeText.setText(sdf2.format(testResult.time));
                    dateText.setText(sdf.format(testResult.date));

                    unitsText.setText(testResult.unit);
                    resultsText.setText(testResult.result);


                    // List.remove drops only the first entry equal to the name, and re-adding it
                    // at index 0 makes the spinner open on the stored category. Example: entries
                    // [add-new, A, B] with stored category B become [B, add-new, A].
                    arraySpinner.remove(testResult.testResultCategory.name);
                    arraySpinner.add(0, testResult.testResultCategory.name);

                }

                // This runs after the stored category was moved, so the name from the testType
                // extra takes index 0 and is the first selection.
                String testType = extras.getString("testType");
                arraySpinner.remove(testType);
                arraySpinner.add(0, testType);

            } else {
                String testType = extras.getString("testType");
                arraySpinner.remove(testType);
                arraySpinner.add(0, testType);
            }

        }



        // Setting the items and the adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                arraySpinner);

        // A spinner reports its first selection once it is laid out, so onItemSelected resolves
        // index 0 into testResultCategory without any user action.
        typeSpinner.setAdapter(adapter);


        //Calendar
        dateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Opens at myCalendar, which holds the last picked date or the moment the activity
                // was created. onDateSet then rewrites the label.
                new DatePickerDialog(AddTestResultActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        //Time picker
        timeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The picker always starts at the current time, not at the time shown in the
                // label.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(AddTestResultActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        // Writes hour and minute without zero padding, so 9 and 5 give "9:5". The
                        // HH:mm parse on Save reads that back as 09:05.
                        timeText.setText( selectedHour + ":" + selectedMinute);
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle(R.string.SelectTime);
                mTimePicker.show();

            }
        });

        //save button listener
        rightTextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Result and unit are stored as entered, empty text included. No field is required
                // on this form.
                String results = resultsText.getText().toString();
                String unit = unitsText.getText().toString();

                SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
                SimpleDateFormat df2 = new SimpleDateFormat("HH:mm", Locale.US);


                Date date = null;
                Date time = null;

                try {
                    String dateString = dateText.getText().toString();
                    String timeString = timeText.getText().toString();

                    // parse turns each label back into a Date. The time-only pattern yields that
                    // time of day on the epoch day, in the default time zone.
                    date = df.parse(dateString);
                    time = df2.parse(timeString);
                } catch (ParseException e) {
                    // On a ParseException the error is only logged. A value not yet parsed stays
                    // null, and the save goes ahead with it.
                    e.printStackTrace();
                    Log.i("E11111111111", e.toString());
                }


                // testResultCategory is null when no stored name matched the selection, or when
                // the add-new entry was chosen. A result loaded for editing is updated in place.
                if (testResult == null) {
                    testResult = new TestResult(date,time,results,unit, testResultCategory);
                } else {
                    testResult.date = date;
                    testResult.time = time;
                    testResult.result = results;
                    testResult.unit = unit;
                    testResult.testResultCategory = testResultCategory;
                }

                // save writes the record, and then finish closes the form and returns to the
                // previous screen.
                testResult.save();
                finish();


            }
        });

    }

    public void refreshSelector() {

    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        // The adapter holds strings, so this is the label text itself.
        String clicked = parent.getItemAtPosition(pos).toString();

        // matches needs the whole string to fit the pattern. This pattern has no regex
        // metacharacters, so the test acts as an exact comparison with the add-new text.
        if (clicked.matches("Add New Type")) {

            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            // Built in code as the dialog's only input. The Save button reads it when clicked.
            final EditText edittext = new EditText(this);
            alert.setMessage(R.string.Pleaseenteraname);
            alert.setTitle(R.string.NewTestType);

            alert.setView(edittext);

            alert.setPositiveButton(R.string.Save, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    newTestString = edittext.getText().toString();

                    // matches("") holds only for empty text, so a name made only of spaces is
                    // still saved.
                    if (!newTestString.matches("")) {

                        //Save new category and add it to the dropdown list
                        TestResultCategory newCategory = new TestResultCategory(newTestString, "", null);

                        // The category is given the name, an empty string and null. Saving it
                        // means later listAll calls return it.
                        newCategory.save();

                        // Appended to the list the adapter reads, so its index is
                        // arraySpinner.size() - 1.
                        arraySpinner.add(newTestString);

                        // The new type becomes the selection; onItemSelected then looks it up, so the
                        // next save is filed under it.
                        ((ArrayAdapter) typeSpinner.getAdapter()).notifyDataSetChanged();
                        typeSpinner.setSelection(arraySpinner.size() - 1);
                    }

                }
            });

            // Cancel closes the dialog with nothing saved, and the add-new entry stays selected.
            alert.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });

            alert.show();

        } else {
            //look for a category by name
           List<TestResultCategory> foundList =  TestResultCategory.listAll(TestResultCategory.class);
            // Reloads every category from the store on each selection, so categories saved from
            // the dialog are found.
            TestResultCategory found = null;
            // The loop keeps the last match, so with duplicate names the later category wins.
            // Names are compared as plain text.
            for (TestResultCategory result : foundList) {
                if (result.name.equals(clicked)) {
                    found = result;
                }
            }


            // Stays null when no stored name equals the label, for example a testType name from
            // the intent that has no stored category.
            testResultCategory = found;
        }


    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Field initializers run at construction, so myCalendar and the date listener exist before
     * onCreate wires up the date label's click.
     */
    Calendar myCalendar = Calendar.getInstance();

    /**
     * Copies the picked day into myCalendar. monthOfYear is zero-based, as Calendar.MONTH expects,
     * so no offset is needed.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };

    /**
     * Uses the pattern from onCreate, so the label stays parseable on Save.
     */
    private void updateLabel() {

        String myFormat = "MM/dd/yyyy";

        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        dateText.setText(sdf.format(myCalendar.getTime()));
    }

    @Override
    protected void onResume() {
        // Sends a screen view each time the activity comes to the front, not just the first time.
        mTracker.setScreenName("Add Test Result");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }
}
