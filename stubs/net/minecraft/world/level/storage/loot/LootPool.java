// Stand-in for Minecraft's LootPool: a number of rolls, each picking one weighted entry.
package net.minecraft.world.level.storage.loot;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class LootPool {
    /** One choice: an item id (null for "nothing") with a weight, a quality (weight per luck) and a count range. */
    public record Entry(ResourceLocation item, int weight, int quality, int minCount, int maxCount) {
        public int weight(float luck) {
            return Math.max(0, (int) Math.floor(weight + quality * luck));
        }
    }

    private final int minRolls;
    private final int maxRolls;
    private final float bonusRolls;
    private final List<Entry> entries;

    public LootPool(int minRolls, int maxRolls, float bonusRolls, List<Entry> entries) {
        this.minRolls = minRolls;
        this.maxRolls = maxRolls;
        this.bonusRolls = bonusRolls;
        this.entries = List.copyOf(entries);
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public void addRandomItems(Consumer<ItemStack> output, RandomSource random, float luck) {
        int rolls = minRolls + (maxRolls > minRolls ? random.nextInt(maxRolls - minRolls + 1) : 0)
                + (int) Math.floor(bonusRolls * luck);
        for (int i = 0; i < rolls; i++) {
            int total = 0;
            for (Entry entry : entries) total += entry.weight(luck);
            if (total <= 0) return;
            int pick = random.nextInt(total);
            for (Entry entry : entries) {
                pick -= entry.weight(luck);
                if (pick < 0) {
                    if (entry.item() != null) {
                        Item item = BuiltInRegistries.ITEM.get(entry.item());
                        int count = entry.minCount() + (entry.maxCount() > entry.minCount()
                                ? random.nextInt(entry.maxCount() - entry.minCount() + 1) : 0);
                        // The whole count goes out as one stack, even past the item's maximum
                        // stack size, while the game's loot table splits such stacks into several.
                        if (item != Items.AIR && count > 0) output.accept(new ItemStack(item, count));
                    }
                    break;
                }
            }
        }
    }
}
