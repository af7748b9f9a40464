// Stand-in for Awakened's PowerData: the chosen power, Mastery per power, the stamina pool and the regenerator's bond.
package com.awakenedmod.awakened.core.data;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

public final class PowerData {
    private String powerId = "";
    private final Map<String, MasteryData> mastery = new HashMap<>();
    private final MasteryData none = new MasteryData();
    private float stamina;
    private boolean infiniteStamina;
    private int coating;

    public String powerId() {
        return powerId;
    }

    public void setPowerId(String id) {
        this.powerId = id == null ? "" : id;
    }

    public boolean hasPower() {
        return !powerId.isEmpty();
    }

    public MasteryData currentMastery() {
        return hasPower() ? mastery.computeIfAbsent(powerId, k -> new MasteryData()) : none;
    }

    public int masteryLevel() {
        return hasPower() ? currentMastery().level() : 0;
    }

    public float stamina() {
        return stamina;
    }

    /** Every change of the stamina pool goes through here. */
    public void setStamina(float value) {
        this.stamina = Math.max(0.0F, value);
    }

    public boolean infiniteStamina() {
        return infiniteStamina;
    }

    public void setInfiniteStamina(boolean on) {
        this.infiniteStamina = on;
    }

    public int coating() {
        return coating;
    }

    public void setCoating(int coating) {
        this.coating = Math.max(0, coating);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("power", powerId);
        tag.putFloat("stamina", stamina);
        tag.putBoolean("infinite", infiniteStamina);
        tag.putInt("coating", coating);
        CompoundTag m = new CompoundTag();
        mastery.forEach((id, data) -> m.put(id, data.save()));
        tag.put("mastery", m);
        return tag;
    }

    public static PowerData load(CompoundTag tag) {
        PowerData d = new PowerData();
        d.setPowerId(tag.getString("power"));
        d.stamina = tag.getFloat("stamina");
        d.infiniteStamina = tag.getBoolean("infinite");
        d.coating = tag.getInt("coating");
        CompoundTag m = tag.getCompound("mastery");
        for (String id : m.getAllKeys()) d.mastery.put(id, MasteryData.load(m.getCompound(id)));
        return d;
    }
}
