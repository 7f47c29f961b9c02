package com.selvalin.junhaisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selvalin.junhaisdk.oauth.JHUser;
import com.selvalin.junhaisdk.server.SdkServer;
import com.selvalin.junhaisdk.statistics.JHStatistics;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * One stand-in SDK server for the whole run (JHUser's and Pay's URLs are read once), a host
 * activity with the SDK started, and waiting on the main looper for the server's answers.
 */
public final class SdkTestSupport {
    /**
     * One server serves the whole run, because JHUser's and Pay's URLs are read only once. A
     * second server on a new port would never be reached.
     */
    private static SdkServer server;
    private static ActivityController<?> lastStarted;

    /**
     * Starts the server on a free port (0) the first time and points both URL properties at it.
     * Later calls return the same server. The method is synchronized so two first calls cannot
     * start two servers.
     */
    public static synchronized SdkServer server() throws IOException {
        if (server == null) {
            server = new SdkServer(true);
            server.start(0);
            // These properties must be set before JHUser or Pay first reads them. That is why
            // host() calls server() before starting the SDK.
            System.setProperty("oauth_server", "http://127.0.0.1:" + server.port());
            System.setProperty("pay_server", "http://127.0.0.1:" + server.port());
        }
        return server;
    }

    public interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps while the server's address answers every request with a text error page. */
    public static void withErrorPage(Steps steps) throws Exception {
        // The error page has to bind the very port the SDK already uses, so the real server is
        // stopped first to free it.
        int port = server().port();
        server.stop();
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        page.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] body = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(502, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        try {
            steps.run();
        } finally {
            page.stop(0);
            server.start(port);
        }
    }

    /** A started activity as the game's, with the SDK started on it. */
    public static Activity host() throws IOException {
        server();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JHStatistics.init(host);
        return host;
    }

    /**
     * Starts the activity that the host was last asked to start, once the one started before it is
     * closed, as the user would have left it.
     */
    public static <T extends Activity> T startNext(Activity host, Class<T> type) {
        // The previous activity is driven through pause, stop and destroy only if it is still
        // alive, for example when it has not already finished itself.
        if (lastStarted != null && !lastStarted.get().isDestroyed()) {
            lastStarted.pause().stop().destroy();
        }
        // Takes the intent off the host's queue, so each start request is used once.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        lastStarted = controller;
        idle();
        return controller.get();
    }

    /** Recreates the activity last started, as a rotation does, and returns the new one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreateLast() {
        // Only valid after startNext has run at least once; lastStarted is null before that.
        lastStarted.recreate();
        idle();
        return (T) lastStarted.get();
    }

    /** Types the text into the activity's editor. */
    public static void type(Activity a, int editorId, String text) {
        ((EditText) a.findViewById(editorId)).setText(text);
    }

    /** Signs the account up through JHUser and checks that the server took it. */
    public static void register(String name, String password, int type) throws InterruptedException {
        AtomicReference<JSONObject> done = new AtomicReference<>();
        JHUser.signUpInBackground(name, password, type, "", (e, d) -> done.set(d));
        waitUntil(() -> done.get() != null);
        assertEquals(1, done.get().optInt("ret"));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 20 seconds, draining the main looper every 20 ms so callbacks posted from
     * background threads get to run. The last idle and assert fail the test with "timed out" if
     * the condition never held.
     */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The texts of the TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        // Depth-first: a group's children are read in index order, and a TextView's own text is
        // taken without looking further down.
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
