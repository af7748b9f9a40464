/*
 * Item that, used on a block face on the server, asks BossRules to call back a lair boss at the
 * space next to that face and shows the reply on the action bar. A null reply means no lair there
 * and the use fails with a hint. Any other reply counts as a successful use.
 */
package com.quavilor;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;

/** Calls a lair boss back at once when used in its lair. */
public final class LairSigilItem extends Item {
    public LairSigilItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, java.util.List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.literal("Use it in a boss's lair to call the boss back right away, "
                + "instead of waiting a day.").withStyle(net.minecraft.ChatFormatting.GRAY));
        tooltip.add(Component.literal("Works where the Cordon Arbiter, the Arch-Evoker or the "
                + "Sentinel lives.").withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // On the client, or without a server player, it reports success and does nothing else; the
        // lair lookup runs only on the server.
        if (!(context.getLevel() instanceof ServerLevel level)
                || !(context.getPlayer() instanceof ServerPlayer player)) {
            return InteractionResult.SUCCESS;
        }
        Component answer = BossRules.useLairSigil(level, player,
                context.getClickedPos().relative(context.getClickedFace()));
        if (answer == null) {
            player.displayClientMessage(Component.literal("No lair answers here. Use it where a lair"
                    + " boss lives.").withStyle(net.minecraft.ChatFormatting.GRAY), true);
            return InteractionResult.FAIL;
        }
        // true sends the message to the action bar instead of chat.
        player.displayClientMessage(answer, true);
        // Consumed only on success, and never in creative.
        if (answer.getString().startsWith("The lair answers") && !player.isCreative()) {
            // Success is recognized only by the reply's text prefix, so rewording that reply in
            // BossRules changes whether the sigil is used up.
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.SUCCESS;
    }
}
