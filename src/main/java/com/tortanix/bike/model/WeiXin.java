package com.tortanix.bike.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A WeChat response posted on the EventBus. type: 1 auth, 2 share, 3 pay. code is the auth code
 * of an auth response, empty otherwise.
 */
@Data
@AllArgsConstructor
public class WeiXin {
    private int type;
    private int errCode;
    private String code;
}
