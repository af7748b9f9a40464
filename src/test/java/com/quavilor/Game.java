package com.quavilor;

import java.util.List;

import com.awakenedmod.awakened.core.PowerService;

import host.Host;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.common.ModConfigSpec;

/** The host, booted once per JVM, and fresh players for each test. */
final class Game {
    static final Host HOST = Host.boot();
    private static int players;

    private Game() {
    }

    /** A fresh operator with an Awakened power at the given Mastery. */
    static ServerPlayer player(int mastery) {
        ServerPlayer player = HOST.join("Tester" + ++players, true);
        PowerService.setPower(player, "regenerator");
        PowerService.data(player).currentMastery().set(mastery, 0);
        return player;
    }

    /** Every stat unlocked for Ascension (as StatUnlocks would set once its requirements are met). */
    static void unlockAll(ServerPlayer player) {
        player.setData(AscensionAttachments.UNLOCKED_STATS, 0b1111);
    }

    /** Runs the body with a config value changed, restoring it after. */
    static <T> void with(ModConfigSpec.ConfigValue<T> setting, T value, Runnable body) {
        T before = setting.get();
        setting.set(value);
        try {
            body.run();
        } finally {
            setting.set(before);
        }
    }

    /** How many of this item lie on the ground around the entity. */
    static int dropped(Item item, Entity near) {
        return near.level().getEntitiesOfClass(ItemEntity.class, near.getBoundingBox().inflate(2), e -> e.getItem().is(item))
                .stream().mapToInt(e -> e.getItem().getCount()).sum();
    }

    static String last(ServerPlayer player) {
        List<String> shown = player.shown;
        return shown.isEmpty() ? "" : shown.get(shown.size() - 1);
    }

    static boolean saw(ServerPlayer player, String text) {
        return player.shown.stream().anyMatch(line -> line.contains(text));
    }
}
