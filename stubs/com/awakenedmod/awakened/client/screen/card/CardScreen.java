// Stand-in for Awakened's card screen: the Power, Stats and Trials cards side by side, with their hit zones.
package com.awakenedmod.awakened.client.screen.card;

import java.util.List;

import com.awakenedmod.awakened.client.screen.AwakenedScreen;
import com.awakenedmod.awakened.client.screen.GuiPanels;
import com.awakenedmod.awakened.client.screen.card.faces.PowerFace;
import com.awakenedmod.awakened.client.screen.card.faces.StatsFace;
import com.awakenedmod.awakened.client.screen.card.faces.TrialsFace;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class CardScreen extends AwakenedScreen {
    private static final int CARD_W = 300;
    private static final int GAP = 10;
    private static final int TITLE_H = 16;

    private final CardFace power = new PowerFace();
    private final CardFace stats = new StatsFace();
    private final CardFace trials = new TrialsFace();
    private CardContext ctx;

    public CardScreen() {
        super(Component.translatableWithFallback("awakened.screen.title", "Awakened"));
    }

    @Override
    protected void init() {
        ctx = new CardContext(font);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        ctx.beginFrame(mouseX, mouseY);
        CardGfx gfx = new CardGfx(g, ctx);
        int left = Math.max(GAP, (width - 2 * CARD_W - GAP) / 2);
        int right = left + CARD_W + GAP;
        int y = GAP;
        y = card(g, gfx, power, left, y) + GAP;
        card(g, gfx, stats, left, y);
        card(g, gfx, trials, right, GAP);
        if (!ctx.tooltip().isEmpty()) g.renderTooltip(font, ctx.tooltip(), mouseX, mouseY);
    }

    /** Draws one card (panel, title, face) and returns its bottom. */
    private int card(GuiGraphics g, CardGfx gfx, CardFace face, int x, int y) {
        int inner = CARD_W - 2 * CardStyle.PAD;
        int h = TITLE_H + face.height(ctx, inner) + CardStyle.PAD;
        GuiPanels.panel(g, x, y, CARD_W, h, CardStyle.FRAME);
        g.drawString(font, face.title(), x + CardStyle.PAD, y + 5, CardStyle.TEXT, false);
        face.draw(gfx, ctx, x + CardStyle.PAD, y + TITLE_H, inner);
        return y + h;
    }

    /** The faces, for whoever drives the screen. */
    public List<CardFace> faces() {
        return List.of(power, stats, trials);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && ctx != null && ctx.click(mouseX, mouseY)) return true;
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
