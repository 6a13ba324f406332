package zzw.library.http.api;

public class Api {

    public static String URL = "http://api.server.example/";
    /*后台服务地址*/
    public static String BASE_URL = URL;
    /*用于拼接图片*/
    public static String IMGURL = URL.substring(0, URL.lastIndexOf("/"));
    /*用于webView跳转无网络标识*/
    public static String locationUrl = URL.substring(0, URL.lastIndexOf("/"));

    public static final String H5 =Api.URL + "app_h5/news_detail.html?id=";
    //获取文章列表
    public static final String ARTICLE = "article/list/0/json";
    ////发送短信验证码
    public static final String sendSms="yzm/code/sendSms";
    /////////////////////////////////////////////////////////////////用户相关////////////////////////////////////////////////////////////////////
    ////注册
    public static final String register="app/user/register";
    ////用户登陆
    public static final String login="app/login";
    ////通过验证码登陆
    public static final String loginBySms="app/loginBySms";
    ////密码找回
    public static final String recoverPassword="app/user/recoverPassword";
    ////一键登陆上行短信登陆
    public static final String loginBySms2="app/oneKeyLogin";
    //////////////////////////////////////////////////////////////////用户相关完毕////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////系统设置相关/////////////////////////////////////////////////////////////////////
    ////头像修改
    public static final String avatar="system/user/profile/avatar";
////    用户信息
    public static final String user_profile="system/user/profile";
    ////密码修改
    public static final String updatePwd="system/user/profile/updatePwd";
    ////基本信息修改
    public static final String updateUser="system/user/profile/updateUser";
    //////反馈
    public static final String feedback="business/feedback";
///////////////////////////////////////////////////////////////////系统设置相关完毕/////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////设备相关/////////////////////////////////////////////////////////////////////
    /////获取用户所有设备(设备页全部设备获取)
    public static final String device="business/device";
    ////获取用户的设备
    public static final String getUserDevices="business/device/getUserDevices";
    ////用户绑定设备
    public static final String userDevice_bind="business/userDevice/userBindDeviceVO";
    ////用户解绑设备
    public static final String userDevice_unbind="business/userDevice/unbind";

///////////////////////////////////////////////////////////////////设备相关完毕/////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////设备控制相关////////////////////////////////////////////////////////
    ////发送指令写入mqtt,用于查询绑定人数
    public static final String askState="hardware/device/askState";
    /**
     * Device-control paths all sit under hardware/device/, and each path names one setting. The
     * strings contain no placeholders, so any device id or value has to travel as request
     * parameters or body, not inside the path.
     */
    public static final String setBleJurisdiction="hardware/device/setBleJurisdiction";
    public static final String setMode="hardware/device/setMode";
    public static final String setMotorStrength="hardware/device/setMotorStrength";//////摇床档位
    public static final String setHeight="hardware/device/setHeight";
    /**
     * setPressure and setPressureMemory (two lines down) are separate paths that differ only by
     * the Memory suffix, so check which one a call site uses.
     */
    public static final String setPressure="hardware/device/setPressure";
    public static final String setHot="hardware/device/setHot";/////水床升降温控制
    public static final String setPressureMemory="hardware/device/setPressureMemory";
    public static final String setVibrationTime="hardware/device/setVibrationTime";/////震动闹钟
    public static final String setWakeupTime="hardware/device/setWakeupTime";/////子母床phj_wakeup_time
    public static final String setAutoPTime="hardware/device/setAutoPTime";/////大床自动气压
    public static final String setStopSnoring="hardware/device/setStopSnoring";////////////主动式止鼾
    /**
     * Closes the device-control group. The groups that follow use business/, common/, yzm/ and
     * dss/ prefixes instead of hardware/, so a path's prefix must match its group, not just its
     * name.
     */
    public static final String setUserdata="hardware/device/setUserdata";////////////提交床上用户信息

    //////////////////////////////////////////////////////////////////设备控制相关完毕////////////////////////////////////////////////////


    //////////////////////////////////////////////////////////////////健康相关////////////////////////////////////////////////////////
    ////用户消息接口->{1}获取推送列表,返回为空时调用获取最新推送数据
    public static final String getUserMessageList="business/userMessage/list";
    ////用户消息接口->{2}当用get方式获取数据为空时调用它获取最新推送
    public static final String getUserMessageNotice="business/userMessage/getNotice";
    ////////////获取当前用户的睡眠周报数据
    public static final String getAWeekReport="business/sleepReport/getAWeekReport";
    /////获取睡眠报告
    public static final String getSleepReport="business/sleepReport/getSleepReport";
    /////获取大数据统计报告
    public static final String getStatisticsData="business/sleepReport/getStatisticsData";


/////////////////////////////////////////////////////////////////////健康相关完毕(包含：消息推送,报告记录)//////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////文件上传相关////////////////////////////////////////////////////////
    ////文件上传
    public static final String fileUpload="common/upload";
//////////////////////////////////////////////////////////////////文件上传相关完毕////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////帖子相关////////////////////////////////////////////////////
    ///发帖
    public static final String pushPost="yzm/post";
    ////帖子列表
    public static final String getPostList="yzm/post/list";
    ////添加评论
    public static final String pushPostComment="yzm/postComment";
    ////评论列表
    public static final String getPostComment="yzm/postComment/list";
    ////获取我收藏的帖子
    public static final String getMyCollectionPost="yzm/postPraise/getMyCollectionPost";
    ///添加/取消收藏/点赞
    public static final String addOrCancelPraise="yzm/postPraise/addOrCancelPraise";
    ////我的点赞列表
    public static final String getMyPraise="yzm/postPraise/getMyPraises";
    ////我的点赞总数
    public static final String getMyPraiseCount="yzm/postPraise/getMyPraiseCount";
    ////获取我的关注列表
    public static final String getMyFriends="yzm/userFriend/getMyFriend";
    ////获取我的粉丝列表
    public static final String getMyFans="yzm/userFriend/getMyFans";
    ////添加好友关注
    public static final String addUserFriend="yzm/userFriend/addUserFriend";
    ////取消好友关注
    public static final String cancelUserFriend="yzm/userFriend/cancelUserFriend";
    ///////添加或取消评论点赞
    public static final String praiseComment="yzm/postCommentPraise/addOrCancelPraise";
////////////////////////////////////////////////////////////////////帖子相关完毕////////////////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////积分商城相关////////////////////////////////////////////////////
    ////全部商品列表
    public static final String commodityList="dss/commodity/list";
    ////商品兑换
    public static final String exchangeCommodity="dss/commodityOrder/exchangeCommodity";
    ////获取用户账户信息
    public static final String getUserExtra="dss/userExtra/getUserExtra";
//////////////////////////////////////////////////////////////////积分商城相关完毕////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////扫码绑定设备并添加关注相关////////////////////////////////////////////////////////
    ////获取我的关注列表
    public static final String getFamilyList="yzm/userFamily/getMyFamilyList";
    /////通过id精准查询
    public static final String searchFamilyByFilter="yzm/userFamily/searchFamilyById";
    ////添加关注
    public static final String addFamily="yzm/userFamily/addFamily";
    ////获取被关注列表
    public static final String getApplyFamilyList="yzm/userFamily/getApplyFamilyList";
    ////处理关注请求
    public static final String handleAddFamily="yzm/userFamily/handleAddFamily";
//////////////////////////////////////////////////////////////////扫码绑定设备并添加关注完毕///////////////////////////////////

    //音乐列表
    public static final String getMusicList = "yzm/music/list";
    //设备设置初始化 根据mac地址获取设备的pid
    public static final String getDeviceAutoAdaptInfo = "yzm/autoAdapt/m";
    //更新设备设置
    public static final String updateDeviceAutoAdaptInfo = "yzm/autoAdapt";

    //获取所有设备列表
    public static final String device_list = "business/device/list";
    //获取用户绑定设备
    public static final String userDevice_list = "business/userDevice/list";
}
