/*
 * Builds the home screen of a question-review app from a local database. The stored user row
 * decides which of four layouts it shows: a free version, an expired licence, an unregistered free
 * version, or the licensed course view with subjects, topics and an ID card. A pending download
 * flag instead starts a chain of background tasks (SyncOnline, then Setup, then AfterSetup) that
 * activates the install with the server, reloads course content from a bundled SQL script and
 * restarts this activity. The mode spinner writes the chosen exam mode and its flags into
 * setting_tbl, and the click handlers read that mode back when they pick the next activity. Fields
 * such as success, err_message, txt_file and progresRing carry state from one background task to
 * the next.
 */
package com.evvaro.cbrcpeerple;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.navigation.NavigationView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener  {
    /**
     * Set only by viewId, which points them at the stored photo inside the app's own external
     * pictures directory; nothing else in this activity reads them.
     */
    File mediaFile, mediaStorageDir;
    /**
     * Request code sent with every permission request from checkCameraPermissionsAndOpenCamera.
     * onRequestPermissionsResult only hands the result to the superclass and does not branch on
     * this code.
     */
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 1;
    HttpResponse response;
    HttpResponse response2;
    Context context;
    ProgressDialog progresRing;
    /**
     * Outcome flag shared by all four background tasks. Each onPostExecute reads it to choose
     * between moving on and starting the same task again, so a task sees the value its own
     * doInBackground set, or the value an earlier task left if its own code did not assign it.
     */
    Boolean success;
    /**
     * Connectivity helper built around this activity. Its networkStatus() result gates ad loading
     * in the free and expired layouts and decides whether NetworkReceiver starts a device check.
     */
    isNetworkAvailable isNet;

    NavigationView navigationView;
    String reg_type, curr_file_name_, str, str2, url;
    Integer topic_id;

    private ActionBarDrawerToggle mToggle;
    private Toolbar mToolbar;
    private DrawerLayout mDrawerLayout;

    DatabaseHelper myDb;
    Date dDate1, dDate2, dDate3;
    /**
     * for_dl mirrors the first user_tbl row: "Y" sends onCreate straight into the activation
     * chain, and Setup sets it to "N" when it finishes. txt_file names the asset SQL script; the
     * empty string means "not known yet", and SyncOnline's onPostExecute tests for exactly that.
     * err_message holds the latest server reply or error text and is only logged.
     */
    String download_file_path, expired, txt_file = "", for_dl = "", err_message, deviceId, enr_id, date3, exam_mode;
    /**
     * Last label picked in the spinner. The Pre-Board confirmation handler reads this field when
     * the user taps Yes, not when the dialog is built.
     */
    String item;
    String versionName, licenseNo = "Demo Version", erp_pass = "Y";
    int versionCode;
    int count=0;
    int downloadedSize=0;
    int totalSize=0;
    Integer courseId=0;

    String curr_mode;

    TextView tv_catcourseID, tv_title;

    /**
     * Result of the latest isNet.networkStatus() call. Each layout branch refreshes it right
     * before deciding whether to request an ad.
     */
    Boolean isWithNet;

    LinearLayout main_container;
    Button btn_enr;
    RelativeLayout rl_enr;
    LinearLayout.LayoutParams layoutParamInfo;
    LinearLayout.LayoutParams layoutParams;
    LinearLayout.LayoutParams newlayoutParams;

    /**
     * Holds the most recent face-setup or ID-card dialog so onDestroy can dismiss it if it is
     * still showing. The exit and Pre-Board confirmation dialogs are local variables and are not
     * tracked here.
     */
    AlertDialog alertDialog;

    private InterstitialAd mInterstitialAd;
    private AdView mAdView;

    /**
     * Non-null only after the licensed branch of onCreate registers it. onDestroy uses that null
     * check so that it unregisters only a receiver that was actually registered.
     */
    private NetworkReceiver receiver = null;

    /**
     * Picks one layout from database state and builds it entirely in code inside main_container.
     * The branches are: a pending download, which starts SyncOnline; no user row for this device,
     * which gives the free version; an expired flag of "Y"; a missing registration date, which
     * gives the free version; a licence past its end date; and a live licence. After the chosen
     * branch, the navigation drawer menu is swapped according to whether any course rows belong to
     * this device.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        // The base URL comes from the string resource R.string.url; every server request in this
        // class starts from that same resource.
        download_file_path = getString(R.string.url) + "handouts/";
        isNet = new isNetworkAvailable(MainActivity.this);

        mAdView = findViewById(R.id.adView);

        versionCode = 4;
        versionName = "4.0";

        myDb = new DatabaseHelper(this);

        // The Android secure ID is the key that ties this install to its user_tbl row and to every
        // server request. Course rows owned by a licensed user are stamped with this value, while
        // shared free content carries the literal 'classroomtab'.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        mToolbar = findViewById(R.id.nav_action);
        setSupportActionBar(mToolbar);

        mDrawerLayout = findViewById(R.id.drawerLayout);
        // Adding the toggle as a drawer listener and then calling syncState keeps the toolbar icon
        // in step with the drawer's open or closed state. onOptionsItemSelected forwards
        // home-button taps to this same toggle.
        mToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.open, R.string.close);
        mDrawerLayout.addDrawerListener(mToggle);
        mToggle.syncState();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Loads the expired flag into the field by device id. The later layout branches read a
        // local variable of the same name taken from the first user_tbl row instead.
        expired = myDb.selectUserString("COL_EXPIRED", deviceId);

        main_container = findViewById(R.id.main_container);
        btn_enr = findViewById(R.id.btn_enr);
        btn_enr.setVisibility(View.VISIBLE);
        rl_enr = findViewById(R.id.rl_enr);
        tv_title = findViewById(R.id.tv_title);
        // getFieldString takes a bare condition without WHERE, here " 1=1", so it reads the first
        // row of user_tbl. GetCount, used below, expects the full clause including the WHERE
        // keyword.
        for_dl = myDb.getFieldString("for_dl", " 1=1", "user_tbl");
        Log.d("RESULT","DL "+for_dl);
        // With a pending download no layout is built at all. The screen stays empty behind the
        // progress dialog until AfterSetup restarts MainActivity, and that fresh onCreate then
        // sees for_dl as "N".
        if(for_dl.equals("Y")){
            new SyncOnline(context).execute();
        }
        else {
            // An empty user_tbl starts a background device check. The layout below is built
            // without waiting for it, and the check's answer is only logged.
            if(myDb.GetCount("user_tbl","") == 0){
                new ChkDevice(context).execute();
            }

            // Zero user rows carrying this device id means the install is not registered on this
            // device, so the free version is shown.
            if(myDb.GetCount("user_tbl"," WHERE COL_DEVICEID = '"+deviceId+"'") == 0) {
                isWithNet = isNet.networkStatus();
                // Ads are requested only while a connection is available; offline, the banner view
                // stays empty.
                if (isWithNet) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                    Log.d("RESULT","Ads loaded");
                }
                tv_title.setText("Questionnaires\n(Free Version)");
                isNet = new isNetworkAvailable(MainActivity.this);
                isWithNet = isNet.networkStatus();
                // Camera permission is requested on the free path and on the unregistered path,
                // and never from the licensed layout.
                checkCameraPermissionsAndOpenCamera();
                btn_enr.setVisibility(View.VISIBLE);
                // The enrollment button opens Enrollment and finishes this activity, so going back
                // from enrollment does not return to this screen.
                btn_enr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MainActivity.this, Enrollment.class);

                        startActivity(intent);
                        finish();
                    }
                });
                ////////////////////////////////////////////
                List<String> list = new ArrayList<String>();
                // The first three modes are always offered. Pre-Board Mode is added only when
                // course_tbl holds rows stamped with this device id, which happens after Setup has
                // run. A device with no stamped rows therefore sees exactly three entries.
                list.add("Practice Mode");
                list.add("Scan Mode");
                list.add("Assessment Mode");
                int downloaded = myDb.GetCount("course_tbl", " WHERE device_id='" + deviceId + "'");
                if(downloaded > 0){
                    list.add("Pre-Board Mode");
                }
                // The stored mode from setting_tbl is used below to preselect the matching spinner
                // entry. ArrayAdapter.getPosition returns -1 when that label is not in the list,
                // for example a stored Pre-Board Mode on a device that has not downloaded a
                // course.
                String curr_exam_mode = myDb.getFieldString("exam_mode", " 1=1", "setting_tbl");

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // This single LayoutParams object is handed to the text view, the spinner and
                // every button below. An edit to it after this point changes the layout of all of
                // them.
                params.setMargins(35, 10, 35, 10);

                //add textviews
                TextView tv = new TextView(context);
                tv.setLayoutParams(params);
                tv.setText("Select a mode in the dropdown menu and then choose a subject to review.");
                tv.setTextSize(20);
                tv.setTextColor(Color.BLACK);
                tv.setPadding(15,5,15,5);
                tv.setGravity(Gravity.CENTER);

                main_container.addView(tv);

                //end add
                Spinner spinner = new Spinner(context);
                spinner.setLayoutParams(params);
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, list);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(dataAdapter);
                // The stored mode is restored before the listener is attached. A Spinner still
                // reports its selection to the listener once it is laid out, so onItemSelected
                // normally runs at start-up and rewrites that mode's settings.
                spinner.setSelection(dataAdapter.getPosition(curr_exam_mode));
                spinner.setPadding(10,10,10,10);
                spinner.setBackgroundResource(
                        android.R.drawable.btn_dropdown
                );
                spinner.setOnItemSelectedListener(this);

                main_container.addView(spinner);
                //////////////////////////////////////////


                if(myDb.GetCount("course_tbl", " WHERE device_id = 'classroomtab'") > 1){
                    for (final Course cn : myDb.getCourses(" device_id = 'classroomtab'")) {

                        //add button
                        Button button = new Button(context);
                        button.setLayoutParams(params);
                        button.setText(cn.getCourse_desc());
                        button.setAllCaps(false);
                        button.setBackgroundResource(R.drawable.topicbtnstyle);
                        button.setTextColor(Color.WHITE);
                        button.setTextSize(20);
                        // The button id is set to the course's row id. The click handler turns
                        // view.getId() back into the course_id column; a button with id 7, for
                        // example, queries course_tbl with " id=7".
                        button.setId(cn.getId());

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String course_id = myDb.getFieldString("course_id", " id=" + view.getId(), "course_tbl");
                                Intent intent = new Intent(context, SubjectsActivity.class);
                                intent.putExtra("course_id", course_id);
                                startActivity(intent);
                                finish();
                            }
                        });

                        main_container.addView(button);

                    }
                }
                else{

                    for (final Course cn : myDb.getCourses(" device_id = 'classroomtab'")) {

                        // Subjects that have topics open TopicListActivity so a topic can be
                        // chosen. Subjects without topics go straight to a question activity
                        // chosen by the current mode.
                        for(final Subject subj : myDb.getSubjects(cn.getCourse_id())) {
                            if(myDb.GetCount("topic_tbl", " WHERE subject_id = '"+subj.getSubject_id()+"'") > 0) {
                                //add button
                                Button button = new Button(context);
                                button.setLayoutParams(params);
                                button.setText(subj.getDesc_subject());
                                button.setAllCaps(false);
                                button.setBackgroundResource(R.drawable.topicbtnstyle);
                                button.setTextColor(Color.WHITE);
                                button.setTextSize(20);
                                button.setId(subj.getId());

                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The subject row id stored on the button is mapped back
                                        // to the subject_id column, which is what
                                        // TopicListActivity receives.
                                        String subject_id = myDb.getFieldString("subject_id", "id=" + view.getId(), "subject_tbl");
                                        Intent intent = new Intent(context, TopicListActivity.class);
                                        intent.putExtra("subject_id", subject_id);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                main_container.addView(button);
                            }
                            else{
                                //add button
                                Button button = new Button(context);
                                button.setLayoutParams(params);
                                button.setText(subj.getDesc_subject());
                                button.setAllCaps(false);
                                button.setBackgroundResource(R.drawable.topicbtnstyle);
                                button.setTextColor(Color.WHITE);
                                button.setTextSize(20);
                                button.setId(subj.getId());

                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The mode is read again at click time rather than
                                        // captured when the button is built, so the latest spinner
                                        // choice decides the destination.
                                        String curr_exam_mode = myDb.getFieldString("exam_mode", " 1=1", "setting_tbl");
                                        String subject_id = myDb.getFieldString("subject_id", "id=" + view.getId(), "subject_tbl");
                                        Log.d("RESULT","SUBJ-ID "+subject_id);
                                        Intent intent;
                                        // Scan Mode opens QuestionLearningActivity and Practice
                                        // Mode opens QuestionTrainingActivity. Every other stored
                                        // value, including Assessment Mode and Pre-Board Mode,
                                        // falls through to QuestionExaminationActivity.
                                        if(curr_exam_mode.equals("Scan Mode")) {
                                            intent = new Intent(context, QuestionLearningActivity.class);
                                        }

                                        else if(curr_exam_mode.equals("Practice Mode")) {
                                            intent = new Intent(context, QuestionTrainingActivity.class);
                                        }
                                        else{
                                            intent = new Intent(context, QuestionExaminationActivity.class);
                                        }

                                        // A topic_id of 0 together with get_from "subject_tbl"
                                        // asks for the whole subject's questions. The free layouts
                                        // always pass quest_set "A", while the licensed layout
                                        // passes "B".
                                        intent.putExtra("topic_id", 0);
                                        intent.putExtra("subject_id", subject_id);
                                        intent.putExtra("course_id", cn.getCourse_id());
                                        intent.putExtra("quest_set", "A");
                                        intent.putExtra("get_from", "subject_tbl");
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                main_container.addView(button);
                            }
                        }
                    }
                }
            }
            else {
                // This local variable reads the first user_tbl row and shadows the field. It is
                // the variable tested here and in the registered-licence branch further down.
                String expired = myDb.getFieldString("COL_EXPIRED", "1=1", "user_tbl");
                // An expired licence keeps the ads and the enroll button and shows the same mode
                // spinner. In the single-course case, subjects that have topics become plain
                // headings instead of buttons.
                if(expired.equals("Y")) {
                    isWithNet = isNet.networkStatus();
                    if (isWithNet) {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdView.loadAd(adRequest);
                    }
                    btn_enr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(MainActivity.this, Enrollment.class);

                            startActivity(intent);
                            finish();
                        }
                    });
                    ////////////////////////////////////////////
                    List<String> list = new ArrayList<String>();
                    list.add("Practice Mode");
                    list.add("Scan Mode");
                    list.add("Assessment Mode");
                    int downloaded = myDb.GetCount("course_tbl", " WHERE device_id='" + deviceId + "'");
                    if(downloaded > 0){
                        list.add("Pre-Board Mode");
                    }
                    String curr_exam_mode = myDb.getFieldString("exam_mode", " 1=1", "setting_tbl");

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    params.setMargins(35, 10, 35, 10);

                    // The title is shrunk to size 20 because this expired notice runs longer than
                    // the free-version title.
                    tv_title.setText("Questionnaires \nYour app is already expired. You are now accessing a Free Version");
                    tv_title.setTextSize(20);
                    //add textviews
                    TextView tv = new TextView(context);
                    tv.setLayoutParams(params);
                    tv.setText("Select a mode in the dropdown menu and then choose a subject to review.");
                    tv.setTextSize(20);
                    tv.setTextColor(Color.BLACK);
                    tv.setPadding(15,5,15,5);
                    tv.setGravity(Gravity.CENTER);

                    main_container.addView(tv);

                    //end add
                    Spinner spinner = new Spinner(context);
                    spinner.setLayoutParams(params);
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                            android.R.layout.simple_spinner_item, list);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(dataAdapter);
                    spinner.setSelection(dataAdapter.getPosition(curr_exam_mode));
                    spinner.setPadding(10,10,10,10);
                    spinner.setBackgroundResource(
                            android.R.drawable.btn_dropdown
                    );
                    spinner.setOnItemSelectedListener(this);

                    main_container.addView(spinner);
                    //////////////////////////////////////////


                    if(myDb.GetCount("course_tbl", " WHERE device_id = 'classroomtab'") > 1){
                        for (final Course cn : myDb.getCourses(" device_id = 'classroomtab'")) {

                            //add button
                            Button button = new Button(context);
                            button.setLayoutParams(params);
                            button.setText(cn.getCourse_desc());
                            button.setAllCaps(false);
                            button.setBackgroundResource(R.drawable.topicbtnstyle);
                            button.setTextColor(Color.WHITE);
                            button.setTextSize(20);
                            button.setId(cn.getId());

                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String course_id = myDb.getFieldString("course_id", " id=" + view.getId(), "course_tbl");
                                    Intent intent = new Intent(context, SubjectsActivity.class);
                                    intent.putExtra("course_id", course_id);
                                    startActivity(intent);
                                    finish();
                                }
                            });

                            main_container.addView(button);

                        }
                    }
                    else{

                        for (final Course cn : myDb.getCourses(" device_id = 'classroomtab'")) {

                            for(final Subject subj : myDb.getSubjects(cn.getCourse_id())) {
                                // In the expired layout a subject with topics is shown only as a
                                // bold heading, with no click handler. Only subjects without
                                // topics get a button that opens questions.
                                if(myDb.GetCount("topic_tbl", " WHERE subject_id = '"+subj.getSubject_id()+"'") > 0) {
                                    LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);

                                    // subject heading only
                                    TextView tv1 = new TextView(context);
                                    tv1.setLayoutParams(params3);
                                    tv1.setText(subj.getDesc_subject());
                                    tv1.setTextColor(getColor(R.color.black));
                                    tv1.setTextSize(20);
                                    tv1.setTypeface(null, Typeface.BOLD);

                                    main_container.addView(tv1);
                                }
                                else{
                                    //add button
                                    Button button = new Button(context);
                                    button.setLayoutParams(params);
                                    button.setText(subj.getDesc_subject());
                                    button.setAllCaps(false);
                                    button.setBackgroundResource(R.drawable.topicbtnstyle);
                                    button.setTextColor(Color.WHITE);
                                    button.setTextSize(20);
                                    button.setId(subj.getId());

                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            String curr_exam_mode = myDb.getFieldString("exam_mode", " 1=1", "setting_tbl");
                                            String subject_id = myDb.getFieldString("subject_id", "id=" + view.getId(), "subject_tbl");
                                            Log.d("RESULT","SUBJ-ID "+subject_id);
                                            Intent intent;
                                            if(curr_exam_mode.equals("Scan Mode")) {
                                                intent = new Intent(context, QuestionLearningActivity.class);
                                            }
                                            else if(curr_exam_mode.equals("Practice Mode")) {
                                                intent = new Intent(context, QuestionTrainingActivity.class);
                                            }
                                            else{
                                                intent = new Intent(context, QuestionExaminationActivity.class);
                                            }

                                            intent.putExtra("topic_id", 0);
                                            intent.putExtra("subject_id", subject_id);
                                            intent.putExtra("course_id", cn.getCourse_id());
                                            intent.putExtra("quest_set", "A");
                                            intent.putExtra("get_from", "subject_tbl");
                                            startActivity(intent);
                                            finish();
                                        }
                                    });

                                    main_container.addView(button);
                                }
                            }
                        }
                    }
                } else {

                    // A user row without a registration date is treated like an unregistered
                    // device. It gets the free title, ads, the camera permission request and the
                    // enroll button, with the same heading-or-button subject list as the expired
                    // layout.
                    String date_reg = myDb.getFieldString("COL_DATE_REG", " 1=1", "user_tbl");

                    if(date_reg == null) {
                        //get ads
                        isWithNet = isNet.networkStatus();
                        if (isWithNet) {
                            AdRequest adRequest = new AdRequest.Builder().build();
                            mAdView.loadAd(adRequest);
                        }
                        tv_title.setText("Questionnaires\n(Free Version)");
                        checkCameraPermissionsAndOpenCamera();
                        btn_enr.setVisibility(View.VISIBLE);
                        btn_enr.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(MainActivity.this, Enrollment.class);

                                startActivity(intent);
                                finish();
                            }
                        });
                        ////////////////////////////////////////////
                        List<String> list = new ArrayList<String>();
                        list.add("Practice Mode");
                        list.add("Scan Mode");
                        list.add("Assessment Mode");
                        int downloaded = myDb.GetCount("course_tbl", " WHERE device_id='" + deviceId + "'");
                        if(downloaded > 0){
                            list.add("Pre-Board Mode");
                        }
                        String curr_exam_mode = myDb.getFieldString("exam_mode", " 1=1", "setting_tbl");

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);

                        params.setMargins(35, 10, 35, 10);

                        //add textviews
                        TextView tv = new TextView(context);
                        tv.setLayoutParams(params);
                        tv.setText("Select a mode in the dropdown menu and then choose a subject to review.");
                        tv.setTextSize(20);
                        tv.setTextColor(Color.BLACK);
                        tv.setPadding(15,5,15,5);
                        tv.setGravity(Gravity.CENTER);

                        main_container.addView(tv);

                        //end add
                        Spinner spinner = new Spinner(context);
                        spinner.setLayoutParams(params);
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                                android.R.layout.simple_spinner_item, list);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(dataAdapter);
                        spinner.setSelection(dataAdapter.getPosition(curr_exam_mode));
                        spinner.setPadding(10,10,10,10);
                        spinner.setBackgroundResource(
                                android.R.drawable.btn_dropdown
                        );
                        spinner.setOnItemSelectedListener(this);

                        main_container.addView(spinner);
                        //////////////////////////////////////////


                        if(myDb.GetCount("course_tbl", " WHERE device_id = 'classroomtab'") > 1){
                            for (final Course cn : myDb.getCourses(" device_id = 'classroomtab'")) {

                                //add button
                                Button button = new Button(context);
                                button.setLayoutParams(params);
                                button.setText(cn.getCourse_desc());
                                button.setAllCaps(false);
                                button.setBackgroundResource(R.drawable.topicbtnstyle);
                                button.setTextColor(Color.WHITE);
                                button.setTextSize(20);
                                button.setId(cn.getId());

                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        String course_id = myDb.getFieldString("course_id", " id=" + view.getId(), "course_tbl");
                                        Intent intent = new Intent(context, SubjectsActivity.class);
                                        intent.putExtra("course_id", course_id);
                                        startActivity(intent);
                                        finish();
                                    }
                                });

                                main_container.addView(button);

                            }
                        }
                        else{

                            for (final Course cn : myDb.getCourses(" device_id = 'classroomtab'")) {

                                for(final Subject subj : myDb.getSubjects(cn.getCourse_id())) {
                                    if(myDb.GetCount("topic_tbl", " WHERE subject_id = '"+subj.getSubject_id()+"'") > 0) {
                                        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT);

                                        // subject heading only
                                        TextView tv1 = new TextView(context);
                                        tv1.setLayoutParams(params3);
                                        tv1.setText(subj.getDesc_subject());
                                        tv1.setTextColor(getColor(R.color.black));
                                        tv1.setTextSize(20);
                                        tv1.setTypeface(null, Typeface.BOLD);

                                        main_container.addView(tv1);
                                    }
                                    else{
                                        //add button
                                        Button button = new Button(context);
                                        button.setLayoutParams(params);
                                        button.setText(subj.getDesc_subject());
                                        button.setAllCaps(false);
                                        button.setBackgroundResource(R.drawable.topicbtnstyle);
                                        button.setTextColor(Color.WHITE);
                                        button.setTextSize(20);
                                        button.setId(subj.getId());

                                        button.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                String curr_exam_mode = myDb.getFieldString("exam_mode", " 1=1", "setting_tbl");
                                                String subject_id = myDb.getFieldString("subject_id", "id=" + view.getId(), "subject_tbl");
                                                Log.d("RESULT","SUBJ-ID "+subject_id);
                                                Intent intent;
                                                if(curr_exam_mode.equals("Scan Mode")) {
                                                    intent = new Intent(context, QuestionLearningActivity.class);
                                                }
                                                else if(curr_exam_mode.equals("Practice Mode")) {
                                                    intent = new Intent(context, QuestionTrainingActivity.class);
                                                }
                                                else{
                                                    intent = new Intent(context, QuestionExaminationActivity.class);
                                                }

                                                intent.putExtra("topic_id", 0);
                                                intent.putExtra("subject_id", subject_id);
                                                intent.putExtra("course_id", cn.getCourse_id());
                                                intent.putExtra("quest_set", "A");
                                                intent.putExtra("get_from", "subject_tbl");
                                                startActivity(intent);
                                                finish();
                                            }
                                        });

                                        main_container.addView(button);
                                    }
                                }
                            }
                        }


                    }
                    else {

                        // The connectivity receiver is registered only on API levels above 23 and
                        // only while the licence is not flagged expired. Each broadcast it
                        // receives while online starts a new ChkDevice, and onDestroy unregisters
                        // it.
                        if(android.os.Build.VERSION.SDK_INT > 23 && expired.equals("N")){
                            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                            receiver = new NetworkReceiver();
                            this.registerReceiver(receiver, filter);
                        }

                        //curr_date
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        sdf.setTimeZone(TimeZone.getDefault());
                        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Manila"));
                        Date currDate = new Date();
                        String date_from = myDb.selectUserString("COL_DATE_FROM", deviceId);
                        String date_to = myDb.selectUserString("COL_DATE_TO", deviceId);
                        //  date1 in format yyyy-mm-dd

                        try {
                            // A parse failure is only printed, so dDate1 and dDate2 keep whatever
                            // values they already held.
                            dDate1 = sdf.parse(date_from);
                            dDate2 = sdf.parse(date_to);
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }

                        date3 = sdf.format(currDate);
                        long date1_ms = dDate1.getTime();
                        long date2_ms = dDate2.getTime();
                        long curr_date2 = currDate.getTime();


                        // The end date parses to midnight at the start of that day in the chosen
                        // zone. For an end date of day D, any moment after 00:00 on D is later
                        // than date2_ms, so the licence counts as expired for the whole of D. The
                        // start date is parsed but not compared.
                        if (curr_date2 > date2_ms) {
                            isWithNet = isNet.networkStatus();
                            if (isWithNet) {
                                AdRequest adRequest = new AdRequest.Builder().build();
                                mAdView.loadAd(adRequest);
                            }
                            tv_title.setText("Questionnaires \nYour app is already expired. You are now accessing a Free Version");
                            tv_title.setTextSize(18);
                            // Marking the user expired makes later launches take the expired
                            // branch. Re-stamping every course as 'classroomtab' turns the
                            // licensed content into shared free content, and it also makes the
                            // device-id count just below return 0, so Pre-Board Mode is not
                            // offered here.
                            myDb.execQuery("UPDATE user_tbl SET COL_EXPIRED = 'Y'");
                            myDb.execQuery("UPDATE course_tbl SET device_id = 'classroomtab'");
                            List<String> list = new ArrayList<String>();
                            list.add("Practice Mode");
                            list.add("Scan Mode");
                            list.add("Assessment Mode");
                            int downloaded = myDb.GetCount("course_tbl", " WHERE device_id='" + deviceId + "'");
                            if(downloaded > 0){
                                list.add("Pre-Board Mode");
                            }
                            String curr_exam_mode = myDb.getFieldString("exam_mode", " 1=1", "setting_tbl");

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);

                            params.setMargins(35, 10, 35, 10);

                            //add textviews
                            TextView tv = new TextView(context);
                            tv.setLayoutParams(params);
                            tv.setText("Select a mode in the dropdown menu and then choose a subject to review.");
                            tv.setTextSize(20);
                            tv.setTextColor(Color.BLACK);
                            tv.setPadding(15,5,15,5);
                            tv.setGravity(Gravity.CENTER);

                            main_container.addView(tv);

                            //end add
                            Spinner spinner = new Spinner(context);
                            spinner.setLayoutParams(params);
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                                    android.R.layout.simple_spinner_item, list);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner.setAdapter(dataAdapter);
                            spinner.setSelection(dataAdapter.getPosition(curr_exam_mode));
                            spinner.setPadding(10,10,10,10);
                            spinner.setBackgroundResource(
                                    android.R.drawable.btn_dropdown
                            );
                            spinner.setOnItemSelectedListener(this);

                            main_container.addView(spinner);
                            //////////////////////////////////////////

                            for (final Course cn : myDb.getCourses(" device_id = 'classroomtab'")) {

                                //add button
                                Button button = new Button(context);
                                button.setLayoutParams(params);
                                button.setText(cn.getCourse_desc());
                                button.setAllCaps(false);
                                button.setBackgroundResource(R.drawable.topicbtnstyle);
                                button.setTextColor(Color.WHITE);
                                button.setTextSize(20);
                                button.setId(cn.getId());

                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        String course_id = myDb.getFieldString("course_id", " id=" + view.getId(), "course_tbl");
                                        Intent intent = new Intent(context, SubjectsActivity.class);
                                        intent.putExtra("course_id", course_id);
                                        startActivity(intent);
                                        finish();
                                    }
                                });

                                main_container.addView(button);

                            }
                        } else {
                            // A live licence hides the ad banner, and this branch never requests
                            // an ad.
                            mAdView.setVisibility(View.GONE);

                            // A w_fr value of "N" shows a dialog that cannot be cancelled. Its
                            // only button opens Capture2Activity and finishes this activity,
                            // although the course content below is still built behind the dialog.
                            String reg_flag = myDb.getFieldString("w_fr", " 1=1", "user_tbl");

                            if (reg_flag.equals("N")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle("IMPORTANT");
                                builder.setCancelable(false);

                                LinearLayout linearLayout = new LinearLayout(this);
                                layoutParamInfo = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT
                                );
                                linearLayout.setPadding(50, 10, 10, 10);
                                linearLayout.setLayoutParams(layoutParamInfo);

                                TextView tv = new TextView(MainActivity.this);
                                tv.setText("Your app has still no facial features saved. Please click setup below to continue using this app." );
                                tv.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));
                                linearLayout.addView(tv);

                                builder.setView(linearLayout);
                                builder.setPositiveButton("Setup Now", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(MainActivity.this, Capture2Activity.class);

                                        startActivity(intent);
                                        finish();
                                    }
                                });

                                // getButton is used only after show(), because the dialog's
                                // buttons are not available to style before the dialog has been
                                // shown.
                                alertDialog = builder.create();
                                alertDialog.show();
                                alertDialog.setInverseBackgroundForced(true);
                                Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nbutton.getLayoutParams();
                                params.gravity = Gravity.CENTER;
                                nbutton.setLayoutParams(params);
                                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));
                            }

                            // The title shows the description of the course row stamped with this
                            // device id, which is the course that Setup loaded for this user.
                            String course_desc = myDb.getFieldString("course_desc", " device_id = '"+deviceId+"'", "course_tbl");
                            tv_title.setText(course_desc);

                            // The enroll button is hidden because this device already holds a live
                            // licence.
                            btn_enr.setVisibility(View.GONE);

                            isWithNet = isNet.networkStatus();
                            List<String> list = new ArrayList<String>();
                            list.add("Practice Mode");
                            list.add("Scan Mode");
                            list.add("Assessment Mode");
                            int downloaded = myDb.GetCount("course_tbl", " WHERE device_id='" + deviceId + "'");
                            if(downloaded > 0){
                                list.add("Pre-Board Mode");
                            }
                            String curr_exam_mode = myDb.getFieldString("exam_mode", " 1=1", "setting_tbl");

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);

                            params.setMargins(35, 10, 35, 10);

                            //add textviews
                            TextView tv = new TextView(context);
                            tv.setLayoutParams(params);
                            tv.setText("Select a mode in the dropdown menu and then choose a subject to review.");
                            tv.setTextSize(20);
                            tv.setTextColor(Color.BLACK);
                            tv.setPadding(15,5,15,5);
                            tv.setGravity(Gravity.CENTER);

                            main_container.addView(tv);

                            //end add
                            Spinner spinner = new Spinner(context);
                            spinner.setLayoutParams(params);
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                                    android.R.layout.simple_spinner_item, list);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner.setAdapter(dataAdapter);
                            spinner.setSelection(dataAdapter.getPosition(curr_exam_mode));
                            spinner.setPadding(10,10,10,10);
                            spinner.setBackgroundResource(
                                    android.R.drawable.btn_dropdown
                            );
                            spinner.setOnItemSelectedListener(this);

                            main_container.addView(spinner);
                            //////////////////////////////////////////


                            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);

                            // params2 is the margin for each row and heading; params3 gives the
                            // order badge a fixed width of 70 px. params4 has zero width and
                            // weight 2, so the title takes all remaining width in the horizontal
                            // row.
                            params2.setMargins(50,15,50,0);

                            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(70,
                                    LinearLayout.LayoutParams.MATCH_PARENT);

                            LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(0,
                                    LinearLayout.LayoutParams.MATCH_PARENT, 2);

                            // Subjects come from the course id on the first user_tbl row, not from
                            // the shared 'classroomtab' courses used by the free layouts.
                            String course_id = myDb.getFieldString("course_id", "1=1", "user_tbl");

                            for(final Subject subj : myDb.getSubjects(course_id)) {
                                // A subject with topics becomes a bold heading followed by one row
                                // per topic. A subject without topics becomes a single row of its
                                // own that opens the subject's questions.
                                if(myDb.GetCount("topic_tbl", " WHERE subject_id = '"+subj.getSubject_id()+"'") > 0) {

                                    //add textviews
                                    TextView tv2 = new TextView(context);
                                    tv2.setLayoutParams(params2);
                                    tv2.setText(subj.getDesc_subject());
                                    tv2.setTextColor(Color.BLACK);
                                    tv2.setTypeface(null, Typeface.BOLD);
                                    tv2.setTextSize(20);

                                    main_container.addView(tv2);

                                    for (final Topic topic : myDb.getAllTopics(" subject_id ='"+subj.getSubject_id()+"'")) {
                                        LinearLayout ll2 = new LinearLayout(context);
                                        ll2.setLayoutParams(params2);
                                        ll2.setOrientation(LinearLayout.HORIZONTAL);
                                        ll2.setBackgroundResource(R.drawable.list_bg);

                                        TextView btn_prio = new TextView(context);
                                        // The badge shows the topic's order number. Concatenating
                                        // with "" turns the numeric value into text for setText.
                                        btn_prio.setText(""+topic.getOrder_no());
                                        btn_prio.setTextColor(Color.WHITE);
                                        btn_prio.setBackgroundColor(getColor(R.color.colorPrimaryDark));
                                        btn_prio.setTextSize(20);
                                        btn_prio.setTypeface(null, Typeface.BOLD);
                                        btn_prio.setGravity(Gravity.CENTER);
                                        btn_prio.setLayoutParams(params3);
                                        ll2.addView(btn_prio);

                                        TextView btn_title = new TextView(context);
                                        btn_title.setClickable(true);
                                        // Topic text goes through URL decoding before display, so
                                        // "Cell+Biology%3A+Intro" is shown as "Cell Biology:
                                        // Intro".
                                        btn_title.setText(URLDecoder.decode(topic.getTopic_desc()));
                                        btn_title.setTextColor(Color.BLACK);
                                        btn_title.setTextSize(20);
                                        btn_title.setPadding(10, 10, 10, 10);
                                        btn_title.setLayoutParams(params4);
                                        // The view id is the topic's row id, and the click handler
                                        // sends that row id as the topic_id extra rather than the
                                        // topic_id column that Setup uses to count questions.
                                        btn_title.setId(topic.getId());
                                        ll2.addView(btn_title);

                                        btn_title.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Integer topic_id = view.getId();
                                                Intent intent;
                                                // Scan, Practice and Assessment modes all open
                                                // TopicLoginActivity with the mode as an extra. Any
                                                // other stored mode, such as Pre-Board Mode,
                                                // replaces the intent with QuestionDemoActivity,
                                                // which receives no mode extra.
                                                String curr_exam_mode = myDb.getFieldString("exam_mode", "1=1", "setting_tbl");
                                                intent = new Intent(context, TopicLoginActivity.class);
                                                if (curr_exam_mode.equals("Scan Mode")) {
                                                    intent.putExtra("mode", "Scan Mode");
                                                } else if (curr_exam_mode.equals("Practice Mode")) {
                                                    intent.putExtra("mode", "Practice Mode");
                                                } else if (curr_exam_mode.equals("Assessment Mode")) {
                                                    intent.putExtra("mode", "Assessment Mode");
                                                } else {
                                                    intent = new Intent(context, QuestionDemoActivity.class);
                                                }
                                                intent.putExtra("topic_id", topic_id);
                                                intent.putExtra("subject_id", subj.getSubject_id());
                                                intent.putExtra("course_id", course_id);
                                                intent.putExtra("quest_set", "B");
                                                intent.putExtra("get_from", "topic_tbl");
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                        main_container.addView(ll2);
                                    }

                                }
                                else {
                                    LinearLayout ll = new LinearLayout(context);
                                    ll.setLayoutParams(params2);
                                    ll.setOrientation(LinearLayout.HORIZONTAL);
                                    ll.setBackgroundResource(R.drawable.list_bg);

                                    TextView btn_prio = new TextView(context);
                                    // A topic-less subject shows its priority value in the badge
                                    // where a topic row would show its order number.
                                    btn_prio.setText(""+subj.getPrio());
                                    btn_prio.setTextColor(Color.WHITE);
                                    btn_prio.setBackgroundColor(getColor(R.color.colorPrimaryDark));
                                    btn_prio.setTextSize(20);
                                    btn_prio.setTypeface(null, Typeface.BOLD);
                                    btn_prio.setGravity(Gravity.CENTER);
                                    btn_prio.setLayoutParams(params3);
                                    ll.addView(btn_prio);

                                    TextView btn_title = new TextView(context);
                                    btn_title.setClickable(true);
                                    btn_title.setText(URLDecoder.decode(subj.getDesc_subject()));
                                    btn_title.setTextColor(Color.BLACK);
                                    btn_title.setTextSize(20);
                                    btn_title.setPadding(10, 10, 10, 10);
                                    btn_title.setLayoutParams(params4);
                                    btn_title.setId(subj.getId());
                                    ll.addView(btn_title);

                                    btn_title.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The row id on the title view is mapped back to the
                                            // subject_id column. The course id comes from the
                                            // enclosing onCreate variable captured by this
                                            // listener.
                                            String subject_id = myDb.getFieldString("subject_id", " id=" + view.getId(), "subject_tbl");
                                            String curr_exam_mode = myDb.getFieldString("exam_mode", "1=1", "setting_tbl");
                                            Intent intent;
                                            intent = new Intent(context, TopicLoginActivity.class);
                                            if (curr_exam_mode.equals("Scan Mode")) {
                                                intent.putExtra("mode", "Scan Mode");
                                            } else if (curr_exam_mode.equals("Practice Mode")) {
                                                intent.putExtra("mode", "Practice Mode");
                                            } else if (curr_exam_mode.equals("Assessment Mode")) {
                                                intent.putExtra("mode", "Assessment Mode");
                                            } else {
                                                intent = new Intent(context, QuestionDemoActivity.class);
                                            }
                                            intent.putExtra("topic_id", 0);
                                            intent.putExtra("course_id", course_id);
                                            intent.putExtra("subject_id", subject_id);
                                            intent.putExtra("quest_set", "B");
                                            intent.putExtra("get_from", "subject_tbl");
                                            startActivity(intent);
                                            finish();
                                        }
                                    });

                                    main_container.addView(ll);
                                }
                            }


                            // The wider side margins of 70 px and the 50 px top gap set the ID
                            // button apart from the last subject row.
                            LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);

                            params5.setMargins(70,50,70,10);

                            Button bt1 = new Button(context);
                            bt1.setLayoutParams(params5);
                            bt1.setBackgroundResource(R.drawable.topicbtnstyle);
                            bt1.setText("View My ID");
                            bt1.setGravity(Gravity.CENTER_HORIZONTAL);
                            bt1.setTextSize(20);
                            bt1.setTextColor(Color.WHITE);

                            bt1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // viewId reads its data fresh from the database on every tap,
                                    // so changes to the user row show up the next time it is
                                    // opened.
                                    viewId();
                                }
                            });

                            main_container.addView(bt1);

                        }
                    }
                }
            }
        }
        //Navigation viw header
        navigationView = findViewById(R.id.navigation_view);

        // The drawer menu follows the same test as the Pre-Board entry. With no course rows
        // stamped with this device id, the unactivated menu is inflated and MenuUnactivated is
        // given the view, drawer and activity; otherwise the full menu is wired by Menus. Clearing
        // the menu first keeps the two menus from stacking.
        int chk_activated = myDb.GetCount("course_tbl", " WHERE device_id = '"+deviceId+"'");
        if(chk_activated == 0){
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.menu_unactivated);
            new MenuUnactivated(navigationView, context, mDrawerLayout, MainActivity.this);
        }
        else {
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.navigation_menu);
            new Menus(navigationView, context, mDrawerLayout, MainActivity.this);
        }


    }

    /**
     * Shows an ID-card dialog built from this device's user row: a heading, the stored photo, the
     * full name, the student and enrollment numbers, the enrolled program and the branch. The
     * program and branch are looked up from course_enr_tbl and cbrc_branch using ids held on the
     * user row.
     */
    public void viewId(){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER);

        // The photo view has a fixed size of 450 by 500 px with a circular border background,
        // whether or not a photo is found.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(450,
                500);
        params.setMargins(10, 10, 10, 10);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView tv = new TextView(context);
        tv.setText("Identification");
        tv.setLayoutParams(params2);
        tv.setBackgroundColor(getColor(R.color.colorPrimaryDark));
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(25);
        tv.setPadding(15,5,5,5);

        mainLayout.addView(tv);
        //img
        String for_id = myDb.selectUserString("photo_file", deviceId);
        mediaStorageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + for_id);
        String imgPath = mediaFile.getAbsolutePath();

        ImageView image = new ImageView(context);
        image.setLayoutParams(params);
        image.setBackgroundResource(R.drawable.border_circular);
        if(mediaFile.exists()) {
            image.setImageBitmap(BitmapFactory.decodeFile(imgPath));
            image.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        mainLayout.addView(image);
        //end img

        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params3.setMargins(20, 10, 20, 10);

        String lname = myDb.selectUserString("lname", deviceId);
        String fname = myDb.selectUserString("fname", deviceId);
        String mname = myDb.selectUserString("mname", deviceId);
        String enr_no = myDb.selectUserString("enr_no", deviceId);

        TextView tv1 = new TextView(context);
        // Names are shown as "last, first middle", so lname "Cruz", fname "Ana" and mname "Reyes"
        // display as "Cruz, Ana Reyes".
        tv1.setText(lname+", "+fname+" "+mname);
        tv1.setTextColor(Color.BLACK);
        tv1.setTextSize(20);
        tv1.setGravity(Gravity.CENTER);
        tv1.setLayoutParams(params3);
        tv1.setTypeface(null, Typeface.BOLD);

        mainLayout.addView(tv1);

        String stud_no = myDb.selectUserString("stud_no", deviceId);

        TextView tv2 = new TextView(context);
        tv2.setText("Student No. : "+stud_no);
        tv2.setTextColor(Color.BLACK);
        tv2.setTextSize(20);
        tv2.setLayoutParams(params2);
        tv2.setPadding(25,0,25,0);

        mainLayout.addView(tv2);

        TextView tv3 = new TextView(context);
        tv3.setText("Enrollment No. : "+enr_no);
        tv3.setTextColor(Color.BLACK);
        tv3.setTextSize(20);
        tv3.setLayoutParams(params2);
        tv3.setPadding(25,0,25,0);

        mainLayout.addView(tv3);

        String course_id = myDb.selectUserString("course_id", deviceId);
        // The user's course_id is matched against course_enr_id, and the description is
        // URL-decoded before display, just as topic titles are.
        String course_desc = myDb.getFieldString("course_desc", " course_enr_id ='"+course_id+"'", "course_enr_tbl");

        TextView tv4 = new TextView(context);
        tv4.setText("Enrolled Program Course : "+URLDecoder.decode(course_desc));
        tv4.setTextColor(Color.BLACK);
        tv4.setTextSize(20);
        tv4.setLayoutParams(params2);
        tv4.setPadding(25,0,25,0);

        mainLayout.addView(tv4);

        String cbrc_branch_id = myDb.selectUserString("cbrc_branch_id", deviceId);
        String branch_name = myDb.getFieldString("name_branch", " cbrc_branch_id ='"+cbrc_branch_id+"'", "cbrc_branch");

        TextView tv5 = new TextView(context);
        tv5.setText("CBRC Branch Enrolled : "+branch_name);
        tv5.setTextColor(Color.BLACK);
        tv5.setTextSize(20);
        tv5.setLayoutParams(params2);
        tv5.setPadding(25,0,25,0);

        mainLayout.addView(tv5);

        mBuilder.setView(mainLayout);
        mBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // The dialog is kept in alertDialog so onDestroy can dismiss it. Opening it replaces any
        // face-setup dialog reference stored there earlier.
        alertDialog = mBuilder.create();
        alertDialog.show();
        alertDialog.setInverseBackgroundForced(true);
        Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        LinearLayout.LayoutParams params_btn = (LinearLayout.LayoutParams)nbutton.getLayoutParams();
        params_btn.gravity = Gravity.CENTER;
        nbutton.setLayoutParams(params_btn);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.black));
    }

    /**
     * The drawer toggle consumes taps on the toolbar's home icon; all other menu items go to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(mToggle.onOptionsItemSelected(item)){
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pops the framework fragment back stack when it has entries. Otherwise it asks before exiting
     * and, on Yes, clears the Pre-Board and recap activation flags for every user row before
     * finishing.
     */
    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();

        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("Are you sure you want to exit?");

            alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    DatabaseHelper databaseHelper = new DatabaseHelper(MainActivity.this);
                    // The current mode is read from setting_tbl row 1 through a separate
                    // DatabaseHelper instance created inside the click handler.
                    String curr_mode = databaseHelper.selectValue(1, "setting_tbl", "exam_mode");
                    // Leaving from Recap Mode or Pre-Board Mode also resets exam_mode to Scan
                    // Mode. Only that column changes, so the shuffle, timer and limit flags keep
                    // their previous values until another mode is picked in the spinner.
                    if(curr_mode.equals("Recap Mode") || curr_mode.equals("Pre-Board Mode")){
                        databaseHelper.execQuery("UPDATE user_tbl SET COL_PB_ACTIVATED = 'N', COL_RECAP_ACTIVATED = 'N'");
                        databaseHelper.execQuery("UPDATE setting_tbl SET exam_mode ='Scan Mode'");
                    }
                    else{
                        databaseHelper.execQuery("UPDATE user_tbl SET COL_PB_ACTIVATED = 'N', COL_RECAP_ACTIVATED = 'N'");
                    }

                    finish();

                }
            });

            alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });

            // Showing Alert Message
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.black));
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.black));
        }
    }

    /**
     * Writes the picked mode and six behaviour flags to setting_tbl row 1. Assessment Mode sets
     * shuffle options Y, shuffle questions Y, limit N, timer Y and correct answers N. Practice
     * Mode sets Y, Y, N, N, Y, and Scan Mode sets N, N, N, N, Y. Pre-Board Mode writes nothing
     * until confirmed, then sets Y, Y, Y, Y, N. allow_btn_back is "Y" in every case.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        item = adapterView.getItemAtPosition(i).toString();
        Log.d("QUERY", item);

        // curr_mode is set for every selection, including Pre-Board Mode before it is confirmed.
        curr_mode = item;
        if(item.equals("Assessment Mode")){
            myDb.UpdateStringValue(1, "setting_tbl", "exam_mode", item);
            myDb.UpdateStringValue(1, "setting_tbl", "shuffle_options", "Y");
            myDb.UpdateStringValue(1, "setting_tbl", "shuffle_quest", "Y");
            myDb.UpdateStringValue(1, "setting_tbl", "limit_quest_cnt", "N");
            myDb.UpdateStringValue(1, "setting_tbl", "show_timer", "Y");
            myDb.UpdateStringValue(1, "setting_tbl", "show_correct_ans", "N");
            myDb.UpdateStringValue(1, "setting_tbl", "allow_btn_back", "Y");
        }
        else if(item.equals("Practice Mode")){
            myDb.UpdateStringValue(1, "setting_tbl", "exam_mode", item);
            myDb.UpdateStringValue(1, "setting_tbl", "shuffle_options", "Y");
            myDb.UpdateStringValue(1, "setting_tbl", "shuffle_quest", "Y");
            myDb.UpdateStringValue(1, "setting_tbl", "limit_quest_cnt", "N");
            myDb.UpdateStringValue(1, "setting_tbl", "show_timer", "N");
            myDb.UpdateStringValue(1, "setting_tbl", "show_correct_ans", "Y");
            myDb.UpdateStringValue(1, "setting_tbl", "allow_btn_back", "Y");
        }
        else if(item.equals("Scan Mode")){
            myDb.UpdateStringValue(1, "setting_tbl", "exam_mode", item);
            myDb.UpdateStringValue(1, "setting_tbl", "shuffle_options", "N");
            myDb.UpdateStringValue(1, "setting_tbl", "shuffle_quest", "N");
            myDb.UpdateStringValue(1, "setting_tbl", "limit_quest_cnt", "N");
            myDb.UpdateStringValue(1, "setting_tbl", "show_timer", "N");
            myDb.UpdateStringValue(1, "setting_tbl", "show_correct_ans", "Y");
            myDb.UpdateStringValue(1, "setting_tbl", "allow_btn_back", "Y");
        }
        else if(item.equals("Pre-Board Mode")){
            // Pre-Board Mode needs confirmation because choosing it leaves this screen for
            // PreboardActivity and turns on the question-count limit.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("Are you sure you want to select Pre-Board Mode?");

            alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // This reads the field item, which still holds "Pre-Board Mode" unless the
                    // spinner reported another selection before Yes was tapped.
                    myDb.UpdateStringValue(1, "setting_tbl", "exam_mode", item);
                    myDb.UpdateStringValue(1, "setting_tbl", "shuffle_options", "Y");
                    myDb.UpdateStringValue(1, "setting_tbl", "shuffle_quest", "Y");
                    myDb.UpdateStringValue(1, "setting_tbl", "limit_quest_cnt", "Y");
                    myDb.UpdateStringValue(1, "setting_tbl", "show_timer", "Y");
                    myDb.UpdateStringValue(1, "setting_tbl", "show_correct_ans", "N");
                    myDb.UpdateStringValue(1, "setting_tbl", "allow_btn_back", "Y");

                    Intent intent = new Intent(getApplication(), PreboardActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Declining sets exam_mode through execQuery for every row of setting_tbl,
                    // then writes the Scan Mode flags to row 1. It then restarts MainActivity so
                    // the spinner is rebuilt showing Scan Mode.
                    myDb.execQuery("UPDATE setting_tbl SET exam_mode = 'Scan Mode'");
                    myDb.UpdateStringValue(1, "setting_tbl", "shuffle_options", "N");
                    myDb.UpdateStringValue(1, "setting_tbl", "shuffle_quest", "N");
                    myDb.UpdateStringValue(1, "setting_tbl", "limit_quest_cnt", "N");
                    myDb.UpdateStringValue(1, "setting_tbl", "show_timer", "N");
                    myDb.UpdateStringValue(1, "setting_tbl", "show_correct_ans", "Y");
                    myDb.UpdateStringValue(1, "setting_tbl", "allow_btn_back", "Y");

                    Intent intent = new Intent(getApplication(), MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            // Showing Alert Message
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.black));
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.black));
        }
    }

    /**
     * Nothing is written when the selection clears, so setting_tbl keeps the last mode.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * First step of activation. It asks the server whether this device and enrollment id are
     * validated; if so, it asks for a setup statement, runs it locally and works out the asset
     * script name from the user's course. onPostExecute either starts this task again or hands
     * over to Setup.
     */
    private class SyncOnline extends AsyncTask<Void, Void, Void> {

        public Context context;
        public SyncOnline (Context context) {
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // do stuff before posting data
            progresRing = new ProgressDialog(context);
            progresRing.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progresRing.setMessage("Activating your app. This may take a few minutes. Please wait .... ");
            progresRing.setIndeterminate(true);
            progresRing.setCancelable(false);
            progresRing.show();

        }

        @Override
        protected Void doInBackground(Void... arg) {

            // This local enr_id shadows the field and is also the value sent in the second request
            // below.
            String enr_id = myDb.getFieldString("enr_id", " 1=1", "user_tbl");
            // Request parameters are joined into the URL by plain concatenation. deviceId and
            // enr_id are sent as stored, and only the model and photo name in the second request
            // are URL-encoded.
            String ip = getString(R.string.url) + "enroll_activate.php?device_id="+deviceId+"&enr_id="+enr_id+"&type=auto-activate2";

            Log.d("RESULT", ip);

            try {
                URL url = new URL(ip);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                // The connection gives up after 5000 ms if it cannot connect; any resulting
                // IOException is only logged, and err_message keeps its previous value.
                con.setConnectTimeout(5000);
                con.connect();

                // success becomes true on any HTTP 200 before the body is parsed. The Validated
                // check below then overwrites it either way.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) { // always check HTTP response code first
                    // fetch JSON object
                    success = true;
                    InputStream in = new BufferedInputStream(con.getInputStream());
                    String result = convertToStreamToString.convert(in);

                    // The body must be a JSON array whose first element carries a "result" string.
                    // An empty array or any other shape ends in JSONException, which is logged.
                    JSONArray jsonObj = new JSONArray(result);
                    JSONObject c = jsonObj.getJSONObject(0);

                    err_message = c.getString("result");
                    Log.d("RESULT1", "" + err_message);

                }
            }
            catch (MalformedURLException ex) {
                Log.d("RESULT-ERR1", "" + ex);
            }
            catch (IOException ex) {
                Log.d("RESULT-ERR2", "" + ex);
            }
            catch (JSONException ex) {
                Log.d("RESULT-ERR3", "" + ex);
            }

            Log.d("RESULT 2", "" + err_message);
            // Comparing from the literal side keeps a null err_message, left when no reply
            // arrived, from throwing; it simply falls into the not-validated branch.
            if("Validated".equals(err_message)){
                success = true;

                int check_user_tbl = myDb.GetCount("user_tbl", " WHERE 1=1");
                String w_fr = myDb.getFieldString("w_fr", " 1=1", "user_tbl");

                String photo_file = myDb.getFieldString("photo_file", "1=1", "user_tbl");
                String photo_id_file = myDb.getFieldString("photo_id_file", "1=1", "user_tbl");
                String photo_file_enc = URLEncoder.encode(photo_file);
                String device_model = URLEncoder.encode(Build.MODEL);

                // The second request, of type auto-dl2, also reports the device model and the
                // stored photo file name, both URL-encoded, and leaves app_type empty.
                String ip_log = getString(R.string.url) + "enroll_activate.php?device_id="+deviceId+"&enr_id="+enr_id+"&type=auto-dl2&device_model="+device_model+"&img_file="+photo_file_enc+"&app_type=";

                Log.d("RESULT2", ip_log);
                try {
                    URL url = new URL(ip_log);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("GET");
                    con.setConnectTimeout(5000);
                    con.connect();

                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) { // always check HTTP response code first
                        // fetch JSON object
                        success = true;
                        InputStream in = new BufferedInputStream(con.getInputStream());
                        String result = convertToStreamToString.convert(in);

                        JSONArray jsonObj = new JSONArray(result);
                        JSONObject c = jsonObj.getJSONObject(0);

                        // The "query" text from the reply is executed as-is on the local database,
                        // so the server's reply decides which local rows this step changes.
                        String query = c.getString("query");
                        err_message = "CONGRATULATIONS! You successfully activated your app license. Go back to home to see changes.";

                        Log.d("RESULT 2", query);
                        myDb.execQuery(query);
                        success = true;
                        // The asset name is the course code of the user's enrolled course plus
                        // ".txt"; a course code of "BIO1", for example, gives "BIO1.txt". Setup
                        // later opens that file from the APK assets.
                        String course_id_enc = URLEncoder.encode(myDb.getFieldString("course_id", "1=1", "user_tbl"));
                        txt_file = myDb.getFieldString("course_code",
                                " course_enr_id = '" + course_id_enc + "'", "course_enr_tbl");
                        txt_file += ".txt";
                        Log.d("RESULT", txt_file);
                    }
                }
                catch (MalformedURLException ex) {
                    Log.d("RESULT-ERR1", "" + ex);
                }
                catch (IOException ex) {
                    Log.d("RESULT-ERR2", "" + ex);
                }
                catch (JSONException ex) {
                    Log.d("RESULT-ERR3", "" + ex);
                }
            }
            else{
                // A reply other than Validated, or no reply at all, sets success to false so
                // onPostExecute starts the task again.
                err_message = "Sorry! No record found. Please ensure your pass code is correct or contact your administration regarding this matter.";
                success = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // The dialog is dismissed before the next step starts. If validation failed,
            // SyncOnline runs again. If it passed but txt_file is still empty because the second
            // request failed, SyncOnline also runs again. Only a known script name moves on to
            // Setup.
            progresRing.dismiss();
            Log.d("RESULT3", ""+err_message);
            if(!success) {
                new SyncOnline(context).execute();
            }
            else{
                if (txt_file.equals("")) {
                    new SyncOnline(context).execute();
                } else {

                    new Setup(context).execute();
                }
            }
        }
    }

    /**
     * Asks the server whether this device id is known when user_tbl is empty, and again on each
     * NetworkReceiver broadcast. A successful answer is only logged and changes neither the
     * database nor the screen; a failed one starts another check.
     */
    private class ChkDevice extends AsyncTask<Void, Void, Void> {
        public Context context;

        public ChkDevice(Context context){
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg) {
            // The check sends only the device id; no other local data is included.
            String ip = getString(R.string.url) + "enroll_app.php?type=check&device_id="+deviceId;

            Log.d("RESULT=CHK",ip);

            try {
                URL url = new URL(ip);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setConnectTimeout(5000);
                con.connect();

                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) { // always check HTTP response code first
                    // fetch JSON object
                    success = true;
                    InputStream in = new BufferedInputStream(con.getInputStream());
                    String result = convertToStreamToString.convert(in);

                    JSONArray jsonObj = new JSONArray(result);
                    JSONObject c = jsonObj.getJSONObject(0);

                    // success comes from the reply's boolean "success" field, so a 200 response
                    // can still end in failure. A missing field throws JSONException, which sets
                    // the unreachable-server message.
                    success = c.getBoolean("success");
                    err_message = c.getString("message");
                } else {
                    //not success
                    success = false;
                    err_message = "Unreachable server. Please try again later.";
                }
                // disconnect runs only when no exception was thrown before it.
                con.disconnect();
            } catch (MalformedURLException e) {
                // A malformed URL is rethrown rather than turned into a failure message, so it
                // escapes doInBackground instead of reaching onPostExecute.
                throw new RuntimeException(e);
            } catch (IOException e) {
                success = false;
                err_message = "Unreachable server. Please try again later.";
            } catch (JSONException e) {
                success = false;
                err_message = "Unreachable server. Please try again later.";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (success) {
                Log.d("RESULT", err_message+"");
            }
            else{
                new ChkDevice(context).execute();
            }

        }
    }

    /**
     * Last step of activation. It tells the server the setup is finished and, once that is
     * confirmed, restarts MainActivity so onCreate rebuilds the screen from the freshly loaded
     * data.
     */
    private class AfterSetup extends AsyncTask<Void, Void, Void> {

        public Context context;
        public AfterSetup (Context context) {
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // do stuff before posting data
            progresRing.setMessage("Preparing your email. Please wait .... ");
        }

        @Override
        protected Void doInBackground(Void... arg) {


            String enr_id = myDb.getFieldString("enr_id", " 1=1", "user_tbl");
            // The after-setup request uses the enrollment id from the first user_tbl row; only the
            // response status is checked, and the body is never read.
            String ip = getString(R.string.url) + "enroll_activate.php?device_id="+deviceId+"&enr_id="+enr_id+"&type=after-setup";

            Log.d("RESULT", ip);

            try {
                URL url = new URL(ip);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setConnectTimeout(5000);
                con.connect();

                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) { // always check HTTP response code first
                    // This task only ever sets success to true. When the request fails, the flag
                    // keeps the value Setup left behind.
                    success = true;

                }
            }
            catch (MalformedURLException ex) {
                Log.d("RESULT-ERR1", "" + ex);
                err_message = "Cannot connect to server.";
            }
            catch (IOException ex) {
                err_message = "Sorry! Something went wrong."+ ex;
                Log.d("RESULT-ERR2", "" + ex);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Success dismisses the progress dialog, starts a fresh MainActivity and finishes this
            // one. The toast is built from the task's stored context.
            if(success){
                progresRing.dismiss();
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
                finish();
                Toast.makeText(context, "CONGRATULATIONS! Your app is now activated.", Toast.LENGTH_LONG).show();
            }
            else {
                new AfterSetup(context).execute();
            }
        }
    }

    /**
     * Rebuilds the course content. It empties nine content and history tables, replays the asset
     * SQL script named by txt_file line by line, stamps every course row with this device id and
     * seeds topic_history. On success it clears the download flag and starts AfterSetup; on
     * failure it runs again.
     */
    private class Setup extends AsyncTask<Void, Void, Void> {

        public Context context;
        public Setup (Context context) {
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // do stuff before posting data
            progresRing.setMessage("Doing the setup. Your review materials is currently loading. This may take longer depending on the number of review items. Please wait...");
        }

        @Override
        protected Void doInBackground(Void... arg) {
            BufferedReader reader = null;

            // The tables are emptied before the script is read so the script's inserts land in
            // empty tables. If the asset cannot be opened, the tables stay empty until a later run
            // succeeds.
            myDb.execQuery("DELETE FROM course_tbl");
            myDb.execQuery("DELETE FROM subject_tbl");
            myDb.execQuery("DELETE FROM subject_handout");
            myDb.execQuery("DELETE FROM topic_tbl");
            myDb.execQuery("DELETE FROM quest_tbl");
            myDb.execQuery("DELETE FROM quest_ans_tbl");
            myDb.execQuery("DELETE FROM exam_taken_tbl");
            myDb.execQuery("DELETE FROM exam_taken_quest_tbl");
            myDb.execQuery("DELETE FROM topic_history");

            try{
                // The script is read as UTF-8 and each line is executed as one complete SQL
                // statement, so a statement split over several lines in the asset would not run
                // correctly.
                reader = new BufferedReader(new InputStreamReader(getAssets().open(txt_file), "UTF-8"));
                String mLine;

                while ((mLine = reader.readLine()) != null) {
                    //process line
                    myDb.execQuery(mLine);
                    Log.d("QUERY",mLine);
                }
                success = true;
            } catch (final IOException e) {
                // a missing or unreadable course file is not a finished setup
                success = false;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }

            // Every course row, including any left over from earlier, is stamped with this device
            // id. This runs even when reading the script failed.
            myDb.execQuery("UPDATE course_tbl SET device_id = '"+ deviceId +"'");

            //add to Topic History
            for (final Course cn : myDb.getAllCourses()) {
                for (final Topic topic : myDb.getAllTopics(" course_id = '"+cn.getCourse_id()+"'")) {
                    // A new id is taken before each insert, so the second row's id is computed
                    // after the first row already exists.
                    Integer next_id = myDb.newIntegerId("topic_history");
                    // Questions are counted by the topic_id column, while the history row refers
                    // to the topic by its row id through topic.getId().
                    Integer chk_items = myDb.GetCount("quest_tbl", "WHERE topic_id = '"+topic.getTopic_id()+"'");
                    myDb.execQuery("INSERT INTO topic_history(id, topic_tbl_id, exam_mode, quest_cnt, passing_mark, score, exam_taken_tbl_id) " +
                            "VALUES ("+next_id+", "+topic.getId()+", 'Practice Mode', "+chk_items+", "+topic.getPassing_mark()+", 0, 0)");
                    Integer next_id2 = myDb.newIntegerId("topic_history");
                    myDb.execQuery("INSERT INTO topic_history(id, topic_tbl_id, exam_mode, quest_cnt, passing_mark, score, exam_taken_tbl_id) " +
                            "VALUES ("+next_id2+", "+topic.getId()+", 'Assessment Mode', "+chk_items+", "+topic.getPassing_mark()+", 0, 0)");
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if(success) {
                // Clearing for_dl makes the next onCreate build the normal layout instead of
                // starting SyncOnline again.
                myDb.execQuery("UPDATE user_tbl SET for_dl = 'N'");
                // do stuff after posting data
                new AfterSetup(context).execute();
            }
            else{
                new Setup(context).execute();
            }
        }
    }

    /**
     * Does nothing if camera permission is already granted. When Android says a rationale should
     * be shown, only the camera permission is requested; otherwise the camera and both
     * external-storage permissions are requested together. The Runnable is created and run at once
     * on the calling thread, which is the same as calling requestPermissions directly.
     */
    private void checkCameraPermissionsAndOpenCamera() {
        // Check if all the required permissions are granted
        if (     ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            // Some permissions are not granted, ask the user.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {

                new Runnable(){
                    @Override
                    public void run() {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                CAMERA_PERMISSION_REQUEST_CODE);
                    }
                }.run();


            } else {

                //check permissions
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        CAMERA_PERMISSION_REQUEST_CODE);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The results are passed on to the superclass only; no branch of this activity reacts to a
        // grant or a denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /** Runs the device check again once a connection is up. */
    private class NetworkReceiver extends BroadcastReceiver {
        /**
         * Each connectivity broadcast that arrives while the helper reports a connection starts a
         * separate ChkDevice, so several changes in a row start several checks.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isNet.networkStatus()) {
                new ChkDevice(MainActivity.this).execute();
            }
        }
    }

    /**
     * Dismisses any tracked dialog that is still showing and unregisters the receiver only when
     * one was registered. Both are done before the superclass call.
     */
    @Override
    protected void onDestroy() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
