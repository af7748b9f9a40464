package com.quavilor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Chance-rolled extra item drops, read from {@code "<id> = <min>-<max>@<chance>"} entries in
 * {@link Config#AWAKENED_BONUS_DROPS}. An entry with no {@code @chance} always pays out.
 *
 * <p>Boss kills also drop their configured boss material, pay every entry on every roll, and get
 * {@link Config#AWAKENED_BOSS_DROP_MULTIPLIER} rolls.</p>
 */
public final class AwakenedDrops {

    private AwakenedDrops() {
    }

    /**
     * One parsed entry: {@code Object[]{ itemId, Integer min, Integer max (≥ min), Double chance (0..1) }}.
     * A missing {@code @chance} means "always" (chance 1.0). Malformed entries are skipped, a negative
     * minimum becomes 0 and an inverted range is clamped.
     */
    public static List<Object[]> parse(String config) {
        List<Object[]> out = new ArrayList<>();
        for (String entry : config.split(",")) {
            int eq = entry.indexOf('=');
            // Skips entries with no '=' or with nothing before it.
            if (eq <= 0) continue;
            String id = entry.substring(0, eq).trim();
            String rhs = entry.substring(eq + 1).trim();
            double chance = 1.0D;
            try {
                int at = rhs.indexOf('@');
                if (at >= 0) {
                    // The chance is clamped to 0..1, so "@1.5" becomes 1.0.
                    chance = Math.max(0.0D, Math.min(1.0D, Double.parseDouble(rhs.substring(at + 1).trim())));
                    rhs = rhs.substring(0, at).trim();
                }
                // The first '-' splits the range, so a leading '-' leaves an empty minimum and the
                // entry is skipped.
                int dash = rhs.indexOf('-');
                int min = Integer.parseInt((dash < 0 ? rhs : rhs.substring(0, dash)).trim());
                int max = dash < 0 ? min : Integer.parseInt(rhs.substring(dash + 1).trim());
                // Max is raised to at least min: "5-2" becomes 5-5. This keeps nextInt(max - min +
                // 1) positive.
                out.add(new Object[]{id, Math.max(0, min), Math.max(Math.max(0, min), max), chance});
            } catch (NumberFormatException ignored) {
                // skip malformed entries rather than crashing the drop loop
            }
        }
        return out;
    }

    /**
     * Rolls the configured bonus drops for a boss or awakened enemy that was killed by an attacker
     * or credited to a player.
     *
     * <p>Mobs from a cordon spawner (that aren't bosses) get no bonus drops; instead each of their
     * regular drops is kept with {@link Config#SPAWNER_DROP_CHANCE}.</p>
     */
    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        try {
            LivingEntity entity = event.getEntity();
            boolean boss = BossRules.scaled(entity);
            if (!boss && !ProgressionEvents.awakenedEnemy(entity)) return;
            // Only kills with a resolvable attacker or a player kill credit pay out.
            if (BossRules.attacker(event.getSource()) == null && !(entity.getKillCredit() instanceof ServerPlayer)) return;

            RandomSource random = entity.getRandom();

            // Spawner mobs: thin out the regular drops and add nothing.
            if (!boss && Boolean.TRUE.equals(entity.getData(AscensionAttachments.FROM_CORDON_SPAWNER))) {
                double keepChance = Config.SPAWNER_DROP_CHANCE.get();
                // nextFloat() is in [0,1), so each stack is kept with probability keepChance: 1.0
                // keeps all and 0 keeps none.
                event.getDrops().removeIf(stack -> random.nextFloat() >= keepChance);
                return;
            }

            // Bosses also drop their configured material.
            if (boss) bossMaterial(event, entity, random);

            // Non-bosses roll once. A boss with multiplier 3 gets three rolls per entry.
            int rolls = boss ? Config.AWAKENED_BOSS_DROP_MULTIPLIER.get() : 1;
            // The config string is parsed again on every drop event.
            for (Object[] entry : parse(Config.AWAKENED_BONUS_DROPS.get())) {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse((String) entry[0]));
                int min = (int) entry[1];
                int max = (int) entry[2];
                int count = 0;
                double chance = (double) entry[3];
                for (int i = 0; i < rolls; i++) {
                    // boss kills pay on every roll; other kills roll against the entry's chance
                    if (boss || random.nextFloat() < chance) count += min + random.nextInt(max - min + 1);
                }
                // Unknown ids resolve to air and are skipped. An unparseable id throws, and the
                // outer catch then ends the remaining entries.
                if (item == null || item == Items.AIR || count <= 0) continue;

                ItemEntity drop = new ItemEntity(entity.level(),
                        entity.getX(), entity.getY() + 0.5D, entity.getZ(), new ItemStack(item, count));
                drop.setDefaultPickUpDelay();
                event.getDrops().add(drop);
            }
        } catch (Throwable ignored) {
            // A failed bonus roll must not break the kill.
        }
    }

    /**
     * The configured boss material for {@code entityId} as {@code {item, min, max}}, or null when
     * either argument is null, no entry matches, or the count is not a number. Entry format:
     * {@code "id = item*min-max"}; the count defaults to 1 and a single number means min = max.
     */
    public static String[] bossMaterial(String config, String entityId) {
        // "minecraft:wither = minecraft:nether_star*1-2" gives {"minecraft:nether_star", "1",
        // "2"}.
        if (config == null || entityId == null) return null;
        for (String entry : config.split(",")) {
            int eq = entry.indexOf('=');
            if (eq <= 0 || !entry.substring(0, eq).trim().equals(entityId)) continue;
            String rhs = entry.substring(eq + 1).trim();
            // The last '*' splits item from count. A '*' at index 0 or none at all means the whole
            // text is the item with count 1.
            int star = rhs.lastIndexOf('*');
            String item = star > 0 ? rhs.substring(0, star).trim() : rhs;
            String count = star > 0 ? rhs.substring(star + 1) : "1";
            try {
                String[] range = count.split("-");
                int min = Integer.parseInt(range[0].trim());
                int max = range.length > 1 ? Integer.parseInt(range[1].trim()) : min;
                return new String[]{ item, Integer.toString(min), Integer.toString(Math.max(min, max)) };
            } catch (NumberFormatException ignored) {
                // Only the first matching entry is tried; a bad count there returns null instead
                // of checking later entries.
                return null;
            }
        }
        return null;
    }

    private static void bossMaterial(LivingDropsEvent event, LivingEntity entity, RandomSource random) {
      // Failures here are swallowed separately so the regular bonus rolls still run.
      try {
        String[] mat = bossMaterial(Config.BOSS_MATERIAL_DROPS.get(), BossRules.id(entity));
        if (mat == null) return;

        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(mat[0]));
        if (item == null || item == Items.AIR) return;

        int min = Integer.parseInt(mat[1]);
        int max = Integer.parseInt(mat[2]);
        ItemEntity drop = new ItemEntity(entity.level(),
                entity.getX(), entity.getY() + 0.5D, entity.getZ(),
                new ItemStack(item, min + random.nextInt(max - min + 1)));
        drop.setDefaultPickUpDelay();
        event.getDrops().add(drop);
      } catch (Throwable ignored) {}
    }
}
