/*
 * Lists the subjects of one course and sends a tap to the next screen. onCreate sets up the
 * toolbar and drawer, reads the course id and then calls display. The drawer menu depends on
 * whether any course_tbl row carries this device's ANDROID_ID. display draws a title and one
 * numbered row per subject from db.getSubjects, and each row's click starts whatever subjectIntent
 * returns, then closes this screen. subjectIntent prefers the topic list when the subject has
 * topics; otherwise it picks a question screen from setting_tbl's exam_mode and fills the extras
 * through questionExtras.
 */
package com.evvaro.cbrcpeerple;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.net.URLDecoder;

/**
 * Lists the subjects of the free course in the "course_id" extra, numbered from 1. A subject with
 * topics opens TopicListActivity; one without opens the question screen of the current mode.
 */
public class SubjectsActivity extends AppCompatActivity {

    Context context;
    DatabaseHelper db;
    LinearLayout linear_topic_list;
    /**
     * course_id feeds both the title lookup and every question intent; deviceId is the ANDROID_ID
     * and is used here only to choose the drawer menu.
     */
    String course_id, deviceId;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mToggle;
    NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        context = this;
        db = new DatabaseHelper(context);

        findViewById(R.id.adView).setVisibility(View.GONE);
        findViewById(R.id.nativeLinear).setVisibility(View.GONE);
        linear_topic_list = findViewById(R.id.linear_topic_list);

        deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        Toolbar mToolbar = findViewById(R.id.nav_action);
        setSupportActionBar(mToolbar);
        mDrawerLayout = findViewById(R.id.drawerLayout);
        mToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.open, R.string.close);
        mDrawerLayout.addDrawerListener(mToggle);
        mToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        navigationView = findViewById(R.id.navigation_view);
        // Clearing first means only one of the two menus ends up in the drawer, whichever branch
        // runs.
        navigationView.getMenu().clear();
        // A count of zero gives the unactivated menu; one or more matching course_tbl rows give
        // the full navigation menu.
        if (db.GetCount("course_tbl", " WHERE device_id = '" + deviceId + "'") == 0) {
            navigationView.inflateMenu(R.menu.menu_unactivated);
            new MenuUnactivated(navigationView, this, mDrawerLayout, this);
        } else {
            navigationView.inflateMenu(R.menu.navigation_menu);
            new Menus(navigationView, this, mDrawerLayout, this);
        }

        // course_id must be set before display runs, because display reads it for the title query
        // and for every question intent's extras.
        course_id = courseId();
        display();
    }

    /** The course whose subjects are listed. */
    protected String courseId() {
        return getIntent().getStringExtra("course_id");
    }

    /** The screen a tapped subject opens. */
    protected Intent subjectIntent(Subject subj) {
        // A subject with at least one topic_tbl row goes to the topic list, carrying only
        // subject_id. The mode lookup below is reached only for subjects without topics.
        if (db.GetCount("topic_tbl", " WHERE subject_id = '" + subj.getSubject_id() + "'") > 0) {
            Intent intent = new Intent(context, TopicListActivity.class);
            intent.putExtra("subject_id", subj.getSubject_id());
            return intent;
        }
        // The 1=1 condition puts no filter on setting_tbl, so the query is not tied to any row
        // key.
        String mode = db.getFieldString("exam_mode", " 1=1", "setting_tbl");
        Intent intent;
        // Scan Mode and Practice Mode each get their own screen; any other exam_mode value opens
        // QuestionExaminationActivity.
        if (mode.equals("Scan Mode")) {
            intent = new Intent(context, QuestionLearningActivity.class);
        } else if (mode.equals("Practice Mode")) {
            intent = new Intent(context, QuestionTrainingActivity.class);
        } else {
            intent = new Intent(context, QuestionExaminationActivity.class);
        }
        // Questions opened straight from a subject always use set A.
        return questionExtras(intent, subj, "A");
    }

    /**
     * Adds the extras the question screens read. For example, subject E1 in course 3 gives
     * topic_id 0, subject_id E1, course_id 3, quest_set A and get_from subject_tbl.
     */
    Intent questionExtras(Intent intent, Subject subj, String quest_set) {
        intent.putExtra("topic_id", 0);
        intent.putExtra("subject_id", subj.getSubject_id());
        intent.putExtra("course_id", course_id);
        intent.putExtra("quest_set", quest_set);
        intent.putExtra("get_from", "subject_tbl");
        return intent;
    }

    /** A bold title with the course description, then one numbered row per subject. */
    public void display() {
        LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Puts 10 px above and below each subject row.
        linParams.setMargins(0, 10, 0, 10);

        TextView tv = new TextView(context);
        tv.setText(db.getFieldString("course_desc", " course_id = '" + course_id + "'", "course_tbl"));
        tv.setTextColor(getColor(R.color.black));
        tv.setTextSize(20);
        tv.setTypeface(null, Typeface.BOLD);
        linear_topic_list.addView(tv);

        // The number cell is a fixed 80 px wide; the description gets zero width plus weight 2, so
        // it fills the rest of the row.
        LinearLayout.LayoutParams linParams2 = new LinearLayout.LayoutParams(80, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2f);

        // Starts c at 1, so the first subject in getSubjects order shows 1, the second 2, and so
        // on.
        int c = 1;
        for (final Subject subj : db.getSubjects(course_id)) {
            LinearLayout linLayout = new LinearLayout(context);
            linLayout.setLayoutParams(linParams);
            linLayout.setOrientation(LinearLayout.HORIZONTAL);
            linLayout.setBackgroundResource(R.drawable.list_bg);

            TextView tv_no = new TextView(context);
            tv_no.setText(c + "");
            tv_no.setTextColor(Color.WHITE);
            tv_no.setBackgroundColor(getColor(R.color.colorPrimaryDark));
            tv_no.setTextSize(20);
            tv_no.setTypeface(null, Typeface.BOLD);
            // 17 is Gravity.CENTER, which centres the number in its cell.
            tv_no.setGravity(17);
            tv_no.setLayoutParams(linParams2);
            linLayout.addView(tv_no);

            TextView tv_desc = new TextView(context);
            tv_desc.setClickable(true);
            // Runs the description through URLDecoder before showing it, so a '+' shows as a space
            // and each %XX sequence as its character.
            tv_desc.setText(URLDecoder.decode(subj.getDesc_subject()));
            tv_desc.setTextColor(Color.BLACK);
            tv_desc.setTextSize(20);
            tv_desc.setPadding(10, 10, 10, 10);
            tv_desc.setLayoutParams(btnParams);
            tv_desc.setId(subj.getId());
            linLayout.addView(tv_desc);

            // subj is final within each loop pass, so every row's listener opens its own subject.
            // finish closes this list once the next screen has been started.
            tv_desc.setOnClickListener(v -> {
                startActivity(subjectIntent(subj));
                finish();
            });

            linear_topic_list.addView(linLayout);
            c = c + 1;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the home button first; any other item falls through to the
        // default handling.
        if (mToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always starts a fresh MainActivity and closes this screen, instead of returning to
        // the screen below.
        Intent intent = new Intent(context, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
