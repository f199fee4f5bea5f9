/*
 * Sends a form POST aimed at an unreachable host through an OkHttpClient with one interceptor,
 * then reads what the MockWebServer received. An arrival there proves the interceptor moved the
 * request. youbo.host names the mock server before each test and is cleared after it. The first
 * test checks that LiveHostInterceptor keeps the path, query and body. The second sets environment
 * 1 and checks that NewHostInterceptor follows youbo.host.1.
 */
package com.zalsaza.video.api;

import static org.junit.Assert.assertEquals;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Both host interceptors move a request to the host that HostConfig's setting names. */
@RunWith(RobolectricTestRunner.class)
public class HostInterceptorTest {
    private final MockWebServer server = new MockWebServer();

    @Before public void start() throws Exception {
        server.start();
        System.setProperty("youbo.host", server.url("/").toString());
    }

    @After public void stop() throws Exception {
        System.clearProperty("youbo.host");
        server.shutdown();
    }

    private RecordedRequest send(Interceptor hostInterceptor) throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(hostInterceptor).build();
        // The .invalid domain never resolves, so the request can arrive only if the interceptor
        // replaced its host.
        Request request = new Request.Builder().url("http://unreachable.invalid/index.php?r=video/list&page=2")
                .post(RequestBody.create("page=2", MediaType.get("application/x-www-form-urlencoded"))).build();
        client.newCall(request).execute().close();
        // takeRequest waits until the server has recorded a request.
        return server.takeRequest();
    }

    @Test public void liveRequestKeepsPathQueryAndBody() throws Exception {
        RecordedRequest r = send(new LiveHostInterceptor());
        assertEquals("/index.php?r=video/list&page=2", r.getPath());
        assertEquals("page=2", r.getBody().readUtf8());
    }

    @Test public void newRequestGoesToTheEnvironmentsHost() throws Exception {
        HostConfig.INSTANCE.setEnvironment(1);
        // youbo.host now names a dead port, so the request reaches the mock server only through
        // youbo.host.1, the setting read for environment 1.
        System.setProperty("youbo.host", "http://unreachable.invalid:1/");
        System.setProperty("youbo.host.1", server.url("/").toString());
        try {
            RecordedRequest r = send(new NewHostInterceptor());
            assertEquals("POST", r.getMethod());
            assertEquals("/index.php?r=video/list&page=2", r.getPath());
        } finally {
            // Cleared even when an assert fails. stop() clears youbo.host itself.
            System.clearProperty("youbo.host.1");
        }
    }
}
