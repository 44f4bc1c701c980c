/*
 * Covers the home screen of a device with the free content loaded: a device check that is retried,
 * the title and list built in main_container, the mode spinner that rewrites setting_tbl, the
 * enrolment button, and the exit dialog. setting reads row 1 of setting_tbl, where each mode
 * choice is written. Each test gets its own server from startServer, and tearDown stops it.
 */
package com.evvaro.cbrcpeerple;

import static com.evvaro.cbrcpeerple.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import stubserver.EnrolmentServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    Application app;
    DatabaseHelper db;
    EnrolmentServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        setUpDevice(app);
        db = new DatabaseHelper(app);
        loadAsset(app, "free_content.txt");
        server = startServer(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String setting(String field) {
        return db.selectValue(1, "setting_tbl", field);
    }

    @Test
    public void freeHomeShowsTheModesAndCoursesAndWritesTheChosenMode() throws Exception {
        // Stopped first so the home's first device check fails; ten idle rounds then pass with no
        // server before a new one is started and the retry is awaited.
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The device check is tried again until the server answers.
        int[] rounds = {0};
        // rounds is a one-element array because a lambda may only capture effectively final
        // variables; the condition is false for calls 1 to 10 and true on call 11, when the count
        // reaches 11.
        idleUntil(() -> ++rounds[0] > 10);
        server = startServer(app);
        idleUntil(() -> server.requests.contains("/enroll_app.php?type=check&device_id=device-1"));
        assertTrue(server.requests.contains("/enroll_app.php?type=check&device_id=device-1"));
        LinearLayout container = main.findViewById(R.id.main_container);
        assertEquals("Questionnaires\n(Free Version)", ((android.widget.TextView) main.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(Arrays.asList("Select a mode in the dropdown menu and then choose a subject to review.", "Scan Mode",
                "Civil Engineering (Free)", "Mathematics (Free)"), texts(container));

        // Child 1 of the container is the mode spinner, placed right after the instruction text.
        Spinner spinner = (Spinner) container.getChildAt(1);
        // A free device offers three modes; the enrolled student in PreboardActivityTest sees a
        // fourth, Pre-Board Mode, at position 3.
        assertEquals(3, spinner.getCount());
        spinner.setSelection(2);
        idleUntil(() -> "Assessment Mode".equals(setting("exam_mode")));
        // Assessment Mode turns the timer on, hides correct answers and leaves the question count
        // unlimited.
        assertEquals(Arrays.asList("Y", "Y", "N", "Y", "N", "Y"), Arrays.asList(setting("shuffle_options"), setting("shuffle_quest"),
                setting("limit_quest_cnt"), setting("show_timer"), setting("show_correct_ans"), setting("allow_btn_back")));
        spinner.setSelection(0);
        idleUntil(() -> "Practice Mode".equals(setting("exam_mode")));
        // Going back to Practice Mode turns the timer off and shows answers again, so each choice
        // rewrites these fields rather than keeping the previous mode's values.
        assertEquals(Arrays.asList("N", "Y"), Arrays.asList(setting("show_timer"), setting("show_correct_ans")));

        main.findViewById(R.id.btn_enr).performClick();
        assertEquals(Enrollment.class.getName(), nextScreen(main).getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeExitAndYesEndsPreBoardAndRecap() {
        // A user row with Pre-Board and Recap both activated, so the exit path can be seen
        // resetting both to N.
        db.execQuery("INSERT INTO user_tbl (id, COL_DEVICEID, for_dl, COL_EXPIRED, COL_PB_ACTIVATED, COL_RECAP_ACTIVATED)"
                + " VALUES (1, 'device-1', 'N', 'N', 'Y', 'Y')");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for isFinishing because the exit may complete only after the click has returned.
        idleUntil(main::isFinishing);
        assertTrue(main.isFinishing());
        assertEquals("N", db.getFieldString("COL_PB_ACTIVATED", " 1=1", "user_tbl"));
        assertEquals("N", db.getFieldString("COL_RECAP_ACTIVATED", " 1=1", "user_tbl"));
    }
}
