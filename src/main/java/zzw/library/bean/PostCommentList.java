/*
 * Comments of one post from getPostComment, filled by Gson. A PostComment with postId, userId and
 * commentContent set is what pushPostComment sends as JSON, and fields left null are left out of
 * that body by Gson's default settings.
 */
package zzw.library.bean;

import java.util.List;

/**
 * 帖子评论列表
 */
public class PostCommentList {
    private List<PostComment> postBeanList;

    public List<PostComment> getPostBeanList() { return postBeanList; }

    /**
     * Its setters cover exactly the three fields a new comment needs; the rest are only read from
     * replies.
     */
    public static class PostComment {
        private Long commentId;
        private Long postId;
        private Long userId;
        private String commentContent;
        private String avatar;
        private String nickName;
        private String createTime;
        private String isPraise;
        private int praiseCount;

        public Long getCommentId() { return commentId; }
        public Long getPostId() { return postId; }
        public void setPostId(Long postId) { this.postId = postId; }
        public Long getUserId() { return userId; }
        public void setUserId(Long userId) { this.userId = userId; }
        public String getCommentContent() { return commentContent; }
        public void setCommentContent(String commentContent) { this.commentContent = commentContent; }
        public String getAvatar() { return avatar; }
        public String getNickName() { return nickName; }
        public String getCreateTime() { return createTime; }
        public String getIsPraise() { return isPraise; }
        public int getPraiseCount() { return praiseCount; }
    }
}
