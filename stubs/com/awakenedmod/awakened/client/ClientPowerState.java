// Stand-in for Awakened's ClientPowerState: the client's synced copy of the local player's power, stats and quests.
package com.awakenedmod.awakened.client;

import com.awakenedmod.awakened.core.skill.Stat;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ClientPowerState {
    public record QuestView(String id, int progress, boolean complete) {
    }

    private static final ClientPowerState EMPTY = new ClientPowerState(false, "", 0, 0.0, 0.0F, 0.0F, 0.0F, 1, 0.0,
            Map.of(), "", 0, List.of(), Map.of());
    private static final Map<UUID, ClientPowerState> BY_PLAYER = new ConcurrentHashMap<>();
    private static volatile UUID local;
    private static volatile ClientPowerState last = EMPTY;

    private final boolean awakened;
    private final String powerId;
    private final int masteryLevel;
    private final double masteryProgress;
    private final float stamina;
    private final float staminaMax;
    private final float abilityPower;
    private final int level;
    private final double xp;
    private final Map<Stat, Integer> statPoints;
    private final String pinnedQuest;
    private final int rerolls;
    private final List<String> questSlate;
    private final Map<String, QuestView> quests;

    public ClientPowerState(boolean awakened, String powerId, int masteryLevel, double masteryProgress, float stamina,
                            float staminaMax, float abilityPower, int level, double xp, Map<Stat, Integer> statPoints,
                            String pinnedQuest, int rerolls, List<String> questSlate, Map<String, QuestView> quests) {
        this.awakened = awakened;
        this.powerId = powerId;
        this.masteryLevel = masteryLevel;
        this.masteryProgress = masteryProgress;
        this.stamina = stamina;
        this.staminaMax = staminaMax;
        this.abilityPower = abilityPower;
        this.level = level;
        this.xp = xp;
        this.statPoints = Map.copyOf(statPoints);
        this.pinnedQuest = pinnedQuest;
        this.rerolls = rerolls;
        this.questSlate = List.copyOf(questSlate);
        this.quests = Map.copyOf(quests);
    }

    /** The local player's state; before the client knows its player, the latest one received. */
    public static ClientPowerState get() {
        UUID id = local;
        ClientPowerState s = id == null ? last : BY_PLAYER.get(id);
        return s == null ? EMPTY : s;
    }

    /** Which player is the client's own (set by whoever runs the client). */
    public static void setLocalPlayer(UUID id) {
        local = id;
    }

    /** A sync from the server for one player. */
    public static void receive(UUID player, ClientPowerState state) {
        BY_PLAYER.put(player, state);
        last = state;
    }

    public boolean awakened() {
        return awakened;
    }

    public String powerId() {
        return powerId;
    }

    public int masteryLevel() {
        return masteryLevel;
    }

    public double masteryProgress() {
        return masteryProgress;
    }

    public float stamina() {
        return stamina;
    }

    public float staminaMax() {
        return staminaMax;
    }

    public float abilityPower() {
        return abilityPower;
    }

    public int level() {
        return level;
    }

    public double xp() {
        return xp;
    }

    public int statPoints(Stat stat) {
        return statPoints.getOrDefault(stat, 0);
    }

    public String pinnedQuest() {
        return pinnedQuest;
    }

    public int rerolls() {
        return rerolls;
    }

    public List<String> questSlate() {
        return questSlate;
    }

    public QuestView quest(String id) {
        return quests.get(id);
    }
}
