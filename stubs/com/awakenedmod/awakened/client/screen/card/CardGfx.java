// Stand-in for Awakened's CardGfx: the drawing helpers a card face paints with (text, bars, fills, items, hit zones).
package com.awakenedmod.awakened.client.screen.card;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class CardGfx {
    public final GuiGraphics g;
    private final CardContext ctx;
    private final Font font;

    public CardGfx(GuiGraphics g, CardContext ctx) {
        this.g = g;
        this.ctx = ctx;
        this.font = ctx.font();
    }

    public Font font() {
        return font;
    }

    /** Draws plain text; returns its width. */
    public int text(String text, int x, int y, int color) {
        g.drawString(font, text, x, y, color, false);
        return font.width(text);
    }

    public int text(Component text, int x, int y, int color) {
        g.drawString(font, text, x, y, color, false);
        return font.width(text);
    }

    public int textBold(String text, int x, int y, int color) {
        Component bold = Component.literal(text).withStyle(ChatFormatting.BOLD);
        g.drawString(font, bold, x, y, color, false);
        return font.width(bold);
    }

    public int widthBold(String text) {
        return font.width(Component.literal(text).withStyle(ChatFormatting.BOLD));
    }

    public int width(String text) {
        return font.width(text);
    }

    public String clip(String text, int maxPx) {
        if (font.width(text) <= maxPx) return text;
        return font.plainSubstrByWidth(text, Math.max(0, maxPx - font.width("..."))) + "...";
    }

    /** A filled rectangle given by position and size. */
    public void fill(int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + h, color);
    }

    /** A 1 px horizontal rule from left to right. */
    public void rule(int left, int y, int right) {
        g.fill(left, y, right, y + 1, CardStyle.RULE);
    }

    /** A 5 px progress bar. */
    public void bar(int x, int y, int w, float frac, int color) {
        float f = Math.max(0.0F, Math.min(1.0F, frac));
        g.fill(x, y, x + w, y + 5, 0xFF0E0D0C);
        int filled = Math.round(w * f);
        if (filled > 0) g.fill(x, y, x + filled, y + 5, CardStyle.opaque(color));
    }

    public void item(ItemStack stack, int x, int y) {
        g.renderItem(stack, x, y);
    }

    public void itemWithCount(ItemStack stack, int x, int y) {
        g.renderItem(stack, x, y);
        g.renderItemDecorations(font, stack, x, y);
    }

    /** A hover zone. */
    public void hit(int x, int y, int w, int h, String key) {
        ctx.addZone(new CardContext.Zone(x, y, w, h, key, null));
    }

    /** A clickable zone. */
    public void hit(int x, int y, int w, int h, String key, Runnable onClick) {
        ctx.addZone(new CardContext.Zone(x, y, w, h, key, onClick));
    }

    /** Whether the mouse is over a zone whose key starts with {@code key}. */
    public boolean hover(String key) {
        String hovered = ctx.hovered();
        return hovered != null && hovered.startsWith(key);
    }

    /** Asks for the stack's tooltip at the end of the frame. */
    public void tooltip(ItemStack stack) {
        ctx.setTooltip(stack);
    }
}
