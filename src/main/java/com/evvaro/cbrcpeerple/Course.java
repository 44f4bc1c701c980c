/*
 * Holds the id, course_id and course_desc that DatabaseHelper.getCourses reads from one row; the
 * constructor sets them and the getters only read them back.
 */
package com.evvaro.cbrcpeerple;

/**
 * One course_tbl row.
 */
public class Course {
    int id;
    String course_id;
    String course_desc;

    public Course(int id, String course_id, String course_desc) {
        this.id = id;
        this.course_id = course_id;
        this.course_desc = course_desc;
    }

    public int getId() {
        return id;
    }

    public String getCourse_id() {
        return course_id;
    }

    public String getCourse_desc() {
        return course_desc;
    }
}
