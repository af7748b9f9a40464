// Stand-in for Minecraft's Registry: entries keyed by ResourceLocation, with ids, holders and tags.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    ResourceLocation getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    int getId(T value);

    T byId(int id);

    int size();

    T get(ResourceKey<T> key);

    T get(ResourceLocation id);

    default Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(get(id));
    }

    default Optional<T> getOptional(ResourceKey<T> key) {
        return Optional.ofNullable(get(key));
    }

    default T getOrThrow(ResourceKey<T> key) {
        T value = get(key);
        if (value == null) {
            throw new IllegalStateException("Missing key in " + key() + ": " + key);
        }
        return value;
    }

    Set<ResourceLocation> keySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    Set<ResourceKey<T>> registryKeySet();

    boolean containsKey(ResourceLocation id);

    boolean containsKey(ResourceKey<T> key);

    default Stream<T> stream() {
        return StreamSupport.stream(spliterator(), false);
    }

    Optional<Holder.Reference<T>> getHolder(int id);

    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);

    default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
    }

    Holder<T> wrapAsHolder(T value);

    Holder.Reference<T> createIntrusiveHolder(T value);

    Stream<Holder.Reference<T>> holders();

    Optional<Holder.Reference<T>> getRandom(RandomSource random);

    Optional<HolderSet.Named<T>> getTag(TagKey<T> tag);

    default Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return getTag(tag).<Iterable<Holder<T>>>map(set -> set).orElse(java.util.List.of());
    }

    Stream<TagKey<T>> getTagNames();

    HolderLookup.RegistryLookup<T> asLookup();

    static <T> T register(Registry<? super T> registry, String name, T value) {
        return register(registry, ResourceLocation.parse(name), value);
    }

    static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        registerRaw(registry, id, value);
        return value;
    }

    /**
     * This casts to MappedRegistry, so any other Registry implementation fails with
     * ClassCastException, whereas Minecraft casts to WritableRegistry.
     */
    @SuppressWarnings("unchecked")
    private static <V> void registerRaw(Registry<V> registry, ResourceLocation id, Object value) {
        ((MappedRegistry<V>) registry).register(ResourceKey.create(registry.key(), id), (V) value);
    }

    @SuppressWarnings("unchecked")
    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value);
        return value;
    }

    @SuppressWarnings("unchecked")
    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
        return ((MappedRegistry<T>) registry).register(key, value);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registerForHolder(registry, ResourceKey.create(registry.key(), id), value);
    }
}
