/*
 * Turns each outgoing request into a cURL command line (method, headers, body with its content
 * type, then URL), logs it at debug level under the given tag, and then passes the same request on
 * down the chain.
 */
package com.talnemex.curllog;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/** Logs every request as a cURL command line under the given tag. */
public class CurlLoggerInterceptor implements Interceptor {
    private final String tag;

    public CurlLoggerInterceptor(String tag) {
        this.tag = tag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        StringBuilder curl = new StringBuilder("curl -X ").append(request.method());
        for (String name : request.headers().names()) {
            curl.append(" -H \"").append(name).append(": ").append(request.header(name)).append('"');
        }
        RequestBody body = request.body();
        if (body != null) {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            if (body.contentType() != null) {
                curl.append(" -H \"Content-Type: ").append(body.contentType()).append('"');
            }
            // Each single quote in the body becomes '\'' so the shell keeps the body as one quoted
            // argument, e.g. it's is logged as 'it'\''s'.
            curl.append(" --data '").append(buffer.readUtf8().replace("'", "'\\''")).append('\'');
        }
        curl.append(" \"").append(request.url()).append('"');
        Log.d(tag, curl.toString());
        return chain.proceed(request);
    }
}
