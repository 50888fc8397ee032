/*
 * Persists a dated diary entry with a title and a body text through Sugar ORM.
 */
package com.elvitix.drd.activities;

import com.orm.SugarRecord;

import java.util.Date;

/**
 * A stored diary entry.
 */
public class DiaryEntry extends SugarRecord {
    Date date;
    String body;
    String title;

    public DiaryEntry() {
    }

    public DiaryEntry(Date date, String body, String title) {
        this.date = date;
        this.body = body;
        this.title = title;
    }
}
