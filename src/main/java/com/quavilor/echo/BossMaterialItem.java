package com.quavilor.echo;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Raw boss drop. Combined with Echo Clusters it makes Omnimorphic Materia;
 * it can also be reforged from relics (see {@link TrinketReforgeRecipe}).
 */
public class BossMaterialItem extends Item {

	public BossMaterialItem(Properties properties) {
		super(properties);
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(Component.literal(
				"Taken from one of Awakened's bosses. Combine it with Echo Clusters to craft Omnimorphic Materia.")
				.withStyle(ChatFormatting.GRAY));
		// Mirrors TrinketReforgeRecipe: RELICS relics plus one material give two of it. Keep these
		// numbers in step with that recipe.
		tooltip.add(Component.literal(
				"Craft one with any 3 relics to get 2 back. A boss's own weapon or signature relic also breaks down into 2 of its material.")
				.withStyle(ChatFormatting.DARK_GRAY));
	}
}
