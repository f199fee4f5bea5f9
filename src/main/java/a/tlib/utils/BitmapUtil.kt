package a.tlib.utils

import android.app.Activity
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.MediaStore
import android.view.View
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

object BitmapUtil {
    /** Draws [v] as it is laid out now into a new bitmap. */
    fun createBitmapFromView(v: View): Bitmap {
        // A view not yet laid out has size 0, which createBitmap refuses, so each side is at least
        // 1px.
        val bmp = Bitmap.createBitmap(maxOf(v.width, 1), maxOf(v.height, 1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        return bmp
    }

    /**
     * Writes [bmp] as a JPEG into the app's [dir] folder, named [namePrefix] plus the time; with
     * [toGallery] it is also added to the user's pictures. [onSaved] runs on the main thread once
     * the file is written; a failure shows a toast instead.
     */
    fun saveBitmapToDir(act: Activity, dir: String, namePrefix: String, bmp: Bitmap, toGallery: Boolean, onSaved: () -> Unit) {
        Single.fromCallable {
            // Falls back to internal storage when the external files folder is unavailable. The
            // time suffix keeps the names apart.
            val file = File(act.getExternalFilesDir(dir) ?: act.filesDir, "$namePrefix${System.currentTimeMillis()}.jpg")
            file.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            if (toGallery) {
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                }
                // insert returns null when the entry cannot be made. Then only the app's own copy
                // exists.
                act.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)?.let { uri ->
                    act.contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
                }
            }
            file
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSaved() }, { ToastUtil.error("保存失败") })
    }
}
