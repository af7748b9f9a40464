/*
 * Shows a spawner's synced state (flag bits, packed upgrade tiers and stars, packed in-use counts)
 * and turns clicks into Action packets for the server. The screen's state changes only through
 * show, which swaps in a new snapshot; every displayed number is recomputed from that snapshot on
 * each frame. All positions come from the shared geometry helpers, so drawing and hit-testing
 * agree. The scroll offset is shared by render, clicks, dragging and the wheel, and each of these
 * clamps it afterwards.
 */
package com.quavilor.client;

import com.quavilor.Config;
import com.quavilor.spawner.CordonSpawnerBlockEntity;
import com.quavilor.spawner.SpawnerNetwork;
import com.quavilor.spawner.SpawnerUpgrades;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client screen for a Cordon Spawner: toggles activation, shows the wave
 *  stats and lets the player set how many of each applied upgrade are in use. */
public final class SpawnerScreen extends Screen {

    /**
     * Panel size in pixels; the panel is centred by left() and top().
     */
    private static final int W = 360;
    private static final int H = 262;
    private static final int HEADER = 54;   // status plate band above the board
    /**
     * Height of one upgrade row on the board.
     */
    private static final int ROW = 30;
    /**
     * Side length of the square -/+ stepper buttons.
     */
    private static final int BTN = 13;

    /**
     * Immutable snapshot replaced as a whole by show; the accessors below read it on every call.
     */
    private SpawnerNetwork.State state;

    private SpawnerScreen(SpawnerNetwork.State s) { super(Component.literal("Cordon Spawner")); state = s; }

    /** Open the picker, or refresh it in place when it already shows this
     *  spawner. */
    public static void show(SpawnerNetwork.State s) {
        Minecraft mc = Minecraft.getInstance();
        // A snapshot for a different position opens a fresh screen, which resets the scroll to 0.
        if (mc.screen instanceof SpawnerScreen sc && sc.state.pos().equals(s.pos())) {
            sc.state = s;
            // Rebuilding reruns init, so the Activate/Deactivate label follows the new flags while
            // the scroll offset is kept.
            sc.rebuildWidgets();
        } else {
            mc.setScreen(new SpawnerScreen(s));
        }
    }

    /**
     * Bit 0 of flags is the activation state.
     */
    private boolean active() { return (state.flags() & 1) != 0; }
    /**
     * Bit 1 marks whether the Breath upgrade is present, which feeds the applied counts.
     */
    private boolean breath() { return (state.flags() & 2) != 0; }
    private int[] tiers() { return SpawnerUpgrades.unpackTiers(state.upgrades()); }
    private int stars() { return SpawnerUpgrades.unpackStars(state.upgrades()); }

    /** How many of kind `k` are applied to the spawner. */
    private int applied(int k) { return SpawnerUpgrades.applied(tiers(), stars(), breath(), k); }

    /** How many of kind `k` are in use, clamped to what is applied. */
    private int used(int k) {
        // If the packed count says 3 but only 2 are applied, the row shows 2 and the + stepper
        // stays disabled.
        return Math.min(applied(k), SpawnerUpgrades.unpackUsed(state.used())[k]);
    }

    /** Every row's in-use count, clamped as `used` clamps them. */
    private int[] usedAll() {
        // Indexed by kind, the same way SpawnerUpgrades.quantity and the STAR lookup read it.
        int[] u = new int[SpawnerUpgrades.KINDS];
        for (int k = 0; k < u.length; k++) u[k] = used(k);
        return u;
    }

    /** The row's icon: the six blocks from Copper to Netherite, then the
     *  Star, then the Breath. */
    private static Item icon(int k) {
        // Index 7, and any index past it, falls to Dragon's Breath.
        return switch (k) {
            case 0 -> Items.COPPER_BLOCK;
            case 1 -> Items.IRON_BLOCK;
            case 2 -> Items.GOLD_BLOCK;
            case 3 -> Items.EMERALD_BLOCK;
            case 4 -> Items.DIAMOND_BLOCK;
            case 5 -> Items.NETHERITE_BLOCK;
            case 6 -> Items.NETHER_STAR;
            default -> Items.DRAGON_BREATH;
        };
    }

    // --- Send ---------------------------------------------------------------

    private void send(int action) {
        // Every packet carries the spawner position, so the server can tell which block the action
        // targets.
        PacketDistributor.sendToServer(new SpawnerNetwork.Action(state.pos(), action));
    }

    // --- Geometry (single source of truth) ------------------------------------

    private int left() { return (width - W) / 2; }
    /**
     * Centred vertically; for example, a 480-pixel-high window gives top = (480 - 262) / 2 = 109.
     */
    private int top() { return (height - H) / 2; }
    private int listX() { return left() + 8; }
    private int listY() { return top() + HEADER; }
    /**
     * 336 wide, so the board ends 16 pixels short of the panel's right edge, leaving room for the
     * scrollbar at listX + listW + 3.
     */
    private int listW() { return W - 24; }
    /**
     * 262 - 54 - 34 = 174 pixels visible.
     */
    private int listH() { return H - HEADER - 34; }   // board bottom pads clear of the hint
    private int contentH() { return SpawnerUpgrades.KINDS * ROW; }
    /**
     * With eight rows, for example, 240 - 174 = 66 pixels of scroll; zero whenever all rows fit.
     */
    private double maxScroll() { return Math.max(0, contentH() - listH()); }
    private void clampScroll() { scroll = Math.max(0.0, Math.min(maxScroll(), scroll)); }

    /**
     * The minus button sits one button width plus a 22-pixel count field to the left of plus.
     */
    private int minusX() { return listX() + listW() - 4 - BTN - 22 - BTN; }
    /**
     * Plus is inset 4 pixels from the board's right edge.
     */
    private int plusX() { return listX() + listW() - 4 - BTN; }
    /**
     * Rows shift up by the rounded scroll, so drawing and clicks use the same integer offsets.
     */
    private int rowY(int k) { return listY() + k * ROW - (int) Math.round(scroll); }

    /**
     * Pixel offset of the board, kept within 0..maxScroll by clampScroll.
     */
    private double scroll;
    private boolean draggingList, draggingBar;
    /**
     * Drags are computed from the press point and the scroll at that moment, not by summing
     * per-event deltas.
     */
    private double dragStartY, dragStartScroll;

    // --- Screen ---------------------------------------------------------------

    @Override
    protected void init() {
        // The label is fixed when the widget is built, which is why show must rebuild the widgets
        // after the flags change.
        addRenderableWidget(Button.builder(Component.literal(active() ? "Deactivate" : "Activate"),
                        b -> send(SpawnerNetwork.TOGGLE))
                .bounds(left() + 8, top() + 22, 84, 20).build());
        // Keeps the preserved scroll offset in range on every build or rebuild.
        clampScroll();
    }

    /** Panel fill with a border line along the top and bottom. */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The default backdrop is drawn first, then the panel fill and its two border lines on
        // top.
        super.renderBackground(g, mouseX, mouseY, partialTick);
        int lf = left(), tp = top();
        g.fill(lf, tp, lf + W, tp + H, 0xE0101014);
        g.fill(lf, tp, lf + W, tp + 1, 0xFF7A2A2A);
        g.fill(lf, tp + H - 1, lf + W, tp + H, 0xFF7A2A2A);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Draws the Activate button and the other widgets before the text and the board.
        super.render(g, mouseX, mouseY, partialTick);
        int lf = left(), tp = top();

        g.drawCenteredString(font, "Cordon Spawner", width / 2, tp + 8, 0xFFFF5555);
        int[] used = usedAll();
        // Wave size and interval use the in-use counts, while strength below counts every applied
        // upgrade.
        int waveSize = SpawnerUpgrades.quantity(used);
        int starsUsed = used[SpawnerUpgrades.STAR];
        double perUpgrade = 0.1;
        // Falls back to 0.1 per upgrade if reading the config throws.
        try { perUpgrade = Config.SPAWNER_STRENGTH_PER_UPGRADE.get(); } catch (Throwable ignored) {}
        int strengthUpgrades = SpawnerUpgrades.upgradeCount(tiers(), stars(), breath());
        g.drawString(font,
                waveSize + (waveSize == 1 ? " mob" : " mobs") + " per wave, every "
                        + CordonSpawnerBlockEntity.seconds(SpawnerUpgrades.intervalTicks(starsUsed)),
                lf + 100, tp + 24, 0xFFFFFF55, true);
        g.drawString(font,
                String.format(Locale.ROOT, "Mobs x%.1f health & damage, %d upgrade%s",
                        SpawnerUpgrades.strength(strengthUpgrades, perUpgrade),
                        strengthUpgrades, strengthUpgrades == 1 ? "" : "s"),
                lf + 100, tp + 35, 0xFFCCCCCC, true);

        int lx = listX(), ly = listY(), lw = listW(), lh = listH();
        g.fill(lx - 1, ly - 1, lx + lw + 1, ly + lh + 1, 0xFF2A2A30);
        g.fill(lx, ly, lx + lw, ly + lh, 0xFF141418);
        // Clips rows that are partly scrolled past the top or bottom edge of the board.
        g.enableScissor(lx, ly, lx + lw, ly + lh);
        for (int k = 0; k < SpawnerUpgrades.KINDS; k++) {
            int ry = rowY(k);
            // Skips rows lying wholly outside the board; a row touching an edge is still drawn and
            // clipped.
            if (ry + ROW < ly || ry > ly + lh) continue;
            drawRow(g, k, lx, ry, lw, mouseX, mouseY, used[k]);
        }
        g.disableScissor();

        // Scrollbar.
        int bx = lx + lw + 3;
        g.fill(bx, ly, bx + 4, ly + lh, 0xFF202026);
        if (maxScroll() > 0) {
            // Thumb length is proportional to the visible share, at least 16 pixels; for example,
            // 174 * 174 / 240 gives 126.
            int thumb = Math.max(16, (int) (lh * ((double) lh / contentH())));
            // Maps the scroll fraction onto the track, so the thumb touches the bottom exactly at
            // maxScroll.
            int ty = ly + (int) ((lh - thumb) * (scroll / maxScroll()));
            // The thumb stays highlighted for the whole drag, even when the pointer leaves it.
            boolean hot = draggingBar || (mouseX >= bx && mouseX < bx + 4 && mouseY >= ty && mouseY < ty + thumb);
            g.fill(bx, ty, bx + 4, ty + thumb, hot ? 0xFFDDDDDD : 0xFF8A8A92);
        }

        // Two hint lines below the board.
        g.drawCenteredString(font, "Right-click the spawner holding an upgrade to add it.", width / 2, tp + H - 26, 0xFF8A8A8A);
        // The 34-pixel pad under the board keeps these lines at H-26 and H-14 clear of it.
        g.drawCenteredString(font, "Shift-click - or + for none or all.", width / 2, tp + H - 14, 0xFF8A8A8A);
    }

    private void drawRow(GuiGraphics g, int k, int x, int y, int w, int mouseX, int mouseY, int used) {
        int applied = applied(k), max = SpawnerUpgrades.maxOf(k);
        boolean on = applied > 0;

        // Row card; the icon is dimmed while nothing of this kind is applied.
        g.fill(x + 1, y + 1, x + w - 1, y + ROW - 1, on ? 0xFF24242A : 0xFF19191C);
        g.renderItem(new ItemStack(icon(k)), x + 6, y + 7);
        if (!on) {
            g.pose().pushPose();
            // Raises the dimming fill above the item's depth so it covers the rendered icon.
            g.pose().translate(0.0F, 0.0F, 250.0F);   // over the slot's own item
            g.fill(x + 6, y + 7, x + 22, y + 23, 0xB019191C);
            g.pose().popPose();
        }

        String rank = applied + "/" + max;
        // The "applied/max" text is right-aligned 12 pixels left of the minus button.
        int rankX = minusX() - 12 - font.width(rank);
        // The name and effect texts get whatever width is left between the icon column and the
        // rank, minus 8 pixels.
        int maxName = rankX - (x + 28) - 8;
        g.drawString(font, fit(SpawnerUpgrades.KIND_NAMES[k], maxName), x + 28, y + 5,
                on ? 0xFFFFFFFF : 0xFF6E6E74, true);
        g.drawString(font, fit(SpawnerUpgrades.effect(k), maxName), x + 28, y + 17,
                on ? 0xFFAAAAAA : 0xFF505056, false);
        // Grey when nothing is applied, green when the kind is at its maximum, yellow in between.
        g.drawString(font, rank, rankX, y + 11, !on ? 0xFF6E6E74 : applied == max ? 0xFF7CFF7C : 0xFFFFFF55, true);

        int mx = minusX(), px = plusX(), by = y + 8;
        // These enable rules match the guards mouseClicked uses before sending a step.
        boolean minusOn = on && used > 0;
        boolean plusOn = on && used < applied;
        button(g, mx, by, "-", minusOn, mouseX, mouseY);
        button(g, px, by, "+", plusOn, mouseX, mouseY);
        // The Breath row is a switch, so it reads On/Off instead of a count.
        String count = k == SpawnerUpgrades.BREATH ? used > 0 ? "On" : "Off" : Integer.toString(used);
        // Centres the count in the 22-pixel gap between the two buttons.
        int cx = mx + BTN + (22 - font.width(count)) / 2;
        g.drawString(font, count, cx, y + 11, on ? 0xFFFFFFFF : 0xFF6E6E74, true);
    }

    /** Ellipsize `s` so it fits `budget` pixels. */
    private String fit(String s, int budget) {
        // Drops one character at a time until the text plus "..." fits; at least one character is
        // kept, so a tiny budget can still overflow.
        if (font.width(s) <= budget) return s;
        String cut = s;
        while (cut.length() > 1 && font.width(cut + "...") > budget) cut = cut.substring(0, cut.length() - 1);
        return cut + "...";
    }

    private void button(GuiGraphics g, int x, int y, String label, boolean live, int mouseX, int mouseY) {
        // Also requires the pointer to be inside the board, so a button clipped out of view does
        // not light up.
        boolean hot = live && mouseX >= x && mouseX < x + BTN && mouseY >= y && mouseY < y + BTN
                && mouseY >= listY() && mouseY < listY() + listH();
        g.fill(x, y, x + BTN, y + BTN, live ? (hot ? 0xFF5A5A66 : 0xFF3A3A44) : 0xFF222228);
        g.drawCenteredString(font, label, x + BTN / 2 + 1, y + 3, live ? 0xFFFFFFFF : 0xFF55555C);
    }

    // --- Input ----------------------------------------------------------------

    private boolean inList(double mx, double my) {
        return mx >= listX() && mx < listX() + listW() && my >= listY() && my < listY() + listH();
    }

    private boolean onBar(double mx, double my) {
        int bx = listX() + listW() + 3;
        // The hit strip is one pixel wider on each side than the 4-pixel bar.
        return mx >= bx - 1 && mx < bx + 5 && my >= listY() && my < listY() + listH();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The Activate button gets the click first.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;   // Activate button
        // Only the left button steps or drags.
        if (button != 0) return false;

        // The bar is ignored when everything fits, and the click falls through to the board.
        if (onBar(mouseX, mouseY) && maxScroll() > 0) {
            draggingBar = true;
            dragStartY = mouseY;
            dragStartScroll = scroll;
            return true;
        }
        if (!inList(mouseX, mouseY)) return false;

        // The -/+ steppers set how many of the applied upgrades are in use.
        for (int k = 0; k < SpawnerUpgrades.KINDS; k++) {
            int y = rowY(k);
            // Only the stepper band (y+8 to y+8+BTN) of each row counts, matching where drawRow
            // places the buttons.
            if (mouseY < y + 8 || mouseY >= y + 8 + BTN) continue;
            int applied = applied(k), used = used(k);
            // Rows don't overlap, so no other row can match; a row with nothing applied falls
            // through to dragging.
            if (applied <= 0) break;
            if (mouseX >= minusX() && mouseX < minusX() + BTN && used > 0) {
                // Shift drops the count straight to 0.
                send(SpawnerNetwork.setUsed(k, hasShiftDown() ? 0 : used - 1));   // shift: all off
                return true;
            }
            if (mouseX >= plusX() && mouseX < plusX() + BTN && used < applied) {
                // Shift raises the count straight to the applied amount.
                send(SpawnerNetwork.setUsed(k, hasShiftDown() ? applied : used + 1));   // shift: all on
                return true;
            }
        }
        // Anywhere else: drag the board.
        draggingList = true;
        // A click that misses the steppers, including one on a disabled stepper, starts a board
        // drag.
        dragStartY = mouseY;
        dragStartScroll = scroll;
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingBar) {
            // Same thumb formula as render, so the drag tracks the drawn thumb.
            int thumb = Math.max(16, (int) (listH() * ((double) listH() / contentH())));
            // At least 1, which keeps the ratio finite if the thumb fills the track.
            double travel = Math.max(1, listH() - thumb);
            // Scales pointer travel to scroll; for example, a 48-pixel track and 66 pixels of
            // scroll give 1.375 per pixel moved.
            scroll = dragStartScroll + (mouseY - dragStartY) * (maxScroll() / travel);
            clampScroll();
            return true;
        }
        if (draggingList) {
            // Dragging the board down moves the content down, one pixel per pixel.
            scroll = dragStartScroll - (mouseY - dragStartY);
            clampScroll();
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Any button release ends both drag modes.
        draggingBar = false;
        draggingList = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // 18 pixels per wheel notch, wherever the pointer is; scrolling up lowers the offset.
        scroll -= scrollY * 18;
        clampScroll();
        return true;
    }

    /**
     * The game keeps running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
