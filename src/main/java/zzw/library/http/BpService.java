/*
 * Retrofit interface for the backend; each method maps to a path constant in Api. Nothing is sent
 * until the returned Observable is subscribed, and each subscription sends a fresh request.
 * Form-encoded methods send fields, @Body methods send a bean as JSON through the Gson converter,
 * and multipart methods upload one part. Replies come in RowsWrapper for one value or
 * RowsWrapperList for many, both accepted by BaseMvpPresenter.check; fileUpload returns its bean
 * bare.
 */
package zzw.library.http;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import zzw.library.bean.AWeekReportBean;
import zzw.library.bean.DeviceAutoAdaptBean;
import zzw.library.bean.FileUploadBean;
import zzw.library.bean.MusicBean;
import zzw.library.bean.PostBean;
import zzw.library.bean.PostCommentList;
import zzw.library.bean.SleepReportBean;
import zzw.library.bean.StatisticsDataBean;
import zzw.library.bean.UseFamilyBean;
import zzw.library.bean.UserDeviceBean;
import zzw.library.bean.UserFriendListBean;
import zzw.library.bean.UserInfoBean;
import zzw.library.http.api.Api;
import zzw.library.http.api.RowsWrapper;
import zzw.library.http.api.RowsWrapperList;

/**
 * 后台接口
 */
public interface BpService {

    /**
     * type is sent as given; its values come from callers.
     */
    @FormUrlEncoded @POST(Api.sendSms)
    Observable<RowsWrapper<String>> sendSms(@Field("phone") String phone, @Field("type") String type);

    @FormUrlEncoded @POST(Api.login)
    Observable<RowsWrapper<String>> login(@Field("username") String username, @Field("password") String password);

    @FormUrlEncoded @POST(Api.loginBySms2)
    Observable<RowsWrapper<String>> loginBySms2(@Field("phone") String phone, @Field("code") String code);

    @FormUrlEncoded @POST(Api.register)
    Observable<RowsWrapper<String>> register(@Field("phone") String phone, @Field("password") String password, @Field("code") String code);

    @FormUrlEncoded @POST(Api.recoverPassword)
    Observable<RowsWrapper<String>> recoverPassword(@Field("phone") String phone, @Field("code") String code, @Field("password") String password);

    @GET(Api.user_profile)
    Observable<RowsWrapper<UserInfoBean>> getUserInfo();

    @FormUrlEncoded @POST(Api.updateUser)
    Observable<RowsWrapper<String>> updateUser(@Field("userId") Long userId, @Field("nickName") String nickName);

    /**
     * Takes a ready-built MultipartBody.Part, so the part's form name and file type are set by the
     * caller.
     */
    @Multipart @POST(Api.avatar)
    Observable<RowsWrapper<String>> avatar(@Part MultipartBody.Part file);

    /**
     * Not wrapped, so success is read from FileUploadBean's own code field.
     */
    @Multipart @POST(Api.fileUpload)
    Observable<FileUploadBean> fileUpload(@Part MultipartBody.Part file);

    /**
     * img is one string field and userId a boxed Long.
     */
    @FormUrlEncoded @POST(Api.feedback)
    Observable<RowsWrapper<String>> feedback(@Field("content") String content, @Field("img") String img, @Field("userId") Long userId, @Field("type") String type);

    /**
     * List reply; each entry's deviceId feeds the device calls below.
     */
    @GET(Api.getUserDevices)
    Observable<RowsWrapperList<UserDeviceBean>> getUserDevices(@Query("userId") Long userId);

    /**
     * The wrapper carries a Long; all six form fields are sent as given.
     */
    @FormUrlEncoded @POST(Api.userDevice_bind)
    Observable<RowsWrapper<Long>> userDevice_bind(@Field("mac") String mac, @Field("userId") Long userId, @Field("deviceType") String deviceType,
                                                  @Field("deviceVersion") String deviceVersion, @Field("friendlyName") String friendlyName, @Field("blueName") String blueName);

    /**
     * deviceId is a String here, unlike the Long taken by setPressure and setMotorStrength, so
     * callers convert it.
     */
    @FormUrlEncoded @POST(Api.userDevice_unbind)
    Observable<RowsWrapper<String>> userDevice_unbind(@Field("deviceId") String deviceId, @Field("userId") Long userId);

    /**
     * Field names match UserDeviceBean.State, so values read from a device's state can be passed
     * back as they are; all four are strings.
     */
    @FormUrlEncoded @POST(Api.setPressure)
    Observable<RowsWrapper<String>> setPressure(@Field("psbl") String psbl, @Field("psbr") String psbr, @Field("pswl") String pswl, @Field("pswr") String pswr, @Field("deviceId") Long deviceId);

    /**
     * Same pattern as setPressure, with the four ms values of UserDeviceBean.State.
     */
    @FormUrlEncoded @POST(Api.setMotorStrength)
    Observable<RowsWrapper<String>> setMotorStrength(@Field("ms1") String ms1, @Field("ms2") String ms2, @Field("ms3") String ms3, @Field("ms4") String ms4, @Field("deviceId") Long deviceId);

    /**
     * The constant path plus a {mac} segment that Retrofit fills from the argument.
     */
    @GET(Api.getDeviceAutoAdaptInfo + "/{mac}")
    Observable<RowsWrapper<DeviceAutoAdaptBean>> getDeviceAutoAdapterInfo(@Path("mac") String mac);

    /**
     * Sends the whole bean as JSON, the same type the GET above returns.
     */
    @POST(Api.updateDeviceAutoAdaptInfo)
    Observable<RowsWrapper<String>> updateDeviceAutoAdapterInfo(@Body DeviceAutoAdaptBean bean);

    /**
     * Both values go as query parameters in whatever format callers pass.
     */
    @GET(Api.getSleepReport)
    Observable<RowsWrapper<SleepReportBean>> getSleepReport(@Query("date") String date, @Query("mac") String mac);

    /**
     * Takes a report id, not a date or MAC.
     */
    @GET(Api.getStatisticsData)
    Observable<RowsWrapper<StatisticsDataBean>> getStatisticsData(@Query("sleepReportId") Long sleepReportId);

    /**
     * Keyed by deviceId, while getSleepReport is keyed by MAC.
     */
    @GET(Api.getAWeekReport)
    Observable<RowsWrapperList<AWeekReportBean>> getAWeekReport(@Query("date") String date, @Query("deviceId") Long deviceId);

    @GET(Api.getMusicList)
    Observable<RowsWrapper<MusicBean>> getMusicList(@Query("type") String type);

    @GET(Api.getPostList)
    Observable<RowsWrapper<PostBean>> getPostList(@Query("attentionUserId") Long attentionUserId);

    /**
     * Shares the pushPost path: GET with a {postId} segment reads one post, POST without it
     * creates one.
     */
    @GET(Api.pushPost + "/{postId}")
    Observable<RowsWrapper<PostBean.DataBean>> getPostDetail(@Path("postId") Long postId);

    /**
     * Posts one DataBean as JSON.
     */
    @POST(Api.pushPost)
    Observable<RowsWrapper<String>> pushPost(@Body PostBean.DataBean data);

    @GET(Api.getPostComment)
    Observable<RowsWrapper<PostCommentList>> getPostComment(@Query("postId") Long postId);

    /**
     * Posts one PostComment as JSON.
     */
    @POST(Api.pushPostComment)
    Observable<RowsWrapper<String>> pushPostComment(@Body PostCommentList.PostComment data);

    /**
     * One endpoint for both actions; the request carries no flag saying which.
     */
    @FormUrlEncoded @POST(Api.addOrCancelPraise)
    Observable<RowsWrapper<String>> addOrCancelPraise(@Field("postId") Long postId, @Field("userId") Long userId);

    @FormUrlEncoded @POST(Api.praiseComment)
    Observable<RowsWrapper<String>> praiseComment(@Field("postCommentId") Long postCommentId, @Field("userId") Long userId);

    /**
     * Returns a PostBean page like getPostList, whereas getMyPraise returns a plain list of posts.
     */
    @GET(Api.getMyCollectionPost)
    Observable<RowsWrapper<PostBean>> getMyCollectionPost(@Query("userId") Long userId);

    @GET(Api.getMyPraise)
    Observable<RowsWrapperList<PostBean.DataBean>> getMyPraise(@Query("userId") Long userId);

    @GET(Api.getMyPraiseCount)
    Observable<RowsWrapper<Integer>> getMyPraiseCount(@Query("userId") Long userId);

    /**
     * Both list UserFriend entries, whose eachAttention marks mutual following.
     */
    @GET(Api.getMyFriends)
    Observable<RowsWrapperList<UserFriendListBean.UserFriend>> getMyFriends(@Query("userId") Long userId);

    @GET(Api.getMyFans)
    Observable<RowsWrapperList<UserFriendListBean.UserFriend>> getMyFans(@Query("userId") Long userId);

    /**
     * Both take a UserFriend JSON body, unlike the form-encoded family calls.
     */
    @POST(Api.addUserFriend)
    Observable<RowsWrapper<String>> addUserFriend(@Body UserFriendListBean.UserFriend data);

    @POST(Api.cancelUserFriend)
    Observable<RowsWrapper<String>> cancelUserFriend(@Body UserFriendListBean.UserFriend data);

    /**
     * Both list UseFamilyBean records, whose status tells pending from accepted.
     */
    @GET(Api.getFamilyList)
    Observable<RowsWrapperList<UseFamilyBean>> getFamilyList(@Query("userId") Long userId);

    @GET(Api.getApplyFamilyList)
    Observable<RowsWrapperList<UseFamilyBean>> getApplyFamilyList(@Query("userId") Long userId);

    /**
     * The path constant is searchFamilyByFilter while the method is searchUserByFilter; param is
     * sent as given.
     */
    @GET(Api.searchFamilyByFilter)
    Observable<RowsWrapperList<UserInfoBean>> searchUserByFilter(@Query("userId") Long userId, @Query("param") String param);

    @FormUrlEncoded @POST(Api.addFamily)
    Observable<RowsWrapper<String>> addFamily(@Field("userId") Long userId, @Field("familyId") Long familyId);

    /**
     * isAgree is a string form field, sent together with userFamilyId.
     */
    @FormUrlEncoded @POST(Api.handleAddFamily)
    Observable<RowsWrapper<String>> handleAddFamily(@Field("isAgree") String isAgree, @Field("userFamilyId") Long userFamilyId);
}
