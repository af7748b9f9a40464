// Stand-in for Minecraft's KeybindContents: shows the key bound to a key mapping, resolved through KeybindResolver.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

import java.util.Optional;

public class KeybindContents implements ComponentContents {
    private final String name;

    public KeybindContents(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private Component getNestedComponent() {
        // A new supplier is asked for on each call, where Minecraft keeps the first supplier it
        // gets and only calls get on it again.
        return KeybindResolver.keyResolver.apply(name).get();
    }

    @Override
    public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        return getNestedComponent().visit(consumer);
    }

    @Override
    public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        return getNestedComponent().visit(consumer, style);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof KeybindContents other && name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "keybind{" + name + "}";
    }
}
