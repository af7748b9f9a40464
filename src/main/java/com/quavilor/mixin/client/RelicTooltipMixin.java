package com.quavilor.mixin.client;

import com.awakenedmod.awakened.content.relic.RelicTooltip;
import com.awakenedmod.awakened.core.skill.Stat;
import com.quavilor.CharmScaling;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * With CharmScaling on, every relic value line rendered through
 * {@link RelicTooltip#value(Stat, float)} is a percent, except ABILITY_POWER,
 * which stays additive. A missing "%" is appended to the returned string; one
 * already present is left as is. Keyed on the Stat argument, not the string.
 *
 * <p>Every target is {@code require = 0}; a missed injection or a fault in our own
 * logic leaves the stock string.
 */
@Mixin(value = RelicTooltip.class, remap = false)
public abstract class RelicTooltipMixin
{
    /**
     * This runs at RETURN, after the stock string is built, so only a suffix is added and the
     * number itself is untouched.
     */
    @Inject(method = "value(Lcom/awakenedmod/awakened/core/skill/Stat;F)Ljava/lang/String;",
            at = @At("RETURN"), cancellable = true, require = 0)
    private static void quavilor$percent(Stat stat, float configValue,
                                                   CallbackInfoReturnable<String> cir)
    {
        try
        {
            if (!CharmScaling.enabled() || stat == Stat.ABILITY_POWER)
                return; // AP keeps its raw number.
            String s = cir.getReturnValue();
            // The endsWith check prevents a doubled "%%". For example, "12" becomes "12%", while
            // "12%" and null are left as they are.
            if (s != null && !s.endsWith("%"))
                cir.setReturnValue(s + "%");
        }
        catch (Throwable ignored)
        {}
    }
}
