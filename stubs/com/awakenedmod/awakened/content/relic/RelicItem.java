// Stand-in for Awakened's relic item: a relic stack carries one rolled stat bonus in its custom data.
package com.awakenedmod.awakened.content.relic;

import com.awakenedmod.awakened.core.data.RelicData;
import com.awakenedmod.awakened.core.skill.Stat;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

public class RelicItem extends Item {
    public RelicItem(Item.Properties properties) {
        super(properties);
    }

    public static ItemStack create(Item relic, Stat stat, float value) {
        ItemStack stack = new ItemStack(relic);
        CompoundTag tag = new CompoundTag();
        tag.putString("relic_stat", stat.name());
        tag.putFloat("relic_value", value);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /** The stack's rolled bonus, or null when it is not a rolled relic. */
    public static RelicData.Roll roll(ItemStack stack) {
        if (stack.isEmpty() || !(stack.getItem() instanceof RelicItem)) return null;
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        try {
            return new RelicData.Roll(Stat.valueOf(tag.getString("relic_stat")), tag.getFloat("relic_value"));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        RelicData.Roll roll = roll(stack);
        if (roll != null) {
            tooltip.add(Component.literal(RelicTooltip.value(roll.stat(), roll.value()) + " "
                    + RelicTooltip.label(roll.stat())));
        }
    }
}
