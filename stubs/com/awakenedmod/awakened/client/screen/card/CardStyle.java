// Stand-in for Awakened's CardStyle: the colours and metrics shared by its cards.
package com.awakenedmod.awakened.client.screen.card;

public final class CardStyle {
    public static final int BACKGROUND = 0xF01A1816;
    public static final int FRAME = 0xFF3A3632;
    public static final int TEXT = 0xFFE8E2D8;
    public static final int MUTED = 0xFF9A948A;
    public static final int RULE = 0xFF2E2A26;
    public static final int PAD = 6;

    private CardStyle() {
    }

    /** The colour with its alpha forced to fully opaque. */
    public static int opaque(int color) {
        return 0xFF000000 | (color & 0xFFFFFF);
    }
}
