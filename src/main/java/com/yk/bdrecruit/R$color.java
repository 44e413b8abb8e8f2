package com.yk.bdrecruit;

/**
 * Color resource IDs for this module. The numbers are assigned by the build, so code should use
 * the field names and never copy the values.
 */
public final class R$color {
    /**
     * Private constructor, so the class only holds constants and is never instantiated.
     */
    private R$color() {
    }

    public static final int black = 2131099690;

    public static final int messageBg = 2131100616;

    public static final int messageContent = 2131100617;

    public static final int messageContent1 = 2131100618;

    public static final int messageCount = 2131100619;

    public static final int messageInit = 2131100620;

    public static final int messageItemContent = 2131100621;

    public static final int messageMoney = 2131100622;

    public static final int messageRoom = 2131100623;

    public static final int messageRoomText = 2131100624;

    public static final int purple_200 = 2131100713;

    public static final int purple_500 = 2131100714;

    public static final int purple_700 = 2131100715;

    public static final int teal_200 = 2131100744;

    public static final int teal_700 = 2131100745;

    public static final int white = 2131100788;
}
