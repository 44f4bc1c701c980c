/*
 * Drives SplashScreen under Robolectric through its start-up routes and checks both the screen its
 * next intent targets and the rows it leaves in the database. Each test gets a fresh application
 * and DatabaseHelper from setUp. A test starts either the EnrolmentServer or its own HttpServer,
 * whose reply is chosen per query, and tearDown stops whichever was set. The start helper builds a
 * new SplashScreen on each call, so one test can route several times against changing local data.
 */
package com.evvaro.cbrcpeerple;

import static com.evvaro.cbrcpeerple.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.EnrolmentServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    Application app;
    DatabaseHelper db;
    /**
     * At most one of server and ownServer is set in any test here, and tearDown stops each that is
     * non-null so no server outlives its test.
     */
    EnrolmentServer server;
    HttpServer ownServer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        setUpDevice(app);
        db = new DatabaseHelper(app);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        if (ownServer != null) {
            // A delay of 0 closes the server at once, without waiting for open exchanges to
            // finish.
            ownServer.stop(0);
        }
    }

    private String start() {
        // setup() takes the activity through create, start and resume, so the start-up work has
        // begun before nextScreen is asked.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        return nextScreen(splash).getComponent().getClassName();
    }

    @Test
    public void firstStartLoadsTheFreeContentAndDownloadsWhatEnrolmentNeeds() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The server is not up yet: the download is tried again until it is.
        int[] rounds = {0};
        // The && short-circuits, so rounds only counts checks made once course_tbl holds 2 rows:
        // checks before that leave it at 0, then it goes 1, 2 … 11 and the wait ends on the
        // eleventh. The free content is thus loaded and the download has been tried for several
        // rounds while nothing answers.
        idleUntil(() -> db.GetCount("course_tbl", "") == 2 && ++rounds[0] > 10);
        // Starting the server only after those rounds shows the download recovers on a later retry
        // rather than failing for good.
        server = startServer(app);
        assertEquals(MainActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        assertEquals(2, db.GetCount("course_tbl", " WHERE device_id = 'classroomtab'"));
        assertEquals("1", db.getFieldString("review_course_id", " 1=1", "review_course"));
        assertEquals("Engineering Board Review", db.getFieldString("name_review_course", " 1=1", "review_course"));
        // These rows depend on downloads that could only succeed after the server came up above.
        assertEquals(2, db.GetCount("cbrc_branch", ""));
        assertEquals("Manila Branch", db.getFieldString("name_branch", " cbrc_branch_id = '11'", "cbrc_branch"));
        assertEquals(1, db.GetCount("course_enr_tbl", ""));
        assertEquals("eng_oic_100_2", db.getFieldString("course_code", " course_enr_id = '3'", "course_enr_tbl"));
    }

    @Test
    public void laterStartWithTheCurrentVersionOpensTheFreeHome() throws Exception {
        loadAsset(app, "free_content.txt");
        // With no review course stored yet, the server's list is downloaded first, each under its own id.
        ownServer = serve(app, query -> query.contains("check-version") ? "[{\"version_no\":\"4.0\"}]"
                : query.contains("review_course2") ? "[{\"id\":\"7\",\"name_review_course\":\"Nursing\",\"amount\":\"0\",\"active\":\"Y\",\"prio\":\"1\"}]"
                : "[]");
        // The version reply of 4.0 counts as current, so the route reaches MainActivity; any query
        // matched by neither test gets an empty JSON array.
        assertEquals(MainActivity.class.getName(), start());
        assertEquals("7", db.getFieldString("review_course_id", " 1=1", "review_course"));

        // A server that cannot be reached is no newer version.
        ownServer.stop(0);
        assertEquals(MainActivity.class.getName(), start());
    }

    @Test
    public void anotherVersionShowsAnUpdatePromptThatCannotBeCancelled() throws Exception {
        loadAsset(app, "free_content.txt");
        // Every query, the version check included, gets this same two-entry reply.
        ownServer = serve(app, query -> "[{\"version_no\":\"3.9\"},{\"version_no\":\"4.1\"}]");
        Robolectric.buildActivity(SplashScreen.class).setup();
        // The prompt appears only after the version check has answered, so the test waits until
        // ShadowAlertDialog has recorded a dialog.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("A new app version is now available on Google Play. Please update your app now.",
                org.robolectric.Shadows.shadowOf(prompt).getMessage().toString());
        assertFalse(org.robolectric.Shadows.shadowOf(prompt).isCancelable());
        // The negative button may be INVISIBLE or GONE but not VISIBLE, leaving updating as the
        // only way out of a dialog that cannot be cancelled.
        assertNotEquals(android.view.View.VISIBLE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void aTextCodeQuestIsRebuiltAndTheContentReloaded() throws Exception {
        loadAsset(app, "free_content.txt");
        // With a review course already stored, the review course download that the later-start
        // test relies on is not needed.
        db.execQuery("INSERT INTO review_course (id, review_course_id) VALUES (1, '1')");
        // quest_tbl is rebuilt with code_quest as TEXT; start-up must find that column type,
        // recreate the table with code_quest as INTEGER and reload, giving 15 set-A questions and
        // 4 subjects.
        db.execQuery("DROP TABLE quest_tbl");
        db.execQuery("CREATE TABLE quest_tbl (id INTEGER PRIMARY KEY, quest_id TEXT, code_quest TEXT, quest_text TEXT, topic_id TEXT,"
                + " subject_id TEXT, course_id TEXT, quest_set TEXT, quest_level TEXT, quest_img TEXT, exp TEXT, exp_image TEXT, citation TEXT)");
        server = startServer(app);
        assertEquals(MainActivity.class.getName(), start());
        assertTrue(db.getDataType("quest_tbl", "code_quest", "INTEGER"));
        assertEquals(15, db.GetCount("quest_tbl", " WHERE quest_set = 'A'"));
        assertEquals(4, db.GetCount("subject_tbl", ""));
    }

    @Test
    public void offlineStartRoutesFromLocalData() throws Exception {
        // With no server reachable, each of the three starts below routes only on the local
        // tables.
        offline(app);
        loadAsset(app, "free_content.txt");
        assertEquals(MainActivity.class.getName(), start());

        // device-1 is the device id UpdateActivityTest expects on course rows after setUpDevice;
        // with the courses and a user row bound to it, w_fr 'N' routes to Capture2Activity and
        // w_fr 'Y' to LoginActivity.
        db.execQuery("UPDATE course_tbl SET device_id = 'device-1'");
        db.execQuery("INSERT INTO user_tbl (id, COL_DEVICEID, w_fr) VALUES (1, 'device-1', 'N')");
        assertEquals(Capture2Activity.class.getName(), start());

        db.execQuery("UPDATE user_tbl SET w_fr = 'Y'");
        assertEquals(LoginActivity.class.getName(), start());
    }
}
