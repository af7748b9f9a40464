// Stand-in for Minecraft's RecipeType: the kind of station a recipe is for.
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = register("crafting");
    /**
     * Typed here for any Recipe; in Minecraft, SMELTING is a RecipeType of SmeltingRecipe.
     */
    RecipeType<Recipe<?>> SMELTING = register("smelting");

    static <T extends Recipe<?>> RecipeType<T> register(String name) {
        return Registry.register(BuiltInRegistries.RECIPE_TYPE, ResourceLocation.withDefaultNamespace(name), simple(name));
    }

    static <T extends Recipe<?>> RecipeType<T> simple(String name) {
        return new RecipeType<>() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
