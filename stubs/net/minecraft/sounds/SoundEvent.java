// Stand-in for Minecraft's SoundEvent: a sound id with its hearing range (variable, or fixed).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds a sound id and its hearing range, with the real class's range rule but none of its codecs.
 */
public class SoundEvent {
    private static final float DEFAULT_RANGE = 16.0F;

    private final ResourceLocation location;
    private final float range;
    private final boolean newSystem;

    private SoundEvent(ResourceLocation location, float range, boolean newSystem) {
        this.location = location;
        this.range = range;
        this.newSystem = newSystem;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location, DEFAULT_RANGE, false);
    }

    public static SoundEvent createFixedRangeEvent(ResourceLocation location, float range) {
        return new SoundEvent(location, range, true);
    }

    public ResourceLocation getLocation() {
        return location;
    }

    /** How far the sound carries at this volume. */
    public float getRange(float volume) {
        if (newSystem) {
            return range;
        }
        return volume > 1.0F ? DEFAULT_RANGE * volume : DEFAULT_RANGE;
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
