// Stand-in for Minecraft's ShapedRecipe: a pattern of ingredients (matched as drawn or mirrored) and its result.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    private final CraftingBookCategory category;
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;

    public ShapedRecipe(CraftingBookCategory category, int width, int height, NonNullList<Ingredient> ingredients,
            ItemStack result) {
        this.category = category;
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.result = result;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        long filled = ingredients.stream().filter(i -> !i.isEmpty()).count();
        if (input.ingredientCount() != filled || input.width() != width || input.height() != height) return false;
        return matches(input, false) || matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Ingredient wanted = ingredients.get((mirrored ? width - 1 - x : x) + y * width);
                if (!wanted.test(input.getItem(x, y))) return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int w, int h) {
        return w >= width && h >= height;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    @Override
    public CraftingBookCategory category() {
        return category;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SHAPED_RECIPE;
    }

    /** A recipe result: {"id", "count"}. */
    static ItemStack result(JsonObject json) {
        ResourceLocation id = ResourceLocation.parse(json.get("id").getAsString());
        if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalArgumentException("Unknown item " + id);
        return new ItemStack(BuiltInRegistries.ITEM.get(id), json.has("count") ? json.get("count").getAsInt() : 1);
    }

    static CraftingBookCategory category(JsonObject json) {
        String name = json.has("category") ? json.get("category").getAsString() : "misc";
        return CraftingBookCategory.byName(name, CraftingBookCategory.MISC);
    }

    /** Reads "pattern" (rows, trimmed of blank edges as the game does), "key" and "result". */
    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        @Override
        public ShapedRecipe fromJson(JsonObject json) {
            List<String> rows = json.getAsJsonArray("pattern").asList().stream().map(JsonElement::getAsString).toList();
            Map<String, JsonElement> key = json.getAsJsonObject("key").asMap();
            int left = Integer.MAX_VALUE, right = -1, top = Integer.MAX_VALUE, bottom = -1;
            for (int y = 0; y < rows.size(); y++) {
                for (int x = 0; x < rows.get(y).length(); x++) {
                    if (rows.get(y).charAt(x) == ' ') continue;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
            int w = right - left + 1, h = bottom - top + 1;
            NonNullList<Ingredient> ingredients = NonNullList.withSize(w * h, Ingredient.EMPTY);
            for (int y = 0; y < h; y++) {
                String row = rows.get(top + y);
                for (int x = 0; x < w; x++) {
                    char c = left + x < row.length() ? row.charAt(left + x) : ' ';
                    if (c == ' ') continue;
                    JsonElement ingredient = key.get(String.valueOf(c));
                    if (ingredient == null) throw new IllegalArgumentException("Pattern symbol '" + c + "' has no key");
                    ingredients.set(x + y * w, Ingredient.fromJson(ingredient));
                }
            }
            return new ShapedRecipe(category(json), w, h, ingredients, result(json.getAsJsonObject("result")));
        }
    }
}
