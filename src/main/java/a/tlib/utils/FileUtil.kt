package a.tlib.utils

import a.tlib.LibApp
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.Base64
import com.bumptech.glide.Glide
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

object FileUtil {
    /** The folder type pictures are saved under. */
    val fileType: String = Environment.DIRECTORY_PICTURES

    /** The start of saved pictures' file names. */
    const val fileNameprefix: String = "IMG_"

    /** Decodes a picture sent as Base64, with or without a "data:image/...;base64," head. */
    fun base64ToBitmap(b64: String): Bitmap? {
        // Text without a "base64," head is decoded whole. Malformed Base64 throws
        // IllegalArgumentException.
        val bytes = Base64.decode(b64.substringAfter("base64,"), Base64.DEFAULT)
        // Null when the bytes are not a picture.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /** Downloads the picture at [url] and saves it with the user's pictures. */
    fun saveImageUrlToGallery(act: Activity, url: String) {
        // submit().get() blocks, so it runs on the io thread. saveBitmapToDir then writes the file
        // on its own io thread.
        Single.fromCallable { Glide.with(LibApp.app).asBitmap().load(url).submit().get() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bmp ->
                BitmapUtil.saveBitmapToDir(act, fileType, fileNameprefix, bmp, true) { ToastUtil.normal("保存成功") }
            }, { ToastUtil.error("保存失败") })
    }

    /** Bytes in the app's cache folders. */
    fun getTotalCacheSize(ctx: Context): Long = size(ctx.cacheDir) + size(ctx.externalCacheDir)

    /** Empties the app's cache folders. */
    fun clearCache() {
        // Only the folders' contents are removed; the folders themselves stay.
        LibApp.app.cacheDir?.listFiles()?.forEach { it.deleteRecursively() }
        LibApp.app.externalCacheDir?.listFiles()?.forEach { it.deleteRecursively() }
    }

    /** A size for people: "0K", "12.5K", "3.2M", "1.05G". */
    fun formatFileSize(size: Long): String {
        // Under 1024 bytes gives "0K". 5,000,000 bytes is 4882.8K, which shows as "4.8M". format
        // uses the default locale, so some locales show a decimal comma.
        val k = size / 1024.0
        return when {
            k < 1 -> "0K"
            k < 1024 -> "%.1fK".format(k)
            k < 1024 * 1024 -> "%.1fM".format(k / 1024)
            else -> "%.2fG".format(k / 1024 / 1024)
        }
    }

    /**
     * A missing folder counts as 0 bytes.
     */
    private fun size(f: File?): Long = f?.walkBottomUp()?.filter { it.isFile }?.sumOf { it.length() } ?: 0L
}
