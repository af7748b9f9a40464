// Stand-in for NeoForge's AttachmentInternals: copying attachments on respawn and moving synced values to the client.
package net.neoforged.neoforge.attachment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.nbt.Tag;

public final class AttachmentInternals {
    private AttachmentInternals() {
    }

    /**
     * Copies the serializable attachments of {@code from} onto {@code to} through their serializers.
     * On death only the types marked copyOnDeath are copied.
     */
    public static void copyAttachments(AttachmentHolder from, AttachmentHolder to, HolderLookup.Provider provider, boolean isDeath) {
        for (Map.Entry<AttachmentType<?>, Object> entry : new ArrayList<>(from.attachmentMap().entrySet())) {
            AttachmentType<?> type = entry.getKey();
            if (type.serializer() == null || (isDeath && !type.copyOnDeath())) {
                continue;
            }
            copy(type, entry.getValue(), from, to, provider);
        }
    }

    private static <T> void copy(AttachmentType<T> type, Object value, AttachmentHolder from, AttachmentHolder to,
            HolderLookup.Provider provider) {
        IAttachmentSerializer<Tag, T> serializer = type.serializer();
        @SuppressWarnings("unchecked")
        Tag tag = serializer.write((T) value, provider);
        if (tag != null) {
            to.putQuietly(type, serializer.read(to.getExposedHolder(), tag, provider));
        }
    }

    /**
     * Sends one synced attachment from a server-side holder to its client-side mirror: encodes the value
     * into {@code buf} with the type's stream codec and decodes it back on the other side.
     */
    public static <T> void sync(AttachmentHolder from, AttachmentType<T> type, AttachmentHolder to, RegistryFriendlyByteBuf buf) {
        if (type.syncCodec() == null) {
            throw new IllegalArgumentException("Attachment type is not synced");
        }
        if (!from.hasData(type)) {
            to.removeData(type);
            return;
        }
        type.syncCodec().encode(buf, from.getData(type));
        T received = type.syncCodec().decode(buf);
        to.putQuietly(type, received);
    }

    /** Sends every synced attachment the holder has (what a join or a respawn does). */
    public static void syncAll(AttachmentHolder from, AttachmentHolder to, RegistryFriendlyByteBuf buf) {
        List<AttachmentType<?>> types = new ArrayList<>(from.attachmentMap().keySet());
        for (AttachmentType<?> type : types) {
            if (type.syncCodec() != null) {
                sync(from, type, to, buf);
            }
        }
    }
}
