/*
 * Points each request's scheme, host and port at HostConfig.newHost while keeping its path and
 * query; if that value does not parse, the request goes out unchanged.
 */
package com.zalsaza.video.api

import java.io.IOException
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

internal class NewHostInterceptor: Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestUrl = request.url
        val builder = request.newBuilder()
        // newHost is read on every request, so a changed value applies to the next call; a host
        // without a port gets its scheme's default port, 80 or 443.
        return HostConfig.newHost.toHttpUrlOrNull()?.let { newUrl ->
            builder.url(requestUrl.newBuilder().scheme(newUrl.scheme).host(newUrl.host).port(newUrl.port).build()).build().run {
                chain.proceed(this)
            }
        } ?: chain.proceed(request)
    }
}
