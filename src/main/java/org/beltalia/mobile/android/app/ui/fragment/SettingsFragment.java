/*
 * Stores and reads the app's preference values: per-prayer switches for notifications and audio
 * alerts, the last known app version, and the last scheduled date. It also builds the settings
 * screen and shows a toast whenever one of the five prayer notification switches changes. The
 * static helpers work on the default SharedPreferences and can be used without an instance of the
 * fragment. An ImageView's content description is turned into the notification key and the audio
 * key, which drive both the three-state icon and the cycle that changes the stored values.
 */
package org.beltalia.mobile.android.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.util.Locale;
import java.util.Objects;

import org.beltalia.mobile.android.app.Constants;
import org.beltalia.mobile.android.app.R;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * These key strings must match the keys in the preferences XML and the keys that
     * prayerSettingKeyForPrayerName and prayerAudioSettingKeyForPrayerName build, so that the
     * screen and the icon helpers read the same entries.
     */
    public static final String KEY_PREF_FAJR_AUDIO_SWITCH = "fajrAudioNotificationsEnabled",
    KEY_PREF_DHUHR_AUDIO_NOTIFY_SWITCH = "dhuhrAudioNotificationsEnabled",
    KEY_PREF_ASR_AUDIO_NOTIFY_SWITCH = "asrAudioNotificationsEnabled",
    KEY_PREF_MAGHRIB_AUDIO_NOTIFY_SWITCH = "maghribAudioNotificationsEnabled",
    KEY_PREF_ISHA_AUDIO_NOTIFY_SWITCH = "ishaaAudioNotificationsEnabled",
    LAST_KNOWN_VERSION = "LAST_KNOWN_VERSION",
    KEY_PREF_FAJR_NOTIFY_SWITCH = "fajrNotificationsEnabled",
    KEY_PREF_DHUHR_NOTIFY_SWITCH = "dhuhrNotificationsEnabled",
    KEY_PREF_ASR_NOTIFY_SWITCH = "asrNotificationsEnabled",
    KEY_PREF_MAGHRIB_NOTIFY_SWITCH = "maghribNotificationsEnabled",
    KEY_PREF_ISHA_NOTIFY_SWITCH = "ishaaNotificationsEnabled",
    KEY_PREF_NIGHTLY_NOTIFY_SWITCH = "nightyNotificationEnabled";

    /**
     * These suffixes are appended to a lowercased prayer name to build a key, for example "Asr"
     * becomes "asrNotificationsEnabled", which equals KEY_PREF_ASR_NOTIFY_SWITCH.
     */
    private static final String TAG = "SettingsFragment",
    AUDIO_NOTIFICATIONS_ENABLED = "AudioNotificationsEnabled",
    NOTIFICATIONS_ENABLED = "NotificationsEnabled";

    private Context mContext;
    private Activity mActivity;

    // Get the saved version
    public static String getLastKnownVersion(SharedPreferences _defSharedPrefs) {
        return _defSharedPrefs.getString(LAST_KNOWN_VERSION, "");
    }

    /**
     * Returns the empty default when no date has been stored, including after
     * clearLastScheduleSetting or toggleIconForPreference has removed it.
     */
    public static String getLastKnownScheduledDate(SharedPreferences _defSharedPrefs) {
        String s = _defSharedPrefs.getString(lastScheduleDateKey(), "");
        Log.i(TAG, "getLastKnownScheduledDate: schedule:" + s);
        return s;
    }

    /**
     * Returns false when no version was ever saved, because the empty default never equals the
     * hard-coded current version.
     */
    public static boolean isLastKnownSameVersion(SharedPreferences _defSharedPrefs) {
        return currentApplicationVersion().equals(getLastKnownVersion(_defSharedPrefs));
    }

    public static void logLastKnownInfo(Context context) {
        SharedPreferences defSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Log.w(TAG, "logLastKnownInfo: scheduling prayer times - LAST SCHEDULED DATE: " + SettingsFragment.getLastKnownScheduledDate(defSharedPrefs) + " LAST VERSION: " + SettingsFragment.getLastKnownVersion(defSharedPrefs));
    }

    /**
     * Once the stored date has been removed, this returns false for any non-empty today string.
     */
    public static boolean isLastKnownSameDate(String today, Context context) {
        String date = getLastKnownScheduledDate(PreferenceManager.getDefaultSharedPreferences(context));
        Log.i(TAG, "isLastKnownSameDate: " + date + " == " + today);
        return date.equals(today);
    }

    /**
     * Attaches one shared listener to the five prayer notification switches but not to the audio
     * or nightly switches, so only those five show a toast.
     */
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        mContext = getContext();
        mActivity = getActivity();
        Preference.OnPreferenceChangeListener listener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String prayerName = prayerNameForPreference(preference);
                if ((Boolean) newValue) Toast.makeText(mActivity, prayerName + " - Alarm enabled", Toast.LENGTH_SHORT).show();
                else Toast.makeText(mActivity, prayerName + " - Alarm disabled", Toast.LENGTH_SHORT).show();
                // Returning true lets the preference framework save the new boolean value.
                return true;
            }
        };
        Preference switch_Fajr     = getPreferenceScreen().findPreference(KEY_PREF_FAJR_NOTIFY_SWITCH);
        Preference switch_Dhuhr    = getPreferenceScreen().findPreference(KEY_PREF_DHUHR_NOTIFY_SWITCH);
        Preference switch_Asr      = getPreferenceScreen().findPreference(KEY_PREF_ASR_NOTIFY_SWITCH);
        Preference switch_Maghrib  = getPreferenceScreen().findPreference(KEY_PREF_MAGHRIB_NOTIFY_SWITCH);
        Preference switch_Ishaa    = getPreferenceScreen().findPreference(KEY_PREF_ISHA_NOTIFY_SWITCH);
        // requireNonNull throws right away if the XML is missing one of these keys, instead of
        // failing later.
        Objects.requireNonNull(switch_Fajr   ).setOnPreferenceChangeListener(listener);
        Objects.requireNonNull(switch_Dhuhr  ).setOnPreferenceChangeListener(listener);
        Objects.requireNonNull(switch_Asr    ).setOnPreferenceChangeListener(listener);
        Objects.requireNonNull(switch_Maghrib).setOnPreferenceChangeListener(listener);
        Objects.requireNonNull(switch_Ishaa  ).setOnPreferenceChangeListener(listener);
    }

    public static String currentApplicationVersion() {
        return "1.85_89";
    }

    /**
     * Removing the date means the next isLastKnownSameDate check fails.
     */
    public static void clearLastScheduleSetting(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove(lastScheduleDateKey());
        editor.apply();
    }

    /**
     * apply() updates the in-memory preferences at once and writes them to disk in the background.
     */
    public static void changeSetting(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private static String prayerNameForPreference(Preference preference) {
        return prayerNameForPreferenceName(preference.getKey());
    }

    /**
     * Any key other than the five notification switches maps to an empty name, so the toast would
     * then start with " - Alarm".
     */
    private static String prayerNameForPreferenceName(String preferenceName) {
        switch (preferenceName) {
            case KEY_PREF_FAJR_NOTIFY_SWITCH :   return "Fajr";
            case KEY_PREF_DHUHR_NOTIFY_SWITCH:   return "Dhuhr";
            case KEY_PREF_ASR_NOTIFY_SWITCH  :   return "Asr";
            case KEY_PREF_MAGHRIB_NOTIFY_SWITCH: return "Maghrib";
            case KEY_PREF_ISHA_NOTIFY_SWITCH:    return "Ishaa";
            default:                             return "";
        }
    }

    /**
     * Chooses one of three icons: a disabled bell when notifications are off, whatever the audio
     * flag says; a bell when they are on without audio; and a speaker when both are on.
     */
    public static void setIconImageAccordingToCurrentPreferenceState(SharedPreferences pref, ImageView imageView, String notificationsKey, String audiosKey) {
        if (isOn(pref, notificationsKey)) {
            if (isOff(pref, audiosKey)) {
                imageView.setImageResource(R.drawable.ic_bell_silhouette);
            } else {
                imageView.setImageResource(R.drawable.ic_speaker);
            }
        } else {
            imageView.setImageResource(R.drawable.ic_bell_disabled_silhouette);
        }
    }

    // Cycles: disabled -> notification -> notification with audio -> disabled
    public static void toggleIconForPreference(Context context, SharedPreferences pref, ImageView view) {
        // Moves one step through the cycle above. The keys come from the view's content
        // description, so "Fajr" gives "fajrNotificationsEnabled" and
        // "fajrAudioNotificationsEnabled".
        CharSequence prayerName = view.getContentDescription();
        SharedPreferences.Editor  editor = pref.edit();
        String prayerStr = prayerName.toString(),
        notificationsKey = prayerSettingKeyForPrayerName(prayerStr),
        audiosKey = prayerAudioSettingKeyForPrayerName(prayerStr),
        strToShow;
        // The step from off to on leaves the audio flag as it is. This is safe only because the
        // step that disables notifications also clears the audio flag.
        if (isOn(pref, notificationsKey)) {
            if (isOff(pref, audiosKey)) {
                strToShow = prayerName + " notification with audio enabled";
                editor.putBoolean(audiosKey, true);
            } else {
                strToShow = prayerName + " disabled notification";
                editor.putBoolean(notificationsKey, false);
                editor.putBoolean(audiosKey, false);
            }
        } else {
            strToShow = prayerName + " notification enabled";
            editor.putBoolean(notificationsKey, true);
        }
        // Clearing the last scheduled date makes the next isLastKnownSameDate check fail, so the
        // schedule is built again with the new settings.
        editor.remove(lastScheduleDateKey());
        editor.apply();
        Toast.makeText(context, strToShow, Toast.LENGTH_SHORT).show();
        // This reads the values just written, because apply() has already updated the in-memory
        // preferences.
        setIconImageAccordingToCurrentPreferenceState(pref, view, notificationsKey, audiosKey);
    }

    /**
     * A missing key, or a null key, counts as off.
     */
    public static boolean isOn(SharedPreferences pref, String settingName) {
        if (settingName == null) { return false; }
        boolean ret = pref.getBoolean(settingName, false);
        Log.i(TAG, "isOn: " + settingName + " -> " + ret);
        return ret;
    }
    public static boolean isOff(SharedPreferences pref, String settingName) {
        return ! isOn(pref, settingName);
    }

    /**
     * A null name gives an empty key rather than null. isOn then looks that key up, which normally
     * returns the false default.
     */
    public static String prayerSettingKeyForPrayerName(String _prayerName) {
        return _prayerName != null ? _prayerName.toLowerCase(Locale.ROOT) + NOTIFICATIONS_ENABLED : "";
    }

    public static String prayerAudioSettingKeyForPrayerName(String _prayerName) {
        return _prayerName != null ? _prayerName.toLowerCase(Locale.ROOT) + AUDIO_NOTIFICATIONS_ENABLED : "";
    }

    public static String lastScheduleDateKey() { return Constants.LAST_SCHED_DATE_KEY; }

    public static String lastVersionKey() { return LAST_KNOWN_VERSION; }
}
