package com.quavilor;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public final class BurdenEvents {
    private BurdenEvents() {
    }

    // Every handler swallows its own errors so a failure here cannot break damage
    // or heal processing. LOWEST, so this runs after the other listeners.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onIncoming(LivingIncomingDamageEvent event) {
        try {
            // Only real server players are affected, and only while burdens are enabled.
            if (!(event.getEntity() instanceof ServerPlayer player) || !Burdens.enabled()) return;
            // Ravenous: starvation takes at least a tenth of the real max health.
            // A floor, so larger damage is left as it is.
            if (event.getSource().is(DamageTypes.STARVE) && Burdens.carries(player, BonusStat.MAX_STAMINA)) {
                event.setAmount((float) Math.max(event.getAmount(), StatTraining.realMaxHealth(player) * Burdens.STARVE_SHARE));
            }
            // Without Raw Flesh only multipliers above 1 are applied. Lower values leave damage as
            // it is.
            if (!Burdens.carries(player, BonusStat.MAX_HEALTH)) {
                double multiplier = Burdens.incomingMultiplier(player);
                if (multiplier > 1.0) event.setAmount((float) (event.getAmount() * multiplier));
                return;
            }
            // Raw Flesh: armor, enchantments, effects, absorption and innate
            // resistance reduce nothing.
            for (DamageContainer.Reduction reduction : new DamageContainer.Reduction[] {
                    DamageContainer.Reduction.ARMOR,
                    DamageContainer.Reduction.ENCHANTMENTS,
                    DamageContainer.Reduction.MOB_EFFECTS,
                    DamageContainer.Reduction.ABSORPTION,
                    DamageContainer.Reduction.INNATE_RESISTANCE
            }) {
                // Each listed reduction is replaced by one that reduces nothing.
                event.addReductionModifier(reduction, (container, amount) -> 0.0f);
            }
            // Never below the original damage before the multiplier applies.
            event.setAmount((float) (Math.max(event.getAmount(), event.getOriginalAmount()) * Burdens.incomingMultiplier(player)));
        } catch (Throwable ignored) {
        }
    }

    // Only Raw Flesh marks the player as wounded when damage lands.
    @SubscribeEvent
    public static void onHurt(LivingDamageEvent.Post event) {
        try {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            // Only damage that actually landed after reductions counts as a wound.
            if (event.getNewDamage() > 0.0f && Burdens.carries(player, BonusStat.MAX_HEALTH)) {
                Burdens.wounded(player);
            }
        } catch (Throwable ignored) {
        }
    }

    // Cancels all healing while locked, with an action-bar reminder once a second.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onHeal(LivingHealEvent event) {
        try {
            // HIGHEST, so the heal is cancelled before later listeners act on it.
            if (!(event.getEntity() instanceof ServerPlayer player) || !Burdens.healLocked(player)) return;
            event.setCanceled(true);
            // The reminder only shows when a heal attempt falls on a tick that is a multiple of
            // 20.
            if (player.tickCount % 20 == 0) {
                player.displayClientMessage(Component.literal(Burdens.starving(player)
                        ? "Ravenous: starving, nothing heals you until you eat."
                        : "Raw Flesh: nothing heals you until 5 s pass unhit.")
                        .withStyle(ChatFormatting.DARK_RED), true);
            }
        } catch (Throwable ignored) {
        }
    }
}
