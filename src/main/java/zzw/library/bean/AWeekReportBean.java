/*
 * One day of the weekly report, returned as a list by BpService.getAWeekReport and filled by Gson;
 * each side carries four strings exactly as the server sends them, with no parsing here.
 */
package zzw.library.bean;

/**
 * 一周睡眠报告中的一天(左右两侧)
 */
public class AWeekReportBean {
    private Side left;
    private Side right;

    public Side getLeft() { return left; }
    public Side getRight() { return right; }

    public static class Side {
        private String deepSleep;
        private String lightSleep;
        private String toBedtime;
        private String fallAsleepTime;

        public String getDeepSleep() { return deepSleep; }
        public String getLightSleep() { return lightSleep; }
        public String getToBedtime() { return toBedtime; }
        public String getFallAsleepTime() { return fallAsleepTime; }
    }
}
