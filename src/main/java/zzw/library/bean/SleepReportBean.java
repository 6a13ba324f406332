/*
 * Holds one sleep report as Gson deserializes it: a date string plus two LeftDataBean records, one
 * for each side of the bed. Each record carries device identity, sleep-phase values, a grade and
 * timestamps. Every field is bound to its JSON key with @SerializedName, so the key names the
 * server sends stay fixed even if a Java field is renamed. Values are kept exactly as received;
 * nothing here parses, checks or computes them.
 */
package zzw.library.bean;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 * 睡眠报告
 */

public class SleepReportBean {
    public LeftDataBean getLeft() {
        return left;
    }

    public void setLeft(LeftDataBean left) {
        this.left = left;
    }

    /**
     * The JSON key, not the field name, decides the mapping. A report without this key leaves left
     * as null, so callers must null-check before reading this side.
     */
    @SerializedName("left")
    private LeftDataBean left;//左(左侧数据)

    /**
     * Uses the same LeftDataBean type as left. Which side a record describes comes from the field
     * it sits in, with bedPosition inside the record as a second marker.
     */
    @SerializedName("right")
    private LeftDataBean right;//右(右侧数据)

    public LeftDataBean getRight() {
        return right;
    }

    public void setRight(LeftDataBean right) {
        this.right = right;
    }

    /**
     * Kept as a plain string; the day format in the example is not enforced during
     * deserialization.
     */
    @SerializedName("date")
    private String date;//时间 例：2007-12-12

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Static, so it can be created without an enclosing SleepReportBean instance. It serves both
     * the left and the right side despite its name.
     */
    public static class LeftDataBean {

        /**
         * Boxed Long rather than long, so a missing or null id stays null instead of turning into
         * 0.
         */
        @SerializedName("sleepReportId")
        private Long sleepReportId;// 报告id

        public Long getSleepReportId() {
            return sleepReportId;
        }

        public void setSleepReportId(Long sleepReportId) {
            this.sleepReportId = sleepReportId;
        }

        @SerializedName("deviceId")
        private Long deviceId;//设备id

        public Long getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(Long deviceId) {
            this.deviceId = deviceId;
        }

        @SerializedName("mac")
        private String mac;//设备mac

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        /**
         * A primitive int, so a record without this key reads as 0, which matches neither 1 nor 2.
         */
        @SerializedName("bedPosition")
        private int bedPosition;//左床1,右床2

        public int getBedPosition() {
            return bedPosition;
        }

        public void setBedPosition(int bedPosition) {
            this.bedPosition = bedPosition;
        }

        /**
         * Sleep amounts arrive as strings, so their unit and format are whatever the server sends;
         * convert them before doing any arithmetic.
         */
        @SerializedName("lightSleep")
        private String lightSleep;//浅睡眠

        public String getLightSleep() {
            return lightSleep;
        }

        public void setLightSleep(String lightSleep) {
            this.lightSleep = lightSleep;
        }

        @SerializedName("deepSleep")
        private String deepSleep;//深睡眠

        public String getDeepSleep() {
            return deepSleep;
        }

        public void setDeepSleep(String deepSleep) {
            this.deepSleep = deepSleep;
        }

        @SerializedName("soberTime")
        private String soberTime;//清醒时间（夜间）

        public String getSoberTime() {
            return soberTime;
        }

        public void setSoberTime(String soberTime) {
            this.soberTime = soberTime;
        }

        @SerializedName("grade")
        private String grade;//评定等级

        public String getGrade() {
            return grade;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        @SerializedName("createTime")
        private String createTime;//创建时间 例：2007-12-12 12:12:12

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        /**
         * Timestamps are stored unparsed. Comparing them as strings sorts correctly only while
         * every value keeps the full form shown, such as 2007-12-12 12:12:12.
         */
        @SerializedName("toBedTime")
        private String toBedTime;//上床时间 例：2007-12-12 12:12:12

        public String getToBedTime() {
            return toBedTime;
        }

        public void setToBedTime(String toBedTime) {
            this.toBedTime = toBedTime;
        }

        @SerializedName("fallAsleepTime")
        private String fallAsleepTime;//入睡时间 例：2007-12-12 12:12:12

        public String getFallAsleepTime() {
            return fallAsleepTime;
        }

        public void setFallAsleepTime(String fallAsleepTime) {
            this.fallAsleepTime = fallAsleepTime;
        }

        @SerializedName("getUpTime")
        private String getUpTime;//起床时间 例：2007-12-12 12:12:12

        public String getGetUpTime() {
            return getUpTime;
        }

        public void setGetUpTime(String getUpTime) {
            this.getUpTime = getUpTime;
        }

        /**
         * A string id, unlike the Long report and device ids, so it is passed on exactly as
         * received.
         */
        @SerializedName("articleId")
        private String articleId;//评价文章id

        public String getArticleId() {
            return articleId;
        }

        public void setArticleId(String articleId) {
            this.articleId = articleId;
        }
    }
}
