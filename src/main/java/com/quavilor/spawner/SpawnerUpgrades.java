package com.quavilor.spawner;

/**
 * Pure conversions for a Cordon Spawner's upgrades: mob tiers, Nether Stars and Dragon's Breath,
 * and the ints they are packed into. Kept free of Minecraft and NBT code so the arithmetic stands
 * on its own.
 *
 * Mob block tiers add their {@link #TIER_VALUES} in mobs per wave each, and Nether Stars cut the
 * interval between waves.
 */
public final class SpawnerUpgrades {
    private SpawnerUpgrades() {}

    /** The six mob block tiers—each level adds its value to the per-wave mob count. */
    public static final String[] TIER_NAMES = {"Copper", "Iron", "Gold", "Emerald", "Diamond", "Netherite"};
    /**
     * Indexed alongside TIER_NAMES. Five levels of every tier add 5 × 12 = 60 mobs.
     */
    public static final int[] TIER_VALUES = {1, 1, 2, 2, 3, 3};

    /** Most levels per upgrade kind. */
    public static final int MAX_EACH = 5;

    /** Kind indices after the six tier blocks: the Nether Star and Dragon's Breath. */
    public static final int STAR = 6;
    /**
     * These indices follow the six tiers. KIND_NAMES and packUsed rely on the order 0..7.
     */
    public static final int BREATH = 7;
    public static final int KINDS = 8;
    public static final String[] KIND_NAMES = {"Copper Block", "Iron Block", "Gold Block", "Emerald Block",
            "Diamond Block", "Netherite Block", "Nether Star", "Dragon's Breath"};

    /** How many of a kind it holds. Dragon's Breath holds one; every other kind holds up to MAX_EACH. */
    public static int maxOf(int kind) {
        return kind == BREATH ? 1 : MAX_EACH;
    }

    /** How many of a kind are actually applied, given the storage the player keeps. */
    public static int applied(int[] tiers, int stars, boolean breath, int kind) {
        // A tier missing from a short array reads 0, and counts are clamped to 0..MAX_EACH. Any
        // kind outside 0..7 gives 0.
        if (kind >= 0 && kind < TIER_NAMES.length) return kind < tiers.length ? clamp(tiers[kind], 0, MAX_EACH) : 0;
        if (kind == STAR) return clamp(stars, 0, MAX_EACH);
        if (kind == BREATH) return breath ? 1 : 0;
        return 0;
    }

    /** Mobs per wave: one, plus each tier's levels times its value. */
    public static int quantity(int[] tiers) {
        int q = 1;
        // Example: tiers {5,0,2,0,0,1} give 1 + 5 + 4 + 3 = 13.
        for (int i = 0; i < TIER_VALUES.length && i < tiers.length; i++) q += clamp(tiers[i], 0, MAX_EACH) * TIER_VALUES[i];
        return q;
    }

    /** A short description of what one level of a kind does. */
    public static String effect(int kind) {
        if (kind >= 0 && kind < TIER_NAMES.length) {
            return "+" + TIER_VALUES[kind] + (TIER_VALUES[kind] == 1 ? " mob" : " mobs") + " per wave each";
        }
        // Every non-tier kind other than STAR gets the Breath text, including out-of-range
        // indices.
        return kind == STAR ? "Faster waves: 20 s down to 3.3 s" : "Spawns anywhere, any time";
    }

    /** Ticks between waves with no Nether Stars. */
    public static final int BASE_INTERVAL_TICKS = 400;

    /**
     * Mobs per wave: one, plus each tier's levels times its value.
     * Max = 1 + 5 × (1+1+2+2+3+3) = 61.
     */
    public static int maxQuantity(int[] tiers) {
        int q = 1;
        // Same arithmetic as quantity, with the clamp written inline.
        for (int i = 0; i < TIER_VALUES.length && i < tiers.length; i++) q += Math.max(0, Math.min(MAX_EACH, tiers[i])) * TIER_VALUES[i];
        return q;
    }

    /**
     * Ticks between waves: the base interval divided by one plus the Nether Stars. Clamped to at
     * least one second.
     */
    public static int intervalTicks(int stars) {
        // Negative stars count as zero. With 0 stars: 400 ticks. With 5 stars: round(400/6) = 67
        // ticks (3.3 s). The 20-tick floor first applies at 20 stars, where 400/21 rounds to 19.
        return Math.max(20, Math.round(BASE_INTERVAL_TICKS / (1.0F + Math.max(0, stars))));
    }

    /** Upgrade count across mob tiers, Nether Stars, and Dragon's Breath. */
    public static int upgradeCount(int[] tiers, int stars, boolean breath) {
        // Dragon's Breath counts as one upgrade.
        int n = clamp(stars, 0, MAX_EACH) + (breath ? 1 : 0);
        for (int i = 0; i < TIER_VALUES.length && i < tiers.length; i++) n += clamp(tiers[i], 0, MAX_EACH);
        return n;
    }

    /** One plus the strength per upgrade times the upgrade count; negative inputs count as zero. */
    public static double strength(int upgrades, double strengthPerUpgrade) {
        // Example: 3 upgrades at 0.5 per upgrade gives 2.5.
        return 1.0 + Math.max(0.0, strengthPerUpgrade) * Math.max(0, upgrades);
    }

    public static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    // --- Packing into single ints ---------------------------------------------------------

    /** Packs the six tier counts (3 bits each, clamped to 7) and the Nether Stars into one int. */
    public static int packUpgrades(int[] tiers, int stars) {
        int packed = 0;
        // Tier i occupies bits 3i..3i+2 (bits 0–17 in total), and stars use bits 18–20. Values are
        // clamped to 7, not MAX_EACH. The tiers array needs at least six entries.
        for (int i = 0; i < TIER_NAMES.length; i++) packed |= (clamp(tiers[i], 0, 7) & 7) << (i * 3);
        return packed | ((clamp(stars, 0, 7) & 7) << 18);
    }

    public static int[] unpackTiers(int packed) {
        int[] t = new int[TIER_NAMES.length];
        // Always returns six entries, the reverse of packUpgrades.
        for (int i = 0; i < TIER_NAMES.length; i++) t[i] = (packed >> (i * 3)) & 7;
        return t;
    }

    public static int unpackStars(int packed) {
        return (packed >> 18) & 7;
    }

    /** Packs the settings (quantity 0..65535, speed 0..255) into one int. */
    public static int packSettings(int quantity, int speed) {
        // Quantity occupies the low 16 bits and speed bits 16–23. Out-of-range values are clamped,
        // not masked.
        return clamp(quantity, 0, 0xFFFF) | (clamp(speed, 0, 0xFF) << 16);
    }

    public static int unpackQuantity(int packed) {
        return packed & 0xFFFF;
    }

    public static int unpackSpeed(int packed) {
        return (packed >> 16) & 0xFF;
    }

    /** Packs how much of each of the {@link #KINDS} is used (3 bits each) into one int. */
    public static int packUsed(int[] used) {
        int packed = 0;
        // Eight kinds at 3 bits each fill bits 0–23. Entries missing from a short array stay 0.
        for (int i = 0; i < KINDS && i < used.length; i++) packed |= (clamp(used[i], 0, 7) & 7) << (i * 3);
        return packed;
    }

    public static int[] unpackUsed(int packed) {
        int[] u = new int[KINDS];
        // Always returns KINDS entries, whatever the length of the array that was packed.
        for (int i = 0; i < KINDS; i++) u[i] = (packed >> (i * 3)) & 7;
        return u;
    }
}
