// Stand-in for the outside helper `unnamed.Interceptors` (not served by any registry): a base
// OkHttp interceptor that adds the user's token and subclass headers to every request.
package unnamed;

import java.io.IOException;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class Interceptors {
    private static volatile String token = "";

    private Interceptors() {}

    /** The token sent as the "token" header from now on; empty sends none. */
    public static void setToken(String value) {
        token = value == null ? "" : value;
    }

    public static class BaseParamInterceptor implements Interceptor {
        /** Subclasses add their fixed headers here. */
        public void addHeaders(Request.Builder requestBuilder) {}

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            if (!token.isEmpty()) builder.header("token", token);
            addHeaders(builder);
            return chain.proceed(builder.build());
        }
    }
}
