/*
 * Grants permanent bonuses earned from kills by reacting to NeoForge player and death events. A
 * player's kill of a mob is recorded on their ledger through PermanentPowerTracker, and the Max
 * Health modifier is rebuilt right away. Login and respawn also rebuild the modifier. A
 * once-per-second tick check snapshots each stat's points in LAST_APPLIED and, on a change,
 * rebuilds health and syncs Awakened's data. Logout drops that snapshot. The map and the
 * failedOnce flag are the shared state, and every handler except logout runs through safely.
 */
package com.quavilor;

import com.awakenedmod.awakened.core.PowerService;
import com.awakenedmod.awakened.core.skill.Stat;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies permanent, kill-earned bonuses: records mob and boss kills, keeps the Max Health
 * modifier up to date and re-syncs Awakened's data when a stat value changes. Every event entry
 * is guarded by {@link #safely}: an error is logged once and skipped, never thrown into the game.
 */
public final class AbilityBonusHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(QuaviLorMod.MODID);
    /**
     * Set on the first caught error and never reset, so only that first error is logged and later
     * ones are skipped silently.
     */
    private static boolean failedOnce = false;

    private static final ResourceLocation MAX_HEALTH_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath(QuaviLorMod.MODID, "kill_progress_max_health");

    /**
     * Same path under another namespace; applyMaxHealth removes it on every call.
     */
    private static final ResourceLocation LEGACY_MERCYSTRIKE_MAX_HEALTH_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("mercystrike", "kill_progress_max_health");

    private AbilityBonusHandler() {
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            safely(() -> applyMaxHealth(player));
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            safely(() -> applyMaxHealth(player));
        }
    }

    /**
     * Per player UUID, the last seen points for each Kind in enum order. A missing entry means
     * there is no baseline yet, so the next check only records one.
     */
    private static final Map<UUID, long[]> LAST_APPLIED =
            new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Without this the map would keep entries for departed players. After the next login, the
        // first tick check just stores a fresh baseline, and onLogin has already applied health.
        LAST_APPLIED.remove(event.getEntity().getUUID());
    }

    /** Every 20 ticks, compare each stat's current points with the last seen values and, only when
     *  something changed, re-apply Max Health and sync Awakened's data to the player. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Points are read only when the player's tick count is a multiple of 20, so each player is
        // checked about once per second.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 20 != 0) {
            return;
        }
        safely(() -> {
            StatOverrides.Kind[] kinds = StatOverrides.Kind.values();
            long[] current = new long[kinds.length];
            for (int i = 0; i < kinds.length; i++) {
                current[i] = PermanentPowerTracker.statPoints(player, kinds[i]);
            }
            // put returns the previous snapshot, or null on a first check, which only stores a
            // baseline. For example, previous [2,0,0,0] and current [3,0,0,0] differ, so health is
            // reapplied and data synced.
            long[] previous = LAST_APPLIED.put(player.getUUID(), current);
            if (previous != null && !Arrays.equals(previous, current)) {
                applyMaxHealth(player);
                PowerService.sync(player);
            }
        });
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        safely(() -> handleDeath(event));
    }

    private static void handleDeath(LivingDeathEvent event) {
        LivingEntity killed = event.getEntity();

        // Only mobs killed with a player credited count; bosses are recognised by the Bosses tag.
        if (!(killed instanceof Mob)
                || !(killed.getKillCredit() instanceof ServerPlayer player)) {
            return;
        }
        // This flag decides whether the ledger counts the kill as a boss kill or a mob kill.
        boolean boss = killed.getType().is(Tags.EntityTypes.BOSSES);

        PermanentPowerTracker.recordKill(player, killed, boss);
        // Applied here so health rises at once rather than on the next 20-tick check; that check
        // will still see the change and sync.
        applyMaxHealth(player);

        if (Config.DEBUG_READOUT.get()) {
            KillProgress progress = PermanentPowerTracker.progress(player);
            int level = PowerService.data(player).masteryLevel();
            // The mastery-capped total, before any test override or allocation. For example, 250
            // mob kills and 1 boss kill give 2 + 1 = 3 raw points, cut to the mastery level when
            // it is below the unlock level.
            long p = PermanentPowerTracker.points(progress, level);
            player.displayClientMessage(Component.literal(String.format(Locale.ROOT,
                    "Kill Progress: %s kill (mobs %,d, bosses %,d) -> %d points each: AP +%.0f%%, Stamina +%.0f, Regen +%.0f, Max Health +%.0f",
                    boss ? "BOSS" : "mob",
                    progress.lifetimeMobs(), progress.lifetimeBosses(),
                    p,
                    p * Stat.ABILITY_POWER.perPoint() * 100.0F,
                    p * Stat.MAX_STAMINA.perPoint(),
                    p * Stat.STAMINA_REGEN.perPoint(),
                    p * Stat.MAX_HEALTH.perPoint())), true);
        }
    }

    /** Recompute the permanent Max Health modifier from current stat points. Safe to call any time. */
    public static void applyMaxHealth(ServerPlayer player) {
        AttributeInstance health = player.getAttribute(Attributes.MAX_HEALTH);
        if (health == null) {
            return;
        }
        // Clear a legacy MercyStrike modifier so it doesn't stack with this one.
        health.removeModifier(LEGACY_MERCYSTRIKE_MAX_HEALTH_MODIFIER_ID);

        // Includes the mastery cap, any test override and the stored allocation for the health
        // stat.
        long sp = PermanentPowerTracker.statPoints(player, StatOverrides.Kind.HEALTH);
        if (sp > 0) {
            // The fixed id makes repeated calls replace the modifier instead of stacking it;
            // ADD_VALUE adds sp times the per-point value.
            health.addOrReplacePermanentModifier(new AttributeModifier(MAX_HEALTH_MODIFIER_ID,
                    sp * Stat.MAX_HEALTH.perPoint(), AttributeModifier.Operation.ADD_VALUE));
        } else {
            // With zero or fewer points, the modifier is dropped instead of being added with a
            // zero or negative amount.
            health.removeModifier(MAX_HEALTH_MODIFIER_ID);
        }
    }

    private static void safely(Action action) {
        try {
            action.run();
        } catch (Throwable t) {
            if (!failedOnce) {
                failedOnce = true;
                LOGGER.error("Mercy/Soul Strike kill-progress tracking hit an error and will keep "
                        + "skipping on errors (is Awakened 1.16.1+ installed?). First error:", t);
            }
        }
    }

    @FunctionalInterface
    private interface Action {
        void run();
    }
}
