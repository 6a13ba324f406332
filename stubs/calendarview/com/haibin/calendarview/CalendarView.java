// Stand-in for CalendarView 3.x (com.haibin.calendarview.CalendarView): a month grid of day cells; only the members this app calls.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.icu.util.ChineseCalendar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.GregorianCalendar;

public class CalendarView extends LinearLayout {

    public interface OnCalendarSelectListener {
        /**
         * Never called here: the stub has no minimum or maximum date, unlike the library, which
         * calls it when a day outside its set range is chosen.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private static final String[] LUNAR_MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] DAY_PREFIX = {"初", "十", "廿", "三"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九"};

    private final TextView mTitle;
    private final TextView[] mCells = new TextView[42];
    private final java.util.Calendar mToday = java.util.Calendar.getInstance();
    private int mShownYear, mShownMonth;
    private boolean mScrollable = true;
    private Calendar mSelected;
    private OnCalendarSelectListener mListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = addRow();
        // Month changes come only from these arrow cells; the library has no such buttons and
        // moves months by swiping its month pager.
        TextView prev = addCell(header, "<");
        mTitle = addCell(header, "");
        TextView next = addCell(header, ">");
        prev.setOnClickListener(v -> moveMonth(-1));
        next.setOnClickListener(v -> moveMonth(1));
        LinearLayout week = addRow();
        for (String w : new String[]{"日", "一", "二", "三", "四", "五", "六"}) addCell(week, w);
        for (int r = 0; r < 6; r++) {
            LinearLayout row = addRow();
            for (int c = 0; c < 7; c++) {
                TextView cell = addCell(row, "");
                cell.setOnClickListener(v -> {
                    if (v.getTag() != null) select((Calendar) v.getTag(), true);
                });
                mCells[r * 7 + c] = cell;
            }
        }
        mSelected = create(mToday.get(java.util.Calendar.YEAR), mToday.get(java.util.Calendar.MONTH) + 1,
                mToday.get(java.util.Calendar.DAY_OF_MONTH));
        show(mSelected.getYear(), mSelected.getMonth());
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView addCell(LinearLayout row, String text) {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 12, 0, 12);
        cell.setText(text);
        row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return cell;
    }

    static Calendar create(int year, int month, int day) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(day);
        ChineseCalendar cc = new ChineseCalendar(new GregorianCalendar(year, month - 1, day, 12, 0).getTime());
        int ld = cc.get(ChineseCalendar.DAY_OF_MONTH);
        if (ld == 1) {
            c.setLunar((cc.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "") + LUNAR_MONTHS[cc.get(ChineseCalendar.MONTH)]);
        } else if (ld % 10 == 0) {
            c.setLunar(ld == 10 ? "初十" : ld == 20 ? "二十" : "三十");
        } else {
            c.setLunar(DAY_PREFIX[ld / 10] + DIGITS[ld % 10 - 1]);
        }
        return c;
    }

    private void moveMonth(int delta) {
        if (!mScrollable) return;
        int m = mShownMonth + delta;
        show(mShownYear + (m < 1 ? -1 : m > 12 ? 1 : 0), (m + 11) % 12 + 1);
    }

    /** Fills the grid with the days of month (1..12) of year and marks the selected day and today. */
    private void show(int year, int month) {
        mShownYear = year;
        mShownMonth = month;
        mTitle.setText(year + "-" + month);
        java.util.Calendar first = new GregorianCalendar(year, month - 1, 1);
        int offset = first.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        int days = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        for (int i = 0; i < mCells.length; i++) {
            TextView cell = mCells[i];
            int d = i - offset + 1;
            // Days of neighbouring months are left blank and untappable, where the library's
            // default month view fills them in.
            if (d < 1 || d > days) {
                cell.setTag(null);
                cell.setText("");
                cell.setContentDescription(null);
                cell.setBackgroundColor(Color.TRANSPARENT);
                continue;
            }
            Calendar c = create(year, month, d);
            cell.setTag(c);
            cell.setText(d + "\n" + c.getLunar());
            cell.setContentDescription(year + "-" + month + "-" + d);
            boolean selected = year == mSelected.getYear() && month == mSelected.getMonth() && d == mSelected.getDay();
            cell.setBackgroundColor(selected ? Color.parseColor("#22CC62") : Color.TRANSPARENT);
            boolean today = year == mToday.get(java.util.Calendar.YEAR)
                    && month == mToday.get(java.util.Calendar.MONTH) + 1 && d == getCurDay();
            cell.setTextColor(today ? Color.RED : Color.DKGRAY);
        }
    }

    private void select(Calendar calendar, boolean isClick) {
        mSelected = calendar;
        show(calendar.getYear(), calendar.getMonth());
        if (mListener != null) mListener.onCalendarSelect(calendar, isClick);
    }

    public void setMonthViewScrollable(boolean scrollable) {
        // Here this only blocks the arrow cells; in the library it turns off swiping between
        // months.
        mScrollable = scrollable;
    }

    /** Shows and selects the given day (month 1..12); the listener hears it with isClick false. */
    public void scrollToCalendar(int year, int month, int day) {
        select(create(year, month, day), false);
    }

    public int getCurDay() {
        return mToday.get(java.util.Calendar.DAY_OF_MONTH);
    }

    public Calendar getSelectedCalendar() {
        return mSelected;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mListener = listener;
    }
}
