/*
 * Runs UpdateActivity on a device with the free content and one exam_taken row, then checks that
 * it hands over to MainActivity with a toast after swapping the free content for this device's own
 * course.
 */
package com.evvaro.cbrcpeerple;

import static com.evvaro.cbrcpeerple.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    @Test
    public void reloadsTheReviewMaterialsForThisDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setUpDevice(app);
        loadAsset(app, "free_content.txt");
        DatabaseHelper db = new DatabaseHelper(app);
        // One exam_taken row is seeded so the test can show the update clears it.
        db.execQuery("INSERT INTO exam_taken_tbl (id) VALUES (1)");
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), nextScreen(update).getComponent().getClassName());
        assertEquals("CONGRATULATIONS! Your application has been updated.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.GetCount("course_tbl", ""));
        assertEquals("device-1", db.getFieldString("device_id", " course_code = 'eng_oic_100_2'", "course_tbl"));
        // The free content loaded above is replaced, not added to: no question of any other
        // course_id than 3 remains.
        assertEquals(0, db.GetCount("quest_tbl", " WHERE course_id <> '3'"));
        assertEquals(10, db.GetCount("quest_tbl", " WHERE quest_set = 'B'"));
        assertEquals(0, db.GetCount("exam_taken_tbl", ""));
    }
}
