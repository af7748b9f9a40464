// Stand-in for Minecraft's StructureStart: one placed structure made of pieces (INVALID_START when none).
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

public final class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, List.of());

    private final Structure structure;
    private final List<StructurePiece> pieces;

    public StructureStart(Structure structure, List<StructurePiece> pieces) {
        this.structure = structure;
        this.pieces = List.copyOf(pieces);
    }

    public boolean isValid() {
        return !pieces.isEmpty();
    }

    public Structure getStructure() {
        return structure;
    }

    public List<StructurePiece> getPieces() {
        return pieces;
    }

    public BoundingBox getBoundingBox() {
        // With no pieces this returns a one-block box at the origin, while the game's class throws
        // because it cannot bound a start that has no pieces.
        if (pieces.isEmpty()) return new BoundingBox(0, 0, 0, 0, 0, 0);
        int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, z0 = Integer.MAX_VALUE;
        int x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE, z1 = Integer.MIN_VALUE;
        for (StructurePiece piece : pieces) {
            BoundingBox b = piece.getBoundingBox();
            x0 = Math.min(x0, b.minX()); y0 = Math.min(y0, b.minY()); z0 = Math.min(z0, b.minZ());
            x1 = Math.max(x1, b.maxX()); y1 = Math.max(y1, b.maxY()); z1 = Math.max(z1, b.maxZ());
        }
        return new BoundingBox(x0, y0, z0, x1, y1, z1);
    }
}
