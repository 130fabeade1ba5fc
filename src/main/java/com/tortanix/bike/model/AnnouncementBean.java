package com.tortanix.bike.model;

import lombok.Data;

/**
 * The current announcement; the main screen shows text in its scrolling bar.
 */
@Data
public class AnnouncementBean {

    /**
     * 公告内容
     */
    private String text;
}
