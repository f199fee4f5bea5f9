package a.tlib.utils.retrofit

import a.tlib.utils.gson.GsonUtil
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitService {
    /**
     * The base address only completes the services' paths: the host interceptors given by the app
     * move every request to its real scheme, host and port.
     */
    private const val BASE_URL = "http://localhost/"

    /** A Retrofit service whose calls pass through [interceptors] in the order given. */
    fun <T> createRetrofitApi(service: Class<T>, vararg interceptors: Interceptor): T {
        // The connect timeout is 15 s and the read timeout is 30 s; writes keep OkHttp's default.
        // The interceptors are application interceptors, run once per call in the given order.
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .apply { interceptors.forEach { addInterceptor(it) } }
            .build()
        // Each call builds a new client and Retrofit, so services made separately do not share a
        // connection pool.
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(GsonUtil.gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(service)
    }
}
