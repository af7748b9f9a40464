// Stand-in for Minecraft's AttributeInstance: one entity's base value and modifiers for an attribute.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<AttributeModifier.Operation, Map<ResourceLocation, AttributeModifier>> byOperation =
            new EnumMap<>(AttributeModifier.Operation.class);
    private final Map<ResourceLocation, AttributeModifier> modifierById = new LinkedHashMap<>();
    private final Map<ResourceLocation, AttributeModifier> permanentModifiers = new HashMap<>();
    private final Consumer<AttributeInstance> onDirty;
    private double baseValue;
    private boolean dirty = true;
    private double cachedValue;

    public AttributeInstance(Holder<Attribute> attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public Holder<Attribute> getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double value) {
        if (value != baseValue) {
            baseValue = value;
            setDirty();
        }
    }

    private Map<ResourceLocation, AttributeModifier> modifiers(AttributeModifier.Operation op) {
        return byOperation.computeIfAbsent(op, o -> new LinkedHashMap<>());
    }

    public Set<AttributeModifier> getModifiers() {
        return Set.copyOf(modifierById.values());
    }

    public Collection<AttributeModifier> getModifiersOrEmpty(AttributeModifier.Operation op) {
        Map<ResourceLocation, AttributeModifier> map = byOperation.get(op);
        return map == null ? Collections.emptyList() : map.values();
    }

    public AttributeModifier getModifier(ResourceLocation id) {
        return modifierById.get(id);
    }

    public boolean hasModifier(ResourceLocation id) {
        return modifierById.containsKey(id);
    }

    private void addModifier(AttributeModifier modifier) {
        AttributeModifier old = modifiers(modifier.operation()).putIfAbsent(modifier.id(), modifier);
        if (old != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifierById.put(modifier.id(), modifier);
        setDirty();
    }

    public void addOrUpdateTransientModifier(AttributeModifier modifier) {
        AttributeModifier old = modifierById.put(modifier.id(), modifier);
        if (old != null) modifiers(old.operation()).remove(old.id());
        modifiers(modifier.operation()).put(modifier.id(), modifier);
        if (modifier != old) setDirty();
    }

    public void addTransientModifier(AttributeModifier modifier) {
        addModifier(modifier);
    }

    public void addOrReplacePermanentModifier(AttributeModifier modifier) {
        removeModifier(modifier.id());
        addModifier(modifier);
        permanentModifiers.put(modifier.id(), modifier);
    }

    public void addPermanentModifier(AttributeModifier modifier) {
        addModifier(modifier);
        permanentModifiers.put(modifier.id(), modifier);
    }

    public Collection<AttributeModifier> getPermanentModifiers() {
        return Collections.unmodifiableCollection(permanentModifiers.values());
    }

    public void removeModifier(AttributeModifier modifier) {
        removeModifier(modifier.id());
    }

    public boolean removeModifier(ResourceLocation id) {
        AttributeModifier old = modifierById.remove(id);
        if (old == null) return false;
        modifiers(old.operation()).remove(id);
        permanentModifiers.remove(id);
        setDirty();
        return true;
    }

    public void removeModifiers() {
        for (AttributeModifier m : getModifiers()) removeModifier(m.id());
    }

    protected void setDirty() {
        dirty = true;
        if (onDirty != null) onDirty.accept(this);
    }

    public double getValue() {
        if (dirty) {
            cachedValue = calculateValue();
            dirty = false;
        }
        return cachedValue;
    }

    private double calculateValue() {
        double base = baseValue;
        for (AttributeModifier m : getModifiersOrEmpty(AttributeModifier.Operation.ADD_VALUE)) base += m.amount();
        double result = base;
        for (AttributeModifier m : getModifiersOrEmpty(AttributeModifier.Operation.ADD_MULTIPLIED_BASE)) {
            result += base * m.amount();
        }
        for (AttributeModifier m : getModifiersOrEmpty(AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)) {
            result *= 1.0 + m.amount();
        }
        return attribute.value().sanitizeValue(result);
    }

    /** Copies base value and permanent modifiers (what survives a respawn). */
    public void replaceFrom(AttributeInstance other) {
        baseValue = other.baseValue;
        modifierById.clear();
        byOperation.clear();
        permanentModifiers.clear();
        for (AttributeModifier m : other.modifierById.values()) {
            modifiers(m.operation()).put(m.id(), m);
            modifierById.put(m.id(), m);
        }
        permanentModifiers.putAll(other.permanentModifiers);
        setDirty();
    }
}
