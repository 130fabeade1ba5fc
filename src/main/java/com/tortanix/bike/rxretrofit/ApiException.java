package com.tortanix.bike.rxretrofit;

/**
 * A failed request as CustomException maps it: one of its codes and a message, plus the server's
 * error body for HTTP_CODE_ERROR.
 */
public class ApiException extends Exception {
    private final int code;
    private BaseErrorBean baseErrorBean;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(int code, BaseErrorBean baseErrorBean) {
        super(baseErrorBean != null ? baseErrorBean.getMessage() : null);
        this.code = code;
        this.baseErrorBean = baseErrorBean;
    }

    public int getCode() {
        return code;
    }

    public BaseErrorBean getBaseErrorBean() {
        return baseErrorBean;
    }
}
