package zzw.library.util;

import android.app.Application;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    private static Application context;

    public static void init(Application app) {
        context = app;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Time from a to b, both in pattern. mode "day_hour_min" gives e.g. "1天2小时3分钟",
     * leaving out leading zero parts.
     */
    public static String dateDiff(String a, String b, String pattern, String mode) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        try {
            long minutes = (format.parse(b).getTime() - format.parse(a).getTime()) / 60000;
            long day = minutes / (24 * 60), hour = minutes / 60 % 24, min = minutes % 60;
            StringBuilder sb = new StringBuilder();
            if (day > 0) sb.append(day).append("天");
            if (day > 0 || hour > 0) sb.append(hour).append("小时");
            if ("day_hour_min".equals(mode)) sb.append(min).append("分钟");
            return sb.toString();
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Minutes from begin to end, as "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "HH:mm";
     * a bare time earlier than begin counts as the next day.
     */
    public static long getMin(String begin, String end) {
        Date b = parse(begin), e = parse(end);
        if (b == null || e == null) return 0;
        long min = (e.getTime() - b.getTime()) / 60000;
        return min < 0 && end.length() <= 5 ? min + 24 * 60 : min;
    }

    private static Date parse(String s) {
        if (s == null) return null;
        for (String p : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "HH:mm"}) {
            try {
                return new SimpleDateFormat(p, Locale.getDefault()).parse(s);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }
}
