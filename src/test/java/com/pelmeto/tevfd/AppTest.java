/*
 * Runs the app under Robolectric against an in-process HTTP server that answers every request
 * under /calls-api with the fields status and body, so each test sets the response before it opens
 * a screen. The server's port reaches the app through the tevfd.apiRoot property, which RestClient
 * reads on each get. Helpers open the list and wait for its load, pull to refresh and render a
 * row, and LaunchApp reuses them; they poll with waitFor, idling the main looper between checks.
 */
package com.pelmeto.tevfd;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.onesignal.OneSignal;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.concurrent.Semaphore;

/** The start, the list, its refresh, a leave before the answer, a tap on a row and notification taps, against a calls API on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static final String TWO_CALLS = "{\"status\":\"ok\",\"calls\":["
            + "{\"station\":\"Station 2\",\"filename\":\"Station 2/b.mp3\",\"timestamp\":\"2026-12-02 09:30:00\"},"
            + "{\"station\":\"Station 1\",\"filename\":\"Station 1/a.mp3\",\"timestamp\":\"2026-12-01 08:15:00\"}]}";
    private HttpServer server;
    private volatile int status = 200;
    private volatile String body = TWO_CALLS;
    /**
     * This gates the answer. With one permit, every request passes straight through, because the
     * handler takes the permit and hands it back at once. A test that swaps in a Semaphore with no
     * permits holds every answer until it releases one.
     */
    private volatile Semaphore answer = new Semaphore(1);

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/calls-api", exchange -> {
            answer.acquireUninterruptibly();
            answer.release();
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // This is set before any activity opens, because RestClient.get reads the property each
        // time a client is built.
        System.setProperty("tevfd.apiRoot", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("tevfd.apiRoot");
    }

    /** Opens the launcher activity and waits until its first load has ended. */
    static MainActivity openList() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View progressBar = activity.findViewById(R.id.toolbar_progress_bar);
        // GONE marks the end of the first load whether it succeeded or failed, as the failure test
        // checks.
        waitFor(() -> progressBar.getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Polls every 10 ms for up to 10 s, idling the main looper each time so that anything posted
     * to the main thread runs. On timeout it returns quietly, and the caller's next assertion
     * fails instead.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    static ListView list(MainActivity activity) {
        return ((RecordingsFragment) activity.getFragmentManager().findFragmentById(R.id.recordings)).getListView();
    }

    /** A user's pull on the list; returns once the refreshing state has ended. */
    static SwipeRefreshLayout pull(MainActivity activity) throws InterruptedException {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        // setRefreshing does not call the listener. So the listener the layout holds in its
        // private mListener field is fetched by reflection and called, as a user's pull would call
        // it.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        return swipe;
    }

    static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // Joins station and time with one space, so the first row of TWO_CALLS reads Station 2, a
        // space, then its timestamp.
        return ((TextView) row.findViewById(R.id.stationLabel)).getText() + " "
                + ((TextView) row.findViewById(R.id.timeLabel)).getText();
    }

    @Test
    public void startCreatesTheAppAndOpensTheListUnderItsToolbar() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TEVFDPager);
        MainActivity activity = openList();
        assertNotNull(activity.getSupportActionBar());
        assertSame(activity.findViewById(R.id.swipeRefreshLayout), list(activity).getParent());
    }

    @Test
    public void loadShowsEachCallInTheServersOrder() throws Exception {
        ListView list = list(openList());
        // Station 2 stays first, as the server sent it, even though it would follow Station 1 by
        // name.
        assertEquals(2, list.getCount());
        assertEquals("Station 2 2026-12-02 09:30:00", row(list, 0));
        assertEquals("Station 1 2026-12-01 08:15:00", row(list, 1));
    }

    @Test
    public void failedLoadShowsToastAndHidesProgressBar() throws Exception {
        // A 500 still carries TWO_CALLS as its body, so the status alone must send the load down
        // the failure path.
        status = 500;
        MainActivity activity = openList();
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_progress_bar).getVisibility());
        assertEquals("There was a problem retrieving calls.", ShadowToast.getTextOfLatestToast());
        // The reset means the next toast check can only pass if the pull raised a toast of its
        // own.
        ShadowToast.reset();
        assertFalse(pull(activity).isRefreshing());
        assertEquals("There was a problem retrieving calls.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answerAfterTheUserLeftIsDropped() throws Exception {
        // With no permits, the server holds the answer until the activity below is gone.
        answer = new Semaphore(0);
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        answer.release();
        long deadline = System.currentTimeMillis() + 10000;
        // Waits, without running anything, until the main looper has a task waiting (the released
        // answer's handling) or 10 s pass.
        while (shadowOf(getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // Runs that task against the destroyed activity. The test has no assertion and passes as
        // long as this throws nothing.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void pullReloadsIntoTheSameAdapter() throws Exception {
        // One call, with no status field and a plain t1 timestamp, so the first load shows a
        // single row.
        body = "{\"calls\":[{\"station\":\"Station 1\",\"filename\":\"Station 1/a.mp3\",\"timestamp\":\"t1\"}]}";
        MainActivity activity = openList();
        ListView list = list(activity);
        ListAdapter adapter = list.getAdapter();
        assertEquals(1, adapter.getCount());

        body = TWO_CALLS;
        assertFalse(pull(activity).isRefreshing());
        // The reload fills the adapter already on the list instead of installing a new one.
        assertSame(adapter, list.getAdapter());
        assertEquals(2, adapter.getCount());
        assertEquals("Station 2 2026-12-02 09:30:00", row(list, 0));
    }

    @Test
    public void tapOnRowOpensTheCall() throws Exception {
        MainActivity activity = openList();
        shadowOf(list(activity)).performItemClick(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Station 1", intent.getStringExtra("stationName"));
        assertEquals("2026-12-01 08:15:00", intent.getStringExtra("time"));
        // The url extra is the callResourceUrl string followed by the call's filename unchanged,
        // space included.
        assertEquals(activity.getString(R.string.callResourceUrl) + "Station 1/a.mp3", intent.getStringExtra("url"));
    }

    @Test
    public void notificationTapOpensTheCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Plays the push service's part. The payload's stationName, timestamp and filename become
        // the extras stationName, time and url.
        OneSignal.notificationTapped(new JSONObject().put("stationName", "Station 3")
                .put("timestamp", "2026-12-03 07:00:00").put("filename", "Station 3/c.mp3"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Station 3", intent.getStringExtra("stationName"));
        assertEquals("2026-12-03 07:00:00", intent.getStringExtra("time"));
        assertEquals(app.getString(R.string.callResourceUrl) + "Station 3/c.mp3", intent.getStringExtra("url"));
        // The activity is started from the application rather than from an activity, which needs
        // NEW_TASK. REORDER_TO_FRONT brings an open CallActivity forward instead of stacking
        // another one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, intent.getFlags());

        // A tap with no additional data must start nothing.
        OneSignal.notificationTapped(null);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
