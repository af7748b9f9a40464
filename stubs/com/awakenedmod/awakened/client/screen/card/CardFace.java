// Stand-in for Awakened's CardFace: one card of the Awakened screen, measured and then drawn.
package com.awakenedmod.awakened.client.screen.card;

import net.minecraft.network.chat.Component;

public interface CardFace {
    Component title();

    /** The face's height (below the card title) at this width. */
    int height(CardContext ctx, int width);

    void draw(CardGfx g, CardContext ctx, int x, int y, int width);
}
