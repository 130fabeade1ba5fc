/*
 * Two-string data holder; Lombok's @Data generates its accessors.
 */
package com.tortanix.bike.rxretrofit;

import lombok.Data;

@Data
public class LoginErrorBean {
    private String error;
    private String error_description;

}
