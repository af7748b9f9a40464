// Stand-in for Awakened's Quest: a trial or goal with one objective, its unlock rules and its rewards.
package com.awakenedmod.awakened.core.quest;

import com.awakenedmod.awakened.core.rules.ServerRules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class Quest {
    private final String id;
    private final QuestTier tier;
    private final boolean goal;
    private final QuestTrigger trigger;
    private final String target;
    private final int required;
    private final int minMastery;
    private final int mastery;
    private final int xp;
    private final List<QuestReward> rewards;
    private final Set<String> powers;

    private Quest(Builder b) {
        this.id = b.id;
        this.tier = b.tier;
        this.goal = b.goal;
        this.trigger = b.trigger;
        this.target = b.target;
        this.required = b.required;
        this.minMastery = b.minMastery;
        this.mastery = b.mastery;
        this.xp = b.xp;
        this.rewards = List.copyOf(b.rewards);
        this.powers = Set.copyOf(b.powers);
    }

    public static Builder trial(String id, QuestTier tier) {
        return new Builder(id, tier, false);
    }

    public static Builder goal(String id, QuestTier tier) {
        return new Builder(id, tier, true);
    }

    public String id() {
        return id;
    }

    public QuestTier tier() {
        return tier;
    }

    public boolean goal() {
        return goal;
    }

    public QuestTrigger trigger() {
        return trigger;
    }

    public String target() {
        return target;
    }

    public int required() {
        return required;
    }

    public int minMastery() {
        return minMastery;
    }

    public int mastery() {
        return mastery;
    }

    public int xp() {
        return xp;
    }

    public List<QuestReward> rewards() {
        return rewards;
    }

    public boolean availableTo(String powerId) {
        return powers.isEmpty() || powers.contains(powerId);
    }

    public boolean allowedBySettings(ServerPlayer player) {
        return ServerRules.questAllowed(id);
    }

    public boolean unlockedFor(int masteryLevel) {
        return masteryLevel >= minMastery;
    }

    public Component title() {
        String what = target.isEmpty() ? "" : " " + target.substring(target.indexOf(':') + 1).replace('_', ' ');
        String fallback = switch (trigger) {
            case DEFEAT_NAMED -> "Defeat " + required + what;
            case DEFEAT_ENEMIES -> "Defeat " + required + " enemies";
            case DEFEAT_BOSS -> "Defeat " + required + " bosses";
            case MINE_BLOCKS -> "Mine " + required + " blocks";
            case TRAVEL_DISTANCE -> "Travel " + required + " blocks";
            case SURVIVE_NIGHTS -> "Survive " + required + " nights";
            case VISIT_PLACE -> "Find" + what;
            case OBTAIN_ITEM -> "Gather " + required + what;
            case REACH_MASTERY -> "Reach Mastery " + required;
            case POWER_FEAT -> "Feat:" + what + " x" + required;
        };
        return Component.translatableWithFallback("awakened.quest." + id, fallback);
    }

    @Override
    public String toString() {
        return "Quest[" + id + "]";
    }

    public static final class Builder {
        private final String id;
        private final QuestTier tier;
        private final boolean goal;
        private QuestTrigger trigger;
        private String target = "";
        private int required;
        private int minMastery;
        private int mastery;
        private int xp;
        private final List<QuestReward> rewards = new ArrayList<>();
        private final List<String> powers = new ArrayList<>();

        private Builder(String id, QuestTier tier, boolean goal) {
            this.id = id;
            this.tier = tier;
            this.goal = goal;
        }

        private Builder objective(QuestTrigger trigger, String target, int n) {
            this.trigger = trigger;
            this.target = target == null ? "" : target;
            this.required = Math.max(1, n);
            return this;
        }

        public Builder kill(String entityId, int n) {
            return objective(QuestTrigger.DEFEAT_NAMED, entityId, n);
        }

        public Builder feat(String featId, int n) {
            return objective(QuestTrigger.POWER_FEAT, featId, n);
        }

        public Builder obtain(String itemId, int n) {
            return objective(QuestTrigger.OBTAIN_ITEM, itemId, n);
        }

        public Builder trigger(QuestTrigger trigger, int n) {
            return objective(trigger, "", n);
        }

        public Builder place(String place) {
            return objective(QuestTrigger.VISIT_PLACE, place, 1);
        }

        public Builder needsMastery(int level) {
            this.minMastery = Math.max(0, level);
            return this;
        }

        public Builder mastery(int bonus) {
            this.mastery = Math.max(0, bonus);
            return this;
        }

        public Builder xp(int xp) {
            this.xp = Math.max(0, xp);
            return this;
        }

        public Builder reward(QuestReward... rewards) {
            this.rewards.addAll(Arrays.asList(rewards));
            return this;
        }

        public Builder forPowers(String... powerIds) {
            this.powers.addAll(Arrays.asList(powerIds));
            return this;
        }

        public Quest build() {
            if (id == null || id.isEmpty() || tier == null || trigger == null) {
                throw new IllegalStateException("Quest " + id + " needs an id, a tier and an objective");
            }
            return new Quest(this);
        }

        public Quest register() {
            Quest q = build();
            QuestRegistry.register(q);
            return q;
        }
    }
}
