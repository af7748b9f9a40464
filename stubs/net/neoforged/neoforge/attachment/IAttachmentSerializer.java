// Stand-in for NeoForge's IAttachmentSerializer: turns an attachment value into an NBT tag and back.
package net.neoforged.neoforge.attachment;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;

public interface IAttachmentSerializer<S extends Tag, T> {
    T read(IAttachmentHolder holder, S tag, HolderLookup.Provider provider);

    /** Null means "nothing to save". */
    S write(T attachment, HolderLookup.Provider provider);
}
