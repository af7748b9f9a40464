package com.quavilor.echo;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Trinket reforging: 3 relics + one boss material -> two of that boss
 * material. Relics are items registered as {@code awakened:relic} or
 * {@code awakened:relic_*}, except the relic belt.
 */
public class TrinketReforgeRecipe extends CustomRecipe {

	public static final int RELICS = 3;

	public TrinketReforgeRecipe(CraftingBookCategory category) {
		super(category);
	}

	/** Relic item ids; the relic belt does not count. */
	public static boolean relicId(String id) {
		// awakened:relic_belt matches the prefix, so it is excluded first. "awakened:relics" would
		// not match, since it lacks the underscore.
		return id != null && !id.equals("awakened:relic_belt")
				&& (id.equals("awakened:relic") || id.startsWith("awakened:relic_"));
	}

	static boolean relic(ItemStack stack) {
		ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
		return id != null && relicId(id.toString());
	}

	/** The boss material in a valid reforge grid, or null. */
	private static ItemStack material(CraftingInput input) {
		int relics = 0;
		ItemStack mat = null;
		// An item that is neither relic nor boss material, or a second boss material, rejects the
		// grid. With no material, mat stays null.
		for (int i = 0; i < input.size(); i++) {
			ItemStack s = input.getItem(i);
			if (s.isEmpty()) continue;
			if (s.getItem() instanceof BossMaterialItem) {
				if (mat != null) return null;
				mat = s;
			} else if (relic(s)) {
				relics++;
			} else {
				return null;
			}
		}
		return relics == RELICS ? mat : null;
	}

	@Override
	public boolean matches(CraftingInput input, Level level) {
		return material(input) != null;
	}

	@Override
	public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
		ItemStack mat = material(input);
		// Output is two of whichever boss material sits in the grid, components included.
		return mat == null ? ItemStack.EMPTY : mat.copyWithCount(2);
	}

	@Override
	public boolean canCraftInDimensions(int width, int height) {
		// Four filled slots are needed, so a 2x2 grid fits.
		return width * height >= 4;
	}

	@Override
	public RecipeSerializer<?> getSerializer() {
		return EchoRegistry.REFORGE.get();
	}
}
