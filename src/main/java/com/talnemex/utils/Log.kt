/*
 * Sends every message to android.util.Log.println at one of five priorities. tagOf turns the tag
 * into a string, print chooses between a stack trace and toString, and v, d, i, w and e fix the
 * priority. Every longer name in Log and Logger only forwards to those five.
 */
package com.talnemex.utils

/**
 * Logging facade over android.util.Log. The tag is a String or any object (its class name is used);
 * the message is any value (a Throwable is logged with its stack trace) or a lambda built only when
 * logged.
 */
object Log {
    /**
     * An anonymous class has an empty simple name, so the full binary name is used instead, e.g.
     * Foo$1 inside its package.
     */
    @JvmStatic
    fun tagOf(tag: Any?): String = when (tag) {
        is String -> tag
        null -> "null"
        else -> tag.javaClass.simpleName.ifEmpty { tag.javaClass.name }
    }

    private fun print(priority: Int, tag: Any?, message: Any?) {
        val t = tagOf(tag)
        // A Throwable message prints its stack trace. Anything else, null included, prints its
        // toString, so a null message logs the text null.
        if (message is Throwable) {
            android.util.Log.println(priority, t, android.util.Log.getStackTraceString(message))
        } else {
            android.util.Log.println(priority, t, message.toString())
        }
    }

    @JvmStatic fun v(tag: Any?, message: Any?) = print(android.util.Log.VERBOSE, tag, message)
    @JvmStatic fun d(tag: Any?, message: Any?) = print(android.util.Log.DEBUG, tag, message)
    @JvmStatic fun i(tag: Any?, message: Any?) = print(android.util.Log.INFO, tag, message)
    @JvmStatic fun w(tag: Any?, message: Any?) = print(android.util.Log.WARN, tag, message)
    @JvmStatic fun e(tag: Any?, message: Any?) = print(android.util.Log.ERROR, tag, message)
    /**
     * Appends the error's stack trace after a newline and logs the whole text at error priority; a
     * null error adds nothing after the newline.
     */
    @JvmStatic fun e(tag: Any?, message: Any?, error: Throwable?) = e(tag, "$message\n${android.util.Log.getStackTraceString(error)}")

    fun v(tag: Any?, message: () -> Any?) = v(tag, message())
    fun d(tag: Any?, message: () -> Any?) = d(tag, message())
    fun i(tag: Any?, message: () -> Any?) = i(tag, message())
    fun w(tag: Any?, message: () -> Any?) = w(tag, message())
    fun e(tag: Any?, message: () -> Any?) = e(tag, message())

    @JvmStatic fun verbose(tag: Any?, message: Any?) = v(tag, message)
    @JvmStatic fun debug(tag: Any?, message: Any?) = d(tag, message)
    @JvmStatic fun info(tag: Any?, message: Any?) = i(tag, message)
    @JvmStatic fun warn(tag: Any?, message: Any?) = w(tag, message)
    @JvmStatic fun error(tag: Any?, message: Any?) = e(tag, message)
    @JvmStatic fun log(tag: Any?, message: Any?) = d(tag, message)
    /**
     * The error becomes the message, so it goes through print's Throwable branch; a null error
     * logs the text null.
     */
    @JvmStatic fun exception(tag: Any?, error: Throwable?) = e(tag, error)

    fun verbose(tag: Any?, message: () -> Any?) = v(tag, message())
    fun debug(tag: Any?, message: () -> Any?) = d(tag, message())
    fun info(tag: Any?, message: () -> Any?) = i(tag, message())
    fun warn(tag: Any?, message: () -> Any?) = w(tag, message())
    fun error(tag: Any?, message: () -> Any?) = e(tag, message())
    fun log(tag: Any?, message: () -> Any?) = d(tag, message())
    fun logVerbose(tag: Any?, message: () -> Any?) = v(tag, message())
    fun debugLazy(tag: Any?, message: () -> Any?) = d(tag, message())
    /**
     * Builds the message first, then hands it with the error to the three-argument e.
     */
    fun error(tag: Any?, error: Throwable?, message: () -> Any?) = e(tag, message(), error)
}

/** The same facade under the name the player and rx code use. */
object Logger {
    /**
     * Each method forwards to Log at the priority its name shows; log and logTagged map to debug,
     * logError and logException to error.
     */
    @JvmStatic fun v(tag: Any?, message: Any?) = Log.v(tag, message)
    @JvmStatic fun d(tag: Any?, message: Any?) = Log.d(tag, message)
    @JvmStatic fun e(tag: Any?, message: Any?) = Log.e(tag, message)
    @JvmStatic fun verbose(tag: Any?, message: Any?) = Log.v(tag, message)
    @JvmStatic fun debug(tag: Any?, message: Any?) = Log.d(tag, message)
    @JvmStatic fun log(tag: Any?, message: Any?) = Log.d(tag, message)
    @JvmStatic fun error(tag: Any?, message: Any?) = Log.e(tag, message)
    @JvmStatic fun logError(tag: Any?, error: Throwable?) = Log.e(tag, error)
    @JvmStatic fun logException(tag: Any?, error: Throwable?) = Log.e(tag, error)

    fun v(tag: Any?, message: () -> Any?) = Log.v(tag, message())
    fun d(tag: Any?, message: () -> Any?) = Log.d(tag, message())
    fun e(tag: Any?, message: () -> Any?) = Log.e(tag, message())
    fun verbose(tag: Any?, message: () -> Any?) = Log.v(tag, message())
    fun debug(tag: Any?, message: () -> Any?) = Log.d(tag, message())
    fun log(tag: Any?, message: () -> Any?) = Log.d(tag, message())
    fun error(tag: Any?, message: () -> Any?) = Log.e(tag, message())
    @JvmStatic fun logTagged(tag: Any?, message: Any?) = Log.d(tag, message)
}
