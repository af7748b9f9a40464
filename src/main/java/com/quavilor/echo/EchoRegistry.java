/*
 * Creates the mod's items and its two crafting recipe serializers through NeoForge deferred
 * registers. The serializer register is filled when the class loads, and register must hand it to
 * the mod event bus. registerItems fills the public maps and list as a side effect, so they stay
 * empty until it has been called with the caller's own item register. Each recipe's getSerializer
 * reads DUPLICATE or REFORGE from here.
 */
package com.quavilor.echo;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the Echo items and the recipe serializers they need.
 */
public final class EchoRegistry {

	private EchoRegistry() {
	}

	/**
	 * Serializers live under the quavilor namespace, so recipe files name them
	 * quavilor:echo_duplicate and quavilor:trinket_reforge.
	 */
	public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS = DeferredRegister
			.create(Registries.RECIPE_SERIALIZER, "quavilor");

	/**
	 * The serializer builds each recipe from only its crafting book category, which is why both
	 * recipe constructors take just that argument.
	 */
	public static final DeferredHolder<RecipeSerializer<?>, SimpleCraftingRecipeSerializer<EchoDuplicateRecipe>> DUPLICATE = SERIALIZERS
			.register("echo_duplicate", () -> new SimpleCraftingRecipeSerializer<>(EchoDuplicateRecipe::new));

	public static final DeferredHolder<RecipeSerializer<?>, SimpleCraftingRecipeSerializer<TrinketReforgeRecipe>> REFORGE = SERIALIZERS
			.register("trinket_reforge", () -> new SimpleCraftingRecipeSerializer<>(TrinketReforgeRecipe::new));

	/**
	 * Keyed by grade; each map gets one entry per Echo value once registerItems has run.
	 */
	public static final Map<Echo, DeferredItem<EchoItem>> FRAGMENTS = new EnumMap<>(Echo.class);
	public static final Map<Echo, DeferredItem<EchoItem>> CLUSTERS = new EnumMap<>(Echo.class);
	public static final Map<Echo, DeferredItem<EchoItem>> MIRRORS = new EnumMap<>(Echo.class);

	/** One per Awakened boss, in {@link #BOSS_MATERIAL_IDS} order. */
	public static final List<DeferredItem<Item>> BOSS_MATERIALS = new ArrayList<>();
	/**
	 * An entry's index here is its index in BOSS_MATERIALS.
	 */
	public static final String[] BOSS_MATERIAL_IDS = {
			"leviathan_scale", "varkos_steel", "evoker_rune", "verdict_seal",
	};

	/** Boss materials first, then fragments, clusters and mirrors in {@link Echo} order. */
	public static void registerItems(DeferredRegister.Items items) {
		for (String id : BOSS_MATERIAL_IDS)
			BOSS_MATERIALS.add(items.registerItem(id,
					props -> new BossMaterialItem(props.stacksTo(64).rarity(Rarity.RARE))));
		// Each grade g yields three ids, for example CLEAR gives clear_echo_fragment,
		// clear_echo_cluster and clear_omnimorphic_materia; the lambdas capture this iteration's
		// g.
		for (Echo g : Echo.values()) {
			FRAGMENTS.put(g, items.registerItem(g.id() + "_echo_fragment",
					props -> new EchoItem(props.stacksTo(64).rarity(g.rarity()), g, EchoItem.Kind.FRAGMENT)));
			CLUSTERS.put(g, items.registerItem(g.id() + "_echo_cluster",
					props -> new EchoItem(props.stacksTo(64).rarity(g.rarity()), g, EchoItem.Kind.CLUSTER)));
			// Materia stacks to 16, while every other Echo item stacks to 64.
			MIRRORS.put(g, items.registerItem(g.id() + "_omnimorphic_materia",
					props -> new EchoItem(props.stacksTo(16).rarity(g.rarity()), g, EchoItem.Kind.MIRROR)));
		}
	}

	/**
	 * Only the serializers are attached here; the items register passed to registerItems is bound
	 * to the bus elsewhere.
	 */
	public static void register(IEventBus modBus) {
		SERIALIZERS.register(modBus);
	}
}
