// Stand-in for Minecraft's DataComponentMap: a read-only map from component types to values.
package net.minecraft.core.component;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public interface DataComponentMap extends Iterable<TypedDataComponent<?>> {
    DataComponentMap EMPTY = new DataComponentMap() {
        @Override
        public <T> T get(DataComponentType<? extends T> type) {
            return null;
        }

        @Override
        public Set<DataComponentType<?>> keySet() {
            return Set.of();
        }

        @Override
        public String toString() {
            return "{}";
        }
    };

    <T> T get(DataComponentType<? extends T> type);

    Set<DataComponentType<?>> keySet();

    static Builder builder() {
        return new Builder();
    }

    /** The prototype's values, each overridden by the overrides' value for the same type. */
    static DataComponentMap composite(DataComponentMap prototype, DataComponentMap overrides) {
        return new DataComponentMap() {
            @Override
            public <T> T get(DataComponentType<? extends T> type) {
                T value = overrides.get(type);
                return value != null ? value : prototype.get(type);
            }

            @Override
            public Set<DataComponentType<?>> keySet() {
                Set<DataComponentType<?>> keys = new LinkedHashSet<>(prototype.keySet());
                keys.addAll(overrides.keySet());
                return keys;
            }
        };
    }

    default boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    default <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    default <T> TypedDataComponent<T> getTyped(DataComponentType<T> type) {
        T value = get(type);
        return value == null ? null : new TypedDataComponent<>(type, value);
    }

    default int size() {
        return keySet().size();
    }

    default boolean isEmpty() {
        return size() == 0;
    }

    @Override
    default Iterator<TypedDataComponent<?>> iterator() {
        return keySet().stream()
                .<TypedDataComponent<?>>map(type -> TypedDataComponent.createUnchecked(type, get(type)))
                .iterator();
    }

    default Stream<TypedDataComponent<?>> stream() {
        return StreamSupport.stream(spliterator(), false);
    }

    class Builder {
        private final Map<DataComponentType<?>, Object> map = new IdentityHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            if (value != null) {
                map.put(type, value);
            } else {
                map.remove(type);
            }
            return this;
        }

        public Builder addAll(DataComponentMap other) {
            for (TypedDataComponent<?> c : other) {
                map.put(c.type(), c.value());
            }
            return this;
        }

        /**
         * This builds a new map even when nothing was set, whereas Minecraft's builder returns
         * EMPTY then, so identity checks against EMPTY differ though isEmpty agrees.
         */
        public DataComponentMap build() {
            Map<DataComponentType<?>, Object> copy = new IdentityHashMap<>(map);
            return new DataComponentMap() {
                @Override
                @SuppressWarnings("unchecked")
                public <T> T get(DataComponentType<? extends T> type) {
                    return (T) copy.get(type);
                }

                @Override
                public Set<DataComponentType<?>> keySet() {
                    return copy.keySet();
                }

                @Override
                public String toString() {
                    return copy.toString();
                }
            };
        }
    }
}
