// Stand-in for Awakened's SkillData: character level, XP toward the next level and points spent per stat.
package com.awakenedmod.awakened.core.data;

import com.awakenedmod.awakened.core.skill.SkillFormula;
import com.awakenedmod.awakened.core.skill.Stat;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

public final class SkillData {
    private int level = 1;
    private double xp;
    private final Map<Stat, Integer> points = new EnumMap<>(Stat.class);

    public int level() {
        return level;
    }

    public double xp() {
        return xp;
    }

    public void set(int level, double xp) {
        this.level = Math.max(1, level);
        this.xp = Math.max(0.0, xp);
    }

    public int points(Stat stat) {
        return points.getOrDefault(stat, 0);
    }

    public void setPoints(Stat stat, int value) {
        points.put(stat, Math.max(0, Math.min(stat.maxPoints(), value)));
    }

    public int totalSpent() {
        int sum = 0;
        for (int p : points.values()) sum += p;
        return sum;
    }

    public int unspent() {
        return Math.max(0, SkillFormula.pointsForLevel(level) - totalSpent());
    }

    public void clearPoints() {
        points.clear();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("level", level);
        tag.putDouble("xp", xp);
        CompoundTag pts = new CompoundTag();
        points.forEach((stat, n) -> pts.putInt(stat.name(), n));
        tag.put("points", pts);
        return tag;
    }

    public static SkillData load(CompoundTag tag) {
        SkillData d = new SkillData();
        d.set(tag.contains("level") ? tag.getInt("level") : 1, tag.getDouble("xp"));
        CompoundTag pts = tag.getCompound("points");
        for (Stat stat : Stat.values()) {
            if (pts.contains(stat.name())) d.setPoints(stat, pts.getInt(stat.name()));
        }
        return d;
    }
}
