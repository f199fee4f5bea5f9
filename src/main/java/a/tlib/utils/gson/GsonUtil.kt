package a.tlib.utils.gson

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object GsonUtil {
    /**
     * The Retrofit converter uses this instance too, so any change to it changes how request and
     * answer bodies are parsed.
     */
    val gson = Gson()

    /** A JSON object as a map; numbers come back as Double, objects as maps. */
    fun toMap(json: String): Map<String, Any?> = gson.fromJson(json, object : TypeToken<Map<String, Any?>>() {}.type)

    fun toJson(obj: Any): String = gson.toJson(obj)

    fun <T> toBean(json: String, cls: Class<T>): T = gson.fromJson(json, cls)
}
