// Stand-in for Awakened's QuestDraw: picks a random unlocked trial of a tier for a board slot.
package com.awakenedmod.awakened.core.quest;

import com.awakenedmod.awakened.core.PowerService;
import com.awakenedmod.awakened.core.data.PowerData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;

public final class QuestDraw {
    private QuestDraw() {
    }

    /** A trial of the tier the player can take and has not yet met, not in exclude; null if none. */
    public static Quest draw(ServerPlayer player, QuestTier tier, Set<String> exclude) {
        PowerData data = PowerService.data(player);
        String power = data.powerId();
        int mastery = data.masteryLevel();
        List<Quest> pool = new ArrayList<>();
        for (Quest q : QuestRegistry.trialsFor(power)) {
            if (q.tier() != tier || exclude.contains(q.id()) || !q.unlockedFor(mastery)
                    || !q.allowedBySettings(player)) continue;
            if (q.trigger().threshold() && q.trigger().liveValue(player, q.target()) >= q.required()) continue;
            pool.add(q);
        }
        return pool.isEmpty() ? null : pool.get(player.getRandom().nextInt(pool.size()));
    }
}
