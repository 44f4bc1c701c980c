/*
 * Wraps the one SQLite database file that the screens share. onCreate lays out every table on
 * first open and seeds the settings row. The other methods are small query helpers that build SQL
 * text from the table and field names passed in. Each call opens the database through
 * getReadableDatabase or getWritableDatabase, and try-with-resources closes every cursor before a
 * value is returned. SQLite does not pick row ids here: callers take newIntegerId before an insert
 * and put the id themselves.
 */
package com.evvaro.cbrcpeerple;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite database. The "where" arguments are SQL text written by the screens: GetCount
 * appends its own as given ("", " WHERE …"), the others put it after WHERE.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name under the app's database directory; with version 1 passed below, onCreate runs
     * only when this file does not yet exist.
     */
    public static final String DATABASE_NAME = "cbrcpeerple.db";

    public DatabaseHelper(Context context) {
        // The null factory gives the default cursor; version 1 means onUpgrade is not reached
        // until this number grows.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once on a new database. Every table keys on an INTEGER PRIMARY KEY id. Many
        // cross-references (course_id, subject_id, topic_id, quest_id) are TEXT codes, while
        // topic_history, exam_taken_tbl.topic_id and exam_taken_quest_tbl point at rows by integer
        // id. subject_handout and the three pb_log tables hold only an id.
        db.execSQL("CREATE TABLE user_tbl (id INTEGER PRIMARY KEY, COL_DEVICEID TEXT, COL_DATE_REG TEXT, COL_DATE_FROM TEXT," +
                " COL_DATE_TO TEXT, COL_EXPIRED TEXT, COL_PB_ACTIVATED TEXT, COL_RECAP_ACTIVATED TEXT, w_fr TEXT, w_limit TEXT," +
                " session_no INTEGER, for_dl TEXT, enr_id TEXT, enr_no TEXT, stud_no TEXT, lname TEXT, fname TEXT, mname TEXT," +
                " course_id TEXT, cbrc_branch_id TEXT, photo_file TEXT, photo_id_file TEXT)");
        db.execSQL("CREATE TABLE course_tbl (id INTEGER PRIMARY KEY, course_id TEXT, course_code TEXT, course_desc TEXT, device_id TEXT)");
        db.execSQL("CREATE TABLE subject_tbl (id INTEGER PRIMARY KEY, subject_id TEXT, desc_subject TEXT, course_id TEXT, prio INTEGER)");
        db.execSQL("CREATE TABLE topic_tbl (id INTEGER PRIMARY KEY, topic_id TEXT, topic_desc TEXT, subject_id TEXT, course_id TEXT," +
                " order_no INTEGER, passing_mark INTEGER)");
        db.execSQL("CREATE TABLE quest_tbl (id INTEGER PRIMARY KEY, quest_id TEXT, code_quest INTEGER," +
                " quest_text TEXT, topic_id TEXT, subject_id TEXT, course_id TEXT," +
                " quest_set TEXT, quest_level TEXT, quest_img TEXT," +
                " exp TEXT, exp_image TEXT, citation TEXT)");
        db.execSQL("CREATE INDEX quest_tbl_idx ON quest_tbl(id, quest_id, code_quest," +
                " quest_text, topic_id, subject_id, course_id," +
                " quest_set)");
        db.execSQL("CREATE TABLE quest_ans_tbl (id INTEGER PRIMARY KEY, quest_id TEXT, ans_text TEXT, is_correct TEXT)");
        db.execSQL("CREATE TABLE topic_history (id INTEGER PRIMARY KEY, topic_tbl_id INTEGER, exam_mode TEXT, quest_cnt INTEGER," +
                " passing_mark INTEGER, score REAL, exam_taken_tbl_id INTEGER)");
        db.execSQL("CREATE TABLE setting_tbl (id INTEGER PRIMARY KEY, exam_mode TEXT, shuffle_options TEXT, shuffle_quest TEXT," +
                " limit_quest_cnt TEXT, show_timer TEXT, show_correct_ans TEXT, allow_btn_back TEXT)");
        db.execSQL("CREATE TABLE review_course (id INTEGER PRIMARY KEY, review_course_id TEXT, name_review_course TEXT, amount TEXT," +
                " active TEXT, prio TEXT)");
        db.execSQL("CREATE TABLE cbrc_branch (id INTEGER PRIMARY KEY, cbrc_branch_id TEXT, code_branch TEXT, name_branch TEXT," +
                " st_address TEXT, city_id TEXT, province_id TEXT, contact_nos TEXT, email TEXT, contact_person TEXT," +
                " contact_person_no TEXT, contact_person_email TEXT, active TEXT, login_id TEXT, last_update TEXT)");
        db.execSQL("CREATE TABLE course_enr_tbl (id INTEGER PRIMARY KEY, course_enr_id TEXT, course_code TEXT, course_desc TEXT)");
        db.execSQL("CREATE TABLE subject_handout (id INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE exam_taken_tbl (id INTEGER PRIMARY KEY, topic_id INTEGER, subject_id TEXT, course_id TEXT," +
                " quest_set TEXT, exam_mode TEXT, quest_cnt INTEGER, correct_cnt INTEGER, score REAL, date_taken TEXT)");
        db.execSQL("CREATE TABLE exam_taken_quest_tbl (id INTEGER PRIMARY KEY, exam_taken_tbl_id INTEGER, quest_id TEXT," +
                " ans_id INTEGER, is_correct TEXT)");
        db.execSQL("CREATE TABLE pb_log_h (id INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE pb_log_d (id INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE pb_log_d_quest (id INTEGER PRIMARY KEY)");

        // Scan Mode, as MainActivity.onItemSelected writes it.
        ContentValues setting = new ContentValues();
        // Id 1 is the row that QuestionActivity reads through selectValue(1, "setting_tbl", …), so
        // these flags are the defaults until a screen rewrites them; only show_correct_ans and
        // allow_btn_back start as 'Y'.
        setting.put("id", 1);
        setting.put("exam_mode", "Scan Mode");
        setting.put("shuffle_options", "N");
        setting.put("shuffle_quest", "N");
        setting.put("limit_quest_cnt", "N");
        setting.put("show_timer", "N");
        setting.put("show_correct_ans", "Y");
        setting.put("allow_btn_back", "Y");
        db.insert("setting_tbl", null, setting);
    }

    /**
     * Empty: with version 1 there is no older schema to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Counts the rows of table. where is appended after a single space, so "" counts every row and
     * " WHERE active = 'Y'" filters. COUNT(*) always yields exactly one row, so moveToFirst always
     * lands on a row here.
     */
    public int GetCount(String table, String where) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table + " " + where, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** The field of the first row that matches, null for a NULL column, "" when no row matches. */
    public String getFieldString(String field, String where, String table) {
        return first("SELECT " + field + " FROM " + table + " WHERE " + where + " LIMIT 1", null, false);
    }

    /**
     * Binds deviceId as a parameter, so only field is spliced into the SQL; a NULL column stays
     * null, as in getFieldString.
     */
    public String selectUserString(String field, String deviceId) {
        return first("SELECT " + field + " FROM user_tbl WHERE COL_DEVICEID = ? LIMIT 1", new String[]{deviceId}, false);
    }

    /**
     * Looks up by row id; with no LIMIT, only the cursor's first row is read. A missing row and a
     * NULL column both give "", e.g. selectValue(1, "setting_tbl", "exam_mode") gives "Scan Mode"
     * on a new database.
     */
    public String selectValue(int id, String table, String field) {
        return first("SELECT " + field + " FROM " + table + " WHERE id = ?", new String[]{String.valueOf(id)}, true);
    }

    public String selectValueWhere(String table, String field, String where) {
        return first("SELECT " + field + " FROM " + table + " WHERE " + where + " LIMIT 1", null, true);
    }

    /**
     * Shared by the four single-value readers. nullAsEmpty only changes the NULL-column case; a
     * missing row is "" either way, which makes selectValueWhere the NULL-free twin of
     * getFieldString.
     */
    private String first(String sql, String[] args, boolean nullAsEmpty) {
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            if (!c.moveToFirst()) {
                return "";
            }
            String value = c.getString(0);
            return value == null && nullAsEmpty ? "" : value;
        }
    }

    /**
     * Writes one column of the row with that id; the value is bound, not spliced, and an id with
     * no row leaves the table unchanged.
     */
    public void UpdateStringValue(int id, String table, String field, String value) {
        ContentValues values = new ContentValues();
        values.put(field, value);
        getWritableDatabase().update(table, values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Runs a complete statement, such as an UPDATE, that returns no rows; an SQL error comes back
     * as an exception from execSQL.
     */
    public void execQuery(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    /**
     * The next id is one past the current largest: ids 1, 2 and 5 give 6, and an empty table gives
     * 1 through selectMax's IFNULL.
     */
    public int newIntegerId(String table) {
        return selectMax(table, "id", "") + 1;
    }

    /** The largest value of the field, 0 for an empty table. */
    public Integer selectMax(String table, String field, String where) {
        // IFNULL turns the NULL that MAX returns for no rows into 0; where is appended after a
        // space, so "" takes the whole table.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT IFNULL(MAX(" + field + "), 0) FROM " + table + " " + where, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Whether the column is declared with the given type. */
    public boolean getDataType(String table, String column, String type) {
        try (Cursor c = getReadableDatabase().rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                if (column.equals(c.getString(c.getColumnIndexOrThrow("name")))) {
                    return type.equalsIgnoreCase(c.getString(c.getColumnIndexOrThrow("type")));
                }
            }
        }
        return false;
    }

    public List<Course> getCourses(String where) {
        List<Course> courses = new ArrayList<>();
        // where follows WHERE directly, so callers pass a condition such as "1=1" and never the
        // keyword itself; rows come back in id order.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT id, course_id, course_desc FROM course_tbl WHERE " + where + " ORDER BY id", null)) {
            while (c.moveToNext()) {
                courses.add(new Course(c.getInt(0), c.getString(1), c.getString(2)));
            }
        }
        return courses;
    }

    public List<Course> getAllCourses() {
        // "1=1" matches every row, so this gives all courses in id order.
        return getCourses("1=1");
    }

    public List<Subject> getSubjects(String course_id) {
        List<Subject> subjects = new ArrayList<>();
        // Takes the subjects of one course code, bound as a parameter, ordered by prio and then by
        // id when prio ties.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT id, subject_id, desc_subject, prio FROM subject_tbl WHERE course_id = ? ORDER BY prio, id",
                new String[]{course_id})) {
            while (c.moveToNext()) {
                subjects.add(new Subject(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3)));
            }
        }
        return subjects;
    }

    public Topic[] getAllTopics(String where) {
        List<Topic> topics = new ArrayList<>();
        // Ordered by order_no, with ties broken by id; no match gives an empty array rather than
        // null.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT id, topic_id, topic_desc, order_no, passing_mark, subject_id FROM topic_tbl WHERE "
                + where + " ORDER BY order_no, id", null)) {
            while (c.moveToNext()) {
                topics.add(new Topic(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3), c.getInt(4), c.getString(5)));
            }
        }
        return topics.toArray(new Topic[0]);
    }
}
