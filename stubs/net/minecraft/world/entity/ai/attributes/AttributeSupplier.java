// Stand-in for Minecraft's AttributeSupplier: the attributes (and base values) an entity type starts with.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> bases;

    AttributeSupplier(Map<Holder<Attribute>, Double> bases) {
        this.bases = Map.copyOf(bases);
    }

    public AttributeInstance createInstance(Consumer<AttributeInstance> onDirty, Holder<Attribute> attribute) {
        Double base = bases.get(attribute);
        if (base == null) return null;
        AttributeInstance instance = new AttributeInstance(attribute, onDirty);
        instance.setBaseValue(base);
        return instance;
    }

    public double getValue(Holder<Attribute> attribute) {
        // This returns the raw stored base. Minecraft's supplier keeps full instances, so its
        // value also applies their modifiers and the attribute's clamping.
        return getBaseValue(attribute);
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        Double base = bases.get(attribute);
        if (base == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return base;
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return bases.containsKey(attribute);
    }

    public java.util.Set<Holder<Attribute>> attributes() {
        return bases.keySet();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> bases = new LinkedHashMap<>();

        public Builder() {
        }

        public Builder(AttributeSupplier from) {
            bases.putAll(from.bases);
        }

        public Builder add(Holder<Attribute> attribute) {
            return add(attribute, attribute.value().getDefaultValue());
        }

        public Builder add(Holder<Attribute> attribute, double base) {
            bases.put(attribute, base);
            return this;
        }

        public boolean hasAttribute(Holder<Attribute> attribute) {
            return bases.containsKey(attribute);
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(bases);
        }
    }
}
