package com.quavilor.client;

import com.awakenedmod.awakened.client.ClientPowerState;
import com.awakenedmod.awakened.client.screen.AwakenedScreen;
import com.awakenedmod.awakened.client.screen.GuiPanels;
import com.awakenedmod.awakened.client.screen.card.CardStyle;
import com.awakenedmod.awakened.core.power.Ability;
import com.awakenedmod.awakened.core.power.Power;
import com.awakenedmod.awakened.core.power.PowerRegistry;
import com.awakenedmod.awakened.core.progression.AbilityScaling;
import com.awakenedmod.awakened.core.progression.MasteryScaling;
import com.awakenedmod.awakened.core.quest.Quest;
import com.awakenedmod.awakened.core.quest.QuestRegistry;
import com.awakenedmod.awakened.core.relic.RelicSystem;
import com.awakenedmod.awakened.core.skill.Stat;
import com.quavilor.Allocation;
import com.quavilor.AscensionAttachments;
import com.quavilor.BonusStat;
import com.quavilor.Burdens;
import com.quavilor.CharmScaling;
import com.quavilor.Config;
import com.quavilor.KillProgress;
import com.quavilor.Progression;
import com.quavilor.StatTracks;
import com.quavilor.StatUnlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import org.lwjgl.glfw.GLFW;

/**
 * The Ascension page: a short guide, your stats, the Steps and training bars, the stat levels you
 * use, and the live numbers behind each ability. The page is laid out twice per frame: once to
 * measure its height, once to draw it.
 */
public final class AscensionScreen extends AwakenedScreen {

    // Layout, in screen pixels. The panel is sized to its content, up to the screen height, and
    // scrolls past that.
    private static final int PAD = 12;
    private static final int LINE = 12;       // one text line
    /**
     * A level row is 20 pixels: the 14-pixel widgets with air around them.
     */
    private static final int LEVEL_ROW = 20;
    private static final int WIDGET_H = 14;
    private static final int TILE_H       = 30; // the stat tile under "Your Stats", value and label
    private static final int TILE_GAP         = 6;
    private static final int LABEL_COL = 82;  // stat labels line up in a single column
    /** Air between a row's left part and its right part. */
    private static final int GAP = 12;
    /** Air between sections. */
    private static final int SECTION_GAP = 6;

    // The wording of the tooltips, in one place.
    private static final String TIP_STATS =
        "These are your stats right now. The green number is what Ascension adds on top of your "
        + "skill points, relics and class. Click a card to start training that stat.";

    private static final String TIP_ASCENSION =
        "Once you reach Mastery 10, Ascension is how you keep getting stronger. Unlock a stat, "
        + "take it up and train it. Your Mastery level is the cap for every stat, so finish the "
        + "Steps to raise it.";

    private static final String TIP_STEPS =
        "This is what your next Mastery level asks for. Finish everything here and you'll go up a "
        + "level, then it all starts over. Nothing pays out until all four stats are unlocked.";

    private static final String TIP_TRAIN_STAMINA =
        "Keep your hunger bar full. Each second it stays full adds %s. Saturation doesn't matter.";

    private static final String TIP_TRAIN_REGEN =
        "Eat. Every 5% of your hunger bar you fill back up adds 1. In vanilla that's one hunger "
        + "point, so a steak adds 8. This doesn't count on Peaceful.";

    private static final String TIP_TRAIN_HEALTH =
        "Take hits from mobs and survive. Each time the damage adds up to %s%% of your max health, "
        + "you get 1. The hit that kills you doesn't count.";

    private static final String TIP_TRIALS =
        "Complete Trials, Awakened's repeatable quests. Goals don't count. You need 4 at Mastery 10, "
        + "and more as you climb. Every Trial also pays XP plus a reward of your choice: click its "
        + "reward icon to pick from the loot pool.";

    private static final String TIP_FOES =
        "Defeat Awakened's own enemies, like Cordon Enforcers, Stalkers, Suppressors and the "
        + "Arch-Evoker's clones. Mobs from other mods don't count. They get 2% tougher for every "
        + "Mastery level past 10.";

    private static final String TIP_BOSS =
        "Defeat one of Awakened's bosses: the Leviathan, Varkos, the Arch-Evoker, the Sentinel or "
        + "the Cordon Arbiter. Two Cordon Overseers count as one. Deal at least 5% of its health and "
        + "you share the credit.";

    private static final String TIP_POWER =
        "Use your abilities. Every bit of stamina they spend counts, whether it's a cast, a channel, "
        + "a held ability or a summon's upkeep. %s stamina fills the bar.";

    private static final String TIP_LEVELS =
        "How much of each stat you're actually using. Type a number and press Set, or press Max to "
        + "use it all. If an ability gets too big to handle, turn Ability Power down here. Earned is "
        + "the most you can set.";

    private static final String TIP_ABILITIES =
        "What each of your abilities does right now. They grow with Ability Power and with your "
        + "Mastery bonus, which is 3% per Mastery level up to 60%. Green shows what Ascension adds. "
        + "\"None\" means Ability Power doesn't affect that ability.";

    /** Whether the "How it works" guide is unfolded. Remembered for the client session. */
    private static boolean guideOpen = true;
    /**
     * Set once the guide's initial state has been chosen. Being static, it holds for the whole
     * client session.
     */
    private static boolean guideSet;

    /**
     * All per-stat arrays are indexed by BonusStat.ordinal().
     */
    private final EditBox[] boxes = new EditBox[BonusStat.values().length];
    private final Button[] setButtons = new Button[boxes.length];
    private final Button[] maxButtons = new Button[boxes.length];
    /** The stat value last written into each box, so a refresh doesn't clobber what you're typing. */
    private final long[] lastShown = new long[boxes.length];
    /** Which level rows are locked this paint, so their widgets stay hidden. Rewritten every paint. */
    private final boolean[] lockedRow = new boolean[boxes.length];
    private Button fitButton;
    /**
     * -1 means no Fit level is offered. Otherwise it is the level the Fit button sends.
     */
    private long fitLevel = -1L;

    /** Ability Power training as last read, so a gain can show "Earning now". */
    private double seenProgress = -1;
    private long seenPoints = -1;
    private long lastGainMillis;

    private int panelX;
    private int panelW;
    private double scroll;
    private int maxScroll;

    private static final int TOOLTIP_WIDTH = 220;

    public AscensionScreen() {
        super(Component.literal("Awakening Ascension"));
    }

    @Override
    protected void init() {
        // The panel is at most 400 pixels wide and keeps 10 pixels of margin on each side of
        // narrower screens.
        panelW = Math.min(400, width - 20);
        panelX = (width - panelW) / 2;

        // The level widgets are right-aligned in one column set: Max 30 pixels from the padding,
        // Set 34 pixels left of it, and the box 58 pixels left of Set. On a panel at x = 227, 400
        // wide, they sit at 585, 551 and 493.
        int maxX = panelX + panelW - PAD - 30;
        int setX = maxX - 34;
        int boxX = setX - 58;
        BonusStat[] stats = BonusStat.values();
        for (int i = 0; i < stats.length; i++) {
            BonusStat stat = stats[i];
            final int index = i;
            EditBox box = new EditBox(this.font, boxX, 0, 54, WIDGET_H,
                Component.literal(stat.label()));
            box.setMaxLength(12);
            // Only digits may be typed, so no sign, separator or decimal point ever reaches the
            // command.
            box.setFilter(text -> text.chars().allMatch(Character::isDigit));
            boxes[i] = box;
            setButtons[i] = Button.builder(Component.literal("Set"),
                b -> sendAllocate(stat, boxes[index].getValue())).bounds(setX, 0, 30, WIDGET_H).build();
            maxButtons[i] = Button.builder(Component.literal("Max"),
                b -> sendAllocate(stat, "max")).bounds(maxX, 0, 30, WIDGET_H).build();
            // Long.MIN_VALUE matches no real level, so the first drawing pass always fills the
            // box.
            lastShown[i] = Long.MIN_VALUE;
            addWidget(box);
            addWidget(setButtons[i]);
            addWidget(maxButtons[i]);
        }
        fitButton = Button.builder(Component.literal("Fit"), b -> {
            // A fitLevel of -1 means no Fit level is offered, so the click does nothing.
            if (fitLevel >= 0) sendAllocate(BonusStat.ABILITY_POWER, Long.toString(fitLevel));
        }).bounds(maxX, 0, 30, WIDGET_H).build();
        addWidget(fitButton);
    }

    private void sendAllocate(BonusStat stat, String value) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // An empty box is sent as 0. The digit filter means the text is otherwise all digits.
        String v = value.isEmpty() ? "0" : value;
        // An overlong number is clamped to fifteen digits; "max" goes through as it is.
        if (v.length() > 15 && !v.equals("max")) v = "999999999999999";
        mc.player.connection.sendCommand("quavilor allocate " + stat.commandName() + " " + v);
        // Unfocus the box and forget its shown value, so it refills with the new level.
        int i = stat.ordinal();
        boxes[i].setFocused(false);
        // Clearing the shown value makes the next paint refill the box with whatever level comes
        // back.
        lastShown[i] = Long.MIN_VALUE;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // GLFW key codes for Enter and keypad Enter. Only a focused level box consumes the key,
        // otherwise it passes to the screen.
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) { // Enter / KP_Enter commits the focused box
            for (BonusStat stat : BonusStat.values()) {
                if (boxes[stat.ordinal()].isFocused()) {
                    sendAllocate(stat, boxes[stat.ordinal()].getValue());
                    return true;
                }
            }
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel notch moves 16 pixels. A positive scrollY (wheel up) moves toward the top,
        // and the result is kept within [0, maxScroll].
        scroll = clamp(scroll - scrollY * 16.0, 0, maxScroll);
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);

        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        View v = new View(player);
        noteGain(v);

        // Pass one asks how tall the page is, so the panel can be sized around it.
        int contentH = layout(null, v, 0);
        // The panel hugs its content but never exceeds the screen height minus 16. Content beyond
        // that scrolls.
        int panelH = Math.min(contentH + 2 * PAD, height - 16);
        // The panel is centred vertically but kept at least 8 pixels from the top. With a height
        // of 240 and content of 300, panelH is 224 and top is 8.
        int top = Math.max(8, (height - panelH) / 2);
        int left = panelX;

        // Set before the drawing pass because click and hover read these bounds while the page is
        // laid out.
        viewTop = top + PAD;
        viewBottom = top + panelH - PAD;
        // This is how far the page can scroll. With 300 pixels of content in a 200-pixel window,
        // maxScroll is 100. Content that fits gives 0.
        maxScroll = Math.max(0, contentH - (viewBottom - viewTop));
        scroll = clamp(scroll, 0, maxScroll);

        GuiPanels.panel(g, left, top, panelW, panelH, v.theme);

        // Pass two draws it, clipped to the panel so a scrolled page can't spill over the border.
        g.enableScissor(left + 2, viewTop - 3, left + panelW - 2, viewBottom + 3);
        // Both lists are emptied just before the drawing pass. Only zones registered this frame
        // can respond, and the measuring pass adds none because it passes null graphics.
        hovers.clear();
        clicks.clear();
        layout(g, v, viewTop - (int) scroll);
        g.disableScissor();

        // A slim scroll thumb down the right edge.
        if (maxScroll > 0) {
            int trackH = viewBottom - viewTop;
            // The thumb's share of the track matches the share of the page that is visible. A
            // 200-pixel track over 300 pixels of content gives a 133-pixel thumb, never shorter
            // than 12.
            int thumbH = Math.max(12, trackH * trackH / contentH);
            int thumbY = viewTop + (int) ((trackH - thumbH) * (scroll / maxScroll));
            int sx = left + panelW - 5;
            g.fill(sx, viewTop, sx + 2, viewBottom, 0xFF1E1C1A);
            g.fill(sx, thumbY, sx + 2, thumbY + thumbH, CardStyle.opaque(v.theme));
        }

        // The level widgets show only while their row is inside the scroll window, and never on a
        // locked row.
        for (int i = 0; i < boxes.length; i++) {
            showIfInside(boxes[i].getY(), viewTop, viewBottom, boxes[i], setButtons[i], maxButtons[i]);
            if (lockedRow[i]) {
                boxes[i].visible = false;
                setButtons[i].visible = false;
                maxButtons[i].visible = false;
            }
            boxes[i].render(g, mouseX, mouseY, partialTick);
            setButtons[i].render(g, mouseX, mouseY, partialTick);
            maxButtons[i].render(g, mouseX, mouseY, partialTick);
        }
        if (fitLevel >= 0) showIfInside(fitButton.getY(), viewTop, viewBottom, fitButton);
        else fitButton.visible = false;
        fitButton.render(g, mouseX, mouseY, partialTick);

        drawHoveredTooltip(g, mouseX, mouseY);
    }

    /** Watch Ability Power training for gains, so "Earning now" shows for a moment after one. */
    private void noteGain(View v) {
        long now = System.currentTimeMillis();
        double prog = v.tracks.abilityPower().bar();
        long pts = v.tracks.abilityPower().earned();
        // Only earned points or bar progress, never available: raising the cap alone shouldn't
        // make a figure claim it's filling.
        boolean gained = seenProgress >= 0 && (pts > seenPoints || prog > seenProgress + 1e-9);
        if (gained) lastGainMillis = now;
        seenProgress = prog;
        seenPoints = pts;
        // "Earning now" lasts 2.5 seconds after the last gain. lastGainMillis starts at 0, so it
        // is off until a gain happens.
        v.earningNow = now - lastGainMillis < 2500;
    }

    /** Hide a row's widgets while it is outside the scroll window. */
    private static void showIfInside(int y, int viewTop, int viewBottom, AbstractWidget... widgets) {
        // The 3-pixel slack matches the scissor margins in render. A row half clipped at the
        // window's edge stays usable.
        boolean visible = y >= viewTop - 3 && y + WIDGET_H <= viewBottom + 3;
        for (AbstractWidget w : widgets) w.visible = visible;
    }

    // -------------------------------------------------------------- layout

    /**
     * The whole page, top to bottom: the title, the guide, your stats, the Steps and training,
     * the stat levels, and the live numbers behind every ability. Returns the content's total
     * height. Render calls it twice: once with no graphics to learn the height, once to draw.
     */
    private int layout(GuiGraphics g, View v, int top) {
        int x = panelX + PAD;
        // Leaves 6 pixels for the scroll thumb drawn at panelX + panelW - 5. maxScroll is read
        // before render updates it, so the measuring pass sees the previous frame's value and the
        // drawing pass sees this frame's.
        int right = panelX + panelW - PAD - (maxScroll > 0 ? 6 : 0);
        int w = right - x;

        int y = top;
        y += line(g, List.of(bold("Ascension", 0xFFEDE8DF)),
            List.of(seg(v.className, 0xFFC9C3B8), seg("   Mastery ", 0xFFA9A39A),
                count(v.masteryLevel, 0xFFEDE8DF)),
            x, right, y);

        y = rule(g, x, y, w);
        y = guideSection(g, v, x, right, y) + SECTION_GAP;

        y = rule(g, x, y, w);
        y = statsSection(g, v, x, right, y) + SECTION_GAP;

        y = rule(g, x, y, w);
        y = ascensionSection(g, v, x, right, y) + SECTION_GAP;

        y = rule(g, x, y, w);
        y = levelsSection(g, v, x, right, y) + SECTION_GAP;

        y = rule(g, x, y, w);
        y = abilitiesSection(g, v, x, right, y);

        return y - top;
    }

    // ----------------------------------------- section: how it works

    /**
     * Numbered steps, with the finished ones marked done. The guide starts folded once Ascension
     * is open and the player has made a start, and it can be folded or unfolded by clicking its
     * title.
     */
    private int guideSection(GuiGraphics g, View v, int x, int right, int y) {
        int w = right - x;
        int unlockedCount = 0;
        for (boolean u : v.unlocked) if (u) unlockedCount++;
        int taken = 0;
        for (BonusStat stat : BonusStat.values()) if (Burdens.has(v.burdens, stat)) taken++;
        // The guide counts as done once a stat is taken up, or once one is unlocked when burdens
        // are off.
        boolean done = v.burdensOn ? taken > 0 : unlockedCount > 0;
        if (!guideSet) {
            // Decided only once per client session. Later frames keep whatever the player toggled.
            guideOpen = !v.open || !done; // starts folded only once Ascension is open and it's done
            guideSet = true;
        }

        int top = y;
        y += line(g, List.of(bold("How it works", 0xFFEDE8DF)),
            List.of(seg(guideOpen ? "Hide" : "Show", CardStyle.opaque(v.theme))),
            x, right, y);
        click(g, x, top, w, y - top, () -> guideOpen = !guideOpen);
        hover(g, x, top, w,
            guideOpen ? "Click to hide the guide." : "Click to show a quick guide to Ascension.",
            y - top);

        if (!guideOpen) return y;
        y += 3;

        // Number the steps that are actually shown: burden steps vanish when burdens are off.
        int n = 1;
        y = guideStep(g, v, n++, "Reach Mastery " + compact(Progression.unlockLevel()),
            "That's when Ascension opens. Every stat starts at " + compact(v.needs.base()) + ".",
            v.open, null, x, right, y);
        y = guideStep(g, v, n++, "Unlock a stat",
            "Put all of its skill points into it in Awakened's Stats tab, then finish every Goal "
                + "for your class. Once a stat is unlocked, it stays unlocked.",
            unlockedCount > 0, unlockedCount + " / 4", x, right, y);
        if (v.burdensOn) {
            y = guideStep(g, v, n++, "Take it up",
                "Click its card under Your Stats. A framed card means it's training. Click it again "
                    + "to stop.",
                taken > 0, taken > 0 ? taken + " taken up" : null, x, right, y);
            y = guideStep(g, v, n++, "Carry its burden",
                "Every stat comes with a drawback while you train it. Hover over a card to read it "
                    + "before you commit.",
                taken > 0, null, x, right, y);
        }
        y = guideStep(g, v, n++, "Fill its bar",
            "Each stat trains in its own way (see Training below). A full bar gives you +1, up to "
                + "your Mastery level.",
            v.totalEarned > 0, null, x, right, y);
        y = guideStep(g, v, n++, "Climb higher",
            "Finish the Steps (Trials, Awakened foes and a boss) to raise your Mastery. "
                + "That raises the cap on every stat.",
            v.open && v.masteryLevel > Progression.unlockLevel(), null, x, right, y);

        // A fact rather than a step: it belongs with the guide, not with the next section.
        return y + paragraph(g, (Config.DEATH_KEEPS.get() <= 0.0
                ? "Dying empties any bar that isn't full yet" : "Dying halves any bar that isn't full yet")
            + ", unless a Totem of Undying saves you.",
            0xFFA9A39A, x, y, w, 2);
    }

    /**
     * One step of the guide: a number and a title, what you need to do, and a hint of progress
     * where there is one. Done steps are dimmed, so the eye skips to what is left.
     */
    private int guideStep(GuiGraphics g, View v, int n, String title, String body,
                          boolean done, String progress, int x, int right, int y) {
        List<Seg> glance = new ArrayList<>();
        if (done) glance.add(bold("Done", 0xFF55FF55));
        else if (progress != null) glance.add(seg(progress, 0xFFA9A39A));
        int bodyY = y + line(g, List.of(
                bold(n + "  ", done ? 0xFF55FF55 : CardStyle.opaque(v.theme)),
                bold(title, done ? 0xFFC9C3B8 : 0xFFEDE8DF)),
            glance, x, right, y);
        return bodyY + paragraph(g, body, done ? 0xFFA9A39A : 0xFFC9C3B8,
            x + 12, bodyY, right - x - 12, 4) + 3;
    }

    // -------------------------------------------------- section: your stats

    /**
     * The live stats as a two-column grid of cards. Clicking a trainable card takes that stat up
     * or puts it down; hovering explains the stat, its burden, or how to unlock it.
     */
    private int statsSection(GuiGraphics g, View v, int x, int right, int y) {
        y += sectionTitle(g, "Your Stats", List.of(), TIP_STATS, x, right, y);

        // Two cards per row with one gap between them. A 376-pixel width gives cards 185 pixels
        // wide.
        int cardW = (right - x - TILE_GAP) / 2;
        BonusStat[] stats = BonusStat.values();
        for (int i = 0; i < stats.length; i++) {
            int cx = x + (i % 2) * (cardW + TILE_GAP);
            int cy = y + (i / 2) * (TILE_H + TILE_GAP);
            statTile(g, v, stats[i], cx, cy, cardW);
        }
        // The height assumes two rows of cards. The exhaustive switches over BonusStat here cover
        // exactly four stats.
        return y + 2 * TILE_H + TILE_GAP;
    }

    /** One stat card: label and bonus on top, the live value and its action below. */
    private void statTile(GuiGraphics g, View v, BonusStat stat, int x, int y, int w) {
        final int TILE_ACCENT = 2;

        boolean trainable = v.burdensOn && v.open && v.unlocked[stat.ordinal()];
        boolean taken = trainable && Burdens.has(v.burdens, stat);

        if (g != null) {
            g.fill(x, y, x + w, y + TILE_H, 0xFF363330); // plate
            if (taken) {
                int ac = CardStyle.opaque(v.theme);
                // The theme's RGB with alpha 0x55 gives the faint outer border. Alpha 0x1A below
                // gives the inner tint.
                int bracket = (v.theme & 0x00FFFFFF) | 0x55000000;
                // A faint border one pixel outside the card.
                g.fill(x - 1, y - 1, x + w + 1, y, bracket);
                g.fill(x - 1, y + TILE_H, x + w + 1, y + TILE_H + 1, bracket);
                g.fill(x - 1, y, x, y + TILE_H, bracket);
                g.fill(x + w, y, x + w + 1, y + TILE_H, bracket);
                // The solid frame of a card in training.
                g.fill(x, y, x + w, y + 1, ac);
                g.fill(x, y + TILE_H - 1, x + w, y + TILE_H, ac);
                g.fill(x, y, x + 1, y + TILE_H, ac);
                g.fill(x + w - 1, y, x + w, y + TILE_H, ac);
                // A light tint of the theme colour inside it.
                int tint = (v.theme & 0x00FFFFFF) | 0x1A000000;
                g.fill(x + 1, y + 1, x + w - 1, y + TILE_H - 1, tint);
            }
            g.fill(x, y, x + TILE_ACCENT, y + TILE_H, CardStyle.opaque(v.theme));
        }

        float b = stat.bonus(v.applied[stat.ordinal()]);
        // Ability Power is held as a fraction, so it is multiplied by 100 to show as a percentage:
        // 0.25 shows 25%.
        float scale = stat == BonusStat.ABILITY_POWER ? 100.0f : 1.0f;
        String suffix = switch (stat) {
            case ABILITY_POWER -> "%";
            case STAMINA_REGEN -> "/s";
            default -> "";
        };

        float total = switch (stat) {
            case ABILITY_POWER -> v.abilityPower;
            case STAMINA_REGEN -> v.staminaRegen;
            case MAX_STAMINA -> v.maxStamina;
            case MAX_HEALTH -> v.maxHealth;
        };

        int innerRight = w - 12;

        boolean locked = !v.unlocked[stat.ordinal()];
        Seg bonusSeg = locked
            ? seg("Locked", 0xFFA39E96)
            : b > 0 ? signed(b * scale, suffix, 0xFF55FF55) : seg("", 0xFFA9A39A);
        int bonusW = width(bonusSeg);
        text(g, clip(stat.label(), innerRight - bonusW - 16), x + 7, y + 5, 0xFFC9C3B8);
        draw(g, List.of(bonusSeg), x + w - 5 - bonusW, y + 5, bonusW);
        if (locked) lockIcon(g, x + w - 5 - bonusW - 11, y + 4, 0xFFA39E96);

        Seg base = Float.isNaN(total) ? seg("...", 0xFFA9A39A) : number(total * scale, suffix, 0xFFEDE8DF);
        Seg action = !trainable ? null
            : taken ? seg(Burdens.name(stat), CardStyle.opaque(v.theme)) : seg("Take up", 0xFFA9A39A);
        int actionW = action == null ? 0 : width(action);

        // The base figure is drawn bold, clipped to the room left beside the action.
        Seg baseSeg = new Seg(base.text(), base.color(), true, null);
        int baseBudget = innerRight - actionW - 6;
        draw(g, List.of(baseSeg), x + 7, y + 17, baseBudget);

        if (action != null) {
            draw(g, List.of(action), x + w - 5 - actionW, y + 17, actionW);
            click(g, x, y, w, TILE_H, () -> sendBurden(stat));
            String body = Burdens.name(stat) + ": " + Burdens.describe(stat);
            String tip = taken
                ? "You're training " + stat.label() + ".\n\n" + body
                    + "\n\nClick to stop. Any burden timers already running will still finish."
                : "Click to start training " + stat.label()
                    + ". It only trains while it's taken up, and you'll carry its burden while it does."
                    + "\n\n" + body;
            hover(g, x, y, w, tip, TILE_H);
        } else if (locked) {
            hover(g, x, y, w, stat.label() + " is locked. " + unlockHowTo(v, stat), TILE_H);
        } else if (!Float.isNaN(total)) {
            String tip = String.format(java.util.Locale.ROOT,
                "%s: %s from Awakened and %s from Ascension, for %s total.",
                stat.label(),
                exact((total - b) * scale) + suffix,
                exact(b * scale) + suffix,
                exact(total * scale) + suffix);
            hover(g, x, y, w, tip, TILE_H);
        }
    }

    // ----------------------------------------------- section: the Steps

    /**
     * Ascension itself: when it opens, the Steps toward the next Mastery level, one training bar
     * per stat, and a closing sentence of what is still in the way.
     */
    private int ascensionSection(GuiGraphics g, View v, int x, int right, int y) {
        KillProgress p = v.progress;
        int w = right - x;

        int unlockLevel = Progression.unlockLevel();
        long next = Math.max(unlockLevel, v.masteryLevel + 1L);
        List<Seg> under = !v.open
            ? List.of(bold("Opens at Mastery ", 0xFFD8D2C8), new Seg(compact(unlockLevel), 0xFFD8D2C8, true, null))
            : List.of(seg("Mastery  ", 0xFFA9A39A), new Seg(compact(v.masteryLevel), 0xFFEDE8DF, true, null));
        int titleTop = y;
        y += sectionTitle(g, "Ascension", under, TIP_ASCENSION, x, right, y);
        // Once the section is open, the right half of the title explains the Mastery level and
        // the lifetime tallies.
        if (v.open) {
            hover(g, x + w / 2, titleTop, w - w / 2, String.format(java.util.Locale.ROOT,
                "Mastery %s. No stat can go higher than this. So far you've defeated %s Awakened foes and %s bosses.",
                    exact(v.masteryLevel), exact(p.lifetimeMobs()), exact(p.lifetimeBosses())), LINE);
        }

        String why = null;
        if (!v.open) why = String.format(java.util.Locale.ROOT,
            "Ascension opens at Mastery %s, and every stat starts at %s. Until then, keep fighting and using your power to raise your Mastery.",
            compact(unlockLevel), compact(v.needs.base()));
        else if (!v.allUnlocked) why = "All four stats need to be unlocked before the Steps can raise your Mastery. "
            + "Max out their skill points and finish every Goal for your class. The Steps keep counting in the meantime.";
        if (why != null) y += 2 + paragraph(g, why, 0xFFD8D2C8, x, y + 2, w, 3);

        y += 3; // the subsection proper, under its label
        Progression.Needs n = v.needs;
        y += subTitle(g, "Steps", List.of(seg("Next Mastery level", 0xFFA9A39A)),
            TIP_STEPS, x, right, y);
        y = stepRow(g, "1", "Trials", "Complete Trials",
            Math.floor(p.progress()), n.trials(), List.of(),
            TIP_TRIALS, v, x, right, y);
        y = stepRow(g, "2", "Foes", "Defeat Awakened's enemies",
            p.mobs(), n.mobs(), List.of(),
            TIP_FOES, v, x, right, y);
        if (n.bosses() > 0) {
            // Bosses are counted in halves, so an Overseer counts as half a boss. The step is
            // listed only when the level asks for one.
            y = stepRow(g, "3", "Boss", "Defeat an Awakened boss",
                p.bosses() / 2.0, n.bosses() / 2, List.of(),
                TIP_BOSS, v, x, right, y);
        }

        // Training: one bar per stat.
        y += 2;
        String death = Config.DEATH_KEEPS.get() <= 0.0
            ? "Dying empties bars that aren't full" : "Dying halves bars that aren't full";
        y += subTitle(g, "Training", List.of(seg(death, 0xFFA9A39A)),
            trainingTip(), x, right, y);
        for (BonusStat stat : BonusStat.values()) {
            y = trainingRow(g, v, stat, x, right, y);
        }

        // The roadmap: one sentence of what is still in the way and which level it leads to.
        if (v.open) {
            List<String> left = new ArrayList<>();
            // Counts whole Trials still needed, rounding any part up. Needing 4 with progress 2.3
            // leaves 1.7, shown as 2 Trials. The 1e-6 stops a remainder a hair over a whole
            // number, such as 1.0000001, from becoming 2.
            int trials = (int) Math.ceil(Math.max(0, n.trials() - p.progress()) - 1e-6);
            if (trials > 0) left.add(trials + (trials == 1 ? " Trial" : " Trials"));
            int foes = n.mobs() - p.mobs();
            if (foes > 0) left.add(foes + (foes == 1 ? " foe" : " foes"));
            // Boss progress is counted in halves. A remainder of 3 reads "1 Awakened boss and a
            // half", and a remainder of 1 reads "half a boss".
            int rem = n.bosses() - p.bosses();
            if (rem > 0) left.add(rem == 1 ? "half a boss (an Overseer)"
                : (rem / 2) + ((rem / 2) == 1 ? " Awakened boss" : " Awakened bosses")
                    + (rem % 2 == 1 ? " and a half" : ""));
            if (!v.allUnlocked) left.add("unlocking all four stats");
            y += paragraph(g, (left.isEmpty() ? "All done." : "Still to go: " + join(left) + ".")
                + " Then you'll reach Mastery " + compact(v.masteryLevel + 1) + "."
                + (v.anyReady ? " Your full bars pay out then." : ""), 0xFFEDE8DF, x, y, w, 2);
        }
        return y;
    }

    /** Joins items as a sentence: "a, b and c". */
    private static String join(List<String> items) {
        if (items.size() <= 1) return items.isEmpty() ? "" : items.get(0);
        return String.join(", ", items.subList(0, items.size() - 1))
            + " and " + items.get(items.size() - 1);
    }

    /** The tooltip of the Training subsection. */
    private static String trainingTip() {
        String death = Config.DEATH_KEEPS.get() <= 0.0
            ? "Dying empties any bar that isn't full yet." : "Dying halves any bar that isn't full yet.";
        return "Each stat fills its own bar, but only while it's taken up. A full bar gives you +1, "
            + "up to your Mastery level. " + death + " A Totem of Undying saves them, and full bars are always kept.";
    }

    /** A subsection label with its "?" tooltip. */
    private int subTitle(GuiGraphics g, String title, List<Seg> under, String tip, int x, int right, int y) {
        Seg head = bold(title, 0xFFC9C3B8);
        int h = line(g, List.of(head, seg("  ?", 0xFFA9A39A)), under, x, right, y);
        hover(g, x, y, width(head) + font.width("  ?"), tip, LINE);
        return h + 2;
    }

    /**
     * One stat's training bar: what it asks, how it stands, and whether it is full. A locked stat
     * shows a grey bar, and with burdens on a stat that isn't taken up says so.
     */
    private int trainingRow(GuiGraphics g, View v, BonusStat stat, int x, int right, int y) {
        int i = stat.ordinal();
        int top = y;
        String action = switch (stat) {
            case ABILITY_POWER -> "Use your abilities";
            case STAMINA_REGEN -> "Eat food";
            case MAX_STAMINA -> "Stay well fed";
            case MAX_HEALTH -> "Survive hits";
        };
        String blurb = switch (stat) {
            case ABILITY_POWER -> String.format(java.util.Locale.ROOT, TIP_POWER,
                exact(Config.STAMINA_PER_ABILITY_POWER.get()));
            case STAMINA_REGEN -> TIP_TRAIN_REGEN;
            case MAX_STAMINA -> String.format(java.util.Locale.ROOT, TIP_TRAIN_STAMINA,
                exact(Config.WELL_FED_PER_SECOND.get()));
            case MAX_HEALTH -> String.format(java.util.Locale.ROOT, TIP_TRAIN_HEALTH,
                exact(Config.HEALTH_TRAIN_SHARE.get() * 100));
        };
        if (!v.open || !v.unlocked[i]) {
            // Before Ascension opens, or while this stat is locked, its bar is empty and grey.
            y += line(g, List.of(bold(stat.label(), 0xFFA39E96), seg("   " + action, 0xFFA39E96)),
                List.of(seg("Locked", 0xFFA39E96)), x, right, y);
            hover(g, x, top, right - x,
                blurb + (v.open ? "\n\n" + stat.label() + " is locked. " + unlockHowTo(v, stat) : ""),
                y - top);
            bar(g, x, y, right - x, 0f, 0xFFA39E96);
            return y + 9 + SECTION_GAP;
        }
        long level = v.level[i];
        boolean atCap = level >= v.ceiling;
        boolean full = v.barFull[i];
        // With burdens on, a stat trains only while it's taken up; its bar is shown grey until then.
        if (v.burdensOn && !Burdens.has(v.burdens, stat)) {
            y += line(g, List.of(bold(stat.label(), 0xFFC9C3B8), seg("   " + action, 0xFFA9A39A)),
                List.of(seg("Take it up to train it", 0xFFA9A39A)), x, right, y);
            hover(g, x, top, right - x, blurb
                + "\n\nThis bar won't move until you take " + stat.label() + " up. Click its card under Your Stats.",
                y - top);
            // A zero bar size draws the bar full instead of dividing by zero.
            bar(g, x, y, right - x, v.needs.bar() > 0 ? (float) (v.barShown[i] / v.needs.bar()) : 1f, 0xFFA39E96);
            return y + 9 + SECTION_GAP;
        }

        List<Seg> glance = new ArrayList<>();
        if (full) {
            // A full bar at the cap is waiting on the next Mastery level.
            if (atCap) { glance.add(seg("Waiting on Mastery", 0xFFA9A39A)); glance.add(seg("   ", 0xFFA9A39A)); }
            glance.add(bold("Full", 0xFF55FF55));
        } else {
            if (atCap) glance.add(seg("At the cap   ", 0xFFA9A39A));
            else if (stat == BonusStat.ABILITY_POWER && v.earningNow) glance.add(seg("Earning now   ", 0xFF55FF55));
            // Ability Power's bar reads as stamina spent against the stamina that fills it.
            if (stat == BonusStat.ABILITY_POWER) {
                double per = Config.STAMINA_PER_ABILITY_POWER.get();
                // The bar is converted to stamina spent. With barShown 30 against a bar of 60 and
                // 500 stamina per point, it reads 250 / 500. Math.max(1, ...) guards against a
                // zero bar size.
                glance.add(number(Math.floor(v.barShown[i] / Math.max(1, v.needs.bar()) * per), "", 0xFFEDE8DF));
                glance.add(seg(" / ", 0xFFA9A39A)); glance.add(count((long) per, 0xFFC9C3B8));
                glance.add(seg(" stamina", 0xFFA9A39A));
            } else {
                // The other bars read to a tenth.
                glance.add(number(Math.floor(v.barShown[i] * 10) / 10.0, "", 0xFFEDE8DF));
                glance.add(seg(" / ", 0xFFA9A39A)); glance.add(count(v.needs.bar(), 0xFFC9C3B8));
            }
        }
        y += line(g, List.of(bold(stat.label(), 0xFFEDE8DF), seg("   " + action, 0xFFA9A39A)),
            glance, x, right, y);
        hover(g, x, top, right - x, blurb + String.format(java.util.Locale.ROOT,
            "\n\n%s is level %s: %s to start, plus %s from training. Your Mastery caps it at %s.",
                stat.label(), exact(level), exact(v.needs.base()),
                exact(level - v.needs.base()), exact(v.ceiling)), y - top);
        bar(g, x, y, right - x, v.needs.bar() > 0 ? (float) (v.barShown[i] / v.needs.bar()) : 1f,
            full ? 0xFF55FF55 : v.theme);
        return y + 9 + SECTION_GAP;
    }

    /** One Ascension Step: its number, its name, and the live bar against what it asks. */
    private int stepRow(GuiGraphics g, String stepNumber, String name, String what,
                        double value, int target, List<Seg> extra, String tip, View v, int x, int right, int y) {
        int top = y;
        // Within 1e-6 of the target counts as done, so accumulated float error like 3.9999999
        // still reads "Done".
        boolean done = value >= target - 1e-6;
        // locked covers both "not open yet" and "open but the Steps can't move". Either way the
        // step is greyed, not hidden.
        if (v.locked) { // a greyed step, not a hidden one: it reads as pending
            y += line(g, List.of(seg(stepNumber + "  ", 0xFFA39E96), bold(name, 0xFFA39E96), seg("   " + what, 0xFFA39E96)),
                List.of(seg("Locked", 0xFFA39E96)), x, right, y);
            hover(g, x, top, right - x, tip, y - top);
            bar(g, x, y, right - x, 0f, 0xFFA39E96);
            return y + 9 + SECTION_GAP;
        }
        int theme = v.theme;
        List<Seg> glance = new ArrayList<>(extra);
        if (!extra.isEmpty()) glance.add(seg("   ", 0xFFA9A39A));
        if (done) glance.add(bold("Done", 0xFF55FF55));
        else {
            glance.add(number(value, "", 0xFFEDE8DF));
            glance.add(seg(" / ", 0xFFA9A39A)); glance.add(count(target, 0xFFC9C3B8));
        }
        y += line(g, List.of(seg(stepNumber + "  ", 0xFFA9A39A), bold(name, 0xFFEDE8DF),
            seg("   " + what, 0xFFA9A39A)), glance, x, right, y);
        hover(g, x, top, right - x, tip, y - top);
        // A target of 0 draws the bar full.
        bar(g, x, y, right - x, target > 0 ? (float) (value / target) : 1f, done ? 0xFF55FF55 : theme);
        return y + 9 + SECTION_GAP;
    }

    // -------------------------------------------------- section: stat levels

    /**
     * Which levels are used: the applied level of each stat against what the player holds for it.
     * A stat that isn't unlocked shows what it takes to unlock instead of a Set box.
     */
    private int levelsSection(GuiGraphics g, View v, int x, int right, int y) {
        y += sectionTitle(g, "Stat Levels", List.of(seg("In use / earned", 0xFFA9A39A)),
            TIP_LEVELS, x, right, y);

        int valueX = x + LABEL_COL;
        // The "in use / earned" figure ends half a gap before the level boxes. Its width follows
        // from where init placed them.
        int valueW = boxes[0].getX() - GAP / 2 - valueX;
        for (BonusStat stat : BonusStat.values()) {
            int i = stat.ordinal();
            // Written in both passes. Render reads it after the drawing pass to force the widgets
            // of locked rows hidden.
            lockedRow[i] = !v.unlocked[i];
            if (lockedRow[i]) { y += lockedLevelRow(g, v, stat, x, right, y); continue; }

            long applied = v.applied[i];
            long available = v.available[i];
            text(g, clip(stat.label(), LABEL_COL - 4), x, y + 3, 0xFFEDE8DF);
            int valueColor = applied < available ? 0xFFA9A39A : 0xFFC9C3B8;
            draw(g, List.of(count(applied, valueColor), seg(" / ", 0xFFA9A39A), count(available, valueColor)),
                valueX, y + 3, valueW);
            // Widget positions are set only in the drawing pass. The measuring pass lays out from
            // y = 0, not from the panel's real top.
            if (g != null) {
                boxes[i].setY(y);
                setButtons[i].setY(y);
                maxButtons[i].setY(y);
                // A focused box is never overwritten, so a refresh can't replace a half-typed
                // number. A box showing the same value is also left alone.
                if (!boxes[i].isFocused() && lastShown[i] != applied) {
                    boxes[i].setValue(Long.toString(applied));
                    lastShown[i] = applied;
                }
            }
            y += LEVEL_ROW;
        }
        // Drops the air left under the last row.
        return y - 4;
    }

    /** A stat with no level to set yet: its locked state and the way to change that. */
    private int lockedLevelRow(GuiGraphics g, View v, BonusStat stat, int x, int right, int y) {
        int i = stat.ordinal();
        int row = y;
        lockIcon(g, x, y + 2, 0xFFA39E96);

        List<Seg> action = new ArrayList<>();
        int needPoints = stat.awakenedStat().maxPoints();
        action.add(seg("Max its skill points  ", 0xFFA39E96));
        // Points are capped at the requirement, so extra points never read as more than 100%.
        action.add(count(Math.min(v.skillPoints[i], needPoints),
            v.skillPoints[i] >= needPoints ? 0xFF55FF55 : 0xFFC9C3B8));
        action.add(seg(" / ", 0xFFA39E96));
        action.add(count(needPoints, 0xFFC9C3B8));
        action.add(seg("   All Goals  ", 0xFFA39E96));
        // With no Goals at all, the figure never turns green.
        boolean goalsDone = v.goalsTotal > 0 && v.goalsDone >= v.goalsTotal;
        action.add(count(v.goalsDone, goalsDone ? 0xFF55FF55 : 0xFFC9C3B8));
        action.add(seg(" / ", 0xFFA39E96));
        action.add(count(v.goalsTotal, 0xFFC9C3B8));
        int consumed = line(g, List.of(seg("   " + stat.label(), 0xFFA39E96)), action, x + 6, right, y + 3);
        hover(g, x, row, right - x, stat.label() + " is locked. " + unlockHowTo(v, stat), consumed + 3);
        // A locked row is at least as tall as a normal level row. It grows when its progress wraps
        // onto a second line.
        return Math.max(LEVEL_ROW, consumed + 8);
    }

    /** The unlock requirement in plain words, with the player's progress on it. */
    private static String unlockHowTo(View v, BonusStat stat) {
        int i = stat.ordinal();
        int points = stat.awakenedStat().maxPoints();
        return String.format(java.util.Locale.ROOT,
            "To unlock it, put all %d skill points into %s in Awakened's Stats tab (you have %d), "
            + "and finish every Goal for your class (%d of %d done).",
            points, stat.label(), Math.min(v.skillPoints[i], points), v.goalsDone, v.goalsTotal)
            + " Once unlocked, it stays unlocked on every class.";
    }

    /** A small padlock. */
    private static void lockIcon(GuiGraphics g, int x, int y, int color) {
        if (g == null) return;
        int c = CardStyle.opaque(color);
        g.fill(x + 2, y, x + 5, y + 1, c); // shackle, top
        g.fill(x + 1, y + 1, x + 2, y + 4, c); // shackle, left leg
        g.fill(x + 5, y + 1, x + 6, y + 4, c); // shackle, right leg
        g.fill(x, y + 4, x + 7, y + 9, c); // body
        g.fill(x + 3, y + 5, x + 4, y + 7, 0xFF0C0B0A); // keyhole
    }

    // ------------------------------------------ section: ability numbers

    /**
     * Every ability's live numbers, with a warning and the Fit button when a range reaches past
     * the view distance.
     */
    private int abilitiesSection(GuiGraphics g, View v, int x, int right, int y) {
        int w = right - x;
        y += sectionTitle(g, "Abilities",
            List.of(seg("Mastery bonus  ", 0xFFA9A39A), signed(v.masteryBonus * 100.0, "%", 0xFFEDE8DF)),
            TIP_ABILITIES, x, right, y);

        // Copied to the field so the Fit button's click sends the level computed in the last
        // paint.
        fitLevel = v.fitLevel;
        if (v.fitLevel >= 0) {
            String msg = String.format(java.util.Locale.ROOT,
                "One of your abilities reaches farther than your view distance (%s blocks). Ability Power %s "
                    + "keeps it in sight. Press Fit to set that.",
                compact(v.renderBlocks), compact(v.fitLevel));
            if (g != null) fitButton.setY(y);
            // At least 20 pixels tall so the 14-pixel Fit button fits beside it. The text is
            // narrowed by 36 pixels, leaving room for the 30-pixel button.
            y += Math.max(20, paragraph(g, msg, 0xFFE58A78, x, y + 3, w - GAP * 3, 4) + 4);
        } else if (v.overRenderAtZero) {
            // Nothing Ascension can do about this, so no Fit button.
            y += paragraph(g, "One of your abilities reaches farther than your view distance, even without Ascension.",
                0xFFE58A78, x, y, w, 3) + 2;
        }

        for (Ability a : v.abilities) y = abilityCard(g, v, a, x, right, y);
        return y;
    }

    /** One ability: its name, and each effect below it with the live value. */
    private int abilityCard(GuiGraphics g, View v, Ability ability, int x, int right, int y) {
        int cardTop = y;
        String name = capitalize(ability.displayName().getString());

        // Locked abilities list only their unlock level. None of their effect rows are drawn.
        boolean locked = ability.unlockLevel() > v.masteryLevel;
        AbilityScaling info = scalingOf(ability);

        // Beside the name: the unlock level of a locked ability, or "None" for one that Ability
        // Power doesn't affect.
        List<Seg> stamp = locked
            ? List.of(seg("Unlocks at Mastery ", 0xFFA39E96), count(ability.unlockLevel(), 0xFFA39E96))
            : info.entries().isEmpty()
                ? List.of(seg("Ability Power: ", 0xFFA9A39A), seg("None", 0xFFC9C3B8))
                : List.of();

        y += line(g, List.of(bold(name, locked ? 0xFFA39E96 : 0xFFEDE8DF)),
            stamp, x + 6, right, y);

        if (!locked) for (AbilityScaling.Entry e : info.entries()) {
            y += effectRow(g, v, e, x + 6, right, y);
        }

        // An accent bar down the left ties the rows to their ability.
        if (g != null) {
            g.fill(x, cardTop, x + 2, y - 2, locked ? 0xFF3A3632 : CardStyle.opaque(v.theme));
        }
        return y + GAP / 3;
    }

    /**
     * One effect row: its label with the live figure, and the part Ascension adds beside it in
     * green once there is any. Returns the row's height.
     */
    private int effectRow(GuiGraphics g, View v, AbilityScaling.Entry e, int x, int right, int y) {
        String label = capitalize(e.label().getString());

        if (e.kind() == AbilityScaling.Kind.QUALITATIVE) {
            // Not a linear figure: shown as the total boost, plus the part Ascension adds.
            double bonusPct = v.boost * 100.0;
            double gainPct = (v.abilityPower - v.realAbilityPower) * 100.0;
            List<Seg> figure = new ArrayList<>();
            figure.add(signed(bonusPct, "%", 0xFFEDE8DF));
            // Gains of 0.05 points or less are left out; exact would print them as "+0".
            if (gainPct > 0.05) { figure.add(seg("  ", 0xFFA9A39A)); figure.add(signed(gainPct, "%", 0xFF55FF55)); }
            int qy = y;
            y += line(g, List.of(seg(label, 0xFFC9C3B8)), figure, x, right, y);
            hover(g, x, qy, right - x, String.format(java.util.Locale.ROOT,
                "%s +%s%%: +%s%% from your Mastery bonus and +%s%% from Ability Power "
                    + "(+%s%% of that from Ascension). Awakened's own card only shows the Ability Power part.",
                label, exact(bonusPct), exact(v.masteryBonus * 100.0), exact(v.abilityPower * 100.0),
                exact(gainPct)), y - qy);
            return y - qy;
        }

        // Same effect, same Mastery level, two powers: without Ascension's share and with it. The
        // green difference is their gap.
        double base = e.after(v.masteryLevel, v.realAbilityPower);
        double now = e.after(v.masteryLevel, v.abilityPower);
        String unit = unit(e.unit());
        // A block range past the view distance is drawn in the warning colour, with an extra
        // sentence in its tooltip.
        boolean beyondView = e.unit() == AbilityScaling.Unit.BLOCKS && now > v.renderBlocks;
        int ey = y;
        List<Seg> figure = new ArrayList<>();
        figure.add(number(now, unit, beyondView ? 0xFFE58A78 : 0xFFEDE8DF));
        // The same 0.05 floor applies, so the green addition only appears once it would print as a
        // non-zero figure.
        if (now - base > 0.05) { figure.add(seg("  ", 0xFFA9A39A)); figure.add(signed(now - base, "", 0xFF55FF55)); }
        y += line(g, List.of(seg(label, 0xFFC9C3B8)), figure, x, right, y);
        hover(g, x, ey, right - x, String.format(java.util.Locale.ROOT, "%s: %s%s now, or %s%s without Ascension.%s",
            label, exact(now), unit, exact(base), unit, beyondView ? " That's farther than your view distance." : ""), y - ey);
        return y - ey;
    }

    // ------------------------------------------------------------------ data

    /**
     * Everything the page shows, resolved once per frame from Awakened's client state and the
     * Ascension trackers.
     */
    private static final class View {
        final KillProgress progress;
        final StatTracks tracks;
        final int masteryLevel;
        final boolean open;
        final boolean locked;
        final long ceiling;
        final boolean stepsPaused;
        final boolean anyUnlocked;
        final boolean allUnlocked;
        final boolean anyReady;
        final long totalEarned;

        final long[] level = new long[BonusStat.values().length];
        final long[] available = new long[BonusStat.values().length];
        final long[] applied = new long[BonusStat.values().length];
        final boolean[] barFull = new boolean[BonusStat.values().length];
        final double[] barShown = new double[BonusStat.values().length];
        final float abilityPower;
        final float realAbilityPower;
        final float charmApMult;
        final float masteryBonus;
        final float boost;
        final float maxStamina;
        final float maxHealth;
        final float staminaRegen;
        /** The class's theme colour. */
        final int theme;
        /** Which stats are taken up, as a mask over {@link BonusStat#ordinal()}. */
        final int burdens;
        /** Whether burdens are enabled. */
        final boolean burdensOn;
        final String className;
        final List<Ability> abilities;
        final int renderBlocks;
        /** The largest Ability Power level that keeps every range in sight, or -1 when none is needed or none helps. */
        final long fitLevel;
        /** Some ability reaches past the view distance even before Ascension adds anything. */
        final boolean overRenderAtZero;
        /** What the current Mastery level asks for. */
        final Progression.Needs needs;
        final boolean[] unlocked = new boolean[BonusStat.values().length];
        final int[] skillPoints = new int[BonusStat.values().length];
        final int goalsDone;
        final int goalsTotal;
        /** Set by {@link #noteGain} each paint; read while rendering the ability power row. */
        boolean earningNow;

        View(Player player) {
            ClientPowerState state = ClientPowerState.get();
            this.progress = Progression.progress(player);
            this.tracks = Progression.tracks(player);
            this.masteryLevel = state.masteryLevel();
            int unlock = Progression.unlockLevel();
            this.open = Progression.open(masteryLevel, unlock);
            this.needs = Progression.needs(masteryLevel);

            Allocation applying = Progression.chosenLevels(player);
            Allocation grant = Progression.testGrant(player);
            int unlockMask = StatUnlocks.mask(player);
            boolean any = false;
            boolean ready = false;
            long earnedSum = 0;
            for (BonusStat stat : BonusStat.values()) {
                int i = stat.ordinal();
                unlocked[i] = StatUnlocks.isUnlocked(unlockMask, stat);
                any |= unlocked[i];
                skillPoints[i] = state.statPoints(stat.awakenedStat());
                // Levels, availability and bar state all come from Progression.
                this.level[i] = Progression.level(tracks, stat, needs.base());
                earnedSum += tracks.get(stat).earned();
                available[i] = Progression.available(level[i], grant.get(stat), masteryLevel, unlock);
                // A locked stat applies nothing, whatever level was chosen for it.
                applied[i] = unlocked[i] ? Progression.applied(available[i], applying.get(stat)) : 0;
                barFull[i] = Progression.barFull(tracks, stat, needs);
                barShown[i] = Progression.barShown(tracks, stat, needs);
                // A full bar counts as ready only if the stat can still grow.
                ready |= barFull[i] && Progression.canGrow(tracks, stat, masteryLevel, needs, unlockMask);
            }
            this.anyUnlocked = any;
            this.allUnlocked = Progression.allUnlocked(unlockMask);
            this.anyReady = ready;
            this.totalEarned = earnedSum;
            this.ceiling = Progression.ceiling(tracks, masteryLevel, needs);
            this.stepsPaused = open && !Progression.stepsCanMove(tracks, masteryLevel, needs);
            // The Steps are shown as locked before Ascension opens, and also while open if they
            // can't move.
            this.locked = !open || stepsPaused;

            List<Quest> goals = QuestRegistry.goalsFor(state.powerId());
            int done = 0;
            for (Quest quest : goals) {
                ClientPowerState.QuestView qv = state.quest(quest.id());
                // A quest with no client view counts as not done.
                if (qv != null && qv.complete()) done++;
            }
            this.goalsDone = done;
            this.goalsTotal = goals.size();

            // The shown ability power includes Charm's relic scaling, so Ascension's share of it
            // is scaled by the same factor.
            this.abilityPower = state.abilityPower();
            float charmMult = 0f;
            if (CharmScaling.enabled()) {
                try {
                    charmMult = (float) CharmScaling.fraction(Stat.ABILITY_POWER, RelicSystem.bonus(player, Stat.ABILITY_POWER));
                } catch (Throwable ignored) { /* Charm absent or its internals shifted */ }
            }
            // The multiplier is at least 1: exactly 1 when Charm scaling is off or reading it
            // failed, because charmMult then stays 0.
            this.charmApMult = 1.0f + charmMult;
            // Ascension's share is scaled by the Charm multiplier before it is subtracted. For
            // example, power 0.5, a bonus of 0.1 and a multiplier of 1.2 leave a real power of
            // 0.38.
            this.realAbilityPower = this.abilityPower
                - BonusStat.ABILITY_POWER.bonus(applied[BonusStat.ABILITY_POWER.ordinal()]) * this.charmApMult;
            // A negative Mastery level is treated as 0 for the bonus.
            this.masteryBonus = MasteryScaling.massBonus(Math.max(0, masteryLevel));
            // The total boost: the Mastery bonus plus ability power.
            this.boost = masteryBonus + abilityPower;
            this.maxStamina = state.staminaMax();
            this.maxHealth = (float) player.getAttributeValue(Attributes.MAX_HEALTH);
            Float sync = player.getData(AscensionAttachments.LIVE_REGEN);
            // A missing or negative synced regen becomes NaN. The card then shows "..." and skips
            // its breakdown tooltip.
            this.staminaRegen = sync != null && sync >= 0f ? sync : Float.NaN;
            Power power = PowerRegistry.get(state.powerId());
            // With no known power, a neutral grey stands in for the class colour, and the ability
            // list below is empty.
            this.theme = power != null ? power.themeColor() : CardStyle.opaque(0xFFD8D2C8);
            this.burdens = Burdens.mask(player);
            this.burdensOn = Burdens.enabled();
            // An unknown power falls back to its id, tidied by prettify.
            this.className = power != null ? capitalize(power.displayName().getString()) : prettify(state.powerId());
            this.abilities = power != null ? power.abilities() : List.of();
            // The view distance in chunks times 16 gives blocks. 12 chunks is 192 blocks.
            this.renderBlocks = Minecraft.getInstance().options.getEffectiveRenderDistance() * 16;

            // Whether every block range fits the view distance, and if not, the largest ability
            // power that would make it fit.
            long unlockedAp = available[BonusStat.ABILITY_POWER.ordinal()];
            long grantedAp = applied[BonusStat.ABILITY_POWER.ordinal()];
            // Three outcomes. Out of sight even at level 0 means Ascension can't help, so no Fit
            // is offered. In sight at 0 but not at the applied level means Fit searches up to the
            // available level. In sight at the applied level means nothing needs doing, so
            // fitLevel is -1.
            if (!rangesFit(0)) {
                this.overRenderAtZero = true;
                this.fitLevel = -1;
            } else if (!rangesFit(grantedAp)) {
                this.overRenderAtZero = false;
                this.fitLevel = largestFitting(unlockedAp);
            } else {
                this.overRenderAtZero = false;
                this.fitLevel = -1;
            }
        }

        /** Does every block range fit the view distance at this much ability power applied? */
        private boolean rangesFit(long at) {
            // Rebuilds the power at a given level the same way realAbilityPower strips it out: the
            // base, plus that level's bonus times the Charm multiplier. The two must stay in step,
            // or Fit would pick the wrong level.
            float realAp = realAbilityPower + BonusStat.ABILITY_POWER.bonus(at) * charmApMult;
            for (Ability ability : abilities) {
                if (ability.unlockLevel() > masteryLevel) continue; // doesn't cast yet
                for (AbilityScaling.Entry e : scalingOf(ability).entries()) {
                    if (e.unit() != AbilityScaling.Unit.BLOCKS || e.kind() == AbilityScaling.Kind.QUALITATIVE)
                        continue; // qualitative numbers are not block ranges
                    if (e.after(masteryLevel, realAp) > renderBlocks) return false;
                }
            }
            return true;
        }

        /** The largest level in [0, max] at which every range fits, by binary search. */
        private long largestFitting(long max) {
            // Level 0 needs no test. This method is only reached after rangesFit(0) has returned
            // true.
            long fit = 0;
            long fail = max;
            // Invariant: level fit keeps every range in sight, and every level above fail does
            // not. The search relies on ranges growing, never shrinking, as ability power rises.
            while (fit < fail) {
                // Round the midpoint up. With fit = 3 and fail = 4, mid is 4: a pass sets fit to 4
                // and a failure sets fail to 3, so the loop ends either way. Rounding down would
                // give mid = 3, fit would stay 3, and the loop would never end.
                long mid = fit + (fail - fit + 1) / 2;
                if (rangesFit(mid)) fit = mid; else fail = mid - 1;
            }
            return fit;
        }
    }

    // ------------------------------------------------- text segments

    /**
     * A piece of a line: its text, its colour, whether it is bold, and the exact figure behind a
     * compact one for its tooltip.
     */
    private record Seg(String text, int color, boolean bold, String exact) {}

    private static Seg seg(String text, int color) {
        return new Seg(text, color, false, null);
    }

    private static Seg bold(String text, int color) {
        return new Seg(text, color, true, null);
    }

    private static Seg number(double value, String suffix, int color) {
        String shown = compact(value) + suffix;
        String full = exact(value) + suffix;
        // The exact form is kept only when it differs from the compact one. Callers use a non-null
        // exact as the signal to add a hover.
        return new Seg(shown, color, false, shown.equals(full) ? null : full);
    }

    private static Seg signed(double value, String suffix, int color) {
        Seg n = number(value, suffix, color);
        return new Seg("+" + n.text(), color, false, n.exact() == null ? null : "+" + n.exact());
    }

    private static Seg count(long value, int color) {
        return number(value, "", color);
    }

    private int width(Seg s) {
        return s.bold()
            ? font.width(Component.literal(s.text()).withStyle(ChatFormatting.BOLD))
            : font.width(s.text());
    }

    private int width(List<Seg> segs) {
        int w = 0;
        for (Seg s : segs) w += width(s);
        return w;
    }

    /**
     * Draws segments left to right within a budget. The segment that runs out of room is clipped
     * and the rest are dropped. Compact figures carry their exact value on hover.
     */
    private void draw(GuiGraphics g, List<Seg> segs, int x, int y, int budget) {
        int cx = x;
        int end = x + budget;
        for (Seg s : segs) {
            int sw = width(s);
            // The first segment that overflows is clipped and gets a hover with its full text.
            // Everything after it is dropped.
            if (cx + sw > end) {
                // The clipped segment shows its exact value, or its full text, on hover.
                int area = end - cx;
                text(g, clip(s.text(), area), cx, y, s.color());
                hover(g, cx, y, area, s.exact() != null ? s.exact() : s.text(), LINE);
                return;
            }
            if (s.bold()) textBold(g, s.text(), cx, y, s.color()); else text(g, s.text(), cx, y, s.color());
            if (s.exact() != null) hover(g, cx, y, sw, s.exact(), LINE);
            cx += sw;
        }
    }

    /**
     * Lays one row out: the left segments at the left margin and the right ones right-aligned,
     * on one line when both fit with a gap between, otherwise with the right ones on a second
     * line. Returns the height used.
     */
    private int line(GuiGraphics g, List<Seg> left, List<Seg> right, int x, int x2, int y) {
        int width = x2 - x;
        int leftW = width(left);
        int rightW = width(right);
        draw(g, left, x, y, width);
        // A row with no right part is always one line, whatever the left part's width.
        if (right.isEmpty()) return LINE;
        // The right part shares the line only if both parts fit with GAP between them. Otherwise
        // it drops to a second line.
        boolean sameLine = leftW + GAP + rightW <= width;
        // The right part starts no further left than the left margin, even when it is wider than
        // the row.
        draw(g, right, x2 - Math.min(rightW, width), sameLine ? y : y + LINE, width);
        return sameLine ? LINE : 2 * LINE;
    }

    /** Word-wrapped lines, up to a maximum count; returns how tall the paragraph was. */
    private int paragraph(GuiGraphics g, String text, int color, int x, int y, int width, int max) {
        List<FormattedCharSequence> lines = GuiPanels.clipLines(
            font, Component.literal(text), Math.max(20, width), max);
        if (g != null) for (int i = 0; i < lines.size(); i++) {
            g.drawString(font, lines.get(i), x, y + i * LINE, color, false);
        }
        // An empty paragraph still takes one line.
        return Math.max(1, lines.size()) * LINE;
    }

    /** A section title with its "?" tooltip, and an optional right-hand part. */
    private int sectionTitle(GuiGraphics g, String title, List<Seg> right, String tip, int x, int x2, int y) {
        Seg head = bold(title, 0xFFEDE8DF);
        int h = line(g, List.of(head, seg("  ?", 0xFFA9A39A)), right, x, x2, y);
        hover(g, x, y, width(head) + font.width("  ?"), tip, LINE);
        // Adds 3 pixels of air under a section title.
        return h + GAP / 4;
    }

    /** The hairline section divider; returns the y just below it. */
    private static int rule(GuiGraphics g, int x, int y, int w) {
        if (g != null) g.fill(x, y + LINE / 3, x + w, y + LINE / 3 + 1, 0xFF454039);
        // The divider is drawn a third of a line down. The next section starts one pixel short of
        // a full line below y.
        return y + LINE - 1;
    }

    /** A progress bar filled in the given colour. */
    private static void bar(GuiGraphics g, int x, int y, int width, float frac, int theme) {
        if (g != null) GuiPanels.glossyBar(g, x, y, width, 9, GuiPanels.clamp01(frac), CardStyle.opaque(theme));
    }

    // ----------------------------------------------------------- drawing

    private void text(GuiGraphics g, String s, int x, int y, int color) {
        if (g != null) g.drawString(font, s, x, y, color, false);
    }

    private void textBold(GuiGraphics g, String s, int x, int y, int color) {
        if (g != null) g.drawString(font, Component.literal(s).withStyle(ChatFormatting.BOLD), x, y, color, false);
    }

    private String clip(String s, int maxWidthPx) {
        // A clip never goes narrower than 10 pixels, so a squeezed label keeps at least a sliver.
        return GuiPanels.clip(font, s, Math.max(10, maxWidthPx));
    }

    // Hit zones for tooltips, rebuilt every paint.
    private record Hover(int x, int y, int w, int h, String text) {}
    private final List<Hover> hovers = new ArrayList<>();

    // Hit zones for clicks (the guide toggle and the stat cards), rebuilt every paint and kept
    // apart from the tooltip zones.
    private record Click(int x, int y, int w, int h, Runnable run) {}
    private final List<Click> clicks = new ArrayList<>();

    /** The visible window of the scrolled layout, in screen pixels. */
    private int viewTop;
    private int viewBottom;

    private void click(GuiGraphics g, int x, int y, int w, int h, Runnable run) {
        // No zone is registered while measuring (null graphics), or when the zone lies wholly
        // outside the scroll window.
        if (g != null && y + h >= viewTop && y <= viewBottom) clicks.add(new Click(x, y, w, h, run));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Same rule the tooltips follow: a card scrolled out of the window must not act.
        if (button == 0 && mouseY >= viewTop && mouseY <= viewBottom) {
            // Searched from the last zone added, so a zone registered later, inside or over an
            // earlier one, takes the click.
            for (int i = clicks.size() - 1; i >= 0; i--) {
                Click c = clicks.get(i);
                if (mouseX >= c.x() && mouseX < c.x() + c.w() && mouseY >= c.y() && mouseY < c.y() + c.h()) {
                    c.run().run();
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** Takes a stat up or puts it down through the burden command. */
    private void sendBurden(BonusStat stat) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) mc.player.connection.sendCommand("quavilor burden " + stat.commandName());
    }

    private void hover(GuiGraphics g, int x, int y, int w, String tip, int h) {
        // The tooltip zone starts one pixel above y. Its top edge therefore differs by one from
        // the matching click zone.
        if (g != null && y + h >= viewTop && y <= viewBottom) hovers.add(new Hover(x, y - 1, w, h, tip));
    }

    /** Draws the tooltip for whatever the cursor is over. */
    private void drawHoveredTooltip(GuiGraphics g, int mouseX, int mouseY) {
        // Ignore the cursor outside the scroll window.
        if (mouseY < viewTop - 3 || mouseY > viewBottom + 3) return;
        // Searched newest first, like clicks, so the innermost or later zone's tooltip wins.
        for (int i = hovers.size() - 1; i >= 0; i--) {
            Hover h = hovers.get(i);
            if (mouseX >= h.x() && mouseX < h.x() + h.w() && mouseY >= h.y() && mouseY < h.y() + h.h()) {
                g.renderTooltip(font, font.split(Component.literal(h.text()), TOOLTIP_WIDTH), mouseX, mouseY);
                return;
            }
        }
    }

    // ---------------------------------------------------------- helpers

    /** The ability's scaling info, or NONE when it has none or reading it fails. */
    private static AbilityScaling scalingOf(Ability ability) {
        // Any failure while reading scaling is treated as no scaling. The ability then shows
        // "None" and has no ranges to check.
        try {
            AbilityScaling info = ability.scalingInfo();
            return info != null ? info : AbilityScaling.NONE;
        } catch (Throwable t) {
            return AbilityScaling.NONE;
        }
    }

    private static String unit(AbilityScaling.Unit unit) {
        return switch (unit) {
            case BLOCKS -> " blocks";
            case SECONDS -> " s";
            default -> "";
        };
    }

    private static final String[] SUFFIXES = {"", "K", "M", "B", "T", "Qa", "Qi", "Sx", "Sp", "Oc", "No", "Dc"};

    /**
     * Compact figure for the cards: exact under 100,000, then three significant figures with a
     * K, M, B... suffix, and scientific notation past the last suffix.
     */
    static String compact(double value) {
        if (!Double.isFinite(value)) return value > 0 ? "\u221e" : "-";
        double a = Math.abs(value);
        // Below 100,000 the exact figure fits on a card, so 99,999 shows as "99,999".
        if (a < 100_000) return exact(value);
        // This picks the suffix by groups of three digits. 1,960,000 has log10 of about 6.29, so i
        // = 2, scaled = 1.96, and the result is "1.96M".
        int i = (int) Math.floor(Math.log10(a) / 3);
        // Past the last suffix (i = 12, 10^36 and up) the figure falls back to two-decimal
        // scientific notation, such as "1.23e+36".
        if (i >= SUFFIXES.length) return String.format(java.util.Locale.ROOT, "%.2e", value);
        double scaled = value / Math.pow(1_000, i);
        // Checks whether rounding would spill into the next suffix. 999,600 gives i = 1 and scaled
        // = 999.6, which "%.0f" would print as "1000K". Moving up one suffix gives 0.9996, printed
        // as "1.00M". The threshold is 999.5 because that is where "%.0f" starts rounding up to
        // 1000.
        if (Math.abs(scaled) >= 999.5) {
            i++;
            scaled /= 1_000;
            if (i >= SUFFIXES.length) return String.format(java.util.Locale.ROOT, "%.2e", value);
        }
        double as = Math.abs(scaled);
        // The precision is chosen so rounding can't add a digit. 9.996 would print as "10.00" with
        // "%.2f", so from 9.995 one decimal is used ("10.0"). Likewise from 99.95 no decimals are
        // used ("100"). Every figure keeps three significant digits.
        String s = as >= 99.95 ? String.format(java.util.Locale.ROOT, "%.0f", scaled)
            : as >= 9.995 ? String.format(java.util.Locale.ROOT, "%.1f", scaled)
            : String.format(java.util.Locale.ROOT, "%.2f", scaled);
        return s + SUFFIXES[i];
    }

    /** Exact, thousand-grouped: the hover shows what "1.96M" was standing in for. */
    static String exact(double value) {
        if (!Double.isFinite(value)) return value > 0 ? "\u221e" : "-";
        // Within 0.05 of a whole number, one decimal would only print ".0", so the whole number is
        // shown. From 1e15 up, a double can no longer resolve tenths reliably, so the figure is
        // always printed whole.
        boolean whole = Math.abs(value) >= 1e15 || Math.abs(value - Math.round(value)) < 0.05;
        return whole ? String.format(java.util.Locale.ROOT, "%,.0f", value)
            : String.format(java.util.Locale.ROOT, "%,.1f", value);
    }

    private static String capitalize(String word) {
        // Only the first character is upper-cased. Null or empty gives "".
        return word == null || word.isEmpty() ? "" : Character.toUpperCase(word.charAt(0)) + word.substring(1);
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static String prettify(String powerId) {
        // An id like "some_power" becomes "Some Power". Empty parts from doubled underscores are
        // skipped.
        if (powerId == null || powerId.isEmpty()) return "No power yet";
        StringBuilder out = new StringBuilder();
        for (String part : powerId.split("_")) {
            if (!part.isEmpty()) out.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1)).append(' ');
        }
        return out.toString().trim();
    }
}
