// Stand-in for Minecraft's ClientPacketListener: the client's connection; commands go to the linked server player.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;
    /** Every command sent, without its slash, oldest first. */
    public final List<String> sentCommands = new ArrayList<>();

    public ClientPacketListener(Minecraft minecraft, ServerPlayer serverPlayer) {
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
    }

    public GameProfile getLocalGameProfile() {
        return serverPlayer.getGameProfile();
    }

    /** The server-side player this connection speaks for (the integrated server's end of the link). */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /** Sends a chat command (no leading slash); the server runs it as this connection's player. */
    public void sendCommand(String command) {
        sentCommands.add(command);
        serverPlayer.getServer().getCommands().performPrefixedCommand(serverPlayer.createCommandSourceStack(), command);
    }

    public boolean sendUnsignedCommand(String command) {
        sendCommand(command);
        return true;
    }

    public void sendChat(String message) {
        if (message.startsWith("/")) sendCommand(message.substring(1));
    }
}
