// Stand-in for Minecraft's LootTable: pools of weighted item entries, rolled into item stacks.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(LootContextParamSets.EMPTY, List.of());

    private final LootContextParamSet paramSet;
    private final List<LootPool> pools;

    public LootTable(LootContextParamSet paramSet, List<LootPool> pools) {
        this.paramSet = paramSet;
        this.pools = List.copyOf(pools);
    }

    public LootContextParamSet getParamSet() {
        return paramSet;
    }

    public List<LootPool> getPools() {
        return pools;
    }

    public List<ItemStack> getRandomItems(LootParams params) {
        return roll(params.getLevel().getRandom(), params.getLuck());
    }

    public List<ItemStack> getRandomItems(LootParams params, long seed) {
        return roll(seed == 0L ? params.getLevel().getRandom() : RandomSource.create(seed), params.getLuck());
    }

    private List<ItemStack> roll(RandomSource random, float luck) {
        List<ItemStack> items = new ArrayList<>();
        for (LootPool pool : pools) {
            pool.addRandomItems(items::add, random, luck);
        }
        return items;
    }

    /** Puts the rolled stacks into random empty slots of the container. */
    public void fill(Container container, LootParams params, long seed) {
        RandomSource random = seed == 0L ? params.getLevel().getRandom() : RandomSource.create(seed);
        List<Integer> empty = new ArrayList<>();
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (container.getItem(i).isEmpty()) empty.add(i);
        }
        for (ItemStack stack : roll(random, params.getLuck())) {
            if (empty.isEmpty()) return;
            // Each rolled stack goes whole into one slot, while the game's fill first splits
            // stacks of several items across spare empty slots.
            container.setItem(empty.remove(random.nextInt(empty.size())), stack);
        }
    }

    /** Reads a vanilla-format loot table; item and empty entries, and set_count, are understood. */
    public static LootTable fromJson(JsonObject json) {
        String type = json.has("type") ? json.get("type").getAsString() : "minecraft:generic";
        // Only these five types are mapped, and a missing or other type gets the empty set, under
        // which create rejects every parameter; the game reads a missing type as the set that
        // allows all parameters.
        LootContextParamSet set = switch (type.replace("minecraft:", "")) {
            case "chest" -> LootContextParamSets.CHEST;
            case "entity" -> LootContextParamSets.ENTITY;
            case "block" -> LootContextParamSets.BLOCK;
            case "fishing" -> LootContextParamSets.FISHING;
            case "gift" -> LootContextParamSets.GIFT;
            default -> LootContextParamSets.EMPTY;
        };
        List<LootPool> pools = new ArrayList<>();
        JsonArray poolArray = json.has("pools") ? json.getAsJsonArray("pools") : new JsonArray();
        for (JsonElement p : poolArray) {
            JsonObject pool = p.getAsJsonObject();
            int[] rolls = range(pool.get("rolls"), 1);
            float bonus = pool.has("bonus_rolls") ? range(pool.get("bonus_rolls"), 0)[0] : 0;
            List<LootPool.Entry> entries = new ArrayList<>();
            JsonArray entryArray = pool.has("entries") ? pool.getAsJsonArray("entries") : new JsonArray();
            for (JsonElement e : entryArray) {
                JsonObject entry = e.getAsJsonObject();
                String entryType = entry.has("type") ? entry.get("type").getAsString().replace("minecraft:", "") : "";
                int weight = entry.has("weight") ? entry.get("weight").getAsInt() : 1;
                int quality = entry.has("quality") ? entry.get("quality").getAsInt() : 0;
                if (entryType.equals("item")) {
                    int[] count = {1, 1};
                    if (entry.has("functions")) {
                        for (JsonElement f : entry.getAsJsonArray("functions")) {
                            JsonObject function = f.getAsJsonObject();
                            if (function.get("function").getAsString().replace("minecraft:", "").equals("set_count")) {
                                count = range(function.get("count"), 1);
                            }
                        }
                    }
                    entries.add(new LootPool.Entry(ResourceLocation.parse(entry.get("name").getAsString()), weight,
                            quality, count[0], count[1]));
                } else if (entryType.equals("empty")) {
                    entries.add(new LootPool.Entry(null, weight, quality, 0, 0));
                }
            }
            pools.add(new LootPool(rolls[0], rolls[1], bonus, entries));
        }
        return new LootTable(set, pools);
    }

    /** A number provider as [min, max]: a constant, {"min","max"} (uniform) or {"value"} (constant). */
    private static int[] range(JsonElement element, int fallback) {
        if (element == null) return new int[]{fallback, fallback};
        if (element.isJsonPrimitive()) {
            int v = (int) Math.floor(element.getAsFloat());
            return new int[]{v, v};
        }
        JsonObject obj = element.getAsJsonObject();
        if (obj.has("value")) {
            int v = (int) Math.floor(obj.get("value").getAsFloat());
            return new int[]{v, v};
        }
        // A binomial provider ({"n","p"}) has neither min nor max, so it reads as 0 to 0 here,
        // while the game rolls it from 0 to n.
        int min = obj.has("min") ? range(obj.get("min"), 0)[0] : 0;
        int max = obj.has("max") ? range(obj.get("max"), min)[1] : min;
        return new int[]{min, max};
    }
}
