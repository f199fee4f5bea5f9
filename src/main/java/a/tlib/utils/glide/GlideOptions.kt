package a.tlib.utils.glide

import android.graphics.Bitmap
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.request.RequestOptions

/** The library's request options. */
class GlideOptions : RequestOptions() {
    /**
     * Each call builds fresh options, so no two requests share an instance.
     */
    companion object {
        /** Options that pass the loaded picture through [transformation] (e.g. a blur). */
        @JvmStatic
        fun bitmapTransform(transformation: Transformation<Bitmap>): GlideOptions =
            GlideOptions().apply { transform(transformation) }
    }
}
