/*
 * Holds one day's prayer timetable as strings that Gson fills from the JSON keys in the
 * @SerializedName annotations, and turns those strings into Calendar values on today's date. Each
 * time getter passes its string and an AM/PM choice to parsePrayerTimeDate, which tries "HH:mm"
 * and then "HH" and returns null if both fail. The *Formatted methods print the result as "HH:mm".
 * The jama' variants fall back to the raw string when parsing fails, while the others give "".
 * getHijriDate counts days from the StartDate field.
 */
package org.beltalia.mobile.android.app.domain;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.springframework.util.StringUtils;
import org.beltalia.mobile.android.app.Constants;

public class PrayerTimes {

    static final String LOG_TAG = "PrayerTimes";

    /**
     * Parsing "13:05" gives a Date on 1 January 1970 in local time, of which only the hour and
     * minute are used.
     */
    public static final SimpleDateFormat PRAYER_TIME_FORMATTER = new SimpleDateFormat("HH:mm");
    /**
     * parse(String) reads from the start and ignores trailing text. So "13.05" fails the first
     * format, but here it gives hour 13 and minute 0.
     */
    public static final SimpleDateFormat ALTERNATIVE_PRAYER_TIME_FORMATTER = new SimpleDateFormat("HH");

    /**
     * A key missing from the JSON leaves its field null, and the parse and format methods treat
     * that as "no time".
     */
    @SerializedName("TimeChange")
    private String timeChange;
    @SerializedName("GregDate")
    private String gregDate;
    @SerializedName("Fajr")
    private String fajr;
    @SerializedName("FajrJam")
    private String fajrJam;
    @SerializedName("Sunrise")
    private String sunrise;
    @SerializedName("Dhuhr")
    private String dhuhr;
    @SerializedName("DhuhrJam")
    private String dhuhrJam;
    @SerializedName("Asr")
    private String asr;
    @SerializedName("AsrJam")
    private String asrJam;
    @SerializedName("Maghrib")
    private String maghrib;
    @SerializedName("Ishaa")
    private String ishaa;
    @SerializedName("IshaaJam")
    private String ishaaJam;
    @SerializedName("HadithOfTheMonth")
    private String hadithOfTheMonth;

    // extra fields
    @SerializedName("StartDate")
    private String startDate;
    @SerializedName("Month")
    private String month;
    @SerializedName("MonthID")
    private String monthId;
    @SerializedName("Year")
    private String year;
    @SerializedName("JummahTimes")
    private String jummahTimes;

    public String getFajr() {
        return fajr;
    }

    public String getSunrise() {
        return sunrise;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public void setFajr(String fajr) {
        this.fajr = fajr;
    }

    public String getFajrJam() {
        return fajrJam;
    }

    public void setFajrJam(String fajrJam) {
        this.fajrJam = fajrJam;
    }

    public String getDhuhr() {
        return dhuhr;
    }

    public void setDhuhr(String dhuhr) {
        this.dhuhr = dhuhr;
    }

    public String getDhuhrJam() {
        return dhuhrJam;
    }

    public void setDhuhrJam(String dhuhrJam) {
        this.dhuhrJam = dhuhrJam;
    }

    public String getAsr() {
        return asr;
    }

    public void setAsr(String asr) {
        this.asr = asr;
    }

    public String getAsrJam() {
        return asrJam;
    }

    public void setAsrJam(String asrJam) {
        this.asrJam = asrJam;
    }

    public String getMaghrib() {
        return maghrib;
    }

    public void setMaghrib(String maghrib) {
        this.maghrib = maghrib;
    }

    public String getIshaa() {
        return ishaa;
    }

    public void setIshaa(String ishaa) {
        this.ishaa = ishaa;
    }

    public String getIshaaJam() {
        return ishaaJam;
    }

    public void setIshaaJam(String ishaaJam) {
        this.ishaaJam = ishaaJam;
    }

    public String getAnnouncement() {
        return announcement;
    }

    private String announcement;


    public String getGregDate() {
        return gregDate;
    }

    public void setGregDate(String dateStr) {
        this.gregDate = dateStr;
    }

    @Override
    public String toString() {
        return "PrayerTimes{" +
                "gregDate='" + gregDate + '\'' +
                ", fajr='" + fajr + '\'' +
                ", fajrJam='" + fajrJam + '\'' +
                ", sunrise='" + sunrise + '\'' +
                ", dhuhr='" + dhuhr + '\'' +
                ", dhuhrJam='" + dhuhrJam + '\'' +
                ", asr='" + asr + '\'' +
                ", asrJam='" + asrJam + '\'' +
                ", maghrib='" + maghrib + '\'' +
                ", ishaa='" + ishaa + '\'' +
                ", ishaaJam='" + ishaaJam + '\'' +
                '}';
    }

    /** has (non empty and not null) date and all pray times need to be truthy **/
    public boolean hasPrayerTimes() {
        // hasText is false for null, empty or whitespace-only strings. The jama' fields are not
        // checked, so a true result does not promise any jama' time.
        return StringUtils.hasText(this.gregDate) &&
                (StringUtils.hasText(fajr) && StringUtils.hasText(sunrise) &&
                        StringUtils.hasText(dhuhr) && StringUtils.hasText(asr) &&
                        StringUtils.hasText(maghrib) && StringUtils.hasText(ishaa));
    }

    public Calendar getFajrTime() {
        // Calendar.AM forces a morning time whatever the string says.
        return calculateDateTime(fajr, Calendar.AM);
    }

    public Calendar getSunriseTime() {
        return calculateDateTime(sunrise, Calendar.AM);
    }

    public Calendar getFajrJamaTime() {
        return calculateDateTime(fajrJam, Calendar.AM);
    }

    public Calendar getDhuhrTime() {
        // 9 lets the hour decide. For example, "12:30" has hour 12, so it is AM, and HOUR 12 with
        // AM comes out as 12:30. "01:10" has hour 1, so it is PM, which gives 13:10.
        return calculateDateTime(dhuhr, 9);
    }

    public Calendar getDhuhrJamaTime() {
        return calculateDateTime(dhuhrJam, 9);
    }

    public Calendar getAsrJamaTime() {
        // Calendar.PM adds twelve hours to the parsed hour, so "03:30" becomes 15:30.
        return calculateDateTime(asrJam, Calendar.PM);
    }

    public Calendar getAsrTime() {
        return calculateDateTime(asr, Calendar.PM);
    }

    public String getFajrJamaTimeFormatted() {
        Calendar fajrJamaTime = getFajrJamaTime();
        // getFajrJamaTime is null when the field is missing or unparseable. The fallback then
        // returns the raw field, which can itself be null.
        if (fajrJamaTime == null) { // fallback
            return this.fajrJam;
        } else {
            return formatTime(fajrJamaTime);
        }
    }

    private String formatTime(Calendar time) {
        // An empty string lets the non-jama' formatted getters return "" rather than null when a
        // time can't be parsed.
        if (time == null) {
            return "";
        }
        return PRAYER_TIME_FORMATTER.format(time.getTime());
    }

    public String getDhuhrJamaTimeFormatted() {
        Calendar dhuhrJamaTime = getDhuhrJamaTime();
        if (dhuhrJamaTime == null) { // fallback
            return this.dhuhrJam;
        } else {
            return formatTime(dhuhrJamaTime);
        }
    }

    public String getAsrJamaTimeFormatted() {
        Calendar asrJamaTime = getAsrJamaTime();
        if (asrJamaTime == null) { // fallback
            return this.asrJam;
        } else {
            return formatTime(asrJamaTime);
        }
    }

    public String getMaghribJamaTimeFormatted() {
        Calendar maghribJamaTime = getMaghribJamaTime();
        if (maghribJamaTime == null) { // fallback
            // When Maghrib can't be parsed, the raw Maghrib text is returned without the five
            // minutes that getMaghribJamaTime would add.
            return this.maghrib;
        } else {
            return formatTime(maghribJamaTime);
        }
    }

    public String getIshaaJamaTimeFormatted() {
        Calendar ishaaJamaTime = getIshaaJamaTime();
        if (ishaaJamaTime == null) { // fallback
            return this.ishaaJam;
        } else {
            return formatTime(ishaaJamaTime);
        }
    }

    public Calendar getMaghribTime() {
        return calculateDateTime(maghrib, Calendar.PM);
    }

    // Maghrib jama' is 5 minutes after Maghrib
    public Calendar getMaghribJamaTime() {
        Calendar maghribJamaTime = calculateDateTime(maghrib, Calendar.PM);
        if (maghribJamaTime == null) {
            return null;
        }
        // For example, maghrib "8:10" with PM gives 20:10, and adding five minutes gives 20:15.
        // add carries over into the hour and day, so 23:58 becomes 00:03 the next day.
        maghribJamaTime.add(Calendar.MINUTE, 5);
        Log.i(LOG_TAG, "Calculated Maghrib Jama' time: " + maghribJamaTime.getTime());
        return maghribJamaTime;
    }

    public Calendar getIshaaJamaTime() {
        return calculateDateTime(ishaaJam, Calendar.PM);
    }

    public Calendar getIshaTime() {
        return calculateDateTime(ishaa, Calendar.PM);
    }

    // today's date at the given prayer time
    private Calendar calculateDateTime(String prayerTime, int amOrPm) {
        return this.parsePrayerTimeDate(prayerTime, amOrPm);
    }

    /**
     * Parses the prayer time with {@link PrayerTimes#PRAYER_TIME_FORMATTER}, falling back to
     * {@link PrayerTimes#ALTERNATIVE_PRAYER_TIME_FORMATTER}, and applies it to today's date.
     *
     * @param prayerTime - in one of the two supported formats
     * @param amOrPm     - {@link Calendar#AM}, {@link Calendar#PM}, or 9 to choose AM or PM from the parsed hour
     * @return today's date at the prayer time, or null if the time can't be parsed
     */
    public Calendar parsePrayerTimeDate(String prayerTime, int amOrPm) {
        // The current instant in the default time zone supplies today's date, and the parsed time
        // then overwrites its hour and minute fields.
        Calendar dateToReturn = Calendar.getInstance(); // current date and time

        // The date parts are read before any field is changed, and are written back after the time
        // fields are cleared.
        int currentDayOfTheMonth = dateToReturn.get(Calendar.DAY_OF_MONTH);
        int currentMonth = dateToReturn.get(Calendar.MONTH);
        int currentYear = dateToReturn.get(Calendar.YEAR);

        Date parsedTime = null;
        // A missing time (its JSON key absent) also leads to null, so callers use their fallback.
        if (prayerTime == null) {
            return null;
        }
        try {
            parsedTime = PRAYER_TIME_FORMATTER.parse(prayerTime);
        } catch (ParseException e) {
            // The first failure is only logged, and the hour-only format is tried next. Only a
            // second failure gives null.
            System.err.println("Failed to parse date:" + prayerTime + " (PRAYER_TIME_FORMATTER) but will carry on..." + e.getLocalizedMessage());
            try {
                parsedTime = ALTERNATIVE_PRAYER_TIME_FORMATTER.parse(prayerTime);
            } catch (ParseException e2) {
                System.err.println("Failed to parse date:" + prayerTime + " (ALTERNATIVE_PRAYER_TIME_FORMATTER) but will carry on..." + e2.getLocalizedMessage());
                return null;
            }
        }
        // The deprecated Date accessors read the local hour and minute of the 1970-based parsed
        // Date, which carry the time of day.
        int hourFromParsedData = parsedTime.getHours();
        int minutesFromParsedData = parsedTime.getMinutes();

        // Seconds and milliseconds are zeroed, so two times built from the same string are equal
        // to the millisecond.
        dateToReturn.set(Calendar.SECOND, 0);
        dateToReturn.set(Calendar.MILLISECOND, 0);
        dateToReturn.set(Calendar.DATE, currentDayOfTheMonth);
        dateToReturn.set(Calendar.MONTH, currentMonth);
        dateToReturn.set(Calendar.YEAR, currentYear);

        // 12-hour field; AM_PM is set below
        dateToReturn.set(Calendar.HOUR, hourFromParsedData);
        dateToReturn.set(Calendar.MINUTE, minutesFromParsedData);

        // 9 is a sentinel here, not a Calendar constant: Calendar.AM is 0 and Calendar.PM is 1,
        // and both are passed through unchanged.
        if (9 == amOrPm) {
            dateToReturn.set(Calendar.AM_PM, chooseAmOrPmByGivenHour(hourFromParsedData));
        } else {
            dateToReturn.set(Calendar.AM_PM, amOrPm);
        }

        return dateToReturn;
    }

    // hours 2 to 12 are AM, everything else is PM
    private int chooseAmOrPmByGivenHour(int hour) {
        // For example, 0 and 1 become PM, giving 12:00 and 13:00, and 13 is also PM.
        if (hour > 1 && hour <= 12) {
            return Calendar.AM;
        } else {
            return Calendar.PM;
        }
    }

    public String getFajrTimeFormatted() {
        return formatTime(getFajrTime());
    }

    public String getSunriseTimeFormatted() {
        return formatTime(getSunriseTime());
    }

    public String getDhuhrTimeFormatted() {
        return formatTime(getDhuhrTime());
    }

    public String getAsrTimeFormatted() {
        return formatTime(getAsrTime());
    }

    public String getMaghribTimeFormatted() {
        return formatTime(getMaghribTime());
    }

    public String getIshaaTimeFormatted() {
        return formatTime(getIshaTime());
    }

    public String getStartDate(){
        return startDate;
    }

    public Calendar getStartDateAsCalendar() throws ParseException {
        Calendar startDateCalendar = Calendar.getInstance();
        // The pattern comes from Constants. Unparseable text throws ParseException, and
        // getHijriDate checks for null or empty before calling here.
        Date startDate = Constants.DATE_SIMPLE_DATE_FORMAT.parse(this.startDate);
        startDateCalendar.setTime(startDate);
        return startDateCalendar;
    }

    /** this method is to supply the Hijri day of the month that the client app is using **/
    public String getHijriDate() {
        if (this.startDate != null && this.startDate.length() > 0) {
            try {
                Calendar dayToday = Calendar.getInstance();
                Calendar dayStarted = getStartDateAsCalendar();
                // TimeUnit.convert truncates toward zero. If StartDate was three days ago at
                // midnight and it is now mid-afternoon, the elapsed time is 3 days plus some
                // hours, which gives 3, and adding 1 gives "4". A StartDate less than a day in the
                // future also truncates to 0, giving "1".
                long daysSinceStart = dayToday.getTimeInMillis() - dayStarted.getTimeInMillis();
                long daysSinceStartFound = TimeUnit.DAYS.convert(daysSinceStart, TimeUnit.MILLISECONDS);
                daysSinceStartFound += 1; // starting at day 1
                Log.i(LOG_TAG, String.format("getHijriDate: Calculated days since start date: %d", daysSinceStartFound));
                return String.valueOf(daysSinceStartFound);
            } catch (ParseException dateParseException) {
                // Both an unparseable and a missing StartDate yield the literal "Unknown" rather
                // than an exception or null.
                return "Unknown";
            }
        } else {
            return "Unknown";
        }
    }

    public String getMonth() {
        return this.month;
    }

    public String getYear() {
        return year;
    }

    public String getMonthId() {
        return monthId;
    }

    public String getTimeChange() {
        return timeChange;
    }

    public String getHadithOfTheMonth() {
        return hadithOfTheMonth;
    }

    public String getJummahTimes() {
        return jummahTimes;
    }
}
