package com.quavilor.adamantium;

import com.quavilor.Config;

import java.util.function.DoubleSupplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Adamantium charges stored in an item stack's custom data: a charge count and a use counter.
 * Every {@code usesPerCharge} uses spend one charge; a zero value clears its tag.
 */
public final class Adamantium {

    public static final String CHARGES_KEY = "quavilor_charges";
    public static final String USES_KEY = "quavilor_uses";
    public static final int BASE_COATING = 5;

    private Adamantium() {}

    /** Damage multiplier while a piece holds charges (at least 1); 1 without charges. */
    public static int multiplier(int charges, int configured) {
        // A configured value of zero or less still yields 1.
        return charges > 0 ? Math.max(1, configured) : 1;
    }

    /** Live config read — a Throwable degrades to the default. */
    public static int multiplier(int charges) {
        int configured;
        try {
            configured = Config.ADAMANTIUM_MULTIPLIER.get();
        } catch (Throwable ignored) {
            configured = 4;
        }
        return multiplier(charges, configured);
    }

    /** {@code [charges, uses]} after one use — every {@code usesPerCharge} uses spend one charge. */
    public static int[] afterUse(int charges, int uses, int usesPerCharge) {
        // A piece without charges also has its use counter reset.
        if (charges <= 0) return new int[] { 0, 0 };
        int next = Math.max(0, uses) + 1;
        // A uses-per-charge of zero or less acts as 1. Example: at 3, uses go 1, 2, then the third
        // use spends a charge and resets uses to 0.
        return next >= Math.max(1, usesPerCharge)
                ? new int[] { charges - 1, 0 }
                : new int[] { charges, next };
    }

    /** Share for {@code charges} from a comma-separated table, clamped to 0–1; counts past the
     *  table's end use its last entry, and bad input gives 0. */
    public static double durabilityShare(int charges, String table) {
        if (charges <= 0 || table == null) return 0;
        String[] shares = table.split(",");
        // Example: table "0.2,0.4,0.6" with 5 charges uses index 2 and gives 0.6.
        int index = Math.min(charges, shares.length) - 1;
        if (index < 0) return 0;
        try {
            return Math.max(0, Math.min(1, Double.parseDouble(shares[index].trim())));
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /** Whole damage points that still land when {@code share} of them is absorbed. Up to 64
     *  points each is drawn separately; above that, the expectation is floored and the fraction
     *  decided by one draw. */
    public static int keptDamage(int damage, double share, DoubleSupplier random) {
        if (damage <= 0 || share <= 0) return damage;   // no share: the hit passes whole
        if (share >= 1) return 0;                       // a full share absorbs everything
        if (damage > 64) {
            // Example: 101 damage at share 0.3 expects 70.7, so 70 land plus 1 more with chance
            // 0.7.
            double expected = damage * (1 - share);
            int whole = (int) Math.floor(expected);
            return whole + (random.getAsDouble() < expected - whole ? 1 : 0);
        }
        int kept = 0;
        for (int point = 0; point < damage; point++) {
            // Each point lands with probability 1 - share when the supplier draws from [0, 1).
            if (random.getAsDouble() >= share) kept++;
        }
        return kept;
    }

    /** Charges master switch; a Throwable (no live config) degrades to off. */
    public static boolean chargesOn() {
        try {
            return Config.ADAMANTIUM_CHARGES.get();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Charges per piece. */
    public static int perPiece() {
        try {
            return Config.ADAMANTIUM_CHARGES_PER_PIECE.get();
        } catch (Throwable ignored) {
            return 3;
        }
    }

    /** Uses per charge consumed. */
    public static int usesPerCharge() {
        try {
            return Config.ADAMANTIUM_TOOL_USES.get();
        } catch (Throwable ignored) {
            return 1;
        }
    }

    /** Durability share for {@code charges} from the configured table. */
    public static double durabilityShare(int charges) {
        try {
            return durabilityShare(charges, Config.ADAMANTIUM_DURABILITY.get());
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static int read(ItemStack stack, String key) {
        try {
            CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
            // A missing key reads as 0, and a stored negative is reported as 0.
            return data == null ? 0 : Math.max(0, data.copyTag().getInt(key));
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /** Zero or less clears the key. */
    static void write(ItemStack stack, String key, int value) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // The tag is edited as a copy and only reaches the stack through the set call below.
        CompoundTag tag = data == null ? new CompoundTag() : data.copyTag();
        // Zero values are removed rather than stored, so an unused piece carries no key.
        if (value <= 0) tag.remove(key);
        else tag.putInt(key, value);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static int charges(ItemStack stack) { return read(stack, CHARGES_KEY); }

    public static int uses(ItemStack stack) { return read(stack, USES_KEY); }

    /** A single-item copy of {@code stack} holding {@code charges} charges and no uses. */
    public static ItemStack withCharges(ItemStack stack, int charges) {
        // The copy is single-item and leaves the source stack untouched.
        ItemStack stamped = stack.copyWithCount(1);
        write(stamped, CHARGES_KEY, charges);
        write(stamped, USES_KEY, 0);
        return stamped;
    }

    /** Records one use on {@code stack}, spending a charge when due. */
    public static void use(ItemStack stack) {
        // Charges and uses are written as two separate component updates.
        int[] next = afterUse(charges(stack), uses(stack), usesPerCharge());
        write(stack, CHARGES_KEY, next[0]);
        write(stack, USES_KEY, next[1]);
    }
}
