/*
 * OkHttp interceptor that adds "Bearer " plus the access token stored in preferences as an
 * Authorization header, then passes the request on. The token is read on each call, so a changed
 * token applies to the next request. addHeader appends rather than replaces any existing
 * Authorization header.
 */
package com.tortanix.bike.rxretrofit;

import com.tortanix.bike.app.BaseApplication;
import com.tortanix.bike.utils.PreferencesUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        String authorization = "Bearer " +
                PreferencesUtil.getString(BaseApplication.getContext(), PreferencesUtil.ACCESS_TOKEN);

        Request request = chain.request()
                .newBuilder()
                .addHeader("Authorization", authorization)
                .build();
        return chain.proceed(request);
    }
}
