// Stand-in for Awakened's GuiPanels: the shared panel, bar, chip and text-fitting helpers of its screens and HUD.
package com.awakenedmod.awakened.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public final class GuiPanels {
    private GuiPanels() {
    }

    public static float clamp01(float f) {
        return f != f ? 0.0F : Math.max(0.0F, Math.min(1.0F, f));
    }

    /** The colour with its alpha replaced (alpha clamped to 0..255). */
    public static int withAlpha(int color, int alpha) {
        return Math.max(0, Math.min(255, alpha)) << 24 | (color & 0xFFFFFF);
    }

    /** A dark themed panel: drop shadow, body, a frame in the theme colour and a brighter top edge. */
    public static void panel(GuiGraphics g, int x, int y, int w, int h, int theme) {
        int rgb = theme & 0xFFFFFF;
        g.fill(x - 2, y - 2, x + w + 2, y + h + 2, 0x60000000);
        g.fill(x, y, x + w, y + h, 0xF0141210);
        g.renderOutline(x, y, w, h, withAlpha(rgb, 0xC0));
        g.fill(x + 1, y + 1, x + w - 1, y + 2, withAlpha(rgb, 0x70));
    }

    /** A progress bar: dark track, fill in the colour with a lighter upper half, and a frame. */
    public static void glossyBar(GuiGraphics g, int x, int y, int w, int h, float frac, int color) {
        g.fill(x, y, x + w, y + h, 0xFF0C0B0A);
        int filled = Math.round(w * clamp01(frac));
        if (filled > 0) {
            g.fill(x, y, x + filled, y + h, 0xFF000000 | color);
            g.fill(x, y, x + filled, y + Math.max(1, h / 2), withAlpha(0xFFFFFF, 0x40));
        }
        g.renderOutline(x - 1, y - 1, w + 2, h + 2, 0xFF2A2724);
    }

    /** A small labelled chip: a tinted box (framed when {@code framed}) with the label centred in the colour. */
    public static void chip(GuiGraphics g, Font font, int x, int y, int w, int h, String label, int color,
                            boolean framed) {
        g.fill(x, y, x + w, y + h, withAlpha(color, 0x46));
        if (framed) g.renderOutline(x, y, w, h, withAlpha(color, 0xC0));
        String text = clip(font, label, Math.max(1, w - 2));
        g.drawString(font, text, x + (w - font.width(text)) / 2 + 1, y + (h - 8) / 2 + 1, 0xFF000000 | color, true);
    }

    /** Draws the text so that it ends at {@code right}. */
    public static void rightString(GuiGraphics g, Font font, String text, int right, int y, int color) {
        g.drawString(font, text, right - font.width(text), y, color, false);
    }

    /** "3 / 10", with thousands separators. */
    public static String questCount(int current, int required) {
        return String.format(Locale.ROOT, "%,d / %,d", current, required);
    }

    /** The text, cut and ended with "..." when wider than {@code maxPx}. */
    public static String clip(Font font, String text, int maxPx) {
        if (text == null) return "";
        if (font.width(text) <= maxPx) return text;
        String ellipsis = "...";
        String cut = font.plainSubstrByWidth(text, Math.max(0, maxPx - font.width(ellipsis)));
        return cut + ellipsis;
    }

    /** Word-wraps the text to {@code width}, keeping at most {@code maxLines}; a cut last line ends in "...". */
    public static List<FormattedCharSequence> clipLines(Font font, Component text, int width, int maxLines) {
        List<FormattedCharSequence> lines = font.split(text, Math.max(1, width));
        if (lines.size() <= maxLines) return lines;
        List<FormattedCharSequence> out = new ArrayList<>(lines.subList(0, Math.max(0, maxLines - 1)));
        if (maxLines > 0) {
            List<FormattedText> rest = font.splitLines(text, Math.max(1, width));
            String last = rest.get(maxLines - 1).getString();
            while (!last.isEmpty() && font.width(last + "...") > width) last = last.substring(0, last.length() - 1);
            out.add(Component.literal(last.stripTrailing() + "...").getVisualOrderText());
        }
        return out;
    }
}
