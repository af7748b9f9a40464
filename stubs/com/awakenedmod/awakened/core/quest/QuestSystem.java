// Stand-in for Awakened's QuestSystem: quest progress from reported triggers, completion payouts and client sync.
package com.awakenedmod.awakened.core.quest;

import com.awakenedmod.awakened.core.PowerService;
import com.awakenedmod.awakened.core.data.AwakenedAttachments;
import com.awakenedmod.awakened.core.data.PowerData;
import com.awakenedmod.awakened.core.data.QuestData;
import com.awakenedmod.awakened.core.progression.MasterySystem;
import com.awakenedmod.awakened.core.skill.SkillSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class QuestSystem {
    private QuestSystem() {
    }

    /** The quests being worked on: unfinished slate trials and the power's unfinished goals. */
    public static List<Quest> active(ServerPlayer player) {
        PowerData power = PowerService.data(player);
        List<Quest> out = new ArrayList<>();
        if (!power.hasPower()) return out;
        QuestData data = AwakenedAttachments.quests(player);
        for (int i = 0; i < data.slateSize(); i++) {
            Quest q = QuestRegistry.byId(data.slot(i));
            if (q != null && !data.isComplete(q.id())) out.add(q);
        }
        for (Quest goal : QuestRegistry.goalsFor(power.powerId())) {
            if (!data.isComplete(goal.id()) && goal.unlockedFor(power.masteryLevel())) out.add(goal);
        }
        return out;
    }

    public static void report(ServerPlayer player, QuestTrigger trigger, int amount) {
        report(player, trigger, "", amount);
    }

    /** Advances every active quest with this trigger whose target is empty or equal to the given one. */
    public static void report(ServerPlayer player, QuestTrigger trigger, String target, int amount) {
        if (amount <= 0 || trigger.threshold()) return;
        QuestData data = AwakenedAttachments.quests(player);
        boolean changed = false;
        for (Quest q : active(player)) {
            if (q.trigger() != trigger || !(q.target().isEmpty() || q.target().equals(target))) continue;
            if (data.isComplete(q.id())) continue;
            data.setProgress(q.id(), (int) Math.min(Integer.MAX_VALUE, (long) data.progress(q.id()) + amount));
            changed = true;
            if (data.progress(q.id()) >= q.required()) QuestBoard.onCompleted(player, q);
        }
        if (changed) sync(player);
    }

    /** Completes threshold quests whose live value has reached their amount. */
    public static void checkThresholds(ServerPlayer player) {
        QuestData data = AwakenedAttachments.quests(player);
        for (Quest q : active(player)) {
            if (!q.trigger().threshold() || data.isComplete(q.id())) continue;
            int live = q.trigger().liveValue(player, q.target());
            if (live != data.progress(q.id())) {
                data.setProgress(q.id(), Math.min(live, q.required()));
            }
            if (live >= q.required()) QuestBoard.onCompleted(player, q);
        }
    }

    /** Marks the quest complete and pays it: Mastery and items once per claim, XP once per XP claim. */
    public static void complete(ServerPlayer player, Quest quest) {
        QuestData data = AwakenedAttachments.quests(player);
        data.markComplete(quest.id());
        data.setProgress(quest.id(), quest.required());
        int mastery = masteryPayout(quest.tier().ordinal(), quest.mastery());
        if (data.claim(quest.id())) {
            if (mastery > 0) MasterySystem.grant(player, mastery);
            grantItems(player, data, quest);
        }
        if (data.claimXp(quest.id()) && quest.xp() > 0) {
            SkillSystem.award(player, quest.xp());
        }
    }

    /** The Mastery a completion pays: the quest's own bonus, or 25 per tier step without one. */
    public static int masteryPayout(int tier, int band) {
        return band > 0 ? band : 25 * (Math.max(0, tier) + 1);
    }

    public static void grantItems(ServerPlayer player, QuestData data, Quest quest) {
        for (QuestReward reward : quest.rewards()) {
            for (ItemStack stack : reward.roll(player)) {
                if (stack.isEmpty()) continue;
                if (!player.getInventory().add(stack)) player.drop(stack, false);
            }
        }
    }

    /** Sends the quest state to the client. */
    public static void sync(ServerPlayer player) {
        PowerService.sync(player);
    }

    /** Sends the quest state to the client right away (same path as sync here). */
    public static void push(ServerPlayer player) {
        PowerService.sync(player);
    }
}
