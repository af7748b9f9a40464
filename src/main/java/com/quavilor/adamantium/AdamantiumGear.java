/*
 * Reads plating rounds from a custom-data integer on single-stack gear, clamped to 0..MAX_ROUNDS.
 * It turns them into durability relief through Adamantium.durabilityShare: durabilityLoss rolls
 * how much of each hit of wear survives, and seal, withRounds and the 40-tick pass add the
 * unbreakable component once the share reaches 1. The classifiers (isGear, isTool, isWeapon,
 * isHunter) work from item abilities and registry ids, so gear from any mod qualifies; the same
 * classifiers drive the tooltip wording. Two low-priority drop handlers multiply stackable drops
 * while the main-hand item has charges. They spend one use through Adamantium.use only when
 * something was multiplied, or, for mobs, when FullLoot marked the kill.
 */
package com.quavilor.adamantium;

import com.awakenedmod.awakened.content.adamantium.AdamantiumPlating;
import com.quavilor.BossRules;
import com.quavilor.Config;
import com.quavilor.echo.BossMaterialItem;
import com.quavilor.echo.EchoItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Adamantium plating on tools and weapons: rounds stored in custom data,
 * durability relief computed from them, sealing at full relief, and drop
 * multiplication while the held item has charges.
 */
@EventBusSubscriber(modid = "quavilor")
public final class AdamantiumGear {
    /**
     * Integer key inside the item's custom-data tag: rounds reads it and withRounds writes it. A
     * missing key reads as 0 rounds.
     */
    public static final String PLATING_KEY = "quavilor_plating";
    /**
     * Upper clamp for stored rounds. sealed requires this many rounds, and the tooltip shows
     * progress out of it.
     */
    public static final int MAX_ROUNDS = 3;

    /** Blocks whose drops a pickaxe multiplies. */
    private static final TagKey<Block> ORES =
            TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("c", "ores"));
    /** Entities whose drops are never multiplied. */
    private static final TagKey<EntityType<?>> BOSSES =
            TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("c", "bosses"));

    private AdamantiumGear() {
    }

    /**
     * Any throw while reading the config value is treated as the feature being off.
     */
    static boolean gearOn() {
        try {
            return Config.ADAMANTIUM_GEAR.get();
        } catch (Throwable t) {
            return false;
        }
    }

    // -- durability wear ------------------------------------------------------

    /** True once the rounds cancel all durability loss. */
    public static boolean indestructible(ItemStack stack) {
        // Uses anyRounds, so armour plating rounds count as well as this gear layer's rounds.
        return Adamantium.durabilityShare(anyRounds(stack)) >= 1.0;
    }

    /**
     * Is this plateable gear? Single-stack items that are not platable armour,
     * echoes or boss materials, and that are damageable, already plated, a
     * tool or a weapon.
     */
    public static boolean isGear(ItemStack stack) {
        // Stack size 1 is checked first, so every stackable item is rejected. Platable armour is
        // excluded so it stays on the AdamantiumPlating path. An already-plated item still counts
        // even if it has no durability and no tool or weapon ability. Any throw reads as not gear.
        try {
            return stack != null
                    && !stack.isEmpty()
                    && stack.getMaxStackSize() == 1
                    && !AdamantiumPlating.isPlatable(stack)
                    && !(stack.getItem() instanceof EchoItem)
                    && !(stack.getItem() instanceof BossMaterialItem)
                    && (stack.getMaxDamage() > 0
                    || rounds(stack) > 0
                    || isTool(stack)
                    || isWeapon(stack));
        } catch (Throwable t) {
            return false;
        }
    }

    /** Rounds of plating stored on this item, clamped to 0..MAX_ROUNDS. */
    public static int rounds(ItemStack stack) {
        try {
            // getInt yields 0 when the key is absent. The clamp means a stored 7 reads as 3 and a
            // stored -2 reads as 0.
            CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
            return data == null
                    ? 0
                    : Math.max(0, Math.min(MAX_ROUNDS, data.copyTag().getInt(PLATING_KEY)));
        } catch (Throwable t) {
            return 0;
        }
    }

    /** The higher of the armour plating rounds and this layer's rounds. */
    public static int anyRounds(ItemStack stack) {
        try {
            // Takes the larger layer: armour plating 2 and gear rounds 1 give 2. If the plating
            // lookup throws, only this layer's rounds are used.
            return Math.max(AdamantiumPlating.rounds(stack), rounds(stack));
        } catch (Throwable t) {
            return rounds(stack);
        }
    }

    /** A single copy of the item carrying exactly this many rounds. */
    public static ItemStack withRounds(ItemStack stack, int rounds) {
        // Works on a one-item copy, leaving the caller's stack untouched. It copies the existing
        // custom-data tag so other keys survive, then clamps and writes the rounds. It finishes
        // with seal, so a result whose share reaches 1 comes back already unbreakable.
        ItemStack out = stack.copyWithCount(1);
        CustomData data = out.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = data == null ? new CompoundTag() : data.copyTag();
        tag.putInt(PLATING_KEY, Math.max(0, Math.min(MAX_ROUNDS, rounds)));
        out.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return seal(out);
    }

    /** Marks the item unbreakable if its rounds make it indestructible. */
    public static ItemStack seal(ItemStack stack) {
        try {
            // Mutates the stack in place, and only when the component is absent, so an existing
            // unbreakable component and its settings are kept. Any failure leaves the stack
            // unchanged.
            if (indestructible(stack) && !stack.has(DataComponents.UNBREAKABLE)) {
                stack.set(DataComponents.UNBREAKABLE, new Unbreakable(false));
            }
        } catch (Throwable ignored) {
        }
        return stack;
    }

    /** The part of the damage that still applies after the plating's relief. */
    public static int durabilityLoss(ItemStack stack, int damage) {
        // Zero or negative damage passes straight through, and so does damage on an item with no
        // rounds. Otherwise Adamantium.keptDamage decides the kept part from the share and a
        // per-thread random source. Any throw falls back to the full damage.
        try {
            if (damage <= 0) {
                return damage;
            }
            int rounds = anyRounds(stack);
            if (rounds <= 0) {
                return damage;
            }
            ThreadLocalRandom rng = ThreadLocalRandom.current();
            return Adamantium.keptDamage(damage, Adamantium.durabilityShare(rounds), rng::nextDouble);
        } catch (Throwable t) {
            return damage;
        }
    }

    // -- abilities (canPerformAction hooks, any gear from any mod)

    public static boolean sealed(ItemStack stack) {
        try {
            // Both conditions are needed: an item already at MAX_ROUNDS that the tick pass has not
            // yet sealed still reads false.
            return anyRounds(stack) >= MAX_ROUNDS && stack.has(DataComponents.UNBREAKABLE);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Wraps canPerformAction so an item whose check throws simply reads as lacking the ability.
     */
    private static boolean can(ItemStack stack, net.neoforged.neoforge.common.ItemAbility ability) {
        try {
            return stack.canPerformAction(ability);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Compares the full "namespace:path" registry id exactly; an unregistered item (null key)
     * matches nothing. Unlike the ability checks, nothing here catches a throw.
     */
    private static boolean idIs(ItemStack stack, String... ids) {
        ResourceLocation key = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (key == null) {
            return false;
        }
        String id = key.toString();
        for (String candidate : ids) {
            if (candidate.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** Melee weapons: swords, axes, tridents and the mace. */
    public static boolean isWeapon(ItemStack stack) {
        // AXE_DIG appears here and in toolTypes, so an axe is both a weapon and a tool.
        return can(stack, net.neoforged.neoforge.common.ItemAbilities.SWORD_SWEEP)
                || can(stack, net.neoforged.neoforge.common.ItemAbilities.SWORD_DIG)
                || can(stack, net.neoforged.neoforge.common.ItemAbilities.AXE_DIG)
                || can(stack, net.neoforged.neoforge.common.ItemAbilities.TRIDENT_THROW)
                || idIs(stack, "minecraft:mace");
    }

    /** Weapons, but also launchers: whatever a player ends a thing with. */
    public static boolean isHunter(ItemStack stack) {
        // Adds bows and crossbows by id, plus any ProjectileWeaponItem subclass, so modded
        // launchers count without being listed.
        return isWeapon(stack)
                || idIs(stack, "minecraft:bow", "minecraft:crossbow")
                || stack.getItem() instanceof net.minecraft.world.item.ProjectileWeaponItem;
    }

    /**
     * Index order is fixed and read by position: 0 pickaxe, 1 axe, 2 shovel, 3 hoe. useNoun reads
     * indices 0 and 2.
     */
    private static boolean[] toolTypes(ItemStack stack) {
        return new boolean[] {
                can(stack, net.neoforged.neoforge.common.ItemAbilities.PICKAXE_DIG),
                can(stack, net.neoforged.neoforge.common.ItemAbilities.AXE_DIG),
                can(stack, net.neoforged.neoforge.common.ItemAbilities.SHOVEL_DIG),
                can(stack, net.neoforged.neoforge.common.ItemAbilities.HOE_DIG)
        };
    }

    /** Any digging ability makes it a tool. */
    public static boolean isTool(ItemStack stack) {
        for (boolean type : toolTypes(stack)) {
            if (type) {
                return true;
            }
        }
        return false;
    }

    /** What one use of a charge is called for this item, singular or plural. */
    public static String useNoun(ItemStack stack, int uses) {
        // A hunter with neither pickaxe nor shovel ability gets "kill": a sword, or an axe through
        // AXE_DIG. Otherwise a pickaxe gets "ore" and anything else "dig". Any count other than 1,
        // including 0, takes the plural, so 3 on a sword gives "kills".
        boolean[] toolTypes = toolTypes(stack);
        String noun = isHunter(stack) && !toolTypes[0] && !toolTypes[2]
                ? "kill"
                : toolTypes[0] ? "ore" : "dig";
        return uses == 1 ? noun : noun + "s";
    }

    /** "ores and kills", "blocks you dig and kills", sword -> "kills". */
    public static String multiplies(ItemStack stack) {
        // Joins the parts as an English list. A sword gives just the kills phrase. A pickaxe that
        // is also a hunter gives "ores and kills (...)", and three parts give "ores, blocks you
        // dig and kills (...)". An item with none of these abilities, such as a plain hoe, gives
        // "", which the tooltip treats as nothing to show.
        java.util.List<String> parts = new java.util.ArrayList<>();
        if (can(stack, net.neoforged.neoforge.common.ItemAbilities.PICKAXE_DIG)) {
            parts.add("ores");
        }
        if (can(stack, net.neoforged.neoforge.common.ItemAbilities.SHOVEL_DIG)) {
            parts.add("blocks you dig");
        }
        if (isHunter(stack)) {
            parts.add("kills (all their loot, rare drops too)");
        }
        if (parts.isEmpty()) {
            return "";
        }
        if (parts.size() == 1) {
            return parts.get(0);
        }
        return String.join(", ", parts.subList(0, parts.size() - 1))
                + " and " + parts.get(parts.size() - 1);
    }

    /** Does breaking this block with this item multiply its drops? */
    private static boolean multipliesBlock(ItemStack stack, BlockState state) {
        // Only two pairings multiply: a pickaxe on the c:ores tag, or a shovel on shovel-mineable
        // blocks. Axe and hoe digging never does.
        if (can(stack, net.neoforged.neoforge.common.ItemAbilities.PICKAXE_DIG)
                && state.is(ORES)) {
            return true;
        }
        return can(stack, net.neoforged.neoforge.common.ItemAbilities.SHOVEL_DIG)
                && state.is(BlockTags.MINEABLE_WITH_SHOVEL);
    }

    /** Multiply stackable drops, splitting overflow into extra entities; returns whether any was multiplied. */
    private static boolean multiply(List<ItemEntity> drops, int factor, net.minecraft.world.item.Item exclude) {
        // Skips empty and unstackable drops, the excluded item, boss materials and echoes. Counts
        // are multiplied as long so a large factor cannot overflow int. The original entity is
        // capped at one full stack and the overflow is split into new entities at the same
        // position. For example, 40 items times 3 with a stack size of 64 gives 64 on the original
        // and one extra entity of 56. Extras are collected separately and appended after the loop,
        // because adding to drops mid-iteration would break it. Any eligible drop sets boosted,
        // even with a factor of 1.
        boolean boosted = false;
        List<ItemEntity> scattered = new ArrayList<>();
        for (ItemEntity itemEntity : drops) {
            ItemStack drop = itemEntity.getItem();
            if (drop == null
                    || drop.isEmpty()
                    || drop.getMaxStackSize() <= 1
                    || (exclude != null && drop.getItem() == exclude)
                    || drop.getItem() instanceof BossMaterialItem
                    || drop.getItem() instanceof EchoItem) {
                continue;
            }
            long total = (long) drop.getCount() * factor;
            int maxStack = Math.max(1, drop.getMaxStackSize());
            int first = (int) Math.min(maxStack, total);
            long rest = total - first;
            itemEntity.setItem(drop.copyWithCount(first));
            while (rest > 0) {
                int slice = (int) Math.min(maxStack, rest);
                rest -= slice;
                ItemEntity extra = new ItemEntity(
                        itemEntity.level(), itemEntity.getX(), itemEntity.getY(), itemEntity.getZ(),
                        drop.copyWithCount(slice));
                extra.setDefaultPickUpDelay();
                scattered.add(extra);
            }
            boosted = true;
        }
        drops.addAll(scattered);
        return boosted;
    }

    /**
     * LOW priority, so the drop list seen here is the one left after normal-priority handlers have
     * run.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onBlockDrops(BlockDropsEvent event) {
        try {
            // Only server-side player breaks are handled; other breakers, or none, leave the drops
            // alone.
            if (!Adamantium.chargesOn() || !(event.getBreaker() instanceof ServerPlayer player)) {
                return;
            }

            // The && chain calls multiply only after the charge, gear and block checks pass. One
            // use is spent per break, however many drop entities were multiplied, and none is
            // spent when nothing was eligible.
            ItemStack tool = player.getMainHandItem();
            int charges = Adamantium.charges(tool);
            if (charges > 0 && isGear(tool) && multipliesBlock(tool, event.getState())
                    && multiply(event.getDrops(), Adamantium.multiplier(charges),
                    event.getState().getBlock().asItem())) {
                Adamantium.use(tool);
            }
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onMobDrops(LivingDropsEvent event) {
        try {
            // Players, entities BossRules.scaled flags, and the c:bosses tag are excluded before
            // any drop is touched.
            if (!Adamantium.chargesOn() || event.getEntity() instanceof Player
                    || BossRules.scaled(event.getEntity())
                    || event.getEntity().getType().is(BOSSES)) {
                return;
            }
            // Only kills credited to a server player count; other or missing killers leave the
            // drops unchanged.
            if (!(event.getSource().getEntity() instanceof ServerPlayer player)) {
                return;
            }

            ItemStack tool = player.getMainHandItem();
            int charges = Adamantium.charges(tool);
            if (charges <= 0 || !isGear(tool) || !isHunter(tool)) {
                return;
            }

            // Works on a copy so the event's collection is rewritten only when a charge is
            // actually spent.
            List<ItemEntity> drops = new ArrayList<>(event.getDrops());
            // FullLoot's HIGHEST-priority drop handler has already run for this same event, so
            // this reads the mark for this entity.
            boolean rareRolled = FullLoot.wasFull(event.getEntity());

            if (multiply(drops, Adamantium.multiplier(charges), null) || rareRolled) {
                // a full-loot kill spends the charge even when nothing could be multiplied
                event.getDrops().clear();
                event.getDrops().addAll(drops);
                Adamantium.use(tool);
            }
        } catch (Throwable ignored) {
        }
    }

    /** Every 40 ticks, seal equipped items whose rounds make them indestructible. */
    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        try {
            // Uses each player's own tick counter, so players are checked on different ticks
            // rather than all at once.
            if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 40 != 0) {
                return;
            }
            // Covers every equipment slot, hands as well as armour, so held gear plated elsewhere
            // gets sealed too.
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack stack = player.getItemBySlot(slot);
                if (stack == null || stack.isEmpty()) {
                    continue;
                }
                if (indestructible(stack) && !stack.has(DataComponents.UNBREAKABLE)) {
                    seal(stack);
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
