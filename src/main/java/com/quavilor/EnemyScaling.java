package com.quavilor;

import com.awakenedmod.awakened.core.PowerService;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Makes Awakened's enemies stronger as nearby players' mastery rises: both their damage and
 * their max health grow with the highest mastery seen near them, and damage also grows with
 * spawner strength.
 */
public final class EnemyScaling {

    /**
     * Search radius for the most-mastered nearby player.
     */
    private static final double NEAR = 48;

    /**
     * The multiplier a mastery level buys. Each level above {@code unlock}, up to {@code cap},
     * adds {@code perLevel}.
     */
    public static double multiplier(int mastery, int unlock, int cap, double perLevel) {
        // Example: mastery 15, unlock 5, cap 12 and 0.1 per level give 7 levels, so 1.7.
        int effective = Math.max(0, Math.min(mastery, cap) - Math.max(0, unlock));
        return 1.0 + Math.max(0, perLevel) * effective;
    }

	/**
	 * The fixed id lets addOrReplacePermanentModifier replace the growth rather than stack it.
	 */
	private static final ResourceLocation HEALTH_MODIFIER =
			ResourceLocation.fromNamespaceAndPath("quavilor", "mastery_growth");

    private EnemyScaling() {}

    /**
     * Awakened enemies that aren't players, bosses or boss minions.
     */
    public static boolean applies(Entity entity) {
        return entity instanceof LivingEntity liv && !(liv instanceof Player)
                && ProgressionEvents.awakenedEnemy(liv) && !ProgressionEvents.isBoss(liv) && !BossRules.minion(liv);
    }

    private static int stored(Entity entity) {
        return entity.hasData(AscensionAttachments.ENEMY_MASTERY) ? entity.getData(AscensionAttachments.ENEMY_MASTERY) : 0;
    }

    private static double mastery(int level) {
        try {
            return multiplier(level, Progression.unlockLevel(),
                    Config.ENEMY_MASTERY_CAP.get(), Config.ENEMY_STRENGTH_PER_MASTERY.get());
        } catch (Throwable t) {
            return 1;
        }
    }

    /**
     * Damage multiplier from the spawner's strength percentage.
     */
    private static double spawner(Entity entity) {
        int strength = entity.hasData(AscensionAttachments.SPAWNER_STRENGTH) ? entity.getData(AscensionAttachments.SPAWNER_STRENGTH) : 0;
        // Example: strength 150 gives 1.5.
        return strength > 100 ? strength / 100.0 : 1; // at or under 100 is the reference case, not a nerf
    }

    /**
     * Scales damage dealt by an affected enemy.
     */
    public static float outgoing(Entity source, float amount) {
        if (!applies(source)) return amount;
        // Refreshing first means the first hit already uses the mastery of nearby players.
        refresh((LivingEntity) source);
        return (float) (amount * mastery(stored(source)) * spawner(source));
    }

    /**
     * Raises an enemy's stored mastery to that of the most-mastered player nearby, capped, and
     * grows its max health to match, keeping its health ratio. Never lowers it.
     */
    public static void refresh(LivingEntity mob) {
        try {
            if (!(mob.level() instanceof ServerLevel lvl) || !applies(mob)) return;

            int most = 0;
            // Dead players, spectators and fake players don't raise enemy strength.
            for (ServerPlayer p : lvl.players())
                if (p.isAlive() && !p.isSpectator() && !(p instanceof FakePlayer) && p.distanceToSqr(mob) <= NEAR * NEAR)
                    most = Math.max(most, PowerService.data(p).masteryLevel());

            most = Math.min(most, Config.ENEMY_MASTERY_CAP.get());
            // Equal or lower values return here, so the stored mastery and the health growth never
            // go down.
            if (most <= stored(mob)) return;
            mob.setData(AscensionAttachments.ENEMY_MASTERY, most);

			double growth = mastery(most) - 1.0;
			AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);

			if (health == null || growth <= 0) return;
			// The ratio is taken before the modifier changes max health. The divisor is at least
			// 1.
			float ratioHealth = mob.getHealth() / Math.max(1, mob.getMaxHealth());
			// Permanent, so it is saved with the mob. Growth is a share of the total, e.g. 0.7
			// makes max health 1.7 times.
			health.addOrReplacePermanentModifier(new AttributeModifier(HEALTH_MODIFIER, growth, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
			// Health never drops below 1 here.
			mob.setHealth(Math.max(1, ratioHealth * mob.getMaxHealth()));
        } catch (Throwable ignored) {
        }
    }

}
