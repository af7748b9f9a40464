// Stand-in for Minecraft's StructurePiece: one box-shaped part of a placed structure.
package net.minecraft.world.level.levelgen.structure;

public class StructurePiece {
    protected final BoundingBox boundingBox;

    public StructurePiece(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }
}
