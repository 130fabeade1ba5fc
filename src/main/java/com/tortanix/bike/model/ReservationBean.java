package com.tortanix.bike.model;

import java.sql.Timestamp;

import lombok.Data;

/**
 * One reservation record. status: -3 closed, -2 cancelled, -1 expired, 0 active, 1 ridden.
 */
@Data
public class ReservationBean {

    /**
     * 预约id
     */
    private int id;

    /**
     * 车辆编号
     */
    private String serialNo;

    /**
     * 预约时间
     */
    private Timestamp startTime;

    /**
     * 结束时间，未结束时为空
     */
    private Timestamp endTime;

    /**
     * 状态
     */
    private int status;
}
