package com.quavilor;

import com.awakenedmod.awakened.core.PowerService;
import com.awakenedmod.awakened.core.data.PowerData;
import com.quavilor.trial.AscensionTrials;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Spent stamina as Ability Power.
 *
 * <p>Drops in stamina are accumulated as they happen and settled once a second.
 */
public final class StaminaTraining {

    /** Which player owns each power data, so its setter knows its player. */
    private static final Map<PowerData, WeakReference<ServerPlayer>> OWNERS = new WeakHashMap<>();
    /** Spend accumulated since the last settlement. */
    private static final Map<ServerPlayer, double[]> PENDING = new WeakHashMap<>();

    private StaminaTraining() {}

    /** Training for spending {@code spent} stamina: one {@code bar} per {@code perPoint} spent. */
    public static double training(double spent, double perPoint, double bar) {
        // One bar per perPoint spent. Spent 50, perPoint 100 and bar 10 give 5. A perPoint of zero
        // or less earns nothing.
        return perPoint > 0 ? spent * bar / perPoint : 0;
    }

    /** Remembers which player owns this power data. Cheap to repeat. */
    public static void track(ServerPlayer player) {
        PowerData data = PowerService.data(player);
        // WeakHashMap is not thread-safe, so every access holds the map's lock. Weak keys let
        // entries go once the power data is no longer referenced; the player is held weakly too,
        // since it holds its power data.
        synchronized (OWNERS) {
            OWNERS.put(data, new WeakReference<>(player));
        }
    }

    /** Called when stamina is set; a drop (without infinite stamina) counts as stamina spent. */
    public static void onSet(PowerData data, float before, float after) {
        // Rises, no change and NaN all fail the check, so only a real drop counts.
        if (!(after < before) || data.infiniteStamina()) return;
        ServerPlayer player;
        synchronized (OWNERS) {
            WeakReference<ServerPlayer> owner = OWNERS.get(data);
            player = owner == null ? null : owner.get();
        }
        // Drops before the player is tracked are ignored.
        if (player == null) return;
        synchronized (PENDING) {
            PENDING.computeIfAbsent(player, p -> new double[1])[0] += before - after;
        }
        // The same drop feeds Burdens.
        Burdens.spent(player, before, after);
    }

    /** Settles one second's worth of spending. */
    public static void second(ServerPlayer player) {
        double spent;
        // Read and reset under one lock, so drops arriving meanwhile are neither lost nor counted
        // twice.
        synchronized (PENDING) {
            double[] pending = PENDING.get(player);
            spent = pending == null ? 0 : pending[0];
            if (pending != null) pending[0] = 0;
        }
        if (spent <= 0) return;

        AscensionTrials.staminaSpent(player, spent);
        Progression.Needs needs = Progression.needs(Progression.masteryLevel(player));
        double earned = training(spent, Config.STAMINA_PER_ABILITY_POWER.get(), needs.bar());
        ProgressionEvents.afterProgress(player,
            Progression.recordTraining(player, BonusStat.ABILITY_POWER, earned), "Stamina used", earned);
    }
}
