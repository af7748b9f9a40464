// Stand-in for Minecraft's GuiGraphics: paints GUI fills, text, item placeholders and textures into a BufferedImage.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Paints with Java 2D straight into an image and records each text, item, tooltip and texture
 * drawn. Minecraft's GuiGraphics instead buffers vertices for the GPU and records nothing.
 */
public class GuiGraphics {
    /** One piece of text drawn this frame, at screen coordinates; {@code visible} is false when fully clipped. */
    public record DrawnText(String text, int x, int y, int color, boolean shadow, boolean visible) {
    }

    /** One item drawn this frame (as a placeholder square). */
    public record DrawnItem(ItemStack stack, String id, int x, int y, boolean visible) {
    }

    private static final Map<ResourceLocation, BufferedImage> TEXTURES = new ConcurrentHashMap<>();
    private static final java.awt.Font GLYPHS = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);

    private final BufferedImage image;
    private final Graphics2D g2;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final List<DrawnText> texts = new ArrayList<>();
    private final List<DrawnItem> items = new ArrayList<>();
    private final List<List<String>> tooltips = new ArrayList<>();
    private final List<ResourceLocation> blits = new ArrayList<>();

    public GuiGraphics(int guiWidth, int guiHeight) {
        this(new BufferedImage(Math.max(1, guiWidth), Math.max(1, guiHeight), BufferedImage.TYPE_INT_ARGB));
    }

    public GuiGraphics(BufferedImage image) {
        this.image = image;
        this.g2 = image.createGraphics();
        g2.setComposite(AlphaComposite.SrcOver);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    // ---- frame and record ----

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    /**
     * Does nothing here, since each call has already painted into the image. Minecraft's flush
     * draws the buffered batches.
     */
    public void flush() {
    }

    public BufferedImage image() {
        return image;
    }

    public void writePng(Path file) throws IOException {
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        ImageIO.write(image, "png", file.toFile());
    }

    public List<DrawnText> drawnText() {
        return texts;
    }

    /** The plain text of every visible piece drawn this frame, in drawing order. */
    public List<String> visibleText() {
        List<String> out = new ArrayList<>();
        for (DrawnText t : texts) if (t.visible()) out.add(t.text());
        return out;
    }

    public boolean drew(String fragment) {
        for (DrawnText t : texts) if (t.visible() && t.text().contains(fragment)) return true;
        return false;
    }

    public List<DrawnItem> drawnItems() {
        return items;
    }

    /** Each tooltip drawn this frame, as its plain lines. */
    public List<List<String>> drawnTooltips() {
        return tooltips;
    }

    public List<ResourceLocation> blitted() {
        return blits;
    }

    // ---- transforms and clipping ----

    private void applyState() {
        PoseStack.Pose p = pose.last();
        // Only the pose's x/y scale and translation reach the image, so rotation and depth are
        // dropped. Minecraft applies the full matrix.
        g2.setTransform(new AffineTransform(p.sx, 0, 0, p.sy, p.tx, p.ty));
        Rectangle clip = scissors.peek();
        if (clip == null) {
            g2.setClip(null);
        } else {
            AffineTransform t = g2.getTransform();
            g2.setTransform(new AffineTransform());
            g2.setClip(clip);
            g2.setTransform(t);
        }
    }

    private boolean visible(float x1, float y1, float x2, float y2) {
        PoseStack.Pose p = pose.last();
        int sx1 = Math.round(p.x(Math.min(x1, x2))), sx2 = Math.round(p.x(Math.max(x1, x2)));
        int sy1 = Math.round(p.y(Math.min(y1, y2))), sy2 = Math.round(p.y(Math.max(y1, y2)));
        Rectangle area = new Rectangle(0, 0, image.getWidth(), image.getHeight());
        Rectangle clip = scissors.peek();
        if (clip != null) area = area.intersection(clip);
        return sx2 > area.x && sx1 < area.x + area.width && sy2 > area.y && sy1 < area.y + area.height;
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        Rectangle outer = scissors.peek();
        if (outer != null) {
            r = r.intersection(outer);
            if (r.width < 0 || r.height < 0) r = new Rectangle(r.x, r.y, 0, 0);
        }
        scissors.push(r);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    public boolean containsPointInScissor(int x, int y) {
        Rectangle clip = scissors.peek();
        return clip == null || clip.contains(x, y);
    }

    // ---- fills ----

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fill(x1, y1, x2, y2, 0, color);
    }

    /**
     * z is ignored here, so a later draw always covers an earlier one. Minecraft passes z into the
     * vertices, where it affects depth.
     */
    public void fill(int x1, int y1, int x2, int y2, int z, int color) {
        int minX = Math.min(x1, x2), maxX = Math.max(x1, x2), minY = Math.min(y1, y2), maxY = Math.max(y1, y2);
        if (minX == maxX || minY == maxY || (color >>> 24) == 0) return;
        applyState();
        g2.setColor(new Color(color, true));
        g2.fillRect(minX, minY, maxX - minX, maxY - minY);
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        fillGradient(x1, y1, x2, y2, 0, colorFrom, colorTo);
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int z, int colorFrom, int colorTo) {
        int minX = Math.min(x1, x2), maxX = Math.max(x1, x2), minY = Math.min(y1, y2), maxY = Math.max(y1, y2);
        if (minX == maxX || minY == maxY) return;
        applyState();
        g2.setPaint(new GradientPaint(0, minY, new Color(colorFrom, true), 0, maxY, new Color(colorTo, true)));
        g2.fillRect(minX, minY, maxX - minX, maxY - minY);
        g2.setPaint(null);
    }

    public void hLine(int x1, int x2, int y, int color) {
        if (x2 < x1) {
            int t = x1;
            x1 = x2;
            x2 = t;
        }
        fill(x1, y, x2 + 1, y + 1, color);
    }

    public void vLine(int x, int y1, int y2, int color) {
        if (y2 < y1) {
            int t = y1;
            y1 = y2;
            y2 = t;
        }
        fill(x, y1 + 1, x + 1, y2, color);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    // ---- text ----

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        return drawString(font, FormattedCharSequence.forward(text, Style.EMPTY), x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getVisualOrderText(), x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        int base = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        String plain = Font.plain(text);
        int width = font.width(text);
        texts.add(new DrawnText(plain, Math.round(pose.last().x(x)), Math.round(pose.last().y(y)), base, shadow,
                visible(x, y, x + width, y + 8)));
        applyState();
        // Glyphs come from a Java monospaced font rather than Minecraft's bitmap font, so their
        // pixels differ from the game even where the advances match.
        g2.setFont(GLYPHS);
        if (shadow) paintGlyphs(text, x + 1, y + 1, base, true);
        paintGlyphs(text, x, y, base, false);
        return x + width + (shadow ? 1 : 0);
    }

    private void paintGlyphs(FormattedCharSequence text, int x, int y, int base, boolean shadow) {
        int[] pen = {x};
        text.accept((pos, style, cp) -> {
            int rgb = base;
            TextColor tc = style.getColor();
            if (tc != null) rgb = (base & 0xFF000000) | (tc.getValue() & 0xFFFFFF);
            if (shadow) rgb = (rgb & 0xFCFCFC) >> 2 | (rgb & 0xFF000000);
            g2.setColor(new Color(rgb, true));
            int adv = Font.advance(style);
            if (cp != ' ') {
                String glyph = new String(Character.toChars(cp));
                g2.drawString(glyph, pen[0], y + 7);
                if (style.isBold()) g2.drawString(glyph, pen[0] + 1, y + 7);
            }
            if (style.isUnderlined()) g2.fillRect(pen[0] - 1, y + 8, adv + 1, 1);
            if (style.isStrikethrough()) g2.fillRect(pen[0] - 1, y + 3, adv + 1, 1);
            pen[0] += adv;
            return true;
        });
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        FormattedCharSequence seq = text.getVisualOrderText();
        drawString(font, seq, x - font.width(seq) / 2, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawWordWrap(Font font, FormattedText text, int x, int y, int lineWidth, int color) {
        for (FormattedCharSequence line : font.split(text, lineWidth)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    // ---- items ----

    public void renderItem(ItemStack stack, int x, int y) {
        renderItem(stack, x, y, 0);
    }

    public void renderItem(ItemStack stack, int x, int y, int seed) {
        if (stack == null || stack.isEmpty()) return;
        String id = String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        items.add(new DrawnItem(stack, id, Math.round(pose.last().x(x)), Math.round(pose.last().y(y)),
                visible(x, y, x + 16, y + 16)));
        // A square coloured from the item id's hash stands where Minecraft renders the item's
        // model. The seed argument is ignored.
        int rgb = 0xFF000000 | (id.hashCode() * 0x9E3779B1 >>> 8) | 0x202020;
        fill(x + 1, y + 1, x + 15, y + 15, rgb);
        renderOutline(x, y, 16, 16, 0xFF000000 | ((rgb & 0xFEFEFE) >> 1));
    }

    public void renderFakeItem(ItemStack stack, int x, int y) {
        renderItem(stack, x, y);
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        renderItemDecorations(font, stack, x, y, null);
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String countText) {
        if (stack == null || stack.isEmpty()) return;
        if (stack.getCount() != 1 || countText != null) {
            String s = countText == null ? String.valueOf(stack.getCount()) : countText;
            pose.pushPose();
            pose.translate(0.0F, 0.0F, 200.0F);
            drawString(font, s, x + 19 - 2 - font.width(s), y + 6 + 3, 0xFFFFFF, true);
            pose.popPose();
        }
        // The bar is derived from damage alone and no cooldown overlay is drawn. Minecraft asks
        // the item for bar visibility, width and colour, which items may override, and also shades
        // items on cooldown.
        if (stack.isDamageableItem() && stack.isDamaged()) {
            float frac = 1.0F - (float) stack.getDamageValue() / stack.getMaxDamage();
            int w = Math.round(13.0F * frac);
            int hue = Color.HSBtoRGB(Math.max(0.0F, frac) / 3.0F, 1.0F, 1.0F);
            fill(x + 2, y + 13, x + 15, y + 15, 0xFF000000);
            fill(x + 2, y + 13, x + 2 + w, y + 14, 0xFF000000 | hue);
        }
    }

    // ---- tooltips ----

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        // The item's tooltip image is dropped here, whereas Minecraft draws it along with the text
        // lines.
        renderComponentTooltip(font, Screen.getTooltipFromItem(Minecraft.getInstance(), stack), mouseX, mouseY);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        renderTooltip(font, List.of(text.getVisualOrderText()), mouseX, mouseY);
    }

    public void renderComponentTooltip(Font font, List<? extends FormattedText> lines, int mouseX, int mouseY) {
        List<FormattedCharSequence> seqs = new ArrayList<>();
        for (FormattedText line : lines) {
            if (line instanceof Component c) {
                seqs.add(c.getVisualOrderText());
            } else {
                List<FormattedCharSequence> parts = new ArrayList<>();
                line.visit((style, s) -> {
                    parts.add(FormattedCharSequence.forward(s, style));
                    return Optional.empty();
                }, Style.EMPTY);
                seqs.add(FormattedCharSequence.composite(parts));
            }
        }
        renderTooltip(font, seqs, mouseX, mouseY);
    }

    public void renderTooltip(Font font, List<FormattedCharSequence> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) return;
        List<String> plain = new ArrayList<>();
        int w = 0;
        for (FormattedCharSequence line : lines) {
            plain.add(Font.plain(line));
            w = Math.max(w, font.width(line));
        }
        tooltips.add(plain);
        int h = lines.size() == 1 ? 8 : 10 + (lines.size() - 1) * 10;
        int x = mouseX + 12, y = mouseY - 12;
        if (x + w + 4 > guiWidth()) x = Math.max(4, mouseX - 16 - w);
        if (y + h + 4 > guiHeight()) y = guiHeight() - h - 4;
        if (y < 4) y = 4;
        pose.pushPose();
        pose.translate(0.0F, 0.0F, 400.0F);
        fill(x - 3, y - 4, x + w + 3, y + h + 4, 0xF0100010);
        renderOutline(x - 3, y - 3, w + 6, h + 6, 0x505000FF);
        int ly = y;
        for (int i = 0; i < lines.size(); i++) {
            drawString(font, lines.get(i), x, ly, 0xFFFFFFFF, true);
            ly += i == 0 ? 12 : 10;
        }
        pose.popPose();
    }

    // ---- textures ----

    public void blit(ResourceLocation atlas, int x, int y, int uOffset, int vOffset, int uWidth, int vHeight) {
        blit(atlas, x, y, 0, (float) uOffset, (float) vOffset, uWidth, vHeight, 256, 256);
    }

    public void blit(ResourceLocation atlas, int x, int y, float uOffset, float vOffset, int width, int height,
                     int textureWidth, int textureHeight) {
        blit(atlas, x, y, width, height, uOffset, vOffset, width, height, textureWidth, textureHeight);
    }

    public void blit(ResourceLocation atlas, int x, int y, int z, float uOffset, float vOffset, int width, int height,
                     int textureWidth, int textureHeight) {
        // z is ignored here, as in fill.
        blit(atlas, x, y, width, height, uOffset, vOffset, width, height, textureWidth, textureHeight);
    }

    /** Draws the region (u, v, uWidth, vHeight) of a texture of the given size stretched to width x height. */
    public void blit(ResourceLocation atlas, int x, int y, int width, int height, float uOffset, float vOffset,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        blits.add(atlas);
        if (width <= 0 || height <= 0) return;
        BufferedImage tex = texture(atlas);
        double kx = (double) tex.getWidth() / textureWidth, ky = (double) tex.getHeight() / textureHeight;
        int sx1 = (int) Math.round(uOffset * kx), sy1 = (int) Math.round(vOffset * ky);
        int sx2 = (int) Math.round((uOffset + uWidth) * kx), sy2 = (int) Math.round((vOffset + vHeight) * ky);
        applyState();
        g2.drawImage(tex, x, y, x + width, y + height, sx1, sy1, sx2, sy2, null);
    }

    /** A texture from the class path at assets/<namespace>/<path>; magenta when it is missing or unreadable. */
    public static BufferedImage texture(ResourceLocation id) {
        return TEXTURES.computeIfAbsent(id, key -> {
            String path = "assets/" + key.getNamespace() + "/" + key.getPath();
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = GuiGraphics.class.getClassLoader();
            try (InputStream in = loader.getResourceAsStream(path)) {
                if (in != null) {
                    BufferedImage read = ImageIO.read(in);
                    if (read != null) return read;
                }
            } catch (IOException ignored) {
            }
            BufferedImage missing = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            for (int i = 0; i < 16; i++) {
                for (int j = 0; j < 16; j++) missing.setRGB(i, j, ((i < 8) == (j < 8)) ? 0xFFF800F8 : 0xFF000000);
            }
            return missing;
        });
    }
}
