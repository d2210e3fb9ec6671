/*
 * Short-circuits requests to a URL path that recently failed, keyed by encoded path, so query
 * strings and hosts are ignored. A 5xx or 429 response is remembered for 60 seconds, and IO
 * exceptions other than unknown-host and interrupt types for 30 seconds. During that time, calls
 * to the path get the stored exception thrown again, or a copy of the stored response, without
 * reaching the network. Entries expire lazily when the path is next looked up.
 */
package com.talnemex.api;

import com.talnemex.utils.LogTv;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CircuitBreakerInterceptor implements Interceptor {
    private static final int TIMEOUT_MILLIS = 60 * 1000;
    private static final int EXCEPTION_TIMEOUT_MILLIS = 30 * 1000;

    /**
     * Thread-safe map from encoded path to its last failure, shared by all clients built in
     * ApiClient through one interceptor instance.
     */
    private final ConcurrentHashMap<String, ErrorResponse> mErrorResponses = new ConcurrentHashMap<>(16);

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        String endpoint = request.url().encodedPath();
        ErrorResponse errorResponse = getAndLazyCheckErrorResponse(endpoint);
        if (errorResponse != null) {
            LogTv.d(this, "Break circuit for ", endpoint);
            if (errorResponse.exception != null) {
                throw errorResponse.exception;
            } else {
                return copyResponseWithEmptyBody(errorResponse.response);
            }
        }

        try {
            Response response = chain.proceed(request);
            handleErrorCodes(endpoint, response);
            return response;
        } catch (UnknownHostException | InterruptedIOException e) {
            // These are rethrown without breaking the circuit for the endpoint
            throw e;
        } catch (IOException e) {
            handleExceptionResponse(endpoint, e);
            throw e;
        }
    }

    /**
     * The stored response's body went to the first caller, so each replay gets a fresh empty
     * text/plain body with the original status and headers.
     */
    private Response copyResponseWithEmptyBody(Response response) {
        return response.newBuilder()
                .body(ResponseBody.create(MediaType.parse("text/plain"), ""))
                .build();
    }

    private ErrorResponse getAndLazyCheckErrorResponse(String endpoint) {
        ErrorResponse errorResponse = mErrorResponses.get(endpoint);
        // Example: a 503 stored at t=0 still blocks a request at t=59 s, while at t=61 s the entry
        // is removed and the request goes out.
        long timeout = errorResponse == null ?
                TIMEOUT_MILLIS :
                (errorResponse.exception == null ? TIMEOUT_MILLIS : EXCEPTION_TIMEOUT_MILLIS);

        if (errorResponse != null && System.currentTimeMillis() - errorResponse.timestamp > timeout) {
            // The two-argument remove drops the entry only if it is still this one, so a newer
            // failure stored meanwhile is kept.
            mErrorResponses.remove(endpoint, errorResponse);
            errorResponse = null;
        }

        return errorResponse;
    }

    private void handleErrorCodes(String endpoint, Response response) {
        int code = response.code();
        // Integer division maps 500 to 599 to 5, so every server error trips the breaker, while
        // 4xx codes other than 429 do not.
        if (code / 100 == 5 || code == 429) {
            LogTv.d(this, "Add to Circuit breaker. Error Code ", code, ". Endpoint ", endpoint);
            mErrorResponses.put(endpoint, new ErrorResponse(response, System.currentTimeMillis()));
        }
    }

    private void handleExceptionResponse(String endpoint, IOException exception) {
        LogTv.d(this, "Add to Circuit breaker. IO exception ", exception, ". Endpoint ", endpoint);
        mErrorResponses.put(endpoint, new ErrorResponse(exception, System.currentTimeMillis()));
    }

    private static class ErrorResponse {
        private final Response response;
        private final IOException exception;
        private final long timestamp;

        public ErrorResponse(Response response, long timestamp) {
            this.response = response;
            this.timestamp = timestamp;
            this.exception = null;
        }

        public ErrorResponse(IOException exception, long timestamp) {
            this.exception = exception;
            this.timestamp = timestamp;
            this.response = null;
        }
    }
}
