// Stand-in for Minecraft's ShapelessRecipe: a set of ingredients in any slots and its result.
package net.minecraft.world.item.crafting;

import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    private final CraftingBookCategory category;
    private final ItemStack result;
    private final NonNullList<Ingredient> ingredients;

    public ShapelessRecipe(CraftingBookCategory category, ItemStack result, NonNullList<Ingredient> ingredients) {
        this.category = category;
        this.result = result;
        this.ingredients = ingredients;
    }

    /** Every filled slot takes a different ingredient, and every ingredient is taken. */
    @Override
    public boolean matches(CraftingInput input, Level level) {
        List<ItemStack> items = input.items().stream().filter(stack -> !stack.isEmpty()).toList();
        return items.size() == ingredients.size() && assign(items, 0, new boolean[ingredients.size()]);
    }

    private boolean assign(List<ItemStack> items, int next, boolean[] taken) {
        if (next == items.size()) return true;
        for (int i = 0; i < ingredients.size(); i++) {
            if (taken[i] || !ingredients.get(i).test(items.get(next))) continue;
            taken[i] = true;
            if (assign(items, next + 1, taken)) return true;
            taken[i] = false;
        }
        return false;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width * height >= ingredients.size();
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public CraftingBookCategory category() {
        return category;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SHAPELESS_RECIPE;
    }

    /** Reads "ingredients" and "result". */
    public static class Serializer implements RecipeSerializer<ShapelessRecipe> {
        @Override
        public ShapelessRecipe fromJson(JsonObject json) {
            NonNullList<Ingredient> ingredients = NonNullList.create();
            // Any number of ingredients is accepted here; the game rejects a list with none or
            // more than nine.
            for (JsonElement element : json.getAsJsonArray("ingredients")) ingredients.add(Ingredient.fromJson(element));
            return new ShapelessRecipe(ShapedRecipe.category(json), ShapedRecipe.result(json), ingredients);
        }
    }
}
