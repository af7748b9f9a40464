// Stand-in for Minecraft's KeyMapping: a named, bindable key that counts clicks and tracks whether it is held.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new HashMap<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private final String category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        this.defaultKey = key;
        this.category = category;
        synchronized (KeyMapping.class) {
            ALL.put(name, this);
            MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
        }
    }

    /** A press of {@code key}: each mapping bound to it counts one click. */
    public static synchronized void click(InputConstants.Key key) {
        for (KeyMapping m : MAP.getOrDefault(key, List.of())) m.clickCount++;
    }

    public static synchronized void set(InputConstants.Key key, boolean held) {
        for (KeyMapping m : MAP.getOrDefault(key, List.of())) m.setDown(held);
    }

    public static synchronized void releaseAll() {
        for (KeyMapping m : ALL.values()) m.release();
    }

    public static synchronized void resetMapping() {
        MAP.clear();
        for (KeyMapping m : ALL.values()) MAP.computeIfAbsent(m.key, k -> new ArrayList<>()).add(m);
    }

    /** Every mapping made so far, by name. */
    public static synchronized Map<String, KeyMapping> all() {
        return Map.copyOf(ALL);
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }

    /** True once per click not yet consumed. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    private void release() {
        clickCount = 0;
        isDown = false;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    public boolean isDefault() {
        return key.equals(defaultKey);
    }

    public boolean isUnbound() {
        return key.equals(InputConstants.UNKNOWN);
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
        // Rebuilds the lookup at once; vanilla's setKey only stores the key, leaving resetMapping
        // to callers.
        resetMapping();
    }

    public boolean matches(int keyCode, int scanCode) {
        // Ignores scanCode and never matches keysym -1; vanilla then matches a SCANCODE-bound key
        // by scanCode.
        return keyCode != -1 && key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keyCode;
    }

    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }

    @Override
    public int compareTo(KeyMapping other) {
        // Sorts raw strings alphabetically; vanilla orders categories by a fixed order and names
        // by translated text.
        int c = category.compareTo(other.category);
        return c != 0 ? c : name.compareTo(other.name);
    }
}
