/*
 * Holds one bike's record: identity and QR code, battery and location, pricing settings, status
 * codes, and creation, modification, activation and last billing timestamps.
 */
package com.tortanix.bike.model;

import java.sql.Timestamp;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString. Unset int and double fields read as
 * 0, so a zero value cannot be told apart from a missing one, whereas unset String and Timestamp
 * fields stay null.
 */
@Data
public class Bicycle {

    /**
     * 序列号
     */
    private String serialNo;

    /**
     * 电池电量
     */
    private int power;

    /**
     * 位置经纬度
     */
    private double[] location;

    /**
     * 车辆id
     */
    private int id;

    /**
     * 自行车名称
     */
    private String name;

    /**
     * 自行车类型
     */
    private int type;

    /**
     * 管理类型
     */
    private String module;

    /**
     * 计费方式
     */
    private int priceMode;

    /**
     * 当前计价规则id
     */
    private int pricingRuleID;

    /**
     * 计价规则价格
     */
    private double unitPrice;

    /**
     * 车辆在线状态
     */
    private int status;

    /**
     * 设备状态
     */
    private int deviceStatus;

    /**
     * 二维码标记
     */
    private String qrCode;

    /**
     * 自行车图片哈希
     */
    private String imgHash;

    /**
     * 创建时间
     */
    private Timestamp createTime;

    /**
     * 最后修改时间
     */
    private Timestamp lastModified;

    /**
     * 激活时间
     */
    private Timestamp activationTime;

    /**
     * 最后计费日期
     */
    private Timestamp lastCalcDate;

    /**
     * 使用状态
     */
    private int usageStatus;
}
