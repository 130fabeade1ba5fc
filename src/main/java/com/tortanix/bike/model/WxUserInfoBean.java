/*
 * User profile record whose accessors, equals, hashCode and toString come from Lombok @Data;
 * userID and userType are Integers that may be null, while isInvited starts as false.
 */
package com.tortanix.bike.model;

import java.sql.Timestamp;

import lombok.Data;

/**
 * For the boolean isInvited, Lombok generates isInvited() and setInvited(), and the two Timestamp
 * fields keep whatever reference is passed in.
 */
@Data
public class WxUserInfoBean {

    /**
     * 用户id
     */
    private Integer userID;
    /**
     * 用户类型
     */
    private Integer userType;

    /**
     * 头像
     */
    private String avatarUrl;

    /**
     * 城市
     */
    private String city;

    /**
     * 国家
     */
    private String country;

    /**
     * 国家标识
     */
    private String countryCode;

    /**
     * 创建时间
     */
    private Timestamp createTime;

    /**
     * 性别
     */
    private String gender;

    /**
     * 介绍
     */
    private String introduction;

    /**
     * 是否邀请
     */
    private boolean isInvited;

    /**
     * 语言
     */
    private String language;

    /**
     * 上次修改时间
     */
    private Timestamp lastModified;

    /**
     * 昵称
     */
    private String nickName;

    /**
     * 电话号码
     */
    private String phoneNumber;

    /**
     * 省
     */
    private String province;

    /**
     * 纯手机号
     */
    private String purePhoneNumber;

}
