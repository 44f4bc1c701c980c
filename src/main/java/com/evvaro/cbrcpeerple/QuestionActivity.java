/*
 * Runs one attempt from start to result. onCreate reads the intent and the settings, loads
 * questions with their options, shuffles them, trims them to QUEST_LIMIT and shows the first. Back
 * and Next move current, and Next on the last question calls finishExam, which grades, saves
 * through saveAttempt and replaces the screen with the result. Each Question keeps its picked
 * Option in answer, so picks survive moving back and forth. The Handler tick updates the timer
 * every second until the result or onDestroy removes it.
 */
package com.evvaro.cbrcpeerple;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The question screen the four modes share. It takes the questions of a topic (get_from
 * "topic_tbl", topic_id is the topic_tbl row id) or of a subject ("subject_tbl") in the given
 * quest_set and runs them under the settings in setting_tbl row 1. The attempt is stored in
 * exam_taken_tbl and exam_taken_quest_tbl, and for a topic in its topic_history row of the mode.
 */
public class QuestionActivity extends AppCompatActivity {

    /** How many questions a limited set (limit_quest_cnt 'Y') keeps. */
    public static final int QUEST_LIMIT = 5;

    /**
     * One answer choice; id is the quest_ans_tbl row id and doubles as the RadioButton id.
     */
    static class Option {
        int id;
        String text;
        boolean correct;
    }

    static class Question {
        /**
         * answer stays null until an option is picked, and an unanswered question counts as wrong.
         */
        String quest_id;
        String text;
        String exp;
        List<Option> options = new ArrayList<>();
        Option answer;
    }

    DatabaseHelper myDb;
    List<Question> questions = new ArrayList<>();
    /**
     * The index into questions of the one on screen, from 0 to size - 1.
     */
    int current = 0;
    boolean showCorrect;
    String exam_mode, subject_id, course_id, quest_set, get_from;
    int topic_id;
    long startTime;
    TextView tv_progress, tv_timer, tv_question, tv_exp;
    RadioGroup rg_options;
    Button btn_back, btn_next;
    final Handler timer = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every 1000 ms once started, so it runs until removeCallbacks is called.
     */
    final Runnable tick = new Runnable() {
        @Override
        public void run() {
            tv_timer.setText("Time: " + elapsed());
            timer.postDelayed(this, 1000);
        }
    };

    String elapsed() {
        // Whole seconds since startTime as minutes and two-digit seconds: 125 seconds reads
        // "2:05".
        long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        myDb = new DatabaseHelper(this);

        tv_progress = findViewById(R.id.tv_progress);
        tv_timer = findViewById(R.id.tv_timer);
        tv_question = findViewById(R.id.tv_question);
        tv_exp = findViewById(R.id.tv_exp);
        rg_options = findViewById(R.id.rg_options);
        btn_back = findViewById(R.id.btn_back);
        btn_next = findViewById(R.id.btn_next);

        // 0 when absent, which later means the attempt is not tied to a topic.
        topic_id = getIntent().getIntExtra("topic_id", 0);
        subject_id = getIntent().getStringExtra("subject_id");
        course_id = getIntent().getStringExtra("course_id");
        quest_set = getIntent().getStringExtra("quest_set");
        get_from = getIntent().getStringExtra("get_from");

        // Read from the same row 1 as the settings; the mode labels the screen and keys the
        // topic_history row.
        exam_mode = myDb.selectValue(1, "setting_tbl", "exam_mode");
        showCorrect = setting("show_correct_ans");
        loadQuestions();
        // Shuffling before the limit means a limited set is a random five when shuffling is on,
        // and otherwise the first five in code_quest order.
        if (setting("shuffle_quest")) {
            Collections.shuffle(questions);
        }
        if (setting("shuffle_options")) {
            for (Question q : questions) {
                Collections.shuffle(q.options);
            }
        }
        if (setting("limit_quest_cnt") && questions.size() > QUEST_LIMIT) {
            questions = new ArrayList<>(questions.subList(0, QUEST_LIMIT));
        }

        btn_back.setVisibility(setting("allow_btn_back") ? View.VISIBLE : View.GONE);
        btn_back.setOnClickListener(v -> {
            if (current > 0) {
                current--;
                showQuestion();
            }
        });
        btn_next.setOnClickListener(v -> {
            // Next steps forward until the last question, where the same button, labelled Finish,
            // grades the attempt.
            if (current < questions.size() - 1) {
                current++;
                showQuestion();
            } else {
                finishExam();
            }
        });

        tv_timer.setVisibility(setting("show_timer") ? View.VISIBLE : View.GONE);
        startTime = SystemClock.elapsedRealtime();
        // The clock starts either way, so the time taken shown at the end is measured even when
        // the timer is hidden.
        if (setting("show_timer")) {
            tick.run();
        }

        // With no questions the attempt is never graded or saved, since Next is hidden.
        if (questions.isEmpty()) {
            timer.removeCallbacks(tick);
            tv_question.setText("No questions are available here.");
            btn_next.setVisibility(View.GONE);
            btn_back.setVisibility(View.GONE);
        } else {
            showQuestion();
        }
    }

    private boolean setting(String field) {
        // A flag is on only for an exact "Y"; any other value, or no row, reads as off.
        return "Y".equals(myDb.selectValue(1, "setting_tbl", field));
    }

    private void loadQuestions() {
        SQLiteDatabase db = myDb.getReadableDatabase();
        String sql = "SELECT quest_id, quest_text, exp FROM quest_tbl WHERE quest_set = ? AND ";
        String[] args;
        if ("topic_tbl".equals(get_from)) {
            // topic_id here is the topic_tbl row id, so the subquery turns it into the topic code
            // that quest_tbl stores.
            sql += "topic_id = (SELECT topic_id FROM topic_tbl WHERE id = ?)";
            args = new String[]{quest_set, String.valueOf(topic_id)};
        } else {
            sql += "subject_id = ?";
            args = new String[]{quest_set, subject_id};
        }
        // Questions sort by code_quest and then id; options load afterwards with one query per
        // question, in id order.
        try (Cursor c = db.rawQuery(sql + " ORDER BY code_quest, id", args)) {
            while (c.moveToNext()) {
                Question q = new Question();
                q.quest_id = c.getString(0);
                q.text = c.getString(1);
                q.exp = c.getString(2);
                questions.add(q);
            }
        }
        for (Question q : questions) {
            try (Cursor c = db.rawQuery("SELECT id, ans_text, is_correct FROM quest_ans_tbl WHERE quest_id = ? ORDER BY id",
                    new String[]{q.quest_id})) {
                while (c.moveToNext()) {
                    Option o = new Option();
                    o.id = c.getInt(0);
                    o.text = c.getString(1);
                    // Only an exact "Y" marks an option correct.
                    o.correct = "Y".equals(c.getString(2));
                    q.options.add(o);
                }
            }
        }
    }

    private void showQuestion() {
        final Question q = questions.get(current);
        tv_progress.setText(exam_mode + " - Question " + (current + 1) + " of " + questions.size());
        tv_question.setText(q.text);
        tv_exp.setText("");
        btn_back.setEnabled(current > 0);
        btn_next.setText(current == questions.size() - 1 ? "Finish" : "Next");
        // The old question's listener is removed before the buttons are rebuilt and a saved pick
        // is checked, so neither step runs it against the wrong question.
        rg_options.setOnCheckedChangeListener(null);
        rg_options.removeAllViews();
        for (Option o : q.options) {
            RadioButton rb = new RadioButton(this);
            // The option id becomes the view id, which check and the listener's checkedId use to
            // find the Option.
            rb.setId(o.id);
            rb.setText(o.text);
            rb.setTextSize(18);
            rb.setTextColor(Color.BLACK);
            rg_options.addView(rb);
        }
        // Restores an earlier pick when the user returns to this question; with show_correct_ans
        // on, its marking is redrawn too.
        if (q.answer != null) {
            rg_options.check(q.answer.id);
            if (showCorrect) {
                markAnswer(q);
            }
        }
        // Records the pick for this question; with show_correct_ans on, the first pick is marked
        // and the buttons are locked.
        rg_options.setOnCheckedChangeListener((group, checkedId) -> {
            for (Option o : q.options) {
                if (o.id == checkedId) {
                    q.answer = o;
                }
            }
            if (showCorrect) {
                markAnswer(q);
            }
        });
    }

    /** Marks the correct option green and a wrong pick red, shows the explanation and locks the pick. */
    private void markAnswer(Question q) {
        for (int i = 0; i < rg_options.getChildCount(); i++) {
            RadioButton rb = (RadioButton) rg_options.getChildAt(i);
            // Children were added in options order, so child i is option i.
            Option o = q.options.get(i);
            if (o.correct) {
                rb.setTextColor(Color.rgb(0x1B, 0x5E, 0x20));
            } else if (o == q.answer) {
                rb.setTextColor(Color.rgb(0xB7, 0x1C, 0x1C));
            }
            // Every button is disabled, so with feedback on, the first pick is final.
            rb.setEnabled(false);
        }
        tv_exp.setText((q.answer.correct ? "Correct! " : "Wrong. ") + (q.exp == null ? "" : q.exp));
    }

    private void finishExam() {
        int correct = 0;
        for (Question q : questions) {
            if (q.answer != null && q.answer.correct) {
                correct++;
            }
        }
        // A percentage of all questions, with unanswered ones counting as wrong: 3 of 5 gives
        // 60.0, shown as "60%". questions is non-empty here because Finish is shown only when
        // there are questions.
        double score = correct * 100.0 / questions.size();
        String result = "You got " + correct + " out of " + questions.size() + " correct.\nScore: "
                + String.format(Locale.US, "%.0f%%", score);
        if (topic_id != 0) {
            // The leading "0" turns an empty passing_mark into 0 and leaves digits unchanged, so
            // "75" parses as 75; the attempt passes when the score is at least that number.
            int passing_mark = Integer.parseInt("0" + myDb.selectValue(topic_id, "topic_tbl", "passing_mark"));
            result += "\nPassing mark: " + passing_mark + "%\n" + (score >= passing_mark ? "PASSED" : "FAILED");
        }
        // Saved before the screen changes, so the stored attempt matches the result shown.
        saveAttempt(correct, score);

        tv_progress.setText(exam_mode + " - Result");
        tv_question.setText(result);
        tv_exp.setText("");
        rg_options.removeAllViews();
        btn_next.setVisibility(View.GONE);
        btn_back.setVisibility(View.GONE);
        // Stops the ticking so that the final time stays as shown.
        timer.removeCallbacks(tick);
        tv_timer.setText("Time taken: " + elapsed());
    }

    private void saveAttempt(int correct, double score) {
        SQLiteDatabase db = myDb.getWritableDatabase();
        // The attempt's id is taken before the insert and reused for every answer row and for the
        // topic_history update.
        int exam_taken_tbl_id = myDb.newIntegerId("exam_taken_tbl");
        ContentValues exam = new ContentValues();
        exam.put("id", exam_taken_tbl_id);
        exam.put("topic_id", topic_id);
        exam.put("subject_id", subject_id);
        exam.put("course_id", course_id);
        exam.put("quest_set", quest_set);
        exam.put("exam_mode", exam_mode);
        exam.put("quest_cnt", questions.size());
        exam.put("correct_cnt", correct);
        exam.put("score", score);
        // Local time as text in a fixed format.
        exam.put("date_taken", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        db.insert("exam_taken_tbl", null, exam);

        for (Question q : questions) {
            ContentValues answer = new ContentValues();
            // Recomputed each time, so each insert sees the row before it and the ids rise by one.
            answer.put("id", myDb.newIntegerId("exam_taken_quest_tbl"));
            answer.put("exam_taken_tbl_id", exam_taken_tbl_id);
            answer.put("quest_id", q.quest_id);
            // An unanswered question stores NULL for ans_id and 'N' for is_correct.
            answer.put("ans_id", q.answer == null ? null : q.answer.id);
            answer.put("is_correct", q.answer != null && q.answer.correct ? "Y" : "N");
            db.insert("exam_taken_quest_tbl", null, answer);
        }

        if (topic_id != 0) {
            ContentValues history = new ContentValues();
            history.put("score", score);
            history.put("exam_taken_tbl_id", exam_taken_tbl_id);
            // Updates only an existing history row for this topic and mode; when none exists, no
            // history is written.
            db.update("topic_history", history, "topic_tbl_id = ? AND exam_mode = ?",
                    new String[]{String.valueOf(topic_id), exam_mode});
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the handler from updating a destroyed screen.
        timer.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaving before Finish returns to MainActivity and saves nothing for the attempt.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
