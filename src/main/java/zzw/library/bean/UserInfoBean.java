/*
 * Profile returned by getUserInfo, and as a list by searchUserByFilter, filled by Gson. All four
 * fields have setters so a local copy can be edited, but updateUser sends userId and nickName as
 * separate form fields.
 */
package zzw.library.bean;

/**
 * 用户信息
 */
public class UserInfoBean {
    private Long userId;
    private String avatar;
    private String phonenumber;
    private String nickName;

    public Long getUserId() { return userId; }
    public void setUserId(Long userId) { this.userId = userId; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getPhonenumber() { return phonenumber; }
    public void setPhonenumber(String phonenumber) { this.phonenumber = phonenumber; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
}
