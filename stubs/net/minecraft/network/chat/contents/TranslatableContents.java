// Stand-in for Minecraft's TranslatableContents: a language key (with fallback) filled with %s / %n$s arguments.
package net.minecraft.network.chat.contents;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class TranslatableContents implements ComponentContents {
    public static final Object[] NO_ARGS = new Object[0];

    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() { return key; }
    public String getFallback() { return fallback; }
    public Object[] getArgs() { return args; }

    /** Splits the current translation into literal pieces and argument pieces. */
    private List<FormattedText> decompose() {
        // The translation is looked up and split again on every visit, unlike Minecraft, which
        // keeps the split pieces and redoes them only when the current Language changes.
        Language language = Language.getInstance();
        String format = fallback != null ? language.getOrDefault(key, fallback) : language.getOrDefault(key);
        List<FormattedText> parts = new ArrayList<>();
        // Every RuntimeException is caught, so an argument whose toString throws also gives the
        // whole format as one literal, where Minecraft catches only its own format exception.
        try {
            StringBuilder text = new StringBuilder();
            int next = 0;
            for (int i = 0; i < format.length(); i++) {
                char c = format.charAt(i);
                if (c != '%') {
                    text.append(c);
                    continue;
                }
                if (i + 1 >= format.length()) {
                    throw new IllegalArgumentException("Unsupported format: '" + format + "'");
                }
                char d = format.charAt(i + 1);
                if (d == '%') {
                    text.append('%');
                    i++;
                    continue;
                }
                int index;
                int end;
                if (d == 's') {
                    index = next++;
                    end = i + 1;
                } else {
                    int dollar = format.indexOf("$s", i + 1);
                    if (dollar < 0) {
                        throw new IllegalArgumentException("Unsupported format: '" + format + "'");
                    }
                    index = Integer.parseInt(format.substring(i + 1, dollar)) - 1;
                    end = dollar + 1;
                }
                if (text.length() > 0) {
                    parts.add(FormattedText.of(text.toString()));
                    text.setLength(0);
                }
                parts.add(argument(index));
                i = end;
            }
            if (text.length() > 0) {
                parts.add(FormattedText.of(text.toString()));
            }
        } catch (RuntimeException e) {
            return List.of(FormattedText.of(format));
        }
        return parts;
    }

    private FormattedText argument(int index) {
        if (index < 0 || index >= args.length) {
            throw new IllegalArgumentException("Missing argument " + index + " for " + key);
        }
        Object arg = args[index];
        if (arg instanceof Component component) {
            return component;
        }
        return arg == null ? FormattedText.of("null") : FormattedText.of(arg.toString());
    }

    @Override
    public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        for (FormattedText part : decompose()) {
            Optional<T> r = part.visit(consumer);
            if (r.isPresent()) {
                return r;
            }
        }
        return Optional.empty();
    }

    @Override
    public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        for (FormattedText part : decompose()) {
            Optional<T> r = part.visit(consumer, style);
            if (r.isPresent()) {
                return r;
            }
        }
        return Optional.empty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents other && key.equals(other.key)
                && Objects.equals(fallback, other.fallback) && Arrays.equals(args, other.args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, fallback, Arrays.hashCode(args));
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
