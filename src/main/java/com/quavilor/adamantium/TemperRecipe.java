package com.quavilor.adamantium;

import com.awakenedmod.awakened.content.adamantium.AdamantiumPlating;
import com.quavilor.Config;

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
 * <b>Tempering</b>: a single Adamantium piece in the <b>center slot</b> of a 3x3 grid, ringed by eight
 * <b>Adamantium Ingots</b>.
 *
 * <p>A platable piece that Awakened's {@code AdamantiumPlating} reports as maxed comes back <b>Sealed</b> with its charges
 * refilled. With Adamantium gear on, a gear piece gains one forge round per temper up to three; after that, tempering
 * seals it and refills its charges while they are short or used.
 *
 * <p>It is a {@link CustomRecipe} rather than a shaped one because the gate on the center piece reads the item's data,
 * which a pattern matcher can't reach.
 */
public class TemperRecipe extends CustomRecipe {

    public TemperRecipe(CraftingBookCategory category) {
        super(category);
    }

    private static boolean ingot(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id != null && "awakened:adamantium_ingot".equals(id.toString());
    }

    private static boolean gearOn() {
        try {
            return Config.ADAMANTIUM_GEAR.get();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * The item this grid would produce, or {@link ItemStack#EMPTY} for anything that isn't a valid temper.
     */
    private static ItemStack tempered(CraftingInput input) {
        try {
            // The grid must be exactly 3x3 with the piece in index 4, the center of the row-major
            // grid.
            if (input.width() != 3 || input.height() != 3) return ItemStack.EMPTY;
            ItemStack piece = input.getItem(4);
            // A stack of several pieces is refused, so one temper never applies to more than one
            // item.
            if (piece.getCount() != 1) return ItemStack.EMPTY;
            for (int i = 0; i < 9; i++) {
                // Every non-center slot must hold an ingot; an empty slot fails the match.
                if (i != 4 && !ingot(input.getItem(i))) return ItemStack.EMPTY;
            }
            int capacity = Adamantium.perPiece();
            // Platable pieces temper only once maxed, and only while their charges are short of full.
            if (AdamantiumPlating.isPlatable(piece)) {
                if (!AdamantiumPlating.isMaxed(piece)) return ItemStack.EMPTY;
                if (!Adamantium.chargesOn()) return ItemStack.EMPTY;
                // A piece with full charges is refused, so a maxed platable piece can't be
                // tempered again for nothing.
                if (Adamantium.charges(piece) >= capacity) return ItemStack.EMPTY;
                return AdamantiumGear.seal(Adamantium.withCharges(piece, capacity));
            }
            // Adamantium gear: one forge round per temper up to three, then sealing with refilled charges.
            if (gearOn() && AdamantiumGear.isGear(piece)) {
                int rounds = AdamantiumGear.rounds(piece);
                // Rounds go 0→1→2→3, one per temper, before any charge check; only the fourth
                // temper seals.
                if (rounds < AdamantiumGear.MAX_ROUNDS) return AdamantiumGear.withRounds(piece, rounds + 1);
                if (!Adamantium.chargesOn()) return ItemStack.EMPTY;
                // Gear is refused only when its charges are full and unused; any use allows a
                // refill.
                if (Adamantium.charges(piece) >= capacity && Adamantium.uses(piece) == 0) return ItemStack.EMPTY;
                return AdamantiumGear.seal(Adamantium.withCharges(piece, capacity));
            }
            return ItemStack.EMPTY;
        } catch (Throwable ignored) {
            // When in doubt, don't offer it.
            return ItemStack.EMPTY;
        }
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // matches and assemble share tempered, so whatever matches is exactly what gets produced.
        return !tempered(input).isEmpty();
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return tempered(input);
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // A 2x2 grid can never hold the ring of eight ingots.
        return width >= 3 && height >= 3;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return AdamantiumRegistry.TEMPER.get();
    }
}
