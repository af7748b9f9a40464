// Stand-in for Awakened's StatsFace: the Stats card (skill level, the XP header bar, and points per stat).
package com.awakenedmod.awakened.client.screen.card.faces;

import com.awakenedmod.awakened.client.ClientPowerState;
import com.awakenedmod.awakened.client.screen.card.CardContext;
import com.awakenedmod.awakened.client.screen.card.CardFace;
import com.awakenedmod.awakened.client.screen.card.CardGfx;
import com.awakenedmod.awakened.client.screen.card.CardStyle;
import com.awakenedmod.awakened.content.relic.RelicTooltip;
import com.awakenedmod.awakened.core.skill.SkillFormula;
import com.awakenedmod.awakened.core.skill.Stat;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class StatsFace implements CardFace {
    private static final int LINE = 11;

    @Override
    public Component title() {
        return Component.translatableWithFallback("awakened.card.stats", "Stats");
    }

    @Override
    public int height(CardContext ctx, int width) {
        return 30 + Stat.values().length * LINE;
    }

    @Override
    public void draw(CardGfx g, CardContext ctx, int x, int y, int width) {
        int ty = header(g, ctx, x, y, width);
        ClientPowerState state = ctx.state();
        for (Stat stat : Stat.values()) {
            int points = state.statPoints(stat);
            g.text(RelicTooltip.label(stat), x, ty, points > 0 ? CardStyle.TEXT : CardStyle.MUTED);
            String count = points + " / " + stat.maxPoints();
            g.text(count, x + width - g.width(count), ty, points >= stat.maxPoints() ? 0xFF7CFF7C : CardStyle.MUTED);
            ty += LINE;
        }
    }

    /** The skill level and the bar toward the next one, labelled through the "awakened.card.stats.xp" key. */
    private int header(CardGfx g, CardContext ctx, int x, int y, int width) {
        ClientPowerState state = ctx.state();
        int level = state.level();
        double need = SkillFormula.xpForNext(level);
        float frac = need <= 0 ? 1.0F : (float) Math.min(1.0, state.xp() / need);
        int percent = (int) Math.floor(frac * 100.0F);
        MutableComponent title = Component.translatableWithFallback("awakened.card.stats.level", "Level %s", level);
        g.text(title, x, y, CardStyle.TEXT);
        MutableComponent barText = Component.translatableWithFallback("awakened.card.stats.xp", "%s%% to level %s",
                percent, level + 1);
        g.text(barText, x, y + LINE, CardStyle.MUTED);
        g.bar(x, y + 2 * LINE, width, frac, 0xFFB0E06A);
        return y + 30;
    }
}
