// Stand-in for Minecraft's PatchedDataComponentMap: a prototype map plus this stack's own sets and removals.
package net.minecraft.core.component;

import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public final class PatchedDataComponentMap implements DataComponentMap {
    private final DataComponentMap prototype;
    private final Map<DataComponentType<?>, Optional<?>> patch;

    public PatchedDataComponentMap(DataComponentMap prototype) {
        this(prototype, new IdentityHashMap<>());
    }

    private PatchedDataComponentMap(DataComponentMap prototype, Map<DataComponentType<?>, Optional<?>> patch) {
        this.prototype = prototype;
        this.patch = patch;
    }

    public static PatchedDataComponentMap fromPatch(DataComponentMap prototype, DataComponentPatch patch) {
        PatchedDataComponentMap map = new PatchedDataComponentMap(prototype);
        map.applyPatch(patch);
        return map;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> change = patch.get(type);
        if (change != null) {
            return (T) change.orElse(null);
        }
        return prototype.get(type);
    }

    /** Sets the value (null removes it) and returns the previous one. */
    public <T> T set(DataComponentType<? super T> type, T value) {
        @SuppressWarnings("unchecked")
        T previous = (T) get(type);
        if (value == null) {
            remove((DataComponentType<?>) type);
            return previous;
        }
        if (Objects.equals(value, prototype.get(type))) {
            patch.remove(type);
        } else {
            patch.put(type, Optional.of(value));
        }
        return previous;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T previous = get(type);
        if (prototype.get(type) != null) {
            patch.put(type, Optional.empty());
        } else {
            patch.remove(type);
        }
        return previous;
    }

    public void applyPatch(DataComponentPatch other) {
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : other.entrySet()) {
            applyPatch(e.getKey(), e.getValue());
        }
    }

    private void applyPatch(DataComponentType<?> type, Optional<?> change) {
        Object base = prototype.get(type);
        if (change.isPresent()) {
            if (change.get().equals(base)) {
                patch.remove(type);
            } else {
                patch.put(type, change);
            }
        } else if (base != null) {
            patch.put(type, Optional.empty());
        } else {
            patch.remove(type);
        }
    }

    public void restorePatch(DataComponentPatch other) {
        patch.clear();
        applyPatch(other);
    }

    public void setAll(DataComponentMap values) {
        for (TypedDataComponent<?> c : values) {
            setTyped(c);
        }
    }

    private <T> void setTyped(TypedDataComponent<T> c) {
        set(c.type(), c.value());
    }

    public DataComponentPatch asPatch() {
        return patch.isEmpty() ? DataComponentPatch.EMPTY : new DataComponentPatch(new IdentityHashMap<>(patch));
    }

    /**
     * The patch map is copied at once here, while Minecraft shares it between the two maps and
     * copies it only on the first write. Either way, a later change to one map does not show in
     * the other.
     */
    public PatchedDataComponentMap copy() {
        return new PatchedDataComponentMap(prototype, new IdentityHashMap<>(patch));
    }

    @Override
    public Set<DataComponentType<?>> keySet() {
        Set<DataComponentType<?>> keys = new LinkedHashSet<>(prototype.keySet());
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.entrySet()) {
            if (e.getValue().isPresent()) {
                keys.add(e.getKey());
            } else {
                keys.remove(e.getKey());
            }
        }
        return keys;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PatchedDataComponentMap other && prototype.equals(other.prototype) && patch.equals(other.patch);
    }

    @Override
    public int hashCode() {
        return prototype.hashCode() * 31 + patch.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        for (TypedDataComponent<?> c : this) {
            out.append(out.length() > 1 ? ", " : "").append(c);
        }
        return out.append('}').toString();
    }
}
