/*
 * Holds what a Volley JSON request needs and how its response is parsed into T. Builder collects
 * the method, URL, headers, query parameters, body and Gson adapters. build copies these into a
 * new instance and attaches a parser. The parser decodes the body with a Gson made from the
 * registered adapters and takes cache timing from a CachingPolicy or from the response headers.
 * buildMiteFen and buildMiteFenAuthenticated add headers and rewrite the URL before calling build,
 * and GsonRequest reads the result through the getters.
 */
package com.mitefen.android.network.request;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.mitefen.android.network.gson.AtomicBooleanJsonSerializer;
import com.mitefen.android.network.gson.DateTimeSerializer;
import com.mitefen.android.network.gson.HtmlJsonSerializer;
import com.mitefen.android.network.gson.LocalDateSerializer;
import com.mitefen.android.network.utils.NetworkUtils;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.util.HtmlEscapedString;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapterFactory;

import java.lang.reflect.Type;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.json.JSONObject;

import timber.log.Timber;

@SuppressWarnings("unused")
public class RequestParameters<T> {
    // volley specific parameters
    public int method;
    /**
     * After either buildMiteFen variant, this is the full API URL with the query parameters
     * already appended.
     */
    public String url;
    /**
     * Non-null only when the builder was created with a Class; otherwise type drives parsing.
     */
    public Class<T> responseClass;
    public Response.Listener<T> listener;
    public Response.ErrorListener errorListener;
    public String tag;

    /**
     * Request body as a JSON string; it is null when no body was set.
     */
    public String json;

    /**
     * build replaces this with the builder's ConcurrentHashMap, so the map is shared with the
     * builder. GsonRequest.getHeaders also writes Accept and Content-Type into this same map.
     */
    public Map<String, String> headers = new HashMap<>();
    /**
     * Also replaced by the builder's map in build, so it is never null in built instances and
     * GsonRequest.getParams returns it.
     */
    public Map<String, String> urlParameters = new HashMap<>();

    // json response parsing
    public NetworkResponseParser<T> responseParser;
    /**
     * Created once per build call with every adapter registered; the response parser decodes with
     * it.
     */
    public Gson gson;
    /**
     * Generic target type used when responseClass is null, for example a parameterized list type.
     */
    public Type type;

    /**
     * Private, so instances come only from Builder.build.
     */
    private RequestParameters(final int method, final String url, final Class<T> responseClass,
                              final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.responseClass = responseClass;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Response.Listener<T> getListener() {
        return listener;
    }

    public Response.ErrorListener getErrorListener() {
        return errorListener;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getUrlParameters() {
        return urlParameters;
    }

    public String getJson() {
        return json;
    }

    public String getTag() { return tag; }

    public NetworkResponseParser<T> getResponseParser() { return responseParser; }

    /**
     * Single-method hook that turns a raw Volley response into a typed success or an error result.
     */
    public interface NetworkResponseParser<T> {
        Response<T> parseNetworkResponse(final NetworkResponse response);
    }

    public static class Builder<T> {
        public final int method;
        public String url;
        public Class<T> clazz;
        public String tag;
        public Type type;
        public String json;
        /**
         * When non-null, cache timing comes from this policy's intervals rather than from the
         * server's cache headers.
         */
        public CachingPolicy cachingPolicy;

        /**
         * ConcurrentHashMap rejects null keys and values, so passing a header map that contains a
         * null throws NullPointerException.
         */
        public final ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();

        public final ConcurrentHashMap<String, String> urlParameters = new ConcurrentHashMap<>();

        /**
         * Maps a Type to a Gson serializer, deserializer or adapter. getGson adds four built-in
         * entries here and overwrites any caller entry for those types.
         */
        public final ConcurrentHashMap<Type, Object> typeAdapterMap = new ConcurrentHashMap<>();
        /**
         * Optional factory, for example a RuntimeTypeAdapterFactory for polymorphic responses.
         */
        public TypeAdapterFactory typeAdapterFactory;

        public final Response.Listener<T> listener;
        public final Response.ErrorListener errorListener;

        /**
         * Class-based constructor; the response is parsed with fromJson(json, clazz).
         */
        public Builder(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
            this.method = method;
            this.url = url;
            this.clazz = clazz;
            this.listener = listener;
            this.errorListener = errorListener;
        }

        public Builder(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener, String tag) {
            this.method = method;
            this.url = url;
            this.clazz = clazz;
            this.listener = listener;
            this.errorListener = errorListener;
            this.tag = tag;
        }
        
        /**
         * Type-based constructor for generic targets. clazz stays null, so the parser takes the
         * type branch, and no tag is set.
         */
        public Builder(int method, String url, Type type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
            this.method = method;
            this.url = url;
            this.type = type;
            this.listener = listener;
            this.errorListener = errorListener;
        }

        public Builder<T> addHeaders(final Map<String, String> headers) {
            // Null input is ignored, so callers can pass optional header maps directly.
            if (headers == null) {
                return this;
            }

            this.headers.putAll(headers);
            return this;
        }

        public Builder<T> addUrlParameters(final Map<String, String> urlParameters) {
            if (urlParameters == null) {
                return this;
            }

            this.urlParameters.putAll(urlParameters);
            return this;
        }

        public Builder<T> setJson(final String json) {
            this.json = json;
            return this;
        }

        public Builder<T> setJson(final JSONObject json) {
            // Converts at once, so a null JSONObject throws NullPointerException here, while the
            // String overload stores null.
            this.json = json.toString();
            return this;
        }

        public Builder<T> setTypeAdapterFactory(final TypeAdapterFactory typeAdapterFactory) {
            this.typeAdapterFactory = typeAdapterFactory;
            return this;
        }

        public Builder<T> setCachingPolicy(final CachingPolicy cachingPolicy) {
            this.cachingPolicy = cachingPolicy;
            return this;
        }

        public Builder<T> setTag(final String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Entries for DateTime, LocalDate, AtomicBoolean and HtmlEscapedString are replaced by
         * getGson.
         */
        public Builder<T> addTypeAdapter(final Type type, final Object typeAdapter) {
            typeAdapterMap.put(type, typeAdapter);
            return this;
        }

        public RequestParameters<T> build() {
            // request parameters used by volley
            final RequestParameters<T> parameters = new RequestParameters<>(method, url, clazz, listener, errorListener);
            parameters.headers = headers;
            parameters.urlParameters = urlParameters;
            parameters.json = json;
            parameters.type = type;
            // getGson also adds the built-in adapters to typeAdapterMap as a side effect.
            parameters.gson = getGson();
            parameters.tag = tag;

            // The parser reads cachingPolicy, clazz and type from the builder when a response
            // arrives rather than at build time, so later changes to them on the builder still
            // affect parsing.
            parameters.responseParser = new NetworkResponseParser<T>() {
                public Response<T> parseNetworkResponse(final NetworkResponse response) {
                    try {
                        // Decodes with the charset from the Content-Type header;
                        // HttpHeaderParser.parseCharset falls back to ISO-8859-1 when none is
                        // given.
                        final String json = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers));

                        Timber.tag("Network").i("Received network response for url: %1$s; response: %2$s", parameters.getUrl(), json);

                        final Cache.Entry cacheControlData;

                        //
                        // If set, use the full caching policy, ignoring any cache-control headers
                        //
                        if (cachingPolicy != null) {
                            // Passes the policy's soft-refresh and hard-expiry intervals in
                            // milliseconds and ignores the server's cache headers.
                            cacheControlData = VolleyUtils.parseIgnoreCacheHeaders(response,
                                    cachingPolicy.hitCacheButRefreshIntervalMillis,
                                    cachingPolicy.cacheExpirationIntervalMillis);
                        }
                        else {
                            // Default Volley cache handling from the response headers; it yields
                            // null when the response is not cacheable.
                            cacheControlData = HttpHeaderParser.parseCacheHeaders(response);
                        }

                        // Which constructor was used decides the branch: a non-null clazz takes
                        // the Class overload, otherwise the generic Type is used.
                        if (clazz != null) {
                            return Response.success(parameters.gson.fromJson(json, parameters.responseClass), cacheControlData);
                        }
                        else {
                            return Response.success(parameters.gson.<T>fromJson(json, type), cacheControlData);
                        }
                    } catch (final Exception e) {
                        // Any failure, whether an unknown charset, malformed JSON or an adapter
                        // exception, becomes a ParseError delivered to the error listener.
                        return Response.error(new ParseError(e));
                    }
                }
            };


            return parameters;
        }

        public final Gson getGson() {
            final GsonBuilder gsonBuilder = NetworkUtils.getBasicGsonBuilder();

            // Since DateTime not supported by json, we need type adapters
            typeAdapterMap.put(DateTime.class, new DateTimeSerializer());
            typeAdapterMap.put(LocalDate.class, new LocalDateSerializer());
            typeAdapterMap.put(AtomicBoolean.class, new AtomicBooleanJsonSerializer());
            typeAdapterMap.put(HtmlEscapedString.class, new HtmlJsonSerializer());

            // register type adapters for type
            for(final Type t : ((AbstractMap<Type, Object>) typeAdapterMap).keySet()) {
                // registerTypeAdapter accepts a serializer, deserializer, TypeAdapter or
                // InstanceCreator and throws IllegalArgumentException for anything else.
                gsonBuilder.registerTypeAdapter(t, typeAdapterMap.get(t));
            }

            // Registered after the type adapters, and Gson gives later registrations precedence,
            // so this factory wins for any type it handles.
            if (typeAdapterFactory != null) {
                gsonBuilder.registerTypeAdapterFactory(typeAdapterFactory);
            }

            return gsonBuilder.create();
        }

        /**
         * Changes the builder in place: it adds the app headers and replaces url with the full API
         * URL built from the relative url and urlParameters, then builds.
         */
        public RequestParameters<T> buildMiteFen() {
            // add mitefen headers
            addHeaders(VolleyUtils.getMiteFenHeaders());

            // urlParameters stay in the map, so GsonRequest.getParams still returns them after
            // they are placed in the URL.
            url = NetworkUtils.getMiteFenApiUrlWithParams(url, urlParameters);
            return build();
        }

        /**
         * Same as buildMiteFen, plus the authentication header.
         */
        public RequestParameters<T> buildMiteFenAuthenticated() {
            // add mitefen and authentication headers
            addHeaders(VolleyUtils.getMiteFenHeaders());
            // Added after the MiteFen headers, so it wins on any shared header name.
            addHeaders(VolleyUtils.getAuthenticationHeader());

            // add url parameters
            url = NetworkUtils.getMiteFenApiUrlWithParams(url, urlParameters);
            return build();
        }
    }
}
