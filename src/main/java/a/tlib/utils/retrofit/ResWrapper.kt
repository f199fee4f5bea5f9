package a.tlib.utils.retrofit

/** The server's answer: [code] 1001 is success; [message] says what happened; [data] is the payload. */
class ResWrapper<T>(var code: Int = 0, var message: String? = null, var data: T? = null) {
    /**
     * A body without a code keeps 0, so normalSub treats it as a failure.
     */
    companion object {
        const val SUCCESS = 1001

        /** The server's answer when the user must log in (again). */
        const val NEED_LOGIN = 4040
    }
}
