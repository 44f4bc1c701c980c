/*
 * Follows the screens reached from the home. A free course leads to its subjects, and a subject
 * leads to its topics or straight to learning questions. A drawer entry opens Activate App until a
 * student is seeded and Update Review Materials afterwards. A connectivity broadcast triggers the
 * device check. tapInDrawer opens the drawer through the home menu item, clicks an entry by its
 * text and requires the screen to finish. The last test answers through a plain HttpServer from
 * serve, which records every query, instead of EnrolmentServer.
 */
package com.evvaro.cbrcpeerple;

import static com.evvaro.cbrcpeerple.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.EnrolmentServer;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        setUpDevice(app);
    }

    private Intent tapInDrawer(Activity activity, String item) {
        // android.R.id.home stands for the toolbar's home button; the entry is then looked up
        // inside navigation_view.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        withText(drawer, item).performClick();
        // Every drawer choice must finish the current screen rather than stack a new one on top of
        // it.
        assertTrue(activity.isFinishing());
        return nextScreen(activity);
    }

    @Test
    public void aFreeCourseLeadsThroughItsSubjectsToTopicsOrQuestions() throws Exception {
        loadAsset(app, "free_content.txt");
        EnrolmentServer server = startServer(app);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            withText(main.findViewById(R.id.main_container), "Mathematics (Free)").performClick();
            Intent intent = nextScreen(main);
            assertEquals("102", intent.getStringExtra("course_id"));
            Activity subjects = open(intent);
            LinearLayout list = subjects.findViewById(R.id.linear_topic_list);
            // texts returns the course title followed by numbers and names interleaved: 1,
            // Algebra, 2, Geometry.
            assertEquals(Arrays.asList("Mathematics (Free)", "1", "Algebra", "2", "Geometry"), texts(list));

            withText(list, "Algebra").performClick();
            intent = nextScreen(subjects);
            assertEquals(TopicListActivity.class.getName(), intent.getComponent().getClassName());
            // Algebra has topics, so it opens TopicListActivity with subject S201.
            assertEquals("S201", intent.getStringExtra("subject_id"));

            // A fresh SubjectsActivity is built from an Intent, because the previous one has
            // already moved on to the topic list.
            subjects = open(new Intent(app, SubjectsActivity.class).putExtra("course_id", "102"));
            withText(subjects.findViewById(R.id.linear_topic_list), "Geometry").performClick();
            intent = nextScreen(subjects);
            assertEquals(QuestionLearningActivity.class.getName(), intent.getComponent().getClassName());
            // Geometry opens learning questions directly; topic_id 0 with get_from subject_tbl is
            // the same pair PreboardActivityTest gets for a subject's own questions.
            assertEquals(Arrays.asList(0, "S202", "102", "A", "subject_tbl"), Arrays.asList(intent.getIntExtra("topic_id", -1),
                    intent.getStringExtra("subject_id"), intent.getStringExtra("course_id"), intent.getStringExtra("quest_set"),
                    intent.getStringExtra("get_from")));

            subjects.onBackPressed();
            // Back from the subject list starts MainActivity.
            assertEquals(MainActivity.class.getName(), nextScreen(subjects).getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theDrawerOpensActivationWhenUnactivatedAndUpdateWhenActivated() throws Exception {
        loadAsset(app, "free_content.txt");
        EnrolmentServer server = startServer(app);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(ActivateAppActivity.class.getName(), tapInDrawer(main, "Activate App").getComponent().getClassName());
        } finally {
            server.stop();
        }
        // Removing the courses and seeding a student with the date 2099-12-31 leaves the
        // activation screen with its button disabled and the drawer offering updates instead.
        new DatabaseHelper(app).execQuery("DELETE FROM course_tbl");
        seedStudent(app, "2099-12-31");
        ActivateAppActivity activate = Robolectric.buildActivity(ActivateAppActivity.class).setup().get();
        assertFalse(activate.findViewById(R.id.btn_activate).isEnabled());
        assertEquals(UpdateActivity.class.getName(), tapInDrawer(activate, "Update Review Materials").getComponent().getClassName());
    }

    @Test
    public void aConnectivityChangeSendsTheDeviceCheck() throws Exception {
        seedStudent(app, "2099-12-31");
        List<String> requests = new CopyOnWriteArrayList<>();
        // Each query is recorded and gets the same enrolled reply, so only the number and path of
        // the requests matter.
        HttpServer server = serve(app, query -> {
            requests.add(query);
            return "[{\"success\": true, \"message\": \"This device is enrolled.\"}]";
        });
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // Starting the home sends no check for this seeded student; only the broadcast below
            // causes one.
            assertTrue(requests.isEmpty());
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idleUntil(() -> !requests.isEmpty());
            // Exactly one request, so the broadcast leads to a single device check.
            assertEquals(Arrays.asList("/enroll_app.php?type=check&device_id=device-1"), requests);
        } finally {
            // A delay of 0 stops the server without waiting for open exchanges to finish.
            server.stop(0);
        }
    }
}
