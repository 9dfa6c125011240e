/*
 * Tests NetRequest against a local MockWebServer under Robolectric. Each test either queues a
 * response or shuts the server down, sends the request through send, and then checks two things:
 * what the server recorded and which events reached the listeners. send registers one listener for
 * success, failure and complete. That listener appends each event type to the shared events list
 * and keeps the last non-complete event in last. send then drives the paused main looper until
 * complete arrives.
 */
package org.obvazo.network;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetRequestTest {

    private MockWebServer server;
    /**
     * JUnit makes a new test instance per test method, so events and last start empty in every
     * test.
     */
    private final List<String> events = new ArrayList<>();
    private NetRequestEvent last;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void send(NetRequest request) throws InterruptedException {
        for (String type : new String[]{NetRequestEvent.REQUEST_SUCCESS, NetRequestEvent.REQUEST_FAILURE,
                NetRequestEvent.REQUEST_COMPLETE}) {
            request.AddEventListener(type, e -> {
                events.add(((NetRequestEvent) e).GetType());
                if (!NetRequestEvent.REQUEST_COMPLETE.equals(((NetRequestEvent) e).GetType())) {
                    last = (NetRequestEvent) e;
                }
            });
        }
        // Request() returns before any result arrives. The loop waits at most 100 rounds of 50 ms,
        // about five seconds, idling the main looper each round. If complete never comes it just
        // returns, so a timeout shows up as failed assertions below rather than a hang.
        request.Request();
        // Results are posted to the paused main looper.
        for (int i = 0; i < 100 && !events.contains(NetRequestEvent.REQUEST_COMPLETE); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void getSendsParamsInQueryAndDispatchesBody() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        NetRequest request = new NetRequest(server.url("/feeds").toString());
        request.addParam("uid", "7");
        request.addParam("name", "a b");
        send(request);

        RecordedRequest recorded = server.takeRequest();
        assertEquals("GET", recorded.getMethod());
        assertEquals("7", recorded.getRequestUrl().queryParameter("uid"));
        assertEquals("a b", recorded.getRequestUrl().queryParameter("name"));
        // Two events means success followed by complete. Complete never replaces last, so
        // last.result still holds the response body.
        assertEquals(2, events.size());
        assertEquals(NetRequestEvent.REQUEST_SUCCESS, events.get(0));
        assertEquals("{\"code\":0}", last.result);
    }

    @Test
    public void postSendsFormBody() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        NetRequest request = new NetRequest(server.url("/login").toString());
        request.setMethod(NetRequest.Method.POST);
        request.addParam("tel", "123");
        send(request);

        RecordedRequest recorded = server.takeRequest();
        assertEquals("POST", recorded.getMethod());
        // Checked with startsWith because the header may carry a charset after the media type.
        assertTrue(recorded.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        assertEquals("tel=123", recorded.getBody().readUtf8());
        assertEquals("ok", last.result);
    }

    @Test
    public void unreachableServerDispatchesFailureThenComplete() throws Exception {
        String url = server.url("/x").toString();
        // The URL is taken before shutdown, so it names a port that nothing listens on any more,
        // and the connection fails.
        server.shutdown();
        send(new NetRequest(url));

        assertEquals(2, events.size());
        assertEquals(NetRequestEvent.REQUEST_FAILURE, events.get(0));
        assertEquals(NetRequestEvent.REQUEST_COMPLETE, events.get(1));
        // Here last is the failure event, which carries the exception in ex.
        assertNotNull(last.ex);
    }
}
