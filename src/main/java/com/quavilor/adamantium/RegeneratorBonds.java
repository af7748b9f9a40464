/*
 * Grants bond-scaled perks to Regenerator players through two event handlers and a few public
 * helpers. The incoming-damage handler adds drain and resource refunds to bleed ticks, and at bond
 * 5 it cuts cooldowns on ability hits. The player-tick handler runs every 20 ticks, re-applying
 * speed modifiers and recharging skeleton charges. Every perk first asks `bond()`, which returns 0
 * when the config is off or the player isn't a Regenerator. The shared state is the per-player
 * `LAST_CUT` map, the lazily resolved reflection handles, and the `SKELETON` attachment tag with
 * its `init`, `charges` and `quiet` keys.
 */
package com.quavilor.adamantium;

import com.awakenedmod.awakened.content.regenerator.AdamantiumBonding;
import com.awakenedmod.awakened.content.regenerator.Bleed;
import com.awakenedmod.awakened.core.Dmg;
import com.awakenedmod.awakened.core.PowerService;
import com.awakenedmod.awakened.core.power.Ability;
import com.awakenedmod.awakened.core.power.Power;
import com.awakenedmod.awakened.core.power.PowerRegistry;
import com.awakenedmod.awakened.core.power.PowerResource;
import com.quavilor.AscensionAttachments;
import com.quavilor.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.slf4j.LoggerFactory;

/**
 * Perks for Regenerator players, scaled by Awakened's Adamantium bond (0–5) and gated by
 * {@link Config#REGEN_BOND_PERKS}:
 * • 1+ — bleed ticks drain extra health per bleed stack. • 2+ — bleed ticks refund resource.
 * • 3+ — negative movement speed from equipment is cancelled and a speed boost is added.
 * • 4+ — bleed healing scales with the player's max health.
 * • 5 — ability hits cut the other abilities' cooldowns, and a second skeleton holds recharging charges.
 * Speed changes ride on transient modifiers that are removed and re-applied every second.
 */
@EventBusSubscriber(modid = "quavilor")
public final class RegeneratorBonds {

    private RegeneratorBonds() {
    }

    /**
     * Builds an id in the `quavilor` namespace, which keeps these modifier ids apart from those of
     * other mods.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("quavilor", path);
    }

    // --- stable modifier ids (only ever used to remove + re-apply) -----
    private static final ResourceLocation SPEED_ADD = id("bond.speed_add");
    private static final ResourceLocation SPEED_BASE = id("bond.speed_base");
    private static final ResourceLocation SPEED_TOTAL = id("bond.speed_total");
    private static final ResourceLocation SPEED_BOOST = id("bond.speed_boost");

    // --- cooldown cut ----------------------------------------------------------
    /**
     * Same-tick de-dup for the cut, so several ability hits from one player in the same tick cut cooldowns once.
     * Keyed by player, so one player's hit doesn't swallow another's during that same tick.
     */
    private static final Map<UUID, Long> LAST_CUT = new HashMap<>();

    // Reflection: Awakened keeps each ability's cooldowns in its private `Ability.cooldowns` map (player UUID ->
    // `Ability$Cooldown` with readyAt and length), with no API to shorten them. They are resolved on first use; the cut
    // re-puts a cooldown with an earlier readyAt, or drops it once that would already have passed. If reflection can't
    // reach them, the cut is off and a warning is logged once.
    private static Field abilityCooldowns;

    /**
     * Takes `(long readyAt, int length)`, matching the two accessors below, so a cut rebuilds a
     * cooldown with the same length and an earlier readyAt.
     */
    private static Constructor<?> cooldownCtor;

    private static Method cooldownReadyAt;

    private static Method cooldownLength;

    /**
     * Latches after the first failed lookup, so `reflect()` never retries and the warning is
     * logged once.
     */
    private static boolean cooldownsFailed;

    /**
     * If reading the config throws, the perks count as off.
     */
    private static boolean on() {
        try {
            return Config.REGEN_BOND_PERKS.get();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Matches case-insensitively on any power id containing `regenerator`; a null id or any
     * exception gives false.
     */
    public static boolean isRegenerator(ServerPlayer player) {
        try {
            String powerId = PowerService.data(player).powerId();
            return powerId != null && powerId.toLowerCase(Locale.ROOT).contains("regenerator");
        } catch (Throwable t) {
            return false;
        }
    }

    /** The player's bond level, clamped to 0–5; 0 when the perks are off or the player isn't a Regenerator. */
    public static int bond(ServerPlayer player) {
        if (on() && isRegenerator(player)) {
            try {
                // Clamps the coating level, so a coating of 7 reads as 5 and -1 reads as 0.
                return Math.max(0, Math.min(5, AdamantiumBonding.coating(PowerService.data(player))));
            } catch (Throwable t) {
                return 0;
            }
        }
        return 0;
    }

    @SubscribeEvent
    public static void onHit(LivingIncomingDamageEvent event) {
        try {
            // Only player-caused damage counts, and hits a player deals to themselves are ignored.
            if (!(event.getSource().getEntity() instanceof ServerPlayer player) || event.getEntity() == player) {
                return;
            }
            int bond = bond(player);
            if (bond <= 0) {
                return;
            }
            LivingEntity target = event.getEntity();
            // Bleed ticks return early from this branch, so they never trigger the cooldown cut
            // below.
            if (Bleed.isApplyingTick()) {
                // Bleed ticks drain a share of the target's max health per stack, counting at most five stacks.
                int stacks = Math.max(1, Math.min(5, Bleed.stacks(target)));
                event.setAmount((float) (event.getAmount()
                        + target.getMaxHealth() * Config.REGEN_BLEED_DRAIN.get() * stacks));
                if (bond >= 2) {
                    // Unlike the drain, the refund stack count has no upper cap; with 8 stacks, a
                    // resource max of 100 and a rate of 0.02, the refund is 16.
                    int refundStacks = Math.max(1, Bleed.stacks(target));
                    PowerResource resource = PowerService.resource(player);
                    if (resource != null) {
                        resource.refund(player,
                                (float) (resource.max(player) * Config.REGEN_BLEED_STAMINA.get() * refundStacks));
                    }
                }
                return;
            }
            // The cut needs both bond 5 and a hit that `Dmg` reports as coming from an ability.
            if (bond >= 5 && Dmg.inAbilityHit()) {
                cutCooldowns(player);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Below bond 4, or on any exception, returns the given heal unchanged. Otherwise it replaces
     * the heal rather than adding to it, deriving a stack count from `heal / 0.6` rounded, with a
     * minimum of 1. For example, a heal of 1.8 gives 3 stacks, and with 20 max health and a rate
     * of 0.05 that returns 3.0.
     */
    public static float bleedHeal(ServerPlayer player, float heal) {
        try {
            if (bond(player) < 4) {
                return heal;
            }
            int stacks = Math.max(1, Math.round(heal / 0.6F));
            return (float) (player.getMaxHealth() * Config.REGEN_BLEED_HEAL.get() * stacks);
        } catch (Throwable t) {
            return heal;
        }
    }

    /**
     * Resolves every handle into locals first and publishes them only after all lookups succeed.
     */
    private static boolean reflect() {
        if (abilityCooldowns != null) {
            return true;
        }
        if (cooldownsFailed) {
            return false;
        }
        try {
            Field f = Ability.class.getDeclaredField("cooldowns");
            f.setAccessible(true);
            Class<?> cooldown = Class.forName("com.awakenedmod.awakened.core.power.Ability$Cooldown");
            Constructor<?> cd = cooldown.getDeclaredConstructor(long.class, int.class);
            cd.setAccessible(true);
            Method ra = cooldown.getDeclaredMethod("readyAt");
            ra.setAccessible(true);
            Method len = cooldown.getDeclaredMethod("length");
            len.setAccessible(true);
            cooldownCtor = cd;
            cooldownReadyAt = ra;
            cooldownLength = len;
            // Assigned last because the check at the top treats a non-null `abilityCooldowns` as
            // proof that all four handles are set.
            abilityCooldowns = f;
            return true;
        } catch (Throwable t) {
            cooldownsFailed = true;
            LoggerFactory.getLogger("quavilor").warn(
                    "Awakening Ascension: can't reach Awakened's cooldowns; the fifth bond's cooldown cut is off.", t);
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private static void cutCooldowns(ServerPlayer player) {
        long now = player.serverLevel().getGameTime();
        // The tick is recorded before the config and reflection checks, so a second ability hit
        // from the same player in the same game tick returns here even if the first did nothing.
        Long last = LAST_CUT.put(player.getUUID(), now);
        if (last != null && last == now) {
            return;
        }
        // `readyAt` is compared against game time, so the cut is in ticks; zero or less disables
        // the cut.
        int cut = Config.REGEN_COOLDOWN_CUT.get();
        if (cut <= 0 || !reflect()) {
            return;
        }
        Power power = PowerRegistry.get(PowerService.data(player).powerId());
        if (power == null) {
            return;
        }
        boolean changed = false;
        // Each ability is handled inside its own try, so one failing ability doesn't stop the cut
        // for the rest.
        for (Ability ability : power.abilities()) {
            try {
                // Skips abilities that aren't cooling down for this player.
                if (ability.cooldownRemainingTicks(player) <= 0) {
                    continue;
                }
                // This is the ability's live map, so `put` and `remove` change Awakened's state
                // directly.
                Map<UUID, Object> map = (Map<UUID, Object>) abilityCooldowns.get(ability);
                Object cooldown = map.get(player.getUUID());
                if (cooldown == null) {
                    continue;
                }
                long readyAt = (Long) cooldownReadyAt.invoke(cooldown);
                int length = (Integer) cooldownLength.invoke(cooldown);
                // For example, with now at 1000 and readyAt at 1030, a cut of 40 gives 990, so the
                // cooldown is dropped; a cut of 20 re-puts it with readyAt 1010 and the same
                // length.
                if (readyAt - cut <= now) {
                    map.remove(player.getUUID());
                } else {
                    map.put(player.getUUID(), cooldownCtor.newInstance(readyAt - cut, length));
                }
                changed = true;
            } catch (Throwable ignored) {
            }
        }
        // Syncs once after the loop, and only if at least one cooldown changed.
        if (changed) {
            PowerService.sync(player);
        }
    }

    // --- second skeleton charges ----

    private static CompoundTag skel(ServerPlayer player) {
        // Every writer copies this tag before changing it and then stores the copy with `setData`,
        // so the attachment is replaced, never edited in place.
        return player.getData(AscensionAttachments.SKELETON);
    }

    /**
     * A config read failure yields 0, meaning no charges.
     */
    private static int skeletonMax() {
        try {
            return Config.REGEN_SKELETON_CHARGES.get();
        } catch (Throwable t) {
            return 0;
        }
    }

    public static int skeletonCharges(ServerPlayer player) {
        try {
            // Missing keys read as 0. Capping by the current max means a lowered config takes
            // effect at once, for example 5 stored with a max of 3 reads as 3.
            return bond(player) >= 5 ? Math.min(skeletonMax(), skel(player).getInt("charges")) : 0;
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Writes the capped count minus one and zeroes `quiet`, so spending also restarts the recharge
     * countdown.
     */
    public static boolean spendSkeleton(ServerPlayer player) {
        int charges = skeletonCharges(player);
        if (charges <= 0) {
            return false;
        }
        CompoundTag tag = skel(player).copy();
        tag.putInt("charges", charges - 1);
        tag.putInt("quiet", 0);
        player.setData(AscensionAttachments.SKELETON, tag);
        return true;
    }

    /** Taking damage restarts the recharge countdown. */
    public static void hurt(ServerPlayer player) {
        try {
            CompoundTag tag = skel(player);
            // Writes only when `quiet` is non-zero, so repeated hits during a countdown that is
            // already at zero cost no `setData`.
            if (tag.getInt("quiet") != 0) {
                CompoundTag copy = tag.copy();
                copy.putInt("quiet", 0);
                player.setData(AscensionAttachments.SKELETON, copy);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Called once per 20 ticks, so `quiet` counts those 20-tick steps; with a recharge setting of
     * 30, a charge returns after 30 undisturbed calls.
     */
    private static void secondSkeleton(ServerPlayer player, int bond) {
        if (bond < 5) {
            return;
        }
        int max = skeletonMax();
        CompoundTag tag = skel(player).copy();
        // First time at bond 5: start with a full set of charges.
        if (tag.getInt("init") == 0) {
            tag.putInt("init", 1);
            tag.putInt("charges", max);
            tag.putInt("quiet", 0);
            player.setData(AscensionAttachments.SKELETON, tag);
            return;
        }
        int charges = Math.min(max, tag.getInt("charges"));
        // When already full, `quiet` isn't advanced, so the countdown starts fresh once a charge
        // is spent.
        if (charges >= max) {
            return;
        }
        int quiet = tag.getInt("quiet") + 1;
        if (quiet >= Config.REGEN_SKELETON_RECHARGE.get()) {
            charges++;
            quiet = 0;
            // The `true` flag shows the message on the action bar instead of in chat.
            player.displayClientMessage(Component.literal("Adamantium skeleton: " + charges + "/" + max + " charges")
                    .withStyle(ChatFormatting.AQUA), true);
        }
        tag.putInt("charges", charges);
        tag.putInt("quiet", quiet);
        player.setData(AscensionAttachments.SKELETON, tag);
    }

    private static void secondSpeed(ServerPlayer player, int bond) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) {
            return;
        }
        // Removing all four ids every call means gear changes, or dropping below bond 3, never
        // leave stale modifiers; the transient ones are re-added below.
        speed.removeModifier(SPEED_ADD);
        speed.removeModifier(SPEED_BASE);
        speed.removeModifier(SPEED_TOTAL);
        speed.removeModifier(SPEED_BOOST);
        if (bond < 3) {
            return;
        }
        // Sum the negative movement-speed modifiers on worn/held equipment, per operation, to cancel them out.
        double add = 0.0;
        double base = 0.0;
        double total = 1.0;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = player.getItemBySlot(slot);
            if (stack != null && !stack.isEmpty()) {
                try {
                    for (ItemAttributeModifiers.Entry entry : stack.getAttributeModifiers().modifiers()) {
                        // Only modifiers that are active for the slot the item is in count, so an
                        // item's negative modifier for another slot is ignored.
                        if (entry.attribute().equals(Attributes.MOVEMENT_SPEED) && entry.slot().test(slot)
                                && !(entry.modifier().amount() >= 0.0)) {
                            switch (entry.modifier().operation()) {
                                case ADD_VALUE:
                                    add += entry.modifier().amount();
                                    break;
                                case ADD_MULTIPLIED_BASE:
                                    base += entry.modifier().amount();
                                    break;
                                case ADD_MULTIPLIED_TOTAL:
                                    // Multiplied-total modifiers compound, so two of -0.1 give a
                                    // factor of 0.9 × 0.9 = 0.81.
                                    total *= 1.0 + entry.modifier().amount();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        // Each sum is cancelled by its negation; an add total of -0.02 gets +0.02.
        if (add < 0.0) {
            speed.addTransientModifier(new AttributeModifier(SPEED_ADD, -add, AttributeModifier.Operation.ADD_VALUE));
        }
        if (base < 0.0) {
            speed.addTransientModifier(new AttributeModifier(SPEED_BASE, -base,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
        // With a factor of 0.81, the inverse is 1/0.81 - 1 ≈ 0.2346, and 0.81 × 1.2346 ≈ 1.
        // Factors at or below 0.01 are skipped, because the inverse would be 99 or more.
        if (total < 1.0 && total > 0.01) {
            speed.addTransientModifier(new AttributeModifier(SPEED_TOTAL, 1.0 / total - 1.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        // The boost applies on top of the cancellation as a multiple of base speed, so it applies
        // even with no slowing gear worn.
        double boost = Config.REGEN_BOND_SPEED.get();
        if (boost > 0.0) {
            speed.addTransientModifier(new AttributeModifier(SPEED_BOOST, boost,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }

    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        try {
            // Work runs only on server players, once every 20 ticks of their own tick count.
            if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 20 != 0) {
                return;
            }
            int bond = bond(player);
            // Runs even at bond 0, because `secondSpeed` is what strips the modifiers once a
            // player loses bond 3.
            secondSpeed(player, bond);
            secondSkeleton(player, bond);
        } catch (Throwable ignored) {
        }
    }
}
