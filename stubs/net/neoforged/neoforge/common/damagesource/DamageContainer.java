// Stand-in for NeoForge's DamageContainer: one hit's damage as it passes through the reductions (armour, enchantments, ...).
package net.neoforged.neoforge.common.damagesource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;

public class DamageContainer {
    private final Map<Reduction, List<IReductionFunction>> reductionFunctions = new EnumMap<>(Reduction.class);
    private final Map<Reduction, Float> reductions = new EnumMap<>(Reduction.class);
    private final DamageSource source;
    private final float originalDamage;
    private float newDamage;
    private float blockedDamage;
    private float shieldDamage;
    private int invulnerabilityTicksAfterAttack = 20;

    public DamageContainer(DamageSource source, float originalDamage) {
        this.source = source;
        this.originalDamage = originalDamage;
        this.newDamage = originalDamage;
    }

    /** Adds a function that changes the amount the given reduction takes off (applied in the order added). */
    public void addModifier(Reduction type, IReductionFunction reductionFunction) {
        reductionFunctions.computeIfAbsent(type, t -> new ArrayList<>()).add(reductionFunction);
    }

    public float getOriginalDamage() {
        return originalDamage;
    }

    public DamageSource getSource() {
        return source;
    }

    public void setNewDamage(float damage) {
        this.newDamage = damage;
    }

    public float getNewDamage() {
        return newDamage;
    }

    public float getBlockedDamage() {
        return blockedDamage;
    }

    public float getShieldDamage() {
        return shieldDamage;
    }

    public void setPostAttackInvulnerabilityTicks(int ticks) {
        this.invulnerabilityTicksAfterAttack = ticks;
    }

    public int getPostAttackInvulnerabilityTicks() {
        return invulnerabilityTicksAfterAttack;
    }

    public float getReduction(Reduction type) {
        return reductions.getOrDefault(type, 0F);
    }

    /** A shield took the hit: the blocked amount is removed from the damage. */
    public void setBlockedDamage(float blocked, float shieldDamage) {
        this.blockedDamage = Math.max(0F, blocked);
        this.shieldDamage = shieldDamage;
        this.newDamage -= this.blockedDamage;
    }

    /** Records what a reduction takes off, after its modifiers ran, and lowers the damage by it. */
    public void setReduction(Reduction type, float reduction) {
        float modified = modifyReduction(type, reduction);
        reductions.put(type, modified);
        this.newDamage -= Math.max(0F, modified);
    }

    public float modifyReduction(Reduction type, float reduction) {
        float modified = reduction;
        for (IReductionFunction function : reductionFunctions.getOrDefault(type, List.of())) {
            modified = function.modify(this, modified);
        }
        return modified;
    }

    public enum Reduction {
        ARMOR,
        ENCHANTMENTS,
        MOB_EFFECTS,
        ABSORPTION,
        INNATE_RESISTANCE
    }
}
