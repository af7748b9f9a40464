/*
 * Client-side tooltip handler that appends Adamantium lines. Plated armour gets its durability
 * relief and, once maxed with charges enabled, shield charge lines. Other plated gear gets plating
 * progress and relief and, at full rounds with charges on, either the hoe field text or the
 * drop-multiplier text built from AdamantiumGear.multiplies and useNoun. Each branch returns as
 * soon as a condition fails, and a throw leaves whatever lines were already added.
 */
package com.quavilor.adamantium;

import com.awakenedmod.awakened.content.adamantium.AdamantiumPlating;
import com.quavilor.Config;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(value = Dist.CLIENT, modid = "quavilor")
public final class AdamantiumTooltip {
    private AdamantiumTooltip() {
    }

    private static Component line(String text, ChatFormatting color) {
        return Component.literal(text).withStyle(color);
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        try {
            ItemStack stack = event.getItemStack();
            List<Component> tip = event.getToolTip();
            // Read before branching because the armour and gear branches both use the per-piece
            // maximum and the current charges.
            int max = Adamantium.perPiece();
            int charges = Adamantium.charges(stack);

            // Plated armour: durability relief, then shield charges once maxed.
            if (AdamantiumPlating.armorSlot(stack) != null && AdamantiumPlating.rounds(stack) > 0) {
                durability(tip, AdamantiumPlating.rounds(stack));
                if (!AdamantiumPlating.isMaxed(stack)) {
                    return;
                }
                if (!Adamantium.chargesOn()) {
                    return;
                }
                tip.add(line(String.format(Locale.ROOT, "Shield %d/%d", charges, max),
                        charges > 0 ? ChatFormatting.AQUA : ChatFormatting.GRAY));
                tip.add(line("Each charge blocks one hit that would hurt you, however hard.",
                        ChatFormatting.GRAY));
                if (charges < max) {
                    tip.add(line("Surround it with 8 Adamantium Ingots to refill.",
                            ChatFormatting.DARK_GRAY));
                }
                return;
            }

            // gearOn gates only this branch; armour lines above show whatever that config flag
            // says.
            if (!AdamantiumGear.gearOn() || !AdamantiumGear.isGear(stack)) {
                return;
            }
            int rounds = AdamantiumGear.rounds(stack);
            if (rounds <= 0) {
                return;
            }

            tip.add(line(String.format(Locale.ROOT, "Adamantium plating %d/%d", rounds,
                            AdamantiumGear.MAX_ROUNDS),
                    ChatFormatting.GRAY));
            durability(tip, rounds);
            if (rounds < AdamantiumGear.MAX_ROUNDS) {
                tip.add(line("Surround it with 8 Adamantium Ingots for the next round.",
                        ChatFormatting.DARK_GRAY));
                return;
            }
            if (!Adamantium.chargesOn()) {
                return;
            }

            // Anything that can till spends its charges growing a field instead of multiplying drops.
            if (stack.canPerformAction(net.neoforged.neoforge.common.ItemAbilities.HOE_TILL)) {
                tip.add(line(String.format(Locale.ROOT, "Charges %d/%d", charges, max),
                        charges > 0 ? ChatFormatting.AQUA : ChatFormatting.GRAY));
                tip.add(line("Sneak + right-click to spend one: everything in a 9x9 field grows at once.",
                        ChatFormatting.GRAY));
                tip.add(line("Ripe crops there replant themselves and drop x"
                                + String.valueOf(Config.HOE_HARVEST_MULTIPLIER.get())
                                + " once (never seeds).",
                        ChatFormatting.GRAY));
                if (charges < max) {
                    tip.add(line("Surround it with 8 Adamantium Ingots to refill.",
                            ChatFormatting.DARK_GRAY));
                }
                return;
            }

            String verbs = AdamantiumGear.multiplies(stack);
            if (verbs.isEmpty()) {
                return;
            }
            tip.add(line(String.format(Locale.ROOT, "Charges %d/%d", charges, max),
                    charges > 0 ? ChatFormatting.AQUA : ChatFormatting.GRAY));
            // Shows multiplier(1), the factor at one charge, whereas the drop handlers pass the
            // item's current charge count.
            tip.add(line(String.format(Locale.ROOT, "While charged: %s drop x%d.", verbs,
                            Adamantium.multiplier(1)),
                    ChatFormatting.GRAY));
            // At one use per charge this line shows even with no charges. With more uses per
            // charge, the remaining-uses line needs a live charge.
            if (Adamantium.usesPerCharge() <= 1) {
                tip.add(line("Each charge covers one " + AdamantiumGear.useNoun(stack, 1) + ".",
                        ChatFormatting.DARK_GRAY));
            } else if (charges > 0) {
                // For example, 5 uses per charge with 2 already used on a sword reads "This charge
                // lasts 3 more kills."
                int left = Adamantium.usesPerCharge() - Adamantium.uses(stack);
                tip.add(line(String.format(Locale.ROOT, "This charge lasts %d more %s.",
                                left, AdamantiumGear.useNoun(stack, left)),
                        ChatFormatting.DARK_GRAY));
            }
            if (charges < max) {
                tip.add(line("Surround it with 8 Adamantium Ingots to refill.", ChatFormatting.DARK_GRAY));
            }
        } catch (Throwable ignored) {
        }
    }

    private static void durability(List<Component> tip, int rounds) {
        // A share of 1.0 or more reads as never losing durability. A partial share is rounded to a
        // whole percent, so 0.666 shows as 67%. A share of zero adds no line.
        double wear = Adamantium.durabilityShare(rounds);
        if (wear >= 1.0) {
            tip.add(line("Never loses durability", ChatFormatting.DARK_AQUA));
        } else if (wear > 0.0) {
            long percent = Math.round(wear * 100);
            tip.add(line(String.format(Locale.ROOT, "Loses %d%% less durability", percent),
                    ChatFormatting.DARK_AQUA));
        }
    }
}
