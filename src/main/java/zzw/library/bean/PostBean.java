/*
 * One page of posts from getPostList or getMyCollectionPost, filled by Gson. The nested DataBean
 * also travels alone: getPostDetail returns one, getMyPraise returns a list, and pushPost sends
 * one as a JSON body, where only userId, postContent and postImgs have setters for a caller to
 * fill.
 */
package zzw.library.bean;

import java.util.List;

/**
 * 帖子列表, isPraise / isAlreadyAttention: "0" 否
 */
public class PostBean {
    private List<DataBean> postBeanList;
    private int total;

    public List<DataBean> getPostBeanList() { return postBeanList; }
    public int getTotal() { return total; }

    public static class DataBean {
        /**
         * Boxed Long ids stay null when absent from the reply, while the int counts below default
         * to 0.
         */
        private Long postId;
        private Long userId;
        private String avatar;
        private String nickName;
        private String createTime;
        private String postContent;
        private String postTitle;
        private String authenticateName;
        /**
         * All of a post's images travel in this one string field.
         */
        private String postImgs;
        private String isPraise;
        private String isAlreadyAttention;
        private int commentCount;
        private int praiseCount;

        public Long getPostId() { return postId; }
        public Long getUserId() { return userId; }
        public void setUserId(Long userId) { this.userId = userId; }
        public String getAvatar() { return avatar; }
        public String getNickName() { return nickName; }
        public String getCreateTime() { return createTime; }
        public String getPostContent() { return postContent; }
        public void setPostContent(String postContent) { this.postContent = postContent; }
        public String getPostTitle() { return postTitle; }
        public String getAuthenticateName() { return authenticateName; }
        public String getPostImgs() { return postImgs; }
        public void setPostImgs(String postImgs) { this.postImgs = postImgs; }
        public String getIsPraise() { return isPraise; }
        public String getIsAlreadyAttention() { return isAlreadyAttention; }
        public int getCommentCount() { return commentCount; }
        public int getPraiseCount() { return praiseCount; }
    }
}
