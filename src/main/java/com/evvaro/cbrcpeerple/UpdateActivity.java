/*
 * Rebuilds the review content from a bundled asset, then returns to MainActivity. onCreate reads
 * the ANDROID_ID and starts Generate. Generate empties six tables, runs the asset as SQL one line
 * at a time, and writes this device id into every course_tbl row. TopicListActivity compares that
 * id to choose the full menu. A non-cancelable spinner covers the whole run.
 */
package com.evvaro.cbrcpeerple;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class UpdateActivity extends AppCompatActivity {

    DatabaseHelper myDb;
    Context context;
    String device_id = "";
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        myDb = new DatabaseHelper(this);
        device_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        context = this;

        new Generate(context).execute();

    }

    private class Generate extends AsyncTask<Void, Void, Void> {

        public Context context;
        public Generate(Context c) {
            this.context = c;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(UpdateActivity.this);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage("RELOADING review materials. This may take a few minutes. Please wait .... ");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The tables are emptied first, so imported rows do not add to old ones; exam history
            // is cleared as well.
            myDb.execQuery("DELETE FROM course_tbl");
            myDb.execQuery("DELETE FROM topic_tbl");
            myDb.execQuery("DELETE FROM quest_tbl");
            myDb.execQuery("DELETE FROM quest_ans_tbl");
            myDb.execQuery("DELETE FROM exam_taken_tbl");
            myDb.execQuery("DELETE FROM exam_taken_quest_tbl");

            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(getAssets().open("eng_oic_100_2.txt"), "UTF-8"));

                String line;
                // Each line runs as one complete SQL statement, so a statement split across lines
                // would run in pieces.
                while ((line = br.readLine()) != null) {
                    myDb.execQuery(line);
                    Log.d("RESULT", line);
                }
            } catch (IOException e) {

            }finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                    }
                }
            }

            // Runs after the import so it covers the imported courses; if the asset could not be
            // read, course_tbl is empty and no rows change.
            myDb.execQuery("UPDATE course_tbl SET device_id = '"+device_id+"'");

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            pd.dismiss();
            // MainActivity is opened and this screen finished before the confirmation toast is
            // shown.
            Intent intent = new Intent(UpdateActivity.this,MainActivity.class);
            startActivity(intent);
            finish();
            Toast.makeText(UpdateActivity.this, "CONGRATULATIONS! Your application has been updated.", Toast.LENGTH_LONG).show();
        }

    }


}
