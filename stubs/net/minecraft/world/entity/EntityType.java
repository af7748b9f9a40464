// Stand-in for Minecraft's EntityType: a registered kind of entity with a factory, size and category.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<ArmorStand> ARMOR_STAND =
            register("armor_stand", new EntityType<>(ArmorStand::new, MobCategory.MISC, 0.5F, 1.975F));
    public static final EntityType<ItemEntity> ITEM =
            register("item", new EntityType<>(ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F));
    public static final EntityType<Pig> PIG =
            register("pig", new EntityType<>(Pig::new, MobCategory.CREATURE, 0.9F, 0.9F));
    public static final EntityType<Zombie> ZOMBIE =
            register("zombie", new EntityType<>(Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F));
    public static final EntityType<Player> PLAYER =
            register("player", new EntityType<>(null, MobCategory.MISC, 0.6F, 1.8F));

    private final Holder.Reference<EntityType<?>> builtInRegistryHolder =
            BuiltInRegistries.ENTITY_TYPE.createIntrusiveHolder(this);
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityType<T> type) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name), type);
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    public static java.util.Optional<EntityType<?>> byString(String id) {
        ResourceLocation location = ResourceLocation.tryParse(id);
        return location == null ? java.util.Optional.empty() : BuiltInRegistries.ENTITY_TYPE.getOptional(location);
    }

    /** A new entity of this type in the level (not yet added to it), or null for types that cannot be made. */
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    /** Creates the entity at the block, finalizes a mob's spawn and adds it to the level. */
    public T spawn(ServerLevel level, BlockPos pos, MobSpawnType spawnType) {
        T entity = create(level);
        if (entity == null) return null;
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        if (entity instanceof Mob mob && !net.neoforged.neoforge.event.EventHooks.finalizeMobSpawn(mob, level,
                level.getCurrentDifficultyAt(pos), spawnType, null)) return null;
        return level.addFreshEntity(entity) ? entity : null;
    }

    public Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        return builtInRegistryHolder;
    }

    public boolean is(TagKey<EntityType<?>> tag) {
        return builtInRegistryHolder.is(tag);
    }

    public boolean is(Holder<EntityType<?>> holder) {
        return holder.value() == this;
    }

    public MobCategory getCategory() {
        return category;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean canSummon() {
        return factory != null;
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation key = getKey(this);
            descriptionId = key == null ? "entity.unregistered_sadface"
                    : "entity." + key.getNamespace() + "." + key.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        return getDescriptionId();
    }

    /** Builds a type from its factory, category and size (used by mods' entity registrations). */
    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public EntityType<T> build(String id) {
            return new EntityType<>(factory, category, width, height);
        }
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
