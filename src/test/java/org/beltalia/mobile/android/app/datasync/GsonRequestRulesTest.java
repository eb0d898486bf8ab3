/*
 * Checks GsonRequest's parsing and caching rules by calling parseNetworkResponse directly on
 * hand-built bodies, with no network or request queue. The site answers with arrays of one-object
 * arrays, which the request flattens into one PrayerTimes array. The cache entry lives until the
 * given refresh time only when the first day is today. The tests also bound the retry policy's
 * total wait and check that broken JSON becomes a ParseError.
 */
package org.beltalia.mobile.android.app.datasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.beltalia.mobile.android.app.domain.PrayerTimes;
import org.beltalia.mobile.android.app.util.Utils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class GsonRequestRulesTest {

    private static Response<PrayerTimes[]> parse(String body, long refreshTime) {
        // Headers are an empty map; the last argument is the refresh time that the tests compare
        // the cache entry with.
        GsonRequest<PrayerTimes[]> request = new GsonRequest<>("https://example.org/times", PrayerTimes[].class, new HashMap<>(), null, null, refreshTime);
        // A NetworkResponse built from bytes alone has status 200 and no headers.
        return request.parseNetworkResponse(new NetworkResponse(body.getBytes(StandardCharsets.UTF_8)));
    }

    private static String body(LocalDate firstDay) {
        // Three inner arrays: today with one time, the next day, and a Hijri month, so the
        // flattened result has three elements.
        return "[[{\"GregDate\":\"" + firstDay + "\",\"Fajr\":\"6:17\"}],[{\"GregDate\":\"" + firstDay.plusDays(1)
                + "\"}],[{\"StartDate\":\"2026-12-10\",\"Month\":\"Rajab\",\"Year\":\"1448\"}]]";
    }

    @Test
    public void flattensTheNestedArraysAndCachesTodaysTimesUntilTheRefreshTime() {
        long refreshTime = Utils.midnightMillis();
        Response<PrayerTimes[]> response = parse(body(LocalDate.now()), refreshTime);
        assertEquals(3, response.result.length);
        assertEquals("6:17", response.result[0].getFajr());
        assertEquals(LocalDate.now().plusDays(1).toString(), response.result[1].getGregDate());
        assertEquals("Rajab", response.result[2].getMonth());
        // Both expiries equal the refresh time, so Volley serves the cached times without
        // refetching until then.
        assertEquals(refreshTime, response.cacheEntry.ttl);
        assertEquals(refreshTime, response.cacheEntry.softTtl);
    }

    @Test
    public void timesOfAnotherDayAreNotCached() {
        Response<PrayerTimes[]> response = parse(body(LocalDate.now().minusDays(1)), Utils.midnightMillis());
        assertEquals(3, response.result.length);
        // A ttl of 0 is already past, so Volley treats the entry as expired and fetches the times
        // again on the next request.
        assertEquals(0, response.cacheEntry.ttl);
        assertEquals(0, response.cacheEntry.softTtl);
    }

    @Test
    public void aSiteThatDoesNotAnswerIsReportedWithinAMinute() {
        RetryPolicy policy = new GsonRequest<>("https://example.org/times", PrayerTimes[].class, null, null, null, 0).getRetryPolicy();
        long waited = 0;
        try {
            // The loop ends only when retry throws, which happens once the retries are used up.
            // waited then holds the sum of every attempt's timeout, and that sum must stay within
            // a minute.
            while (true) {
                waited += policy.getCurrentTimeout();
                policy.retry(new TimeoutError());
            }
        } catch (VolleyError reported) {
            assertTrue(waited <= 60000);
        }
    }

    @Test
    public void malformedJsonIsAParseError() {
        // The body stops inside the first object. The exact class is compared, so a subclass of
        // ParseError would fail this check.
        assertEquals(ParseError.class, parse("[[{\"GregDate\":", Utils.midnightMillis()).error.getClass());
    }
}
