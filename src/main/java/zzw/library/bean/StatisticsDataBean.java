/*
 * Sleep-stage periods for one report id from getStatisticsData, kept separately per side; begin
 * time, end time and status all stay strings, so any time arithmetic is left to callers.
 */
package zzw.library.bean;

import java.util.List;

/**
 * 睡眠分期统计, status: "1".."3"
 */
public class StatisticsDataBean {
    private List<Period> leftTimePeriods;
    private List<Period> rightTimePeriods;

    public List<Period> getLeftTimePeriods() { return leftTimePeriods; }
    public List<Period> getRightTimePeriods() { return rightTimePeriods; }

    public static class Period {
        private String beginTime;
        private String endTime;
        private String status;

        public String getBeginTime() { return beginTime; }
        public String getEndTime() { return endTime; }
        public String getStatus() { return status; }
    }
}
