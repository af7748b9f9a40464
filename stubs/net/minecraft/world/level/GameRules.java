// Stand-in for Minecraft's GameRules: named boolean and integer world rules with their defaults.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

public class GameRules {
    private static final Map<String, Key<?>> KEYS = new LinkedHashMap<>();

    public static final Key<BooleanValue> RULE_DOBLOCKDROPS = register("doTileDrops", new BooleanValue(true));
    public static final Key<BooleanValue> RULE_DOMOBLOOT = register("doMobLoot", new BooleanValue(true));
    public static final Key<BooleanValue> RULE_DOMOBSPAWNING = register("doMobSpawning", new BooleanValue(true));
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = register("keepInventory", new BooleanValue(false));
    public static final Key<BooleanValue> RULE_DAYLIGHT = register("doDaylightCycle", new BooleanValue(true));
    public static final Key<BooleanValue> RULE_NATURAL_REGENERATION = register("naturalRegeneration",
            new BooleanValue(true));
    public static final Key<BooleanValue> RULE_SENDCOMMANDFEEDBACK = register("sendCommandFeedback",
            new BooleanValue(true));
    public static final Key<BooleanValue> RULE_SHOWDEATHMESSAGES = register("showDeathMessages",
            new BooleanValue(true));
    public static final Key<IntegerValue> RULE_RANDOMTICKING = register("randomTickSpeed", new IntegerValue(3));

    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public GameRules() {
        for (Key<?> key : KEYS.values()) {
            rules.put(key, key.defaultValue.copy());
        }
    }

    private static <T extends Value<T>> Key<T> register(String name, T defaultValue) {
        Key<T> key = new Key<>(name, defaultValue);
        KEYS.put(name, key);
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        return (T) rules.get(key);
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public int getInt(Key<IntegerValue> key) {
        return getRule(key).get();
    }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final T defaultValue;

        private Key(String id, T defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public abstract static class Value<T extends Value<T>> {
        protected abstract T copy();
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return value;
        }

        public void set(boolean value, net.minecraft.server.MinecraftServer server) {
            // Only the value changes here; the game's setter also calls onChanged, running the
            // rule's change callback with the server.
            this.value = value;
        }

        @Override
        protected BooleanValue copy() {
            return new BooleanValue(value);
        }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        public IntegerValue(int value) {
            this.value = value;
        }

        public int get() {
            return value;
        }

        public void set(int value, net.minecraft.server.MinecraftServer server) {
            // As with the boolean rule, the game's setter would also run the change callback here.
            this.value = value;
        }

        @Override
        protected IntegerValue copy() {
            return new IntegerValue(value);
        }
    }
}
