// Stand-in for Minecraft's DiggerItem (pickaxe, shovel, hoe): a tool with its item abilities that wears a point per block mined.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ItemAbility;

public class DiggerItem extends Item {
    private final Set<ItemAbility> abilities;

    public DiggerItem(Set<ItemAbility> abilities, Properties properties) {
        super(properties);
        this.abilities = abilities;
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ItemAbility ability) {
        return abilities.contains(ability);
    }

    @Override
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        if (!level.isClientSide() && state.getDestroySpeed(level, pos) != 0.0F) {
            stack.hurtAndBreak(1, miner, EquipmentSlot.MAINHAND);
        }
        return true;
    }
}
