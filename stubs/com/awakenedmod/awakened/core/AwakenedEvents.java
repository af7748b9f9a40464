// Stand-in for Awakened's game-event listeners: stamina regen, quest triggers, damage ledger, kill credit and bleeding.
package com.awakenedmod.awakened.core;

import com.awakenedmod.awakened.content.regenerator.Bleed;
import com.awakenedmod.awakened.core.quest.QuestBoard;
import com.awakenedmod.awakened.core.quest.QuestSystem;
import com.awakenedmod.awakened.core.quest.QuestTrigger;
import com.awakenedmod.awakened.core.stamina.StaminaSystem;
import com.awakenedmod.awakened.core.team.EntityOwners;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class AwakenedEvents {
    /** Per player: last x, last z, distance not yet reported, last day seen. */
    private static final Map<UUID, double[]> TRAVEL = new ConcurrentHashMap<>();

    private AwakenedEvents() {
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            QuestBoard.ensure(player);
            PowerService.sync(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        TRAVEL.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        StaminaSystem.tick(player);
        if (!PowerService.data(player).hasPower()) return;
        double day = Math.floor(player.level().getDayTime() / 24000.0);
        double[] t = TRAVEL.computeIfAbsent(player.getUUID(), id -> new double[] {player.getX(), player.getZ(), 0, day});
        double dx = player.getX() - t[0];
        double dz = player.getZ() - t[1];
        t[0] = player.getX();
        t[1] = player.getZ();
        t[2] += Math.sqrt(dx * dx + dz * dz);
        if (t[2] >= 1.0) {
            int blocks = (int) t[2];
            t[2] -= blocks;
            QuestSystem.report(player, QuestTrigger.TRAVEL_DISTANCE, blocks);
        }
        if (day > t[3]) {
            t[3] = day;
            if (player.isAlive()) QuestSystem.report(player, QuestTrigger.SURVIVE_NIGHTS, 1);
        }
        if (player.tickCount % 20 == 0) {
            QuestSystem.checkThresholds(player);
            QuestBoard.ensure(player);
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        Bleed.tickAll();
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!event.isCanceled() && event.getPlayer() instanceof ServerPlayer player) {
            QuestSystem.report(player, QuestTrigger.MINE_BLOCKS, 1);
        }
    }

    /** The player behind a hit: the attacker itself or whoever owns the summon. */
    private static UUID playerBehind(Entity attacker) {
        if (attacker instanceof Player p) return p.getUUID();
        return attacker == null ? null : EntityOwners.ownerOf(attacker);
    }

    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        UUID player = playerBehind(event.getSource().getEntity());
        if (player != null && !(event.getEntity() instanceof Player)) {
            DamageLedger.record(event.getEntity(), player, event.getNewDamage());
        }
    }

    /** Awakened's own kill credit: the killer and every player with 30% of the foe's health dealt. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim instanceof Player || victim.level().isClientSide()) return;
        Set<UUID> credited = new LinkedHashSet<>(DamageLedger.creditedPlayers(victim, 0.3F));
        if (event.getSource().getEntity() instanceof ServerPlayer p) {
            credited.add(p.getUUID());
        } else if (victim.getKillCredit() instanceof ServerPlayer p) {
            credited.add(p.getUUID());
        }
        String typeId = String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(victim.getType()));
        boolean boss = victim instanceof AwakenedThreat threat && threat.isBoss();
        for (UUID id : credited) {
            if (!(victim.level().getPlayerByUUID(id) instanceof ServerPlayer player)) continue;
            QuestSystem.report(player, QuestTrigger.DEFEAT_NAMED, typeId, 1);
            if (Foes.countsAsKill(player, victim)) QuestSystem.report(player, QuestTrigger.DEFEAT_ENEMIES, 1);
            if (boss) QuestSystem.report(player, QuestTrigger.DEFEAT_BOSS, 1);
        }
    }
}
