/*
 * Carries a title, a right-title flag, a color and a click option as ints, a selected value, two
 * DND strings, and a from time and a to time for one settings entry. Every value comes in through
 * the single constructor and can then be changed by setters. There is no no-arg constructor.
 */
package com.welrolor.securedcomm.model;

public class SettingsModel {

    private String title, fromTime, toTime;
    private int color, clickOption;
    private boolean isRightTitle;
    private String selectedData;
    /**
     * Kept as a String rather than a boolean, as is isDndPerm; the class checks no value.
     */
    private String isDND;
    private String isDndPerm;

    /**
     * Arguments are positional and several adjacent ones are Strings, so swapping isDND with
     * isDndPerm, or fromTime with toTime, compiles but stores the wrong values. isDndPerm comes
     * before the times here, though it is assigned last.
     */
    public SettingsModel(String title, boolean isRightTitle, int color, int clickOption, String selectedData, String isDND, String isDndPerm, String fromTime, String toTime) {
        this.title = title;
        this.isRightTitle = isRightTitle;
        this.color = color;
        this.clickOption = clickOption;
        this.selectedData = selectedData;
        this.isDND = isDND;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.isDndPerm = isDndPerm;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public String getIsDND() {
        return isDND;
    }

    public void setIsDND(String isDND) {
        this.isDND = isDND;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isRightTitle() {
        return isRightTitle;
    }

    public void setIsRightTitle(boolean isRightTitle) {
        this.isRightTitle = isRightTitle;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getClickOption() {
        return clickOption;
    }

    public void setClickOption(int clickOption) {
        this.clickOption = clickOption;
    }

    public String getSelectedData() {
        return selectedData;
    }

    public void setSelectedData(String selectedData) {
        this.selectedData = selectedData;
    }

    public String getIsDndPerm() {
        return isDndPerm;
    }

    public void setIsDndPerm(String isDndPerm) {
        this.isDndPerm = isDndPerm;
    }
}
