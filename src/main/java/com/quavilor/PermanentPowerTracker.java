package com.quavilor;

import com.awakenedmod.awakened.core.PowerService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Turns the permanent kill progress into stat points, capped by Awakened's Mastery Level.
 */
public final class PermanentPowerTracker {
    private PermanentPowerTracker() {
    }

    /** The player's kill-progress ledger ({@link KillProgress#EMPTY} if never touched). */
    public static KillProgress progress(ServerPlayer player) {
        KillProgress kp = player.getData(AscensionAttachments.KILL_PROGRESS);
        // The null check keeps callers from having to handle a missing ledger.
        return kp == null ? KillProgress.EMPTY : kp;
    }

    /** Records one kill as a boss or mob kill on the player's ledger. */
    public static void recordKill(ServerPlayer player, LivingEntity entity, boolean boss) {
        // The record is immutable, so the new copy must be stored back or the kill is lost.
        player.setData(AscensionAttachments.KILL_PROGRESS, progress(player).withLifetimeKill(boss));
    }

    /**
     * The uncapped points a ledger earns: one per 100 mob kills (rounded down) plus one per boss kill.
     */
    public static long rawPoints(KillProgress kp) {
        // Mob kills below 100 add nothing. For example, 250 mob kills and 3 boss kills give 2 + 3
        // = 5.
        return kp.lifetimeMobs() / 100 + kp.lifetimeBosses();
    }

    /** The mastery-capped points at a given level, using the configured unlock level. */
    public static long points(KillProgress kp, int masteryLevel) {
        return points(kp, masteryLevel, Config.UNLOCK_MASTERY.get());
    }

    /** The player's stat allocation ({@code Allocation.UNSET} = not set). */
    public static Allocation allocation(ServerPlayer player) {
        Allocation a = player.getData(AscensionAttachments.ALLOCATION);
        return a == null ? Allocation.EMPTY : a;
    }

    /** The test override values (synced, never persisted). */
    public static Allocation testOverride(Player player) {
        Allocation a = player.getData(AscensionAttachments.TEST_OVERRIDE);
        return a == null ? Allocation.EMPTY : a;
    }

    /**
     * The earned points, or, when an override is set, the override limited by the mastery cap.
     */
    public static long earned(long earnedPoints, long override, int masteryLevel, int unlockLevel) {
        // A negative override means unset. A set override replaces the kill points but is still
        // capped, so override 50 at level 10 gives 10.
        return override < 0 ? earnedPoints : Math.min(override, gateCap(masteryLevel, unlockLevel));
    }

    /** The points available for one stat on one player. */
    public static long available(ServerPlayer player, StatOverrides.Kind kind) {
        // The level is read once and used for both the kill-point cap and the override cap.
        int level = PowerService.data(player).masteryLevel();
        return earned(points(progress(player), level), testOverride(player).get(kind.stat()),
                level, Config.UNLOCK_MASTERY.get());
    }

    /** The available points, limited by the stored allocation when one is set. */
    public static long effective(long earned, long stored) {
        // A stored allocation can only lower points, never raise them. With 8 earned, stored 5
        // gives 5 and stored 12 gives 8.
        return stored < 0 ? earned : Math.min(earned, stored);
    }

    /**
     * The mastery cap: at most one point per Mastery Level; at or above {@code unlockLevel} the cap vanishes.
     */
    public static long gateCap(int masteryLevel, int unlockLevel) {
        // A negative level caps at 0.
        return masteryLevel >= unlockLevel ? Long.MAX_VALUE : Math.max(0, masteryLevel);
    }

    /** The effective points for one stat on one player. */
    public static long statPoints(ServerPlayer player, StatOverrides.Kind kind) {
        // Order: kill points, then the test override, then the stored allocation.
        return effective(available(player, kind), allocation(player).get(kind.stat()));
    }

    /**
     * The raw points capped at the Mastery Level, uncapped at or above {@code unlockLevel}.
     */
    static long points(KillProgress kp, int masteryLevel, int unlockLevel) {
        long raw = rawPoints(kp);
        if (masteryLevel >= unlockLevel) {
            return raw;
        }
        // For example, raw 30 at level 12 gives 12; at or above unlockLevel it gives the full 30.
        return Math.min(raw, Math.max(0, masteryLevel));
    }
}
