// Stand-in for Minecraft's KeybindResolver: the hook the client sets to turn a key mapping name into its key's text.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.Component;

import java.util.function.Function;
import java.util.function.Supplier;

public class KeybindResolver {
    static Function<String, Supplier<Component>> keyResolver = name -> () -> Component.literal(name);

    public static void setKeyResolver(Function<String, Supplier<Component>> resolver) {
        keyResolver = resolver;
    }
}
