// Stand-in for Awakened's HudPlacement: which screen corner a HUD element sits in, and the box it gets there.
package com.awakenedmod.awakened.client;

public enum HudPlacement {
    TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT;

    public static final int MARGIN = 4;

    /** The box of a w x h element in this corner of a guiWidth x guiHeight screen, {@code yOffset} away from the edge. */
    public Box place(int w, int h, int guiWidth, int guiHeight, int yOffset) {
        int x = this == TOP_LEFT || this == BOTTOM_LEFT ? MARGIN : guiWidth - w - MARGIN;
        int y = this == TOP_LEFT || this == TOP_RIGHT ? MARGIN + yOffset : guiHeight - h - MARGIN - yOffset;
        return new Box(x, y, w, h);
    }

    public record Box(int x, int y, int width, int height) {
        public int right() {
            return x + width;
        }

        public int bottom() {
            return y + height;
        }

        public boolean contains(double px, double py) {
            return px >= x && py >= y && px < x + width && py < y + height;
        }
    }
}
