/*
 * Links each weekday to its English name, an Islamic-calendar name and the matching
 * java.util.Calendar DAY_OF_WEEK constant. findDayFor maps a Calendar day number back to its
 * constant, so a value read from a Calendar can be turned into display names.
 */
package org.beltalia.mobile.android.app.domain;

import java.util.Calendar;

public enum DayOfWeekEnum {

    SUN("Sunday", "Ahad", Calendar.SUNDAY),
    MON("Monday", "Ithnain", Calendar.MONDAY),
    TUE("Tuesday", "Thulatha", Calendar.TUESDAY),
    WED("Wednesday", "Arba'a", Calendar.WEDNESDAY),
    THUR("Thursday", "Khamis", Calendar.THURSDAY),
    FRI("Friday", "Jumu'ah", Calendar.FRIDAY),
    SAT("Saturday", "Sabt", Calendar.SATURDAY);

    private final String englishDay;
    private final String islamicDay;
    /**
     * This is a Calendar.DAY_OF_WEEK value from SUNDAY (1) to SATURDAY (7). Only findDayFor reads
     * it.
     */
    private final int calendarDay;

    DayOfWeekEnum(String englishDay, String islamicCalendarDay, int dayOfWeekFromCalendar) {
        this.englishDay = englishDay;
        this.islamicDay = islamicCalendarDay;
        this.calendarDay = dayOfWeekFromCalendar;
    }

    public String getEnglishDay() {
        return englishDay;
    }

    public String getIslamicDay() {
        return islamicDay;
    }

    /** finds the day for a {@link Calendar#DAY_OF_WEEK} value, or null if none matches **/
    public static DayOfWeekEnum findDayFor(int dayOfWeek) {
        // This is a linear scan over the seven constants. For example,
        // findDayFor(Calendar.FRIDAY), which is 6, returns FRI, while 0 or 8 matches nothing.
        for (DayOfWeekEnum day : values()) {
            if (day.calendarDay == dayOfWeek)
                return day;
        }
        return null;
    }

}
