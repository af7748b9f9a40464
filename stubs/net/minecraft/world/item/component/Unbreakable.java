// Stand-in for Minecraft's Unbreakable component: the stack takes no damage.
package net.minecraft.world.item.component;

public record Unbreakable(boolean showInTooltip) {
    public Unbreakable withTooltip(boolean show) {
        return new Unbreakable(show);
    }
}
