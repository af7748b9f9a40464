// Stand-in for Minecraft's BuiltInRegistries: the game's static registries, all listed in REGISTRY by their key.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(Registries.ROOT_REGISTRY_NAME));

    public static final Registry<SoundEvent> SOUND_EVENT = simple(Registries.SOUND_EVENT);
    public static final Registry<MobEffect> MOB_EFFECT = simple(Registries.MOB_EFFECT);
    public static final DefaultedRegistry<Block> BLOCK = defaulted(Registries.BLOCK, "air");
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE = defaulted(Registries.ENTITY_TYPE, "pig");
    public static final DefaultedRegistry<Item> ITEM = defaulted(Registries.ITEM, "air");
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = simple(Registries.PARTICLE_TYPE);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = simple(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = simple(Registries.RECIPE_TYPE);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = simple(Registries.RECIPE_SERIALIZER);
    public static final Registry<Attribute> ATTRIBUTE = simple(Registries.ATTRIBUTE);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = simple(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = simple(Registries.CREATIVE_MODE_TAB);
    public static final Registry<GameEvent> GAME_EVENT = simple(Registries.GAME_EVENT);
    /** The world's structures (a data-pack registry in the game), reached through the server's registry access. */
    public static final Registry<Structure> STRUCTURE = simple(Registries.STRUCTURE);

    private BuiltInRegistries() {
    }

    /**
     * Makes an empty registry, whereas the game passes a bootstrap that fills each registry as it
     * is made; here entries appear only when a holder class such as ParticleTypes first loads and
     * registers them.
     */
    private static <T> Registry<T> simple(ResourceKey<? extends Registry<T>> key) {
        return internal(new MappedRegistry<>(key));
    }

    private static <T> DefaultedRegistry<T> defaulted(ResourceKey<? extends Registry<T>> key, String defaultKey) {
        return internal(new DefaultedMappedRegistry<>("minecraft:" + defaultKey, key));
    }

    private static <T, R extends Registry<T>> R internal(R registry) {
        Registry.register(REGISTRY, registry.key().location(), registry);
        return registry;
    }
}
