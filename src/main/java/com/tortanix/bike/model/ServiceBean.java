/*
 * Service contact record; Lombok @Data supplies accessors, equals, hashCode and toString, and
 * serviceID may be null.
 */
package com.tortanix.bike.model;

import lombok.Data;

@Data
public class ServiceBean {

    /**
     * 编码
     */
    private String code;

    private String createTime;

    /**
     * 电话
     */
    private String mobile;

    /**
     * 姓名
     */
    private String name;
    /**
     * 服务类别ID
     */
    private Integer serviceID;
}
