/*
 * Runs each Volley request on an OkHttp client and turns the reply into Volley's HttpResponse.
 * executeRequest derives a client with the request's timeout and merges the headers.
 * setMethodAndBody then picks the HTTP method and body, with the body helper supplying an empty
 * body where OkHttp requires one. The call runs synchronously on the calling thread, and the
 * status, headers and body stream are copied back.
 */
package com.mitefen.android.network.infrastructure;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley's HTTP stack over OkHttp. Each request runs on the given client with Volley's timeout for
 * that request, carrying the request's own headers plus the ones Volley adds (cache validation).
 */
public class OkHttp3Stack extends BaseHttpStack {
    private final OkHttpClient client;

    public OkHttp3Stack(final OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse executeRequest(final Request<?> request, final Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        final int timeoutMs = request.getTimeoutMs();
        // newBuilder starts from the shared client's settings; the one Volley timeout bounds each
        // phase separately, so 2500 ms allows 2500 ms each for connect, read and write.
        final OkHttpClient requestClient = client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        final okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        // The request's headers are copied into a new map, and the additional headers then
        // overwrite any with the same key.
        final Map<String, String> headers = new HashMap<>(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header replaces any earlier value of the same name, so each name is sent once.
            builder.header(header.getKey(), header.getValue());
        }
        setMethodAndBody(builder, request);

        final Response response = requestClient.newCall(builder.build()).execute();
        final List<Header> responseHeaders = new ArrayList<>();
        final Headers okHeaders = response.headers();
        // Header names that repeat in the response are kept as separate entries, in the order
        // OkHttp reports them.
        for (int i = 0; i < okHeaders.size(); i++) {
            responseHeaders.add(new Header(okHeaders.name(i), okHeaders.value(i)));
        }
        final ResponseBody body = response.body();
        // Without a body, the response carries only the status and headers.
        if (body == null) {
            return new HttpResponse(response.code(), responseHeaders);
        }
        // contentLength is -1 when the length is unknown, and that -1 is passed on as is.
        return new HttpResponse(response.code(), responseHeaders, (int) body.contentLength(), body.byteStream());
    }

    private static void setMethodAndBody(final okhttp3.Request.Builder builder, final Request<?> request)
            throws AuthFailureError {
        switch (request.getMethod()) {
            case Request.Method.DEPRECATED_GET_OR_POST:
                // Volley's old form: a POST when the request has a body, else a GET.
                final byte[] postBody = request.getBody();
                if (postBody != null) {
                    builder.post(RequestBody.create(postBody, MediaType.parse(request.getBodyContentType())));
                } else {
                    builder.get();
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                // Unlike POST, a DELETE sends a body only when the request has one.
                final byte[] deleteBody = request.getBody();
                if (deleteBody != null) {
                    builder.delete(RequestBody.create(deleteBody, MediaType.parse(request.getBodyContentType())));
                } else {
                    builder.delete();
                }
                break;
            case Request.Method.POST:
                builder.post(body(request));
                break;
            case Request.Method.PUT:
                builder.put(body(request));
                break;
            case Request.Method.PATCH:
                builder.patch(body(request));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                // OPTIONS and TRACE are sent without a body.
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            default:
                // Any method code not listed above fails before a call is made.
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /** POST, PUT and PATCH need a body in OkHttp: a request without one sends an empty body. */
    private static RequestBody body(final Request<?> request) throws AuthFailureError {
        final byte[] body = request.getBody();
        // The content type comes from the request, whether the body is its own or the empty one.
        return RequestBody.create(body == null ? new byte[0] : body, MediaType.parse(request.getBodyContentType()));
    }
}
