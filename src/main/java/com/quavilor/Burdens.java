package com.quavilor;

import com.awakenedmod.awakened.core.PowerService;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.player.Player;

/**
 * Optional penalties a player can take up for each unlocked stat. While burdens are on, a stat's
 * bar only trains while its burden is carried.
 */
public final class Burdens {

	/**
	 * How long a fresh hit stops healing for. Measured from the most recent hit rather than
	 * from the first.
	 */
	public static final int HEAL_LOCK_TICKS = 100;
	/**
	 * Growth per consecutive hit inside that window. Resets when the window lapses, so
	 * breathing room forgives it.
	 */
	public static final double VULNERABILITY_PER_HIT = 0.25;

	/**
	 * The slice of max stamina a single overdrawn cast costs.
	 */
	public static final double AP_COST = 0.25;
	/**
	 * The bigger slice for abilities unlocked at {@link #ULTIMATE_FROM} or later.
	 */
	public static final double AP_ULTIMATE_COST = 0.75;
	/**
	 * Mastery level from which an ability pays the ultimate cost. The check is >=, so level 10
	 * itself pays the larger slice.
	 */
	public static final int ULTIMATE_FROM = 10;


	/**
	 * Flat hunger multiplier while Ravenous.
	 */
	public static final double HUNGER_BASE = 2.0;
	/**
	 * Cap on the recent activity added on top of the base multiplier.
	 */
	public static final double HUNGER_ACTIVITY_MAX = 3.0;
	/**
	 * How much accumulated activity drains away each second.
	 */
	public static final double HUNGER_DECAY_PER_SECOND = 0.15;


	/**
	 * How long stamina regen stays off after you spend any.
	 */
	public static final int REGEN_PAUSE_TICKS = 60;
	/**
	 * How long one Ravenous stack lasts.
	 */
	public static final int RAVEN_STACK_TICKS = 600;
	/**
	 * Exhaustion added per tick per Ravenous stack.
	 */
	public static final float RAVEN_EXHAUSTION_PER_STACK_TICK = 0.005F;
	/**
	 * Exhaustion added every tick while Ravenous, stacks or not.
	 */
	public static final float RAVEN_PASSIVE_PER_TICK = 0.02F;

	/**
	 * 1200 ticks is 60 seconds at 20 ticks a second, which matches the burnout message.
	 */
	public static final int BURNOUT_TICKS = 1200;

	/**
	 * Share of max health a starvation hit takes.
	 */
	public static final double STARVE_SHARE = 0.1;
	/**
	 * A spend of at least this much stamina adds a Ravenous stack on its own.
	 */

	public static final float CAST_MIN_STAMINA = 4.0F;
	/**
	 * Smaller spends are banked; each time the bank reaches this much it adds one stack.
	 */
	public static final float CHANNEL_STAMINA_PER_STACK = 40.0F;
	/**
	 * Per-player burden state, counted down once per tick.
	 */
	public static final class Timers {
		/**
		 * Ticks left before healing is allowed again. The countdown is reset to full by every hit.
		 */
		int healLock;
		/**
		 * Hits taken inside the current lock window. Cleared on the tick the lock runs out.
		 */
		int hits;
		int breath;
		int burnout;
		float channelBank;
		/**
		 * Ticks spent at empty hunger since the last starvation hit. save() doesn't write it, so
		 * it starts again at zero after a reload.
		 */
		int starveClock;
		/**
		 * One entry per Ravenous stack, holding the ticks that stack has left.
		 */
		final ArrayList<Integer> raven = new ArrayList<>();

		/**
		 * When this is true, tick() skips both the countdown and the per-stack drain. starveClock
		 * isn't checked here.
		 */
		boolean idle() {
			return healLock <= 0 && hits <= 0 && breath <= 0 && burnout <= 0 && raven.isEmpty() && channelBank <= 0;
		}

		CompoundTag save() {
			CompoundTag tag = new CompoundTag();
			tag.putInt("healLock", healLock);
			tag.putInt("hits", hits);
			tag.putInt("breath", breath);
			tag.putInt("burnout", burnout);
			// The bank is a float but is stored as a double, and load() narrows it back.
			tag.putDouble("channel", channelBank);
			int[] ticks = new int[raven.size()];
			for (int i = 0; i < ticks.length; i++) ticks[i] = raven.get(i);
			tag.putIntArray("raven", ticks);
			return tag;
		}

		/**
		 * A null tag gives fresh timers. Entries of zero or less are dropped, so a loaded stack
		 * always has time left.
		 */
		static Timers load(CompoundTag tag) {
			Timers timers = new Timers();
			if (tag == null) return timers;
			timers.healLock = tag.getInt("healLock");
			timers.hits = tag.getInt("hits");
			timers.breath = tag.getInt("breath");
			timers.burnout = tag.getInt("burnout");
			timers.channelBank = (float) tag.getDouble("channel");
			int[] ticks = tag.getIntArray("raven");
			if (ticks != null)
				for (int ticksLeft : ticks)
					if (ticksLeft > 0) timers.raven.add(ticksLeft);
			return timers;
		}

		void tick() {
			// hits only survives while the lock is open. The window closes 100 ticks after the
			// latest hit, not the first.
			if (healLock > 0 && --healLock == 0) hits = 0;
			if (breath > 0) breath--;
			if (burnout > 0) burnout--;
			// Walk backwards so that remove(i) never shifts an entry that hasn't been visited yet.
			for (int i = raven.size() - 1; i >= 0; i--) {
				int left = raven.get(i) - 1;
				if (left <= 0) raven.remove(i); else raven.set(i, left);
			}
		}
	}

	/**
	 * Per-player cache filled lazily from the attachment. The attachment is written back by
	 * save().
	 */
	private static final Map<UUID, Timers> TIMERS = new ConcurrentHashMap<>();
	/**
	 * Ravenous activity, kept in memory only. It is never written to the attachment.
	 */
	private static final Map<UUID, Double> ACTIVITY = new ConcurrentHashMap<>();

	public static Timers timers(Player player) {
		// Any failure while reading the attachment falls back to fresh timers rather than failing
		// the caller.
		return TIMERS.computeIfAbsent(player.getUUID(), uuid -> {
			try { return Timers.load(player.getData(AscensionAttachments.BURDEN_STATE)); } catch (Throwable t) { return new Timers(); }
		});
	}

	private static void save(Player player) {
		Timers timers = TIMERS.get(player.getUUID());
		if (timers == null) return;
		// Only a player who already has cached timers gets written. Write errors are dropped.
		try { player.setData(AscensionAttachments.BURDEN_STATE, timers.save()); } catch (Throwable ignored) {}
	}

	private Burdens() {}

	public static boolean enabled() {
		// A config that can't be read counts as burdens off.
		try { return Config.BURDENS.get(); } catch (Throwable t) { return false; }
	}

	/**
	 * Damage multiplier after {@code hits} hits inside the lock window.
	 */
	public static double vulnerability(long hits) {
		// Two hits in the window give 1.5. A negative count gives 1.0.
		return 1.0 + VULNERABILITY_PER_HIT * Math.max(0, hits);
	}

	/**
	 * What a cast costs under Overdrawn, or {@code requested} unchanged when it costs nothing.
	 */
	public static float overdrawnCost(float requested, float maximum, int abilityMastery) {
		// Free casts stay free. Any other positive cost is replaced by a share of max stamina.
		// Example: max 20 at mastery 10 costs 15.
		if (requested <= 0) return requested;
		double fraction = abilityMastery >= ULTIMATE_FROM ? AP_ULTIMATE_COST : AP_COST;
		return (float) (Math.max(0, maximum) * fraction);
	}

	/**
	 * Hunger multiplier for the given recent activity.
	 */
	public static double hungerMultiplier(double activity) {
		// The result stays between 2.0 and 5.0. Example: activity 1.2 gives 3.2.
		return HUNGER_BASE + Math.max(0, Math.min(HUNGER_ACTIVITY_MAX, activity));
	}

	/** Whether a later hit lands inside an open lock, which is what lets it grow. */
	public static boolean inWindow(long lastHitTick, long now) {
		// Long.MIN_VALUE means no hit yet. A hit at tick 1000 keeps the window open through tick
		// 1099. A clock that runs backwards never counts as inside it.
		return lastHitTick > Long.MIN_VALUE && now - lastHitTick < HEAL_LOCK_TICKS && now >= lastHitTick;
	}

	/**
	 * One bit per BonusStat ordinal. If the attachment is absent or unreadable, the mask is 0 and
	 * nothing is carried.
	 */
	public static int mask(Player player) {
		try {
			Integer mask = player.getData(AscensionAttachments.BURDENS);
			return mask != null ? mask : 0;
		} catch (Throwable t) { return 0; }
	}

	/**
	 * {@code carries} is what gameplay asks, and is false in creative and spectator.
	 * {@code trains} decides whether a stat's bar trains: always when burdens are off on the
	 * server, otherwise only while its burden is carried.
	 */
	public static boolean carries(Player player, BonusStat stat) {
		return enabled() && has(mask(player), stat) && !player.isCreative() && !player.isSpectator();
	}

	/**
	 * Unlike carries, this ignores game mode.
	 */
	public static boolean trains(ServerPlayer player, BonusStat stat) {
		return !enabled() || has(mask(player), stat);
	}

	public static boolean has(int mask, BonusStat stat) {
		// Bits are tied to enum ordinals, so reordering BonusStat changes what saved masks mean.
		return (mask & (1 << stat.ordinal())) != 0;
	}

	public static int toggled(int mask, BonusStat stat) {
		// XOR flips only this stat's bit and leaves the others as they are.
		return mask ^ (1 << stat.ordinal());
	}

	public static String name(BonusStat stat) {
		// The switch has no default, so a new BonusStat constant won't compile until it gets a
		// name here and in describe.
		return switch (stat) {
			case MAX_HEALTH -> "Raw Flesh";
			case STAMINA_REGEN -> "Short Breath";
			case MAX_STAMINA -> "Ravenous";
			case ABILITY_POWER -> "Overdrawn";
		};
	}

	/**
	 * Player-facing description of what a burden does.
	 */
	public static String describe(BonusStat stat) {
		return switch (stat) {
			case MAX_HEALTH -> "Every hit is true damage, so armor, enchantments, resistance and absorption won't help. For 5 seconds after a hit nothing can heal you, and each hit in that time makes you take 25% more damage. Go 5 seconds without getting hit to shake it off.";
			case STAMINA_REGEN -> "Your stamina stops refilling for 3 seconds after you spend any, and refills slower the emptier your hunger bar is. Drop to 0 and you burn out: no abilities, passives or stamina regen for 60 seconds.";
			case MAX_STAMINA -> "You get hungry even when standing still, and faster the harder you work. Each ability you cast drains extra hunger for 30 seconds. If you starve, each hunger hit takes 10% of your max health, can kill you on any difficulty, and stops all healing until you eat.";
			case ABILITY_POWER -> "Every ability costs 25% of your max stamina, or 75% for abilities you unlock at Mastery 10 or later. Four casts will empty you.";
		};
	}

	/** Toggle one burden, and only if ascension has unlocked the stat at all. */
	public static void toggle(ServerPlayer player, BonusStat stat) {
		if (!enabled()) {
			player.displayClientMessage(Component.literal("Burdens are off on this server, so every unlocked stat trains on its own.")
					.withStyle(ChatFormatting.GRAY), false);
			return;
		}
		// Both the overall ascension level and this stat's own unlock are required.
		if (Progression.masteryLevel(player) < Progression.unlockLevel() || !StatUnlocks.isUnlocked(player, stat)) {
			player.displayClientMessage(Component.literal(stat.label() + " is still locked for Ascension.").withStyle(ChatFormatting.RED), false);
			return;
		}
		int mask = toggled(mask(player), stat);
		player.setData(AscensionAttachments.BURDENS, mask);
		// The bit has already been flipped, so a set bit here means the burden was just taken up.
		if (has(mask, stat)) {
			player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 0.35F, 1.6F);
			player.displayClientMessage(Component.literal("You've taken up " + stat.label() + ", and with it " + name(stat) + ". ")
					.withStyle(ChatFormatting.DARK_RED)
					.append(Component.literal(describe(stat)).withStyle(ChatFormatting.GRAY)), false);
		} else {
			player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.6F, 1.2F);
			player.displayClientMessage(Component.literal("You've put down " + stat.label() + ". " + name(stat)
					+ " lifts, though any timers already running will finish, and its bar stops training.").withStyle(ChatFormatting.GOLD), false);
		}
		try { PowerService.sync(player); } catch (Throwable ignored) {}
	}

	/** Saves and drops a player's cached state. */
	public static void forget(Player player) {
		// Save before dropping the entry. Otherwise changes made since the last once-a-second save
		// are lost.
		save(player);
		TIMERS.remove(player.getUUID());
		ACTIVITY.remove(player.getUUID());
	}

	/** The damage multiplier for a hit against a locked player, or 1 if there's no lock. */
	public static double incomingMultiplier(Player player) {
		Timers timers = timers(player);
		// The lock alone decides this. The config switch and game mode aren't checked here.
		return timers.healLock > 0 ? vulnerability(timers.hits) : 1;
	}

	/** Records a hit and opens or grows the lock. */
	public static void wounded(Player player) {
		Timers timers = timers(player);
		// A hit after the lock has lapsed starts counting from 1 again.
		timers.hits = timers.healLock > 0 ? timers.hits + 1 : 1;
		timers.healLock = HEAL_LOCK_TICKS;
	}

	public static boolean healLocked(Player player) {
		return enabled() && (timers(player).healLock > 0 || starving(player));
	}

	private static void starve(ServerPlayer player, Timers timers) {
		if (player.getFoodData().getFoodLevel() > 0 || !player.isAlive()) {
			timers.starveClock = 0;
			return;
		}
		// A starvation hit lands every 80 ticks, which is 4 seconds, of empty hunger. Eating or
		// dying resets the clock.
		if (++timers.starveClock < 80) return;
		timers.starveClock = 0;
		// Only hit where vanilla's own starvation wouldn't.
		if (!vanillaStarves(player.getHealth(), player.serverLevel().getDifficulty()))
			player.hurt(player.damageSources().starve(), 1F);
	}

	/**
	 * Whether vanilla starvation would hurt a player at this health and difficulty.
	 */
	public static boolean vanillaStarves(float health, Difficulty difficulty) {
		// On Easy vanilla stops at 10 health and on Normal at 1. On Hard it never stops.
		return health > 10F
				|| difficulty == Difficulty.HARD
				|| (health > 1F && difficulty == Difficulty.NORMAL);
	}

	/** True while hunger is empty and the hunger stat is burdened. */
	public static boolean starving(Player player) {
		return carries(player, BonusStat.MAX_STAMINA) && player.getFoodData().getFoodLevel() <= 0;
	}

	/**
	 * Scales exhaustion while Ravenous, raising the activity as a side effect. The multiplier
	 * uses the activity from before this call.
	 */
	public static float hunger(Player player, float requested) {
		// Example: activity 0 and 0.1 requested costs 0.1 × 2.0 × scale, and activity becomes 0.1.
		// Activity is capped at 3.0.
		if (requested <= 0 || !carries(player, BonusStat.MAX_STAMINA)) return requested;
		UUID id = player.getUUID();
		double activity = ACTIVITY.getOrDefault(id, 0.0);
		ACTIVITY.put(id, Math.min(HUNGER_ACTIVITY_MAX, activity + requested));
		return (float) (requested * hungerMultiplier(activity) * Hunger.scale(player));
	}

	/**
	 * Ravenous stacks for a stamina spend, with the remainder carried in the bank.
	 */
	public static int stacksFor(float cost, float[] bank) {
		// Large spends add a stack outright; small ones accumulate in the bank.
		if (cost >= CAST_MIN_STAMINA) return 1;
		// bank is an in/out slot of length 1. A negative cost adds nothing. Spends of at least 4
		// return early and leave the bank untouched.
		bank[0] += Math.max(0, cost);
		// Example: 14 spends of 3 give a bank of 42, which yields 1 stack and leaves 2 banked.
		int stacks = (int) Math.floor(bank[0] / CHANNEL_STAMINA_PER_STACK);
		bank[0] -= stacks * CHANNEL_STAMINA_PER_STACK;
		return stacks;
	}

	/** Applies Short Breath and Ravenous from a reading of the tank before and after a spend. */
	public static void spent(ServerPlayer player, float before, float after) {
		// In creative or spectator no timers move at all, not even ones already running.
		if (!enabled() || player.isCreative() || player.isSpectator()) return;
		Timers timers = timers(player);

		if (carries(player, BonusStat.STAMINA_REGEN)) {
			timers.breath = REGEN_PAUSE_TICKS;
			// Burnout starts only on the crossing from stamina to empty. The 0.001 allows for
			// float leftovers. A running burnout is never restarted.
			if (after <= 0.001F && before > 0.001F && timers.burnout <= 0) {
				timers.burnout = BURNOUT_TICKS;
				player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 0.25F, 0.6F);
				player.displayClientMessage(Component.literal(
						"Burnout! Your stamina ran dry. Your powers are gone, and your stamina won't come back for 60 seconds.")
						.withStyle(ChatFormatting.DARK_RED), false);
			}
		}

		if (carries(player, BonusStat.MAX_STAMINA)) {
			// The bank goes through a one-slot array so stacksFor can update it in place.
			float[] bank = new float[] { timers.channelBank };
			int stacks = stacksFor(before - after, bank);
			timers.channelBank = bank[0];
			for (int i = 0; i < stacks; i++) timers.raven.add(RAVEN_STACK_TICKS);
		}
	}

	public static boolean burnedOut(Player player) {
		return enabled() && timers(player).burnout > 0;
	}

	/**
	 * Regen pace under Short Breath: full pace at a full hunger bar, otherwise half of how full
	 * the bar is.
	 */
	public static float breathFactor(int food, float saturation, int foodMax) {
		// cap is at least 1 so a zero max can't divide by zero.
		int cap = Math.max(1, foodMax);
		float pace = (float) Hunger.fraction(food, cap);
		// The pace is exactly 1 only at a full bar. Anything below is at most half of
		// Hunger.fraction, so there is a step just under full.
		return food >= cap ? 1f : 0.5f * pace;
	}

	public static float breathFactor(int food, float saturation) {
		// Assumes the 20-point vanilla hunger bar.
		return breathFactor(food, saturation, Hunger.VANILLA);
	}

	/** Stamina regen after burnout, the post-spend pause and Short Breath. */
	public static float regen(Player player, float per100Ticks) {
		if (!enabled()) return per100Ticks;
		Timers timers = timers(player);
		// Burnout and the pause block regen even after the burden is put down, until they run out.
		if (timers.burnout > 0 || timers.breath > 0) return 0;
		if (!carries(player, BonusStat.STAMINA_REGEN)) return per100Ticks;
		return per100Ticks * breathFactor(player.getFoodData().getFoodLevel(), player.getFoodData().getSaturationLevel(), Hunger.max(player));
	}

	/**
	 * Every server tick: Ravenous drain, starvation and the timer countdown.
	 */
	public static void tick(ServerPlayer player) {
		if (!enabled()) return;
		Timers timers = TIMERS.get(player.getUUID());
		// The direct lookup avoids building a lambda on every tick. The fallback still loads from
		// the attachment.
		if (timers == null) timers = timers(player);
		// The flat drain and starvation both stop on Peaceful.
		if (carries(player, BonusStat.MAX_STAMINA) && player.serverLevel().getDifficulty() != Difficulty.PEACEFUL) {
			player.getFoodData().addExhaustion((float) (RAVEN_PASSIVE_PER_TICK * Hunger.scale(player)));
			starve(player, timers);
		} else {
			// Leaving Ravenous or Peaceful resets progress toward the next starvation hit.
			timers.starveClock = 0;
		}
		if (timers.idle()) return;
		// Example: 3 stacks drain 0.015 per tick, times the hunger scale.
		if (!timers.raven.isEmpty() && !player.isCreative() && !player.isSpectator())
			player.getFoodData().addExhaustion((float) (RAVEN_EXHAUSTION_PER_STACK_TICK * timers.raven.size() * Hunger.scale(player)));
		// Read before counting down so the recovery message fires exactly once, on the tick
		// burnout reaches 0.
		boolean wasBurnedOut = timers.burnout > 0;
		timers.tick();
		if (wasBurnedOut && timers.burnout <= 0)
			player.displayClientMessage(Component.literal("The burnout has passed. Your powers are back.")
					.withStyle(ChatFormatting.GOLD), false);
	}

	/** Once a second per player: decay activity back down and scrub any stat whose ascension was taken back. */
	public static void second(ServerPlayer player) {
		// This is the periodic save, so a crash loses at most about a second of timers.
		save(player);
		Timers timers = TIMERS.get(player.getUUID());
		// The action-bar note appears only on calls that land on a multiple of 100 ticks.
		if (timers != null && !timers.raven.isEmpty() && player.tickCount % 100 == 0)
			player.displayClientMessage(Component.literal("Ravenous: " + timers.raven.size()
					+ (timers.raven.size() == 1 ? " hunger stack is" : " hunger stacks are") + " eating at you")
					.withStyle(ChatFormatting.DARK_RED), true);
		// Each call takes off 0.15, and the entry is removed at zero. Example: 0.4, then 0.25,
		// 0.1, removed.
		ACTIVITY.computeIfPresent(player.getUUID(), (id, activity) -> activity - HUNGER_DECAY_PER_SECOND <= 0 ? null : activity - HUNGER_DECAY_PER_SECOND);

		int mask = mask(player);
		if (mask == 0) return;
		int scrubbed = mask;
		for (BonusStat stat : BonusStat.values())
			if (has(scrubbed, stat) && !StatUnlocks.isUnlocked(player, stat)) scrubbed = toggled(scrubbed, stat);
		// Only write when a bit actually changed.
		if (scrubbed != mask) player.setData(AscensionAttachments.BURDENS, scrubbed);
	}
}
