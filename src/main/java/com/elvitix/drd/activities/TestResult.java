/*
 * Persists one test measurement: a date and a time of day as separate Dates, the result as text
 * with its unit, and the category it belongs to.
 */
package com.elvitix.drd.activities;

import com.orm.SugarRecord;

import java.util.Date;

/**
 * A stored test result of one type (category).
 */
public class TestResult extends SugarRecord {
    Date date;
    Date time;
    String result;
    String unit;
    TestResultCategory testResultCategory;

    public TestResult() {
    }

    public TestResult(Date date, Date time, String result, String unit,
                      TestResultCategory testResultCategory) {
        this.date = date;
        this.time = time;
        this.result = result;
        this.unit = unit;
        this.testResultCategory = testResultCategory;
    }
}
