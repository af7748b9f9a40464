package com.quavilor.echo;

import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.TypedDataComponent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;

/**
 * The exact-copy mirror: {@link EchoItem.Kind#MIRROR} + one item -> two of
 * it, and the mirror is consumed. The grade decides which items a mirror
 * will touch ({@link Echo#copies}).
 *
 * <p>Items that hold other stacks or entities are refused, as are Echo
 * items and boss materials.
 */
public class EchoDuplicateRecipe extends CustomRecipe {

	/** Data components that make an item a second item in disguise. */
	private static final Set<String> HOLDERS = Set.of("minecraft:block_entity_data",
			"minecraft:entity_data", "minecraft:container", "minecraft:container_loot",
			"minecraft:bees", "minecraft:bundle_contents", "minecraft:bucket_entity_data",
			"minecraft:charged_projectiles");

	public EchoDuplicateRecipe(CraftingBookCategory category) {
		super(category);
	}

	private static EchoItem echo(ItemStack s) {
		return s.getItem() instanceof EchoItem e ? e : null;
	}

	private static boolean mirror(ItemStack s) {
		EchoItem e = echo(s);
		return e != null && e.kind() == EchoItem.Kind.MIRROR;
	}

	/** Whether a mirror at this grade may copy this item. */
	public static boolean copyable(ItemStack s, Echo grade) {
		// Echo items are refused before rarity is checked, so a mirror never copies another
		// mirror, a fragment or a cluster.
		if (s.isEmpty() || echo(s) != null || s.getItem() instanceof BossMaterialItem) return false;
		// Any exception from an item's rarity, capability or components means "not copyable"
		// instead of failing the recipe check.
		try {
			if (!grade.copies(s.getRarity().ordinal())) return false;
			//Items with an item handler hold other stacks.
			if (s.getCapability(Capabilities.ItemHandler.ITEM) != null) return false;
			//Refuse anything carrying a component that stores other items or entities.
			for (TypedDataComponent<?> c : s.getComponents()) {
				// Matched by full namespaced id. A component type with no registry key is let
				// through.
				ResourceLocation key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(c.type());
				if (key != null && HOLDERS.contains(key.toString())) return false;
			}
			return true;
		} catch (Throwable badItem) {
			return false;
		}
	}

	/** {mirror, copied} or null. Exactly one of each - anything else can't dupe. */
	private static int[] find(CraftingInput input) {
		int mirror = -1, copied = -1;
		for (int i = 0; i < input.size(); i++) {
			ItemStack s = input.getItem(i);
			if (s.isEmpty()) continue;
			// A second mirror or a second non-mirror item ends the search, so the grid must hold
			// exactly two stacks.
			if (mirror(s)) {
				if (mirror >= 0) return null;
				mirror = i;
			} else {
				if (copied >= 0) return null;
				copied = i;
			}
		}
		if (mirror < 0 || copied < 0) return null;
		// The grade comes from the mirror's slot. For example, a FAINT mirror refuses an uncommon
		// item.
		if (!copyable(input.getItem(copied), echo(input.getItem(mirror)).grade())) return null;
		return new int[] {mirror, copied};
	}

	@Override
	public boolean matches(CraftingInput input, Level level) {
		return find(input) != null;
	}

	@Override
	public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
		int[] pair = find(input);
		if (pair == null) return ItemStack.EMPTY;
		// Always one copy, whatever the input stack's count.
		return input.getItem(pair[1]).copyWithCount(1);
	}

	@Override
	public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
		//The copied item is handed back; the mirror is used up.
		NonNullList<ItemStack> left = NonNullList.withSize(input.size(), ItemStack.EMPTY);
		int[] pair = find(input);
		// The copied slot gets one of the item back, so the crafter keeps it as well as the
		// result. The mirror slot is left empty.
		if (pair != null) left.set(pair[1], input.getItem(pair[1]).copyWithCount(1));
		return left;
	}

	@Override
	public boolean canCraftInDimensions(int width, int height) {
		return width * height >= 2;
	}

	@Override
	public RecipeSerializer<?> getSerializer() {
		return EchoRegistry.DUPLICATE.get();
	}
}
