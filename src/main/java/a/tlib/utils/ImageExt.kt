package a.tlib.utils

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * Loads [url] (a web address, file, Uri or resource) into the image with Glide, tied to [host]'s
 * lifecycle: an Activity, a Fragment (dialogs included) or a Context; null uses the view's own.
 * Nothing happens for a null view, or when the host is already gone.
 */
fun ImageView?.load(host: Any?, url: Any?, options: RequestOptions? = null) {
    if (this == null) return
    val rm = when (host) {
        is Fragment -> if (host.context == null) return else Glide.with(host)
        is Activity -> if (host.isDestroyed) return else Glide.with(host)
        is Context -> Glide.with(host)
        else -> Glide.with(this)
    }
    val request = rm.load(url)
    (if (options != null) request.apply(options) else request).into(this)
}
