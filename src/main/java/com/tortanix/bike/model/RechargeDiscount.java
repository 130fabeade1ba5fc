/*
 * Recharge discount tier with Lombok-generated accessors, equals, hashCode and toString; type may
 * be null.
 */
package com.tortanix.bike.model;

import lombok.Data;

@Data
public class RechargeDiscount {
    /**
     * 充值金额
     */
    private double amount;

    /**
     * 创建时间
     */
    private String createTime;

    /**
     * 充值回馈金额
     */
    private double discountAmount;

    /**
     * 修改时间
     */
    private String lastModified;

    /**
     * 类型标识
     */
    private Integer type;
    /**
     * Lombok names this boolean's accessors isSelect() and setSelect().
     */
    private boolean isSelect;
}
