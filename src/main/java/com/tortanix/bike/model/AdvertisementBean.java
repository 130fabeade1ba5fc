/*
 * Holds one advertisement entry: title, image link, target link and a display status.
 */
package com.tortanix.bike.model;

import lombok.Data;

/**
 * Status is a nullable Integer, unlike the int id, so it can be absent.
 */
@Data
public class AdvertisementBean {

    /**
     * id
     */
    private int id;

    /**
     * 广告标题
     */
    private String title;

    /**
     * 广告图片链接
     */
    private String img;

    /**
     * 广告跳转链接
     */
    private String link;

    /**
     * 广告展示状态
     */
    private Integer status;
}
