/*
 * Checks how normalSubOf routes one answer from a MockWebServer through the app's Retrofit setup.
 * Code 1001 reaches the success callback. Code 4040 toasts its message, posts that message on the
 * event named "4040", and reaches the error callback. A dropped connection reaches the error
 * callback with null. Each test queues one response, then call() subscribes and drains the main
 * looper before the asserts run.
 */
package a.tlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import a.tlib.utils.retrofit.ResWrapper;
import a.tlib.utils.retrofit.RetrofitService;
import a.tlib.utils.retrofit.RxExtKt;
import android.os.Looper;
import com.jeremyliao.liveeventbus.LiveEventBus;
import io.reactivex.Single;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import retrofit2.http.GET;

/** normalSub routes a server answer by its code, through the real Retrofit stack. */
@RunWith(RobolectricTestRunner.class)
public class NormalSubTest {
    interface Api {
        @GET("index.php?r=t")
        Single<ResWrapper<String>> get();
    }

    private final MockWebServer server = new MockWebServer();
    private final List<String> calls = new ArrayList<>();
    private Api api;

    @Before
    public void setUp() throws Exception {
        server.start();
        HttpUrl host = server.url("/");
        // This interceptor, handed to createRetrofitApi, changes only the host and port. The
        // request therefore reaches the mock server with the path and query that @GET built.
        Interceptor toServer = chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().host(host.host()).port(host.port()).build()).build());
        api = RetrofitService.INSTANCE.createRetrofitApi(Api.class, toServer);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void call() {
        // The callbacks append to calls in order, so a test can assert both which callback ran and
        // that the third one ran after it.
        RxExtKt.normalSubOf(api.get(),
                r -> { calls.add("succ " + r.getData()); return Unit.INSTANCE; },
                r -> { calls.add("error " + (r == null ? null : r.getCode())); return Unit.INSTANCE; },
                () -> { calls.add("finnal"); return Unit.INSTANCE; },
                null, null, null, true);
        // Running all work queued on the main looper lets the callbacks posted there finish before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void code1001GoesToOnSucc() {
        server.enqueue(new MockResponse().setBody("{\"code\":1001,\"message\":\"ok\",\"data\":\"x\"}"));
        call();
        // "succ x" shows that data was read from the JSON body. The null toast shows that success
        // stays silent.
        assertEquals(List.of("succ x", "finnal"), calls);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherCodeToastsMessageAndGoesToError() {
        List<Object> needLogin = new ArrayList<>();
        // observeForever collects what is posted on the event named after the code, without
        // needing a lifecycle owner.
        LiveEventBus.get("4040").observeForever(needLogin::add);
        server.enqueue(new MockResponse().setBody("{\"code\":4040,\"message\":\"请先登录\"}"));
        call();
        assertEquals(List.of("error 4040", "finnal"), calls);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The posted value is the server's message, not the code.
        assertEquals(List.of("请先登录"), needLogin);
    }

    @Test
    public void networkErrorGoesToErrorWithNull() {
        // DISCONNECT_AT_START closes the socket before any reply is sent. With no body, the error
        // callback gets null, which call() records as "error null".
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        call();
        assertEquals(List.of("error null", "finnal"), calls);
    }
}
