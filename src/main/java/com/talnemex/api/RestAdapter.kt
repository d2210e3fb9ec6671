package com.talnemex.api

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit.RetrofitError
import retrofit.converter.GsonConverter
import retrofit.mime.TypedByteArray
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import rx.Completable
import rx.Observable
import rx.Single
import java.io.IOException
import java.lang.reflect.Type

/** Makes a new service on each call. */
interface Creator<T> {
    fun create(): T
}

/** Services of the retrofit-2 form (AuthService) on the given base URL and client. */
class RestAdapter<T>(baseUrl: String, client: OkHttpClient, private val service: Class<T>) : Creator<T> {

    private val retrofit = Retrofit.Builder()
        .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(ApiClientFactory.gson))
        .addCallAdapterFactory(ServerErrorCallAdapterFactory)
        .build()

    override fun create(): T = retrofit.create(service)
}

/**
 * The rx calls of RxJavaCallAdapterFactory, whose failures go through the client's central error
 * handler as those of the retrofit-1 services do: a refusal of the server comes as an [HttpError]
 * with its status and error codes, an unreachable server as an offline [HttpError].
 */
private object ServerErrorCallAdapterFactory : CallAdapter.Factory() {
    private val rx = RxJavaCallAdapterFactory.create()

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        @Suppress("UNCHECKED_CAST")
        val adapter = rx.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
        return object : CallAdapter<Any, Any> {
            override fun responseType(): Type = adapter.responseType()

            override fun adapt(call: Call<Any>): Any {
                val url = call.request().url().toString()
                return when (val adapted = adapter.adapt(call)) {
                    is Observable<*> -> adapted.onErrorResumeNext { Observable.error(serverError(url, it)) }
                    is Single<*> -> adapted.onErrorResumeNext { Single.error(serverError(url, it)) }
                    is Completable -> adapted.onErrorResumeNext { Completable.error(serverError(url, it)) }
                    else -> adapted
                }
            }
        }
    }

    private fun serverError(url: String, error: Throwable): Throwable = when (error) {
        is retrofit2.HttpException -> {
            val response = error.response()
            val body = response?.errorBody()
            val typed = TypedByteArray(body?.contentType()?.toString() ?: "application/json", body?.bytes() ?: ByteArray(0))
            ApiClient.getErrorHandler().handleError(RetrofitError.httpError(
                url,
                retrofit.client.Response(url, error.code(), error.message(), emptyList(), typed),
                GsonConverter(ApiClientFactory.gson),
                com.talnemex.api.util.BaseServerResponse::class.java
            ))
        }
        is IOException -> ApiClient.getErrorHandler().handleError(RetrofitError.networkError(url, error))
        else -> error
    }
}

object ApiClientFactory {
    /** Field names of the DTOs are the camel-case forms of the server's snake-case names. */
    @JvmField
    val gson: Gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create()

    /** The client of the calls made before a user token exists. */
    @JvmStatic
    fun createClient(): OkHttpClient = ApiClient.getNoAuthTokenClient()

    /** A service of the retrofit-1 interfaces (RestApi*Interface) on the current server URL. */
    @JvmStatic
    fun <T> createRest(service: Class<T>, client: OkHttpClient): T =
        retrofit.RestAdapter.Builder()
            .setEndpoint(com.talnemex.api.ServerUrl.getInstance().value)
            .setClient(Ok3Client(client))
            .setConverter(GsonConverter(gson))
            .setErrorHandler(ApiClient.getErrorHandler())
            .build()
            .create(service)
}
