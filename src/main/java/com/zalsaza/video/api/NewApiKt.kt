/*
 * Builds the one shared NewApi client with the host-rewrite and parameter interceptors.
 */
@file:JvmName("NewApiKt")

package com.zalsaza.video.api

import a.tlib.utils.retrofit.RetrofitService

val newApi: NewApi = RetrofitService.createRetrofitApi(
        NewApi::class.java,
        NewHostInterceptor(),
        youBoParamInterceptor
)
