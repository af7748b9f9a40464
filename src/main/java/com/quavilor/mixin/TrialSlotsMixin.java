package com.quavilor.mixin;

import com.awakenedmod.awakened.core.data.QuestData;
import com.quavilor.trial.TrialBoard;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Widens QuestData's literals: the reroll cap {@code 3} becomes
 * {@link TrialBoard#maxRerolls()} and the slate size {@code 4} becomes
 * {@link TrialBoard#slots()}.
 *
 * <p>Each target is {@code require = 0}: a missed target keeps the original value.
 */
@Mixin(value = QuestData.class, remap = false)
public abstract class TrialSlotsMixin
{
    /** The reroll cap in the constructors and the reroll setters. */
    @ModifyConstant(method = {"<init>", "setRerolls", "refillRerolls"}, constant = @Constant(intValue = 3), require = 0)
    private int quavilor$rerolls(int original)
    {
        // Every int 3 in these methods becomes the cap, including any 3 that is not the reroll
        // cap.
        return TrialBoard.maxRerolls();
    }

    /** The slate size in the static emptySlate. */
    @ModifyConstant(method = "emptySlate", constant = @Constant(intValue = 4), require = 0)
    private static int quavilor$emptySlate(int original)
    {
        // This handler is static because emptySlate is static. Static and instance targets need
        // separate handlers.
        return TrialBoard.slots();
    }

    /** The slate size in the constructors and the slot accessors. */
    @ModifyConstant(method = {"<init>", "slot", "setSlot", "clearSlate"}, constant = @Constant(intValue = 4), require = 0)
    private int quavilor$slots(int original)
    {
        // As with the cap, every int 4 in these methods becomes the slot count.
        return TrialBoard.slots();
    }
}
