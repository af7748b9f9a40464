package com.quavilor.trial;

import com.awakenedmod.awakened.core.PowerService;
import com.awakenedmod.awakened.core.data.AwakenedAttachments;
import com.awakenedmod.awakened.core.data.QuestData;
import com.awakenedmod.awakened.core.quest.Quest;
import com.awakenedmod.awakened.core.quest.QuestRegistry;
import com.awakenedmod.awakened.core.quest.QuestSystem;
import com.quavilor.AscensionAttachments;
import com.quavilor.Config;
import com.quavilor.LevelTie;
import com.quavilor.echo.Echo;
import com.quavilor.echo.EchoRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;

/**
 * The per-trial reward pools: for each standing trial quest a rolled list
 * of item offers, taken either from the configured material lists or from
 * rarity buckets of chest loot and tagged items, plus the player's pick
 * among them.
 */
public final class TrialPool {
    private TrialPool() {
    }

    /** Prefix of the pool view string. */
    public static final String VIEW_PREFIX = "P|";

    private static final String[] RARITIES = {"common", "uncommon", "rare", "epic"};

    /** Item ids that are never offered. */
    private static final Set<String> NEVER = Set.of(
            "minecraft:air", "minecraft:light", "minecraft:bedrock",
            "minecraft:end_portal_frame", "minecraft:spawner",
            "minecraft:trial_spawner", "minecraft:vault",
            "minecraft:reinforced_deepslate", "minecraft:petrified_oak_slab",
            "minecraft:budding_amethyst", "minecraft:farmland",
            "minecraft:dirt_path", "minecraft:frogspawn",
            "minecraft:chorus_plant", "minecraft:bundle",
            "minecraft:filled_map", "minecraft:knowledge_book",
            "minecraft:barrier", "minecraft:structure_void",
            "minecraft:structure_block", "minecraft:jigsaw",
            "minecraft:debug_stick", "minecraft:command_block_minecart");

    /** Fragments of an id's path that keep an item out of the pools:
     *  spawn eggs and creative, debug, command-block and test items by
     *  name. */
    private static final String[] NEVER_PARTS = {
            "spawn_egg", "creative", "debug", "command_block",
            "admin", "structure_block", "jigsaw", "_test", "test_",
            "dev_tool", "barrier"};

    // ────────────────────────── config reads ────────────────────────────────

    public static boolean on() {
        try {
            // Any failure to read the config, such as a config not yet loaded, leaves the pool
            // off.
            return Config.TRIAL_POOL.get();
        } catch (Throwable t) {
            return false;
        }
    }

    // ───────────────────── rarity: the pure arithmetic ──────────────────────

    /** 0 common .. 3 epic, ItemStack.getRarity ordinals clamped to the
     *  four buckets. */
    public static int bucketOf(int rarityOrdinal) {
        // Ordinals below 0 become common and those above 3 become epic.
        return Math.max(0, Math.min(3, rarityOrdinal));
    }

    /** Weights over the buckets from the weight string: comma-separated
     *  tiers, the last one answering every higher tier; a tier's entry
     *  ("common/rare:2") is a '/'-separated set of rarities, each with an
     *  optional weight (":2", default 1). No positive weight found counts
     *  as common so a line can never roll nothing. */
    public static double[] rarityWeights(String weights, int tier) {
        double[] w = new double[4];
        String[] tiers = weights == null ? new String[0] : weights.split(",");
        String entry = tiers.length == 0 ? "common"
                : tiers[Math.max(0, Math.min(tiers.length - 1, tier - 1))].trim();
        for (String part : entry.split("/")) {
            String[] nw = part.trim().split(":");
            String name = nw[0].trim().toLowerCase(Locale.ROOT);
            double weight = 1;
            if (nw.length > 1) {
                try {
                    weight = Double.parseDouble(nw[1].trim());
                } catch (NumberFormatException e) {
                    // a malformed weight reads as 1
                }
            }
            for (int i = 0; i < RARITIES.length; i++) {
                // A name that matches no rarity adds nothing, and a negative weight counts as
                // zero. Repeated names add up, so "rare/rare" gives rare a weight of 2.
                if (RARITIES[i].equals(name)) w[i] += Math.max(0, weight);
            }
        }
        // This also covers an entry made only of unknown names or zero weights.
        if (w[0] + w[1] + w[2] + w[3] <= 0) w[0] = 1;
        return w;
    }

    /** The weighted bucket for a uniform roll in [0, 1). */
    public static int pickBucket(double[] weights, double roll) {
        double total = 0;
        for (double w : weights) total += w;
        double r = roll * total;
        for (int i = 0; i < weights.length; i++) {
            r -= weights[i];
            // The positive-weight check keeps a zero bucket from being returned. Weights [1,0,3,1]
            // and roll 0.5 give r = 2.5, then 1.5, 1.5, and -1.5, which lands in bucket 2.
            if (r < 0 && weights[i] > 0) return i;
        }
        // This is reached only when rounding leaves r at or above zero after the last bucket. It
        // takes the highest positive bucket, or 0 when all weights are zero.
        for (int i = weights.length - 1; i >= 0; i--) {
            if (weights[i] > 0) return i;
        }
        return 0;
    }

    /** The tier's "lo-hi" count range from a comma-separated list (the
     *  last entry answers every higher tier); 1-1 when missing or
     *  malformed. */
    public static int[] countRange(String csv, int tier) {
        String[] tiers = csv == null ? new String[0] : csv.split(",");
        if (tiers.length == 0) return new int[]{1, 1};
        String entry = tiers[Math.max(0, Math.min(tiers.length - 1, tier - 1))].trim();
        try {
            String[] lohi = entry.split("-");
            // A negative bound such as "-3" splits into an empty first part, which fails to parse
            // and gives 1-1.
            int lo = Integer.parseInt(lohi[0].trim());
            int hi = lohi.length > 1 ? Integer.parseInt(lohi[1].trim()) : lo;
            // "0-4" reads as [1,4], and "5-3" reads as [5,5].
            lo = Math.max(1, lo);
            return new int[]{lo, Math.max(lo, hi)};
        } catch (NumberFormatException e) {
            return new int[]{1, 1};
        }
    }

    /** The stack count for an item of the given max size: a uniform roll
     *  over the range, capped by the max stack size. Never below 1. */
    public static int count(int[] range, int maxStack, double roll) {
        // Unstackable items always come out as 1, whatever the range says.
        if (maxStack <= 1) return 1;
        // The floor spreads the roll evenly over lo..hi: range [2,4] with roll 0.5 gives 2 +
        // floor(1.5) = 3. Because roll is below 1, n never passes hi, and the cap by maxStack
        // still applies, so [8,32] on a 16-stack gives at most 16.
        int n = range[0] + (int) Math.floor(roll * (range[1] - range[0] + 1));
        return Math.max(1, Math.min(maxStack, Math.min(range[1], n)));
    }

    /** The nearest non-empty slot index to the target: distance first,
     *  the lower index before the higher. -1 only when the whole row is
     *  empty. */
    public static int nearestFilled(int[] weightsByBucket, int target) {
        if (target >= 0 && target < weightsByBucket.length
                && weightsByBucket[target] > 0) return target;
        for (int d = 1; d < weightsByBucket.length; d++) {
            // The lower index wins ties: [0,5,0,2] with target 2 gives 1, not 3.
            if (target - d >= 0 && weightsByBucket[target - d] > 0) return target - d;
            if (target + d < weightsByBucket.length && weightsByBucket[target + d] > 0) return target + d;
        }
        return -1;
    }

    // ───────────────────────── the gates ────────────────────────────────────

    /** Whether an item id is kept out: the fixed ids, the path fragments,
     *  then the Trial Loot excludes. */
    public static boolean never(String idString, String trialExclude) {
        if (idString == null || NEVER.contains(idString)) return true;
        // Only the path after the first ':' is matched against the fragments.
        // "minecraft:debug_stick" checks "debug_stick", and an id without a namespace is matched
        // whole.
        String path = idString.contains(":") ? idString.substring(idString.indexOf(':') + 1) : idString;
        for (String part : NEVER_PARTS) {
            if (path.contains(part)) return true;
        }
        return TrialLoot.excluded(idString, trialExclude);
    }

    // ─────────────────────────── the view string ────────────────────────────
    //
    // "P|" + per quest: "key=" then its offers as "id*count", comma joined,
    // the picked offer prefixed '!', quests ';' joined:
    // "P|quest_a=minecraft:iron_ingot*3,!minecraft:diamond*1;quest_b=...".
    // A '*' cannot appear in a resource location, so the split is
    // unambiguous.

    /** Write the view: key → each offer's id and count, the picked offer
     *  marked '!'. Keys in map order. */
    public static String writeView(Map<String, List<String[]>> quests) {
        StringBuilder sb = new StringBuilder(VIEW_PREFIX);
        boolean first = true;
        for (Map.Entry<String, List<String[]>> e : quests.entrySet()) {
            if (!first) sb.append(';');
            first = false;
            sb.append(e.getKey()).append('=');
            for (int i = 0; i < e.getValue().size(); i++) {
                String[] item = e.getValue().get(i);
                if (i > 0) sb.append(',');
                // [2] == "1" marks the picked offer; entries without it
                // carry no mark
                if (item.length > 2 && "1".equals(item[2])) sb.append('!');
                sb.append(item[0]).append('*').append(item[1]);
            }
        }
        return sb.toString();
    }

    /** Parse the view, every key; null when the string is no view. A
     *  leading '!' marks the pick, carried as a "1" third field. */
    public static Map<String, List<String[]>> parseView(String view) {
        if (view == null || !view.startsWith(VIEW_PREFIX)) return null;
        Map<String, List<String[]>> out = new LinkedHashMap<>();
        String body = view.substring(VIEW_PREFIX.length());
        if (body.isEmpty()) return out;
        for (String quest : body.split(";")) {
            int eq = quest.indexOf('=');
            // A segment with no key before '=' is skipped entirely.
            if (eq <= 0) continue;
            List<String[]> offers = new ArrayList<>();
            for (String item : quest.substring(eq + 1).split(",")) {
                boolean picked = item.startsWith("!");
                String rest = picked ? item.substring(1) : item;
                // The last '*' splits the entry, and star > 0 drops any entry with an empty id.
                // "q=" parses to an empty offer list, not a missing key.
                int star = rest.lastIndexOf('*');
                if (star > 0) offers.add(new String[]{rest.substring(0, star),
                        rest.substring(star + 1), picked ? "1" : "0"});
            }
            out.put(quest.substring(0, eq), offers);
        }
        return out;
    }

    /** The pick in an offer list: the index carrying the pick mark, or 0
     *  when none is marked. */
    public static int pickedIn(List<String[]> items) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).length > 2 && "1".equals(items.get(i)[2])) return i;
        }
        return 0;
    }

    /** Whether a source is listed in the comma-separated sources. */
    public static boolean source(String csv, String want) {
        if (csv == null) return false;
        for (String s : csv.split(",")) {
            // The match ignores case and surrounding spaces, so " Loot" counts as "loot".
            if (s.trim().equalsIgnoreCase(want)) return true;
        }
        return false;
    }

    /** The material tag set from its config string: comma-joined ids, an
     *  optional leading '#' stripped, never null. */
    public static Set<String> tagSet(String csv) {
        Set<String> out = new HashSet<>();
        if (csv == null) return out;
        for (String t : csv.split(",")) {
            String s = t.trim();
            // Only one leading '#' is stripped, and blank entries are skipped.
            if (s.startsWith("#")) s = s.substring(1);
            if (!s.isEmpty()) out.add(s);
        }
        return out;
    }

    // ──────────────────────────── the pools ──────────────────────────────────

    private static String cfg(Supplier<String> s, String fallback) {
        try {
            return s.get();
        } catch (Throwable t) {
            return fallback;
        }
    }

    /** Usable as an offer: not empty, not a spawn egg, in the registry,
     *  not kept out, and not tagged hidden from recipe viewers. */
    private static boolean usable(ItemStack s, String trialExclude) {
        if (s == null || s.isEmpty() || s.getItem() instanceof SpawnEggItem) return false;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(s.getItem());
        if (id == null || never(id.toString(), trialExclude)) return false;
        // Items carrying the c:hidden_from_recipe_viewers tag are refused even when every other
        // gate passes.
        return s.getTags().noneMatch(t -> "c:hidden_from_recipe_viewers".equals(t.location().toString()));
    }

    /** The cached rarity buckets of usable items from the enabled sources:
     *  chest loot and tagged materials. Loot comes first; a base item is
     *  added once, loot variants every time. Rebuilt when the exclude,
     *  source or tag configs or the server change. */
    private static List<List<ItemStack>> buckets;
    private static String bucketsFor;
    private static Object bucketsServer;

    private static List<List<ItemStack>> buckets(ServerPlayer sp) {
        String exclude = cfg(Config.TRIAL_LOOT_EXCLUDE::get, "");
        String sources = cfg(Config.TRIAL_POOL_SOURCES::get, "loot,materials");
        String tags = cfg(Config.TRIAL_POOL_MATERIAL_TAGS::get, "");
        String key = exclude + "|" + sources + "|" + tags;
        MinecraftServer server = sp.getServer();
        // The cache key holds only the three config strings and the server's identity. Any other
        // change keeps the old buckets until one of these differs.
        if (buckets != null && key.equals(bucketsFor) && bucketsServer == server) return buckets;
        List<List<ItemStack>> b = new ArrayList<>();
        for (int i = 0; i < 4; i++) b.add(new ArrayList<>());
        Set<Item> seen = new HashSet<>();

        if (source(sources, "loot")) {
            for (ItemStack s : TrialLoot.everyChestItem(sp)) {
                try {
                    if (!usable(s, exclude)) continue;
                    // base items once; variants are always kept
                    if (!TrialLoot.variant(s) && !seen.add(s.getItem())) continue;
                    // Bucket entries are stored at count 1 so loot stack sizes never carry into
                    // offers; the count is rolled per offer.
                    ItemStack one = s.copy();
                    one.setCount(1);
                    b.get(bucketOf(one.getRarity().ordinal())).add(one);
                } catch (Throwable t) {
                    // one candidate is never the whole pool
                }
            }
        }
        if (source(sources, "materials")) {
            Set<String> materialTags = tagSet(tags);
            BuiltInRegistries.ITEM.stream().forEach(item -> {
                try {
                    // Loot runs first, so a base item already taken from loot is not added again
                    // as a material.
                    if (seen.contains(item)) return;
                    ItemStack s = new ItemStack(item);
                    if (!usable(s, exclude)) return;
                    boolean tagged = s.getTags().anyMatch(
                            t -> materialTags.contains(t.location().toString()));
                    if (!tagged) return;
                    seen.add(item);
                    b.get(bucketOf(s.getRarity().ordinal())).add(s);
                } catch (Throwable t) {
                    // skip this item
                }
            });
        }
        buckets = b;
        bucketsFor = key;
        bucketsServer = server;
        return b;
    }

    // ───────────────────── materials mode: flat pool + roll ─────────────────

    /** A materials tier's entries as [item id, minCount, maxCount]:
     *  tiers ';'-separated (the last answers every higher tier), entries
     *  ','-separated as "id*lo-hi"; a bare id counts 1-1. */
    public static List<String[]> materials(String pool, int tier) {
        List<String[]> out = new ArrayList<>();
        if (pool == null || pool.isBlank()) return out;
        String[] tiers = pool.split(";");
        // This is the same 1-based clamp as the other tier lists, here over ';'-separated tiers.
        String entries = tiers[Math.max(0, Math.min(tiers.length - 1, tier - 1))];
        for (String raw : entries.split(",")) {
            raw = raw.trim();
            if (raw.isEmpty()) continue;
            int star = raw.lastIndexOf('*');
            String id = star > 0 ? raw.substring(0, star).trim() : raw;
            // The suffix goes through countRange as tier 1, so "id*2-5" gives [2,5] and a
            // malformed suffix gives 1-1. An entry starting with '*' keeps the whole text as its
            // id.
            int[] range = star > 0 ? countRange(raw.substring(star + 1), 1) : new int[]{1, 1};
            out.add(new String[]{id,
                    Integer.toString(range[0]), Integer.toString(range[1])});
        }
        return out;
    }

    /** The tier's chance from a comma-separated list, clamped 0..1, and 0
     *  for a malformed entry. */
    public static double chance(String csv, int tier) {
        try {
            String[] tiers = csv.split(",");
            String entry = tiers[Math.max(0, Math.min(tiers.length - 1, tier - 1))].trim();
            return Math.max(0, Math.min(1, Double.parseDouble(entry)));
        } catch (Throwable t) {
            // a malformed tier never drops an echo
            return 0;
        }
    }

    /** Whether the materials mode is in force: on unless the mode config
     *  reads "rarity", and on when it cannot be read. */
    private static boolean materialsMode() {
        try {
            // Only "rarity", in any case and with surrounding spaces trimmed, switches modes.
            // Every other value, and an unreadable config, stays in materials mode.
            return !"rarity".equalsIgnoreCase(Config.TRIAL_POOL_MODE.get().trim());
        } catch (Throwable t) {
            return true;
        }
    }

    /** Materials mode: every entry of the tier's list in shuffled order,
     *  each with its rolled count, plus a chance of an echo fragment,
     *  cut to Pool Size. */
    private static List<ItemStack> rollMaterials(ServerPlayer sp, int tier) {
        List<ItemStack> out = new ArrayList<>();
        RandomSource rnd = sp.getRandom();
        List<String[]> pool = materials(Config.TRIAL_POOL_MATERIALS.get(), tier);
        // shuffled so the Pool Size cut keeps a random selection
        Collections.shuffle(pool, new Random(rnd.nextLong()));
        for (String[] entry : pool) {
            try {
                Item item = BuiltInRegistries.ITEM.get(
                        ResourceLocation.parse(entry[0]));
                if (item == null || item == Items.AIR) continue;
                ItemStack s = new ItemStack(item);
                int[] range = {Integer.parseInt(entry[1]), Integer.parseInt(entry[2])};
                s.setCount(count(range, s.getMaxStackSize(), rnd.nextDouble()));
                out.add(s);
            } catch (Throwable t) {
                // one unknown or malformed entry is never the pick
            }
        }
        // The echo fragment: an independent roll at the tier's chance; on
        // a hit a fragment of the tier's echo, one below tier 11 and one
        // or two from tier 11 up.
        if (rnd.nextDouble() < chance(Config.TRIAL_ECHO_CHANCE.get(), tier)) {
            try {
                Echo echo = Echo.forTier(tier);
                ItemStack frag = new ItemStack(
                        EchoRegistry.FRAGMENTS.get(echo).get());
                // From tier 11 up, nextInt(2) gives 0 or 1, so the fragment count is 1 or 2.
                frag.setCount(tier >= 11 ? 1 + rnd.nextInt(2) : 1);
                out.add(frag);
            } catch (Throwable t) {
                // an absent fragment is never a broken pool
            }
        }
        // Pool Size caps the list, the fragment last in line.
        int size = Config.TRIAL_POOL_SIZE.get();
        if (out.size() > size) out = new ArrayList<>(out.subList(0, size));
        return out;
    }

    /** The rolled offers for a trial tier, by the configured mode. */
    public static List<ItemStack> roll(ServerPlayer sp, int trialTier) {
        if (materialsMode()) return rollMaterials(sp, trialTier);
        return rollByRarity(sp, trialTier);
    }

    /** The rarity mode: up to Pool Size distinct items, each from a
     *  bucket drawn by the tier's weights or, failing that, the nearest
     *  bucket out in both directions, each with its count roll. The roll
     *  stops when no bucket has an unused item left. */
    private static List<ItemStack> rollByRarity(ServerPlayer sp, int trialTier) {
        List<ItemStack> out = new ArrayList<>();
        try {
            RandomSource rnd = sp.getRandom();
            List<List<ItemStack>> b = buckets(sp);
            int[] counts = new int[]{b.get(0).size(), b.get(1).size(), b.get(2).size(), b.get(3).size()};
            double[] weights = rarityWeights(Config.TRIAL_POOL_RARITY.get(), trialTier);
            int[] range = countRange(Config.TRIAL_POOL_COUNTS.get(), trialTier);
            int size = Config.TRIAL_POOL_SIZE.get();
            Set<Item> got = new HashSet<>();
            for (int i = 0; i < size; i++) {
                ItemStack pick = null;
                int base = pickBucket(weights, rnd.nextDouble());
                // The search goes outward from the drawn bucket, the lower side first at each
                // distance. With base 2 the order is 2, then 1, 3, then 0, then nothing above 3.
                for (int d = 0; d < 4; d++) {
                    for (int cand : new int[]{base - d, base + d}) {
                        // Once a pick is found, the remaining candidates fall through here rather
                        // than breaking out of both loops.
                        if (pick != null || cand < 0 || cand > 3) continue;
                        // At distance 0 both candidates equal base, so the second is skipped to
                        // keep the bucket from being searched twice.
                        if (d == 0 && cand != base) continue;
                        if (counts[cand] == 0) continue;
                        List<ItemStack> bucket = b.get(cand);
                        // a few tries to dodge repeats, then any unused member
                        for (int t = 0; t < 8 && pick == null; t++) {
                            ItemStack s = bucket.get(rnd.nextInt(bucket.size()));
                            // Members are compared by item, so two loot variants of one item never
                            // both appear in a single roll.
                            if (!got.contains(s.getItem())) pick = s;
                        }
                        for (int j = 0; j < bucket.size() && pick == null; j++) {
                            if (!got.contains(bucket.get(j).getItem())) pick = bucket.get(j);
                        }
                    }
                }
                // A null pick means every bucket's members are already in got, so fewer than Pool
                // Size offers come back.
                if (pick == null) break;
                got.add(pick.getItem());
                // The copy keeps the cached bucket stacks at count 1; setting the count on the
                // pick itself would change every later roll that draws it.
                ItemStack offer = pick.copy();
                offer.setCount(count(range, offer.getMaxStackSize(), rnd.nextDouble()));
                out.add(offer);
            }
        } catch (Throwable t) {
            // a broken roll keeps the offers so far, never a crash
        }
        return out;
    }

    // ──────────────────────────── the storage ────────────────────────────────

    private static HolderLookup.Provider lookup(ServerPlayer sp) {
        return sp.level().registryAccess();
    }

    /** A copy of the stored pool data, or a fresh one when none is
     *  stored. */
    private static CompoundTag root(ServerPlayer sp) {
        // The stored tag is copied before editing, so nothing changes in the attachment until save
        // runs.
        CompoundTag t = sp.getData(AscensionAttachments.TRIAL_LOOT);
        if (t == null || !t.contains("pool")) {
            t = new CompoundTag();
            // The "pool" entry marks the data as set up. Without it, keep treats the player as
            // fresh and saves even when nothing else changed.
            t.putInt("pool", 1);
            t.put("items", new CompoundTag());
            t.put("picks", new CompoundTag());
        } else {
            t = t.copy();
        }
        return t;
    }

    private static void save(ServerPlayer sp, CompoundTag root) {
        sp.setData(AscensionAttachments.TRIAL_LOOT, root);
        // the view string is rebuilt on every save so it always mirrors
        // the stored pools
        sp.setData(AscensionAttachments.TRIAL_LOOT_VIEW, view(root, sp));
    }

    private static ListTag write(ServerPlayer sp, List<ItemStack> items) {
        ListTag out = new ListTag();
        // Empty stacks are never written, and stacks() drops any that parse empty. The stored list
        // indices are therefore the ones the view shows and that picks point at.
        for (ItemStack s : items) if (!s.isEmpty()) out.add(s.save(lookup(sp)));
        return out;
    }

    private static List<ItemStack> stacks(CompoundTag root, String id, ServerPlayer sp) {
        List<ItemStack> out = new ArrayList<>();
        ListTag list = root.getList(id, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            ItemStack s = ItemStack.parseOptional(lookup(sp), list.getCompound(i));
            if (!s.isEmpty()) out.add(s);
        }
        return out;
    }

    private static String view(CompoundTag root, ServerPlayer sp) {
        CompoundTag items = root.getCompound("items");
        CompoundTag picks = root.getCompound("picks");
        Map<String, List<String[]>> quests = new LinkedHashMap<>();
        for (String id : items.getAllKeys()) {
            List<String[]> offers = new ArrayList<>();
            List<ItemStack> list = stacks(items, id, sp);
            // With no stored pick, index 0 is marked. This matches pickedIn and take, which both
            // fall back to the first offer.
            int picked = picks.contains(id) ? picks.getInt(id) : 0;
            for (int i = 0; i < list.size(); i++) {
                offers.add(new String[]{
                        String.valueOf(BuiltInRegistries.ITEM.getKey(list.get(i).getItem())),
                        Integer.toString(list.get(i).getCount()),
                        i == picked ? "1" : "0"});
            }
            quests.put(id, offers);
        }
        return writeView(quests);
    }

    /** The trials standing now: slot ids of uncompleted trial quests,
     *  none for a player without a power. */
    private static Set<String> board(ServerPlayer sp) {
        QuestData data = AwakenedAttachments.quests(sp);
        Set<String> out = new HashSet<>();
        if (!PowerService.data(sp).hasPower()) return out;
        for (int i = 0; i < TrialBoard.slots(); i++) {
            String id = data.slot(i);
            // Empty slot ids and completed quests are left out, so a trial's pool is dropped once
            // it is complete.
            if (id != null && !id.isEmpty() && !data.isComplete(id)) out.add(id);
        }
        return out;
    }

    // ────────────────────────── the fill hooks ───────────────────────────────

    /** Bring the stored pools in line with the board: lists of trials no
     *  longer standing are dropped, standing non-goal trials without a
     *  list get one rolled now. Saves when anything changed or nothing
     *  was stored yet. */
    public static void keep(ServerPlayer sp) {
        try {
            CompoundTag old = sp.getData(AscensionAttachments.TRIAL_LOOT);
            // This check is made on the raw attachment, because root() always returns a tag that
            // already carries "pool".
            boolean fresh = old == null || !old.contains("pool");
            CompoundTag root = root(sp);
            CompoundTag items = root.getCompound("items");
            CompoundTag picks = root.getCompound("picks");
            Set<String> board = board(sp);
            boolean changed = fresh;
            // The keys are copied first because entries are removed from the same tag during the
            // loop.
            for (String id : new ArrayList<>(items.getAllKeys())) {
                if (!board.contains(id)) {
                    items.remove(id);
                    picks.remove(id);
                    changed = true;
                }
            }
            for (String id : board) {
                if (items.contains(id)) continue;
                Quest q = QuestRegistry.byId(id);
                // goal quests get no pool
                if (q == null || q.goal()) continue;
                items.put(id, write(sp, roll(sp, AscensionTrials.displayTier(q))));
                // A stale pick from an earlier list under the same id would point into the new
                // roll, so it is cleared with each new list.
                picks.remove(id);
                changed = true;
            }
            if (changed) {
                root.put("items", items);
                root.put("picks", picks);
                save(sp, root);
            }
        } catch (Throwable t) {
            // the pool never blocks the caller
        }
    }

    /** A pick: only among the player's own standing non-goal trials, only
     *  an existing offer index. */
    public static void action(ServerPlayer sp, String id, int slot) {
        try {
            // The board check limits picks to the caller's own uncompleted trials. With the pool
            // off, nothing is recorded.
            if (!on() || id == null || !board(sp).contains(id)) return;
            Quest quest = QuestRegistry.byId(id);
            if (quest == null || quest.goal()) return; // goal quests have no pool
            CompoundTag root = root(sp);
            CompoundTag items = root.getCompound("items");
            CompoundTag picks = root.getCompound("picks");
            // The pick index must fall within the stored list. An id with no stored list has size
            // 0, so every slot is refused without a save.
            if (slot >= 0 && slot < items.getList(id, Tag.TAG_COMPOUND).size()) picks.putInt(id, slot);
            else return;
            root.put("items", items);
            root.put("picks", picks);
            save(sp, root);
        } catch (Throwable t) {
            // picks are never worth a crash
        }
    }

    /** Take the quest's picked offer and clear its pool; with no stored
     *  offers a fresh roll stands in. Empty when nothing can be offered. */
    public static ItemStack take(ServerPlayer sp, Quest quest) {
        try {
            CompoundTag root = root(sp);
            CompoundTag items = root.getCompound("items");
            CompoundTag picks = root.getCompound("picks");
            List<ItemStack> list = items.contains(quest.id()) ? stacks(items, quest.id(), sp) : List.of();
            int picked = picks.contains(quest.id()) ? picks.getInt(quest.id()) : 0;
            // the quest is done, so its pool goes
            items.remove(quest.id());
            picks.remove(quest.id());
            root.put("items", items);
            root.put("picks", picks);
            save(sp, root);
            if (list.isEmpty()) list = roll(sp, AscensionTrials.displayTier(quest));
            if (list.isEmpty()) return ItemStack.EMPTY;
            // A pick index beyond the list is clamped to the last offer. This matters when a fresh
            // roll stands in for the stored one.
            ItemStack pick = list.get(Math.max(0, Math.min(list.size() - 1, picked)));
            return pick.copy();
        } catch (Throwable t) {
            return ItemStack.EMPTY;
        }
    }

    /** Deliver a finished pool quest: the picked item, the trial's XP
     *  points when they apply, and one chat line naming both. */
    public static void deliver(ServerPlayer sp, Quest quest, int trialTier) {
        ItemStack reward = take(sp, quest);
        // The value goes to giveExperiencePoints, so it counts points, not levels.
        int xp = TrialLoot.applies(sp) ? TrialLoot.xpNow(sp, trialTier) : 0;
        if (xp > 0) sp.giveExperiencePoints(xp);
        String got = "";
        if (reward != null && !reward.isEmpty()) {
            got = reward.getCount() + " x " + reward.getHoverName().getString();
            // The inventory may shrink the stack it is given, so a copy is added and what is left
            // of that same copy is dropped when it does not all fit.
            ItemStack give = reward.copy();
            sp.getInventory().add(give);
            if (!give.isEmpty()) sp.drop(give, false);
        }
        if (!got.isEmpty() || xp > 0) {
            sp.displayClientMessage(Component.literal("Trial reward: "
                    + (got.isEmpty() ? "" : got)
                    + (xp > 0 ? (got.isEmpty() ? "" : " and ") + String.format(Locale.ROOT, "%,d XP", xp) : ""))
                    .withStyle(ChatFormatting.GOLD), false);
        }
    }

    /** Drop claimed marks of non-goal trial quests: the claimed set when
     *  the pool is on, unknown XP claims when the level tie is on. */
    public static void tidyClaims(ServerPlayer sp) {
        try {
            QuestData data = AwakenedAttachments.quests(sp);
            Predicate<String> living = id -> {
                Quest q = QuestRegistry.byId(id);
                return q != null && !q.goal();
            };
            if (on()) data.clearClaimedMatching(living);
            if (LevelTie.on()) data.pruneUnknownXpClaimed(living);
        } catch (Throwable t) {
            // a missed tidy is never a crash
        }
    }

    /** Push the player's quest state, any failure swallowed. */
    static void push(ServerPlayer sp) {
        try {
            QuestSystem.push(sp);
        } catch (Throwable t) {
            // a failed push is never a crash
        }
    }
}
