// Stand-in for Awakened's AdamantiumBonding: a Regenerator bonds adamantium into its body, one ingot per tier, up to 5.
package com.awakenedmod.awakened.content.regenerator;

import com.awakenedmod.awakened.content.AwakenedItems;
import com.awakenedmod.awakened.core.PowerService;
import com.awakenedmod.awakened.core.data.PowerData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class AdamantiumBonding {
    public static final int MAX_COATING = 5;

    private AdamantiumBonding() {
    }

    public static int coating(PowerData data) {
        return data.coating();
    }

    /** Takes one adamantium ingot from the main hand and raises the bond by one. */
    public static boolean bond(ServerPlayer player) {
        PowerData data = PowerService.data(player);
        ItemStack hand = player.getMainHandItem();
        if (!data.powerId().contains("regenerator") || data.coating() >= MAX_COATING
                || hand.isEmpty() || hand.getItem() != AwakenedItems.ADAMANTIUM_INGOT.get()) return false;
        hand.shrink(1);
        data.setCoating(data.coating() + 1);
        PowerService.sync(player);
        return true;
    }
}
