/*
 * Runs the question screens in Scan, Practice, Assessment and Pre-Board modes over the free
 * content, with an extra asset loaded for Pre-Board. mode writes a mode's seven setting_tbl
 * fields. pick checks a right or wrong option, read from the screen's own questions list at its
 * current index. openTopic clicks a topic in TopicListActivity and opens whichever
 * QuestionActivity subclass comes next. Because the screen class and its behaviour follow the
 * settings, each test sets the mode before opening a screen. Results are then read back from
 * exam_taken_tbl, exam_taken_quest_tbl and topic_history.
 */
package com.evvaro.cbrcpeerple;

import static com.evvaro.cbrcpeerple.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.EnrolmentServer;

@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest {

    Application app;
    DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        setUpDevice(app);
        db = new DatabaseHelper(app);
        loadAsset(app, "free_content.txt");
    }

    /** Writes a mode's settings as MainActivity.onItemSelected does. */
    private void mode(String mode, String shuffle, String limit, String timer, String showCorrect) {
        String[] fields = {"exam_mode", "shuffle_options", "shuffle_quest", "limit_quest_cnt", "show_timer", "show_correct_ans", "allow_btn_back"};
        // shuffle is written to both option and question shuffling, and allow_btn_back is always
        // Y, so five arguments fill the seven fields.
        String[] values = {mode, shuffle, shuffle, limit, timer, showCorrect, "Y"};
        for (int i = 0; i < fields.length; i++) {
            db.UpdateStringValue(1, "setting_tbl", fields[i], values[i]);
        }
    }

    /** Picks the current question's right (or a wrong) option. */
    private void pick(QuestionActivity screen, boolean right) {
        // The answer key is read from the screen's own parsed options instead of by matching text,
        // so shuffled options are still found.
        for (QuestionActivity.Option o : screen.questions.get(screen.current).options) {
            // The first option whose correctness equals right is checked; if none matches, nothing
            // is selected.
            if (o.correct == right) {
                ((RadioGroup) screen.findViewById(R.id.rg_options)).check(o.id);
                return;
            }
        }
    }

    private String text(QuestionActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private QuestionActivity openTopic(String subject_id, String topic) throws Exception {
        TopicListActivity list = Robolectric.buildActivity(TopicListActivity.class,
                new Intent(app, TopicListActivity.class).putExtra("subject_id", subject_id)).setup().get();
        // The topic rows appear only after the looper runs, so the test waits until the named row
        // exists before clicking it.
        idleUntil(() -> withText(list.findViewById(R.id.linear_topic_list), topic) != null);
        withText(list.findViewById(R.id.linear_topic_list), topic).performClick();
        return (QuestionActivity) open(nextScreen(list));
    }

    @Test
    public void scanATopicLessFreeSubjectInStoredOrderWithTheAnswersShown() throws Exception {
        // With course 102 gone, the home lists the subjects Hydraulics and Surveying instead of
        // the two course names that MainActivityTest sees.
        db.execQuery("DELETE FROM course_tbl WHERE course_id = '102'");
        EnrolmentServer server = startServer(app);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            LinearLayout container = main.findViewById(R.id.main_container);
            assertEquals(Arrays.asList("Select a mode in the dropdown menu and then choose a subject to review.", "Scan Mode", "Hydraulics",
                    "Surveying"), texts(container));
            withText(container, "Surveying").performClick();
            Intent intent = nextScreen(main);
            assertEquals(QuestionLearningActivity.class.getName(), intent.getComponent().getClassName());
            QuestionActivity scan = (QuestionActivity) open(intent);

            assertEquals("Scan Mode - Question 1 of 3", text(scan, R.id.tv_progress));
            assertEquals("What instrument measures horizontal and vertical angles?", text(scan, R.id.tv_question));
            assertEquals(Arrays.asList("Theodolite", "Level", "Planimeter", "Pantograph"), texts(scan.findViewById(R.id.rg_options)));
            // Scan Mode hides the timer.
            assertEquals(View.GONE, scan.findViewById(R.id.tv_timer).getVisibility());
            // A wrong pick at once shows the explanation and disables the options, so the answer
            // cannot be changed.
            pick(scan, false);
            assertEquals("Wrong. A theodolite measures both kinds of angle.", text(scan, R.id.tv_exp));
            assertFalse(((RadioGroup) scan.findViewById(R.id.rg_options)).getChildAt(0).isEnabled());
            scan.findViewById(R.id.btn_next).performClick();
            assertEquals("How many metres are in one chain (Gunter's chain)?", text(scan, R.id.tv_question));
            // btn_back returns to the previous question, whose text comes back unchanged.
            scan.findViewById(R.id.btn_back).performClick();
            assertEquals("What instrument measures horizontal and vertical angles?", text(scan, R.id.tv_question));

            scan.onBackPressed();
            assertEquals(MainActivity.class.getName(), nextScreen(scan).getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void practiceATopicShufflesGivesFeedbackAndStoresTheScore() throws Exception {
        mode("Practice Mode", "Y", "N", "N", "Y");
        // topic_history row 1 for topic 1 has a passing mark of 50 and exam_taken_tbl_id 0;
        // finishing the practice sets its score to 100 and links it to exam_taken_tbl row 1.
        db.execQuery("INSERT INTO topic_history (id, topic_tbl_id, exam_mode, quest_cnt, passing_mark, score, exam_taken_tbl_id)"
                + " VALUES (1, 1, 'Practice Mode', 3, 50, 0, 0)");
        QuestionActivity practice = openTopic("S101", "Fluid Properties");
        assertTrue(practice instanceof QuestionTrainingActivity);

        List<String> seen = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            seen.add(text(practice, R.id.tv_question));
            pick(practice, true);
            assertTrue(text(practice, R.id.tv_exp).startsWith("Correct! "));
            practice.findViewById(R.id.btn_next).performClick();
        }
        // Sorted before comparing because shuffle_quest is on, so the order the questions are
        // asked in can vary.
        seen.sort(null);
        assertEquals(Arrays.asList("What is the specific gravity of fresh water?", "What is the unit weight of water in kN/m3?",
                "Which property measures a fluid's resistance to flow?"), seen);
        // 3 correct out of 3 is 100%, at least the passing mark of 50, so PASSED; the summary
        // takes the place of the question text.
        assertEquals("You got 3 out of 3 correct.\nScore: 100%\nPassing mark: 50%\nPASSED", text(practice, R.id.tv_question));
        assertEquals("100", db.getFieldString("score", " exam_mode = 'Practice Mode'", "exam_taken_tbl"));
        assertEquals(3, db.GetCount("exam_taken_quest_tbl", " WHERE exam_taken_tbl_id = 1 AND is_correct = 'Y'"));
        assertEquals("100", db.getFieldString("score", " id = 1", "topic_history"));
        assertEquals("1", db.getFieldString("exam_taken_tbl_id", " id = 1", "topic_history"));
    }

    @Test
    public void assessmentTimesGivesNoFeedbackAndJudgesAtTheEnd() throws Exception {
        mode("Assessment Mode", "Y", "N", "Y", "N");
        QuestionActivity assessment = openTopic("S101", "Open Channel Flow");
        assertTrue(assessment instanceof QuestionExaminationActivity);
        assertEquals(View.VISIBLE, assessment.findViewById(R.id.tv_timer).getVisibility());
        // Little time has passed since opening, so the shown time begins with 0:0.
        assertTrue(text(assessment, R.id.tv_timer).startsWith("Time: 0:0"));

        pick(assessment, true);
        // With show_correct_ans set to N, a pick shows no explanation.
        assertEquals("", text(assessment, R.id.tv_exp));
        assessment.findViewById(R.id.btn_next).performClick();
        pick(assessment, false);
        assessment.findViewById(R.id.btn_next).performClick();

        // 1 correct out of 2 is 50%, below this topic's passing mark of 60%, so FAILED.
        assertEquals("You got 1 out of 2 correct.\nScore: 50%\nPassing mark: 60%\nFAILED", text(assessment, R.id.tv_question));
        // Advancing the looper three seconds lets the stopped timer redraw in its final "Time
        // taken" form.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(text(assessment, R.id.tv_timer).startsWith("Time taken: 0:0"));
        assertEquals("Assessment Mode", db.getFieldString("exam_mode", " id = 1", "exam_taken_tbl"));
        // Both answered questions are stored under exam_taken_tbl row 1, the wrong one included.
        assertEquals(2, db.GetCount("exam_taken_quest_tbl", " WHERE exam_taken_tbl_id = 1"));
    }

    @Test
    public void preBoardQuestionsOfASubjectAreLimited() throws Exception {
        loadAsset(app, "eng_oic_100_2.txt");
        mode("Pre-Board Mode", "Y", "Y", "Y", "N");
        Intent intent = new Intent(app, QuestionDemoActivity.class).putExtra("topic_id", 0).putExtra("subject_id", "E2")
                .putExtra("course_id", "3").putExtra("quest_set", "B").putExtra("get_from", "subject_tbl");
        QuestionActivity demo = Robolectric.buildActivity(QuestionDemoActivity.class, intent).setup().get();
        // The subject holds six questions in set B, yet the progress text gives QUEST_LIMIT as the
        // total.
        assertEquals(6, db.GetCount("quest_tbl", " WHERE subject_id = 'E2' AND quest_set = 'B'"));
        assertEquals("Pre-Board Mode - Question 1 of " + QuestionActivity.QUEST_LIMIT, text(demo, R.id.tv_progress));
    }
}
