/*
 * Follows an enrolled student, seeded with the date 2099-12-31, from the home's fourth mode
 * through a confirmation dialog into PreboardActivity, its subject list and the first question
 * screen. Confirming writes Pre-Board Mode and a question limit to setting_tbl. After
 * PreboardActivity opens, COL_PB_ACTIVATED is Y; this is the flag that MainActivityTest sees
 * cleared on exit. The final check shows the Pre-Board limit reaching the question count.
 */
package com.evvaro.cbrcpeerple;

import static com.evvaro.cbrcpeerple.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PreboardActivityTest {

    @Test
    public void anActivatedStudentPicksPreBoardAndGetsTheLimitedQuestionsOfASubject() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setUpDevice(app);
        DatabaseHelper db = seedStudent(app, "2099-12-31");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Spinner modes = (Spinner) ((LinearLayout) home.findViewById(R.id.main_container)).getChildAt(1);
        assertEquals("Pre-Board Mode", modes.getItemAtPosition(3));
        modes.setSelection(3);
        // The dialog appears only once the selection has been handled, so the test waits for it
        // before reading it.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to select Pre-Board Mode?", org.robolectric.Shadows.shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = nextScreen(home);
        assertEquals(PreboardActivity.class.getName(), intent.getComponent().getClassName());
        // limit_quest_cnt set to Y is what later caps how many questions the subject shows.
        assertEquals(Arrays.asList("Pre-Board Mode", "Y"), Arrays.asList(db.selectValue(1, "setting_tbl", "exam_mode"),
                db.selectValue(1, "setting_tbl", "limit_quest_cnt")));

        PreboardActivity preboard = (PreboardActivity) open(intent);
        assertEquals("Y", db.getFieldString("COL_PB_ACTIVATED", " 1=1", "user_tbl"));
        LinearLayout list = preboard.findViewById(R.id.linear_topic_list);
        assertEquals(Arrays.asList("Engineering Review (Enrolled)", "1", "Mathematics", "2", "General Engineering"), texts(list));
        withText(list, "General Engineering").performClick();
        intent = nextScreen(preboard);
        // topic_id 0 with get_from subject_tbl asks for the subject's own questions, set B of
        // course 3, in QuestionDemoActivity.
        assertEquals(Arrays.asList(QuestionDemoActivity.class.getName(), 0, "E2", "3", "B", "subject_tbl"), Arrays.asList(
                intent.getComponent().getClassName(), intent.getIntExtra("topic_id", -1), intent.getStringExtra("subject_id"),
                intent.getStringExtra("course_id"), intent.getStringExtra("quest_set"), intent.getStringExtra("get_from")));

        QuestionActivity questions = (QuestionActivity) open(intent);
        // The progress text gives 5 as the question total for this subject.
        assertEquals("Pre-Board Mode - Question 1 of 5", ((TextView) questions.findViewById(R.id.tv_progress)).getText().toString());
    }
}
