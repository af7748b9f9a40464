// Stand-in for Minecraft's StructureManager: the structures placed in a level, looked up by position.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private record Placed(Holder<Structure> structure, StructureStart start) {
    }

    private final List<Placed> placed = new ArrayList<>();

    /** Records a structure placed in the level (world generation would do this). */
    public void addStart(Holder<Structure> structure, StructureStart start) {
        placed.add(new Placed(structure, start));
    }

    /** The first placed structure matching the predicate with a piece containing the position, or INVALID_START. */
    public StructureStart getStructureWithPieceAt(BlockPos pos, Predicate<Holder<Structure>> predicate) {
        for (Placed p : placed) {
            if (!predicate.test(p.structure())) continue;
            for (StructurePiece piece : p.start().getPieces()) {
                if (piece.getBoundingBox().isInside(pos)) return p.start();
            }
        }
        return StructureStart.INVALID_START;
    }

    public StructureStart getStructureWithPieceAt(BlockPos pos, Structure structure) {
        return getStructureWithPieceAt(pos, holder -> holder.value() == structure);
    }

    public StructureStart getStructureAt(BlockPos pos, Structure structure) {
        for (Placed p : placed) {
            if (p.structure().value() == structure && p.start().getBoundingBox().isInside(pos)) return p.start();
        }
        return StructureStart.INVALID_START;
    }
}
