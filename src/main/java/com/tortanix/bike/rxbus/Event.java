package com.tortanix.bike.rxbus;

import lombok.Data;

/**
 * A message posted on RxBus: a type tag and its text (type 1: a fault report for the bike number
 * in content).
 */
@Data
public class Event {
    private int type;
    private String content;

    public Event(int type, String content) {
        this.type = type;
        this.content = content;
    }
}
