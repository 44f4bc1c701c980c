/*
 * Holds one subject row as read from the database: numeric row id, subject_id key, description and
 * priority, each set once by the constructor and read back through its getter.
 */
package com.evvaro.cbrcpeerple;

/**
 * One subject_tbl row.
 */
public class Subject {
    int id;
    String subject_id;
    String desc_subject;
    /**
     * A boxed Integer, so unlike id it can be null.
     */
    Integer prio;

    public Subject(int id, String subject_id, String desc_subject, Integer prio) {
        this.id = id;
        this.subject_id = subject_id;
        this.desc_subject = desc_subject;
        this.prio = prio;
    }

    public int getId() {
        return id;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public String getDesc_subject() {
        return desc_subject;
    }

    public Integer getPrio() {
        return prio;
    }
}
