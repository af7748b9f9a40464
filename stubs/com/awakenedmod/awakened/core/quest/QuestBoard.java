// Stand-in for Awakened's QuestBoard: the player's slate of trials, kept filled, rerolled, pinned and refreshed on completion.
package com.awakenedmod.awakened.core.quest;

import com.awakenedmod.awakened.core.PowerService;
import com.awakenedmod.awakened.core.data.AwakenedAttachments;
import com.awakenedmod.awakened.core.data.PowerData;
import com.awakenedmod.awakened.core.data.QuestData;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;

public final class QuestBoard {
    // The literal 4 in ensure, board, reroll and boardIds is the slate size TrialBoardMixin widens.
    private QuestBoard() {
    }

    private static QuestTier tierFor(int slot) {
        return slot < 2 ? QuestTier.I : slot < 3 ? QuestTier.II : QuestTier.III;
    }

    /** Fills empty slots and replaces completed or no longer open trials with fresh draws. */
    public static void ensure(ServerPlayer player) {
        PowerData power = PowerService.data(player);
        if (!power.hasPower()) return;
        QuestData data = AwakenedAttachments.quests(player);
        boolean changed = false;
        for (int i = 0; i < 4; i++) {
            String id = data.slot(i);
            Quest q = id.isEmpty() ? null : QuestRegistry.byId(id);
            if (q != null && !q.goal() && !data.isComplete(id) && q.availableTo(power.powerId())) continue;
            Quest drawn = QuestDraw.draw(player, tierFor(i), boardIds(player));
            String next = drawn == null ? "" : drawn.id();
            if (next.equals(id)) continue;
            assign(data, i, next);
            changed = true;
        }
        if (changed) QuestSystem.sync(player);
    }

    private static void assign(QuestData data, int slot, String id) {
        String old = data.slot(slot);
        if (!old.isEmpty() && old.equals(data.pinned())) data.setPinned("");
        data.setSlot(slot, id);
        if (!id.isEmpty()) {
            data.setProgress(id, 0);
            data.setComplete(id, false);
        }
    }

    /** The quests on the slate, in slot order. */
    public static List<Quest> board(ServerPlayer player) {
        QuestData data = AwakenedAttachments.quests(player);
        List<Quest> out = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Quest q = QuestRegistry.byId(data.slot(i));
            if (q != null) out.add(q);
        }
        return out;
    }

    public static Set<String> boardIds(ServerPlayer player) {
        QuestData data = AwakenedAttachments.quests(player);
        Set<String> out = new LinkedHashSet<>();
        for (int i = 0; i < 4; i++) {
            String id = data.slot(i);
            if (!id.isEmpty()) out.add(id);
        }
        return out;
    }

    /** Spends a reroll to redraw one unfinished slot. */
    public static boolean reroll(ServerPlayer player, int slot) {
        if (slot < 0 || slot >= 4) return false;
        QuestData data = AwakenedAttachments.quests(player);
        String id = data.slot(slot);
        if (data.rerolls() <= 0 || (!id.isEmpty() && data.isComplete(id))) return false;
        Set<String> exclude = boardIds(player);
        Quest drawn = QuestDraw.draw(player, tierFor(slot), exclude);
        if (drawn == null) return false;
        data.setRerolls(data.rerolls() - 1);
        assign(data, slot, drawn.id());
        QuestSystem.sync(player);
        return true;
    }

    /** Pins a quest on the slate (or a goal) for the HUD; pinning the pinned one unpins it. */
    public static boolean pin(ServerPlayer player, String questId) {
        QuestData data = AwakenedAttachments.quests(player);
        if (questId == null || questId.isEmpty() || questId.equals(data.pinned())) {
            data.setPinned("");
        } else {
            Quest q = QuestRegistry.byId(questId);
            if (q == null || data.isComplete(questId) || (!q.goal() && data.slotOf(questId) < 0)) return false;
            data.setPinned(questId);
        }
        QuestSystem.sync(player);
        return true;
    }

    /** A quest's objective was met: pay it, give the rerolls back and refresh the slate. */
    public static void onCompleted(ServerPlayer player, Quest quest) {
        QuestData data = AwakenedAttachments.quests(player);
        QuestSystem.complete(player, quest);
        if (quest.id().equals(data.pinned())) data.setPinned("");
        if (!quest.goal()) {
            data.refillRerolls();
            ensure(player);
        }
        QuestSystem.sync(player);
    }
}
