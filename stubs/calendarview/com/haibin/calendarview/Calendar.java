// Stand-in for CalendarView 3.x (com.haibin.calendarview.Calendar bean): only the members this app calls.
package com.haibin.calendarview;

import java.io.Serializable;

public class Calendar implements Serializable {
    private int year;
    private int month;
    private int day;
    private String lunar;

    public int getYear() { return year; }
    public void setYear(int year) { this.year = year; }
    /** 1..12 */
    public int getMonth() { return month; }
    public void setMonth(int month) { this.month = month; }
    public int getDay() { return day; }
    public void setDay(int day) { this.day = day; }
    /** Chinese lunar day, e.g. "初五"; the first day of a lunar month gives the month name, e.g. "正月". */
    public String getLunar() { return lunar; }
    public void setLunar(String lunar) { this.lunar = lunar; }
}
