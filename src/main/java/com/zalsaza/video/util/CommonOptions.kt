package com.zalsaza.video.util

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.bumptech.glide.request.RequestOptions

/**
 * Glide options for avatars: round, grey while loading or when there is none.
 */
val userCommonOptions: RequestOptions = RequestOptions().circleCrop()
    .placeholder(ColorDrawable(Color.LTGRAY)).error(ColorDrawable(Color.LTGRAY))

/**
 * Glide options for covers and goods: dark grey while loading or when there is none.
 */
val goodsCommonOptions: RequestOptions = RequestOptions()
    .placeholder(ColorDrawable(Color.DKGRAY)).error(ColorDrawable(Color.DKGRAY))
