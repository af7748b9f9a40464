/*
 * Adds a serializer that constructs TemperRecipe to the shared EchoRegistry.SERIALIZERS deferred
 * register, under the path adamantium_temper.
 */
package com.quavilor.adamantium;

import com.quavilor.echo.EchoRegistry;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Registers the serializer of the Adamantium temper recipe. */
public final class AdamantiumRegistry {
    private AdamantiumRegistry() {
    }

    public static final DeferredHolder<RecipeSerializer<?>, SimpleCraftingRecipeSerializer<TemperRecipe>> TEMPER =
            EchoRegistry.SERIALIZERS.register("adamantium_temper",
                    () -> new SimpleCraftingRecipeSerializer<>(TemperRecipe::new));

    /**
     * Has no body; calling it loads the class, which runs the static TEMPER registration.
     */
    public static void init() {
    }
}
