// Stand-in for Minecraft's StateHolder: an owner plus one value for each of its properties, linked to its neighbours.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    private Map<Property<?>, Map<Comparable<?>, S>> neighbours = Map.of();

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Collection<Property<?>> getProperties() {
        return values.keySet();
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    public <T extends Comparable<T>> boolean hasProperty(Property<T> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>> Optional<T> getOptionalValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        return value == null ? Optional.empty() : Optional.of(property.getValueClass().cast(value));
    }

    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
        Map<Comparable<?>, S> row = neighbours.get(property);
        if (row == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        S next = row.get(value);
        if (next == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner
                    + ", it is not an allowed value");
        }
        return next;
    }

    public <T extends Comparable<T>> S cycle(Property<T> property) {
        T current = getValue(property);
        java.util.List<T> all = new java.util.ArrayList<>(property.getPossibleValues());
        int i = all.indexOf(current);
        return setValue(property, all.get((i + 1) % all.size()));
    }

    /** Links this state to the states that differ from it in exactly one property. */
    void populateNeighbours(Map<Map<Property<?>, Comparable<?>>, S> all) {
        // Each call rebuilds and replaces the neighbour table, while in Minecraft a second call on
        // the same state throws IllegalStateException.
        Map<Property<?>, Map<Comparable<?>, S>> table = new HashMap<>();
        for (Property<?> property : values.keySet()) {
            Map<Comparable<?>, S> row = new HashMap<>();
            for (Comparable<?> v : property.getPossibleValues()) {
                Map<Property<?>, Comparable<?>> key = new LinkedHashMap<>(values);
                key.put(property, v);
                row.put(v, all.get(key));
            }
            table.put(property, row);
        }
        neighbours = table;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(owner));
        if (!values.isEmpty()) {
            sb.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                Property p = e.getKey();
                sb.append(p.getName()).append('=').append(p.getName((Comparable) e.getValue()));
            }
            sb.append(']');
        }
        return sb.toString();
    }
}
