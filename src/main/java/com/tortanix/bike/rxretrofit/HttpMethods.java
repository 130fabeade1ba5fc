/*
 * Builds one OkHttp and Retrofit client over ApiService and turns each public request method into
 * a single call. ApiService builds the Observable, and toSubscribe runs it on the io scheduler and
 * hands results and errors to the caller's Observer on the main thread. The constructor is
 * private, so getInstance is the only way to get a client. It compares AppConst's current base URL
 * with the one the cached client was built for and rebuilds on a change. Response bodies are
 * decoded by a Gson that carries a Timestamp adapter for the server's time text.
 */
package com.tortanix.bike.rxretrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.tortanix.bike.app.AppConst;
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
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's one Retrofit client over ApiService. Each method sends its request on the io
 * scheduler and delivers the answer to the observer on the main thread.
 */
public class HttpMethods {

    /**
     * OAuth client of this app, sent with every login.
     */
    private static final String CLIENT_ID = "bike-android";
    /**
     * Sent with CLIENT_ID and GRANT_TYPE as the OAuth client credentials of every login call.
     */
    private static final String CLIENT_SECRET = "bike-android-secret";
    private static final String GRANT_TYPE = "password";

    private static HttpMethods instance;

    /**
     * The base URL this client was built with, compared by getInstance to detect a changed server
     * setting.
     */
    private final String baseUrl;
    private final ApiService apiService;

    private HttpMethods(String baseUrl) {
        this.baseUrl = baseUrl;
        // Every request passes through RequestInterceptor. Connecting may take up to 15 seconds
        // and each read or write up to 30 before OkHttp fails the call with a timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new RequestInterceptor())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        // Retrofit rejects a base URL that does not end with "/". AppConst's getters always return
        // one that does, so ApiService's relative paths resolve under it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        // Retrofit's proxy turns each ApiService method call into an Observable, and nothing is
        // sent until that Observable is subscribed.
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * The client for AppConst's current REST address (rebuilt when that address changes).
     */
    public static synchronized HttpMethods getInstance() {
        // Read on every call, so setting the bike.server property later makes the next call build
        // a fresh client. Requests already subscribed keep running on the old one.
        String baseUrl = AppConst.getBaseUrl();
        if (instance == null || !instance.baseUrl.equals(baseUrl)) {
            instance = new HttpMethods(baseUrl);
        }
        return instance;
    }

    /**
     * The server's times are local "yyyy-MM-dd HH:mm:ss" text (a fraction of a second is allowed);
     * a number is read as epoch milliseconds.
     */
    static Gson gson() {
        // A new Gson is built for each call. nullSafe wraps the adapter, so a JSON null becomes a
        // null Timestamp and a null field is written as null without reaching read or write.
        return new GsonBuilder()
                .registerTypeAdapter(Timestamp.class, new TimestampAdapter().nullSafe())
                .create();
    }

    private static class TimestampAdapter extends TypeAdapter<Timestamp> {
        @Override
        public void write(JsonWriter out, Timestamp value) throws IOException {
            // Writes whole seconds in the device's default time zone, so a fraction of a second is
            // dropped. SimpleDateFormat keeps mutable state, so one is made per call rather than
            // shared between io threads. Locale.ROOT keeps the digits ASCII.
            out.value(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(value));
        }

        @Override
        public Timestamp read(JsonReader in) throws IOException {
            // A bare JSON number is epoch milliseconds; for example, 12345 gives 12.345 seconds
            // after the epoch.
            if (in.peek() == JsonToken.NUMBER) {
                return new Timestamp(in.nextLong());
            }
            // Trimmed so surrounding spaces break neither the digit test nor Timestamp.valueOf.
            String text = in.nextString().trim();
            try {
                // A quoted integer such as "-500" is also epoch milliseconds, here half a second
                // before the epoch. Digits that overflow a long make Long.parseLong throw
                // NumberFormatException, an IllegalArgumentException, which the catch below
                // handles.
                if (text.matches("-?\\d+")) {
                    return new Timestamp(Long.parseLong(text));
                }
                // Any other text must fit Timestamp.valueOf's form: date and time separated by one
                // space, with an optional fraction. An ISO "T" separator or missing seconds throws
                // IllegalArgumentException.
                return Timestamp.valueOf(text);
            } catch (IllegalArgumentException e) {
                // Rethrown as JsonParseException carrying the text, so the converter fails the
                // whole response and the Observer receives onError.
                throw new JsonParseException("Unparseable time: " + text, e);
            }
        }
    }

    /**
     * The order of these calls matters. subscribeOn moves the blocking request to the io pool, and
     * unsubscribeOn runs cancellation there too, so disposing from the UI does no network work on
     * the main thread. observeOn delivers onNext, onError and onComplete on the main thread, where
     * the Observer may touch views.
     */
    private static <T> void toSubscribe(Observable<T> observable, Observer<T> observer) {
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Each wrapper from here on forwards its arguments to the same-named ApiService method and
     * passes the Observable to toSubscribe. The request starts at once and can be cancelled
     * through the Disposable the Observer receives in onSubscribe.
     */
    public void getAreas(double lon, double lat, int scope, Observer<List<AreaConfig>> observer) {
        toSubscribe(apiService.getAreas(lon, lat, scope), observer);
    }

    public void getBicycles(double lon, double lat, int scope, Observer<BasePageBean<Bicycle>> observer) {
        toSubscribe(apiService.getBicycles(lon, lat, scope), observer);
    }

    public void doReserve(int id, Observer<ResponseBody> observer) {
        toSubscribe(apiService.doReserve(id), observer);
    }

    public void getRechargediscounts(Integer type, Observer<List<RechargeDiscount>> observer) {
        toSubscribe(apiService.getRechargediscounts(type), observer);
    }

    /**
     * OAuth login (grant_type "password"). authType "password" checks username and password, "sms"
     * checks mobile and vcode; the others are null, and appId is null in both.
     */
    public void login(String mobile, String vcode, String appId, String authType, String username, String password,
                      Observer<UserInfoBean> observer) {
        // The grant type and client constants are fixed here. The arguments are positional, so
        // their order must keep matching ApiService.login's parameters.
        toSubscribe(apiService.login(GRANT_TYPE, authType, CLIENT_ID, CLIENT_SECRET, username, password, appId, mobile, vcode),
                observer);
    }

    public void sms(String mobile, boolean check, Observer<ResponseBody> observer) {
        toSubscribe(apiService.sms(mobile, check), observer);
    }

    public void toggle(int type, int on, Observer<ResponseBody> observer) {
        toSubscribe(apiService.toggle(type, on), observer);
    }

    public void doReport(ReportBean reportBean, Observer<ReportResultBean> observer) {
        toSubscribe(apiService.doReport(reportBean), observer);
    }

    public void isUserValid(Observer<Boolean> observer) {
        toSubscribe(apiService.isUserValid(), observer);
    }

    public void changePass(String vcode, String newPassword, Observer<ResponseBody> observer) {
        toSubscribe(apiService.changePass(vcode, newPassword), observer);
    }

    public void getAnnouncements(int type, Observer<AnnouncementBean> observer) {
        toSubscribe(apiService.getAnnouncements(type), observer);
    }

    public void getCustomerService(Map<String, Object> params, Observer<BasePageBean<ServiceBean>> observer) {
        toSubscribe(apiService.getCustomerService(params), observer);
    }

    /**
     * Withdraws this amount of the balance (withdraw type 0).
     */
    public void withdraw(double amount, Observer<ResponseBody> observer) {
        toSubscribe(apiService.withdraw(amount, 0), observer);
    }

    public void bindWx(String code, String appId, Observer<ResponseBody> observer) {
        toSubscribe(apiService.bindWx(code, appId), observer);
    }

    public void bindMobile(String mobile, String code, Observer<ResponseBody> observer) {
        toSubscribe(apiService.bindMobile(mobile, code), observer);
    }

    public void certification(String name, int type, String number, Observer<ResponseBody> observer) {
        toSubscribe(apiService.certification(name, type, number), observer);
    }

    public void getBicycleByImageHash(String text, boolean ignoreAll, Observer<Bicycle> observer) {
        toSubscribe(apiService.getBicycleByImageHash(text, ignoreAll), observer);
    }

    /**
     * Coordinates are primitive doubles here, so both must be given. getCyclingPwd below takes
     * boxed Doubles that may be null.
     */
    public void getBicyclePwd(int type, String serialNo, double longitude, double latitude, Observer<CyclingVO> observer) {
        toSubscribe(apiService.getBicyclePwd(type, serialNo, longitude, latitude), observer);
    }

    public void getWxUserInfo(Observer<WxUserInfoBean> observer) {
        toSubscribe(apiService.getWxUserInfo(), observer);
    }

    public void getImageLink(Observer<List<AdvertisementBean>> observer) {
        toSubscribe(apiService.getImageLink(), observer);
    }

    public void getMallLink(Observer<ResponseBody> observer) {
        toSubscribe(apiService.getMallLink(), observer);
    }

    public void getUserInfo(Observer<UserInfoAndPerms> observer) {
        toSubscribe(apiService.getUserInfo(), observer);
    }

    public void getGuides(Observer<GuidesBean> observer) {
        toSubscribe(apiService.getGuides(), observer);
    }

    public void unlock(long id, Observer<Cycling> observer) {
        toSubscribe(apiService.unlock(id), observer);
    }

    public void unoccupied(long id, Observer<Cycling> observer) {
        toSubscribe(apiService.unoccupied(id), observer);
    }

    public void lock(long id, Observer<Cycling> observer) {
        toSubscribe(apiService.lock(id), observer);
    }

    public void occupied(long id, Observer<Cycling> observer) {
        toSubscribe(apiService.occupied(id), observer);
    }

    public void park(long id, Observer<Cycling> observer) {
        toSubscribe(apiService.park(id), observer);
    }

    public void release(long id, double longitude, double latitude, Observer<Cycling> observer) {
        toSubscribe(apiService.release(id, longitude, latitude), observer);
    }

    public void unpark(long id, Observer<Cycling> observer) {
        toSubscribe(apiService.unpark(id), observer);
    }

    public void cancelReserve(int id, Observer<ResponseBody> observer) {
        toSubscribe(apiService.cancelReserve(id), observer);
    }

    /**
     * Paged lists take a parameter map built by the caller and passed on unchanged, and answer
     * with a BasePageBean of rows and paging figures.
     */
    public void getReservationRecord(Map<String, Object> params, Observer<BasePageBean<ReservationBean>> observer) {
        toSubscribe(apiService.getReservationRecord(params), observer);
    }

    public void getRecharges(Map<String, Object> params, Observer<BasePageBean<RechargeBean>> observer) {
        toSubscribe(apiService.getRecharges(params), observer);
    }

    public void getWithdraws(Map<String, Object> params, Observer<BasePageBean<WithdrawBean>> observer) {
        toSubscribe(apiService.getWithdraws(params), observer);
    }

    public void getCurrentCycling(Observer<Cycling> observer) {
        toSubscribe(apiService.getCurrentCycling(), observer);
    }

    public void getMyCyclings(Map<String, Object> params, Observer<BasePageBean<Cycling>> observer) {
        toSubscribe(apiService.getMyCyclings(params), observer);
    }

    public void doAlarm(int id, double longitude, double latitude, Observer<ResponseBody> observer) {
        toSubscribe(apiService.doAlarm(id, longitude, latitude), observer);
    }

    /**
     * type is text here, unlike getBicyclePwd's int, and null coordinates are passed through as
     * null.
     */
    public void getCyclingPwd(String type, long id, Double longitude, Double latitude, Observer<CyclingVO> observer) {
        toSubscribe(apiService.getCyclingPwd(type, id, longitude, latitude), observer);
    }

    /**
     * Amounts travel as text. The WeChat recharges need the WeChat appId and answer with a
     * WeiXinPay parsed by Gson.
     */
    public void wxPointRecharge(String appId, String amount, Observer<WeiXinPay> observer) {
        toSubscribe(apiService.wxPointRecharge(appId, amount), observer);
    }

    public void wxRecharge(String appId, String amount, Observer<WeiXinPay> observer) {
        toSubscribe(apiService.wxRecharge(appId, amount), observer);
    }

    /**
     * The Alipay calls take no appId and answer with the raw OkHttp ResponseBody, so reading and
     * closing it falls to the Observer.
     */
    public void aliPointRecharge(String amount, Observer<ResponseBody> observer) {
        toSubscribe(apiService.aliPointRecharge(amount), observer);
    }

    public void aliRecharge(String amount, Observer<ResponseBody> observer) {
        toSubscribe(apiService.aliRecharge(amount), observer);
    }

    public void wxPayOrder(String appId, long id, Observer<WeiXinPay> observer) {
        toSubscribe(apiService.wxPayOrder(appId, id), observer);
    }

    public void aliPayOrder(long id, Observer<ResponseBody> observer) {
        toSubscribe(apiService.aliPayOrder(id), observer);
    }
}
