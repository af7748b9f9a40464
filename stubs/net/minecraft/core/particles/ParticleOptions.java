// Stand-in for Minecraft's ParticleOptions: a particle type plus its settings, as sent to clients.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
