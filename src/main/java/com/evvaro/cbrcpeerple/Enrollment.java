/*
 * Fills two spinners from local branch and course tables and keeps their ids in lists that line up
 * with the spinner positions. The Enroll button checks the fields, then an AsyncTask sends them in
 * one GET request. A success response supplies enr_id, and the background thread then inserts the
 * user_tbl row. onPostExecute either re-enables the button with an error toast or moves to
 * MainActivity. Fields such as lname and enr_id are shared by the click handler, the background
 * work and onPostExecute, so they are set before execute and read only after.
 */
package com.evvaro.cbrcpeerple;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enrols this device's student: the name, student no., a downloaded branch (cbrc_branch) and
 * enrolment course (course_enr_tbl) go to the server, whose new enr_id is stored with them in
 * user_tbl. MainActivity then waits for the enrolment's activation.
 */
public class Enrollment extends AppCompatActivity {

    Context context;
    DatabaseHelper myDb;
    /**
     * The click handler copies these from the form before Enroll runs; the background request
     * fills enr_id and onPostExecute reads it.
     */
    String deviceId, lname, fname, mname, stud_no, cbrc_branch_id, course_enr_id, enr_id;
    EditText et_lname, et_fname, et_mname, et_stud_no;
    Spinner sp_branch, sp_course;
    /**
     * Row ids in the same order as each spinner's labels, so a selected position indexes straight
     * into its list.
     */
    List<String> branchIds = new ArrayList<>(), courseIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enrollment);
        context = this;
        myDb = new DatabaseHelper(this);
        // ANDROID_ID identifies this device to the server and becomes the COL_DEVICEID of the user
        // row.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        et_lname = findViewById(R.id.et_lname);
        et_fname = findViewById(R.id.et_fname);
        et_mname = findViewById(R.id.et_mname);
        et_stud_no = findViewById(R.id.et_stud_no);
        sp_branch = findViewById(R.id.sp_branch);
        sp_course = findViewById(R.id.sp_course);
        // Both spinners read tables that must already hold rows; when a table is empty its spinner
        // has no selection and the click handler refuses to enrol.
        sp_branch.setAdapter(choices("SELECT cbrc_branch_id, name_branch FROM cbrc_branch ORDER BY name_branch", branchIds));
        sp_course.setAdapter(choices("SELECT course_enr_id, course_desc FROM course_enr_tbl ORDER BY id", courseIds));

        Button btn_enroll = findViewById(R.id.btn_enroll);
        btn_enroll.setOnClickListener(v -> {
            lname = et_lname.getText().toString().trim();
            fname = et_fname.getText().toString().trim();
            mname = et_mname.getText().toString().trim();
            stud_no = et_stud_no.getText().toString().trim();
            // Middle name and student number may be blank; only the last and first names are
            // required.
            if (lname.equals("") || fname.equals("")) {
                Toast.makeText(context, "Please enter your last and first name.", Toast.LENGTH_LONG).show();
            } else if (sp_branch.getSelectedItemPosition() < 0 || sp_course.getSelectedItemPosition() < 0) {
                Toast.makeText(context, "Please choose your branch and course.", Toast.LENGTH_LONG).show();
            } else {
                // The position maps into the id list filled by choices, e.g. position 2 gives the
                // third row's id.
                cbrc_branch_id = branchIds.get(sp_branch.getSelectedItemPosition());
                course_enr_id = courseIds.get(sp_course.getSelectedItemPosition());
                // Disabled so that a second tap cannot send another request while one is running;
                // onPostExecute turns it back on only on failure.
                btn_enroll.setEnabled(false);
                new Enroll().execute();
            }
        });
    }

    /** The second column of each row as a choice; the first, its id, goes to ids. */
    private ArrayAdapter<String> choices(String sql, List<String> ids) {
        List<String> labels = new ArrayList<>();
        try (Cursor c = myDb.getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                // Column 0 (the id) and column 1 (the label) are added together, keeping ids and
                // labels in step.
                ids.add(c.getString(0));
                labels.add(c.getString(1));
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    private class Enroll extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Reset so that a value from an earlier attempt cannot count as success for this one.
            enr_id = null;
            try {
                // Every value is URL-encoded as UTF-8 so that names with spaces or accents reach
                // the server intact; the enrolment course goes in as course_id.
                String link = getString(R.string.url) + "enroll_app.php?type=enroll&device_id=" + URLEncoder.encode(deviceId, "UTF-8")
                        + "&lname=" + URLEncoder.encode(lname, "UTF-8") + "&fname=" + URLEncoder.encode(fname, "UTF-8")
                        + "&mname=" + URLEncoder.encode(mname, "UTF-8") + "&stud_no=" + URLEncoder.encode(stud_no, "UTF-8")
                        + "&cbrc_branch_id=" + URLEncoder.encode(cbrc_branch_id, "UTF-8") + "&course_id=" + URLEncoder.encode(course_enr_id, "UTF-8");
                Log.d("RESULT", link);
                HttpURLConnection con = (HttpURLConnection) new URL(link).openConnection();
                con.setRequestMethod("GET");
                // Only the connect step has a 5-second limit; a status other than 200 leaves
                // enr_id null and counts as failure.
                con.setConnectTimeout(5000);
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(con.getInputStream());
                    // The body must be a JSON array whose first object holds a boolean success
                    // and, on success, a string enr_id; a malformed body throws JSONException and
                    // is treated like no connection.
                    JSONObject c = new JSONArray(convertToStreamToString.convert(in)).getJSONObject(0);
                    if (c.getBoolean("success")) {
                        enr_id = c.getString("enr_id");
                    }
                }
                con.disconnect();
            } catch (IOException | JSONException e) {
                Log.d("RESULT-ERR", "" + e);
            }
            // Writes on the background thread, only after the server has accepted the enrolment.
            if (enr_id != null) {
                ContentValues user = new ContentValues();
                // The id is one past the largest in user_tbl, e.g. 1 on a new install.
                user.put("id", myDb.newIntegerId("user_tbl"));
                user.put("COL_DEVICEID", deviceId);
                user.put("lname", lname);
                user.put("fname", fname);
                user.put("mname", mname);
                user.put("stud_no", stud_no);
                user.put("course_id", course_enr_id);
                user.put("cbrc_branch_id", cbrc_branch_id);
                user.put("enr_id", enr_id);
                // The new row starts with for_dl 'Y', w_fr 'N' and COL_EXPIRED 'N'; w_fr turns 'Y'
                // once the facial features are saved.
                user.put("for_dl", "Y");
                user.put("w_fr", "N");
                user.put("COL_EXPIRED", "N");
                user.put("photo_file", "");
                user.put("photo_id_file", "");
                myDb.getWritableDatabase().insert("user_tbl", null, user);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (enr_id == null) {
                findViewById(R.id.btn_enroll).setEnabled(true);
                Toast.makeText(context, "Cannot connect to server. Please try again later.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "Your enrollment has been sent.", Toast.LENGTH_LONG).show();
                startActivity(new Intent(context, MainActivity.class));
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
