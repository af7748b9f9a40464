// Stand-in for Minecraft's RecipeSerializer: reads a recipe from its JSON (stand-in for the codec).
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

public interface RecipeSerializer<T extends Recipe<?>> {
    /** Stand-in for codec(): builds the recipe from the JSON object of a data/<ns>/recipe/*.json file. */
    T fromJson(JsonObject json);
}
