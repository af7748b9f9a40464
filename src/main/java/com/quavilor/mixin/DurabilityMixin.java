/*
 * Mixin that rewrites the damage argument of ItemStack.hurtAndBreak before the method body uses
 * it, sending each loss through that overload to AdamantiumGear.durabilityLoss.
 */
package com.quavilor.mixin;

import com.quavilor.adamantium.AdamantiumGear;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Lets plating rounds take away their share of the durability an item loses ({@code adamantiumDurability}). */
@Mixin(value = ItemStack.class, remap = false)
public abstract class DurabilityMixin {

    /**
     * argsOnly at HEAD swaps the int parameter itself, so the method sees the reduced value;
     * require = 0 lets loading continue if the signature does not match.
     */
    @ModifyVariable(method = "hurtAndBreak(ILnet/minecraft/server/level/ServerLevel;Lnet/minecraft/server/level/ServerPlayer;Ljava/util/function/Consumer;)V",
            at = @At("HEAD"), argsOnly = true, remap = false, require = 0)
    private int quavilor$plating(final int damage) {
        // The double cast through Object compiles because the mixin class is not an ItemStack,
        // while at runtime this is the stack being worn.
        return AdamantiumGear.durabilityLoss((ItemStack) (Object) this, damage);
    }
}
