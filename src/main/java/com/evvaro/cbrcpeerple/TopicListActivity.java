/*
 * Shows the topics of one subject as a numbered, clickable list and routes a tap to the next
 * screen. onCreate reads the subject_id extra, then uses course_tbl counts to choose whether to
 * show ads and which drawer menu to use. It then starts Display, which posts display() to the main
 * thread to build the rows from the database. Each row's description view carries the topic id as
 * its view id, and the click handler reads it back. The tap path depends on whether any course row
 * has device_id 'classroomtab' and on the exam_mode in setting_tbl; both are read at tap time, not
 * cached.
 */
package com.evvaro.cbrcpeerple;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.navigation.NavigationView;

import java.net.URLDecoder;

public class TopicListActivity extends AppCompatActivity {

    Context context;
    DatabaseHelper db;
    LinearLayout linear_topic_list, nativeLinear;
    String subject_id, item, course_id, curr_mode, deviceId, coursDesc, expired, exam_mode;
    TextView tv_courseID;
    /**
     * Created in Display.onPreExecute and dismissed in Display.onPostExecute.
     */
    ProgressDialog pd;
    LinearLayout.LayoutParams btnParams;
    Button button;
    FragmentTransaction fragmentTransaction;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mToggle;
    private Toolbar mToolbar;
    NavigationView navigationView;
    private AdView mAdView;
    isNetworkAvailable isNet;
    Boolean isWithNet;
    private InterstitialAd mInterstitialAd;
    /**
     * Kept so onDestroy can release the native ad that was last loaded.
     */
    private NativeAd mNativeAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        context = this;

        // The completion callback does nothing, and the ad requests below are issued without
        // waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        db=new DatabaseHelper(context);
        // Number of course rows tagged 'classroomtab'. Zero hides both ads here, and display()
        // uses the same count to send topic taps through the login screen as quest set B.
        int courseRow = db.GetCount("course_tbl", " WHERE device_id ='classroomtab'");
        isNet     = new isNetworkAvailable(context);
        isWithNet = isNet.networkStatus();


        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        nativeLinear = findViewById(R.id.nativeLinear);
        linear_topic_list = findViewById(R.id.linear_topic_list);


        // Ads are shown only when such a course exists and the network check passed; otherwise
        // both ad containers are hidden.
        if(courseRow > 0){
            if(isWithNet){
                nativeLinear.setVisibility(View.VISIBLE);
                mAdView.loadAd(adRequest);

                AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.native_ad_unit_id))
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {
                                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                                TemplateView template = findViewById(R.id.my_template);
                                template.setStyles(styles);
                                template.setNativeAd(nativeAd);
                                mNativeAd = nativeAd;
                                // If the activity was destroyed before the ad arrived, onDestroy
                                // has already run and will not see this ad, so it is released
                                // here.
                                if(isDestroyed()){
                                    nativeAd.destroy();
                                }
                            }
                        }).withAdListener(new AdListener(){
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                Log.d("RESULT", "Native Ads clicked");
                            }

                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                Log.d("RESULT", "Native Ads is closed");
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                Log.d("RESULT", "Native Ads failed to load" + loadAdError);
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                Log.d("RESULT", "Native Ads successfully loaded");
                            }

                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                                Log.d("RESULT", "Native Ads opened");
                            }
                        }).build();
                AdRequest adRequest2 = new AdRequest.Builder().build();
                adLoader.loadAd(adRequest2);
            }else{
                mAdView.setVisibility(View.GONE);
                nativeLinear.setVisibility(View.GONE);
            }


        }else{
            mAdView.setVisibility(View.GONE);
            nativeLinear.setVisibility(View.GONE);
        }


        // Compared with course_tbl.device_id, which UpdateActivity sets to this same ANDROID_ID
        // after reloading the content.
        deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        mToolbar = findViewById(R.id.nav_action);
        setSupportActionBar(mToolbar);
        mDrawerLayout = findViewById(R.id.drawerLayout);
        mToggle = new ActionBarDrawerToggle(this, mDrawerLayout,R.string.open, R.string.close);
        mDrawerLayout.addDrawerListener(mToggle);
        mToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        navigationView = findViewById(R.id.navigation_view);

        // When no course row belongs to this device, the reduced menu driven by MenuUnactivated is
        // shown; otherwise the full menu driven by Menus is shown. The menu is cleared first, so
        // only one menu resource is ever inflated.
        if(db.GetCount("course_tbl"," WHERE device_id = '"+deviceId+"'") == 0) {
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.menu_unactivated);
            new MenuUnactivated(navigationView, this,mDrawerLayout, this);
        }else{
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.navigation_menu);

            new Menus(navigationView, this,mDrawerLayout, this);
        }


        subject_id  = getIntent().getStringExtra("subject_id");
        // Looked up once here and passed on unchanged with every topic tap.
        course_id = db.getFieldString("course_id"," subject_id = '"+subject_id+"'","subject_tbl");
        // Started last because display() needs db, subject_id and linear_topic_list, which are all
        // set above.
        new Display(context).execute();

    }

    /**
     * Wraps display() in a non-cancelable spinner. doInBackground only posts display() to the main
     * thread through startDisplay. The dismiss in onPostExecute is queued on the same main thread
     * after that post, so the spinner stays up while the rows are built.
     */
    private class Display extends AsyncTask<Void, Void, Void> {

        public Context context;
        public Display(Context c) {
            this.context = c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage("Loading. Please wait .... ");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            startDisplay();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            pd.dismiss();

        }

    }

    /**
     * display() creates and adds views, which must happen on the main thread, so the background
     * thread posts it there instead of calling it directly.
     */
    public void startDisplay(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                display();
            }
        });
    }

    /**
     * Adds a bold subject heading, then one horizontal row per topic that getAllTopics returns for
     * this subject, numbered from 1 in the order returned.
     */
    public void display(){
        final Topic[] topics;
        String subject_desc, filter;
        LinearLayout.LayoutParams linParams,linParams2,btnParams;

        linParams=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // All rows share this one LayoutParams object, so each row gets 10 px of space above and
        // below.
        linParams.setMargins(0, 10, 0, 10);

        subject_desc = db.getFieldString("desc_subject"," subject_id = '"+subject_id+"'","subject_tbl");

        TextView tv = new TextView(context);
        tv.setText(subject_desc);
        tv.setTextColor(getColor(R.color.black));
        tv.setTextSize(20);
        tv.setTypeface(null, Typeface.BOLD);

        linear_topic_list.addView(tv);

        // The number cell is a fixed 80 px wide. The description has zero width and weight 2, and
        // as the only weighted child it takes all the remaining row width.
        linParams2=new LinearLayout.LayoutParams(80,
                LinearLayout.LayoutParams.MATCH_PARENT);
        btnParams=new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT,2f);

        filter = " subject_id = '"+subject_id+"'";
        topics=db.getAllTopics(filter);
        int c=1;
        for (final Topic topic : topics) {
            LinearLayout linLayout = new LinearLayout(context);
            linLayout.setLayoutParams(linParams);
            linLayout.setOrientation(LinearLayout.HORIZONTAL);
            linLayout.setBackgroundResource(R.drawable.list_bg);

            TextView tv_no=new TextView(context);
            // Concatenating with an empty string turns the counter into text, so the first topic
            // shows "1".
            tv_no.setText(c+"");
            tv_no.setTextColor(Color.WHITE);
            tv_no.setBackgroundColor(getColor(R.color.colorPrimaryDark));
            tv_no.setTextSize(20);
            tv_no.setTypeface(null, Typeface.BOLD);
            tv_no.setGravity(Gravity.CENTER);
            tv_no.setLayoutParams(linParams2);
            linLayout.addView(tv_no);

            TextView tv_desc=new TextView(context);
            tv_desc.setClickable(true);
            // The description is decoded as URL-encoded text, so for example "Basic%20Math+1" is
            // shown as "Basic Math 1".
            tv_desc.setText(URLDecoder.decode(topic.getTopic_desc()));
            tv_desc.setTextColor(Color.BLACK);
            tv_desc.setTextSize(20);
            tv_desc.setPadding(10,10,10,10);
            tv_desc.setLayoutParams(btnParams);
            // The topic id doubles as the view id; onClick reads it back through v.getId() as the
            // topic_id extra.
            tv_desc.setId(topic.getId());
            linLayout.addView(tv_desc);

            tv_desc.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String quest_set;
                    Intent intent;

                    // Counted again on each tap: zero 'classroomtab' courses selects set B, and
                    // any other count selects set A.
                    Integer courseRow = db.GetCount("course_tbl"," WHERE device_id = 'classroomtab'");

                    if(courseRow == 0){

                        quest_set      = "B";
                    }else{

                        quest_set      = "A";
                    }



                    // Set A goes straight to a question screen. "Scan Mode" opens learning and
                    // "Practice Mode" opens training. Any other value, including "Assessment
                    // Mode", opens examination.
                    if(quest_set.equals("A")){


                        // The 1=1 filter puts no condition on setting_tbl, so no particular row is
                        // selected.
                        String mode = db.getFieldString("exam_mode"," 1=1","setting_tbl");

                        if(mode.equals("Scan Mode")){
                            intent = new Intent(context,QuestionLearningActivity.class);
                        }else if(mode.equals("Practice Mode")){
                            intent = new Intent(context,QuestionTrainingActivity.class);
                        }else{
                            intent = new Intent(context,QuestionExaminationActivity.class);
                        }

                        intent.putExtra("topic_id",v.getId());
                        intent.putExtra("subject_id",subject_id);
                        intent.putExtra("course_id",course_id);
                        intent.putExtra("quest_set","A");
                        intent.putExtra("get_from","topic_tbl");
                        startActivity(intent);
                        // finish() takes this list off the back stack, so it is rebuilt from
                        // scratch the next time it is opened.
                        finish();

                    }else{


                        String mode = db.getFieldString("exam_mode","1=1","setting_tbl");
                        // Set B opens the login screen and passes the mode for each of the three
                        // known names. An unknown mode replaces the intent with
                        // QuestionDemoActivity, which gets no mode extra but still gets the extras
                        // below.
                        intent = new Intent(context,TopicLoginActivity.class);

                        if(mode.equals("Scan Mode")){
                            intent.putExtra("mode","Scan Mode");
                        }else if(mode.equals("Practice Mode")){
                            intent.putExtra("mode","Practice Mode");
                        }else if(mode.equals("Assessment Mode")){
                            intent.putExtra("mode","Assessment Mode");
                        }else{
                            intent = new Intent(context,QuestionDemoActivity.class);
                        }

                        intent.putExtra("topic_id",v.getId());
                        // Taken from the topic rather than the field; they agree because the
                        // topics were loaded with a subject_id filter.
                        intent.putExtra("subject_id",topic.getSubject_id());
                        intent.putExtra("course_id",course_id);
                        intent.putExtra("quest_set",quest_set);
                        intent.putExtra("get_from","topic_tbl");
                        startActivity(intent);
                        finish();
                    }

                }
            });

            linear_topic_list.addView(linLayout);
            c=c+1;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button by opening or closing the drawer.
        if(mToggle.onOptionsItemSelected(item)){
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Back always leads to MainActivity and closes this screen, rather than returning to
        // whichever screen opened it.
        Intent intent = new Intent(context,MainActivity.class);
        startActivity(intent);
        finish();
    }
}
