// Stand-in for Minecraft's RandomizableContainer: a container whose contents come from a loot table the first time it is opened.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

public interface RandomizableContainer extends Container {
    String LOOT_TABLE_TAG = "LootTable";
    String LOOT_TABLE_SEED_TAG = "LootTableSeed";

    ResourceKey<LootTable> getLootTable();

    void setLootTable(ResourceKey<LootTable> lootTable);

    default void setLootTable(ResourceKey<LootTable> lootTable, long seed) {
        setLootTable(lootTable);
        setLootTableSeed(seed);
    }

    long getLootTableSeed();

    void setLootTableSeed(long seed);

    BlockPos getBlockPos();

    Level getLevel();

    default boolean tryLoadLootTable(CompoundTag tag) {
        if (tag.contains(LOOT_TABLE_TAG, 8)) {
            setLootTable(ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(tag.getString(LOOT_TABLE_TAG))));
            setLootTableSeed(tag.contains(LOOT_TABLE_SEED_TAG, 4) ? tag.getLong(LOOT_TABLE_SEED_TAG) : 0L);
            return true;
        }
        return false;
    }

    default boolean trySaveLootTable(CompoundTag tag) {
        ResourceKey<LootTable> key = getLootTable();
        if (key == null) return false;
        tag.putString(LOOT_TABLE_TAG, key.location().toString());
        long seed = getLootTableSeed();
        if (seed != 0L) tag.putLong(LOOT_TABLE_SEED_TAG, seed);
        return true;
    }

    /** Fills the slots from the loot table (once; the table is then cleared). */
    default void unpackLootTable(Player player) {
        Level level = getLevel();
        ResourceKey<LootTable> key = getLootTable();
        if (key == null || !(level instanceof ServerLevel serverLevel)) return;
        LootTable table = serverLevel.getServer().reloadableRegistries().getLootTable(key);
        // Unlike Minecraft, no GENERATE_LOOT criteria trigger fires for a server player before the
        // table is cleared, so loot advancements never progress here.
        setLootTable(null);
        LootParams.Builder builder = new LootParams.Builder(serverLevel)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(getBlockPos()));
        if (player != null) builder.withLuck(player.getLuck()).withParameter(LootContextParams.THIS_ENTITY, player);
        table.fill(this, builder.create(LootContextParamSets.CHEST), getLootTableSeed());
    }
}
