// Stand-in for Minecraft's DefaultedMappedRegistry: a MappedRegistry whose misses return the default entry.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Optional;

public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = ResourceLocation.parse(defaultKey);
    }

    @Override
    public ResourceLocation getDefaultKey() {
        return defaultKey;
    }

    private T defaultValue() {
        return super.get(defaultKey);
    }

    @Override
    public T get(ResourceLocation id) {
        T value = id == null ? null : super.get(id);
        return value != null ? value : defaultValue();
    }

    @Override
    public T get(ResourceKey<T> entryKey) {
        T value = entryKey == null ? null : super.get(entryKey);
        return value != null ? value : defaultValue();
    }

    @Override
    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(id == null ? null : super.get(id));
    }

    @Override
    public Optional<T> getOptional(ResourceKey<T> entryKey) {
        return Optional.ofNullable(entryKey == null ? null : super.get(entryKey));
    }

    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation key = super.getKey(value);
        return key != null ? key : defaultKey;
    }

    @Override
    public T byId(int id) {
        T value = super.byId(id);
        return value != null ? value : defaultValue();
    }
}
