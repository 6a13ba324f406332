/*
 * Payload of getMusicList, filled by Gson; the track list sits under the JSON key postBeanList,
 * the same key PostBean uses, and length and URL stay strings.
 */
package zzw.library.bean;

import java.util.List;

/**
 * 音乐列表
 */
public class MusicBean {
    private List<DataBean> postBeanList;

    public List<DataBean> getPostBeanList() { return postBeanList; }

    public static class DataBean {
        private String musicName;
        private String musicUrl;
        private String musicLength;

        public String getMusicName() { return musicName; }
        public String getMusicUrl() { return musicUrl; }
        public String getMusicLength() { return musicLength; }
    }
}
