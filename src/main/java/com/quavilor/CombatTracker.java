package com.quavilor;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Whether a player has been involved in combat recently. There's no vanilla "in combat" state,
 * so it is derived from the tick of the last combat event: a player counts as in combat for
 * 200 ticks after it.
 */
public final class CombatTracker {
	private static final int COMBAT_WINDOW_TICKS = 200;
	private static final Map<UUID, Integer> LAST_COMBAT = new ConcurrentHashMap<>();

	private CombatTracker() {
	}

	/**
	 * Call whenever {@code player} deals/takes damage or uses an ability.
	 */
	public static void markCombat(ServerPlayer player) {
		// tickCount is per entity and restarts with a new entity, so inCombat rejects a stored
		// tick that is ahead of it.
		LAST_COMBAT.put(player.getUUID(), player.tickCount);
	}

	static boolean inCombat(ServerPlayer player) {
		Integer last = LAST_COMBAT.get(player.getUUID());
		if (last == null || player.tickCount < last) return false;
		// 200 ticks is 10 seconds. Tick 200 after the event still counts.
		return player.tickCount - last <= COMBAT_WINDOW_TICKS;
	}

	/**
	 * Drop tracking for a disconnecting player, so the map doesn't leak.
	 */
	public static void forget(UUID uuid) {
		LAST_COMBAT.remove(uuid);
	}

}
