/*
 * Turns preview frames into face boxes and acts on recognised faces. processFrame feeds each grey
 * image to mTracker and keeps the boxes, names and tracker ids in faces, names and faceIds. It
 * then invalidates so that onDraw paints them, and onTouchEvent later maps a tap back to one of
 * those boxes. The done flag is set by the first login match or registration tap; it stops further
 * frames and taps, so the next screen opens once. Frames are skipped while mTracker is null.
 */
package com.evvaro.cbrcpeerple;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.luxand.FSDK;

/**
 * Drawn over the camera preview. Each frame goes to the face tracker; every face gets a box with
 * its name. In login mode ("N") the registered student's face opens the screen of the mode, or
 * MainActivity when there is none. In registration mode ("Y") a tap on a face gives it the
 * student's name, saves the tracker memory and marks the facial features as saved.
 */
public class ProcessImageAndDrawResults extends View {

    /**
     * Null until its owner assigns it; processFrame does nothing while it is null.
     */
    public FSDK.HTracker mTracker;
    /**
     * Stop handshake: setting mStopping to 1 makes the next frame set mStopped to 1 and return, so
     * a caller can tell that frame handling has halted.
     */
    public int mStopping = 0;
    public int mStopped = 0;

    final String reg, label, course_id, quest_set, mode, subject_id, get_from;
    final Integer topic_id, exam_taken_tbl_id, subject_handout_id;
    final DatabaseHelper myDb;
    final Paint paint = new Paint();
    Rect[] faces = new Rect[0];
    String[] names = new String[0];
    long[] faceIds = new long[0];
    /**
     * Start at 1 so that the scale factors in onDraw and onTouchEvent never divide by zero before
     * the first frame.
     */
    int frameWidth = 1, frameHeight = 1;
    boolean done = false;

    /** label is passed on unread ("" from TopicLoginActivity). */
    public ProcessImageAndDrawResults(Context context, String reg, String label, String course_id, Integer topic_id, String quest_set,
                                      String mode, Integer exam_taken_tbl_id, Integer subject_handout_id, String subject_id, String get_from) {
        super(context);
        this.reg = reg;
        this.label = label;
        this.course_id = course_id;
        this.topic_id = topic_id;
        this.quest_set = quest_set;
        this.mode = mode;
        this.exam_taken_tbl_id = exam_taken_tbl_id;
        this.subject_handout_id = subject_handout_id;
        this.subject_id = subject_id;
        this.get_from = get_from;
        myDb = new DatabaseHelper(context);
        paint.setTextSize(40);
    }

    /**
     * The first user_tbl row's fname and lname joined by one space; blank columns give "" after
     * trim, which never counts as a match.
     */
    String studentName() {
        return (myDb.selectValueWhere("user_tbl", "fname", " 1=1") + " " + myDb.selectValueWhere("user_tbl", "lname", " 1=1")).trim();
    }

    /** One camera frame (NV21: its first width x height bytes are the grey image). */
    public void processFrame(byte[] data, int width, int height) {
        if (mStopping == 1) {
            mStopped = 1;
            return;
        }
        if (mTracker == null || done) {
            return;
        }
        FSDK.HImage image = new FSDK.HImage();
        // Only the luminance plane is read: the stride equals width and the format is 8-bit
        // grayscale. A failed load skips the frame.
        if (FSDK.LoadImageFromBuffer(image, data, width, height, width, FSDK.FSDK_IMAGE_GRAYSCALE_8BIT) != FSDK.FSDKE_OK) {
            return;
        }
        long[] count = new long[1];
        // Room for 16 tracked ids; count says how many are filled.
        long[] ids = new long[16];
        FSDK.FeedFrame(mTracker, 0, image, count, ids);
        faces = new Rect[(int) count[0]];
        names = new String[(int) count[0]];
        faceIds = ids;
        for (int i = 0; i < count[0]; i++) {
            FSDK.TFacePosition pos = new FSDK.TFacePosition();
            FSDK.GetTrackerFacePosition(mTracker, 0, ids[i], pos, image);
            // A square of side w centred on the face: xc 100, yc 80 and w 40 give the rectangle
            // from 80,60 to 120,100.
            faces[i] = new Rect(pos.xc - pos.w / 2, pos.yc - pos.w / 2, pos.xc + pos.w / 2, pos.yc + pos.w / 2);
            String[] name = new String[1];
            // The name the tracker holds for this id, empty until one is assigned.
            FSDK.GetAllNames(mTracker, ids[i], name, 1024);
            names[i] = name[0];
        }
        FSDK.FreeImage(image);
        frameWidth = width;
        frameHeight = height;
        // Requests a redraw with the new boxes; onDraw runs later on the UI thread.
        invalidate();

        // Login matches by name only: any face whose stored name equals the student's name opens
        // the next screen.
        if (reg.equals("N")) {
            String student = studentName();
            for (String name : names) {
                if (!student.isEmpty() && student.equals(name)) {
                    openScreen();
                    return;
                }
            }
        }
    }

    private void openScreen() {
        // Set first so that later frames, which keep arriving until the camera stops, cannot open
        // a second screen.
        done = true;
        Class<?> screen;
        // mode carries the exam mode text; any other value, null included, leads to MainActivity.
        if ("Scan Mode".equals(mode)) {
            screen = QuestionLearningActivity.class;
        } else if ("Practice Mode".equals(mode)) {
            screen = QuestionTrainingActivity.class;
        } else if ("Assessment Mode".equals(mode)) {
            screen = QuestionExaminationActivity.class;
        } else {
            screen = MainActivity.class;
        }
        Intent intent = new Intent(getContext(), screen);
        // The topic and question context is passed on unchanged for the question screens.
        intent.putExtra("topic_id", topic_id);
        intent.putExtra("subject_id", subject_id);
        intent.putExtra("course_id", course_id);
        intent.putExtra("quest_set", quest_set);
        intent.putExtra("get_from", get_from);
        intent.putExtra("exam_taken_tbl_id", exam_taken_tbl_id);
        intent.putExtra("subject_handout_id", subject_handout_id);
        getContext().startActivity(intent);
        ((Activity) getContext()).finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger-up in registration mode, before anything was saved, is handled; every
        // other event is consumed with no effect.
        if (!reg.equals("Y") || done || event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        // Maps view coordinates to frame coordinates: on a 1080-pixel-wide view over a
        // 640-pixel-wide frame, x 540 becomes 320.
        int x = (int) (event.getX() * frameWidth / Math.max(getWidth(), 1));
        int y = (int) (event.getY() * frameHeight / Math.max(getHeight(), 1));
        for (int i = 0; i < faces.length; i++) {
            if (faces[i].contains(x, y)) {
                done = true;
                // Gives the tapped face the student's name, then writes the tracker memory to a
                // file in the app's data directory.
                FSDK.SetName(mTracker, 0, faceIds[i], studentName());
                FSDK.SaveTrackerMemoryToFile(mTracker, getContext().getApplicationInfo().dataDir + "/" + TopicLoginActivity.database);
                // Marks the facial features as registered on every user_tbl row.
                myDb.execQuery("UPDATE user_tbl SET w_fr = 'Y'");
                getContext().startActivity(new Intent(getContext(), MainActivity.class));
                ((Activity) getContext()).finish();
                break;
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Scales from frame size to view size, the inverse of the mapping in onTouchEvent.
        float sx = (float) getWidth() / frameWidth, sy = (float) getHeight() / frameHeight;
        for (int i = 0; i < faces.length; i++) {
            Rect f = faces[i];
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5);
            canvas.drawRect(f.left * sx, f.top * sy, f.right * sx, f.bottom * sy, paint);
            paint.setStyle(Paint.Style.FILL);
            // The text sits 45 pixels below the box; a face with no name reads "Tap to save" when
            // registering and "Unknown" when logging in.
            canvas.drawText(names[i].isEmpty() ? (reg.equals("Y") ? "Tap to save" : "Unknown") : names[i], f.left * sx, f.bottom * sy + 45, paint);
        }
    }
}
