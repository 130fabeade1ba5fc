/*
 * Holds guide content: a title, a button label, two fine amounts and a list of text items, each
 * tagged with tenant and item ids. Every field is plain mutable state that is set and read through
 * accessors.
 */
package com.tortanix.bike.model;

import java.util.List;

public class GuidesBean {
    private String cyclingBtnText;
    private String guideTitle;
    /**
     * Both fines are doubles that stay 0.0 until set, and no range is checked, so negative values
     * are kept as given.
     */
    private double parkFine;
    private double rideFine;
    /**
     * The list reference is stored and returned as is, so callers share one list, and it is null
     * until setGuides runs.
     */
    private List<GuidesBeanList> guides;

    public String getCyclingBtnText() {
        return cyclingBtnText;
    }

    public void setCyclingBtnText(String cyclingBtnText) {
        this.cyclingBtnText = cyclingBtnText;
    }

    public String getGuideTitle() {
        return guideTitle;
    }

    public void setGuideTitle(String guideTitle) {
        this.guideTitle = guideTitle;
    }

    public double getParkFine() {
        return parkFine;
    }

    public void setParkFine(double parkFine) {
        this.parkFine = parkFine;
    }

    public double getRideFine() {
        return rideFine;
    }

    public void setRideFine(double rideFine) {
        this.rideFine = rideFine;
    }

    public List<GuidesBeanList> getGuides() {
        return guides;
    }

    public void setGuides(List<GuidesBeanList> guides) {
        this.guides = guides;
    }

    /**
     * Static nested, so it can be built without a GuidesBean instance; its ints start at 0.
     */
    public static class GuidesBeanList {
        private int tenantId;
        private int itemID;
        private String text;

        public int getTenantId() {
            return tenantId;
        }

        public void setTenantId(int tenantId) {
            this.tenantId = tenantId;
        }

        public int getItemID() {
            return itemID;
        }

        public void setItemID(int itemID) {
            this.itemID = itemID;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
