package com.elvitix.drd.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elvitix.drd.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the results of the one category named by the "testType" extra. Tapping a row opens
 * AddTestResultActivity with that result's id under "testId" and the category name under
 * "testType", while "New" passes the category name alone.
 */
public class TestResultsTypeActivity extends BaseActivity {
	List<TestResult> dataSource;
	List<TestResult> cataSource;
    ListAdapter listAdapter;
    ListView listView;
    private Tracker mTracker;
    String testType;
    
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
        	 GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        	 mTracker = analytics.newTracker("UA-XXXXXXXX-X");
        } 
        return mTracker;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testresults);
		
		titleView.setTextColor(Color.WHITE);
		titleView.setText(getString(R.string.TestResults));
		
		navFrame.setBackgroundResource(R.drawable.small_navbar);
		
		leftTextButton.setText(R.string.Back);
		leftTextButton.setTextColor(Color.WHITE);
		leftTextButton.setVisibility(View.VISIBLE);
		
		rightTextButton.setText(R.string.New);
		rightTextButton.setTextColor(Color.WHITE);
		rightTextButton.setVisibility(View.VISIBLE);
		
		mTracker = getDefaultTracker();
		
		Bundle extras = getIntent().getExtras();
		// Without extras, testType stays null, so the title is blank and no result passes the
		// filter.
		if (extras != null) {
			testType = extras.getString("testType");
		}
		
		// Replaces the generic title set above with the category name.
		titleView.setText(testType);
		
		rightTextButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TestResultsTypeActivity.this, AddTestResultActivity.class);
				intent.putExtra("testType", testType);
				TestResultsTypeActivity.this.startActivity(intent);
				
			}
		});
		setupListView();
	}
	
	/**
	 * Loads every TestResult and keeps those whose category name equals testType. Matching is by
	 * name, not id, so categories sharing a name show together.
	 */
	void setupListView() {
		dataSource = TestResult.listAll(TestResult.class);
		cataSource = new ArrayList<TestResult>();
		
		if(!dataSource.isEmpty()) {
			for (TestResult test : dataSource) {

				// A result saved without a category belongs to no type and is skipped.
				if (test.testResultCategory != null && test.testResultCategory.name.equals(testType)) {
					cataSource.add(test);
				}
			}
		}
		
		// The adapter and click listener are installed only when at least one result matched.
		if(!cataSource.isEmpty()) {
	        listView = (ListView) findViewById(R.id.testResultslistView);
	        
	        listAdapter = new ListAdapter(TestResultsTypeActivity.this, cataSource);
	        
	        listView.setAdapter(listAdapter);

	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
	                Intent intent = new Intent(TestResultsTypeActivity.this, AddTestResultActivity.class);
	                intent.putExtra("testId", cataSource.get(position).getId());
	                intent.putExtra("testType", testType);
	                TestResultsTypeActivity.this.startActivity(intent);
	                
	              }
	            });
		} else if (listAdapter != null) {
			// The last result of this type was moved or removed, so its rows are cleared as well.
			listAdapter.clear();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refiltering on resume picks up results added or edited in AddTestResultActivity.
		setupListView();
		mTracker.setScreenName("Test Results Type");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	/**
	 * Row adapter showing each result's date, its value and its unit.
	 */
	class ListAdapter extends ArrayAdapter<TestResult> {
        List<TestResult> items;
        static final int layoutResourceId = R.layout.test_results_row;

        /*****
         * Constructor
         *
         * @param context  The current context
         * @param items    The items to represent in the ListView
         *****/
        public ListAdapter(Context context, List<TestResult> items) {
            super(context, layoutResourceId, items);

            this.items = items;
        }

        /*****
         * The overridden method used to return a view for the current item in the ListView
         * @param position    The position of the current item in the ListView
         * @param convertView The reusable view that was scrolled out of view. Null if none.
         * @param parent      The parent of this ListView
         * @return            The view representing the current item in the ListView
         *****/
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            if (rowView == null) {
                // Get a new instance of the row layout view
                LayoutInflater inflater = LayoutInflater.from(TestResultsTypeActivity.this);
                rowView = inflater.inflate(layoutResourceId, null);
            }
            
            // Get the data item for the current ListView row
            TestResult testResult = items.get(position);
         
            TextView from = (TextView) rowView.findViewById(R.id.testDate);
            // Format the date before showing it
            DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
            // Every result's date must be set; DateFormat.format cannot format null.
            String reportDate = df.format(testResult.date);
            
            from.setText(reportDate);
            
            TextView subject = (TextView) rowView.findViewById(R.id.testResult);
            subject.setText(testResult.result);
            
            TextView unit = (TextView) rowView.findViewById(R.id.testName);
            unit.setText(testResult.unit);

            return rowView;
        }
    }
}
