/*
 * Adds two fixed lines to the tooltip of the item registered as quavilor:cordon_spawner, and
 * leaves every other item's tooltip unchanged, including other items in the same namespace. Any
 * exception is swallowed, so tooltip building is never interrupted.
 */
package com.quavilor.client;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** Explanatory tooltips for Ascension items. */
@EventBusSubscriber(modid = "quavilor", value = Dist.CLIENT)
public final class ItemTips {

    private ItemTips() {}

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        try {
            ResourceLocation key = BuiltInRegistries.ITEM.getKey(event.getItemStack().getItem());
            // A null key or a namespace other than quavilor returns before the path is compared.
            if (key == null || !"quavilor".equals(key.getNamespace())) return;
            if (key.getPath().equals("cordon_spawner")) {
                // The lines are appended after the existing tooltip, gray description first and
                // dark-gray usage hint second.
                event.getToolTip().add(Component.literal(
                        "Spawns waves of Awakened's Cordon forces. Every one you defeat counts toward Ascension's Foes step.")
                        .withStyle(ChatFormatting.GRAY));
                event.getToolTip().add(Component.literal(
                        "Right-click with an empty hand to open it. Right-click with an upgrade (ore blocks, a Nether Star or Dragon's Breath) to add it.")
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
        } catch (Throwable ignored) {
        }
    }
}
