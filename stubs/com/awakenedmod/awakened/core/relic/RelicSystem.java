// Stand-in for Awakened's RelicSystem: the flat stat bonuses of a player's equipped relics and their Max Health modifier.
package com.awakenedmod.awakened.core.relic;

import com.awakenedmod.awakened.core.data.AwakenedAttachments;
import com.awakenedmod.awakened.core.data.RelicData;
import com.awakenedmod.awakened.core.skill.Stat;
import com.awakenedmod.awakened.content.relic.RelicItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class RelicSystem {
    public static final ResourceLocation MAX_HEALTH_MODIFIER =
            ResourceLocation.fromNamespaceAndPath("awakened", "relic_max_health");

    private RelicSystem() {
    }

    /** Summed bonus of the equipped relics for a stat: a fraction for Ability Power, flat for the rest. */
    public static float bonus(Player player, Stat stat) {
        float sum = 0.0F;
        for (RelicData.Roll roll : player.getData(AwakenedAttachments.RELICS).equipped()) {
            if (roll.stat() == stat) sum += roll.value();
        }
        return sum;
    }

    /** Equips a relic stack into a free slot, taking one from the stack. */
    public static boolean equip(ServerPlayer player, ItemStack stack) {
        RelicData.Roll roll = RelicItem.roll(stack);
        if (roll == null || !player.getData(AwakenedAttachments.RELICS).equip(roll)) return false;
        stack.shrink(1);
        applyAttributes(player);
        return true;
    }

    /** Re-applies the relics' flat Max Health as an attribute modifier. */
    public static void applyAttributes(ServerPlayer player) {
        AttributeInstance health = player.getAttribute(Attributes.MAX_HEALTH);
        if (health == null) return;
        health.removeModifier(MAX_HEALTH_MODIFIER);
        float amount = bonus(player, Stat.MAX_HEALTH);
        if (amount != 0.0F) {
            health.addTransientModifier(new AttributeModifier(MAX_HEALTH_MODIFIER, amount,
                    AttributeModifier.Operation.ADD_VALUE));
        }
        if (player.getHealth() > player.getMaxHealth()) player.setHealth(player.getMaxHealth());
    }
}
