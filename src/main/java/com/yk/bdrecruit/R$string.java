package com.yk.bdrecruit;

public final class R$string {
    private R$string() {
    }

    /**
     * Build-assigned string ID; reference by name, not by value.
     */
    public static final int app_name = 2131820575;
}
