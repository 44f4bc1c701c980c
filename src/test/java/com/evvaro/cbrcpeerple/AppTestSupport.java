package com.evvaro.cbrcpeerple;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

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

    private static NetworkInfo network(int type, String name, NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, state);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** Gives the device its ANDROID_ID and a connected Wi-Fi network named as a phone names it. */
    static String setUpDevice(Context context) {
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-1");
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.CONNECTED);
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.clearAllNetworks();
        cm.addNetwork(ShadowNetwork.newInstance(1), wifi);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.State.DISCONNECTED));
        cm.setActiveNetworkInfo(wifi);
        return "device-1";
    }

    /**
     * What an activation writes (a validating server's SQL, then Setup): the enrolled course for this
     * device and its student, valid until dateTo. Activation itself stays refused by the stand-in.
     */
    static DatabaseHelper seedStudent(Context context, String dateTo) throws IOException {
        loadAsset(context, "eng_oic_100_2.txt");
        DatabaseHelper db = new DatabaseHelper(context);
        db.execQuery("UPDATE course_tbl SET device_id = 'device-1'");
        db.execQuery("INSERT INTO course_enr_tbl (id, course_enr_id, course_code, course_desc) VALUES (1, '3', 'eng_oic_100_2', 'Engineering Review')");
        db.execQuery("INSERT INTO cbrc_branch (id, cbrc_branch_id, name_branch) VALUES (1, '11', 'Manila Branch')");
        db.execQuery("INSERT INTO user_tbl (id, COL_DEVICEID, COL_DATE_REG, COL_DATE_FROM, COL_DATE_TO, COL_EXPIRED, w_fr, for_dl, enr_id,"
                + " enr_no, stud_no, lname, fname, mname, course_id, cbrc_branch_id, photo_file) VALUES (1, 'device-1', '2026-01-01',"
                + " '2026-01-01', '" + dateTo + "', 'N', 'Y', 'N', '1001', 'E-1001', 'S-77', 'Cruz', 'Ana', 'Lopez', '3', '11', 'ana.jpg')");
        return db;
    }

    static EnrolmentServer startServer(Context context) throws Exception {
        return new EnrolmentServer(URI.create(context.getString(R.string.url)).getPort());
    }

    /** A test's own server on the port of R.string.url, answering each request's query with answer (null: 404). */
    static HttpServer serve(Context context, Function<String, String> answer) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                URI.create(context.getString(R.string.url)).getPort()), 0);
        server.createContext("/", exchange -> {
            String body = answer.apply(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery());
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Takes the device off every network. */
    static void offline(Context context) {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.clearAllNetworks();
        cm.setActiveNetworkInfo(null);
    }

    /** Idles the main looper, letting background tasks run and delayed posts come due, until the condition holds (or 20 s pass). */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Delayed posts (the splash screen's 1 s) come due as the clock moves on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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
