// Stand-in for Minecraft's HolderLookup: lists a registry's holders; Provider finds the lookup of each registry.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public interface HolderLookup<T> extends HolderGetter<T> {
    Stream<Holder.Reference<T>> listElements();

    Stream<HolderSet.Named<T>> listTags();

    default Stream<ResourceKey<T>> listElementIds() {
        return listElements().map(Holder.Reference::key);
    }

    interface RegistryLookup<T> extends HolderLookup<T> {
        ResourceKey<? extends Registry<? extends T>> key();
    }

    interface Provider {
        Stream<ResourceKey<? extends Registry<?>>> listRegistries();

        <T> Optional<RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey);

        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
            return this.<T>lookup(registryKey)
                    .orElseThrow(() -> new IllegalStateException("Registry " + registryKey.location() + " not found"));
        }

        static Provider create(Stream<RegistryLookup<?>> lookups) {
            Map<ResourceKey<? extends Registry<?>>, RegistryLookup<?>> byKey = new LinkedHashMap<>();
            // In this stub, a repeated registry key keeps the first lookup. Minecraft collects
            // into an unmodifiable map, which throws on duplicate keys.
            lookups.forEach(l -> byKey.putIfAbsent(l.key(), l));
            List<ResourceKey<? extends Registry<?>>> keys = List.copyOf(byKey.keySet());
            return new Provider() {
                @Override
                public Stream<ResourceKey<? extends Registry<?>>> listRegistries() {
                    return keys.stream();
                }

                @Override
                @SuppressWarnings("unchecked")
                public <T> Optional<RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
                    return Optional.ofNullable((RegistryLookup<T>) byKey.get(registryKey));
                }
            };
        }
    }
}
