// Stand-in for Awakened's AdamantiumPlating: armour pieces take up to three rounds of adamantium plating.
package com.awakenedmod.awakened.content.adamantium;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class AdamantiumPlating {
    public static final int MAX_ROUNDS = 3;
    private static final String KEY = "awakened_plating";

    private AdamantiumPlating() {
    }

    /** The armour slot of a piece, read from its item name (helmet, chestplate, leggings, boots); null if none. */
    public static EquipmentSlot armorSlot(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        if (path.endsWith("_helmet")) return EquipmentSlot.HEAD;
        if (path.endsWith("_chestplate")) return EquipmentSlot.CHEST;
        if (path.endsWith("_leggings")) return EquipmentSlot.LEGS;
        if (path.endsWith("_boots")) return EquipmentSlot.FEET;
        return null;
    }

    public static boolean isPlatable(ItemStack stack) {
        return armorSlot(stack) != null;
    }

    public static int rounds(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getInt(KEY);
    }

    public static boolean isMaxed(ItemStack stack) {
        return rounds(stack) >= MAX_ROUNDS;
    }

    /** Adds one round of plating to a platable piece; false when it is not platable or already maxed. */
    public static boolean plate(ItemStack stack) {
        if (!isPlatable(stack) || isMaxed(stack)) return false;
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putInt(KEY, rounds(stack) + 1);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return true;
    }
}
