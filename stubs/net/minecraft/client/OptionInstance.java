// Stand-in for Minecraft's OptionInstance: one client option's current value.
package net.minecraft.client;

public final class OptionInstance<T> {
    private final String key;
    private T value;

    public OptionInstance(String key, T initial) {
        this.key = key;
        this.value = initial;
    }

    public T get() {
        return value;
    }

    /**
     * Stores any value unchecked, whereas Minecraft's validates it first.
     */
    public void set(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
