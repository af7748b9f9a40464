// Stand-in for Minecraft's Minecraft: the client singleton with player, level, screen, options, font and HUD, plus input and frame hooks.
package net.minecraft.client;

import java.util.function.Supplier;

import com.awakenedmod.awakened.client.ClientPowerState;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import io.netty.buffer.Unpooled;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.KeybindResolver;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.neoforged.neoforge.attachment.AttachmentInternals;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui;
    private final Window window = new Window(640, 360);
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    private int mouseButtonsDown;

    protected Minecraft() {
        this.gui = new Gui(this);
        KeybindResolver.setKeyResolver(name -> () -> {
            KeyMapping mapping = KeyMapping.all().get(name);
            return mapping != null ? mapping.getTranslatedKeyMessage() : Component.literal(name);
        });
    }

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public DeltaTracker getTimer() {
        return DeltaTracker.ONE;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public boolean isPaused() {
        return false;
    }

    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) {
            KeyMapping.releaseAll();
            next.added();
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public void resizeDisplay(int guiWidth, int guiHeight) {
        window.setGuiSize(guiWidth, guiHeight);
        if (screen != null) screen.resize(this, guiWidth, guiHeight);
    }

    // ---- the host's link to the integrated server ----

    /**
     * Joins the client to the integrated server as the given server player: a client level mirroring its level,
     * a LocalPlayer with its profile, position and synced attachments, and the payload routes for both directions.
     * Any open screen closes first.
     */
    public LocalPlayer connect(ServerPlayer serverPlayer) {
        setScreen(null);
        ClientLevel clientLevel = new ClientLevel(serverPlayer.level());
        LocalPlayer local = new LocalPlayer(this, clientLevel, new ClientPacketListener(this, serverPlayer));
        this.level = clientLevel;
        this.player = local;
        mirror(serverPlayer);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), serverPlayer.registryAccess());
        try {
            AttachmentInternals.syncAll(serverPlayer, local, buf);
        } finally {
            buf.release();
        }
        NetworkRegistry.clientPlayerOf = sp -> sp == serverPlayer ? local : null;
        Supplier<ServerPlayer> server = () -> player == local ? serverPlayer : null;
        NetworkRegistry.serverPlayerOfClient = server;
        ClientPowerState.setLocalPlayer(serverPlayer.getUUID());
        return local;
    }

    /** Leaves the world: no player, level or screen. */
    public void disconnect() {
        setScreen(null);
        player = null;
        level = null;
        NetworkRegistry.clientPlayerOf = sp -> null;
        NetworkRegistry.serverPlayerOfClient = () -> null;
    }

    /** What the server's movement, game-mode and attribute packets carry: the linked player's position, mode and attributes. */
    private void mirror(ServerPlayer serverPlayer) {
        if (serverPlayer.level() != level.source()) level = new ClientLevel(serverPlayer.level());
        player.setLevel(level);
        player.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        player.setGameMode(serverPlayer.gameMode.getGameModeForPlayer());
        for (AttributeInstance from : serverPlayer.getAttributes().getSyncableAttributes()) {
            AttributeInstance to = player.getAttribute(from.getAttribute());
            if (to != null) to.replaceFrom(from);
        }
    }

    // ---- ticks and frames ----

    /** One client tick: ClientTickEvent.Pre, the server link, the HUD and the screen, then ClientTickEvent.Post. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (player != null) mirror(player.connection.serverPlayer());
        gui.tick();
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Draws one frame: the HUD layers while in a world, then the open screen, with the mouse at (mouseX, mouseY). */
    public GuiGraphics renderFrame(int mouseX, int mouseY) {
        GuiGraphics g = new GuiGraphics(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        if (player != null && level != null) gui.render(g, getTimer());
        if (screen != null) {
            g.pose().pushPose();
            g.pose().translate(0.0F, 0.0F, 1000.0F);
            screen.render(g, mouseX, mouseY, getTimer().getGameTimeDeltaPartialTick(false));
            g.pose().popPose();
        }
        return g;
    }

    // ---- input (what the window's callbacks deliver) ----

    public void keyPress(int key, int modifiers) {
        InputConstants.setKeyDown(key, true);
        if (screen != null) {
            screen.keyPressed(key, 0, modifiers);
            return;
        }
        InputConstants.Key k = InputConstants.getKey(key, 0);
        KeyMapping.set(k, true);
        KeyMapping.click(k);
    }

    public void keyRelease(int key, int modifiers) {
        InputConstants.setKeyDown(key, false);
        KeyMapping.set(InputConstants.getKey(key, 0), false);
        if (screen != null) screen.keyReleased(key, 0, modifiers);
    }

    /** A key pressed and let go. */
    public void pressKey(int key) {
        keyPress(key, 0);
        keyRelease(key, 0);
    }

    public void typeChar(char c) {
        if (screen != null) screen.charTyped(c, 0);
    }

    public void typeText(String text) {
        for (char c : text.toCharArray()) typeChar(c);
    }

    public void mousePress(double x, double y, int button) {
        mouseButtonsDown |= 1 << button;
        if (screen != null) screen.mouseClicked(x, y, button);
    }

    public void mouseRelease(double x, double y, int button) {
        mouseButtonsDown &= ~(1 << button);
        if (screen != null) screen.mouseReleased(x, y, button);
    }

    public void mouseDrag(double x, double y, int button, double dragX, double dragY) {
        if (screen != null && (mouseButtonsDown & (1 << button)) != 0) screen.mouseDragged(x, y, button, dragX, dragY);
    }

    /** A left click (press and release) at (x, y). */
    public void click(double x, double y) {
        mousePress(x, y, 0);
        mouseRelease(x, y, 0);
    }

    /** The wheel turned by {@code notches} (positive = up) with the mouse at (x, y). */
    public void scroll(double x, double y, double notches) {
        if (screen != null) screen.mouseScrolled(x, y, 0.0, notches);
    }
}
