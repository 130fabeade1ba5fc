package com.tortanix.bike.model;

import lombok.Data;

/**
 * A fault report: the bike's serial number, the fault description and the picture URLs, each
 * followed by ";".
 */
@Data
public class ReportBean {

    /**
     * 车辆编号
     */
    private String serialNo;

    /**
     * 故障描述
     */
    private String description;

    /**
     * 故障图片链接
     */
    private String img;
}
