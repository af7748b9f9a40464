package com.quavilor.client;

import com.quavilor.trial.AscensionTrials;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Shared visuals for Ascension tiers: colour, pulse and glow for the
 * challenge tiers IV through XII. Everything keys on the integer tier alone.
 */
public final class TierStyle {

    private TierStyle() {}

    public interface Filler {
        void fill(int x, int y, int w, int h, int color);
    }

    /** Base colour per tier; tiers below IV have none. */
    private static final int[] BASE = {
            0,                                                   // 0  dead
            0,                                                   // 1  I
            0,                                                   // 2  II
            0,                                                   // 3  III
            0xFF7FD68A,                                          // 4  IV
            0xFF3FCFC4,                                          // 5  V
            0xFF7C9DFF,                                          // 6  VI
            0xFFB388FF,                                          // 7  VII
            0xFFF07AD8,                                          // 8  VIII
            0xFFFF5C5C,                                          // 9  IX
            0xFF2FB8FF,                                          // 10 X
            0xFFFFA726,                                          // 11 XI
            0xFFFFFFFF                                           // 12 XII
    };

    /**
     * Only tiers IV through XII get any styling.
     */
    public static boolean ours(int tier) { return tier >= 4 && tier <= 12; }

    /** The tint a tier wears - cycling through hues over time at XII. Tiers
     *  outside the table clamp to its ends. */
    public static int color(int tier, long now) {
        // At XII the hue completes a full cycle every 3000 ms.
        if (tier == 12) return hsv((now % 3000L) / 3000f, 0.55f, 1f);
        // Out-of-range tiers clamp to the table ends, so negative tiers read as 0 and tiers above
        // XII read as XII.
        return BASE[Math.max(0, Math.min(BASE.length - 1, tier))];
    }

    /** How many stacked aura layers - more reads as more power. */
    public static int layers(int tier) {
        return tier >= 12 ? 4 : tier == 11 ? 3 : tier >= 7 ? 2 : 1;
    }

    /** Breath factor: the aura swells and thins on a tier's own beat, faster
     *  and deeper the higher the tier. */
    public static float pulse(int tier, long now) {
        // The result runs between 1 - depth and 1 over one period in ms. For example, XII swings
        // from 0.55 to 1 every 900 ms.
        double period = tier >= 12 ? 900 : tier == 11 ? 1300 : tier == 10 ? 1800 : 2400;
        float depth = tier >= 11 ? 0.45f : tier == 10 ? 0.30f : 0.20f;
        return (float) (1 - depth + depth * (0.5 + 0.5 * Math.sin(now / period * Math.PI * 2)));
    }

    private static int strength(int tier) {
        // Strength rises 12 per tier from 110 at IV, giving 170 at IX.
        return tier >= 12 ? 255 : tier == 11 ? 230 : tier == 10 ? 200 : 110 + 12 * (tier - 4);
    }

    public static int withAlpha(int color, int alpha) {
        // The alpha is clamped to 0..255 and replaces whatever alpha the colour had.
        return Math.max(0, Math.min(255, alpha)) << 24 | (color & 0xFFFFFF);
    }

    /** The tier's glow as stacked translucent outlines around a rect, plus a
     *  faint wash inside from X and a bright sweeping band from XI. */
    public static void glow(Filler fill, int x, int y, int w, int h, int tier, long now) {
        if (!ours(tier)) return;
        int layers = layers(tier);
        float pulse = pulse(tier, now);
        for (int i = 0; i < layers; i++) {
            // Outer layers are fainter so the stack fades out smoothly.
            float falloff = 1f - (float) i / (layers + 1);
            // At XII each ring is offset 180 ms in hue, so the rings show different colours.
            int c = withAlpha(tier == 12 ? color(tier, now + i * 180L) : color(tier, now),
                    Math.round(strength(tier) * pulse * falloff));
            int pad = i;
            fill.fill(x - pad, y - pad, w + 2 * pad, 1, c);
            fill.fill(x - pad, y + h + pad - 1, w + 2 * pad, 1, c);
            // The side strips leave out the corner pixels already drawn by the top and bottom
            // strips, so the corners are not blended twice.
            fill.fill(x - pad, y + 1 - pad, 1, h + 2 * pad - 2, c);
            fill.fill(x + w + pad - 1, y + 1 - pad, 1, h + 2 * pad - 2, c);
        }
        if (tier >= 10) {
            // A dim wash of the colour across the whole rect.
            fill.fill(x, y, w, h, withAlpha(color(tier, now), tier >= 12 ? 34 : tier == 11 ? 26 : 18));
        }
        if (tier >= 11) {
            // A bright band sweeping along the top edge, mirrored along the bottom.
            int band = Math.max(8, w / 6);
            // The offset runs from -band to w + band - 1, so the band slides in from the left and
            // fully out on the right. For example, w = 60 gives band = 10 and an 80-step cycle.
            int offset = (int) ((tier >= 12 ? now / 6L : now / 10L) % (w + 2L * band)) - band;
            // The band is clipped to the rect.
            int from = Math.max(x, x + offset);
            int to = Math.min(x + w, x + offset + band);
            if (to > from) {
                int c = withAlpha(0xFFFFFF, tier >= 12 ? 230 : 160);
                fill.fill(from, y, to - from, 1, c);
                // The bottom band is mirrored about the centre, so it runs the opposite way.
                fill.fill(x + w - (to - x), y + h - 1, to - from, 1, c);
            }
        }
    }

    /** A tier chip: a tinted field with the tier's glow and its roman numeral
     *  in the tier colour, shrunk to fit. */
    public static void chip(GuiGraphics g, Font font,
                            int x, int y, int w, int h, int tier) {
        long now = System.currentTimeMillis();
        int c = color(tier, now);
        g.fill(x, y, x + w, y + h, withAlpha(c, 70));
        glow((cx, cy, cw, ch, color) -> g.fill(cx, cy, cx + cw, cy + ch, color),
                x, y, w, h, tier, now);
        var text = AscensionTrials.roman(tier);
        int tw = font.width(text);
        // The numeral is scaled down only when it is wider than the chip minus 3 px, and never
        // scaled up.
        float s = tw > w - 3 ? (w - 3f) / tw : 1f;
        g.pose().pushPose();
        // This centres an 8 px-tall line after scaling.
        g.pose().translate(x + (w - tw * s) / 2f, y + (h - 8f * s) / 2f + 0.5f, 0);
        g.pose().scale(s, s, 1f);
        // The text is always fully opaque, whatever alpha the tier colour carries.
        g.drawString(font, text, 0, 0, 0xFF000000 | (c & 0xFFFFFF), true);
        g.pose().popPose();
    }

    public static int hsv(float h, float s, float v) {
        // The hue wraps into [0, 1), so values of 1 or more and negative values still work.
        h = h - (float) Math.floor(h);
        // The sector is 0..5, and the default branch covers sector 5.
        int i = (int) (h * 6f);
        float f = h * 6f - i;
        float p = v * (1 - s), q = v * (1 - s * f), t = v * (1 - s * (1 - f));
        float r, g, b;
        switch (i) {
            case 0 -> { r = v; g = t; b = p; }
            case 1 -> { r = q; g = v; b = p; }
            case 2 -> { r = p; g = v; b = t; }
            case 3 -> { r = p; g = q; b = v; }
            case 4 -> { r = t; g = p; b = v; }
            default -> { r = v; g = p; b = q; }
        }
        return 0xFF000000 | Math.round(r * 255) << 16 | Math.round(g * 255) << 8 | Math.round(b * 255);
    }
}
