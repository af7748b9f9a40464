// Stand-in for Minecraft's SimpleCraftingRecipeSerializer: serializer for special recipes that only store a category.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
    private final Factory<T> constructor;

    public SimpleCraftingRecipeSerializer(Factory<T> constructor) {
        this.constructor = constructor;
    }

    public T create(CraftingBookCategory category) {
        return constructor.create(category);
    }

    @Override
    public T fromJson(JsonObject json) {
        String name = json.has("category") ? json.get("category").getAsString() : "misc";
        return constructor.create(CraftingBookCategory.byName(name, CraftingBookCategory.MISC));
    }

    @FunctionalInterface
    public interface Factory<T extends CraftingRecipe> {
        T create(CraftingBookCategory category);
    }
}
