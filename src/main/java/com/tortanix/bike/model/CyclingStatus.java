/*
 * Gives each ride state a stored integer code and a Chinese display label, and converts between
 * constant name, label and code by linear scans over values().
 */
package com.tortanix.bike.model;

/**
 * 骑行状态
 */
public enum CyclingStatus {

    DRAFT(0, "未骑行"),
    RIDING(1, "骑行中"),
    PARKING(2, "临时停车"),
    FINISHED(3, "已结束"),
    /**
     * Ordinal and code differ here: DEPRECATED has ordinal 4 but code -1.
     */
    DEPRECATED(-1, "已废弃");

    private int value;
    private String text;
    CyclingStatus(int value, String text) {
        this.value = value;
        this.text = text;
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    /**
     * A name with no exact, case-sensitive match, including null, yields null.
     */
    public static Integer getValueByName(String name) {
        for (CyclingStatus e : CyclingStatus.values()) {
            if(e.name().equals(name)){
                return e.getValue();
            }
        }
        return null;
    }
    public static Integer getValueByText(String text) {
        for (CyclingStatus e : CyclingStatus.values()) {
            if(e.getText().equals(text)){
                return e.getValue();
            }
        }
        return null;
    }

    /**
     * Codes outside -1 to 3, such as 5, yield null.
     */
    public static String getTextByValue(int value) {
        for (CyclingStatus e : CyclingStatus.values()) {
            if(e.getValue() == value){
                return e.getText();
            }
        }
        return null;
    }
}
