/*
 * Splash activity that fills the local SQLite database on first run, checks the server version,
 * and then routes to the next screen. onCreate picks a path from the number of course_tbl rows.
 * With no rows, Generate runs the SQL lines of a bundled asset, then DownloadReviewCourse,
 * CBRCBranchDownload and CourseEnrDownload run in turn, each started from the previous task's
 * onPostExecute, and the last one opens MainActivity. With data and a connection, VersionCheck
 * compares the server's version with "4.0" and either migrates the schema (Update), downloads
 * review courses, routes, or blocks startup with an update dialog. The tasks share the activity's
 * pd dialog, the myDb helper and the success flag, so they must run one after another, never in
 * parallel.
 */
package com.evvaro.cbrcpeerple;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every routing path ends in finish(), so the splash screen leaves the back stack. Outside the
 * first-run chain, routing follows one rule: a course_tbl row with device_id 'classroomtab' leads
 * to MainActivity; otherwise a user_tbl w_fr of "Y" leads to LoginActivity, and any other value
 * leads to Capture2Activity.
 */
public class SplashScreen extends AppCompatActivity {

    /**
     * Delay in milliseconds, here one second, that every postDelayed routing runnable waits before
     * it dismisses pd and starts the next activity.
     */
    private static int SPLASH_TIME_OUT=1000;
    /**
     * pd is the single spinner shared by all tasks. onCreate, VersionCheck or Generate creates it,
     * later tasks only change its message, and whichever step routes away dismisses it.
     */
    ProgressDialog pd,progressDialog;
    Dialog dialog;
    Context context;
    DatabaseHelper myDb;
    /**
     * VersionCheck leaves the last array element it parsed in this field.
     */
    JSONObject json = null;
    /**
     * Every failure path of the three download tasks sets the same message here.
     */
    String err_message = "";
    /**
     * Each download task sets this on the 200, the non-200 and the failed path before its onPostExecute
     * reads it.
     */
    Boolean success;
    /**
     * version_no starts empty. If the server answers an empty array, the loop in VersionCheck
     * never assigns it, "" does not equal "4.0", and the update dialog is shown.
     */
    String version_no="",currentVersion = "";
    HttpResponse response,response2;
    String newVersion;
    ProgressBar pb;
    TextView cur_val;
    int downloadedSize,totalSize;
    String curr_file_name;
    String download_file_path;

    // Doubles single quotes so server values can't break out of the SQL literals they are placed in
    private static String sqlEscape(String value) {
        // Example: a name O'Neil becomes O''Neil, which SQLite reads back inside '...' as O'Neil.
        return value.replace("'", "''");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        context = this;

        myDb = new DatabaseHelper(SplashScreen.this);

        // A course_tbl with no rows means the asset has never been loaded, so this is treated as
        // the first run and goes straight to the download chain without any version check.
        int courseCount = myDb.GetCount("course_tbl", " WHERE 1=1");
        if (courseCount == 0) {
            Generate generate = new Generate(context);
            generate.execute();
        }else {

            // The version check needs the server, so an offline start skips it and routes on local
            // data alone.
            isNetworkAvailable connected = new isNetworkAvailable(SplashScreen.this);
            Boolean isConnected = connected.networkStatus();
            if(isConnected) {

                VersionCheck versionCheck = new VersionCheck(context);
                versionCheck.execute();

            }else{

                // This spinner is shown only for the fixed delay below. The posted runnable
                // dismisses it before starting the next activity.
                pd = new ProgressDialog(this);
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.setMessage("Loading. Please wait .... ");
                pd.setIndeterminate(true);
                pd.setCancelable(false);
                pd.show();

                //check if it is registered as classroom
                if (myDb.GetCount("course_tbl", " WHERE device_id = 'classroomtab'") == 0) {

                    // The w_fr value of user_tbl decides between the login screen ("Y") and
                    // Capture2Activity (anything else).
                    String reg_val = myDb.selectValueWhere("user_tbl", "w_fr", " 1=1");
                    if (reg_val.equals("Y")) {

                        // The Handler is created on the main thread, so the runnable runs there
                        // after SPLASH_TIME_OUT. finish() runs after startActivity so that Back
                        // does not return to the splash.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                pd.dismiss();
                                Intent mainIntent = new Intent(SplashScreen.this,LoginActivity.class);
                                SplashScreen.this.startActivity(mainIntent);
                                finish();
                            }
                        }, SPLASH_TIME_OUT);

                    }else{

                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                pd.dismiss();
                                Intent mainIntent = new Intent(SplashScreen.this,Capture2Activity.class);
                                SplashScreen.this.startActivity(mainIntent);
                                finish();
                            }
                        }, SPLASH_TIME_OUT);

                    }

                } else {

                    // A device registered as a classroom skips both login and capture and goes to
                    // MainActivity.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            Intent mainIntent = new Intent(SplashScreen.this, MainActivity.class);
                            SplashScreen.this.startActivity(mainIntent);
                            finish();
                        }
                    }, SPLASH_TIME_OUT);
                }

            }


        }


    }

    @Override
    public void onPause() {
        // Dismissing here keeps the dialog from outliving the window when the activity leaves the
        // foreground.
        super.onPause();

        if (pd != null) {
            pd.dismiss();
        }

    }

    /**
     * Reads the server's version string on a background thread, then chooses in onPostExecute
     * between continuing startup and asking the user to update.
     */
    private class VersionCheck extends AsyncTask<Void, Void, Void> {

        public Context context;
        public VersionCheck(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {

                // The request URL is built from the base url and review_course_id string
                // resources, and is sent as a plain GET.
                URL url = new URL(getString(R.string.url)+"enroll_app.php?type=check-version&review_course_id="+getString(R.string.review_course_id));
                Log.d("RESULT-URL",getString(R.string.url)+"enroll_app.php?type=check-version&review_course_id="+getString(R.string.review_course_id));

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");

                InputStream in = new BufferedInputStream(conn.getInputStream());

                String response = convertToStreamToString.convert(in);

                Log.d("RESULT",response);

                JSONArray jarr = new JSONArray(response);

                // Each element overwrites version_no, so the last one wins. For
                // [{"version_no":"3.9"},{"version_no":"4.0"}] the result is "4.0".
                for(int i = 0; i < jarr.length(); i++){

                    json = jarr.getJSONObject(i);

                    version_no = json.getString("version_no");

                }

                conn.disconnect();

            }catch(MalformedURLException e) {
                // Only a bad URL or request method is rethrown. These come from the resources, not
                // from the network.
                throw new RuntimeException(e);
            } catch(ProtocolException e) {
                throw new RuntimeException(e);
            } catch(IOException e) {
                // An unreachable server or a bad answer is no newer version: startup goes on from
                // local data, as it does offline.
                version_no = "4.0";
            } catch(JSONException e) {
                // An unparsable body takes the same "4.0" fallback as an IOException.
                version_no = "4.0";
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            Log.d("RESULT-VER","Verno "+version_no+" 4.0");

            // "4.0" is the version this build expects. Any other string, including "" from an
            // empty array, counts as a newer version and takes the else branch.
            if("4.0".equals(version_no)) {

                // The count is read before the dialog is shown so that the three-way choice below
                // uses the table as it stood when the check finished.
                int reviewCourseCount = myDb.GetCount("review_course", " WHERE 1=1");

                // This pd is the one that Update, the download chain or the routing runnables
                // dismiss later, so it must exist before any of them starts.
                pd = new ProgressDialog(SplashScreen.this);
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.setMessage("Loading. Please wait .... ");
                pd.setIndeterminate(true);
                pd.setCancelable(false);
                pd.show();

                // A quest_tbl whose code_quest column is still TEXT marks the older schema. Update
                // rebuilds the table with an INTEGER column, so this branch is taken only once per
                // device.
                if(myDb.getDataType("quest_tbl","code_quest","TEXT")){

                    pd.setMessage("An update has been detected. Changes is now implementing. Please wait .... ");
                    Log.d("RESULT"," OLF VER");
                    Update update = new Update(context);
                    update.execute();


                }else if (reviewCourseCount == 0) {

                    // An empty review_course table starts the download chain here. The chain
                    // reuses the pd created above, and CourseEnrDownload finally dismisses it.
                    DownloadReviewCourse downloadReviewCourse = new DownloadReviewCourse(context);
                    downloadReviewCourse.execute();


                }else{

                    if (myDb.GetCount("course_tbl", " WHERE device_id = 'classroomtab'") == 0) {

                        // myMax and val are only written to the log.
                        Integer myMax = myDb.selectMax("quest_ans_tbl", "id", "");
                        String val = myDb.getFieldString("course_code", " 1=1 ", "course_tbl");

                        Log.d("RESULT-UPD", "Max : " + myMax + " 4.0 : " + val);

                        String reg_val = myDb.selectValueWhere("user_tbl", "w_fr", " 1=1");
                        if (reg_val.equals("Y")) {

                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    pd.dismiss();
                                    Intent mainIntent = new Intent(SplashScreen.this, LoginActivity.class);
                                    SplashScreen.this.startActivity(mainIntent);
                                    finish();
                                }
                            }, SPLASH_TIME_OUT);

                        } else {

                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    pd.dismiss();
                                    Intent mainIntent = new Intent(SplashScreen.this, Capture2Activity.class);
                                    SplashScreen.this.startActivity(mainIntent);
                                    finish();
                                }
                            }, SPLASH_TIME_OUT);

                        }

                    } else {

                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                pd.dismiss();
                                Intent mainIntent = new Intent(SplashScreen.this, MainActivity.class);
                                SplashScreen.this.startActivity(mainIntent);
                                finish();

                            }
                        }, SPLASH_TIME_OUT);

                    }
                }

            } else { //new update available

                // On this branch no activity is started. The dialog cannot be cancelled by Back or
                // by an outside tap, and its only button opens the store page.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("IMPORTANT");
                builder.setIcon(R.drawable.baseline_notifications_active_24);
                builder.setMessage("A new app version is now available on Google Play. Please update your app now.");
                builder.setCancelable(false);
                builder.setPositiveButton("Let's Go!", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The store URL carries the app's package id as the id parameter.
                        // FLAG_ACTIVITY_NEW_TASK starts the store in its own task.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.evvaro.cbrcpeerple"));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();

                dialog.setInverseBackgroundForced(true);

                // The buttons of an AlertDialog exist only after show(), so this lookup has to
                // follow dialog.show(). The cast below relies on the button sitting in a
                // LinearLayout.
                Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

                LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
                positiveButtonLL.gravity = Gravity.CENTER;
                btnPositive.setLayoutParams(positiveButtonLL);

                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.black));

            }



        }


    }

    /**
     * The first step of the first-run chain: it runs every line of the free asset file as SQL,
     * then hands over to the review-course download.
     */
    private class Generate extends AsyncTask<Void, Void, Void> {

        public Context context;
        public Generate(Context context){
            this.context = context;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // This dialog stays up through the whole first-run chain. CBRCBranchDownload and
            // CourseEnrDownload only change its message, and CourseEnrDownload dismisses it.
            pd = new ProgressDialog(SplashScreen.this);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage("Loading. This may take a few minutes. Please wait .... ");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            BufferedReader reader = null;

            // The asset name comes from the free_txtfile string resource. Update and UpdateContent
            // use the same file for classroom devices and for devices without a user.
            String filename = getString(R.string.free_txtfile);

            try {

                // open the file for reading
                InputStream instream = getAssets().open(filename);

                // prepare the file for reading
                InputStreamReader inputreader = new InputStreamReader(instream,"UTF-8");
                reader = new BufferedReader(inputreader);

                String line = "";

                // read every line of the file into the line-variable, one line at a time
                do {

                    // readLine returns null at end of file, which ends the loop. Any other line,
                    // blank lines included, is passed to execQuery as it stands.
                    line = reader.readLine();
                    if (line != null) {

                        // each line is a SQL statement
                        myDb.execQuery(line);
                        Log.d("QUERY",line);

                    }



                } while (line != null);

            } catch (IOException e) {
                // missing or unreadable asset: nothing is loaded

            }finally
            {
                // Closing the BufferedReader also closes the InputStreamReader and the asset
                // stream under it.
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    } catch (IOException ignored)
                    {
                    }
                }
            }





            return null;
        }
        /**
         * This runs whether or not the asset was read, so the downloads go ahead even when no
         * local SQL was loaded.
         */
        protected void onPostExecute(Void result) {


            DownloadReviewCourse downloadReviewCourse = new DownloadReviewCourse(context);
            downloadReviewCourse.execute();


        }
    }

    /**
     * The second step of the first-run chain, which VersionCheck also starts when review_course is
     * empty. It replaces review_course with the server's list for this app's review course id.
     */
    private class DownloadReviewCourse extends AsyncTask<Void, Void, Void> {

        public Context context;
        public DownloadReviewCourse(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // This runs on the UI thread before every attempt, retries included, so each attempt
            // starts from an empty review_course. Rows a failed attempt inserted before an error
            // do not survive into the next one.
            myDb.execQuery("DELETE FROM review_course");

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            String review_course_id = getString(R.string.review_course_id);
            // device_id, pass_code and course are sent empty. Only type and review_course_id carry
            // values.
            String link = getString(R.string.url) + "enroll_activate.php?" +
                    "type=review_course2&device_id=&pass_code=&course=&review_course_id=" + review_course_id;
            Log.d("RESULT-DL", " REVCOURSE : " + link);

            try
            {
                URL url = new URL(link);

                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                // A connect that takes longer than 5000 ms throws an IOException, which is retried
                // like any other.
                c.setConnectTimeout(5000);
                c.connect();

                // Check response
                int status = c.getResponseCode();

                if (status == HttpURLConnection.HTTP_OK) {

                    // success is set before parsing, so a JSONException raised later in this block
                    // resets it to false in the catch below.
                    success = true;

                    InputStream in = new BufferedInputStream(c.getInputStream());

                    String response = convertToStreamToString.convert(in);

                    JSONArray jarr = new JSONArray(response);

                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject json = jarr.getJSONObject(i);

                        // The id is drawn for every element, but it is used only when the row
                        // turns out to be new.
                        int id = myDb.newIntegerId("review_course");
                        String review_course_code = sqlEscape(json.getString("id"));
                        String name_review_course = sqlEscape(json.getString("name_review_course"));
                        String amount = sqlEscape(json.getString("amount"));
                        String active = sqlEscape(json.getString("active"));
                        String prio = sqlEscape(json.getString("prio"));

                        // An empty string from getFieldString is taken as "no row with this
                        // review_course_id". Within one response this skips duplicates: with two
                        // elements whose id is "5", only the first is inserted.
                        if (myDb.getFieldString("review_course_id", " review_course_id = '" + review_course_code + "'", "review_course").equals("")) {

                            String qry = "INSERT INTO review_course(id, review_course_id, name_review_course, amount, active, prio) VALUES " +
                                    "(" + id + ", '" + review_course_code + "', '" + name_review_course + "', '" + amount + "', '" + active + "', '" + prio + "')";

                            myDb.execQuery(qry);

                            Log.d("RESULT", qry);

                        }

                    }


                } else {

                    success = false;
                    err_message = "Unreachable server. Please try again later.";

                }

                // disconnect is reached only when no exception is thrown. On the catch paths the
                // connection is left to be released by the connection class itself.
                c.disconnect();

            } catch (MalformedURLException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                // A connect failure, timeout or malformed JSON is retried in onPostExecute, like a
                // non-200 status.
                success = false;
                err_message = "Unreachable server. Please try again later.";
            } catch (JSONException e) {
                success = false;
                err_message = "Unreachable server. Please try again later.";
            }

            return null;
        }
        protected void onPostExecute(Void result) {


            if (success) {

                // Only a complete, parsed download moves the chain on to the branch list.
                CBRCBranchDownload cbrcBranchDownload = new CBRCBranchDownload(context);
                cbrcBranchDownload.execute();

            } else {

                // An AsyncTask instance can run only once, so a retry needs a new task. Retries
                // repeat with no delay until the server answers 200 with a readable list.
                DownloadReviewCourse downloadReviewCourse = new DownloadReviewCourse(context);
                downloadReviewCourse.execute();

            }

        }
    }

    /**
     * The third step of the first-run chain. It adds the server's branch list to cbrc_branch and
     * skips branches that are already stored.
     */
    private class CBRCBranchDownload extends AsyncTask<Void, Void, Void> {

        public Context context;
        public CBRCBranchDownload(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // This task never creates pd. It relies on Generate or VersionCheck having created it,
            // and it only replaces the message.
            pd.setMessage("Downloading CBRC Branches. Please wait .... ");

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            int id;

            String link = getString(R.string.url) + "enroll_activate.php?" +
                    "type=cbrc_branch2";
            Log.d("RESULT-DL", " CBRC : " + link);
            try
            {
                URL url = new URL(link);

                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.setConnectTimeout(5000);
                c.connect();

                // Check response
                int status = c.getResponseCode();

                if (status == HttpURLConnection.HTTP_OK) {

                    // As in DownloadReviewCourse, a parse error after this line sets success back
                    // to false through the catch.
                    success = true;

                    InputStream in = new BufferedInputStream(c.getInputStream());

                    String response = convertToStreamToString.convert(in);

                    JSONArray jarr = new JSONArray(response);

                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject json = jarr.getJSONObject(i);

                        id = myDb.newIntegerId("cbrc_branch");
                        String cbrc_branch_id = sqlEscape(json.getString("id"));
                        String code_branch = sqlEscape(json.getString("code_branch"));
                        String name_branch = sqlEscape(json.getString("name_branch"));
                        String st_address = sqlEscape(json.getString("st_address"));
                        String city_id = sqlEscape(json.getString("city_id"));
                        String province_id = sqlEscape(json.getString("province_id"));
                        String contact_nos = sqlEscape(json.getString("contact_nos"));
                        String email = sqlEscape(json.getString("email"));
                        String contact_person = sqlEscape(json.getString("contact_person"));
                        String contact_person_no = sqlEscape(json.getString("contact_person_no"));
                        String contact_person_email = sqlEscape(json.getString("contact_person_email"));
                        String active = sqlEscape(json.getString("active"));
                        String login_id = sqlEscape(json.getString("login_id"));
                        String last_update = sqlEscape(json.getString("last_update"));

                        // cbrc_branch is not cleared before an attempt. Rows stored by an earlier
                        // failed attempt stay, and this check keeps a retry from inserting them a
                        // second time.
                        String myId = myDb.getFieldString("cbrc_branch_id", " cbrc_branch_id = '" + cbrc_branch_id + "'", "cbrc_branch");
                        if (myId.equals("")) {

                            // Every value was passed through sqlEscape, and the numeric id is
                            // placed in the statement without quotes.
                            String qry = "INSERT INTO cbrc_branch(id, cbrc_branch_id, code_branch, name_branch, st_address, city_id, " +
                                    "province_id, contact_nos, email, contact_person, contact_person_no, contact_person_email, active, login_id," +
                                    " last_update) VALUES " +
                                    "(" + id + ", '" + cbrc_branch_id + "', '" + code_branch + "', '" + name_branch + "', '" + st_address + "', '" + city_id + "', " +
                                    "'" + province_id + "', '" + contact_nos + "', '" + email + "', '" + contact_person + "', '" + contact_person_no + "', '" + contact_person_email + "', " +
                                    "'" + active + "', '" + login_id + "', '" + last_update + "')";
                            myDb.execQuery(qry);

                            Log.d("RESULT", qry);

                        }

                    }


                } else {

                    success = false;
                    err_message = "Unreachable server. Please try again later.";

                }

                c.disconnect();

            } catch (MalformedURLException e) {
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
        protected void onPostExecute(Void result) {

            if (success) {

                // A branch list that downloaded and parsed leads on to the course download, the
                // last step.
                CourseEnrDownload courseEnrDownload = new CourseEnrDownload(context);
                courseEnrDownload.execute();

            } else {

                CBRCBranchDownload cbrcBranchDownload = new CBRCBranchDownload(context);
                // Same retry rule as DownloadReviewCourse: a fresh task for every failed attempt.
                cbrcBranchDownload.execute();

            }

        }
    }

    /**
     * The last step of the first-run chain. It adds the server's course list for this review
     * course to course_enr_tbl, then opens MainActivity.
     */
    private class CourseEnrDownload extends AsyncTask<Void, Void, Void> {

        public Context context;
        public CourseEnrDownload(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Like CBRCBranchDownload, this only updates the dialog created earlier in the chain.
            pd.setMessage("Downloading resources. Please wait .... ");

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            String review_course_id = getString(R.string.review_course_id);

            String link = getString(R.string.url) + "enroll_activate.php?" +
                    "type=course2&review_course_id=" + review_course_id;
            Log.d("RESULT-COURSE", link);
            try
            {
                URL url = new URL(link);

                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.setConnectTimeout(5000);
                c.connect();

                // Check response
                int status = c.getResponseCode();

                if (status == HttpURLConnection.HTTP_OK) {

                    success = true;

                    InputStream in = new BufferedInputStream(c.getInputStream());

                    String response = convertToStreamToString.convert(in);

                    JSONArray jarr = new JSONArray(response);

                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject json = jarr.getJSONObject(i);

                        // course_enr_id here is the new local row id. The server's course id is
                        // stored in the course_enr_id column, and the GetCount below checks that
                        // column.
                        int course_enr_id = myDb.newIntegerId("course_enr_tbl");
                        String course_id = sqlEscape(json.getString("id"));
                        String course_code = sqlEscape(json.getString("code_course"));
                        String course_desc = sqlEscape(json.getString("desc_course"));

                        Log.d("RESULT", "COURSE ENR ID " + course_id);

                        // A GetCount of 0 means the server course id is not stored yet. Because
                        // course_enr_tbl is not cleared, rows from earlier attempts are kept and
                        // skipped.
                        if (myDb.GetCount("course_enr_tbl", " WHERE course_enr_id = '" + course_id + "'") == 0) {

                            myDb.execQuery("INSERT INTO course_enr_tbl (id, course_enr_id, course_code, course_desc) VALUES" +
                                    " (" + course_enr_id + ", '" + course_id + "', '" + course_code + "', '" + course_desc + "')");

                            Log.d("RESULT", "INSERT INTO course_enr_tbl (id, course_enr_id, course_code, course_desc) VALUES" +
                                    " (" + course_enr_id + ", '" + course_id + "', '" + course_code + "', '" + course_desc + "')");

                        }

                    }

                } else {

                    success = false;
                    err_message = "Unreachable server. Please try again later.";

                }

                c.disconnect();

            } catch (MalformedURLException e) {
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
        protected void onPostExecute(Void result) {

            // The dialog is dismissed before the result is checked, so a retry after a failure
            // runs with pd already dismissed and its setMessage has nothing visible to update.
            pd.dismiss();

            if (success) {

                // On success the chain goes straight to MainActivity with no SPLASH_TIME_OUT
                // delay, and without the classroom and w_fr checks the other paths apply.
                Intent mainIntent = new Intent(SplashScreen.this, MainActivity.class);
                SplashScreen.this.startActivity(mainIntent);
                finish();

            } else {

                CourseEnrDownload courseEnrDownload = new CourseEnrDownload(context);
                courseEnrDownload.execute();
                
            }

        }

    }

    /**
     * Schema migration run when VersionCheck finds the old TEXT code_quest column. It picks the
     * asset to reload, clears or rebuilds the content tables, reruns the asset SQL and then routes
     * with the usual rule.
     */
    private class Update extends AsyncTask<Void, Void, Void> {

        public Context context;
        public Update(Context context){
            this.context = context;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Void doInBackground(Void... arg0) {

            BufferedReader reader = null;

            String filename = "";
            int savedUserCount = 0;

            String mydev_id = "";

            //check if it is registered as classroom
            if (myDb.GetCount("course_tbl", " WHERE device_id = 'classroomtab'") > 0) {

                // Classroom devices always reload the free asset.
                filename = getString(R.string.free_txtfile);

            }else {
                // course_tbl is read here, before the wipe below, because the user's course code
                // names the asset to load. Reversing these steps would leave the lookup with no
                // rows to find.
                int userCount = myDb.GetCount("user_tbl", " WHERE 1=1");
                if (userCount > 0) {

                    String course_id = myDb.getFieldString("course_id", " 1=1 ", "user_tbl");
                    mydev_id = myDb.getFieldString("COL_DEVICEID", " 1=1 ", "user_tbl");
                    String course_code = myDb.getFieldString("course_code", " course_id = '" + course_id + "'", "course_tbl");

                    Log.d("RESULT ", "FIL1" + course_code);

                    // The asset is named after the course code, for example a course_code of NUR
                    // gives NUR.txt.
                    filename = course_code + ".txt";

                    // A nonzero value tells the code after the reload that a device id was
                    // captured and must be written back.
                    savedUserCount = userCount;

                } else {

                    filename = getString(R.string.free_txtfile);

                }

            }

            //clean tables
            myDb.execQuery("DELETE from course_tbl");
            // user_tbl is not cleared, so the registration, course_id and w_fr checked in
            // onPostExecute survive the migration.
            myDb.execQuery("DELETE from topic_tbl");
            myDb.execQuery("DELETE from subject_tbl");
            // recreate quest_tbl so code_quest becomes INTEGER
            myDb.execQuery("DROP TABLE IF EXISTS quest_tbl");

            // code_quest is declared INTEGER here, so on the next start the TEXT check in
            // VersionCheck fails and Update is not run again.
            myDb.execQuery("CREATE TABLE quest_tbl (id INTEGER PRIMARY KEY, quest_id TEXT, code_quest INTEGER," +
                    " quest_text TEXT, topic_id TEXT, subject_id TEXT, course_id TEXT," +
                    " quest_set TEXT, quest_level TEXT, quest_img TEXT," +
                    " exp TEXT, exp_image TEXT, citation TEXT)");
            // DROP TABLE also removes the table's indexes, so the index is created again on the
            // new table.
            myDb.execQuery("CREATE INDEX quest_tbl_idx ON quest_tbl(id, quest_id, code_quest," +
                    " quest_text, topic_id, subject_id, course_id," +
                    " quest_set)");

            myDb.execQuery("DELETE from quest_ans_tbl");

            //start to insert

            Log.d("RESULT","FILE "+filename);
            try {

                // open the file for reading
                InputStream instream = getAssets().open(filename);

                // prepare the file for reading
                InputStreamReader inputreader = new InputStreamReader(instream,"UTF-8");
                reader = new BufferedReader(inputreader);

                String line = "";
                // read every line of the file into the line-variable, one line at a time
                do {

                    // The asset is replayed with the same line-by-line rule as in Generate, after
                    // the tables above have been emptied.
                    line = reader.readLine();
                    if (line != null) {

                        // each line is a SQL statement
                        myDb.execQuery(line);
                        Log.d("QUERY",line);

                    }

                } while (line != null);

            } catch (IOException e) {
                // missing or unreadable asset: nothing is loaded

            }finally
            {
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    } catch (IOException ignored)
                    {
                    }
                }
            }


            if (savedUserCount > 0) {

                // Loading the asset replaces the course_tbl rows, so the device id read from
                // user_tbl before the wipe is written back onto every course row. This is skipped
                // for classroom devices and when user_tbl is empty, where savedUserCount stays 0.
                myDb.execQuery("UPDATE course_tbl SET device_id='" + mydev_id + "'");

            }

            return null;
        }
        /**
         * The pd dismissed by these runnables is the one VersionCheck showed before starting this
         * task.
         */
        protected void onPostExecute(Void result) {


            // This count is read after the reload, so the classroom marker comes from the freshly
            // loaded course_tbl rows and the restored device_id.
            if (myDb.GetCount("course_tbl", " WHERE device_id = 'classroomtab'") == 0) {

                String reg_val = myDb.selectValueWhere("user_tbl", "w_fr", " 1=1");
                if (reg_val.equals("Y")) {

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            Intent mainIntent = new Intent(SplashScreen.this, LoginActivity.class);
                            SplashScreen.this.startActivity(mainIntent);
                            finish();
                        }
                    }, SPLASH_TIME_OUT);

                }else{

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            Intent mainIntent = new Intent(SplashScreen.this, Capture2Activity.class);
                            SplashScreen.this.startActivity(mainIntent);
                            finish();
                        }
                    }, SPLASH_TIME_OUT);

                }

            } else {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        pd.dismiss();
                        Intent mainIntent = new Intent(SplashScreen.this, MainActivity.class);
                        SplashScreen.this.startActivity(mainIntent);
                        finish();
                    }
                }, SPLASH_TIME_OUT);
            }

        }
    }

    /**
     * Works like Update, but it empties quest_tbl instead of rebuilding it, and it also clears the
     * pb_log and exam history tables before reloading the same choice of asset.
     */
    private class UpdateContent extends AsyncTask<Void, Void, Void> {

        public Context context;
        public UpdateContent(Context context){
            this.context = context;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Void doInBackground(Void... arg0) {

            BufferedReader reader = null;

            String filename = "";
            int savedUserCount = 0;

            String mydev_id = "";

            //check if it is registered as classroom
            if (myDb.GetCount("course_tbl", " WHERE device_id = 'classroomtab'") > 0) {

                filename = getString(R.string.free_txtfile);

            }else {
                int userCount = myDb.GetCount("user_tbl", " WHERE 1=1");
                if (userCount > 0) {

                    String course_id = myDb.getFieldString("course_id", " 1=1 ", "user_tbl");
                    mydev_id = myDb.getFieldString("COL_DEVICEID", " 1=1 ", "user_tbl");
                    // As in Update, the course code is looked up before course_tbl is emptied
                    // below, since the code picks the asset name.
                    String course_code = myDb.getFieldString("course_code", " course_id = '" + course_id + "'", "course_tbl");

                    Log.d("RESULT ", "FIL1 " + course_code);

                    filename = course_code + ".txt";

                    savedUserCount = userCount;

                } else {

                    filename = getString(R.string.free_txtfile);

                }

            }

            //clean tables
            myDb.execQuery("DELETE from course_tbl");
            myDb.execQuery("DELETE from topic_tbl");
            myDb.execQuery("DELETE from subject_tbl");
            // quest_tbl keeps its current schema here. Only its rows are removed.
            myDb.execQuery("DELETE from quest_tbl");
            myDb.execQuery("DELETE from quest_ans_tbl");
            // Clearing the pb_log and exam tables as well removes recorded progress and taken
            // exams along with the content they refer to.
            myDb.execQuery("DELETE from pb_log_h");
            myDb.execQuery("DELETE from pb_log_d");
            myDb.execQuery("DELETE from pb_log_d_quest");
            myDb.execQuery("DELETE from exam_taken_tbl");
            myDb.execQuery("DELETE from exam_taken_quest_tbl");

            //start to insert

            Log.d("RESULT","FILE "+filename);
            try {

                // open the file for reading
                InputStream instream = getAssets().open(filename);

                // prepare the file for reading
                InputStreamReader inputreader = new InputStreamReader(instream,"UTF-8");
                reader = new BufferedReader(inputreader);

                String line = "";
                // read every line of the file into the line-variable, one line at a time
                do {

                    // Same line-by-line replay as in Generate and Update, where each non-null line
                    // is one statement.
                    line = reader.readLine();
                    if (line != null) {

                        // each line is a SQL statement
                        myDb.execQuery(line);
                        Log.d("QUERY",line);

                    }

                } while (line != null);

            } catch (IOException e) {
                // missing or unreadable asset: nothing is loaded

            }finally
            {
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    } catch (IOException ignored)
                    {
                    }
                }
            }


            if (savedUserCount > 0) {

                // Writes the saved device id back onto the freshly loaded course rows; skipped
                // when savedUserCount is 0.
                myDb.execQuery("UPDATE course_tbl SET device_id='" + mydev_id + "'");

            }

            return null;
        }
        protected void onPostExecute(Void result) {


            // Routing follows the same rule as Update. The runnables dismiss pd, so the shared
            // dialog must have been created before this task runs.
            if (myDb.GetCount("course_tbl", " WHERE device_id = 'classroomtab'") == 0) {

                String reg_val = myDb.selectValueWhere("user_tbl", "w_fr", " 1=1");
                if (reg_val.equals("Y")) {

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            Intent mainIntent = new Intent(SplashScreen.this, LoginActivity.class);
                            SplashScreen.this.startActivity(mainIntent);
                            finish();
                        }
                    }, SPLASH_TIME_OUT);

                }else{

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            Intent mainIntent = new Intent(SplashScreen.this, Capture2Activity.class);
                            SplashScreen.this.startActivity(mainIntent);
                            finish();
                        }
                    }, SPLASH_TIME_OUT);

                }

            } else {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        pd.dismiss();
                        Intent mainIntent = new Intent(SplashScreen.this, MainActivity.class);
                        SplashScreen.this.startActivity(mainIntent);
                        finish();
                    }
                }, SPLASH_TIME_OUT);
            }

        }
    }

}
