/*
 * Adds the app's client_id as a query parameter to each request that passes this okhttp
 * interceptor.
 */
package com.talnemex.api.util;

import com.talnemex.app.TvApplication;
import com.talnemex.lib.R;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

/** Names the client (R.string.client_id) in the query of every request. */
public class ClientAuthInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        HttpUrl url = chain.request().url();
        // A client_id already in the URL is left as it is, so a caller can supply its own.
        if (url.queryParameter("client_id") == null) {
            url = url.newBuilder()
                    .addQueryParameter("client_id", TvApplication.getInstance().getString(R.string.client_id))
                    .build();
        }
        return chain.proceed(chain.request().newBuilder().url(url).build());
    }
}
