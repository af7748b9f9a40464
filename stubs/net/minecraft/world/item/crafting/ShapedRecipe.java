// Stand-in for Minecraft's ShapedRecipe: a pattern of ingredients (matched as drawn or mirrored) and its result.
package net.minecraft.world.item.crafting;

import java.util.List;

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
        if (input.width() != width || input.height() != height
                || input.ingredientCount() != ingredients.stream().filter(i -> !i.isEmpty()).count()) return false;
        return matches(input, false) || matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int i = 0; i < ingredients.size(); i++) {
            int x = i % width, y = i / width;
            if (!ingredients.get(i).test(input.getItem(mirrored ? width - 1 - x : x, y))) return false;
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
    public CraftingBookCategory category() {
        return category;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SHAPED_RECIPE;
    }

    /** A recipe's "category" (misc when left out) and "result" {"id", "count"}. */
    static CraftingBookCategory category(JsonObject json) {
        return CraftingBookCategory.byName(json.has("category") ? json.get("category").getAsString() : "misc",
                CraftingBookCategory.MISC);
    }

    static ItemStack result(JsonObject json) {
        JsonObject result = json.getAsJsonObject("result");
        ResourceLocation id = ResourceLocation.parse(result.get("id").getAsString());
        if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalArgumentException("Unknown item " + id);
        // Any "components" of the result are not read, while the game applies them to the crafted
        // stack.
        return new ItemStack(BuiltInRegistries.ITEM.get(id), result.has("count") ? result.get("count").getAsInt() : 1);
    }

    /** Reads "pattern" (its blank edge rows and columns trimmed off, as the game does), "key" and "result". */
    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        @Override
        public ShapedRecipe fromJson(JsonObject json) {
            List<String> rows = json.getAsJsonArray("pattern").asList().stream().map(JsonElement::getAsString).toList();
            JsonObject key = json.getAsJsonObject("key");
            int left = 3, right = -1, top = 3, bottom = -1;
            // Rows of unequal width, patterns over three rows or columns and key symbols left
            // unused all pass here; the game rejects each.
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
            for (int i = 0; i < w * h; i++) {
                String row = rows.get(top + i / w);
                char c = left + i % w < row.length() ? row.charAt(left + i % w) : ' ';
                // A symbol absent from the key passes null to Ingredient.fromJson, which then
                // fails, where the game reports the undefined symbol.
                if (c != ' ') ingredients.set(i, Ingredient.fromJson(key.get(String.valueOf(c))));
            }
            return new ShapedRecipe(category(json), w, h, ingredients, result(json));
        }
    }
}
