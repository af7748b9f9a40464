// Stand-in for Awakened's QuestReward: an item reward with its label, rolled into stacks when granted.
package com.awakenedmod.awakened.core.quest;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public interface QuestReward {
    Component label();

    List<ItemStack> roll(ServerPlayer player);
}
