// Stand-in for Awakened's AwakenedQuests: registers Awakened's own trials (tiers I-III) and each power's goals.
package com.awakenedmod.awakened.content;

import com.awakenedmod.awakened.content.quest.QuestRewards;
import com.awakenedmod.awakened.core.quest.Quest;
import com.awakenedmod.awakened.core.quest.QuestTier;
import com.awakenedmod.awakened.core.quest.QuestTrigger;

import net.minecraft.world.item.Rarity;

public final class AwakenedQuests {
    private AwakenedQuests() {
    }

    public static void registerAll() {
        Quest.trial("zombie_cull", QuestTier.I).kill("minecraft:zombie", 10).mastery(40).xp(60).register();
        Quest.trial("skeleton_cull", QuestTier.I).kill("minecraft:skeleton", 8).mastery(40).xp(60).register();
        Quest.trial("skirmisher", QuestTier.I).trigger(QuestTrigger.DEFEAT_ENEMIES, 20).mastery(45).xp(70).register();
        Quest.trial("quarry", QuestTier.I).trigger(QuestTrigger.MINE_BLOCKS, 200).mastery(35).xp(50).register();
        Quest.trial("roamer", QuestTier.II).trigger(QuestTrigger.TRAVEL_DISTANCE, 2000).needsMastery(5)
                .mastery(70).xp(120).register();
        Quest.trial("enforcer_hunt", QuestTier.II).kill("awakened:enforcer", 5).needsMastery(5)
                .mastery(80).xp(140).register();
        Quest.trial("night_watch", QuestTier.II).trigger(QuestTrigger.SURVIVE_NIGHTS, 2).needsMastery(5)
                .mastery(70).xp(120).register();
        Quest.trial("stalker_hunt", QuestTier.III).kill("awakened:stalker", 6).needsMastery(15)
                .mastery(110).xp(220).reward(QuestRewards.item(AwakenedItems.ADAMANTIUM_INGOT, 1)).register();
        Quest.trial("bossbane", QuestTier.III).trigger(QuestTrigger.DEFEAT_BOSS, 1).needsMastery(15)
                .mastery(130).xp(260).reward(QuestRewards.relicBand(Rarity.UNCOMMON, Rarity.RARE, false)).register();
        Quest.trial("diamond_hoard", QuestTier.III).obtain("minecraft:diamond", 5).needsMastery(15)
                .mastery(100).xp(200).register();

        for (String power : new String[] {"regenerator", "pyromancer"}) {
            Quest.goal(power + "_first_foes", QuestTier.I).trigger(QuestTrigger.DEFEAT_ENEMIES, 10)
                    .forPowers(power).mastery(50).xp(100).register();
            Quest.goal(power + "_mastery_5", QuestTier.II).trigger(QuestTrigger.REACH_MASTERY, 5)
                    .forPowers(power).mastery(60).xp(120).register();
        }
    }
}
