package com.tortanix.bike.rxretrofit;

import lombok.Data;

/**
 * The JSON error body of a failed request. code is an Object so Gson fills it with a Double, which
 * CustomObserver casts to.
 */
@Data
public class BaseErrorBean {
    private int status;
    private Object code;
    private String message;
}
