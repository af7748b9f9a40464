package com.quavilor.mixin.client;

import com.awakenedmod.awakened.client.ClientPowerState;
import com.awakenedmod.awakened.client.screen.card.faces.StatsFace;
import com.quavilor.LevelTie;
import com.quavilor.MasteryGate;
import com.quavilor.Progression;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Under the level tie, the Stats face's XP header names what the bar fills: the
 * next Mastery, or the Ascension steps once the mastery gate's unlock level is
 * reached. The percent is the header's first argument.
 *
 * <p>The target is {@code require = 0}; other headers, a missed target or any
 * fault keep the vanilla text.
 */
@Mixin(value = StatsFace.class, remap = false)
public abstract class StatsLevelMixin
{
    @Redirect(method = "header", require = 0, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/network/chat/Component;translatableWithFallback(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)Lnet/minecraft/network/chat/MutableComponent;"))
    private MutableComponent quavilor$barText(String key, String fallback, Object[] args)
    {
        try
        {
            // Every translatableWithFallback call in header passes through here. Only the xp key
            // under the tie is rewritten, and all others are rebuilt exactly as stock.
            if (!"awakened.card.stats.xp".equals(key) || !LevelTie.on()
                    || args == null || args.length <= 0)
                return Component.translatableWithFallback(key, fallback, args);

            // A non-Number first argument throws and lands in the catch, which keeps the stock
            // text. Fractions truncate.
            int pct = ((Number) args[0]).intValue();
            // Past the unlock level there is no next Mastery to name.
            int level = ClientPowerState.get().masteryLevel();
            // For example, pct 40 at mastery level 2 below the unlock level gives "40% to Mastery
            // 3".
            String text = MasteryGate.enabled() && level >= Progression.unlockLevel()
                    ? pct + "% of the Ascension steps"
                    : pct + "% to Mastery " + (level + 1);
            return Component.literal(text);
        }
        catch (Throwable t)
        {
            return Component.translatableWithFallback(key, fallback, args);
        }
    }

}
