package com.evvaro.cbrcpeerple;

import android.content.Intent;

/**
 * Pre-Board entry: marks the student's Pre-Board as active and lists the subjects of the
 * student's course; a subject opens its Pre-Board questions (set "B").
 */
public class PreboardActivity extends SubjectsActivity {

    @Override
    protected String courseId() {
        db.execQuery("UPDATE user_tbl SET COL_PB_ACTIVATED = 'Y'");
        return db.getFieldString("course_id", " 1=1", "user_tbl");
    }

    @Override
    protected Intent subjectIntent(Subject subj) {
        return questionExtras(new Intent(context, QuestionDemoActivity.class), subj, "B");
    }
}
