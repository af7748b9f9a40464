/*
 * Defines the mod's tunable settings as entries of one NeoForge ModConfigSpec, built once in the
 * static initializer, and upgrades older config files when they load. Other code reads the public
 * value handles through get(). spawnerMobs, idList and extraBosses turn comma-separated string
 * settings into id collections. On each loading or reloading event for this spec, onLoad compares
 * the stored configVersion with CURRENT_CONFIG. For each revision in between it resets the entries
 * that changedIn lists to their defaults, then stamps and saves the new version.
 */
package com.quavilor;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.slf4j.LoggerFactory;

/**
 * Holds only static state; the private constructor below keeps it from being instantiated.
 */
public final class Config {
    /**
     * Assigned last in the static block, after every entry is defined; onLoad compares a loading
     * config's spec against this exact instance.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Each handle is assigned exactly once in the static block, as static final requires. The
     * order of the define calls there, not this declaration order, sets the order of keys in the
     * file.
     */
    public static final ModConfigSpec.IntValue UNLOCK_MASTERY;
    public static final ModConfigSpec.IntValue BASE_POINTS;
    public static final ModConfigSpec.IntValue TRAINING_PER_TEN_LEVELS;
    public static final ModConfigSpec.IntValue TRAINING_CAP;
    public static final ModConfigSpec.DoubleValue WELL_FED_PER_SECOND;
    public static final ModConfigSpec.DoubleValue DEATH_KEEPS;
    public static final ModConfigSpec.BooleanValue WELL_FED_NEEDS_ACTIVITY;
    public static final ModConfigSpec.DoubleValue WELL_FED_SATURATION;
    /**
     * Revision stamp kept in the file itself; onLoad reads it to decide which revisions of
     * defaults still need applying.
     */
    public static final ModConfigSpec.IntValue CONFIG_VERSION;
    public static final ModConfigSpec.ConfigValue<String> TRIALS_CURVE;
    public static final ModConfigSpec.DoubleValue STAMINA_PER_ABILITY_POWER;
    public static final ModConfigSpec.ConfigValue<String> AWAKENED_BONUS_DROPS;
    public static final ModConfigSpec.IntValue AWAKENED_BOSS_DROP_MULTIPLIER;
    public static final ModConfigSpec.ConfigValue<String> SPAWNER_MOBS;
    public static final ModConfigSpec.IntValue SPAWNER_RADIUS;
    public static final ModConfigSpec.IntValue SPAWNER_MAX_NEARBY;
    public static final ModConfigSpec.DoubleValue SPAWNER_PLAYER_RANGE;
    public static final ModConfigSpec.ConfigValue<String> FOES_CURVE;
    public static final ModConfigSpec.DoubleValue ENEMY_STRENGTH_PER_MASTERY;
    public static final ModConfigSpec.IntValue ENEMY_MASTERY_CAP;

    public static final ModConfigSpec.DoubleValue SPAWNER_STRENGTH_PER_UPGRADE;
    public static final ModConfigSpec.IntValue BOSSES_PER_RAISE;
    public static final ModConfigSpec.BooleanValue MASTERY_GATE;
    public static final ModConfigSpec.DoubleValue TRIAL_XP_PER_MASTERY;
    public static final ModConfigSpec.ConfigValue<String> TRIAL_VALUABLES;
    public static final ModConfigSpec.IntValue TRIAL_VALUABLE_ROLLS;
    public static final ModConfigSpec.ConfigValue<String> TRIAL_QUANTITIES;

    public static final ModConfigSpec.IntValue TRIAL_CHEST_ROLLS;
    public static final ModConfigSpec.IntValue TRIAL_MOB_ROLLS;
    public static final ModConfigSpec.DoubleValue TRIAL_LUCK_PER_MASTERY;
    public static final ModConfigSpec.DoubleValue TRIAL_CURIO_CHANCE;
    public static final ModConfigSpec.IntValue TRIAL_MODDED_ROLLS;
    public static final ModConfigSpec.BooleanValue ASCENSION_TRIALS;
    public static final ModConfigSpec.DoubleValue TRIAL_ASSIST_SHARE;
    public static final ModConfigSpec.BooleanValue TIER_LADDER;
    public static final ModConfigSpec.ConfigValue<String> TIER_LADDER_WEIGHTS;
    public static final ModConfigSpec.ConfigValue<String> TIER_TOP_WEIGHTS;
    public static final ModConfigSpec.IntValue TRIAL_SLOTS;
    public static final ModConfigSpec.IntValue TRIAL_PINS;
    public static final ModConfigSpec.BooleanValue UNLIMITED_REROLLS;
    public static final ModConfigSpec.IntValue TRIAL_REROLLS;
    public static final ModConfigSpec.IntValue REROLLS_PER_TRIAL;
    public static final ModConfigSpec.ConfigValue<String> TRIAL_STEP_WEIGHTS;
    public static final ModConfigSpec.ConfigValue<String> ASCENSION_TRIALS_SKIP;
    public static final ModConfigSpec.ConfigValue<String> TRIAL_MODDED_TAGS;
    public static final ModConfigSpec.ConfigValue<String> TRIAL_LOOT_EXCLUDE;
    public static final ModConfigSpec.BooleanValue LEVEL_IS_MASTERY;
    public static final ModConfigSpec.BooleanValue BURDENS;
    public static final ModConfigSpec.BooleanValue ADAMANTIUM_CHARGES;
    public static final ModConfigSpec.IntValue ADAMANTIUM_CHARGES_PER_PIECE;
    public static final ModConfigSpec.IntValue ADAMANTIUM_TOOL_USES;
    public static final ModConfigSpec.IntValue ADAMANTIUM_MULTIPLIER;
    public static final ModConfigSpec.ConfigValue<String> ADAMANTIUM_DURABILITY;
    public static final ModConfigSpec.BooleanValue ADAMANTIUM_GEAR;
    public static final ModConfigSpec.BooleanValue HOE_FIELD;
    public static final ModConfigSpec.IntValue HOE_HARVEST_MULTIPLIER;
    public static final ModConfigSpec.IntValue HOE_GROW_TICKS;
    public static final ModConfigSpec.BooleanValue REGEN_BOND_PERKS;
    public static final ModConfigSpec.DoubleValue REGEN_BLEED_DRAIN;
    public static final ModConfigSpec.DoubleValue REGEN_BLEED_STAMINA;
    public static final ModConfigSpec.DoubleValue REGEN_BOND_SPEED;
    public static final ModConfigSpec.DoubleValue REGEN_BLEED_HEAL;
    public static final ModConfigSpec.IntValue REGEN_SKELETON_CHARGES;
    public static final ModConfigSpec.IntValue REGEN_SKELETON_RECHARGE;
    public static final ModConfigSpec.IntValue REGEN_COOLDOWN_CUT;
    public static final ModConfigSpec.IntValue MAX_HUNGER;

    public static final ModConfigSpec.DoubleValue TRIAL_MASTERY_SHARE;
    public static final ModConfigSpec.IntValue POINTS_PER_LEVEL;
    public static final ModConfigSpec.BooleanValue TRIAL_POOL;
    public static final ModConfigSpec.IntValue TRIAL_POOL_SIZE;
    public static final ModConfigSpec.ConfigValue<String> TRIAL_POOL_RARITY;
    public static final ModConfigSpec.ConfigValue<String> TRIAL_POOL_COUNTS;
    public static final ModConfigSpec.ConfigValue<String> TRIAL_POOL_SOURCES;
    public static final ModConfigSpec.ConfigValue<String> TRIAL_POOL_MODE;
    public static final ModConfigSpec.ConfigValue<String> TRIAL_POOL_MATERIALS;
    public static final ModConfigSpec.ConfigValue<String> TRIAL_ECHO_CHANCE;
    public static final ModConfigSpec.ConfigValue<String> BOSS_MATERIAL_DROPS;
    public static final ModConfigSpec.ConfigValue<String> TRIAL_POOL_MATERIAL_TAGS;
    public static final ModConfigSpec.DoubleValue SPAWNER_DROP_CHANCE;
    public static final ModConfigSpec.ConfigValue<String> EXTRA_BOSSES;

    public static final ModConfigSpec.ConfigValue<String> FULL_CREDIT_BOSSES;
    public static final ModConfigSpec.ConfigValue<String> HALF_CREDIT_BOSSES;
    public static final ModConfigSpec.DoubleValue BOSS_SCALE_PER_MASTERY;
    public static final ModConfigSpec.DoubleValue BOSS_HEALTH_PER_FIGHTER;
    public static final ModConfigSpec.DoubleValue ACTIVE_FIGHTER_SHARE;
    public static final ModConfigSpec.ConfigValue<String> LAIR_BOSSES;
    public static final ModConfigSpec.ConfigValue<String> LAIR_STRUCTURES;
    public static final ModConfigSpec.IntValue LAIR_RESPAWN_TICKS;
    public static final ModConfigSpec.DoubleValue BOSS_HIT_CAP;
    public static final ModConfigSpec.DoubleValue BOSS_BURST_SHARE;
    public static final ModConfigSpec.DoubleValue BOSS_BURST_KEEP;
    public static final ModConfigSpec.DoubleValue BOSS_HEALTH_DAMAGE;
    public static final ModConfigSpec.DoubleValue BOSS_HIT_PERCENT;
    public static final ModConfigSpec.DoubleValue BOSS_HIT_PERCENT_MAX;
    public static final ModConfigSpec.DoubleValue BOSS_MINION_HIT_SHARE;
    public static final ModConfigSpec.ConfigValue<String> BOSS_MINIONS;
    public static final ModConfigSpec.DoubleValue MINION_STRENGTH;
    public static final ModConfigSpec.DoubleValue BOSS_REDUCTION_PER_MASTERY;
    public static final ModConfigSpec.DoubleValue BOSS_REDUCTION_MAX;
    public static final ModConfigSpec.DoubleValue BOSS_HIT_INVULNERABILITY_SECONDS;
    public static final ModConfigSpec.DoubleValue BOSS_INVULNERABILITY_AFTER_SHARE;
    public static final ModConfigSpec.DoubleValue BOSS_PHASE_SHARE;
    public static final ModConfigSpec.DoubleValue BOSS_PHASE_TEMPO;
    public static final ModConfigSpec.DoubleValue BOSS_PHASE_SPEED;
    public static final ModConfigSpec.BooleanValue BOSS_INVULNERABLE_GLOWS;
    public static final ModConfigSpec.DoubleValue BOSS_BASE_MULTIPLIER;
    public static final ModConfigSpec.IntValue BOSS_MASTERY_CAP;
    public static final ModConfigSpec.DoubleValue BOSS_KILL_BONUS;
    public static final ModConfigSpec.DoubleValue BOSS_MAX_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue BOSS_KILL_BONUS_CAP;
    public static final ModConfigSpec.DoubleValue BOSS_DOT_HEALTH_DAMAGE;
    public static final ModConfigSpec.BooleanValue BOSS_NO_COOLDOWNS;
    public static final ModConfigSpec.BooleanValue BOSS_REVIVES;
    public static final ModConfigSpec.DoubleValue BOSS_REVIVE_HEALTH;
    public static final ModConfigSpec.BooleanValue BOSS_TRUE_DAMAGE;
    public static final ModConfigSpec.DoubleValue BOSS_HEAL_BLOCK_SECONDS;
    public static final ModConfigSpec.BooleanValue TRIAL_MASTERY_BONUS_ENABLED;
    public static final ModConfigSpec.BooleanValue DEBUG_READOUT;
    public static final ModConfigSpec.BooleanValue CHARM_PERCENT;
    public static final ModConfigSpec.BooleanValue SPAWNER_MOBS_COUNT;
    public static final ModConfigSpec.DoubleValue HEALTH_HIT_MIN_DAMAGE;
    public static final ModConfigSpec.DoubleValue HEALTH_TRAIN_SHARE;
    public static final ModConfigSpec.BooleanValue LIFT_HEALTH_CAP;
    public static final ModConfigSpec.DoubleValue AP_SCALE;

    public static final ModConfigSpec.DoubleValue STAMINA_SCALE;

    public static final ModConfigSpec.DoubleValue REGEN_SCALE;

    public static final ModConfigSpec.DoubleValue HEALTH_SCALE;

    /**
     * The newest revision changedIn knows about. Raising it without adding a matching branch there
     * only advances the stamp, because an unknown version resets nothing.
     */
    public static final int CURRENT_CONFIG = 19;

    static {
        // No push or pop call is made on this builder, so every entry below sits at the top level
        // of the file under its plain key.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // Key in the file is "ascensionUnlockMastery", not the field name. Renaming a key makes
        // existing files lose the old value, and the entry falls back to its default of 10.
        UNLOCK_MASTERY = b.comment("Mastery Level a class must reach before Ascension opens for it. Below it nothing is earned or",
                        "applied for that class and the K panel stays closed; on reaching it, the player is told once.")
                .defineInRange("ascensionUnlockMastery", 10, 0, 1_000_000);

        // Default 10 points per stat; the range lets it be 0.
        BASE_POINTS = b.comment("Points every stat starts with once Ascension opens, making up for the Mastery levels before it.")
                .defineInRange("startingPoints", 10, 0, 1_000_000);

        // Lower bound 1, so a bar's size per block can never be zero.
        TRAINING_PER_TEN_LEVELS = b.comment("Size of each stat's training bar: this much per started block of 10 Mastery levels, up to",
                        "'trainingCap'. With the defaults (100 / 100) every bar is 100 at every Mastery Level. Training:",
                        "Ability Power from using your power, Max Stamina while well fed, Stamina Regen +1 per hunger point",
                        "eaten, Max Health +1 per hit taken from a creature without dying.")
                .defineInRange("trainingPerTenLevels", 100, 1, 1_000_000);

        // With both this and trainingPerTenLevels at 100, one block already reaches the cap, so
        // raising the per-block size alone changes nothing unless this goes up too.
        TRAINING_CAP = b.comment("The biggest a training bar ever gets.")
                .defineInRange("trainingCap", 100, 1, 1_000_000);

        // A share from 0 to 1; revision 9 resets it, so files stamped below 9 return to 0.0 on
        // load.
        DEATH_KEEPS = b.comment("Share of a training bar that isn't full yet kept when you die. Default 0: dying empties it (a totem",
                        "that saves you keeps it). 0.5 = dying halves it. A full bar is always kept.")
                .defineInRange("deathKeepsTraining", 0.0, 0.0, 1.0);

        // Plain on/off entry; its default is false.
        WELL_FED_NEEDS_ACTIVITY = b.comment("Off (default): being well fed trains Max Stamina even standing still (AFK is fine). On: only while",
                        "you're moving or in a fight.")
                .define("wellFedNeedsActivity", false);

        // A rate per second, from 0 to 1000; the default is 0.2.
        WELL_FED_PER_SECOND = b.comment("Max Stamina training per second while your hunger is full and saturation is high.")
                .defineInRange("wellFedPerSecond", 0.2, 0.0, 1000.0);

        WELL_FED_SATURATION = b.comment("No longer used: well fed is a full hunger bar, saturation doesn't matter.")
                .defineInRange("wellFedSaturation", 20.0, 0.0, 20.0);

        // Stored as one free-form string and not parsed or checked here. Per its text, Mastery 17
        // lies between 15:10 and 20:20, giving 10 + (2/5) × 10 = 14 Trials.
        TRIALS_CURVE = b.comment("The shared steps raise the ceiling by 1 each time they're done (never above your Mastery Level); each stat",
                        "trains up to the ceiling. The steps: Trials, foes and, from Mastery 25, bosses.", "",
                        "Trials per raise, as 'masteryLevel:trials' points; between points it climbs in a straight line, and it",
                        "stays flat before the first and after the last. Default: 4 up to Mastery 10, 10 at 15, 20 at 20, then",
                        "+1 per level up to 120 at Mastery 120. Each Trial pays 1 / (Trials per raise) of a Mastery level, so the",
                        "Trials a raise needs always add up to exactly one level (4 Trials = 25% each = clear the board).",
                        "Goals don't count.")
                .define("trialsPerRaise", "10:4,15:10,20:20,120:120");

        // Same default string as trialsPerRaise; revision 1 resets both together.
        FOES_CURVE = b.comment("Awakened foes per Mastery level, as 'masteryLevel:foes' points, the same shape as 'trialsPerRaise'",
                        "(default the same curve: 4 at Mastery 10, rising to 120 at Mastery 120). Only Awakened's own enemies",
                        "count (the K panel lists them); bosses count as foes too.")
                .define("foesPerRaise", "10:4,15:10,20:20,120:120");

        // Range 0 to 100 per level; 0 is the off value the text names.
        ENEMY_STRENGTH_PER_MASTERY = b.comment("Awakened's ordinary enemies (not bosses or their minions) grow with the Mastery of the strongest",
                        "player near them (48 blocks): +this much health and damage per Mastery level above 10, counted up",
                        "to 'enemyMasteryCap'. Default 0.02: x1.2 at Mastery 20, x2 at 60, x3.2 at 120, far below a boss",
                        "(x14 to x60 before defeats). 0 = off. An enemy only ever grows, never shrinks.")
                .defineInRange("enemyStrengthPerMastery", 0.02, 0.0, 100.0);

        // Bound is 0 to 1,000,000; the default of 120 matches bossMasteryCap.
        ENEMY_MASTERY_CAP = b.comment("Mastery Level past which Awakened's enemies stop growing.")
                .defineInRange("enemyMasteryCap", 120, 0, 1_000_000);

        // Read by bossesNeeded, which doubles it; 0 is allowed and then yields 0.
        BOSSES_PER_RAISE = b.comment("Awakened bosses to defeat for each Mastery level from Mastery 10 (the Cordon Overseer counts half).",
                        "Other mods' bosses don't count.")
                .defineInRange("bossesPerRaise", 1, 0, 1000);

        // Boolean, on by default.
        MASTERY_GATE = b.comment("On: from Mastery 10 the only way up is Ascension: unlock all four stats (skill points and every Goal),",
                        "finish the steps (Trials and Awakened foes) and defeat an Awakened boss, for +1 Mastery level. Awakened's",
                        "own Mastery gains (Trials, Goals, kills, ability use) stop at 10. Off: Mastery works as Awakened's.")
                .define("masteryGate", true);

        // Read through extraBosses(). The empty default gives an empty set, since blank pieces are
        // dropped after splitting.
        EXTRA_BOSSES = b.comment("Extra mobs that count as bosses, as entity ids, comma-separated. Bosses already count on their own:",
                        "Awakened's (Leviathan, Varkos, Arch-Evoker, Sentinel, Cordon Arbiter, Cordon Overseer) and any mod's",
                        "mob in the c:bosses tag (Wither, Ender Dragon, ...). Empty by default; e.g. \"awakened:enforcer\".")
                .define("extraBosses", "");

        // Five ids by default. Each also appears as a key in bossMaterialDrops' default; the
        // overseer, listed under half credit, has no material entry there.
        FULL_CREDIT_BOSSES = b.comment("Awakened's bosses. Defeating one fills the whole boss step of your current ceiling raise. They get all",
                        "the boss rules below: growth, true damage, phases, the hit cap, invulnerability, a revive.")
                .define("fullCreditBosses",
                        "awakened:leviathan,awakened:varkos,awakened:archevoker,awakened:sentinel,awakened:arbiter");

        // Default is the single overseer id; the same comma-separated form as fullCreditBosses.
        HALF_CREDIT_BOSSES = b.comment("Defeating one of these fills half the boss step (rounded up). Same boss rules.")
                .define("halfCreditBosses", "awakened:overseer");

        // Minimum 0.01, so the starting multiplier can never reach zero.
        BOSS_BASE_MULTIPLIER = b.comment("The bosses above start with this many times their usual health and damage (10 = 10x), before growth.")
                .defineInRange("bossBaseMultiplier", 10.0, 0.01, 1000.0);

        // The default is computed at class initialisation as 100 / 2400 ≈ 0.041667. Over 120
        // levels that adds 120 × 0.041667 = 5, i.e. 500%.
        BOSS_SCALE_PER_MASTERY = b.comment("That grows by this share per Mastery Level of their strongest fighter (0.0417 = +4.17%: 10x at MR 0, 35x",
                        "at MR 60, 60x at MR 120), up to 'bossMasteryCap'. It never goes down during a boss's life.")
                .defineInRange("bossScalePerMastery", 100.0 / 2400.0, 0.0, 100.0);

        // The upper bound is Integer.MAX_VALUE rather than the 1,000,000 used by the other Mastery
        // caps.
        BOSS_MASTERY_CAP = b.comment("Mastery Level past which a fighter's Mastery stops making bosses stronger.")
                .defineInRange("bossMasteryCap", 120, 0, Integer.MAX_VALUE);

        // Range 0 to 1000 per defeat; revision 1 resets the cap below, but not this value.
        BOSS_KILL_BONUS = b.comment("Every Awakened boss a player has defeated makes Awakened's bosses this much stronger when they're near",
                        "(1.0 = +1x each; a half-credit boss counts half). The player near it with the most defeats sets it.")
                .defineInRange("bossKillBonus", 1.0, 0.0, 1000.0);

        // Default 60 plus the Mastery share reaching 60x sums to 120, the default
        // bossMaxMultiplier.
        BOSS_KILL_BONUS_CAP = b.comment("The most defeats can add (60 = +60x, reached at 60 defeats). With the defaults Mastery gives up to 60x",
                        "and defeats up to 60x: half and half of the 120x cap.")
                .defineInRange("bossKillBonusCap", 60.0, 0.0, 1_000_000.0);

        // Minimum 1.0, so the combined multiplier is never set below no change.
        BOSS_MAX_MULTIPLIER = b.comment("The most a boss's health and damage can be multiplied by Mastery and defeats together (120 = 120x).",
                        "Extra fighters' health ('bossHealthPerFighter') still comes on top.")
                .defineInRange("bossMaxMultiplier", 120.0, 1.0, 1_000_000.0);

        // Share per extra fighter, 0 to 100; the default is 0.5.
        BOSS_HEALTH_PER_FIGHTER = b.comment("Extra health for each active fighter after the first (0.5 = +50%).")
                .defineInRange("bossHealthPerFighter", 0.5, 0.0, 100.0);

        // A share of max health from 0 to 1; at 0, any damage at all would meet the threshold.
        ACTIVE_FIGHTER_SHARE = b.comment("Share of a boss's max health a player must deal to be an active fighter: counted for the boss's",
                        "scaling and given the boss credit when it falls. Standing by doesn't count.")
                .defineInRange("activeFighterShare", 0.05, 0.0, 1.0);

        // Share of the target's max health, 0 to 1; the default is 1%.
        BOSS_HEALTH_DAMAGE = b.comment("Every boss hit also takes this share of the target's max health (0.01 = 1%). Minions deal",
                        "'minionStrength' of it.")
                .defineInRange("bossHealthDamage", 0.01, 0.0, 1.0);

        // Reset to its default by revision 11, together with bossHitPercentMax and
        // bossMinionHitShare.
        BOSS_HIT_PERCENT = b.comment("A boss's hit on a player takes a share of the player's REAL max health instead of a fixed amount, so",
                        "you can take a few hits (and train Max Health) at any level: this share at the boss's starting",
                        "strength (0.1 = 10%), rising to 'bossHitPercentMax' at full strength. A heavy move hits harder than its",
                        "basic attack in proportion (0.5x to 2.5x). 0 = the old way (its damage x its strength).")
                .defineInRange("bossHitPercent", 0.1, 0.0, 1.0);

        // A separate entry from bossHitPercent. Nothing in this class compares the two values.
        BOSS_HIT_PERCENT_MAX = b.comment("The share at full strength (120x): 0.3 = 30% of your max health a hit.")
                .defineInRange("bossHitPercentMax", 0.3, 0.0, 1.0);

        // Share of a boss hit, 0 to 1; the default is 0.35.
        BOSS_MINION_HIT_SHARE = b.comment("A boss minion's hit takes this share of the boss's (0.35 = 35%).")
                .defineInRange("bossMinionHitShare", 0.35, 0.0, 1.0);

        // Share of max health per damage tick, 0 to 1; the default is 0.02.
        BOSS_DOT_HEALTH_DAMAGE = b.comment("In a boss fight (you hit a boss or minion, or one hit you, in the last 30 s), every tick of burning,",
                        "poison, wither and freezing also takes this share of your max health (0.02 = 2%). Awakened classes",
                        "immune to one stay immune.")
                .defineInRange("bossDotHealthDamage", 0.02, 0.0, 1.0);

        // On by default; applies to bosses and their minions alike, per its text.
        BOSS_TRUE_DAMAGE = b.comment("On: hits from the bosses and their minions are true damage: armor, armor toughness, Protection and",
                        "Resistance don't reduce them.")
                .define("bossTrueDamage", true);

        // Seconds from 0 to 600; 0 is the off value.
        BOSS_HEAL_BLOCK_SECONDS = b.comment("Seconds a player can't heal after a boss or minion hits them (refreshed by every hit; 0 = off).",
                        "Awakened's own healing (its classes' abilities) still works; potions, food and other mods' healing don't.")
                .defineInRange("bossHealBlockSeconds", 5.0, 0.0, 600.0);

        // Boolean, on by default.
        BOSS_NO_COOLDOWNS = b.comment("On: Awakened's bosses use their attacks and abilities back to back, with no cooldown between them.")
                .define("bossNoCooldowns", true);

        // Lower bound 0.0001, not 0, so the per-hit cap always leaves a positive ceiling.
        BOSS_HIT_CAP = b.comment("No single hit takes more than this share of a boss's max health (0.05 = 5%), even from a weapon dealing",
                        "infinite damage.")
                .defineInRange("bossHitCap", 0.05, 0.0001, 1.0);

        // The default 0.5 / 120 ≈ 0.0041667 reaches 120 × 0.0041667 = 0.5 at 120 levels. That
        // equals bossReductionMax's default, so with defaults the cap is met exactly at Mastery
        // 120.
        BOSS_REDUCTION_PER_MASTERY = b.comment("The bosses' innate damage reduction per grown Mastery level (about 0.42%: MR 60 = 25%, MR 120 = 50%).",
                        "Applied to every hit on them before the per-hit cap.")
                .defineInRange("bossReductionPerMastery", 0.5 / 120.0, 0.0, 1.0);

        // Upper bound 0.95, so the reduction can never be set to cancel a hit entirely.
        BOSS_REDUCTION_MAX = b.comment("The most the innate reduction above can reach (0.5 = half of every hit).")
                .defineInRange("bossReductionMax", 0.5, 0.0, 0.95);

        // Both burst settings default to 0.10 and are independent entries.
        BOSS_BURST_SHARE = b.comment("Damage attenuation: once a boss has lost this share of its health within a second, the rest of that second is softened.")
                .defineInRange("bossBurstShare", 0.10, 0.0, 1.0);

        // A share from 0 to 1; the default 0.1 means a tenth of softened damage lands.
        BOSS_BURST_KEEP = b.comment("How much of softened damage still lands (0.1 = 10%).")
                .defineInRange("bossBurstKeep", 0.10, 0.0, 1.0);

        // 0 is the off value; with 0.05, a boss would pass 20 thresholds between full and empty
        // health (1 / 0.05).
        BOSS_INVULNERABILITY_AFTER_SHARE = b.comment("Each time a boss loses this share of its max health (0.05 = 5%), it becomes invulnerable for",
                        "'bossHitInvulnerabilitySeconds', then takes damage again until the next share. 0 = off.")
                .defineInRange("bossInvulnerabilityAfterShare", 0.05, 0.0, 1.0);

        // Seconds from 0 to 60; either this or the share above at 0 switches the pause off, per
        // the texts.
        BOSS_HIT_INVULNERABILITY_SECONDS = b.comment("Seconds of that invulnerability (0 = off).")
                .defineInRange("bossHitInvulnerabilitySeconds", 3.0, 0.0, 60.0);

        // Boolean, on by default.
        BOSS_INVULNERABLE_GLOWS = b.comment("On: a boss glows while it's invulnerable, so fighters can see it.")
                .define("bossInvulnerableGlows", true);

        // Phase count follows 1 / share: 0.25 gives 4; 0 is the one-phase case.
        BOSS_PHASE_SHARE = b.comment("Phases: a new one each time a boss is down this share of its max health (0.25 = four phases: from 100%,",
                        "75%, 50% and 25%). Healing back up undoes them. 0 = one phase only.")
                .defineInRange("bossPhaseShare", 0.25, 0.0, 1.0);

        // Capped at 0.9. With four phases there are three after the first, and 3 × 0.1 = 0.3 gives
        // the 30% named in the text.
        BOSS_PHASE_TEMPO = b.comment("Per phase after the first, Awakened's bosses wind up and recover their attacks this much faster",
                        "(0.1 = 10%: 30% faster in the last). On top of their own escalation.")
                .defineInRange("bossPhaseTempo", 0.1, 0.0, 0.9);

        // Range 0 to 10 per phase; the default is 0.1.
        BOSS_PHASE_SPEED = b.comment("Per phase after the first, bosses move this much faster (0.1 = +10%).")
                .defineInRange("bossPhaseSpeed", 0.1, 0.0, 10.0);

        // Boolean, on by default.
        BOSS_REVIVES = b.comment("On: the first time a boss would die it revives, enraged: locked in its last phase.")
                .define("bossRevives", true);

        // Minimum 0.01, so a revived boss never comes back with zero health.
        BOSS_REVIVE_HEALTH = b.comment("Share of its max health a boss revives with (0.5 = half).")
                .defineInRange("bossReviveHealth", 0.5, 0.01, 1.0);

        // Five ids by default, including the vanilla minecraft:vex; the string is split elsewhere,
        // not here.
        BOSS_MINIONS = b.comment("Minions: mobs of these types that appear within 48 blocks of a living boss above take on its growth at",
                        "'minionStrength', and hit with true damage and heal block too. Defaults are what Awakened's bosses",
                        "summon: the Sentinel's and Overseer's Suppressors, the Arch-Evoker's clones, Evogators, Vexplodes and",
                        "Vexes. The same mobs found elsewhere are left alone.")
                .define("bossMinions", "awakened:suppressor,awakened:archevoker_clone,awakened:evogator,awakened:vexplode,minecraft:vex");

        // The text's figure matches 1 + 0.25 × (10 − 1) = 3.25 for a boss at 10x.
        MINION_STRENGTH = b.comment("How much of their boss's strength minions get (0.25 = a quarter: a boss at 10x health and damage gives",
                        "its minions 3.25x). Their hits also take this share of the boss's % health damage.")
                .defineInRange("minionStrength", 0.25, 0.0, 1.0);

        // Three ids by default, a subset of fullCreditBosses.
        LAIR_BOSSES = b.comment("Bosses that live in a structure: after one is defeated it returns to where it was first found",
                        "'lairRespawnTicks' later, once a player comes near. A Lair Sigil used there calls it back at once.")
                .define("lairBosses", "awakened:arbiter,awakened:archevoker,awakened:sentinel");

        // Each pair is structure=boss. The default pairs name arbiter and archevoker, both in
        // lairBosses; sentinel has no structure pair.
        LAIR_STRUCTURES = b.comment("Lair Sigil: inside these structures it calls back their boss even if no lair was seen there yet",
                        "('structure=boss' pairs). Anywhere else it works only at a lair already found (where a lair boss appeared).")
                .define("lairStructures", "awakened:arbiter_arena=awakened:arbiter,awakened:evoker_spire=awakened:archevoker");

        // Ticks, bounded at Integer.MAX_VALUE; 0 is allowed.
        LAIR_RESPAWN_TICKS = b.comment("Ticks before a lair boss returns. 24000 = one Minecraft day.")
                .defineInRange("lairRespawnTicks", 24000, 0, Integer.MAX_VALUE);

        // Minimum 1.0, so the stamina per point is never zero.
        STAMINA_PER_ABILITY_POWER = b.comment("Ability Power trains from stamina your abilities use (casts, channels, held abilities, summon upkeep):",
                        "this much stamina fills its bar once (+1 Ability Power).")
                .defineInRange("staminaPerAbilityPower", 10_000.0, 1.0, 1e9);

        // Four entries in item=min-max@chance form; the string is stored as written and parsed by
        // its readers.
        AWAKENED_BONUS_DROPS = b.comment("Every Awakened enemy a player helps kill drops these on top of its (full) loot, 'item=min-max@chance'",
                        "(no '@chance' = always; a single number = exactly that many). Default: gold often, emeralds",
                        "sometimes, a diamond now and then, netherite scrap rarely.")
                .define("awakenedBonusDrops",
                        "minecraft:gold_ingot=1-2@0.6,minecraft:emerald=1-2@0.35,minecraft:diamond=1@0.12,minecraft:netherite_scrap=1@0.03");

        // Whole number from 0 to 1000; revision 1 resets the drop list above, but not this.
        AWAKENED_BOSS_DROP_MULTIPLIER = b.comment("Awakened's bosses drop the bonus this many times over, every entry guaranteed (default 5: 5-10 gold,",
                        "5-10 emeralds, 5 diamonds, 5 netherite scrap).")
                .defineInRange("awakenedBossDropMultiplier", 5, 0, 1000);

        // Per Mastery Level, from 0 to 10,000,000; the default is 1000.
        TRIAL_XP_PER_MASTERY = b.comment("From Mastery 10, Trials pay vanilla XP instead of Mastery: this much per Mastery Level, per Trial",
                        "(1000 = 10,000 XP at Mastery 10, 100,000 at 100), growing without end.")
                .defineInRange("trialXpPerMastery", 1000.0, 0.0, 10_000_000.0);

        // Twenty-five item=weight entries whose weights add up to 120. Under a draw proportional
        // to weight, the copper block at 20 would come up 20/120 ≈ 17% of the time.
        TRIAL_VALUABLES = b.comment("...and valuables, 'item=weight' (a higher weight is likelier).")
                .define("trialValuables", "minecraft:copper_block=20,minecraft:iron_block=18,minecraft:gold_block=14,"
                        + "minecraft:amethyst_block=12,minecraft:emerald_block=8,minecraft:lapis_block=8,"
                        + "minecraft:redstone_block=8,minecraft:diamond_block=5,minecraft:echo_shard=5,"
                        + "minecraft:ancient_debris=4,minecraft:netherite_ingot=2,minecraft:netherite_block=1,"
                        + "minecraft:heavy_core=2,minecraft:totem_of_undying=2,minecraft:enchanted_golden_apple=1,"
                        + "minecraft:silence_armor_trim_smithing_template=1,minecraft:ward_armor_trim_smithing_template=1,"
                        + "minecraft:eye_armor_trim_smithing_template=1,minecraft:vex_armor_trim_smithing_template=1,"
                        + "minecraft:spire_armor_trim_smithing_template=1,minecraft:rib_armor_trim_smithing_template=1,"
                        + "minecraft:snout_armor_trim_smithing_template=1,minecraft:tide_armor_trim_smithing_template=1,"
                        + "minecraft:flow_armor_trim_smithing_template=1,minecraft:bolt_armor_trim_smithing_template=1");

        // Reset by revision 1, along with trialChestRolls.
        TRIAL_VALUABLE_ROLLS = b.comment("Valuables per Trial.")
                .defineInRange("trialValuableRolls", 3, 0, 64);

        // The default weights 50 + 30 + 17 + 3 add up to 100, so each reads as a percent under a
        // proportional draw.
        TRIAL_QUANTITIES = b.comment("How many of each valuable, 'count:weight' (default: 1 often, 2, 4, rarely 12).")
                .define("trialQuantities", "1:50,2:30,4:17,12:3");

        // Whole number from 0 to 64; 0 rolls no tables.
        TRIAL_CHEST_ROLLS = b.comment("Random treasure loot tables rolled per Trial: every chest, dungeon, structure, vault, archaeology and",
                        "fishing-treasure table of every biome and dimension, vanilla and every mod installed (an empty roll",
                        "is rolled again, so each one gives something).")
                .defineInRange("trialChestRolls", 3, 0, 64);

        // Whole number from 0 to 64; the default is 1.
        TRIAL_MOB_ROLLS = b.comment("Random mob loot tables rolled per Trial (any mod's mobs).")
                .defineInRange("trialMobRolls", 1, 0, 64);

        // Luck per Mastery Level, 0 to 100; the default is 0.04.
        TRIAL_LUCK_PER_MASTERY = b.comment("Luck those loot rolls get per Mastery Level (better rolls as you climb).")
                .defineInRange("trialLuckPerMastery", 0.04, 0.0, 100.0);

        // A chance from 0 to 1; the default is 0.15.
        TRIAL_CURIO_CHANCE = b.comment("Chance per Trial of a random accessory, when a Curios mod is installed (Artifacts and any mod's curios).")
                .defineInRange("trialCurioChance", 0.15, 0.0, 1.0);

        // Boolean, on by default.
        ASCENSION_TRIALS = b.comment("On: Ascension Trials, tiers IV to XII above Awakened's I to III, unlocking at Mastery 40, 50 ... 120",
                        "(X Rare at 100, XI Legendary at 110, XII Mythic at 120). Off: only Awakened's Trials.")
                .define("ascensionTrials", true);

        // Bounded 4 to 12, so the board never drops below the four the text names. Revision 6
        // resets it to 12.
        TRIAL_SLOTS = b.comment("Trials on your board at once (Awakened has 4). More lets several progress together. The character card",
                        "grows with it, and if it gets taller than your screen Awakened scales the whole card down to fit; lower this",
                        "if the text gets too small. Server and players should use the same value.")
                .defineInRange("trialSlots", 12, 4, 12);

        // Bounded 1 to 5, so at least one pin is always available.
        TRIAL_PINS = b.comment("Trials you can pin to your HUD at once (Awakened has 1). Click a row to pin or unpin it.")
                .defineInRange("trialPins", 3, 1, 5);

        // Revision 5 resets this flag together with trialRerolls and rerollsPerTrial.
        UNLIMITED_REROLLS = b.comment("On: rerolling a Trial never runs out. Off: 'trialRerolls' of them, 'rerollsPerTrial' back per Trial.")
                .define("unlimitedRerolls", false);

        // Range 1 to 99; the default is 12.
        TRIAL_REROLLS = b.comment("Most rerolls you can hold (Awakened's own is 3). Rerolling a Trial gives a new challenge and a new loot pool.")
                .defineInRange("trialRerolls", 12, 1, 99);

        // 0 is allowed, which means no reroll comes back.
        REROLLS_PER_TRIAL = b.comment("Rerolls you get back for each Trial you finish (up to 'trialRerolls').")
                .defineInRange("rerollsPerTrial", 1, 0, 99);

        TRIAL_STEP_WEIGHTS = b.comment("How many Trials each tier counts as toward the Trials step (tiers I to XII, comma-separated). Default:",
                        "1 for I to VI, 2 for VII to IX, 3 for Rare, 5 for Legendary, 10 for Mythic.")
                .define("trialStepWeights", "1,1,1,1,1,1,2,2,2,3,5,10");

        // Revision 2 resets this flag and both weight strings below.
        TIER_LADDER = b.comment("On: the board draws up twelve tiers, one per ten Mastery levels (I up to 19, II from 20 ... XII at",
                        "120): Awakened's own I-III, then Ascension IV-XII. Anything above your tier is taken off the board.",
                        "The newest tier you've unlocked is rare, the one before it uncommon, the rest common. Off: Awakened",
                        "draws its own way.")
                .define("tierLadder", true);

        // Three numbers in the order common, uncommon, rare.
        TIER_LADDER_WEIGHTS = b.comment("Ladder weights for tiers I-IX: common, uncommon (the tier before your newest), rare (your newest).")
                .define("tierLadderWeights", "10,4,1");

        // Three numbers for tiers X, XI and XII.
        TIER_TOP_WEIGHTS = b.comment("Fixed weights for the top three tiers once unlocked, against 10 for a common tier: X Rare, XI Legendary",
                        "(exceptionally rare), XII Mythic (mythically rare). At Mastery 120 that's about 1.1%, 0.44% and 0.11%.")
                .define("tierTopWeights", "1,0.4,0.1");

        // A share from 0 to 1; the default is 0.1.
        TRIAL_ASSIST_SHARE = b.comment("Trials count a kill for the killer (you, your projectile, pet or Awakened summon) and everyone who dealt",
                        "at least this share of its health (0.1 = 10%), including the kills Awakened itself would miss. Bosses",
                        "that aren't Awakened's (the Wither, the Ender Dragon, modded bosses) count for 'Kill any boss'.")
                .defineInRange("trialAssistShare", 0.1, 0.0, 1.0);

        // Blank by default; ids are comma-separated.
        ASCENSION_TRIALS_SKIP = b.comment("Ascension Trials never drawn: ids ('ascension_apex_c') or a whole kind ('ascension_apex'), comma-separated.")
                .define("ascensionTrialsSkip", "");

        // Whole number from 0 to 64; the default is 2.
        TRIAL_MODDED_ROLLS = b.comment("Modded materials per Trial: a random item from 'trialModdedTags' made by any mod but Minecraft (in",
                        "ATM10: osmium, uranium, certus, allthemodium and the like), a stack of 1, 2, 4 or rarely 12.")
                .defineInRange("trialModdedRolls", 2, 0, 64);

        // Four tags by default, comma-separated.
        TRIAL_MODDED_TAGS = b.comment("Item tags the modded materials come from.")
                .define("trialModdedTags", "c:ingots,c:gems,c:raw_materials,c:dusts");

        // Blank by default. Per its text, entries are item ids or modid:* for a whole mod.
        TRIAL_LOOT_EXCLUDE = b.comment("Never given by a Trial: item ids, or whole mods as 'modid:*', comma-separated (for anything your",
                        "pack thinks is too much, e.g. 'allthemodium:unobtainium_ingot').")
                .define("trialLootExclude", "");

        // 0 is the work-it-out value; revision 10 resets it, so older files return to 0.
        MAX_HUNGER = b.comment("Hunger is read as a share of the bar, so a pack that gives more hunger points scales: 0 = work it out",
                        "(20, or the most a player has been seen with), or set your pack's bar size here.")
                .defineInRange("maxHunger", 0, 0, 100_000);

        // Revision 18 resets this and every adamantium, hoe and regen setting below it.
        ADAMANTIUM_CHARGES = b.comment("Adamantium charges: once a piece has all 3 plating rounds, another ring of 8 Adamantium Ingots fills it with",
                        "charges. Armour: each charge blocks one hit that would cost you health, however big (a full set = 12).",
                        "Gear: multiplied drops (adamantiumMultiplier) while any charge is left; more charges only last longer.")
                .define("adamantiumCharges", true);

        // At least 1 charge per ring, up to 100.
        ADAMANTIUM_CHARGES_PER_PIECE = b.comment("Charges one ring of 8 ingots puts on a piece (armour or gear).")
                .defineInRange("adamantiumChargesPerPiece", 3, 1, 100);

        // At least 1; reset by both revision 18 and revision 19.
        ADAMANTIUM_TOOL_USES = b.comment("Gear: how many multiplied kills, ores or digs one charge lasts (1: each charge is one).")
                .defineInRange("adamantiumToolUses", 1, 1, 1_000_000);

        // Range 1 to 64, so a multiplier of 1 means no bonus. Revisions 18 and 19 both reset it.
        ADAMANTIUM_MULTIPLIER = b.comment("Charged gear's bonus, flat while any charge is left (the charges are how long it lasts, not how strong):",
                        "pickaxe ores, shovel digs and weapon mob loot are multiplied this many times; enriched farmland grows this",
                        "much faster.")
                .defineInRange("adamantiumMultiplier", 4, 1, 64);

        // Three comma-separated shares, for 1, 2 and 3 rounds.
        ADAMANTIUM_DURABILITY = b.comment("Plating saves durability, with or without charges: the share of durability loss each round takes away",
                        "(1, 2, 3 rounds). 1.0 = no durability loss at all. Armour (Awakened's plating) and gear alike.")
                .define("adamantiumDurability", "0.33,0.66,1.0");

        // Boolean, on by default; reset by revision 18.
        ADAMANTIUM_GEAR = b.comment("Gear takes plating too: swords, axes, pickaxes, shovels, hoes, bows, crossbows, tridents, shields and",
                        "anything else with durability. One in the middle of 8 Adamantium Ingots: a plating round, up to 3; after",
                        "that the same ring fills its charges.")
                .define("adamantiumGear", true);

        // Boolean, on by default; reset by revision 18.
        HOE_FIELD = b.comment("The adamantium hoe (fully plated, charged): sneak + right-click spends one charge on a 9x9 harvest field",
                        "that instantly grows everything in it (crops, cactus, cane, stems, budding amethyst...); ripe harvests in",
                        "it drop more, once per spot.")
                .define("hoeField", true);

        // Range 1 to 64; the default is 2.
        HOE_HARVEST_MULTIPLIER = b.comment("Harvest field: how many times over a ripe harvest drops.")
                .defineInRange("hoeHarvestMultiplier", 2, 1, 64);

        // Range 1 to 10,000; the default is 64.
        HOE_GROW_TICKS = b.comment("Harvest field: growth ticks each plant gets at once (every one succeeds); budding blocks get 4x this.")
                .defineInRange("hoeGrowTicks", 64, 1, 10_000);

        // Boolean, on by default; reset by revision 18.
        REGEN_BOND_PERKS = b.comment("Regenerator bond perks, one per coating tier: 1 bleed drains a share of max health, 2 bleed restores",
                        "stamina, 3 no movement penalty from gear and a little speed, 4 bleed heals a share of your max health,",
                        "5 a skeleton that holds its own shield charges, and ability hits cut your cooldowns.")
                .define("regenBondPerks", true);

        // With 5 stacks, 5 × 0.001 = 0.005, the 0.5% in its text. Revisions 18 and 19 both reset
        // it.
        REGEN_BLEED_DRAIN = b.comment("Bond 1: each bleed tick also takes this share of the target's max health per bleed stack (any mob,",
                        "bosses too). 0.001 = 0.1% a stack, 0.5% at the full 5 stacks.")
                .defineInRange("regenBleedDrain", 0.001, 0.0, 1.0);

        // Share per stack, 0 to 1; the default is 0.01.
        REGEN_BLEED_STAMINA = b.comment("Bond 2: each bleed tick gives back this share of your max stamina per bleed stack.")
                .defineInRange("regenBleedStamina", 0.01, 0.0, 1.0);

        // Range 0 to 10; the default is 0.1.
        REGEN_BOND_SPEED = b.comment("Bond 3: movement speed bonus on top of ignoring gear's movement penalties (0.1 = +10%).")
                .defineInRange("regenBondSpeed", 0.1, 0.0, 10.0);

        // Share per stack, 0 to 1; the default is 0.01.
        REGEN_BLEED_HEAL = b.comment("Bond 4: each bleed tick heals this share of your max health per bleed stack (instead of 0.6 per stack).")
                .defineInRange("regenBleedHeal", 0.01, 0.0, 1.0);

        // Range 0 to 100; the default is 5.
        REGEN_SKELETON_CHARGES = b.comment("Bond 5: shield charges your skeleton holds (used before your armour's).")
                .defineInRange("regenSkeletonCharges", 5, 0, 100);

        // At least 1 second, up to 100,000.
        REGEN_SKELETON_RECHARGE = b.comment("Bond 5: seconds without taking damage for the skeleton to regain one charge.")
                .defineInRange("regenSkeletonRecharge", 60, 1, 100_000);

        // Ticks, where 20 make one second; 0 is allowed.
        REGEN_COOLDOWN_CUT = b.comment("Bond 5: an ability hit cuts all your ability cooldowns by this many ticks (20 = 1 s), once a tick.")
                .defineInRange("regenCooldownCut", 20, 0, 100_000);

        // Boolean, on by default; revision 8 resets it.
        BURDENS = b.comment("On: an unlocked stat only trains while you've taken it up in the K panel (click its card), and taking",
                        "it up puts its burden on you: Ability Power - every ability costs 25% of max stamina (75% for those",
                        "from Mastery 10); Max Health - true damage, no healing for 5 s after a hit, +25% damage taken per hit",
                        "in that time; Max Stamina - hunger x2, up to x5 while working hard; Stamina Regen - no regen for 3 s",
                        "after spending, half regen below 6 hunger shanks. Off: every unlocked stat trains, no burdens.")
                .define("burdens", true);

        // Revision 3 resets this together with pointsPerLevel and the four trial pool settings.
        LEVEL_IS_MASTERY = b.comment("On: the Stats tab's Level is your Mastery level (it no longer has XP of its own), and each level gives",
                        "'pointsPerLevel' skill points, so every stat can be filled by Mastery 10. Trials pay their XP as",
                        "Minecraft XP instead, every time. Off: Awakened's own character level.")
                .define("levelIsMastery", true);

        // Range 1 to 40; 4 points a level over 10 levels makes 40.
        POINTS_PER_LEVEL = b.comment("Skill points per Mastery level with 'levelIsMastery' (4: all four stats full at Mastery 10).")
                .defineInRange("pointsPerLevel", 4, 1, 40);

        // Boolean, on by default; revision 3 resets it.
        TRIAL_POOL = b.comment("On: every Trial (not Goals) comes with a loot pool of items from every mod, by Minecraft rarity. Click",
                        "the reward icon to see it and pick one: finishing the Trial gives you that item, every time (instead",
                        "of Awakened's one-time item and the from-Mastery-10 bundle). Off: Awakened's rewards.")
                .define("trialPool", true);

        // Range 1 to 40; the default is 10.
        TRIAL_POOL_SIZE = b.comment("Items to choose from in a Trial's pool.")
                .defineInRange("trialPoolSize", 10, 1, 40);

        // Twelve comma-separated entries: six common, four uncommon, one rare:4/epic:1 mix, then
        // epic.
        TRIAL_POOL_RARITY = b.comment("Rarity per tier I..XII, comma-separated: common, uncommon, rare or epic, or a mix like 'rare:4/epic:1'",
                        "(odds). Modded rarities above epic count as epic.")
                .define("trialPoolRarity",
                        "common,common,common,common,common,common,uncommon,uncommon,uncommon,uncommon,rare:4/epic:1,epic");

        TRIAL_POOL_COUNTS = b.comment("How many of a stackable item per tier I..XII, as min-max (never past its stack size; unstackable",
                        "items always come as one).")
                .define("trialPoolCounts", "4-8,6-12,8-16,12-24,16-32,24-48,4-8,6-12,8-16,12-24,2-6,1-3");

        // The default is "materials"; revision 12 resets it together with the pool materials and
        // echo chances.
        TRIAL_POOL_MODE = b.comment("'materials': a Trial's pool is its tier's materials ('trialPoolMaterials': copper at I up to netherite at",
                        "XII) and sometimes an Echo Fragment ('trialEchoChance'). 'rarity': items from chest loot and materials",
                        "of every mod, by Minecraft rarity per tier ('trialPoolSources', 'trialPoolRarity').")
                .define("trialPoolMode", "materials");

        // Twelve tier segments split on ';', with items inside a segment split on ','. The string
        // concatenation keeps each trailing comma, so the adamantium ingot stays in the tier XI
        // and XII segments.
        TRIAL_POOL_MATERIALS = b.comment("The 'materials' pool per tier I..XII, separated by ';': item*min-max, comma-separated.")
                        .define("trialPoolMaterials",
                                "minecraft:copper_ingot*8-16,minecraft:raw_copper*12-24,minecraft:coal*8-16;"
                                + "minecraft:copper_ingot*16-32,minecraft:iron_ingot*3-6,minecraft:raw_iron*4-8;"
                                + "minecraft:iron_ingot*6-12,minecraft:raw_iron*8-16,minecraft:copper_block*2-4;"
                                + "minecraft:iron_ingot*10-20,minecraft:gold_ingot*3-6,minecraft:raw_gold*4-8;"
                                + "minecraft:iron_ingot*16-24,minecraft:gold_ingot*6-12,minecraft:iron_block*1-2;"
                                + "minecraft:gold_ingot*10-20,minecraft:iron_block*2-3,minecraft:raw_gold*12-20;"
                                + "minecraft:gold_ingot*16-24,minecraft:emerald*3-6,minecraft:diamond*1-2;"
                                + "minecraft:emerald*6-12,minecraft:diamond*2-4,minecraft:gold_block*1-2;"
                                + "minecraft:diamond*4-8,minecraft:emerald*10-20,minecraft:gold_block*2-3;"
                                + "minecraft:diamond*6-12,minecraft:emerald_block*1-3,minecraft:diamond_block*1;"
                                + "minecraft:netherite_scrap*2-4,minecraft:diamond*10-16,minecraft:ancient_debris*2-3,"
                                + "awakened:adamantium_ingot*2-4;"
                                + "minecraft:netherite_ingot*1-3,minecraft:netherite_scrap*4-8,minecraft:diamond_block*1-2,"
                                + "awakened:adamantium_ingot*4-8");

        // Twelve comma-separated chances, one per tier.
        TRIAL_ECHO_CHANCE = b.comment("Chance per tier I..XII that a Trial's pool also offers an Echo Fragment (Faint at I-III, Clear IV-VI,",
                        "Resonant VII-IX, Ascendant X-XII; 12 make an Echo Mirror, which copies items up to its rarity).")
                        .define("trialEchoChance", "0.12,0.12,0.12,0.14,0.14,0.14,0.16,0.16,0.16,0.18,0.22,0.25");

        // Five boss=item*min-max pairs; sentinel and arbiter give the same item. Revision 13
        // resets it.
        BOSS_MATERIAL_DROPS = b.comment("Boss materials for Omnimorphic Materia, dropped when a player defeats the boss: boss=item*min-max.")
                        .define("bossMaterialDrops",
                                "awakened:leviathan=quavilor:leviathan_scale*1-2,"
                                + "awakened:varkos=quavilor:varkos_steel*1-2,"
                                + "awakened:archevoker=quavilor:evoker_rune*1-2,"
                                + "awakened:sentinel=quavilor:verdict_seal*1-2,"
                                + "awakened:arbiter=quavilor:verdict_seal*1-2");

        // Two sources by default, comma-separated.
        TRIAL_POOL_SOURCES = b.comment("Where pools come from, comma-separated: 'loot' (every item in any chest, structure, vault, archaeology",
                        "or fishing-treasure loot table, any mod) and 'materials' (items in 'trialPoolMaterialTags'). Items you",
                        "can only craft (machines, compressed blocks) are never in a pool.")
                .define("trialPoolSources", "loot,materials");

        // Eight tags by default, comma-separated.
        TRIAL_POOL_MATERIAL_TAGS = b.comment("Item tags the 'materials' source takes from (any mod).")
                .define("trialPoolMaterialTags", "c:ingots,c:gems,c:dusts,c:raw_materials,c:nuggets,c:plates,c:gears,c:rods");

        // Read through spawnerMobs(), which keeps duplicates, so enforcer appears twice among the
        // four default entries.
        SPAWNER_MOBS = b.comment("What the Cordon Spawner spawns, picked at random each time (entity ids).")
                .define("spawnerMobs", "awakened:enforcer,awakened:enforcer,awakened:stalker,awakened:suppressor");

        // Range 1 to 32; the default is 4.
        SPAWNER_RADIUS = b.comment("Blocks around the Cordon Spawner its mobs appear in.")
                .defineInRange("spawnerRadius", 4, 1, 32);

        // Range 1 to 1000; the default is 64.
        SPAWNER_MAX_NEARBY = b.comment("A Cordon Spawner stops adding mobs while this many of its own are alive near it.")
                .defineInRange("spawnerMaxNearby", 64, 1, 1000);

        // A chance from 0 to 1; the default is 0.25.
        SPAWNER_DROP_CHANCE = b.comment("Cordon Spawner mobs come by the dozen, so each item of their loot drops with this chance and they",
                        "get no bonus drops. Default 0.25. 1 = like any Awakened enemy.")
                .defineInRange("spawnerDropChance", 0.25, 0.0, 1.0);

        // 36 upgrades at 0.1 each add 3.6, giving the text's x4.6.
        SPAWNER_STRENGTH_PER_UPGRADE = b.comment("Each upgrade put into a Cordon Spawner (quantity blocks, nether stars, dragon's breath) makes the mobs",
                        "it spawns this much stronger, health and damage. Default 0.1: +10% each, x4.6 fully upgraded (36).",
                        "On top of the Mastery growth every Awakened enemy gets.")
                .defineInRange("spawnerStrengthPerUpgrade", 0.1, 0.0, 100.0);

        // Blocks, as a double from 1 to 512.
        SPAWNER_PLAYER_RANGE = b.comment("A Cordon Spawner only works with a player within this many blocks.")
                .defineInRange("spawnerPlayerRange", 48.0, 1.0, 512.0);

        // Boolean, on by default.
        TRIAL_MASTERY_BONUS_ENABLED = b.comment("On: Trials (Awakened's repeatable quests, not the one-time Goals) pay a share of what your",
                        "CURRENT level needs (1 / 'trialsPerRaise') instead of Awakened's flat reward. Off: Awakened's own reward.")
                .define("trialMasteryBonusEnabled", true);

        // Revision 4 resets it; 0 switches it to the Trials curve.
        TRIAL_MASTERY_SHARE = b.comment("Share of a Mastery level one Trial pays below Mastery 10 (0.084 = 8.4%, about 12 Trials a level).",
                        "0 = use the Trials curve instead (1 / Trials a raise needs).")
                .defineInRange("trialMasteryShare", 0.084, 0.0, 1.0);

        // Range 0 to 1,000,000; 0 means any hit counts.
        HEALTH_HIT_MIN_DAMAGE = b.comment("Default 0: every hit from a creature you survive trains Max Health, however small (farms welcome).",
                        "Above 0, Max Health only trains from hits that take at least this much after armor (2 = one heart;",
                        "while max health is under 100 the threshold is 2% of it instead), so AFK poke farms stop working.")
                .defineInRange("healthHitMinDamage", 0.0, 0.0, 1_000_000.0);

        // Revision 7 resets it; 0 switches it to the per-hit rule.
        HEALTH_TRAIN_SHARE = b.comment("Max Health trains +1 each time the damage you take from creatures (and live through) adds up to this",
                        "share of your REAL max health: the most your Max Health level allows, not a lower one you chose in the",
                        "K panel (0.1 = 10%: at 100 max health, every 10 damage). 0 = the old way, +1 per hit",
                        "('healthHitMinDamage').")
                .defineInRange("healthTrainShare", 0.10, 0.0, 1.0);

        // This entry's text also covers the three scale entries after it, which are defined with
        // no text of their own.
        AP_SCALE = b.comment("How much one Ascension point gives, per stat, as a multiple of one Awakened skill point (on Awakened",
                        "1.23.1: Ability Power 5%, Max Stamina 10, Stamina Regen 1, Max Health 2). 1.0 = the same as a skill",
                        "point. Lower one if it's too strong for your pack (0.5 halves it); training and levels don't change.")
                .defineInRange("abilityPowerPerPoint", 1.0, 0.0, 1000.0);

        // Same range and default as abilityPowerPerPoint.
        STAMINA_SCALE = b.defineInRange("maxStaminaPerPoint", 1.0, 0.0, 1000.0);

        // Same range and default as abilityPowerPerPoint.
        REGEN_SCALE = b.defineInRange("staminaRegenPerPoint", 1.0, 0.0, 1000.0);

        // Same range and default as abilityPowerPerPoint.
        HEALTH_SCALE = b.defineInRange("maxHealthPerPoint", 1.0, 0.0, 1000.0);

        // Boolean, on by default.
        LIFT_HEALTH_CAP = b.comment("On (default): lifts Minecraft's 1,024 limit on Max Health, so Ascension keeps growing past it.",
                        "Off: the vanilla limit stays (around Mastery 450 extra health would stop counting).")
                .define("liftHealthCap", true);

        // Boolean, off by default.
        SPAWNER_MOBS_COUNT = b.comment("Off (default): mobs from spawners (vanilla, trial and modded spawners such as Apotheosis) don't count",
                        "as foes or bosses, and their hits don't train Max Health, so spawner farms can't skip the grind. Kills",
                        "by machines (mob grinders using a fake player) never count. On: spawner mobs count like any other.")
                .define("spawnerMobsCount", false);

        // Boolean, on by default.
        CHARM_PERCENT = b.comment("On: an Awakened charm's number becomes a percent that multiplies the whole stat, and worn charms add up.",
                        "Vital Core '+6 Max Health' multiplies your max health by 1.06; Swift Cells '+20 Max Stamina' multiplies",
                        "Max Stamina (base, skill points, class, Ascension) by 1.2; Power Prism '+15% Ability Power' makes",
                        "abilities do 15% more. Tooltips show the percent. Off: Awakened's own flat charm bonuses.")
                .define("charmPercent", true);

        // Boolean, off by default.
        DEBUG_READOUT = b.comment("Show an action-bar line whenever progress is added (Trials, foes, training).")
                .define("debugReadout", false);

        // Defined last, after every entry a revision can reset. A file that lacks this key gets
        // the default 0, so a brand-new file runs every revision once; those resets leave values
        // already at their defaults unchanged.
        CONFIG_VERSION = b.comment("Leave this alone. When the mod's balance changes, an older file is brought up to date once: the changed",
                        "settings are set to their new defaults and this number goes up. Your other settings are kept.")
                .defineInRange("configVersion", 0, 0, 1_000_000);

        // Every define must come before this call; an entry defined afterwards would not belong to
        // SPEC.
        SPEC = b.build();
    }

    /**
     * Depends only on the bossesPerRaise setting and doubles it: the default 1 yields 2, and 3
     * yields 6.
     */
    public static int bossesNeeded(int levelFrom) { return BOSSES_PER_RAISE.get() * 2; }

    /** The spawner's mob list, as ids. */
    public static List<String> spawnerMobs() {
        // Splits on commas, trims and drops blank pieces while keeping order and duplicates: " a,
        // ,b,a" gives [a, b, a].
        return Arrays.stream(SPAWNER_MOBS.get().split(","))
                .map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }

    /** The ids in a comma-separated config value. */
    public static Set<String> idList(ModConfigSpec.ConfigValue<String> value) {
        // Same splitting as spawnerMobs but collected into a Set, so duplicates collapse and the
        // iteration order is not kept.
        return Arrays.stream(value.get().split(","))
                .map(String::trim).filter(s -> !s.isEmpty())
                .collect(Collectors.toSet());
    }

    /**
     * Shortcut over idList for the extraBosses entry.
     */
    public static Set<String> extraBosses() { return idList(EXTRA_BOSSES); }

    private Config() {}

    /**
     * Maps one revision number to the entries whose defaults changed in it. The branches are
     * exact-match checks, so their order does not matter.
     */
    private static List<ModConfigSpec.ConfigValue<?>> changedIn(int version) {
        // Revision 1 touches the two curves, the boss growth caps and scale, the reduction rate,
        // the bonus drops and two roll counts.
        if (version == 1) return List.of(TRIALS_CURVE, FOES_CURVE, BOSS_MASTERY_CAP, BOSS_SCALE_PER_MASTERY,
                BOSS_KILL_BONUS_CAP, BOSS_MAX_MULTIPLIER, ENEMY_MASTERY_CAP, BOSS_REDUCTION_PER_MASTERY,
                AWAKENED_BONUS_DROPS, TRIAL_VALUABLE_ROLLS, TRIAL_CHEST_ROLLS);
        if (version == 2) return List.of(TIER_LADDER, TIER_LADDER_WEIGHTS, TIER_TOP_WEIGHTS);
        // Every entry listed for 19 is also listed for 18, so a file stamped 17 or lower resets
        // them twice to the same default.
        if (version == 19) return List.of(REGEN_BLEED_DRAIN, ADAMANTIUM_TOOL_USES, ADAMANTIUM_MULTIPLIER);
        if (version == 18) return List.of(ADAMANTIUM_CHARGES, ADAMANTIUM_CHARGES_PER_PIECE, ADAMANTIUM_TOOL_USES,
                ADAMANTIUM_MULTIPLIER, ADAMANTIUM_DURABILITY, ADAMANTIUM_GEAR, HOE_FIELD, HOE_HARVEST_MULTIPLIER, HOE_GROW_TICKS,
                REGEN_BOND_PERKS, REGEN_BLEED_DRAIN, REGEN_BLEED_STAMINA, REGEN_BOND_SPEED, REGEN_BLEED_HEAL,
                REGEN_SKELETON_CHARGES, REGEN_SKELETON_RECHARGE, REGEN_COOLDOWN_CUT);
        // Revisions 12 and 14 both reset the pool materials.
        if (version == 14) return List.of(TRIAL_POOL_MATERIALS);
        if (version == 13) return List.of(BOSS_MATERIAL_DROPS);
        if (version == 12) return List.of(TRIAL_POOL_MODE, TRIAL_POOL_MATERIALS, TRIAL_ECHO_CHANCE);
        if (version == 11) return List.of(BOSS_HIT_PERCENT, BOSS_HIT_PERCENT_MAX, BOSS_MINION_HIT_SHARE);
        if (version == 10) return List.of(MAX_HUNGER);
        if (version == 9) return List.of(DEATH_KEEPS);
        if (version == 8) return List.of(BURDENS);
        if (version == 7) return List.of(HEALTH_TRAIN_SHARE);
        if (version == 6) return List.of(TRIAL_SLOTS, TRIAL_POOL_SOURCES, TRIAL_POOL_MATERIAL_TAGS);
        if (version == 5) return List.of(UNLIMITED_REROLLS, TRIAL_REROLLS, REROLLS_PER_TRIAL);
        if (version == 4) return List.of(TRIAL_MASTERY_SHARE);
        if (version == 3) return List.of(LEVEL_IS_MASTERY, POINTS_PER_LEVEL, TRIAL_POOL, TRIAL_POOL_SIZE, TRIAL_POOL_RARITY,
                TRIAL_POOL_COUNTS);
        // Revisions 15, 16 and 17, and any number outside 1 to 19, reset nothing.
        return List.of();
    }

    /**
     * The entries carry different value types, so the handle is cast to ConfigValue<Object> to
     * pass its own default back into set; each default already has that entry's type.
     */
    private static void reset(ModConfigSpec.ConfigValue<?> entry) {
        ((ModConfigSpec.ConfigValue<Object>) entry).set(entry.getDefault());
    }

    /**
     * Both load events go to the same routine, so a file edited while the game runs is also
     * upgraded.
     */
    public static void onLoading(ModConfigEvent.Loading event) { onLoad(event); }

    /**
     * Reloading an already current file returns early inside onLoad.
     */
    public static void onReloading(ModConfigEvent.Reloading event) { onLoad(event); }

    /** Bring an older config file up to date, one revision at a time. */
    static void onLoad(ModConfigEvent event) {
        try {
            // Any config whose spec is not this exact instance is ignored.
            if (event.getConfig().getSpec() != SPEC) return;
            // The stamp stored in the file, 0 for a file that lacks the key.
            int from = CONFIG_VERSION.get();
            // A stamp at or above CURRENT_CONFIG stops here, so a file stamped higher is left as
            // is and never rolled back.
            if (from >= CURRENT_CONFIG) return;
            // Runs revisions from + 1 through CURRENT_CONFIG in order. For example, a file stamped
            // 9 resets MAX_HUNGER for 10, the three boss-hit shares for 11, and so on through 19,
            // with 15 to 17 resetting nothing.
            for (int version = from + 1; version <= CURRENT_CONFIG; version++) changedIn(version).forEach(Config::reset);
            // The stamp is raised only after every reset has run, so a throw partway through
            // leaves the old stamp and the next load tries again.
            CONFIG_VERSION.set(CURRENT_CONFIG);
            // The only explicit save in this routine, made after the stamp is set.
            CONFIG_VERSION.save();
            // Logs the old and new stamps, e.g. "9 -> 19".
            LoggerFactory.getLogger("quavilor")
                    .info("Awakening Ascension: brought the config up to date (version {} -> {}).", from, CURRENT_CONFIG);
        } catch (Throwable broken) {
            // Catches any Throwable, so a failed upgrade is logged and loading continues with
            // whatever values are in place.
            LoggerFactory.getLogger("quavilor").warn("Awakening Ascension: couldn't update the config", broken);
        }
    }
}
