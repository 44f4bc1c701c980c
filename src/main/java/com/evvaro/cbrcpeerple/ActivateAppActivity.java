/*
 * Lets the user enter an activation code and, over HTTP, either activate the course on this device
 * or extend an expired license, then rebuilds the local database from what comes back. onCreate
 * chooses what the button does: an expired user gets ExtendValidity, a device not yet bound in
 * course_tbl gets SyncOnline, and an already bound device gets disabled controls. SyncOnline
 * validates the code, passes the server's download reply to execQuery, and stores the course asset
 * file name in txt_file. On success it starts Setup, which empties the course tables and replays
 * that asset file. The tasks share state only through the activity's fields (pass_code, success,
 * err_message, txt_file), so Setup relies on SyncOnline having run first.
 */
package com.evvaro.cbrcpeerple;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ActivateAppActivity extends AppCompatActivity {
    NavigationView navigationView;
    TextView tv_message;
    ProgressBar pb;
    LinearLayout.LayoutParams layoutParamInfo;
    Context context;
    /**
     * Raw HTTP replies. firstResponse is set only by SyncOnline's validation request;
     * secondResponse is set by either the extend request or the dl3 download.
     */
    HttpResponse firstResponse, secondResponse;
    /**
     * Shared between the click handlers, background threads and onPostExecute. err_message ends up
     * as the text shown to the user, and txt_file is written by SyncOnline and read by Setup.
     */
    String firstResponseText, secondResponseText, deviceId, device_model, err_message, course_code,
            txt_file, licenseNo="Demo Version", versionName, pass_code, photo_file, photo_id_file, expired, url;
    Button btn_activate;
    EditText et_pass_code;
    JSONObject json = null;
    /**
     * Written in doInBackground and read in onPostExecute. ExtendValidity and SyncOnline set it on
     * every path, while Setup only reads the value SyncOnline left behind.
     */
    Boolean success = false;
    Integer android_version;
    private AdView mAdView;
    DatabaseHelper myDb;
    private Toolbar mToolbar;
    private ActionBarDrawerToggle mToggle;
    private DrawerLayout mDrawerLayout;

    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_app);
        myDb= new DatabaseHelper(this);
        course_code = getString(R.string.course_code);
        mAdView= findViewById(R.id.adView);
        final String classroom_id = "classroomtab";
        // The ad loads only when some course_tbl row has the literal device_id "classroomtab";
        // otherwise the ad view is removed from the layout.
        int isActivated = myDb.GetCount("course_tbl", " WHERE device_id ='" + classroom_id + "'");
        if (isActivated >=1) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        // ANDROID_ID identifies this device in every server request and is written into
        // course_tbl.device_id after an activation or extension.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Encoded so that model names with spaces or symbols can sit in the query string.
        device_model = URLEncoder.encode(Build.MODEL);
        android_version = Build.VERSION.SDK_INT;
        versionName = "2.8.2";

        context = this;
        mToolbar = findViewById(R.id.nav_action);
        setSupportActionBar(mToolbar);
        mDrawerLayout = findViewById(R.id.drawerLayout);
        mToggle = new ActionBarDrawerToggle(this,mDrawerLayout,R.string.open,R.string.close);
        mDrawerLayout.addDrawerListener(mToggle);
        mToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tv_message = findViewById(R.id.tv_message);
        pb = findViewById(R.id.pb);
        btn_activate = findViewById(R.id.btn_activate);
        tv_message.setVisibility(View.GONE);
        pb.setVisibility(View.GONE);
        et_pass_code = findViewById(R.id.et_pass_code);
        // With no user row, expired defaults to "N", so the activation path below is taken instead
        // of extension.
        if (myDb.GetCount("user_tbl", "") > 0) {
            expired = myDb.selectUserString("COL_EXPIRED", deviceId);
        } else {
            expired = "N";
        }

        navigationView = findViewById(R.id.navigation_view);
        // A device counts as activated when its ID appears in course_tbl.device_id. That decides
        // both which drawer menu is inflated and, further down, whether the button does anything.
        int isactive = myDb.GetCount("course_tbl", " WHERE device_id = '" + deviceId + "'");
        if (isactive == 0) {
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.menu_unactivated);
            new MenuUnactivated(navigationView, this, mDrawerLayout, ActivateAppActivity.this);
        } else {
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.navigation_menu);
            new Menus(navigationView, this, mDrawerLayout, ActivateAppActivity.this);
        }

        // Three cases. If the license is expired, the button sends the code through
        // ExtendValidity. If it is not expired and the device is already activated, the controls
        // are greyed out with no listener. Otherwise the button runs SyncOnline. In each listener
        // an empty code only shows a toast and no request is made.
        if (expired.equals("Y")) {
            btn_activate.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (isNetworkAvailable()) {

                        // Read into a field at click time so that the background task building the
                        // URL sees this value.
                        pass_code = et_pass_code.getText().toString();
                        if (pass_code.equals("")) {
                            Toast.makeText(ActivateAppActivity.this, "Please enter activation code.", Toast.LENGTH_LONG).show();
                        } else {
                            tv_message.setText(" Connecting to server. Please wait ... ");
                            tv_message.setVisibility(View.VISIBLE);
                            pb.setVisibility(View.VISIBLE);
                            // The progress bar stays visible until the task's onPostExecute hides
                            // it.
                            new ExtendValidity(context).execute();
                        }
                    } else {
                        Toast.makeText(ActivateAppActivity.this, "NO CONNECTION DETECTED. Please connect to an internet connection.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            // Same query as isactive above, so this branch matches the drawer choice: an activated
            // device gets the full menu and a locked form.
            if (myDb.GetCount("course_tbl", " WHERE device_id = '" + deviceId + "'") > 0) {
                btn_activate.setBackgroundColor(Color.parseColor("#D4D6D6"));//change background color
                btn_activate.setTextColor(Color.BLACK);
                btn_activate.setEnabled(false);
                et_pass_code.setEnabled(false);
            } else {
                btn_activate.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        if (isNetworkAvailable()) {

                            pass_code = et_pass_code.getText().toString();
                            if (pass_code.equals("")) {
                                Toast.makeText(ActivateAppActivity.this, "Please enter activation code.", Toast.LENGTH_LONG).show();
                            } else {
                                tv_message.setText(" Connecting to server. Please wait ... ");
                                tv_message.setVisibility(View.VISIBLE);
                                pb.setVisibility(View.VISIBLE);
                                new SyncOnline(context).execute();
                            }
                        } else {
                            Toast.makeText(ActivateAppActivity.this, "NO CONNECTION DETECTED. Please connect to an internet connection.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Gives the drawer toggle the first chance at the home button, so tapping it opens or
        // closes the drawer.
        if (mToggle.onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    /**
     * Walks every network ConnectivityManager reports and returns true if any WIFI-type or
     * MOBILE-type entry is connected. Any other type name is not counted.
     */
    private boolean isNetworkAvailable() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected()) {
                    haveConnectedWifi = true;
                }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected()) {
                    haveConnectedMobile = true;
                }
        }

        return haveConnectedWifi || haveConnectedMobile;
    }

    @Override
    public void onBackPressed() {
        // Back always starts MainActivity and finishes this screen instead of returning to
        // whatever was below it in the stack.
        Intent o = new Intent(this, MainActivity.class);
        startActivity(o);
        finish();
    }

    /**
     * Sends the code with type=extend. The reply is compared with one fixed not-found message;
     * anything else is run through execQuery, then the device is rebound and the pb_log tables are
     * cleared.
     */
    private class ExtendValidity extends AsyncTask<Void, Void, Void> {
        public Context context;

        public ExtendValidity(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... args) {

            String url = getString(R.string.url) + "enroll_activate.php";

            // Creating HTTP client
            HttpClient httpClient = new DefaultHttpClient();

            // Creating HTTP Post
            HttpPost httpPost = new HttpPost(url + "?device_id=" + deviceId + "&pass_code=" + pass_code + "&type=extend&course=" + course_code + "&app_type=&image_file=&device_model=" + device_model);

            // Logged with the pass code replaced by *** so the code itself is not written to the
            // log.
            Log.d("RESULT", url + "?device_id=" + deviceId + "&pass_code=***&type=extend&course=" + course_code + "&app_type=&image_file=&device_model=" + device_model);

            try {

                secondResponse = httpClient.execute(httpPost);
                secondResponseText = EntityUtils.toString(secondResponse.getEntity(), "UTF-8");

                // Failure is only an exact match of this text after trimming. Any other reply,
                // even an empty body, takes the success branch.
                if (secondResponseText.trim().equals("Sorry! No record found. Please ensure your activation code is correct or contact your administration regarding this matter.")) {
                    err_message = secondResponseText;
                    success = false;
                } else {
                    err_message = "CONGRATULATIONS! You successfully extended your app license. Go back to home to see changes.";
                    Log.d("RESULT 2", secondResponseText);
                    myDb.execQuery(secondResponseText);
                    // Writes this device's ID into every course_tbl row, which is what onCreate
                    // checks next time to treat the app as activated.
                    myDb.execQuery("UPDATE course_tbl SET device_id = '" + deviceId + "'");

                    myDb.execQuery("DELETE FROM pb_log_h");
                    myDb.execQuery("DELETE FROM pb_log_d");
                    myDb.execQuery("DELETE FROM pb_log_d_quest");

                    success = true;
                }
            } catch (ClientProtocolException e) {
                // ClientProtocolException extends IOException, so it must be caught first to get
                // its own message.
                err_message = "Cannot connect to server.";
                e.printStackTrace();
                success = false;
            } catch (IOException e) {
                e.printStackTrace();
                err_message = "Sorry! Something went wrong." + e;
                success = false;
            }

            return null;
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Void result) {
            pb.setVisibility(View.GONE);
            // On failure the button and field stay enabled so the user can correct the code and
            // retry.
            if (success) {
                btn_activate.setBackgroundColor(Color.parseColor("#D4D6D6"));//change background color
                btn_activate.setTextColor(Color.BLACK);
                btn_activate.setEnabled(false);
                et_pass_code.setEnabled(false);

            }
            tv_message.setText(err_message);
        }
    }

    /**
     * Started only from SyncOnline's onPostExecute when success is true. It rebuilds the course
     * content from the asset file named in txt_file.
     */
    private class Setup extends AsyncTask<Void, Void, Void> {
        public Context context;

        public Setup(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... args) {
            // Empties course, question and exam history tables so that the replayed statements
            // fill empty tables.
            myDb.execQuery("DELETE FROM course_tbl");
            myDb.execQuery("DELETE FROM topic_tbl");
            myDb.execQuery("DELETE FROM subject_tbl");
            myDb.execQuery("DELETE FROM quest_tbl");
            myDb.execQuery("DELETE FROM quest_ans_tbl");
            myDb.execQuery("DELETE FROM exam_taken_tbl");
            myDb.execQuery("DELETE FROM exam_taken_quest_tbl");
            myDb.execQuery("DELETE FROM topic_history");

            BufferedReader in = null;

            // Each line of the course asset file is one SQL statement
            try {
                in = new BufferedReader(new InputStreamReader(getAssets().open(txt_file), "UTF-8"));
                String line;
                while ((line = in.readLine()) != null) {
                    myDb.execQuery(line);
                    Log.d("QUERY", line);
                }
            } catch (IOException e) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }

            // Must run after the replay so that the course rows just inserted from the asset are
            // bound to this device.
            myDb.execQuery("UPDATE course_tbl SET device_id = '" + deviceId + "'");

            return null;
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Void result) {
            pb.setVisibility(View.GONE);
            // The message is set unconditionally. success is still true from SyncOnline, because
            // Setup only starts in that case.
            tv_message.setText("CONGRATULATIONS! You have successfully activated your " + getString(R.string.app_name) + ". Go back to home to see changes.");
            if (success) {
                btn_activate.setBackgroundColor(Color.parseColor("#D4D6D6"));//change background color
                btn_activate.setTextColor(Color.BLACK);
                btn_activate.setEnabled(false);
                et_pass_code.setEnabled(false);
            }
        }
    }

    /**
     * Makes two requests. The first (type=activate) must answer exactly "Validated". The second
     * (type=dl3) returns text that is run through execQuery to recreate the user row, after which
     * the course file name is resolved for Setup.
     */
    private class SyncOnline extends AsyncTask<Void, Void, Void> {
        public Context context;

        public SyncOnline(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... args) {

            String url = getString(R.string.url) + "enroll_activate.php";

            // Creating HTTP client
            HttpClient httpClient = new DefaultHttpClient();

            // Creating HTTP Post
            HttpPost httpPost = new HttpPost(url + "?device_id=" + deviceId + "&pass_code=" + pass_code + "&type=activate&course=" + course_code);

            Log.d("RESULT", url + "?device_id=" + deviceId + "&pass_code=***&type=activate&course=" + course_code);

            try {

                firstResponse = httpClient.execute(httpPost);
                firstResponseText = EntityUtils.toString(firstResponse.getEntity(), "UTF-8");
                // The raw reply is kept in err_message so it can be tested against "Validated"
                // and, if it fails, shown with the not-found text appended.
                err_message = firstResponseText;

                Log.d("RESULT 1", firstResponseText);
            } catch (ClientProtocolException e) {
                err_message = "Cannot connect to server.";
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                err_message = "Sorry! Something went wrong." + e;

            }

            Log.d("RESULT 2", " " + err_message);

            // After a network error err_message holds "Cannot connect..." or "Sorry!...", neither
            // of which equals "Validated", so the else branch reports failure.
            if (err_message.trim().equals("Validated")) {

                // Reads the old user's w_fr and photo file names before user_tbl is deleted. w_fr
                // can then be put back on the row the download recreates, and photo_file is sent
                // as img_file.
                int userCount = myDb.GetCount("user_tbl", " WHERE 1=1");
                String w_fr = myDb.getFieldString("w_fr", " 1=1", "user_tbl");
                photo_file = myDb.getFieldString("photo_file", "1=1", "user_tbl");
                photo_id_file = myDb.getFieldString("photo_id_file", "1=1", "user_tbl");

                // Encoded because the stored file name goes into the query string.
                photo_file = URLEncoder.encode(photo_file);

                // Deleted before the download, so the only user_tbl row afterwards is whatever the
                // dl3 reply inserts.
                myDb.execQuery("DELETE FROM user_tbl");
                // Creating HTTP client
                HttpClient downloadClient = new DefaultHttpClient();

                // Creating HTTP Post
                HttpPost downloadPost = new HttpPost(url + "?device_id=" + deviceId + "&pass_code=" + pass_code + "&type=dl3&course=" + course_code + "&device_model=" + device_model + "&img_file=" + photo_file + "&app_type=");

                Log.d("RESULT", url + "?device_id=" + deviceId + "&pass_code=***&type=dl3&course=" + course_code + "&device_model=" + device_model + "&img_file=" + photo_file + "&app_type=");

                try {

                    secondResponse = downloadClient.execute(downloadPost);
                    secondResponseText = EntityUtils.toString(secondResponse.getEntity(), "UTF-8");

                    err_message = "CONGRATULATIONS! You successfully activated your app license. Go back to home to see changes.";
                    Log.d("RESULT 2", secondResponseText);
                    myDb.execQuery(secondResponseText);
                    myDb.execQuery("UPDATE course_tbl SET device_id = '" + deviceId + "'");

                    // A previous user keeps their saved w_fr. A first-time install gets 'N'
                    // because the saved value came from an empty table.
                    if (userCount > 0) {
                        myDb.execQuery("UPDATE user_tbl SET w_fr = '" + w_fr + "'");
                    } else {
                        myDb.execQuery("UPDATE user_tbl SET w_fr = 'N'");
                    }

                    // Every new activation starts with w_limit 'Y' and session_no reset to 0.
                    myDb.execQuery("UPDATE user_tbl SET w_limit = 'Y', session_no = 0");
                    success = true;

                    // Resolves the asset name in two steps: user_tbl.course_id, then
                    // course_enr_tbl.course_code for that enrolment id, then ".txt" appended.
                    String course_id = myDb.getFieldString("course_id", "1=1", "user_tbl");

                    txt_file = myDb.getFieldString("course_code", " course_enr_id = '" + course_id + "'", "course_enr_tbl");
                    txt_file = txt_file + ".txt";

                    Log.d("RESULT", txt_file);

                } catch (ClientProtocolException e) {
                    err_message = "Cannot connect to server.";
                    e.printStackTrace();
                    success = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    err_message = "Sorry! Something went wrong." + e;
                    success = false;
                }
            } else {
                // Keeps the server's own reply (or the error text) on the first line and adds the
                // generic not-found hint below it.
                err_message += "\nSorry! No record found. Please ensure your activation code is correct or contact your administration regarding this matter.";
                success = false;
            }
            return null;
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Void result) {
            // On failure the message is shown and the spinner hidden. On success the spinner stays
            // up and Setup hides it when the replay ends. The controls are disabled first so that
            // a second click cannot start another run.
            if (!success) {
                tv_message.setText("" + err_message);
                pb.setVisibility(View.GONE);
            } else {
                tv_message.setText("Currently loading your review materials. Please wait ....");
                btn_activate.setEnabled(false);
                et_pass_code.setEnabled(false);
                new Setup(ActivateAppActivity.this).execute();
            }
        }
    }
}
