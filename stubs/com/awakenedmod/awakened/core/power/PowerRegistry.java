// Stand-in for Awakened's PowerRegistry: the powers a player can awaken, by id, with their abilities' effects.
package com.awakenedmod.awakened.core.power;

import com.awakenedmod.awakened.content.regenerator.Bleed;
import com.awakenedmod.awakened.core.Dmg;
import com.awakenedmod.awakened.core.Foes;
import com.awakenedmod.awakened.core.progression.AbilityScaling;
import com.awakenedmod.awakened.core.progression.MasteryScaling;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class PowerRegistry {
    private static final Map<String, Power> POWERS = new LinkedHashMap<>();

    static {
        register(new Power("regenerator", 0xB0203A, List.of(
                new Ability("regenerator.bleed", 20.0F, 60, 0, p -> strike(p, 5.0, 4.0F, 1))
                        .withScaling(grows("Damage", AbilityScaling.Unit.HEARTS, 2)),
                new Ability("regenerator.mend", 35.0F, 200, 5, p -> p.heal(6.0F * power(p)))
                        .withScaling(grows("Healing", AbilityScaling.Unit.HEARTS, 3)),
                new Ability("regenerator.frenzy", 50.0F, 600, 10, p -> strike(p, 5.0, 8.0F, 3))
                        .withScaling(grows("Damage", AbilityScaling.Unit.HEARTS, 4)))));
        register(new Power("pyromancer", 0xFF7A1A, List.of(
                new Ability("pyromancer.fireball", 15.0F, 40, 0, p -> strike(p, 8.0, 6.0F, 0))
                        .withScaling(grows("Damage", AbilityScaling.Unit.HEARTS, 3)),
                new Ability("pyromancer.flame_wall", 30.0F, 160, 5, p -> strike(p, 4.0, 10.0F, 0))
                        .withScaling(grows("Damage", AbilityScaling.Unit.HEARTS, 5)),
                new Ability("pyromancer.firestorm", 60.0F, 800, 10, p -> strike(p, 18.0 * power(p), 16.0F, 0))
                        .withScaling(grows("Range", AbilityScaling.Unit.BLOCKS, 18)))));
    }

    private PowerRegistry() {
    }

    /** One effect that grows with Ability Power: base x (1 + Ability Power). */
    private static AbilityScaling grows(String label, AbilityScaling.Unit unit, double base) {
        return new AbilityScaling(List.of(new AbilityScaling.Entry(Component.literal(label), AbilityScaling.Kind.LINEAR,
                unit, base, 0.0, 1.0)));
    }

    private static float power(ServerPlayer player) {
        return 1.0F + MasteryScaling.abilityPower(player);
    }

    /** Hits the nearest foe in range with ability damage scaled by Ability Power, and makes it bleed. */
    private static void strike(ServerPlayer player, double range, float damage, int bleed) {
        List<LivingEntity> foes = player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(range, range, range), e -> e.isAlive() && Foes.counts(player, e));
        LivingEntity target = foes.stream().min(Comparator.comparingDouble(e -> player.distanceToSqr(e))).orElse(null);
        if (target == null) return;
        Dmg.abilityHit(target, player.damageSources().playerAttack(player), damage * power(player));
        if (bleed > 0) Bleed.apply(target, player, bleed);
    }

    public static void register(Power power) {
        POWERS.put(power.id(), power);
    }

    public static Power get(String id) {
        return id == null ? null : POWERS.get(id);
    }

    public static Collection<Power> all() {
        return Collections.unmodifiableCollection(POWERS.values());
    }
}
