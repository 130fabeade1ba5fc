/*
 * Recharge record whose accessors, equals, hashCode and toString come from Lombok @Data; type is
 * an Integer and may be null.
 */
package com.tortanix.bike.model;

import lombok.Data;

@Data
public class RechargeBean {

    /**
     * 金额
     */
    private double amount;

    /**
     * 充值时间
     */
    private String payTime;
    /**
     * 赠送金额
     */
    private double discountAmount;

    /**
     * 其它充值方式标识
     */
    private Integer type;
}
