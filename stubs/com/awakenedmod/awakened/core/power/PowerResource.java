// Stand-in for Awakened's PowerResource: the resource a power spends (stamina), its size and refunds.
package com.awakenedmod.awakened.core.power;

import com.awakenedmod.awakened.core.PowerService;
import com.awakenedmod.awakened.core.data.PowerData;
import com.awakenedmod.awakened.core.stamina.StaminaSystem;

import net.minecraft.server.level.ServerPlayer;

public final class PowerResource {
    public static final PowerResource STAMINA = new PowerResource("stamina");

    private final String id;

    private PowerResource(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public float current(ServerPlayer player) {
        return PowerService.data(player).stamina();
    }

    public float max(ServerPlayer player) {
        return StaminaSystem.max(player);
    }

    public void refund(ServerPlayer player, float amount) {
        if (amount <= 0.0F) return;
        PowerData data = PowerService.data(player);
        data.setStamina(Math.min(max(player), data.stamina() + amount));
    }
}
