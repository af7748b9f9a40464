// Stand-in for Minecraft's ParticleTypes: the vanilla particle types, registered under minecraft:<name>.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public class ParticleTypes {
    public static final SimpleParticleType ANGRY_VILLAGER = register("angry_villager");
    public static final SimpleParticleType CLOUD = register("cloud");
    public static final SimpleParticleType CRIT = register("crit");
    public static final SimpleParticleType DAMAGE_INDICATOR = register("damage_indicator");
    public static final SimpleParticleType ENCHANT = register("enchant");
    public static final SimpleParticleType ENCHANTED_HIT = register("enchanted_hit");
    public static final SimpleParticleType END_ROD = register("end_rod");
    /**
     * This stub registers explosion with overrideLimiter false, like every type here, while
     * Minecraft registers explosion with true.
     */
    public static final SimpleParticleType EXPLOSION = register("explosion");
    public static final SimpleParticleType FLAME = register("flame");
    public static final SimpleParticleType GLOW = register("glow");
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager");
    public static final SimpleParticleType HEART = register("heart");
    public static final SimpleParticleType LARGE_SMOKE = register("large_smoke");
    public static final SimpleParticleType POOF = register("poof");
    public static final SimpleParticleType PORTAL = register("portal");
    public static final SimpleParticleType SMOKE = register("smoke");
    public static final SimpleParticleType SOUL_FIRE_FLAME = register("soul_fire_flame");
    public static final SimpleParticleType TOTEM_OF_UNDYING = register("totem_of_undying");
    public static final SimpleParticleType WITCH = register("witch");

    private static SimpleParticleType register(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, "minecraft:" + name, new SimpleParticleType(false));
    }
}
