/*
 * Builds trial rewards and grants them. rollItems gathers stacks from weighted configured
 * valuables, random treasure and entity loot tables rolled with mastery-scaled luck, items
 * carrying configured tags, and an optional curios-tagged item, then drops anything on the exclude
 * list. deliver adds capped XP and inserts copies of the stacks, dropping whatever does not fit.
 * Tier tables scale bonus rolls and XP, with the tier clamped to each table. The modded and curio
 * item lists are scanned from the item registry and cached in static fields; everyChestItem
 * samples each treasure table on its own to list what chests can drop.
 */
package com.quavilor.trial;

import com.quavilor.Config;
import com.quavilor.MasteryGate;
import com.quavilor.Progression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/** Trial rewards: configured valuables, loot table rolls, modded tag items and curios, plus XP. */
public final class TrialLoot {
    private TrialLoot() {}

    /**
     * Null until the first curioItems() call, then reused for the rest of the run with no rebuild.
     */
    private static List<Item> curioItems;

    /** XP = mastery level x rate, floored and capped so currentXp plus the result cannot overflow. */
    public static int xpFor(int masteryLevel, double xpPerMastery, int currentXp) {
        // A negative level or rate counts as zero. Example: level 7 at rate 2.5 gives raw 17.5.
        double raw = Math.max(0, masteryLevel) * Math.max(0.0, xpPerMastery);
        // Computed in long so the subtraction cannot wrap. A negative currentXp counts as zero,
        // which leaves the full int range as room.
        long room = (long) Integer.MAX_VALUE - Math.max(0, currentXp);
        // 17.5 floors to 17. With currentXp at Integer.MAX_VALUE - 5 the result is capped to 5.
        // Because room never exceeds Integer.MAX_VALUE, the cast to int is exact.
        return (int) Math.max(0, Math.min(room, (long) Math.floor(raw)));
    }

    /** Parses "id<separator>weight,..." into id + weight pairs, skipping malformed or non-positive entries. */
    public static List<String[]> weighted(String raw, String separator) {
        List<String[]> out = new ArrayList<>();
        // Entries are split on commas, so neither ids nor weights can contain one.
        for (String part : raw.split(",")) {
            // lastIndexOf lets the id contain the separator itself. With ":" as the separator,
            // "minecraft:stone:2" gives id "minecraft:stone" and weight 2.
            int cut = part.lastIndexOf(separator);
            // -1 means there is no separator, and 0 means the id would be empty; both entries are
            // skipped.
            if (cut <= 0) continue;
            String id = part.substring(0, cut).trim();
            try {
                double weight = Double.parseDouble(part.substring(cut + 1).trim());
                // The weight is stored as its double text, so "2" becomes "2.0", and pick parses
                // it again. NaN fails the > 0 test and is dropped.
                if (!id.isEmpty() && weight > 0) out.add(new String[]{id, Double.toString(weight)});
            } catch (NumberFormatException ignored) {
            }
        }
        return out;
    }

    /** Deterministic weighted pick; a roll of 1.0 never drops the key below zero and keeps the last entry. */
    public static String pick(List<String[]> weighted, double roll) {
        double total = 0;
        // The total is recomputed on every call because the list stores weights as text.
        for (String[] entry : weighted) total += Double.parseDouble(entry[1]);
        // Example: weights a=1, b=3 give total 4. A roll of 0.5 gives key 2; subtracting 1 leaves
        // 1, and subtracting 3 leaves -2, so b is chosen. A roll of 1.0 gives key 4, which ends at
        // exactly 0 and never goes below it.
        double key = roll * total;
        for (String[] entry : weighted) {
            key -= Double.parseDouble(entry[1]);
            if (key < 0) return entry[0];
        }
        // Reached only when the key never drops below zero, as with a roll of 1.0. An empty list
        // yields null.
        return weighted.isEmpty() ? null : weighted.get(weighted.size() - 1)[0];
    }

    /**
     * True for loot tables that are treasure sources: chests, archaeology, fishing treasure, vaults
     * and reward tables. Inject tables and block, entity and other gameplay tables are left out.
     */
    public static boolean treasureTable(String path) {
        // The path has no namespace. "chests/simple_dungeon" is accepted here, while
        // "chests/inject/foo" is rejected on the next line.
        boolean always = path.startsWith("chests/") || path.startsWith("archaeology/")
                || path.equals("gameplay/fishing/treasure")
                || path.contains("/reward") || path.contains("vault");
        if (always) return !path.contains("inject");
        // Checked only for paths outside the set above, so a "gameplay/" path other than fishing
        // treasure is rejected.
        boolean excluded = path.startsWith("blocks/") || path.startsWith("entities/")
                || path.startsWith("gameplay/") || path.startsWith("equipment/")
                || path.startsWith("shearing/") || path.startsWith("spawners/")
                || path.startsWith("dispensers/") || path.startsWith("pots/") || path.contains("inject");
        if (excluded) return false;
        // A name heuristic for remaining paths such as "structures/ruin_chest"; any other path is
        // not treated as treasure.
        return path.contains("chest") || path.contains("treasure") || path.contains("dungeon")
                || path.contains("loot");
    }

    // Rolls sampled per treasure table when collecting every chest item.
    private static final int SAMPLE_ROLLS = 6;

    /** Maximum collected stacks per variant item (enchanted books, potions and the like). */
    public static final int VARIANTS = 12;

    /**
     * The match is made on the item's registry id text alone, ignoring the stack's components.
     */
    public static boolean variant(ItemStack stack) {
        return variantId(String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())));
    }

    /**
     * Per-instance variants - enchanted books, every potion kind, tipped arrows, stews - one row per
     * appearance while plain drops stay one row per item.
     */
    public static boolean variantId(String id) {
        // endsWith("potion") covers potion, splash_potion, lingering_potion and any other
        // namespace's id ending in "potion".
        return id.equals("minecraft:enchanted_book") || id.endsWith("potion")
                || id.equals("minecraft:tipped_arrow") || id.equals("minecraft:suspicious_stew");
    }

    /**
     * Every item dropped by a treasure loot table, each table sampled SAMPLE_ROLLS times; plain items
     * appear once, variants up to VARIANTS times. Empty on failure.
     */
    public static List<ItemStack> everyChestItem(ServerPlayer player) {
        // Stacks are kept in the order they are first seen, as the tables are iterated.
        List<ItemStack> out = new ArrayList<>();
        try {
            ServerLevel sl = player.serverLevel();
            // Counts are keyed by Item, not by the stack's data, so enchanted books with different
            // enchantments share one VARIANTS quota.
            Map<Item, Integer> counts = new HashMap<>();
            for (ResourceLocation key : sl.getServer().reloadableRegistries()
                    .getKeys(Registries.LOOT_TABLE)) {
                if (!treasureTable(key.getPath())) continue;
                for (int r = 0; r < SAMPLE_ROLLS; r++) {
                    try {
                        // Luck 0 samples the tables without the mastery bonus.
                        for (ItemStack stack : chestLoot(sl, player, key, 0f)) {
                            if (stack.isEmpty()) continue;
                            int seen = counts.getOrDefault(stack.getItem(), 0);
                            // A plain item is kept only on its first appearance; a variant item is
                            // kept up to VARIANTS times.
                            if (seen < (variant(stack) ? VARIANTS : 1)) {
                                counts.put(stack.getItem(), seen + 1);
                                out.add(stack);
                            }
                        }
                    } catch (Throwable ignored) {
                        // A table that throws loses its remaining samples, but the other tables
                        // are still rolled.
                        break;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        // A failure outside a single table's roll ends the scan, and whatever was gathered up to
        // that point is returned.
        return out;
    }

    // --- reward tiers: bonuses and multipliers indexed by tier, clamped to the table ---

    private static final int[] BONUS_CHESTS = {0, 0, 1, 2, 2, 2, 3, 3, 4, 4, 6, 8, 12};
    /**
     * Indexed by tier 0 to 12. Tier 8 gives 3 bonus valuables here and 4 bonus chests from
     * BONUS_CHESTS.
     */
    private static final int[] BONUS_VALUABLES = {0, 0, 0, 1, 1, 1, 2, 2, 3, 3, 4, 6, 10};
    /**
     * Multiplies the configured per-mastery rate. Tier 8 gives 2.25 and tier 12 gives 10.
     */
    private static final double[] XP_TIMES = {1, 1, 1, 1, 1.25, 1.5, 1.75, 2, 2.25, 2.5, 3, 5, 10};

    private static int at(int[] table, int tier) {
        // Clamps out-of-range tiers: -3 reads index 0 and 20 reads the last index, 12.
        return table[Math.max(0, Math.min(table.length - 1, tier))];
    }

    public static int bonusChests(int tier) {
        return at(BONUS_CHESTS, tier);
    }

    public static int bonusValuables(int tier) {
        return at(BONUS_VALUABLES, tier);
    }

    public static double xpTimes(int tier) {
        // Applies the same clamp as at(), written inline because this table holds doubles.
        return XP_TIMES[Math.max(0, Math.min(XP_TIMES.length - 1, tier))];
    }

    /** Modded roll multiplier: one below tier 11, two at tier 11, three from tier 12. */
    public static int moddedTimes(int tier) {
        return tier >= 12 ? 3 : tier >= 11 ? 2 : 1;
    }

    public static void give(ServerPlayer player) {
        // Tier 1 gives no bonus chests or valuables, an XP multiplier of 1 and a modded multiplier
        // of 1.
        give(player, 1);
    }

    /** Grant the trial's full reward payload (items + XP) to the player. */
    public static void give(ServerPlayer player, int tier) {
        // Rolls a fresh payload and grants it at once, bypassing any stored roll.
        deliver(player, tier, rollItems(player, tier));
    }

    /** The XP a trial of this tier grants right now, from the player's level and the tier multiplier. */
    public static int xpNow(ServerPlayer player, int tier) {
        // Example: mastery 10, a rate of 5 and tier 11 (x5) give 250 XP, capped by the room left
        // above totalExperience.
        return xpFor(Progression.masteryLevel(player), Config.TRIAL_XP_PER_MASTERY.get() * xpTimes(tier),
                player.totalExperience);
    }

    /** Grants a reward: XP first, then each item into the inventory, dropping what does not fit. */
    public static void deliver(ServerPlayer player, int tier, List<ItemStack> items) {
        // XP is computed from mastery at delivery time, even when the items were rolled earlier.
        int xp = xpNow(player, tier);
        if (xp > 0) player.giveExperiencePoints(xp);
        int given = 0;
        for (ItemStack stack : items) {
            if (stack.isEmpty()) continue;
            // Counts every requested item, including those later dropped on the ground.
            given += stack.getCount();
            // Inserting shrinks the stack it places, so a copy keeps the caller's list intact;
            // what remains in the copy, even after a partial fit, is dropped.
            ItemStack copy = stack.copy();
            player.getInventory().add(copy);
            if (!copy.isEmpty()) player.drop(copy, false);
        }
        // The message is sent even when the XP is 0. ROOT locale keeps grouping as "12,345"
        // whatever the server locale.
        player.displayClientMessage(Component.literal(
                String.format(Locale.ROOT, "Trial reward: +%,d XP and %d items.", xp, given)).withStyle(ChatFormatting.GOLD), false);
    }

    /** Rolls a trial's item payload without granting it - persisted at quest assign. */
    public static List<ItemStack> rollItems(ServerPlayer player, int tier) {
        int mastery = Progression.masteryLevel(player);
        ServerLevel level = player.serverLevel();
        RandomSource random = level.getRandom();
        List<ItemStack> items = new ArrayList<>();

        // Valuables use "=" between id and weight; quantities use ":" between count and weight.
        List<String[]> valuables = weighted(Config.TRIAL_VALUABLES.get(), "=");
        List<String[]> quantities = weighted(Config.TRIAL_QUANTITIES.get(), ":");
        // Configured rolls plus the tier bonus. The loop does nothing when no valuable entries
        // parsed.
        for (int i = 0; i < Config.TRIAL_VALUABLE_ROLLS.get() + bonusValuables(tier) && !valuables.isEmpty(); i++) {
            try {
                // An unknown id resolves to the item registry's default, air, which the check
                // below rejects. An id that cannot be parsed throws, so only this roll is skipped.
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(pick(valuables, random.nextFloat())));
                // Quantity keys must parse as int; a key such as "2.5" throws and skips this roll.
                // A count of 0 or less is raised to 1.
                int count = quantities.isEmpty() ? 1 : Integer.parseInt(pick(quantities, random.nextFloat()));
                if (item != null && item != Items.AIR) items.add(new ItemStack(item, Math.max(1, count)));
            } catch (Throwable ignored) {
            }
        }

        // Luck grows linearly with mastery and is passed to every chest and mob table roll.
        float luck = (float) (Config.TRIAL_LUCK_PER_MASTERY.get() * mastery);
        List<ResourceLocation> chests = new ArrayList<>();
        List<ResourceLocation> entities = new ArrayList<>();
        try {
            for (ResourceLocation key : level.getServer().reloadableRegistries()
                    .getKeys(Registries.LOOT_TABLE)) {
                // Entity tables feed the mob rolls, and treasure tables feed the chest rolls; any
                // other table is ignored.
                if (key.getPath().startsWith("entities/")) entities.add(key);
                else if (treasureTable(key.getPath())) chests.add(key);
            }
        } catch (Throwable ignored) {
        }
        for (int i = 0; i < Config.TRIAL_CHEST_ROLLS.get() + bonusChests(tier) && !chests.isEmpty(); i++) {
            // Up to 6 random tables are tried, and the same table may come up again. A roll that
            // is empty or throws tries another; if all 6 fail, this chest roll adds nothing.
            for (int attempt = 0; attempt < 6; attempt++) {
                try {
                    List<ItemStack> rolled = chestLoot(level, player,
                            chests.get(random.nextInt(chests.size())), luck);
                    if (rolled.stream().anyMatch(s -> !s.isEmpty())) {
                        // Empty stacks in a non-empty roll are added too; the final filter removes
                        // them.
                        items.addAll(rolled);
                        break;
                    }
                } catch (Throwable ignored) {
                    // That table failed to roll; try another chest.
                }
            }
        }
        // Mob rolls get no tier bonus and at most 4 attempts each.
        for (int i = 0; i < Config.TRIAL_MOB_ROLLS.get() && !entities.isEmpty(); i++) {
            for (int attempt = 0; attempt < 4; attempt++) {
                try {
                    List<ItemStack> rolled = mobLoot(level, player,
                            entities.get(random.nextInt(entities.size())), luck);
                    if (rolled.stream().anyMatch(s -> !s.isEmpty())) {
                        items.addAll(rolled);
                        break;
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        try {
            List<Item> modded = moddedItems();
            // Configured rolls times moddedTimes: a config of 2 at tier 12 gives 6 rolls. Because
            // one try wraps the whole loop, a bad quantity ends all remaining modded rolls.
            for (int i = 0; i < Config.TRIAL_MODDED_ROLLS.get() * moddedTimes(tier) && !modded.isEmpty(); i++) {
                int count = quantities.isEmpty() ? 1 : Integer.parseInt(pick(quantities, random.nextFloat()));
                items.add(new ItemStack(modded.get(random.nextInt(modded.size())), Math.max(1, count)));
            }
        } catch (Throwable ignored) {
        }
        try {
            // Tier 11 or higher always gets a curio. Below that, nextFloat is in [0,1), so a
            // chance of 0 never grants one.
            if (tier >= 11 || random.nextFloat() < Config.TRIAL_CURIO_CHANCE.get()) {
                List<Item> curios = curioItems();
                // One curio of count 1.
                if (!curios.isEmpty()) items.add(new ItemStack(curios.get(random.nextInt(curios.size()))));
            }
        } catch (Throwable ignored) {
        }
        // Exclusion runs last, so it applies to stacks from every source.
        String exclude = Config.TRIAL_LOOT_EXCLUDE.get();
        List<ItemStack> kept = new ArrayList<>();
        for (ItemStack stack : items) {
            if (stack.isEmpty()) continue;
            if (!excluded(String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())), exclude)) kept.add(stack);
        }
        return kept;
    }

    /** Whether an id is excluded; "ns:*" excludes a whole namespace. */
    public static boolean excluded(String id, String list) {
        if (list == null || list.isBlank() || id == null) return false;
        // An id without a colon is treated as being in the minecraft namespace.
        String mod = id.contains(":") ? id.substring(0, id.indexOf(':')) : "minecraft";
        // Example: with the list "minecraft:elytra, othermod:*", "othermod:sword" matches through
        // its namespace and "minecraft:elytra" matches exactly. Matching is case-sensitive and has
        // no other wildcards.
        for (String entry : list.split(",")) {
            String pattern = entry.trim();
            if (pattern.isEmpty()) continue;
            if (pattern.equals(id) || pattern.equals(mod + ":*")) return true;
        }
        return false;
    }

    /** Whether trial loots apply: the mastery gate is on and the member has unlocked it. */
    public static boolean applies(ServerPlayer player) {
        return MasteryGate.enabled() && Progression.masteryLevel(player) >= Progression.unlockLevel();
    }

    /**
     * Chest-context roll with the player as the origin and as this entity; each call draws new
     * random results.
     */
    private static List<ItemStack> chestLoot(ServerLevel level, ServerPlayer player, ResourceLocation table, float luck) {
        return level.getServer().reloadableRegistries()
                .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, table))
                .getRandomItems(new LootParams.Builder(level)
                        .withParameter(LootContextParams.ORIGIN, player.position())
                        .withParameter(LootContextParams.THIS_ENTITY, player)
                        .withLuck(luck).create(LootContextParamSets.CHEST));
    }

    /**
     * Entity-context roll in which the player fills the entity, attacker and last-damage-player
     * slots, so the table's player-kill conditions can pass.
     */
    private static List<ItemStack> mobLoot(ServerLevel level, ServerPlayer player, ResourceLocation table, float luck) {
        return level.getServer().reloadableRegistries()
                .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, table))
                .getRandomItems(new LootParams.Builder(level)
                        .withParameter(LootContextParams.THIS_ENTITY, player)
                        .withParameter(LootContextParams.ORIGIN, player.position())
                        .withParameter(LootContextParams.DAMAGE_SOURCE, player.damageSources().playerAttack(player))
                        .withParameter(LootContextParams.ATTACKING_ENTITY, player)
                        .withParameter(LootContextParams.LAST_DAMAGE_PLAYER, player)
                        .withLuck(luck).create(LootContextParamSets.ENTITY));
    }

    /**
     * Cached result of the tag scan, valid only for the config string held in moddedFor.
     */
    private static List<Item> moddedItems;
    private static String moddedFor;

    private static List<Item> moddedItems() {
        String config = Config.TRIAL_MODDED_TAGS.get();
        // The scan runs again only when the tag config text changes; otherwise the cached list is
        // returned as is.
        if (moddedItems == null || !config.equals(moddedFor)) {
            Set<String> wanted = new HashSet<>();
            for (String tag : config.split(",")) {
                // Entries are trimmed and a leading "#" is stripped, so "#c:gems" matches the tag
                // location "c:gems".
                if (!tag.isBlank()) wanted.add(tag.trim().startsWith("#") ? tag.trim().substring(1) : tag.trim());
            }
            List<Item> found = new ArrayList<>();
            BuiltInRegistries.ITEM.stream().forEach(item -> {
                try {
                    ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
                    // Items in the minecraft namespace are never counted as modded.
                    if (id == null || "minecraft".equals(id.getNamespace())) return;
                    // A throwaway stack is built only to read the item's tags.
                    boolean hit = new ItemStack(item).getTags()
                            .anyMatch(t -> wanted.contains(t.location().toString()));
                    if (hit) found.add(item);
                } catch (Throwable ignored) {
                }
            });
            moddedItems = found;
            moddedFor = config;
        }
        return moddedItems;
    }

    private static List<Item> curioItems() {
        if (curioItems == null) {
            List<Item> found = new ArrayList<>();
            BuiltInRegistries.ITEM.stream().forEach(item -> {
                try {
                    // Any tag in the curios namespace qualifies, whatever its path.
                    if (new ItemStack(item).getTags().anyMatch(
                            t -> "curios".equals(t.location().getNamespace())))
                        found.add(item);
                } catch (Throwable ignored) {
                }
            });
            curioItems = found;
        }
        return curioItems;
    }
}
