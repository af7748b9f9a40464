// Stand-in for Awakened's QuestTrigger: what advances a quest; threshold triggers are met by a live value instead of counted.
package com.awakenedmod.awakened.core.quest;

import com.awakenedmod.awakened.core.PowerService;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public enum QuestTrigger {
    POWER_FEAT(false),
    DEFEAT_NAMED(false),
    DEFEAT_ENEMIES(false),
    DEFEAT_BOSS(false),
    MINE_BLOCKS(false),
    TRAVEL_DISTANCE(false),
    SURVIVE_NIGHTS(false),
    VISIT_PLACE(false),
    OBTAIN_ITEM(true),
    REACH_MASTERY(true);

    private final boolean threshold;

    QuestTrigger(boolean threshold) {
        this.threshold = threshold;
    }

    public boolean threshold() {
        return threshold;
    }

    /** The live value a threshold trigger compares with the quest's required amount. */
    public int liveValue(ServerPlayer player, String target) {
        return switch (this) {
            case OBTAIN_ITEM -> count(player, target);
            case REACH_MASTERY -> PowerService.data(player).masteryLevel();
            default -> 0;
        };
    }

    private static int count(ServerPlayer player, String itemId) {
        ResourceLocation id = ResourceLocation.tryParse(itemId);
        if (id == null) return 0;
        Item item = BuiltInRegistries.ITEM.get(id);
        int n = 0;
        var inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (!s.isEmpty() && s.getItem() == item) n += s.getCount();
        }
        return n;
    }
}
