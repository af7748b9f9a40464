// Stand-in for Minecraft's DamageSources: factory for the usual damage sources, over a damage type registry.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class DamageSources {
    /** The vanilla damage types (data-driven in the game; fixed here). */
    public static final Registry<DamageType> TYPES = createTypes();

    private final Registry<DamageType> damageTypes;

    public DamageSources() {
        this(TYPES);
    }

    public DamageSources(Registry<DamageType> damageTypes) {
        this.damageTypes = damageTypes;
    }

    /** Uses the access's damage type registry when it has one, else the fixed vanilla types. */
    public DamageSources(RegistryAccess access) {
        // A null access, or one with no damage type registry, falls back to the fixed types here,
        // while Minecraft's constructor throws.
        this(access == null ? TYPES : access.<DamageType>registry(Registries.DAMAGE_TYPE).orElse(TYPES));
    }

    private static Registry<DamageType> createTypes() {
        MappedRegistry<DamageType> registry = new MappedRegistry<>(Registries.DAMAGE_TYPE);
        for (java.lang.reflect.Field field : DamageTypes.class.getFields()) {
            try {
                @SuppressWarnings("unchecked")
                ResourceKey<DamageType> key = (ResourceKey<DamageType>) field.get(null);
                String path = key.location().getPath();
                // In Minecraft's data some types outside this zero list, such as on_fire and
                // generic, also cost 0.0 exhaustion, so their values differ here.
                float exhaustion = switch (path) {
                    case "starve", "out_of_world", "generic_kill", "outside_border", "drown", "magic",
                            "indirect_magic", "wither", "freeze", "dry_out", "in_wall", "cramming", "fall",
                            "fly_into_wall", "sonic_boom" -> 0.0F;
                    default -> 0.1F;
                };
                // These types hold only a message id and exhaustion, while Minecraft's also carry
                // difficulty scaling, damage effects and a death message type.
                Registry.register(registry, key, new DamageType(msgId(path), exhaustion));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // Only the tags bound below have members, so other tags such as is_freezing or is_drowning
        // match no type here, unlike Minecraft's data.
        bind(registry, DamageTypeTags.BYPASSES_INVULNERABILITY, DamageTypes.FELL_OUT_OF_WORLD, DamageTypes.GENERIC_KILL);
        bind(registry, DamageTypeTags.BYPASSES_ARMOR, DamageTypes.ON_FIRE, DamageTypes.IN_WALL, DamageTypes.CRAMMING,
                DamageTypes.DROWN, DamageTypes.FLY_INTO_WALL, DamageTypes.GENERIC, DamageTypes.WITHER,
                DamageTypes.DRAGON_BREATH, DamageTypes.STARVE, DamageTypes.FALL, DamageTypes.FREEZE,
                DamageTypes.STALAGMITE, DamageTypes.MAGIC, DamageTypes.INDIRECT_MAGIC, DamageTypes.FELL_OUT_OF_WORLD,
                DamageTypes.GENERIC_KILL, DamageTypes.SONIC_BOOM, DamageTypes.OUTSIDE_BORDER);
        bind(registry, DamageTypeTags.BYPASSES_EFFECTS, DamageTypes.STARVE);
        bind(registry, DamageTypeTags.BYPASSES_RESISTANCE, DamageTypes.FELL_OUT_OF_WORLD, DamageTypes.GENERIC_KILL);
        bind(registry, DamageTypeTags.IS_FIRE, DamageTypes.IN_FIRE, DamageTypes.CAMPFIRE, DamageTypes.ON_FIRE,
                DamageTypes.LAVA, DamageTypes.HOT_FLOOR, DamageTypes.UNATTRIBUTED_FIREBALL, DamageTypes.FIREBALL);
        bind(registry, DamageTypeTags.IS_FALL, DamageTypes.FALL, DamageTypes.STALAGMITE);
        bind(registry, DamageTypeTags.IS_EXPLOSION, DamageTypes.FIREWORKS, DamageTypes.EXPLOSION,
                DamageTypes.PLAYER_EXPLOSION, DamageTypes.BAD_RESPAWN_POINT);
        bind(registry, DamageTypeTags.IS_PROJECTILE, DamageTypes.ARROW, DamageTypes.TRIDENT, DamageTypes.MOB_PROJECTILE,
                DamageTypes.UNATTRIBUTED_FIREBALL, DamageTypes.FIREBALL, DamageTypes.WITHER_SKULL, DamageTypes.THROWN);
        return registry;
    }

    @SafeVarargs
    private static void bind(MappedRegistry<DamageType> registry, TagKey<DamageType> tag, ResourceKey<DamageType>... keys) {
        java.util.List<DamageType> values = new java.util.ArrayList<>();
        for (ResourceKey<DamageType> key : keys) values.add(registry.getOrThrow(key));
        registry.bindTag(tag, values);
    }

    private static String msgId(String path) {
        return switch (path) {
            case "in_fire" -> "inFire";
            case "on_fire" -> "onFire";
            case "hot_floor" -> "hotFloor";
            case "in_wall" -> "inWall";
            case "fly_into_wall" -> "flyIntoWall";
            case "out_of_world" -> "outOfWorld";
            case "dragon_breath" -> "dragonBreath";
            case "dry_out" -> "dryout";
            case "sweet_berry_bush" -> "sweetBerryBush";
            case "falling_block" -> "fallingBlock";
            case "falling_anvil" -> "anvil";
            case "falling_stalactite" -> "fallingStalactite";
            case "mob_attack", "mob_attack_no_aggro" -> "mob";
            case "player_attack" -> "player";
            case "mob_projectile" -> "mob";
            case "wither_skull" -> "witherSkull";
            case "indirect_magic" -> "indirectMagic";
            case "player_explosion" -> "explosion.player";
            case "sonic_boom" -> "sonic_boom";
            case "bad_respawn_point" -> "badRespawnPoint";
            case "outside_border" -> "outsideBorder";
            case "generic_kill" -> "genericKill";
            case "lightning_bolt" -> "lightningBolt";
            default -> path;
        };
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(holder(key));
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity entity) {
        return new DamageSource(holder(key), entity);
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(holder(key), direct, causing);
    }

    private Holder<DamageType> holder(ResourceKey<DamageType> key) {
        return damageTypes.getHolderOrThrow(key);
    }

    /**
     * Every call makes a new DamageSource, while Minecraft creates the entity-free sources once
     * and returns that same object each time.
     */
    public DamageSource inFire() {
        return source(DamageTypes.IN_FIRE);
    }

    public DamageSource onFire() {
        return source(DamageTypes.ON_FIRE);
    }

    public DamageSource lava() {
        return source(DamageTypes.LAVA);
    }

    public DamageSource inWall() {
        return source(DamageTypes.IN_WALL);
    }

    public DamageSource drown() {
        return source(DamageTypes.DROWN);
    }

    public DamageSource starve() {
        return source(DamageTypes.STARVE);
    }

    public DamageSource cactus() {
        return source(DamageTypes.CACTUS);
    }

    public DamageSource fall() {
        return source(DamageTypes.FALL);
    }

    public DamageSource fellOutOfWorld() {
        return source(DamageTypes.FELL_OUT_OF_WORLD);
    }

    public DamageSource generic() {
        return source(DamageTypes.GENERIC);
    }

    public DamageSource magic() {
        return source(DamageTypes.MAGIC);
    }

    public DamageSource wither() {
        return source(DamageTypes.WITHER);
    }

    public DamageSource freeze() {
        return source(DamageTypes.FREEZE);
    }

    public DamageSource genericKill() {
        return source(DamageTypes.GENERIC_KILL);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob);
    }

    public DamageSource playerAttack(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player);
    }

    public DamageSource thorns(Entity entity) {
        return source(DamageTypes.THORNS, entity);
    }

    public DamageSource indirectMagic(Entity direct, Entity causing) {
        return source(DamageTypes.INDIRECT_MAGIC, direct, causing);
    }

    public DamageSource explosion(Entity direct, Entity causing) {
        // Minecraft picks player_explosion whenever both entities are non-null; here only a Player
        // as the causing entity does.
        return source(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }

    public DamageSource badRespawnPointExplosion(Vec3 position) {
        return new DamageSource(holder(DamageTypes.BAD_RESPAWN_POINT), position);
    }
}
