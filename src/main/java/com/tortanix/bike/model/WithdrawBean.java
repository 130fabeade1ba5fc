package com.tortanix.bike.model;

import java.sql.Timestamp;

import lombok.Data;

/**
 * One withdraw record. status: -1 discarded, 0 applied, 1 approved, 2 completed; each status shows
 * its own time.
 */
@Data
public class WithdrawBean {

    /**
     * 提现金额
     */
    private double amount;

    /**
     * 状态
     */
    private int status;

    /**
     * 申请时间
     */
    private Timestamp createTime;

    /**
     * 审核通过时间
     */
    private Timestamp transferTime;

    /**
     * 到账时间
     */
    private Timestamp paymentTime;
}
