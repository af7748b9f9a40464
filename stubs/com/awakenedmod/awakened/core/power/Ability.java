// Stand-in for Awakened's Ability: one power ability with its stamina cost, cooldown and unlock Mastery.
package com.awakenedmod.awakened.core.power;

import com.awakenedmod.awakened.core.PowerService;
import com.awakenedmod.awakened.core.PowerSuppression;
import com.awakenedmod.awakened.core.data.PowerData;
import com.awakenedmod.awakened.core.progression.AbilityScaling;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class Ability {
    /** A running cooldown: the game time it ends at and its full length. */
    public record Cooldown(long readyAt, int length) {
    }

    private final String id;
    private final float cost;
    private final int cooldownTicks;
    private final int unlockLevel;
    private final Consumer<ServerPlayer> effect;
    private final Map<UUID, Cooldown> cooldowns = new HashMap<>();
    private AbilityScaling scaling = AbilityScaling.NONE;

    public Ability(String id, float cost, int cooldownTicks, int unlockLevel, Consumer<ServerPlayer> effect) {
        this.id = id;
        this.cost = cost;
        this.cooldownTicks = cooldownTicks;
        this.unlockLevel = unlockLevel;
        this.effect = effect;
    }

    public String id() {
        return id;
    }

    public Component displayName() {
        return Component.translatable("awakened.ability." + id);
    }

    /** How the ability's effects scale (NONE unless given with withScaling). */
    public AbilityScaling scalingInfo() {
        return scaling;
    }

    public Ability withScaling(AbilityScaling scaling) {
        this.scaling = scaling == null ? AbilityScaling.NONE : scaling;
        return this;
    }

    public int unlockLevel() {
        return unlockLevel;
    }

    public int cooldownTicks() {
        return cooldownTicks;
    }

    /** The stamina a cast costs on the server. */
    public float effectiveCost(ServerPlayer player) {
        return PowerService.data(player).infiniteStamina() ? 0.0F : cost;
    }

    /** The cost shown on the client. */
    public float shownCost(Player player) {
        return cost;
    }

    public long cooldownRemainingTicks(ServerPlayer player) {
        Cooldown c = cooldowns.get(player.getUUID());
        return c == null ? 0L : Math.max(0L, c.readyAt() - player.level().getGameTime());
    }

    /** Casts: needs the power, the Mastery, no suppression, a finished cooldown and the stamina. */
    public boolean use(ServerPlayer player) {
        PowerData data = PowerService.data(player);
        Power power = PowerRegistry.get(data.powerId());
        if (power == null || !power.abilities().contains(this) || data.masteryLevel() < unlockLevel
                || PowerSuppression.suppressed(player) || cooldownRemainingTicks(player) > 0) {
            return false;
        }
        float price = effectiveCost(player);
        if (data.stamina() < price) return false;
        if (price > 0.0F) data.setStamina(data.stamina() - price);
        cooldowns.put(player.getUUID(), new Cooldown(player.level().getGameTime() + cooldownTicks, cooldownTicks));
        effect.accept(player);
        PowerService.sync(player);
        return true;
    }
}
