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
import java.util.List;

/**
 * Lists every stored TestResultCategory. Tapping a row opens TestResultsTypeActivity for that
 * category's name, and "New" opens AddTestResultActivity with no extras.
 */
public class TestResultsActivity extends BaseActivity {
	List<TestResultCategory> dataSource;
    ListAdapter listAdapter;
    private Tracker mTracker;
    ListView listView;
    
    /**
     * Builds the tracker once, on first use. It is synchronized so that two first calls cannot
     * each create their own tracker.
     */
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
		
		// The tracker has to exist before onResume, which sends a screen view on every resume.
		mTracker = getDefaultTracker();
		
		rightTextButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TestResultsActivity.this, AddTestResultActivity.class);
				
				TestResultsActivity.this.startActivity(intent);
				
			}
		});
		setupListView();
	}
	
	/**
	 * Reloads all categories from storage each time it runs. When there are none, the rows shown
	 * before are cleared.
	 */
	void setupListView() {
		dataSource = TestResultCategory.listAll(TestResultCategory.class);
		for (TestResultCategory category : dataSource) {
			category.testResults = TestResult.find(TestResult.class, "test_result_category = ?",
					String.valueOf(category.getId())).toArray(new TestResult[0]);
		}
		
		if(!dataSource.isEmpty()) {
	        listView = (ListView) findViewById(R.id.testResultslistView);
	        
	        listAdapter = new ListAdapter(TestResultsActivity.this, dataSource);
	        
	        listView.setAdapter(listAdapter);

	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
	                Intent intent = new Intent(TestResultsActivity.this, TestResultsTypeActivity.class);
	                // The category name is the key that TestResultsTypeActivity filters results
	                // by, under the "testType" extra.
	                intent.putExtra("testType", dataSource.get(position).name);
	                TestResultsActivity.this.startActivity(intent);
	                
	              }
	            });
		} else if (listAdapter != null) {
			// No category is left, so the rows still shown are cleared as well.
			listAdapter.clear();
		}
	}
	
	@Override
		protected void onResume() {
			super.onResume();
			// Rebuilding on resume lets the list show results saved on another screen after
			// returning here.
			setupListView();
			mTracker.setScreenName("Test Results");
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	
	
	/**
	 * Row adapter showing each category's name, its unit and the date of the result at index 0.
	 */
	class ListAdapter extends ArrayAdapter<TestResultCategory> {
        List<TestResultCategory> items;
        static final int layoutResourceId = R.layout.test_results_row;

        /*****
         * Constructor
         *
         * @param context  The current context
         * @param items    The items to represent in the ListView
         *****/
        public ListAdapter(Context context, List<TestResultCategory> items) {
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
                LayoutInflater inflater = LayoutInflater.from(TestResultsActivity.this);
                rowView = inflater.inflate(layoutResourceId, null);
            }
            
            // Get the data item for the current ListView row
            TestResultCategory category = items.get(position);
            // Index 0 supplies the date. A category without results shows none, also on a reused
            // row.
            if(category.testResults.length != 0) {
                TextView from = (TextView) rowView.findViewById(R.id.testDate);

                // Format the date before showing it
                DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
                // Gives a zero-padded month, day and four-digit year separated by slashes, in the
                // device's default time zone.
                String reportDate = df.format(category.testResults[0].date);
                
                from.setText(reportDate);
            } else {
                ((TextView) rowView.findViewById(R.id.testDate)).setText("");
            }
            TextView subject = (TextView) rowView.findViewById(R.id.testResult);
            subject.setText(category.unit);
            
            TextView name = (TextView) rowView.findViewById(R.id.testName);
            name.setText(category.name);
            
            return rowView;
        }
    }
}
