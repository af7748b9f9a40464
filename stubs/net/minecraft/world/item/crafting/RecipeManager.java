// Stand-in for Minecraft's RecipeManager: the recipes loaded from data packs and the lookups a crafting grid makes.
package net.minecraft.world.item.crafting;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final Map<ResourceLocation, RecipeHolder<?>> byId = new LinkedHashMap<>();

    /** Reads a data/<ns>/recipe/<path>.json through the serializer its "type" names. */
    public void load(ResourceLocation id, JsonObject json) {
        ResourceLocation type = ResourceLocation.parse(json.get("type").getAsString());
        RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(type);
        // An unknown type throws; the game logs it and loads the other recipes.
        if (serializer == null) throw new IllegalArgumentException("Recipe " + id + ": unknown type " + type);
        byId.put(id, new RecipeHolder<>(id, serializer.fromJson(json)));
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type,
            I input, Level level) {
        // An empty input is tested too; the game returns empty at once.
        for (RecipeHolder<?> holder : byId.values()) {
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level)) {
                return Optional.of((RecipeHolder<T>) holder);
            }
        }
        return Optional.empty();
    }
}
