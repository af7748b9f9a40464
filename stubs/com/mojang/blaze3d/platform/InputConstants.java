// Stand-in for Mojang's InputConstants: key identities and which keys are held down right now.
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RETURN = 257;
    public static final int KEY_TAB = 258;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_DELETE = 261;
    public static final int KEY_RIGHT = 262;
    public static final int KEY_LEFT = 263;
    public static final int KEY_HOME = 268;
    public static final int KEY_END = 269;
    public static final int KEY_NUMPADENTER = 335;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_LCONTROL = 341;
    public static final int KEY_LALT = 342;
    public static final int KEY_RSHIFT = 344;
    public static final int KEY_RCONTROL = 345;
    public static final int KEY_RALT = 346;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private static final Set<Integer> HELD = ConcurrentHashMap.newKeySet();

    private InputConstants() {
    }

    /**
     * Ignores the window handle and answers from the set that setKeyDown fills, whereas the real
     * class asks GLFW whether that key is pressed in the given window.
     */
    public static boolean isKeyDown(long window, int key) {
        return HELD.contains(key);
    }

    /** Records a key going down or up (the window's key callback). */
    public static void setKeyDown(int key, boolean down) {
        if (down) HELD.add(key);
        else HELD.remove(key);
    }

    /**
     * The scan code is ignored and a key code of -1 gives UNKNOWN, whereas the real class builds a
     * SCANCODE key from the scan code in that case.
     */
    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? UNKNOWN : Type.KEYSYM.getOrCreate(keyCode);
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> keys = new ConcurrentHashMap<>();

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /** GLFW's printable names for letters and digits, "key.keyboard.<code>" for the rest. */
        public String getName() {
            if (type == Type.MOUSE) return "key.mouse." + (value + 1);
            if (value == -1) return "key.keyboard.unknown";
            if ((value >= 'A' && value <= 'Z') || (value >= '0' && value <= '9')) {
                return "key.keyboard." + Character.toLowerCase((char) value);
            }
            // Keys other than letters and digits are named by their number here, whereas the real
            // class gives them word names such as key.keyboard.left.shift.
            return "key.keyboard." + value;
        }

        public Component getDisplayName() {
            if (type == Type.KEYSYM && ((value >= 'A' && value <= 'Z') || (value >= '0' && value <= '9'))) {
                return Component.literal(String.valueOf((char) value));
            }
            return Component.translatable(getName());
        }

        @Override
        public String toString() {
            return getName();
        }
    }
}
