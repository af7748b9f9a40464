// Stand-in for Awakened's QuestTier: the three quest tiers with their colour and numeral.
package com.awakenedmod.awakened.core.quest;

public enum QuestTier {
    I(0x55FF55, "I"),
    II(0x55AAFF, "II"),
    III(0xAA55FF, "III");

    private final int color;
    private final String glyph;

    QuestTier(int color, String glyph) {
        this.color = color;
        this.glyph = glyph;
    }

    public int color() {
        return color;
    }

    public String glyph() {
        return glyph;
    }
}
