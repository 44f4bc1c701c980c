/*
 * Drives the enrolment form against the EnrolmentServer that startServer brings up for each test,
 * after a first SplashScreen start has led to MainActivity. fill types a last and first name, a
 * fixed middle name and student number, picks a branch and presses enrol. One test checks what
 * reaches the server, the user_tbl row the form writes and the home's repeated activation
 * requests. The other checks that an empty last name is refused before any request is sent.
 * tearDown stops the server after each test.
 */
package com.evvaro.cbrcpeerple;

import static com.evvaro.cbrcpeerple.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.EnrolmentServer;

@RunWith(RobolectricTestRunner.class)
public class EnrolmentTest {

    Application app;
    DatabaseHelper db;
    EnrolmentServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        setUpDevice(app);
        server = startServer(app);
        // A first start downloads the branches and enrolment courses the form offers.
        assertEquals(MainActivity.class.getName(), nextScreen(Robolectric.buildActivity(SplashScreen.class).setup().get())
                .getComponent().getClassName());
        db = new DatabaseHelper(app);
        // Cleared after the splash start so the request checks below, including the isEmpty check
        // in anEmptyNameSendsNothing, count only traffic caused by the form or a later screen.
        server.requests.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Enrollment fill(String lname, String fname) {
        Enrollment form = Robolectric.buildActivity(Enrollment.class).setup().get();
        ((EditText) form.findViewById(R.id.et_lname)).setText(lname);
        ((EditText) form.findViewById(R.id.et_fname)).setText(fname);
        ((EditText) form.findViewById(R.id.et_mname)).setText("Lopez");
        ((EditText) form.findViewById(R.id.et_stud_no)).setText("S-77");
        ((Spinner) form.findViewById(R.id.sp_branch)).setSelection(1);
        form.findViewById(R.id.btn_enroll).performClick();
        return form;
    }

    @Test
    public void enrolmentIsSentAndStoredAndTheHomeWaitsForActivation() throws Exception {
        Enrollment form = fill("Cruz", "Ana");
        assertEquals(MainActivity.class.getName(), nextScreen(form).getComponent().getClassName());
        // server.enrolments is keyed by device id and holds the enrolment id handed out; the same
        // 1001 must come back as enr_id in user_tbl.
        assertEquals("1001", server.enrolments.get("device-1"));
        // Each column is read with the always-true condition 1=1, which picks no particular row,
        // so these checks assume the form wrote a single user_tbl row.
        assertEquals(Arrays.asList("device-1", "Cruz", "Ana", "Lopez", "S-77", "3", "11", "1001", "Y", "N", "N"), Arrays.asList(
                db.getFieldString("COL_DEVICEID", " 1=1", "user_tbl"), db.getFieldString("lname", " 1=1", "user_tbl"),
                db.getFieldString("fname", " 1=1", "user_tbl"), db.getFieldString("mname", " 1=1", "user_tbl"),
                db.getFieldString("stud_no", " 1=1", "user_tbl"), db.getFieldString("course_id", " 1=1", "user_tbl"),
                db.getFieldString("cbrc_branch_id", " 1=1", "user_tbl"), db.getFieldString("enr_id", " 1=1", "user_tbl"),
                db.getFieldString("for_dl", " 1=1", "user_tbl"), db.getFieldString("w_fr", " 1=1", "user_tbl"),
                db.getFieldString("COL_EXPIRED", " 1=1", "user_tbl")));

        // The stand-in refuses the auto activation: the home keeps asking, and nothing is unlocked.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting for two auto-activate2 requests rather than one shows the home retried after the
        // refusal instead of stopping.
        idleUntil(() -> server.requests.stream().filter(r -> r.contains("type=auto-activate2")).count() >= 2);
        assertTrue(server.requests.contains("/enroll_activate.php?device_id=device-1&enr_id=1001&type=auto-activate2"));
        // for_dl staying Y and no course_tbl rows for device-1 are how a refused activation shows
        // in the database.
        assertEquals("Y", db.getFieldString("for_dl", " 1=1", "user_tbl"));
        assertEquals(0, db.GetCount("course_tbl", " WHERE device_id = 'device-1'"));
    }

    @Test
    public void anEmptyNameSendsNothing() {
        // A first name alone is not enough: an empty last name blocks sending.
        fill("", "Ana");
        assertEquals("Please enter your last and first name.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.isEmpty());
        // GetCount with an empty condition counts the whole table, so no user row was written
        // either.
        assertEquals(0, db.GetCount("user_tbl", ""));
    }
}
