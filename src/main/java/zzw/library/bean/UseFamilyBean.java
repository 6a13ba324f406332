/*
 * Family-link record listed by getFamilyList and getApplyFamilyList and filled by Gson. Unlike
 * most beans here, every field has a setter, so an entry can be edited locally after the server
 * replies.
 */
package zzw.library.bean;

/**
 * 家人关注记录 status: "1" 待处理, "2" 已同意
 */
public class UseFamilyBean {
    private Long id;
    private Long userId;
    private Long familyId;
    private String avatar;
    private String nickName;
    private String status;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public Long getUserId() { return userId; }
    public void setUserId(Long userId) { this.userId = userId; }
    public Long getFamilyId() { return familyId; }
    public void setFamilyId(Long familyId) { this.familyId = familyId; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
}
