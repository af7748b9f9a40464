package com.quavilor;

import com.awakenedmod.awakened.core.PowerService;
import com.awakenedmod.awakened.core.progression.MasteryScaling;
import com.awakenedmod.awakened.core.relic.RelicSystem;
import com.awakenedmod.awakened.core.skill.Stat;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Applies relic charm stat bonuses as percentages of the base value instead of flat amounts
 * when {@link Config#CHARM_PERCENT} is on. A bonus never takes away more than half.
 */
public final class CharmScaling {

	/**
	 * Id of the max-health modifier this class owns.
	 */
	private static final ResourceLocation HEALTH_MODIFIER =
			ResourceLocation.fromNamespaceAndPath("quavilor", "charm_max_health");

	/** Lowest fraction a charm can apply: never removes more than half. */
	private static final double FLOOR = -0.5;
	/**
	 * Set while {@link #raw} reads the relic bonus, so hooks can hand back the unscaled value.
	 */
	private static final ThreadLocal<Boolean> RAW = new ThreadLocal<>();

	private CharmScaling() {
	}

	public static boolean enabled() {
		return Config.CHARM_PERCENT.get();
	}

	/**
	 * Whether the relic bonus is being read unscaled right now.
	 */
	public static boolean readingRaw() {
		// Any value at all, even one set by a nested read, counts as raw.
		return RAW.get() != null;
	}

	/**
	 * The unscaled relic bonus for {@code player} in one stat.
	 */
	public static float raw(ServerPlayer player, Stat stat) {
		return withRaw(() -> RelicSystem.bonus(player, stat));
	}

	private static float withRaw(Supplier<Float> read) {
		// Only the outermost call clears the flag, so a nested read doesn't switch raw mode off
		// early. The flag is per thread.
		boolean nested = RAW.get() != null;
		RAW.set(Boolean.TRUE);
		try {
			return read.get();
		} finally {
			if (!nested) RAW.remove();
		}
	}

	/**
	 * The fraction a rolled bonus applies: ability power is already a fraction, other stats are percentages.
	 */
	public static double fraction(Stat stat, float rolled) {
		// Example: a max-health roll of 20 gives 0.2, and -80 is clamped to -0.5.
		return Math.max(FLOOR, stat == Stat.ABILITY_POWER ? rolled : rolled / 100.0);
	}

	/**
	 * The scaled value, in whatever units it was handed.
	 */
	public static float multiply(float base, double fraction) {
		// Example: 10 with 0.2 gives 12.
		return (float) (base * (1.0 + fraction));
	}



	/**
	 * Example: mass 0.5, base 1 and fraction 0.2 give a bonus of 0.5.
	 */
	public static float abilityPowerBonus(double mass, double base, double fraction) {
		return (float) (fraction * (1.0 + mass + base));
	}

	/**
	 * Scales {@code base} by the player's charm bonus for the stat.
	 *
	 * @return the unscaled value unchanged when the stat has nothing to scale.
	 */
	public static float applyTo(ServerPlayer player, Stat stat, float base) {
		float rolled = raw(player, stat);
		return rolled == 0 ? base : multiply(base, fraction(stat, rolled));
	}

	/**
	 * Adds the charm's ability power bonus, scaled with the player's mastery.
	 */
	public static float applyToAbilityPower(ServerPlayer player, float base) {
		float rolled = raw(player, Stat.ABILITY_POWER);
		if (rolled == 0) return base;
		// A negative mastery counts as 0.
		double mass = MasteryScaling.massBonus(Math.max(0, PowerService.data(player).masteryLevel()));
		return base + abilityPowerBonus(mass, base, fraction(Stat.ABILITY_POWER, rolled));
	}

	/**
	 * Keeps the charm's percentage max-health modifier in step with the relic bonus.
	 */
	public static void maxHealthCheck(ServerPlayer player) {
		AttributeInstance attribute = player.getAttribute(Attributes.MAX_HEALTH);
		if (attribute == null) return;
		AttributeModifier present = attribute.getModifier(HEALTH_MODIFIER);

		// Flipping the option off shouldn't leave the old multiplier behind.
		if (!enabled()) {
			if (present != null) {
				attribute.removeModifier(HEALTH_MODIFIER);
				// Relic attributes are reapplied after the percentage modifier comes off.
				RelicSystem.applyAttributes(player);
			}
			return;
		}

		float rolled = raw(player, Stat.MAX_HEALTH);
		double wanted = rolled == 0 ? 0 : fraction(Stat.MAX_HEALTH, rolled);
		// Nothing to do when the modifier already has the wanted amount.
		if (Math.abs((present == null ? 0 : present.amount()) - wanted) < 1.0e-6) return;

		// This runs only while this class's modifier isn't on yet.
		if (present == null) RelicSystem.applyAttributes(player);

		attribute.removeModifier(HEALTH_MODIFIER);
		// Transient, so it isn't saved and this check puts it back. ADD_MULTIPLIED_TOTAL scales
		// the final value by 1 + wanted.
		if (wanted != 0)
			attribute.addTransientModifier(new AttributeModifier(HEALTH_MODIFIER, wanted, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
		// Clamp health to a lowered maximum.
		if (player.getHealth() > player.getMaxHealth()) player.setHealth(player.getMaxHealth());
	}
}
