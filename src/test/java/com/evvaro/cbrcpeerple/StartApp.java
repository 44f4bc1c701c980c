/*
 * Walks the app from SplashScreen through at most ten screens against the EnrolmentServer,
 * following each intent nextScreen gives and opening it with open. For each screen, show prints
 * its texts and those of any dialog still showing, then renders the decor view into a PNG. NATIVE
 * graphics mode is what lets Bitmap and Canvas draw real pixels under Robolectric. The server is
 * stopped in finally, so a screen that throws still frees it.
 */
package com.evvaro.cbrcpeerple;

import static com.evvaro.cbrcpeerple.AppTestSupport.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.EnrolmentServer;

/**
 * The app's start here (README): the server stand-in comes up, SplashScreen launches under
 * Robolectric, and each screen it reaches is opened in turn, written to target/screens as a PNG
 * and its visible text printed. Not one of the tests: run it by name (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // This first SplashScreen is never created; it serves only as the Context for setUpDevice
        // and startServer, which must run before the walked activity is built.
        Activity activity = Robolectric.buildActivity(SplashScreen.class).get();
        setUpDevice(activity);
        EnrolmentServer server = startServer(activity);
        File dir = new File("target/screens");
        dir.mkdirs();
        try {
            activity = Robolectric.buildActivity(SplashScreen.class).setup().get();
            // Ten is a cap: the loop ends sooner when nextScreen gives null.
            for (int n = 1; n <= 10; n++) {
                Intent next = nextScreen(activity);
                // show runs before the null check, so the last screen, the one with no next
                // intent, is still printed and saved.
                show(n, activity, new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"));
                if (next == null) {
                    break;
                }
                activity = open(next);
            }
        } finally {
            server.stop();
        }
    }

    private static void show(int n, Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + n + ": " + activity.getClass().getSimpleName() + " (" + png + ")");
        System.out.println(String.join("\n", texts(root)));
        // The latest dialog may belong to an earlier screen, so it is printed only while it is
        // still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog: " + String.join(" | ", texts(dialog.getWindow().getDecorView())));
        }
        // Measuring with EXACTLY specs and laying out at 0,0 gives the view tree the bitmap's size
        // before draw, so every PNG is a 480 x 800 frame.
        int width = 480, height = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
