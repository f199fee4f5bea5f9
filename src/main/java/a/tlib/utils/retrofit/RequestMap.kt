package a.tlib.utils.retrofit

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/** Form fields for a @FieldMap call. Null values are left out, as Retrofit refuses them. */
class RequestMap private constructor() {
    /**
     * Keeps insertion order, so fields are sent in the order they were put.
     */
    private val map = LinkedHashMap<String, Any>()

    fun put(key: String, value: Any?): RequestMap {
        // A null value leaves any earlier value for the same key in place.
        if (value != null) map[key] = value
        return this
    }

    /**
     * Returns the live map, so later puts show in an already built map.
     */
    fun build(): Map<String, Any> = map

    companion object {
        fun create() = RequestMap()
    }
}

/** The parts of a multipart upload. */
class RequestMultipartBody private constructor() {
    private val parts = mutableListOf<MultipartBody.Part>()

    /** Adds [file] as an image under the form field [name], sent with the file name [fileName]. */
    fun putImg(name: String, fileName: String, file: File): RequestMultipartBody {
        parts.add(MultipartBody.Part.createFormData(name, fileName, file.asRequestBody("image/*".toMediaTypeOrNull())))
        return this
    }

    fun build(): List<MultipartBody.Part> = parts

    companion object {
        fun create() = RequestMultipartBody()
    }
}
