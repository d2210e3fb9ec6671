package com.talnemex.utils

/** The recommendations' logging: a message in parts (joined by spaces) under the tag's name. */
object AppLog {
    @JvmStatic fun log(tag: Any?, message: Any?) = Log.d(tag, message)
    @JvmStatic fun d(tag: Any?, message: Any?) = Log.d(tag, message)
    @JvmStatic fun debug(tag: Any?, vararg parts: Any?) = Log.d(tag, parts.joinToString(" "))
    @JvmStatic fun exception(tag: Any?, error: Throwable?) = Log.e(tag, error)
}
