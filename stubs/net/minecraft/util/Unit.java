// Stand-in for Minecraft's Unit: the single-value type (a component that is just present).
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
