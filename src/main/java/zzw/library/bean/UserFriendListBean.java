/*
 * The outer class holds nothing; only UserFriend is used, listed by getMyFriends and getMyFans and
 * sent as the JSON body of addUserFriend and cancelUserFriend, where its two id setters fill the
 * request.
 */
package zzw.library.bean;

/**
 * 关注/粉丝, eachAttention: "1" 互相关注
 */
public class UserFriendListBean {

    public static class UserFriend {
        private Long userId;
        private Long friendId;
        private String avatar;
        private String nickName;
        private String eachAttention;

        public Long getUserId() { return userId; }
        public void setUserId(Long userId) { this.userId = userId; }
        public Long getFriendId() { return friendId; }
        public void setFriendId(Long friendId) { this.friendId = friendId; }
        public String getAvatar() { return avatar; }
        public String getNickName() { return nickName; }
        public String getEachAttention() { return eachAttention; }
    }
}
