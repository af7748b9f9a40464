// Stand-in for Minecraft's Structure: a kind of generated structure (held in the STRUCTURE registry).
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
