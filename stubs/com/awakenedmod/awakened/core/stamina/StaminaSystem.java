// Stand-in for Awakened's StaminaSystem: the stamina pool's size and regeneration, and the per-tick regen.
package com.awakenedmod.awakened.core.stamina;

import com.awakenedmod.awakened.core.PowerService;
import com.awakenedmod.awakened.core.PowerSuppression;
import com.awakenedmod.awakened.core.data.AwakenedAttachments;
import com.awakenedmod.awakened.core.data.PowerData;
import com.awakenedmod.awakened.core.relic.RelicSystem;
import com.awakenedmod.awakened.core.skill.Stat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class StaminaSystem {
    public static final float BASE_MAX = 100.0F;
    public static final float BASE_REGEN = 5.0F;

    private StaminaSystem() {
    }

    public static float max(Player player) {
        int points = player.getData(AwakenedAttachments.SKILL).points(Stat.MAX_STAMINA);
        return BASE_MAX + points * Stat.MAX_STAMINA.perPoint() + RelicSystem.bonus(player, Stat.MAX_STAMINA);
    }

    public static float regenPerSecond(Player player) {
        if (PowerSuppression.suppressed(player)) return 0.0F;
        int points = player.getData(AwakenedAttachments.SKILL).points(Stat.STAMINA_REGEN);
        return BASE_REGEN + points * Stat.STAMINA_REGEN.perPoint() + RelicSystem.bonus(player, Stat.STAMINA_REGEN);
    }

    /** One tick of regeneration, up to the pool's size. */
    public static void tick(ServerPlayer player) {
        PowerData data = PowerService.data(player);
        if (!data.hasPower()) return;
        float max = max(player);
        if (data.infiniteStamina()) {
            if (data.stamina() < max) data.setStamina(max);
            return;
        }
        if (data.stamina() >= max) return;
        float regen = regenPerSecond(player) / 20.0F;
        if (regen > 0.0F) data.setStamina(Math.min(max, data.stamina() + regen));
    }
}
