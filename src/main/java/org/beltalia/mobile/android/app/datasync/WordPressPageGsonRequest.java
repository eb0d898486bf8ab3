/*
 * Turns a Volley network response into a Gson-mapped object of the requested class and caches it
 * with an expiry chosen by the app rather than the server. It uses the gson, clazz and
 * refreshTimeInMillis members inherited from GsonRequest. Volley calls parseNetworkResponse as the
 * request's parse step, and the method hands back either a success carrying the object and cache
 * entry or a ParseError.
 */
package org.beltalia.mobile.android.app.datasync;

import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Map;

/**
 * Allows for parsing the response, setting a custom cache expiry and then constructing the domain model object.
 */
public class WordPressPageGsonRequest<T> extends GsonRequest<T> {
    static final String LOG_TAG = "WPPageGsonRequest";

    public WordPressPageGsonRequest(String url, Class<T> clazz, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener, long refreshTimeInMillis) {
        super(url, clazz, headers, listener, errorListener, refreshTimeInMillis);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            Log.i("WPPageGsonRequest", "SERVER RESPONSE: parseNetworkResponse: headers:" + response.headers);
            // The charset comes from the Content-Type header, and Volley falls back to its default
            // charset when the header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.d("WPPageGsonRequest", "SERVER RESPONSE: json:" + json);
            JsonReader jsonReader = gson.newJsonReader(new StringReader(json));
            // Lenient mode lets Gson accept relaxed JSON that a strict reader would reject, such
            // as unquoted names or single-quoted strings.
            jsonReader.setLenient(true);
            T result = gson.fromJson(jsonReader, clazz);
            Cache.Entry cache = HttpHeaderParser.parseCacheHeaders(response);
            // parseCacheHeaders can return null, for example when the headers forbid storing.
            // Building an entry by hand means the body is still cached.
            if (cache == null) {
                cache = new Cache.Entry();
                cache.data = response.data;
                cache.responseHeaders = response.headers;
            }
            // Both expiries are set to the same absolute time in epoch millis. Volley compares
            // them with the current time, so the entry goes from fresh to expired with no
            // stale-but-usable window.
            cache.ttl = this.refreshTimeInMillis;
            cache.softTtl = this.refreshTimeInMillis;

            Log.i("WPPageGsonRequest", "SERVER RESPONSE: set expiry in cache to: " + new Date(refreshTimeInMillis));
            return Response.success(result, cache);
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
