/*
 * Declares the app's HTTP endpoints as Retrofit methods, each returning an RxJava Observable that
 * sends its request when subscribed. Paths are relative, so they resolve against the base URL of
 * the Retrofit instance that creates the implementation. Responses are parsed into model beans,
 * lists or BasePageBean pages, or left as a raw ResponseBody. When RequestInterceptor is installed
 * on the OkHttp client, it adds the Authorization header to every call.
 */
package com.tortanix.bike.rxretrofit;

import com.tortanix.bike.model.AdvertisementBean;
import com.tortanix.bike.model.AnnouncementBean;
import com.tortanix.bike.model.AreaConfig;
import com.tortanix.bike.model.Bicycle;
import com.tortanix.bike.model.Cycling;
import com.tortanix.bike.model.CyclingVO;
import com.tortanix.bike.model.GuidesBean;
import com.tortanix.bike.model.RechargeBean;
import com.tortanix.bike.model.RechargeDiscount;
import com.tortanix.bike.model.ReportBean;
import com.tortanix.bike.model.ReportResultBean;
import com.tortanix.bike.model.ReservationBean;
import com.tortanix.bike.model.ServiceBean;
import com.tortanix.bike.model.UserInfoAndPerms;
import com.tortanix.bike.model.UserInfoBean;
import com.tortanix.bike.model.WeiXinPay;
import com.tortanix.bike.model.WithdrawBean;
import com.tortanix.bike.model.WxUserInfoBean;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Each method's return type picks the parsing: a bean or list goes through the converter, while
 * ResponseBody skips conversion and must be read and closed by the caller.
 */
public interface ApiService {

    /**
     * A double query value goes out as its String.valueOf text, so 116.4 becomes "116.4". Query
     * keys differ between endpoints: doAlarm also uses lon and lat, but release and the password
     * calls use longitude and latitude, so they must be kept as written.
     */
    @GET("areaconfigs/closest")
    Observable<List<AreaConfig>> getAreas(@Query("lon") double lon, @Query("lat") double lat, @Query("scope") int scope);

    /**
     * Takes the same three query keys as getAreas but returns a BasePageBean page rather than a
     * plain list.
     */
    @GET("bicycles/withinscope")
    Observable<BasePageBean<Bicycle>> getBicycles(@Query("lon") double lon, @Query("lat") double lat, @Query("scope") int scope);

    /**
     * The reservation id is an int here and in cancelReserve, while the cycling endpoints take
     * long ids.
     */
    @POST("bicycles/reserve/{id}")
    Observable<ResponseBody> doReserve(@Path("id") int id);

    /**
     * The type is a boxed Integer in the path, and Retrofit rejects a null path value with
     * IllegalArgumentException before any request is sent.
     */
    @GET("rechargediscounts/bytype/{type}")
    Observable<List<RechargeDiscount>> getRechargediscounts(@Path("type")Integer type);


    // 登录
    @FormUrlEncoded
    @POST("oauth/token")
    Observable<UserInfoBean> login(@Query("grant_type") String grantType,
                                   @Field("auth_type") String auth_type,
                                   @Field("client_id") String client_id,
                                   @Field("client_secret") String client_secret,
                                   @Field("username") String username,
                                   @Field("password") String pass,
                                   @Field("appID") String appId,
                                   @Field("mobile") String mobile,
                                   @Field("vcode") String vcode);


    /**
     * 发送验证码接口
     * @param mobile 手机号
     * @param check 是否校验
     */
    @POST("sms/vcode/{mobile}")
    Observable<ResponseBody> sms(@Path("mobile") String mobile, @Query("check") boolean check);

    // 开关设置
    @POST("users/toggle/{type}/{on}")
    Observable<ResponseBody> toggle(@Path("type") int type, @Path("on") int on);

    // 提交问题报告
    @POST("userissuereports/report")
    Observable<ReportResultBean> doReport(@Body ReportBean reportBean);

    // 检测此用户是否有效
    @GET("users/isValid")
    Observable<Boolean> isUserValid();

    // 更改登录密码
    @POST("users/changepass/{vcode}/{newPassword}")
    Observable<ResponseBody> changePass(@Path("vcode") String vcode, @Path("newPassword") String newPassword);

    // 当前公告
    @GET("announcements/current/{type}")
    Observable<AnnouncementBean> getAnnouncements(@Path("type") int type);

    @GET("customerservices")
    Observable<BasePageBean<ServiceBean>> getCustomerService(@QueryMap Map<String, Object> map);

    // 申请提现
    @POST("withdraws/withdraw/{balance}")
    Observable<ResponseBody> withdraw(@Path("balance") double balance, @Query("type") int type);

    // 绑定微信到users
    @POST("users/bindWechat/{code}")
    Observable<ResponseBody> bindWx(@Path("code") String code, @Query("appID") String appId);

    // 绑定手机号
    @POST("users/bind/{mobile}/{code}")
    Observable<ResponseBody> bindMobile(@Path("mobile") String mobile, @Path("code") String code);

    /**
     * 实名认证
     * @param name 姓名
     * @param type 证件类型：1 身份证, 2 护照, 3 军官证
     * @param number 证件号码
     */
    @FormUrlEncoded
    @POST("users/certification")
    Observable<ResponseBody> certification(@Field("name") String name, @Field("type") int type, @Field("number") String number);

    // 使用二维码获取车信息
    @GET("bicycles/byImageHash/{text}")
    Observable<Bicycle> getBicycleByImageHash(@Path("text") String text, @Query("ignoreAll") boolean ignoreAll);

    // 获取单车密码
    @GET("bicycles/pwd/{type}/{serialNo}")
    Observable<CyclingVO> getBicyclePwd(@Path("type") int type, @Path("serialNo") String serialNo, @Query("longitude") double longitude, @Query("latitude") double latitude);

    // 获取微信用户信息
    @GET("users/wechatUser")
    Observable<WxUserInfoBean> getWxUserInfo();

    // 获取当前广告图片链接
    @GET("advertisements/current")
    Observable<List<AdvertisementBean>> getImageLink();

    // 获取商城链接
    @GET("users/malllink")
    Observable<ResponseBody> getMallLink();

    // 获取此用户的信息和权限
    @GET("users/me")
    Observable<UserInfoAndPerms> getUserInfo();

    // 获取新手指引
    @GET("users/guides")
    Observable<GuidesBean> getGuides();

    // 开锁接口
    @POST("cyclings/unlock/{id}")
    Observable<Cycling> unlock(@Path("id") long id);

    /**
     * Posts to the unoccupied path with the same long id form as unlock and lock, and returns the
     * updated Cycling.
     */
    @POST("cyclings/unoccupied/{id}")
    Observable<Cycling> unoccupied(@Path("id") long id);

    // 加锁接口
    @POST("cyclings/lock/{id}")
    Observable<Cycling> lock(@Path("id") long id);

    /**
     * Counterpart path to unoccupied, with the same id form and Cycling result.
     */
    @POST("cyclings/occupied/{id}")
    Observable<Cycling> occupied(@Path("id") long id);

    // 停车接口
    @POST("cyclings/park/{id}")
    Observable<Cycling> park(@Path("id") long id);

    // 结束骑行接口
    @POST("cyclings/release/{id}")
    Observable<Cycling> release(@Path("id") long id, @Query("longitude") double longitude, @Query("latitude") double latitude);

    /**
     * Counterpart path to park, taking only the id and, unlike release, no coordinates.
     */
    @POST("cyclings/unpark/{id}")
    Observable<Cycling> unpark(@Path("id") long id);

    // 取消预约单车
    @POST("reservations/cancel/{id}")
    Observable<ResponseBody> cancelReserve(@Path("id") int id);

    // 获取预约的历史记录
    @GET("reservations/history")
    Observable<BasePageBean<ReservationBean>> getReservationRecord(@QueryMap Map<String, Object> map);

    // 获取当前用户充值记录
    @GET("recharges/mine")
    Observable<BasePageBean<RechargeBean>> getRecharges(@QueryMap Map<String, Object> map);

    // 获取当前用户提现记录
    @GET("withdraws/mine")
    Observable<BasePageBean<WithdrawBean>> getWithdraws(@QueryMap Map<String, Object> map);

    // 获取当前骑行记录
    @GET("cyclings/current")
    Observable<Cycling> getCurrentCycling();

    // 获取当前用户的骑行记录
    @GET("cyclings/mine")
    Observable<BasePageBean<Cycling>> getMyCyclings(@QueryMap Map<String, Object> map);

    // 报障接口
    @POST("bicycles/alarm/{id}")
    Observable<ResponseBody> doAlarm(@Path("id") int id, @Query("lon") double longitude, @Query("lat") double latitude);

    // 获取骑行密码
    @GET("cyclings/pwd/{type}/{id}")
    Observable<CyclingVO> getCyclingPwd(@Path("type") String type, @Path("id") long id, @Query("longitude") Double longitude, @Query("latitude") Double latitude);

    /**
     * The wxa calls send appID as a request header, while bindWx sends it as a query parameter and
     * login sends it as a form field, so the three placements are not interchangeable. The amount
     * is a String path segment, so the caller controls its format, for example "10" versus
     * "10.00".
     */
    @POST("wxa/pointrecharge/{amount}")
    Observable<WeiXinPay> wxPointRecharge(@Header("appID") String appId, @Path("amount") String amount);

    /**
     * Uses the same header and path form as wxPointRecharge, on the recharge path.
     */
    @POST("wxa/recharge/{amount}")
    Observable<WeiXinPay> wxRecharge(@Header("appID") String appId, @Path("amount") String amount);

    /**
     * The aliPay calls take no appID and return the raw ResponseBody for the caller to read.
     */
    @POST("aliPay/pointrecharge/{amount}")
    Observable<ResponseBody> aliPointRecharge(@Path("amount") String amount);

    /**
     * Same form as aliPointRecharge, on the recharge path.
     */
    @POST("aliPay/recharge/{amount}")
    Observable<ResponseBody> aliRecharge(@Path("amount") String amount);

    /**
     * Pays an existing order by its long id, with appID in the header as in the other wxa calls.
     */
    @POST("wxa/pay/{id}")
    Observable<WeiXinPay> wxPayOrder(@Header("appID") String appId, @Path("id") long id);

    /**
     * Order-payment counterpart of aliRecharge; the body again comes back unparsed.
     */
    @POST("aliPay/pay/{id}")
    Observable<ResponseBody> aliPayOrder(@Path("id") long id);

}
