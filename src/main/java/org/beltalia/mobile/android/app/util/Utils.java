/*
 * Static helpers used across the app: a timestamped debug log kept as one growing string in the
 * default shared preferences, a dump of the per-prayer notification toggles, epoch-millisecond
 * times for scheduling, today's weekday name and date string, Firebase Analytics and Volley cache
 * logging, and null-tolerant Calendar comparison. All log methods share the Constants.DEBUG_LOG
 * key, so resetLog discards whatever the appendToLog overloads have built up and getLog returns
 * the current text. Every time helper works in the device's default time zone through
 * Calendar.getInstance().
 */
package org.beltalia.mobile.android.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.Date;

import org.beltalia.mobile.android.app.Constants;

public class Utils {


    /**
     * Returns the whole accumulated log, or the text "No logs" when the key has never been
     * written.
     */
    public static String getLog(Context ctx) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sharedPref.getString(Constants.DEBUG_LOG, "No logs");
    }

    public static void resetLog(Context ctx) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The log is overwritten with a single timestamped line rather than cleared, so later
        // appends always have a first line to follow.
        String itemAppended = dateNowFormatted() + " - Initialised";
        editor.putString(Constants.DEBUG_LOG, itemAppended);
        editor.apply();
    }

    public static String dateNowFormatted() {
        return Constants.SHORT_DATE_TIME_FORMATTER.format(Calendar.getInstance().getTime());
    }

    /**
     * Read-modify-write of one preference string: each call reads the current text, adds a newline
     * and a timestamped entry, and stores it asynchronously with apply. For example, a log of "A"
     * with item "B" becomes "A\n<now> - B". An absent key starts from "Initialised". The string
     * grows without any limit.
     */
    public static void appendToLog(SharedPreferences sharedPref, String itemToAppend) {
        String currentLog = sharedPref.getString(Constants.DEBUG_LOG, "Initialised");
        StringBuilder sb = new StringBuilder(currentLog);
        SharedPreferences.Editor editor = sharedPref.edit();
        String itemAppended = sb.append("\n")
                .append(dateNowFormatted())
                .append(" - ")
                .append(itemToAppend).toString();
        editor.putString(Constants.DEBUG_LOG, itemAppended);
        editor.apply();
    }

    /**
     * Resolves the default shared preferences from the context and then logs to both logcat and
     * the store.
     */
    public static void appendToLog(String TAG, Context ctx, String itemToAppend) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        appendToLog(TAG, sharedPref, itemToAppend);
    }

    /**
     * Append to both the logcat buffer and the store
     */
    public static void appendToLog(String TAG, SharedPreferences sharedPref, String itemToAppend) {
        Log.i(TAG, itemToAppend);
        appendToLog(sharedPref, itemToAppend);
    }

    /**
     * Builds a multi-line report of the five prayers' notification and audio switches plus the
     * nightly test switch, reading each key with false as the default so unset keys show false.
     */
    public static String getCurrentSettings(Context ctx) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        StringBuilder sb = new StringBuilder("Settings: ");
        sb.append("\n");
        sb.append("Fajr Notification:").append(sharedPref.getBoolean("fajrNotificationsEnabled", false));
        sb.append("\n");
        sb.append("Fajr Audio:").append(sharedPref.getBoolean("fajrAudioNotificationsEnabled", false));
        sb.append("\n");
        sb.append("Dhuhr Notification:").append(sharedPref.getBoolean("dhuhrNotificationsEnabled", false));
        sb.append("\n");
        sb.append("Dhuhr Audio:").append(sharedPref.getBoolean("dhuhrAudioNotificationsEnabled", false));
        sb.append("\n");
        sb.append("Asr Notification:").append(sharedPref.getBoolean("asrNotificationsEnabled", false));
        sb.append("\n");
        sb.append("Asr Audio:").append(sharedPref.getBoolean("asrAudioNotificationsEnabled", false));
        sb.append("\n");
        sb.append("Maghrib Notification:").append(sharedPref.getBoolean("maghribNotificationsEnabled", false));
        sb.append("\n");
        sb.append("Maghrib Audio:").append(sharedPref.getBoolean("maghribAudioNotificationsEnabled", false));
        sb.append("\n");
        sb.append("Ishaa Notification:").append(sharedPref.getBoolean("ishaaNotificationsEnabled", false));
        sb.append("\n");
        sb.append("Ishaa Audio:").append(sharedPref.getBoolean("ishaaAudioNotificationsEnabled", false));
        sb.append("\n");
        sb.append("Nightly Test Notification:").append(sharedPref.getBoolean("nightyNotificationEnabled", false));
        return sb.toString();
    }


    /**
     * Calendar.add rolls the day, month or year over as needed, so at 23:30 this returns 00:30 of
     * the next day.
     */
    public static long inAnHourMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * Moves to the next calendar day and then sets the clock to 01:05:00.000. Called at 22:30 on a
     * Tuesday, it returns Wednesday 01:05.
     */
    public static long midnightMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.MINUTE, 5);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Case-insensitive regex matching today's day name.
     */
    public static String todayRegEx() {
        return "(?i)(" + todayAsString() + ")";
    }

    /**
     * Maps Calendar's DAY_OF_WEEK constants to upper-case English names.
     */
    public static String todayAsString() {
        int number = todayInCalendar();
        switch (number) {
            case Calendar.SUNDAY:
                return "SUNDAY";
            case Calendar.MONDAY:
                return "MONDAY";
            case Calendar.TUESDAY:
                return "TUESDAY";
            case Calendar.WEDNESDAY:
                return "WEDNESDAY";
            case Calendar.THURSDAY:
                return "THURSDAY";
            case Calendar.FRIDAY:
                return "FRIDAY";
            case Calendar.SATURDAY:
                return "SATURDAY";
            default:
                return "Unknown";
        }
    }

    public static int todayInCalendar() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Does nothing when no analytics instance is given. The item string is sent as both the item
     * id and the item name, and the content type is always "screen".
     */
    public static void logAnalyticsEvent(FirebaseAnalytics firebaseAnalytics, String event, String item) {
        if (firebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
        firebaseAnalytics.logEvent(event, bundle);
    }

    /**
     * The first line logs the entry itself, which prints "null" on a cache miss. The detail lines
     * run only on a hit. They read the ttl and softTtl timestamps as epoch milliseconds so that
     * they print as dates.
     */
    public static void logCache(String TAG, RequestQueue queue, String cacheKey, String messagePrefix) {
        Cache.Entry entry = queue.getCache().get(cacheKey);
        Log.i(TAG, messagePrefix + entry);
        if (entry != null) {
            Log.i(TAG, messagePrefix + " last modified millis: " + entry.lastModified);
            Log.i(TAG, messagePrefix + " last serverDate:" + new Date(entry.serverDate));
            Log.i(TAG, messagePrefix + " last softTtl:" + new Date(entry.softTtl));
            Log.i(TAG, messagePrefix + " last ttl:" + new Date(entry.ttl));
            Log.i(TAG, messagePrefix + " last entry expired:" + entry.isExpired());
            Log.i(TAG, messagePrefix + " last refresh needed:" + entry.refreshNeeded());
        }
    }

    public static String todayShortString() {
        return Constants.DATE_SIMPLE_DATE_FORMAT.format(Calendar.getInstance().getTime());
    }

    /**
     * Convenience method, where first param is today.
     */
    public static boolean isInFuture(Calendar timeOfNextAdhan) {
        return isBefore(Calendar.getInstance(), timeOfNextAdhan);
    }

    /**
     * A null on either side prints a message to standard error and returns false, so callers
     * cannot tell a null input from a time that is not earlier. Otherwise it returns true only
     * when the first time is strictly before the second, so equal times give false.
     */
    public static boolean isBefore(Calendar itemWeWantToCheck, Calendar compareWith) {
        if (itemWeWantToCheck == null || compareWith == null) {
            System.err.println("Failed to compare dates : " + itemWeWantToCheck + " isBefore? " + compareWith);
            return false;
        }
        return itemWeWantToCheck.before(compareWith);
    }


}
