/*
 * Holds a boss's scaling state as an immutable record and converts it to and from an NBT compound
 * for attachment storage. Each copy method replaces some fields and keeps the rest; the serializer
 * writes every field as an int under its own key and reads them back the same way.
 */
package com.quavilor;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;

/**
 * A boss's scaling data: its level, the number of fighters, an optional home position, whether
 * it was summoned, and its kill count.
 */
public record BossMark(int level, int fighters, boolean hasHome, int homeX, int homeY, int homeZ,
                       boolean summoned, int kills) {
    /**
     * Starting state: level zero, one fighter, no home, not summoned, no kills.
     */
    public static final BossMark EMPTY = new BossMark(0, 1, false, 0, 0, 0, false, 0);

    /**
     * Home coordinates and the summoned flag carry over unchanged.
     */
    public BossMark withScale(int newLevel, int newFighters, int newKills) {
        return new BossMark(newLevel, newFighters, hasHome, homeX, homeY, homeZ, summoned, newKills);
    }

    public BossMark withHome(int x, int y, int z) {
        return new BossMark(level, fighters, true, x, y, z, summoned, kills);
    }

    public BossMark asSummoned() {
        return new BossMark(level, fighters, hasHome, homeX, homeY, homeZ, true, kills);
    }

    public static final IAttachmentSerializer<CompoundTag, BossMark> SERIALIZER =
            new IAttachmentSerializer<>() {
        @Override
        public BossMark read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider lookup) {
            // Fighters is floored at 1, so an absent or zero "fighters" key reads back as 1,
            // matching EMPTY; other absent keys read as 0 or false.
            return new BossMark(
                    tag.getInt("level"), Math.max(1, tag.getInt("fighters")),
                    tag.getInt("hasHome") != 0,
                    tag.getInt("homeX"), tag.getInt("homeY"), tag.getInt("homeZ"),
                    tag.getInt("summoned") != 0,
                    tag.getInt("kills"));
        }

        @Override
        public CompoundTag write(BossMark mark, HolderLookup.Provider lookup) {
            CompoundTag tag = new CompoundTag();
            tag.putInt("level", mark.level());
            tag.putInt("fighters", mark.fighters());
            // Booleans are stored as 1 or 0, and read treats any nonzero value as true.
            tag.putInt("hasHome", mark.hasHome() ? 1 : 0);
            tag.putInt("homeX", mark.homeX());
            tag.putInt("homeY", mark.homeY());
            tag.putInt("homeZ", mark.homeZ());
            tag.putInt("summoned", mark.summoned() ? 1 : 0);
            tag.putInt("kills", mark.kills());
            return tag;
        }
    };
}
