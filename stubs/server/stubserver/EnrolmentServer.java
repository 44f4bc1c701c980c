// Stand-in for the enrolment server (enroll_app.php, enroll_activate.php) that R.string.url names, which
// cannot be had here. It serves on this machine only, answering from enrolment-data.json beside it (the
// current version, review courses, branches and enrolment courses) and from the enrolments it records.
// The licence calls always refuse: nothing is ever validated, activated or extended by it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EnrolmentServer {

    /** ActivateAppActivity's refusal text, the answer to every extension. */
    public static final String REFUSAL = "Sorry! No record found. Please ensure your activation code is correct or contact your administration regarding this matter.";

    final JSONObject data;
    final HttpServer server;
    /** Path and query of every request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** device_id to enr_id of the enrolments received. */
    public final Map<String, String> enrolments = new HashMap<>();

    public EnrolmentServer(int port) throws IOException, JSONException {
        try (InputStream in = EnrolmentServer.class.getResourceAsStream("enrolment-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(key, URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** The rows of a data section whose review_course_id is the one asked for. */
    JSONArray forReviewCourse(String section, String reviewCourseId) throws JSONException {
        JSONArray rows = data.getJSONArray(section);
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.optString("review_course_id", row.optString("id")).equals(reviewCourseId)) {
                out.put(row);
            }
        }
        return out;
    }

    String answer(String path, Map<String, String> p) throws JSONException {
        String type = p.getOrDefault("type", "");
        String device = p.getOrDefault("device_id", "");
        if (path.endsWith("/enroll_app.php")) {
            switch (type) {
                case "check-version":
                    return forReviewCourse("version", p.get("review_course_id")).toString();
                case "check":
                    boolean enrolled = enrolments.containsKey(device);
                    return new JSONArray().put(new JSONObject().put("success", true)
                            .put("message", enrolled ? "This device is enrolled." : "This device is not enrolled.")).toString();
                case "enroll":
                    String enrId;
                    synchronized (enrolments) {
                        enrId = String.valueOf(1000 + enrolments.size() + 1);
                        enrolments.put(device, enrId);
                    }
                    return new JSONArray().put(new JSONObject().put("success", true).put("enr_id", enrId)).toString();
                default:
                    return null;
            }
        }
        if (path.endsWith("/enroll_activate.php")) {
            switch (type) {
                case "review_course2":
                    return forReviewCourse("review_course", p.get("review_course_id")).toString();
                case "cbrc_branch2":
                    return data.getJSONArray("cbrc_branch").toString();
                case "course2":
                    return forReviewCourse("course", p.get("review_course_id")).toString();
                case "activate":
                    return "Invalid activation code.";
                case "extend":
                    return REFUSAL;
                case "auto-activate2":
                    return new JSONArray().put(new JSONObject().put("result", "Not yet activated")).toString();
                case "after-setup":
                    return "OK";
                default:
                    return null;
            }
        }
        return null;
    }

    void handle(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getRawQuery());
        String body;
        try {
            body = answer(exchange.getRequestURI().getPath(), query(exchange));
        } catch (JSONException e) {
            body = null;
        }
        byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
