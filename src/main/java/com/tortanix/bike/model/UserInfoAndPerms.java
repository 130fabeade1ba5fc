package com.tortanix.bike.model;

import lombok.Data;

/**
 * The signed-in user's profile, wallet figures and switches. Lombok names the flag getters
 * isFillLight() and isAdEnabled().
 */
@Data
public class UserInfoAndPerms {

    /**
     * 头像链接
     */
    private String portrait;

    /**
     * 手机号，未绑定时为"未绑定"
     */
    private String mobile;

    /**
     * 余额
     */
    private double balance;

    /**
     * 骑行币
     */
    private double point;

    /**
     * 已提现金额
     */
    private double withdrawals;

    /**
     * 补光灯开关
     */
    private boolean fillLight;

    /**
     * 广告开关
     */
    private boolean adEnabled;
}
