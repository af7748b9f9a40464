package com.quavilor;

import com.awakenedmod.awakened.core.PowerService;
import com.awakenedmod.awakened.core.data.PowerData;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Announces the Awakening Ascension screen once per power, a short delay after the player qualifies
 * (has a power and a Mastery Level at or past the unlock level). Announced power ids are stored on the
 * player, so each new power gets its own announcement.
 */
public final class AscensionUnlock {

    /** Wait this many ticks (~4s) before the announcement. */
    private static final int DELAY_TICKS = 80;

    // Keybind shown in the announcement.
    private static final String KEY = "key.quavilor.open_screen";

    /**
     * Player UUID to the tick count at which the announcement fires. It is kept only in memory,
     * and forget() removes entries.
     */
    private static final Map<UUID, Integer> DUE = new ConcurrentHashMap<>();

    private AscensionUnlock() {
    }

    /**
     * Meant to be called repeatedly. The first qualifying call sets the due tick, and the first
     * call at or after it announces.
     */
    public static void check(ServerPlayer player) {
        PowerData data = PowerService.data(player);
        String power = data.powerId();
        if (!data.hasPower() || power == null || power.isEmpty()
                || !Progression.open(data.masteryLevel(), Progression.unlockLevel())
                || announced(player, power)) {
            // Losing any condition drops the pending entry, so requalifying starts a fresh 80-tick
            // wait.
            DUE.remove(player.getUUID());
            return;
        }

        Integer due = DUE.get(player.getUUID());
        // due - DELAY_TICKS is the tick the wait began. For example, a wait started at 1000 is due
        // at 1080. If tickCount then reads 5, 5 < 1000, so the wait restarts and is due at 85.
        if (due == null || player.tickCount < due - DELAY_TICKS) {
            // first sighting, or the tick counter went back: (re)start the delay
            DUE.put(player.getUUID(), player.tickCount + DELAY_TICKS);
            return;
        }
        if (player.tickCount >= due) {
            DUE.remove(player.getUUID());
            // Marked before announcing, so a failure while sending can't cause the announcement to
            // repeat.
            markAnnounced(player, power);
            announce(player);
        }
    }

    public static void forget(UUID id) {
        DUE.remove(id);
    }

    static void announce(ServerPlayer player) {
        // on-screen title and subtitle, a sound, and a chat line
        player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 70, 20));
        player.connection.send(new ClientboundSetTitleTextPacket(
                Component.literal("You are worthy of Ascension").withStyle(ChatFormatting.GOLD)));
        player.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.literal("Press ")
                        .append(Component.keybind(KEY).withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal(" to open Awakening Ascension"))));
        // A null player means the sound is sent to everyone in range, including this player.
        player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.9f, 1.2f);

        player.displayClientMessage(
                Component.literal("You are worthy of Ascension. Press ")
                        .append(Component.keybind(KEY).withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal(" to open it."))
                        .withStyle(ChatFormatting.GOLD),
                false);
    }

    private static boolean announced(ServerPlayer player, String powerId) {
        String data = player.getData(AscensionAttachments.ANNOUNCED);
        // Ids are stored comma-separated and matched whole, so "fire" does not match "fire_storm".
        return data != null && Arrays.asList(data.split(",")).contains(powerId);
    }

    private static void markAnnounced(ServerPlayer player, String powerId) {
        String data = player.getData(AscensionAttachments.ANNOUNCED);
        player.setData(AscensionAttachments.ANNOUNCED,
                data == null || data.isEmpty() ? powerId : data + "," + powerId);
    }
}
