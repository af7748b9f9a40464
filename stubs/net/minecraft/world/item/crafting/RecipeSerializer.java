// Stand-in for Minecraft's RecipeSerializer: reads a recipe from its JSON (stand-in for the codec).
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public interface RecipeSerializer<T extends Recipe<?>> {
    RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = register("crafting_shaped", new ShapedRecipe.Serializer());
    RecipeSerializer<ShapelessRecipe> SHAPELESS_RECIPE = register("crafting_shapeless", new ShapelessRecipe.Serializer());

    static <S extends RecipeSerializer<T>, T extends Recipe<?>> S register(String name, S serializer) {
        return Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, "minecraft:" + name, serializer);
    }

    /** Stand-in for codec(): builds the recipe from the JSON object of a data/<ns>/recipe/*.json file. */
    T fromJson(JsonObject json);
}
