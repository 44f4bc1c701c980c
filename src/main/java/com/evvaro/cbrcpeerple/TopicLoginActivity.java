/*
 * Runs the face-recognition login that comes before a topic. It activates and initializes the FSDK
 * library, gets camera permission, then stacks a camera Preview and a ProcessImageAndDrawResults
 * overlay that share one FSDK tracker. The tracker's memory is loaded from a file in the app data
 * directory when the camera opens and is saved back on every pause. onStop frees the tracker and
 * views and onStart rebuilds them. Pause and resume gate frame processing through the overlay's
 * mStopping and mStopped flags.
 */
package com.evvaro.cbrcpeerple;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.luxand.FSDK;

public class TopicLoginActivity extends AppCompatActivity {

    FrameLayout camera_preview;
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 1;
    /**
     * Set when activation fails; no camera is set up then, and onResume skips resuming frames.
     */
    private boolean mIsFailed = false;
    private Preview mPreview;
    private ProcessImageAndDrawResults mDraw;
    private int rotation;
    public static float sDensity = 1.0f;
    /**
     * File name in the app data directory that holds the tracker memory; openCamera and onPause
     * both build the same path from it.
     */
    static final String database = "Memory70.dat";
    private boolean wasStopped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_login);

        // Activation must succeed before Initialize or any tracker call; on failure nothing else
        // is set up.
        if(FSDK.ActivateLibrary("YOUR_LUXAND_LICENSE_KEY") != FSDK.FSDKE_OK)
        {

            mIsFailed = true;
        }
        else
        {
            FSDK.Initialize();
            camera_preview = findViewById(R.id.camera_preview);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            checkCameraPermissionsAndOpenCamera();


        }
    }


    /**
     * Opens the camera at once when permission is already held; otherwise it requests permission,
     * and onRequestPermissionsResult opens the camera once it is granted. After an earlier denial
     * only the camera is requested again. Otherwise both storage permissions are asked for too,
     * with the camera first in the array.
     */
    private void checkCameraPermissionsAndOpenCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Runnable Continue = new Runnable() {
                    @Override
                    public void run() {
                        // Request permission again
                        ActivityCompat.requestPermissions(TopicLoginActivity.this,new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
                    }
                };
                Continue.run();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_PERMISSION_REQUEST_CODE);
            }
        } else {

            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults[0] is the camera in both request forms; storage results are not checked,
        // and an empty result array leaves the camera closed.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    private void openCamera() {

        String type = getIntent().getStringExtra("mode");
        String quest_set   = getIntent().getStringExtra("quest_set");
        String course_code = getIntent().getStringExtra("course_id");
        String subject_id  = getIntent().getStringExtra("subject_id");
        // Missing int extras default to 0. TopicListActivity passes topic_id but neither
        // exam_taken_tbl_id nor subject_handout_id, so those two are 0 when this screen is opened
        // from there.
        Integer topic_id   = getIntent().getIntExtra("topic_id",0);
        Integer exam_taken_tbl_id   = getIntent().getIntExtra("exam_taken_tbl_id",0);
        Integer subject_handout_id   = getIntent().getIntExtra("subject_handout_id",0);
        String isFromHandouts   = getIntent().getStringExtra("get_from");

        mDraw = new ProcessImageAndDrawResults(this,loginType(),"",course_code, topic_id, quest_set, type, exam_taken_tbl_id, subject_handout_id, subject_id, isFromHandouts);
        mPreview = new Preview(this, mDraw);

        // The tracker is created here and shared through mDraw; FreeTracker in onStop releases it.
        mDraw.mTracker = new FSDK.HTracker();


        String templatePath = this.getApplicationInfo().dataDir +"/"+database;

        // Any load failure, such as no saved file yet, falls back to a new empty tracker.
        if (FSDK.LoadTrackerMemoryFromFile(mDraw.mTracker, templatePath) != FSDK.FSDKE_OK)
        {
            FSDK.CreateTracker(mDraw.mTracker);
        }

        // Applied in both cases, so loaded memory runs under the same settings as a new tracker.
        resetTrackerParameters();

        camera_preview.addView(mPreview);
        // Added after the preview, so the overlay is drawn on top of the camera image.
        camera_preview.addView(mDraw);

    }

    /** "N" logs a student in; registration ("Y") is Capture2Activity's. */
    protected String loginType() {
        return "N";
    }

    private void resetTrackerParameters()
    {
        int[] errpos = new int[1];

        // All settings go in one call as a semicolon-separated list of name=value pairs.
        String parameters = "ContinuousVideoFeed=true;" +
                "FacialFeatureJitterSuppression=0;" +
                "RecognitionPrecision=1;" +
                "Threshold=0.996;" +
                "Threshold2=0.9995;" +
                "ThresholdFeed=0.97;" +
                "MemoryLimit=2000;" +
                "HandleArbitraryRotations=false;" +
                "DetermineFaceRotationAngle=false;" +
                "InternalResizeWidth=70;" +
                "FaceDetectionThreshold=3;";



        FSDK.SetTrackerMultipleParameters(mDraw.mTracker, parameters, errpos);
        if (errpos[0] != 0)
        {

        }
    }

    @Override
    protected void onStop() {
        if (mDraw != null || mPreview != null){
            mPreview.setVisibility(View.GONE);
            mPreview.releaseCallbacks();
            // onPause has saved the tracker memory; onStart opens a new camera view and tracker.
            camera_preview.removeAllViews();
            FSDK.FreeTracker(mDraw.mTracker);
            mPreview = null;
            mDraw = null;
            wasStopped = true;
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the first start onCreate opens the camera; only a start that follows a teardown in
        // onStop opens it again here.
        if (wasStopped && mDraw == null)
        {
            checkCameraPermissionsAndOpenCamera();
            wasStopped = false;
        }

    }
    @Override
    public void onPause() {

        super.onPause();
        if (mDraw != null)
        {
            // Frames are paused first, so the overlay is not processing while the tracker memory
            // is being written.
            pauseProcessingFrames();

            String templatePath = this.getApplicationInfo().dataDir + "/" + database;
            FSDK.SaveTrackerMemoryToFile(mDraw.mTracker, templatePath);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if( mIsFailed )
            return;
        resumeProcessingFrames();
    }

    /**
     * Sets mStopping and polls mStopped every 10 ms, up to 100 times, so it waits about one second
     * at most and returns early once the overlay reports that it has stopped.
     */
    private void pauseProcessingFrames()
    {
        if( mDraw != null )
        {
            mDraw.mStopping = 1;
            // waiting is limited, because mStopped may never become non-zero if no new frames arrive
            for( int i = 0; i < 100; ++i )
            {
                if( mDraw.mStopped != 0 )
                    break;
                try
                {
                    Thread.sleep( 10 );
                }
                catch (Exception ex)
                {
                }
            }
        }
    }

    private void resumeProcessingFrames()
    {
        if( mDraw != null )
        {
            // Both flags are cleared, so the overlay starts processing frames again.
            mDraw.mStopped = 0;
            mDraw.mStopping = 0;
        }
    }
}
