/*
 * Adapts a retrofit-1 request to okhttp3 and back: the URL, headers, method and body are copied
 * into an okhttp Request, the call runs synchronously on the calling thread, and the status,
 * message, headers and body bytes are copied into a retrofit-1 Response. The whole request body
 * and the whole response body are held in memory as byte arrays.
 */
package com.talnemex.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/** Lets the retrofit-1 services send their requests through an okhttp3 client. */
class Ok3Client implements Client {
    private final OkHttpClient client;

    Ok3Client(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public retrofit.client.Response execute(retrofit.client.Request request) throws IOException {
        Request.Builder builder = new Request.Builder().url(request.getUrl());
        for (Header header : request.getHeaders()) {
            builder.addHeader(header.getName(), header.getValue());
        }
        TypedOutput body = request.getBody();
        RequestBody requestBody = null;
        if (body != null) {
            Buffer buffer = new Buffer();
            body.writeTo(buffer.outputStream());
            // The retrofit body is written into an okio Buffer so that okhttp gets a byte array
            // with the body's own MIME type.
            requestBody = RequestBody.create(MediaType.parse(body.mimeType()), buffer.readByteArray());
        } else if (!request.getMethod().equals("GET") && !request.getMethod().equals("DELETE")
                && !request.getMethod().equals("HEAD")) {
            // okhttp3 rejects methods such as POST, PUT or PATCH without a body, so a body-less
            // call of those methods is sent with an empty body instead.
            requestBody = RequestBody.create(null, new byte[0]);
        }
        builder.method(request.getMethod(), requestBody);

        Response response = client.newCall(builder.build()).execute();
        List<Header> headers = new ArrayList<>();
        for (int i = 0; i < response.headers().size(); i++) {
            headers.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        ResponseBody responseBody = response.body();
        TypedInput input = null;
        if (responseBody != null) {
            MediaType type = responseBody.contentType();
            // bytes() reads the body to its end and closes it; a body with no content type is
            // labelled application/json.
            input = new TypedByteArray(type == null ? "application/json" : type.toString(), responseBody.bytes());
        }
        // The URL reported back is the one retrofit asked for, not the final one after any
        // redirect.
        return new retrofit.client.Response(request.getUrl(), response.code(), response.message(), headers, input);
    }
}
