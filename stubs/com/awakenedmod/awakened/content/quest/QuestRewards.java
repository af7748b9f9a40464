// Stand-in for Awakened's QuestRewards: the reward kinds quests grant (items, the catalyst, rolled relics).
package com.awakenedmod.awakened.content.quest;

import com.awakenedmod.awakened.content.AwakenedItems;
import com.awakenedmod.awakened.content.relic.RelicItem;
import com.awakenedmod.awakened.core.quest.QuestReward;
import com.awakenedmod.awakened.core.skill.Stat;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

public final class QuestRewards {
    private QuestRewards() {
    }

    public static QuestReward item(Supplier<? extends Item> item, int count) {
        return new QuestReward() {
            @Override
            public Component label() {
                return Component.literal(count + " x ").append(new ItemStack(item.get()).getHoverName());
            }

            @Override
            public List<ItemStack> roll(ServerPlayer player) {
                return List.of(new ItemStack(item.get(), count));
            }
        };
    }

    public static QuestReward catalyst() {
        return item(AwakenedItems.CATALYST, 1);
    }

    /** A relic whose rarity is rolled between lo and hi; an upgraded relic rolls half again as much. */
    public static QuestReward relicBand(Rarity lo, Rarity hi, boolean upgraded) {
        int min = Math.min(lo.ordinal(), hi.ordinal());
        int max = Math.max(lo.ordinal(), hi.ordinal());
        return new QuestReward() {
            @Override
            public Component label() {
                return Component.literal((upgraded ? "Upgraded relic" : "Relic") + " (" + name(min) + "-" + name(max) + ")");
            }

            @Override
            public List<ItemStack> roll(ServerPlayer player) {
                int rarity = min + player.getRandom().nextInt(max - min + 1);
                Stat stat = Stat.values()[player.getRandom().nextInt(Stat.values().length)];
                float base = switch (stat) {
                    case ABILITY_POWER -> 0.03F;
                    case MAX_STAMINA -> 5.0F;
                    case STAMINA_REGEN -> 0.5F;
                    case MAX_HEALTH -> 2.0F;
                };
                float value = base * (rarity + 1) * (upgraded ? 1.5F : 1.0F);
                return List.of(RelicItem.create(AwakenedItems.RELIC.get(), stat, value));
            }
        };
    }

    private static String name(int rarity) {
        String n = Rarity.values()[rarity].name().toLowerCase(java.util.Locale.ROOT);
        return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }
}
