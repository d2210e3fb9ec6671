package com.talnemex.api

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit.converter.GsonConverter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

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
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .build()

    override fun create(): T = retrofit.create(service)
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
