package com.talnemex.api

import android.content.Context
import com.talnemex.api.ServerUrl
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import rx.Observable
import rx.subjects.BehaviorSubject
import java.io.IOException

/**
 * The server's clock. The offset (device time minus server time) is taken once from the Date header of the
 * backend's answer; until it is known the device time is used. A failed request is tried again on the next
 * [getInstance].
 */
class Ntp private constructor() {
    private val offset = BehaviorSubject.create<Long>()
    @Volatile private var requested = false

    val currentTimeMillis: Long
        get() = System.currentTimeMillis() - (offset.value ?: 0L)

    /** Emits the offset once it is known. */
    fun getTimeOffset(): Observable<Long> = offset.first()

    private fun sync() {
        if (requested || offset.hasValue()) return
        requested = true
        val sentAt = System.currentTimeMillis()
        OkHttpClient().newCall(Request.Builder().url(ServerUrl.getInstance().value).head().build())
            .enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    requested = false
                }

                override fun onResponse(call: Call, response: Response) {
                    val serverTime = response.headers().getDate("Date")
                    response.close()
                    if (serverTime == null) {
                        requested = false
                        return
                    }
                    val deviceTime = (sentAt + System.currentTimeMillis()) / 2
                    offset.onNext(deviceTime - serverTime.time)
                }
            })
    }

    companion object {
        private val instance = Ntp()

        @JvmStatic
        fun getInstance(context: Context): Ntp = instance.also { it.sync() }
    }
}
