/*
 * Payment parameter holder with Lombok accessors; every field is a String, including the
 * timestamp.
 */
package com.tortanix.bike.model;

import lombok.Data;

/**
 * <p>微信支付参数实体Bean</p>
 */
@Data
public class WeiXinPay {
    private String appId;
    private String nonceStr;
    /**
     * Holds "Sign=WXPay" unless a setter replaces it.
     */
    private String packageValue = "Sign=WXPay";
    private String partnerId;
    private String prepayId;
    private String sign;
    private String timeStamp;
}
