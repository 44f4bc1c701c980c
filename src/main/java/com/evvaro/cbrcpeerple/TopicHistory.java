/*
 * Holds one topic-history record: an id, the topic and exam-taken ids it points to, the exam mode,
 * the question count, the passing mark and the score. Nothing in it computes or checks values. It
 * is filled either through the seven-argument constructor or through the no-argument one followed
 * by setters.
 */
package com.evvaro.cbrcpeerple;

public class TopicHistory {
    /**
     * Every field is a boxed type, so any of them can be null until it is set, and its getter then
     * returns null.
     */
    Integer id;
    Integer topic_tbl_id;
    String exam_mode;
    Integer quest_cnt;
    Integer passing_mark;
    Double score;
    Integer exam_taken_tbl_id;

    public TopicHistory(Integer id, Integer topic_tbl_id, String exam_mode, Integer quest_cnt, Integer passing_mark, Double score, Integer exam_taken_tbl_id) {
        this.id = id;
        this.topic_tbl_id = topic_tbl_id;
        this.exam_mode = exam_mode;
        this.quest_cnt = quest_cnt;
        this.passing_mark = passing_mark;
        this.score = score;
        this.exam_taken_tbl_id = exam_taken_tbl_id;
    }

    /**
     * Leaves every field null; callers then set values one at a time.
     */
    public TopicHistory(){

    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getTopic_tbl_id() {
        return topic_tbl_id;
    }

    public void setTopic_tbl_id(Integer topic_tbl_id) {
        this.topic_tbl_id = topic_tbl_id;
    }


    public Integer getQuest_cnt() {
        return quest_cnt;
    }

    public void setQuest_cnt(Integer quest_cnt) {
        this.quest_cnt = quest_cnt;
    }

    public Integer getPassing_mark() {
        return passing_mark;
    }

    public void setPassing_mark(Integer passing_mark) {
        this.passing_mark = passing_mark;
    }

    public Integer getExam_taken_tbl_id() {
        return exam_taken_tbl_id;
    }

    public void setExam_taken_tbl_id(Integer exam_taken_tbl_id) {
        this.exam_taken_tbl_id = exam_taken_tbl_id;
    }


    public Double getScore() {
        return score;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public String getExam_mode() {
        return exam_mode;
    }

    public void setExam_mode(String exam_mode) {
        this.exam_mode = exam_mode;
    }
}
