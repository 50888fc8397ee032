/*
 * Persists a test type's name and unit through Sugar ORM. The testResults array is held only in
 * memory and is never written.
 */
package com.elvitix.drd.activities;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

/**
 * A type of test result. testResults is not stored; the list screen fills it.
 */
public class TestResultCategory extends SugarRecord {
    String name;
    String unit;
    @Ignore
    TestResult[] testResults;

    public TestResultCategory() {
    }

    public TestResultCategory(String name, String unit, TestResult[] testResults) {
        this.name = name;
        this.unit = unit;
        this.testResults = testResults;
    }
}
