package org.beltalia.mobile.android.app.datasync;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Map;

import org.beltalia.mobile.android.app.domain.PrayerTimes;
import org.beltalia.mobile.android.app.util.Utils;

/**
 * A GET request for retrieving a T type response body parsed from JSON at a given URL.
 *
 * @param <T> JSON type of response expected
 */
public class GsonRequest<T> extends Request<T> {
    static final String LOG_TAG = "GsonRequest";

    final long refreshTimeInMillis;

    final Class<T> clazz;


    final Gson gson = new Gson();
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;

    /**
     * Make a GET request and return a parsed object from JSON.
     *
     * @param url             URL of the request to make
     * @param clazz           Relevant class object, for Gson's reflection
     * @param headers         Map of request headers
     * @param refreshTimeInMillis time in milliseconds used as the cache entry expiry
     * @param errorListener   error listener, or null to ignore errors
     */
    public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener, long refreshTimeInMillis) {
        super(Method.GET, url, errorListener);

        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
        this.refreshTimeInMillis = refreshTimeInMillis;
        // Timeout starts at 7.5s and, with multiplier 2, grows by twice itself on its one retry:
        // 7.5s then 22.5s, so a site that doesn't answer is reported within 30s.
        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(7500, // 7.5 seconds
                1, // max retries
                2);
        this.setRetryPolicy(defaultRetryPolicy);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // With null headers, Volley's default headers are sent instead.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            Log.i(LOG_TAG, "Network request for URL: " + getUrl());

            Log.i(LOG_TAG, "SERVER RESPONSE: parseNetworkResponse: headers:" + response.headers);


            // The charset comes from the Content-Type header, with Volley's default when none is
            // given. An unknown charset name throws UnsupportedEncodingException, caught below.
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            // prayer times come back as nested arrays, flatten them into a single array
            if (json.contains("GregDate")) {
                // Any body containing "GregDate" is rewritten as plain text, including inside
                // string values. For example, [[{A}],[{B}]] becomes [{A},{B}].
                json = json.replaceAll("\\[\\[\\{", "[{");
                json = json.replaceAll("\\}\\]\\]", "}]");
                json = json.replaceAll("\\}\\],\\[\\{", "},{");
            }

            JsonReader reader = gson.newJsonReader(new StringReader(json));

            reader.setLenient(true);


            T parsed = gson.fromJson(reader, clazz);

            // parseCacheHeaders returns null when the server forbids caching. A fresh entry is
            // built so the response is cached anyway.
            Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            if (cacheEntry == null) {
                cacheEntry = new Cache.Entry();
                cacheEntry.data = response.data;
                cacheEntry.responseHeaders = response.headers;
            }

            Log.i(LOG_TAG, "SERVER DATETIME: " + new Date(cacheEntry.serverDate));
            // Volley treats ttl and softTtl as absolute epoch times, not durations.
            // refreshTimeInMillis must be a moment in the future, or the entry is already expired.
            // Equal values leave no stale-but-usable window.
            cacheEntry.ttl = refreshTimeInMillis;
            cacheEntry.softTtl = refreshTimeInMillis;

            Log.i(LOG_TAG, "URL: " + getUrl() + " - SERVER RESPONSE: set expiry in cache to: " + new Date(refreshTimeInMillis));


            if (parsed instanceof PrayerTimes[]) {
                PrayerTimes[] prayerTimes = (PrayerTimes[]) parsed;
                if (prayerTimes.length > 0) {

                    String prayerTimesGregDate = prayerTimes[0].getGregDate();
                    String currentGregDate = Utils.todayShortString();
                    // Only the first element's date is checked. It must match
                    // Utils.todayShortString() exactly, apart from letter case. A null GregDate
                    // never matches, so the entry is not cached.
                    if (!currentGregDate.equalsIgnoreCase(prayerTimesGregDate)) {
                        Log.i(LOG_TAG, "URL: " + getUrl() + " - SERVER RESPONSE: prayer time gregorian date is not the same as today so not caching until it is: " + prayerTimesGregDate);
                        cacheEntry.ttl = 0;// so don't allow it to be a cache hit until the prayer times are for today
                        cacheEntry.softTtl = 0;
                    }
                }
            }

            // Volley stores cacheEntry under this request's cache key before the listener is
            // called.
            return Response.success(parsed, cacheEntry);
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            // Both an unknown charset and malformed JSON reach the error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }

}
