// Stand-in for Minecraft's ServerGamePacketListenerImpl: a server player's connection; sent packets are kept and logged.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * A player's connection that sends nothing over a network: send keeps each packet and writes chat,
 * action bar, title, subtitle and sound packets to the player's shown list. Teleport moves the
 * player at once with no confirmation, and disconnect only stores its reason.
 */
public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    public ServerPlayer player;
    /** Every packet sent to this player, oldest first. */
    public final List<Packet<?>> sent = new ArrayList<>();
    private Component disconnectReason;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    /** Delivers a packet: it is kept, and chat, action bar, title, subtitle and sound go to the player's shown log. */
    public void send(Packet<?> packet) {
        sent.add(packet);
        if (packet instanceof ClientboundSystemChatPacket chat) {
            player.shown.add((chat.overlay() ? "actionbar: " : "chat: ") + chat.content().getString());
        } else if (packet instanceof ClientboundSetTitleTextPacket title) {
            player.shown.add("title: " + title.text().getString());
        } else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) {
            player.shown.add("subtitle: " + subtitle.text().getString());
        } else if (packet instanceof ClientboundSoundPacket sound) {
            player.shown.add("sound: " + sound.getSound().value().getLocation());
        }
    }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.moveTo(x, y, z, yRot, xRot);
    }

    public void disconnect(Component reason) {
        disconnectReason = reason;
    }

    public Component getDisconnectReason() {
        return disconnectReason;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
