// Stand-in for Minecraft's GameEvent: a vibration-style world event with a notification radius.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Only a few of the game's events are registered here; the game's class defines many more, such as
 * projectile_land and sculk_sensor_tendrils_clicking.
 */
public record GameEvent(int notificationRadius) {
    public static final int DEFAULT_NOTIFICATION_RADIUS = 16;

    public static final Holder.Reference<GameEvent> BLOCK_CHANGE = register("block_change");
    public static final Holder.Reference<GameEvent> BLOCK_DESTROY = register("block_destroy");
    public static final Holder.Reference<GameEvent> BLOCK_PLACE = register("block_place");
    public static final Holder.Reference<GameEvent> BLOCK_OPEN = register("block_open");
    public static final Holder.Reference<GameEvent> BLOCK_CLOSE = register("block_close");
    public static final Holder.Reference<GameEvent> CONTAINER_OPEN = register("container_open");
    public static final Holder.Reference<GameEvent> CONTAINER_CLOSE = register("container_close");
    public static final Holder.Reference<GameEvent> EAT = register("eat");
    public static final Holder.Reference<GameEvent> ENTITY_DIE = register("entity_die");
    public static final Holder.Reference<GameEvent> ENTITY_DAMAGE = register("entity_damage");
    public static final Holder.Reference<GameEvent> ENTITY_PLACE = register("entity_place");
    public static final Holder.Reference<GameEvent> ENTITY_INTERACT = register("entity_interact");
    public static final Holder.Reference<GameEvent> ITEM_INTERACT_FINISH = register("item_interact_finish");
    public static final Holder.Reference<GameEvent> SHRIEK = register("shriek", 32);
    public static final Holder.Reference<GameEvent> STEP = register("step");

    private static Holder.Reference<GameEvent> register(String name) {
        return register(name, DEFAULT_NOTIFICATION_RADIUS);
    }

    private static Holder.Reference<GameEvent> register(String name, int radius) {
        return Registry.registerForHolder(BuiltInRegistries.GAME_EVENT, ResourceLocation.withDefaultNamespace(name),
                new GameEvent(radius));
    }

    /** Who caused the event and the block state it concerns; either may be null. */
    public record Context(Entity sourceEntity, BlockState affectedState) {
        public static Context of(Entity sourceEntity) {
            return new Context(sourceEntity, null);
        }

        public static Context of(BlockState affectedState) {
            return new Context(null, affectedState);
        }

        public static Context of(Entity sourceEntity, BlockState affectedState) {
            return new Context(sourceEntity, affectedState);
        }
    }
}
