package a.tlib.utils.glide

import a.tlib.utils.load
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions

/**
 * A null url is passed on as it is. What then shows is up to ImageView.load.
 */
object GlideUtil {
    /** Loads [url] into [iv] for [host] (an Activity, Fragment or Context). */
    fun load(host: Any, url: String?, iv: ImageView, options: RequestOptions? = null) = iv.load(host, url, options)
}
