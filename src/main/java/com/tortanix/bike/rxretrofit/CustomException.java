package com.tortanix.bike.rxretrofit;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tortanix.bike.utils.LogUtil;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.Objects;

import org.json.JSONException;

/**
 * 统一自定义异常
 */
public class CustomException {
    /**
     * 请求异常
     */
    public static final int HTTP_ERROR = 1003;
    /**
     * Json解析异常
     */
    public static final int PARSE_ERROR = 1001;
    /**
     * 网络异常
     */
    public static final int NETWORK_ERROR = 1002;
    /**
     * 未知错误
     */
    public static final int UNKNOWN = 1000;

    /**
     * Only this code carries a parsed BaseErrorBean.
     */
    public static final int HTTP_CODE_ERROR = 1004;

    /**
     * Always returns an ApiException and never null. The instanceof checks are tried in order, and
     * anything unmatched becomes UNKNOWN.
     */
    public static ApiException handleException(Throwable e) throws Exception {
        ApiException exception;
        LogUtil.e(e.toString());
        if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            // 解析错误
            return new ApiException(PARSE_ERROR, e.getMessage());
        } else if (e instanceof ConnectException) {
            // 网络错误
            return new ApiException(NETWORK_ERROR, e.getMessage());
        } else if (e instanceof UnknownHostException || e instanceof SocketTimeoutException) {
            // 连接超时
            return new ApiException(HTTP_ERROR, e.getMessage());
        } else if (e instanceof HttpException) {
            // 服务器返回错误
            LogUtil.e("-------1");
            HttpException httpException = (HttpException) e;
            try {
                // The error body can be read only once. A missing body throws NullPointerException
                // out of this method. An IOException while reading, or a body that is not JSON,
                // falls back to PARSE_ERROR.
                BaseErrorBean errorBean = new Gson().fromJson(Objects.requireNonNull(httpException.response().errorBody()).string(), BaseErrorBean.class);
                exception = new ApiException(HTTP_CODE_ERROR, errorBean);
            } catch (IOException | JsonParseException e1) {
                e1.printStackTrace();
                exception = new ApiException(PARSE_ERROR, e.getMessage());
            }
            return exception;
        } else {
            LogUtil.e("-------2");
            return new ApiException(UNKNOWN, e.getMessage());
        }
    }
}
