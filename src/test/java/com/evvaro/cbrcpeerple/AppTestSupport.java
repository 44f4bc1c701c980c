package com.evvaro.cbrcpeerple;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.EnrolmentServer;

/** What the tests share: loading an asset as the app does, idling the main looper, reading screens. */
final class AppTestSupport {

    private AppTestSupport() {
    }

    static void loadAsset(Context context, String name) throws IOException {
        DatabaseHelper db = new DatabaseHelper(context);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(name), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                db.execQuery(line);
            }
        }
    }

    /** Gives the device its ANDROID_ID, as a phone has one. */
    static String setUpDevice(Context context) {
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-1");
        return "device-1";
    }

    static EnrolmentServer startServer(Context context) throws Exception {
        return new EnrolmentServer(URI.create(context.getString(R.string.url)).getPort());
    }

    /** Idles the main looper, letting background tasks run, until the condition holds (or 20 s pass). */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The next screen the activity starts, waiting for it as the app runs. */
    static Intent nextScreen(Activity activity) {
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            next[0] = shadowOf(activity).getNextStartedActivity();
            // A permission request is the system's screen, not the app's.
            return next[0] != null && next[0].getComponent() != null;
        });
        return next[0];
    }

    /** Opens the screen an intent names, as the system would. */
    static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return org.robolectric.Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Every visible text under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The visible view showing exactly this text. */
    static TextView withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.getVisibility() == View.VISIBLE) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
