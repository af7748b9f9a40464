// Stand-in for Awakened's relic slots: the relic rolls a player has equipped (a stat and its bonus each).
package com.awakenedmod.awakened.core.data;

import com.awakenedmod.awakened.core.skill.Stat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class RelicData {
    public static final int SLOTS = 3;

    public record Roll(Stat stat, float value) {
    }

    private final List<Roll> equipped = new ArrayList<>();

    public List<Roll> equipped() {
        return equipped;
    }

    public boolean equip(Roll roll) {
        if (equipped.size() >= SLOTS) return false;
        return equipped.add(roll);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (Roll r : equipped) {
            CompoundTag e = new CompoundTag();
            e.putString("stat", r.stat().name());
            e.putFloat("value", r.value());
            list.add(e);
        }
        tag.put("equipped", list);
        return tag;
    }

    public static RelicData load(CompoundTag tag) {
        RelicData d = new RelicData();
        ListTag list = tag.getList("equipped", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.getCompound(i);
            try {
                d.equipped.add(new Roll(Stat.valueOf(e.getString("stat")), e.getFloat("value")));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return d;
    }
}
