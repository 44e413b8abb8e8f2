package com.yk.bdrecruit;

public final class R$style {
    private R$style() {
    }

    /**
     * Build-assigned style ID; reference by name, not by value.
     */
    public static final int MyDialog = 2131886438;

    public static final int Theme_Recruit = 2131886863;
}
