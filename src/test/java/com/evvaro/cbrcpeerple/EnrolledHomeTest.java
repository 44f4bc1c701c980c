/*
 * Tests the enrolled path end to end under Robolectric: auto-activation and course download from
 * MainActivity, manual activation from ActivateAppActivity, the enrolled home's subject and topic
 * routing, the ID dialog, the facial-setup prompt, and expiry to the free version. The download
 * tests answer requests from their own HttpServer built by validatingServer; the home tests seed
 * the database directly through seedStudent. Each step reads the intent the screen started and
 * opens it, so the real target activity runs next.
 */
package com.evvaro.cbrcpeerple;

import static com.evvaro.cbrcpeerple.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EnrolledHomeTest {

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test starts with device id device-1 on a connected Wi-Fi network.
        setUpDevice(app);
    }

    /** A test's own server answering as a validating enrolment server would; the stand-in never does. */
    private HttpServer validatingServer() throws Exception {
        // Picks an answer by the request type in the query: both activation types validate,
        // auto-dl2 returns a JSON-wrapped UPDATE of the user's dates, and dl3 returns a plain
        // INSERT of the user row.
        return serve(app, query -> {
            if (query.contains("type=auto-activate2") || query.contains("type=activate&")) {
                // Both activation types reach this line; contains("auto") gives the JSON array to
                // type=auto-activate2 and plain text to the manual type=activate.
                return query.contains("auto") ? "[{\"result\": \"Validated\"}]" : "Validated";
            } else if (query.contains("type=auto-dl2")) {
                return "[{\"query\": \"UPDATE user_tbl SET COL_DATE_REG = '2026-12-01', COL_DATE_FROM = '2026-12-01',"
                        + " COL_DATE_TO = '2099-12-31', enr_no = 'E-1001'\"}]";
            } else if (query.contains("type=dl3")) {
                return "INSERT INTO user_tbl (id, COL_DEVICEID, COL_DATE_REG, COL_DATE_FROM, COL_DATE_TO, COL_EXPIRED, course_id)"
                        + " VALUES (1, 'device-1', '2026-12-01', '2026-12-01', '2099-12-31', 'N', '3')";
            }
            // after-setup gets OK; every other request gets null, which serve turns into a 404.
            return query.contains("type=after-setup") ? "OK" : null;
        });
    }

    /** The free content and an enrolled student whose course (named by courseCode) is still to be downloaded. */
    private DatabaseHelper pendingDownload(String courseCode) throws Exception {
        loadAsset(app, "free_content.txt");
        DatabaseHelper db = new DatabaseHelper(app);
        // The course code decides which course file the download tries to load;
        // pendingDownload("no_such_course") names one the app does not hold.
        db.execQuery("INSERT INTO course_enr_tbl (id, course_enr_id, course_code, course_desc) VALUES (1, '3', '" + courseCode + "', 'Engineering')");
        // for_dl 'Y' is the pending-download flag that the tests expect to flip to 'N' after a
        // load. w_fr 'Y' keeps the home from raising the facial-setup prompt.
        db.execQuery("INSERT INTO user_tbl (id, COL_DEVICEID, lname, fname, course_id, enr_id, for_dl, w_fr, COL_EXPIRED, photo_file,"
                + " photo_id_file) VALUES (1, 'device-1', 'Cruz', 'Ana', '3', '1001', 'Y', 'Y', 'N', '', '')");
        return db;
    }

    @Test
    public void behindTheCheckTheAutoActivationLoadsTheCourseAndLandsOnTheEnrolledHome() throws Exception {
        DatabaseHelper db = pendingDownload("eng_oic_100_2");
        HttpServer server = validatingServer();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Once the course is loaded, MainActivity starts itself again, so the next screen is
            // another MainActivity.
            Intent next = nextScreen(main);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("CONGRATULATIONS! Your app is now activated.", ShadowToast.getTextOfLatestToast());
            assertEquals("N", db.getFieldString("for_dl", " 1=1", "user_tbl"));
            assertEquals(0, db.GetCount("course_tbl", " WHERE device_id = 'classroomtab'"));
            // The load leaves four topic_history rows; the Assessment Mode row for topic 1 records
            // 5 questions.
            assertEquals(4, db.GetCount("topic_history", ""));
            assertEquals("5", db.getFieldString("quest_cnt", " topic_tbl_id = 1 AND exam_mode = 'Assessment Mode'", "topic_history"));

            // The restarted home shows the course's description marked as enrolled.
            MainActivity home = (MainActivity) open(next);
            assertEquals("Engineering Review (Enrolled)", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aCourseFileTheAppDoesNotHoldLeavesTheDownloadPending() throws Exception {
        DatabaseHelper db = pendingDownload("no_such_course");
        HttpServer server = validatingServer();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            int[] rounds = {0};
            // Because of &&, ++rounds runs only while course_tbl is empty, so the wait ends on the
            // 31st empty round. Each round idles at least 100 ms of looper time, which gives a
            // late load room to appear.
            idleUntil(() -> db.GetCount("course_tbl", "") == 0 && ++rounds[0] > 30);
            assertEquals("Y", db.getFieldString("for_dl", " 1=1", "user_tbl"));
            // No screen was started, and for_dl above stayed 'Y', so the download is still
            // pending.
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void behindTheCheckActivateAppDownloadsAndLoadsTheCourse() throws Exception {
        // Only the enrolment row is seeded here; the free content is not loaded.
        new DatabaseHelper(app).execQuery("INSERT INTO course_enr_tbl (id, course_enr_id, course_code, course_desc) VALUES (1, '3', 'eng_oic_100_2', 'E')");
        HttpServer server = validatingServer();
        try {
            ActivateAppActivity activate = Robolectric.buildActivity(ActivateAppActivity.class).setup().get();
            ((EditText) activate.findViewById(R.id.et_pass_code)).setText("CODE-1");
            activate.findViewById(R.id.btn_activate).performClick();
            TextView message = activate.findViewById(R.id.tv_message);
            // Waits for the success text itself, not just for the waiting text to go.
            idleUntil(() -> message.getText().toString().startsWith("CONGRATULATIONS! You have"));
            assertEquals("CONGRATULATIONS! You have successfully activated your CBRC Peerple. Go back to home to see changes.",
                    message.getText().toString());
            DatabaseHelper db = new DatabaseHelper(app);
            assertEquals("device-1", db.getFieldString("device_id", " course_code = 'eng_oic_100_2'", "course_tbl"));
            // After activation, the course row belongs to device-1 and w_fr reads 'N'.
            assertEquals("N", db.getFieldString("w_fr", " 1=1", "user_tbl"));
            assertEquals(19, db.GetCount("quest_tbl", ""));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void theEnrolledHomeListsTopicsOpensTheFaceLoginAndShowsTheId() throws Exception {
        // A far-future end date keeps the enrolment valid, so the home shows the enrolled course
        // instead of the free version.
        DatabaseHelper db = seedStudent(app, "2099-12-31");
        // The ID dialog reads photo_file from the app's pictures folder. A 4x4 PNG written under
        // the .jpg name is enough to give the image view a drawable.
        File photo = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ana.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout container = home.findViewById(R.id.main_container);
        // The home starts in Scan Mode, lists the course's subjects and topics, and ends with the
        // View My ID button.
        assertEquals(Arrays.asList("Select a mode in the dropdown menu and then choose a subject to review.", "Scan Mode", "Mathematics",
                "1", "Algebra", "2", "Trigonometry", "2", "General Engineering", "View My ID"), texts(container));

        withText(container, "Trigonometry").performClick();
        Intent login = nextScreen(home);
        // In Scan Mode a topic opens TopicLoginActivity first, carrying topic row id 2, subject
        // E1, course 3, set B and get_from topic_tbl.
        assertEquals(TopicLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Arrays.asList("Scan Mode", 2, "E1", "3", "B", "topic_tbl"), Arrays.asList(login.getStringExtra("mode"),
                login.getIntExtra("topic_id", 0), login.getStringExtra("subject_id"), login.getStringExtra("course_id"),
                login.getStringExtra("quest_set"), login.getStringExtra("get_from")));

        // With setting_tbl row 1 switched to Pre-Board Mode, a subject without topics on the home
        // opens QuestionDemoActivity.
        db.UpdateStringValue(1, "setting_tbl", "exam_mode", "Pre-Board Mode");
        withText(container, "General Engineering").performClick();
        assertEquals(QuestionDemoActivity.class.getName(), nextScreen(home).getComponent().getClassName());

        // The dialog's lines come from the seeded user_tbl, course_enr_tbl and cbrc_branch rows.
        withText(container, "View My ID").performClick();
        AlertDialog id = ShadowAlertDialog.getLatestAlertDialog();
        List<String> shown = texts(id.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Identification", "Cruz, Ana Lopez", "Student No. : S-77",
                "Enrollment No. : E-1001", "Enrolled Program Course : Engineering Review", "CBRC Branch Enrolled : Manila Branch")));
        // The photo is the second child of the layout that holds the Identification title; a
        // drawable there means the file was loaded.
        assertNotNull(((ImageView) ((LinearLayout) ((TextView) withText(id.getWindow().getDecorView(), "Identification")).getParent())
                .getChildAt(1)).getDrawable());
    }

    @Test
    public void withoutSavedFacialFeaturesTheHomeAsksForTheSetup() throws Exception {
        // Setting w_fr to 'N' makes the home raise the facial-setup prompt on start; its positive
        // button opens Capture2Activity.
        seedStudent(app, "2099-12-31").execQuery("UPDATE user_tbl SET w_fr = 'N'");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(withText(prompt.getWindow().getDecorView(),
                "Your app has still no facial features saved. Please click setup below to continue using this app."));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Capture2Activity.class.getName(), nextScreen(home).getComponent().getClassName());
    }

    @Test
    public void pastItsEndDateTheAppExpiresToTheFreeVersion() throws Exception {
        // With an end date in the past, the home marks the user expired and falls back to the free
        // version, but the enrolled course still appears as an entry.
        DatabaseHelper db = seedStudent(app, "2020-01-31");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Questionnaires \nYour app is already expired. You are now accessing a Free Version",
                ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Y", db.getFieldString("COL_EXPIRED", " 1=1", "user_tbl"));
        // From the expired home, the course entry opens SubjectsActivity; General Engineering has
        // no topics, so it goes straight to its first question.
        withText(home.findViewById(R.id.main_container), "Engineering Review (Enrolled)").performClick();
        Activity subjects = open(nextScreen(home));
        withText(subjects.findViewById(R.id.linear_topic_list), "General Engineering").performClick();
        QuestionActivity questions = (QuestionActivity) open(nextScreen(subjects));
        assertEquals("What is the SI unit of length?", ((TextView) questions.findViewById(R.id.tv_question)).getText().toString());

        // SubjectsActivity opened directly for course 3 sends Mathematics, which has topics, to
        // the topic list, and Algebra then opens its questions.
        subjects = open(new Intent(app, SubjectsActivity.class).putExtra("course_id", "3"));
        withText(subjects.findViewById(R.id.linear_topic_list), "Mathematics").performClick();
        Activity topics = open(nextScreen(subjects));
        // Algebra may not be in the topic list at once, so the test idles until it appears.
        idleUntil(() -> withText(topics.findViewById(R.id.linear_topic_list), "Algebra") != null);
        withText(topics.findViewById(R.id.linear_topic_list), "Algebra").performClick();
        questions = (QuestionActivity) open(nextScreen(topics));
        assertEquals("Solve for x: 2x + 3 = 11", ((TextView) questions.findViewById(R.id.tv_question)).getText().toString());
    }
}
