// Stand-in for Minecraft's HoeItem: a tool that tills soil and digs what hoes dig.
package net.minecraft.world.item;

import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

public class HoeItem extends Item {
    public HoeItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ItemAbility ability) {
        return ItemAbilities.DEFAULT_HOE_ACTIONS.contains(ability);
    }
}
