package com.tortanix.bike.model;

import lombok.Data;

/**
 * The OAuth token answer of a login. The id is kept as text because it is stored in the
 * preferences as a string.
 */
@Data
public class UserInfoBean {

    /**
     * 访问令牌
     */
    private String access_token;

    /**
     * 用户id
     */
    private String id;
}
