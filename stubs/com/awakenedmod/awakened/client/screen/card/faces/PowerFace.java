// Stand-in for Awakened's PowerFace: the Power card (class name, Mastery number and bar, stamina, abilities).
package com.awakenedmod.awakened.client.screen.card.faces;

import java.util.List;
import java.util.Locale;

import com.awakenedmod.awakened.client.ClientPowerState;
import com.awakenedmod.awakened.client.screen.card.CardContext;
import com.awakenedmod.awakened.client.screen.card.CardFace;
import com.awakenedmod.awakened.client.screen.card.CardGfx;
import com.awakenedmod.awakened.client.screen.card.CardStyle;
import com.awakenedmod.awakened.core.power.Ability;
import com.awakenedmod.awakened.core.power.Power;
import com.awakenedmod.awakened.core.power.PowerRegistry;
import net.minecraft.network.chat.Component;

public final class PowerFace implements CardFace {
    private static final int LINE = 11;

    @Override
    public Component title() {
        return Component.translatableWithFallback("awakened.card.power", "Power");
    }

    private static Power power(ClientPowerState state) {
        String id = state.powerId();
        return id == null || id.isEmpty() ? null : PowerRegistry.get(id);
    }

    @Override
    public int height(CardContext ctx, int width) {
        Power power = power(ctx.state());
        int abilities = power == null ? 0 : power.abilities().size();
        return 34 + 20 + LINE + abilities * LINE;
    }

    @Override
    public void draw(CardGfx g, CardContext ctx, int x, int y, int width) {
        ClientPowerState state = ctx.state();
        int ty = identity(g, ctx, x, y, width);
        float staminaFrac = state.staminaMax() <= 0 ? 0.0F : state.stamina() / state.staminaMax();
        g.text(Component.literal(String.format(Locale.ROOT, "Stamina %.0f / %.0f", state.stamina(), state.staminaMax())),
                x, ty, CardStyle.MUTED);
        g.bar(x, ty + 10, width, staminaFrac, 0xFF3FA7D6);
        ty += 20;
        g.text(Component.literal(String.format(Locale.ROOT, "Ability Power %+.0f%%", state.abilityPower() * 100.0F)),
                x, ty, CardStyle.MUTED);
        ty += LINE;
        Power power = power(state);
        if (power == null) return;
        List<Ability> abilities = power.abilities();
        for (Ability ability : abilities) {
            boolean open = state.masteryLevel() >= ability.unlockLevel();
            g.text(ability.displayName(), x, ty, open ? CardStyle.TEXT : CardStyle.MUTED);
            if (!open) {
                Component lock = Component.literal("Mastery " + ability.unlockLevel());
                g.text(lock, x + width - g.font().width(lock), ty, CardStyle.MUTED);
            }
            ty += LINE;
        }
    }

    /** The class name, the Mastery number (first plain text) and the Mastery bar (first bar); returns the next y. */
    private int identity(CardGfx g, CardContext ctx, int x, int y, int width) {
        ClientPowerState state = ctx.state();
        Power power = power(state);
        int theme = power != null ? power.themeColor() : 0xD8D2C8;
        Component name = power != null ? power.displayName()
                : Component.translatableWithFallback("awakened.card.power.none", "No power yet");
        g.text(name, x, y, CardStyle.opaque(theme));
        int labelW = g.text(Component.translatableWithFallback("awakened.card.power.mastery", "Mastery"), x, y + LINE,
                CardStyle.MUTED);
        g.text(Integer.toString(state.masteryLevel()), x + labelW + 4, y + LINE, CardStyle.TEXT);
        g.bar(x, y + 2 * LINE + 1, width, (float) state.masteryProgress(), theme);
        return y + 34;
    }
}
