// Stand-in for Minecraft's FormattedCharSequence: styled text fed to a sink code point by code point.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

import java.util.List;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                // A lone surrogate reaches the sink as its own char value here, while Minecraft's
                // forward passes U+FFFD in its place.
                int cp = text.codePointAt(i);
                if (!sink.accept(i, style, cp)) {
                    return false;
                }
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    static FormattedCharSequence codepoint(int codePoint, Style style) {
        return sink -> sink.accept(0, style, codePoint);
    }

    static FormattedCharSequence composite(FormattedCharSequence first, FormattedCharSequence second) {
        return sink -> first.accept(sink) && second.accept(sink);
    }

    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        return sink -> {
            for (FormattedCharSequence part : parts) {
                if (!part.accept(sink)) {
                    return false;
                }
            }
            return true;
        };
    }

    static FormattedCharSequence composite(FormattedCharSequence... parts) {
        return composite(List.of(parts));
    }
}
