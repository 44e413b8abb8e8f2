package com.selveno.bdbase.entity;

/**
 * One entry of the share popup: its icon, its label and the value a tap on it reports.
 */
public class ShareItem {
    private final int icon;
    private final String label;
    private final int value;

    public ShareItem(int icon, String label, int value) {
        this.icon = icon;
        this.label = label;
        this.value = value;
    }

    public int getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public int getValue() {
        return value;
    }
}
