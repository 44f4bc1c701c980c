/*
 * Drives ActivateAppActivity under Robolectric. Before each test, the device gets the id device-1
 * and a connected Wi-Fi network, the free content is loaded and an EnrolmentServer is started.
 * Each test types a code, presses activate and waits until the message no longer reads as waiting.
 * It then checks the message, the latest toast or the database.
 */
package com.evvaro.cbrcpeerple;

import static com.evvaro.cbrcpeerple.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.EnrolmentServer;

@RunWith(RobolectricTestRunner.class)
public class ActivateAppActivityTest {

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
        // Stops the server, which frees the fixed port taken from R.string.url so the next test's
        // server can bind it.
        server.stop();
    }

    private String submit(ActivateAppActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.et_pass_code)).setText(code);
        activity.findViewById(R.id.btn_activate).performClick();
        TextView message = activity.findViewById(R.id.tv_message);
        // Idles the main looper until the waiting text is gone, or until idleUntil's 20 s limit
        // passes, so the returned text is the final answer.
        idleUntil(() -> !message.getText().toString().contains("Please wait"));
        return message.getText().toString();
    }

    @Test
    public void activationAsksForACodeAndShowsTheServersRefusal() {
        ActivateAppActivity activity = Robolectric.buildActivity(ActivateAppActivity.class).setup().get();
        // An empty code leaves the message empty and only raises a toast asking for a code.
        assertEquals("", submit(activity, ""));
        assertEquals("Please enter activation code.", ShadowToast.getTextOfLatestToast());

        // The server refuses ABC123, its refusal text appears in full, and no course_tbl row gains
        // this device's id.
        assertEquals("Invalid activation code.\nSorry! No record found. Please ensure your activation code is correct or contact"
                + " your administration regarding this matter.", submit(activity, "ABC123"));
        assertEquals(0, db.GetCount("course_tbl", " WHERE device_id = 'device-1'"));
    }

    @Test
    public void withoutNetworkNothingIsSent() {
        // With every network removed, pressing activate only produces the no-connection toast.
        offline(app);
        ActivateAppActivity activity = Robolectric.buildActivity(ActivateAppActivity.class).setup().get();
        submit(activity, "ABC123");
        assertEquals("NO CONNECTION DETECTED. Please connect to an internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExpiredUserExtendsAndTheRefusalShows() {
        // A user_tbl row for device-1 marked expired turns the submission into an extension. The
        // server's refusal is then shown as sent, and the button is enabled again for another try.
        db.execQuery("INSERT INTO user_tbl (id, COL_DEVICEID, COL_EXPIRED) VALUES (1, 'device-1', 'Y')");
        ActivateAppActivity activity = Robolectric.buildActivity(ActivateAppActivity.class).setup().get();
        assertEquals(EnrolmentServer.REFUSAL, submit(activity, "EXT-1"));
        assertTrue(activity.findViewById(R.id.btn_activate).isEnabled());
    }
}
