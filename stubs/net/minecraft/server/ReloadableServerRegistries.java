// Stand-in for Minecraft's ReloadableServerRegistries: the data-pack registries reloaded with /reload (here: loot tables).
package net.minecraft.server;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {}

    public static class Holder {
        private final Map<ResourceLocation, LootTable> lootTables = new LinkedHashMap<>();

        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key.location(), LootTable.EMPTY);
        }

        /** The ids held in one of these registries (loot tables; the others are empty here). */
        public Collection<ResourceLocation> getKeys(ResourceKey<? extends Registry<?>> registryKey) {
            if (registryKey.location().equals(Registries.LOOT_TABLE.location())) {
                return Collections.unmodifiableSet(lootTables.keySet());
            }
            return Collections.emptySet();
        }

        /** Adds or replaces a loot table, as loading a data pack would. */
        public void registerLootTable(ResourceLocation id, LootTable table) {
            lootTables.put(id, table);
        }
    }
}
