/*
 * Registers a ladder of Trials across tiers 1 to 12 as quests, and tracks per-player feat streaks
 * that feed their goals. registerAll builds every quest through add, which registers it and
 * records a Rule under its id. maybeReplace then rolls a rung with ladderTier and asks pickFrom
 * for a quest on it, stepping down when a rung is empty; enforceTiers clears board slots above the
 * mastery cap, and completed broadcasts high-tier finishes. The event hooks at the end keep
 * per-UUID counters in static maps and report POWER_FEAT progress through feat, where milestone
 * crossings emit numbered ids matching the registered goals. Config reads fall back to defaults on
 * any throwable.
 */
package com.quavilor.trial;

import com.awakenedmod.awakened.content.AwakenedItems;
import com.awakenedmod.awakened.content.quest.QuestRewards;
import com.awakenedmod.awakened.core.PowerService;
import com.awakenedmod.awakened.core.data.AwakenedAttachments;
import com.awakenedmod.awakened.core.data.QuestData;
import com.awakenedmod.awakened.core.quest.Quest;
import com.awakenedmod.awakened.core.quest.QuestRegistry;
import com.awakenedmod.awakened.core.quest.QuestReward;
import com.awakenedmod.awakened.core.quest.QuestSystem;
import com.awakenedmod.awakened.core.quest.QuestTier;
import com.awakenedmod.awakened.core.quest.QuestTrigger;
import com.quavilor.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Rarity;

/** Ascension Trials: tiered Trials past the base quest tiers, and the feat counters that feed them. */
public final class AscensionTrials {

    /**
     * Mastery gate indexed by tier; add reads TIER_UNLOCK[tier] for tiers 2 to 12, so tier 5 needs
     * mastery 50, while tier 1 is forced to 0 despite the 10 stored at index 1.
     */
    public static final int[] TIER_UNLOCK = {0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120};
    /**
     * Rungs from RARE up are the named rarities: maybeReplace announces any pick at RARE or above,
     * while completed broadcasts only LEGENDARY and MYTHIC.
     */
    public static final int RARE = 10;
    public static final int LEGENDARY = 11;
    public static final int MYTHIC = 12;

    /**
     * Foe-streak marks; each mark crossed reports FEAT_STREAK plus the mark, so every streak
     * suffix used in registration (10 to 60, 75, 100, 200) appears here or the hooks below never
     * report it.
     */
    static final int[] STREAKS = {10, 20, 30, 40, 50, 60, 75, 100, 200};
    /**
     * Clean-streak marks, counted per foe and reset when a hit is survived or the player dies.
     */
    static final int[] CLEAN = {5, 10, 15, 20, 25, 30, 40, 60, 100};
    /**
     * Enemy-streak marks for the phantom goals, reset by a survived hit or a death.
     */
    static final int[] PHANTOM = {25, 40, 50, 100, 150, 250};
    /**
     * Shrieker-break marks for the hush goals; in this class only shriekerSetOff resets that
     * streak.
     */
    static final int[] HUSH = {5, 7, 8, 10, 15, 20, 30};
    /**
     * Suffixes for the blitz feat ids at RARE, LEGENDARY and MYTHIC, in that order.
     */
    public static final int[] BLITZ = {300, 210, 150};

    /**
     * Feat ids sent as the POWER_FEAT target; names ending in an underscore are prefixes finished
     * with a number, as FEAT_STREAK + 30 gives "ascension_streak_30".
     */
    public static final String FEAT_FOE = "ascension_awakened_foe";
    public static final String FEAT_STAMINA = "ascension_stamina";
    public static final String FEAT_HIT = "ascension_hit_survived";
    public static final String FEAT_STREAK = "ascension_streak_";
    public static final String FEAT_HIT_LANDED = "ascension_hit_landed";
    public static final String FEAT_KILL_NETHER = "ascension_kill_nether";
    public static final String FEAT_KILL_END = "ascension_kill_end";
    public static final String FEAT_FLAWLESS = "ascension_flawless_boss";
    public static final String FEAT_AWAKENED_BOSS = "ascension_awakened_boss";
    public static final String FEAT_TREASURE = "ascension_treasure";
    public static final String FEAT_CLEAN = "ascension_clean_";
    public static final String FEAT_BOSS_RUSH = "ascension_boss_rush";
    public static final String FEAT_PHANTOM = "ascension_phantom_";
    public static final String FEAT_HUSH = "ascension_hush_";
    public static final String FEAT_WITHERS = "ascension_withers_at_once_";
    public static final String FEAT_BLITZ = "ascension_blitz_";
    public static final String FEAT_WARDEN_UNTOUCHED = "ascension_warden_untouched";

    /**
     * Widest gap in game ticks between two boss kills that still counts toward boss rush; 24000
     * ticks is one in-game day.
     */
    public static final long BOSS_RUSH_TICKS = 24_000L;

    /**
     * Registration record: the displayed tier, the mastery floor, and power ids for which pickFrom
     * never offers the quest.
     */
    public record Rule(int tier, int minMastery, Set<String> notFor) {}

    /**
     * Keyed by quest id; filled by add during registerAll and read afterwards by rule, pickFrom
     * and count.
     */
    private static final Map<String, Rule> RULES = new HashMap<>();
    /**
     * Per-player counters keyed by UUID; they live only in these static maps and each one is reset
     * by the hooks at the end of the class.
     */
    private static final Map<UUID, Integer> STREAK = new ConcurrentHashMap<>();
    /**
     * Fraction of stamina below one whole unit, carried between staminaSpent calls.
     */
    private static final Map<UUID, Double> STAMINA_LEFT = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> CLEAN_STREAK = new ConcurrentHashMap<>();
    /**
     * Game time of the player's latest awakened-boss kill, used by bossDefeated for the rush
     * window.
     */
    private static final Map<UUID, Long> LAST_BOSS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> PHANTOM_STREAK = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> HUSH_STREAK = new ConcurrentHashMap<>();

    /**
     * Per-thread flag, false by default; while it is true on the calling thread, unlockedFor
     * reports every rule as locked.
     */
    public static final ThreadLocal<Boolean> DRAWING = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private AscensionTrials() {}

    /**
     * Numerals cover 1 to 12 only, with the empty entry padding index 0; anything else falls back
     * to decimal, so roman(13) gives "13".
     */
    public static String roman(int n) {
        String[] r = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X", "XI", "XII"};
        return n >= 1 && n <= 12 ? r[n] : Integer.toString(n);
    }

    /**
     * Empty for tiers below RARE, so only the top three rungs read as rarities in messages.
     */
    public static String rarity(int tier) {
        return switch (tier) {
            case RARE -> "Rare";
            case LEGENDARY -> "Legendary";
            case MYTHIC -> "Mythic";
            default -> "";
        };
    }

    /**
     * mastery / 10 clamped to 1..12: mastery 45 gives 4, 5 gives 1 and 200 gives 12.
     */
    public static int topTier(int mastery) {
        return Math.max(1, Math.min(12, mastery / 10));
    }

    /**
     * With the ladder switched off every tier passes.
     */
    public static boolean tierAllowed(int tier, int mastery) {
        return !ladderOn() || tier <= topTier(mastery);
    }

    /**
     * Reads "lower, next-to-top, top" weights from a comma list: missing or unparsable entries
     * keep the defaults, negatives become 0 and entries past the third are ignored, so "8,x" gives
     * {8, 4, 1}.
     */
    public static double[] ladderWeights(String spec) {
        double[] w = {10, 4, 1};
        if (spec == null) return w;
        String[] parts = spec.split(",");
        for (int i = 0; i < 3 && i < parts.length; i++) {
            try {
                w[i] = Math.max(0, Double.parseDouble(parts[i].trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return w;
    }

    /** Weight of rung t on a ladder topped at top: per-tier from topW at tier 10 and above, otherwise by distance from the top. */
    public static double ladderWeight(int t, int top, double[] w) {
        // With no per-tier table, tiers 10 to 12 are weighed by distance from the top like any
        // other rung.
        return ladderWeight(t, top, w, null);
    }

    /**
     * Rungs outside 1..top weigh 0. With topW, tiers 10, 11 and 12 read topW[0..2] ahead of the
     * distance rules, and any tier past the table's end reuses its last entry. Otherwise the top
     * rung weighs w[2], the one below w[1] and all lower ones w[0], and a one-rung ladder weighs
     * 1; a top of 5 with defaults gives 10, 10, 10, 4, 1.
     */
    public static double ladderWeight(int t, int top, double[] w, double[] topW) {
        if (t < 1 || t > top) return 0;
        if (topW != null && t >= 10) return topW[Math.min(topW.length - 1, t - 10)];
        if (top == 1) return 1;
        if (t == top) return w[2];
        if (t == top - 1) return w[1];
        return w[0];
    }

    /**
     * Same parsing rules as ladderWeights; the defaults apply to tiers 10, 11 and 12 in that
     * order.
     */
    public static double[] topWeights(String spec) {
        double[] w = {1.0, 0.4, 0.1};
        if (spec == null) return w;
        String[] p = spec.split(",");
        for (int i = 0; i < 3 && i < p.length; i++) {
            try {
                w[i] = Math.max(0.0, Double.parseDouble(p[i].trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return w;
    }

    public static int ladderTier(int mastery, double rng, double[] w) {
        // Delegates with no per-tier table.
        return ladderTier(mastery, rng, w, null);
    }

    /**
     * Weighted pick: rng, expected in [0, 1), is scaled by the total weight and rung weights are
     * subtracted from tier 1 upward until the remainder goes negative. Mastery 50 gives top 5 and
     * total 35; rng 0.9 gives 31.5, minus 10, 10 and 10 leaves 1.5, minus 4 goes negative, so tier
     * 4.
     */
    public static int ladderTier(int mastery, double rng, double[] w, double[] topW) {
        int top = topTier(mastery);
        double total = 0;
        // At mastery 120 with default tables, tiers 1 to 9 weigh 10 each and tiers 10, 11, 12
        // weigh 1.0, 0.4, 0.1, so tier 12 comes up about 0.1 times in 91.5.
        for (int t = 1; t <= top; t++) total += ladderWeight(t, top, w, topW);
        // All-zero weights fall back to the top rung.
        if (top == 0 || total <= 0) return top;
        double r = rng * total;
        for (int t = 1; t <= top; t++) {
            r -= ladderWeight(t, top, w, topW);
            if (r < 0) return t;
        }
        // Reached only when rounding leaves the remainder at or above zero after the last rung.
        return top;
    }

    public static List<Integer> milestones(int before, int after) {
        // The default marks are the foe-streak ones.
        return milestones(STREAKS, before, after);
    }

    /**
     * Returns marks in the range (before, after] in array order: before 49 and after 50 on PHANTOM
     * gives [50].
     */
    public static List<Integer> milestones(int[] marks, int before, int after) {
        List<Integer> hit = new ArrayList<>();
        for (int m : marks) if (before < m && after >= m) hit.add(m);
        return hit;
    }

    public static Rule rule(String questId) {
        // A null id gives null rather than throwing; ids never passed to add also give null.
        return questId == null ? null : RULES.get(questId);
    }

    /**
     * Ascension quests show their rule tier, others their base tier ordinal plus one; this matters
     * because add registers tiers 4 to 12 on base tier III.
     */
    public static int displayTier(Quest q) {
        Rule r = rule(q.id());
        return r != null ? r.tier() : q.tier().ordinal() + 1;
    }

    /**
     * Off when the master toggle is off or the id equals a skip entry or starts with it plus an
     * underscore, so "ascension_hunt" skips every hunt tier; blank entries are ignored.
     */
    private static boolean switchedOn(String id) {
        try {
            if (!Config.ASCENSION_TRIALS.get()) return false;
            String[] skip = Config.ASCENSION_TRIALS_SKIP.get().split(",");
            for (String s : skip) {
                s = s.trim();
                if (!s.isEmpty() && (id.equals(s) || id.startsWith(s + "_"))) return false;
            }
            return true;
        } catch (Throwable t) {
            // Any failure while reading config counts as switched on.
            return true;
        }
    }

    public static boolean unlockedFor(Rule r, String id, int mastery) {
        // r supplies the mastery floor; DRAWING is checked first, so a set flag locks without
        // touching config.
        return !DRAWING.get() && mastery >= r.minMastery() && switchedOn(id);
    }

    /**
     * Returns dflt when the supplier throws anything.
     */
    private static double cfg(Supplier<Double> v, double dflt) {
        try {
            return v.get();
        } catch (Throwable t) {
            return dflt;
        }
    }

    public static boolean ladderOn() {
        try {
            return Config.TIER_LADDER.get();
        } catch (Throwable t) {
            // A failed read counts as off, which makes maybeReplace and enforceTiers do nothing
            // and lifts the cap in tierAllowed.
            return false;
        }
    }

    /**
     * Returns drawn unchanged when the player has no power, the ladder is off, no rung yields a
     * quest, or anything throws. Ids in survivors are never offered.
     */
    public static Quest maybeReplace(ServerPlayer player, Quest drawn, Set<String> survivors) {
        try {
            int mastery = PowerService.data(player).masteryLevel();
            if (!PowerService.data(player).hasPower() || !ladderOn()) return drawn;
            RandomSource rng = player.getRandom();
            String powerId = PowerService.data(player).powerId();
            QuestData qd = AwakenedAttachments.quests(player);
            // Trigger and target keys of the survivors, so pickFrom can hold back quests that
            // would duplicate one of their objectives.
            Set<String> survivorShapes = new HashSet<>();
            for (String s : survivors) {
                Quest sq = QuestRegistry.byId(s);
                if (sq != null) survivorShapes.add(sq.trigger() + "|" + sq.target());
            }
            double[] lw = ladderWeights(cfgString(Config.TIER_LADDER_WEIGHTS::get, "10,4,1"));
            double[] tw = topWeights(cfgString(Config.TIER_TOP_WEIGHTS::get, "1,0.4,0.1"));
            // nextFloat is in [0, 1), the range ladderTier scales by the total weight.
            int rolled = ladderTier(mastery, rng.nextFloat(), lw, tw);
            // Steps down one rung at a time, so an empty tier 7 falls to 6 and so on down to 1.
            for (int t = rolled; t >= 1; t--) {
                Quest pick = pickFrom(player, qd, powerId, mastery, t, survivors, survivorShapes);
                if (pick == null) continue;
                // The announcement uses the tier actually picked, which may sit below the rolled
                // one.
                if (t >= RARE) announceDrawn(player, pick, t);
                return pick;
            }
            return drawn;
        } catch (Throwable t) {
            return drawn;
        }
    }

    /**
     * Same fallback as cfg for strings, so a failed read parses the default spec.
     */
    private static String cfgString(Supplier<String> v, String dflt) {
        try {
            return v.get();
        } catch (Throwable t) {
            return dflt;
        }
    }

    private static Quest pickFrom(
            ServerPlayer player,
            QuestData qd,
            String powerId,
            int mastery,
            int tier,
            Set<String> survivors,
            Set<String> survivorShapes) {
        // Candidates cover exactly one tier; tiers 1 to 3 also draw the power's base trials that
        // carry no rule.
        List<Quest> candidates = new ArrayList<>();
        if (tier <= 3)
            for (Quest q : QuestRegistry.trialsFor(powerId))
                if (rule(q.id()) == null && q.tier().ordinal() + 1 == tier && q.unlockedFor(mastery))
                    candidates.add(q);
        // Ascension quests join when their rule tier matches and they pass the master toggle,
        // mastery floor, skip list and notFor check.
        if (Config.ASCENSION_TRIALS.get())
            for (var en : RULES.entrySet()) {
                Quest q = QuestRegistry.byId(en.getKey());
                Rule r = en.getValue();
                if (q != null && r.tier() == tier && mastery >= r.minMastery() && switchedOn(q.id())
                        && !r.notFor().contains(powerId)) candidates.add(q);
            }
        List<Quest> fresh = new ArrayList<>();
        List<Quest> repeat = new ArrayList<>();
        int best = Integer.MAX_VALUE;
        // Skips goals, survivors, quests unavailable to the power or barred by settings, and
        // threshold quests whose live value already meets the requirement.
        for (Quest q : candidates) {
            if (q.goal()
                    || survivors.contains(q.id())
                    || !q.availableTo(powerId)
                    || !q.allowedBySettings(player)
                    || (q.trigger().threshold()
                            && q.trigger().liveValue(player, q.target()) >= q.required())) continue;
            // A quest sharing a survivor's trigger and target is kept aside and used only when no
            // other candidate remains.
            if (survivorShapes.contains(q.trigger() + "|" + q.target())) {
                repeat.add(q);
                continue;
            }
            // fresh keeps only those with the lowest completion count: counts 2, 0, 1, 0 leave the
            // two with 0.
            int c = qd.timesCompleted(q.id());
            if (c < best) {
                best = c;
                fresh.clear();
            }
            if (c == best) fresh.add(q);
        }
        List<Quest> pool = fresh.isEmpty() && !repeat.isEmpty() ? repeat : fresh;
        // Uniform choice; null tells maybeReplace to try the rung below.
        return pool.isEmpty() ? null : pool.get(player.getRandom().nextInt(pool.size()));
    }

    public static void enforceTiers(ServerPlayer sp) {
        try {
            // Empties board slots holding non-goal quests above the mastery cap: mastery 45 caps
            // at 4, so a tier-5 trial is removed. Errors are swallowed.
            if (!ladderOn() || !PowerService.data(sp).hasPower()) return;
            int top = topTier(PowerService.data(sp).masteryLevel());
            QuestData qd = AwakenedAttachments.quests(sp);
            boolean cleared = false;
            for (int i = 0; i < TrialBoard.slots(); i++) {
                String id = qd.slot(i);
                Quest q = id == null || id.isEmpty() ? null : QuestRegistry.byId(id);
                if (q == null || q.goal() || displayTier(q) <= top) continue;
                qd.setSlot(i, "");
                // The pin is cleared too, so it never names an emptied slot.
                if (id.equals(qd.pinned())) qd.setPinned("");
                cleared = true;
            }
            // Syncs once after the loop, and only if a slot changed.
            if (cleared) QuestSystem.sync(sp);
        } catch (Throwable ignored) {
        }
    }

    private static ChatFormatting format(int tier) {
        // RARE and anything below LEGENDARY use aqua.
        return tier == MYTHIC ? ChatFormatting.LIGHT_PURPLE : tier == LEGENDARY ? ChatFormatting.GOLD : ChatFormatting.AQUA;
    }

    private static void announceDrawn(ServerPlayer player, Quest q, int tier) {
        // Goes to the drawing player only; false puts it in chat rather than the action-bar
        // overlay.
        player.displayClientMessage(
                Component.literal("A " + rarity(tier) + " Trial has appeared on your board: ")
                        .withStyle(format(tier))
                        .append(Component.literal(q.title().getString() + " (" + roman(tier) + ")").withStyle(ChatFormatting.BOLD)),
                false);
    }

    public static void completed(ServerPlayer player, Quest q) {
        try {
            int tier = displayTier(q);
            // Only LEGENDARY and MYTHIC are broadcast, to every online player; other tiers or a
            // missing server do nothing.
            if (tier < LEGENDARY || player.getServer() == null) return;
            MutableComponent msg = Component.literal(player.getName().getString() + " completed a " + rarity(tier) + " Trial: ")
                    .withStyle(format(tier))
                    .append(Component.literal(q.title().getString() + " (" + roman(tier) + ")").withStyle(ChatFormatting.BOLD));
            for (ServerPlayer sp : player.getServer().getPlayerList().getPlayers()) sp.displayClientMessage(msg, false);
        } catch (Throwable ignored) {
        }
    }

    public static void registerAll() {
        // Ids take the form "ascension_<family>_<tier>", so a family reused across tiers yields
        // one quest per tier.
        low();
        for (int tier = 4; tier <= 9; tier++) regular(tier);
        rare();
        legendary();
        mythic();
    }

    /** Tiers 4 to 9: every family scales with the step above tier 3. */
    private static void regular(int tier) {
        // step runs 1 to 6 and indexes the six-entry tables below as step - 1; tier 6 gives step
        // 3, 450 xp, 30 foes, the ancient city and one warden.
        int step = tier - 3;
        int xp = 150 * step;
        add("hunt", tier, b -> b.feat(FEAT_FOE, 10 * step), xp);
        add("onslaught", tier, b -> b.feat(FEAT_HIT_LANDED, 100 * step), xp);
        add("endure", tier, b -> b.feat(FEAT_HIT, 40 * step), xp);
        add("exertion", tier, b -> b.feat(FEAT_STAMINA, 4000 * step), xp);
        add("delver", tier, b -> b.trigger(QuestTrigger.MINE_BLOCKS, 1000 * step), xp);
        add("wayfarer", tier, b -> b.trigger(QuestTrigger.TRAVEL_DISTANCE, 10000 * step), xp);
        add("treasure", tier, b -> b.feat(FEAT_TREASURE, 1 + 2 * step), xp);
        add("enforcers", tier, b -> b.kill("awakened:enforcer", 6 * step), xp);
        add("stalkers", tier, b -> b.kill("awakened:stalker", 8 * step), xp);
        add("suppressors", tier, b -> b.kill("awakened:suppressor", 8 * step), xp);
        add("warpath", tier, b -> b.trigger(QuestTrigger.DEFEAT_ENEMIES, 150 * step), xp);
        String[] places = {"structure/minecraft:trial_chambers", "structure/minecraft:monument",
                "structure/minecraft:ancient_city", "structure/minecraft:end_city", "structure/minecraft:mansion",
                "structure/minecraft:stronghold"};
        add("expedition", tier, b -> b.place(places[step - 1]), xp);
        add("hellfront", tier, b -> b.feat(FEAT_KILL_NETHER, 40 * step), xp);
        // Suffixes 10 * step run 10 to 60, all of them STREAKS marks.
        add("unbroken", tier, b -> b.feat(FEAT_STREAK + 10 * step, 1), xp);
        // Integer division: steps 1 and 2 need one boss, 3 and 4 two, 5 and 6 three.
        add("sovereign", tier, b -> b.feat(FEAT_AWAKENED_BOSS, (step + 1) / 2), xp);
        add("flawless", tier, b -> b.feat(FEAT_FLAWLESS, step <= 3 ? 1 : 2), xp);
        String[] apexMobs = {"minecraft:elder_guardian", "minecraft:wither", "minecraft:warden", "minecraft:ender_dragon",
                "minecraft:wither", "minecraft:warden"};
        // Tier 8 (step 5) needs two withers and tier 9 three wardens.
        int[] apexCounts = {1, 1, 1, 1, 2, 3};
        add("apex", tier, b -> b.kill(apexMobs[step - 1], apexCounts[step - 1]), xp);
        add("nightwatch", tier, b -> b.trigger(QuestTrigger.SURVIVE_NIGHTS, step + 1), xp);
        // Hush starts at step 3 (tier 6) with 5, 7, 8, 10, all HUSH marks; the leading zeros are
        // never read.
        int[] hush = {0, 0, 5, 7, 8, 10};
        if (step >= 3) add("hush", tier, b -> b.feat(FEAT_HUSH + hush[step - 1], 1), xp);
        // Phantom starts at step 4 (tier 7) with 25, 40, 50, all PHANTOM marks.
        int[] phantom = {0, 0, 0, 25, 40, 50};
        if (step >= 4) add("phantom", tier, b -> b.feat(FEAT_PHANTOM + phantom[step - 1], 1), xp);
        // Suffixes 5 * step run 5 to 30, all CLEAN marks.
        add("untouchable", tier, b -> b.feat(FEAT_CLEAN + 5 * step, 1), xp);
        // Boss-rush count is 1, 2, 3 at tiers 7, 8, 9.
        if (step >= 4) add("bossrush", tier, b -> b.feat(FEAT_BOSS_RUSH, step - 3), xp);
        // From tier 5 on; watcher's step / 2 needs 1 at tiers 5 and 6, 2 at 7 and 8, 3 at 9.
        if (step >= 2) {
            add("voidwalk", tier, b -> b.feat(FEAT_KILL_END, 40 * step), xp);
            add("raidbreaker", tier, b -> b.kill("minecraft:ravager", 1 + step), xp);
            add("watcher", tier, b -> b.kill("awakened:overseer", step / 2), xp);
        }
    }

    private static void low() {
        // Tiers 1 to 3 use fixed targets; families such as endermen and blazes recur at two tiers
        // and differ only by id suffix.
        add("zombies", 1, b -> b.kill("minecraft:zombie", 10), 80);
        add("skeletons", 1, b -> b.kill("minecraft:skeleton", 8), 80);
        add("spiders", 1, b -> b.kill("minecraft:spider", 8), 80);
        add("creepers", 1, b -> b.kill("minecraft:creeper", 5), 90);
        add("endermen", 1, b -> b.kill("minecraft:enderman", 2), 100);
        add("onslaught", 1, b -> b.feat(FEAT_HIT_LANDED, 50), 80);
        add("endure", 1, b -> b.feat(FEAT_HIT, 15), 80);
        add("exertion", 1, b -> b.feat(FEAT_STAMINA, 1500), 80);
        add("treasure", 1, b -> b.feat(FEAT_TREASURE, 1), 90);
        add("hunt", 1, b -> b.feat(FEAT_FOE, 3), 100);
        add("collier", 1, b -> b.obtain("minecraft:coal", 32), 70);
        add("coppersmith", 1, b -> b.obtain("minecraft:copper_ingot", 16), 70);
        add("bonepicker", 1, b -> b.obtain("minecraft:bone", 16), 70);
        add("spinner", 1, b -> b.obtain("minecraft:string", 16), 70);
        add("harvest", 1, b -> b.obtain("minecraft:wheat", 32), 70);
        add("lumber", 1, b -> b.obtain("minecraft:oak_log", 32), 70);
        add("witches", 2, b -> b.kill("minecraft:witch", 2), 160);
        add("endermen", 2, b -> b.kill("minecraft:enderman", 5), 160);
        add("pillagers", 2, b -> b.kill("minecraft:pillager", 6), 160);
        add("blazes", 2, b -> b.kill("minecraft:blaze", 5), 180);
        add("onslaught", 2, b -> b.feat(FEAT_HIT_LANDED, 120), 150);
        add("endure", 2, b -> b.feat(FEAT_HIT, 25), 150);
        add("exertion", 2, b -> b.feat(FEAT_STAMINA, 3000), 150);
        add("treasure", 2, b -> b.feat(FEAT_TREASURE, 2), 170);
        add("hunt", 2, b -> b.feat(FEAT_FOE, 8), 180);
        add("goldsmith", 2, b -> b.obtain("minecraft:gold_ingot", 24), 140);
        add("redstone", 2, b -> b.obtain("minecraft:redstone", 64), 140);
        add("lapis", 2, b -> b.obtain("minecraft:lapis_lazuli", 32), 140);
        add("blazes", 3, b -> b.kill("minecraft:blaze", 10), 260);
        add("witherskulls", 3, b -> b.kill("minecraft:wither_skeleton", 5), 280);
        add("ghasts", 3, b -> b.kill("minecraft:ghast", 2), 260);
        add("guardians", 3, b -> b.kill("minecraft:guardian", 4), 260);
        add("hellfront", 3, b -> b.feat(FEAT_KILL_NETHER, 25), 260);
        add("treasure", 3, b -> b.feat(FEAT_TREASURE, 3), 260);
        add("hunt", 3, b -> b.feat(FEAT_FOE, 15), 280);
        add("diamonds", 3, b -> b.obtain("minecraft:diamond", 8), 250);
        add("obsidian", 3, b -> b.obtain("minecraft:obsidian", 16), 230);
        add("onslaught", 3, b -> b.feat(FEAT_HIT_LANDED, 200), 240);
        add("endure", 3, b -> b.feat(FEAT_HIT, 40), 240);
        add("exertion", 3, b -> b.feat(FEAT_STAMINA, 5000), 240);
    }

    private static void rare() {
        int tier = RARE;
        int xp = 3000;
        // Suffixes 75, 40, 100 and 15 are marks in STREAKS, CLEAN, PHANTOM and HUSH.
        add("unbroken", tier, b -> b.feat(FEAT_STREAK + "75", 1), xp);
        add("flawless", tier, b -> b.feat(FEAT_FLAWLESS, 2), xp);
        add("sovereign", tier, b -> b.feat(FEAT_AWAKENED_BOSS, 3), xp);
        add("apex", tier, b -> b.kill("minecraft:warden", 2), xp);
        add("watcher", tier, b -> b.kill("awakened:overseer", 3), xp);
        add("treasure", tier, b -> b.feat(FEAT_TREASURE, 15), xp);
        add("hellfront", tier, b -> b.feat(FEAT_KILL_NETHER, 300), xp);
        add("voidwalk", tier, b -> b.feat(FEAT_KILL_END, 300), xp);
        add("untouchable", tier, b -> b.feat(FEAT_CLEAN + "40", 1), xp);
        add("phantom", tier, b -> b.feat(FEAT_PHANTOM + "100", 1), xp);
        add("hush", tier, b -> b.feat(FEAT_HUSH + "15", 1), xp);
        add("twinwithers", tier, b -> b.feat(FEAT_WITHERS + "2", 1), xp);
        add("blitz", tier, b -> b.feat(FEAT_BLITZ + BLITZ[0], 1), xp);
        add("wardenless", tier, b -> b.feat(FEAT_WARDEN_UNTOUCHED, 1), xp);
    }

    private static void legendary() {
        int tier = LEGENDARY;
        int xp = 6000;
        // Suffixes 100, 60, 150 and 20 are marks in STREAKS, CLEAN, PHANTOM and HUSH.
        add("unbroken", tier, b -> b.feat(FEAT_STREAK + "100", 1), xp);
        add("flawless", tier, b -> b.feat(FEAT_FLAWLESS, 3), xp);
        add("sovereign", tier, b -> b.feat(FEAT_AWAKENED_BOSS, 5), xp);
        add("apex", tier, b -> b.kill("minecraft:wither", 3), xp);
        add("dragonslayer", tier, b -> b.kill("minecraft:ender_dragon", 2), xp);
        add("treasure", tier, b -> b.feat(FEAT_TREASURE, 25), xp);
        add("hunt", tier, b -> b.feat(FEAT_FOE, 150), xp);
        add("untouchable", tier, b -> b.feat(FEAT_CLEAN + "60", 1), xp);
        add("bossrush", tier, b -> b.feat(FEAT_BOSS_RUSH, 2), xp);
        add("phantom", tier, b -> b.feat(FEAT_PHANTOM + "150", 1), xp);
        add("hush", tier, b -> b.feat(FEAT_HUSH + "20", 1), xp);
        add("twinwithers", tier, b -> b.feat(FEAT_WITHERS + "3", 1), xp);
        add("blitz", tier, b -> b.feat(FEAT_BLITZ + BLITZ[1], 1), xp);
        add("wardenless", tier, b -> b.feat(FEAT_WARDEN_UNTOUCHED, 2), xp);
    }

    private static void mythic() {
        int tier = MYTHIC;
        int xp = 15000;
        // Suffixes 200, 100, 250 and 30 are the last marks in STREAKS, CLEAN, PHANTOM and HUSH.
        add("unbroken", tier, b -> b.feat(FEAT_STREAK + "200", 1), xp);
        add("flawless", tier, b -> b.feat(FEAT_FLAWLESS, 5), xp);
        add("sovereign", tier, b -> b.feat(FEAT_AWAKENED_BOSS, 10), xp);
        add("apex", tier, b -> b.kill("minecraft:warden", 5), xp);
        add("treasure", tier, b -> b.feat(FEAT_TREASURE, 40), xp);
        add("hunt", tier, b -> b.feat(FEAT_FOE, 300), xp);
        add("untouchable", tier, b -> b.feat(FEAT_CLEAN + "100", 1), xp);
        add("bossrush", tier, b -> b.feat(FEAT_BOSS_RUSH, 3), xp);
        add("phantom", tier, b -> b.feat(FEAT_PHANTOM + "250", 1), xp);
        add("hush", tier, b -> b.feat(FEAT_HUSH + "30", 1), xp);
        add("twinwithers", tier, b -> b.feat(FEAT_WITHERS + "4", 1), xp);
        add("blitz", tier, b -> b.feat(FEAT_BLITZ + BLITZ[2], 1), xp);
        add("wardenless", tier, b -> b.feat(FEAT_WARDEN_UNTOUCHED, 3), xp);
    }

    private static void add(String family, int tier, UnaryOperator<Quest.Builder> spec, int xp) {
        // Tier 7 hunt becomes "ascension_hunt_7".
        String id = "ascension_" + family + "_" + tier;
        // Tier 5 gates at mastery 50 and tier 12 at 120.
        int gate = tier <= 1 ? 0 : TIER_UNLOCK[tier];
        try {
            // Tiers above 3 all register on base tier III, so displayTier reads their true tier
            // from the rule.
            QuestTier baseTier = tier <= 3 ? QuestTier.values()[tier - 1] : QuestTier.III;
            // Mastery bonus is 65, 90, 115 for tiers 1 to 3 and 150 above.
            int bonus = tier <= 3 ? 40 + 25 * tier : 150;
            spec.apply(Quest.trial(id, baseTier))
                    .needsMastery(gate)
                    .mastery(bonus)
                    .xp(xp)
                    .reward(rewards(tier))
                    .register();
            // Stored only after register returns, so a failure while building or registering
            // leaves no rule and count leaves it out.
            RULES.put(id, new Rule(tier, gate, Set.of()));
        } catch (Throwable ignored) {
        }
    }

    static QuestReward[] rewards(int tier) {
        Rarity C = Rarity.COMMON;
        Rarity R = Rarity.RARE;
        Rarity E = Rarity.EPIC;
        List<QuestReward> out = new ArrayList<>();
        // Tiers 1 to 3 carry no item rewards.
        if (tier <= 3) return out.toArray(new QuestReward[0]);
        // Tier 12, for example, gets a catalyst, two epic bands, one rare-to-epic band and 16
        // ingots, up to five rewards.
        if (tier >= LEGENDARY) tryAdd(out, QuestRewards::catalyst);
        switch (tier) {
            case 4 -> tryAdd(out, () -> QuestRewards.relicBand(C, R, false));
            case 5 -> tryAdd(out, () -> QuestRewards.relicBand(C, R, true));
            case 6, 7 -> tryAdd(out, () -> QuestRewards.relicBand(R, E, false));
            case 8, 9 -> tryAdd(out, () -> QuestRewards.relicBand(R, E, true));
            case 10 -> {
                tryAdd(out, () -> QuestRewards.relicBand(R, E, true));
                tryAdd(out, () -> QuestRewards.relicBand(R, E, true));
            }
            case 11 -> {
                tryAdd(out, () -> QuestRewards.relicBand(E, E, true));
                tryAdd(out, () -> QuestRewards.relicBand(R, E, true));
            }
            default -> {
                tryAdd(out, () -> QuestRewards.relicBand(E, E, true));
                tryAdd(out, () -> QuestRewards.relicBand(E, E, true));
                tryAdd(out, () -> QuestRewards.relicBand(R, E, true));
            }
        }
        // Tiers 6 to 9 give 1 to 4 ingots, then 6, 10 and 16 at tiers 10, 11 and 12; tiers 4 and 5
        // give none.
        int adamantium = switch (tier) {
            case 6, 7, 8, 9 -> tier - 5;
            case 10 -> 6;
            case 11 -> 10;
            case 12 -> 16;
            default -> 0;
        };
        if (adamantium > 0) tryAdd(out, () -> QuestRewards.item(AwakenedItems.ADAMANTIUM_INGOT, adamantium));
        return out.toArray(new QuestReward[0]);
    }

    /**
     * A supplier that throws or returns null drops that reward, shortening the array.
     */
    private static void tryAdd(List<QuestReward> out, Supplier<QuestReward> f) {
        try {
            QuestReward q = f.get();
            if (q != null) out.add(q);
        } catch (Throwable ignored) {
        }
    }

    public static int count() {
        // Counts only quests whose registration completed.
        return RULES.size();
    }

    public static void feat(ServerPlayer player, String id, int by) {
        // Zero or negative amounts are dropped, so a staminaSpent call below one whole unit
        // reports nothing.
        if (by <= 0) return;
        try {
            QuestSystem.report(player, QuestTrigger.POWER_FEAT, id, by);
        } catch (Throwable ignored) {
        }
    }

    /**
     * A streak going from 29 to 30 reports "ascension_streak_30" once; each mark fires once per
     * run until died clears the streak.
     */
    public static void foeDefeated(ServerPlayer player) {
        feat(player, FEAT_FOE, 1);
        int before = STREAK.getOrDefault(player.getUUID(), 0);
        STREAK.put(player.getUUID(), before + 1);
        for (int m : milestones(before, before + 1)) feat(player, FEAT_STREAK + m, 1);
        int clean = CLEAN_STREAK.getOrDefault(player.getUUID(), 0);
        CLEAN_STREAK.put(player.getUUID(), clean + 1);
        for (int m : milestones(CLEAN, clean, clean + 1)) feat(player, FEAT_CLEAN + m, 1);
    }

    /**
     * A first kill (null last) never counts, nor does a time before last; last 1000 and now 25000
     * counts, 25001 does not.
     */
    public static boolean bossRush(Long last, long now) {
        return last != null && now >= last && now - last <= BOSS_RUSH_TICKS;
    }

    public static void bossDefeated(ServerPlayer player) {
        feat(player, FEAT_AWAKENED_BOSS, 1);
        long now = player.serverLevel().getGameTime();
        // put stores the new time and returns the old one, so each boss is compared with the one
        // before: kills at 0, 20000, 40000 give two rush feats.
        if (bossRush(LAST_BOSS.put(player.getUUID(), now), now)) feat(player, FEAT_BOSS_RUSH, 1);
    }

    public static void enemyDefeated(ServerPlayer player) {
        // Counts consecutive enemy kills; a survived hit or a death starts over.
        int streak = PHANTOM_STREAK.getOrDefault(player.getUUID(), 0);
        PHANTOM_STREAK.put(player.getUUID(), streak + 1);
        for (int m : milestones(PHANTOM, streak, streak + 1)) feat(player, FEAT_PHANTOM + m, 1);
    }

    public static void shriekerBroken(ServerPlayer player) {
        // Only shriekerSetOff resets this streak.
        int streak = HUSH_STREAK.getOrDefault(player.getUUID(), 0);
        HUSH_STREAK.put(player.getUUID(), streak + 1);
        for (int m : milestones(HUSH, streak, streak + 1)) feat(player, FEAT_HUSH + m, 1);
    }

    public static void shriekerSetOff(ServerPlayer player) {
        HUSH_STREAK.remove(player.getUUID());
    }

    public static void staminaSpent(ServerPlayer player, double amount) {
        // Negative amounts count as 0; a carried 0.7 plus 2.5 gives 3.2, so 3 is reported and 0.2
        // kept.
        double left = STAMINA_LEFT.getOrDefault(player.getUUID(), 0.0) + Math.max(0, amount);
        int whole = (int) Math.min(Integer.MAX_VALUE, Math.floor(left));
        STAMINA_LEFT.put(player.getUUID(), left - whole);
        feat(player, FEAT_STAMINA, whole);
    }

    public static void hitSurvived(ServerPlayer player) {
        // Being hit ends the clean and phantom streaks but keeps the foe streak.
        feat(player, FEAT_HIT, 1);
        CLEAN_STREAK.remove(player.getUUID());
        PHANTOM_STREAK.remove(player.getUUID());
    }

    public static void died(ServerPlayer player) {
        // The hush streak and stamina fraction are left untouched.
        STREAK.remove(player.getUUID());
        CLEAN_STREAK.remove(player.getUUID());
        PHANTOM_STREAK.remove(player.getUUID());
    }

    public static void forget(UUID id) {
        // Drops only the carried stamina fraction for that UUID.
        STAMINA_LEFT.remove(id);
    }
}
