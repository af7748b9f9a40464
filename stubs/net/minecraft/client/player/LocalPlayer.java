// Stand-in for Minecraft's LocalPlayer: the client's own player, its connection, and what it was shown.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    protected final Minecraft minecraft;
    /** What the player was shown: "chat: <text>" and "actionbar: <text>" entries, oldest first. */
    public final List<String> shown = new ArrayList<>();
    private GameType gameMode = GameType.SURVIVAL;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection) {
        super(level, connection.getLocalGameProfile());
        this.minecraft = minecraft;
        this.connection = connection;
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        // Unlike Minecraft's LocalPlayer, the stub also logs each message, with its prefix, to
        // shown before passing it on to the GUI.
        shown.add((actionBar ? "actionbar: " : "chat: ") + message.getString());
        if (actionBar) minecraft.gui.setOverlayMessage(message, false);
        else minecraft.gui.addChatMessage(message);
    }

    @Override
    public boolean isShiftKeyDown() {
        return minecraft.options.keyShift.isDown();
    }
}
