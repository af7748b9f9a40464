package com.quavilor.mixin.client;

import com.awakenedmod.awakened.client.ClientPowerState;
import com.awakenedmod.awakened.client.screen.card.CardGfx;
import com.awakenedmod.awakened.client.screen.card.faces.PowerFace;
import com.quavilor.MasteryGate;
import com.quavilor.Progression;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Once the mastery gate is on and mastery has reached the unlock level, the POWER
 * face's mastery bar and its number give way to a note that mastery grows through
 * Ascension. Otherwise the vanilla bar is drawn.
 *
 * <p>Each target is {@code require = 0}; a missed target leaves the vanilla bar.
 */
@Mixin(value = PowerFace.class, remap = false)
public abstract class PowerFaceMixin
{
    /** True when the gate is on and mastery is at or past the unlock level. */
    @Unique
    private static boolean quavilor$hidden()
    {
        try
        {
            // This is checked on every draw call, so the note appears as soon as the synced
            // mastery level reaches the unlock level.
            return MasteryGate.enabled()
                    && ClientPowerState.get().masteryLevel() >= Progression.unlockLevel();
        }
        catch (Throwable t)
        {
            // Any fault reads as not hidden, so the vanilla bar and number are drawn.
            return false;
        }
    }

    /** The first CardGfx.bar on the face: the note when hidden, otherwise the
     *  vanilla bar. */
    @Redirect(method = "identity", require = 0, at = @At(value = "INVOKE",
            target = "Lcom/awakenedmod/awakened/client/screen/card/CardGfx;bar(IIIFI)V", ordinal = 0))
    private void quavilor$masteryBar(CardGfx gfx, int x, int y, int w, float frac, int color)
    {
        // The note takes the bar's x, one pixel lower. The bar's width, fraction and colour go
        // unused while hidden.
        if (quavilor$hidden())
            gfx.text("Grows through Ascension (K)", x, y + 1, 0xFF9A9A9A);
        else
            gfx.bar(x, y, w, frac, color);
    }

    /** The first string on the face: skipped when hidden, reporting a width of 0. */
    @Redirect(method = "identity", require = 0, at = @At(value = "INVOKE",
            target = "Lcom/awakenedmod/awakened/client/screen/card/CardGfx;text(Ljava/lang/String;III)I", ordinal = 0))
    private int quavilor$masteryNumbers(CardGfx gfx, String text, int x, int y, int color)
    {
        // Nothing is drawn, and 0 is reported as the width. Ordinal 0 assumes the first text call
        // in identity is the mastery number.
        if (quavilor$hidden())
            return 0;
        return gfx.text(text, x, y, color);
    }
}
