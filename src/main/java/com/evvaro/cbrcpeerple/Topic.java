/*
 * Holds one topic row as read from the database: row id, topic_id key, description, order number,
 * passing mark and the subject_id it belongs to, each set once by the constructor and read through
 * getters.
 */
package com.evvaro.cbrcpeerple;

/**
 * One topic_tbl row.
 */
public class Topic {
    int id;
    String topic_id;
    String topic_desc;
    /**
     * order_no and passing_mark are boxed Integers, so either can be null.
     */
    Integer order_no;
    Integer passing_mark;
    String subject_id;

    public Topic(int id, String topic_id, String topic_desc, Integer order_no, Integer passing_mark, String subject_id) {
        this.id = id;
        this.topic_id = topic_id;
        this.topic_desc = topic_desc;
        this.order_no = order_no;
        this.passing_mark = passing_mark;
        this.subject_id = subject_id;
    }

    public int getId() {
        return id;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public String getTopic_desc() {
        return topic_desc;
    }

    public Integer getOrder_no() {
        return order_no;
    }

    public Integer getPassing_mark() {
        return passing_mark;
    }

    public String getSubject_id() {
        return subject_id;
    }
}
