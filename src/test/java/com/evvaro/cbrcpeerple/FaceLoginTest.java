/*
 * Tests the face screens while the licence check refuses, so none of them builds its own camera
 * preview. camera() instead wires a ProcessImageAndDrawResults view to a tracker by hand and
 * pushes one synthetic frame through Preview. Registering on Capture2Activity saves the tracker
 * memory to Memory70.dat in the app's data directory and sets w_fr, and the later logins load that
 * file, so registration must run first within the same test. setUp seeds a student, resets w_fr to
 * N and opens the Robolectric camera whose preview size fixes both the frame length and the view's
 * layout.
 */
package com.evvaro.cbrcpeerple;

import static com.evvaro.cbrcpeerple.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.luxand.FSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FaceLoginTest {

    Application app;
    DatabaseHelper db;
    Camera camera;
    Camera.Size size;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        setUpDevice(app);
        db = seedStudent(app, "2099-12-31");
        // Reset so that registration can be seen turning w_fr back to Y.
        db.execQuery("UPDATE user_tbl SET w_fr = 'N'");
        camera = Camera.open();
        size = camera.getParameters().getPreviewSize();
    }

    /** Behind the licence check: the camera view over a tracker, as TopicLoginActivity builds it. */
    private ProcessImageAndDrawResults camera(Activity screen, String reg, String mode, boolean fromMemory) {
        // These arguments are course 3, topic 1, set B, subject E1 and source topic_tbl, the
        // values the login test later finds in the started Intent's extras.
        ProcessImageAndDrawResults draw = new ProcessImageAndDrawResults(screen, reg, "", "3", 1, "B", mode, 0, 0, "E1", "topic_tbl");
        draw.mTracker = new FSDK.HTracker();
        // When fromMemory is false no file is read and an empty tracker is created; when it is
        // true, a failed load falls back to an empty tracker the same way.
        if (!fromMemory || FSDK.LoadTrackerMemoryFromFile(draw.mTracker, app.getApplicationInfo().dataDir + "/Memory70.dat") != FSDK.FSDKE_OK) {
            FSDK.CreateTracker(draw.mTracker);
        }
        new Preview(screen, draw).onPreviewFrame(frame(), camera);
        // Laid out at the preview size so the view matches the frame; the registration touch at
        // half width and half height then lands in its centre.
        draw.layout(0, 0, size.width, size.height);
        return draw;
    }

    private byte[] frame() {
        // One and a half bytes per pixel, the size of an NV21 preview frame; a 640 by 480 preview
        // would give 460800 bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < data.length; i++) {
            // A repeating ramp of values from 0 to 250, so the frame is not uniform.
            data[i] = (byte) (i % 251);
        }
        return data;
    }

    @Test
    public void withTheRefusedLicenceTheCameraScreensShowTheirAreaAndGoNoFurther() {
        // Each of these screens extends TopicLoginActivity, so one loop checks all three the same
        // way.
        for (Class<? extends TopicLoginActivity> screen : Arrays.asList(TopicLoginActivity.class, LoginActivity.class, Capture2Activity.class)) {
            TopicLoginActivity activity = Robolectric.buildActivity(screen).setup().get();
            // Runs the work posted to the main looper before the screen's state is checked.
            shadowOf(Looper.getMainLooper()).idle();
            FrameLayout area = activity.findViewById(R.id.camera_preview);
            assertTrue(area.isShown());
            // The preview area is visible but has no child view, and no other screen is started.
            assertEquals(0, area.getChildCount());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void aRegisteredFaceLogsInToTheQuestionsOfTheMode() throws Exception {
        Capture2Activity capture = Robolectric.buildActivity(Capture2Activity.class).setup().get();
        ProcessImageAndDrawResults register = camera(capture, "Y", null, false);
        // The touch triggers registration: afterwards the home opens, w_fr is Y and the memory
        // file names id 1 as the seeded student.
        register.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, size.width / 2f, size.height / 2f, 0));
        assertEquals(MainActivity.class.getName(), nextScreen(capture).getComponent().getClassName());
        assertEquals("Y", db.getFieldString("w_fr", " 1=1", "user_tbl"));
        assertEquals("1=Ana Cruz\n", new String(Files.readAllBytes(new File(app.getApplicationInfo().dataDir, "Memory70.dat").toPath())));

        TopicLoginActivity login = Robolectric.buildActivity(TopicLoginActivity.class).setup().get();
        // fromMemory true loads the file just written, so the same frame is recognised and
        // Practice Mode leads to QuestionTrainingActivity.
        camera(login, "N", "Practice Mode", true);
        Intent next = nextScreen(login);
        assertEquals(QuestionTrainingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(1, "E1", "3", "B", "topic_tbl"), Arrays.asList(next.getIntExtra("topic_id", 0),
                next.getStringExtra("subject_id"), next.getStringExtra("course_id"), next.getStringExtra("quest_set"),
                next.getStringExtra("get_from")));

        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a null mode, recognition on LoginActivity leads back to MainActivity.
        camera(start, "N", null, true);
        assertEquals(MainActivity.class.getName(), nextScreen(start).getComponent().getClassName());
    }

    @Test
    public void anUnknownFaceOpensNothing() {
        TopicLoginActivity login = Robolectric.buildActivity(TopicLoginActivity.class).setup().get();
        ProcessImageAndDrawResults draw = camera(login, "N", "Scan Mode", true);
        // One face is found in the frame, but with an empty name it is treated as unknown and no
        // screen opens, even after idling.
        assertEquals(1, draw.faces.length);
        assertEquals("", draw.names[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
