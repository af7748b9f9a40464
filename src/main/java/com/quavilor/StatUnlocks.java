package com.quavilor;

import com.awakenedmod.awakened.core.PowerService;
import com.awakenedmod.awakened.core.data.AwakenedAttachments;
import com.awakenedmod.awakened.core.data.QuestData;
import com.awakenedmod.awakened.core.quest.Quest;
import com.awakenedmod.awakened.core.quest.QuestRegistry;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * Per-player bonus-stat unlocks. A stat unlocks once BOTH of its requirements are met — the
 * player's Skill Points in that stat's tied skill reach their cap, AND they have finished every
 * quest goal of their power. Once that happens the stat is permanently unlocked; the player then
 * picks when to start training it.
 */
public final class StatUnlocks {

    private StatUnlocks() {}

    /** {@code true} when {@code stat}'s bit is set in {@code mask}. */
    public static boolean isUnlocked(int mask, BonusStat stat) {
        // One bit per enum ordinal in an int. Java masks the shift to 5 bits, so ordinal 32 would
        // alias ordinal 0. Reordering BonusStat changes which stored bit means which stat.
        return (mask & (1 << stat.ordinal())) != 0;
    }

    /** {@code mask} with {@code stat} unlocked. */
    public static int withUnlocked(int mask, BonusStat stat) {
        return mask | (1 << stat.ordinal());
    }

    /** The player's unlocked-stats bitmask. */
    public static int mask(Player player) {
        Integer value = player.getData(AscensionAttachments.UNLOCKED_STATS);
        // A missing attachment reads as nothing unlocked.
        return value == null ? 0 : value;
    }

    /** {@code true} once {@code stat} has been permanently unlocked for {@code player}. */
    public static boolean isUnlocked(Player player, BonusStat stat) {
        return isUnlocked(mask(player), stat);
    }

    /** The player's Skill Points in {@code stat}'s tied skill. */
    public static int skillPoints(ServerPlayer player, BonusStat stat) {
        return AwakenedAttachments.skill(player).points(stat.awakenedStat());
    }

    /** {@code stat}'s tied skill cap — the per-skill part of the unlock requirement. */
    public static int skillCap(BonusStat stat) {
        return stat.awakenedStat().maxPoints();
    }

    /** The player's quest goals for their own power as {@code [done, total]}. */
    public static int[] goals(ServerPlayer player) {
        List<Quest> goals = QuestRegistry.goalsFor(PowerService.data(player).powerId());
        QuestData quests = AwakenedAttachments.quests(player);
        int done = 0;
        for (Quest goal : goals) {
            if (quests.isComplete(goal.id())) {
                done++;
            }
        }
        return new int[] {done, goals.size()};
    }

    /**
     * {@code true} when both of {@code stat}'s unlock requirements are met: its tied skill has
     * reached its cap AND the player has a power whose quest goals are all complete.
     */
    static boolean requirementsMet(ServerPlayer player, BonusStat stat) {
        if (skillPoints(player, stat) < skillCap(stat)) {
            return false;
        }
        // Without a power, the goal count is never consulted.
        if (!PowerService.data(player).hasPower()) {
            return false;
        }
        int[] goals = goals(player);
        // A power with zero goals never unlocks anything.
        return goals[1] > 0 && goals[0] >= goals[1];
    }

    /** Unlocks every bonus stat whose requirements are met, announcing each; persists and syncs. */
    public static void check(ServerPlayer player) {
        int mask = mask(player);
        // The starting mask is kept so that persisting and syncing happen only when this pass
        // unlocked something.
        int before = mask;
        for (BonusStat stat : BonusStat.values()) {
            // Already-set bits are skipped, so each stat is announced at most once.
            if (!isUnlocked(mask, stat) && requirementsMet(player, stat)) {
                mask = withUnlocked(mask, stat);
                announce(player, stat);
            }
        }
        if (mask != before) {
            // All stats unlocked in one pass are written together before max health is reapplied
            // and the data is synced.
            player.setData(AscensionAttachments.UNLOCKED_STATS, mask);
            ProgressionEvents.applyMaxHealth(player);
            PowerService.sync(player); // replicate the new flag so its card appears on the panel
        }
    }

    /** Level-up sound plus a chat line. */
    private static void announce(ServerPlayer player, BonusStat stat) {
        // A null player plays the sound for everyone nearby, including this player.
        player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.7F, 1.6F);
        // false sends the line to chat rather than the action bar.
        player.displayClientMessage(
                Component.literal(stat.label() + " is unlocked! Open the Ascension panel and click its"
                        + " card to start training it.")
                        .withStyle(ChatFormatting.GOLD), false);
    }
}
