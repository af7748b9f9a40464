// Stand-in for Awakened's MasteryData: a power's Mastery level and its progress toward the next level.
package com.awakenedmod.awakened.core.data;

import net.minecraft.nbt.CompoundTag;

public final class MasteryData {
    private int level;
    private double progress;

    public int level() {
        return level;
    }

    public double progress() {
        return progress;
    }

    public void set(int level, double progress) {
        this.level = Math.max(0, level);
        this.progress = Math.max(0.0, progress);
    }

    /** One level up, carrying the overflow into the new level. */
    public void levelUp(double overflow) {
        set(level + 1, overflow);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("level", level);
        tag.putDouble("progress", progress);
        return tag;
    }

    public static MasteryData load(CompoundTag tag) {
        MasteryData d = new MasteryData();
        d.set(tag.getInt("level"), tag.getDouble("progress"));
        return d;
    }
}
