/*
 * Hands a "full-loot kill" mark from a mob's death event to that same mob's drops event through
 * two static fields. onDeath, at LOWEST priority, marks the victim when a server player kills it
 * with charged hunting gear. onDrops, at HIGHEST, turns the mark into lastFull only for that
 * entity; AdamantiumGear.onMobDrops then reads it at LOW priority through wasFull. Only one mark
 * is held at a time: a second qualifying death before the first drops overwrites it, and every
 * server tick clears both fields.
 */
package com.quavilor.adamantium;

import com.quavilor.BossRules;

import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Tracks kills made with charged hunting gear, so the drop handler can tell
 * a full-loot kill from any other.
 */
@EventBusSubscriber(modid = "quavilor")
public final class FullLoot {
    private static LivingEntity active; // marked on death, consumed when its drops fire
    /**
     * Set only by onDrops and matched by identity in wasFull, never by equality.
     */
    private static LivingEntity lastFull;

    private FullLoot() {
    }

    public static boolean active() {
        return active != null;
    }

    static boolean wasFull(LivingEntity entity) {
        return entity != null && entity == lastFull;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        try {
            LivingEntity entity = event.getEntity();
            if (event.isCanceled() || !Adamantium.chargesOn() || entity instanceof Player) {
                return;
            }
            // A null level throws here, and the catch then leaves no mark.
            Objects.requireNonNull(entity.level());
            if (BossRules.scaled(entity)) {
                return;
            }
            if (!(event.getSource().getEntity() instanceof ServerPlayer player)) {
                return;
            }
            ItemStack tool = player.getMainHandItem();
            if (Adamantium.charges(tool) <= 0 || !AdamantiumGear.isGear(tool)
                    || !AdamantiumGear.isHunter(tool)) {
                return;
            }
            active = entity;
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDrops(LivingDropsEvent event) {
        if (active != null) {
            // The mark is consumed whether or not it matches, so a stale mark cannot carry over to
            // some other entity's drops.
            lastFull = active == event.getEntity() ? active : null;
            active = null;
        } else {
            lastFull = null;
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // markers never outlive the tick they were set in
        active = null;
        lastFull = null;
    }
}
