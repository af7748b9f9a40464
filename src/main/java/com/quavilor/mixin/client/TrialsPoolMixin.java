package com.quavilor.mixin.client;

import com.awakenedmod.awakened.client.screen.card.CardGfx;
import com.awakenedmod.awakened.client.screen.card.faces.TrialsFace;
import com.awakenedmod.awakened.core.quest.Quest;
import com.awakenedmod.awakened.core.quest.QuestRegistry;
import com.quavilor.client.TrialPoolView;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * In pool mode, draws the picked pool stack as a trial's reward icon and lets a clicked icon
 * choose the focused quest. Both hooks are wrapped so any engine mismatch falls back to the
 * engine's own behaviour.
 */
@Mixin(value = TrialsFace.class, remap = false)
public abstract class TrialsPoolMixin {

    /** The pick icon: replaces the reward icon in pool mode; clicking toggles focus on the quest. */
    @Inject(method = "rewardIcon", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void quavilor$pickedIcon(
        CardGfx g, Quest quest, String pfx, int ix, int iy, boolean done, CallbackInfo ci) {
        try {
            // Goal quests and non-pool mode keep the engine's own icon.
            if (quest == null || quest.goal() || !TrialPoolView.poolMode()) return;
            // Cancelled before the pool lookup, so in pool mode an empty pool or empty stack draws
            // no icon at all.
            ci.cancel();
            java.util.List<String[]> pool = TrialPoolView.entry(quest);
            if (pool == null || pool.isEmpty()) return;
            net.minecraft.world.item.ItemStack picked =
                TrialPoolView.stack(pool.get(com.quavilor.trial.TrialPool.pickedIn(pool)));
            if (picked.isEmpty()) return;
            // An empty poolFocus means no quest is focused.
            boolean focused = quest.id().equals(TrialPoolView.poolFocus);
            if (focused) {
                // The highlight is filled before the item so the item draws on top of it.
                g.fill(ix - 1, iy - 1, 18, 18, 0xFFE8B84A);
                g.fill(ix, iy, 16, 16, 0xFF2A2620);
            }
            g.itemWithCount(picked, ix, iy);
            g.hit(ix, iy, 16, 16, pfx + "/item",
                () -> TrialPoolView.poolFocus = focused ? "" : quest.id());
            if (g.hover(pfx + "/item")) g.tooltip(picked);
        } catch (Throwable ignored) {}
    }

    /** Shows the focused pool quest's detail while it is still on the slate and not complete. */
    @Inject(method = "defaultFocus", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void quavilor$poolDetail(
        com.awakenedmod.awakened.client.ClientPowerState state, java.util.List<?> slate,
        CallbackInfoReturnable<Quest> cir) {
        try {
            String focus = TrialPoolView.poolFocus;
            if (focus.isEmpty()) return;
            // The focus is dropped once its quest leaves the slate or completes, so a stale pick
            // cannot pin the detail.
            if (!state.questSlate().contains(focus) || state.quest(focus).complete()) {
                TrialPoolView.poolFocus = "";
                return;
            }
            Quest quest = QuestRegistry.byId(focus);
            // An unknown id keeps the engine's default, and the focus stays set.
            if (quest != null) cir.setReturnValue(quest);
        } catch (Throwable ignored) {}
    }

}
