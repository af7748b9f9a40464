// Stand-in for Minecraft's Font: fixed-width text metrics (6 px a glyph, 7 when bold, 9 px lines) and word wrapping.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Every code point advances a fixed 6 px (7 when bold). In Minecraft each glyph takes its own
 * width from the font providers, so widths, cuts and line breaks here differ from the game for
 * narrow or wide characters.
 */
public class Font {
    public static final int ADVANCE = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * ADVANCE;
    }

    public int width(FormattedText text) {
        int[] w = {0};
        text.visit((style, s) -> {
            w[0] += s.codePointCount(0, s.length()) * advance(style);
            return Optional.empty();
        }, Style.EMPTY);
        return w[0];
    }

    public int width(FormattedCharSequence text) {
        int[] w = {0};
        text.accept((pos, style, cp) -> {
            w[0] += advance(style);
            return true;
        });
        return w[0];
    }

    public static int advance(Style style) {
        return style != null && style.isBold() ? ADVANCE + 1 : ADVANCE;
    }

    /** The longest start of {@code text} that fits in {@code maxWidth}. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return plainSubstrByWidth(text, maxWidth, false);
    }

    /** As above, or the longest end of it when {@code tail} is set. */
    public String plainSubstrByWidth(String text, int maxWidth, boolean tail) {
        // Every code point counts here, including § formatting codes. Minecraft's splitter gives
        // those codes no width.
        int fit = Math.max(0, maxWidth / ADVANCE);
        int count = text.codePointCount(0, text.length());
        if (fit >= count) return text;
        return tail ? text.substring(text.offsetByCodePoints(text.length(), -fit))
                : text.substring(0, text.offsetByCodePoints(0, fit));
    }

    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        List<Styled> chars = flatten(text);
        int w = 0;
        StringBuilder plain = new StringBuilder();
        List<FormattedText> parts = new ArrayList<>();
        Style current = null;
        for (Styled c : chars) {
            w += advance(c.style);
            if (w > maxWidth) break;
            if (current != null && !current.equals(c.style)) {
                parts.add(FormattedText.of(plain.toString(), current));
                plain.setLength(0);
            }
            current = c.style;
            plain.appendCodePoint(c.cp);
        }
        if (current != null) parts.add(FormattedText.of(plain.toString(), current));
        return FormattedText.composite(parts);
    }

    /** Word-wraps the text to lines no wider than {@code maxWidth} (a word wider than a line is cut). */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (List<Styled> line : wrap(flatten(text), maxWidth)) out.add(sequence(line));
        return out;
    }

    public List<FormattedText> splitLines(FormattedText text, int maxWidth) {
        List<FormattedText> out = new ArrayList<>();
        for (List<Styled> line : wrap(flatten(text), maxWidth)) {
            List<FormattedText> parts = new ArrayList<>();
            for (Styled c : line) parts.add(FormattedText.of(new String(Character.toChars(c.cp)), c.style));
            out.add(FormattedText.composite(parts));
        }
        return out;
    }

    public int wordWrapHeight(FormattedText text, int maxWidth) {
        return lineHeight * split(text, maxWidth).size();
    }

    public boolean isBidirectional() {
        // This is fixed at false here. Minecraft's answer follows whether the current language is
        // right-to-left.
        return false;
    }

    /** The plain characters of a sequence (what a test compares against). */
    public static String plain(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        text.accept((pos, style, cp) -> {
            out.appendCodePoint(cp);
            return true;
        });
        return out.toString();
    }

    record Styled(int cp, Style style) {
    }

    static List<Styled> flatten(FormattedText text) {
        List<Styled> out = new ArrayList<>();
        text.visit((style, s) -> {
            s.codePoints().forEach(cp -> out.add(new Styled(cp, style)));
            return Optional.empty();
        }, Style.EMPTY);
        return out;
    }

    static FormattedCharSequence sequence(List<Styled> chars) {
        List<Styled> copy = List.copyOf(chars);
        return sink -> {
            for (int i = 0; i < copy.size(); i++) {
                if (!sink.accept(i, copy.get(i).style, copy.get(i).cp)) return false;
            }
            return true;
        };
    }

    private static List<List<Styled>> wrap(List<Styled> chars, int maxWidth) {
        List<List<Styled>> lines = new ArrayList<>();
        List<Styled> line = new ArrayList<>();
        int width = 0;
        int lastSpace = -1;
        for (Styled c : chars) {
            if (c.cp == '\n') {
                lines.add(trimEnd(line));
                line = new ArrayList<>();
                width = 0;
                lastSpace = -1;
                continue;
            }
            int adv = advance(c.style);
            if (width + adv > maxWidth && !line.isEmpty()) {
                if (c.cp == ' ') {
                    lines.add(trimEnd(line));
                    line = new ArrayList<>();
                    width = 0;
                    lastSpace = -1;
                    continue;
                }
                List<Styled> rest;
                if (lastSpace >= 0) {
                    rest = new ArrayList<>(line.subList(lastSpace + 1, line.size()));
                    lines.add(trimEnd(new ArrayList<>(line.subList(0, lastSpace))));
                } else {
                    rest = new ArrayList<>();
                    lines.add(line);
                }
                line = rest;
                width = 0;
                for (Styled r : line) width += advance(r.style);
                lastSpace = -1;
            }
            if (c.cp == ' ') lastSpace = line.size();
            line.add(c);
            width += adv;
        }
        if (!line.isEmpty() || lines.isEmpty()) lines.add(trimEnd(line));
        return lines;
    }

    private static List<Styled> trimEnd(List<Styled> line) {
        int end = line.size();
        while (end > 0 && line.get(end - 1).cp == ' ') end--;
        return new ArrayList<>(line.subList(0, end));
    }
}
