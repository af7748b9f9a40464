package com.quavilor.adamantium;

import com.awakenedmod.awakened.content.adamantium.AdamantiumPlating;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Charges on maxed armour plating (and skeleton bonds) block hits: each
 * charge cancels one hit that would hurt the player, unless the damage
 * bypasses invulnerability.
 */
@EventBusSubscriber(modid = "quavilor")
public final class AdamantiumShield {
    private AdamantiumShield() {
    }

    /** Charges banked on one piece - maxed plating and nothing else. */
    public static int pieceCharges(ItemStack stack) {
        try {
            // Only maxed plating counts. Charges stored on an unmaxed piece read as 0.
            return stack != null && !stack.isEmpty() && AdamantiumPlating.isMaxed(stack)
                    ? Adamantium.charges(stack)
                    : 0;
        } catch (Throwable t) {
            return 0;
        }
    }

    /** total charges banked across the full armour set */
    public static int armourCharges(Player player) {
        int total = 0;
        try {
            // If a piece throws, the sum gathered so far is returned.
            for (ItemStack stack : player.getArmorSlots()) {
                total += pieceCharges(stack);
            }
        } catch (Throwable ignored) {
        }
        return total;
    }

    /** Spend one charge - off the skeletons first, then off the piece with the most charges. */
    private static boolean spend(ServerPlayer player) {
        if (RegeneratorBonds.spendSkeleton(player)) {
            return true;
        }
        ItemStack richest = null;
        int best = 0;
        for (ItemStack stack : player.getArmorSlots()) {
            int charges = pieceCharges(stack);
            // Only a strictly larger count replaces the pick, so on a tie the first slot in
            // getArmorSlots order pays.
            if (charges > best) {
                best = charges;
                richest = stack;
            }
        }
        if (richest == null) {
            return false;
        }
        // best is the count before spending, so this removes exactly one charge.
        Adamantium.write(richest, Adamantium.CHARGES_KEY, best - 1);
        return true;
    }

    /**
     * LOWEST priority sees the damage after other handlers have reduced it. Hits already reduced
     * to zero never cost a charge.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent.Pre event) {
        try {
            if (!(event.getEntity() instanceof ServerPlayer player)
                    || event.getNewDamage() <= 0f
                    || !Adamantium.chargesOn()) {
                return;
            }
            // the regenerators register the hit whether or not the shield blocks it
            RegeneratorBonds.hurt(player);
            // Checked after hurt, so a hit that bypasses invulnerability still reaches the
            // regenerators but costs no charge.
            if (event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                    || !spend(player)) {
                return;
            }
            event.setNewDamage(0f);
            // the remaining count includes the skeleton charges
            int left = armourCharges(player) + RegeneratorBonds.skeletonCharges(player);
            player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.9f, 1.4f);
            player.displayClientMessage(Component.literal(
                    "Adamantium shield: " + left + " " + (left == 1 ? "charge" : "charges") + " left")
                    .withStyle(left > 0 ? ChatFormatting.AQUA : ChatFormatting.RED), true);
        } catch (Throwable ignored) {
        }
    }
}
