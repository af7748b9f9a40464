// Stand-in for Awakened's CardContext: what a card face reads while it is laid out and drawn (font, state, mouse, zones).
package com.awakenedmod.awakened.client.screen.card;

import java.util.ArrayList;
import java.util.List;

import com.awakenedmod.awakened.client.ClientPowerState;
import net.minecraft.client.gui.Font;
import net.minecraft.world.item.ItemStack;

public final class CardContext {
    /** A hit zone registered while drawing; {@code click} is null for hover-only zones. */
    public record Zone(int x, int y, int w, int h, String key, Runnable click) {
        public boolean contains(double px, double py) {
            return px >= x && py >= y && px < x + w && py < y + h;
        }
    }

    private final Font font;
    private ClientPowerState state;
    private int mouseX;
    private int mouseY;
    private long now;
    private List<Zone> lastFrame = List.of();
    private final List<Zone> thisFrame = new ArrayList<>();
    private ItemStack tooltip = ItemStack.EMPTY;

    public CardContext(Font font) {
        this.font = font;
        this.state = ClientPowerState.get();
    }

    /** Starts a frame: fresh state and mouse; the zones drawn last frame answer hover and click questions. */
    public void beginFrame(int mouseX, int mouseY) {
        this.state = ClientPowerState.get();
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        this.now = System.currentTimeMillis();
        this.lastFrame = List.copyOf(thisFrame);
        this.thisFrame.clear();
        this.tooltip = ItemStack.EMPTY;
    }

    public Font font() {
        return font;
    }

    public ClientPowerState state() {
        return state;
    }

    public int mouseX() {
        return mouseX;
    }

    public int mouseY() {
        return mouseY;
    }

    public long now() {
        return now;
    }

    void addZone(Zone zone) {
        thisFrame.add(zone);
    }

    /** The key of the topmost zone under the mouse last frame, or null. */
    public String hovered() {
        for (int i = lastFrame.size() - 1; i >= 0; i--) {
            if (lastFrame.get(i).contains(mouseX, mouseY)) return lastFrame.get(i).key();
        }
        return null;
    }

    /** Runs the topmost clickable zone of the latest frame under (x, y); true when one ran. */
    public boolean click(double x, double y) {
        List<Zone> zones = thisFrame.isEmpty() ? lastFrame : thisFrame;
        for (int i = zones.size() - 1; i >= 0; i--) {
            Zone z = zones.get(i);
            if (z.click() != null && z.contains(x, y)) {
                z.click().run();
                return true;
            }
        }
        return false;
    }

    void setTooltip(ItemStack stack) {
        this.tooltip = stack;
    }

    /** The item whose tooltip the frame asked for, or empty. */
    public ItemStack tooltip() {
        return tooltip;
    }
}
